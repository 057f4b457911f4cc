/*
 * Shows one financial request, fetched by the id in the launching intent. onCreate reads the views
 * and the intent's communityId. When that id matches the stored community, the details load at
 * once; otherwise the screen marks itself as from another community and calls switchAccount2, and
 * refreshData reloads from the intent. loadDetails runs the API call on an IO thread and delivers
 * it on the main thread to a DetailsObserver, which calls bindRequest or retries after a session
 * refresh. The fromOtherCommunity flag makes both back paths open the main page instead of
 * finishing.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model.FinancialRequest;
import com.garnolio.main.prefs.UserPrefs;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows a financial request details
 */
public class FinancialRequestDetails extends BaseActivity {

    ProgressBar loadingBar;
    ScrollView containerView;

    TextView categoryView;
    TextView statusView;
    TextView unitNameView;
    TextView dateView;
    TextView updateDateView;
    TextView messageView;
    TextView statusIconView;
    /**
     * True only when the intent's community differed from the stored one; it changes back
     * behaviour so that the user lands on the main page.
     */
    private boolean fromOtherCommunity;
    private String communityId;

    /**
     * @param request the request to show
     */
    final void bindRequest(FinancialRequest request) {

        categoryView.setText(request.categoryName);
        unitNameView.setText(request.unit.unitName);
        statusView.setText(request.status);
        dateView.setText(request.getDate());
        updateDateView.setText(request.updateAt());
        messageView.setText(request.message);

        int statusBackground;
        // Status strings are matched exactly. "closed" and "in progress" get their own background,
        // and every other value, including a capitalised "Closed", falls back to the open style.
        switch (request.status) {
            case "closed":
                statusBackground = R.drawable.closed_status;
                break;
            case "in progress":
                statusBackground = R.drawable.inprogress_status;
                break;
            default:
                statusBackground = R.drawable.open_status;
                break;
        }

        statusIconView.setBackground(ContextCompat.getDrawable(getApplicationContext(), statusBackground));
    }

    private void loadDetailsFromIntent() {
        String requestID = getIntent().getExtras().getString("request_id");
        loadDetails(requestID);
    }

    /**
     * Loads the request with the given id
     *
     * @param requestID request's id
     */
    final void loadDetails(String requestID) {
        // subscribeOn moves the network call to an IO thread and observeOn delivers results on the
        // main thread, which DetailsObserver needs because it touches views.
        ApiClient.getUser().getFinancialRequestDetails(UserPrefs.getAccessToken(), requestID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DetailsObserver(this, requestID));
    }

    private void initViews() {

        communityId = getIntent().getStringExtra("communityId");

        findViewById(R.id.menu).setVisibility(View.GONE);

        loadingBar = (ProgressBar) findViewById(R.id.request_details_loading);
        containerView = (ScrollView) findViewById(R.id.request_container);
        categoryView = (TextView) findViewById(R.id.request_category);
        unitNameView = (TextView) findViewById(R.id.request_unit_name);
        statusView = (TextView) findViewById(R.id.request_status);
        dateView = (TextView) findViewById(R.id.request_date);
        updateDateView = (TextView) findViewById(R.id.update_date);
        messageView = (TextView) findViewById(R.id.request_message);

        statusIconView = (TextView) findViewById(R.id.status_icon);

        ImageView backButton = (ImageView) findViewById(R.id.back);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> {

            if(fromOtherCommunity) {
                new UiHelper(getApplicationContext()).openMainPage();
            }
            else {
                finish();
            }

        });

        setupPageHeader(getResources().getString(R.string.financial_request_details_screen), false);

    }

    @Override
    public void refreshData() {
        // Runs the reload on the UI thread, so a caller on any thread can trigger it; the id is
        // read from the intent again each time.
        runOnUiThread(() -> loadDetailsFromIntent());
    }

    @Override
    public void onBackPressed() {
        if(fromOtherCommunity) {
            new UiHelper(getApplicationContext()).openMainPage();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_request_details);

        initViews();

        // communityId must be present in the intent, since equals is called on it directly.
        if(communityId.equals(UserPrefs.getCommunityId())) {
            loadDetailsFromIntent();
        }
        else {
            fromOtherCommunity = true;
            switchAccount2(this, getString(R.string.financial_request_details_screen), communityId);
        }

    }
}
