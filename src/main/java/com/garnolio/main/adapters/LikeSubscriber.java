/*
 * Receives the server's reply to a like toggle on a timeline post. likeCount is a one-element
 * array passed in by the caller, so both sides change the same count. On error, the liked flag is
 * flipped back and the count is moved by one. On success, both values are taken from the response.
 * Either way, the adapter is refreshed.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model2.Post2;
import rx.Subscriber;


class LikeSubscriber extends Subscriber<ApiResponse> {
        final Post2 item;
        final int[] likeCount;
        final TimelineAdapter adapter;

        LikeSubscriber(TimelineAdapter adapter, Post2 item, int[] likeCount) {
            this.adapter = adapter;
            this.item = item;
            this.likeCount = likeCount;
        }

        @Override
        public void onCompleted() {}

        @Override
        public void onError(Throwable e) {
            // вернуть взад
            if (item.getIsLiked()) {
                item.setIsLiked(false);
                // This guard keeps the reverted count from going below zero.
                if (likeCount[0] > 0) {
                    likeCount[0]--;
                    item.setLikesCount(String.valueOf(likeCount[0]));
                }
            } else {
                item.setIsLiked(true);
                likeCount[0]++;
                item.setLikesCount(String.valueOf(likeCount[0]));
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onNext(ApiResponse response) {
            // синхронизируем с ответом сервера
            item.setLikesCount(String.valueOf(response.going_count));
            item.setIsLiked(response.currentStatus.equals("going"));
            adapter.notifyDataSetChanged();
        }
    }
