/*
 * Exercises a restaurant's page: opening it from search, the details and counts it shows, the
 * intents its links fire, the bookmark and been-there toggles, and how a guest or a stale session
 * is handled. setUp must run before any helper, because it starts the server and signs in the user
 * whose id and email the checks use. The static helpers open, click, images and counts, and the
 * restaurant ids, are also used by RestaurantScreensTest. Expected counts are computed from the
 * server's stored activities, so they stay right however many activities earlier tests left
 * behind.
 */
package com.velvonia.activity;

import static com.velvonia.activity.TestSupport.app;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.shown;
import static com.velvonia.activity.TestSupport.snack;
import static com.velvonia.activity.TestSupport.start;
import static com.velvonia.activity.TestSupport.stored;
import static com.velvonia.activity.TestSupport.text;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.SearchListing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;

/** A restaurant's page (RestaurantDetails) and the screens it opens. */
@RunWith(AppTestRunner.class)
public class RestaurantTest {
    /** Inya Lake Rooftop: takes table bookings, has a promotion, a review with two photos and a menu picture. */
    static final String ROOFTOP = "583b1c2e9a4f3b2d1c0e0004";
    /** Golden Lotus Tea House: delivers (online order). */
    static final String LOTUS = "583b1c2e9a4f3b2d1c0e0001";

    /**
     * The signed-up user of the current test, set by setUp and read by mine and by
     * RestaurantScreensTest.
     */
    String userId, email;

    @Before
    public void setUp() throws Exception {
        // the app's AsyncTasks run where they are started, so no other test's task can hold them up
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.startServer();
        TestSupport.chooseCity("Yangon", "Myanmar");
        // a new user for each test, made through the app's sign-up call
        TestSupport.Account a = TestSupport.account("Diner", "Yangon");
        userId = a.id;
        email = a.email;
        a.signIn();
    }

    /**
     * Starts the page for the given restaurant id and waits until details_lay is visible, meaning
     * the details have loaded.
     */
    static RestaurantDetails open(String id) {
        RestaurantDetails a = start(RestaurantDetails.class, new Intent().putExtra("id", id));
        waitFor(() -> shown(a.findViewById(R.id.details_lay)));
        return a;
    }

    /**
     * Taps the view and returns the intent it fired, without starting it. When the tap starts
     * nothing, callers get whatever nextStarted returns.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return nextStarted(a);
    }

    /** How many acts of the type users made on the restaurant, and how many images their posts hold. */
    static int acts(String restaurantId, String type) {
        // The type is matched as a regular expression, so "reviews" matches exactly and "a|b"
        // matches either.
        return (int) stored("activities", "restaurantId", restaurantId).stream().filter(x -> x.optString("type").matches(type)).count();
    }

    static int images(String restaurantId) {
        // Only the four post types are counted, and only those with an "imgs" key. A review with
        // two images and a check-in without any give 2.
        return stored("activities", "restaurantId", restaurantId).stream()
                .filter(x -> x.optString("type").matches("reviews|checkin|beenthere|photos") && x.has("imgs"))
                .mapToInt(x -> x.optJSONArray("imgs").length()).sum();
    }

