/*
 * Drives the app's start-up under Robolectric. Each test builds SplashActivity, SelectLocation or
 * LaunchActivity, sets up device state (location providers, permission, a saved city), taps views,
 * then checks which activity was started next and what PrefUtil stored. setUp starts the back-end
 * replacement and resets the static location fields in Utils, because those statics outlive a
 * single test. The private helpers switch providers, run the splash's delayed step and click list
 * rows, and most splash and picker tests use them in that order before asserting.
 */
package com.velvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.velvonia.activity.ui.HomePage;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.RegistrationIntentService;
import com.velvonia.activity.ui.SelectLocation;
import com.velvonia.activity.ui.SignInActivity;
import com.velvonia.activity.ui.SignUpActivity;
import com.velvonia.activity.ui.SplashActivity;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: the splash routing, the city and locality picker, and the launch screen. AppTestRunner:
 * the location path calls the geocoder stand-in over https.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Runs tearDown first so the picker flags also start false when an earlier test class or
        // an aborted test left them set.
        tearDown();
        // The location fields are static, so without this reset a fix or country from an earlier
        // test would still be there.
        Utils.mLocation = "";
        Utils.mLatitude = 0;
        Utils.mLongitude = 0;
        Utils.geoCountryname = null;
    }

    /** The picker's flags are process-wide: leave none set for other test classes. */
    @After
    public void tearDown() {
        Utils.mFromSplash = false;
        Utils.mLocationSelected = false;
    }

    /**
     * Switches GPS and network together; the test that needs GPS off with network on sets the GPS
     * provider alone instead.
     */
    private static void location(boolean on) {
        LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * setup() runs the activity through create, start and resume; later(1100) then moves the main
     * looper clock on 1.1 s so a splash step posted with a delay of up to that length has run
     * before the caller looks.
     */
    private static Activity splash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.later(1100);
        return splash;
    }

    private static void pick(ListView list, String row) {
        // The adapter can fill after setup, so wait until it has at least one row before searching
        // it.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares each adapter item to the row text with equals, so this only works while the
            // items are the row strings themselves.
            if (list.getAdapter().getItem(i).equals(row)) {
                // Passes a null view with id equal to the position; the picker's listener is
                // expected to act on the position alone.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(row + " is not listed");
    }

    @Test
    public void firstStartWithoutCityPicksOneAndGoesToLaunch() {
        // Both providers are off, so the splash shows its popup instead of trying to locate the
        // device.
        location(false);
        Activity splash = splash();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.select_city).performClick();
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(SelectLocation.class.getName(), next.getComponent().getClassName());

        SelectLocation picker = Robolectric.buildActivity(SelectLocation.class, next).setup().get();
        ListView list = picker.findViewById(R.id.location_list);
        // The same list first shows cities and then, after a city is picked, that city's
        // localities, so two picks are made in turn.
        pick(list, "Yangon");
        pick(list, "Bahan");

        Context app = TestSupport.app();
        assertEquals("Yangon", PrefUtil.getData1("city", app));
        assertEquals("Myanmar (Burma)", PrefUtil.getData1("country", app));
        assertEquals("Bahan, Yangon", PrefUtil.getData1("location", app));
        // The two keys use different separators ("Bahan, Yangon" and "Bahan ,Yangon"), and the
        // assertions pin both exact strings.
        assertEquals("Bahan ,Yangon", PrefUtil.getData1("citylocation", app));
        assertTrue(Utils.mLocationSelected);
        assertEquals(LaunchActivity.class.getName(), TestSupport.nextStarted(picker).getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void laterStartWithSavedCityGoesHome() {
        // Stores the city under city, country, location and citylocation. With a city already
        // saved, the splash should go straight to HomePage.
        TestSupport.chooseCity("Mandalay", "Myanmar (Burma)");
        Activity splash = splash();
        assertEquals(HomePage.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pickerOpenedFromHomeTakesWholeCityAndReturns() {
        // Built without an intent and with mFromSplash false, as when it is opened from home, so
        // the picker should finish without starting anything (nextStarted gives null).
        SelectLocation picker = Robolectric.buildActivity(SelectLocation.class).setup().get();
        ListView list = picker.findViewById(R.id.location_list);
        pick(list, "Naypyidaw");
        pick(list, "All of Naypyidaw");
        assertEquals("Naypyidaw", PrefUtil.getData1("city", TestSupport.app()));
        assertEquals("Naypyidaw", PrefUtil.getData1("location", TestSupport.app()));
        assertTrue(picker.isFinishing());
        assertEquals(null, TestSupport.nextStarted(picker));
    }

    @Test
    public void deviceLocationIsGeocodedIntoTheSavedLocation() {
        // Enables both providers with a last fix at 16.827, 96.129 and grants fine location, so
        // the splash takes the geocoding path.
        TestSupport.locationAt(16.827, 96.129);
        Activity splash = splash();
        // Another 5.1 s of clock time for the splash's delayed location step. waitFor then keeps
        // running the looper until the geocoding result has started an activity.
        TestSupport.later(5100);
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LaunchActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        Context app = TestSupport.app();
        assertEquals("Yangon", PrefUtil.getData1("city", app));
        // "area" holds the locality that "location" joins with the city, giving "Kamayut, Yangon".
        assertEquals("Kamayut", PrefUtil.getData1("area", app));
        assertEquals("Myanmar (Burma)", PrefUtil.getData1("country", app));
        assertEquals("Kamayut, Yangon", PrefUtil.getData1("location", app));
    }

    @Test
    public void withGpsOffButNetworkLocationOnThePopupsOkGeocodesTheLocation() {
        TestSupport.locationAt(16.827, 96.129);
        // Only GPS is turned off. Network stays on from locationAt, so the popup appears and its
        // Ok button continues with the network fix.
        shadowOf((LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity splash = splash();
        ShadowDialog.getLatestDialog().findViewById(R.id.Ok).performClick();
        TestSupport.later(5100);
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LaunchActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        assertEquals("Kamayut, Yangon", PrefUtil.getData1("location", TestSupport.app()));
    }

    @Test
    public void turningLocationOnFromTheSplashOpensTheLocationSettings() {
        location(false);
        // The permission is granted, so Ok should lead to the location settings screen rather than
        // a permission request.
        shadowOf((Application) TestSupport.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        splash();
        ShadowDialog.getLatestDialog().findViewById(R.id.Ok).performClick();
        TestSupport.idle();
        Intent settings = shadowOf((Application) TestSupport.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    @Test
    public void deniedLocationPermissionOpensThePicker() {
        location(true);
        Activity splash = splash();
        // Calls the result callback directly with request code 123 to stand in for the user
        // denying the request.
        splash.onRequestPermissionsResult(123, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectLocation.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        // The splash leaves this flag set when it opens the picker, which is why tearDown clears
        // it.
        assertTrue(Utils.mFromSplash);
    }

    @Test
    public void launchScreenOpensSignInSignUpAndSkipsToHome() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // nextStarted consumes each started intent, so every assertion below sees only the start
        // caused by the tap just before it.
        launch.findViewById(R.id.sign_in_txt).performClick();
        assertEquals(SignInActivity.class.getName(), TestSupport.nextStarted(launch).getComponent().getClassName());
        launch.findViewById(R.id.sign_up_txt).performClick();
        assertEquals(SignUpActivity.class.getName(), TestSupport.nextStarted(launch).getComponent().getClassName());
        launch.findViewById(R.id.skip_login).performClick();
        assertEquals(HomePage.class.getName(), TestSupport.nextStarted(launch).getComponent().getClassName());
        // Skipping is stored through getData, not getData1, as the string "true".
        assertEquals("true", PrefUtil.getData("skipped", TestSupport.app()));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void launchScreenRegistersForPushWithoutAPlayServicesDialog() {
        // With no token yet, LaunchActivity has a registration to start, and waitFor below can
        // tell when the service has set one.
        Utils.mGcmToken = null;
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        Intent registration = shadowOf(launch).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Runs the started service by hand with flags 0 and startId 1, because Robolectric does
        // not run started services on its own.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        TestSupport.waitFor(() -> Utils.mGcmToken != null);
        // The service records in the default preferences that it sent the token.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(launch).getBoolean("sentTokenToServer", false));
    }

    @Test
    public void socialSignInRunsIntoFacebookAndNoGoogleSignIn() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.facebook_connect_button).performClick();
        Intent next = TestSupport.nextStarted(launch);
        assertNotNull(next);
        // The Facebook button hands off to the Facebook SDK's own activity.
        assertEquals("com.facebook.FacebookActivity", next.getComponent().getClassName());

        View google = launch.findViewById(R.id.google_plus_connect_button);
        // The Google button should do nothing visible: no dialog, no started activity, and the
        // button stays enabled.
        google.performClick();
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(TestSupport.nextStarted(launch));
        assertTrue(google.isEnabled());
    }
}
