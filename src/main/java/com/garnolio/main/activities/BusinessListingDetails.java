/*
 * Shows one business listing fetched from the server and lets the user call it, open its website
 * or map link, enlarge its images and mark it as a favorite. onCreate inflates the layout, then
 * initViews reads the post id, type, flag and category name from the launching Intent and wires
 * every button, and then loadPost requests the post and hands it to populateDetails on the main
 * thread. The website and location buttons start dimmed and disabled, and only a non-empty link in
 * the response turns them on. The favorite state lives in isFavorite, which populateDetails sets
 * from the response and FavoriteCallback updates after updateFavorite's request. analyticsParams
 * is one map shared by every click handler, and each handler clears and refills it before
 * tracking.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnolio.main.R;
import com.garnolio.main.adapters.GalleryAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.model2.FavoriteRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.BusinessDetail;
import com.garnolio.main.model.BusinessDetailResponse;
import com.garnolio.main.model.ImageSet;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.ZoomTransitionHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class BusinessListingDetails extends BaseActivity{


    TextView descriptionText, titleText,categoryText,addressText;
    TextView workingDaysText,workingHoursText,headerTitle;
    TextView galleryLabel,termsText;
    ImageButton phoneButton, locationButton,backButton;
    ImageButton favoriteButton;
    ImageView menuButton,dealsImage,favoriteIcon;
    CircleImageView listingImage;
    FrameLayout inboxLayout,container;
    RelativeLayout favoritesLayout;
    LinearLayout offersLayout;
    ProgressBar progressBar;
    /**
     * contactNumber, websiteUrl and locationUrl stay null until populateDetails runs. websiteUrl
     * and locationUrl are assigned only when the response has a non-empty link.
     */
    String contactNumber,websiteUrl,locationUrl;
    /**
     * postId, postType and flag come from the launching Intent and are sent with every getPost
     * call. postId also identifies the listing in favorite requests.
     */
    String postId,postType,flag,categoryName;
    TextView websiteButton;
    GridView galleryGrid;
    View offerView;
    /**
     * Holds the single image shown in the round header view: the logo, or else the first gallery
     * image. It is cleared at the start of populateDetails and handed to the zoom viewer when that
     * view is tapped.
     */
    private final List<String> imageUrls = new ArrayList<>();
    /**
     * Read by the favorite icon's click handler to choose between "remove" and "add". It is
     * written by populateDetails from the response and by FavoriteCallback after a successful
     * request.
     */
    boolean isFavorite;
    /**
     * Filled by populateDetails with at most six gallery URLs. The grid adapter and the grid's
     * item-click handler both index into this same list by position.
     */
    ArrayList<String> galleryUrls =new ArrayList<>();


    /**
     * Shared by all the analytics calls in this screen and in FavoriteCallback. Each user clears
     * it before putting its two keys, so values from an earlier event are not sent again.
     */
    HashMap<String,Object> analyticsParams=new HashMap<>();



    /**
     * Reads the Intent extras and looks up and wires the views. It depends on the layout already
     * being set by onCreate, and it must run before loadPost, whose handlers use these fields.
     */
    private void initViews(){
        Intent getIntent = getIntent();
        categoryName=getIntent.getStringExtra("categoryName");
        postId = getIntent.getStringExtra("post_id");
        postType = getIntent.getStringExtra("type");
        flag = getIntent.getStringExtra("flag");
        setupPageHeader(categoryName,false);

        bindViews(this);

        container=findViewById(R.id.container);

        menuButton=findViewById(R.id.menu);
        menuButton.setVisibility(View.GONE);
        inboxLayout=findViewById(R.id.inbox_layout);
        inboxLayout.setVisibility(View.GONE);
        favoritesLayout=findViewById(R.id.business_listings_favorites);
        favoritesLayout.setVisibility(View.VISIBLE);


        offerView=findViewById(R.id.offerView);

        termsText=findViewById(R.id.termsAndConditions);

        galleryLabel=findViewById(R.id.gallery_textView);
        LinearLayout timingTitle = findViewById(R.id.title_view);


        offersLayout=findViewById(R.id.offersAndDealsView);
        dealsImage=findViewById(R.id.dealsPic);


        categoryText=findViewById(R.id.businessCategory);

        favoriteIcon=findViewById(R.id.addFavorite);
        phoneButton=findViewById(R.id.phone);
        websiteButton=findViewById(R.id.visitWebSite);
        locationButton=findViewById(R.id.location);
        progressBar = findViewById(R.id.progressBar);
        // The spinner stays up until loadPost's onNext or onError hides it. bringToFront keeps it
        // drawn above the content while it waits.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        headerTitle=findViewById(R.id.pageTitleHeader);
        headerTitle.setTypeface(iCommunity.getInstance().getGroteskMedium());
        headerTitle.setText(getString(R.string.community_business_detail));
        titleText=findViewById(R.id.businessTitle);
        workingHoursText=findViewById(R.id.working_hours);
        workingDaysText=findViewById(R.id.working_days);
        addressText=findViewById(R.id.address);
        galleryGrid=findViewById(R.id.galleryGrid);
        backButton=findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        favoriteButton=findViewById(R.id.favorite);
        favoriteButton.setVisibility(View.VISIBLE);
        // This header button opens the favorites list screen. The favoriteIcon further down is the
        // one that adds or removes this listing.
        favoriteButton.setOnClickListener(v -> {
            Intent intent = new Intent(BusinessListingDetails.this, BusinessListingFavoriteActivity.class);
            intent.putExtra("pageTitle", getString(R.string.business_favorite_title));
            intent.putExtra("category", getString(R.string.community_fav_text));
            startActivity(intent);

            Analytics.trackCategoryEvent("DISCOVER","Open Discover Favorite Outlets");
            Analytics.logFirebaseEvent(BusinessListingDetails.this,"Discover","Open Discover Favorite Outlets");
        });

         // Both link buttons stay dimmed to 0.2 alpha and unclickable until populateDetails finds
         // a non-empty website or location link, so a tap cannot open a null URL.
         websiteButton.setEnabled(false);
         websiteButton.setClickable(false);
         websiteButton.setAlpha(0.2f);
        locationButton.setEnabled(false);
         locationButton.setClickable(false);
         locationButton.setAlpha(0.2f);

        backButton.setOnClickListener(new View.OnClickListener(){
                                          @Override
                                          public void onClick(View v) {
                                              finish();
                                          }
                                      }
        );
        descriptionText=findViewById(R.id.businessDescription);
        listingImage=findViewById(R.id.listingImage);

        // This replaces the listener set just above, and both of them only close the activity.
        backButton.setOnClickListener(v -> finish());
        RelativeLayout header_view = findViewById(R.id.pageHeaderView);

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // The flag sent depends on the isFavorite value at the moment of the tap. The icon image
        // is not changed here; FavoriteCallback swaps it once the server replies with success. The
        // analytics event is tracked right away, before that reply arrives.
        favoriteIcon.setOnClickListener(view -> {
            analyticsParams.clear();
            analyticsParams.put("Discover Category Name",categoryName);
            analyticsParams.put("Discover Sub-category Name",titleText.getText().toString());
            if (isFavorite){
                updateFavorite("remove");
                Analytics.trackEventWithProperties("DISCOVER","Remove A Discover Outlet",analyticsParams,null,null,null);
            }else {
                updateFavorite("add");
                Analytics.trackEventWithProperties("DISCOVER","Favorite A Discover Outlet",analyticsParams,null,null,null);
            }

        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsParams.clear();
                analyticsParams.put("Discover Category Name",categoryName);
                analyticsParams.put("Discover Sub-category Name",titleText.getText().toString());
                Analytics.trackEventWithProperties("DISCOVER","Call A Discover Outlet",analyticsParams,null,null,null);

                // contactNumber may be one number or three numbers joined with commas (see
                // populateDetails). It is passed to the call dialog as it stands.
                DialogHelper.showCallDialog(BusinessListingDetails.this,contactNumber);
            }
        });

        websiteButton.setOnClickListener(v ->{
            analyticsParams.clear();
            analyticsParams.put("Discover Category Name",categoryName);
            analyticsParams.put("Discover Sub-category Name",titleText.getText().toString());
            Analytics.trackEventWithProperties("DISCOVER","View Website Of Discover Outlet",analyticsParams,null,null,null);

            UiHelper.openUrl(getApplicationContext(),websiteUrl);
        });

        locationButton.setOnClickListener(v ->{
            analyticsParams.clear();
            analyticsParams.put("Discover Category Name",categoryName);
            analyticsParams.put("Discover Sub-category Name",titleText.getText().toString());
            Analytics.trackEventWithProperties("DISCOVER","Locate A Discover Outlet",analyticsParams,null,null,null);

            UiHelper.openUrl(getApplicationContext(),locationUrl);
        });

    }

    /**
     * Fills the views from the server response. The whole body is one try block. An exception at
     * any step skips every later step and is only printed.
     */
    private void populateDetails(BusinessDetail details){
        // The same map, listener and URL fields are reused on every call, and imageUrls is the
        // only list reset here.
        try{
            imageUrls.clear();
            isFavorite = details.favorite;
            if(isFavorite){
                favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_discover_favorite_added));

            }else{
                favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_discover_favorite));
            }

            titleText.setText(details.title);
            descriptionText.setText(details.description);
            categoryText.setText(details.category);
            addressText.setText(details.location);
            workingDaysText.setText(details.working_days);
            workingHoursText.setText(details.working_hours);

            // The extra numbers are used only when both of them are non-null. For example,
            // contact_number "A" with "B" and "C" gives "A,B,C". With only contact_number2 set to
            // "B", just "A" is kept.
            if (details.contact_number2!=null && details.contact_number3!=null){
                contactNumber=details.contact_number+","+details.contact_number2+","+details.contact_number3;
            }else{
                contactNumber=details.contact_number;

            }

            // The logo is preferred. The first gallery image is used when the logo or its URL is
            // null or empty, and there is one.
            if(details.businessLogo != null && details.businessLogo.resized_300Url != null){
                if (!details.businessLogo.resized_300Url.equals("")){
                    PostHelper.loadImageNoCache(getApplicationContext() , listingImage, details.businessLogo.resized_300Url);
                    imageUrls.add(details.businessLogo.resized_300Url);
                }else if (details.images != null && !details.images.isEmpty()){
                    PostHelper.loadImageNoCache(getApplicationContext() , listingImage, details.images.get(0).resized_300Url );
                    imageUrls.add(details.images.get(0).resized_300Url);
                }


            }else if (details.images != null && !details.images.isEmpty()){
                PostHelper.loadImageNoCache(getApplicationContext(),listingImage,details.images.get(0).resized_300Url);
                imageUrls.add(details.images.get(0).resized_300Url);
            }

            // This listener opens the zoom viewer on imageUrls, which holds zero or one URL
            // depending on the branch taken above.
            listingImage.setOnClickListener(clickedView -> new ZoomTransitionHelper(getApplicationContext(),BusinessListingDetails.this).open(getExpandedImageLayout(),listingImage,imageUrls,getViewPager(),container));

            if (details.website!=null && !details.website.isEmpty()){
                websiteButton.setEnabled(true);
                websiteButton.setClickable(true);
                websiteButton.setAlpha(1f);

                websiteUrl=details.website;

            }if (details.locationLink!=null && !details.locationLink.isEmpty()){
                locationButton.setEnabled(true);
                locationButton.setClickable(true);
                locationButton.setAlpha(1f);
                locationUrl=details.locationLink;
            }
            // The label is shown whenever the image list exists and is hidden again if that list
            // is empty. When images is null, the label keeps its layout visibility.
            if (details.images!=null){
                galleryLabel.setVisibility(View.VISIBLE);
                if (details.images.size()>0){
                    for(ImageSet i :details.images){
                        // Only the first six URLs are kept. With nine images, the loop still
                        // visits all nine but adds only images one to six.
                        if (galleryUrls.size()<6){
                            galleryUrls.add(i.resized_300Url);
                        }
                    }
                    GalleryAdapter adapter = new GalleryAdapter(this,galleryUrls);
                    galleryGrid.setAdapter(adapter);

                    // Builds a list for the viewer with the tapped image first and the rest in
                    // their grid order. For example, [a, b, c] tapped at position 2 gives [c, a,
                    // b]. The contains check also drops repeated URLs.
                    galleryGrid.setOnItemClickListener((parent, clickedView, position, id) -> {
                        List<String> temp = new ArrayList<>();
                        temp.add(galleryUrls.get(position));
                        for(String url: galleryUrls){
                            if(!temp.contains(url)){
                                temp.add(url);
                            }
                        }
                        new ZoomTransitionHelper(getApplicationContext(),BusinessListingDetails.this).open(getExpandedImageLayout(), galleryGrid, temp, getViewPager(), container);
                        analyticsParams.clear();
                        analyticsParams.put("Discover Category Name",categoryName);
                        analyticsParams.put("Discover Sub-category Name",titleText.getText().toString());
                        Analytics.trackEventWithProperties("DISCOVER","View Images Of Discover Outlet",analyticsParams,null,null,null);
                    });
                    // Grows the grid to fit all of its rows at three columns.
                    setGridViewHeight(galleryGrid,3,adapter);

                }else {
                    galleryLabel.setVisibility(View.GONE);
                }

            }

           // A missing deal hides the offer section. A deal whose status is "1" shows it, and any
           // other status leaves the section at its layout visibility.
           if (details.deal==null){

                offersLayout.setVisibility(View.GONE);
                offerView.setVisibility(View.GONE);
            }else {
               if (details.deal.status.equals("1")){
                   offersLayout.setVisibility(View.VISIBLE);
                   offerView.setVisibility(View.VISIBLE);
                   if (details.deal!=null && details.deal.detailImage!=null){
                       String url = details.deal.detailImage.resized_300Url;
                       PostHelper.loadImageNoCache(getApplicationContext(),dealsImage,url);
                   }

                   // Reads the deal's terms when tapped and passes them to the terms screen as the
                   // "terms" extra.
                   termsText.setOnClickListener(clickedView -> {
                       Intent intent = new Intent(BusinessListingDetails.this,TermsAndConidtionsActivity.class);
                       intent.putExtra("terms",details.deal.terms);
                       startActivity(intent);
                   });
               }

            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Sizes the grid so that all of its rows are shown without scrolling.
    private static void setGridViewHeight(GridView gridView, int columns, GalleryAdapter gvAdapter) {
        // Measures one item view per row, from position 0 up to rows minus 1, then sums their
        // heights and sets the grid to that total. This way the grid shows every row at its full
        // height.
        if (gvAdapter == null) {
            return;
        }
        // The spec uses the grid's current width. Its mode is UNSPECIFIED, so the item is not held
        // to that width when measured.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        // Rows are rounded up. Six items in three columns give 2 rows, and four items give 1, plus
        // 1 for the remainder, so 2 rows.
        int rows = gvAdapter.getCount() / columns;

        if (gvAdapter.getCount() % columns > 0) {
            rows++;
        }
        int totalHeight = 0;


        for (int i = 0; i < rows; i++) {
            // The view from the previous pass is handed back as convertView, so the adapter may
            // reuse it instead of inflating a new one.
            view = gvAdapter.getView(i, view, gridView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Adds one horizontal-spacing gap per row on top of the measured heights. For example, 2
        // rows of 100 px with 8 px spacing give 216 px.
        params.height = totalHeight + (gridView.getHorizontalSpacing() * rows);
        gridView.setLayoutParams(params);
        gridView.requestLayout();
    }


    /**
     * Sends the post id and "add" or "remove" with the access token. The call runs on the io
     * scheduler and delivers its result on the main thread. FavoriteCallback keeps the flag so
     * that, after a token refresh, RetryCallback can call this method again with the same flag.
     */
    final void updateFavorite(String flag){
        Analytics.logFirebaseEvent(getApplicationContext(),"Discover","Discover Favorite");
        FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.setId(this.postId);
        favoriteRequest.setFlag(flag);
        ApiClient.getBusinessListing().addFavorites(favoriteRequest, UserPrefs.getAccessToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new FavoriteCallback(this,flag));
    }

    private void loadPost(){
        // On a 401 the token is refreshed and loadPost calls itself again. A failed refresh is
        // ignored, so the screen stays without data.
        ApiClient.getBusinessListing().getPost(postId,postType,flag,UserPrefs.getAccessToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BusinessDetailResponse>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // The spinner is hidden before any refresh, so a retried load runs without
                        // it.
                        progressBar.setVisibility(View.GONE);
                        int statusCode = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(),false,false,false,false);
                        if (statusCode==401){
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {}

                                @Override
                                public void onError(Throwable e) {}

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    loadPost();
                                }
                            },getApplicationContext());
                        }
                    }
                    @Override
                    public void onNext(BusinessDetailResponse response) {
                        // populateDetails catches its own exceptions, so the spinner is hidden
                        // even when filling the views stops partway.
                        populateDetails(response.post);
                        progressBar.setVisibility(View.GONE);

                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views. initViews must run before
        // loadPost, because the response handlers use those views and postId.
        setContentView(R.layout.activity_detail_business_listing);
        initViews();
        loadPost();
    }

    @Override
    public void onResume(){
        super.onResume();
        // This is logged each time the screen comes to the foreground, not only on first creation.
        Analytics.logFirebaseEvent(getApplicationContext(),"Post_Details","Business Listings");
    }


}
