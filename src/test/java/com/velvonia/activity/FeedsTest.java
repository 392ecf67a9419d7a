/*
 * Tests the home screen's feed tab under Robolectric against a test server that setUp starts,
 * checking what the lists show and which screens a tap opens. Each test builds HomePage through
 * openFeedTab, switches the ViewPager page where needed (1 is my feed, 2 is promotions), waits for
 * the list's adapter, then reads rows or the next started Intent. State is changed or checked
 * directly on the server through http, acting as accounts from TestSupport.account, so a test can
 * change data behind the screen and then see whether a pull-down or a scroll picks it up. setUp
 * must run first, because it selects the city and clears static fields that would otherwise keep
 * values from an earlier test.
 */
package com.velvonia.activity;

import static com.velvonia.activity.TestSupport.http;
import static com.velvonia.activity.TestSupport.idle;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.pullDown;
import static com.velvonia.activity.TestSupport.row;
import static com.velvonia.activity.TestSupport.shown;
import static com.velvonia.activity.TestSupport.text;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.velvonia.activity.TestSupport.Account;
import com.velvonia.activity.ui.Comments_Listing;
import com.velvonia.activity.ui.CommentSinglePage;
import com.velvonia.activity.ui.HomePage;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.LikeList;
import com.velvonia.activity.ui.MapViewActivity;
import com.velvonia.activity.ui.ProfileActivity;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.ReviewDetails;
import com.velvonia.activity.ui.ReviewPhotos;
import com.velvonia.activity.ui.TotalComments;
import com.velvonia.activity.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Feed tab (local feed, my feed, promotions) and what a post of a feed does: like, bookmark, follow,
 * share and the screens it opens. The seeded city of Naypyidaw has two posts by Hnin Wai Phyo (a review at
 * Uppatasanti View Restaurant, then a photo at Lotus Ice Cream House); the tests act as new users.
 */
@RunWith(AppTestRunner.class)
public class FeedsTest {
    /**
     * The city that setUp selects, whose seeded feed most tests expect and whose first feed page
     * post() queries.
     */
    static final String CITY = "Naypyidaw";
    /**
     * Seeded ids: POSTER is the user the my-feed tests follow, REVIEW is the post at row 1 of the
     * local feed that is liked and toggled, and PHOTO is the post at row 0 whose image opens its
     * page.
     */
    static final String POSTER = "584d2a9c1e7f3b5a8c0d0004";
    static final String REVIEW = "5860b4aa2f1e3d4c5b6a000b";
    static final String PHOTO = "5860b4aa2f1e3d4c5b6a000d";
    static final String REVIEW_PLACE = "583b1c2e9a4f3b2d1c0e000a";

    /**
     * Runs before each test, overriding the executor before anything can start a task and
     * selecting the city before any screen asks for a feed.
     */
    @Before
    public void setUp() {
        // the app's AsyncTasks run where they are started, so that a list never changes while it is laid out
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.startServer();
        TestSupport.chooseCity(CITY, "Myanmar (Burma)");
        // These are static fields, so a value left by a screen in an earlier test would still be
        // set when the next test opens the app; they are reset to empty and false here.
        Utils.mFeedFrom = "";
        Utils.CommentRefresh = false;
        ProfileActivity.mUserId = "";
    }

    // ---- helpers ----

    /** Signs up a new user of the city with the app's sign-up call and signs in as that user. */
    static Account signedIn(String name) throws Exception {
        // The account is created through the server and then signed in, so activities built
        // afterwards act as this user rather than as a guest.
        Account a = TestSupport.account(name, CITY);
        a.signIn();
        return a;
    }

