/*
 * Robolectric tests drive HomePage and HomeSearch through clicks, menu items and typing, against a
 * test server that setUp starts with Yangon, Myanmar as the chosen city. Most tests build HomePage
 * through home(), wait with later or waitFor until views have loaded, act on one view, then check
 * either the intent of the next started activity or the fragment in R.id.mainframe. Search state
 * kept in static Utils fields is reset before and after each test, so one test cannot steer the
 * next. withText, position and row find views and list rows by their visible text, and SearchTest
 * uses them too.
 */
package com.velvonia.activity;

import static com.velvonia.activity.TestSupport.later;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.resetSearchState;
import static com.velvonia.activity.TestSupport.shown;
import static com.velvonia.activity.TestSupport.touch;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonia.activity.fragment.CollectionFragment;
import com.velvonia.activity.fragment.FeedFragment;
import com.velvonia.activity.fragment.HomeFragment;
import com.velvonia.activity.fragment.ProfileFragment;
import com.velvonia.activity.ui.Bookmark;
import com.velvonia.activity.ui.CheckIn;
import com.velvonia.activity.ui.FilterPageNew;
import com.velvonia.activity.ui.HomePage;
import com.velvonia.activity.ui.HomeSearch;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.NominationDetailActivity;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.SearchListing;
import com.velvonia.activity.ui.SelectLocation;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

/** The main screen: its tabs, plus panel and menu; the Home tab's sections, tiles and search; HomeSearch. */
@RunWith(AppTestRunner.class)
public class HomeTest {
    /**
     * City and country passed to chooseCity; YANGON is also the text the location bar must show
     * and the city named in HomeSearch's "All places in" label.
     */
    static final String YANGON = "Yangon", COUNTRY = "Myanmar (Burma)";

    @Before
    public void setUp() {
        // The server starts before anything else so the pages each test builds have data to load.
        TestSupport.startServer();
        // Clears any search state a previous test, of this or another class, left in the static
        // Utils fields before the city is chosen.
        resetSearchState();
        TestSupport.chooseCity(YANGON, COUNTRY);
    }

    /** Leaves no search state in Utils for the next test (of any class). */
    @After
    public void tearDown() {
        resetSearchState();
        // A static flag, so it is reset here as well and cannot carry from one test to the next.
        Utils.mPickerFromHome = false;
    }

    /**
     * Builds HomePage through create, start and resume, then waits 600 ms via later so the first
     * tab and its sections have started loading before the caller reads any views.
     */
    private static HomePage home() {
        HomePage page = Robolectric.buildActivity(HomePage.class).setup().get();
        later(600);
        return page;
    }

    /**
     * Gives a pending fragment switch 50 ms via later before reading the fragment in
     * R.id.mainframe; every tab check goes through here.
     */
    private static Fragment tab(HomePage page) {
        later(50);
        return page.getSupportFragmentManager().findFragmentById(R.id.mainframe);
    }

    /** The cards of a home section once it has loaded. */
    private static ViewGroup cards(HomePage page, int section) {
        // A section counts as loaded only when it is shown and holds more than one child. Only
        // then is its horizontal1 row, which holds the cards, looked up and returned.
        waitFor(() -> shown(page.findViewById(section)) && ((ViewGroup) page.findViewById(section)).getChildCount() > 1);
        return (ViewGroup) page.findViewById(section).findViewById(R.id.horizontal1);
    }

    /**
     * Each bottom-bar button swaps the fragment in the main frame. The last click goes back to
     * Home, so switching is checked in both directions.
     */
    @Test
    public void bottomTabsOpenTheirFragments() {
        HomePage page = home();
        assertTrue(tab(page) instanceof HomeFragment);
        page.findViewById(R.id.feed_lay).performClick();
        assertTrue(tab(page) instanceof FeedFragment);
        page.findViewById(R.id.collection_lay).performClick();
        assertTrue(tab(page) instanceof CollectionFragment);
        page.findViewById(R.id.profile_lay).performClick();
        assertTrue(tab(page) instanceof ProfileFragment);
        page.findViewById(R.id.home_lay).performClick();
        assertTrue(tab(page) instanceof HomeFragment);
    }

