/*
 * Exercises the shop under Robolectric, from the store list through a merchant's products, search,
 * cart, delivery details and confirmation, then checks the orders the app writes to the backend's
 * merchant_orders list. The helpers chain together: openShopTab logs in and picks bottom-bar index
 * 2, and openFreshMarket opens one store. fillCart adds two apples and one bananas, and
 * openDeliveryDetails and openConfirmation advance one screen each. addOrder seeds earlier orders
 * directly, and push feeds a data message to FirebaseService to reach the screens a notification
 * leads to. AppState.itemList is the shared cart and is cleared before each test.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.garnolio.main.activities.CartScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.MerchantProductsScreen;
import com.garnolio.main.activities.MerchantProductsSearchScreen;
import com.garnolio.main.activities.OrderConfirmationScreen;
import com.garnolio.main.activities.OrderDetailsScreen;
import com.garnolio.main.activities.OrderHistoryDetailsScreen;
import com.garnolio.main.fragments.ShopTabFragment;
import com.garnolio.main.pushNotifications.FirebaseService;
import com.garnolio.main.state.AppState;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import backend.Backend;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The shop (area I): stores, products, search, cart, delivery details, voucher and order, history, rating. */
public class ShopTest extends AppTest {
    /**
     * Id of the merchant the flows use and of the owner's unit; intent extras and stored orders
     * are compared against them.
     */
    static final String FRESH_MARKET = "5f1a00000000000000030001", A101 = "5f1a00000000000000001001";

    /**
     * itemList is static and outlives a test, so it is cleared first; otherwise cart totals and
     * the empty-cart checks would include earlier items.
     */
    @Before
    public void emptyCart() {
        AppState.itemList.clear();
    }

    // ---- the jobs ----

