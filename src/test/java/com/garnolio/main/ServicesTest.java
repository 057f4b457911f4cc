/*
 * Drives the owner's home-services flow through the real screens under Robolectric, then checks
 * what ends up in the backend's posts list. The helpers build on each other: openManageTab logs in
 * and picks a pager page, and categories waits for the grid and the cart's unit data.
 * orderPlumbing then walks the category, item picker, cart and details screens, after which the
 * tests place or refuse orders and inspect the stored posts. storedRequest seeds requests straight
 * into the posts list, so the request tabs, details, cancel, reopen and rating can be checked
 * without the ordering flow. AppState.pendingItems is shared across screens and is emptied before
 * each test.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.garnolio.main.activities.AddServiceActivity;
import com.garnolio.main.activities.AddServiceDetailsScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.ServiceCartActivity;
import com.garnolio.main.activities.ServiceOrderDetailsScreen;
import com.garnolio.main.activities.ServicesDetailsScreen;
import com.garnolio.main.fragments.MaintenanceFragment;
import com.garnolio.main.fragments.MyServicesFragment;
import com.garnolio.main.fragments.ServicesGridFragment;
import com.garnolio.main.helpers.CartHelper2;
import com.garnolio.main.state.AppState;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

/** Home services (Manage tab): categories, items, cart, order with voice note and pictures, my requests, details, rate. */
public class ServicesTest extends AppTest {
    /**
     * Category ids. PLUMBING is what the saved cart must carry after the first grid category is
     * picked, and it is also the category_id of every seeded request.
     */
    static final String PLUMBING = "5f1a00000000000000040001", CLEANING = "5f1a00000000000000040002";
    /**
     * Id of the owner's unit, expected in the saved cart once the grid has loaded and in the unit
     * object of seeded requests.
     */
    static final String UNIT_A101 = "5f1a00000000000000001001";

    /**
     * Runs before every test because pendingItems is static and outlives a test. A leftover item
     * would change the cart counts and break the check that an empty cart does not open.
     */
    @Before
    public void emptyTheSharedCart() {
        AppState.pendingItems.clear();
    }

    // ---- helpers ----

    static List<JsonObject> requestsOfOwner() {
        // Scans every post in the backend and keeps only those of type request, whoever their
        // author is. The result is in list order and is empty while no order has been stored.
        List<JsonObject> out = new ArrayList<>();
        for (com.google.gson.JsonElement e : backend.list("posts")) {
            JsonObject p = e.getAsJsonObject();
            if ("request".equals(Backend.str(p, "type"))) out.add(p);
        }
        return out;
    }

    /** A service request of the owner as the stand-in stores it (what POST request/v2 makes). */
    static JsonObject storedRequest(String category, String status, int rate) {
        // Builds one request with two units of a single item priced 150, which matches its
        // final_price of 300.00 (2 × 150). The rate is stored as a number so the closed list can
        // show it as stars.
        JsonArray items = new JsonArray();
        items.add(Backend.obj("id", "5f1a00000000000000041001", "name", "Fix a leaking tap", "quantity", "2", "price", "150"));
        // The category argument fills title, category and category_name alike, so tests tell rows
        // apart by that text. The status decides the tab, and status_last_updated set to now keeps
        // a closed request recent enough to be reopened.
        JsonObject post = Backend.obj("_id", Backend.newId(), "type", "request", "p_type", "request",
                "author", Backend.obj("user_id", OWNER_ID, "name", "Omar Hassan", "member_type", "owner",
                        "email", OWNER, "mobile", new String[]{"01001234567"}),
                "title", "New Request", "description", "Kitchen tap drips", "category", category,
                "category_id", PLUMBING, "category_name", category,
                "unit", Backend.obj("unit_id", UNIT_A101, "unit_name", "A-101"),
                "request_time", "2026-12-20T00:00:00.000Z", "time_range", "10:00 AM - 12:00 PM",
                "final_price", "300.00", "status", status, "status_last_updated", iso(System.currentTimeMillis()),
                "rate", rate, "_ts", iso(System.currentTimeMillis()));
        // The arrays are added after obj builds the post; comments starts empty so a test can wait
        // for exactly one comment.
        post.add("items", items);
        post.add("images", new JsonArray());
        post.add("comments", new JsonArray());
        // The top-level mobile repeats the author's mobile array; the order details screen is
        // expected to show that number.
        post.add("mobile", post.getAsJsonObject("author").get("mobile"));
        // Appending to the live list makes the request visible to the app at once. The same object
        // is returned, so tests can watch its status, rate and comments change as the app writes
        // them.
        backend.list("posts").add(post);
        return post;
    }

