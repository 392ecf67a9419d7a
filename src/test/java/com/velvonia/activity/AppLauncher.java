/*
 * Boots the app in a single Robolectric test and reports what it ends up showing. launch starts
 * the server, applies the optional city and location properties, resolves the manifest's launcher
 * activity, then follows up to four screens, running the main looper for app.seconds (8 by
 * default) on each before reading the next explicit intent it started. The last screen's view
 * tree, plus that of a dialog still showing, is printed by dump, and write renders the activity's
 * decor view into a PNG at app.screenshot.
 */
package com.velvonia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's part of a start (run by LaunchApp, not a test): starts the back-end replacement, launches
 * the manifest's launcher activity, lets it run, follows the screens it opens, and prints the screen
 * showing with its view tree; writes a screenshot PNG. -Dapp.city=NAME saves a chosen city first, as an
 * earlier run would have; -Dapp.location=LAT,LNG turns the device's location on at that place first.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.startServer();
        // Both city properties default to an empty string, so without app.city nothing is saved
        // and the app starts with no chosen city.
        String city = System.getProperty("app.city", "");
        if (!city.isEmpty()) {
            TestSupport.chooseCity(city, System.getProperty("app.country", ""));
        }
        // Splitting an empty string gives one element, so without the property the length check
        // skips; "1.5, 2.5" gives two parts, which are trimmed before parsing.
        String[] at = System.getProperty("app.location", "").split(",");
        if (at.length == 2) {
            TestSupport.locationAt(Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.app().getPackageName());
        List<ResolveInfo> found = TestSupport.app().getPackageManager().queryIntentActivities(main, 0);
        // found.get(0) needs at least one launcher activity; the class is set on a copy of the
        // MAIN intent, so the first screen sees the usual launcher action and category.
        Intent intent = new Intent(main).setClassName(TestSupport.app(), found.get(0).activityInfo.name);
        Activity showing = null;
        // At most four screens are followed, so two screens that keep starting each other cannot
        // loop forever; the loop also ends when a screen starts nothing.
        for (int screens = 0; intent != null && screens < 4; screens++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            showing = Robolectric.buildActivity(cls, intent).setup().visible().get();
            System.out.println("started " + cls.getName());
            runFor(Long.getLong("app.seconds", 8));
            intent = shadowOf(showing).getNextStartedActivity();
            // An intent without a component names no class to build, so it is printed and the
            // chain stops.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("asked the system for: " + intent);
                intent = null;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is still showing; otherwise the activity's own decor view
        // is used.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : showing.getWindow().getDecorView();
        System.out.println("showing: " + showing.getClass().getName()
                + (root != showing.getWindow().getDecorView() ? " with a dialog" : ""));
        dump(showing.getWindow().getDecorView(), "");
        if (root != showing.getWindow().getDecorView()) {
            System.out.println("dialog:");
            dump(root, "");
        }
        // The screenshot is taken of the activity's window only, without any dialog.
        write(showing.getWindow().getDecorView(), System.getProperty("app.screenshot", "target/screenshot.png"));
    }

    private static void runFor(long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper's clock by 200 ms, while the 50 ms sleep gives
            // background threads real time to answer; an 8-second run makes about 160 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static void dump(View v, String indent) {
        // Hidden and gone views are left out, together with their whole subtrees.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (NO_ID is -1) print no #name.
        String id = v.getId() > 0 ? " #" + name(v) : "";
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            // Ids that are not resource entries, such as generated ones, throw, so the bare number
            // is printed instead.
            return String.valueOf(v.getId());
        }
    }

    private static void write(View root, String path) throws Exception {
        // A view never laid out has a width or height of 0, and createBitmap refuses zero sizes,
        // hence the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
