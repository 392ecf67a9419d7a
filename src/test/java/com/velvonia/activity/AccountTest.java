/*
 * Drives the account screens under Robolectric against the test server: it types into fields,
 * clicks buttons or menu items, then checks the snackbar text, the activity each screen starts
 * next, what PrefUtil keeps on the device, and what the server holds, read from backend.Store or
 * from the login endpoint. setUp starts the server and saves a chosen city before each test. Tests
 * that need a user make one with a fresh address or through TestSupport.account, so tests sharing
 * the server's data do not collide. Outcomes that arrive later, such as an activity finishing, are
 * awaited with TestSupport.waitFor before anything is checked.
 */
package com.velvonia.activity;

import static com.velvonia.activity.TestSupport.snack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velvonia.activity.ui.AboutVelvonia;
import com.velvonia.activity.ui.ChangePassword;
import com.velvonia.activity.ui.ConnectedAccounts;
import com.velvonia.activity.ui.HomePage;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.NotificationPreference;
import com.velvonia.activity.ui.SendFeedback;
import com.velvonia.activity.ui.SettingPage;
import com.velvonia.activity.ui.SignInActivity;
import com.velvonia.activity.ui.SignUpActivity;
import com.velvonia.activity.ui.TermsOfService;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

/** Sign-up, sign-in, password, feedback, notification settings, settings and about screens, sign-out. */
@RunWith(AppTestRunner.class)
public class AccountTest {
    /**
     * Shared by every test in the JVM, so no two calls to email() get the same number; the third
     * call, for example, gives an address starting with acct3-.
     */
    private static final AtomicInteger N = new AtomicInteger();
    /**
     * The login endpoint is called directly, bypassing the sign-in screen, to check which password
     * the server now accepts.
     */
    private static final String LOGIN = "http://api.backend.example:3001/api/v1/login";

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Saving a city first makes screens open as they would for a user who already picked one
        // in an earlier run.
        TestSupport.chooseCity("Yangon", "Myanmar (Burma)");
    }

    /** A new e-mail address, so that tests sharing the server do not meet. */
    private static String email() {
        // incrementAndGet keeps addresses apart within one run, and nanoTime keeps them apart from
        // accounts made by earlier runs against the same server.
        return "acct" + N.incrementAndGet() + "-" + System.nanoTime() + "@velvonia.example";
    }

    private static String login(String email, String password) throws Exception {
        // Sends the credentials as a JSON body and returns only the http_code field of the reply:
        // "401" for a wrong password and "200" for a right one in
        // changedPasswordReplacesTheOldOne. The last two arguments are empty, the slots other
        // calls in these tests fill with a user id and a session token.
        return new JSONObject(HttpUtil.apiPOSTResponse(LOGIN,
                new JSONObject().put("email", email).put("password", password).toString(), "", "")).getString("http_code");
    }

    /**
     * Sets the text directly, without key events; a ClassCastException follows if the id names a
     * view that is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A finger down and up on the view, dispatched from the window as the system does. */
    private static void tap(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Aims at the middle of the view in window coordinates: a view at (0, 100) that is 360
        // wide and 48 high is tapped at (180, 124).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        // Dispatching from the decor view routes the touch through the window's hierarchy, so
        // touch listeners on the view and its parents see it, which performClick on the view alone
        // would not do.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down event, well inside the long-press timeout,
        // so the pair counts as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String started(Activity a) {
        Intent next = TestSupport.nextStarted(a);
        // Null when the activity started nothing; otherwise the class name of the started
        // component, which the tests compare with SomeActivity.class.getName().
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signUpThenSignInOpensHomeAndBadFieldsOrAWrongPasswordAreRefused() throws Exception {
        String email = email();
        // setup() runs create, start and resume, so the layout and its fields exist before
        // anything is typed.
        Activity up = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(up, R.id.email, email);
        type(up, R.id.password, "secret12");
        // The first click has an address and a password but no name, so the name check is what
        // refuses it.
        up.findViewById(R.id.sign_up_button).performClick();
        assertEquals("Please enter your name", snack(up));
        type(up, R.id.name, "Thida");
        // With the name set, a string that is not an address is refused with the validemail
        // resource text.
        type(up, R.id.email, "not-an-address");
        up.findViewById(R.id.sign_up_button).performClick();
        assertEquals(up.getString(R.string.validemail), snack(up));
        // Store is read under its class lock, as every Store access in these tests is; null shows
        // that the refused sign-up created no user.
        synchronized (backend.Store.class) {
            assertEquals(null, backend.Store.userByEmail("not-an-address"));
        }
        type(up, R.id.email, email);
        up.findViewById(R.id.sign_up_button).performClick();
        // Sign-up completes later, so the wait holds until the form finishes; by then it has
        // started the sign-in screen.
        TestSupport.waitFor(up::isFinishing);
        assertEquals(SignInActivity.class.getName(), started(up));

        // A fresh SignInActivity is built instead of the intent being followed, since the test
        // only needs an empty sign-in form.
        Activity in = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(in, R.id.email, email);
        type(in, R.id.password, "wrong123");
        in.findViewById(R.id.sign_in_button).performClick();
        // A wrong password keeps the user on the form and stores no user_id on the device.
        assertEquals("Invalid email or password", snack(in));
        assertFalse(in.isFinishing());
        assertTrue(PrefUtil.getData("user_id", in).isEmpty());
        type(in, R.id.password, "secret12");
        in.findViewById(R.id.sign_in_button).performClick();
        // A correct password finishes the form and opens HomePage.
        TestSupport.waitFor(in::isFinishing);
        assertEquals(HomePage.class.getName(), started(in));
        // The stored name is the one typed at sign-up, so the session came from the account this
        // test created.
        assertEquals(email, PrefUtil.getData("user_email", in));
        assertEquals("Thida", PrefUtil.getData("user_name", in));
        assertFalse(PrefUtil.getData("user_id", in).isEmpty());
        assertFalse(PrefUtil.getData("log_in_token", in).isEmpty());
    }

    @Test
    public void signUpWithAnAlreadyRegisteredEmailShowsTheServersMessage() throws Exception {
        // The account already exists on the server, so its address is taken; the expected message
        // is the server's reply, shown on the sign-up screen.
        TestSupport.Account taken = TestSupport.account("Test User", null);
        Activity up = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(up, R.id.name, "Thida");
        type(up, R.id.email, taken.email);
        type(up, R.id.password, "secret12");
        up.findViewById(R.id.sign_up_button).performClick();
        assertEquals("This email is already registered", snack(up));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        TestSupport.Account me = TestSupport.account("Test User", null);
        // Storing this account's session on the device makes ChangePassword act for this user.
        me.signIn();
        Activity change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // secret1 must be the account's current password for the change further down to succeed.
        type(change, R.id.current_password, "secret1");
        type(change, R.id.new_password, "new12345");
        // Confirm differs from new, so the screen refuses the change and shows the mismatch
        // message.
        type(change, R.id.confirm_password, "new54321");
        // In this layout the save button carries the sign_up_button id.
        change.findViewById(R.id.sign_up_button).performClick();
        assertEquals("New and Confirm password does not match", snack(change));
        type(change, R.id.confirm_password, "new12345");
        change.findViewById(R.id.sign_up_button).performClick();
        TestSupport.waitFor(change::isFinishing);
        // Checked through the login endpoint rather than the UI: the old password now gets 401 and
        // the new one gets 200.
        assertEquals("401", login(me.email, "secret1"));
        assertEquals("200", login(me.email, "new12345"));
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        TestSupport.account("Test User", null).signIn();
        Activity feedback = Robolectric.buildActivity(SendFeedback.class).setup().visible().get();
        type(feedback, R.id.feedbacktext, "Love the city picker");
        // The tick in the options menu sends the feedback; visible() was called first so the
        // activity's window is attached before the menu is used.
        shadowOf(feedback).clickMenuItem(R.id.tick_icon);
        assertEquals("Thank you for your feedback", snack(feedback));
        // A successful send also empties the text box.
        assertEquals("", ((EditText) feedback.findViewById(R.id.feedbacktext)).getText().toString());
        synchronized (backend.Store.class) {
            // The stored feedback is found by its description, since other tests may have stored
            // feedback too.
            assertTrue(backend.Store.all("feedback").stream()
                    .anyMatch(f -> f.optString("description").equals("Love the city picker")));
        }
    }

    @Test
    public void notificationChoicesFromTheProfileTabAreSavedOnDeviceAndServer() throws Exception {
        TestSupport.Account me = TestSupport.account("Test User", null);
        me.signIn();
        Activity home = Robolectric.buildActivity(HomePage.class).setup().get();
        // The profile tab loads its content later, so settings_lay only exists after the wait.
        home.findViewById(R.id.profile_lay).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.settings_lay) != null);
        home.findViewById(R.id.settings_lay).performClick();
        // Each started intent is passed to the next buildActivity, so every screen gets the extras
        // the previous one set.
        Intent open = TestSupport.nextStarted(home);
        assertEquals(SettingPage.class.getName(), open.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingPage.class, open).setup().get();
        settings.findViewById(R.id.notification_lay).performClick();
        open = TestSupport.nextStarted(settings);
        assertEquals(NotificationPreference.class.getName(), open.getComponent().getClassName());
        Activity prefs = Robolectric.buildActivity(NotificationPreference.class, open).setup().visible().get();
        // Real touch events are sent to these two rows, each switching one notification channel.
        tap(prefs, prefs.findViewById(R.id.follows_email_lay));
        tap(prefs, prefs.findViewById(R.id.review_mobile_lay));
        // The follows e-mail choice is kept on the device as soon as it is tapped, before anything
        // is sent.
        assertEquals("email_off", PrefUtil.getFolowStatus(prefs));
        // The tick sends the choices to the server; the stored notifications array is then read
        // under the Store lock.
        shadowOf(prefs).clickMenuItem(R.id.tick_icon);
        assertEquals("Profile updated successfully", snack(prefs));
        JSONArray stored;
        synchronized (backend.Store.class) {
            stored = backend.Store.userByEmail(me.email).getJSONArray("notifications");
        }
        // Two entries are checked, each with one channel off and the other on, matching the two
        // taps above.
        assertEquals("3", stored.getJSONObject(2).getString("type"));
        assertFalse(stored.getJSONObject(2).getBoolean("email"));
        assertTrue(stored.getJSONObject(2).getBoolean("mobile"));
        assertFalse(stored.getJSONObject(0).getBoolean("mobile"));
        assertTrue(stored.getJSONObject(0).getBoolean("email"));
    }

    @Test
    public void termsAndPrivacyPagesOpen() {
        Activity up = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView terms = up.findViewById(R.id.terms_of_service);
        // The terms text holds clickable spans; the first one's onClick is called directly instead
        // of touching the text.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        Intent page = TestSupport.nextStarted(up);
        // The intent started by the span is used, so TermsOfService receives the extras that
        // choose its title and page.
        Activity shown = Robolectric.buildActivity(TermsOfService.class, page).setup().get();
        assertEquals("Terms of Service", ((TextView) shown.findViewById(R.id.header_title)).getText().toString());
        // the web app's page, from this machine's server on port 80, holds both texts and shows one by the fragment
        String url = shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://webapp.example/#/mobile/terms", url);
        // The page is fetched with HttpUtil to check its content, since Robolectric's WebView
        // records the URL but does not load it.
        String html = HttpUtil.apiGETResponse(url, "", "");
        // Passing html as the message prints the fetched page if the check fails.
        assertTrue(html, html.contains("Write only about places you have been to") && html.contains("Your data is not sold"));

        Activity about = Robolectric.buildActivity(AboutVelvonia.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_txt)).getText().toString());
        // The privacy entry opens the same TermsOfService activity; only the header title tells
        // the two pages apart here.
        about.findViewById(R.id.privacy_lay).performClick();
        shown = Robolectric.buildActivity(TermsOfService.class, TestSupport.nextStarted(about)).setup().get();
        assertEquals("Privacy Policy", ((TextView) shown.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        // Nobody is signed in yet, so the notification entry sends the user to LaunchActivity.
        Activity settings = Robolectric.buildActivity(SettingPage.class).setup().get();
        settings.findViewById(R.id.notification_lay).performClick();
        assertEquals(LaunchActivity.class.getName(), started(settings));

        // The session is stored after the settings screen was built, and the same entry then opens
        // NotificationPreference, so the screen reads the session when an entry is clicked, not
        // when it is created.
        TestSupport.signIn("u-settings", "t", "me@velvonia.example", "Me");
        PrefUtil.saveData("channel", "1", settings);
        settings.findViewById(R.id.connected_lay).performClick();
        assertEquals(ConnectedAccounts.class.getName(), started(settings));
        settings.findViewById(R.id.feedback).performClick();
        assertEquals(SendFeedback.class.getName(), started(settings));
        settings.findViewById(R.id.notification_lay).performClick();
        assertEquals(NotificationPreference.class.getName(), started(settings));

        Activity accounts = Robolectric.buildActivity(ConnectedAccounts.class).setup().get();
        // ConnectedAccounts shows the address stored by the sign-in above and reports the
        // facebook_txt row as not connected.
        assertEquals("me@velvonia.example", ((TextView) accounts.findViewById(R.id.email_txt)).getText().toString());
        assertEquals("Not connected", ((TextView) accounts.findViewById(R.id.facebook_txt)).getText().toString());
        accounts.findViewById(R.id.change_password_lay).performClick();
        assertEquals(ChangePassword.class.getName(), started(accounts));
    }

    @Test
    public void signOutFromTheProfileTabClearsTheSession() throws Exception {
        TestSupport.account("Test User", null).signIn();
        Activity home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.profile_lay).performClick();
        // The profile tab loads later, so the sign-out row only exists after the wait.
        TestSupport.waitFor(() -> home.findViewById(R.id.sign_out_lay) != null);
        // Discards whatever the profile tab started while loading, so the next call returns the
        // activity that sign-out starts.
        TestSupport.nextStarted(home);
        home.findViewById(R.id.sign_out_lay).performClick();
        Intent next = TestSupport.nextStarted(home);
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK empties the back stack, so Back cannot return to a signed-in
        // screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Both session values read back as empty, and HomePage finishes.
        assertEquals("", PrefUtil.getData("user_id", home));
        assertEquals("", PrefUtil.getData("log_in_token", home));
        assertTrue(home.isFinishing());
    }
}
