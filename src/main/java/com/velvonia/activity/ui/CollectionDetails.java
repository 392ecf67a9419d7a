/*
 * Shows one collection as a collapsing header built from intent extras above a list of restaurant
 * rows fetched from the server. onCreate fills the header, then either starts GetCollection or
 * shows the no-network view; the retry button and onResume choose between the same two branches.
 * GetCollection parses the response into the static mRestaList off the UI thread, then rebuilds
 * the rows and shows the edit menu item only when the "createdby" extra is "user". The edit item
 * opens a bottom sheet that starts CreateCollection in edit mode, or confirms and runs
 * DeleteCollection, which returns to HomePage on success.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.app.BottomSheetDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionDetails extends AppCompatActivity {
    private ImageView mCollection_Img, muserImg, mRetry;
    private LinearLayout mContainerView, mUser_Lay;
    private RelativeLayout mUser_ReLay;
    private View mNoNetwork, mProgressLay;
    private ProgressDialogHandler mBaseHandler;
    /**
     * Static, so it is shared by every instance of this screen; each load clears and refills it,
     * and each map holds one restaurant under keys such as resta_name, city, cimg and cusinesdata
     * that addCollectionList reads back by the same names.
     */
    public static ArrayList<HashMap<String, String>> mRestaList = new ArrayList<>();
    private TextView mClct_name, mUserName, mCount, mTitle;
    /**
     * The empty defaults are replaced in onCreate by getStringExtra, which yields null for any
     * extra the starting intent did not supply.
     */
    private String mCollectionName = "", mCollectionId = "", mDescription = "", mBackDrop = "", mUsername = "", mUserImage = "", mreviewCount = "", mFollowerCount = "";
    private AppBarLayout appBarLayout;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * mTTag is one joined tag line copied into every restaurant map, while mCusinesData is rebuilt
     * for each restaurant during parsing.
     */
    String mTTag = "", mCusinesData = "";
    ViewGroup newView;
    private Toolbar toolbar;
    private ProgressView mProgressView;
    private String mCreatedBy = "";
    /**
     * Stays null until onCreateOptionsMenu runs; GetCollection toggles item 0 through it once rows
     * are loaded.
     */
    private Menu mOption_menu = null;
    private String mCreated = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mBaseHandler = new ProgressDialogHandler(this);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mCollection_Img = (ImageView) findViewById(R.id.imageview);
        muserImg = (ImageView) findViewById(R.id.user_img);
        mUserName = (TextView) findViewById(R.id.name);
        mContainerView = (LinearLayout) findViewById(R.id.container);
        mUser_Lay = (LinearLayout) findViewById(R.id.user_lay);

        mUser_ReLay = (RelativeLayout) findViewById(R.id.user_relay);


        mCount = (TextView) findViewById(R.id.tag);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // An exception while reading extras or styling the header is swallowed here, so the
        // connectivity check and load below still run.
        try {
            if (getIntent() != null) {
                mBackDrop = getIntent().getStringExtra("cimg");
                Utils.imageLoader.displayImage(getIntent().getStringExtra("cimg"), mCollection_Img);
                mCollectionName = getIntent().getStringExtra("collection_name");
                mCollectionId = getIntent().getStringExtra("collection_id");
                mDescription = getIntent().getStringExtra("desc");
                mUserImage = getIntent().getStringExtra("user_image");
                mUsername = getIntent().getStringExtra("user_name");
                mFollowerCount = getIntent().getStringExtra("follower");
                mreviewCount = getIntent().getStringExtra("review");
                mCreated = getIntent().getStringExtra("createdby");

                collapsingToolbar.setTitle(mCollectionName);
                mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
                collapsingToolbar.setExpandedTitleTypeface(Typeface.createFromAsset(getAssets(), "fonts/AauxNext-Md.ttf"));
                collapsingToolbar.setExpandedTitleTextColor(getResources().getColorStateList(R.color.white));
                // The whole user block is hidden when no user name was passed, whether the extra
                // is missing or empty.
                if (TextUtils.isEmpty(mUsername)) {
                    mUser_ReLay.setVisibility(View.GONE);
                } else {
                    mUser_ReLay.setVisibility(View.VISIBLE);
                }
                mUserName.setText(mUsername);
                mCount.setText(mreviewCount + " Reviews" + " , " + mFollowerCount + " Followers");
                if (TextUtils.isEmpty(mUserImage)) {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.profile_img, muserImg, Utils.options);
                } else {
                    Utils.imageLoader.displayImage(mUserImage, muserImg, Utils.options);
                }
            }
        } catch (Exception e) {

        }
        // Loads only when a connection is reported; otherwise the spinner stops and the no-network
        // view, whose retry image is wired below, takes its place.
        if (Utils.isOnline(CollectionDetails.this)) {
            new GetCollection().execute();
        } else {
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The header is fully collapsed when the offset equals the scroll range, e.g.
                // range 300 and offset -300; only then does the plain toolbar title show the name.
                // At offset 0 and at every partial offset, e.g. -120, the collapsing title shows
                // it instead.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    collapsingToolbar.setTitle("");
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setText(mCollectionName);
                } else if (verticalOffset == 0) {
                    mTitle.setVisibility(View.GONE);
                    collapsingToolbar.setTitle(mCollectionName);
                    mTitle.setText("");
                } else {
                    mTitle.setVisibility(View.GONE);
                    collapsingToolbar.setTitle(mCollectionName);
                    mTitle.setText("");
                }
            }
        });
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                // The spinner is shown at once, and connectivity is checked again only after a 200
                // ms delay on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline(CollectionDetails.this)) {
                            new GetCollection().execute();
                        } else {
                            mProgressLay.setVisibility(View.GONE);
                            mProgressView.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * Only on API 21 and later, where Window.setStatusBarColor exists; it also clears the
     * translucent flag and makes the status bar transparent.
     */
    private void removeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect, so it is
     * added before the primary dark colour is applied.
     */
    private void addStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.collection_menu, menu);
        mOption_menu = menu;
        // the collection may have loaded before the menu was made
        menu.getItem(0).setVisible("user".equals(mCreated) && mRestaList.size() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; edit and share are handled below, and every item
        // reports the event as consumed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.edit_icon:
                showBottomSheet();
                break;
            case R.id.share_icon:
                shareContent();
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag lives in Utils and is cleared before reloading, so each time it is set causes
        // exactly one reload when this screen resumes.
        if (Utils.mCollectionCreated) {
            Utils.mCollectionCreated = false;
            if (Utils.isOnline(CollectionDetails.this)) {
                new GetCollection().execute();
            } else {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
                mNoNetwork.setVisibility(View.VISIBLE);
            }
        }
    }

    private void shareContent() {
        // The sender's name comes from the preference stored under "user_name", not from the
        // collection owner's name passed in the intent.
        String message = mCollectionName + " by " + PrefUtil.getData("user_name", CollectionDetails.this) + " .Check out this collection on TASTEMAP!";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The wildcard type lets apps that accept a stream or plain text both be offered; the
        // backdrop URI is attached only when one was passed in.
        sendIntent.setType("*/*");
        if (!TextUtils.isEmpty(mBackDrop)) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mBackDrop));
        }
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /**
     * Runs the collection request in doInBackground and updates views in onPreExecute and
     * onPostExecute on the UI thread; a new instance is made for every load, retry and resume.
     */
    private class GetCollection extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView.start();
            mNoNetwork.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return getCollection();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                mProgressLay.setVisibility(View.GONE);
                mProgressView.stop();
                // A false result shows the no-network view, yet any restaurants parsed before the
                // failure are still rendered below.
                if (!result) {
                    mNoNetwork.setVisibility(View.VISIBLE);
                }
                if (mRestaList.size() > 0) {
                    addCollectionList();
                    // The edit item is shown only when the "createdby" extra is "user"; an
                    // exception here, such as when the menu is not built yet, is swallowed, and
                    // onCreateOptionsMenu applies the same rule later.
                    if (mCreated.equals("user")) {
                        mOption_menu.getItem(0).setVisible(true);
                    } else {
                        mOption_menu.getItem(0).setVisible(false);
                    }
                    System.out.println("mRestaList  size " + mRestaList);
                }
            } catch (Exception e) {

            }
        }


        /**
         * Rebuilds the rows from mRestaList, replacing any rows from an earlier load.
         */
        private void addCollectionList() {
            System.out.println("mRestaList  addCollectionList " + mRestaList);
            // Walking backwards keeps the indices still to be visited valid after each removal,
            // and only views tagged "resta_item" are removed, so other children of the container
            // stay.
            for (int i = mContainerView.getChildCount() - 1; i >= 0; i--) {
                if ("resta_item".equals(mContainerView.getChildAt(i).getTag())) {
                    mContainerView.removeViewAt(i);
                }
            }
            // Fields absent from a map, such as city or the counts, reach addRestaItem as null.
            for (int j = 0; j < mRestaList.size(); j++) {
                addRestaItem(mRestaList.get(j).get("resta_name"), mRestaList.get(j).get("city"), mRestaList.get(j).get("country"), mRestaList.get(j).get("tag"), mRestaList.get(j).get("ratings"), mRestaList.get(j).get("review"), mRestaList.get(j).get("photos"), mRestaList.get(j)
                        .get("cimg"), mRestaList.get(j).get("resta_id"), mRestaList.get(j).get("cusinesdata"));

            }
        }

        /**
         * Get Collection from Api
         **/
        private boolean getCollection() {

            // Both the list and Utils.mRestaIds are cleared before parsing, so a failed request
            // leaves only what was parsed before the failure.
            if (mRestaList != null) {
                mRestaList.clear();
                Utils.mRestaIds.clear();
            }
            String uri = "http://api.example:3001/api/v1/user/" + mCollectionId + "/collection";
            System.out.println("url  " + uri);
            try {
                // The GET sends the user id and login token stored in preferences; any failure in
                // the request or in parsing falls to the catch below and returns false.
                JSONObject object = new JSONObject(HttpUtil.apimGETResponse(uri, PrefUtil.getData("user_id", CollectionDetails.this), PrefUtil.getData("log_in_token", CollectionDetails.this)));
                System.out.println("json  " + object);
                JSONObject json = object.getJSONObject("data");
                // getString throws when "createdBy" is missing, so a response without it fails the
                // whole load.
                mCreatedBy = json.getString("createdBy");

                if (json.has("tags")) {
                    JSONArray array = json.getJSONArray("tags");
                    if (array.length() > 0) {
                        // Each tag gets a "#" prefix and a " , " suffix, then the trailing space
                        // is trimmed and the last comma cut, e.g. ["veg","cafe"] gives "#veg ,
                        // #cafe , " and then "#veg , #cafe ".
                        StringBuffer sb = new StringBuffer();
                        for (int j = 0; j < array.length(); j++) {
                            sb.append("#" + array.getString(j) + " , ");
                        }
                        mTTag = sb.toString().trim();
                        mTTag = mTTag.substring(0, mTTag.length() - 1);
                    }
                }
                if (json.has("restaurants")) {
                    JSONArray array = json.getJSONArray("restaurants");

                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {

                            HashMap<String, String> map = new HashMap<>();
                            JSONObject obj = array.getJSONObject(i);
                            // The id is kept both in the row map and in Utils.mRestaIds, in the
                            // order the restaurants arrive.
                            map.put("resta_id", obj.getString("_id"));
                            Utils.mRestaIds.add(obj.getString("_id"));
                            map.put("tag", mTTag);

                            // Name and country are required, since getString throws without them,
                            // while city is optional.
                            map.put("resta_name", obj.getString("name"));
                            if (obj.has("city")) {
                                map.put("city", obj.getString("city"));
                            }
                            map.put("country", obj.getString("country"));
                            // isNull is true both for a missing key and for a JSON null, so either
                            // way no cimg entry is stored and the row later shows the placeholder.
                            if (!obj.isNull("cimg")) {
                                JSONObject cimg = obj.getJSONObject("cimg");
                                map.put("cimg", cimg.getString("original"));
                            }
                            // Without totalCount the photos, review and ratings keys are never
                            // put, and the row shows null for them.
                            if (obj.has("totalCount")) {
                                JSONObject tCount = obj.getJSONObject("totalCount");
                                map.put("photos", tCount.getString("photos"));
                                map.put("review", tCount.getString("review"));
                                map.put("ratings", tCount.getString("ratings"));
                            }
                            if (obj.has("cuisines")) {
                                JSONArray jsonArray = obj.getJSONArray("cuisines");
                                // each restaurant lists only its own cuisines
                                mCusinesData = "";
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObjectStock = jsonArray.getJSONObject(j);
                                    HashMap<String, String> rMap = new HashMap<>();
                                    // Names are joined with commas, then the last comma is cut at
                                    // the step below, e.g. "Thai" and "Indian" give
                                    // "Thai,Indian,", then "Thai,Indian".
                                    mCusinesData = mCusinesData + jsonObjectStock.getString("name") + ",";
                                    if (jsonObjectStock.has("id")) {
                                        rMap.put("id", jsonObjectStock.getString("id"));

                                    }
                                    if (jsonObjectStock.has("name")) {
                                        rMap.put("name", jsonObjectStock.getString("name"));
                                    }
                                }
                                // The length check keeps an empty cuisines array from calling
                                // substring with an end of -1.
                                if (mCusinesData.length() > 0) {
                                    mCusinesData = mCusinesData.substring(0, mCusinesData.length() - 1);
                                }
                                map.put("cusinesdata", mCusinesData);
                            }
                            mRestaList.add(map);
                        }
                    }
                }

            } catch (Exception e) {
                // Returning false here makes onPostExecute show the no-network view.
                System.out.println("Exception  " + e.toString());
                return false;
            }
            return true;
        }
    }

    /**
     * Inflates one restaurant row, fills its texts and image, wires its click, then inserts it at
     * the top of the container.
     */
    private void addRestaItem(String resta_name, String city, String country, String tag, String rate, String rev_count, String photo_count, String cImg, final String rid, String cuisines_data) {

        // Inflated against the container for its layout params but not attached, because the row
        // is added by hand at index 0 below.
        newView = (ViewGroup) LayoutInflater.from(CollectionDetails.this).inflate(
                R.layout.collection_detail_item, mContainerView, false
        );
        final TextView mResta_name = (TextView) newView.findViewById(R.id.res_name);
        TextView mCountryLocation = (TextView) newView.findViewById(R.id.location);
        TextView mReview_PhotoCount = (TextView) newView.findViewById(R.id.count);
        TextView mRatingCount = (TextView) newView.findViewById(R.id.rate);
        TextView mCuisines_data = (TextView) newView.findViewById(R.id.cuisines);
        ImageView mCollectionImage = (ImageView) newView.findViewById(R.id.collection_image);

        try {
            System.out.println("restaname   " + mResta_name.getText().toString());
            mResta_name.setText(resta_name);
            mCountryLocation.setText(city + " , " + country);
            mCuisines_data.setText(cuisines_data);
            mReview_PhotoCount.setText(rev_count + " " + getString(R.string.reviews_small) + " , " + photo_count + " " + getString(R.string.photos_small));
            mRatingCount.setText(rate);
            // A missing image, including the literal string "null", falls back to the round
            // placeholder resource with the same round options.
            if (!TextUtils.isEmpty(cImg) && !cImg.equals("null") && cImg != null)
                Utils.imageLoader.displayImage(cImg, mCollectionImage, Utils.Round_Options);
            else {
                Utils.imageLoader.displayImage("drawable://" + R.drawable.round_image_back, mCollectionImage, Utils.Round_Options);
            }
            // rid is final so the listener can pass it to RestaurantDetails as the "id" extra.
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CollectionDetails.this, RestaurantDetails.class).putExtra("id", rid));
                }
            });
            // The tag is what lets addCollectionList find and remove this row on the next reload.
            newView.setTag("resta_item");
            // Inserting at index 0 reverses the order, so for restaurants A, B, C the container
            // shows C, B, A above any untagged children.
            mContainerView.addView(newView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new sheet on each call, whose two actions each dismiss it before acting.
     */
    private void showBottomSheet() {
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.collection_edit_sheet, null);
        TextView mDeleteCollection = (TextView) view.findViewById(R.id.delete_collection);
        TextView mEditCollection = (TextView) view.findViewById(R.id.edit_collection);

        // The sheet is closed only by its actions or the back key, not by a touch outside it.
        mBottomSheetDialog.canceledOnTouchOutside(false);
        mBottomSheetDialog.setCanceledOnTouchOutside(false);
        com.rey.material.util.ViewUtil.setBackground(view, new ThemeDrawable(R.array.bg_window));

        mDeleteCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                DeleteCollectionDialog();
            }
        });
        mEditCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // The current name, description, id and backdrop are passed so CreateCollection
                // can open in edit mode with them filled in.
                startActivity(new Intent(CollectionDetails.this, CreateCollection.class).putExtra("type", "edit").putExtra("name", mCollectionName).putExtra("desc", mDescription).putExtra("id", mCollectionId).putExtra("cimg", mBackDrop));
            }
        });

        mBottomSheetDialog.contentView(view).show();
    }

    /**
     * Asks for confirmation before deleting; only the positive action starts the request.
     */
    private void DeleteCollectionDialog() {
        // default theme is light
        boolean light = (ThemeManager.getInstance().getCurrentTheme() == 0);
        Dialog.Builder builder = new SimpleDialog.Builder(light ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // The dialog is stretched to the full width and sized to its content height.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The collection id is passed as the task parameter and read back as params[0].
                new DeleteCollection().execute(mCollectionId);
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {

                super.onNegativeActionClicked(fragment);
            }
        };

        ((SimpleDialog.Builder) builder).positiveAction("YES")
                .negativeAction("NO");

        // set contentView
        ((SimpleDialog.Builder) builder).contentView(R.layout.collection_delete_dialog);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Sends the delete request off the UI thread; on success it sets flags in Utils and opens
     * HomePage, on failure it stays on this screen.
     */
    private class DeleteCollection extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Message 0 is sent before the request and message 1 after it, so every delete sends
            // the pair to the same handler.
            mBaseHandler.sendEmptyMessage(0);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return deleteCollection(params[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mBaseHandler.sendEmptyMessage(1);
            // On failure only a toast is shown and the collection stays on screen.
            if (!result) {
                Toast.makeText(CollectionDetails.this, "Unable to delete collection", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both Utils flags are set before HomePage is started, and this screen finishes so
            // back does not return to the deleted collection.
            Utils.mCollectionDeleted = true;
            Utils.FromCollections = true;
            Intent nextIntent = new Intent(CollectionDetails.this, HomePage.class);
            startActivity(nextIntent);
            finish();
        }

    }

    /**
     * Sends a DELETE for the given collection id and returns a success result.
     */
    private boolean deleteCollection(String id) {

        String uri = "http://api.example:3001/api/v1/user/" + id + "/collection";
        System.out.println("url " + uri);
        try {
            // Success needs "http_code" in the response to be exactly the string "200"; any other
            // code or any exception while requesting or parsing returns false.
            return new JSONObject(HttpUtil.apiDELETEResponse(uri, CollectionDetails.this)).getString("http_code").equals("200");
        } catch (Exception e) {
            return false;
        }
    }
}
