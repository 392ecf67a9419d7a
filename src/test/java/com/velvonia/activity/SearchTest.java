/*
 * Robolectric tests that drive the search listing, the filter page and its pickers, the per-result
 * actions and the lists they fill, and the two map screens, all against an in-process backend
 * started before each test. The activities share search state through static Utils fields such as
 * the sort type, the selected cuisines and features, the bookmark ids and the location fix, so
 * each test starts from reset state with Yangon chosen. Helpers build an activity, wait on its
 * asynchronous load with waitFor and later, then read the listing's adapter, whose items are
 * HashMap<String,String> rows keyed by "name", "_id" and similar. Tests that need other places
 * insert restaurants into backend.Store under a town name no other run uses.
 */
package com.velvonia.activity;

import static com.velvonia.activity.HomeTest.position;
import static com.velvonia.activity.HomeTest.row;
import static com.velvonia.activity.HomeTest.withText;
import static com.velvonia.activity.TestSupport.later;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.shown;
import static com.velvonia.activity.TestSupport.start;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.velvonia.activity.ui.BeenThere;
import com.velvonia.activity.ui.Bookmark;
import com.velvonia.activity.ui.CuisinesList;
import com.velvonia.activity.ui.EstablishmentType;
import com.velvonia.activity.ui.FilterPageNew;
import com.velvonia.activity.ui.HomePage;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.MapViewActivity;
import com.velvonia.activity.ui.RecentlyViewedShop;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.SearchListing;
import com.velvonia.activity.ui.SelectLocation;
import com.velvonia.activity.ui.ShopPhoto;
import com.velvonia.activity.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** SearchListing with its filters, the actions on a result, the lists they fill, and the map screen. */
@RunWith(AppTestRunner.class)
public class SearchTest {
    /**
     * The places expected in the Yangon data set; tests compare them as sets because the row order
     * depends on the sort in force, and use the array length as the full result count.
     */
    static final String[] YANGON_PLACES = {"Golden Lotus Tea House", "Strand Street Espresso",
            "Shwe Mya Dessert Parlour", "Inya Lake Rooftop", "Mohinga Corner"};

    @Before
    public void setUp() {
        // The backend must be running before any activity requests data; resetting the search
        // state and then choosing Yangon makes the plain listing return YANGON_PLACES.
        TestSupport.startServer();
        TestSupport.resetSearchState();
        TestSupport.chooseCity("Yangon", "Myanmar (Burma)");
    }

    /** Leaves no search state in Utils for the next test (of any class). */
    @After
    public void tearDown() {
        TestSupport.resetSearchState();
    }

    /** Starts the listing (from the given intent) and waits for its first page or its "no results" view. */
    static SearchListing listing(Intent intent) {
        // setup() runs create, start and resume, so the listing's first request has been sent by
        // the time get() returns.
        SearchListing s = Robolectric.buildActivity(SearchListing.class, intent).setup().get();
        // Either condition ends the wait, so a search with no results is covered as well as one
        // with results.
        waitFor(() -> ((ListView) s.findViewById(R.id.search_list)).getAdapter() != null
                || shown(s.findViewById(R.id.no_restaurant_lay)));
        // Lets work that was posted after the adapter appeared run before the caller inspects
        // rows.
        later(20);
        return s;
    }

