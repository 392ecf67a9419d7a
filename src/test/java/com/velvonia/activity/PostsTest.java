/*
 * Drives the review and photo screens against the test server, with AsyncTasks run on the calling
 * thread. The helpers open a screen from string extras, read a count from the start of a label,
 * query the server's activity lists, and check which screen a tap started. Each test signs in a
 * fresh user through FeedsTest.signedIn, acts on the seeded posts, and confirms each like,
 * comment, follow or delete on the server as well as on screen.
 */
package com.velvonia.activity;

import static com.velvonia.activity.FeedsTest.signedIn;
import static com.velvonia.activity.TestSupport.http;
import static com.velvonia.activity.TestSupport.idle;
import static com.velvonia.activity.TestSupport.nextStarted;
import static com.velvonia.activity.TestSupport.row;
import static com.velvonia.activity.TestSupport.shown;
import static com.velvonia.activity.TestSupport.text;
import static com.velvonia.activity.TestSupport.touch;
import static com.velvonia.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.velvonia.activity.TestSupport.Account;
import com.velvonia.activity.ui.CommentSinglePage;
import com.velvonia.activity.ui.Comments_Listing;
import com.velvonia.activity.ui.LikeList;
import com.velvonia.activity.ui.PhotoCommentList;
import com.velvonia.activity.ui.PhotoLikeList;
import com.velvonia.activity.ui.PhotoScreen;
import com.velvonia.activity.ui.ProfileActivity;
import com.velvonia.activity.ui.ProfileReview;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.ReviewDetails;
import com.velvonia.activity.ui.ReviewPhotoTotalComments;
import com.velvonia.activity.ui.ReviewPhotos;
import com.velvonia.activity.ui.ReviewPhotosComments;
import com.velvonia.activity.ui.ReviewPhotosLikes;
import com.velvonia.activity.ui.TotalComments;
import com.velvonia.activity.ui.TotalPhotoComment;
import com.velvonia.activity.ui.WriteAreview;
import com.velvonia.activity.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * One review and one photo: the review page (like, the author's edit and delete), the comments and likes
 * of a review and of a photo, a user's photos, a review's photos and a user's reviews. The seeded posts are
 * those of Hnin Wai Phyo in Naypyidaw (a review without photos, a photo) and Min Thu Aung's review with one
 * photo in Mandalay; the tests act as new users.
 */
@RunWith(AppTestRunner.class)
public class PostsTest {
    /**
     * The seeded poster, review and photo are shared with FeedsTest.
     */
    static final String POSTER = FeedsTest.POSTER, REVIEW = FeedsTest.REVIEW, PHOTO = FeedsTest.PHOTO;
    static final String PLACE = FeedsTest.REVIEW_PLACE;
    /**
     * Restaurant ids that go with the photo and with the Mandalay review, passed to the screens as
     * extras.
     */
    static final String PHOTO_PLACE = "583b1c2e9a4f3b2d1c0e000d";
    static final String MANDALAY_REVIEW = "5860b4aa2f1e3d4c5b6a0008", MANDALAY_PLACE = "583b1c2e9a4f3b2d1c0e0006";

    @Before
    public void setUp() {
        // Each AsyncTask runs where execute is called, so a screen's requests happen during the
        // call that started them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.startServer();
        TestSupport.chooseCity(FeedsTest.CITY, "Myanmar (Burma)");
        // A sent comment sets this shared flag. Clearing it first lets a test tell whether its own
        // comment set it.
        Utils.CommentRefresh = false;
        // PhotoScreen and ProfileReview are opened here only after this field is set to a user.
        // Clearing it keeps an earlier test's user out.
        ProfileActivity.mUserId = "";
    }

    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent in = new Intent();
        // Extras come in key and value pairs, so an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            in.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, in).setup().get();
    }

    static int count(Activity a, int id) {
        // Reads the text before the first space, after trimming, so " 12 likes" gives 12. A label
        // that does not start with a number throws.
        return Integer.parseInt(((TextView) a.findViewById(id)).getText().toString().trim().split(" ")[0]);
    }

    static JSONArray list(String type, String about, String id, Account as) throws Exception {
        // Lists one activity type, such as like, comment or rphotos, about a review or photo id.
        // as may be null to ask without a session.
        return http("GET", "/api/v1/activity/x/restaurant?type=" + type + "&skip=0&limit=50&" + about + "=" + id, null, as)
                .getJSONArray("data");
    }

    /** Whether the server lists an act of this user of that type (like, comment) on the review or photo. */
    static boolean has(String type, String about, String id, String userId) throws Exception {
        // Asks without a session and returns true on the first entry by the user; only the first
        // 50 entries are seen.
        JSONArray acts = list(type, about, id, null);
        for (int i = 0; i < acts.length(); i++) {
            if (acts.getJSONObject(i).getString("userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    static void expectStarted(Activity from, Class<?> screen, String extra, String value) {
        // Fails if the last screen started is of another class or carries a different value for
        // the extra.
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
    }

    // ---- the review page ----

    @Test
    public void reviewDetailsShowsTheReviewAndLikesAndUnlikesIt() throws Exception {
        Account me = signedIn("Critic");
        ReviewDetails screen = open(ReviewDetails.class, "reviewid", REVIEW, "id", PLACE);
        // The like count is filled when the review arrives, so a non-empty count marks the page as
        // loaded.
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.likecount).length() > 0);
        View page = screen.getWindow().getDecorView();
        assertEquals("Hnin Wai Phyo", text(page, R.id.resname));
        assertEquals("Zabuthiri", text(page, R.id.location));
        assertTrue(text(page, R.id.description).startsWith("Big portions"));
        // The edit control is hidden for a reader who did not write the review.
        assertFalse(shown(screen.findViewById(R.id.edit_click)));
        int likes = count(screen, R.id.likecount);

        // Each tap toggles the like. The server is polled until it agrees, and the count on screen
        // moves by one each way.
        screen.findViewById(R.id.like).performClick();
        waitFor(() -> has("like", "reviewId", REVIEW, me.id));
        assertEquals(likes + 1, count(screen, R.id.likecount));
        screen.findViewById(R.id.like).performClick();
        waitFor(() -> !has("like", "reviewId", REVIEW, me.id));
        assertEquals(likes, count(screen, R.id.likecount));

        // The comment button and the like count open the review's comments and its likers, each
        // with the review id.
        screen.findViewById(R.id.comment).performClick();
        expectStarted(screen, Comments_Listing.class, "reviewid", REVIEW);
        screen.findViewById(R.id.likecount).performClick();
        expectStarted(screen, LikeList.class, "reviewid", REVIEW);
    }

    @Test
    public void theAuthorEditsTheReviewOrDeletesItAfterConfirming() throws Exception {
        Account me = signedIn("Author");
        // The review is posted directly with a URL-encoded description, which the page shows
        // decoded as "Good view".
        http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("type", "reviews")
                .put("restaurantId", PLACE).put("ratings", 4).put("description", "Good%20view").put("userId", me.id)
                .put("city", FeedsTest.CITY).put("imgs", new JSONArray()).put("tags", new JSONArray()), me);
        // The author's newest review, at index 0, is taken as the one just posted.
        String review = http("GET", "/api/v1/user/" + me.id + "/activity?type=reviews&skip=0&limit=20", null, me)
                .getJSONArray("data").getJSONObject(0).getString("_id");
        ReviewDetails screen = open(ReviewDetails.class, "reviewid", review, "id", PLACE, "user_id", me.id);
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.description).equals("Good view"));
        // Opened by its author, the page shows the edit control.
        assertTrue(shown(screen.findViewById(R.id.edit_click)));

        // Edit starts WriteAreview in edit mode with the review id and the restaurant's name.
        screen.findViewById(R.id.edit_click).performClick();
        Intent edit = nextStarted(screen);
        assertEquals(WriteAreview.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals(review, edit.getStringExtra("review_id"));
        assertEquals("Uppatasanti View Restaurant", edit.getStringExtra("resname"));

        // the session ends; the server refuses the delete and the page stays
        TestSupport.signIn(me.id, "stale-token", me.email, me.name);
        // Delete shows a confirmation dialog fragment, and its positive button sends the delete.
        screen.findViewById(R.id.delete_click).performClick();
        waitFor(() -> screen.getSupportFragmentManager().getFragments().size() > 0);
        ((DialogFragment) screen.getSupportFragmentManager().getFragments().get(0)).getDialog()
                .findViewById(Dialog.ACTION_POSITIVE).performClick();
        // With the stale token the server refuses. A snackbar says so, no screen starts and the
        // page stays open.
        waitFor(() -> "Unable to delete the review".equals(TestSupport.snack(screen)));
        assertNull(nextStarted(screen));
        assertFalse(screen.isFinishing());

        // Signed in again, the same steps delete the review.
        me.signIn();
        screen.findViewById(R.id.delete_click).performClick();
        waitFor(() -> screen.getSupportFragmentManager().getFragments().size() > 0);
        // The review still exists before confirming, so showing the dialog alone deletes nothing.
        assertEquals(review, FeedsTest.post(review, me).getString("_id"));
        Fragment confirm = screen.getSupportFragmentManager().getFragments().get(0);
        ((DialogFragment) confirm).getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        // The server then answers 404 for the review, and the page opens the restaurant and
        // finishes.
        waitFor(() -> http("GET", "/api/v1/user/activity/" + review, null, me).getInt("http_code") == 404);
        expectStarted(screen, RestaurantDetails.class, "id", PLACE);
        assertTrue(screen.isFinishing());
    }

    // ---- comments ----

    @Test
    public void anEmptyCommentIsNotSentAWrittenOneIsListedAndOpensTheCommentersProfile() throws Exception {
        Account me = signedIn("Talker");
        Comments_Listing screen = open(Comments_Listing.class, "reviewid", REVIEW, "id", PLACE);
        ListView comments = screen.findViewById(R.id.comments_list);
        // Lets the screen finish loading before the box is set.
        idle();
        ((EditText) screen.findViewById(R.id.editcomments)).setText("");
        // An empty box sends nothing and leaves CommentRefresh off.
        screen.findViewById(R.id.done_lay).performClick();
        idle();
        assertFalse(has("comment", "reviewId", REVIEW, me.id));
        assertFalse(Utils.CommentRefresh);

        ((EditText) screen.findViewById(R.id.editcomments)).setText("Lovely view, 100% worth it?");
        // A comment containing % and ? comes back unchanged. It becomes the list's first row, the
        // box is emptied and CommentRefresh is set.
        screen.findViewById(R.id.done_lay).performClick();
        waitFor(() -> has("comment", "reviewId", REVIEW, me.id));
        View first = row(comments, 0);
        assertEquals(me.name, text(first, R.id.name));
        assertEquals("Lovely view, 100% worth it?", text(first, R.id.description));
        assertEquals("", ((EditText) screen.findViewById(R.id.editcomments)).getText().toString());
        assertTrue(Utils.CommentRefresh);

        // Tapping the commenter's name opens their profile.
        first.findViewById(R.id.name).performClick();
        expectStarted(screen, ProfileActivity.class, "userid", me.id);

        // the review's comments list shows it too, and its rows open the commenter's profile
        TotalComments all = open(TotalComments.class, "reviewid", REVIEW, "id", PLACE);
        ListView list = all.findViewById(R.id.comments_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(me.name, text(row(list, 0), R.id.username));
        assertEquals("Lovely view, 100% worth it?", text(row(list, 0), R.id.description));
        // performItemClick runs the list's item listener for row 0 as a tap would.
        list.performItemClick(row(list, 0), 0, 0);
        expectStarted(all, ProfileActivity.class, "userid", me.id);
    }

    @Test
    public void commentOnAPhotoShowsInItsCommentsWhichOpenTheProfile() throws Exception {
        Account me = signedIn("Snapper");
        // The poster's name showing means the photo has loaded.
        CommentSinglePage page = open(CommentSinglePage.class, "photoid", PHOTO);
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.user_name).equals("Hnin Wai Phyo"));
        // The comment icon opens the photo's comment composer.
        page.findViewById(R.id.comment_img).performClick();
        expectStarted(page, PhotoCommentList.class, "photoid", PHOTO);

        // The composer is given both the photo and its restaurant.
        PhotoCommentList composer = open(PhotoCommentList.class, "photoid", PHOTO, "restaurantId", PHOTO_PLACE);
        idle();
        ((EditText) composer.findViewById(R.id.editcomments)).setText("Best durian ice cream");
        composer.findViewById(R.id.done_lay).performClick();
        waitFor(() -> has("comment", "photoId", PHOTO, me.id));

        TotalPhotoComment all = open(TotalPhotoComment.class, "photoid", PHOTO, "restaurantId", PHOTO_PLACE);
        ListView list = all.findViewById(R.id.comments_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Best durian ice cream", text(row(list, 0), R.id.description));
        assertEquals(me.name, text(row(list, 0), R.id.username));
        list.performItemClick(row(list, 0), 0, 0);
        expectStarted(all, ProfileActivity.class, "userid", me.id);
    }

    @Test
    public void aCommentTheServerRefusesStaysTypedAndItsMessageShows() throws Exception {
        signedIn("Blank");
        // The same check runs on three comment composers: for a photo, for a review, and for a
        // review's photo.
        for (Activity screen : new Activity[]{open(PhotoCommentList.class, "photoid", PHOTO, "restaurantId", PHOTO_PLACE),
                open(Comments_Listing.class, "reviewid", REVIEW, "id", PLACE),
                open(ReviewPhotosComments.class, "photo_id", PHOTO, "id", PHOTO_PLACE)}) {
            idle();
            // Reset, so that the latest toast is this screen's.
            ShadowToast.reset();
            EditText box = screen.findViewById(R.id.editcomments);
            // A comment of only spaces stays in the box, and a toast asks for comments.
            box.setText("   ");
            screen.findViewById(R.id.done_lay).performClick();
            idle();
            assertEquals("   ", box.getText().toString());
            assertEquals("Enter your comments.", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- likes lists ----

    @Test
    public void theLikesListOfAReviewFollowsAndUnfollowsALikerAndOpensTheirProfile() throws Exception {
        Account liker = TestSupport.account("Liker", FeedsTest.CITY);
        // The liker likes the review on the server, so the likes list has them as its first row.
        http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("type", "like").put("reviewId", REVIEW), liker);
        Account me = signedIn("Watcher");
        LikeList screen = open(LikeList.class, "reviewid", REVIEW, "id", PLACE);
        ListView list = screen.findViewById(R.id.likelist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(liker.name, text(row(list, 0), R.id.name));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.header_title).endsWith(screen.getString(R.string.likes)));

        // One tap on the follow control follows the liker, and the likes list read as me then has
        // a follower field on that entry. A second tap removes it.
        touch(row(list, 0).findViewById(R.id.addfriend_lay));
        waitFor(() -> list("like", "reviewId", REVIEW, me).getJSONObject(0).has("follower"));
        touch(row(list, 0).findViewById(R.id.addfriend_lay));
        waitFor(() -> !list("like", "reviewId", REVIEW, me).getJSONObject(0).has("follower"));
        // The adapter's row map goes back to isFollow "false".
        assertEquals("false", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("isFollow"));

        // The liker's name opens their profile.
        row(list, 0).findViewById(R.id.name).performClick();
        expectStarted(screen, ProfileActivity.class, "userid", liker.id);
    }

    // ---- photos ----

    @Test
    public void aUsersPhotosOpenAPhotoPageWhoseLikeAndLikersWork() throws Exception {
        Account me = signedIn("Looker");
        // PhotoScreen is opened with the poster set here rather than through an extra.
        ProfileActivity.mUserId = POSTER;
        PhotoScreen grid = open(PhotoScreen.class);
        GridView photos = grid.findViewById(R.id.gridview);
        waitFor(() -> photos.getAdapter() != null);
        // performItemClick with a null view still runs the grid's listener for position 0, the
        // poster's photo.
        photos.performItemClick(null, 0, 0);
        expectStarted(grid, CommentSinglePage.class, "photoid", PHOTO);

        CommentSinglePage page = open(CommentSinglePage.class, "photoid", PHOTO);
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.totallikes).length() > 0);
        int likes = count(page, R.id.totallikes);
        // Like, then unlike. The count moves by one each way and the server follows.
        page.findViewById(R.id.likeunlike).performClick();
        waitFor(() -> has("like", "photoId", PHOTO, me.id));
        assertEquals(likes + 1, count(page, R.id.totallikes));
        page.findViewById(R.id.likeunlike).performClick();
        waitFor(() -> !has("like", "photoId", PHOTO, me.id));
        assertEquals(likes, count(page, R.id.totallikes));

        page.findViewById(R.id.totallikes).performClick();
        expectStarted(page, PhotoLikeList.class, "photoid", PHOTO);
        // Liking through the server makes me a liker. My row is then first on the likers screen,
        // with no follow tick.
        http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("type", "like").put("photoId", PHOTO), me);
        PhotoLikeList likers = open(PhotoLikeList.class, "photoid", PHOTO, "restaurantId", PHOTO_PLACE);
        ListView list = likers.findViewById(R.id.likelist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(me.name, text(row(list, 0), R.id.name));
        assertFalse(shown(row(list, 0).findViewById(R.id.addfriend)));
    }

    @Test
    public void anUnlikeTheServerRefusesLeavesThePhotoPageLiked() throws Exception {
        Account me = signedIn("Lapsed");
        CommentSinglePage page = open(CommentSinglePage.class, "photoid", PHOTO);
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.totallikes).length() > 0);
        page.findViewById(R.id.likeunlike).performClick();
        waitFor(() -> has("like", "photoId", PHOTO, me.id));
        // The count after the like is the baseline for the refused unlike.
        int likes = count(page, R.id.totallikes);
        // the session ends; the server answers the unlike with 401 and no data
        TestSupport.signIn(me.id, "stale-token", me.email, me.name);
        // The refused unlike enables the button again, keeps the count, and leaves the like on the
        // server.
        page.findViewById(R.id.likeunlike).performClick();
        waitFor(() -> page.findViewById(R.id.likeunlike).isEnabled());
        assertEquals(likes, count(page, R.id.totallikes));
        assertTrue(has("like", "photoId", PHOTO, me.id));

        // the heart of the poster's photo grid alike
        me.signIn();
        ProfileActivity.mUserId = POSTER;
        PhotoScreen grid = open(PhotoScreen.class);
        GridView photos = grid.findViewById(R.id.gridview);
        // The grid has drawn its cells once it has children.
        waitFor(() -> photos.getChildCount() > 0);
        TestSupport.signIn(me.id, "stale-token", me.email, me.name);
        // The heart is tapped with the stale token, and the photo's item stays isLike "true".
        photos.getChildAt(0).findViewById(R.id.heart).performClick();
        idle();
        assertEquals("true", ((java.util.Map<?, ?>) photos.getAdapter().getItem(0)).get("isLike"));
    }

    @Test
    public void aReviewsPhotosAreLikedAndCommentedOneByOne() throws Exception {
        Account me = signedIn("Swiper");
        // The swiper shows the review's photos with the reviewer's name.
        ReviewPhotos swiper = open(ReviewPhotos.class, "reviewid", MANDALAY_REVIEW, "rest_id", MANDALAY_PLACE);
        waitFor(() -> text(swiper.getWindow().getDecorView(), R.id.totallikes).length() > 0);
        assertEquals("Min Thu Aung", text(swiper.getWindow().getDecorView(), R.id.user_name));
        // The first photo's id comes from the server's rphotos list for the review.
        String photo = list("rphotos", "reviewId", MANDALAY_REVIEW, me).getJSONObject(0).getString("_id");
        int likes = count(swiper, R.id.totallikes);
        swiper.findViewById(R.id.likeunlike).performClick();
        waitFor(() -> has("like", "photoId", photo, me.id));
        assertEquals(likes + 1, count(swiper, R.id.totallikes));
        swiper.findViewById(R.id.likeunlike).performClick();
        waitFor(() -> !has("like", "photoId", photo, me.id));

        swiper.findViewById(R.id.totallikes).performClick();
        // The likes and comments of the photo shown open with its id as "photo_id".
        expectStarted(swiper, ReviewPhotosLikes.class, "photo_id", photo);
        swiper.findViewById(R.id.comment_img).performClick();
        expectStarted(swiper, ReviewPhotosComments.class, "photo_id", photo);

        ReviewPhotosComments composer = open(ReviewPhotosComments.class, "photo_id", photo, "id", MANDALAY_REVIEW);
        idle();
        ((EditText) composer.findViewById(R.id.editcomments)).setText("Nice bowl");
        composer.findViewById(R.id.done_lay).performClick();
        waitFor(() -> has("comment", "photoId", photo, me.id));
        // The posted comment is the first row, and tapping it opens my profile.
        ReviewPhotoTotalComments all = open(ReviewPhotoTotalComments.class, "photo_id", photo, "id", MANDALAY_REVIEW);
        ListView list = all.findViewById(R.id.comments_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Nice bowl", text(row(list, 0), R.id.description));
        list.performItemClick(row(list, 0), 0, 0);
        expectStarted(all, ProfileActivity.class, "userid", me.id);
    }

    // ---- a user's reviews ----

    @Test
    public void aUsersReviewsAreLikedAndOpenTheirCommentsAndDetails() throws Exception {
        Account me = signedIn("Visitor");
        // The poster's reviews are listed by setting ProfileActivity.mUserId.
        ProfileActivity.mUserId = POSTER;
        ProfileReview screen = open(ProfileReview.class);
        ListView list = screen.findViewById(R.id.review_list);
        waitFor(() -> list.getAdapter() != null);
        View review = row(list, 0);
        assertEquals("Uppatasanti View Restaurant", text(review, R.id.resname));
        // Parsed the same way as count: the number before the first space.
        int likes = Integer.parseInt(text(review, R.id.likecount).trim().split(" ")[0]);

        review.findViewById(R.id.like).performClick();
        waitFor(() -> has("like", "reviewId", REVIEW, me.id));
        // The row is drawn again from the adapter, so its text reflects the like.
        assertEquals(likes + 1, Integer.parseInt(text(row(list, 0), R.id.likecount).trim().split(" ")[0]));

        row(list, 0).findViewById(R.id.comment).performClick();
        expectStarted(screen, Comments_Listing.class, "reviewid", REVIEW);
        row(list, 0).performClick();
        expectStarted(screen, ReviewDetails.class, "reviewid", REVIEW);
    }

    @Test
    public void aCommentsListKeepsItsOwnRowsWhenAnotherPostsCommentsOpen() throws Exception {
        // Two users comment on two different reviews, so the rows of the two lists differ.
        Account other = TestSupport.account("Other", FeedsTest.CITY);
        http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("type", "comment")
                .put("reviewId", MANDALAY_REVIEW).put("description", "Tasty"), other);
        Account me = signedIn("Reader");
        http("POST", "/api/v1/user/activity/restaurant", new JSONObject().put("type", "comment")
                .put("reviewId", REVIEW).put("description", "Nice"), me);
        TotalComments first = open(TotalComments.class, "reviewid", REVIEW, "id", PLACE);
        ListView list = first.findViewById(R.id.comments_list);
        waitFor(() -> list.getAdapter() != null);
        View mine = row(list, 0);
        // A second comments screen opens for the Mandalay review. Tapping the first screen's row
        // must still open my profile and not the other commenter's.
        open(TotalComments.class, "reviewid", MANDALAY_REVIEW, "id", MANDALAY_PLACE);
        list.performItemClick(mine, 0, 0);
        expectStarted(first, ProfileActivity.class, "userid", me.id);
    }

    @Test
    public void aPostWithoutPhotosShowsOnThePhotoPageANotificationOpens() throws Exception {
        signedIn("Notified");
        // The review's id is passed as "photoid", and the page still shows the poster's name.
        CommentSinglePage page = open(CommentSinglePage.class, "photoid", REVIEW);
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.user_name).equals("Hnin Wai Phyo"));
    }

    @Test
    public void aGuestsTapOnAReviewPhotosHeartLeavesItsLikes() throws Exception {
        // No one is signed in. A tap on the heart leaves the likes text as it was.
        ReviewPhotos swiper = open(ReviewPhotos.class, "reviewid", MANDALAY_REVIEW, "rest_id", MANDALAY_PLACE);
        waitFor(() -> text(swiper.getWindow().getDecorView(), R.id.totallikes).length() > 0);
        String likes = text(swiper, R.id.totallikes);
        swiper.findViewById(R.id.likeunlike).performClick();
        idle();
        assertEquals(likes, text(swiper, R.id.totallikes));
    }
}
