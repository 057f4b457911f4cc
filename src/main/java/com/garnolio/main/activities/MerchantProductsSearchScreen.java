/*
 * Shows search results for one merchant. It loads the merchant's full product list with an empty
 * category id, hands it to ProductAdapter, and narrows it with the adapter's filter using the key
 * passed in the Intent. Further typing in the search box refilters the same loaded list without a
 * new request. The cart badge follows AppState.itemListSubject until onDestroy. Leaving never asks
 * for confirmation, so the shared cart is kept.
 */
package com.garnolio.main.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.adapters.ProductAdapter;
import com.garnolio.main.adapters.holders.Callback;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.MerchantProduct;
import com.garnolio.main.model2.ServiceSchedule;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.DeliverySchedule;
import com.garnolio.main.model.MerchantResponse;
import com.garnolio.main.model.Product;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.state.AppState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class MerchantProductsSearchScreen extends BaseActivity implements SearchView.OnQueryTextListener,Callback {

    private TextView merchantDescription;
    private ProgressBar progressBar;
    private GridView merchantItemsGrid;
    private SearchView searchView;
    ProductAdapter productsAdapter;
    List<MerchantProduct> products;
    /**
     * Key from the Intent's search_key extra; it is shown as the initial query and applied once
     * after the load.
     */
    private String searchKey;
    String merchantId;

    ArrayList<Product> productItems = new ArrayList<>();
    List<ServiceSchedule> scheduleItems = new ArrayList<>();
    private TextView cartCountView;
    io.reactivex.disposables.Disposable cartSubscription;


    /**
     * The header shows the bare merchant name rather than the formatted screen title used on the
     * products screen.
     */
    private void showSearchResults(MerchantResponse merchantResponse) {
        setupPageHeader(merchantResponse.merchantData.merchantName,true);

        merchantDescription.setText(merchantResponse.merchantData.description);
        productItems = merchantResponse.merchantData.merchantProductItems;
        products = MerchantProduct.fromMerchantProductsDTO(productItems);

        // A response without schedule items keeps the previous list, which starts empty.
        ArrayList<DeliverySchedule> scheduleItems= merchantResponse.merchantData.serviceScheduleItems;
        if(scheduleItems != null && scheduleItems.size() > 0) {
            this.scheduleItems = ServiceSchedule.fromServiceScheduleDTO(merchantResponse.merchantData.serviceScheduleItems);
        }
        productsAdapter.setCheckoutInfo(
                merchantResponse.merchantData.merchantId,
                merchantResponse.merchantData.merchantName,
                merchantResponse.merchantData.merchantTimeRanges,
                this.scheduleItems,
                merchantResponse.merchantData.minPrice,
                merchantResponse.merchantData.isCreditCardDelivery,
                merchantResponse.merchantData.isDeliveryOptionAvailable,
                merchantResponse.merchantData.deliveryOptionDescription,
                merchantResponse.merchantData.deliveryOptionPrice
        );
        productsAdapter.setProducts(products);
        merchantItemsGrid.setAdapter(productsAdapter);
        // The grid shows empty_list_view whenever the filtered adapter has no rows, so a key with
        // no match shows that view instead of a blank grid.
        View emptyView = findViewById(R.id.empty_list_view);
        merchantItemsGrid.setEmptyView(emptyView);
        // Filtering is applied after setProducts so the key narrows the list that was just loaded.
        productsAdapter.getFilter().filter(searchKey);

    }

    /**
     * Called from onQueryTextChange, so every keystroke refilters the already loaded products on
     * the client.
     */
    private void filterProducts(CharSequence key) {
        productsAdapter.getFilter().filter(key);
    }

    @SuppressLint("CheckResult")
    private void observeCartCount() {
        cartSubscription = AppState.itemListSubject.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    UiHelper.updateCartBadge(cartCountView);
                });
    }

    /**
     * No request counter is needed here, since the only call comes from setupViews and issues a
     * single load.
     */
    private void loadMerchantData(String category) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        ApiClient.getMerchant().merchantData(UserPrefs.getAccessToken(),merchantId,category)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<MerchantResponse>() {
                    @Override
                    public void onNext(MerchantResponse response) {
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant","Merchant View Succeeded");
                        progressBar.setVisibility(View.GONE);
                        // With a non-success status the toast is shown and the grid is never given
                        // an adapter.
                        if(response.status.equals("success")){
                            showSearchResults(response);
                        } else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable error) {
                        // Errors use the activity itself as context here, where onNext uses the
                        // application context.
                        Analytics.logFirebaseEvent(MerchantProductsSearchScreen.this, "Merchant","Merchant View Failed");
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(error,MerchantProductsSearchScreen.this,false,false,false,
                                false);
                    }
                });
    }

    private void setupViews() {
        FrameLayout inboxLayout = (FrameLayout)findViewById(R.id.inbox_layout);
        FrameLayout cartLayout = (FrameLayout)findViewById(R.id.cartLayoutView);
        cartCountView = (TextView)findViewById(R.id.cartNumberOfItems);
        merchantId = getIntent().getStringExtra("merchant_id");

        //hide inbox
        inboxLayout.setVisibility(View.GONE);

        //show cart
        cartLayout.setVisibility(View.VISIBLE);
        ImageButton backButton = (ImageButton)findViewById(R.id.back);
        // The back button and the continue button both finish through onBackPressed, returning to
        // the previous screen with the cart untouched.
        backButton.setOnClickListener(v -> onBackPressed());

        merchantDescription = (TextView) findViewById(R.id.merchantDescription);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        merchantItemsGrid = (GridView) findViewById(R.id.merchantItems);
        Button continueButton = (Button) findViewById(R.id.continue_button);
        continueButton.setOnClickListener( v -> {
            onBackPressed();
        });

        searchView = (SearchView) findViewById(R.id.searchView);
        // The query is set before the listener is attached. Otherwise onQueryTextChange would call
        // filterProducts while productsAdapter, created after setupViews, is still null.
        searchView.setQuery(searchKey, false);
        searchView.setOnQueryTextListener(this);


        //Clear the query and hide the keyboard when the search view's close button is tapped
        try {
            // Same reflection on the private mCloseButton as the products screen; here clearing
            // the query also refilters through onQueryTextChange.
            Field field = SearchView.class.getDeclaredField("mCloseButton");
            field.setAccessible(true);
            ImageView mCloseButton = (ImageView) field.get(searchView);
            mCloseButton.setOnClickListener((closeButton) -> {
                UiHelper.hideKeyboard(MerchantProductsSearchScreen.this);
                searchView.setQuery("",false);
                searchView.clearFocus();
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // Loads with an empty category id so the whole product list is available for filtering.
        // This runs before productsAdapter exists and relies on the result arriving on the main
        // thread after onCreate has created it.
        loadMerchantData("");
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false keeps the default submit handling, since results already follow each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterProducts(newText);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Closes without the cart confirmation used on the products screen.
        finish();
    }

    @Override
    public void onAction() {
        searchView.clearFocus();
        UiHelper.hideKeyboard(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(productsAdapter != null) {
            productsAdapter.notifyDataSetChanged();
        }

        //Make sure we show the right cart items
        UiHelper.updateCartBadge(cartCountView);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_products_search_screen);
        searchKey = getIntent().getStringExtra("search_key");
        merchantId = getIntent().getStringExtra("merchant_id");
        setupViews();
        observeCartCount();
        productsAdapter = new ProductAdapter(getApplicationContext(),this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(cartSubscription != null) {
            cartSubscription.dispose();
        }
    }

}
