/*
 * Runs a first-launch walkthrough: a ViewPager of HomePagerAdapter pages with tab dots, plus skip,
 * next and get-started buttons. Page-selection callbacks show get-started only on the last page
 * and next and skip on all others. Skip and get-started both open LauncherScreen and finish this
 * activity, so back does not return to the walkthrough.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garnolio.main.R;
import com.garnolio.main.adapters.HomePagerAdapter;

public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    private HomePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView getStartedButton;
    private TextView nextButton;
    private TextView skipButton;



    private boolean isNotLastPage = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        viewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tablayout);
        nextButton = findViewById(R.id.next_textview);
        skipButton = findViewById(R.id.skip_textview);
        getStartedButton = findViewById(R.id.getstarted_textview);
        getStartedButton.setVisibility(View.GONE);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        getStartedButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_textview:
            case R.id.getstarted_textview:
                startActivity(new Intent(this, LauncherScreen.class));
                finish();
                break;

            case R.id.next_textview:
                // Next moves forward one page. The button is hidden on the last page, so in normal
                // use this runs only from earlier pages.
                if (viewPager.getCurrentItem() < pagerAdapter.getCount()){
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

                }
                break;

        }


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // isNotLastPage is false while the scroll position is the last page index (count - 1) and
        // true for every earlier page.
        if (position == pagerAdapter.getCount() - 1) {
                if(isNotLastPage){
                    isNotLastPage = false;
                }

        }
        else {
            isNotLastPage = true;

        }

    }

    @Override
    public void onPageSelected(int position) {
        // For example, with 3 pages only position 2 shows get-started and hides next and skip.
        if (position == pagerAdapter.getCount() - 1) {
            getStartedButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        }
        else {
            getStartedButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
