/*
 * Covers the screens a restaurant page leads to, by driving activities in tests and then reading
 * back what the test server stored. Each test first runs RestaurantTest's setup through the
 * signedIn instance, which starts the server and signs in a fresh user. It then borrows
 * RestaurantTest's helpers: open shows a restaurant page, and click taps a view and returns the
 * intent it fired. The test starts that intent itself with TestSupport.start. Likes, bookings and
 * reports are checked in the server's collections through stored, and waitFor polls until the
 * asynchronous request has landed.
 */
package com.velvonia.activity;

import static com.velvonia.activity.RestaurantTest.ROOFTOP;
import static com.velvonia.activity.RestaurantTest.click;
import static com.velvonia.activity.RestaurantTest.open;
import static com.velvonia.activity.TestSupport.idle;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.http;
import static com.velvonia.activity.TestSupport.later;
import static com.velvonia.activity.TestSupport.snack;
import static com.velvonia.activity.TestSupport.start;
import static com.velvonia.activity.TestSupport.stored;
import static com.velvonia.activity.TestSupport.text;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonia.activity.ui.FullImageView;
import com.velvonia.activity.ui.MenuActivity;
import com.velvonia.activity.ui.MyReservation;
import com.velvonia.activity.ui.ReportError;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.ShopPhoto;
import com.velvonia.activity.ui.ShopPhotoSwiping;
import com.velvonia.activity.ui.ShopReviewsList;
import com.velvonia.activity.ui.TableBooking;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/** The screens a restaurant's page opens: photos, reviews, menu, table booking, error report. */
@RunWith(AppTestRunner.class)
public class RestaurantScreensTest {
    /**
     * Used only for its setUp and for the userId and email fields that setUp fills; no test in
     * this class is run through it.
     */
    final RestaurantTest signedIn = new RestaurantTest();

    @Before
    public void setUp() throws Exception {
        // Starts the server, picks the city, and signs up and signs in a new user, so each test
        // counts likes against an account with no prior activity.
        signedIn.setUp();
    }

    /**
     * Counts this user's stored "like" activities whose field (photoId or reviewId) equals id. A
     * like brings it from 0 to 1, and an unlike back to 0.
     */
    long likes(String field, String id) {
        return stored("activities", "userId", signedIn.userId).stream()
                .filter(x -> x.optString("type").equals("like") && x.optString(field).equals(id)).count();
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so each call binds the item's
     * current data. A click on a child of the row reaches the adapter's listeners without any
     * layout pass.
     */
    static View cell(android.widget.AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, (ViewGroup) list);
    }

    @Test
    public void photosGridSwiperFullImageAndLikeUnlike() {
        RestaurantDetails details = open(ROOFTOP);
        ViewPager pager = (ViewPager) details.findViewById(R.id.photo_pager);
        ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.image).performClick();
        Intent full = nextStarted(details);
        assertEquals("http://api.example:3001/VELVONIA/images/food6.png", full.getStringExtra("image"));
        FullImageView image = start(FullImageView.class, full);
        // The zoomable image starts fitted to the screen.
        assertEquals(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN, ((ImageViewTouch) image.findViewById(R.id.iv_photo)).getDisplayType());
        image.findViewById(R.id.iv_photo).performClick();
        // A tap on the image closes the screen.
        assertTrue(image.isFinishing());