    @SuppressWarnings("unchecked")
    static List<String> names(SearchListing s) {
        ListView list = s.findViewById(R.id.search_list);
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass, so a listing that never got an adapter yields an
        // empty list instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null items are skipped, so the returned size can be smaller than the adapter's
            // count.
            if (item != null) {
                out.add(((HashMap<String, String>) item).get("name"));
            }
        }
        return out;
    }

    /** The filter page as HomeFragment's filter icon opens it, once its options have loaded. */
    static ActivityController<FilterPageNew> filterPage() {
        // Sets the "from" extra to "HomeFragment" so the page opens as it does from that entry
        // point.
        ActivityController<FilterPageNew> c = Robolectric.buildActivity(FilterPageNew.class,
                new Intent().putExtra("from", "HomeFragment")).setup();
        FilterPageNew f = c.get();
        // The page is ready only when its progress view is hidden and both the feature list and
        // the restaurant tag list are shown.
        waitFor(() -> !shown(f.findViewById(R.id.progress_lay)) && shown(f.findViewById(R.id.featurelist_lay))
                && shown(f.findViewById(R.id.restaurant_lay)));
        return c;
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, String> idsToNames(SearchListing s) {
        ListView list = s.findViewById(R.id.search_list);
        HashMap<String, String> out = new HashMap<>();
        // Iterates up to the number of non-null names and reads the adapter item at the same
        // index. If two items share an "_id", the later one wins, which lets an opened intent's
        // "id" extra be mapped back to a row name.
        for (int i = 0; i < names(s).size(); i++) {
            HashMap<String, String> item = (HashMap<String, String>) list.getAdapter().getItem(i);
            out.put(item.get("_id"), item.get("name"));
        }
        return out;
    }

    /**
     * Shorthand for tests that never need the controller to pause and resume the page.
     */
    static FilterPageNew filters() {
        return filterPage().get();
    }

    /** Taps Apply and starts the listing it opens. */
    static SearchListing apply(FilterPageNew f) {
        f.findViewById(R.id.apply_btn).performClick();
        // Apply must close the filter page; nextStarted then returns the intent it launched, and
        // that intent starts the listing.
        assertTrue(f.isFinishing());
        return listing(nextStarted(f));
    }

    @Test
    public void listingShowsTheCityResultsAndPagesToTheEnd() {
        SearchListing s = listing(new Intent());
        // The first page must hold exactly the five Yangon places, whatever their order.
        assertEquals(new HashSet<>(Arrays.asList(YANGON_PLACES)), new HashSet<>(names(s)));
        ListView list = s.findViewById(R.id.search_list);
        // Selecting the last row scrolls to the end of the list, which is what asks the listing
        // for another page.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Each poll lets 20 ms of pending work run and then checks the flag the listing sets once
        // no further page remains.
        waitFor(() -> {
            later(20);
            return Utils.mLoadingFinished;
        });
        // After paging to the end the count is still five, so the extra load added no rows and no
        // duplicates.
        assertEquals(YANGON_PLACES.length, names(s).size());
    }

    @Test
    public void mapShowsEveryResultAndAMarkerOpensTheRestaurant() {
        SearchListing s = listing(new Intent());
        // The floating button switches from the list to the map and hides the list.
        s.findViewById(R.id.list_map_fab).performClick();
        assertFalse(shown(s.findViewById(R.id.search_list)));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) s.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Gives the queued getMapAsync callback time to run, so map[0] is set before it is used.
        later(10);
        // The test map's marker list is read by reflection, since GoogleMap exposes no getter for
        // its markers.
        List<Marker> markers = ReflectionHelpers.getField(map[0], "mMarkers");
        HashSet<String> places = new HashSet<>();
        // Each position becomes a "lat,lng" string in a set, so five distinct entries mean every
        // result got a marker at its own place.
        for (Marker m : markers) {
            places.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        assertEquals(YANGON_PLACES.length, places.size());
        // the listing registers no marker listener, so a tap on a marker shows its info window
        markers.get(0).showInfoWindow();
        // The listener is invoked directly with the first marker, standing in for a tap on its
        // info window.
        ReflectionHelpers.<GoogleMap.OnInfoWindowClickListener>getField(map[0], "mInfoWindowClickListener")
                .onInfoWindowClick(markers.get(0));
        Intent open = nextStarted(s);
        assertEquals(RestaurantDetails.class.getName(), open.getComponent().getClassName());
        // The opened id maps back to the first row's name, so the first marker belongs to the
        // first result.
        assertEquals(names(s).get(0), idsToNames(s).get(open.getStringExtra("id")));
    }

    @Test
    public void nearbyTileListsTheClosestPlacesFirst() {
        HomePage page = Robolectric.buildActivity(HomePage.class).setup().get();
        // The tap needs both the Nearby tile, found by its tag, and a location fix; a latitude of
        // 0 means no fix yet.
        waitFor(() -> page.findViewById(R.id.quick_search_new).findViewWithTag("Nearby") != null && Utils.mLatitude != 0);
        page.findViewById(R.id.quick_search_new).findViewWithTag("Nearby").performClick();
        SearchListing s = listing(nextStarted(page));
        ListView list = s.findViewById(R.id.search_list);
        double last = -1;
        for (int i = 0; i < names(s).size(); i++) {
            // Each row is rendered fresh with a null convert view, so every distance shown comes
            // from that row's own data.
            String km = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.distance_txt)).getText().toString();
            // Strips the "Km" unit, so text like "2.5 Km" parses to 2.5.
            double d = Double.parseDouble(km.replace("Km", "").trim());
            // last starts at -1, so the first row always passes; each later row must be at least
            // as far away as the one before it.
            assertTrue(d >= last);
            last = d;
        }
        assertEquals(YANGON_PLACES.length, names(s).size());
    }

    /** The headers of each geocoder call, seen by a route of the test's own (registered once per JVM). */
    static List<Map<String, String>> geocoderHeaders;

    @Test
    public void nearbySearchSendsNoSessionToTheGeocoder() throws Exception {
        // The route is registered once per JVM and stays in the server's static ROUTER, so later
        // runs only clear the header list. The route records each request's headers and then hands
        // the request to the backend's own geocode method, which is private and reached by
        // reflection.
        if (geocoderHeaders == null) {
            geocoderHeaders = new CopyOnWriteArrayList<>();
            Method geocode = Class.forName("backend.PlacesApi").getDeclaredMethod("geocode", backend.Request.class);
            geocode.setAccessible(true);
            ReflectionHelpers.<backend.Router>getStaticField(backend.Server.class, "ROUTER").register("GET",
                    "/maps/api/geocode/json?sensor=true", r -> {
                        geocoderHeaders.add(r.headers);
                        return (JSONObject) geocode.invoke(null, r);
                    });
        }
        geocoderHeaders.clear();
        // Signing in gives the app a session and user id it could attach to a request, which is
        // what the check below looks for.
        TestSupport.account("Test Six", null).signIn();
        HomePage page = Robolectric.buildActivity(HomePage.class).setup().get();
        waitFor(() -> Utils.mLatitude != 0);
        page.findViewById(R.id.nearby_more).performClick();
        // Starts the listing without the listing helper, because the test waits for the geocoder
        // call and not for results.
        Robolectric.buildActivity(SearchListing.class, nextStarted(page)).setup();
        later(5000); // the listing asks the geocoder 5 s after it opens
        waitFor(() -> !geocoderHeaders.isEmpty());
        for (Map<String, String> h : geocoderHeaders) {
            // Both headers default to "" and are joined, so the check passes only when neither
            // header is sent or both are empty.
            assertEquals("", h.getOrDefault("session_id", "") + h.getOrDefault("user-id", ""));
        }
    }

    @Test
    public void aPlaceAWholeNumberOfKmAwayShowsItsDistance() throws Exception {
        // A town name built from the nano-time in hex keeps this place apart from rows added to
        // the store by earlier tests.
        String town = "Bagan" + Long.toHexString(System.nanoTime());
        // Inserts are made while holding the Store class lock, the same lock the other test that
        // inserts places takes.
        synchronized (backend.Store.class) {
            backend.Store.insert("restaurants", new JSONObject().put("name", "Three Km Tea Shop").put("city", town)
                    .put("street", "").put("location", "").put("pincode", "")
                    .put("map", new JSONObject().put("latitude", 21.1971).put("longitude", 94.86)));
        }
        TestSupport.chooseCity(town, "Myanmar (Burma)");
        // The device sits 0.0271 degrees of latitude south of the place on the same longitude,
        // about 0.0271 × 111.2 ≈ 3.01 km, and the row must show "3" with no decimal part.
        TestSupport.locationAt(21.17, 94.86);
        SearchListing s = listing(new Intent());
        String km = ((TextView) row(s.findViewById(R.id.search_list), "Three Km Tea Shop").findViewById(R.id.distance_txt)).getText().toString();
        assertEquals("3", km.replace("Km", "").trim());
    }

    @Test
    public void listingReloadsForALocationPickedInTheLocationPicker() {
        // The controller is kept so the listing can be paused and resumed once the picker closes.
        ActivityController<SearchListing> c = Robolectric.buildActivity(SearchListing.class, new Intent()).setup();
        waitFor(() -> names(c.get()).size() == YANGON_PLACES.length);
        // Tapping the location bar opens SelectLocation, which start() builds from the intent the
        // listing launched.
        c.get().findViewById(R.id.location_lay).performClick();
        SelectLocation picker = start(SelectLocation.class, nextStarted(c.get()));
        ListView cities = picker.findViewById(R.id.location_list);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 1);
        int mandalay = position(cities, "Mandalay");
        // Picking a city replaces the list with that city's areas, so the test waits for an area
        // name before tapping it.
        cities.performItemClick(cities.getAdapter().getView(mandalay, null, cities), mandalay, mandalay);
        waitFor(() -> cities.getAdapter() != null && position(cities, "Chanayethazan") > 0);
        int area = position(cities, "Chanayethazan");
        cities.performItemClick(cities.getAdapter().getView(area, null, cities), area, area);
        // Choosing an area closes the picker.
        assertTrue(picker.isFinishing());

        // Pausing and resuming stands in for returning from the picker, which is when the listing
        // reloads for the new location.
        c.pause().resume();
        waitFor(() -> names(c.get()).contains("Royal Palace Tea Garden"));
        assertEquals(new HashSet<>(Arrays.asList("Royal Palace Tea Garden", "Moat Side Sweets")), new HashSet<>(names(c.get())));
    }

    // ---- filters ----

    @Test
    public void filterSortsByRatingWithinACostBand() {
        FilterPageNew f = filters();
        // rating_lay sets the sort to "ratings", and zero_lay then picks a cost band.
        f.findViewById(R.id.rating_lay).performClick();
        f.findViewById(R.id.zero_lay).performClick();
        assertEquals("ratings", Utils.mSortType);
        SearchListing s = apply(f);
        // Only two Yangon places fall in that cost band.
        assertEquals(new HashSet<>(Arrays.asList("Golden Lotus Tea House", "Mohinga Corner")), new HashSet<>(names(s)));
        ListView list = s.findViewById(R.id.search_list);
        // Ratings are read from the first two rendered rows; the first must be at least the
        // second.
        double first = Double.parseDouble(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.rate_txt)).getText().toString());
        double second = Double.parseDouble(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.rate_txt)).getText().toString());
        assertTrue(first >= second);
    }

    @Test
    public void filterByACuisinePickedInTheCuisineList() {
        ActivityController<FilterPageNew> fc = filterPage();
        FilterPageNew f = fc.get();
        f.findViewById(R.id.cuisines_lay).performClick();
        CuisinesList cuisines = start(CuisinesList.class, nextStarted(f));
        ListView list = cuisines.findViewById(R.id.cuisines);
        // Ticks the Coffee row, and the tick menu item then confirms the choice and closes the
        // list.
        row(list, "Coffee").findViewById(R.id.check_lay).performClick();
        shadowOf(cuisines).clickMenuItem(R.id.tick_icon);
        assertTrue(cuisines.isFinishing());
        assertEquals(1, Utils.mCusineSelect.size());
        // Pausing and resuming the filter page lets it pick up the chosen cuisine from Utils and
        // show its name.
        fc.pause().resume();
        assertEquals("Coffee", ((TextView) f.findViewById(R.id.cuisines_txt)).getText().toString());
        SearchListing s = apply(f);
        // Two Yangon places serve Coffee.
        assertEquals(new HashSet<>(Arrays.asList("Strand Street Espresso", "Shwe Mya Dessert Parlour")), new HashSet<>(names(s)));
    }

    @Test
    public void cuisineTickedBesideAnEarlierPickStaysTicked() {
        ActivityController<FilterPageNew> fc = filterPage();
        FilterPageNew f = fc.get();
        f.findViewById(R.id.cuisines_lay).performClick();
        CuisinesList first = start(CuisinesList.class, nextStarted(f));
        row((ListView) first.findViewById(R.id.cuisines), "Coffee").findViewById(R.id.check_lay).performClick();
        // The first visit confirms Coffee before the list is opened a second time.
        shadowOf(first).clickMenuItem(R.id.tick_icon);
        fc.pause().resume();

        f.findViewById(R.id.cuisines_lay).performClick();
        CuisinesList again = start(CuisinesList.class, nextStarted(f));
        ListView list = again.findViewById(R.id.cuisines);
        row(list, "Tea").findViewById(R.id.check_lay).performClick();
        row(list, "Tea"); // drawn again, as when the list scrolls
        shadowOf(again).clickMenuItem(R.id.tick_icon);
        // Coffee, picked on the first visit, and Tea, picked now, must both be selected.
        assertEquals(2, Utils.mCusineSelect.size());
    }

    @Test
    public void cuisineListRefusesToCloseWithNothingPicked() {
        // Opens the filter page for its loading alone; the result is not needed.
        filters();
        // This CuisinesList is built with no intent extras, unlike the ones opened from the filter
        // page.
        CuisinesList cuisines = Robolectric.buildActivity(CuisinesList.class).setup().get();
        assertTrue(((ListView) cuisines.findViewById(R.id.cuisines)).getAdapter().getCount() > 0);
        // Confirming with nothing ticked must leave the list open and select no cuisine.
        shadowOf(cuisines).clickMenuItem(R.id.tick_icon);
        assertFalse(cuisines.isFinishing());
        assertTrue(Utils.mCusineSelect.isEmpty());
    }

    @Test
    public void filterByAnEstablishmentType() {
        ActivityController<FilterPageNew> fc = filterPage();
        FilterPageNew f = fc.get();
        f.findViewById(R.id.type_lay).performClick();
        EstablishmentType types = start(EstablishmentType.class, nextStarted(f));
        ListView list = types.findViewById(R.id.establish_type);
        int dessert = position(list, "Dessert Parlor");
        // Selects the Dessert Parlor row by simulating an item click at its position.
        list.performItemClick(list.getAdapter().getView(dessert, null, list), dessert, dessert);
        // Lets the item click finish before the tick menu item is used.
        later(50);
        shadowOf(types).clickMenuItem(R.id.tick_icon);
        assertTrue(types.isFinishing());
        fc.pause().resume();
        assertEquals("Dessert Parlor", ((TextView) f.findViewById(R.id.type_txt)).getText().toString());
        // Exactly one Yangon place is of this type.
        assertEquals(Arrays.asList("Shwe Mya Dessert Parlour"), names(apply(f)));
    }

    @Test
    public void filterByAFeatureAndATag() {
        FilterPageNew f = filters();
        // withText finds the "Wifi" label; its parent row holds the checkbox to tap.
        View wifi = withText(f.findViewById(R.id.featurelist_lay), "Wifi");
        ((View) wifi.getParent()).findViewById(R.id.othercheck).performClick();
        View family = withText(f.findViewById(R.id.restaurant_lay), "Family Friendly");
        ((View) family.getParent()).findViewById(R.id.othercheck).performClick();
        // Only one place has both the Wifi feature and the Family Friendly tag.
        assertEquals(Arrays.asList("Golden Lotus Tea House"), names(apply(f)));
    }

    @Test
    public void offersNoPlaceHasTogetherShowNoResults() {
        FilterPageNew f = filters();
        // Two offer toggles are switched on together, and no place offers both, so the listing
        // must show its empty view with no rows.
        f.findViewById(R.id.mynanmore_member).performClick();
        f.findViewById(R.id.visa_offers).performClick();
        SearchListing s = apply(f);
        assertTrue(shown(s.findViewById(R.id.no_restaurant_lay)));
        assertTrue(names(s).isEmpty());
    }

    @Test
    public void resetClearsEveryFilter() {
        FilterPageNew f = filters();
        f.findViewById(R.id.visa_offers).performClick();
        // Sets an offer, a cost choice and a feature, so that reset has something to clear in each
        // kind of filter.
        f.findViewById(R.id.costlay).performClick();
        View wifi = withText(f.findViewById(R.id.featurelist_lay), "Wifi");
        ((View) wifi.getParent()).findViewById(R.id.othercheck).performClick();
        f.findViewById(R.id.reset).performClick();
        // After reset the sort is back to "distance", there is no offer filter and no feature is
        // selected, and applying brings back all five places.
        assertEquals("distance", Utils.mSortType);
        assertEquals("", Utils.mVisaOffers);
        assertTrue(Utils.mFeaturesSelect.isEmpty());
        assertEquals(new HashSet<>(Arrays.asList(YANGON_PLACES)), new HashSet<>(names(apply(f))));
    }

    // ---- a result's actions and the lists they fill ----

    /** Taps a view of the result's row and lets the delayed request finish. */
    @SuppressWarnings("unchecked")
    private static HashMap<String, String> tap(SearchListing s, String place, int id, String key, String expect) {
        ListView list = s.findViewById(R.id.search_list);
        row(list, place).findViewById(id).performClick();
        // Lets the delayed request run before polling.
        later(600);
        // The adapter's own map for the row is polled until the key holds the expected value, so
        // the check depends on the listing updating that map in place.
        HashMap<String, String> item = (HashMap<String, String>) list.getAdapter().getItem(position(list, place));
        waitFor(() -> expect.equals(item.get(key)));
        return item;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bookmarkAndUnbookmarkAResultShowInTheBookmarks() throws Exception {
        TestSupport.account("Test Five", null).signIn();
        SearchListing s = listing(new Intent());
        ListView results = s.findViewById(R.id.search_list);
        // Reads the row's bookmark count before the tap, so the count can be checked to rise by
        // exactly one.
        int before = Integer.parseInt(((HashMap<String, String>) results.getAdapter().getItem(position(results, "Mohinga Corner"))).get("bookmarkcount"));
        HashMap<String, String> mohinga = tap(s, "Mohinga Corner", R.id.bookmark_lay, "bookmark", "true");
        assertEquals(String.valueOf(before + 1), mohinga.get("bookmarkcount"));
        // A fresh Bookmark screen fetches from the server, so it shows what the server stored; the
        // new bookmark is its first row.
        Bookmark marks = Robolectric.buildActivity(Bookmark.class).setup().get();
        ListView list = marks.findViewById(R.id.bookmark_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, position(list, "Mohinga Corner"));

        // A second tap removes the bookmark, and the Bookmark screen then shows its empty view.
        tap(s, "Mohinga Corner", R.id.bookmark_lay, "bookmark", "false");
        Bookmark none = Robolectric.buildActivity(Bookmark.class).setup().get();
        waitFor(() -> shown(none.findViewById(R.id.no_result_lay)));
    }

    @Test
    public void listingFilterMenuReloadsWithOnlyTheBookmarkedPlaces() throws Exception {
        TestSupport.account("Test Five", null).signIn();
        ActivityController<SearchListing> c = Robolectric.buildActivity(SearchListing.class, new Intent()).setup();
        // All five rows must be present before the bookmark tap, because tap looks up its row by
        // name.
        waitFor(() -> names(c.get()).size() == YANGON_PLACES.length);
        later(20);
        tap(c.get(), "Strand Street Espresso", R.id.bookmark_lay, "bookmark", "true");
        // The listing's filter menu item closes the listing and starts the filter page.
        shadowOf(c.get()).clickMenuItem(R.id.filter);
        assertTrue(c.get().isFinishing());
        // the finished listing goes away while the filter page starts, as on a device
        c.pause();
        // The filter page is only created here, and the listing is stopped and destroyed before
        // the page starts and resumes.
        ActivityController<FilterPageNew> fc = Robolectric.buildActivity(FilterPageNew.class, nextStarted(c.get())).create();
        c.stop().destroy();
        FilterPageNew f = fc.start().resume().visible().get();
        // The page is ready once it has loaded the single bookmark id and hidden its progress
        // view.
        waitFor(() -> Utils.mBookmarkIds.size() == 1 && !shown(f.findViewById(R.id.progress_lay)));
        f.findViewById(R.id.bookmarked_txt).performClick();
        // The bookmarked option narrows the results to the one bookmarked place.
        assertEquals(Arrays.asList("Strand Street Espresso"), names(apply(f)));
    }

    @Test
    public void beenThereAndUndoShowInTheBeenThereList() throws Exception {
        TestSupport.account("Test Five", null).signIn();
        SearchListing s = listing(new Intent());
        // Marks the place as been there; a fresh BeenThere screen then lists it.
        tap(s, "Inya Lake Rooftop", R.id.beenhere_lay, "beenthere", "true");
        BeenThere been = Robolectric.buildActivity(BeenThere.class).setup().get();
        ListView list = been.findViewById(R.id.beenthere_list);
        waitFor(() -> list.getAdapter() != null);
        int inya = position(list, "Inya Lake Rooftop");
        // Tapping the row opens the place, and the id extra must be the one expected for Inya Lake
        // Rooftop.
        list.performItemClick(list.getAdapter().getView(inya, null, list), inya, inya);
        assertEquals("583b1c2e9a4f3b2d1c0e0004", nextStarted(been).getStringExtra("id"));

        // A second tap undoes the mark, leaving the BeenThere screen empty.
        tap(s, "Inya Lake Rooftop", R.id.beenhere_lay, "beenthere", "false");
        BeenThere none = Robolectric.buildActivity(BeenThere.class).setup().get();
        waitFor(() -> shown(none.findViewById(R.id.no_result_lay)));
    }

    @Test
    public void aResultCallsThePlaceAndOpensItsPhotos() {
        SearchListing s = listing(new Intent());
        View golden = row(s.findViewById(R.id.search_list), "Golden Lotus Tea House");
        // The call button opens the dialer with the place's number as a tel: URI.
        golden.findViewById(R.id.call_lay).performClick();
        Intent dial = nextStarted(s);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Spaces in the number arrive encoded as %20, so they are decoded before comparing.
        assertEquals("tel:+95 1 541 223", dial.getData().toString().replace("%20", " "));
        // The photo area opens ShopPhoto with the place's id as outlet_id.
        golden.findViewById(R.id.restaurnat_photolay).performClick();
        Intent photos = nextStarted(s);
        assertEquals(ShopPhoto.class.getName(), photos.getComponent().getClassName());
        assertEquals("583b1c2e9a4f3b2d1c0e0001", photos.getStringExtra("outlet_id"));
    }

    @Test
    public void bookmarkingASignedOutResultAsksForASignIn() {
        SearchListing s = listing(new Intent());
        // With no one signed in, a bookmark tap sends the user to LaunchActivity instead of
        // sending a request.
        row(s.findViewById(R.id.search_list), "Mohinga Corner").findViewById(R.id.bookmark_lay).performClick();
        assertEquals(LaunchActivity.class.getName(), nextStarted(s).getComponent().getClassName());
    }

    @Test
    public void recentlyViewedListOpensAPlace() {
        // Signs in as a seeded account whose stored data includes viewed places.
        TestSupport.signIn("584d2a9c1e7f3b5a8c0d0001", "seed-session-aung", "aung@velvonia.example", "Aung Ko Ko");
        RecentlyViewedShop recent = Robolectric.buildActivity(RecentlyViewedShop.class).setup().get();
        ListView list = recent.findViewById(R.id.viewed_list);
        waitFor(() -> list.getAdapter() != null);
        View strand = row(list, "Strand Street Espresso");
        assertNotNull(strand);
        // Tapping the name view of the row opens the place with its id.
        strand.findViewById(R.id.name).performClick();
        assertEquals("583b1c2e9a4f3b2d1c0e0002", nextStarted(recent).getStringExtra("id"));
    }

    @Test
    public void mapViewShowsTheRestaurantAndItsMarkerOpensIt() {
        // The coordinates are passed as strings, and the screen draws a single marker titled with
        // the outlet name.
        MapViewActivity m = Robolectric.buildActivity(MapViewActivity.class, new Intent()
                .putExtra("outlet_name", "Mohinga Corner").putExtra("outlet_id", "583b1c2e9a4f3b2d1c0e0005")
                .putExtra("lat", "16.7745").putExtra("lng", "96.1589")).setup().get();
        later(10);
        assertEquals("Mohinga Corner", ((TextView) m.findViewById(R.id.text_toolbar)).getText().toString());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> map[0] = g);
        later(10);
        Marker marker = ReflectionHelpers.<List<Marker>>getField(map[0], "mMarkers").get(0);
        assertEquals("Mohinga Corner", marker.getTitle());
        // Compared with a 1e-6 tolerance because the latitude arrives as text and is stored as a
        // double.
        assertEquals(16.7745, marker.getPosition().latitude, 1e-6);
        // Tapping the marker's info window opens the restaurant with its outlet id.
        ReflectionHelpers.<GoogleMap.OnInfoWindowClickListener>getField(map[0], "mInfoWindowClickListener")
                .onInfoWindowClick(marker);
        assertEquals("583b1c2e9a4f3b2d1c0e0005", nextStarted(m).getStringExtra("id"));
        m.findViewById(R.id.navigate).performClick();
        // The navigate button starts an intent whose data is a geo: URI built from the same lat
        // and lng.
        assertTrue(nextStarted(m).getData().toString().startsWith("geo:16.7745,96.1589"));
    }

    @Test
    public void aBookmarkOrBeenThereTheServerRefusesLeavesTheResultAsItWas() throws Exception {
        TestSupport.Account a = TestSupport.account("Test Seven", null);
        // Signs in with a session token the server rejects, so both requests fail.
        TestSupport.signIn(a.id, "stale-token", a.email, a.name);
        SearchListing s = listing(new Intent());
        ListView list = s.findViewById(R.id.search_list);
        // Records the row's counts text before the taps, to compare with it afterwards.
        String counts = TestSupport.text(row(list, "Mohinga Corner"), R.id.bookmark_beenhere_txt);
        for (int id : new int[]{R.id.bookmark_lay, R.id.beenhere_lay}) {
            row(list, "Mohinga Corner").findViewById(id).performClick();
            later(600);
            // Waits until the latest dialog is no longer showing before the next tap or the
            // checks.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        View mohinga = row(list, "Mohinga Corner");
        // A refused request must leave the counts unchanged and the label still "Bookmark".
        assertEquals(counts, TestSupport.text(mohinga, R.id.bookmark_beenhere_txt));
        assertEquals("Bookmark", TestSupport.text(mohinga, R.id.bookmark_txt));
    }

    @Test
    public void aResultWithFewerPhotosDrawnInTheRowOfOneWithFourShowsNoFourthPhoto() throws Exception {
        String town = "Bago" + Long.toHexString(System.nanoTime());
        JSONArray four = new JSONArray();
        // Four stored images for one place; the other place gets one.
        for (String f : new String[]{"food1.png", "food2.png", "food3.png", "food4.png"}) {
            four.put(backend.Store.image(f));
        }
        synchronized (backend.Store.class) {
            // Both places share one position, and only their photo counts differ.
            for (Object[] place : new Object[][]{{"Four Photo Grill", four}, {"One Photo Cafe", new JSONArray().put(backend.Store.image("food5.png"))}}) {
                backend.Store.insert("restaurants", new JSONObject().put("name", place[0]).put("city", town).put("street", "")
                        .put("location", "").put("pincode", "").put("photos", place[1])
                        .put("map", new JSONObject().put("latitude", 17.33).put("longitude", 96.48)));
            }
        }
        TestSupport.chooseCity(town, "Myanmar (Burma)");
        ListView list = listing(new Intent()).findViewById(R.id.search_list);
        View grill = row(list, "Four Photo Grill");
        // The four-photo row shows its substitute photo area.
        assertTrue(shown(grill.findViewById(R.id.restaurnat_imgsubstitute_lay)));
        // Passing the grill row as the convert view makes the adapter reuse it for the one-photo
        // place, as happens when the list scrolls. That area must then be hidden, so state left
        // over from the four-photo row is cleared.
        View cafe = list.getAdapter().getView(position(list, "One Photo Cafe"), grill, list);
        assertFalse(shown(cafe.findViewById(R.id.restaurnat_imgsubstitute_lay)));
    }
}
