/*
 * Lists the services of one category fetched from the server, lets the user set quantities, and
 * hands the resulting cart to ServiceCartActivity. onCreate reads the intent extras, builds the
 * adapter, binds the views and starts the request; the response goes through showServices into the
 * adapter, and a 401 refreshes the session and calls loadServices again. Between onResume and
 * onStop a subscription to AppState.pendingItemsSubject keeps the adapter's quantities and the
 * cart counter in step with the shared pending items. The back button and system back both go
 * through confirmExit, which may clear AppState.pendingItems before finishing.
 */
package com.garnolio.main.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.ServiceListAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.ServiceCatalog;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.state.AppState;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class AddServiceActivity extends BaseActivity implements ServiceListAdapter.OnQuantityChangeListener {

    private ProgressBar progressBar;
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private CircleImageView vendorImageView;
    private TextView vendorTitleView, vendorDescriptionView, cartCountView;
    private ConstraintLayout vendorLayout, viewCartLayout;
    private View vendorDivider;

    /**
     * Read from the "warranty" extra (false when absent), given to the adapter and forwarded
     * unchanged to the cart screen.
     */
    private boolean warranty;
    private ServiceListAdapter adapter;

    /**
     * categoryId selects the subServices request and categoryTitle feeds the header and analytics;
     * the vendor fields decide whether the vendor header is shown.
     */
    private String categoryTitle, categoryId, vendorImage,
            vendorName, vendorDescription;

    /**
     * Assigned in onResume and disposed in onStop or in confirmExit just before finishing.
     */
    private io.reactivex.disposables.Disposable subscription;


    /**
     * Runs after the vendor fields are read in onCreate, since the vendor block below depends on
     * them.
     */
    private void bindViews() {

        progressBar = findViewById(R.id.progressBar);

        backButton = findViewById(R.id.back);

        recyclerView = findViewById(R.id.recyclerView);

        vendorImageView = findViewById(R.id.vendor_imageView);
        vendorTitleView = findViewById(R.id.vendorTitle_textView);
        vendorDescriptionView = findViewById(R.id.vendorDescription_textView);
        vendorLayout = findViewById(R.id.vendorLayout);
        viewCartLayout = findViewById(R.id.viewCartView);
        cartCountView = findViewById(R.id.cartCount_textView);
        vendorDivider = findViewById(R.id.view);

        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(v -> {
            // Back is ignored while the progress bar is visible, that is, while the services
            // request is in flight.
            if (progressBar.getVisibility() == View.VISIBLE)
                return;
            confirmExit();
        });



        // The vendor header appears only for a non-null, non-empty vendor name; a null image URL
        // falls back to the placeholder drawable.
        if(vendorName != null && !vendorName.equals("")){
            vendorLayout.setVisibility(View.VISIBLE);
            vendorDivider.setVisibility(View.VISIBLE);
            if (vendorImage != null) {
                PostHelper.loadImage(this, vendorImageView, vendorImage);
            } else {
                vendorImageView.setImageResource(R.drawable.service_placeholder);
            }
            vendorTitleView.setText(vendorName);
            vendorDescriptionView.setText(vendorDescription);
        }else {
            vendorLayout.setVisibility(View.GONE);
            vendorDivider.setVisibility(View.GONE);
        }



        viewCartLayout.setOnClickListener(v -> {
            // An empty cart shows a toast instead of opening the cart screen.
            if (adapter.getCartItems().size() == 0) {
                Toast.makeText(AddServiceActivity.this, getString(R.string.merchant_order_empty), Toast.LENGTH_SHORT).show();
            } else {

                // The analytics event carries the category name and the adapter's cart summaries
                // under these display keys.
                HashMap<String, Object> map = new HashMap<>();
                map.put("Service Category Name", categoryTitle);
                map.put("Cart List", adapter.getCartSummaries());

                Analytics.logEvent("SEAMLESS", "Proceed To Service Cart",
                        map, null, null, null);

                Intent intent = new Intent(getApplicationContext(), ServiceCartActivity.class);
                // ServiceCartActivity receives the cart items and the warranty flag under
                // "add_services_items" and "warranty".
                intent.putExtra("add_services_items", adapter.getCartItems());
                intent.putExtra("warranty", warranty);
                startActivity(intent);
            }
        });


    }



    /**
     * Sets the layout manager and adapter on every call, so a reload after a token refresh simply
     * rebinds and replaces the list.
     */
    private void showServices(ServiceCatalog serviceCatalog) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setServices(serviceCatalog.serviceItems);

    }


    // Leaves directly when nothing was picked, otherwise asks before discarding the picked items.
    private void confirmExit() {
        // The check uses the shared AppState.pendingItems, not the adapter's cart, so any pending
        // item triggers the dialog.
        if (AppState.pendingItems.size() == 0) {

            if (subscription != null)
                subscription.dispose();

            finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.add_service_back_pressed_alertDialogTitle))
                .setMessage(getString(R.string.add_service_back_pressed_alertDialogMessage))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                    // Confirming drops all pending items for the whole app, then disposes the
                    // subscription and finishes.
                    AppState.pendingItems.clear();

                    if (subscription != null)
                        subscription.dispose();

                    finish();

                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    // Cancel only dismisses; the activity and its pending items stay as they were.
                    dialog.cancel();
                });
        AlertDialog ad = builder.create();
        ad.show();
    }





    private void loadServices() {

        progressBar.setVisibility(View.VISIBLE);
        // The request runs on the IO scheduler and its callbacks run on the main thread, so the
        // views can be touched directly.
        ApiClient.getStaticContent()
                .subServices(categoryId, UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ServiceCatalog>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        progressBar.setVisibility(View.GONE);
                        // Errors are turned into a status code here; only 401 gets extra handling
                        // below.
                        int errorCode = ApiErrorHandler.handelErrorCodes(e,
                                AddServiceActivity.this,
                                false, false, false, false);
                        // Unauthorized: refresh the session and load again
                        if (errorCode == 401) {
                            // On a successful refresh loadServices is called again; the refresh's
                            // onError is empty, so a failed refresh leaves the screen with no
                            // list.
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {

                                    loadServices();

                                }
                            }, getApplicationContext());
                        }
                    }

                    @Override
                    public void onNext(ServiceCatalog serviceCatalog) {

                        showServices(serviceCatalog);
                        progressBar.setVisibility(View.GONE);
                        // Called only after a successful load and after the list is shown.
                        SessionManager.clearExternalFolder();
                    }
                });


    }



    @Override
    public void onQuantityChanged(double price, int quantity) {

        // The counter shows the quantity passed in, and the price is not used. The subscription in
        // onResume overwrites the counter with adapter.getTotalQuantity().
        cartCountView.setText(String.format("%s", quantity));

    }




    @Override
    public void onBackPressed() {

        // System back follows the same confirmation path as the header back button.
        confirmExit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_service);

        categoryTitle = getIntent().getStringExtra("title");
        categoryId = getIntent().getStringExtra("category_id");
        String unitName = getIntent().getStringExtra("unit_name");
        String unitId = getIntent().getStringExtra("unit_id");
        String servicesDescription = getIntent().getStringExtra("services_description");

        vendorName = getIntent().getStringExtra("vendor_name");
        vendorDescription = getIntent().getStringExtra("vendor_description");
        vendorImage = getIntent().getStringExtra("vendor_image");

        warranty = getIntent().getBooleanExtra("warranty", false);

        setupPageHeader(categoryTitle, false);

        // Created before loadServices, because showServices attaches this adapter when the
        // response arrives.
        adapter = new ServiceListAdapter(this, warranty);

        bindViews();

        loadServices();

    }



    @Override
    public void onResume() {
        super.onResume();

        // Each emission refreshes the adapter's quantities from the shared state and sets the
        // counter to the adapter's total, e.g. two items with quantities 1 and 3 show "4".
        subscription = AppState.pendingItemsSubject.subscribe(itemAddRequests -> {
            adapter.refreshCartQuantities();
            cartCountView.setText(String.format("%s", adapter.getTotalQuantity()));
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the subscription made in onResume so no updates reach the screen while it is
        // stopped.
        if (subscription != null)
            subscription.dispose();
    }

}
