/*
 * Applies the server's answer to a join request back onto the owning adapter. Success copies the
 * returned going count and status. Failure flips the liked flag and shifts the shared count.
 * Either path redraws the list.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.ApiResponse;
import rx.Subscriber;


class EventJoinObserver extends Subscriber<ApiResponse> {

    final PostAdapter.PostHeaderViewHolder owner;
    /**
     * One-element array, so this observer and its creator adjust the same count.
     */
    final int[] joinCountHolder;

    EventJoinObserver(PostAdapter.PostHeaderViewHolder owner, int[] joinCountHolder) {
        this.owner = owner;
        this.joinCountHolder = joinCountHolder;
    }

    @Override
    public void onCompleted() {

    }

    // Reverts the optimistic toggle when the request fails
    @Override
    public void onError(Throwable e) {
        if (owner.adapter.liked) {

            owner.adapter.liked = false;

            if (joinCountHolder[0] > 0) {
                joinCountHolder[0]--;

                owner.adapter.post.setNumberOfEventJoins(String.valueOf(joinCountHolder[0]));
            }

        } else {
            owner.adapter.liked = true;

            joinCountHolder[0]++;
            owner.adapter.post.setNumberOfEventJoins(String.valueOf(joinCountHolder[0]));
        }

        owner.adapter.notifyDataSetChanged();
    }

    @Override
    public void onNext(ApiResponse response) {
        owner.adapter.post.setNumberOfEventJoins(String.valueOf(response.going_count));
        // Liked is set only for exactly "going"; a null currentStatus would throw here.
        owner.adapter.liked = response.currentStatus.equals("going");
        owner.adapter.notifyDataSetChanged();

    }
}
