/*
 * Drives the review, photo, tag and check-in screens through the same chains a user follows, then
 * checks the outcome in the server's store or through its list calls made as the test's user.
 * setUp clears the static fields in Utils that the screens use to pass chosen image paths and
 * where a photo screen was opened from; without that, one test's picks would show up in the next.
 * The helpers chain: pick searches CheckIn and taps a result, writeReviewOf turns that into an
 * open WriteAreview, rateAndWrite fills it, and send posts it and waits for the screen to close.
 * Picture tests answer UploadPhoto's gallery request with a copy of a stub image.
 */
package com.velvonia.activity;

import static com.velvonia.activity.TestSupport.app;
import static com.velvonia.activity.TestSupport.idle;
import static com.velvonia.activity.TestSupport.later;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.shown;
import static com.velvonia.activity.TestSupport.start;
import static com.velvonia.activity.TestSupport.stored;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonia.activity.ui.CheckIn;
import com.velvonia.activity.ui.CheckinScreen;
import com.velvonia.activity.ui.HomePage;
import com.velvonia.activity.ui.UploadPhoto;
import com.velvonia.activity.ui.WriteAreview;
import com.velvonia.activity.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Writing and editing reviews, adding photos to them or posting a photo on its own, tagging friends, and
 * checking in: CheckIn, WriteAreview, UploadPhoto, CheckinScreen and the home screen's plus panel. Each test
 * signs up a new user in Yangon; the posts go to Strand Street Espresso and Shwe Mya Dessert Parlour.
 */
@RunWith(AppTestRunner.class)
public class ReviewsTest {
    static final String ESPRESSO = "583b1c2e9a4f3b2d1c0e0002";
    static final String DESSERT = "583b1c2e9a4f3b2d1c0e0003";
    /**
     * The user id the tagging test expects in tagUsers after tagging "Su Myat Noe".
     */
    static final String SU = "584d2a9c1e7f3b5a8c0d0002";

