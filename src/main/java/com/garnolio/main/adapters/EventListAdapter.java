/*
 * Binds events into recycled event cards from parallel lists, where each list holds one event's
 * value at the same index. Binding picks the going or join look from the status, trims long
 * descriptions, fills an image carousel, and loads avatars through a static per-user cache.
 * Tapping the going text flips status and count in the lists at once, redraws, then sends the join
 * request; its callback then overwrites or flips them back. Other taps open event details, a
 * member's profile, or a zoom view of the event images.
 */
package com.garnolio.main.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.denzcoskun.imageslider.models.SlideModel;
import com.garnolio.main.R;
import com.garnolio.main.activities.EventDetails;
import com.garnolio.main.adapters.holders.PostViewHolder;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.ImageSet;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.ZoomTransitionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import rx.Subscriber;


public class EventListAdapter extends RecyclerView.Adapter<PostViewHolder> {

    /**
     * Static, so every instance shares it. It maps a user id to that user's profile image path, is
     * read on each bind, and is handed to SocialRepository.getProfileImage when the id is missing.
     */
    private static HashMap<String, String> profileImageCache = new HashMap<>();
    Context context;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private FrameLayout imageLayout;
    /**
     * Parallel lists indexed by adapter position; goingStatuses and joinCounts are also written by
     * the join toggle and its callback.
     */
    private List<String> hostNames = new ArrayList<>(), postIds = new ArrayList<>(),
            descriptions = new ArrayList<>(), eventTitles = new ArrayList<>(),
            goingStatuses = new ArrayList<>(), usernames = new ArrayList<>(),
            userIds = new ArrayList<>(), locations = new ArrayList<>(),
            userTypes = new ArrayList<>(), times = new ArrayList<>(),
            joinCounts = new ArrayList<>(), organizerNames = new ArrayList<>(),
            subtitles = new ArrayList<>();
    Activity activity;
    private ArrayList<SlideModel> imageSliderItems = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>(), sliderImageUrls = new ArrayList<>();
    private List<SlideModel> sliderItems = new ArrayList<>();
    /**
     * One image list per event at the same index; when the outer list is empty no carousel is
     * shown.
     */
    private List<List<ImageSet>> eventImages = new ArrayList<>();

    /**
     * Stores the caller's list references, not copies, so toggles made here are seen by the caller
     * too. Later changes made by the caller need a notify call to appear.
     */
    public EventListAdapter(Context context, Activity activity, ArrayList<String> postIds,
                            ArrayList<String> hostNames, ArrayList<String> description
            , ArrayList<String> cityList, ArrayList<String> universityImage,
                            List<List<ImageSet>> eventImages, ArrayList<String> eventTitles,
                            ArrayList<String> goingStatuses, ArrayList<String> userIds,
                            ArrayList<String> locations, ArrayList<String> times,
                            ArrayList<String> joinCounts, ArrayList<String> facultiesList,
                            ArrayList<String> usernames, ArrayList<String> activityList,
                            ArrayList<Integer> followingStatuses, ArrayList<String> userTypes,
                            ArrayList<String> backgrounds, ArrayList<String> organizerNames,
                            ArrayList<String> subtitles, FrameLayout imageLayout, ViewPager viewPager,
                            LinearLayout indicatorLayout) {

        this.context = context;
        this.hostNames = hostNames;
        this.descriptions = description;
        this.eventImages = eventImages;
        this.postIds = postIds;
        this.eventTitles = eventTitles;
        this.goingStatuses = goingStatuses;
        this.userIds = userIds;
        this.locations = locations;
        this.times = times;
        this.joinCounts = joinCounts;
        this.usernames = usernames;
        this.userTypes = userTypes;
        this.organizerNames = organizerNames;
        this.subtitles=subtitles;
        this.imageLayout=imageLayout;
        this.viewPager=viewPager;
        this.indicatorLayout=indicatorLayout;
        this.activity = activity;

    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_item, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count comes from userIds alone; every other list read in onBindViewHolder must
        // be at least this long, or the bind throws and the exception is swallowed below.
        return userIds.size();
    }

