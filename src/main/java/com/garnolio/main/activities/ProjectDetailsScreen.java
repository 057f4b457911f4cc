/*
 * Shows one real-estate project, fetched by the id in the "post_id" extra, and lets the user open
 * its website, location, images and attachments or refer a lead. onCreate builds the views with
 * the links disabled, then loadProject starts the request. ProjectLoadSubscriber hides the
 * progress bar and calls bindProject; on a 401 it refreshes the session so ProjectRetrySubscriber
 * can call loadProject again. bindProject fills the text, enables only the links that have values,
 * sizes and fills the image slider, and lists attachments. A "finish_activity" broadcast closes
 * the screen.
 */
package com.garnolio.main.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.denzcoskun.imageslider.ImageSlider;
import com.garnolio.main.R;
import com.garnolio.main.adapters.LinkAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model.ImageSet;
import com.garnolio.main.model.ProjectResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.ZoomTransitionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProjectDetailsScreen extends BaseActivity {

    TextView titleView;
    TextView descriptionView;
    TextView websiteView;
    TextView locationView;
    TextView addressView;
    RecyclerView attachmentRecyclerView;
    ProgressBar progressBar;
    ImageSlider imageSlider;
    FrameLayout container;
    TextView attachmentTextView;
    Button referButton;

    private String projectName;
    /**
     * Rebuilt from the bound project on every slider click and then handed to the zoom view.
     */
    private List<com.denzcoskun.imageslider.models.SlideModel> imageSlides = new ArrayList<>();
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Shared by every analytics event on this screen; it only ever holds the project name.
     */
    private final HashMap<String, Object> analyticsParams = new HashMap<>();

    /**
     * Stay null unless bindProject finds a non-empty value; the views that open them are disabled
     * until then.
     */
    String websiteUrl;
    String locationLink;
    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details_screen);
        // setupViews must come first, because loadProject shows progressBar, which setupViews
        // assigns.
        setupViews();
        loadProject(getIntent().getStringExtra("post_id"));

        // Any component broadcasting "finish_activity" closes this screen. The receiver is
        // unregistered at destroy.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registered only for this action, so the check passes for every delivered intent;
                // it guards the finish call if the filter is widened.
                if (intent.getAction().equals("finish_activity")) {
                    finish();
                }
            }
        };
        registerReceiver(finishReceiver, new IntentFilter("finish_activity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; each screen instance registers exactly one
        // receiver.
        unregisterReceiver(finishReceiver);
    }

    /**
     * Package-private and final so the subscribers in this package can call it. Each call builds a
     * new ProjectLoadSubscriber with the same id, which is what lets a retry repeat the exact
     * request.
     */
    final void loadProject(String id) {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getReferrals()
                .getProject(UserPrefs.getAccessToken(), id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ProjectLoadSubscriber(this, id));
    }

    private void setupViews() {

        setupPageHeader(getString(R.string.referrals_projects), false);
        bindViews(this);

        // The extra key contains a space, so the sender must use the same spelling; a missing
        // extra stores null as the analytics value.
        projectName = getIntent().getStringExtra("project name");

        analyticsParams.put("Project Name", projectName);
        // The "notification" extra only picks which event name is logged; both paths set up the
        // screen the same way.
        if (getIntent().getBooleanExtra("notification", false))
            Analytics.trackEventWithProperties("REAL ESTATE PROJECTS", "Open a project details screen  from a push notification", analyticsParams, null, null, null);
        else
            Analytics.trackEventWithProperties("REAL ESTATE PROJECTS", "Open a project details screen", analyticsParams, null, null, null);
        titleView = findViewById(R.id.title);
        referButton = findViewById(R.id.referALead);
        attachmentTextView = findViewById(R.id.attachmentTextView);
        descriptionView = findViewById(R.id.description);
        imageSlider = findViewById(R.id.carousel_view);

        locationView = findViewById(R.id.visitLocation);
        websiteView = findViewById(R.id.visitWebSite);
        attachmentRecyclerView = findViewById(R.id.attachmentRecyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext(), RecyclerView.HORIZONTAL, false);
        attachmentRecyclerView.setLayoutManager(linearLayoutManager);
        progressBar = findViewById(R.id.progressBar);
        addressView = findViewById(R.id.location);
        container = findViewById(R.id.container);
        // Starts disabled and dimmed to 20% opacity; bindProject restores full opacity only when
        // the project has a website.
        websiteView.setEnabled(false);
        websiteView.setClickable(false);
        websiteView.setAlpha(.2f);

        locationView.setEnabled(false);
        locationView.setClickable(false);
        locationView.setAlpha(.2f);
        // The listeners are attached now but only fire once bindProject enables the views, so the
        // URLs they open are never null on tap.
        websiteView.setOnClickListener(view -> {
            Analytics.trackEventWithProperties("REAL ESTATE PROJECTS", "Visit a project website", analyticsParams, null, null, null);
            UiHelper.openUrl(getApplicationContext(), websiteUrl);
        });
        locationView.setOnClickListener(view -> {
            Analytics.trackEventWithProperties("REAL ESTATE PROJECTS", "View a project location", analyticsParams, null, null, null);
            UiHelper.openUrl(getApplicationContext(), locationLink);
        });
    }

    /**
     * Runs on the main thread, called by ProjectLoadSubscriber once the response arrives.
     */
    final void bindProject(ProjectResponse item) {
        // The referral screen receives the whole project item as an extra, so it needs no second
        // request.
        referButton.setOnClickListener(view -> {
            Analytics.trackEventWithProperties("REAL ESTATE PROJECTS", "Open refer a lead screen", analyticsParams, null, null, null);
            Intent intent = new Intent(ProjectDetailsScreen.this, ReferLeadActivity.class);
            intent.putExtra("referrals_project", item.projectItem);
            startActivity(intent);
        });

        titleView.setText(item.projectItem.title);
        descriptionView.setText(item.projectItem.description);
        addressView.setText(item.projectItem.address);
        if (item.projectItem.website != null && !item.projectItem.website.isEmpty()) {
            websiteView.setEnabled(true);
            websiteView.setClickable(true);
            websiteView.setAlpha(1);
            websiteUrl = item.projectItem.website;
        }
        if (item.projectItem.locationLink != null && !item.projectItem.locationLink.isEmpty()) {
            locationView.setEnabled(true);
            locationView.setClickable(true);
            locationView.setAlpha(1);
            locationLink = item.projectItem.locationLink;
        }
        // Hidden first and shown again only when the project has at least one image.
        imageSlider.setVisibility(View.GONE);
        // With exactly one image, PostHelper sizes the slider by that image's type. Otherwise the
        // height is two thirds of the screen width, for example 1080 px wide gives 720 px.
        if (item.projectItem.images.size() == 1) {
            PostHelper.setSliderHeight(item.projectItem.images.get(0).imageType, imageSlider);
        } else {
            imageSlider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((Resources.getSystem().getDisplayMetrics().widthPixels) * 2) / 3));
        }
        if (item.projectItem.images.size() > 0) {
            imageSlider.setVisibility(View.VISIBLE);
            ArrayList<com.denzcoskun.imageslider.models.SlideModel> imageSlides = new ArrayList<>();
            ArrayList<String> imagesUrls = new ArrayList<>();
            for (ImageSet auction : item.projectItem.images) {
                // The slider needs full URLs, so the base URL from resources is prefixed to each
                // resized path.
                imageSlides.add(new com.denzcoskun.imageslider.models.SlideModel(getResources().getString(R.string.image_base_url) + auction.resized_300Url));
                imagesUrls.add(auction.resized_300Url);
            }
            imageSlider.setImageList(imageSlides, true);
        }
        imageSlider.setItemClickListener(new com.denzcoskun.imageslider.interfaces.ItemClickListener() {
            @Override
            public void onItemSelected(int position) {

                // The URLs passed to the zoom view are the resized paths without the base-URL
                // prefix used by the slider itself.
                if (item.projectItem.images.size() > 0) {

                    imageSlides = new ArrayList<>();
                    imageUrls = new ArrayList<>();
                    for (ImageSet auction : item.projectItem.images) {
                        imageSlides.add(new com.denzcoskun.imageslider.models.SlideModel(getResources().getString(R.string.image_base_url) + auction.resized_300Url));
                        imageUrls.add(auction.resized_300Url);
                    }
                }
                ZoomTransitionHelper zoomTransitionHelper = new ZoomTransitionHelper(getApplicationContext(), ProjectDetailsScreen.this);
                zoomTransitionHelper.open(getExpandedImageLayout(), imageSlider, imageUrls, getViewPager(), container);
            }
        });

        // The attachment header and list stay in their layout state when there are no documents;
        // the adapter is set only when at least one exists.
        if (item.projectItem.attachedDocuments.size() > 0) {
            attachmentTextView.setVisibility(View.VISIBLE);
            // The count is passed as a string into the resource format, for example 3 documents
            // fills in "3".
            attachmentTextView.setText(getString(R.string.referrals_projectAttachments, "" + item.projectItem.attachedDocuments.size()));
            LinkAdapter adapter = new LinkAdapter(ProjectDetailsScreen.this, item.projectItem.attachedDocuments);
            attachmentRecyclerView.setAdapter(adapter);
        }
    }
}
