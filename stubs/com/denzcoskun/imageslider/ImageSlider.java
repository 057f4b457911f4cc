// Stand-in for the ImageSlider library (com.denzcoskun.imageslider): a view that pages through a list of
// image URLs (a ViewPager whose pages are ImageViews loaded by Glide 3), shows "n / total" over the pages,
// and reports taps on a slide to an ItemClickListener. Written from the app's calls; not the library's code.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.interfaces.ItemClickListener;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, slides never advance on their own, and its XML attributes (auto cycle,
 * period, placeholder, corner radius) are not read.
 */
public class ImageSlider extends FrameLayout {

    private final ViewPager pager;
    private final TextView indicator;
    private final List<SlideModel> slides = new ArrayList<>();
    private boolean centerCrop;
    private ItemClickListener itemClickListener;

    public ImageSlider(Context context) {
        this(context, null);
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new SlideAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        indicator.setPadding(pad, pad, pad, pad);
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /** Replaces the slides and shows the first one. centerCrop fills each page; otherwise the image fits inside. */
    public void setImageList(List<SlideModel> imageList, boolean centerCrop) {
        this.centerCrop = centerCrop;
        slides.clear();
        if (imageList != null) {
            slides.addAll(imageList);
        }
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        updateIndicator();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A text counter stands in for the library's row of dots and is hidden when there are zero or
     * one slides.
     */
    private void updateIndicator() {
        if (slides.size() > 1) {
            indicator.setText((pager.getCurrentItem() + 1) + " / " + slides.size());
            indicator.setVisibility(VISIBLE);
        } else {
            indicator.setVisibility(GONE);
        }
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the list changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(position);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String url = slides.get(position).getImageUrl();
            // A null or empty URL leaves the page blank; unlike the library, no placeholder or
            // error image is shown.
            if (url != null && !url.isEmpty()) {
                if (centerCrop) {
                    Glide.with(container.getContext()).load(url).centerCrop().into(imageView);
                } else {
                    Glide.with(container.getContext()).load(url).fitCenter().into(imageView);
                }
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
