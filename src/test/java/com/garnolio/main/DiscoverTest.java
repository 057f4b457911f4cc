/*
 * Robolectric tests drive the Discover tab against the in-memory backend from AppTest, clicking
 * views and asserting on both the screen and the stored backend records. Each test logs in as the
 * owner and taps the fourth bottom-bar item, then waits for the category grid. From there it opens
 * a category list, a listing's details, the favourites screen or the offers list. openCategory
 * finds a grid cell with rowTitled, runs the main looper so the fragment swap happens, then waits
 * for the listing adapter. Several tests edit backend records before openDiscover, so the app
 * loads the changed data on its first request.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.activities.BusinessListingDetails;
import com.garnolio.main.activities.BusinessListingFavoriteActivity;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.TermsAndConidtionsActivity;
import com.garnolio.main.fragments.BusinessListingsFragment;
import com.garnolio.main.fragments.DiscoverFragment;
import com.garnolio.main.fragments.OffersFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Area J: the Discover tab, listings by category, listing details, favourites, offers and deals. */
public class DiscoverTest extends AppTest {
    /**
     * Listing id the offers test expects as the post_id extra when the second offers row opens its
     * details.
     */
    static final String CARE = "5f1a00000000000000051003";

    /** Logs in and taps the Discover tab (the fourth of the bottom bar). */
    static MainActivity openDiscover() {
        return tapDiscover(loginAsOwner());
    }

    /**
     * Child index 3 is the fourth bottom-bar item. The wait checks both the fragment type and the
     * grid's adapter, so callers of grid() get a bound adapter rather than a fragment still
     * loading.
     */
    static MainActivity tapDiscover(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(3).performClick();
        waitUntil("the categories", () -> content(main) instanceof DiscoverFragment
                && grid(main).getAdapter() != null);
        return main;
    }

    static RecyclerView grid(Activity main) {
        // Looks the grid up on whatever fragment is current, so it only finds it while the
        // Discover fragment is shown.
        return content(main).getView().findViewById(R.id.categoriesGridView);
    }


    static View rowTitled(RecyclerView list, String title) {
        // Only bound rows are scanned. Rows without a title view are skipped, so the grid's cells
        // and a listing list with a leading ad row both work. A missing title fails the test with
        // that title in the message.
        for (View row : boundRows(list))
            if (row.findViewById(R.id.title) != null && title.equals(text(row, R.id.title))) return row;
        throw new AssertionError("no row " + title);
    }

    /** Discover, then the category tapped in the grid. */
    static RecyclerView openCategory(MainActivity main, String category) {
        rowTitled(grid(main), category).performClick();
        // Running the main looper lets the fragment transaction started by the click finish;
        // otherwise content(main) would still be the Discover fragment and my_recycler_view would
        // not be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = content(main).getView().findViewById(R.id.my_recycler_view);
        waitUntil("the listings", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * Reads the backend, not the UI, so tests can check that a favourite click really reached the
     * server. It returns listing titles in stored order. Every listing must carry a favorited_by
     * array, or iterating the missing member fails.
     */
    static List<String> favouritesOfOwner() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : backend.list("business_listings")) {
            JsonObject l = e.getAsJsonObject();
            for (JsonElement u : l.getAsJsonArray("favorited_by"))
                if (OWNER_ID.equals(u.getAsString())) out.add(l.get("title").getAsString());
        }
        return out;
    }

