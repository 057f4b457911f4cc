/*
 * Loads a merchant's item categories, turns them into tabs with an extra "All" tab at the end, and
 * fetches the merchant's data and products for the chosen category into a grid through
 * ProductAdapter. onCreate first wires the views and starts the category request. It then starts
 * the cart badge subscription and only then creates the adapter. Network results are delivered to
 * the main thread after onCreate returns, so the adapter exists by the time showMerchant uses it.
 * Each category load is numbered so only the newest response reaches the screen. Leaving with
 * items in the shared AppState cart asks for confirmation and clears the cart on OK.
 */
package com.garnolio.main.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.google.android.material.tabs.TabLayout;
import com.garnolio.main.R;
import com.garnolio.main.adapters.ProductAdapter;
import com.garnolio.main.adapters.holders.Callback;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.Category;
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

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * Shows one merchant's products, grouped by category tabs. A submitted search opens
 * MerchantProductsSearchScreen for the same merchant. The cart badge follows AppState.itemListSubject
 * until onDestroy.
 */
public class MerchantProductsScreen extends BaseActivity implements SearchView.OnQueryTextListener,Callback {

    /**
     * Filled once in showCategoryTabs, and hidden when the merchant has no categories besides the
     * appended All entry.
     */
    TabLayout categoryTabs;

    private TextView merchantDescription;
    private ProgressBar progressBar;
    private GridView merchantItemsGrid;
    private SearchView searchView;
    ProductAdapter productsAdapter;
    /**
     * Rebuilt from productItems on every successful load, replacing the previous category's list.
     */
    List<MerchantProduct> products;
    String merchantId;

    ArrayList<Product> productItems = new ArrayList<>();
    /**
     * Starts empty and is replaced only when a response carries schedule items, so a response
     * without them reuses the last non-empty list.
     */
    List<ServiceSchedule> scheduleItems = new ArrayList<>();
    private TextView cartCountView;
    /**
     * RxJava 2 handle for the cart badge subscription, disposed in onDestroy; the network calls
     * use RxJava 1 types instead.
     */
    io.reactivex.disposables.Disposable cartSubscription;