    /** The local feed's post with that id as the server gives it to the user. */
    static JSONObject post(String id, Account as) throws Exception {
        // Fetches only the first 20 posts, as the given account, so per-user keys such as "like",
        // "bookmark" and "follower" reflect that user; a post past the first page is not found and
        // an AssertionError naming the id is thrown.
        JSONArray data = http("GET", "/api/v1/feed?location=" + CITY + "&skip=0&limit=20", null, as).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getString("_id").equals(id)) {
                return data.getJSONObject(i);
            }
        }
        throw new AssertionError("no post " + id);
    }

    static HomePage openFeedTab() {
        // setup() drives the activity through create, start and resume, and idle() lets the work
        // posted by the tab click run before the home screen is returned.
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.feed_lay).performClick();
        idle();
        return home;
    }

    // ---- the feed tab ----

    @Test
    public void localFeedShowsTheCityPostsNewestFirstAndPullToRefreshReloads() throws Exception {
        signedIn("Reader");
        HomePage home = openFeedTab();
        ListView list = home.findViewById(R.id.local_feeds_list);
        // The adapter is set only once the feed has loaded, so a non-null adapter marks the first
        // page as ready.
        waitFor(() -> list.getAdapter() != null);
        View photo = row(list, 0);
        assertEquals("Lotus Ice Cream House", text(photo, R.id.restaurant_name));
        assertEquals("Hnin Wai Phyo", text(photo, R.id.user_name));
        assertTrue(shown(photo.findViewById(R.id.uploaded_img)));
        View review = row(list, 1);
        assertEquals("Uppatasanti View Restaurant", text(review, R.id.restaurant_name));
        assertTrue(text(review, R.id.review_txt).startsWith("Big portions"));
        assertEquals("3.5", text(review, R.id.rate_txt));
        // Takes the count from text such as "4  Like": trimmed and split on spaces, the first
        // token "4" is parsed.
        int likes = Integer.parseInt(text(review, R.id.likes).trim().split(" ")[0]);

        photo.findViewById(R.id.uploaded_img).performClick();
        // nextStarted gives the Intent the home screen started, so its target class and extras can
        // be checked without opening that screen.
        Intent page = nextStarted(home);
        assertEquals(CommentSinglePage.class.getName(), page.getComponent().getClassName());
        assertEquals(PHOTO, page.getStringExtra("photoid"));

        // someone likes the review meanwhile; pulling the list down shows it
        http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("type", "like").put("reviewId", REVIEW),
                TestSupport.account("Liker", CITY));
        // The like came from another account, so only the reload started by the pull-down can show
        // it.
        pullDown(home.findViewById(R.id.swipyrefreshlayout));
        // Polls the row's data map until "totallike" is the string one above the earlier count,
        // e.g. 4 becomes "5", since the reload finishes after pullDown returns.
        waitFor(() -> {
            Object item = list.getAdapter().getItem(1);
            return item != null && String.valueOf(likes + 1).equals(((Map<?, ?>) item).get("totallike"));
        });
        // The row text joins the count and the like label with two spaces, the same shape that was
        // parsed above.
        assertEquals((likes + 1) + "  " + home.getString(R.string.like), text(row(list, 1), R.id.likes));
        // After the reload the review is still at row 1, so the refresh keeps the newest-first
        // order.
        assertEquals("Uppatasanti View Restaurant", text(row(list, 1), R.id.restaurant_name));
    }

    @Test
    public void aPhotoPostShowsItsCaption() throws Exception {
        signedIn("Viewer");
        HomePage home = openFeedTab();
        ListView list = home.findViewById(R.id.local_feeds_list);
        waitFor(() -> list.getAdapter() != null);
        View photo = row(list, 0);
        // The caption view is checked for visibility before its text, so a hidden caption with the
        // right text would still fail the test.
        assertTrue(shown(photo.findViewById(R.id.photo_caption)));
        assertEquals("Durian season", text(photo, R.id.photo_caption));
    }

    @Test
    public void myFeedShowsMyPostsAndThoseOfWhomIFollow() throws Exception {
        Account me = signedIn("Follower");
        // The follow is made on the server before the tab opens, so the first my-feed load already
        // includes the followed user's posts.
        http("POST", "/api/v1/user/follower", new JSONObject().put("followingId", POSTER), me);
        HomePage home = openFeedTab();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        ListView list = home.findViewById(R.id.my_feeds_list);
        waitFor(() -> list.getAdapter() != null);
        // Three rows are expected; rows 0 and 1 are the followed user's posts in the same
        // newest-first order as the local feed.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Lotus Ice Cream House", text(row(list, 0), R.id.restaurant_name));
        assertEquals("Hnin Wai Phyo", text(row(list, 0), R.id.user_name));
        assertEquals("Uppatasanti View Restaurant", text(row(list, 1), R.id.restaurant_name));
    }

    @Test
    public void anEmptyMyFeedPulledDownShowsThePostsOfWhomIFollowedMeanwhile() throws Exception {
        Account me = signedIn("Newcomer");
        HomePage home = openFeedTab();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        ListView list = home.findViewById(R.id.my_feeds_list);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // A new user follows no one, so the empty layout shows; it is a sibling of the refresh
        // layout, found through that layout's parent.
        waitFor(() -> shown(((View) swipe.getParent()).findViewById(R.id.no_result_lay)));

        // The follow happens after the empty list loaded, so only the pull-down can bring the
        // posts in.
        http("POST", "/api/v1/user/follower", new JSONObject().put("followingId", POSTER), me);
        pullDown(swipe);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Lotus Ice Cream House", text(row(list, 0), R.id.restaurant_name));
    }

    @Test
    public void myFeedLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        Account me = signedIn("Regular");
        // Twenty-one check-ins by this user give one post more than a first page of 20.
        for (int i = 0; i < 21; i++) {
            http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("type", "checkin")
                    .put("restaurantId", "583b1c2e9a4f3b2d1c0e0005"), me);
        }
        HomePage home = openFeedTab();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        ListView list = home.findViewById(R.id.my_feeds_list);
        waitFor(() -> list.getAdapter() != null);
        // The first load yields 20 posts plus one further adapter item; after the next page the
        // count is 22, and row 20 holds the 21st post.
        assertEquals(20 + 1, list.getAdapter().getCount());
        // scrolled to its end, the list asks for the next page
        list.setSelection(20);
        idle();
        assertEquals(21 + 1, list.getAdapter().getCount());
        assertEquals("Mohinga Corner", text(row(list, 20), R.id.restaurant_name));
    }

    @Test
    public void aGuestIsSentToSignInForMyFeedAndForALike() {
        // No one is signed in here, so the tests act as a guest.
        HomePage home = openFeedTab();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(LaunchActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Besides opening sign-in, the pager falls back to the local feed page.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());

        ListView list = home.findViewById(R.id.local_feeds_list);
        waitFor(() -> list.getAdapter() != null);
        // A guest's like opens sign-in instead of liking, and the row's "isLike" value stays
        // "false".
        row(list, 1).findViewById(R.id.like_lay).performClick();
        assertEquals(LaunchActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals("false", ((Map<?, ?>) list.getAdapter().getItem(1)).get("isLike"));
    }

    @Test
    public void promotionsListTheCityOffersAndOpenTheRestaurant() {
        HomePage home = openFeedTab();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        ListView list = home.findViewById(R.id.promotion_list);
        waitFor(() -> list.getAdapter() != null);
        View promo = row(list, 0);
        assertEquals("Hotel Zone Cafe", text(promo, R.id.restaurant_name));
        assertEquals("10%", text(promo, R.id.percentage));
        promo.performClick();
        Intent next = nextStarted(home);
        assertEquals(RestaurantDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("583b1c2e9a4f3b2d1c0e000b", next.getStringExtra("id"));
    }

    @Test
    public void promotionsOfMoreThanAPageLoadTheNextPageWithoutRepeats() throws Exception {
        // 21 offers in a city of their own, so that no other test's lists show them
        synchronized (backend.Store.class) {
            for (int i = 0; i < 21; i++) {
                String place = backend.Store.insert("restaurants", new JSONObject().put("name", "Offer Place " + i)
                        .put("city", "Pyin Oo Lwin").put("location", "Downtown")).getString("_id");
                backend.Store.insert("promotions", new JSONObject().put("restaurantId", place).put("discount", 5)
                        .put("description", "5% off").put("startDate", "2020-01-01").put("endDate", "2099-12-31"));
            }
        }
        TestSupport.chooseCity("Pyin Oo Lwin", "Myanmar (Burma)");
        HomePage home = openFeedTab();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        ListView list = home.findViewById(R.id.promotion_list);
        waitFor(() -> list.getAdapter() != null);
        // Selecting the last adapter item starts the load of the next page, as in the my-feed
        // test.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        Set<Object> names = new HashSet<>();
        // The last adapter item is left out, as in the count check below; each remaining item's
        // "name" goes into a set.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
        }
        assertEquals(21, list.getAdapter().getCount() - 1);
        // Twenty-one items but fewer distinct names would mean a page was appended twice, so both
        // counts must be 21.
        assertEquals(21, names.size());
    }

    @Test
    public void offlineFeedOffersARetry() {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the retry; setting null makes
        // the app see no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomePage home = openFeedTab();
        View noNetwork = home.findViewById(R.id.no_network_lay);
        assertTrue(shown(noNetwork));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Tapping the refresh image retries the load now that the network is back, which fills the
        // list and hides the no-network layout.
        home.findViewById(R.id.refresh_img).performClick();
        ListView list = home.findViewById(R.id.local_feeds_list);
        waitFor(() -> list.getAdapter() != null);
        assertFalse(shown(noNetwork));
        assertEquals("Lotus Ice Cream House", text(row(list, 0), R.id.restaurant_name));
    }

    // ---- a post of the feed ----

    @Test
    public void likeBookmarkAndFollowFromAPostAndUndoThem() throws Exception {
        Account me = signedIn("Fan");
        HomePage home = openFeedTab();
        ListView list = home.findViewById(R.id.local_feeds_list);
        waitFor(() -> list.getAdapter() != null);
        int likes = Integer.parseInt(text(row(list, 1), R.id.likes).trim().split(" ")[0]);
        // Parallel arrays: tapping buttons[i] should make key marks[i] appear in this user's copy
        // of the review post on the server.
        int[] buttons = {R.id.like_lay, R.id.bookmark_img, R.id.add_friend_img};
        String[] marks = {"like", "bookmark", "follower"};
        for (int i = 0; i < buttons.length; i++) {
            String mark = marks[i];
            row(list, 1).findViewById(buttons[i]).performClick();
            // Waits on the server, not the screen, so each tap is known to have been stored before
            // the next tap.
            waitFor(() -> post(REVIEW, me).has(mark));
        }
        assertEquals((likes + 1) + "  " + home.getString(R.string.like), text(row(list, 1), R.id.likes));
        // The same buttons tapped a second time undo each mark, and the loop waits until each key
        // has gone from the server's post.
        for (int i = 0; i < buttons.length; i++) {
            String mark = marks[i];
            row(list, 1).findViewById(buttons[i]).performClick();
            waitFor(() -> !post(REVIEW, me).has(mark));
        }
        // the post shows the undone state: not followed
        assertEquals("false", ((Map<?, ?>) list.getAdapter().getItem(1)).get("isFollow"));
    }

    @Test
    public void aPostOpensItsCommentsLikesReviewPhotosRestaurantAuthorMapAndShares() throws Exception {
        // This city's seeded feed has a review at row 1 and a been-there post at row 0, which the
        // expected ids below belong to; the city is chosen before signing in and opening the tab.
        TestSupport.chooseCity("Mandalay", "Myanmar (Burma)");
        signedIn("Browser");
        HomePage home = openFeedTab();
        ListView list = home.findViewById(R.id.local_feeds_list);
        waitFor(() -> list.getAdapter() != null);
        String review = "5860b4aa2f1e3d4c5b6a0008", place = "583b1c2e9a4f3b2d1c0e0006";
        // Each entry holds the view to tap, the activity it should start, the extra's name and
        // that extra's expected value.
        Object[][] links = {
                {R.id.comment_lay, Comments_Listing.class, "reviewid", review},
                {R.id.comments, TotalComments.class, "reviewid", review},
                {R.id.likes, LikeList.class, "reviewid", review},
                {R.id.review_txt, ReviewDetails.class, "reviewid", review},
                {R.id.photo_lay, ReviewPhotos.class, "rest_id", place},
                {R.id.restaurant_name, RestaurantDetails.class, "id", place},
                {R.id.user_name, ProfileActivity.class, "userid", "584d2a9c1e7f3b5a8c0d0003"},
        };
        for (Object[] link : links) {
            // Each tap starts one activity; nextStarted takes that Intent, so the next entry's
            // check does not see an earlier one.
            row(list, 1).findViewById((Integer) link[0]).performClick();
            Intent next = nextStarted(home);
            assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            assertEquals(link[3], next.getStringExtra((String) link[2]));
        }
        // the been-there post above it shows the restaurant on the map
        assertTrue(shown(row(list, 0).findViewById(R.id.map_img)));
        row(list, 0).findViewById(R.id.map_img).performClick();
        Intent map = nextStarted(home);
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("583b1c2e9a4f3b2d1c0e0008", map.getStringExtra("outlet_id"));

        row(list, 1).findViewById(R.id.share_lay).performClick();
        // Sharing starts a chooser; the ACTION_SEND intent it wraps is read from its EXTRA_INTENT,
        // and its text must name the row's restaurant.
        Intent share = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Royal Palace Tea Garden"));
    }
}
