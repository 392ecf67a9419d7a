/*
 * Checks following between users. Each test makes fresh accounts on the test server through
 * TestSupport.account, signs one of them in, drives a screen, and reads the server's follower list
 * to confirm what a tap changed. setUp clears the shared static state, Utils.mUser_Ids and
 * ProfileActivity.mUserId, so a profile opened by one test does not carry into the next.
 */
package com.velvonia.activity;

import static com.velvonia.activity.TestSupport.account;
import static com.velvonia.activity.TestSupport.http;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.row;
import static com.velvonia.activity.TestSupport.shown;
import static com.velvonia.activity.TestSupport.text;
import static com.velvonia.activity.TestSupport.touch;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonia.activity.TestSupport.Account;
import com.velvonia.activity.ui.FindFoodies;
import com.velvonia.activity.ui.FindFriends;
import com.velvonia.activity.ui.FollowerFollowing;
import com.velvonia.activity.ui.FriendsOnFacebook;
import com.velvonia.activity.ui.ProfileActivity;
import com.velvonia.activity.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Following people: from a profile, the followers/following lists, find foodies, find friends, Facebook friends. */
@RunWith(AppTestRunner.class)
public class PeopleTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.chooseCity("Yangon", "Myanmar");
        // Static state shared by the people screens is cleared before each test.
        Utils.mUser_Ids.clear();
        ProfileActivity.mUserId = "";
    }

    /**
     * Reads a user's followers straight from the server with no session. The first 20 are enough,
     * since these tests give a user at most one follower.
     */
    static JSONArray followers(String userId) throws Exception {
        return http("GET", "/api/v1/user/follower?type=follower&userId=" + userId + "&skip=0&limit=20", null, null)
                .getJSONArray("data");
    }

    @Test
    public void followAndUnfollowFromAProfileAndTheListsFollow() throws Exception {
        Account star = account("Star", "Yangon");
        Account me = account("Fan", "Yangon");
        me.signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("userid", star.id)).setup().get();
        TextView follow = profile.findViewById(R.id.follow_txt);
        // The label is filled once the profile loads, and it reflects whether the signed-in user
        // already follows.
        waitFor(() -> follow.getText().toString().equals("Follow"));

        // One tap follows and the label turns to Following. The server then lists the fan as the
        // star's only follower.
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Following"));
        JSONArray list = followers(star.id);
        assertEquals(1, list.length());
        assertEquals(me.id, list.getJSONObject(0).getString("userId"));

        // the followers tab of the star's profile lists the fan
        FollowerFollowing screen = Robolectric.buildActivity(FollowerFollowing.class).setup().get();
        ListView followersList = screen.findViewById(R.id.followers_list);
        // FollowerFollowing is built with no extras of its own, right after the star's profile was
        // opened.
        waitFor(() -> followersList.getAdapter() != null && followersList.getAdapter().getCount() > 1);
        assertEquals(me.name, text(row(followersList, 0), R.id.name));
        // swiping to the Following tab does not crash
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);

        // Tapping the same label again unfollows, and the star has no followers left on the
        // server.
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Follow"));
        assertEquals(0, followers(star.id).length());
    }

    @Test
    public void findFoodiesListsTheCityAndFollowsFromTheList() throws Exception {
        // A town name that no other test uses keeps the list to the accounts made here.
        String town = "Bagan" + Long.toHexString(System.nanoTime());
        Account local = account("Local", town);
        account("Faraway", "Mandalay");
        Account me = account("Newcomer", town);
        me.signIn();
        // the app's AsyncTasks run where they are started, so a follow that a touch sends is made at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FindFoodies screen = Robolectric.buildActivity(FindFoodies.class).setup().get();
        ListView list = screen.findViewById(R.id.findlist);
        waitFor(() -> list.getAdapter() != null);
        // at keeps the index of the last row named after Local. The loop also fails if the
        // Mandalay account or the signed-in user is listed.
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            String name = text(row(list, i), R.id.name);
            assertFalse(name.startsWith("Faraway") || name.startsWith("Newcomer"));
            at = name.equals(local.name) ? i : at;
        }
        assertTrue(at >= 0);
        final int pos = at;
        // a scroll that starts on the follow button follows no one
        View button = row(list, pos).findViewById(R.id.addfriend_lay);
        // DOWN followed by CANCEL, with no UP, is the event pair a list scroll gives the button.
        // The follower count must stay at 0.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertEquals(0, followers(local.id).length());
        // touch sends a whole tap, which follows Local; the server is polled until it shows the
        // one follower.
        touch(row(list, pos).findViewById(R.id.addfriend_lay));
        waitFor(() -> followers(local.id).length() == 1);

        // Tapping the name opens ProfileActivity with Local's id as "userid".
        row(list, pos).findViewById(R.id.name).performClick();
        Intent next = nextStarted(screen);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(local.id, next.getStringExtra("userid"));
    }

    @Test
    public void findFriendsByNameShowsTheTopFive() throws Exception {
        // Six accounts share a unique name prefix, one more than the screen shows.
        String tag = "Zed" + Long.toHexString(System.nanoTime());
        for (int i = 0; i < 6; i++) {
            account(tag, "Yangon");
        }
        account("Me", "Yangon").signIn();
        FindFriends screen = Robolectric.buildActivity(FindFriends.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        ((EditText) screen.findViewById(R.id.search_box)).setText(tag.toLowerCase());
        // Typing in the box searches with no button press. The lowercase query still finds names
        // that start with the capitalised prefix.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(text(row(list, 0), R.id.name).startsWith(tag));

        ((EditText) screen.findViewById(R.id.search_box)).setText("z");
        // A one-letter query leaves the list with no rows, and this is checked at once without a
        // wait.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void facebookFriendsGoesToTheFacebookLogIn() throws Exception {
        account("Social", "Yangon").signIn();
        FriendsOnFacebook screen = Robolectric.buildActivity(FriendsOnFacebook.class).setup().get();
        // Opening the screen as a signed-in user starts Facebook's login activity straight away.
        Intent next = nextStarted(screen);
        assertNotNull(next);
        assertEquals("com.facebook.FacebookActivity", next.getComponent().getClassName());
    }

    @Test
    public void myRowOnTheFollowingListOfSomeoneWhoFollowsMeHasNoFollowTick() throws Exception {
        Account me = account("Idol", "Yangon");
        Account fan = account("Admirer", "Yangon");
        // The fan follows me directly on the server, so the following list is set up without the
        // UI.
        http("POST", "/api/v1/user/follower", new JSONObject().put("followingId", me.id), fan);
        me.signIn();
        // The fan's profile is opened first. The following screen built next takes no extras of
        // its own.
        Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("userid", fan.id)).setup();
        FollowerFollowing screen = Robolectric.buildActivity(FollowerFollowing.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        ListView following = screen.findViewById(R.id.following_list);
        waitFor(() -> following.getAdapter() != null && following.getAdapter().getCount() > 1);
        assertEquals(me.name, text(row(following, 0), R.id.name));
        // My own row on the fan's following list shows no follow tick.
        assertFalse(shown(row(following, 0).findViewById(R.id.addfriend)));
    }
}
