/*
 * Lets the user pick a post category (discussion, recommendation or classified) and opens
 * CreatePostScreen with that choice in the "discussion_category" extra. Which of the three buttons
 * stay visible depends on bits in the stored community settings.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolio.main.R;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.prefs.UserPrefs;

public class DiscussionScreen extends BaseActivity {
    ImageView menuIcon;
    ImageButton backButton;
    TextView pageTitle;
    String discussionCategory;

        /**
         * Reads discussionCategory at call time, so each click handler must set the field before
         * calling this.
         */
        private void openCreatePost() {
        Intent intent = new Intent(getApplicationContext(), CreatePostScreen.class);
        intent.putExtra("discussion_category", discussionCategory);
        startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_screen);
        this.menuIcon = (ImageView) findViewById(R.id.menu);
        this.menuIcon.setVisibility(View.GONE);
        this.backButton = (ImageButton) findViewById(R.id.back);
        this.backButton.setVisibility(View.VISIBLE);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DiscussionScreen.this.finish();
            }
        });

        // layout1, layout2 and layout3 are the discussion, recommendation and classified buttons,
        // matching the categories their listeners assign.
        LinearLayout discussionBtn = findViewById(R.id.layout1);
        LinearLayout recommendationBtn = findViewById(R.id.layout2);
        LinearLayout classifiedBtn = findViewById(R.id.layout3);

        RelativeLayout page_header = findViewById(R.id.pageHeaderView);
        LinearLayout all_view = findViewById(R.id.all_view);

        this.pageTitle = (TextView) findViewById(R.id.pageTitleHeader);
        this.pageTitle.setTypeface(iCommunity.getInstance().getGroteskMedium());

        this.pageTitle.setText(getString(R.string.dis_create_title));
        TextView discussionBtnTxt = findViewById(R.id.txt1);
        TextView recommendationBtnTxt = findViewById(R.id.txt2);
        TextView classfiedBtnTxt = findViewById(R.id.txt3);


        TextView discussionType1 = findViewById(R.id.details);
        TextView discussionType2 =  findViewById(R.id.details2);
        TextView discussionType3 = findViewById(R.id.details3);

        // All three are made visible first, so the settings checks at the end alone decide which
        // get hidden.
        discussionBtn.setVisibility(View.VISIBLE);
        recommendationBtn.setVisibility(View.VISIBLE);
        classifiedBtn.setVisibility(View.VISIBLE);

        discussionBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // The string values must match what CreatePostScreen sends as the category part.
                discussionCategory ="discussion";
                openCreatePost();
            }
        });
        recommendationBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                discussionCategory ="recommendation";
                openCreatePost();
            }
        });
        classifiedBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                discussionCategory ="classified";
                openCreatePost();
            }
        });
        // Bit 1 gates discussion, bit 2 gates recommendation and bit 3 gates classified. Each
        // check reads UserPrefs.getCommSettings() again, and a cleared bit hides its button.
        if(!BitFlags.isBit2Set(UserPrefs.getCommSettings()))
            recommendationBtn.setVisibility(View.GONE);
        if(!BitFlags.isBit1Set(UserPrefs.getCommSettings()))
            discussionBtn.setVisibility(View.GONE);
        if(!BitFlags.isBit3Set(UserPrefs.getCommSettings()))
            classifiedBtn.setVisibility(View.GONE);

    }
}
