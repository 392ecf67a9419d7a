/*
 * Robolectric tests drive the nomination screens against the test server and check what it stores
 * under "nominations" for the user signed up in setUp. The pick lists of NominationDetailActivity
 * and NominationListActivity are static, so they outlive each activity; setUp clears all of them
 * before signing up a fresh account in Yangon. pick types into a nominee field and completes its
 * first suggestion. nomineeList seeds one bar pick and opens the list. rate and rateAndSubmit go
 * through NominateRatingActivity, then pause and resume the list so it shows the new rating. Tests
 * read back the stored nominations, the started intents and the latest dialog.
 */
package com.velvonia.activity;

import static com.velvonia.activity.TestSupport.app;
import static com.velvonia.activity.TestSupport.later;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.shown;
import static com.velvonia.activity.TestSupport.snack;
import static com.velvonia.activity.TestSupport.start;
import static com.velvonia.activity.TestSupport.stored;
import static com.velvonia.activity.TestSupport.touch;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.velvonia.activity.autocomplete.ContactsCompletionView;
import com.velvonia.activity.ui.HomePage;
import com.velvonia.activity.ui.NominateActivity;
import com.velvonia.activity.ui.NominateRatingActivity;
import com.velvonia.activity.ui.NominationDetailActivity;
import com.velvonia.activity.ui.NominationListActivity;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.SearchListing;
import com.velvonia.activity.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Nominating one restaurant (NominateActivity), and the awards: picking nominees in the five categories
 * (NominationDetailActivity), rating and submitting them (NominationListActivity, NominateRatingActivity),
 * the success popup and the home banner. Each test signs up a new user.
 */
@RunWith(AppTestRunner.class)
public class NominationsTest {
    /**
     * Id of Ayeyarwady Night Bar: the bar nomineeList seeds, and the one expected in the list, on
     * the rating screen and in the stored nomination.
     */
    static final String NIGHT_BAR = "583b1c2e9a4f3b2d1c0e0009";

