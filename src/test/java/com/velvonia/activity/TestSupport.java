package com.velvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** Shared steps of the app's tests: the back-end replacement, waiting on AsyncTasks, a signed-in user. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startServer() {
        backend.Server.start();
    }

    /** A condition that may ask the server or read a field. */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (AsyncTasks post their results there). */
    public static void waitFor(Check done) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!holds(done)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean holds(Check check) {
        try {
            return check.holds();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started last, or null. */
    public static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a session the way the app's log-in paths do. */
    public static void signIn(String userId, String token, String email, String name) {
        PrefUtil.saveData("user_id", userId, app());
        PrefUtil.saveData("log_in_token", token, app());
        PrefUtil.saveData("user_email", email, app());
        PrefUtil.saveData("user_name", name, app());
    }

    /** Chooses a city the way the location picker does. */
    public static void chooseCity(String city, String country) {
        PrefUtil.saveData1("city", city, app());
        PrefUtil.saveData1("country", country, app());
        PrefUtil.saveData1("location", city, app());
        PrefUtil.saveData1("citylocation", city, app());
    }

    /** Turns the device's location on at that place (GPS and network, each with that last known fix), the app allowed to use it. */
    public static void locationAt(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** A user made through the app's sign-up call: {id, token, name, email}. */
    public static final class Account {
        public String id, token, name, email;

        public void signIn() {
            TestSupport.signIn(id, token, email, name);
        }
    }

    /** Signs up a new user (the call SignUpActivity makes), with a name unique to this run; no city when null. */
    public static Account account(String name, String city) throws Exception {
        String stamp = Long.toHexString(System.nanoTime());
        JSONObject body = new JSONObject().put("name", name + " " + stamp).put("email", stamp + "@mail.example")
                .put("password", "secret1").put("city", city);
        JSONObject out = http("POST", "/api/v1/create", body, null, null);
        Account a = new Account();
        a.id = out.getJSONObject("user").getString("_id");
        a.token = out.getString("token");
        a.name = name + " " + stamp;
        a.email = stamp + "@mail.example";
        return a;
    }

    /** One call to the back-end replacement as the app makes it, as the user when given. */
    public static JSONObject http(String method, String path, JSONObject body, Account as) throws Exception {
        return as == null ? http(method, path, body, null, null) : http(method, path, body, as.id, as.token);
    }

    /** One call to the back-end replacement as the app makes it, as the user of that session when given. */
    public static JSONObject http(String method, String path, JSONObject body, String userId, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:3001" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (userId != null) {
            c.setRequestProperty("user-id", userId);
            c.setRequestProperty("session_id", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /** What the server stored: the documents of the collection whose field has the value. */
    public static List<JSONObject> stored(String collection, String field, String value) {
        synchronized (backend.Store.class) {
            return backend.Store.where(collection, field, value);
        }
    }

    /** Starts the activity from the intent: a new one, or one the app started, which must be for that activity. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent.getComponent() != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
    }

    /** Runs what is due on the main looper (what the app's inline AsyncTasks handed over). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for that much (clock) time: the app's postDelayed steps. */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Pulls the list down as the user does: runs the layout's refresh listener, then the app's 1 s delayed reload. */
    public static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        later(1000);
    }

    /** Lays the list out tall enough to hold its rows and gives the row at that position. */
    public static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The shown texts under the view, each followed by '|'. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The text of the newest snackbar in the activity, once one shows. */
    public static String snack(Activity a) {
        waitFor(() -> snackText(a.getWindow().getDecorView()) != null);
        return snackText(a.getWindow().getDecorView()).getText().toString();
    }

    private static TextView snackText(View v) {
        TextView found = v.getId() == android.support.design.R.id.snackbar_text ? (TextView) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = snackText(((ViewGroup) v).getChildAt(i));
            found = t != null ? t : found;
        }
        return found;
    }

    /** A tap as the follow buttons of the lists take it (they listen to touches, not clicks). */
    public static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        v.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(up);
        up.recycle();
    }

    /** Clears the search state the app keeps in Utils between screens, as backing out of a listing does. */
    public static void resetSearchState() {
        Utils.mCusineId = "";
        Utils.mTagId = "";
        Utils.mFeatureClickBtn = "";
        Utils.mFeaturesSelect.clear();
        Utils.mCusineSelect.clear();
        Utils.mTagsSelect.clear();
        Utils.mEstablishSelect.clear();
        Utils.mSelectedType = "";
        Utils.mSortType = "distance";
        Utils.mRateSelected = Utils.mCostSelected = Utils.mPopularitySelected = Utils.mDistanceSelectd = false;
        Utils.mZeroSelected = Utils.mAbovetfzSelected = Utils.mAbovesfzSelected = Utils.mAbovetffzSelected = false;
        Utils.Averagecost = 0;
        Utils.mRateChecked = 0.0;
        Utils.mOpenNowChecked = Utils.mBookmarked = Utils.mFilterNew = Utils.mFilter = false;
        Utils.mFromNearBySearch = Utils.mLocationSelected = Utils.FromCollections = false;
        Utils.mFilterCount = 0;
        Utils.mMyanmoreMember = Utils.mVisaOffers = Utils.mPromotions = "";
        Utils.mCuisinesValues = Utils.mEstablishValues = "";
        Utils.mLatitude = Utils.mLongitude = 0;
        com.velvonia.activity.ui.ProfileActivity.mUserId = "";
    }
}
