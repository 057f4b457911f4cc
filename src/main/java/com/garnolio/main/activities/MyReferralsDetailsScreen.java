/*
 * Shows one referral. onCreate builds the views, reads the referral id and starts loadReferral,
 * whose ReferralDetailsObserver calls bindReferral with the server's item on the main thread.
 * bindReferral fills the text fields and reveals the payment and commission rows only when those
 * values qualify. It also turns the referral's logo into an image slider whose taps open a zoomed
 * view. The images list is shared state that bindReferral appends to and the click listener reads
 * back.
 */
package com.garnolio.main.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.denzcoskun.imageslider.ImageSlider;
import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.model.ImageSet;
import com.garnolio.main.model.Referral;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.ZoomTransitionHelper;

import java.util.ArrayList;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyReferralsDetailsScreen extends BaseActivity {
	TextView titleView, leadNameView, leadStatusView, leadMobileView, paymentStatusView, commissionValueView;
	ProgressBar progressBar;
	ImageSlider imageSlider;
	FrameLayout container;
	/**
	 * Refilled from images each time a slide is tapped; imageUrls holds the bare resized paths,
	 * without the base URL that the slider itself loads from.
	 */
	private List<com.denzcoskun.imageslider.models.SlideModel> sliderItems = new ArrayList<com.denzcoskun.imageslider.models.SlideModel>();
	private List<String> imageUrls = new ArrayList<String>();

	/**
	 * Gains one logo per bindReferral call and is not cleared anywhere in this class, so a second
	 * call adds another entry.
	 */
	public ArrayList<ImageSet> images = new ArrayList<ImageSet>();

	/**
	 * Shows the spinner, then fetches the referral with the stored access token. The call runs on
	 * an IO thread and results arrive on the main thread, so the observer can update views
	 * directly. On a 401 the observer refreshes the token and calls this again with the same id.
	 */
	final void loadReferral(String referral_id) {
		progressBar.setVisibility(View.VISIBLE);
		ApiClient.getReferrals()
				.getReferral(UserPrefs.getAccessToken(), referral_id)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new ReferralDetailsObserver(this, referral_id));
	}

	/**
	 * Must run before loadReferral, since the load and its observer use progressBar and the text
	 * views assigned here.
	 */
	private void initViews() {
		setupPageHeader(getString(R.string.referrals_projects), false);
		bindViews(this);
		titleView = (TextView) findViewById(R.id.title);

		leadStatusView = (TextView) findViewById(R.id.leadStatusValue);
		leadMobileView = (TextView) findViewById(R.id.leadMobile);
		leadNameView = (TextView) findViewById(R.id.leadName);
		paymentStatusView = (TextView) findViewById(R.id.paymentStatus);
		commissionValueView = (TextView) findViewById(R.id.commissionValue);

		imageSlider = (ImageSlider) findViewById(R.id.carousel_view);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		container = (FrameLayout) findViewById(R.id.container);

	}

	/**
	 * Called from ReferralDetailsObserver.onNext on the main thread.
	 */
	final void bindReferral(Referral item) {
		titleView.setText(item.projectName);

		// Hidden until a logo is found, so a referral without one shows no slider.
		imageSlider.setVisibility(View.GONE);

		if (item.lead != null) {
			leadNameView.setText(item.lead.name);
			leadMobileView.setText(item.lead.mobile);
		}

		leadStatusView.setText(item.status);
		// The payment row is shown only for the exact, case-sensitive status "Deal Completed"; any
		// other value leaves its four views as the layout set them.
		if (item.paymentStatus != null
				&& item.paymentStatus.equals("Deal Completed")) {
			findViewById(R.id.paymentStatusText).setVisibility(View.VISIBLE);
			findViewById(R.id.paymentDotView).setVisibility(View.VISIBLE);
			findViewById(R.id.paymentViewLine).setVisibility(View.VISIBLE);
			paymentStatusView.setVisibility(View.VISIBLE);
			paymentStatusView.setText(item.paymentStatus);
		}
		// Any non-null commission, even an empty string, reveals the commission row.
		if (item.commissionValue != null) {
			findViewById(R.id.commissionValueText).setVisibility(View.VISIBLE);
			findViewById(R.id.commissionDotView).setVisibility(View.VISIBLE);
			findViewById(R.id.commissionViewLine).setVisibility(View.VISIBLE);
			commissionValueView.setVisibility(View.VISIBLE);
			commissionValueView.setText(item.commissionValue);

		}

		if (item.logo != null) {
			images.add(item.logo);
			// With a single image, PostHelper sets the slider height from its image type.
			// Otherwise the slider gets full width and a height of two thirds of the screen width,
			// e.g. a 1080 px wide screen gives 1080 * 2 / 3 = 720 px.
			if (images.size() == 1) {
				PostHelper.setSliderHeight(images.get(0).imageType, imageSlider);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 3);
				imageSlider.setLayoutParams(params);
			}

			if (images.size() > 0) {
				imageSlider.setVisibility(View.VISIBLE);

				List<com.denzcoskun.imageslider.models.SlideModel> imageslist = new ArrayList<com.denzcoskun.imageslider.models.SlideModel>();
				List<String> imageUrls = new ArrayList<String>();

				for (ImageSet imageSet : images) {

					// Slides load from the image_base_url string plus the 300-size path, while
					// imageUrls keeps the path alone.
					imageslist
							.add(new com.denzcoskun.imageslider.models.SlideModel(
									getResources().getString(R.string.image_base_url) + imageSet.resized_300Url));
					imageUrls.add(imageSet.resized_300Url);

				}

				imageSlider.setImageList(imageslist, true);
			}

			// On tap, the shared fields are refilled from images and the unprefixed URLs go to
			// ZoomTransitionHelper, which opens an expanded view over container.
			imageSlider
					.setItemClickListener(new com.denzcoskun.imageslider.interfaces.ItemClickListener() {
						@Override
						public void onItemSelected(int i) {
							if (images.size() > 0) {
								sliderItems = new ArrayList<com.denzcoskun.imageslider.models.SlideModel>();
								imageUrls = new ArrayList<String>();

								for (ImageSet imageSet : images) {

									sliderItems
											.add(new com.denzcoskun.imageslider.models.SlideModel(
													getResources()
															.getString(
																	R.string.image_base_url)
															+ imageSet.resized_300Url));
									imageUrls.add(imageSet.resized_300Url);
								}
							}
							new ZoomTransitionHelper(getApplicationContext(),
									MyReferralsDetailsScreen.this)
									.open(getExpandedImageLayout(), imageSlider, imageUrls,
											getViewPager(), container);
						}
					});

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_referrals_details_screen);

		initViews();
		// The id comes from the "post_id" extra; if it is missing, null is passed on to the API
		// call.
		String referral_id = getIntent().getStringExtra("post_id");

		loadReferral(referral_id);
	}
}