    /**
     * invalidateOptionsMenu makes the menu be prepared again while Feed is showing. The feed title
     * must stay visible and the location bar hidden afterwards.
     */
    @Test
    public void feedTabKeepsItsToolbarWhenTheMenuIsPreparedAgain() {
        HomePage page = home();
        page.findViewById(R.id.feed_lay).performClick();
        page.invalidateOptionsMenu();
        later(50);
        assertTrue(shown(page.findViewById(R.id.feed_txt)));
        assertTrue(!shown(page.findViewById(R.id.location_lay)));
    }

    /**
     * Signed out, adding a review starts LaunchActivity and the panel closes. After signing in,
     * the same panel's check-in entry opens CheckIn with type "1".
     */
    @Test
    public void plusPanelOpensAndNeedsASignIn() {
        HomePage page = home();
        page.findViewById(R.id.plus_lay).performClick();
        // Gives the panel 600 ms to open before its content is checked.
        later(600);
        assertTrue(shown(page.findViewById(R.id.plus_content_lay)));
        page.findViewById(R.id.add_review_lay).performClick();
        assertEquals(LaunchActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        later(600);
        assertTrue(!shown(page.findViewById(R.id.plus_content_lay)));

        // The page is not rebuilt after signing in, so the check-in click below runs on the same
        // HomePage instance.
        TestSupport.signIn("584d2a9c1e7f3b5a8c0d0001", "seed-session-aung", "aung@velvonia.example", "Aung Ko Ko");
        page.findViewById(R.id.plus_lay).performClick();
        later(600);
        page.findViewById(R.id.add_checkin_lay).performClick();
        Intent checkIn = nextStarted(page);
        assertEquals(CheckIn.class.getName(), checkIn.getComponent().getClassName());
        assertEquals("1", checkIn.getStringExtra("type"));
    }

    /**
     * Each menu item is clicked through the Robolectric shadow and the intent it started is
     * checked in turn. The language item starts nothing to check, so the stored "isEnglish"
     * preference is read instead and must be "false" after the switch.
     */
    @Test
    public void toolbarMenuOpensItsScreensAndSwitchesLanguage() {
        HomePage page = home();
        shadowOf(page).clickMenuItem(R.id.search);
        assertEquals(HomeSearch.class.getName(), nextStarted(page).getComponent().getClassName());
        shadowOf(page).clickMenuItem(R.id.bookmark);
        assertEquals(Bookmark.class.getName(), nextStarted(page).getComponent().getClassName());
        shadowOf(page).clickMenuItem(R.id.create_collection);
        assertEquals("create", nextStarted(page).getStringExtra("type"));
        shadowOf(page).clickMenuItem(R.id.language);
        assertEquals("false", PrefUtil.getData1("isEnglish", page));
    }

    /**
     * Back from the Feed tab returns to Home instead of leaving; a second back on Home finishes
     * the activity.
     */
    @Test
    public void locationBarOpensTheLocationPickerAndBackLeavesFromHome() {
        HomePage page = home();
        assertEquals(YANGON, ((TextView) page.findViewById(R.id.current_location)).getText().toString());
        page.findViewById(R.id.location_lay).performClick();
        assertEquals(SelectLocation.class.getName(), nextStarted(page).getComponent().getClassName());

        page.findViewById(R.id.feed_lay).performClick();
        page.onBackPressed();
        assertTrue(tab(page) instanceof HomeFragment);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /**
     * A full round trip through SelectLocation: pick Mandalay, then the refilled list's first row,
     * which starts HomePage again. The new page must show Mandalay, and its meal row must hold a
     * Mandalay place but not the Yangon tea house.
     */
    @Test
    public void aCityPickedFromTheLocationBarBringsHomeBackWithItsSections() {
        HomePage page = home();
        page.findViewById(R.id.location_lay).performClick();
        // The picker is built from the intent HomePage started, just as the app opens it.
        SelectLocation picker = Robolectric.buildActivity(SelectLocation.class, nextStarted(page)).setup().get();
        ListView cities = picker.findViewById(R.id.location_list);
        // The city list may not be filled yet, so the test waits for an adapter with a Mandalay
        // row before clicking it.
        waitFor(() -> cities.getAdapter() != null && position(cities, "Mandalay") >= 0);
        cities.performItemClick(null, position(cities, "Mandalay"), 0);
        // After the first click the list is refilled for the chosen city, and position 0 must then
        // read "All of Mandalay".
        waitFor(() -> cities.getAdapter() != null && position(cities, "All of Mandalay") == 0);
        cities.performItemClick(null, 0, 0);
        Intent back = nextStarted(picker);
        assertEquals(HomePage.class.getName(), back.getComponent().getClassName());
        // Builds the new HomePage from the intent the picker started, so it receives whatever that
        // intent carries.
        HomePage again = Robolectric.buildActivity(HomePage.class, back).setup().get();
        later(600);
        assertEquals("Mandalay", ((TextView) again.findViewById(R.id.current_location)).getText().toString());
        ViewGroup meals = cards(again, R.id.meal_item);
        assertNotNull(withText(meals, "Mandalay Hill Coffee"));
        assertEquals(null, withText(meals, "Golden Lotus Tea House"));
    }

    /**
     * The first meal card's tag must equal the "id" extra passed to RestaurantDetails. The
     * breakfast row must list the tea house but not the rooftop place.
     */
    @Test
    public void homeShowsTheCitySectionsAndACardOpensTheRestaurant() {
        HomePage page = home();
        ViewGroup meals = cards(page, R.id.meal_item);
        assertTrue(meals.getChildCount() > 0);
        View card = meals.getChildAt(0);
        card.performClick();
        Intent open = nextStarted(page);
        assertEquals(RestaurantDetails.class.getName(), open.getComponent().getClassName());
        assertEquals(card.getTag(), open.getStringExtra("id"));
        // the breakfast row holds only the city's breakfast places
        ViewGroup breakfast = cards(page, R.id.breakfast_spoatlay);
        assertNotNull(withText(breakfast, "Golden Lotus Tea House"));
        assertEquals(null, withText(breakfast, "Inya Lake Rooftop"));
    }

    /**
     * The breakfast section's see-more opens SearchListing with one feature id preset. The meal
     * section's see-more opens FilterPageNew instead.
     */
    @Test
    public void seeMoreOpensTheListingWithTheSectionsPreset() {
        HomePage page = home();
        cards(page, R.id.breakfast_spoatlay);
        page.findViewById(R.id.breakfast_spoatlay).findViewById(R.id.seemoreLay).performClick();
        assertEquals(SearchListing.class.getName(), nextStarted(page).getComponent().getClassName());
        // The preset is read from the static list Utils.mFeaturesSelect rather than from the
        // started intent.
        assertEquals("58271d2788c3ff5d0518c465", Utils.mFeaturesSelect.get(0));

        page.findViewById(R.id.meal_item).findViewById(R.id.seemoreLay).performClick();
        assertEquals(FilterPageNew.class.getName(), nextStarted(page).getComponent().getClassName());
    }

    /**
     * Both see-more listings are compared as sets, so the order the rows appear in does not
     * matter.
     */
    @Test
    public void seeMoreListsThePromotionPlacesAndTheCoffeePlaces() {
        HomePage page = home();
        waitFor(() -> shown(page.findViewById(R.id.promotionlay).findViewById(R.id.seemoreLay)));
        page.findViewById(R.id.promotionlay).findViewById(R.id.seemoreLay).performClick();
        SearchListing promotions = SearchTest.listing(nextStarted(page));
        assertEquals(new HashSet<>(Arrays.asList("Strand Street Espresso", "Inya Lake Rooftop")), new HashSet<>(SearchTest.names(promotions)));
        // The test goes back from the promotions listing before using the home page again, then
        // waits for the coffee section to load its cards.
        promotions.onBackPressed();
        cards(page, R.id.coffeelay);
        page.findViewById(R.id.coffeelay).findViewById(R.id.seemoreLay).performClick();
        SearchListing coffee = SearchTest.listing(nextStarted(page));
        assertEquals(new HashSet<>(Arrays.asList("Strand Street Espresso", "Shwe Mya Dessert Parlour")), new HashSet<>(SearchTest.names(coffee)));
    }

    /**
     * Tiles are found by tag, which holds the tile's label. Delivery opens SearchListing with the
     * feature's id and records "Delivery" in Utils.mFeatureClickBtn. Promotions starts no activity
     * and switches the page to the Feed tab.
     */
    @Test
    public void featureTilesOpenTheListingOrThePromotions() {
        HomePage page = home();
        waitFor(() -> page.findViewById(R.id.quick_search_new).findViewWithTag("Delivery") != null);
        page.findViewById(R.id.quick_search_new).findViewWithTag("Delivery").performClick();
        Intent delivery = nextStarted(page);
        assertEquals(SearchListing.class.getName(), delivery.getComponent().getClassName());
        assertEquals("58271de588c3ff5d0518c470", delivery.getStringExtra("id"));
        assertEquals("Delivery", Utils.mFeatureClickBtn);

        page.findViewById(R.id.quick_search_new).findViewWithTag("Promotions").performClick();
        assertTrue(tab(page) instanceof FeedFragment);
    }

    /**
     * Signed in so the recently viewed list has entries. Touching the box shows that list in the
     * drop-down. Typing then fills a second list, and a row there opens the restaurant by its id.
     */
    @Test
    public void searchBoxShowsRecentlyViewedAndTypeAhead() {
        TestSupport.signIn("584d2a9c1e7f3b5a8c0d0001", "seed-session-aung", "aung@velvonia.example", "Aung Ko Ko");
        HomePage page = home();
        EditText box = page.findViewById(R.id.search_edt);
        ListView recent = page.findViewById(R.id.restaurant_list);
        // The box is touched only after the recently viewed list has its adapter, so the drop-down
        // has rows to show.
        waitFor(() -> recent.getAdapter() != null);
        touch(box); // the press and the lift
        assertTrue(shown(page.findViewById(R.id.search_dropdown)));
        assertNotNull(row(recent, "Strand Street Espresso"));

        box.setText("mohinga");
        // Gives the type-ahead 600 ms after typing before its list is read.
        later(600);
        ListView found = page.findViewById(R.id.search_listview);
        waitFor(() -> found.getAdapter() != null);
        row(found, "Mohinga Corner").performClick();
        Intent open = nextStarted(page);
        assertEquals(RestaurantDetails.class.getName(), open.getComponent().getClassName());
        assertEquals("583b1c2e9a4f3b2d1c0e0005", open.getStringExtra("id"));
    }

    /**
     * Signed out, the banner starts LaunchActivity. A newly made account is then signed in, and a
     * freshly built HomePage must open NominationDetailActivity from its fav_txt view.
     */
    @Test
    public void nominateBannerNeedsASignInThenOpensTheNomination() throws Exception {
        HomePage page = home();
        page.findViewById(R.id.nominate_view).performClick();
        assertEquals(LaunchActivity.class.getName(), nextStarted(page).getComponent().getClassName());

        TestSupport.account("Test Five", null).signIn();
        HomePage signedIn = home();
        signedIn.findViewById(R.id.fav_txt).performClick();
        assertEquals(NominationDetailActivity.class.getName(), nextStarted(signedIn).getComponent().getClassName());
    }

    @Test
    public void offlineHomeShowsTheRetryPanelThatLoadsTheSections() {
        // The real active network info is kept so it can be put back later. With none set, home
        // must show the no-network panel and hide the meal section.
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomePage page = home();
        assertTrue(shown(page.findViewById(R.id.no_network_lay)));
        assertTrue(!shown(page.findViewById(R.id.meal_item)));

        // Restoring the kept network and tapping refresh must hide the panel and load the meal
        // cards.
        shadowOf(cm).setActiveNetworkInfo(online);
        page.findViewById(R.id.refresh_img).performClick();
        assertTrue(!shown(page.findViewById(R.id.no_network_lay)));
        assertTrue(cards(page, R.id.meal_item).getChildCount() > 0);
    }

    // ---- HomeSearch ----

    /** HomeSearch as the app opens it: from HomePage's search menu item. */
    private static HomeSearch homeSearch() {
        // Goes through the menu so HomeSearch receives the intent HomePage builds, not an empty
        // one.
        HomePage page = home();
        shadowOf(page).clickMenuItem(R.id.search);
        return TestSupport.start(HomeSearch.class, nextStarted(page));
    }

    @Test
    public void homeSearchListsRecentlyViewedPlaces() {
        TestSupport.signIn("584d2a9c1e7f3b5a8c0d0001", "seed-session-aung", "aung@velvonia.example", "Aung Ko Ko");
        HomeSearch search = homeSearch();
        ListView viewed = search.findViewById(R.id.viewed_list);
        waitFor(() -> viewed.getAdapter() != null);
        row(viewed, "Inya Lake Rooftop").performClick();
        assertEquals("583b1c2e9a4f3b2d1c0e0004", nextStarted(search).getStringExtra("id"));
    }

    @Test
    public void homeSearchSaysWhenNothingMatchesAndTypeAheadOfACuisineSearchesIt() {
        HomeSearch search = homeSearch();
        ((EditText) search.findViewById(R.id.search_edt)).setText("zzqx");
        waitFor(() -> shown(search.findViewById(R.id.no_sresult_lay)));
        assertTrue(!shown(search.findViewById(R.id.search_list)));

        ((EditText) search.findViewById(R.id.search_edt)).setText("coffee");
        ListView found = search.findViewById(R.id.search_list);
        // Waits until the list is shown, has an adapter and contains the Coffee row before that
        // row is built.
        waitFor(() -> shown(found) && found.getAdapter() != null && position(found, "Coffee") >= 0);
        View coffee = row(found, "Coffee");
        assertEquals("cuisine", ((TextView) coffee.findViewById(R.id.type_name)).getText().toString());
        coffee.performClick();
        assertEquals(SearchListing.class.getName(), nextStarted(search).getComponent().getClassName());
        assertEquals("582af7403662f17471dfbf84", Utils.mCusineId);
    }

    @Test
    public void homeSearchAllPlacesInTheCityOpensTheListing() {
        HomeSearch search = homeSearch();
        TextView all = search.findViewById(R.id.all_places);
        assertEquals("All places in Yangon", all.getText().toString());
        all.performClick();
        assertEquals("HomeSearch", nextStarted(search).getStringExtra("from"));
    }

    // ---- shared by SearchTest ----

    /** The view under root whose text is exactly the given text, or null. */
    static View withText(View root, String text) {
        // Depth-first search: the root is checked first, then each child's subtree in index order,
        // and the first match in that order is returned. The match must be exact and
        // case-sensitive, so "Coffee" does not match "Coffee shop".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The position of the list's row that shows the text, or -1. */
    static int position(ListView list, String text) {
        // Each row is built fresh with getView(i, null, list), so rows that are off screen are
        // searched too, and the first matching index wins. The adapter is read without a null
        // check, so callers wait for it to be set first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (withText(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The row view (as the adapter builds it, with its listeners) that shows the text, or null. */
    static View row(ListView list, String text) {
        // Builds the row a second time rather than keeping the one used by position, so the caller
        // gets a view with the adapter's listeners attached. A position of -1 gives null.
        int i = position(list, text);
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }
}