    /**
     * The account signed up in setUp; its id selects this test's stored nominations.
     */
    TestSupport.Account me;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.chooseCity("Yangon", "Myanmar (Burma)");
        // Static app state, reset before each test.
        Utils.mCotinue = false;
        // The five pick lists of the detail screen and the five nominee lists of the list screen
        // are static fields, so all ten are emptied here before each test.
        for (List<?> l : new List<?>[]{NominationDetailActivity.mBestrestarray, NominationDetailActivity.mBestbararray,
                NominationDetailActivity.mBestcafearray, NominationDetailActivity.mBestmyanmararray,
                NominationDetailActivity.mBestbeerstationarray, NominationListActivity.mBestRestaurantlist,
                NominationListActivity.mBestBarlist, NominationListActivity.mBestCafelist,
                NominationListActivity.mBestMyanmarlist, NominationListActivity.mBestBeerlist}) {
            l.clear();
        }
        // A new account per test means myNominations starts empty, and each size or get(0) check
        // sees only this test's records.
        me = TestSupport.account("Judge", "Yangon");
        me.signIn();
    }

    // ---- helpers ----

    List<JSONObject> myNominations() {
        // Reads the server's stored nominations whose userId is this test's account id.
        return stored("nominations", "userId", me.id);
    }

    /** Types into a nominee field and picks the first entry of its drop-down. */
    static void pick(ContactsCompletionView field, String typed) {
        // The field takes focus first so the typed text and its drop-down act on it.
        field.requestFocus();
        field.append(typed);
        // Polls with 50 ms of later per try until every adapter entry, lowercased, contains the
        // typed text, which shows the filter has run for it; an empty adapter also passes. The
        // typed text is expected in lowercase because it is matched against lowercased entries.
        waitFor(() -> {
            later(50);
            for (int i = 0; i < field.getAdapter().getCount(); i++) {
                if (!field.getAdapter().getItem(i).toString().toLowerCase().contains(typed)) {
                    return false;
                }
            }
            return true;
        });
        // Robolectric's window does not bring the filtered drop-down up by itself
        if (!field.isPopupShowing()) {
            field.showDropDown();
        }
        later(50);
        // Selecting row 0 and then calling performCompletion makes the first filtered entry the
        // picked nominee; each 50 ms wait lets the previous step's work run first.
        field.setListSelection(0);
        later(50);
        field.performCompletion();
        later(50);
    }

    /** The nominee list with the night bar picked as best bar, rated 4, 3, 5 and submitted: the popup. */
    static Dialog rateAndSubmit(NominationListActivity list, ActivityController<NominationListActivity> c) {
        // Exactly one bar row must appear: the night bar seeded by nomineeList.
        ViewGroup bars = list.findViewById(R.id.best_bar_container);
        waitFor(() -> bars.getChildCount() == 1);
        assertEquals("Ayeyarwady Night Bar", ((TextView) bars.getChildAt(0).findViewById(R.id.rest_name)).getText().toString());
        // The nominate button must still be hidden while the bar is unrated.
        assertTrue(!shown(list.findViewById(R.id.nominate_lay)));
        bars.getChildAt(0).findViewById(R.id.rate_lay).performClick();
        Intent rate = nextStarted(list);
        assertEquals("2", rate.getStringExtra("type"));

        NominateRatingActivity rating = start(NominateRatingActivity.class, rate);
        assertEquals("Ayeyarwady Night Bar", ((TextView) rating.findViewById(R.id.rest_name)).getText().toString());
        ((RatingBar) rating.findViewById(R.id.food_rating)).setRating(4);
        // With only food rated, done must refuse and show a snackbar asking for all three ratings.
        rating.findViewById(R.id.rating_done).performClick();
        assertEquals("Please rate food, service and atmosphere", snack(rating));
        ((RatingBar) rating.findViewById(R.id.service_rating)).setRating(3);
        ((RatingBar) rating.findViewById(R.id.atmosphere_rating)).setRating(5);
        // With all three set, done finishes the rating screen.
        rating.findViewById(R.id.rating_done).performClick();
        assertTrue(rating.isFinishing());

        // Pausing and resuming the list makes it show the rating just saved. For ratings 4, 3 and
        // 5 the row reads "4.0", and the nominate button appears.
        c.pause().resume();
        assertEquals("4.0", ((TextView) bars.getChildAt(0).findViewById(R.id.rate_txt)).getText().toString());
        assertTrue(shown(list.findViewById(R.id.nominate_lay)));
        list.findViewById(R.id.nominate_lay).performClick();
        // The success popup is recognised by its Facebook share button and is returned once it is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.facebook_share_button) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Rates the nominee row 4, 3, 5 on the rating screen and comes back to the list. */
    static void rate(ActivityController<NominationListActivity> c, View row) {
        // The same steps as in rateAndSubmit without the checks: the rating screen is started from
        // the list's own intent, all three bars are set, done is pressed, then the list is paused
        // and resumed.
        row.findViewById(R.id.rate_lay).performClick();
        NominateRatingActivity rating = start(NominateRatingActivity.class, nextStarted(c.get()));
        ((RatingBar) rating.findViewById(R.id.food_rating)).setRating(4);
        ((RatingBar) rating.findViewById(R.id.service_rating)).setRating(3);
        ((RatingBar) rating.findViewById(R.id.atmosphere_rating)).setRating(5);
        rating.findViewById(R.id.rating_done).performClick();
        c.pause().resume();
    }

    static ActivityController<NominationListActivity> nomineeList() {
        // The bar pick is seeded before setup, so the newly built list finds exactly one bar pick.
        NominationDetailActivity.mBestbararray.add(NIGHT_BAR);
        return Robolectric.buildActivity(NominationListActivity.class).setup();
    }

    // ---- the jobs ----

    @Test
    public void detailsPagesNominateLinkNominatesTheRestaurantAndShowsThePageAgain() throws Exception {
        // Starts from a restaurant page, follows its nominate link and submits a description. It
        // expects a return to the same restaurant page and a stored nomination with that id and
        // text.
        RestaurantDetails details = start(RestaurantDetails.class, new Intent().putExtra("id", NIGHT_BAR));
        waitFor(() -> shown(details.findViewById(R.id.details_lay)));
        details.findViewById(R.id.nominate_lay).performClick();
        Intent open = nextStarted(details);
        assertEquals(NominateActivity.class.getName(), open.getComponent().getClassName());
        NominateActivity a = start(NominateActivity.class, open);
        ((TextView) a.findViewById(R.id.nominatedes)).setText("The best river view in town.");
        a.findViewById(R.id.nominatesubmit).performClick();
        // waitFor polls until the submit has finished NominateActivity; only then is the intent it
        // started read.
        waitFor(a::isFinishing);
        Intent back = nextStarted(a);
        assertEquals(RestaurantDetails.class.getName(), back.getComponent().getClassName());
        assertEquals(NIGHT_BAR, back.getStringExtra("id"));
        assertEquals(NIGHT_BAR, myNominations().get(0).getString("restaurantId"));
        assertEquals("The best river view in town.", myNominations().get(0).getString("description"));
    }

    @Test
    public void listingsNominateButtonNominatesTheRestaurant() throws Exception {
        SearchListing s = SearchTest.listing(new Intent());
        ListView results = s.findViewById(R.id.search_list);
        // The row comes from HomeTest.row, so its nominate button carries the adapter's listener.
        View row = HomeTest.row(results, "Mohinga Corner");
        row.findViewById(R.id.nominate_lay).performClick();
        TextView label = row.findViewById(R.id.nominate_txt);
        // Waits for the label to change before the stored record is read.
        waitFor(() -> label.getText().toString().equals("Nominated"));
        assertEquals("583b1c2e9a4f3b2d1c0e0005", myNominations().get(0).getString("restaurantId"));
    }

    @Test
    public void nomineesArePickedUpToThreeACategoryThenTheListOpens() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        later(50);
        home.findViewById(R.id.nominate_view).performClick();
        Intent next = nextStarted(home);
        assertEquals(NominationDetailActivity.class.getName(), next.getComponent().getClassName());

        // a window with focus, as on a device, for the drop-downs to show
        NominationDetailActivity d = Robolectric.buildActivity(NominationDetailActivity.class, next).setup().windowFocusChanged(true).get();
        // Waits until the progress panel is hidden. Continue with no picks must then show a
        // snackbar and start no activity.
        waitFor(() -> !shown(d.findViewById(R.id.progress_lay)));
        d.findViewById(R.id.continue_lay).performClick();
        assertEquals("Pick at least one restaurant to nominate", snack(d));
        assertNull(nextStarted(d));

        ContactsCompletionView bar = d.findViewById(R.id.best_bar);
        touch(bar);
        // Completion leaves the chosen name followed by ", " in the field, and the picked id goes
        // into the static bar list.
        pick(bar, "night");
        assertEquals("Ayeyarwady Night Bar, ", bar.getText().toString());
        ContactsCompletionView best = d.findViewById(R.id.best_resta);
        touch(best);
        // Four restaurants are picked, but the category keeps only three.
        for (String name : new String[]{"golden", "strand", "mohinga", "inya"}) {
            pick(best, name);
        }
        assertEquals(3, NominationDetailActivity.mBestrestarray.size());
        assertEquals(NIGHT_BAR, NominationDetailActivity.mBestbararray.get(0));

        d.findViewById(R.id.continue_lay).performClick();
        assertEquals(NominationListActivity.class.getName(), nextStarted(d).getComponent().getClassName());
    }

    @Test
    public void aNomineePickedInAFieldReachedWithTheKeyboardGoesToThatCategory() {
        // Built without HomePage, since only how picks are filed by field is checked.
        NominationDetailActivity d = Robolectric.buildActivity(NominationDetailActivity.class).setup().windowFocusChanged(true).get();
        waitFor(() -> !shown(d.findViewById(R.id.progress_lay)));
        ContactsCompletionView best = d.findViewById(R.id.best_resta);
        touch(best);
        pick(best, "golden");
        pick(d.findViewById(R.id.best_bar), "night"); // the keyboard's next key moves the focus: no touch
        // The restaurant pick counts once, and the night bar goes to the bar list even though the
        // bar field was never touched.
        assertEquals(1, NominationDetailActivity.mBestrestarray.size());
        assertEquals(NIGHT_BAR, NominationDetailActivity.mBestbararray.get(0));
    }

    @Test
    public void ratedNomineesAreSubmittedAndTheHomeBannerSaysSo() throws Exception {
        // Submits one rated bar, then checks the stored record (night bar, food 4) and that the
        // user's nomination endpoint answers with code "200".
        ActivityController<NominationListActivity> c = nomineeList();
        Dialog popup = rateAndSubmit(c.get(), c);
        assertEquals(1, myNominations().size());
        JSONObject n = myNominations().get(0);
        assertEquals(NIGHT_BAR, n.getString("restaurantId"));
        assertEquals(4, n.getInt("food"));
        assertEquals("200", TestSupport.http("GET", "/api/v1/nominate/user/" + me.id, null, null, null).getString("http_code"));

        // OK on the popup must start HomePage with FLAG_ACTIVITY_CLEAR_TASK set.
        popup.findViewById(R.id.nominate_ok).performClick();
        Intent home = nextStarted(c.get());
        assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        HomePage page = Robolectric.buildActivity(HomePage.class, home).setup().get();
        Fragment tab = page.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        // The tab's private mNominatedCode is read by reflection, and waitFor polls until it holds
        // "200".
        java.lang.reflect.Field code = tab.getClass().getDeclaredField("mNominatedCode");
        code.setAccessible(true);
        waitFor(() -> "200".equals(code.get(tab)));
        // Once the user has nominated, the banner starts no activity and shows a dialog with OK
        // but no share button.
        page.findViewById(R.id.nominate_view).performClick();
        assertNull(nextStarted(page));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.nominate_ok) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.facebook_share_button) == null);
    }

    @Test
    public void successPopupSharesOnFacebook() {
        // the app's start screens initialise the Facebook SDK; a device grants the manifest's INTERNET
        FacebookSdk.sdkInitialize(app());
        shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.INTERNET);
        ActivityController<NominationListActivity> c = nomineeList();
        Dialog popup = rateAndSubmit(c.get(), c);
        popup.findViewById(R.id.facebook_share_button).performClick();
        // Sharing closes the popup and starts FacebookActivity for a result, so the intent is read
        // with getNextStartedActivityForResult.
        assertTrue(!popup.isShowing());
        Intent share = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
    }

    @Test
    public void aBarTakenOffThePicksIsNotNominated() throws Exception {
        // The first list rates the night bar and is then finished, and the picks are changed to
        // one restaurant. The second list is rated and submitted, and only that restaurant must be
        // stored.
        ActivityController<NominationListActivity> first = nomineeList();
        ViewGroup bars = first.get().findViewById(R.id.best_bar_container);
        waitFor(() -> bars.getChildCount() == 1);
        rate(first, bars.getChildAt(0));
        first.get().finish(); // back to the picks: the bar taken off, a restaurant picked instead
        NominationDetailActivity.mBestbararray.clear();
        NominationDetailActivity.mBestrestarray.add("583b1c2e9a4f3b2d1c0e0005");
        ActivityController<NominationListActivity> c = Robolectric.buildActivity(NominationListActivity.class).setup();
        ViewGroup rests = c.get().findViewById(R.id.best_rest_container);
        waitFor(() -> rests.getChildCount() == 1);
        rate(c, rests.getChildAt(0));
        c.get().findViewById(R.id.nominate_lay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, myNominations().size());
        assertEquals("583b1c2e9a4f3b2d1c0e0005", myNominations().get(0).getString("restaurantId"));
    }

    @Test
    public void theNominateButtonWaitsForEveryNomineeToBeRated() {
        // Two restaurant picks: rating only the second leaves the nominate button hidden, and
        // rating the first as well shows it.
        NominationDetailActivity.mBestrestarray.add("583b1c2e9a4f3b2d1c0e0001");
        NominationDetailActivity.mBestrestarray.add("583b1c2e9a4f3b2d1c0e0005");
        ActivityController<NominationListActivity> c = Robolectric.buildActivity(NominationListActivity.class).setup();
        ViewGroup rests = c.get().findViewById(R.id.best_rest_container);
        waitFor(() -> rests.getChildCount() == 2);
        rate(c, rests.getChildAt(1));
        assertTrue(!shown(c.get().findViewById(R.id.nominate_lay)));
        rate(c, rests.getChildAt(0));
        assertTrue(shown(c.get().findViewById(R.id.nominate_lay)));
    }

    @Test
    public void aResultNominatedInTheListingStaysNominatedWhenDrawnAgain() {
        // After the click, a second row built for the same result must still read "Nominated" and
        // have its button disabled, so the state holds when the adapter builds the row again.
        ListView results = SearchTest.listing(new Intent()).findViewById(R.id.search_list);
        View row = HomeTest.row(results, "Mohinga Corner");
        row.findViewById(R.id.nominate_lay).performClick();
        waitFor(() -> TestSupport.text(row, R.id.nominate_txt).equals("Nominated"));
        View again = HomeTest.row(results, "Mohinga Corner");
        assertEquals("Nominated", TestSupport.text(again, R.id.nominate_txt));
        assertTrue(!again.findViewById(R.id.nominate_lay).isEnabled());
    }
}
