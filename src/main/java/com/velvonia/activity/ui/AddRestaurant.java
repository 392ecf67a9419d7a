/*
 * Lets the user search restaurants by name, tick some, and publish them as a new collection whose
 * name, description and hashtags come from the launching intent. Typing two or more characters
 * starts a GetRestaList background task that fills the shared static mRestaurantsList, and its
 * onPostExecute rebuilds the RestaurantAdapter only when its answer is the latest one. Ticking
 * rows adds or removes ids in the shared Utils.mRestaIds list, which also drives the places count,
 * the count badge and whether Publish is enabled. Publish runs AddCollection, which posts the
 * collection; on an http_code of "200" it opens HomePage and finishes, and Utils.mResponse carries
 * the server message to a snackbar.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.model.RestaurantData;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRestaurant extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressView mProgressView;

    private TextView mPlacesCount;
    private TextView mCollectionName;
    private ImageView mRestaurantImage;
    private ListView mList;
    private Button mPublish;
    private TextView mCount;
    private FrameLayout mCountLay;
    private ProgressBar mProgressbar;
    private LinearLayout mNoResultLay;
    private EditText mSearchPlace;

    /**
     * Null until the first non-empty search result is shown; a new adapter is created for each
     * such result.
     */
    RestaurantAdapter mAdapter;
    /**
     * Filled from the "desc" and "tags" extras; mTags has all whitespace removed before
     * splitHashTag parses it.
     */
    String mDesc = "";
    String mTags = "";
    /**
     * Hashtags parsed from mTags by splitHashTag and sent as the "tags" array when publishing.
     */
    ArrayList<String> mTagList = new ArrayList<>();
    /**
     * Static and shared: getRestaList clears and refills it on the background thread, and the
     * adapter reads the same list object.
     */
    public static ArrayList<RestaurantData> mRestaurantsList = new ArrayList<>();
    /**
     * Small image URL of the row currently being parsed; reset for every row so a row without
     * "cimg" gets null rather than the previous row's image.
     */
    private String mImage;

    private int mSkip = 0;
    private int mLimit = 10;
    // counts of started and answered searches; only the latest answer updates the list
    int input = 0;
    /**
     * Example: typing "pi" then "piz" makes input 2; if the "pi" answer arrives first, output is
     * 1, so its onPostExecute shows nothing and the "piz" answer (output 2) is shown.
     */
    int output = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_restaurants);
        // a new collection starts with no places (CollectionDetails leaves the viewed collection's ids here)
        Utils.mRestaIds.clear();

        mProgressView = (ProgressView) findViewById(R.id.progress_view_cir);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mPlacesCount = (TextView) findViewById(R.id.num_places);
        mCollectionName = (TextView) findViewById(R.id.collection_name);
        mRestaurantImage = (ImageView) findViewById(R.id.restaurant_img);
        mList = (ListView) findViewById(R.id.restaurant_list);
        mPublish = (Button) findViewById(R.id.publish);
        mCount = (TextView) findViewById(R.id.count_txt);
        mCountLay = (FrameLayout) findViewById(R.id.count_lay);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mNoResultLay = (LinearLayout) findViewById(R.id.no_lay);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // Each extra is read directly, and mTags is processed right after it is read.
        if(getIntent() != null) {
            mCollectionName.setText(getIntent().getStringExtra("name"));
            System.out.println("mCollectionName  "+mCollectionName.getText().toString());
            mDesc = getIntent().getStringExtra("desc");
            mTags = getIntent().getStringExtra("tags");
            // Whitespace is stripped so tags split cleanly, e.g. "#pizza #late night" becomes
            // "#pizza#latenight".
            mTags = mTags.replaceAll("\\s","");
            if(!TextUtils.isEmpty(mTags)) {
                splitHashTag();
            }
        }

        mSearchPlace = (EditText) findViewById(R.id.search_place);
        mSearchPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Searches only for at least two characters that are not all whitespace; every
                // change starts a new task without cancelling earlier ones, and the input/output
                // counters decide which answer is shown.
                if(s.toString().length() >= 2 && !TextUtils.isEmpty(s.toString().trim())){
                    if(Utils.isOnline(AddRestaurant.this)) {
                        new GetRestaList().execute(s.toString());
                    } else {
                        UIUtils.showSnackBar(mSearchPlace, getString(R.string.nonet));
                    }
                }
                // Below two characters the spinner is hidden and the list emptied; the
                // NullPointerException catch covers the case where no adapter has been created
                // yet.
                if(s.toString().length() < 2){
                    mProgressbar.setVisibility(View.GONE);
                    try {
                        if(mRestaurantsList != null) {
                            mRestaurantsList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (NullPointerException e) {

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeypad(AddRestaurant.this, mCount);
                // A new task per tap, since an AsyncTask instance can only be executed once; the
                // task disables the button while it runs.
                AddCollection mWhatsApp = new AddCollection();
                mWhatsApp.execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow clears the tags and the static selection so it is not carried into the next
        // screen that uses Utils.mRestaIds.
        if(menuItem.getItemId() == android.R.id.home) {
            mTagList.clear();
            Utils.mRestaIds.clear();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Back clears the same state as the up arrow.
        super.onBackPressed();
        mTagList.clear();
        Utils.mRestaIds.clear();
    }

    private class GetRestaList extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            // Counted on the UI thread before the request starts; output is counted in
            // getRestaList when the response arrives.
            input++;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // getRestaList always returns true, so onPostExecute decides what to show by list size
            // and not by this result.
            return getRestaList(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Results are shown only when no newer search has started since and the box still
            // holds at least two characters, so shortening the text meanwhile keeps the list
            // hidden.
            if(input == output && mSearchPlace.getText().toString().length() >= 2) {
                try {
                    mProgressbar.setVisibility(View.GONE);

                    if (AddRestaurant.mRestaurantsList.size() > 0) {
                        mList.setVisibility(View.VISIBLE);
                        mNoResultLay.setVisibility(View.GONE);

                        // Each new adapter wraps the same static list.
                        mAdapter = new RestaurantAdapter(AddRestaurant.this, AddRestaurant.mRestaurantsList);
                        mList.setAdapter(mAdapter);
                    }
                    else {
                        mList.setVisibility(View.GONE);
                        mNoResultLay.setVisibility(View.VISIBLE);
                    }
                } catch (IllegalStateException e) {
                    mProgressbar.setVisibility(View.GONE);
                } catch (Exception e) {
                    mProgressbar.setVisibility(View.GONE);
                }
            }
            
            // The shared message is cleared after every search, whether or not its results were
            // shown.
            Utils.mResponse = "";
        }
    }

    private class AddCollection extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button stays disabled until onPostExecute, so repeated taps cannot start
            // parallel posts.
            mPublish.setEnabled(false);
            mProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return postCollection();
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressView.setVisibility(View.GONE);
            mPublish.setEnabled(true);

            // show snackbar
            UIUtils.showSnackBar(mList, Utils.mResponse);

            // Only on success are the tags and selection cleared, Utils.FromCollections set, and
            // HomePage opened; on failure the screen and selection stay so the user can publish
            // again.
            if(result) {
                mTagList.clear();
                Utils.mRestaIds.clear();
                Utils.FromCollections = true;
                Intent mHome = new Intent(AddRestaurant.this, HomePage.class);
                startActivity(mHome);
                finish();
            }
        }
    }

    /**
     * Runs on the background thread: builds the search URL from the encoded text, sends a GET with
     * the stored user id and login token, and turns each entry of the "data" array into a
     * RestaurantData.
     */
    private boolean getRestaList(String data){
        if(mRestaurantsList != null) {
            mRestaurantsList.clear();
        }
        String city = PrefUtil.getData1("city", AddRestaurant.this);
        String BROWSE_RESTA;

        try {
            // URL-encoding keeps spaces and symbols in the query intact, e.g. "ta co" is sent as
            // "ta+co".
            BROWSE_RESTA = "http://restaurants.example:3001/api/v1/restaurant/search/all?name="+URLEncoder.encode(data, "UTF-8");
            String response = HttpUtil.apimGETResponse(BROWSE_RESTA, PrefUtil.getData("user_id", AddRestaurant.this), PrefUtil.getData("log_in_token", AddRestaurant.this));
            // Counted as soon as the response arrives, before parsing, so a response that fails to
            // parse still counts as answered.
            output++;
            // json parsing
            JSONObject jobj = new JSONObject(response);
            JSONArray mArray = jobj.getJSONArray("data");

            if (mArray.length() > 0) {

                String mRatingsStr = "";
                for (int i = 0; i < mArray.length(); i++) {
                    HashMap<String, String> mHashMap = new HashMap<String, String>();

                    JSONObject obj = mArray.getJSONObject(i);
                    mImage = null;
                    // Reset per row so a row without "totalCount" gets an empty rating instead of
                    // the previous row's.
                    mRatingsStr = "";
                    mHashMap.put("_id", obj.getString("_id"));
                    mHashMap.put("name", obj.getString("name"));
                    mHashMap.put("location", obj.getString("location"));
                    // "cimg" may be JSON null; only its "small" URL is used, both in the map and
                    // for the row image.
                    if (!obj.isNull("cimg")) {
                        JSONObject rImg = obj.getJSONObject("cimg");
                        mHashMap.put("cimg", rImg.getString("small"));
                        mImage = rImg.getString("small");
                    }
                    if (obj.has("totalCount")) {
                        JSONObject rCount = obj.getJSONObject("totalCount");
                        mRatingsStr = rCount.getString("ratings");
                    }

                    // Each row starts unselected; whether a row shows as checked is decided by
                    // Utils.mRestaIds in getView, not by this flag.
                    RestaurantData restaurantData = new RestaurantData(obj.getString("name"), obj.getString("location"),
                                                                       obj.getString("_id"), mImage, mRatingsStr, false);
                    mRestaurantsList.add(restaurantData);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Splits on '#' and skips index 0, the text before the first '#'. Example: "#pizza#latenight"
     * gives ["", "pizza", "latenight"] and adds pizza and latenight, while "food#x" adds only "x".
     */
    private void splitHashTag(){
        String[] hashTags = mTags.split("#");

        for(int i = 1; i<hashTags.length; ++i){
            mTagList.add(hashTags[i].trim());
        }
    }

    /**
     * Builds the collection body from the trimmed name, empty image, description, fixed createdBy
     * "user", hashtags, stored country, city and user id, and the selected ids, then posts it;
     * true only when the reply's http_code is "200".
     */
    private boolean postCollection(){
        boolean response1 = false;

        JSONObject postobj1 = new JSONObject();
        try {
            postobj1.put("name", mCollectionName.getText().toString().trim());
            postobj1.put("img", "");
            postobj1.put("description", mDesc);
            postobj1.put("createdBy", "user");
            JSONArray lanArray = new JSONArray();
            for (int i = 0; i < mTagList.size(); ++i) {
                lanArray.put(i, mTagList.get(i));
            }
            postobj1.put("tags", lanArray);
            postobj1.put("country", PrefUtil.getData1("country", AddRestaurant.this));
            postobj1.put("city", PrefUtil.getData1("city", AddRestaurant.this));
            postobj1.put("userId", PrefUtil.getData("user_id", AddRestaurant.this));
            JSONArray lanArray1 = new JSONArray();
            for (int i = 0; i < Utils.mRestaIds.size(); ++i) {
                lanArray1.put(i, Utils.mRestaIds.get(i));
            }
            postobj1.put("restaurantIds", lanArray1);
            System.out.println("register res  "+postobj1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The body is sent with the stored user id and login token.
            String response = HttpUtil.apimPOSTResponse("http://restaurants.example:3001/api/v1/user/collection", postobj1.toString() + "", PrefUtil.getData("user_id", AddRestaurant.this), PrefUtil.getData("log_in_token", AddRestaurant.this));
            JSONObject jobj = new JSONObject(response);

            // The message is stored before the status is read, so it is set even when http_code is
            // missing and a JSONException leaves the result false.
            Utils.mResponse = jobj.getString("message");
            String mStatus = jobj.getString("http_code");
            if (mStatus.equals("200")) {
                response1 = true;
            }else {
                response1 = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response1;
    }

    /**
     * BaseAdapter over the search results; rows are recycled through a viewHold stored as the view
     * tag, and checkbox state is derived from the shared Utils.mRestaIds.
     */
    public class RestaurantAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<RestaurantData> conData;
        LayoutInflater inflater;

        public RestaurantAdapter(Context context, ArrayList<RestaurantData> conData) {
            this.context = context;
            this.conData = conData;
        }

        @Override
        public int getCount() {
            return conData.size();
        }

        @Override
        public RestaurantData getItem(int position) {
            return conData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final viewHold holder;
            // Views are inflated only when no recycled view is supplied; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                holder = new viewHold();
                this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.restaurant_item, null);

                holder.mRestaName = (TextView) convertView.findViewById(R.id.resta_name);
                holder.mRestaLocation = (TextView) convertView.findViewById(R.id.location);
                holder.mCheck = (CheckBox) convertView.findViewById(R.id.check);
                holder.mCheckLay = (LinearLayout) convertView.findViewById(R.id.check_lay);
                holder.mRestaImg = (ImageView) convertView.findViewById(R.id.resta_img);
                convertView.setTag(holder);
                // The checkbox tag holds this row's RestaurantData so the change listener updates
                // the right item even after the view is recycled.
                holder.mCheck.setTag(conData.get(position));
            } else {
                holder = (viewHold) convertView.getTag();
                holder.mCheck.setTag(conData.get(position));
            }
            try {
                // Ids are compared ignoring case, and the loop stops at the first match.
                for (int i = 0; i < Utils.mRestaIds.size(); i++) {
                    if (Utils.mRestaIds.get(i).equalsIgnoreCase(mRestaurantsList.get(position).getId())) {
                        holder.mCheck.setChecked(true);
                        break;
                    } else {
                        holder.mCheck.setChecked(false);
                    }
                }
                holder.mRestaName.setText(mRestaurantsList.get(position).getName());
                holder.mRestaLocation.setText(mRestaurantsList.get(position).getLocation());
                if (!TextUtils.isEmpty(mRestaurantsList.get(position).getImage())) {
                    Utils.imageLoader.displayImage(mRestaurantsList.get(position).getImage(), holder.mRestaImg, Utils.options);
                } else {
                    Utils.imageLoader.displayImage("drawable://" + R.drawable.placeholder_restaurant, holder.mRestaImg, Utils.options);
                }
                // Tapping the row's check area toggles its id in the shared selection and
                // refreshes both count texts.
                holder.mCheckLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.mRestaIds.contains(mRestaurantsList.get(position).getId())) {
                            holder.mCheck.setChecked(false);
                            Utils.mRestaIds.remove(mRestaurantsList.get(position).getId());
                            mPlacesCount.setText(Utils.mRestaIds.size() + " Places");
                            mCount.setText(Utils.mRestaIds.size() + "");
                        } else {
                            Utils.mRestaIds.add(mRestaurantsList.get(position).getId());
                            mPlacesCount.setText(Utils.mRestaIds.size() + " " + getString(R.string.places));
                            mCount.setText(Utils.mRestaIds.size() + "");

                            holder.mCheck.setChecked(true);
                        }
                        // With at least one place selected Publish is enabled, the count badge is
                        // shown and the header image becomes the tapped restaurant's image; with
                        // none, Publish is disabled and the badge is made invisible.
                        if (Utils.mRestaIds.size() > 0) {
                            mPublish.setBackgroundColor(Color.parseColor("#6AB524"));
                            mPublish.setEnabled(true);
                            mCountLay.setVisibility(View.VISIBLE);
                            // set image here
                            Utils.imageLoader.displayImage(mRestaurantsList.get(position).getImage(), mRestaurantImage, Utils.options);
                        } else {
                            mPublish.setBackgroundColor(Color.parseColor("#7DB578"));
                            mPublish.setEnabled(false);
                            mCountLay.setVisibility(View.INVISIBLE);
                        }

                    }
                });
                // Mirrors the checkbox state into the tagged RestaurantData's selected flag.
                holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ((RestaurantData) holder.mCheck.getTag()).setIsSelected(buttonView.isChecked());

                        if (buttonView.isChecked()) {
                            holder.mCheck.setChecked(true);
                        } else {
                            holder.mCheck.setChecked(false);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        class viewHold {
            public TextView mRestaName;
            public TextView mRestaLocation;
            public ImageView mRestaImg;
            public CheckBox mCheck;
            public LinearLayout mCheckLay;
        }
    }

}
