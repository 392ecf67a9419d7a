/*
 * Shows a grid of menu photos for one outlet, whose name and id arrive as the intent extras
 * "outlet_name" and "outlet_id". When the device is online, GetRestaMenu runs getMenu on a
 * background thread, and getMenu fills the shared mMenuList from the server's JSON. GetRestaMenu's
 * onPostExecute then runs on the UI thread: it hides the progress view and either binds a new
 * PhotoAdapter or shows the empty-result layout. When the device is offline, the no-network layout
 * appears instead, and its retry image starts the same load again. PhotoAdapter reads mMenuList
 * directly, and tapping a photo opens FullImageView with that photo's URL.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity {

private GridView mGridList;
private Toolbar toolbar;
/**
 * A new adapter is created after each load that returns at least one item.
 */
PhotoAdapter mAdapter;
private String mOutLetId = "";
/**
 * getMenu writes this list on the background thread and PhotoAdapter reads it on the UI thread;
 * each load clears the list first, so it holds only the latest response.
 */
ArrayList<HashMap<String, String>> mMenuList=new ArrayList<HashMap<String,String>>();
private TextView mTitle;
private String mOutletName="";
private View mNoNetwork, mProgressLay;
private ImageView mRetry;
private LinearLayout mNoResultLay;
private ProgressView mProgressView;
String mType = "";
public int position = 0;
TimeZone tz;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.menu_screen);
    toolbar=(Toolbar)findViewById(R.id.toolbar);
    mTitle=(TextView)findViewById(R.id.text_toolbar);
    mNoNetwork = findViewById(R.id.no_network_lay);
    mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);
    mNoResultLay = (LinearLayout) findViewById(R.id.noresult_lay);
    mProgressLay = findViewById(R.id.progress_lay);
    mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

    mGridList=(GridView)findViewById(R.id.gridlist);
    // A missing extra makes the field null in place of its empty default, and the id is then
    // appended to the request URL as it is.
    try{
        mOutletName = getIntent().getStringExtra("outlet_name");
        mOutLetId = getIntent().getStringExtra("outlet_id");
    }catch(Exception e){}

    tz = Calendar.getInstance().getTimeZone();
    mTitle.setText(mOutletName);
    // Connectivity is checked only once here; when offline, the screen waits on the retry image
    // and makes no request.
    if(Utils.isOnline(MenuActivity.this)) {
        new GetRestaMenu().execute(mOutLetId);
    }else{
        mProgressLay.setVisibility(View.GONE);
        mProgressView.stop();
        mNoNetwork.setVisibility(View.VISIBLE);
    }

    mRetry.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Progress shows at once, then connectivity is checked 200 ms later; if the device is
            // still offline, the no-network layout is restored.
            mProgressLay.setVisibility(View.VISIBLE);
            mNoNetwork.setVisibility(View.GONE);
            mProgressView.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Utils.isOnline(MenuActivity.this)) {
                        new GetRestaMenu().execute(mOutLetId);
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


@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow closes the screen the same way Back does.
    switch(item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
    }

    return super.onOptionsItemSelected(item);
}
@Override
public void onBackPressed() {
    super.onBackPressed();
}

/**
 * Takes the outlet id as its only parameter and shows the progress layout while the request runs.
 */
private class GetRestaMenu extends AsyncTask<String, Void, Boolean> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressLay.setVisibility(View.VISIBLE);
        mProgressView.start();
        mNoNetwork.setVisibility(View.GONE);

    }

    @Override
    protected Boolean doInBackground(String... params) {
        return getMenu(params[0]);
    }
    @SuppressLint("InlinedApi")
    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        mProgressLay.setVisibility(View.GONE);
        mProgressView.stop();
        // The choice depends on the list size and not on the success flag; for example, 3 parsed
        // items show the grid, while an empty "data" array or a parse error on the first entry
        // shows the no-result layout.
        if(mMenuList.size()>0) {
            mGridList.setVisibility(View.VISIBLE);
            mNoResultLay.setVisibility(View.GONE);
            mAdapter = new PhotoAdapter(MenuActivity.this);
            mGridList.setAdapter(mAdapter);
        }else{
            mGridList.setVisibility(View.GONE);
            mNoResultLay.setVisibility(View.VISIBLE);
        }
        Utils.mResponse="";
    }


}
/**
 * Sends a GET request with the stored "user_id" and "log_in_token", then maps each entry of the
 * "data" array to its "_id" and its "image.medium" URL. Returns true only when every entry parses;
 * a JSONException stops the loop and returns false, but entries added before it stay in the list.
 */
private boolean getMenu(String mShopId) {
    if (mMenuList != null) {
        mMenuList.clear();
    }
    // The outlet id is appended as the last path segment of the URL.
    String jsonURL = "http://menu-api.example:3001/api/v1/restaurant/menu/" + mShopId;
    System.out.println("restaurant "+jsonURL);
    try {
        String resp= HttpUtil.apiGETResponse(jsonURL, PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this));
        JSONObject jObj = new JSONObject(resp);
        JSONArray array = jObj.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            JSONObject jobj = array.getJSONObject(i);
            map.put("id", jobj.getString("_id"));
            // An entry without an "image" object or its "medium" field throws a JSONException and
            // ends parsing at that entry.
            JSONObject picture = jobj.getJSONObject("image");
            map.put("image", picture.getString("medium"));
            mMenuList.add(map);
        }
        return true;
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return false;
}

/**
 * Each item id is simply its position, and getItem returns that row's map.
 */
public class PhotoAdapter extends BaseAdapter {
    class viewHold {
        private ImageView mShopImage, mBigHeart;
    }

    private Context context;

    /**
     * This one field is overwritten on every getView call and holds the holder of the row bound
     * most recently.
     */
    viewHold viewholder = null;

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {

        return mMenuList.size();
    }

    public Object getItem(int position) {
        return mMenuList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when no recycled view is given; the holder is stored in the
        // view's tag so a reused row skips findViewById.
        if (convertView == null) {
            viewholder = new viewHold();
            convertView = mInflater.inflate(R.layout.photos_item, null);
            viewholder.mShopImage = (ImageView) convertView.findViewById(R.id.shop_img);
            viewholder.mBigHeart = (ImageView) convertView.findViewById(R.id.heart);
            convertView.setTag(viewholder);

        } else {
            viewholder = (viewHold) convertView.getTag();
        }
        try{

            // The heart icon in the shared item layout is always hidden on this screen.
            viewholder.mBigHeart.setVisibility(View.GONE);
            Utils.imageLoader.displayImage(mMenuList.get(position).get("image"),
                    viewholder.mShopImage, Utils.options);

            // The listener is set again on every bind, so a recycled row opens the image for its
            // current position and not the one it showed before.
            viewholder.mShopImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MenuActivity.this, FullImageView.class)
                            .putExtra("image", mMenuList.get(position).get("image")));
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }
        return convertView;

    }
}

}