    /**
     * Looks only among the child fragments of the content fragment and returns the first of the
     * given class. With a filter, the fragment must also carry that service_filter argument, which
     * is how the open and closed MyServicesFragment pages are told apart. Returns null when
     * nothing matches, for example before the pager has created that page.
     */
    static <T extends Fragment> T fragment(MainActivity main, Class<T> cls, String filter) {
        for (Fragment f : content(main).getChildFragmentManager().getFragments()) {
            if (!cls.isInstance(f)) continue;
            if (filter == null || (f.getArguments() != null && filter.equals(f.getArguments().getString("service_filter"))))
                return cls.cast(f);
        }
        return null;
    }

    /** Tab 1 of the bottom bar, then the page of the Manage tab's pager (0 services, 1 open, 2 closed). */
    static MainActivity openManageTab(int page) {
        // Selects bottom-bar index 1 and waits until the content fragment is a MaintenanceFragment
        // before the pager is looked up in its view.
        MainActivity main = loginAsOwner();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_bar)).setCurrentItem(1);
        waitUntil("the manage tab", () -> content(main) instanceof MaintenanceFragment);
        ViewPager pager = content(main).getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(page);
        // The condition is already true; the call is there only for the wait it gives, so the
        // selected page exists before callers search for its fragment.
        waitUntil("page " + page, () -> true);
        return main;
    }

    static GridView categories(MainActivity main) {
        // Asserts the grid fragment exists, then waits for two separately loaded things that later
        // steps read: a non-empty categories adapter and a saved cart whose latitude has been
        // filled from the unit.
        ServicesGridFragment grid = fragment(main, ServicesGridFragment.class, null);
        assertNotNull(grid);
        GridView view = grid.getView().findViewById(R.id.categoriesGridView);
        waitUntil("the categories and the unit", () -> view.getAdapter() != null && view.getAdapter().getCount() > 0
                && CartHelper2.loadCart().getLatitude() != null);
        return view;
    }

    static void tapCategory(GridView grid, int position) {
        // performItemClick needs a view, so the adapter builds a fresh one for the position; the
        // position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Taps "+" on a service row's stepper the given number of times. */
    static void add(View row, int times) {
        // Child index 2 of the stepper is the plus control, and each click adds one unit, so times
        // = 2 leaves a quantity of 2.
        ViewGroup stepper = row.findViewById(R.id.quantityView);
        for (int i = 0; i < times; i++) stepper.getChildAt(2).performClick();
    }

    static RecyclerView serviceRows(AddServiceActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits because the category's services arrive asynchronously after the picker screen
        // opens.
        waitUntil("the services of the category", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** From the main screen to the order details step with two plumbing services in the cart (2 + 1). */
    static AddServiceDetailsScreen orderPlumbing(MainActivity main) {
        // Position 0 of the grid is the plumbing category, as the titles checked in the category
        // test show.
        tapCategory(categories(main), 0);
        AddServiceActivity pick = next();
        List<View> rows = rows(serviceRows(pick));
        // Two of the first item and one of the second give a cart badge of 3 and two cart lines,
        // which the order tests expect.
        add(rows.get(0), 2);
        add(rows.get(1), 1);
        pick.findViewById(R.id.viewCartView).performClick();
        ServiceCartActivity cart = next();
        // The card view on the cart screen moves on to the details step, which is the screen
        // returned.
        cart.findViewById(R.id.cart_cardView).performClick();
        return next();
    }

    static void pickDateAndTime(AddServiceDetailsScreen screen) {
        // On this category the date field opens a DatePickerDialog. A date three days ahead is set
        // so the requested visit lies in the future.
        screen.findViewById(R.id.preferred_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar in3Days = Calendar.getInstance();
        in3Days.add(Calendar.DATE, 3);
        picker.updateDate(in3Days.get(Calendar.YEAR), in3Days.get(Calendar.MONTH), in3Days.get(Calendar.DAY_OF_MONTH));
        // Only the positive button hands the chosen date to the screen; updateDate alone changes
        // just the dialog.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Already true; the call exists only for its wait, between setting the date and opening
        // the time field.
        waitUntil("the date set", () -> true);
        screen.findViewById(R.id.preferred_time).performClick();
        // The time field opens a PopupWindow rather than a dialog, so it is read from the
        // application shadow; its content view is the list of slots.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView slots = (ListView) popup.getContentView();
        // Slot index 1 is picked; pickedTime reads the same index back from the resource array to
        // compare with the stored time_range.
        slots.performItemClick(null, 1, 1);
    }

    // ---- service categories ----

    @Test
    public void manageTabListsTheCommunitysServiceCategories() {
        // Page 0 of the pager holds the services grid.
        MainActivity main = openManageTab(0);
        GridView grid = categories(main);
        assertEquals(2, grid.getAdapter().getCount());
        // Loading the grid also fills the unit field and saves the owner's unit id and latitude
        // into the cart, which the order flow reads later.
        EditText unit = fragment(main, ServicesGridFragment.class, null).getView().findViewById(R.id.unitNumber);
        assertEquals("A-101", unit.getText().toString());
        assertEquals(UNIT_A101, CartHelper2.loadCart().getUnitId());
        assertEquals("30.0444", CartHelper2.loadCart().getLatitude());
        List<String> shown = new ArrayList<>();
        // Each title comes from a freshly built adapter view, so the order checked is the
        // adapter's order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            shown.add(text(grid.getAdapter().getView(i, null, grid), R.id.title));
        assertEquals(List.of("Plumbing", "Cleaning"), shown);
    }

    // ---- pick service items ----

    @Test
    public void pickedItemsGoToTheCart() {
        MainActivity main = openManageTab(0);
        tapCategory(categories(main), 0);
        AddServiceActivity pick = next();
        // The picker screen shows the category's vendor name, the same one later stored as
        // vendor_name.
        assertTrue(texts(pick).contains("AquaFix"));
        List<View> rows = rows(serviceRows(pick));
        assertEquals(2, rows.size());
        assertEquals("Fix a leaking tap", text(rows.get(0), R.id.name_textView));
        assertEquals("200", text(rows.get(1), R.id.price_textView));
        add(rows.get(0), 2);
        add(rows.get(1), 1);
        // The cart badge counts units, not lines: 2 + 1 = 3.
        assertEquals("3", ((TextView) pick.findViewById(R.id.cartCount_textView)).getText().toString());

        pick.findViewById(R.id.viewCartView).performClick();
        ServiceCartActivity cart = next();
        List<View> cartRows = rows(cart.findViewById(R.id.recyclerView));
        assertEquals(2, cartRows.size());
        // Cart rows keep the order in which items were added: the tap repair first at quantity 2,
        // then the drain.
        assertEquals("Unblock a drain", text(cartRows.get(1), R.id.name_textView));
        assertEquals("2", text(cartRows.get(0), R.id.qty_textView));
        cart.findViewById(R.id.cart_cardView).performClick();
        assertTrue(next() instanceof AddServiceDetailsScreen);
        // Once the cart is confirmed, the saved cart holds both lines, the first still at quantity
        // 2, plus the plumbing category id.
        assertEquals(2, CartHelper2.loadCart().getItems().size());
        assertEquals("2", CartHelper2.loadCart().getItems().get(0).getQuantity());
        assertEquals(PLUMBING, CartHelper2.loadCart().getCategoryId());
    }

    @Test
    public void anEmptyCartDoesNotOpen() {
        MainActivity main = openManageTab(0);
        // Category 1 is opened and nothing is added; serviceRows is called only to wait until the
        // list has loaded before the click.
        tapCategory(categories(main), 1);
        AddServiceActivity pick = next();
        serviceRows(pick);
        pick.findViewById(R.id.viewCartView).performClick();
        // The refusal is a toast, and getNextStartedActivity returning null shows the cart screen
        // was never launched.
        assertEquals(pick.getString(R.string.merchant_order_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- submit a service order ----

    @Test
    public void orderWithVoiceNoteAndPicturesIsStored() throws Exception {
        // Recording, camera and storage permissions are granted before the screen opens, so the
        // voice-note and picture steps can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = openManageTab(0);
        AddServiceDetailsScreen screen = orderPlumbing(main);
        // The details step carries over the unit chosen on the grid screen.
        assertEquals("A-101", ((TextView) screen.findViewById(R.id.unitNumber)).getText().toString());
        ((EditText) screen.findViewById(R.id.serviceDetails)).setText("Kitchen tap drips");

        // The byte count 1234 is compared later with the stored audio_bytes, and the returned path
        // is used to check that the recording file is gone afterwards.
        String voiceNote = recordVoiceNote(screen, "mediaRecorder", 1234);
        assertTrue(voiceNote, voiceNote.endsWith("AudioRecording.M4A"));

        screen.findViewById(R.id.addImageView).performClick();
        pickPictures(screen, "a.png", "b.png");

        pickDateAndTime(screen);
        ((RadioButton) screen.findViewById(R.id.card_radiobutton)).setChecked(true);
        // With card selected just above, the order is stored with payment_method 1.
        screen.findViewById(R.id.placeOrder).performClick();
        // Placing the order is asynchronous, so the test waits until a request appears in the
        // posts list.
        waitUntil("the order stored", () -> !requestsOfOwner().isEmpty());

        JsonObject order = requestsOfOwner().get(0);
        assertEquals("Kitchen tap drips", Backend.str(order, "description"));
        assertEquals("Plumbing", Backend.str(order, "category_name"));
        assertEquals("A-101", Backend.str(order.getAsJsonObject("unit"), "unit_name"));
        assertEquals("1", Backend.str(order, "payment_method"));
        // Vendor id and name come from the chosen category, since nothing on the screen is typed
        // for them.
        assertEquals("5f1a00000000000000040101", Backend.str(order, "vendor_id"));
        assertEquals("AquaFix", Backend.str(order, "vendor_name"));
        assertEquals(2, order.getAsJsonArray("items").size());
        assertEquals("2", Backend.str(order.getAsJsonArray("items").get(0).getAsJsonObject(), "quantity"));
        assertEquals(2, order.getAsJsonArray("images").size());
        assertEquals(1234, order.get("audio_bytes").getAsInt());
        assertFalse(new File(voiceNote).exists());
        // The stored time_range must equal slot 1 of the resource array, matching the pick made in
        // pickDateAndTime.
        assertEquals(pickedTime(screen), Backend.str(order, "time_range"));
        assertEquals("open", Backend.str(order, "status"));
        // pendingItems is emptied once the order is confirmed; waiting for that means the
        // confirmation dialog is up before its title is read.
        waitUntil("the order confirmed", AppState.pendingItems::isEmpty);
        assertEquals(screen.getString(R.string.service_order_confirmed_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aScheduledCategoryOffersItsOwnDatesAndSlots() {
        MainActivity main = openManageTab(0);
        // Category 1 is scheduled: its details screen hides the payment choice and offers its own
        // dates and slots in popups instead of a date picker.
        tapCategory(categories(main), 1);
        AddServiceActivity pick = next();
        add(rows(serviceRows(pick)).get(0), 1);
        pick.findViewById(R.id.viewCartView).performClick();
        ServiceCartActivity cart = next();
        cart.findViewById(R.id.cart_cardView).performClick();
        AddServiceDetailsScreen screen = next();
        assertEquals(View.GONE, screen.findViewById(R.id.payment_radioGroup).getVisibility());

        screen.findViewById(R.id.preferred_date).performClick();
        ListView dates = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // At least twelve dates are listed; the first is picked and must be copied into the date
        // field.
        assertTrue(dates.getAdapter().getCount() >= 12);
        String firstDate = String.valueOf(dates.getAdapter().getItem(0));
        dates.performItemClick(null, 0, 0);
        assertEquals(firstDate, ((TextView) screen.findViewById(R.id.preferred_date)).getText().toString());
        screen.findViewById(R.id.preferred_time).performClick();
        ListView slots = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Three slots are offered; the third starts at 3:00 PM and is the one stored.
        assertEquals(3, slots.getAdapter().getCount());
        String lastSlot = String.valueOf(slots.getAdapter().getItem(2));
        assertTrue(lastSlot, lastSlot.startsWith("3:00 PM"));
        slots.performItemClick(null, 2, 2);

        // No payment is chosen because the group is hidden, yet the order is accepted and stored
        // with payment_method 0.
        screen.findViewById(R.id.placeOrder).performClick();
        waitUntil("the order stored", () -> !requestsOfOwner().isEmpty());
        JsonObject order = requestsOfOwner().get(0);
        assertEquals(lastSlot, Backend.str(order, "time_range"));
        assertEquals("0", Backend.str(order, "payment_method"));
        assertEquals("Cleaning", Backend.str(order, "category_name"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The first offered date is tomorrow, not today: its text ends with a space and tomorrow's
        // day of the month, for example " 5" when tomorrow is the fifth.
        assertTrue(firstDate, firstDate.endsWith(" " + tomorrow.get(Calendar.DAY_OF_MONTH)));
    }

    static String pickedTime(Activity screen) {
        // Reads slot 1 from the screen's own resources, so the expected value follows the array
        // the screen uses.
        return screen.getResources().getStringArray(R.array.servicesTimeSlots)[1];
    }

    @Test
    public void anOrderMissingPaymentOrTimeIsRefused() {
        // Each click is refused with one toast, checked in a fixed order: payment first, then
        // time, then the email format. Every step fixes the previous error to reach the next.
        MainActivity main = openManageTab(0);
        AddServiceDetailsScreen screen = orderPlumbing(main);
        screen.findViewById(R.id.placeOrder).performClick();
        assertEquals(screen.getString(R.string.request_method_of_payment_error), ShadowToast.getTextOfLatestToast());

        ((RadioButton) screen.findViewById(R.id.cash_radiobutton)).setChecked(true);
        // With cash now selected, the missing time is the next refusal.
        screen.findViewById(R.id.placeOrder).performClick();
        assertEquals(screen.getString(R.string.request_time_text), ShadowToast.getTextOfLatestToast());

        pickDateAndTime(screen);
        ((EditText) screen.findViewById(R.id.email)).setText("not-an-email");
        // With payment and time set, only the malformed email is left to be refused.
        screen.findViewById(R.id.placeOrder).performClick();
        assertEquals(screen.getString(R.string.reg_email_valid), ShadowToast.getTextOfLatestToast());
        // Already true; it waits only so that any stray submission would have reached the backend
        // before checking that no request was stored.
        waitUntil("no call", () -> true);
        assertTrue(requestsOfOwner().isEmpty());
    }

    // ---- my service requests ----

    @Test
    public void openAndClosedTabsListTheOwnersRequests() {
        // Three requests are seeded: open and in progress both belong in the open tab, and closed
        // goes in the closed tab.
        storedRequest("Plumbing", "open", 0);
        storedRequest("Cleaning", "in progress", 0);
        storedRequest("Painting", "closed", 4);
        MainActivity main = openManageTab(1);
        MyServicesFragment open = fragment(main, MyServicesFragment.class, "open");
        RecyclerView list = open.getView().findViewById(R.id.my_recycler_view);
        waitUntil("the open requests", () -> list.getAdapter() != null);
        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        // The open tab lists the in-progress request above the open one, the reverse of the order
        // in which they were seeded.
        assertEquals("Cleaning", text(rows.get(0), R.id.title));
        assertEquals("Plumbing", text(rows.get(1), R.id.title));

        ((ViewPager) content(main).getView().findViewById(R.id.viewPager)).setCurrentItem(2);
        // Switching the pager to page 2 creates the closed tab, which fragment then finds by its
        // filter.
        MyServicesFragment closed = fragment(main, MyServicesFragment.class, "closed");
        RecyclerView closedList = closed.getView().findViewById(R.id.my_recycler_view);
        waitUntil("the closed requests", () -> closedList.getAdapter() != null);
        List<View> closedRows = rows(closedList);
        assertEquals(1, closedRows.size());
        assertEquals("Painting", text(closedRows.get(0), R.id.title));
        // The seeded rate of 4 shows as four stars on the closed row.
        assertEquals(4f, ((RatingBar) closedRows.get(0).findViewById(R.id.rating)).getRating(), 0.01);
    }

    // ---- details, cancel, reopen; order details ----

    static ServicesDetailsScreen openFirstRequest(MainActivity main, String filter) {
        // Clicks content_item on the first row of the tab with the given filter. It then waits
        // until the details screen has attached the adapter of its comment list, which marks the
        // request as loaded.
        MyServicesFragment tab = fragment(main, MyServicesFragment.class, filter);
        RecyclerView list = tab.getView().findViewById(R.id.my_recycler_view);
        waitUntil("the requests", () -> list.getAdapter() != null);
        rows(list).get(0).findViewById(R.id.content_item).performClick();
        ServicesDetailsScreen details = next();
        waitUntil("the request", () -> ((RecyclerView) details.findViewById(R.id.commentRecyclerView)).getAdapter() != null);
        return details;
    }

    static View header(ServicesDetailsScreen details) {
        // Row 0 of the comment list is the request header holding the action buttons; comments
        // follow from row 1.
        return rows(details.findViewById(R.id.commentRecyclerView)).get(0);
    }

    @Test
    public void anOpenRequestShowsItsDetailsAndCanBeCancelled() {
        JsonObject post = storedRequest("Plumbing", "open", 0);
        MainActivity main = openManageTab(1);
        ServicesDetailsScreen details = openFirstRequest(main, "open");
        View header = header(details);
        assertEquals("Plumbing", text(header, R.id.vendorTitle_textView));
        // An open request can be cancelled but not reopened.
        assertEquals(View.VISIBLE, header.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.reopen_button).getVisibility());

        header.findViewById(R.id.orderDetails_button).performClick();
        ServiceOrderDetailsScreen order = next();
        // The order details show the author's mobile, the description as notes, and the item
        // names.
        assertEquals("01001234567", ((TextView) order.findViewById(R.id.phone)).getText().toString());
        assertEquals("Kitchen tap drips", ((TextView) order.findViewById(R.id.notes)).getText().toString());
        assertTrue(texts(order).toString(), texts(order).contains("Fix a leaking tap"));

        header.findViewById(R.id.cancel_button).performClick();
        // Cancelling asks for confirmation. After the positive button the post's status becomes
        // cancelled and the details screen finishes.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the request cancelled", () -> "cancelled".equals(Backend.str(post, "status")));
        waitUntil("the screen left", details::isFinishing);
    }

    @Test
    public void aCommentOnAnOpenRequestIsStoredAndShown() {
        JsonObject post = storedRequest("Plumbing", "open", 0);
        MainActivity main = openManageTab(1);
        ServicesDetailsScreen details = openFirstRequest(main, "open");
        ((EditText) details.findViewById(R.id.comment)).setText("Please come after 10");
        // The comment is appended to the same post object storedRequest returned, so its array
        // size can be watched directly.
        details.findViewById(R.id.send).performClick();
        waitUntil("the comment stored", () -> post.getAsJsonArray("comments").size() == 1);
        waitUntil("the comment shown", () -> {
            List<View> rows = rows(details.findViewById(R.id.commentRecyclerView));
            // Two rows: the header plus the new comment.
            return rows.size() == 2 && "Please come after 10".equals(text(rows.get(1), R.id.comment_textView));
        });
        // The comment is stored under the logged-in owner's id.
        assertEquals(OWNER_ID, Backend.str(post.getAsJsonArray("comments").get(0).getAsJsonObject(), "user_id"));
    }

    @Test
    public void aClosedRequestCanBeReopened() {
        JsonObject post = storedRequest("Plumbing", "closed", 0);
        MainActivity main = openManageTab(2);
        ServicesDetailsScreen details = openFirstRequest(main, "closed");
        View header = header(details);
        // A closed request offers rating instead of cancelling.
        assertEquals(View.GONE, header.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.rate_button).getVisibility());
        header.findViewById(R.id.reopen_button).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the request reopened", () -> "open".equals(Backend.str(post, "status")));
        // After reopening, the header row is rebuilt, so it is looked up again inside the wait
        // rather than reused, and it must now show the cancel button.
        waitUntil("the cancel button", () -> header(details).findViewById(R.id.cancel_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOldClosedRequestCannotBeReopened() {
        JsonObject post = storedRequest("Plumbing", "closed", 0);
        // Moving status_last_updated back ten days (10 × 86,400,000 ms) takes the request past the
        // period in which reopening is offered.
        post.addProperty("status_last_updated", iso(System.currentTimeMillis() - 10L * 86400000L));
        MainActivity main = openManageTab(2);
        ServicesDetailsScreen details = openFirstRequest(main, "closed");
        assertEquals(View.GONE, header(details).findViewById(R.id.reopen_button).getVisibility());
    }

    // ---- rate a service ----

    @Test
    public void aClosedRequestIsRatedFromTheList() {
        JsonObject post = storedRequest("Plumbing", "closed", 0);
        MainActivity main = openManageTab(2);
        MyServicesFragment closed = fragment(main, MyServicesFragment.class, "closed");
        RecyclerView list = closed.getView().findViewById(R.id.my_recycler_view);
        waitUntil("the closed requests", () -> list.getAdapter() != null);
        // rate_layout on a closed row opens a rating dialog fragment tagged ratingService.
        rows(list).get(0).findViewById(R.id.rate_layout).performClick();
        waitUntil("the rating dialog", () -> main.getSupportFragmentManager().findFragmentByTag("ratingService") != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.actionButton).performClick();
        // Submitting with no stars is refused with a toast, and nothing is stored.
        assertEquals(main.getString(R.string.service_rate_error), ShadowToast.getTextOfLatestToast());

        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
        // With four stars the rating is sent; afterwards the row's rateLayout, not the rate_layout
        // tapped earlier, turns visible and shows four stars.
        dialog.findViewById(R.id.actionButton).performClick();
        waitUntil("the rate stored", () -> post.get("rate").getAsInt() == 4);
        waitUntil("the row rated", () -> rows(list).get(0).findViewById(R.id.rateLayout).getVisibility() == View.VISIBLE);
        assertEquals(4f, ((RatingBar) rows(list).get(0).findViewById(R.id.rating)).getRating(), 0.01);
    }
}
