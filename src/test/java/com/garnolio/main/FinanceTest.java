/*
 * Drives the finance screens end to end under Robolectric for a logged-in owner, against the
 * backend fixture inherited from AppTest. Each test opens a screen through the drawer, taps and
 * types as a user would, and waits for the asynchronous calls to finish. It then checks both what
 * the views show and the records the backend stored. The helpers build on one another:
 * openFirstInvoice goes through openInvoices and openInvoice, and pay drives the amount sheet, the
 * payment key request and PayActivity, then hands PayActivity's result back to the details screen.
 * RecyclerView rows are read only after lay has laid the list out, and PayActivity's paid answer
 * is a static switch that the @After method resets.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnolio.main.activities.CreateFinancialRequest;
import com.garnolio.main.activities.FinancialRequestDetails;
import com.garnolio.main.activities.FinancialScreen;
import com.garnolio.main.activities.InvoiceDetailsActivity;
import com.garnolio.main.activities.InvoicesActivity;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.fragments.FinancialTabsFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paymob.acceptsdk.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Area O: financial requests, cheques, invoices and paying an invoice online. */
public class FinanceTest extends AppTest {
    /**
     * The unit id that the payment key for the first unpaid invoice must carry.
     */
    static final String UNIT = "5f1a00000000000000001001";

    /**
     * Sets PayActivity's test answer back to declined after every test. answerPaidForTest is
     * static, so a test that switches it to paid would otherwise make the payments of later tests
     * come back approved.
     */
    @After
    public void unpaidAgain() {
        PayActivity.answerPaidForTest(false);
    }

    // ---- the financial hub from drawer item 11 (case 12) ----

    @Test
    public void financialHubOpensFromTheDrawerWithItsThreeTabs() {
        // Tab order matters beyond this test: other tests reach the cheques page with
        // setCurrentItem(1) and my requests with setCurrentItem(2).
        FinancialScreen screen = openFinancial();
        assertTrue(content(screen) instanceof FinancialTabsFragment);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(screen.getString(R.string.financial_tab_requests), tabs.getTabAt(0).getText().toString());
        assertEquals(screen.getString(R.string.financial_tab_cheques), tabs.getTabAt(1).getText().toString());
        assertEquals(screen.getString(R.string.financial_tab_myRequests), tabs.getTabAt(2).getText().toString());
        assertEquals(screen.getString(R.string.financial_title), ((TextView) screen.findViewById(R.id.pageTitleHeader)).getText().toString());
    }

