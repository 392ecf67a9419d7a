/*
 * Lets a user write or edit a restaurant review with a nine-step star rating (1.0 to 5.0 in half
 * steps), free text, photos and tagged friends, then saves it to the server. For an edit,
 * GetReviewsByUser fetches the review on a background thread and editReview fills the text, stars,
 * images and tag tokens from it. After the add-tag button puts an '@' in the text, each later text
 * change starts a friend search (GetTags), and picking a result adds a token whose user id goes
 * into mTagsList. On submit, UploadReviewPhotos uploads local photos into index-aligned slots of
 * mImgs, and WriteReview posts or puts the review JSON. Photo paths live in the static
 * Utils.mImagePaths, which the photo picker feeds through Utils.mSelectedPath.
 */
package com.velvonia.activity.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.autocomplete.ContactsCompletionView;
import com.velvonia.activity.autocomplete.Person;
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.multitoken.TokenCompleteTextView;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own token listener, so adding or removing a friend token in mTaggedFriends
 * calls onTokenAdded or onTokenRemoved, which keep mTagsList in step with the tokens shown.
 */
public class WriteAreview extends AppCompatActivity implements TokenCompleteTextView.TokenListener<Person>{

	private EditText mReview;
	private ProgressView mProgressView;
	private LinearLayout mAddPhotoLay,mAddTagLay, mTagPhotoLay,mImageLay;
	private RelativeLayout mRecyclerLay;
	private RecyclerView mFriendsList;
	private ContactsCompletionView mTaggedFriends;
	private HorizontalScrollView mImageHoriLay;
	private TextView mFetch,mNoResults,mTitle,mTotalRate,mAddPhoto,mPhotoCount;
	/**
	 * Results of the latest friend search, filled by getFriendsList. Each map holds "userid",
	 * "friend" (always "0") and "name", plus "image" when the user has one. TagAdapter and the
	 * item click listener both index it by list position.
	 */
	ArrayList<HashMap<String, String>> mFriendlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Friends picked from the search list, each as a map with "name" and "id". The token callbacks
	 * match a token's text against "name" to find the id to add to or remove from mTagsList.
	 */
	ArrayList<HashMap<String, String>> mAddedFriends = new ArrayList<HashMap<String, String>>();
	/**
	 * Image objects from the fetched review. editReview copies them into mImgs and their "small"
	 * URLs into Utils.mImagePaths.
	 */
	ArrayList<JSONObject> mReviewImageList = new ArrayList<JSONObject>();
	/**
	 * Tagged users of the fetched review, each stored as "name,#id" so that setTag can split the
	 * name from the id.
	 */
	ArrayList<String> mTaggedUsersList = new ArrayList<String>();
	/**
	 * Flat string copy of the fetched review's fields, filled by getReviewData and read by
	 * editReview.
	 */
	HashMap<String, String> mDataMap = new HashMap<String, String>();
	/**
	 * User ids to send as the review's tags. getTagsIds copies them into the mTags JSON array at
	 * submit time.
	 */
	ArrayList<String> mTagsList = new ArrayList<String>();
	private ProgressDialogHandler mBaseHandler;

	private ImageView mOneStar,mTwoStar,mThreeStar,mFourStar,mFiveStar,mSixStar,mSevenStar,mEightStar,mNineStar;
	/**
	 * Current rating as a one-decimal string; it stays "0.0" until a star is lit. setRatings
	 * compares it with exact strings, and postReviewData turns it into a float for the request.
	 */
	String mRate = "0.0";
	/**
	 * The "http_code" of the last save response. WriteReview.onPostExecute treats only "200" as
	 * success.
	 */
	private String mPostCode = "";
	private String mResId = "";
	int mCount = 0;
	/**
	 * True from a tap on the add-tag button until a friend is picked or the text is cleared. While
	 * it is set, text changes start friend searches.
	 */
	boolean mTagFriends = false;
	Menu mMenu;
	private Toolbar toolbar;
	/**
	 * Pixel gap between the root view and the visible window frame, measured by the layout
	 * listener that isKeypadOpen registers.
	 */
	int heightDiff = 0;
	/**
	 * Starts true and is set false by the first layout callback, so onTextChanged hides the image
	 * strip directly only before the keyboard has been measured.
	 */
	boolean mIsKeyPadOpen = true;
	/**
	 * Whether the last layout callback measured the keyboard as shown. onBackPressed keeps the
	 * shared photo paths when it is true.
	 */
	boolean mOpen = false;
	/**
	 * Request code passed with the camera permission request and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 101;
	/**
	 * Parsed response of the last save request. postReviewData reads "message" and "http_code"
	 * from it.
	 */
	JSONObject mJsonObj;