        ShopPhoto grid = start(ShopPhoto.class, click(details, R.id.photos_lay));
        GridView cells = (GridView) grid.findViewById(R.id.gridlist);
        // The grid's adapter is set only after the photo list arrives from the server.
        waitFor(() -> cells.getAdapter() != null);
        // One cell for each image in the users' posts on the restaurant, as RestaurantTest.images
        // counts them.
        assertEquals(RestaurantTest.images(ROOFTOP), cells.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        String photoId = ((java.util.HashMap<String, String>) cells.getAdapter().getItem(1)).get("id");
        // Like, then unlike, the same photo. Each click is checked in the store before the next
        // one so the two requests cannot overlap.
        cell(cells, 1).findViewById(R.id.like).performClick();
        waitFor(() -> likes("photoId", photoId) == 1);
        cell(cells, 1).findViewById(R.id.like).performClick();
        waitFor(() -> likes("photoId", photoId) == 0);

        // the second photo opens the swiper on the second
        cell(cells, 1).findViewById(R.id.shop_img).performClick();
        // The grid's tap fires the swiper's intent, which is started here.
        ShopPhotoSwiping swiper = start(ShopPhotoSwiping.class, nextStarted(grid));
        // The uploader's name fills in once the swiper's data has loaded.
        waitFor(() -> text(swiper, R.id.user_name).length() > 0);
        assertEquals(RestaurantTest.images(ROOFTOP), ((ViewPager) swiper.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Index 1 is the cell tapped above.
        assertEquals(1, ((ViewPager) swiper.findViewById(R.id.view_pager)).getCurrentItem());
        // The likes text begins with the number and a space, so "5 ..." gives 5.
        int before = Integer.parseInt(text(swiper, R.id.totallikes).split(" ")[0]);
        swiper.findViewById(R.id.likeunlike).performClick();
        // Both the store and the label must move: with before = 5 the label must start with "6 ",
        // and the trailing space keeps "60" from matching.
        waitFor(() -> likes("photoId", photoId) == 1 && text(swiper, R.id.totallikes).startsWith((before + 1) + " "));
        swiper.findViewById(R.id.likeunlike).performClick();
        waitFor(() -> likes("photoId", photoId) == 0 && text(swiper, R.id.totallikes).startsWith(before + " "));
    }

    @Test
    public void reviewsPageTwentyAtATimeAndALikeCanBeTakenBackAndGivenAgain() throws Exception {
        // a restaurant of its own (in a city no list shows), so that its 21 reviews reach no other test's feed
        String place;
        // Inserts under the Store class lock, so the insert does not interleave with other code
        // that locks the same class.
        synchronized (backend.Store.class) {
            place = backend.Store.insert("restaurants", new JSONObject().put("name", "Paging Tea Room").put("city", "Bagan")
                    .put("location", "Nyaung-U")).getString("_id");
        }
        // Twenty-one reviews, one more than the limit of 20 the review list calls use elsewhere,
        // each written by a new account.
        for (int i = 0; i < 21; i++) {
            TestSupport.Account writer = TestSupport.account("Diner", "Yangon");
            // The '+' signs come back as spaces in the list; the assertion on row 0 below expects
            // "Quiet cafe number 20".
            JSONObject posted = http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("type", "reviews")
                    .put("userId", writer.id).put("restaurantId", place).put("ratings", 4)
                    .put("description", "Quiet+cafe+number+" + i).put("imgs", new JSONArray()).put("tags", new JSONArray()),
                    writer);
            // The http helper puts the status code into the returned JSON.
            assertEquals(200, posted.getInt("http_code"));
        }
        // Runs the setup again, which signs up and signs in another user. signedIn.userId now
        // names that user, and likes below counts only that user's likes.
        signedIn.setUp();
        ShopReviewsList reviews = start(ShopReviewsList.class, new Intent().putExtra("id", place));
        ListView list = (ListView) reviews.findViewById(R.id.review_list);
        waitFor(() -> list.getAdapter() != null);
        // Number of adapter rows after the first load.
        assertEquals(21, list.getAdapter().getCount());
        // Selecting the last row, index 20, brings the list to its end; the count then grows to
        // 22.
        list.setSelection(20);
        waitFor(() -> list.getAdapter().getCount() == 22);
        // The review posted last (i = 20) heads the list.
        assertEquals("Quiet cafe number 20", ((TextView) cell(list, 0).findViewById(R.id.description)).getText().toString());

        // Only i = 20 gives a description ending in "20", since i runs from 0 to 20.
        String reviewId = stored("activities", "restaurantId", place).stream().filter(x -> x.optString("description").endsWith("20"))
                .findFirst().get().optString("_id");
        // Like, unlike and like again. The store count must go 1, 0, 1, so a like that was taken
        // back can be given once more.
        for (int expected : new int[]{1, 0, 1}) {
            cell(list, 0).findViewById(R.id.like).performClick();
            waitFor(() -> likes("reviewId", reviewId) == expected);
        }
    }

    @Test
    public void menuPicturesOpenOneFullScreen() {
        // The page's menu link fires the intent that opens the menu grid.
        MenuActivity menu = start(MenuActivity.class, click(open(ROOFTOP), R.id.menu_lay));
        assertEquals("Inya Lake Rooftop", text(menu, R.id.text_toolbar));
        GridView cells = (GridView) menu.findViewById(R.id.gridlist);
        waitFor(() -> cells.getAdapter() != null);
        // The restaurant has one menu picture.
        assertEquals(1, cells.getAdapter().getCount());
        cell(cells, 0).findViewById(R.id.shop_img).performClick();
        // Tapping the picture fires an intent that carries its URL under "image", the same extra
        // the photo pager uses.
        assertEquals("http://api.example:3001/VELVONIA/images/menu1.png", nextStarted(menu).getStringExtra("image"));
    }

    @Test
    public void aTableBookingNeedsEveryFieldAndThenShowsInMyReservations() {
        // Opened through the page's booking link; the restaurant's name is carried over.
        TableBooking booking = start(TableBooking.class, click(open(ROOFTOP), R.id.book_table_lay));
        assertEquals("Inya Lake Rooftop", text(booking, R.id.res_name));
        ((EditText) booking.findViewById(R.id.first_name)).setText("Thiri");
        ((EditText) booking.findViewById(R.id.last_name)).setText("Win");
        ((EditText) booking.findViewById(R.id.no_of_people)).setText("4");
        booking.findViewById(R.id.selectdate).performClick();
        // Lets the click's work run so the date picker dialog is shown before it is looked up by
        // its tag.
        idle();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) booking.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertTrue(picker.getDialog().isShowing());
        // what the date picker hands back when tomorrow is picked
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calls the screen's callback directly. Calendar months are zero-based, which is what the
        // picker passes too.
        booking.onDateSet(picker, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        booking.findViewById(R.id.send).performClick();
        // Every field is set except the phone number, so sending is refused with the ph_no message
        // and nothing is posted.
        assertEquals(booking.getString(R.string.ph_no), snack(booking));

        ((EditText) booking.findViewById(R.id.phone_num)).setText("09 555 0101");
        booking.findViewById(R.id.send).performClick();
        // Bookings are looked up by the signed-in user's email; exactly one must appear once the
        // phone number is given.
        waitFor(() -> stored("tableBookings", "email", signedIn.email).size() == 1);
        JSONObject stored = stored("tableBookings", "email", signedIn.email).get(0);
        assertEquals("4", stored.optString("noOfPeople"));
        // The stored location is the restaurant's area, not anything typed on the form.
        assertEquals("Kamayut", stored.optString("location"));

        MyReservation mine = start(MyReservation.class, new Intent());
        ViewGroup recent = (ViewGroup) mine.findViewById(R.id.recentbooking_list);
        // MyReservation asks for the recent bookings 400 ms after it opens
        later(400);
        // The list view fills only after that delayed request answers.
        waitFor(() -> recent.getChildCount() > 0);
        assertEquals("Inya Lake Rooftop", text(mine, R.id.restaurant_name));
    }

    @Test
    public void anErrorReportNeedsAChoiceAndIsStored() {
        ReportError report = start(ReportError.class, click(open(ROOFTOP), R.id.report_error_lay));
        // Tapping the tick with no box checked shows the prompt and stores nothing.
        shadowOf(report).clickMenuItem(R.id.tick_icon);
        assertEquals("Please Select Anyone", snack(report));
        assertEquals(0, stored("reports", "userEmail", signedIn.email).size());

        ((com.rey.material.widget.CheckBox) report.findViewById(R.id.outlet_error)).setChecked(true);
        ((EditText) report.findViewById(R.id.errorreport)).setText("Closed on Mondays now");
        shadowOf(report).clickMenuItem(R.id.tick_icon);
        waitFor(() -> stored("reports", "userEmail", signedIn.email).size() == 1);
        JSONObject stored = stored("reports", "userEmail", signedIn.email).get(0);
        // The checked outlet_error box is stored as the single code "3" in the report array.
        assertEquals("[\"3\"]", stored.optJSONArray("report").toString());
        assertEquals(ROOFTOP, stored.optString("restaurantId"));
        // The confirmation snackbar appears only after the server has answered.
        waitFor(() -> report.getString(R.string.report_sent).equals(snack(report)));
    }

    @Test
    public void anUnlikeTheServerRefusesLeavesThePhotoLiked() {
        // Opened straight from an intent with only the restaurant id, without going through the
        // page.
        ShopPhotoSwiping swiper = start(ShopPhotoSwiping.class, new Intent().putExtra("outlet_id", ROOFTOP));
        waitFor(() -> text(swiper, R.id.user_name).length() > 0);
        int before = Integer.parseInt(text(swiper, R.id.totallikes).split(" ")[0]);
        swiper.findViewById(R.id.likeunlike).performClick();
        // The first like succeeds while the session is valid.
        waitFor(() -> text(swiper, R.id.totallikes).startsWith((before + 1) + " "));
        // the session ends; the server answers the unlike with 401 and no data
        TestSupport.signIn(signedIn.userId, "stale-token", signedIn.email, "Diner");
        swiper.findViewById(R.id.likeunlike).performClick();
        // Waits until the button is enabled again, then checks that the label kept the liked count
        // rather than dropping back to before.
        waitFor(() -> swiper.findViewById(R.id.likeunlike).isEnabled());
        assertTrue(text(swiper, R.id.totallikes).startsWith((before + 1) + " "));
    }
}
