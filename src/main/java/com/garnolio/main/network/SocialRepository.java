/*
 * Sends the comment, like, report, event, profile-picture and unit calls with the stored access
 * token, each one built by ApiClient and passed through onMain. Methods that take a Subscriber
 * hand it both the result and the error. The other methods own their subscriber: on success they
 * update the list, views or cache they were given. On failure they go through handleError, which
 * on a 401 refreshes the session and then calls the same method again with the same arguments.
 * That second call reads the access token again.
 */
package com.garnolio.main.network;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.AreasResponse;
import com.garnolio.main.model.CommentsResponse;
import com.garnolio.main.model.ImageContainer;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model2.EventRequest;
import com.garnolio.main.model2.Post2;
import com.garnolio.main.model2.PostInteraction;
import com.garnolio.main.prefs.UserPrefs;

import java.util.HashMap;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Static wrappers over the social calls. Each one works on the io scheduler and delivers on the
 * main thread. Calls that take a subscriber leave error handling to it; the others refresh the
 * token on a 401 and make the same call again.
 */
public class SocialRepository {

    /**
     * subscribeOn runs the request on the io pool; observeOn delivers onNext and onError on the
     * main thread, so callbacks may touch views.
     */
    private static <T> Observable<T> onMain(Observable<T> call) {
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** On a 401 the token is refreshed and retry runs; any other failure is only logged. */
    private static void handleError(Throwable e, Context context, final Runnable retry) {
        // All flags are false, so no toast is shown here; only the returned status matters.
        if (ApiErrorHandler.handelErrorCodes(e, context, false, false, false, false) == 401) {
            // Errors and completion of the refresh are ignored, so a failed refresh ends with no
            // retry and no message.
            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(LoginResponse loginResponse) {
                    // Runs after each successful refresh; a retry that gets another 401 refreshes
                    // and retries again.
                    retry.run();
                }
            }, context);
        } else {
            AppLogger.error("Social call failed: " + e);
        }
    }

    /** direction is "old" or "new": comments before or after index. */
    public static void getComments(String postId, String type, int index, String direction,
                                   Subscriber<CommentsResponse> subscriber, Context context) {
        // The subscriber gets the errors too, so a 401 here is neither refreshed nor retried.
        onMain(ApiClient.getSocialApis().getComments(postId, type, UserPrefs.getAccessToken(), index, direction))
                .subscribe(subscriber);
    }

    public static void addComment(String postId, String publicId, PostInteraction body,
                                  Subscriber<ApiResponse> subscriber, Context context) {
        onMain(ApiClient.getSocialApis().addComment(postId, publicId, UserPrefs.getAccessToken(), body))
                .subscribe(subscriber);
    }

    /** status is "going" or "not". */
    public static void joinEvent(Context context, String status, String postId, Subscriber<ApiResponse> subscriber) {
        // The body holds only the status; the post id goes in the call's own argument.
        EventRequest request = new EventRequest();
        request.setStatus(status);
        onMain(ApiClient.getEvent().joinEvent(postId, UserPrefs.getAccessToken(), request))
                .subscribe(subscriber);
    }

    /**
     * Sends a like toggle for posts.get(listIndex). isLiked is the state before the tap. When the
     * server accepts it, the post's like state and count flip, the icon follows and the list is
     * redrawn. userId and memberView are not part of the request.
     */
    public static void like(final int listIndex, final Context context, final Boolean isLiked, final ImageView likeIcon,
                            final RecyclerView recyclerView, final String userId, final boolean memberView,
                            final String postId, final String postType, final String likesCount, final List<Post2> posts) {
        // A null isLiked counts as not liked.
        final boolean wasLiked = Boolean.TRUE.equals(isLiked);
        PostInteraction request = new PostInteraction();
        request.setFlag("false");
        request.setPost_id(postId);
        // The state before the tap is sent, not the new state.
        request.setLiked(String.valueOf(wasLiked));
        request.setType(postType);

        onMain(ApiClient.getSocialApis().like(UserPrefs.getAccessToken(), request))
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The retry passes the original isLiked and likesCount, so a later success
                        // still flips from the state before the tap.
                        handleError(e, context, () -> like(listIndex, context, isLiked, likeIcon, recyclerView,
                                userId, memberView, postId, postType, likesCount, posts));
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        int count;
                        try {
                            // likesCount is text; anything that is not an integer counts as 0.
                            count = Integer.parseInt(likesCount);
                        } catch (NumberFormatException e) {
                            count = 0;
                        }
                        // Example: liked with "12" gives 11 and not liked with "12" gives 13;
                        // liked with "0" stays at 0 instead of going negative.
                        count = wasLiked ? Math.max(0, count - 1) : count + 1;
                        // If the index is no longer in the list, the post is not updated, but the
                        // icon and the redraw below still happen.
                        if (listIndex >= 0 && listIndex < posts.size()) {
                            Post2 post = posts.get(listIndex);
                            post.setIsLiked(!wasLiked);
                            post.setLikesCount(String.valueOf(count));
                        }
                        // The icon shows the new state: ic_like if the post was liked and is now
                        // unliked, ic_liked otherwise.
                        likeIcon.setImageDrawable(context.getDrawable(wasLiked ? R.drawable.ic_like : R.drawable.ic_liked));
                        if (recyclerView != null && recyclerView.getAdapter() != null) {
                            // Redraws the whole list, so every row binds again from the changed
                            // post.
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }

    /** The caller has already updated its views; this only sends the request. */
    public static void likePost(final PostInteraction request, final Context context) {
        // Success needs no work; only failures are handled.
        onMain(ApiClient.getSocialApis().like(UserPrefs.getAccessToken(), request))
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The retry sends the same request object, so any change the caller made
                        // to it in the meantime is sent too.
                        handleError(e, context, () -> likePost(request, context));
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                    }
                });
    }

    /**
     * Flags a feed post. Once the server accepts it, the post is taken out of the list and the
     * adapter redraws. memberView is not part of the request.
     */
    public static void reportFeedPost(final Context context, final boolean memberView, final String postType,
                                      final String postId, final String referenceId, final int position,
                                      final List<Post2> posts, final RecyclerView.Adapter adapter) {
        PostInteraction request = new PostInteraction();
        request.setType(postType);
        request.setPost_id(postId);
        request.setReference_id(referenceId);

        // The post is removed only after the server answers, not when the call is made.
        onMain(ApiClient.getSocialApis().reportPost(UserPrefs.getAccessToken(), request))
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The retry keeps the position taken when the call started.
                        handleError(e, context, () -> reportFeedPost(context, memberView, postType, postId,
                                referenceId, position, posts, adapter));
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        // position was fixed when the call started: if the list has shrunk past
                        // it, nothing is removed, and if it is still in range, whatever post sits
                        // there now is removed.
                        if (position >= 0 && position < posts.size()) {
                            posts.remove(position);
                        }
                        // The list redraws even when nothing was removed; a whole redraw keeps the
                        // shifted rows in step.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Fetches the user's picture and loads its 160px version into imageView. When cache is given,
     * the image path is kept there under userId.
     */
    public static void getProfileImage(final Context context, final CircleImageView imageView, final String userId,
                                       final String memberType, final HashMap<String, String> cache) {
        onMain(ApiClient.getProfile().getProfileImage(userId, UserPrefs.getAccessToken(), memberType))
                .subscribe(new Subscriber<ImageContainer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e, context, () -> getProfileImage(context, imageView, userId, memberType, cache));
                    }

                    @Override
                    public void onNext(ImageContainer container) {
                        // With no picture or no 160px URL, the view and the cache are left as they
                        // were.
                        if (container == null || container.images == null || container.images.resized_160Url == null)
                            return;
                        String image = container.images.resized_160Url;
                        if (cache != null) {
                            // The URL is cached before the image loads; an existing entry for
                            // userId is replaced.
                            cache.put(userId, image);
                        }
                        SessionManager.loadCircleImage(context, imageView, image);
                    }
                });
    }

    /** Same as getProfileImage; memberType is the picture's type query. */
    public static void setProfileImage(String userId, String memberType, Context context, CircleImageView imageView,
                                       HashMap<String, String> cache) {
        // Only the order of the arguments differs; the 401 retry and the cache write are the same.
        getProfileImage(context, imageView, userId, memberType, cache);
    }

    /** Loads the user's units (properties). */
    public static void setUserProperties(Subscriber<AreasResponse> subscriber, Context context) {
        // Errors go to the subscriber; there is no refresh or retry here.
        onMain(ApiClient.getUser().getProperties(UserPrefs.getAccessToken())).subscribe(subscriber);
    }
}
