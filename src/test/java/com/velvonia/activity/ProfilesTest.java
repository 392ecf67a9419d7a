/*
 * Robolectric tests that drive the profile, profile editing, statistics, notification, push,
 * reservation and suggestion screens against the test server started before each test. Helpers
 * call the same HTTP API directly, both to seed data and to read back what the screens stored, so
 * each assertion compares the UI or the server with a known value. Screens load asynchronously, so
 * tests poll with waitFor until a view or a server record reaches the expected state. Some checks
 * read private fields of the screens through reflection. Static flags in Utils and ProfileActivity
 * are reset before each test so one test's values cannot carry into the next.
 */
package com.velvonia.activity;

import static com.velvonia.activity.TestSupport.account;
import static com.velvonia.activity.TestSupport.http;
import static com.velvonia.activity.TestSupport.later;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.row;
import static com.velvonia.activity.TestSupport.text;
import static com.velvonia.activity.TestSupport.texts;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvonia.activity.TestSupport.Account;
import com.velvonia.activity.ui.EditProfile;
import com.velvonia.activity.ui.HomePage;
import com.velvonia.activity.ui.LevelUpActivity;
import com.velvonia.activity.ui.MyGcmListenerService;
import com.velvonia.activity.ui.MyInstanceIDListenerService;
import com.velvonia.activity.ui.MyReservation;
import com.velvonia.activity.ui.NotificationActivity;
import com.velvonia.activity.ui.NotificationPreference;
import com.velvonia.activity.ui.ProfileActivity;
import com.velvonia.activity.ui.ProfileReview;
import com.velvonia.activity.ui.RegistrationIntentService;
import com.velvonia.activity.ui.Statistics;
import com.velvonia.activity.ui.SuggestARestaurant;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.time.LocalDate;

/** Profiles, statistics, notifications and push, reservations and suggestions. */
@RunWith(AppTestRunner.class)
public class ProfilesTest {

    @Before
    public void setUp() {
        // The server and chosen city come first so every screen built later finds seeded data for
        // Yangon. The static fields below persist in the JVM across tests, so they are cleared
        // here rather than relying on a fresh activity.
        TestSupport.startServer();
        TestSupport.chooseCity("Yangon", "Myanmar");
        Utils.mUser_Ids.clear();
        Utils.mEditProfile = false;
        ProfileActivity.mUserId = "";
    }