    static String counts(String restaurantId) {
        // Builds the expected res_counts text, such as "3 reviews • 1 bookmarks • 0 been there",
        // from the store as it is at the moment of the call.
        return acts(restaurantId, "reviews") + " reviews • " + acts(restaurantId, "bookmark") + " bookmarks • "
                + acts(restaurantId, "beenthere") + " been there";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSearchResultOpensTheRestaurantWithDetailsPhotosPromotionsAndLinks() {
        // Clears search state left by earlier tests so the listing starts from its default query.
        TestSupport.resetSearchState();
        SearchListing search = start(SearchListing.class, new Intent());
        ListView results = (ListView) search.findViewById(R.id.search_list);
        waitFor(() -> results.getAdapter() != null);
        int row = 0;
        // Scans the rows until the restaurant's name; this assumes it is among the results.
        while (!"Inya Lake Rooftop".equals(((HashMap<String, String>) results.getAdapter().getItem(row)).get("name"))) {
            row++;
        }
        results.getAdapter().getView(row, null, results).performClick();
        // The row's tap fires the page intent, which is started here.
        RestaurantDetails a = start(RestaurantDetails.class, nextStarted(search));
        waitFor(() -> shown(a.findViewById(R.id.details_lay)));
        assertEquals("Inya Lake Rooftop", text(a, R.id.res_name));
        assertEquals("Kamayut, Yangon", text(a, R.id.res_location));
        assertEquals(counts(ROOFTOP), text(a, R.id.res_counts));
        assertEquals("Thai, Seafood, BBQ", text(a, R.id.res_cuisines));
        // the cover, three seeded photos and the images of the users' posts (two in the seeded review)
        assertEquals(4 + images(ROOFTOP), ((ViewPager) a.findViewById(R.id.photo_pager)).getAdapter().getCount());
        // The restaurant has one promotion.
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.promotion_list)).getAdapter().getItemCount());
        assertTrue(shown(a.findViewById(R.id.book_table_lay)));
        // This restaurant takes bookings but offers no online ordering; the Lotus test checks the
        // opposite.
        assertTrue(!shown(a.findViewById(R.id.order_online_lay)));
        assertEquals(ROOFTOP, click(a, R.id.reviews_lay).getStringExtra("id"));
        assertEquals(ROOFTOP, click(a, R.id.report_error_lay).getStringExtra("id"));
    }

    @Test
    public void openingARestaurantPutsItFirstInRecentlyViewed() {
        // Opening the page records the visit; nothing else is done with the page.
        open(LOTUS);
        Activity recent = start(com.velvonia.activity.ui.RecentlyViewedShop.class, new Intent());
        ListView list = (ListView) recent.findViewById(R.id.viewed_list);
        // Waits for more than one row, so the list holds this visit as well as older entries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(0, null, list);
        // The restaurant just opened is the first row.
        assertEquals("Golden Lotus Tea House", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void mapCallShareBookmarkAndBeenThere() {
        RestaurantDetails a = open(ROOFTOP);
        Intent map = click(a, R.id.map_lay);
        // The map intent carries the coordinates as strings.
        assertEquals("16.8302", map.getStringExtra("lat"));
        assertEquals("Inya Lake Rooftop", map.getStringExtra("outlet_name"));
        assertEquals("tel:+95 1 662 857", click(a, R.id.call_lay).getData().toString());
        // The share intent is wrapped in a chooser, so the text is read from the inner intent.
        Intent share = click(a, R.id.share_lay).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Inya Lake Rooftop"));

        a.findViewById(R.id.bookmark_lay).performClick();
        // The label flips once the server accepts the bookmark; the counts are then compared to
        // the store.
        waitFor(() -> text(a, R.id.bookmark_txt).equals("Bookmarked"));
        assertEquals(counts(ROOFTOP), text(a, R.id.res_counts));
        a.findViewById(R.id.beenhere_lay).performClick();
        // Waits for both the stored been-there and the displayed counts, since the label updates
        // only after the request answers.
        waitFor(() -> mine("beenthere") == 1 && text(a, R.id.res_counts).equals(counts(ROOFTOP)));
        assertEquals(1, mine("bookmark"));
        // Tapping each toggle again takes it back, and both stored counts return to 0.
        a.findViewById(R.id.bookmark_lay).performClick();
        waitFor(() -> text(a, R.id.bookmark_txt).equals("Bookmark"));
        a.findViewById(R.id.beenhere_lay).performClick();
        waitFor(() -> mine("beenthere") == 0 && text(a, R.id.res_counts).equals(counts(ROOFTOP)));
        assertEquals(0, mine("bookmark"));
    }

    long mine(String type) {
        // Counts the current user's stored activities of exactly this type.
        return stored("activities", "userId", userId).stream().filter(x -> x.optString("type").equals(type)).count();
    }

    @Test
    public void linksOpenWriteReviewAddToCollectionAndOrderOnline() {
        RestaurantDetails a = open(LOTUS);
        Intent review = click(a, R.id.write_review_lay);
        // "new" tells the review screen to write a review rather than edit one.
        assertEquals("new", review.getStringExtra("type"));
        assertEquals(LOTUS, review.getStringExtra("id"));
        Intent collection = click(a, R.id.add_collection_lay);
        assertEquals("Golden Lotus Tea House", collection.getStringExtra("shop_name"));
        assertEquals(LOTUS, collection.getStringExtra("shop_id"));
        Intent order = click(a, R.id.order_online_lay);
        // The order screen is given the currency along with the restaurant id.
        assertEquals("MMK", order.getStringExtra("currency"));
        assertEquals(LOTUS, order.getStringExtra("id"));
        assertTrue(!shown(a.findViewById(R.id.book_table_lay)));
    }

    @Test
    public void aGuestIsSentToSignInAndAStaleSessionChangesNoBookmark() {
        // The id is kept because the guest sign-in below clears the session.
        String id = userId;
        // Empty values leave the app signed out, acting as a guest.
        TestSupport.signIn("", "", "", "");
        RestaurantDetails guest = open(ROOFTOP);
        // A guest's bookmark and review taps both go to the launch screen instead.
        assertEquals(LaunchActivity.class.getName(), click(guest, R.id.bookmark_lay).getComponent().getClassName());
        assertEquals(LaunchActivity.class.getName(), click(guest, R.id.write_review_lay).getComponent().getClassName());

        // The same user with a token the server rejects.
        TestSupport.signIn(id, "stale-token", email, "Diner");
        RestaurantDetails a = open(ROOFTOP);
        String counts = text(a, R.id.res_counts);
        a.findViewById(R.id.bookmark_lay).performClick();
        // The refusal shows a snackbar at once; neither the counts nor the label change.
        assertEquals("Session expired, please log in again", snack(a));
        assertEquals(counts, text(a, R.id.res_counts));
        assertEquals("Bookmark", text(a, R.id.bookmark_txt));
    }
}
