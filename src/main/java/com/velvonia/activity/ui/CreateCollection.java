/*
 * Collects a collection's name, description and hashtag text, then acts by the "type" intent
 * extra. It either updates an existing collection, creates one tied to a single shop, or passes
 * the entered values on to AddRestaurant. The menu's next item checks the name, then the
 * description, then connectivity before doing anything. For edit and create_rest, tags are first
 * split into mTagList, and an AsyncTask builds a JSON body off the UI thread and sends it with the
 * stored user id and login token. The server message travels back through the shared
 * Utils.mResponse, is shown in a snackbar, then reset to empty.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCollection extends AppCompatActivity {

    private Toolbar toolbar;

    private TextView mTitle;

    private ProgressDialogHandler mBaseHandler;
    private ProgressView mProgressView;

    /**
     * Selects the mode: "edit", "create_rest", or any other value for the plain create flow that
     * hands off to AddRestaurant.
     */
    private String mType = "";

    private EditText mName;
    private EditText mDesc;
    private EditText mTag;

    private String mNameVal = "";
    private String mDescVal = "";
    /**
     * Server id of the collection being edited; sent as "id" in the update body.
     */
    private String mCollectionId = "";
    /**
     * Image value from the "cimg" extra, sent unchanged as "img" in both the create and the update
     * body.
     */
    private String mImage = "";
    /**
     * Stays empty unless the "shop_id" extra is present; postCollection sends it as the single
     * entry of restaurantIds.
     */
    private String mShopId = "";

    /**
     * Tags parsed from the tag field by splitHashTag; cleared on back, on home and after a
     * successful create.
     */
    ArrayList<String> mTagList = new ArrayList<String>();

    /**
     * Kept from onCreateOptionsMenu so UpdateCollection can hide and re-show the first item while
     * its request runs.
     */
    Menu mMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_collection);

        // Driven by empty messages, 0 before and 1 after the create_rest request.
        mBaseHandler = new ProgressDialogHandler(this);

        mProgressView = (ProgressView) findViewById(R.id.progress_view_cir);
        mTitle = (TextView)findViewById(R.id.text_toolbar);
        mName = (EditText) findViewById(R.id.name);
        mTag = (EditText) findViewById(R.id.tags);
        mDesc = (EditText) findViewById(R.id.desc);

        // Find the toolbar view inside the activity layout
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        if(getIntent() != null) {
            mType = getIntent().getStringExtra("type");
            mNameVal = getIntent().getStringExtra("name");
            mDescVal = getIntent().getStringExtra("desc");
            mCollectionId = getIntent().getStringExtra("id");
            mImage = getIntent().getStringExtra("cimg");
            // Checked first because getStringExtra returns null for a missing key, which would
            // replace the empty default.
            if(getIntent().getStringExtra("shop_id") != null)
                mShopId = getIntent().getStringExtra("shop_id");
        }

        // Only edit mode pre-fills name and description; the tag field starts empty, so an update
        // sends tags only if new ones are typed.
        if(mType.equals("edit")) {
            mTitle.setText(getString(R.string.edit_collection_title));
            mName.setText(mNameVal);
            mDesc.setText(mDescVal);
        } else
            mTitle.setText(getString(R.string.create_collection));

    }

    // Add the icons to the toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.next_screen, menu);
        // Stored for UpdateCollection, which toggles item 0 around the request.
        mMenuItem = menu;
        // Plain create keeps the title the menu resource gives item 0.
        if(mType.equals("edit"))
            menu.getItem(0).setTitle("Update");
        else if(mType.equals("create_rest")) {
            menu.getItem(0).setTitle("Done");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mTagList.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                mTagList.clear();
                finish();
                return true;

            case R.id.next:
                // Hides the keyboard first so the snackbar shown by any branch below is not
                // covered.
                Utils.hideKeypad(CreateCollection.this, mDesc);
                if(mType.equals("edit")) {
                    // Tags are parsed only when the field has non-blank text; otherwise mTagList
                    // is left as it is.
                    if(!TextUtils.isEmpty(mTag.getText().toString().trim()))
                        splitHashTag();
                    // Name is checked before description, so one tap shows at most one message.
                    if (!TextUtils.isEmpty(mName.getText().toString())) {
                            if (!TextUtils.isEmpty(mDesc.getText().toString())) {
                                if (Utils.isOnline(CreateCollection.this))
                                    new UpdateCollection().execute();
                                else
                                    UIUtils.showSnackBar(mTitle, getString(R.string.nonet));
                            } else
                                UIUtils.showSnackBar(mTag, "Your collection needs description");
                    } else
                        UIUtils.showSnackBar(mTag, "Your collection needs a name");
                } else if(mType.equals("create_rest")) {
                    if(!TextUtils.isEmpty(mTag.getText().toString().trim()))
                        splitHashTag();
                    if (!TextUtils.isEmpty(mName.getText().toString())) {
                        if (!TextUtils.isEmpty(mDesc.getText().toString())) {
                            if (Utils.isOnline(CreateCollection.this))
                            {
                                new CreateCollectionForRestaurant().execute();
                            }
                            else
                                UIUtils.showSnackBar(mTitle, getString(R.string.nonet));
                        } else
                            UIUtils.showSnackBar(mTag, "Your collection needs description");
                    } else
                        UIUtils.showSnackBar(mTag, "Your collection needs a name");
                } else {
                    // Nothing is sent to the server here: the raw tag text, unsplit, and the name
                    // with its first letter uppercased go to AddRestaurant as extras.
                    if (!TextUtils.isEmpty(mName.getText().toString())) {
                        if (!TextUtils.isEmpty(mDesc.getText().toString())) {
                            if (Utils.isOnline(CreateCollection.this)) {
                                startActivity(new Intent(CreateCollection.this, AddRestaurant.class)
                                        .putExtra("name", Utils.changeFirstLetterUpperCase(mName.getText().toString().trim()))
                                        .putExtra("desc", mDesc.getText().toString().trim())
                                        .putExtra("tags", mTag.getText().toString().trim()));
                            } else
                                UIUtils.showSnackBar(mTag, "Enter the collection name");
                        } else
                            UIUtils.showSnackBar(mTag, "Your collection needs description");
                    } else
                        UIUtils.showSnackBar(mTag, "Your collection needs a name");
                }

                // The tap is consumed in every branch, including ones that stopped on validation.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on the UpdateCollection background thread: builds the PUT body, sends it, and returns
     * true only when the response's http_code string equals "200".
     */
    private boolean updateCollection() {
        JSONObject mJsonInput = new JSONObject();
        try {
            mJsonInput.put("id", mCollectionId);
            mJsonInput.put("name", mName.getText().toString().trim());
            mJsonInput.put("description", mDesc.getText().toString().trim());
            mJsonInput.put("createdBy", "user");
            // Built from mTagList but attached only when the tag field has text, so an empty field
            // leaves "tags" out of the body.
            JSONArray mTagJsn = new JSONArray();
            for(int i = 0; i < mTagList.size(); i++)
                mTagJsn.put(i, mTagList.get(i));
            if(!TextUtils.isEmpty(mTag.getText().toString().trim()))
                mJsonInput.put("tags", mTagJsn);
            mJsonInput.put("img", mImage);
            // Location fields go as empty strings on update, while postCollection reads country
            // and city from preferences.
            mJsonInput.put("country", "");
            mJsonInput.put("state", "");
            mJsonInput.put("city", "");
            mJsonInput.put("userId", PrefUtil.getData("user_id", CreateCollection.this));
            JSONArray mRestIdJsn = new JSONArray();
            // On update, restaurantIds come from the shared Utils.mRestaIds list, not from
            // mShopId.
            for(int i = 0; i < Utils.mRestaIds.size(); i++)
                mRestIdJsn.put(i, Utils.mRestaIds.get(i));
            mJsonInput.put("restaurantIds", mRestIdJsn);

            System.out.println("mJsonInput " + mJsonInput);

        } catch (JSONException e1) {
            // A JSON error only logs; the request still goes out with the fields added before it.
            e1.printStackTrace();
        }

        try {
            // The user id and login token read from preferences are passed alongside the body.
            String mResponse = HttpUtil.apimPUTResponse("http://collections.example:3001/api/v1/user/collection",
                    mJsonInput.toString(), PrefUtil.getData("user_id", CreateCollection.this), PrefUtil.getData("log_in_token", CreateCollection.this));

            JSONObject mJResonseObject = new JSONObject(mResponse);
            // Stored before the status check, so onPostExecute shows the server message on both
            // success and failure.
            Utils.mResponse = mJResonseObject.getString("message");

            return mJResonseObject.getString("http_code").equals("200");

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, whether network, parsing or a missing key, replaces the message
            // with a fixed text for the snackbar.
            Utils.mResponse = "Unable to update the collection, please try again";
            return false;
        }

    }

    /**
     * Splits on '#' and skips index 0, the text before the first '#'. Example: "#spicy # veg"
     * splits to ["", "spicy ", " veg"], giving mTagList [spicy, veg]; text with no '#' yields no
     * tags, and "a#b" drops "a".
     */
    private void splitHashTag() {
        // Cleared first so repeated taps don't pile up tags from earlier parses.
        mTagList.clear();
        String[] mTagVal = mTag.getText().toString().trim().split("#");
        for(int i = 1; i < mTagVal.length; i++) {
            String tag = mTagVal[i];
            tag = tag.trim();
            mTagList.add(tag);
        }
    }

    /**
     * Builds and POSTs the body for a new collection holding the one restaurant mShopId; returns
     * true only when http_code is "200".
     */
    private boolean postCollection() {
        JSONObject mJsonInput = new JSONObject();
        try {
            mJsonInput.put("name", mName.getText().toString().trim());
            mJsonInput.put("img", mImage);
            mJsonInput.put("description", mDesc.getText().toString().trim());
            mJsonInput.put("createdBy", "user");
            JSONArray mTagJsn = new JSONArray();
            for(int i = 0; i < mTagList.size(); i++)
                mTagJsn.put(i, mTagList.get(i));
            // Unlike the update, tags are always sent, as an empty array when none were parsed.
            mJsonInput.put("tags", mTagJsn);
            mJsonInput.put("country", PrefUtil.getData1("country", CreateCollection.this));
            mJsonInput.put("city", PrefUtil.getData1("location", CreateCollection.this));
            mJsonInput.put("userId", PrefUtil.getData("user_id", CreateCollection.this));
            JSONArray mRestIdJsn = new JSONArray();
            mRestIdJsn.put(mShopId);
            mJsonInput.put("restaurantIds", mRestIdJsn);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            String mResponse = HttpUtil.apimPOSTResponse("http://collections.example:3001/api/v1/user/collection",
                    mJsonInput.toString(), PrefUtil.getData("user_id", CreateCollection.this), PrefUtil.getData("log_in_token", CreateCollection.this));

            JSONObject mJResonseObject = new JSONObject(mResponse);
            Utils.mResponse = mJResonseObject.getString("message");
            if(mJResonseObject.getString("http_code").equals("200"))
                return true;
            else
                return false;

        } catch (JSONException e) {
            // Returns false when the response is not JSON or lacks "message" or "http_code".
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Runs updateCollection in doInBackground; the pre and post steps run on the UI thread around
     * it.
     */
    private class UpdateCollection extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Swaps the menu action for the spinner during the request; this task is only started
            // in edit mode, so the check holds.
            if(mType.equals("edit")) {
                mMenuItem.getItem(0).setVisible(false);
                mProgressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return updateCollection();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Shows the server message, or the fixed failure text, for both outcomes.
            UIUtils.showSnackBar(mTag, Utils.mResponse);
            if(mType.equals("edit")) {
                mMenuItem.getItem(0).setVisible(true);
                mProgressView.setVisibility(View.GONE);
            }
            // Success sets the shared Utils.FromCollections flag, opens HomePage and closes this
            // screen; on failure the user stays to retry.
            if(result != false) {
                Utils.FromCollections = true;
                Intent in = new Intent(CreateCollection.this, HomePage.class);
                startActivity(in);
                finish();
            }

            // Reset so a later snackbar doesn't reuse this text.
            Utils.mResponse = "";
        }
    }

    private class CreateCollectionForRestaurant extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Message 0 here and message 1 in onPostExecute bracket the request for the progress
            // handler.
            mBaseHandler.sendEmptyMessage(0);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return postCollection();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            mBaseHandler.sendEmptyMessage(1);
            UIUtils.showSnackBar(mTag, Utils.mResponse);

            // Success sets the shared Utils.mCollectionCreated flag, drops the parsed tags and
            // closes without opening another screen.
            if(result != false) {
                Utils.mCollectionCreated = true;

                mTagList.clear();
                finish();
            }
            Utils.mResponse = "";
        }
    }
}