    /**
     * The signed-in account of the current test; list calls are made as this user.
     */
    TestSupport.Account me;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.chooseCity("Yangon", "Myanmar (Burma)");
        // Static state shared between screens; reset so an earlier test's photo picks and flags
        // cannot leak in.
        Utils.mImagePaths.clear();
        Utils.mSelectedPath = "";
        Utils.mFromHome = false;
        Utils.mFromRestaurant = false;
        me = TestSupport.account("Taster", "Yangon");
        me.signIn();
    }

    // ---- helpers ----

    /** The data rows of a list call of the server. */
    JSONArray list(String path) throws Exception {
        // Returns an empty array when the answer has no "data" array, so callers can scan it
        // without null checks.
        JSONArray data = TestSupport.http("GET", path, null, me).optJSONArray("data");
        return data == null ? new JSONArray() : data;
    }

    static boolean has(JSONArray rows, String key, String value) {
        for (int i = 0; i < rows.length(); i++) {
            // optString gives "" for a missing key, so a row without the key never matches a
            // non-empty value.
            if (rows.optJSONObject(i).optString(key).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** My reviews of the restaurant as the server stored them. */
    JSONObject myReview(String restaurant) {
        // Returns the first stored review by this user on the restaurant, or null when there is
        // none.
        for (JSONObject a : stored("activities", "userId", me.id)) {
            if (a.optString("type").equals("reviews") && a.optString("restaurantId").equals(restaurant)) {
                return a;
            }
        }
        return null;
    }

    /** Types the name into CheckIn's search and taps the result with that name; returns the next screen. */
    static Intent pick(CheckIn checkIn, String search, String name) {
        ((EditText) checkIn.findViewById(R.id.search_box)).setText(search);
        ListView list = checkIn.findViewById(R.id.list);
        // Waits until the search answers with a visible, non-empty list before scanning it.
        waitFor(() -> shown(list) && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Fresh row views are built from the adapter to read each name.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.outletname)).getText().toString().equals(name)) {
                // The tap uses the row index as its id too. The returned intent is what
                // nextStarted gives, which is null when the tap opens a dialog instead of a
                // screen.
                list.performItemClick(row, i, i);
                return nextStarted(checkIn);
            }
        }
        // No row had the name.
        throw new AssertionError(name + " not found");
    }

    static WriteAreview writeReviewOf(String search, String name) {
        // The "0" extra opens CheckIn for writing a review; the result must open WriteAreview in
        // "new" mode.
        Intent next = pick(start(CheckIn.class, new Intent().putExtra("type", "0")), search, name);
        assertEquals("new", next.getStringExtra("type"));
        WriteAreview w = start(WriteAreview.class, next);
        // Lets the screen's startup work finish before stars or text are touched.
        idle();
        return w;
    }

    static void rateAndWrite(WriteAreview w, int star, String text) {
        w.findViewById(star).performClick();
        EditText review = w.findViewById(R.id.rate_write);
        // Appends rather than replaces, so text already in the box (an edited review, a tag's "
        // @") is kept.
        review.setText(review.getText() + text);
    }

    static void send(WriteAreview w) {
        // Sending through the tick menu item; the screen finishes only after the post goes
        // through, which waitFor relies on.
        shadowOf(w).clickMenuItem(R.id.tick_icon);
        waitFor(w::isFinishing);
    }

    /** A picture file as a gallery app hands it back. */
    static Intent galleryResult() throws Exception {
        File png = File.createTempFile("gallery", ".png");
        // Copies the stub image to a temp file so the screen gets a real file URI.
        Files.copy(Paths.get("stubs/server/images/food4.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new Intent().setData(Uri.fromFile(png));
    }

    /** Picks a picture in UploadPhoto through the gallery intent it starts. */
    static void pickFromGallery(UploadPhoto upload) throws Exception {
        upload.findViewById(R.id.choose_photo).performClick();
        // Takes the request UploadPhoto started for a result and checks it is a content pick.
        Intent asked = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // Hands the picture back as the gallery would, which ends in the screen's
        // onActivityResult.
        shadowOf(upload).receiveResult(asked, Activity.RESULT_OK, galleryResult());
    }

    // ---- the jobs ----

    @Test
    public void aReviewNeedsARatingAndLongEnoughTextThenShowsOnTheRestaurantTheFeedAndTheProfile() throws Exception {
        WriteAreview w = writeReviewOf("espresso", "Strand Street Espresso");
        assertEquals("Strand Street Espresso", ((TextView) w.findViewById(R.id.header_title)).getText().toString());
        rateAndWrite(w, R.id.rate_four, "Too short");
        shadowOf(w).clickMenuItem(R.id.tick_icon);
        // "Too short" is 9 characters, under the 20 required, so a toast appears and nothing is
        // sent.
        assertEquals("Review must be atleast 20 characters long", ShadowToast.getTextOfLatestToast());

        // tapping the lit first star takes the rating back to none
        w.findViewById(R.id.rate_one).performClick();
        // With no star lit, the shown rating is "0.0".
        assertEquals("0.0", ((TextView) w.findViewById(R.id.num_rate)).getText().toString());
        ((EditText) w.findViewById(R.id.rate_write)).setText("A long enough review without any rating.");
        shadowOf(w).clickMenuItem(R.id.tick_icon);
        // Long text with no rating is refused as well, the screen stays open, and no review is
        // stored.
        assertEquals("Please, give a rate", ShadowToast.getTextOfLatestToast());
        assertTrue(!w.isFinishing());
        assertNull(myReview(ESPRESSO));

        ((EditText) w.findViewById(R.id.rate_write)).setText("");
        rateAndWrite(w, R.id.rate_six, "Smooth flat white and a quiet corner by the window.");
        // The sixth star gives 3.5; later tests use rate_nine for 5.0.
        assertEquals("3.5", ((TextView) w.findViewById(R.id.num_rate)).getText().toString());
        send(w);

        JSONObject stored = myReview(ESPRESSO);
        assertEquals(3.5, stored.getDouble("ratings"), 0);
        String id = stored.getString("_id");
        // The new review must appear in three places: the restaurant's review list filtered to
        // this user, the Yangon feed, and the user's own activity.
        assertTrue(has(list("/api/v1/activity/" + ESPRESSO + "/restaurant?type=reviews&userId=" + me.id + "&skip=0&limit=20"), "_id", id));
        assertTrue(has(list("/api/v1/feed?location=Yangon&skip=0&limit=50"), "_id", id));
        assertTrue(has(list("/api/v1/user/" + me.id + "/activity?type=reviews&skip=0&limit=20"), "_id", id));
    }

    @Test
    public void ownReviewIsEditedAndLosesARemovedPhoto() throws Exception {
        // Copies the stored image's JSON through its text, so the review holds its own object.
        JSONObject photo = new JSONObject(backend.Store.image("food1.png").toString());
        // Posts an existing review with one photo as this user, so the CheckIn pick below finds
        // it.
        TestSupport.http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("type", "reviews").put("restaurantId", DESSERT)
                .put("ratings", 4).put("description", "Falooda is fine").put("imgs", new JSONArray().put(photo)).put("tags", new JSONArray()),
                me);

        CheckIn checkIn = start(CheckIn.class, new Intent().putExtra("type", "0"));
        // With a review already written, the tap opens a dialog instead of a screen, so pick
        // returns null.
        assertNull(pick(checkIn, "shwe", "Shwe Mya Dessert Parlour"));
        AlertDialog already = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Accepting the dialog opens the review in "edit" mode.
        already.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent edit = nextStarted(checkIn);
        assertEquals("edit", edit.getStringExtra("type"));

        WriteAreview w = start(WriteAreview.class, edit);
        // The stored 4 rating shows as "4.0" once the review has loaded.
        waitFor(() -> ((TextView) w.findViewById(R.id.num_rate)).getText().toString().equals("4.0"));
        assertEquals("Falooda is fine", ((EditText) w.findViewById(R.id.rate_write)).getText().toString());
        ViewGroup strip = w.findViewById(R.id.image_lay);
        // The existing photo is one thumbnail; its delete button removes it from the strip.
        assertEquals(1, strip.getChildCount());
        strip.getChildAt(0).findViewById(R.id.delete_img).performClick();
        assertEquals(0, strip.getChildCount());
        // The text starts with a space, so it joins the loaded description into one sentence.
        rateAndWrite(w, R.id.rate_nine, " and the ice cream is the best in town.");
        send(w);

        JSONObject stored = myReview(DESSERT);
        assertEquals(5.0, stored.getDouble("ratings"), 0);
        assertEquals("Falooda is fine and the ice cream is the best in town.", stored.getString("description"));
        // The removed photo is gone from the stored review.
        assertEquals(0, stored.getJSONArray("imgs").length());
    }

    @Test
    public void photoAddedToAReviewShowsInTheRestaurantsAndTheProfilesPhotos() throws Exception {
        // Granted so the add-photo tap goes on to UploadPhoto.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.CAMERA);
        // Built with a controller so the screen can be paused and resumed after the photo pick.
        ActivityController<WriteAreview> c = Robolectric.buildActivity(WriteAreview.class,
                new Intent(app(), WriteAreview.class).putExtra("id", ESPRESSO).putExtra("type", "new").putExtra("resname", "Strand Street Espresso")).setup();
        WriteAreview w = c.get();
        w.findViewById(R.id.add_photo_lay).performClick();
        Intent photo = nextStarted(w);
        assertEquals(UploadPhoto.class.getName(), photo.getComponent().getClassName());
        // The "to" extra is "3" when opened from a review.
        assertEquals("3", photo.getStringExtra("to"));

        UploadPhoto upload = start(UploadPhoto.class, photo);
        pickFromGallery(upload);
        // Picking a picture closes UploadPhoto.
        assertTrue(upload.isFinishing());
        // The photo strip and counter are checked after WriteAreview is paused and resumed.
        c.pause().resume();
        assertEquals(1, ((ViewGroup) w.findViewById(R.id.image_lay)).getChildCount());
        assertEquals("(1) Add photos", ((TextView) w.findViewById(R.id.add_photo)).getText().toString());

        idle();
        rateAndWrite(w, R.id.rate_eight, "Lovely latte art, and a croissant to go with it.");
        send(w);
        String image = myReview(ESPRESSO).getJSONArray("imgs").getJSONObject(0).getString("small");
        assertTrue(image.contains("VELVONIA/images"));
        // The array's JSON text writes each '/' as "\/", so the URL is searched for in that form
        // in the restaurant's and the user's photo lists.
        assertTrue(list("/api/v1/activity/" + ESPRESSO + "/restaurant?type=photos&skip=0&limit=50").toString().contains(image.replace("/", "\\/")));
        assertTrue(list("/api/v1/user/" + me.id + "/activity?type=photos&skip=0&limit=20").toString().contains(image.replace("/", "\\/")));
    }

    @Test
    public void photoUploadedOnItsOwnFromThePlusPanel() throws Exception {
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.CAMERA);
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.add_photo_lay).performClick();
        Intent photo = nextStarted(home);
        assertEquals(UploadPhoto.class.getName(), photo.getComponent().getClassName());

        UploadPhoto upload = start(UploadPhoto.class, photo);
        // The camera button only has its capture request checked; that request gets no answer, and
        // the gallery pick below supplies the picture.
        upload.findViewById(R.id.take_photo).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(upload).getNextStartedActivityForResult().intent.getAction());
        pickFromGallery(upload);
        assertTrue(shown(upload.findViewById(R.id.photo_preview)));
        // The gallery pick leaves Utils.mSelectedPath empty.
        assertEquals("", Utils.mSelectedPath);

        ((EditText) upload.findViewById(R.id.search_box)).setText("dessert");
        ListView list = upload.findViewById(R.id.list);
        // "dessert" must match exactly one restaurant before the row is tapped.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping the restaurant posts the photo and closes the screen.
        waitFor(upload::isFinishing);

        JSONArray photos = list("/api/v1/user/" + me.id + "/activity?type=photos&skip=0&limit=20");
        // The new user has exactly one photo, posted on the dessert parlour and listed among its
        // photos.
        assertEquals(1, photos.length());
        assertEquals(DESSERT, photos.getJSONObject(0).getString("restaurantId"));
        assertTrue(has(list("/api/v1/activity/" + DESSERT + "/restaurant?type=photos&skip=0&limit=50"), "_id", photos.getJSONObject(0).getString("_id")));
    }

    @Test
    public void friendsFoundAfterAnAtSignAreTaggedInTheReview() throws Exception {
        WriteAreview w = writeReviewOf("espresso", "Strand Street Espresso");
        w.findViewById(R.id.add_tag_lay).performClick();
        EditText review = w.findViewById(R.id.rate_write);
        // The tag button adds " @" to the text box.
        assertEquals(" @", review.getText().toString());
        review.append("myat");
        RecyclerView friends = w.findViewById(R.id.friends_list);
        waitFor(() -> {
            // Each poll runs later(50) first, so time moves on between checks until the friend
            // list shows.
            later(50);
            return shown(friends) && friends.getAdapter() != null && friends.getChildCount() > 0;
        });
        assertEquals("Su Myat Noe", ((TextView) friends.getChildAt(0).findViewById(R.id.username)).getText().toString());
        friends.getChildAt(0).performClick();
        idle();
        // Picking a friend adds the name to the tag line and takes the "@myat" out of the review
        // text.
        assertEquals("Su Myat Noe, ", ((TextView) w.findViewById(R.id.tag_friends)).getText().toString());
        assertEquals("", review.getText().toString().trim());

        rateAndWrite(w, R.id.rate_seven, "Coffee with Su, who picked the best cake in the house.");
        send(w);
        // The tagged friend is stored by user id.
        assertEquals(SU, myReview(ESPRESSO).getJSONArray("tagUsers").getString(0));
    }

    @Test
    public void checkInAtARestaurantFoundByNameShowsInTheFeed() throws Exception {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.add_checkin_lay).performClick();
        CheckIn checkIn = start(CheckIn.class, nextStarted(home));
        ((EditText) checkIn.findViewById(R.id.search_box)).setText("nowhere at all");
        // A search with no match shows the no-result text and hides the list.
        waitFor(() -> ((TextView) checkIn.findViewById(R.id.noresult)).getText().toString().equals("No restaurants found"));
        assertTrue(shown(checkIn.findViewById(R.id.noresult)) && !shown(checkIn.findViewById(R.id.list)));

        Intent next = pick(checkIn, "shwe mya", "Shwe Mya Dessert Parlour");
        // From the plus panel, picking a restaurant opens the check-in screen rather than a
        // review.
        assertEquals(CheckinScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(DESSERT, next.getStringExtra("id"));
        CheckinScreen screen = start(CheckinScreen.class, next);
        assertEquals("Shwe Mya Dessert Parlour", ((TextView) screen.findViewById(R.id.checkin_resname)).getText().toString());
        assertTrue(shown(screen.findViewById(R.id.checkin_map)));
        screen.findViewById(R.id.checkin_button).performClick();
        waitFor(screen::isFinishing);
        // Checking in closes the screen and sends the user to the home page.
        assertEquals(HomePage.class.getName(), nextStarted(screen).getComponent().getClassName());

        JSONArray feed = list("/api/v1/feed?location=Yangon&skip=0&limit=50");
        boolean found = false;
        for (int i = 0; i < feed.length(); i++) {
            JSONObject row = feed.getJSONObject(i);
            // A row counts only if it is a check-in by this user at the dessert parlour; the |=
            // keeps a match once found.
            found |= row.getString("type").equals("checkin") && row.getString("userId").equals(me.id)
                    && row.getJSONObject("restaurant").getString("name").equals("Shwe Mya Dessert Parlour");
        }
        assertTrue(found);
    }
}