    @Test
    public void storesTabListsTheCommunitysMerchantsByCategory() {
        MainActivity main = openShopTab();
        RecyclerView grid = main.findViewById(R.id.categoriesGridView);
        // The grid has five entries. Scrolling to the last one gets its view bound, so its text
        // becomes findable by texts.
        assertEquals(5, grid.getAdapter().getItemCount());
        grid.scrollToPosition(4);
        waitUntil("the last store", () -> texts(main).contains("Green Pharmacy"));
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.containsAll(List.of("Corner Bakery", "Health", "Green Pharmacy")));
        // A category heading follows the store listed before it, and a store the test expects to
        // be left out does not appear.
        assertTrue(shown.indexOf("Health") > shown.indexOf("Corner Bakery"));
        assertFalse(shown.contains("Hill Grocer"));
    }

    @Test
    public void merchantShowsItsProductsByCategoryTab() {
        MerchantProductsScreen screen = openFreshMarket();
        TabLayout tabs = screen.findViewById(R.id.categories_tab_layout);
        // Three tabs: the merchant's two categories, with All in last place. The first category
        // starts selected and lists two fruit items.
        assertEquals(3, tabs.getTabCount());
        assertEquals("All", String.valueOf(tabs.getTabAt(2).getText()));
        assertEquals(List.of("Apples 1kg", "Bananas 1kg"), productNames(screen));
        assertTrue(texts(screen).contains("Fruit, vegetables and dairy"));

        tabs.getTabAt(1).select();
        waitUntil("the dairy items", () -> productNames(screen).contains("Milk 1l"));
        // The second category shows its two dairy items, and All then shows all four together.
        assertEquals(List.of("Milk 1l", "Cheese 250g"), productNames(screen));
        tabs.getTabAt(2).select();
        waitUntil("all items", () -> productNames(screen).size() == 4);
    }

    @Test
    public void aShopPushOpensTheMerchantsProducts() {
        loginAsOwner();
        // A push of type shop carries the merchant id as item_id. The notification it posts holds
        // the intent that opens that merchant.
        push("shop", FRESH_MARKET, "Fresh Market");
        waitUntil("the notification", () -> true);
        android.app.NotificationManager manager = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The intent saved in the notification's PendingIntent launches the products screen
        // directly, as a tap on the notification would.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        MerchantProductsScreen screen = Robolectric.buildActivity(MerchantProductsScreen.class, tap).setup().get();
        waitUntil("the products", () -> productNames(screen).size() > 0);
        assertEquals(List.of("Apples 1kg", "Bananas 1kg"), productNames(screen));
    }

    @Test
    public void searchOpensTheSearchScreenFilteredByName() {
        MerchantProductsScreen screen = openFreshMarket();
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("an", true);
        // Submitting the query "an" opens the search screen; only one of the four names contains
        // it.
        MerchantProductsSearchScreen search = next();
        waitUntil("the results", () -> productNames(search).size() > 0 && productNames(search).size() < 4);
        assertEquals(List.of("Bananas 1kg"), productNames(search));

        ((SearchView) search.findViewById(R.id.searchView)).setQuery("l", false);
        // Changing the query without submitting filters in place: "l" matches two of the four
        // names.
        waitUntil("the new filter", () -> productNames(search).size() == 2);
        assertEquals(List.of("Apples 1kg", "Milk 1l"), productNames(search));
    }

    @Test
    public void cartHoldsTheChosenItemsAndTheirTotal() {
        CartScreen cart = fillCart();
        // Two lines rather than three items, because the two apples share one line.
        assertEquals(2, AppState.itemList.size());
        List<String> shown = texts(cart);
        assertTrue(shown.toString(), shown.contains("Apples 1kg") && shown.contains("Bananas 1kg"));
        // The total of 80.00 is 2 × 30 + 20.
        assertTrue(shown.toString(), shown.contains(cart.getString(R.string.merchant_order_price, "80.00")));

        // removing a line updates the total
        RecyclerView list = cart.findViewById(R.id.ordersList);
        // Removing the bananas line at position 1 leaves 2 × 30 = 60.00.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.removeItem).performClick();
        waitUntil("the new total", () -> true);
        assertEquals(1, AppState.itemList.size());
        assertEquals(cart.getString(R.string.merchant_order_price, "60.00"),
                ((TextView) cart.findViewById(R.id.totalPrice)).getText().toString());
    }

    @Test
    public void deliveryDetailsUseTheUnitsLocationAndTheMerchantsSlots() {
        // Giving the unit coordinates before the screen loads makes it show the set location
        // instead of the add-location prompt.
        JsonObject unit = backend.find("units", "_id", A101);
        unit.addProperty("latitude", "30.05");
        unit.addProperty("longitude", "31.24");
        OrderDetailsScreen details = openDeliveryDetails();
        waitUntil("the unit location", () -> details.findViewById(R.id.locationset_linearlayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.addlocation_linearlayout).getVisibility());
        assertTrue(texts(details).contains("A-101"));
        assertTrue(texts(details).contains("Delivered within the hour"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.payment_radiogroup).getVisibility());

        List<String> slots = pickDateAndTime(details);
        // The merchant offers four slots; pickDateAndTime picks the first, and it appears in the
        // time field.
        assertEquals(4, slots.size());
        assertEquals(slots.get(0), ((TextView) details.findViewById(R.id.preferred_time)).getText().toString());
        details.findViewById(R.id.card_radiobutton).performClick();
        details.findViewById(R.id.proceedToFinalStep).performClick();
        assertTrue(next() instanceof OrderConfirmationScreen);
        // The delivery choices are kept as JSON in user preferences for the confirmation step: the
        // unit's latitude, the unit id, and card as payment method 1.
        JsonObject stored = JsonParser.parseString(com.garnolio.main.prefs.UserPrefs.getMerchantOrderData()).getAsJsonObject();
        assertEquals("30.05", stored.get("latitude").getAsString());
        assertEquals(A101, stored.get("unitId").getAsString());
        assertEquals(1, stored.get("payment_method").getAsInt());
    }

    @Test
    public void voucherIsAppliedAndTheOrderPlaced() {
        // Passing true ticks VIP delivery on the way to this screen.
        OrderConfirmationScreen confirm = openConfirmation(true);
        assertTrue(texts(confirm).contains("Fresh Market"));
        ((EditText) confirm.findViewById(R.id.voucherCode)).setText(" save10 ");
        // The code was typed in lower case with spaces around it; it is stored trimmed and
        // upper-cased as SAVE10.
        confirm.findViewById(R.id.applyCode).performClick();
        // The apply button is disabled once a discount is accepted, which marks the end of the
        // asynchronous check.
        waitUntil("the discount", () -> !confirm.findViewById(R.id.applyCode).isEnabled());
        // 80.00 minus the 10.00 discount gives 70.00.
        assertEquals(confirm.getString(R.string.merchant_order_price, "70.00"),
                ((TextView) confirm.findViewById(R.id.grandTotal)).getText().toString());

        confirm.findViewById(R.id.placeOrder).performClick();
        waitUntil("the order", () -> backend.list("merchant_orders").size() == 1);
        // The cart is emptied once the order is stored.
        waitUntil("the cart emptied", () -> AppState.itemList.isEmpty());
        JsonObject order = backend.list("merchant_orders").get(0).getAsJsonObject();
        assertEquals(OWNER_ID, order.get("user_id").getAsString());
        assertEquals("SAVE10", order.get("voucher_code").getAsString());
        assertEquals("80.00", order.get("total").getAsString());
        assertEquals("10.00", order.get("discount").getAsString());
        assertEquals("70.00", order.get("grand_total").getAsString());
        assertEquals(2, order.getAsJsonArray("items").size());
        assertEquals("A-101", order.getAsJsonObject("user").get("unit_name").getAsString());
        // VIP delivery was ticked: its option and the merchant's fee go with the order
        assertTrue(order.get("delivery_option").getAsBoolean());
        // The VIP fee is stored as option_price 25 and stays outside grand_total, which is still
        // 70.00.
        assertEquals("25", order.get("option_price").getAsString());
        // Cash, chosen on the delivery screen, is stored as paymentMethod 0, a different key from
        // the payment_method kept in preferences.
        assertEquals(0, order.get("paymentMethod").getAsInt());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(confirm.getString(R.string.merchant_order_success_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void orderHistoryListsTheUsersOrders() {
        // Two orders belong to the owner and one to another user id; only the owner's two may
        // appear.
        addOrder("Fresh Market", "120.00", "2026-11-02T10:00:00.000Z", OWNER_ID);
        addOrder("Corner Bakery", "30.00", "2026-11-05T10:00:00.000Z", OWNER_ID);
        addOrder("Green Pharmacy", "99.00", "2026-11-06T10:00:00.000Z", "5f1a00000000000000010002");
        MainActivity main = openShopTab();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Page 1 of the shop pager is the order history.
        pager.setCurrentItem(1);
        RecyclerView list = main.findViewById(R.id.ordersList);
        // Waiting for exactly two bound rows also shows that the third order was filtered out.
        waitUntil("the orders", () -> list.getAdapter() != null && list.getChildCount() == 2);
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.shop_history_merchant_name, "Corner Bakery")));
        assertTrue(shown.contains(main.getString(R.string.shop_history_merchant_name, "Fresh Market")));
        assertTrue(shown.contains(main.getString(R.string.shop_order_price, "120.00")));
        assertFalse(shown.contains(main.getString(R.string.shop_history_merchant_name, "Green Pharmacy")));
    }

    @Test
    public void withNoOrdersTheHistoryShowsItsEmptyMessage() {
        // The only order belongs to another user, so the owner's history shows its empty message
        // and an adapter with zero items.
        addOrder("Green Pharmacy", "99.00", "2026-11-06T10:00:00.000Z", "5f1a00000000000000010002");
        MainActivity main = openShopTab();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitUntil("the answer", () -> texts(main).contains(main.getString(R.string.shop_history_empty)));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.ordersList)).getAdapter().getItemCount());
    }

    @Test
    public void orderDetailsShowTheOrderAndSendAComment() {
        // The seeded order carries the unit, a mobile number and one item line of 4 × 30.00 =
        // 120.00, all expected on the details screen.
        String id = addOrder("Fresh Market", "120.00", "2026-11-02T10:00:00.000Z", OWNER_ID);
        MainActivity main = openShopTab();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = main.findViewById(R.id.ordersList);
        waitUntil("the orders", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.content_item).performClick();
        OrderHistoryDetailsScreen details = next();
        waitUntil("the order", () -> texts(details).contains("Fresh Market"));
        List<String> shown = texts(details);
        assertTrue(shown.toString(), shown.contains("A-101") && shown.contains("+201001234567") && shown.contains("Apples 1kg"));
        assertTrue(shown.contains(details.getString(R.string.merchant_order_price, "120.00")));

        // The contact button opens a comment panel. Submitting stores the comment on the order and
        // closes the panel, which brings the button back.
        details.findViewById(R.id.contactUsButton).performClick();
        ((EditText) details.findViewById(R.id.comment_edittext)).setText("Please ring twice");
        details.findViewById(R.id.submit_button).performClick();
        // comments is the array inside the seeded order itself, so it can be watched while the app
        // writes to it.
        JsonArray comments = backend.find("merchant_orders", "_id", id).getAsJsonArray("comments");
        waitUntil("the comment", () -> comments.size() == 1);
        assertEquals("Please ring twice", comments.get(0).getAsJsonObject().get("comment").getAsString());
        waitUntil("the panel closed", () -> details.findViewById(R.id.contactUsButton).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rateOrderPushShowsTheDialogAndSendsTheRating() {
        String id = addOrder("Fresh Market", "120.00", "2026-11-02T10:00:00.000Z", OWNER_ID);
        MainActivity main = loginAsOwner();
        // The two-argument push sends type shopOrR, which opens a rating dialog fragment tagged
        // rateOrder on the main screen.
        push(id, "Fresh Market");
        waitUntil("the rating dialog", () -> main.getSupportFragmentManager().findFragmentByTag("rateOrder") != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Fresh Market", ((TextView) dialog.findViewById(R.id.shopname_textview)).getText().toString());
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.comment_edittext)).setText("Quick delivery");
        dialog.findViewById(R.id.actionButton).performClick();
        JsonObject order = backend.find("merchant_orders", "_id", id);
        // has("rate") serves as the wait condition because a seeded order has no rate field until
        // a rating arrives.
        waitUntil("the rating", () -> order.has("rate"));
        assertEquals(4, order.get("rate").getAsInt());
        assertEquals("Quick delivery", order.get("rate_comment").getAsString());
        waitUntil("the dialog closed", () -> !dialog.isShowing());
        // Sending the rating clears the rate-order flag in preferences.
        assertFalse(com.garnolio.main.prefs.UserPrefs.isRateOrderFlag());
    }

    @Test
    public void aRatingSentAgainAfterTheDialogIsClosedIsStoredWithoutACrash() {
        String id = addOrder("Fresh Market", "120.00", "2026-11-02T10:00:00.000Z", OWNER_ID);
        MainActivity main = loginAsOwner();
        push(id, "Fresh Market");
        waitUntil("the rating dialog", () -> main.getSupportFragmentManager().findFragmentByTag("rateOrder") != null);
        // the session expires: the rating is sent again once it is renewed, after the user has closed the dialog
        backend.expire(com.garnolio.main.prefs.UserPrefs.getAccessToken());
        // With the access token expired, the rating call completes only after the session is
        // renewed, by which time the dialog has been closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
        dialog.findViewById(R.id.actionButton).performClick();
        // While the rating is pending the dialog shows a close control, and the user taps it.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close).getVisibility());
        dialog.findViewById(R.id.close).performClick();
        // crashesDuring collects exceptions raised while the pending calls finish; an empty
        // collection means the late answer did not touch the closed dialog.
        assertEquals("[]", crashesDuring(AppTest::waitForCalls).toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("rateOrder"));
        // The retried rating still reaches the order.
        assertEquals(4, backend.find("merchant_orders", "_id", id).get("rate").getAsInt());
    }

    // ---- rules and error paths ----

    @Test
    public void aVoucherBelowItsMinimumOrUnknownIsRefused() {
        // No VIP delivery this time, so the final order carries neither option nor fee.
        OrderConfirmationScreen confirm = openConfirmation(false);
        TextView grand = confirm.findViewById(R.id.grandTotal);
        ((EditText) confirm.findViewById(R.id.voucherCode)).setText("BIG100");
        // BIG100 requires a minimum order of 1,000.00, above the 80.00 cart. The error dialog
        // quotes that minimum, and the apply button stays enabled.
        confirm.findViewById(R.id.applyCode).performClick();
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(confirm.getString(R.string.merchant_order_summary_discountCodeMinErrorDialog, "1,000.00"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_textview)).getText().toString());
        assertTrue(confirm.findViewById(R.id.applyCode).isEnabled());

        // Clearing the recorded dialogs means the next wait sees only the answer to the second
        // code.
        ShadowDialog.reset();
        ((EditText) confirm.findViewById(R.id.voucherCode)).setText("NOPE");
        confirm.findViewById(R.id.applyCode).performClick();
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        // An unknown code is answered with a fixed message shown in the dialog.
        assertEquals("This voucher code is not valid for this shop",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_textview)).getText().toString());

        ((EditText) confirm.findViewById(R.id.voucherCode)).setText("");
        // An empty code is refused on the spot with a toast instead of a dialog.
        confirm.findViewById(R.id.applyCode).performClick();
        assertEquals(confirm.getString(R.string.shop_voucherEmptyCodeError), ShadowToast.getTextOfLatestToast());

        // no VIP delivery: the order carries no option and no fee, and the total is undiscounted
        confirm.findViewById(R.id.placeOrder).performClick();
        waitUntil("the order", () -> backend.list("merchant_orders").size() == 1);
        JsonObject order = backend.list("merchant_orders").get(0).getAsJsonObject();
        assertFalse(order.get("delivery_option").getAsBoolean());
        // Without VIP delivery option_price is JSON null, and with no voucher accepted so is
        // voucher_code, leaving grand_total at the undiscounted 80.00.
        assertTrue(order.get("option_price").isJsonNull());
        assertEquals("80.00", order.get("grand_total").getAsString());
        assertTrue(order.get("voucher_code").isJsonNull());
    }

    @Test
    public void aCartBelowTheMerchantsMinimumIsRefused() {
        MerchantProductsScreen screen = openFreshMarket();
        GridView grid = screen.findViewById(R.id.merchantItems);
        // A single bananas at 20 is under the merchant's minimum of 50.
        plus(grid, 1); // bananas, 20 < 50
        screen.findViewById(R.id.proceedToCart).performClick();
        // The refusal is an alert quoting the merchant name and the minimum, and no screen opens.
        assertEquals(screen.getString(R.string.shop_min_order_dialog_message, "Fresh Market", "50"),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // an empty cart opens nothing either
        AppState.itemList.clear();
        // With the cart cleared, the cart icon shows the empty-order toast instead of opening the
        // cart.
        screen.findViewById(R.id.cartLayoutView).performClick();
        assertEquals(screen.getString(R.string.merchant_order_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deliveryDetailsRefuseAMissingTimeOrPaymentChoice() {
        OrderDetailsScreen details = openDeliveryDetails();
        // This time the unit has no coordinates, so the add-location prompt is shown.
        waitUntil("the unit location", () -> details.findViewById(R.id.addlocation_linearlayout).getVisibility() == View.VISIBLE);
        // Checks run time first, then payment, with one toast per click.
        details.findViewById(R.id.proceedToFinalStep).performClick();
        assertEquals(details.getString(R.string.request_time_text), ShadowToast.getTextOfLatestToast());

        pickDateAndTime(details);
        details.findViewById(R.id.proceedToFinalStep).performClick();
        assertEquals(details.getString(R.string.request_method_of_payment_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the unit has no location yet: adding one opens the picker for that unit
        details.findViewById(R.id.addlocation_button).performClick();
        // The add-location button starts AddUnitLocationActivity for this unit with edit_location
        // false. The default of true passed to getBooleanExtra makes a missing extra fail the
        // check.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.garnolio.main.activities.AddUnitLocationActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(A101, picker.getStringExtra("unit_id"));
        assertFalse(picker.getBooleanExtra("edit_location", true));
    }

    @Test
    public void aRatingOfNoStarsOrAnEmptyCommentToTheMerchantIsRefused() {
        String id = addOrder("Fresh Market", "120.00", "2026-11-02T10:00:00.000Z", OWNER_ID);
        MainActivity main = loginAsOwner();
        push(id, "Fresh Market");
        waitUntil("the rating dialog", () -> main.getSupportFragmentManager().findFragmentByTag("rateOrder") != null);
        // Submitting the dialog with no stars is refused with the same toast the service rating
        // uses.
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        assertEquals(main.getString(R.string.service_rate_error), ShadowToast.getTextOfLatestToast());

        // The details screen is launched straight from an intent carrying user_order_id.
        OrderHistoryDetailsScreen details = Robolectric.buildActivity(OrderHistoryDetailsScreen.class,
                new Intent().putExtra("user_order_id", id)).setup().get();
        waitUntil("the order", () -> texts(details).contains("Fresh Market"));
        details.findViewById(R.id.contactUsButton).performClick();
        // An empty comment is refused, so the order ends with no rate and no comments.
        details.findViewById(R.id.submit_button).performClick();
        assertEquals(details.getString(R.string.merchant_order_contact_us_comment), ShadowToast.getTextOfLatestToast());
        JsonObject order = backend.find("merchant_orders", "_id", id);
        assertFalse(order.has("rate"));
        assertEquals(0, order.getAsJsonArray("comments").size());
    }

    // ---- helpers ----

    private static MainActivity openShopTab() {
        // Selects bottom-bar index 2, then waits for the ShopTabFragment and separately for a
        // store name, since the stores load after the fragment appears.
        MainActivity main = loginAsOwner();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_bar)).setCurrentItem(2);
        waitUntil("the shop tab", () -> content(main) instanceof ShopTabFragment);
        waitUntil("the stores", () -> texts(main).contains("Fresh Market"));
        return main;
    }

    private static MerchantProductsScreen openFreshMarket() {
        MainActivity main = openShopTab();
        // The name's own view need not be clickable, so the walk climbs through parents to the
        // first view with a click listener, which is the store row.
        View row = withText(main.getWindow().getDecorView(), "Fresh Market");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        MerchantProductsScreen screen = next();
        // The products screen must be opened for the expected merchant id.
        assertEquals(FRESH_MARKET, screen.getIntent().getStringExtra("merchant_id"));
        waitUntil("the products", () -> productNames(screen).size() > 0);
        return screen;
    }

    /** Two apples (2 x 30) and one bananas (20) in the cart, then the cart. */
    private static CartScreen fillCart() {
        MerchantProductsScreen screen = openFreshMarket();
        GridView grid = screen.findViewById(R.id.merchantItems);
        plus(grid, 0);
        plus(grid, 0);
        plus(grid, 1);
        screen.findViewById(R.id.proceedToCart).performClick();
        CartScreen cart = next();
        // Waits for two bound cart rows, one per product.
        waitUntil("the cart", () -> ((RecyclerView) cart.findViewById(R.id.ordersList)).getChildCount() == 2);
        return cart;
    }

    private static OrderDetailsScreen openDeliveryDetails() {
        CartScreen cart = fillCart();
        cart.findViewById(R.id.proceedToDelivery).performClick();
        return next();
    }

    private static OrderConfirmationScreen openConfirmation(boolean vip) {
        OrderDetailsScreen details = openDeliveryDetails();
        // The progress bar hiding means the unit lookup has finished, so the taps that follow do
        // not race it.
        waitUntil("the unit location", () -> details.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        pickDateAndTime(details);
        details.findViewById(R.id.cash_radiobutton).performClick();
        // VIP delivery is ticked only when asked for; the voucher tests check the option and fee
        // that follow from it.
        if (vip) details.findViewById(R.id.isVipDelivery).performClick();
        ((EditText) details.findViewById(R.id.deliveryNotes)).setText("Leave at the door");
        details.findViewById(R.id.proceedToFinalStep).performClick();
        OrderConfirmationScreen confirm = next();
        // Forgets dialogs from the earlier steps, so a later getLatestDialog returns only what the
        // confirmation screen shows.
        ShadowDialog.reset();
        return confirm;
    }

    /** Picks the first date and the first time slot from the popups; returns the slots offered. */
    private static List<String> pickDateAndTime(OrderDetailsScreen details) {
        // In the shop flow both the date and the time open popups rather than a date picker, and
        // more than one date must be offered.
        details.findViewById(R.id.preferred_date).performClick();
        ListView dates = (ListView) latestPopup().getContentView();
        assertTrue(dates.getAdapter().getCount() > 1);
        dates.performItemClick(null, 0, 0);
        details.findViewById(R.id.preferred_time).performClick();
        ListView times = (ListView) latestPopup().getContentView();
        List<String> slots = new ArrayList<>();
        // All slot labels are collected before the pick, so callers can check how many the
        // merchant offers.
        for (int i = 0; i < times.getAdapter().getCount(); i++) slots.add(String.valueOf(times.getAdapter().getItem(i)));
        times.performItemClick(null, 0, 0);
        return slots;
    }

    /** Taps "+" on the stepper of the grid's product at the position. */
    private static void plus(GridView grid, int position) {
        // The adapter builds a fresh view whose stepper child at index 2 is the plus control; the
        // tests show its click still adds to the shared cart.
        View row = grid.getAdapter().getView(position, null, grid);
        ViewGroup stepper = row.findViewById(R.id.quantityView);
        stepper.getChildAt(2).performClick();
    }

    private static List<String> productNames(Activity screen) {
        GridView grid = screen.findViewById(R.id.merchantItems);
        List<String> out = new ArrayList<>();
        // Returning an empty list before the adapter is set lets callers poll this inside
        // waitUntil.
        if (grid.getAdapter() == null) return out;
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title)).getText().toString());
        return out;
    }

    /** An order as the backend keeps one that was placed earlier. */
    private static String addOrder(String merchant, String total, String date, String userId) {
        // Every seeded order holds one line of four apples at 30.00 (120.00), whatever total is
        // passed. Both total and grand_total take the given value, and the discount is zero.
        String id = Backend.newId();
        JsonArray items = JsonParser.parseString("[{\"id\":\"5f1a00000000000000032001\",\"name\":\"Apples 1kg\",\"code\":\"APL\","
                + "\"quantity\":\"4\",\"price\":\"30.00\",\"totalPrice\":\"120.00\"}]").getAsJsonArray();
        // The order has no rate field and an empty comments array, which the rating and comment
        // tests rely on.
        JsonObject order = Backend.obj("_id", id, "user_id", userId, "merchant_id", FRESH_MARKET, "merchant_name", merchant,
                "type", "single", "order_date", date, "time_range", "9:00 AM - 11:00 AM", "repeated_day", "", "total", total,
                "discount", "0", "grand_total", total, "delivery_notes", "", "items", items, "comments", new JsonArray(),
                "user", Backend.obj("unit_id", A101, "unit_name", "A-101", "mobile", "+201001234567"));
        backend.list("merchant_orders").add(order);
        return id;
    }

    /** The rate-order push as it arrives. */
    private static void push(String orderId, String merchant) {
        // shopOrR is the push type that asks the user to rate an order.
        push("shopOrR", orderId, merchant);
    }

    private static void push(String type, String orderId, String merchant) {
        // The map mirrors a push's data payload: type selects the handling, item_id carries the
        // order or merchant id, and sender_name the merchant shown.
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("message", "How was your order?");
        data.put("item_id", orderId);
        data.put("sender_name", merchant);
        data.put("index", "0");
        data.put("community_id", "5f1a00000000000000000001");
        // setupService creates the service, and onMessageReceived is then called directly, in
        // place of a delivered message.
        FirebaseService service = Robolectric.setupService(FirebaseService.class);
        service.onMessageReceived(new RemoteMessage(data, null));
    }
}
