/*
 * Lists the services in the cart and, from the checkout card, turns them into the stored cart
 * before moving to the details step. Each adapter Service becomes a Cart.CartItem holding its id,
 * title, quantity as a string, cost and external id. This list replaces the items of the cart
 * loaded from CartHelper2, which is then saved, logged to analytics and followed by opening
 * AddServiceDetailsScreen. Back calls AppState.emitPendingItems before the usual back handling.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.CartAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.CartHelper2;
import com.garnolio.main.model2.Cart;
import com.garnolio.main.model.Service;
import com.garnolio.main.state.AppState;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceCartActivity extends BaseActivity {

    private boolean warranty;
    private ImageButton backButton;
    private RecyclerView cartRecyclerView;
    private CartAdapter cartAdapter;
    private CardView checkoutCard;

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        cartRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        checkoutCard = (CardView) findViewById(R.id.cart_cardView);

        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(view -> onBackPressed());

        checkoutCard.setOnClickListener(view -> {
            // The loaded cart keeps its other fields, and only its item list is replaced. A
            // service with qty 3, for example, is stored with quantity "3".
            Cart cart = CartHelper2.loadCart();
            ArrayList<Cart.CartItem> items = new ArrayList<>();
            for (Service service : cartAdapter.getItems()) {
                Cart.CartItem item = new Cart.CartItem();
                item.setId(service.id);
                item.setName(service.title);
                item.setQuantity(String.valueOf(service.qty));
                item.setPrice(service.cost);
                item.setExternal_id(service.externalId);
                items.add(item);
            }
            cart.setItems(items);
            CartHelper2.saveCart(cart);
            HashMap<String, Object> mixpanelParams = new HashMap<>();
            mixpanelParams.put("Cart List", cartAdapter.describeItems());
            Analytics.trackEventWithProperties("SEAMLESS", "Proceed To Service Final Step", mixpanelParams,
                    null, null, null);
            startActivity(new Intent(getApplicationContext(), AddServiceDetailsScreen.class));
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        cartAdapter = new CartAdapter(warranty);
        cartRecyclerView.setLayoutManager(layoutManager);
        cartRecyclerView.setAdapter(cartAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                cartRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        cartRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onBackPressed() {
        AppState.emitPendingItems();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_cart);
        // Must be read before initViews, which constructs CartAdapter with this value; it defaults
        // to false when the extra is absent.
        warranty = getIntent().getBooleanExtra("warranty", false);
        setupPageHeader(getString(R.string.add_service_view_cart), false);
        initViews();
    }
}