    @Test
    public void financialIsNotInTheDrawerOfAResident() {
        // A resident logs in instead of the owner. The drawer row at index 11 is still built, but
        // its content layout is gone, so the check is on visibility rather than on the row being
        // absent.
        typeLogin("resident@example.com", "resident-pass-2");
        waitUntil("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = next();
        assertEquals(View.GONE, drawerRow(main, 11).findViewById(R.id.content_layout).getVisibility());
    }

    // ---- a financial request from a category ----

    @Test
    public void financialRequestIsSentFromACategory() {
        FinancialScreen screen = openFinancial();
        GridView grid = screen.findViewById(R.id.categoriesGridView);
        waitUntil("the categories", () -> grid.getAdapter() != null);
        // The hidden "_MyChequesSchedule" category and the other community's category are not shown.
        assertEquals(List.of("Maintenance fees", "Cheque replacement"), gridTitles(grid));

        // Grid position 1 is "Cheque replacement", following the titles asserted just above.
        grid.performItemClick(null, 1, 1);
        CreateFinancialRequest form = next();
        form.findViewById(R.id.units).performClick();
        // The unit picker opens as a popup whose content is a ListView of unit names, with A-101
        // first.
        ListView units = (ListView) latestPopup().getContentView();
        assertEquals("A-101", units.getAdapter().getItem(0));
        units.performItemClick(null, 0, 0);
        ((EditText) form.findViewById(R.id.description)).setText("Please replace the March cheque");
        form.findViewById(R.id.actionButton).performClick();

        // Waiting until the form finishes lets the submit call complete before the stored record
        // is read.
        waitUntil("the confirmation", () -> form.isFinishing());
        assertEquals(form.getString(R.string.request_submitted_text), ShadowToast.getTextOfLatestToast());
        // last returns the newest record of the collection, which is the one this submission
        // appended.
        JsonObject stored = last("financial_requests");
        assertEquals("Cheque replacement", stored.get("category_name").getAsString());
        assertEquals("Please replace the March cheque", stored.get("message").getAsString());
        assertEquals("A-101", stored.getAsJsonObject("unit").get("unit_name").getAsString());
        assertEquals(OWNER_ID, stored.get("member_id").getAsString());
        assertEquals("open", stored.get("status").getAsString());
    }

    @Test
    public void aPickedSecondUnitIsTheOneTheRequestIsFiledFor() {
        // Adds a second active owner link to the account before login. The form then shows its
        // unit picker, with A-102 at index 1.
        String a102 = "5f1a00000000000000001002";
        backend.get("users", OWNER_ID).getAsJsonArray("units").add(Backend.obj("unit_id", a102, "member_type", 0, "status", "active"));
        CreateFinancialRequest form = openRequestForm();
        assertEquals(View.VISIBLE, form.findViewById(R.id.units).getVisibility());
        form.findViewById(R.id.units).performClick();
        ListView units = (ListView) latestPopup().getContentView();
        assertEquals("A-102", units.getAdapter().getItem(1));
        units.performItemClick(null, 1, 1);
        ((EditText) form.findViewById(R.id.description)).setText("Fees of the second flat");
        form.findViewById(R.id.actionButton).performClick();

        waitUntil("the confirmation", () -> form.isFinishing());
        JsonObject unit = last("financial_requests").getAsJsonObject("unit");
        // The stored id and name both belong to the second unit, so the picked index is what is
        // sent, not the default first unit.
        assertEquals(a102, unit.get("unit_id").getAsString());
        assertEquals("A-102", unit.get("unit_name").getAsString());
    }

    @Test
    public void financialRequestWithoutADescriptionIsRefused() {
        CreateFinancialRequest form = openRequestForm();
        ((EditText) form.findViewById(R.id.description)).setText("");
        form.findViewById(R.id.actionButton).performClick();

        // The empty description is refused on the form itself: a toast appears and the form stays
        // open. The stored request count stays at the 2 seeded ones, so nothing reached the
        // backend.
        assertEquals(form.getString(R.string.missing_description), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(2, backend.list("financial_requests").size());
    }

    // ---- my financial requests and their details ----

    @Test
    public void myFinancialRequestsListNewestFirstAndOpenTheirDetails() {
        FinancialScreen screen = openFinancial();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
        RecyclerView list = screen.findViewById(R.id.financialRequestsList);
        waitUntil("my requests", () -> list.getAdapter() != null);
        // rowText reads from bound view holders, so the list must be laid out first.
        lay(list);
        // The list is newest first: the closed "Cheque replacement" request is at position 0 and
        // "Maintenance fees" is at position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Cheque replacement", rowText(list, 0, R.id.requestCategory));
        assertEquals("closed", rowText(list, 0, R.id.request_status));
        assertEquals("Maintenance fees", rowText(list, 1, R.id.requestCategory));
        assertEquals("A-101", rowText(list, 1, R.id.unit_name));

        // Opens the details of row 1. Its message text is filled only once the details have
        // loaded, so the wait keys on a non-empty message.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_content).performClick();
        FinancialRequestDetails details = next();
        TextView message = details.findViewById(R.id.request_message);
        waitUntil("the request's details", () -> message.getText().length() > 0);
        assertEquals("Please split the yearly fee", message.getText().toString());
        assertEquals("Maintenance fees", ((TextView) details.findViewById(R.id.request_category)).getText().toString());
        assertEquals("in progress", ((TextView) details.findViewById(R.id.request_status)).getText().toString());
        assertEquals("A-101", ((TextView) details.findViewById(R.id.request_unit_name)).getText().toString());
    }

    // ---- the cheques schedule of a unit ----

    @Test
    public void chequesScheduleOfAPickedUnitIsListedOldestFirst() {
        FinancialScreen screen = openFinancial();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitUntil("the cheques tab", () -> true);
        // The cheques page has its own unit picker. Picking item 0 loads that unit's cheques,
        // which is why the next step waits for an adapter.
        screen.findViewById(R.id.units).performClick();
        ((ListView) latestPopup().getContentView()).performItemClick(null, 0, 0);
        ListView cheques = screen.findViewById(R.id.cheques);
        waitUntil("the cheques", () -> cheques.getAdapter() != null);

        // Each row is built with getView and no recycled view. This inflates the row without
        // laying out the ListView.
        ListAdapter rows = cheques.getAdapter();
        assertEquals(2, rows.getCount());
        View first = rows.getView(0, null, cheques), second = rows.getView(1, null, cheques);
        assertEquals("Delta Bank", ((TextView) first.findViewById(R.id.bank)).getText().toString());
        // The value is shown with a thousands separator. Only the end of the date is compared, so
        // the check does not depend on the date's full format.
        assertEquals("20,000", ((TextView) first.findViewById(R.id.cheque_value)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.cheque_date)).getText().toString().endsWith("2027"));
        assertEquals("Nile Bank", ((TextView) second.findViewById(R.id.bank)).getText().toString());
        // After a unit is picked, the picker's text shows that unit's name.
        assertEquals("A-101", ((TextView) screen.findViewById(R.id.units)).getText().toString());
    }

    @Test
    public void chequesScheduleWithNoChequesSaysSo() {
        // Index 1 is removed before index 0. Removing index 0 first would shift the other entry
        // down, and remove(1) would no longer point at it.
        backend.list("cheques").remove(1);
        backend.list("cheques").remove(0);
        FinancialScreen screen = openFinancial();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitUntil("the cheques tab", () -> true);
        screen.findViewById(R.id.units).performClick();
        ((ListView) latestPopup().getContentView()).performItemClick(null, 0, 0);
        View none = screen.findViewById(R.id.no_cheques);
        waitUntil("the empty answer", () -> none.getVisibility() == View.VISIBLE);
        // The empty-answer view and the content view share a parent. The content view is hidden
        // when no cheques come back.
        assertEquals(View.GONE, ((View) none.getParent()).findViewById(R.id.content).getVisibility());
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestSentAgain() {
        CreateFinancialRequest form = openRequestForm();
        // The current token is expired on the backend, so the submit's first call is refused and
        // the session has to be renewed before the request is sent again.
        String token = com.garnolio.main.prefs.UserPrefs.getAccessToken();
        backend.expire(token);
        ((EditText) form.findViewById(R.id.description)).setText("Split the fee in two");
        form.findViewById(R.id.actionButton).performClick();

        waitUntil("the request sent again", () -> form.isFinishing());
        // A new token is stored, and the count goes from the 2 seeded requests to 3. The request
        // was therefore stored exactly once despite the retry.
        assertFalse(token.equals(com.garnolio.main.prefs.UserPrefs.getAccessToken()));
        assertEquals(3, backend.list("financial_requests").size());
        assertEquals("Split the fee in two", last("financial_requests").get("message").getAsString());
    }

    // ---- invoices, unpaid and paid ----

    @Test
    public void invoicesFromTheDrawerListUnpaidAndPaidOnes() {
        InvoicesActivity screen = openInvoices();
        RecyclerView list = screen.findViewById(R.id.invoices_list);
        // The unpaid tab's two rows load asynchronously, so the wait is on the item count rather
        // than on the adapter.
        waitUntil("the unpaid invoices", () -> list.getAdapter().getItemCount() == 2);
        lay(list);
        assertEquals("Maintenance December", rowText(list, 0, R.id.invoice_description));
        // Amounts are shown with grouping and two decimals.
        assertEquals("1,500.00", rowText(list, 0, R.id.invoice_amount));
        assertEquals("Parking December", rowText(list, 1, R.id.invoice_description));
        assertEquals("A-101", ((TextView) screen.findViewById(R.id.unit_name)).getText().toString());

        TabLayout tabs = screen.findViewById(R.id.invoices_tabs);
        // Selecting tab 1 reloads the same RecyclerView with paid invoices. Waiting for a count of
        // 1 tells the reload apart from the previous two rows.
        tabs.getTabAt(1).select();
        waitUntil("the paid invoices", () -> list.getAdapter().getItemCount() == 1);
        lay(list);
        assertEquals("Maintenance November", rowText(list, 0, R.id.invoice_description));
        assertEquals(View.GONE, screen.findViewById(R.id.no_invoice_warning).getVisibility());

        InvoiceDetailsActivity details = openInvoice(list, 0, "INV-0990");
        // A settled invoice has no pay button.
        assertEquals(View.GONE, details.findViewById(R.id.pay_button).getVisibility());
    }

    // ---- invoice details and paying online ----

    @Test
    public void invoiceDetailsShowItsItemsAndAPaymentIsDeclinedByDefault() {
        InvoiceDetailsActivity details = openFirstInvoice();
        assertEquals("Palm Grove Services", ((TextView) details.findViewById(R.id.beneficiary_name)).getText().toString());
        // The remaining amount is the 1,500.00 total less the 249.50 cash payment listed below:
        // 1,500.00 − 249.50 = 1,250.50.
        assertEquals("1,250.50", ((TextView) details.findViewById(R.id.invoice_remaining_amount)).getText().toString());
        assertEquals("Maintenance December", ((TextView) details.findViewById(R.id.invoice_description)).getText().toString());
        RecyclerView items = details.findViewById(R.id.invoice_details_list);
        lay(items);
        // items header, 2 items, total, payments header, 1 payment
        assertEquals(6, items.getAdapter().getItemCount());
        assertEquals("Maintenance Q1", rowText(items, 1, R.id.invoice_details_title));
        assertEquals("Water", rowText(items, 2, R.id.invoice_details_title));
        assertEquals("1,500.00", rowText(items, 3, R.id.invoice_details_total));
        assertEquals("Cash", rowText(items, 5, R.id.invoice_details_title));
        assertEquals("249.50", rowText(items, 5, R.id.invoice_details_amount));

        // No amount is typed, so the sheet keeps the prefilled 1,250.50 and the key is asked for
        // 125050 cents. PayActivity answers declined because the @After method resets its answer.
        pay(details, null);
        assertEquals("Declined: payments are not available in this build", ShadowToast.getTextOfLatestToast());
        JsonObject key = last("payment_keys");
        assertEquals(125050, key.get("amount_cents").getAsLong());
        assertEquals("5f1a0000000000000007d001", key.get("invoice_id").getAsString());
        assertEquals(UNIT, key.get("unit_id").getAsString());
        assertEquals("5f1a0000000000000007f001", key.get("beneficiary_id").getAsString());
    }

    @Test
    public void paymentAnsweredPaidShowsTheApproval() {
        // The answer is switched to paid before the invoice opens, so the payment made below comes
        // back approved.
        PayActivity.answerPaidForTest(true);
        InvoiceDetailsActivity details = openFirstInvoice();
        pay(details, null);
        assertEquals("Approved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPartPaymentAsksAKeyForTheConfirmedAmount() {
        // The typed 200.00 replaces the prefilled 1,250.50, giving 200.00 × 100 = 20000 cents.
        pay(openFirstInvoice(), "200.00");
        assertEquals(20000, last("payment_keys").get("amount_cents").getAsLong());
    }

    @Test
    public void aPartPaymentWithCentsAsksAKeyForWholeMinorUnits() {
        // 19.99 × 100 must come out as exactly 1999 whole cents.
        pay(openFirstInvoice(), "19.99");
        assertEquals(1999, last("payment_keys").get("amount_cents").getAsLong());
    }

    @Test
    public void paySheetAsksToConfirmTheAmountFirst() {
        InvoiceDetailsActivity details = openFirstInvoice();
        // The sheet is prefilled with the remaining amount and stays editable.
        details.findViewById(R.id.pay_button).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        TextView title = sheet.findViewById(R.id.invoice_pay_amount_title);
        EditText amount = sheet.findViewById(R.id.invoice_amount);
        assertEquals(details.getString(R.string.enter_amount), title.getText().toString());
        assertEquals("1,250.50", amount.getText().toString());
        assertTrue(amount.isEnabled());

        // One tap on next only moves the sheet to its confirm step. The title changes, but no key
        // is requested and no payment screen starts, which is why pay taps next twice.
        sheet.findViewById(R.id.next_button).performClick();
        assertEquals(details.getString(R.string.confirm_amount), title.getText().toString());
        assertNull(paymentScreen(details));
        assertEquals(0, backend.list("payment_keys").size());
    }

    @Test
    public void noPayButtonWithoutBit28OfTheCommunitySettings() {
        // Clearing only bit 28 leaves every other community setting as it was, so the hidden pay
        // button can be tied to this bit alone.
        JsonObject community = backend.get("communities", "5f1a00000000000000000001");
        community.addProperty("community_settings", community.get("community_settings").getAsLong() & ~(1L << 28));
        InvoicesActivity screen = openInvoices();
        RecyclerView list = screen.findViewById(R.id.invoices_list);
        waitUntil("the unpaid invoices", () -> list.getAdapter().getItemCount() == 2);
        lay(list);
        // Row 1 is INV-1002, an unpaid invoice, yet its pay button is gone.
        InvoiceDetailsActivity details = openInvoice(list, 1, "INV-1002");
        assertEquals(View.GONE, details.findViewById(R.id.pay_button).getVisibility());
    }

    @Test
    public void dunningPushOpensTheInvoiceWithTheOutstandingAmount() {
        // The intent is built by hand with the invoice id and the two dunning extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceDetailsActivity.class)
                .putExtra("invoice_id", "5f1a0000000000000007d002")
                .putExtra("dunning_message", "Your invoice is overdue")
                .putExtra("dunning_value", "300");
        // Logs in first, then starts the details activity directly, without going through the
        // drawer or the invoices list.
        loginAsOwner();
        InvoiceDetailsActivity details = Robolectric.buildActivity(InvoiceDetailsActivity.class, intent).setup().get();
        // The dunning dialog is already showing at setup, before the invoice number loads. Its
        // outstanding text is the extra's value with EGP appended: "300" becomes "300EGP".
        Dialog dunning = ShadowDialog.getLatestDialog();
        assertTrue(dunning.isShowing());
        assertEquals("Your invoice is overdue", ((TextView) dunning.findViewById(R.id.invoice_dunning_message)).getText().toString());
        assertEquals("300EGP", ((TextView) dunning.findViewById(R.id.invoice_outstanding)).getText().toString());
        TextView number = details.findViewById(R.id.invoice_number);
        waitUntil("the invoice", () -> number.getText().length() > 0);
        assertEquals("INV-1002", number.getText().toString());
    }

    // ---- helpers ----

    private static FinancialScreen openFinancial() {
        // Drawer item 11 of the owner's main screen opens the financial hub.
        FinancialScreen screen = openDrawerItem(loginAsOwner(), 11);
        waitUntil("the financial tabs", () -> true);
        return screen;
    }

    /** The request form of the first category. */
    private static CreateFinancialRequest openRequestForm() {
        // Position 0 is the "Maintenance fees" category, the first grid title.
        GridView grid = openFinancial().findViewById(R.id.categoriesGridView);
        waitUntil("the categories", () -> grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);
        return next();
    }

    private static InvoicesActivity openInvoices() {
        // Drawer item 13 opens the invoices list for the owner.
        return openDrawerItem(loginAsOwner(), 13);
    }

    /**
     * Opens the first unpaid invoice, INV-1001, and asserts it can be paid, which every payment
     * test relies on.
     */
    private static InvoiceDetailsActivity openFirstInvoice() {
        InvoicesActivity screen = openInvoices();
        RecyclerView list = screen.findViewById(R.id.invoices_list);
        waitUntil("the unpaid invoices", () -> list.getAdapter().getItemCount() == 2);
        lay(list);
        InvoiceDetailsActivity details = openInvoice(list, 0, "INV-1001");
        assertEquals(View.VISIBLE, details.findViewById(R.id.pay_button).getVisibility());
        return details;
    }

    /** A tap on an invoice of the laid-out list: its details, once they show that invoice's number. */
    private static InvoiceDetailsActivity openInvoice(RecyclerView list, int position, String number) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.invoice_container).performClick();
        InvoiceDetailsActivity details = next();
        TextView shown = details.findViewById(R.id.invoice_number);
        waitUntil("the invoice", () -> shown.getText().length() > 0);
        assertEquals(number, shown.getText().toString());
        return details;
    }

    /** Pay button, the amount typed unless null, confirm, pay: the app asks for a key, starts PayActivity, and its answer comes back. */
    private static void pay(InvoiceDetailsActivity details, String amount) {
        // The first next tap moves the sheet to its confirm step and the second tap confirms. The
        // app then asks for a payment key and starts PayActivity for result with request code 10,
        // passing the key's token as payment_key.
        details.findViewById(R.id.pay_button).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        if (amount != null) ((EditText) sheet.findViewById(R.id.invoice_amount)).setText(amount);
        sheet.findViewById(R.id.next_button).performClick();
        sheet.findViewById(R.id.next_button).performClick();
        waitUntil("the payment screen", () -> paymentScreen(details) != null);
        ShadowActivity.IntentForResult started = paymentScreen(details);
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode);
        assertEquals(last("payment_keys").get("token").getAsString(), started.intent.getStringExtra("payment_key"));
        // PayActivity is built from the exact intent the app sent, and it finishes during setup.
        // Its result code and data are then fed back to the details screen, which shows the toast.
        Activity payment = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        assertTrue(payment.isFinishing());
        shadowOf(details).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    /** The latest start of PayActivity, passing over the other screens started for a result. */
    private static ShadowActivity.IntentForResult paymentScreen(Activity activity) {
        // Peeks at the PayActivity entry rather than taking it, so a second call still finds it.
        // Started-for-result entries ahead of it are taken and dropped. Returns null once the
        // queue is empty, which lets waitUntil poll it.
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).peekNextStartedActivityForResult()) != null) {
            if (PayActivity.class.getName().equals(started.intent.getComponent().getClassName())) return started;
            shadowOf(activity).getNextStartedActivityForResult();
        }
        return null;
    }

    /**
     * Copies the collection into a list to reach its newest entry. Fails with the collection's
     * name if the collection is empty.
     */
    private static JsonObject last(String collection) {
        List<JsonElement> all = new ArrayList<>();
        backend.list(collection).forEach(all::add);
        assertFalse(collection + " is empty", all.isEmpty());
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /**
     * Inflates each position through getView with no recycled view and reads its title.
     */
    private static List<String> gridTitles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title)).getText().toString());
        return out;
    }

    /**
     * Measures at exactly 1080 pixels wide and at most 20000 high, then lays out, so the
     * RecyclerView binds a holder for every row. findViewHolderForAdapterPosition returns null for
     * rows that were never laid out.
     */
    private static void lay(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
    }

    /**
     * Call lay first: an unbound position has no view holder and fails here.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