    /**
     * Opens EventDetails for the post id at the given index. The new-task flag is needed because
     * the stored context may not be an activity, and an index of -1 from a detached holder makes
     * get throw.
     */
    private void openEventDetails(int click) {

        Intent intent = new Intent(context, EventDetails.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("post_id", postIds.get(click));
        intent.putExtra("flag", "false");
        intent.putExtra("index", "");
        intent.putExtra("key", false);
        intent.putExtra("communityId", UserPrefs.getCommunityId());
        intent.putExtra("type", "event");
        context.startActivity(intent);
    }


    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull final PostViewHolder holder, int position) {

        context.getResources().getDisplayMetrics();

        // Any out-of-range index, null entry or parse error is caught by this try and printed,
        // leaving the card partly bound.
        try {

            // Only the exact string "going" selects the going look; any other value, such as
            // "not", shows the join prompt.
            if (goingStatuses.get(holder.getAdapterPosition()).equals("going")) {

                holder.eventStatusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.going));

                holder.goingText.setText(context.getResources().getString(R.string.event_going_status));
                holder.goingText.setTextColor(ContextCompat.getColor(context, R.color.event_going_status));
                holder.goingNum.setTextColor(ContextCompat.getColor(context, R.color.event_going_status));


            } else {
                holder.eventStatusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.not_going));

                holder.goingText.setText(context.getResources().getString(R.string.event_join_status));
                holder.goingText.setTextColor(ContextCompat.getColor(context, R.color.event_not_going_status));
                holder.goingNum.setTextColor(ContextCompat.getColor(context, R.color.event_not_going_status));

            }

            // A value of "0" or the text "null" hides the counter. Otherwise it shows only when
            // bit 1 of the community settings is set, and INVISIBLE keeps its space in the layout.
            if (locations.get(holder.getAdapterPosition()).equals("0")||locations.get(holder.getAdapterPosition()).equals("null")) {
                holder.commentsCounter.setVisibility(View.GONE);
                holder.commentsCounter.setVisibility(View.GONE);
            } else {
                holder.commentsCounter.setVisibility(BitFlags.isBit1Set(UserPrefs.getCommSettings()) ? View.VISIBLE : View.INVISIBLE);
            }
            holder.commentsCounter.setText(locations.get(holder.getAdapterPosition()));
            holder.username.setText(usernames.get(holder.getAdapterPosition()));
            holder.goingNum.setText(joinCounts.get(holder.getAdapterPosition()));
            holder.time.setText(times.get(holder.getAdapterPosition()));
            holder.title.setText(hostNames.get(holder.getAdapterPosition()));
            holder.eventTime.setText(eventTitles.get(holder.getAdapterPosition()));
            holder.location.setText(organizerNames.get(holder.getAdapterPosition()));
            // The cost row and avatar are reset first because holders are recycled; without this a
            // card could keep the previous event's cost or user image.
            holder.costLayout.setVisibility(View.GONE);
            holder.userAvatar.setImageResource(R.drawable.user_default);

            if(subtitles.get(holder.getAdapterPosition()).length()>=1){
                holder.costLayout.setVisibility(View.VISIBLE);
                holder.cost.setText(subtitles.get(holder.getAdapterPosition()));
            }

            // Example: a 1500-character description becomes its first 1000 characters plus
            // "...more", 1007 characters in all, so the span below covers indexes 1003 to 1007.
            if (descriptions.get(holder.getAdapterPosition()).length() > 1000) {

                String textPreview = descriptions.get(holder.getAdapterPosition()).substring(0, 1000) + "...more";
                SpannableString ss = new SpannableString(descriptions.get(holder.getAdapterPosition()).substring(0, 1000) + "...more");
                int linkTextLength = textPreview.length();

                ColorStateList blackColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                        Color.BLACK
                });

                // Colours the trailing "more" of the shortened text
                TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, Typeface.NORMAL, -1, blackColor, null);
                ss.setSpan(textAppearanceSpan, linkTextLength - 4, linkTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.description.setText(ss);

            } else {

                String myText = descriptions.get(holder.getAdapterPosition());
                holder.description.setText(myText);
            }


            // Listeners read getAdapterPosition at click time, so they follow the row after
            // inserts or moves; a removed row gives -1 and the lookup throws.
            holder.cardView.setOnClickListener(v -> {
                try {

                    openEventDetails(holder.getAdapterPosition());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

            holder.username.setOnClickListener(v -> {
                // Only rows whose user type is "member" open a profile; other types ignore the
                // tap.
                if (userTypes.get(holder.getAdapterPosition()).equals("member")) {

                    UiHelper.openProfile(userIds.get(holder.getAdapterPosition()), context);
                }
            });

            holder.userAvatar.setOnClickListener(v -> {
                if (userTypes.get(holder.getAdapterPosition()).equals("member")) {

                    UiHelper.openProfile(userIds.get(holder.getAdapterPosition()), context);
                }
            });


            // Optimistic toggle: the lists change and the list redraws before the request is sent.
            // Example: status "not" with count "5" becomes "going" and "6"; "going" with "0"
            // becomes "not" and stays "0" because the count never goes below zero. A non-numeric
            // count makes parseInt throw, so nothing changes.
            holder.goingText.setOnClickListener(v -> {

                try {
                    String status = goingStatuses.get(holder.getAdapterPosition());
                    int[] joinUpdate = {Integer.parseInt(joinCounts.get(holder.getAdapterPosition()))};
                    // The index is captured once so the callback updates the row that was tapped,
                    // even if the holder is rebound to another row by then.
                    int position1 = holder.getAdapterPosition();

                    if (status.equals("going")) {

                        goingStatuses.set(holder.getAdapterPosition(), "not");

                        if (joinUpdate[0] > 0)
                            joinUpdate[0]--;

                        joinCounts.set(holder.getAdapterPosition(), String.valueOf(joinUpdate[0]));

                    } else {

                        goingStatuses.set(holder.getAdapterPosition(), "going");

                        joinUpdate[0]++;
                        joinCounts.set(holder.getAdapterPosition(), String.valueOf(joinUpdate[0]));
                    }

                    notifyDataSetChanged();


                    // The status from before the toggle is what is sent to the repository.
                    SocialRepository.joinEvent(context, status, postIds.get(position1), new Subscriber<ApiResponse>() {

                        @Override
                        public void onCompleted() {
                        }

                        // Reverts the optimistic toggle when the request fails
                        @Override
                        public void onError(Throwable e) {

                            // Flips whatever status is stored now, reusing the count in
                            // joinUpdate: a count of 5 raised to 6 optimistically drops back to 5.
                            if (goingStatuses.get(position1).equals("going")) {

                                goingStatuses.set(position1, "not");

                                if (joinUpdate[0] > 0)
                                    joinUpdate[0]--;

                                joinCounts.set(position1, String.valueOf(joinUpdate[0]));

                            } else {

                                goingStatuses.set(position1, "going");

                                joinUpdate[0]++;
                                joinCounts.set(position1, String.valueOf(joinUpdate[0]));
                            }

                            notifyDataSetChanged();

                        }

                        @Override
                        public void onNext(ApiResponse response) {
                            // The server's count and status replace the local ones; currentStatus
                            // is stored as given, so only "going" shows as joined on the next
                            // bind.
                            joinCounts.set(position1, String.valueOf(response.going_count));
                            goingStatuses.set(position1, response.currentStatus);

                            notifyDataSetChanged();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            });

            holder.description.setOnClickListener(v -> {
                try {
                    openEventDetails(holder.getAdapterPosition());
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

            });

            // The carousel starts hidden and is shown whenever eventImages is non-empty. Images
            // are read with the bind-time position, each URL is the base URL string resource
            // followed by resized_300Url, and the shared slider fields are replaced on every bind.
            holder.carousel.setVisibility(View.GONE);
            if (eventImages.size() > 0) {
                holder.carousel.setVisibility(View.VISIBLE);
                imageSliderItems = new ArrayList<>();
                imageUrls = new ArrayList<>();

                for (ImageSet imageSet : eventImages.get(position)) {
                    imageSliderItems.add(new SlideModel(context.getResources().getString(R.string.image_base_url) + imageSet.resized_300Url));
                    imageUrls.add(imageSet.resized_300Url);
                }

                holder.carousel.setImageList(imageSliderItems, true);
            }

            // On tap, rebuilds the relative image paths for this row and opens the zoom view with
            // the pager, indicator and frame passed to the constructor.
            holder.carousel.setItemClickListener(new com.denzcoskun.imageslider.interfaces.ItemClickListener() {
                @Override
                public void onItemSelected(int x) {

                    if(eventImages.size()>0) {
                        sliderItems = new ArrayList<>();
                        sliderImageUrls = new ArrayList<>();

                        for (ImageSet imageSet : eventImages.get(position)) {
                            sliderItems.add(new SlideModel(context.getResources().getString(R.string.image_base_url) + imageSet.resized_300Url));
                            sliderImageUrls.add(imageSet.resized_300Url);
                        }
                    }

                    ZoomTransitionHelper zoomTransitionHelper = new ZoomTransitionHelper(context, activity);
                    zoomTransitionHelper.open(indicatorLayout, holder.carousel, sliderImageUrls,viewPager,imageLayout);
                }
            });

            // The signed-in user's avatar comes from prefs and loads only when that path is longer
            // than 2 characters; anyone else uses the cache or a fetch.
            String userId = userIds.get(holder.getAdapterPosition());
            iCommunity.getInstance().getDataManager();
            if (userId.equals(UserPrefs.getUserId())) {

                if (UserPrefs.getResizedProfile().length() > 2) {
                    SessionManager.loadCircleImage(context, holder.userAvatar, UserPrefs.getResizedProfile());
                }
            } else {

                // A cache hit loads the stored path directly; a miss passes the cache map to
                // SocialRepository.getProfileImage along with the avatar view.
                if (SessionManager.lookupMapValue(profileImageCache, userIds.get(position)) != null) {
                    SessionManager.loadCircleImage(context, holder.userAvatar, profileImageCache.get(userIds.get(position)));
                } else {

                    SocialRepository.getProfileImage(context, holder.userAvatar, userIds.get(position), userTypes.get(position), profileImageCache);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
