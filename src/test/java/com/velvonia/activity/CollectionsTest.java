/*
 * Exercises the collection screens under Robolectric against the test server: the Collection tab's
 * pages inside HomePage, CollectionDetails, CreateCollection, AddRestaurant, AddToCollection and
 * CollectionList. Tests sign in either as seeded users with fixed ids and session tokens or as
 * fresh accounts from TestSupport.account, drive the screens, then check the activity each one
 * starts and what the server's collection endpoint returns through collectionsOf and
 * collectionNamed. The app keeps state between screens in static Utils fields, so setUp resets
 * them before each test to keep one test's leftovers from steering the next. List rows are read by
 * asking the adapter for each row's view, which needs no layout pass, and then matching on the
 * texts of that view.
 */
package com.velvonia.activity;

import static com.velvonia.activity.TestSupport.later;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.shown;
import static com.velvonia.activity.TestSupport.snack;
import static com.velvonia.activity.TestSupport.texts;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonia.activity.fragment.AdminCollection;
import com.velvonia.activity.fragment.CollectionFragment;
import com.velvonia.activity.fragment.FollowingCollection;
import com.velvonia.activity.fragment.MyCollectionFragment;
import com.velvonia.activity.model.RestaurantData;
import com.velvonia.activity.ui.AddRestaurant;
import com.velvonia.activity.ui.AddToCollection;
import com.velvonia.activity.ui.CollectionDetails;
import com.velvonia.activity.ui.CollectionList;
import com.velvonia.activity.ui.CreateCollection;
import com.velvonia.activity.ui.HomePage;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Collection tab, a collection's details, creating, editing, deleting and adding to collections. */
@RunWith(AppTestRunner.class)
public class CollectionsTest {
    /**
     * Fixed ids of users in the server's seed data; each is used with its seed session token when
     * a test signs in as that user.
     */
    static final String AUNG = "584d2a9c1e7f3b5a8c0d0001", SU = "584d2a9c1e7f3b5a8c0d0002", MIN = "584d2a9c1e7f3b5a8c0d0003",
            HNIN = "584d2a9c1e7f3b5a8c0d0004";
    /**
     * Ids of seeded restaurants, sent in requests and expected back in the server's collections.
     */
    static final String GOLDEN_LOTUS = "583b1c2e9a4f3b2d1c0e0001", ROYAL_PALACE = "583b1c2e9a4f3b2d1c0e0006",
            MANDALAY_HILL = "583b1c2e9a4f3b2d1c0e0007";
    /**
     * The seeded admin collection that the admin tab shows and the details tests open.
     */
    static final String TEA_SHOP_CLASSICS = "5870c1d03a2b4c5d6e7f0001";

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.chooseCity("Yangon", "Myanmar (Burma)");
        // These Utils fields are static and outlive a test in the same JVM; mRestaIds in
        // particular keeps the restaurants of the last collection viewed, so it is cleared here.
        Utils.FromCollections = false;
        Utils.mMineFrag = false;
        Utils.mCollectionCreated = false;
        Utils.mRestaIds.clear();
    }

    // ---- helpers ----

    /** The texts of the row the list's adapter draws at this position. */
    static String row(ListView list, int position) {
        // getView with no recycled view builds the row afresh from the adapter, so the list need
        // not be laid out.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The data rows of a list whose adapter adds a footer row. */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // The adapter's count includes one footer row, so a list showing 2 collections reports 3
        // and this returns 2; with no adapter yet it returns 0, so waitFor can poll it without a
        // NullPointerException.
        return a == null ? 0 : a.getCount() - 1;
    }

    static int rowWith(ListView list, String text) {
        for (int i = 0; i < rows(list); i++) {
            // The first data row whose texts contain the text wins; -1 means none did.
            if (row(list, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static void clickRow(ListView list, int position) {
        // The freshly built row view is passed with its position used as both position and id,
        // which fires the list's OnItemClickListener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static <T extends Fragment> T page(HomePage home, Class<T> type) {
        // The tab's pages are child fragments of the CollectionFragment in mainframe; the first
        // one of the wanted class is returned, or null while the pager has not created it yet.
        CollectionFragment tabs = (CollectionFragment) home.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static ListView list(Fragment f) {
        // Every page uses the same collection_list id, so the lookup is made in the page's own
        // view.
        return (ListView) f.getView().findViewById(R.id.collection_list);
    }

    static HomePage collectionTab() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.collection_lay).performClick();
        // The tab swaps the fragment in mainframe later, so the wait holds until a
        // CollectionFragment is there.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.mainframe) instanceof CollectionFragment);
        return home;
    }

    static JSONObject collectionsOf(String userId) throws Exception {
        // Asks for at most 50 of the user's collections, starting from the first, with the user id
        // sent as the caller too; the most any test here adds to one user is 21.
        return new JSONObject(HttpUtil.apiGETResponse("http://collections.example:3001/api/v1/collection?type=user&userId="
                + userId + "&skip=0&limit=50", userId, ""));
    }

    static JSONObject collectionNamed(String userId, String name) throws Exception {
        // Only that first page is scanned, for an exact name; null when nothing matches, which the
        // delete tests use to show that a collection is gone.
        JSONArray data = collectionsOf(userId).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getString("name").equals(name)) {
                return data.getJSONObject(i);
            }
        }
        return null;
    }

    /** The edit screen as the details of my collection open it. */
    static CreateCollection editScreen(String id, String name) {
        // Follows the screens a user takes: open the details marked as the user's own, wait until
        // its restaurants are shown, pick the edit icon, choose edit in the dialog, then build
        // CreateCollection from the intent the details started.
        CollectionDetails details = Robolectric.buildActivity(CollectionDetails.class, detailsIntent(id, name, "user")).setup().get();
        waitFor(() -> ((ViewGroup) details.findViewById(R.id.container)).getChildCount() > 0);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.edit_icon));
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_collection).performClick();
        return Robolectric.buildActivity(CreateCollection.class, nextStarted(details)).setup().get();
    }

    static Intent detailsIntent(String id, String name, String createdBy) {
        // createdby tells the details screen whose collection it is ("admin", "following" or
        // "user" in these tests); the other extras get empty or short values that these tests
        // never check.
        return new Intent(TestSupport.app(), CollectionDetails.class).putExtra("collection_id", id)
                .putExtra("collection_name", name).putExtra("cimg", "").putExtra("desc", "d").putExtra("user_name", "")
                .putExtra("user_image", "").putExtra("follower", "").putExtra("review", "").putExtra("createdby", createdBy);
    }

    // ---- jobs ----

    @Test
    public void adminTabListsTheCitysCollectionsAndGuestsAreSentToLogInForFollowingAndMine() {
        // Nobody signs in during this test, so the admin page is shown as to a guest.
        HomePage home = collectionTab();
        AdminCollection admin = page(home, AdminCollection.class);
        waitFor(() -> rows(list(admin)) > 0);

        // Two collections are listed for the chosen city; the | right after the name in row 1
        // shows that the name is a whole text of its own.
        assertEquals(2, rows(list(admin)));
        assertTrue(row(list(admin), 0).contains("Sweet Yangon"));
        assertTrue(row(list(admin), 1).contains("Tea Shop Classics|"));
        assertTrue(row(list(admin), 1).contains("2 Places"));
        clickRow(list(admin), 1);
        Intent open = nextStarted(home);
        assertEquals(CollectionDetails.class.getName(), open.getComponent().getClassName());
        assertEquals(TEA_SHOP_CLASSICS, open.getStringExtra("collection_id"));
        // The admin page passes "admin" as createdby to the details screen.
        assertEquals("admin", open.getStringExtra("createdby"));

        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 is Following; a guest switching to it is sent to LaunchActivity instead.
        assertEquals(LaunchActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void adminRowsShowARestaurantOfTheCollection() {
        HomePage home = collectionTab();
        AdminCollection admin = page(home, AdminCollection.class);
        waitFor(() -> rows(list(admin)) > 0);
        String hotel = TestSupport.text(list(admin).getAdapter().getView(1, null, list(admin)), R.id.hotel_name);
        // Either of the collection's two places is accepted, since the test does not rely on which
        // one the row shows.
        assertTrue(hotel, hotel.equals("Golden Lotus Tea House") || hotel.equals("Mohinga Corner"));
    }

    @Test
    public void pullingTheEmptyMineTabDownLoadsANewCollection() throws Exception {
        TestSupport.Account me = TestSupport.account("Collector", "Yangon");
        me.signIn();
        // With FromCollections set, HomePage opens on the Collection tab with the mine page, so no
        // tab click is needed.
        Utils.FromCollections = true;
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        waitFor(() -> page(home, MyCollectionFragment.class) != null);
        MyCollectionFragment mine = page(home, MyCollectionFragment.class);
        // The new account has no collections, so the no-result layout appears first.
        waitFor(() -> shown(mine.getView().findViewById(R.id.no_result_lay)));

        // The collection is added on the server after the empty page loaded, so only a refresh can
        // show it.
        TestSupport.http("POST", "/api/v1/user/collection", new JSONObject().put("name", "Late bites")
                .put("restaurantIds", new JSONArray().put(GOLDEN_LOTUS)), me);
        // Pulling the swipe layout down reloads the page from the server.
        TestSupport.pullDown(mine.getView().findViewById(R.id.swipyrefreshlayout));
        waitFor(() -> rows(list(mine)) > 0);
        assertTrue(rowWith(list(mine), "Late bites") >= 0);
    }

    @Test
    public void followingTabListsTheCollectionsOfPeopleIFollow() throws Exception {
        TestSupport.signIn(AUNG, "seed-session-aung", "aung@velvonia.example", "Aung Ko Ko");
        // Aung follows Su in the seed; following again (as a profile does) keeps that one follow
        HttpUtil.apimPOSTResponse("http://api.example:3001/api/v1/user/follower", new JSONObject().put("city", "Yangon")
                .put("followingId", SU).put("userId", AUNG).toString(), AUNG, "seed-session-aung");
        HomePage home = collectionTab();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // A signed-in user switching to Following stays on the tab, unlike the guest in the admin
        // test.
        assertNull(nextStarted(home));
        waitFor(() -> page(home, FollowingCollection.class) != null && rows(list(page(home, FollowingCollection.class))) > 0);

        ListView following = list(page(home, FollowingCollection.class));
        // Only collections of followed users are listed: the followed owner's Coffee Crawl shows
        // with that owner's name, while Mandalay Sweets, owned by a user not followed, does not.
        int coffee = rowWith(following, "Coffee Crawl");
        assertTrue(row(following, coffee).contains("Su Myat Noe"));
        assertEquals(-1, rowWith(following, "Mandalay Sweets"));
        clickRow(following, coffee);
        Intent open = nextStarted(home);
        // The tapped row opens details marked "following", with the owner's name passed along.
        assertEquals("following", open.getStringExtra("createdby"));
        assertEquals("Su Myat Noe", open.getStringExtra("user_name"));
    }

    @Test
    public void detailsShowTheRestaurantsOpenOneAndShare() {
        TestSupport.signIn(AUNG, "seed-session-aung", "aung@velvonia.example", "Aung Ko Ko");
        CollectionDetails details = Robolectric.buildActivity(CollectionDetails.class,
                detailsIntent(TEA_SHOP_CLASSICS, "Tea Shop Classics", "admin")).setup().get();
        ViewGroup container = (ViewGroup) details.findViewById(R.id.container);
        // The seeded collection holds two places, so the wait ends once both rows are added.
        waitFor(() -> container.getChildCount() == 2);

        String shown = texts(container);
        // Each row shows the place's name, then its city and country joined by " , ".
        assertTrue(shown, shown.contains("Golden Lotus Tea House|Yangon , Myanmar (Burma)|"));
        assertTrue(shown.contains("Mohinga Corner|"));
        // Tapping the last row opens that place's RestaurantDetails with its id in the id extra.
        container.getChildAt(container.getChildCount() - 1).performClick();
        Intent open = nextStarted(details);
        assertEquals(RestaurantDetails.class.getName(), open.getComponent().getClassName());
        assertEquals(GOLDEN_LOTUS, open.getStringExtra("id"));

        details.onOptionsItemSelected(new RoboMenuItem(R.id.share_icon));
        // Sharing starts a chooser, and the text to share sits in the intent it wraps under
        // EXTRA_INTENT.
        Intent share = nextStarted(details).getParcelableExtra(Intent.EXTRA_INTENT);
        // The text names the signed-in user after "by", even though this collection was made by an
        // admin.
        assertEquals("Tea Shop Classics by Aung Ko Ko .Check out this collection on TASTEMAP!",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void createACollectionPickingRestaurantsByNameItShowsUnderMine() throws Exception {
        TestSupport.signIn(HNIN, "seed-session-hnin", "hninwai@velvonia.example", "Hnin Wai Phyo");
        // a collection viewed before leaves its restaurants in Utils.mRestaIds; the new one starts empty
        CollectionDetails viewed = Robolectric.buildActivity(CollectionDetails.class,
                detailsIntent(TEA_SHOP_CLASSICS, "Tea Shop Classics", "admin")).setup().get();
        waitFor(() -> ((ViewGroup) viewed.findViewById(R.id.container)).getChildCount() == 2);

        // Type "create" makes CreateCollection hand its fields on to AddRestaurant instead of
        // saving at once.
        CreateCollection create = Robolectric.buildActivity(CreateCollection.class,
                new Intent(TestSupport.app(), CreateCollection.class).putExtra("type", "create")).setup().get();
        ((EditText) create.findViewById(R.id.name)).setText("ice cream nights");
        ((EditText) create.findViewById(R.id.desc)).setText("Cold and sweet");
        ((EditText) create.findViewById(R.id.tags)).setText("#icecream #night");
        create.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        Intent next = nextStarted(create);
        assertEquals(AddRestaurant.class.getName(), next.getComponent().getClassName());

        AddRestaurant add = Robolectric.buildActivity(AddRestaurant.class, next).setup().get();
        ((EditText) add.findViewById(R.id.search_place)).setText("lotus");
        ListView found = (ListView) add.findViewById(R.id.restaurant_list);
        waitFor(() -> shown(found) && found.getAdapter() != null);
        int iceCream = -1;
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            // The loop keeps the last matching index; if no row matched, iceCream stays -1 and the
            // getView call below fails.
            iceCream = row(found, i).contains("Lotus Ice Cream House") ? i : iceCream;
        }
        // Ticking the row's check layout picks the place, and the counter becomes "1 Places".
        found.getAdapter().getView(iceCream, null, found).findViewById(R.id.check_lay).performClick();
        assertEquals("1 Places", ((TextView) add.findViewById(R.id.num_places)).getText().toString());
        add.findViewById(R.id.publish).performClick();
        waitFor(add::isFinishing);
        assertEquals(HomePage.class.getName(), nextStarted(add).getComponent().getClassName());
        // Publishing returns to HomePage with FromCollections set, so HomePage opens on the mine
        // page.
        assertTrue(Utils.FromCollections);

        // The typed name "ice cream nights" is stored as "Ice cream nights", and "#icecream
        // #night" becomes the two tags without their hash signs.
        JSONObject made = collectionNamed(HNIN, "Ice cream nights");
        assertEquals("Cold and sweet", made.getString("description"));
        assertEquals("[\"icecream\",\"night\"]", made.getJSONArray("tags").toString());
        // Only the one picked place is stored, so the restaurants left in mRestaIds by the details
        // viewed earlier did not end up in the new collection.
        assertEquals(1, made.getJSONArray("restaurants").length());
        assertEquals("Lotus Ice Cream House", made.getJSONArray("restaurants").getJSONObject(0).getString("name"));

        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // A new HomePage, with FromCollections still true, lists the collection on the mine page.
        waitFor(() -> page(home, MyCollectionFragment.class) != null && rows(list(page(home, MyCollectionFragment.class))) > 0);
        assertTrue(rowWith(list(page(home, MyCollectionFragment.class)), "Ice cream nights") >= 0);
    }

    @Test
    public void aCollectionIsNotCreatedWithoutAName() throws Exception {
        TestSupport.signIn(HNIN, "seed-session-hnin", "hninwai@velvonia.example", "Hnin Wai Phyo");
        CreateCollection create = Robolectric.buildActivity(CreateCollection.class,
                new Intent(TestSupport.app(), CreateCollection.class).putExtra("type", "create")).setup().get();
        ((EditText) create.findViewById(R.id.desc)).setText("No name");
        create.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        // Without a name, the next item starts no activity.
        assertNull(nextStarted(create));

        JSONObject refused = new JSONObject(HttpUtil.apimPOSTResponse("http://collections.example:3001/api/v1/user/collection",
                new JSONObject().put("name", " ").put("description", "No name").put("restaurantIds", new JSONArray().put(GOLDEN_LOTUS))
                        .toString(), HNIN, "seed-session-hnin"));
        // The server refuses a name of only spaces with 400 as well.
        assertEquals("400", refused.getString("http_code"));
        JSONObject guest = new JSONObject(HttpUtil.apimPOSTResponse("http://collections.example:3001/api/v1/user/collection",
                new JSONObject().put("name", "Guest list").toString(), "", ""));
        // A request sent with an empty user id and token is refused with 401.
        assertEquals("401", guest.getString("http_code"));
    }

    @Test
    public void addToCollectionSplitsMyCollectionsAndAddsTheRestaurantToOne() throws Exception {
        TestSupport.signIn(MIN, "seed-session-min", "minthu@velvonia.example", "Min Thu Aung");
        // This user's seeded Mandalay Sweets already holds this restaurant, so it is listed under
        // present_list and the select layout stays hidden.
        AddToCollection add = Robolectric.buildActivity(AddToCollection.class, new Intent(TestSupport.app(), AddToCollection.class)
                .putExtra("shop_id", MANDALAY_HILL).putExtra("shop_name", "Mandalay Hill Coffee")).setup().get();
        ViewGroup present = (ViewGroup) add.findViewById(R.id.present_list);
        waitFor(() -> present.getChildCount() > 0);
        assertTrue(texts(present).contains("Mandalay Sweets"));
        assertFalse(shown(add.findViewById(R.id.select_lay)));

        // A restaurant in none of the user's collections gets them offered in select_list; tapping
        // the first adds it there and closes the screen.
        AddToCollection other = Robolectric.buildActivity(AddToCollection.class, new Intent(TestSupport.app(), AddToCollection.class)
                .putExtra("shop_id", ROYAL_PALACE).putExtra("shop_name", "Royal Palace Tea Garden")).setup().get();
        ViewGroup select = (ViewGroup) other.findViewById(R.id.select_list);
        waitFor(() -> select.getChildCount() > 0);
        select.getChildAt(0).findViewById(R.id.parent_lay).performClick();
        waitFor(other::isFinishing);

        // The successful add also sets Utils.mCollectionAdded.
        assertTrue(Utils.mCollectionAdded);
        assertTrue(collectionNamed(MIN, "Mandalay Sweets").getJSONArray("restaurants").toString().contains(ROYAL_PALACE));
    }

    @Test
    public void aRestaurantIsAddedToMyStillEmptyCollection() throws Exception {
        TestSupport.Account me = TestSupport.account("Collector", "Yangon");
        me.signIn();
        // Made with a name only, this collection has no restaurants, yet it is still offered to
        // add to.
        TestSupport.http("POST", "/api/v1/user/collection", new JSONObject().put("name", "Empty shelf"), me);
        AddToCollection add = Robolectric.buildActivity(AddToCollection.class, new Intent(TestSupport.app(), AddToCollection.class)
                .putExtra("shop_id", ROYAL_PALACE).putExtra("shop_name", "Royal Palace Tea Garden")).setup().get();
        ViewGroup select = (ViewGroup) add.findViewById(R.id.select_list);
        waitFor(() -> select.getChildCount() > 0);
        assertTrue(texts(select).contains("Empty shelf"));
        select.getChildAt(0).findViewById(R.id.parent_lay).performClick();
        waitFor(add::isFinishing);
        assertTrue(collectionNamed(me.id, "Empty shelf").getJSONArray("restaurants").toString().contains(ROYAL_PALACE));
    }

    @Test
    public void createACollectionHoldingTheRestaurantFromAddToCollection() throws Exception {
        TestSupport.signIn(HNIN, "seed-session-hnin", "hninwai@velvonia.example", "Hnin Wai Phyo");
        AddToCollection add = Robolectric.buildActivity(AddToCollection.class, new Intent(TestSupport.app(), AddToCollection.class)
                .putExtra("shop_id", ROYAL_PALACE).putExtra("shop_name", "Royal Palace Tea Garden")).setup().get();
        // The create button opens CreateCollection with type "create_rest".
        add.findViewById(R.id.create_collection_btn).performClick();
        Intent next = nextStarted(add);
        assertEquals("create_rest", next.getStringExtra("type"));

        CreateCollection create = Robolectric.buildActivity(CreateCollection.class, next).setup().get();
        ((EditText) create.findViewById(R.id.name)).setText("Palace teas");
        ((EditText) create.findViewById(R.id.desc)).setText("Gardens for tea");
        create.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        // With "create_rest" the form saves directly and finishes, without going through
        // AddRestaurant, and the new collection holds the restaurant from AddToCollection.
        waitFor(create::isFinishing);
        assertTrue(Utils.mCollectionCreated);

        JSONObject made = collectionNamed(HNIN, "Palace teas");
        assertEquals(ROYAL_PALACE, made.getJSONArray("restaurants").getJSONObject(0).getString("_id"));
    }

    @Test
    public void editMyCollectionThenDeleteItAfterConfirming() throws Exception {
        TestSupport.signIn(HNIN, "seed-session-hnin", "hninwai@velvonia.example", "Hnin Wai Phyo");
        // The collection is made through the API with one seeded restaurant, and its new _id is
        // read from the data of the reply.
        String id = new JSONObject(HttpUtil.apimPOSTResponse("http://collections.example:3001/api/v1/user/collection",
                new JSONObject().put("name", "Grill stops").put("description", "Smoke").put("createdBy", "user")
                        .put("restaurantIds", new JSONArray().put("583b1c2e9a4f3b2d1c0e000c")).toString(),
                HNIN, "seed-session-hnin")).getJSONObject("data").getString("_id");

        CollectionDetails details = Robolectric.buildActivity(CollectionDetails.class,
                detailsIntent(id, "Grill stops", "user")).setup().get();
        // One restaurant, so the container gets exactly one row.
        waitFor(() -> ((ViewGroup) details.findViewById(R.id.container)).getChildCount() == 1);
        // The edit icon is shown because the collection was made by the signed-in user.
        assertTrue(((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.edit_icon).isVisible());
        details.onOptionsItemSelected(new RoboMenuItem(R.id.edit_icon));
        // The edit icon opens a dialog; its edit_collection entry starts CreateCollection with
        // type "edit".
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_collection).performClick();
        Intent edit = nextStarted(details);
        assertEquals("edit", edit.getStringExtra("type"));

        CreateCollection update = Robolectric.buildActivity(CreateCollection.class, edit).setup().get();
        // The edit screen opens with the current name already filled in.
        assertEquals("Grill stops", ((EditText) update.findViewById(R.id.name)).getText().toString());
        ((EditText) update.findViewById(R.id.name)).setText("Night grills");
        ((EditText) update.findViewById(R.id.desc)).setText("Smoke and skewers");
        ((EditText) update.findViewById(R.id.tags)).setText("#bbq #late night");
        update.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        waitFor(update::isFinishing);
        assertEquals(HomePage.class.getName(), nextStarted(update).getComponent().getClassName());
        JSONObject edited = collectionNamed(HNIN, "Night grills");
        assertEquals("Smoke and skewers", edited.getString("description"));
        assertEquals("[\"bbq\",\"late night\"]", edited.getJSONArray("tags").toString());
        // Editing the fields keeps the collection's one restaurant.
        assertEquals(1, edited.getJSONArray("restaurants").length());

        details.onOptionsItemSelected(new RoboMenuItem(R.id.edit_icon));
        // The same details screen is used for deleting: the dialog's delete entry shows a
        // confirmation DialogFragment, found as the activity's first fragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_collection).performClick();
        waitFor(() -> !details.getSupportFragmentManager().getFragments().isEmpty());
        Dialog confirm = ((android.support.v4.app.DialogFragment) details.getSupportFragmentManager().getFragments().get(0)).getDialog();
        confirm.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // Confirming with the positive button deletes the collection on the server, and the
        // details screen finishes.
        waitFor(details::isFinishing);
        // Null shows no collection of that name is left among the user's first 50.
        assertNull(collectionNamed(HNIN, "Night grills"));
    }

    @Test
    public void editingOnlyTheDescriptionKeepsTheTags() throws Exception {
        TestSupport.Account me = TestSupport.account("Tagger", "Yangon");
        me.signIn();
        String id = TestSupport.http("POST", "/api/v1/user/collection", new JSONObject().put("name", "Noodle runs").put("description", "Bowls")
                .put("tags", new JSONArray().put("noodles")).put("restaurantIds", new JSONArray().put(GOLDEN_LOTUS)), me)
                .getJSONObject("data").getString("_id");
        CreateCollection update = editScreen(id, "Noodle runs");
        ((EditText) update.findViewById(R.id.desc)).setText("Bowls and broth");
        update.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        waitFor(update::isFinishing);
        assertEquals("[\"noodles\"]", collectionNamed(me.id, "Noodle runs").getJSONArray("tags").toString());
    }

    @Test
    public void anEditTheServerRefusesStaysOnTheEditScreen() throws Exception {
        TestSupport.signIn(SU, "seed-session-su", "sumyat@velvonia.example", "Su Myat Noe");
        // The collection belongs to the signed-in seeded user; a name of only spaces is refused,
        // the message is shown and the edit screen stays open.
        CreateCollection update = editScreen("5870c1d03a2b4c5d6e7f0005", "Coffee Crawl");
        ((EditText) update.findViewById(R.id.name)).setText("   ");
        update.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        assertEquals("Your collection needs a name", snack(update));
        assertFalse(update.isFinishing());
    }

    @Test
    public void collectionListShowsMyCollectionsAndOpensOne() {
        TestSupport.signIn(SU, "seed-session-su", "sumyat@velvonia.example", "Su Myat Noe");
        Activity mine = Robolectric.buildActivity(CollectionList.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.collection_list);
        // CollectionList lists the signed-in user's own collections, each row with its owner's
        // name and place count.
        waitFor(() -> rows(list) > 0);

        int coffee = rowWith(list, "Coffee Crawl");
        assertTrue(row(list, coffee).contains("Su Myat Noe|"));
        assertTrue(row(list, coffee).contains("2 Places"));
        clickRow(list, coffee);
        Intent open = nextStarted(mine);
        assertEquals("5870c1d03a2b4c5d6e7f0005", open.getStringExtra("collection_id"));
        // A row opened from this list is marked "user", as the user's own.
        assertEquals("user", open.getStringExtra("createdby"));
    }

    @Test
    public void offlineTheTabShowsNoNetworkAndRetryLoadsIt() {
        TestSupport.signIn(SU, "seed-session-su", "sumyat@velvonia.example", "Su Myat Noe");
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Utils.FromCollections = true;
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        MyCollectionFragment mine = page(home, MyCollectionFragment.class);
        // Offline, the mine page shows its no-network layout right after setup.
        assertTrue(shown(mine.getView().findViewById(R.id.no_network_lay)));

        shadowOf(cm).setActiveNetworkInfo(network);
        mine.getView().findViewById(R.id.refresh_img).performClick();
        // later(200) lets 200 ms pass after the retry tap before the rows are awaited.
        later(200);
        waitFor(() -> rows(list(mine)) > 0);
        // Once the rows load, the no-network layout is hidden again.
        assertFalse(shown(mine.getView().findViewById(R.id.no_network_lay)));
        assertTrue(rowWith(list(mine), "Coffee Crawl") >= 0);
    }

    @Test
    public void mineLoadsTheNextPageWhenScrolledToTheEnd() throws Exception {
        TestSupport.signIn(AUNG, "seed-session-aung", "aung@velvonia.example", "Aung Ko Ko");
        // 21 new collections are one more than a first page of 20, so the second page holds
        // exactly one.
        for (int i = 0; i < 21; i++) {
            HttpUtil.apimPOSTResponse("http://collections.example:3001/api/v1/user/collection", new JSONObject()
                    .put("name", "Walk " + i).put("description", "Stop " + i)
                    .put("restaurantIds", new JSONArray().put(GOLDEN_LOTUS)).toString(), AUNG, "seed-session-aung");
        }
        Utils.FromCollections = true;
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        waitFor(() -> page(home, MyCollectionFragment.class) != null && rows(list(page(home, MyCollectionFragment.class))) >= 20);
        ListView mine = list(page(home, MyCollectionFragment.class));
        assertEquals(20, rows(mine));

        // Selecting the footer position (20) and laying the list out at 720 by 1200 makes it reach
        // its end, which loads the next page.
        mine.setSelection(rows(mine));
        mine.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        mine.layout(0, 0, 720, 1200);
        waitFor(() -> rows(mine) > 20);
        // 20 rows from the first page plus 1 from the second.
        assertEquals(21, rows(mine));
    }

    @Test
    public void deletingACollectionTheServerNoLongerHasStaysOnItsDetails() throws Exception {
        TestSupport.Account me = TestSupport.account("Deleter", "Yangon");
        me.signIn();
        String id = TestSupport.http("POST", "/api/v1/user/collection", new JSONObject().put("name", "Gone twice")
                .put("restaurantIds", new JSONArray().put(GOLDEN_LOTUS)), me).getJSONObject("data").getString("_id");
        CollectionDetails details = Robolectric.buildActivity(CollectionDetails.class, detailsIntent(id, "Gone twice", "user")).setup().get();
        waitFor(() -> ((ViewGroup) details.findViewById(R.id.container)).getChildCount() > 0);
        // deleted meanwhile from another device
        TestSupport.http("DELETE", "/api/v1/user/" + id + "/collection", null, me);

        details.onOptionsItemSelected(new RoboMenuItem(R.id.edit_icon));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_collection).performClick();
        waitFor(() -> !details.getSupportFragmentManager().getFragments().isEmpty());
        Dialog confirm = ((android.support.v4.app.DialogFragment) details.getSupportFragmentManager().getFragments().get(0)).getDialog();
        confirm.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // The wait ends on either outcome, finishing or the error toast, so the assertions that
        // follow tell which one happened.
        waitFor(() -> details.isFinishing() || "Unable to delete collection".equals(ShadowToast.getTextOfLatestToast()));
        // The server no longer has the collection, so the delete fails: details stay open and
        // start nothing.
        assertFalse(details.isFinishing());
        assertNull(nextStarted(details));
    }

    @Test
    public void aPickedRestaurantTappedAgainAfterANewSearchIsUnpicked() throws Exception {
        TestSupport.signIn(HNIN, "seed-session-hnin", "hninwai@velvonia.example", "Hnin Wai Phyo");
        AddRestaurant add = Robolectric.buildActivity(AddRestaurant.class, new Intent(TestSupport.app(), AddRestaurant.class)
                .putExtra("name", "Second thoughts").putExtra("desc", "").putExtra("tags", "")).setup().get();
        EditText search = (EditText) add.findViewById(R.id.search_place);
        ListView found = (ListView) add.findViewById(R.id.restaurant_list);
        // "lo" and then "lot" both match the place, and each search gives the list a new adapter.
        search.setText("lo");
        waitFor(() -> shown(found) && found.getAdapter() != null);
        int lotus = rowWith(found, "Golden Lotus Tea House");
        found.getAdapter().getView(lotus, null, found).findViewById(R.id.check_lay).performClick();
        assertEquals("1 Places", ((TextView) add.findViewById(R.id.num_places)).getText().toString());

        // The old adapter is kept so the wait can tell the second search's results from the first.
        ListAdapter before = found.getAdapter();
        search.setText("lot");
        waitFor(() -> shown(found) && found.getAdapter() != before);
        lotus = rowWith(found, "Golden Lotus Tea House");
        // Tapping the same place in the new results unpicks it: the counter drops to 0 and
        // mRestaIds empties, so picks follow the place, not the row that showed it.
        found.getAdapter().getView(lotus, null, found).findViewById(R.id.check_lay).performClick();
        assertEquals("0 Places", ((TextView) add.findViewById(R.id.num_places)).getText().toString());
        assertTrue(Utils.mRestaIds.isEmpty());
    }

    @Test
    public void aPublishTheServerRefusesKeepsThePicksForTheRetryAndAPlaceWithoutAPhotoShowsNone() throws Exception {
        // A unique name, so no other test or earlier run matches this place by accident.
        String name = "Lotus Photo-less Stall " + Long.toHexString(System.nanoTime());
        synchronized (backend.Store.class) { // in a town of its own, so other tests' city listings stay as seeded
            // The place is inserted without any image field.
            backend.Store.insert("restaurants", new JSONObject().put("name", name).put("city", name).put("location", "Bahan"));
        }
        // The stale token makes the first publish fail.
        TestSupport.signIn(HNIN, "stale-token", "hninwai@velvonia.example", "Hnin Wai Phyo");
        AddRestaurant add = Robolectric.buildActivity(AddRestaurant.class, new Intent(TestSupport.app(), AddRestaurant.class)
                .putExtra("name", "Retried list").putExtra("desc", "").putExtra("tags", "#retry")).setup().get();
        ListView found = (ListView) add.findViewById(R.id.restaurant_list);
        ((EditText) add.findViewById(R.id.search_place)).setText("lotus");
        waitFor(() -> shown(found) && found.getAdapter() != null);
        for (RestaurantData place : AddRestaurant.mRestaurantsList) {
            // Every result except the inserted place has an image, and the inserted one has none;
            // the place's name is the assertion message.
            assertEquals(place.getName(), !place.getName().equals(name), !TextUtils.isEmpty(place.getImage()));
        }
        found.getAdapter().getView(rowWith(found, "Lotus Ice Cream House"), null, found).findViewById(R.id.check_lay).performClick();
        add.findViewById(R.id.publish).performClick();
        // Publish is disabled while its request runs and is enabled again after the refusal, and
        // the screen stays open.
        waitFor(() -> add.findViewById(R.id.publish).isEnabled());
        assertFalse(add.isFinishing());

        // After signing in again with the seed token, publishing once more succeeds with the pick
        // made before the failure.
        TestSupport.signIn(HNIN, "seed-session-hnin", "hninwai@velvonia.example", "Hnin Wai Phyo");
        add.findViewById(R.id.publish).performClick();
        waitFor(add::isFinishing);
        JSONObject made = collectionNamed(HNIN, "Retried list");
        assertEquals("Lotus Ice Cream House", made.getJSONArray("restaurants").getJSONObject(0).getString("name"));
        // "#retry" is stored as the tag "retry".
        assertEquals("[\"retry\"]", made.getJSONArray("tags").toString());
    }
}
