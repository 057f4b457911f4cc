/*
 * Shows announcements in a RecyclerView from five parallel lists given to the constructor (titles,
 * descriptions, dates, image paths, ids), where row i reads index i of each list. The row count
 * comes from ids, so the other lists must be at least as long or binding that row fails inside the
 * catch. A row with a non-empty image path gets a one-image carousel built from the base-URL
 * string resource plus the path. Tapping the carousel passes the tapped path list to
 * ZoomTransitionHelper together with the container, ViewPager and frame given at construction.
 * clearAll empties the caller's own lists, because the constructor stores them without copying.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.denzcoskun.imageslider.models.SlideModel;
import com.garnolio.main.R;
import com.garnolio.main.adapters.holders.CarouselViewHolder;
import com.garnolio.main.utility.uiUtils.ZoomTransitionHelper;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementsAdapter extends RecyclerView.Adapter<CarouselViewHolder> {

/**
 * These initial empty lists are replaced in the constructor for titles, ids, descriptions, dates
 * and imagePaths.
 */
private List<String> titles = new ArrayList<>();
    private List<String> ids = new ArrayList<>();
    private List<String> descriptions = new ArrayList<>();
    private List<String> dates = new ArrayList<>();
    private List<String> imagePaths = new ArrayList<>();
    private ArrayList<SlideModel> sliderImages = new ArrayList<>();
    private ArrayList<String> imagePathKeys = new ArrayList<>();
    private List<SlideModel> sliderItems = new ArrayList<>();
    /**
     * Shared by every row and reset only when a tapped row has a non-empty path; otherwise the
     * list from the previous tap, or the initial empty list, is passed to the zoom view.
     */
    private List<String> clickedImagePaths = new ArrayList<>();
    Context context;
    private LinearLayout container;
    private FrameLayout frame;
    private ViewPager viewPager;
    Activity activity;

    public AnnouncementsAdapter(Context context, Activity activity, List<String> titles, List<String> descriptions, List<String> dates, List<String> imagePaths,
                                List<String> ids, FrameLayout frame, ViewPager viewPager, LinearLayout container1) {
        this.context = context;
        this.descriptions = descriptions;
        this.dates = dates;
        this.imagePaths = imagePaths;
        this.ids = ids;
        this.titles = titles;
        this.viewPager = viewPager;
        this.frame = frame;
        this.container = container1;
        this.activity = activity;
    }

    /**
     * The size is read before clearing because notifyItemRangeRemoved needs the old count; with 5
     * rows it reports items 0 to 4 as removed.
     */
    public void clearAll(){
        int size = this.imagePaths.size();
        this.imagePaths.clear();
        this.descriptions.clear();
        this.dates.clear();
        this.ids.clear();
        this.titles.clear();
        this.notifyItemRangeRemoved(0, size);
    }

    @Override
    public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarouselViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.announcements_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // A single row layout, so every position reports view type 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(final CarouselViewHolder holder, final int position) {
        try {
            holder.title.setText(titles.get(position));
            // The carousel is hidden first so that a recycled holder from a row with an image does
            // not keep showing it for a row without one.
            holder.carousel.setVisibility(View.GONE);
            if (imagePaths.get(position).length() > 0) {
                holder.carousel.setVisibility(View.VISIBLE);
                sliderImages = new ArrayList<>();
                imagePathKeys = new ArrayList<>();
                // The full image URL is the image_base_url string resource followed by the stored
                // relative path.
                sliderImages.add(new SlideModel(context.getResources().getString(R.string.image_base_url) + imagePaths.get(position)));
                imagePathKeys.add(imagePaths.get(position));
                holder.carousel.setImageList(sliderImages, true);
            }
            // The lambda captures the bind-time position, so it reads the image path for the row
            // as it was when bound.
            holder.carousel.setItemClickListener(i -> {
                if (imagePaths.get(position).length() > 0) {
                    sliderItems = new ArrayList<>();
                    clickedImagePaths = new ArrayList<>();
                    sliderItems.add(new SlideModel(context.getResources().getString(R.string.image_base_url) + imagePaths.get(position)));
                    clickedImagePaths.add(imagePaths.get(position));
                }
                ZoomTransitionHelper zoomTransitionHelper = new ZoomTransitionHelper(context, activity);
                zoomTransitionHelper.open(container, holder.carousel, clickedImagePaths, viewPager, frame);
            });
            holder.description.setText(descriptions.get(position));
            // LinkMovementMethod lets links inside the description text respond to taps.
            holder.description.setMovementMethod(LinkMovementMethod.getInstance());
            holder.time.setText(dates.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }
}