    @SuppressLint("CheckResult")
    private void loadCategories() {
        // The category list gets one more entry at the end, with an empty id and the name All.
        // With server categories Drinks and Snacks the list becomes Drinks, Snacks, All, and the
        // All tab requests merchant data with an empty category id. On failure the error goes to
        // ApiErrorHandler and no tabs are built.
        ApiClient.getMerchant().getMerchantItemCategories(UserPrefs.getAccessToken(),merchantId)
                .flatMap(merchantItemsCategoriesResponse -> {
                    merchantItemsCategoriesResponse.categories.add(new Category("","All"));
                    return Single.just(merchantItemsCategoriesResponse);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(merchantItemsCategoriesResponse -> {
                    showCategoryTabs(merchantItemsCategoriesResponse.categories);
                }, error -> ApiErrorHandler.handelErrorCodes(error,getApplicationContext(),false,false,false,false));
    }

    private void showCategoryTabs(List<Category> categories) {
        // A size above one means the server sent at least one real category besides the appended
        // All. The first category is loaded explicitly because the selection listener is attached
        // only after the tabs are added, so the automatic first selection sends no request.
        if (categories.size() > 1) {
            for(Category category : categories) {
                TabLayout.Tab tab = categoryTabs.newTab();
                tab.setText(category.categoryName);
                categoryTabs.addTab(tab);
            }
            loadMerchantData(categories.get(0).categoryId);
        } else {
            loadMerchantData("");
            categoryTabs.setVisibility(View.GONE);
        }

        // The listener is registered in both branches. Only onTabSelected acts, looking up
        // categories by tab.getPosition(). The tabs must therefore be added in the same order as the list
        // and never reordered.
        categoryTabs.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadMerchantData(categories.get(tab.getPosition()).categoryId);
            }
        });
    }


    private void initViews() {
        setupPageHeader(getString(R.string.merchant_screen_title,""),true);
        FrameLayout inboxLayout = (FrameLayout)findViewById(R.id.inbox_layout);
        FrameLayout cartLayout = (FrameLayout)findViewById(R.id.cartLayoutView);
        categoryTabs = findViewById(R.id.categories_tab_layout);
        cartCountView = (TextView)findViewById(R.id.cartNumberOfItems);
        // Must be read before loadCategories, which sends it in the request.
        merchantId = getIntent().getStringExtra("merchant_id");

        loadCategories();

        //hide inbox
        inboxLayout.setVisibility(View.GONE);

        //show cart
        cartLayout.setVisibility(View.VISIBLE);
        // Both cart entry points go through the adapter's checkout: the header cart passes false
        // and the proceed button passes true. Both rely on productsAdapter, which onCreate creates
        // before any click can arrive.
        cartLayout.setOnClickListener( v ->{
            productsAdapter.checkout(false);
        });
        ImageButton backButton = findViewById(R.id.back);
        backButton.setOnClickListener(v -> confirmExit());

        merchantDescription = (TextView) findViewById(R.id.merchantDescription);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        merchantItemsGrid = (GridView) findViewById(R.id.merchantItems);
        Button proceedToCartButton = (Button) findViewById(R.id.proceedToCart);
        proceedToCartButton.setOnClickListener( v -> {
            productsAdapter.checkout(true);
        });

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        //Clear the query and hide the keyboard when the search view's close button is tapped
        try {
            // mCloseButton is a private field of the platform SearchView, reached by reflection.
            // If it is missing or inaccessible, the exception is only printed and the default
            // close behaviour stays.
            Field field = SearchView.class.getDeclaredField("mCloseButton");
            field.setAccessible(true);
            ImageView mCloseButton = (ImageView) field.get(searchView);
            mCloseButton.setOnClickListener((closeButton) -> {
                UiHelper.hideKeyboard(MerchantProductsScreen.this);
                searchView.setQuery("",false);
                searchView.clearFocus();
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void openSearchScreen(String key) {
        Intent intent = new Intent(MerchantProductsScreen.this, MerchantProductsSearchScreen.class);
        intent.putExtra("search_key", key);
        intent.putExtra("merchant_id", merchantId);
        startActivity(intent);
        // Clears the box so the old query is gone when the user comes back; the search itself runs
        // on the new screen with the passed key.
        searchView.setQuery("",false);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // A non-empty query opens the search screen, while an empty submit only hides the keyboard
        // and drops focus. Returning false leaves the SearchView's default submit handling in
        // place.
        if(s.length() > 0) {
            openSearchScreen(s);
        } else {
            UiHelper.hideKeyboard(this);
            searchView.clearFocus();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    private void showMerchant(MerchantResponse merchantResponse) {
        setupPageHeader(getString(R.string.merchant_screen_title,merchantResponse.merchantData.merchantName),true);

        merchantDescription.setText(merchantResponse.merchantData.description);
        // The raw product DTOs are kept in productItems and converted to MerchantProduct for the
        // adapter.
        productItems = merchantResponse.merchantData.merchantProductItems;
        products = MerchantProduct.fromMerchantProductsDTO(productItems);

        ArrayList<DeliverySchedule> scheduleItems= merchantResponse.merchantData.serviceScheduleItems;
        if(scheduleItems != null && scheduleItems.size() > 0) {
            this.scheduleItems = ServiceSchedule.fromServiceScheduleDTO(merchantResponse.merchantData.serviceScheduleItems);
        }
        // Checkout settings are passed before setProducts and setAdapter, so the grid is attached
        // only once the adapter holds both the merchant's checkout data and the new products.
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
    }

    @SuppressLint("CheckResult")
    private void observeCartCount() {
        // Each emission of the shared cart subject refreshes the badge on the main thread; the
        // emitted value itself is not used.
        cartSubscription = AppState.itemListSubject.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    UiHelper.updateCartBadge(cartCountView);
                });
    }

    private void confirmExit() {
        // With an empty shared cart the screen closes at once. Otherwise a non-cancellable dialog
        // forces a choice: OK empties AppState.itemList and closes, and Cancel keeps both the cart
        // and the screen.
        if(AppState.itemList.size() == 0) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MerchantProductsScreen.this,R.style.MyAlertDialogStyle);
            builder.setTitle(getString(R.string.shop_back_pressed_alertDialogTitle))
                    .setMessage(getString(R.string.shop_back_pressed_alertDialogMessage))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int id)-> {
                        AppState.itemList.clear();
                        finish();
                    }).setNegativeButton(getString(R.string.cancel), (dialog, id)-> {
                dialog.cancel();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back goes through the same confirmation as the header back button.
        confirmExit();
    }

    /**
     * Counter shared by all category loads. Each load takes the next value, and only a response
     * whose number still matches may update the screen.
     */
    private int merchantRequestSeq = 0;
    private void loadMerchantData(String category) {
        // Example: selecting tab A takes number 1, then tab B takes 2. If A's response arrives
        // late, 1 no longer equals 2 and it is dropped, so B's response alone hides the progress
        // bar and fills the grid.
        final int seq = ++merchantRequestSeq;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        // subscribeOn runs the request on the io scheduler, and observeOn delivers onNext and
        // onError on the main thread, whatever their order in the chain.
        ApiClient.getMerchant().merchantData(UserPrefs.getAccessToken(),merchantId,category)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<MerchantResponse>() {
                    @Override
                    public void onNext(MerchantResponse response) {
                        if (seq != merchantRequestSeq) return;
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant","Merchant View Succeeded");
                        progressBar.setVisibility(View.GONE);
                        // A reply with any status other than success only shows a generic error
                        // toast, and the grid keeps what it showed before.
                        if(response.status.equals("success")){
                            showMerchant(response);
                        } else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable error) {
                        Analytics.logFirebaseEvent(getApplicationContext(), "Merchant","Merchant View Failed");
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(error,getApplicationContext(),false,false,false,
                                false);
                    }
                });
    }

    @Override
    public void onAction() {
        searchView.clearFocus();
        UiHelper.hideKeyboard(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the adapter's current data each time the screen returns to the
        // foreground.
        if(productsAdapter != null) {
            productsAdapter.notifyDataSetChanged();
        }

        //Make sure we show the right cart items
        UiHelper.updateCartBadge(cartCountView);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_products_screen);
        initViews();
        observeCartCount();
        productsAdapter = new ProductAdapter(getApplicationContext(),this, this);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops badge updates from reaching a destroyed activity.
        if(cartSubscription != null) {
            cartSubscription.dispose();
        }
    }
}
