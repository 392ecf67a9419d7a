package com.velvonia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velvonia.activity.utils.PrefUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: the back-end replacement, waiting on AsyncTasks, a signed-in user. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startServer() {
        backend.Server.start();
    }

    /** Runs the main looper until the condition holds (AsyncTasks post their results there). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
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

    public static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