    @Test
    public void discoverTabShowsCategoriesWithBadgesAndTheDealsStrip() {
        MainActivity main = openDiscover();
        // Cells are read in adapter order, so the expected list also fixes the grid's order.
        List<View> cells = boundRows(grid(main));
        List<String> names = new ArrayList<>();
        for (View c : cells) names.add(text(c, R.id.title));
        assertEquals(List.of("Restaurants", "Pharmacies", "Gyms"), names);
        // Restaurants has a deal and a new listing; Gyms has neither
        assertEquals(View.VISIBLE, cells.get(0).findViewById(R.id.offers).getVisibility());
        assertEquals(View.VISIBLE, cells.get(0).findViewById(R.id.newItems).getVisibility());
        assertEquals(View.GONE, cells.get(2).findViewById(R.id.offers).getVisibility());
        assertEquals(View.GONE, cells.get(2).findViewById(R.id.newItems).getVisibility());
        // The deals strip holds one item per seeded listing with a deal; two are expected here.
        RecyclerView deals = content(main).getView().findViewById(R.id.dealsRecyclerView);
        assertEquals(View.VISIBLE, deals.getVisibility());
        assertEquals(2, deals.getAdapter().getItemCount());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCategoriesStillLoad() {
        MainActivity main = loginAsOwner();
        // Every token the owner holds after login is expired, so the Discover request has to go
        // through a refresh to succeed.
        List<String> before = backend.tokensOf(OWNER_ID);
        for (String token : before) backend.expire(token);
        tapDiscover(main);
        assertEquals(3, grid(main).getAdapter().getItemCount());
        // Passes only if the owner now holds a token that was not among the expired ones, that is,
        // one issued by the refresh.
        assertFalse(before.containsAll(backend.tokensOf(OWNER_ID)));
    }

    @Test
    public void withoutActiveDealsTheOffersStripIsHidden() {
        // Setting each deal's status to "0" leaves no active deal, so the strip and its viewAll
        // link should both be hidden.
        for (JsonElement e : backend.list("business_listings"))
            if (e.getAsJsonObject().has("deal")) e.getAsJsonObject().getAsJsonObject("deal").addProperty("status", "0");
        MainActivity main = openDiscover();
        assertEquals(View.GONE, content(main).getView().findViewById(R.id.dealsRecyclerView).getVisibility());
        assertEquals(View.GONE, content(main).getView().findViewById(R.id.viewAll).getVisibility());
    }

    @Test
    public void categoryListsItsListingsOfTheUsersCommunity() {
        MainActivity main = openDiscover();
        RecyclerView list = openCategory(main, "Restaurants");
        assertTrue(content(main) instanceof BusinessListingsFragment);
        List<View> rows = boundRows(list);
        // the ad row, then the community's two restaurants (not the other community's cafe)
        assertEquals(3, rows.size());
        assertEquals("Nile Grill", text(rows.get(1), R.id.title));
        assertEquals("Olive Kitchen", text(rows.get(2), R.id.title));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.featured).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.offers).getVisibility());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.newItems).getVisibility());
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.offers).getVisibility());
        // Nile Grill is seeded as already favourited by the owner, so its row offers removal while
        // Olive Kitchen's offers adding.
        assertEquals(main.getString(R.string.business_favorite_remove), text(rows.get(1), R.id.favoriteText));
        assertEquals(main.getString(R.string.business_favorite), text(rows.get(2), R.id.favoriteText));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        JsonArray all = backend.list("business_listings");
        // The second stored listing is used as the template; its copies land in Restaurants,
        // giving 2 seeded plus 11 copies, 13 in all.
        JsonObject template = all.get(1).getAsJsonObject();
        for (int i = 1; i <= 11; i++) {
            JsonObject l = template.deepCopy();
            // The %02d format yields two-digit suffixes 01 to 11, so each copy has a distinct id
            // of the same length.
            l.addProperty("_id", String.format("5f1a000000000000000520%02d", i));
            l.addProperty("title", "Stall " + i);
            all.add(l);
        }
        MainActivity main = openDiscover();
        RecyclerView list = openCategory(main, "Restaurants");
        // The first page holds 10 of the 13 restaurants, plus the ad row, giving 11 items.
        assertEquals(11, list.getAdapter().getItemCount()); // the ad and a page of ten
        // Running the looper first lets the first page lay out, so the scroll can reach the list's
        // end.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.scrollBy(0, 100000);
        // The remaining 3 restaurants are appended, making 13 listings plus the ad, which is 14.
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 14);
        List<String> titles = new ArrayList<>();
        // subList starts at 1 to skip the ad row.
        for (View row : boundRows(list).subList(1, 14)) titles.add(text(row, R.id.title));
        assertEquals(List.of("Nile Grill", "Olive Kitchen", "Stall 1", "Stall 2", "Stall 3", "Stall 4", "Stall 5", "Stall 6",
                "Stall 7", "Stall 8", "Stall 9", "Stall 10", "Stall 11"), titles); // the next page follows the first
    }

    @Test
    public void listingDetailsShowTheListingItsDealTermsWebsiteAndPhones() {
        MainActivity main = openDiscover();
        RecyclerView list = openCategory(main, "Restaurants");
        // Row 1 is Nile Grill, the first restaurant after the ad.
        boundRows(list).get(1).findViewById(R.id.content_item).performClick();
        BusinessListingDetails details = next();
        waitUntil("the details", () -> "Nile Grill".equals(((TextView) details.findViewById(R.id.businessTitle)).getText().toString()));
        List<String> texts = texts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("Grilled fish and meat by the river", "Main Gate Plaza, shop 4",
                "Sat - Thu", "12:00 - 23:00")));
        assertEquals(View.VISIBLE, details.findViewById(R.id.offersAndDealsView).getVisibility());

        details.findViewById(R.id.visitWebSite).performClick();
        // The website button starts a VIEW intent whose data is the listing's stored website.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://nile-grill.example.com", web.getDataString());

        details.findViewById(R.id.phone).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView phones = dialog.findViewById(R.id.phonesList);
        // Nile Grill is seeded with three phone numbers; tapping item 1 should dial the second.
        assertEquals(3, phones.getAdapter().getCount());
        shadowOf(phones).performItemClick(1);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // endsWith leaves room for the scheme prefix on the dial intent's data string.
        assertTrue(dial.getDataString(), dial.getDataString().endsWith("0221110002"));

        details.findViewById(R.id.termsAndConditions).performClick();
        TermsAndConidtionsActivity terms = next();
        assertTrue(texts(terms).contains("Valid on dine-in orders only, not with other offers."));
    }

    @Test
    public void listingWithoutWebsiteOrDealKeepsThoseHidden() {
        MainActivity main = openDiscover();
        RecyclerView list = openCategory(main, "Restaurants");
        // Row 2 is Olive Kitchen, seeded with no website, location or deal; its buttons stay
        // present but disabled, while the deal view is gone.
        boundRows(list).get(2).findViewById(R.id.content_item).performClick();
        BusinessListingDetails details = next();
        waitUntil("the details", () -> "Olive Kitchen".equals(((TextView) details.findViewById(R.id.businessTitle)).getText().toString()));
        assertFalse(details.findViewById(R.id.visitWebSite).isEnabled());
        assertFalse(details.findViewById(R.id.location).isEnabled());
        assertEquals(View.GONE, details.findViewById(R.id.offersAndDealsView).getVisibility());
    }

    @Test
    public void favouriteTogglesFromTheListAndFromTheDetails() {
        MainActivity main = openDiscover();
        RecyclerView list = openCategory(main, "Restaurants");
        // Olive Kitchen starts out not favourited, so this click adds it. The wait needs both the
        // backend change and the row's relabelled text.
        boundRows(list).get(2).findViewById(R.id.favorite).performClick();
        waitUntil("the favourite", () -> favouritesOfOwner().contains("Olive Kitchen")
                && main.getString(R.string.business_favorite_remove).equals(text(boundRows(list).get(2), R.id.favoriteText)));

        boundRows(list).get(1).findViewById(R.id.content_item).performClick();
        BusinessListingDetails details = next();
        waitUntil("the details", () -> "Nile Grill".equals(((TextView) details.findViewById(R.id.businessTitle)).getText().toString()));
        // Nile Grill starts out favourited, so the first click removes it and the second adds it
        // back. Each step is checked against both the backend and the latest toast text.
        details.findViewById(R.id.addFavorite).performClick();
        waitUntil("the removal", () -> !favouritesOfOwner().contains("Nile Grill")
                && details.getString(R.string.community_favorite_remove_success).equals(ShadowToast.getTextOfLatestToast()));
        details.findViewById(R.id.addFavorite).performClick();
        waitUntil("the favourite again", () -> favouritesOfOwner().contains("Nile Grill")
                && details.getString(R.string.community_favorite_add_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void favouritesScreenListsThemAndDropsARemovedOne() {
        MainActivity main = openDiscover();
        main.findViewById(R.id.favorite).performClick();
        BusinessListingFavoriteActivity favourites = next();
        RecyclerView list = favourites.findViewById(R.id.my_recycler_view);
        waitUntil("the favourites", () -> list.getAdapter() != null);
        List<View> rows = boundRows(list);
        // Row 0 is not a listing. Rows 1 and 2 are the owner's two seeded favourites.
        assertEquals(3, rows.size());
        assertEquals("Nile Grill", text(rows.get(1), R.id.title));
        assertEquals("Care Pharmacy", text(rows.get(2), R.id.title));

        rows.get(1).findViewById(R.id.favorite).performClick();
        // Unfavouriting from this screen drops the row, taking the item count from 3 to 2.
        waitUntil("the removal", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Care Pharmacy"), favouritesOfOwner());
        View care = boundRows(list).get(1);
        assertEquals("Care Pharmacy", text(care, R.id.title));
        // the row left behind calls its own number
        care.findViewById(R.id.phone).performClick();
        ListView phones = ShadowDialog.getLatestDialog().findViewById(R.id.phonesList);
        // A single number, the pharmacy's, shows that the remaining row's phone button is bound to
        // its own listing and not to the removed one.
        assertEquals("0221130001", phones.getAdapter().getItem(0));
        assertEquals(1, phones.getAdapter().getCount());
    }

    @Test
    public void noFavouritesShowsTheEmptyText() {
        // Emptying every favorited_by array leaves the owner with no favourites, so the screen
        // should show its empty-text layout.
        for (JsonElement e : backend.list("business_listings")) e.getAsJsonObject().add("favorited_by", new JsonArray());
        MainActivity main = openDiscover();
        main.findViewById(R.id.favorite).performClick();
        BusinessListingFavoriteActivity favourites = next();
        waitUntil("the empty text", () -> favourites.findViewById(R.id.text_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void offersListsTheDealsAndOpensTheirListing() {
        MainActivity main = openDiscover();
        // viewAll sits next to the deals strip; the click swaps in OffersFragment, and idling the
        // looper lets that transaction run.
        content(main).getView().findViewById(R.id.viewAll).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof OffersFragment);
        RecyclerView list = content(main).getView().findViewById(R.id.recyclerView);
        waitUntil("the deals", () -> list.getAdapter() != null);
        List<View> rows = boundRows(list);
        assertEquals(2, rows.size());
        rows.get(1).performClick();
        BusinessListingDetails details = next();
        // Row 1 is the pharmacy's deal, so the details screen must be started with that listing's
        // id.
        assertEquals(CARE, details.getIntent().getStringExtra("post_id"));
        waitUntil("the details", () -> "Care Pharmacy".equals(((TextView) details.findViewById(R.id.businessTitle)).getText().toString()));
    }

    // A listing with an empty logo and no pictures still enables its website and location and shows its deal
    @Test
    public void listingWithoutLogoOrPicturesStillShowsItsLinksAndDeal() {
        JsonObject nile = backend.get("business_listings", "5f1a00000000000000051001");
        // Blanking the 300px logo and clearing the images array only changes the pictures; the
        // website, location and deal data stay as seeded.
        nile.getAsJsonObject("logo").addProperty("resized_300", "");
        nile.add("images", new JsonArray());
        MainActivity main = openDiscover();
        boundRows(openCategory(main, "Restaurants")).get(1).findViewById(R.id.content_item).performClick();
        BusinessListingDetails details = next();
        waitUntil("the details", () -> "Nile Grill".equals(((TextView) details.findViewById(R.id.businessTitle)).getText().toString()));
        assertTrue("website enabled", details.findViewById(R.id.visitWebSite).isEnabled());
        assertTrue("location enabled", details.findViewById(R.id.location).isEnabled());
        assertEquals(View.VISIBLE, details.findViewById(R.id.offersAndDealsView).getVisibility());
    }
}
