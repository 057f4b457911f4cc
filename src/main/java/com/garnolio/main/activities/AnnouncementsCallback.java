/*
 * Receives one page of older announcements and appends it to GeneralAnnouncements. On a 401 status
 * it refreshes the token and lets RetryOnLoginCallback repeat the same request.
 */
package com.garnolio.main.activities;

import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.AnnouncementsResponse;
import rx.Subscriber;


class AnnouncementsCallback extends Subscriber<AnnouncementsResponse> {
    final GeneralAnnouncements outer;
    final String reason;
    final String lastId;

    AnnouncementsCallback(GeneralAnnouncements gm, String id, String r) {
        super();
        outer = gm;
        lastId = id;
        reason = r;
    }

    @Override
    public void onError(Throwable e) {
        // Paging is turned back on here because the scroll listener turned it off before
        // requesting, so a later scroll can try again.
        outer.hasMoreItems = true;

        int st = ApiErrorHandler.handelErrorCodes(e, outer.getApplicationContext(), false, false, false, false);
        if (st == 401) {
            SessionManager.refreshToken2(
                    new RetryOnLoginCallback(this), outer.getApplicationContext()
            );
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(AnnouncementsResponse response) {
        outer.appendAnnouncements(response);
    }
}
