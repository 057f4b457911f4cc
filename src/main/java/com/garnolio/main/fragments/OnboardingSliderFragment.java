/*
 * Shows one page of the onboarding slider. newInstance stores a slide position in the arguments,
 * onCreate reads it back, and onViewCreated shows the matching drawable from a fixed table of four
 * images.
 */
package com.garnolio.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garnolio.main.R;

/**
 * An Onboarding Slider Fragment to show the Slides
 */
public class OnboardingSliderFragment extends Fragment {

    /**
     * Indexed by position, so valid positions are 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException in onViewCreated.
     */
    private static final int slides[] = {
            R.drawable.onboarding1,
            R.drawable.onboarding2,
            R.drawable.onboarding3,
            R.drawable.onboarding4
    };


    /**
     * The Position stands for a Slide to view in total slides.
     */
    private int position;

    public static OnboardingSliderFragment newInstance(int position) {
        OnboardingSliderFragment fragment = new OnboardingSliderFragment();
        Bundle args = new Bundle();
        // The position is kept in the arguments Bundle, which the framework restores when it
        // recreates the fragment.
        args.putInt("slider-position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, position stays 0 and the first slide is shown.
        if (getArguments() != null) {
            position = getArguments().getInt("slider-position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_onboard, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ImageView imageView = v.findViewById(R.id.imageview);
        imageView.setImageResource(slides[position]);
    }
}