    /** A text shown anywhere in the activity's window (snackbars included). */
    static boolean showsText(Activity a, String text) {
        // Searches the decor view rather than the content view, so messages attached to the
        // window, such as snackbars, are found as well.
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    /** A restaurant of the seed. */
    static JSONObject restaurant() throws Exception {
        // Asks the restaurant filter endpoint for one Yangon restaurant (skip 0, limit 1) and
        // returns the first entry. An empty data array makes getJSONObject throw, failing the test
        // instead of returning null.
        JSONObject search = new JSONObject().put("city", "Yangon").put("skip", 0).put("limit", 1);
        return http("POST", "/api/v1/restaurant/filters/mobile", search, null).getJSONArray("data").getJSONObject(0);
    }

    /** Logs a seeded user in (the e-mail log-in call). */
    static Account seeded(String email, String password) throws Exception {
        // Uses the e-mail login endpoint and builds an Account from its answer: id and name come
        // from the returned user object and the token from the top level. The e-mail is taken from
        // the argument.
        JSONObject out = http("POST", "/api/v1/login", new JSONObject().put("email", email).put("password", password), null);
        Account a = new Account();
        a.id = out.getJSONObject("user").getString("_id");
        a.token = out.getString("token");
        a.name = out.getJSONObject("user").getString("name");
        a.email = email;
        return a;
    }

    /** The timeline row whose restaurant has this name, or null. */
    static View timelineRow(ListView timeline, String restaurant) {
        // Starts at position 1 because position 0 of the timeline is the profile header, not a
        // post. Rows that row() cannot build are skipped. The first row whose restaurant name
        // matches exactly is returned.
        for (int i = 1; i < timeline.getAdapter().getCount(); i++) {
            View item = row(timeline, i);
            if (item != null && text(item, R.id.restaurant_name).equals(restaurant)) {
                return item;
            }
        }
        return null;
    }

    /** Whether the user's like of the post is stored. */
    static boolean like(Account as, String postId) throws Exception {
        // Reads the user's own feed with dineline=1, first 20 rows only, and reports whether the
        // matching post carries a like field. A post outside those 20 rows, or missing entirely,
        // counts as not liked.
        JSONArray rows = http("GET", "/api/v1/user/" + as.id + "/activity?type=feed&dineline=1&skip=0&limit=20", null, as)
                .getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("_id").equals(postId)) {
                return rows.getJSONObject(i).has("like");
            }
        }
        return false;
    }

    @Test
    public void aProfileShowsHeaderCountsLevelAndTimelineWithItsLinks() throws Exception {
        // A seeded user whose timeline already holds a review of Golden Lotus Tea House. The
        // expected header counts are fetched from the server rather than hard-coded.
        Account me = seeded("aung@velvonia.example", "aung1234");
        me.signIn();
        JSONObject counts = http("GET", "/api/v1/user/" + me.id, null, me).getJSONObject("data").getJSONObject("totalCount");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView timeline = profile.findViewById(R.id.beauty_list);
        // Waits for both the adapter and the header name, since the list and the user details can
        // arrive separately.
        waitFor(() -> timeline.getAdapter() != null && ((TextView) profile.findViewById(R.id.name)).length() > 0);

        assertEquals("Aung Ko Ko", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals(counts.getString("review"), ((TextView) profile.findViewById(R.id.reviewcount)).getText().toString());
        assertEquals(counts.getString("follower"), ((TextView) profile.findViewById(R.id.follwercount)).getText().toString());
        // The photo edit control shows on one's own profile; the other-user test below expects it
        // hidden.
        assertTrue(TestSupport.shown(profile.findViewById(R.id.imageedit)));
        View item = timelineRow(timeline, "Golden Lotus Tea House");
        assertNotNull(item);
        assertTrue(text(item, R.id.review_txt).startsWith("The best mohinga in Bahan"));

        // The label is saved so that the second tap, which takes the like back, can be checked
        // against the original text.
        String likes = text(item, R.id.likes);
        item.findViewById(R.id.like_lay).performClick(); // like, then take it back
        // Reading mLikes makes the wait cover both the app's call finishing and the like being
        // stored, before the label is checked.
        java.lang.reflect.Field busy = ProfileActivity.class.getDeclaredField("mLikes"); // true while the call runs
        busy.setAccessible(true);
        waitFor(() -> !busy.getBoolean(profile) && like(me, "5860b4aa2f1e3d4c5b6a0005"));
        // The row is looked up again after each like call so the assertion reads the view the list
        // now shows for that restaurant, not the earlier instance.
        assertEquals("1 Likes", text(timelineRow(timeline, "Golden Lotus Tea House"), R.id.likes));
        timelineRow(timeline, "Golden Lotus Tea House").findViewById(R.id.like_lay).performClick();
        waitFor(() -> !like(me, "5860b4aa2f1e3d4c5b6a0005"));
        assertEquals(likes, text(timelineRow(timeline, "Golden Lotus Tea House"), R.id.likes));

        item = timelineRow(timeline, "Golden Lotus Tea House");
        item.findViewById(R.id.share_lay).performClick();
        // Share starts a chooser, so the real share intent is the one wrapped in its EXTRA_INTENT.
        // Its text holds the restaurant name and locality on separate lines.
        Intent share = nextStarted(profile).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Golden Lotus Tea House, \nBahan"));
        item.findViewById(R.id.restaurant_name).performClick();
        Intent details = nextStarted(profile);
        assertEquals("com.velvonia.activity.ui.RestaurantDetails", details.getComponent().getClassName());
        assertEquals("583b1c2e9a4f3b2d1c0e0001", details.getStringExtra("id"));
        // The statistics link passes the user's points as a string extra, equal to
        // totalCount.points from the server.
        profile.findViewById(R.id.statics).performClick();
        assertEquals(counts.getString("points"), nextStarted(profile).getStringExtra("points"));
    }

    @Test
    public void anotherUsersTimelineLoadsItsNextPageOnScrolling() throws Exception {
        // 21 photo posts are one more than the 20 loaded per page. The first page therefore fills
        // the list to 21 rows (header plus 20), and the next page adds exactly one.
        Account author = account("Snapper", "Yangon");
        String url = "http://api.example:3001/VELVONIA/images/food1.png";
        JSONObject img = new JSONObject().put("small", url).put("medium", url).put("original", url);
        for (int i = 0; i < 21; i++) {
            http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("type", "photos")
                    .put("restaurantId", "583b1c2e9a4f3b2d1c0e0001").put("imgs", new JSONArray().put(img)), author);
        }
        account("Visitor", "Yangon").signIn();
        // Passing userid opens another user's profile. The expected controls are reversed from
        // one's own: follow shown, photo edit hidden.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("userid", author.id)).setup().get();
        ListView timeline = profile.findViewById(R.id.beauty_list);
        waitFor(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() == 21); // header + 20
        assertTrue(TestSupport.shown(profile.findViewById(R.id.follow_txt)));
        assertFalse(TestSupport.shown(profile.findViewById(R.id.imageedit)));

        // Selecting position 20 and building its row brings the list to its last loaded post. The
        // count of 22 then proves the 21st post arrived from the next page.
        timeline.setSelection(20);
        row(timeline, 20);
        waitFor(() -> timeline.getAdapter().getCount() == 22);
    }

    @Test
    public void editProfileRefusesAnEmptyNameThenSavesAndTheProfileReloads() throws Exception {
        // A fresh account is used so renaming it cannot disturb the seeded users other tests rely
        // on.
        Account me = account("Editor", "Yangon");
        me.signIn();
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        EditText name = edit.findViewById(R.id.name);
        // The form is filled from the server, so editing before the name arrives would race with
        // that load.
        waitFor(() -> name.getText().toString().equals(me.name));

        // A name of spaces only is refused like an empty one: the warning shows and the screen
        // stays open.
        name.setText("  ");
        edit.findViewById(R.id.save).performClick();
        waitFor(() -> showsText(edit, "We need your name"));
        assertFalse(edit.isFinishing());

        name.setText("Renamed Diner");
        ((EditText) edit.findViewById(R.id.about_me)).setText("Loves dumplings");
        edit.findViewById(R.id.save).performClick();
        // A successful save finishes the screen and raises Utils.mEditProfile, which setUp resets
        // before the next test.
        waitFor(edit::isFinishing);
        assertTrue(Utils.mEditProfile);
        JSONObject stored = http("GET", "/api/v1/user/" + me.id, null, me).getJSONObject("data");
        assertEquals("Renamed Diner", stored.getString("name"));

        // A new ProfileActivity must show the saved about text and name, proving the profile reads
        // the updated user.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView about = profile.findViewById(R.id.about_me);
        waitFor(() -> about.getText().toString().equals("Loves dumplings"));
        assertEquals("Renamed Diner", ((TextView) profile.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void anEmailChangedInEditProfileStaysAfterSavingNotificationSettings() throws Exception {
        // Saving notification settings also updates the profile. The test checks that this save
        // keeps the e-mail changed just before, instead of writing back the old one.
        Account me = account("Mover", "Yangon");
        me.signIn();
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        waitFor(() -> text(edit, R.id.name).equals(me.name));
        ((EditText) edit.findViewById(R.id.email)).setText("moved-" + me.email);
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);

        Activity prefs = Robolectric.buildActivity(NotificationPreference.class).setup().visible().get();
        // The tick menu item is clicked through the shadow, which needs the activity made visible
        // first.
        shadowOf(prefs).clickMenuItem(R.id.tick_icon);
        waitFor(() -> showsText(prefs, "Profile updated successfully"));
        assertEquals("moved-" + me.email, http("GET", "/api/v1/user/" + me.id, null, me).getJSONObject("data").getString("email"));
    }

    @Test
    public void theProfileTabOfASecondUserWithoutAPhotoDoesNotKeepTheFirstUsersPhoto() throws Exception {
        // Only the first user gets an image URL on the server. The second has none, so any stored
        // image after the second login can only be left over from the first.
        Account first = account("Pictured", "Yangon"), second = account("Plain", "Yangon");
        String url = "http://api.example:3001/VELVONIA/images/food1.png";
        http("PUT", "/api/v1/user/update", new JSONObject().put("img", url), first);
        first.signIn();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.profile_lay).performClick();
        // Opening the profile tab stores the user's image URL under user_img; waiting for it
        // confirms the first user's data was loaded.
        waitFor(() -> PrefUtil.getData("user_img", home).equals(url));
        home.findViewById(R.id.sign_out_lay).performClick();

        second.signIn();
        HomePage again = Robolectric.buildActivity(HomePage.class).setup().get();
        again.findViewById(R.id.profile_lay).performClick();
        // Waiting for the second user's e-mail confirms the profile tab has loaded that user
        // before user_img is checked, so the empty value is not just a load that hasn't happened
        // yet.
        waitFor(() -> PrefUtil.getData("email", again).equals(second.email));
        assertEquals("", PrefUtil.getData("user_img", again));
    }

    @Test
    public void statisticsShowsPointsLevelAndWhatIsNeededThenAllLevels() {
        // At 300 points the level shown is BIG FOODIE, with 1300 points still needed. The next
        // test, at 1300 points needing 300, puts the same next threshold at 1600 (300 + 1300 =
        // 1300 + 300).
        Statistics stats = Robolectric.buildActivity(Statistics.class, new Intent().putExtra("points", "300")).setup().get();
        assertEquals("300", ((TextView) stats.findViewById(R.id.totalpoints)).getText().toString());
        assertEquals("BIG FOODIE", ((Button) stats.findViewById(R.id.catchup)).getText().toString());
        assertEquals("1300", ((TextView) stats.findViewById(R.id.neededpoints)).getText().toString());

        // View all levels opens LevelUpActivity. The started intent is replayed into a real
        // instance so its level list can be checked.
        stats.findViewById(R.id.viewalllevel).performClick();
        Intent next = nextStarted(stats);
        assertEquals(LevelUpActivity.class.getName(), next.getComponent().getClassName());
        LevelUpActivity levels = Robolectric.buildActivity(LevelUpActivity.class, next).setup().get();
        assertTrue(showsText(levels, "CONNOISSEUR"));
        assertTrue(showsText(levels, "6001 to 8000 points"));
    }

    @Test
    public void statisticsBarIsNotFullBeforeTheNextLevel() {
        // 1300 points is 300 short of the next level, so the progress bar must stay below its
        // maximum rather than show full.
        Statistics stats = Robolectric.buildActivity(Statistics.class, new Intent().putExtra("points", "1300")).setup().get();
        assertEquals("300", text(stats, R.id.neededpoints));
        ProgressBar bar = stats.findViewById(R.id.ProgressBar);
        assertTrue(bar.getProgress() < bar.getMax());
    }

    @Test
    public void notificationsListFollowsAndLikesOfOthersAndOpenTheirSubject() throws Exception {
        // A seeded user with an existing review is used so another account can like it; reviewId
        // is that review.
        Account me = seeded("sumyat@velvonia.example", "sumyat1234");
        Account other = account("Reader", "Yangon");
        String reviewId = "5860b4aa2f1e3d4c5b6a0006"; // her review of the seed
        // Two notifications are produced through the API: a follow and then a like, both from the
        // other account.
        http("POST", "/api/v1/user/follower", new JSONObject().put("city", "Yangon").put("followingId", me.id)
                .put("userId", other.id), other);
        http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("userId", other.id)
                .put("reviewId", reviewId).put("type", "like").put("createFrom", "Android").put("city", "Yangon"), other);
        me.signIn();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.notification_list);
        waitFor(() -> list.getAdapter() != null);

        // Rows are newest first, so the later like sits at position 0 and the follow at 1.
        View like = row(list, 0), follow = row(list, 1); // newest first
        assertTrue(text(like, R.id.username).startsWith(other.name + " liked your post at"));
        assertEquals(other.name + " is following you now", text(follow, R.id.username).trim());
        assertTrue(text(follow, R.id.date).endsWith("ago"));

        // A follow opens the follower's profile through the userid extra. A like opens the liked
        // post through the photoid extra.
        follow.performClick();
        Intent next = nextStarted(screen);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other.id, next.getStringExtra("userid"));
        like.performClick();
        assertEquals(reviewId, nextStarted(screen).getStringExtra("photoid"));
    }

    @Test
    public void aPushMessageBecomesANotificationOpeningTheList() {
        Context app = TestSupport.app();
        // Builds the kind of intent the push listener receives, with the message text as an extra,
        // and runs the service's start command on it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "server")
                .putExtra("message", "Reader is following you now");
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts the notification with id 0. Its text is the pushed message, and
        // tapping it opens NotificationActivity.
        Notification n = shadowOf(nm).getNotification(0);
        assertNotNull(n);
        assertEquals("Reader is following you now", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());

        // a token refresh starts the registration again (StartTest runs it from the launch screen)
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        // A token refresh must start RegistrationIntentService, read here as the next service
        // started on the application.
        Intent registration = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
    }

    @Test
    public void myReservationsShowUpcomingAndPastBookingsWithStatus() throws Exception {
        // One booking three days ahead and one ten days back, both relative to today, so each
        // always lands in the upcoming or the past list.
        Account me = account("Booker", "Yangon");
        JSONObject res = restaurant();
        for (LocalDate day : new LocalDate[]{LocalDate.now().plusDays(3), LocalDate.now().minusDays(10)}) {
            JSONObject booking = new JSONObject().put("userId", me.id).put("firstName", "Ko").put("lastName", "Ko")
                    .put("email", me.email).put("restaurantId", res.getString("_id")).put("restaurantName", res.getString("name"))
                    .put("ownerId", "owner").put("ownerEmail", "owner@mail.example").put("phone", "0912345")
                    .put("noOfPeople", "4").put("date", day.toString()).put("time", "07:30PM").put("request", "")
                    .put("location", "Downtown").put("city", "Yangon");
            http("POST", "/api/v1/tableBooking", booking, me);
        }
        me.signIn();
        MyReservation screen = Robolectric.buildActivity(MyReservation.class).setup().get();
        // Robolectric time is advanced 400 ms so the delayed load of the recent list runs before
        // the wait.
        later(400); // the recent list loads 400 ms later
        LinearLayout recent = screen.findViewById(R.id.recentbooking_list), past = screen.findViewById(R.id.bookinghistory_list);
        waitFor(() -> recent.getChildCount() == 1 && past.getChildCount() == 1);

        View upcoming = recent.getChildAt(0);
        assertEquals(res.getString("name"), text(upcoming, R.id.restaurant_name));
        // A newly made booking reports the Pending status. The reserved time ends with the booked
        // time.
        assertEquals("Pending", text(upcoming, R.id.sts_txt));
        assertEquals("4", text(upcoming, R.id.count));
        assertTrue(text(upcoming, R.id.reservedtime).endsWith(" at 07:30PM"));
        assertTrue(TestSupport.shown(screen.findViewById(R.id.rec_lay)) && TestSupport.shown(screen.findViewById(R.id.booking_txt_lay)));

        // Tapping the booking opens the restaurant, passing its id as the id extra.
        upcoming.findViewById(R.id.restaurant_lay).performClick();
        assertEquals(res.getString("_id"), nextStarted(screen).getStringExtra("id"));
    }

    @Test
    public void suggestARestaurantNeedsNameLocalityAndCityThenShowsTheServersMessage() throws Exception {
        account("Scout", "Yangon").signIn();
        SuggestARestaurant screen = Robolectric.buildActivity(SuggestARestaurant.class).setup().get();
        // The tick is sent straight to onOptionsItemSelected with a RoboMenuItem, with no options
        // menu built.
        MenuItem tick = new RoboMenuItem(R.id.tick_icon);
        ((EditText) screen.findViewById(R.id.restaurantname)).setText("Golden Bowl");
        ((EditText) screen.findViewById(R.id.locality)).setText("Sanchaung");
        ((EditText) screen.findViewById(R.id.city)).setText("");
        // An empty city is refused with its own message, even though name and locality are filled.
        screen.onOptionsItemSelected(tick);
        waitFor(() -> showsText(screen, "We need the city"));

        ((EditText) screen.findViewById(R.id.city)).setText("Yangon");
        screen.onOptionsItemSelected(tick);
        // The success message comes from the server and names the suggested restaurant. The form
        // is then cleared, with the name field empty.
        waitFor(() -> showsText(screen, "Thank you for suggesting Golden Bowl"));
        assertEquals("", ((EditText) screen.findViewById(R.id.restaurantname)).getText().toString());
    }

    @Test
    public void aSecondLikeTappedWhileTheFirstIsBeingSentIsNeitherShownNorGivenTheFirstsLike() throws Exception {
        Account me = account("Liker", "Yangon");
        me.signIn();
        // Reads stored activities for this user directly from the test server, so likes are
        // checked where they are kept, not through the UI.
        java.util.function.Predicate<String> liked = post -> TestSupport.stored("activities", "userId", me.id).stream()
                .anyMatch(a -> a.optString("type").equals("like") && a.optString("reviewId").equals(post));
        String lake = "5860b4aa2f1e3d4c5b6a000e", espresso = "5860b4aa2f1e3d4c5b6a0006";
        // Opens a seeded user's profile whose timeline holds posts at both Inya Lake Rooftop and
        // Strand Street Espresso.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("userid", "584d2a9c1e7f3b5a8c0d0002")).setup().get();
        ListView timeline = profile.findViewById(R.id.beauty_list);
        waitFor(() -> timeline.getAdapter() != null && timelineRow(timeline, "Strand Street Espresso") != null);
        String likes = text(timelineRow(timeline, "Strand Street Espresso"), R.id.likes);
        java.lang.reflect.Field busy = ProfileActivity.class.getDeclaredField("mLikes"); // true while a like is sent
        busy.setAccessible(true);
        // The second tap comes before the first like's answer, while mLikes is still true. It must
        // be ignored: the Espresso count stays the same and the first like is not shown on it.
        timelineRow(timeline, "Inya Lake Rooftop").findViewById(R.id.like_lay).performClick();
        timelineRow(timeline, "Strand Street Espresso").findViewById(R.id.like_lay).performClick(); // before the answer
        waitFor(() -> !busy.getBoolean(profile));
        assertEquals(likes, text(timelineRow(timeline, "Strand Street Espresso"), R.id.likes));
        // Once the first call is done, a fresh tap on Espresso is sent, so both posts end up
        // liked.
        timelineRow(timeline, "Strand Street Espresso").findViewById(R.id.like_lay).performClick();
        waitFor(() -> !busy.getBoolean(profile));
        assertTrue(liked.test(lake) && liked.test(espresso));

        // The same rule is checked in that user's Reviews list. Tapping both rows in quick
        // succession means only row 0's tap, taking back the lake like, is sent.
        profile.findViewById(R.id.review_lay).performClick(); // her Reviews: take both likes back the same way
        ProfileReview reviews = TestSupport.start(ProfileReview.class, nextStarted(profile));
        ListView list = reviews.findViewById(R.id.review_list);
        waitFor(() -> list.getAdapter() != null);
        java.lang.reflect.Field sending = ProfileReview.class.getDeclaredField("mLikes");
        sending.setAccessible(true);
        likes = text(row(list, 1), R.id.likecount);
        row(list, 0).findViewById(R.id.like).performClick();
        row(list, 1).findViewById(R.id.like).performClick();
        waitFor(() -> !sending.getBoolean(reviews));
        // Row 1 must still be Espresso with its count unchanged, proving the ignored tap did not
        // touch it.
        assertEquals("Strand Street Espresso", text(row(list, 1), R.id.resname));
        assertEquals(likes, text(row(list, 1), R.id.likecount));
        // A tap after the first call finishes takes Espresso's like back, so neither like remains
        // stored.
        row(list, 1).findViewById(R.id.like).performClick();
        waitFor(() -> !sending.getBoolean(reviews));
        assertFalse(liked.test(lake) || liked.test(espresso));
    }
}