	/**
	 * Finds the views, sets up the toolbar, the horizontal friend list and the token field, then
	 * reads the intent extras and starts the fetch for an edit. All click and text listeners are
	 * attached here. The later steps depend on the view fields found at the top.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_a_review);
		mBaseHandler = new ProgressDialogHandler(WriteAreview.this);
		mReview = (EditText) findViewById(R.id.rate_write);
		mProgressView = (ProgressView) findViewById(R.id.progress_view_cir);
		mAddPhotoLay = (LinearLayout) findViewById(R.id.add_photo_lay);
		mAddTagLay = (LinearLayout) findViewById(R.id.add_tag_lay);
		mPhotoCount = (TextView) findViewById(R.id.add_photo);
		mTagPhotoLay = (LinearLayout) findViewById(R.id.tag_photo_lay);
		mRecyclerLay = (RelativeLayout) findViewById(R.id.recycler_lay);
		mFriendsList =  (RecyclerView) findViewById(R.id.friends_list);
		mImageLay = (LinearLayout) findViewById(R.id.image_lay);
		mImageHoriLay = (HorizontalScrollView) findViewById(R.id.hori_lay);
		mTaggedFriends = (ContactsCompletionView) findViewById(R.id.tag_friends);
		mFetch = (TextView) findViewById(R.id.fecth_txt);
		mNoResults = (TextView) findViewById(R.id.no_result);
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText(getString(R.string.write_a_review));
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		mFriendsList.setLayoutManager(mLayoutManager);
		mFriendsList.setHasFixedSize(true);
		DividerItemDecoration mDividerDecoration = new DividerItemDecoration(WriteAreview.this, LinearLayoutManager.HORIZONTAL);
		mFriendsList.addItemDecoration(mDividerDecoration);
		mOneStar = (ImageView) findViewById(R.id.rate_one);
		mTwoStar = (ImageView) findViewById(R.id.rate_two);
		mThreeStar = (ImageView) findViewById(R.id.rate_three);
		mFourStar = (ImageView) findViewById(R.id.rate_four);
		mFiveStar = (ImageView) findViewById(R.id.rate_five);
		mSixStar = (ImageView) findViewById(R.id.rate_six);
		mSevenStar = (ImageView) findViewById(R.id.rate_seven);
		mEightStar = (ImageView) findViewById(R.id.rate_eight);
		mNineStar = (ImageView) findViewById(R.id.rate_nine);
		mTotalRate = (TextView) findViewById(R.id.num_rate);
		mAddPhoto = (TextView) findViewById(R.id.add_photo);

		// Comma-separated tokens, no duplicates, at most 15. With the key listener removed the
		// user can't type into the field, so tokens only arrive through addObject. Tapping a token
		// deletes it, which triggers onTokenRemoved.
		mTaggedFriends.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		mTaggedFriends.allowDuplicates(false);
		mTaggedFriends.setTokenLimit(15);
		mTaggedFriends.setSelected(true);
		mTaggedFriends.setKeyListener(null);
		mTaggedFriends.setTokenListener(this);
		mTaggedFriends.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
		// The count comes from the static path list, so paths still held from an earlier screen
		// are counted as well.
		mPhotoCount.setText("(" + Utils.mImagePaths.size() + ") " + getString(R.string.add_photos));

		// At this point mRate is still "0.0". That passes setRatings' "0" check, but no branch
		// matches it, so the stars keep their layout state.
		setRatings();

		// Extras: "id" is the restaurant id sent as restaurantId, "resname" is shown as the title,
		// and "review_id" and "type" are used only for editing.
		if (getIntent() != null) {
			mResId = getIntent().getStringExtra("id");
			mResName = getIntent().getStringExtra("resname");
			mReviewId = getIntent().getStringExtra("review_id");
			mType = getIntent().getStringExtra("type");
		}

		mTitle.setText(mResName);

		// Only type "edit" loads an existing review. Any other value, or none, starts a new
		// review.
		if(!TextUtils.isEmpty(mType)){
			if (mType.equals("edit")) {
				if (Utils.isOnline(WriteAreview.this)) {
					new GetReviewsByUser().execute();
				} else {
					UIUtils.showSnackBar(mNineStar, getString(R.string.nonet));
				}
			}
		}

		// Without camera permission this asks for it and lets onRequestPermissionsResult open the
		// picker. The picked photo comes back to this screen through Utils.mSelectedPath in
		// onResume.
		mAddPhotoLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ActivityCompat.checkSelfPermission(WriteAreview.this,
						Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(WriteAreview.this,
							new String[]{Manifest.permission.CAMERA},
							REQUEST_CAMERA_PERMISSION);
				} else {
					startActivity(new Intent(WriteAreview.this, UploadPhoto.class)
							.putExtra("from", "3")
							.putExtra("to", "3"));
				}
			}
		});

		// Enters tag mode and appends '@' to the review, or writes " @" into an empty one. The
		// setText call fires the TextWatcher. Moving the cursor to the end lets the name typed
		// next follow the '@'. Example: "Great food" becomes "Great food@".
		mAddTagLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTagFriends = true;
				mTaggedFriends.setKeyListener(null);
				mTagPhotoLay.setVisibility(View.GONE);
				mRecyclerLay.setVisibility(View.GONE);
				if (mReview.getText().length() > 0) {
					mReview.setText(mReview.getText().toString() + "@");
				} else {
					mReview.setText(" @");
				}
				mReview.setSelection(mReview.getText().length());
				mReview.setTextColor(Color.parseColor("#000000"));
			}
		});

		// A tap on a search result leaves tag mode, shows the photo and tag bar again and hides
		// the result list.
		try {
			ItemClickSupport.addTo(mFriendsList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

						@Override
						public void onItemClicked(RecyclerView recyclerView, int position, View v) {
							mTagFriends = false;
							mTagPhotoLay.setVisibility(View.VISIBLE);
							mRecyclerLay.setVisibility(View.GONE);
							if (mAddedFriends.size() > 0) {
								for (int i = 0; i < mAddedFriends.size(); i++) {
									if (mAddedFriends.get(i).get("id").equals(mFriendlist.get(position).get("userid"))) {
										UIUtils.showSnackBar(mAddPhoto, "Already added!");
									} else {
										if (mAddedFriends.size() > 0) {
											mAddedFriends.clear();
										}
										Person person = new Person("","");
										person.setName(mFriendlist.get(position).get("name"));
										mTaggedFriends.addObject(person);
										WriteAreview.this.onTokenAdded(person);
										String value = mReview.getText().toString().replace(mTagKey, "").replace("@", "");
										mReview.setText(value);
										mReview.setSelection(mReview.getText().length());
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("name", mFriendlist.get(position)
												.get("name"));
										map.put("id", mFriendlist.get(position)
												.get("userid"));
										mAddedFriends.add(map);
									}
								}
							} else {
								// First pick: adds the name as a token, then removes the typed
								// search key and every '@' from the review text. Example:
								// "Nice@jo" with mTagKey "jo" becomes "Nice". The chosen name and
								// user id are saved in mAddedFriends afterwards.
								Person person = new Person("", "");
								person.setName(mFriendlist.get(position).get("name"));
								mTaggedFriends.addObject(person);
								WriteAreview.this.onTokenAdded(person);
								String value = mReview.getText().toString().replace(mTagKey, "").replace("@", "");
								mReview.setText(value);
								mReview.setSelection(mReview.getText().length());
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", mFriendlist.get(position).get("name"));
								map.put("id", mFriendlist.get(position).get("userid"));
								mAddedFriends.add(map);
							}
						}
					}
			);
		} catch (Exception e) {

		}

		// Drives tag search and the image strip. For each edit, onTextChanged runs before
		// afterTextChanged.
		mReview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				mCount = count;
				// Searches need tag mode and more than one character. The name is whatever follows
				// the first '@'. Example: "Great@jo" splits into ["Great", "jo"] and starts
				// GetTags with "jo". For " @" the split gives one element, so the index throws,
				// the exception is caught and no search starts.
				if (mReview.getText().length() > 1 && mTagFriends) {
					mTagPhotoLay.setVisibility(View.GONE);
					mRecyclerLay.setVisibility(View.VISIBLE);
					mFetch.setVisibility(View.GONE);
					if (Utils.isOnline(WriteAreview.this)) {
						String word = s.toString();
						try {
							// the text after "@" is the name being searched for
							String[] spliteString = word.split("@");
							if (!TextUtils.isEmpty(spliteString[1])) {
								new GetTags().execute(spliteString[1]);
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (Exception e) {

						}
					} else {
						UIUtils.displayToast(WriteAreview.this,
								getString(R.string.nonet));
					}
				}
				// While text is present and the keyboard has not been measured yet, the image
				// strip is hidden so it does not sit above the keyboard. Each call to isKeypadOpen
				// then registers a fresh layout listener.
				if (mReview.getText().length() > 0) {
					if(Utils.mImagePaths.size() > 0){
						if(mIsKeyPadOpen){
							mImageHoriLay.setVisibility(View.GONE);
						}
					}
					isKeypadOpen();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// These visibility settings override the ones onTextChanged just made: the
				// "fetching" label shows and the result list stays hidden until
				// GetTags.onPostExecute shows it. Clearing all the text ends tag mode and brings
				// back the photo and tag bar.
				if (mTagFriends) {
					if (mReview.getText().length() > 0) {
						if (mReview.getText().toString().equals("@")) {
							mFetch.setText(getString(R.string.review_hint));
						}
						mFetch.setVisibility(View.VISIBLE);
						mRecyclerLay.setVisibility(View.GONE);
						mTagPhotoLay.setVisibility(View.GONE);
					} else {
						mTagFriends = false;
						if(Utils.mImagePaths.size() > 0){
							mImageHoriLay.setVisibility(View.VISIBLE);
						}
						mFetch.setText(getString(R.string.review_hint));
						mFetch.setVisibility(View.VISIBLE);
						mRecyclerLay.setVisibility(View.GONE);
						mTagPhotoLay.setVisibility(View.VISIBLE);
					}
				}
				isKeypadOpen();
			}
		});

		// Star n stands for (n+1)/2, so the nine stars give 1.0 to 5.0 in 0.5 steps. Tag "rate"
		// marks an unlit star and "unrate" a lit one. Tapping an unlit star lights it and every
		// lower star. Tapping a lit star unlights it and every higher star, and the rating drops
		// to the star below.
		mOneStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOneStar.getTag().equals("rate")) {
					mOneStar.setTag("unrate");
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTotalRate.setText("1.0");
					mRate = "1.0";

				} else {
					mOneStar.setTag("rate");
					mTwoStar.setTag("rate");
					mThreeStar.setTag("rate");
					mFourStar.setTag("rate");
					mFiveStar.setTag("rate");
					mSixStar.setTag("rate");
					mSevenStar.setTag("rate");
					mEightStar.setTag("rate");
					mNineStar.setTag("rate");
					mOneStar.setBackgroundResource(R.drawable.rate_unselect);
					mTwoStar.setBackgroundResource(R.drawable.rate_unselect);
					mThreeStar.setBackgroundResource(R.drawable.rate_unselect);
					mFourStar.setBackgroundResource(R.drawable.rate_unselect);
					mFiveStar.setBackgroundResource(R.drawable.rate_unselect);
					mSixStar.setBackgroundResource(R.drawable.rate_unselect);
					mSevenStar.setBackgroundResource(R.drawable.rate_unselect);
					mEightStar.setBackgroundResource(R.drawable.rate_unselect);
					mNineStar.setBackgroundResource(R.drawable.rate_unselect);
					mTotalRate.setText("0.0");
					mRate = "0.0";
				}
			}
		});

		// Star two: unlit gives 1.5 with stars one and two lit. Otherwise the rating drops to 1.0
		// with only star one lit.
		mTwoStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTwoStar.getTag().equals("rate")) {
					mTwoStar.setTag("unrate");
					mOneStar.setTag("unrate");
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mTotalRate.setText("1.5");
					mRate = "1.5";
				} else {
					mTwoStar.setTag("rate");
					mThreeStar.setTag("rate");
					mFourStar.setTag("rate");
					mFiveStar.setTag("rate");
					mSixStar.setTag("rate");
					mSevenStar.setTag("rate");
					mEightStar.setTag("rate");
					mNineStar.setTag("rate");
					mTotalRate.setText("1.0");
					mRate = "1.0";
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_unselect);
					mThreeStar.setBackgroundResource(R.drawable.rate_unselect);
					mFourStar.setBackgroundResource(R.drawable.rate_unselect);
					mFiveStar.setBackgroundResource(R.drawable.rate_unselect);
					mSixStar.setBackgroundResource(R.drawable.rate_unselect);
					mSevenStar.setBackgroundResource(R.drawable.rate_unselect);
					mEightStar.setBackgroundResource(R.drawable.rate_unselect);
					mNineStar.setBackgroundResource(R.drawable.rate_unselect);
				}
			}
		});

		// Star three: lights stars one to three for 2.0, or drops to 1.5 and leaves stars one and
		// two lit.
		mThreeStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mThreeStar.getTag().equals("rate")) {
					mThreeStar.setTag("unrate");
					mOneStar.setTag("unrate");
					mTwoStar.setTag("unrate");
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mTotalRate.setText("2.0");
					mRate = "2.0";
				} else {
					mThreeStar.setTag("rate");
					mFourStar.setTag("rate");
					mFiveStar.setTag("rate");
					mSixStar.setTag("rate");
					mSevenStar.setTag("rate");
					mEightStar.setTag("rate");
					mNineStar.setTag("rate");
					mTotalRate.setText("1.5");
					mRate = "1.5";
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_unselect);
					mFourStar.setBackgroundResource(R.drawable.rate_unselect);
					mFiveStar.setBackgroundResource(R.drawable.rate_unselect);
					mSixStar.setBackgroundResource(R.drawable.rate_unselect);
					mSevenStar.setBackgroundResource(R.drawable.rate_unselect);
					mEightStar.setBackgroundResource(R.drawable.rate_unselect);
					mNineStar.setBackgroundResource(R.drawable.rate_unselect);
				}
			}
		});

		// Star four: 2.5 when lit, or a drop to 2.0 with stars one to three left lit.
		mFourStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFourStar.getTag().equals("rate")) {
					mFourStar.setTag("unrate");
					mOneStar.setTag("unrate");
					mTwoStar.setTag("unrate");
					mThreeStar.setTag("unrate");
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mTotalRate.setText("2.5");
					mRate = "2.5";
				} else {
					mFourStar.setTag("rate");
					mFiveStar.setTag("rate");
					mSixStar.setTag("rate");
					mSevenStar.setTag("rate");
					mEightStar.setTag("rate");
					mNineStar.setTag("rate");
					mTotalRate.setText("2.0");
					mRate = "2.0";
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_unselect);
					mFiveStar.setBackgroundResource(R.drawable.rate_unselect);
					mSixStar.setBackgroundResource(R.drawable.rate_unselect);
					mSevenStar.setBackgroundResource(R.drawable.rate_unselect);
					mEightStar.setBackgroundResource(R.drawable.rate_unselect);
					mNineStar.setBackgroundResource(R.drawable.rate_unselect);
				}
			}
		});

		// Star five: 3.0 when lit, or a drop to 2.5 with stars one to four left lit.
		mFiveStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFiveStar.getTag().equals("rate")) {
					mFiveStar.setTag("unrate");
					mOneStar.setTag("unrate");
					mTwoStar.setTag("unrate");
					mThreeStar.setTag("unrate");
					mFourStar.setTag("unrate");
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mFiveStar.setBackgroundResource(R.drawable.rate_05);
					mTotalRate.setText("3.0");
					mRate = "3.0";
				} else {
					mFiveStar.setTag("rate");
					mSixStar.setTag("rate");
					mSevenStar.setTag("rate");
					mEightStar.setTag("rate");
					mNineStar.setTag("rate");
					mTotalRate.setText("2.5");
					mRate = "2.5";
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mFiveStar.setBackgroundResource(R.drawable.rate_unselect);
					mSixStar.setBackgroundResource(R.drawable.rate_unselect);
					mSevenStar.setBackgroundResource(R.drawable.rate_unselect);
					mEightStar.setBackgroundResource(R.drawable.rate_unselect);
					mNineStar.setBackgroundResource(R.drawable.rate_unselect);

				}
			}
		});

		// Star six: 3.5 when lit, or a drop to 3.0 with stars one to five left lit.
		mSixStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSixStar.getTag().equals("rate")) {
					mOneStar.setTag("unrate");
					mTwoStar.setTag("unrate");
					mThreeStar.setTag("unrate");
					mFourStar.setTag("unrate");
					mFiveStar.setTag("unrate");
					mSixStar.setTag("unrate");
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mFiveStar.setBackgroundResource(R.drawable.rate_05);
					mSixStar.setBackgroundResource(R.drawable.rate_06);

					mTotalRate.setText("3.5");
					mRate = "3.5";
				} else {
					mSixStar.setTag("rate");
					mSevenStar.setTag("rate");
					mEightStar.setTag("rate");
					mNineStar.setTag("rate");
					mTotalRate.setText("3.0");
					mRate = "3.0";
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mFiveStar.setBackgroundResource(R.drawable.rate_05);
					mSixStar.setBackgroundResource(R.drawable.rate_unselect);
					mSevenStar.setBackgroundResource(R.drawable.rate_unselect);
					mEightStar.setBackgroundResource(R.drawable.rate_unselect);
					mNineStar.setBackgroundResource(R.drawable.rate_unselect);
				}
			}
		});

		// Star seven: 4.0 when lit, or a drop to 3.5 with stars one to six left lit.
		mSevenStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSevenStar.getTag().equals("rate")) {

					mOneStar.setTag("unrate");
					mTwoStar.setTag("unrate");
					mThreeStar.setTag("unrate");
					mFourStar.setTag("unrate");
					mFiveStar.setTag("unrate");
					mSixStar.setTag("unrate");
					mSevenStar.setTag("unrate");
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mFiveStar.setBackgroundResource(R.drawable.rate_05);
					mSixStar.setBackgroundResource(R.drawable.rate_06);
					mSevenStar.setBackgroundResource(R.drawable.rate_07);

					mTotalRate.setText("4.0");
					mRate = "4.0";
				} else {
					mSevenStar.setTag("rate");
					mEightStar.setTag("rate");
					mNineStar.setTag("rate");
					mTotalRate.setText("3.5");
					mRate = "3.5";
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mFiveStar.setBackgroundResource(R.drawable.rate_05);
					mSixStar.setBackgroundResource(R.drawable.rate_06);
					mSevenStar.setBackgroundResource(R.drawable.rate_unselect);
					mEightStar.setBackgroundResource(R.drawable.rate_unselect);
					mNineStar.setBackgroundResource(R.drawable.rate_unselect);
				}
			}
		});

		// Star eight: 4.5 when lit, or a drop to 4.0 with stars one to seven left lit.
		mEightStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEightStar.getTag().equals("rate")) {
					mEightStar.setTag("unrate");
					mOneStar.setTag("unrate");
					mTwoStar.setTag("unrate");
					mThreeStar.setTag("unrate");
					mFourStar.setTag("unrate");
					mFiveStar.setTag("unrate");
					mSixStar.setTag("unrate");
					mSevenStar.setTag("unrate");
					mEightStar.setTag("unrate");
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mFiveStar.setBackgroundResource(R.drawable.rate_05);
					mSixStar.setBackgroundResource(R.drawable.rate_06);
					mSevenStar.setBackgroundResource(R.drawable.rate_07);
					mEightStar.setBackgroundResource(R.drawable.rate_08);
					mTotalRate.setText("4.5");
					mRate = "4.5";
				} else {
					mEightStar.setTag("rate");
					mNineStar.setTag("rate");
					mTotalRate.setText("4.0");
					mRate = "4.0";
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mFiveStar.setBackgroundResource(R.drawable.rate_05);
					mSixStar.setBackgroundResource(R.drawable.rate_06);
					mSevenStar.setBackgroundResource(R.drawable.rate_07);
					mEightStar.setBackgroundResource(R.drawable.rate_unselect);
					mNineStar.setBackgroundResource(R.drawable.rate_unselect);
				}
			}
		});

		// Star nine: 5.0 with every star lit. Tapping it again drops to 4.5 and unlights only star
		// nine.
		mNineStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNineStar.getTag().equals("rate")) {
					mEightStar.setTag("unrate");
					mOneStar.setTag("unrate");
					mTwoStar.setTag("unrate");
					mThreeStar.setTag("unrate");
					mFourStar.setTag("unrate");
					mFiveStar.setTag("unrate");
					mSixStar.setTag("unrate");
					mSevenStar.setTag("unrate");
					mEightStar.setTag("unrate");
					mNineStar.setTag("unrate");
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mFiveStar.setBackgroundResource(R.drawable.rate_05);
					mSixStar.setBackgroundResource(R.drawable.rate_06);
					mSevenStar.setBackgroundResource(R.drawable.rate_07);
					mEightStar.setBackgroundResource(R.drawable.rate_08);
					mNineStar.setBackgroundResource(R.drawable.rate_09);

					mTotalRate.setText("5.0");
					mRate = "5.0";

				} else {
					mNineStar.setTag("rate");
					mTotalRate.setText("4.5");
					mRate = "4.5";
					mOneStar.setBackgroundResource(R.drawable.rate_01);
					mTwoStar.setBackgroundResource(R.drawable.rate_02);
					mThreeStar.setBackgroundResource(R.drawable.rate_03);
					mFourStar.setBackgroundResource(R.drawable.rate_04);
					mFiveStar.setBackgroundResource(R.drawable.rate_05);
					mSixStar.setBackgroundResource(R.drawable.rate_06);
					mSevenStar.setBackgroundResource(R.drawable.rate_07);
					mEightStar.setBackgroundResource(R.drawable.rate_08);
					mNineStar.setBackgroundResource(R.drawable.rate_unselect);
				}
			}
		});
	}

	/**
	 * Handles only the camera request. A single granted result opens the same photo picker as the
	 * button. A denial, or a result array of any other length, shows a toast instead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivity(new Intent(WriteAreview.this, UploadPhoto.class)
						.putExtra("from", "3")
						.putExtra("to", "3"));
			} else {
				UIUtils.displayToast(WriteAreview.this, "Permission Denied");
			}
		}
	}

	/**
	 * Runs on the main thread after GetReviewsByUser, because it touches views. It reverses
	 * postReviewData's URL encoding, removes any '%' characters still left, and reduces HTML to
	 * plain text before filling the review. Any exception stops the remaining steps without a
	 * message.
	 */
	private void editReview() {
		try {
			String desc = URLDecoder.decode(mDataMap.get("description"), "UTF-8");
			desc = desc.replace("%","");
			Spanned mSpan =	Html.fromHtml(desc);
			mReview.setText(mSpan.toString());

			// A one-character rating such as "4" becomes "4.0" so that setRatings' exact string
			// matches work; "4.5" is kept as it is.
			if(mDataMap.get("ratings").length() == 1){
				mRate = mDataMap.get("ratings")+".0";
			}else{
				mRate =  mDataMap.get("ratings");
			}
			mTotalRate.setText(mRate);
			setRatings();

			// Puts each server image object into mImgs at index i and its "small" URL into the
			// shared path list, so a path's position can be used to find its image object in
			// addImages' delete handler.
			if (mReviewImageList.size() > 0) {
				for (int i = 0; i < mReviewImageList.size(); i++) {
					JSONObject postJsonObj = mReviewImageList.get(i);
					try {
						mImgs.put(i,postJsonObj);
						Utils.mImagePaths.add(postJsonObj.getString("small"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Rebuilds the whole image strip from the path list, clearing old thumbnails first so
			// none are added twice.
			if (Utils.mImagePaths.size() > 0) {
				mPhotoCount.setText("(" + Utils.mImagePaths.size() + ") " + getString(R.string.add_photos));
				mImageHoriLay.setVisibility(View.VISIBLE);
				if (mImageLay.getChildCount() > 0) {
					mImageLay.removeAllViews();
				}
				for (int i = 0; i < Utils.mImagePaths.size(); i++) {
					addImages(Utils.mImagePaths.get(i));
				}
			} else {
				mImageLay.setVisibility(View.GONE);
			}
			setTag();
		}catch (Exception e){

		}
	}

	/**
	 * Turns each fetched tagged user into a token and a tag id. Example: "Anna,#5f1" splits on '#'
	 * into "Anna," and "5f1"; the substring drops the trailing comma, giving the name "Anna". The
	 * fetched tags are not in mAddedFriends, so onTokenAdded adds no second id for them.
	 */
	private void setTag(){
		if(mTaggedUsersList.size() > 0){
			for(int i =0;i < mTaggedUsersList.size();i++){
				// entries are stored as "name,#id"
				String result = mTaggedUsersList.get(i);
				String [] separated = result.split("#");
				String name = separated[0].substring(0, separated[0].length() - 1);
				Person person = new Person("","");
				person.setName(name);
				mTagsList.add(separated[1]);
				mTaggedFriends.addObject(person);
				WriteAreview.this.onTokenAdded(person);
			}
		}
	}

	/**
	 * Background part of the edit flow: GETs the review with the stored user id and login token
	 * and copies its fields into mDataMap, mReviewImageList and mTaggedUsersList. A missing
	 * required field throws a JSONException; it is swallowed and the later fields stay unset. The
	 * method always returns true, so editReview runs even after a failure.
	 */
	private boolean getReviewData() {
		String urlAll = "http://api.reviews.example:3001/api/v1/user/activity/" + mReviewId;
		try {
			String response = HttpUtil.apimGETResponse(urlAll, PrefUtil.getData("user_id", WriteAreview.this), PrefUtil.getData("log_in_token", WriteAreview.this));
			JSONObject jsonObj = new JSONObject(response);
			JSONObject dataObj = jsonObj.getJSONObject("data");
			mDataMap.put("review_id", dataObj.getString("_id"));
			mDataMap.put("ratings", dataObj.getString("ratings"));
			mDataMap.put("description", dataObj.getString("description"));
			mDataMap.put("cOn", dataObj.getString("cOn"));
			mDataMap.put("userId", dataObj.getString("userId"));
			mDataMap.put("restaurantId", dataObj.getString("restaurantId"));


			// "totalCount", "like" and "tagUsers" are optional. "restaurant" and "imgs" may be
			// JSON null, so they are checked with isNull before use.
			if (dataObj.has("totalCount")) {
				JSONObject totalCountObj = dataObj.getJSONObject("totalCount");
				mDataMap.put("like", totalCountObj.getString("like"));
				mDataMap.put("comment", totalCountObj.getString("comment"));
			}

			JSONObject userObj = dataObj.getJSONObject("user");
			mDataMap.put("name", userObj.getString("name"));
			if (userObj.has("img")) {
				mDataMap.put("user_img", userObj.getString("img"));
			}

			if (!dataObj.isNull("restaurant")) {
				JSONObject restObj = dataObj.getJSONObject("restaurant");
				mDataMap.put("location", restObj.getString("location"));
				mDataMap.put("resname", restObj.getString("name"));
			}

			if (dataObj.has("like")) {
				JSONObject likeObj = dataObj.getJSONObject("like");
				mDataMap.put("isLike", "true");
				mDataMap.put("likeId", likeObj.getString("id"));
			} else {
				mDataMap.put("isLike", "false");
			}

			if (!dataObj.isNull("imgs")) {
				JSONArray imagesArray = dataObj.getJSONArray("imgs");
				if (imagesArray.length() > 0) {
					for (int i = 0; i < imagesArray.length(); i++) {
						JSONObject postJsonObj = imagesArray.getJSONObject(i);
						mReviewImageList.add(postJsonObj);
					}
				}
			}

			// Stores "name,#id" strings, the format that setTag splits.
			if (dataObj.has("tagUsers")) {
				JSONArray tagArray = dataObj.getJSONArray("tagUsers");
				if (tagArray.length() > 0) {
					for (int i = 0; i < tagArray.length(); i++) {
						JSONObject tagsJobj = tagArray.getJSONObject(i);
						String value = tagsJobj.getString("name") + ",#"
								+ tagsJobj.getString("_id");
						mTaggedUsersList.add(value);
					}
				}
			}
		} catch (Exception e) {
		}
		return true;
	}


	/**
	 * The menu is kept so that callApi and WriteReview can hide its first item while a save is
	 * running and show it again afterwards.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		mMenu = menu;
		return true;
	}

	/**
	 * Registers a global layout listener that compares the root view's height with the visible
	 * window frame. Example: a root 1920 px tall with a visible frame 1100 px tall gives a gap of
	 * 820 px, above 100 px, so the image strip hides and mOpen becomes true. When the gap is 100
	 * px or less the strip reappears if there are photos.
	 */
	private void isKeypadOpen() {
		final View activityRootView = findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new  ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();

				activityRootView.getWindowVisibleDisplayFrame(r);

				// a large gap between root and visible frame means the soft keyboard is shown
				heightDiff = activityRootView.getRootView().getHeight() -(r.bottom - r.top);
				if (heightDiff > 100) {
					mImageHoriLay.setVisibility(View.GONE);
					mOpen = true;
				}else{
					mOpen = false;
					if(Utils.mImagePaths.size() > 0){
						mImageHoriLay.setVisibility(View.VISIBLE);
					}
				}
				mIsKeyPadOpen = false;
			}
		});

	}

	/**
	 * super.onBackPressed runs first and finishes the screen. The shared photo paths are cleared
	 * only when the keyboard was not last measured as open.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(!mOpen){
			Utils.mImagePaths.clear();
		}
		isKeypadOpen();
	}
	/**
	 * The photo picker hands back a path through Utils.mSelectedPath. It is appended, the strip is
	 * rebuilt from all paths, and the field is emptied so the next resume does not add the same
	 * photo again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(Utils.mSelectedPath)) {

			Utils.mImagePaths.add(Utils.mSelectedPath);

			if (Utils.mImagePaths.size() > 0) {
				mImageHoriLay.setVisibility(View.VISIBLE);
				if (mImageLay.getChildCount() > 0) {
					mImageLay.removeAllViews();
				}
				for (int i = 0; i < Utils.mImagePaths.size(); i++) {
					addImages(Utils.mImagePaths.get(i));
				}
			} else {
				mImageLay.setVisibility(View.GONE);
			}
			mPhotoCount.setText("(" + Utils.mImagePaths.size() + ") " + getString(R.string.add_photos));
			Utils.mSelectedPath = "";
		}
	}

	/**
	 * Adds one thumbnail with a delete button tagged with its path. Paths containing the server
	 * images folder are loaded through the shared image loader. Any other path is read from a
	 * local file and rotated by Utils.rotateImages. Each view is inserted at position 0, so in a
	 * rebuild the last path ends up leftmost.
	 */
	private void addImages(String path){
		final ViewGroup newView = (ViewGroup) LayoutInflater.from(WriteAreview.this).inflate(R.layout.review_image_item, mImageLay, false);
		ImageView mReviewImage = (ImageView) newView.findViewById(R.id.review_img);
		ImageView mDeleteImage = (ImageView) newView.findViewById(R.id.delete_img);
		mDeleteImage.setTag(path);
		if (path.contains("VELVONIA/images")) {
			Utils.imageLoader.displayImage(path, mReviewImage, Utils.options);
		}else{
			mReviewImage.setImageBitmap(Utils.rotateImages(Utils.getImageBitMap(path), path));
		}
		mDeleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mImgs holds the review's server images at the same positions as their paths
				int index = Utils.mImagePaths.indexOf(v.getTag().toString());
				if (index >= 0 && index < mImgs.length()) mImgs.remove(index);
				Utils.mImagePaths.remove(v.getTag().toString());
				mImageLay.removeView(newView);
				mPhotoCount.setText("(" + Utils.mImagePaths.size() + ") " + getString(R.string.add_photos));
			}
		});
		mImageLay.addView(newView,0);
	}


	/**
	 * Up clears the shared photo paths and closes the screen. The tick checks, in this order, for
	 * non-blank text, a length above 20 (so at least 21 characters, counting spaces), and a rating
	 * other than "0.0". It then collects the tag ids, and if online either uploads photos first or
	 * saves directly.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Utils.mImagePaths.clear();
				finish();
				return true;
			case R.id.tick_icon:
				if (!TextUtils.isEmpty(mReview.getText().toString().trim())) {
					if (mReview.getText().length() > 20) {
						if (!mTotalRate.getText().toString().equals("0.0")) {
							getTagsIds();
							if (Utils.isOnline(WriteAreview.this)) {
								if (Utils.mImagePaths.size() > 0) {
									callApi();
								} else {
									new WriteReview().execute();
								}
							} else {
								UIUtils.displayToast(WriteAreview.this,
										getString(R.string.nonet));
							}
						} else {
							UIUtils.displayToast(WriteAreview.this,
									"Please, give a rate");
						}
					} else {
						UIUtils.displayToast(WriteAreview.this,
								"Review must be atleast 20 characters long");
					}
				} else {
					UIUtils.displayToast(WriteAreview.this,
							"Please write a review");
				}
				break;
		}
		return true;
	}


	/**
	 * Rebuilds mTags from scratch on each submit, in mTagsList order, with duplicates kept.
	 * postReviewData sends it as "tags".
	 */
	private void getTagsIds() {
		mTags = new JSONArray();

		if(mTagsList.size() > 0){
			for(int i =0;i < mTagsList.size();i++){
				try {
					mTags.put(i,mTagsList.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Finds the token's id by comparing its text with every picked friend's name. Each match adds
	 * an id, so two picked friends with the same name add both ids.
	 */
	@Override
	public void onTokenAdded(Person token) {
		for (int i = 0; i < mAddedFriends.size(); i++) {

			if (mAddedFriends.get(i).get("name").equals(token.toString())) {
				mTagsList.add(mAddedFriends.get(i).get("id"));
			}
		}
	}
	/**
	 * For each friend whose name matches, removes the first occurrence of that friend's id from
	 * mTagsList.
	 */
	@Override
	public void onTokenRemoved(Person token) {
		for (int i = 0; i < mAddedFriends.size(); i++) {

			if (mAddedFriends.get(i).get("name").equals(token.toString())) {
				mTagsList.remove(mAddedFriends.get(i).get("id"));
			}
		}
	}

	/**
	 * Shows progress and hides the first menu item, then walks the photo paths. Paths from the
	 * server images folder only raise count. Every other path is uploaded together with its index,
	 * so the returned image object lands in mImgs at that path's position. Each upload task's
	 * onPreExecute runs inside execute() on this thread and raises count too. The save starts only
	 * when count equals the number of paths.
	 */
	private void callApi() {
		mProgressView.setVisibility(View.VISIBLE);
		mMenu.getItem(0).setVisible(false);
		// images already on the server are only counted, local ones get uploaded
		for(int i = 0;i< Utils.mImagePaths.size();i++){
			if (Utils.mImagePaths.get(i).contains("VELVONIA/images")) {
				count++;
			}else{
				new UploadReviewPhotos().execute(Utils.mImagePaths.get(i),String.valueOf(i));
			}
		}

		if (count == Utils.mImagePaths.size()) {
			if (Utils.isOnline(WriteAreview.this)) {
				new WriteReview().execute();
			} else {
				UIUtils.showSnackBar(mAddPhoto, getString(R.string.nonet));
			}
		}
	}
	/**
	 * Builds the save request from the current screen state and shared fields, sends it, and
	 * stores the response's message and code. The method always returns true; WriteReview judges
	 * success by mPostCode.
	 */
	private boolean postReviewData() {
		JSONObject json = new JSONObject();
		try {
			// URLEncoder encodes spaces as '+', so the '+' characters are turned back into spaces
			// below. Example: "Nice place!" is sent as "Nice place%21". editReview decodes the
			// text when the review is loaded.
			String mReviewString =  URLEncoder.encode(mReview.getText().toString().trim(),"UTF-8");
			json.put("twitter", "true");
			json.put("facebook", "true");
			json.put("restaurantId", mResId);
			json.put("city", PrefUtil.getData1("city",
					WriteAreview.this));
			json.put("type", "reviews");
			json.put("ratings", Float.valueOf(mRate));
			json.put("description", mReviewString.replace("+"," "));
			json.put("userId", PrefUtil.getData("user_id", WriteAreview.this));
			json.put("tags", mTags);
			json.put("imgs", mImgs);
			json.put("createFrom", getString(R.string.device));

		} catch (NumberFormatException n) {
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

			try {
				// An edit adds the review id and uses PUT. A new review uses POST to the same
				// endpoint. Both send the stored user id and login token.
				if(mType != null && mType.equals("edit")){
					json.put("id", mReviewId);
					mJsonObj = new JSONObject(
							HttpUtil.apimPUTResponse("http://api.reviews.example:3001/api/v1/user/activity/restaurant",
									json.toString(),
									PrefUtil.getData("user_id",
											WriteAreview.this),
									PrefUtil.getData("log_in_token",
											WriteAreview.this)));
				}else {
					mJsonObj = new JSONObject(
							HttpUtil.apimPOSTResponse("http://api.reviews.example:3001/api/v1/user/activity/restaurant",
									json.toString(),
									PrefUtil.getData("user_id",
											WriteAreview.this),
									PrefUtil.getData("log_in_token",
											WriteAreview.this)));

				}

				Log.i("response","response"+mJsonObj.toString());

				// On failure the server "message" kept here is what WriteReview shows to the user.
				Utils.mResponse = mJsonObj.getString("message");
				mPostCode = mJsonObj.getString("http_code");

			} catch (Exception e) {
				e.printStackTrace();
		}
		return true;
	}

	/**
	 * Lights the stars for exact rating strings from "1.0" to "5.0". Example: "3.5" lights stars
	 * one to six and tags them "unrate". "0.0" and any unmatched string leave the stars unchanged;
	 * nothing here unlights stars.
	 */
	private void setRatings() {
		if (!mRate.equals("0")) {
			if (mRate.equals("1.0")) {
				mOneStar.setTag("unrate");
				mOneStar.setBackgroundResource(R.drawable.rate_01);
			} else if (mRate.equals("1.5")) {
				mTwoStar.setTag("unrate");
				mOneStar.setTag("unrate");
				mOneStar.setBackgroundResource(R.drawable.rate_01);
				mTwoStar.setBackgroundResource(R.drawable.rate_02);
			} else if (mRate.equals("2.0")) {
				mThreeStar.setTag("unrate");
				mOneStar.setTag("unrate");
				mTwoStar.setTag("unrate");
				mOneStar.setBackgroundResource(R.drawable.rate_01);
				mTwoStar.setBackgroundResource(R.drawable.rate_02);
				mThreeStar.setBackgroundResource(R.drawable.rate_03);
			} else if (mRate.equals("2.5")) {
				mFourStar.setTag("unrate");
				mOneStar.setTag("unrate");
				mTwoStar.setTag("unrate");
				mThreeStar.setTag("unrate");
				mOneStar.setBackgroundResource(R.drawable.rate_01);
				mTwoStar.setBackgroundResource(R.drawable.rate_02);
				mThreeStar.setBackgroundResource(R.drawable.rate_03);
				mFourStar.setBackgroundResource(R.drawable.rate_04);
			} else if (mRate.equals("3.0")) {
				mFiveStar.setTag("unrate");
				mOneStar.setTag("unrate");
				mTwoStar.setTag("unrate");
				mThreeStar.setTag("unrate");
				mFourStar.setTag("unrate");
				mOneStar.setBackgroundResource(R.drawable.rate_01);
				mTwoStar.setBackgroundResource(R.drawable.rate_02);
				mThreeStar.setBackgroundResource(R.drawable.rate_03);
				mFourStar.setBackgroundResource(R.drawable.rate_04);
				mFiveStar.setBackgroundResource(R.drawable.rate_05);
			} else if (mRate.equals("3.5")) {
				mOneStar.setTag("unrate");
				mTwoStar.setTag("unrate");
				mThreeStar.setTag("unrate");
				mFourStar.setTag("unrate");
				mFiveStar.setTag("unrate");
				mSixStar.setTag("unrate");
				mOneStar.setBackgroundResource(R.drawable.rate_01);
				mTwoStar.setBackgroundResource(R.drawable.rate_02);
				mThreeStar.setBackgroundResource(R.drawable.rate_03);
				mFourStar.setBackgroundResource(R.drawable.rate_04);
				mFiveStar.setBackgroundResource(R.drawable.rate_05);
				mSixStar.setBackgroundResource(R.drawable.rate_06);
			} else if (mRate.equals("4.0")) {
				mOneStar.setTag("unrate");
				mTwoStar.setTag("unrate");
				mThreeStar.setTag("unrate");
				mFourStar.setTag("unrate");
				mFiveStar.setTag("unrate");
				mSixStar.setTag("unrate");
				mSevenStar.setTag("unrate");
				mOneStar.setBackgroundResource(R.drawable.rate_01);
				mTwoStar.setBackgroundResource(R.drawable.rate_02);
				mThreeStar.setBackgroundResource(R.drawable.rate_03);
				mFourStar.setBackgroundResource(R.drawable.rate_04);
				mFiveStar.setBackgroundResource(R.drawable.rate_05);
				mSixStar.setBackgroundResource(R.drawable.rate_06);
				mSevenStar.setBackgroundResource(R.drawable.rate_07);
			} else if (mRate.equals("4.5")) {
				mEightStar.setTag("unrate");
				mOneStar.setTag("unrate");
				mTwoStar.setTag("unrate");
				mThreeStar.setTag("unrate");
				mFourStar.setTag("unrate");
				mFiveStar.setTag("unrate");
				mSixStar.setTag("unrate");
				mSevenStar.setTag("unrate");
				mEightStar.setTag("unrate");
				mOneStar.setBackgroundResource(R.drawable.rate_01);
				mTwoStar.setBackgroundResource(R.drawable.rate_02);
				mThreeStar.setBackgroundResource(R.drawable.rate_03);
				mFourStar.setBackgroundResource(R.drawable.rate_04);
				mFiveStar.setBackgroundResource(R.drawable.rate_05);
				mSixStar.setBackgroundResource(R.drawable.rate_06);
				mSevenStar.setBackgroundResource(R.drawable.rate_07);
				mEightStar.setBackgroundResource(R.drawable.rate_08);
			} else if (mRate.equals("5.0")) {
				mEightStar.setTag("unrate");
				mOneStar.setTag("unrate");
				mTwoStar.setTag("unrate");
				mThreeStar.setTag("unrate");
				mFourStar.setTag("unrate");
				mFiveStar.setTag("unrate");
				mSixStar.setTag("unrate");
				mSevenStar.setTag("unrate");
				mEightStar.setTag("unrate");
				mNineStar.setTag("unrate");
				mOneStar.setBackgroundResource(R.drawable.rate_01);
				mTwoStar.setBackgroundResource(R.drawable.rate_02);
				mThreeStar.setBackgroundResource(R.drawable.rate_03);
				mFourStar.setBackgroundResource(R.drawable.rate_04);
				mFiveStar.setBackgroundResource(R.drawable.rate_05);
				mSixStar.setBackgroundResource(R.drawable.rate_06);
				mSevenStar.setBackgroundResource(R.drawable.rate_07);
				mEightStar.setBackgroundResource(R.drawable.rate_08);
				mNineStar.setBackgroundResource(R.drawable.rate_09);
			}
		}
	}

	/**
	 * Loads the review being edited. ProgressDialogHandler receives message 0 before the fetch and
	 * message 1 after it. The network work runs in doInBackground; editReview fills the views in
	 * onPostExecute.
	 */
	private class GetReviewsByUser extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBaseHandler.sendEmptyMessage(0);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getReviewData();
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
			if (result) {
				editReview();
			}
			Utils.mResponse = "";
		}
	}


	/**
	 * Runs on GetTags' background thread. It empties mFriendlist, records the key in mTagKey so a
	 * later pick can remove it from the text, and searches by name with '@' removed and the key
	 * URL-encoded, asking for up to 500 users from offset 0. Errors are only printed; the method
	 * always returns true.
	 */
	private boolean getFriendsList(String tagKey) {
		if (mFriendlist != null) {
			mFriendlist.clear();
		}
		mTagKey = tagKey;

		String response;
		try {
			String urlAll = "http://api.reviews.example:3001/api/v1/user/all?userId=" + PrefUtil.getData("user_id", WriteAreview.this) + "&name=" + URLEncoder.encode(tagKey.replace("@",""), "UTF-8") + "&skip=0&limit=500";
			System.out.println("url "+urlAll);
			response = HttpUtil.apimGETResponse(urlAll, PrefUtil.getData("user_id", WriteAreview.this), PrefUtil.getData("log_in_token", WriteAreview.this));

			// output is raised as soon as a response arrives, before parsing.
			// GetTags.onPostExecute compares it with input.
			output++;
			JSONObject jObj = new JSONObject(response);
			JSONArray dataArray = jObj.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject resObj = dataArray.getJSONObject(i);
				map.put("userid", resObj.getString("_id"));
				map.put("friend", "0");
				map.put("name", resObj.getString("name"));
				if (!resObj.isNull("img")) {
					JSONObject imgObj = resObj.getJSONObject("img");
					map.put("image", imgObj.getString("small"));
				}
				mFriendlist.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * A friend search started on every qualifying text change. onPreExecute raises input on the
	 * main thread. getFriendsList raises output when its response arrives. Example: after typing
	 * "jo" then "joh", input is 2. If the first task finishes while the second still waits, output
	 * is 1 and the stale result is ignored.
	 */
	private class GetTags extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mFetch.setText(getString(R.string.fetching_tags));
			mFetch.setVisibility(View.VISIBLE);
			mRecyclerLay.setVisibility(View.GONE);
			input++;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return getFriendsList(params[0]);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// only the latest search updates the list
			if (input == output) {
				mFetch.setVisibility(View.GONE);

				// A new TagAdapter is set each time, and it reads mFriendlist directly. An empty
				// result shows the "no results" text in place of the list.
				if (mFriendlist.size() > 0) {
					mRecyclerLay.setVisibility(View.VISIBLE);
					mNoResults.setVisibility(View.GONE);
					mFriendsList.setVisibility(View.VISIBLE);
					TagAdapter mTadapter = new TagAdapter();
					mFriendsList.setAdapter(mTadapter);
				} else {
					mRecyclerLay.setVisibility(View.VISIBLE);
					mNoResults.setVisibility(View.VISIBLE);
					mFriendsList.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Binds mFriendlist entries to the horizontal friend list. Taps are handled through
	 * ItemClickSupport in onCreate; the holder's own onClick is empty.
	 */
	public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {


		public TagAdapter() {

		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.friends_tag_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(TagAdapter.ViewHolder viewHolder,
									 int position) {

			TextView mName = viewHolder.mName;
			ImageView mUserImage = viewHolder.mUserImage;

			mName.setText(mFriendlist.get(position).get("name"));
			if (!TextUtils.isEmpty(mFriendlist.get(position).get("image"))) {
				Utils.imageLoader.displayImage(
						mFriendlist.get(position).get("image"), mUserImage,
						Utils.options);
			} else {
				Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_user, mUserImage,
						Utils.options);
			}
		}

		@Override
		public int getItemCount() {
			return mFriendlist.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public TextView mName;
			public ImageView mUserImage;
			private RelativeLayout mRootLay;

			public ViewHolder(View view) {
				super(view);

				mName = (TextView) view.findViewById(R.id.username);
				mUserImage = (ImageView) view.findViewById(R.id.userimg);
				mRootLay = (RelativeLayout) view.findViewById(R.id.parent_lay);

			}

			@Override
			public void onClick(View view) {
			}
		}
	}

	/**
	 * Counts photos that are on the server or whose upload has started. callApi and
	 * UploadReviewPhotos.onPreExecute raise it, and callApi compares it with the number of photo
	 * paths.
	 */
	int count = 0;
	/**
	 * Uploads one local photo as a multipart POST with a "file" part. params[0] is the file path
	 * and params[1] is its index in the path list. The returned "image" object is stored in mImgs
	 * at that index, so mImgs keeps path order for the save request.
	 */
	private class UploadReviewPhotos extends AsyncTask<String, Void, Boolean> {

		private static final String url = "http://api.reviews.example:3001/api/v1/upload/image";
		private HttpClient client;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			count++;
			// 50000 ms limit for both connecting and waiting on the socket.
			int timeout = 50000;
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			client = new DefaultHttpClient(httpParams);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				File file = new File(params[0]);
				HttpPost post = new HttpPost(url);
				// The progress listener does nothing, so the multipart entity reports transfer
				// progress to no one.
				MultipartEntity entity = new MyMultipartEntity(
						new MyMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {}
						});

				entity.addPart("file", new FileBody(file));
				post.setEntity(entity);
				HttpResponse r = client.execute(post);
				Utils.mResponse = HttpUtil.convertStreamToString(r
						.getEntity().getContent());
				JSONObject jsonObj = new JSONObject(
						Utils.mResponse).getJSONObject("image");
				// keep the uploaded image at the same position as its path
				mImgs.put(Integer.valueOf(params[1]).intValue(),jsonObj);

				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Empties the shared photo paths after each upload, whether it succeeded or failed.
			Utils.mImagePaths.clear();
			if (!result) {
				UIUtils.showSnackBar(mAddPhoto, "Could not upload photo ! try again");
			}
		}
	}

	/**
	 * "edit" switches the save to PUT and enables the initial fetch. Any other value creates a new
	 * review.
	 */
	private String mType = "";
	private String mReviewId = "";
	/**
	 * Stays null until getTagsIds first runs. The submit path always calls getTagsIds before
	 * postReviewData.
	 */
	JSONArray mTags;
	private String mResName = "";
	/**
	 * Image objects sent as "imgs". Positions match Utils.mImagePaths, filled by editReview for
	 * server images and by UploadReviewPhotos for new uploads.
	 */
	JSONArray mImgs = new JSONArray();


	/**
	 * Counters of started (input) and answered (output) friend searches. GetTags uses them to show
	 * only the newest result.
	 */
	int input = 0;
	int output = 0;
	/**
	 * Search key of the latest friend search. A pick removes it from the review text.
	 */
	String mTagKey = "";
	/**
	 * Runs postReviewData off the main thread, then reports the result and leaves the screen on
	 * success.
	 */
	private class WriteReview extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With photos, callApi has already shown progress and hidden the menu item, so it is
			// only done here when there are none.
			if(Utils.mImagePaths.size() == 0){
				mProgressView.setVisibility(View.VISIBLE);
				mMenu.getItem(0).setVisible(false);
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return postReviewData();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressView.setVisibility(View.GONE);
			mMenu.getItem(0).setVisible(true);
			Utils.mImagePaths.clear();

			// On "200" the next screen depends on a static origin flag. From home, HomePage starts
			// with the task cleared. From a restaurant, RestaurantDetails opens with the same "id"
			// extra. Each flag is reset before use. Utils.ReviewsUpdate is set for other screens
			// to read. Any other code shows the server message and keeps the screen open.
			if (mPostCode.equals("200")) {
				UIUtils.showSnackBar(mReview, "Review posted successfully");
				if(Utils.mFromHome){
					Utils.mFromHome = false;
					Intent intent = new Intent(WriteAreview.this, HomePage.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else if (Utils.mFromRestaurant) {
					Utils.mFromRestaurant = false;
					Intent intent = new Intent(WriteAreview.this, RestaurantDetails.class);
					intent.putExtra("id", getIntent().getStringExtra("id"));
					startActivity(intent);
					finish();
				}
				Utils.ReviewsUpdate = true;
				finish();
			} else {
				UIUtils.showSnackBar(mReview, Utils.mResponse);
			}
		}
	}
}
