/*
 * Receives the neighbor list fetched by NeighborsScreen.loadNeighbors and hands it to
 * saveNeighbors for local storage. On a 401 it refreshes the session through
 * NeighborsLoadRetryObserver, which runs the load again; other errors show a generic toast.
 */
package com.garnolio.main.activities;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.NeighborsResponse;
import rx.Subscriber;


class NeighborsLoadObserver extends Subscriber<NeighborsResponse> {
  final NeighborsScreen screen;
  final Context context;

  NeighborsLoadObserver(NeighborsScreen screen, Context context)
  {
    this.screen = screen;
    this.context = context;
  }

  @Override public void onCompleted() {
  }

  /**
   * The spinner is hidden first so it does not stay up whichever branch runs below.
   */
  @Override public void onError(Throwable e) {
    screen.progressBar.setVisibility(View.GONE);

    // on 401 the session is refreshed and the load retried
    if (ApiErrorHandler.handelErrorCodes(e, context, false, false, false, false) == 401) {
      SessionManager.refreshToken2(new NeighborsLoadRetryObserver(this), screen.getApplicationContext());
    } else {
      Toast.makeText(screen.getApplicationContext(),
          screen.getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT)
          .show();

      screen.progressBar.setVisibility(View.GONE);
    }

  }

  /**
   * Any exception while saving is printed and swallowed, leaving the screen as it was with the
   * spinner hidden.
   */
  @Override public void onNext(NeighborsResponse response) {
    try {
      screen.progressBar.setVisibility(View.GONE);
      screen.saveNeighbors(screen.getApplicationContext(), response);
    } catch (Exception ex) {
      screen.progressBar.setVisibility(View.GONE);
      ex.printStackTrace();
    }
  }
}
