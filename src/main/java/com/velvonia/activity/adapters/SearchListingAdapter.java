/*
 * Turns a list of search results, each a map of string fields, into list rows followed by one
 * footer row. Each data row is built through a view holder: text fields are filled, sections are
 * shown or hidden, up to four image URLs are handed to Utils.imageLoader, and click listeners are
 * attached. Bookmark and been-here taps redraw the icon at once, then after 500 ms run an
 * AsyncTask. That task PUTs with the stored id when the row is already marked, or POSTs user and
 * restaurant data otherwise, and on success rewrites the row map and calls notifyDataSetChanged.
 * Click handlers, helpers and tasks pass request data through shared adapter fields (mResid,
 * mBookmarkId, mBeenthereId, bookmarkStr, beenthereStr, the clicked flags, the result codes), so
 * each toggle relies on those fields not changing before its request is built. Nominate taps POST
 * a nomination and mark the row nominated when the returned http_code is "200".
 */
package com.velvonia.activity.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.handler.ProgressDialogHandler;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.ShopPhoto;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter class for the Search screen listing
 */
public class SearchListingAdapter extends BaseAdapter {

    /**
     * Row maps held by reference from the caller. getDataRow reads keys such as "name", "ratings",
     * "photourl" and "menuurl", and the async tasks write back "bookmark", "bookmarkcount",
     * "bookmarkid", "beenThere", "beenthereid", "beenthere" and "nominate".
     */
    ArrayList<HashMap<String, String>> mRestaurantList;
    /**
     * Each async task sends it message 0 in onPreExecute and message 1 in onPostExecute.
     */
    private ProgressDialogHandler mBaseHandler;
    /**
     * Comma split of the row's "photourl". This field is overwritten on every getDataRow call that
     * has photos, so it only describes the row bound most recently.
     */
    private String[] mPhotoArray;
    private Context mContext;
    /**
     * Assigned from the assets each time a new row view is inflated; recycled rows keep the
     * typefaces already set on their TextViews.
     */
    private Typeface mediumTf, semiBoldTf;
    LayoutInflater inflater;
    int mDuration = 500;
    /**
     * getItemViewType returns the literals 0 and 1, which must stay equal to these two constants
     * for getView and getItem to dispatch correctly.
     */
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ACTIVITY = 1;
    private boolean mBookmarked = false, mBeenhere = false, mNominated = false;
    /**
     * At the starting value -1, every footer position passes the position test in getFooterView,
     * so whether the footer hides depends only on Utils.mLoadingFinished.
     */
    protected int serverListSize = -1;
    /**
     * getFooterView tests the static Utils.mLoadingFinished, not this field.
     */
    public boolean mLoadingFinished = false;
    /**
     * bookmarkStr holds "true" or "false" for the row's state before the tap and decides PUT
     * versus POST. bookmarkcode is "200" or "400" after a successful request. mBookmarkId is the
     * id sent on PUT and is replaced by the server id. mResid is the restaurant id for POSTs.
     */
    private String bookmarkStr = "", bookmarkcode = "", mBookmarkId = "", mBeenthereId = "", mResid = "";
    /**
     * Set by the click handlers so that the next addBookmark or addBeenhere call sends a request
     * instead of only drawing. The tasks clear them in onPreExecute.
     */
    private boolean isBookClicked = false, isBeenClicked = false;
    private char Charvalue;
    /**
     * beenthereStr and checkincode play the same roles for been-here as bookmarkStr and
     * bookmarkcode do for bookmarks. The coordinates are captured on tap and sent in the been-here
     * POST. mWeekDay is written by getTodayDate.
     */
    private String beenthereStr = "", checkincode = "", mLongitude = "", mLatitude = "", mWeekDay = "";
    private int mPosition = 0;
    /**
     * Holds the http_code string from the last nominate response, or "" when that request threw.
     */
    private String mNominateCode = "";
    /**
     * Positions recorded by the bookmark and been-here click handlers when they fire.
     */
    private int mPositionBookmark = 0, mBeentherePosition = 0;

    /**
     * assign values to Adapter and initialize ProgressHandler
     */
    public SearchListingAdapter(Context mContext, ArrayList<HashMap<String, String>> RestaurantList,
                                ArrayList<ArrayList<String>> mImages, boolean mLoadingFinished,
                                ArrayList<ArrayList<String>> mMenuList) {
        // Only the context, the row list reference and the loading flag are kept. The image and
        // menu lists passed in are not stored.
        this.mContext = mContext;
        this.mRestaurantList = RestaurantList;
        this.mLoadingFinished = mLoadingFinished;
        // Its message 0 and message 1 bracket every network task started from this adapter.
        mBaseHandler = new ProgressDialogHandler(mContext);
    }

    @Override
    public int getCount() {
        // One slot beyond the data holds the footer. For example, 10 results give a count of 11,
        // and position 10 is the footer.
        return mRestaurantList.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep ListView recycling footer and data rows in separate pools, so a
        // convertView handed to getDataRow always came from a data row and carries a viewHold tag.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only data rows are enabled, the footer is not
     */
    @Override
    public boolean isEnabled(int position) {
        // The footer is neither clickable nor selectable; only positions inside the data list are.
        if (getItemViewType(position) == VIEW_TYPE_ACTIVITY)
            return true;
        else
            return false;
    }

    /**
     * Method for getting the " List Row/ Footer " variable
     */
    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the footer (0). With 10 rows, position 9 gives
        // 1 and position 10 gives 0.
        return (position >= mRestaurantList.size()) ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {

        // The footer position has no backing map, so it yields null.
        switch (getItemViewType(position)) {

            case VIEW_TYPE_ACTIVITY:
                return mRestaurantList.get(position);


            default:
                return null;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // The loading type goes to the footer builder. The data type, and any other value, builds
        // a data row.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_LOADING:
                return getFooterView(position, convertView, parent);
            case VIEW_TYPE_ACTIVITY:
            default:
                return getDataRow(position, convertView, parent);
        }
    }

    /**
     * Gets the footer view, or an empty view once loading has finished
     */
    public View getFooterView(int position, View convertView, ViewGroup parent) {
        System.out.println("position  " + position);
        // Once loading is flagged finished, a fresh blank View replaces the spinner footer. It is
        // created anew on each call and never recycled.
        if (position >= serverListSize && Utils.mLoadingFinished == true) {
            return new View(mContext);
        }

        // The footer layout is inflated only when there is no view to reuse.
        if (convertView == null) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_footer, null);

        }
        return convertView;
    }


    /**
     * Method for inflating the list view items
     */

    public View getDataRow(int position, View convertView, ViewGroup parent) {
        // Caches a row's child views so recycled rows skip the findViewById lookups.
        viewHold mViewHolder;

        // First use of a row view: inflate the layout, load the fonts, look up every child once,
        // apply typefaces, and store the holder as the view's tag.
        if (convertView == null) {
            mViewHolder = new viewHold();
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_list_item_new, null);

            // Font files are read from the app assets on every inflation, not on every bind.
            mediumTf = Typeface.createFromAsset(mContext.getAssets(),
                    "fonts/AauxNext-Md.ttf");
            semiBoldTf = Typeface.createFromAsset(mContext.getAssets(),
                    "fonts/AauxNext-Sm.ttf");


            mViewHolder.mRestaurantName = (TextView) convertView.findViewById(R.id.restaurant_name);
            mViewHolder.mRateTxt = (TextView) convertView.findViewById(R.id.rate_txt);
            mViewHolder.mLocation = (TextView) convertView.findViewById(R.id.location);
            mViewHolder.mDistance = (TextView) convertView.findViewById(R.id.distance_txt);
            mViewHolder.mBookmarkBeenHere = (TextView) convertView.findViewById(R.id.bookmark_beenhere_txt);

            mViewHolder.mCuisineTxt = (TextView) convertView.findViewById(R.id.cuisine_txt);
            mViewHolder.CuisinesValues = (TextView) convertView.findViewById(R.id.cuisines_values);

            mViewHolder.mFeatureTxt = (TextView) convertView.findViewById(R.id.feature_txt);
            mViewHolder.mFeatureValues = (TextView) convertView.findViewById(R.id.feature_values);

            mViewHolder.mEtypetxt = (TextView) convertView.findViewById(R.id.etype_txt);
            mViewHolder.mEtype_values = (TextView) convertView.findViewById(R.id.etype_values);

            mViewHolder.mAvgCostTxt = (TextView) convertView.findViewById(R.id.avg_cost_txt);
            mViewHolder.mAvgCostValues = (TextView) convertView.findViewById(R.id.avg_cost_values);
            mViewHolder.mOpengingHoursTxt = (TextView) convertView.findViewById(R.id.open_hours_txt);
            mViewHolder.mOpningTxtValues = (TextView) convertView.findViewById(R.id.open_hours_values);
            mViewHolder.mMenuTxt = (TextView) convertView.findViewById(R.id.menu_txt);
            mViewHolder.mPhotoCount = (TextView) convertView.findViewById(R.id.more_photos_txt);

            mViewHolder.mBookmark = (TextView) convertView.findViewById(R.id.bookmark_txt);
            mViewHolder.mBeenhere = (TextView) convertView.findViewById(R.id.been_here_txt);
            mViewHolder.mCall = (TextView) convertView.findViewById(R.id.call_txt);
            mViewHolder.mNominate = (TextView) convertView.findViewById(R.id.nominate_txt);

            mViewHolder.mBookmarkLay = (LinearLayout) convertView.findViewById(R.id.bookmark_lay);
            mViewHolder.mBeenHereLay = (LinearLayout) convertView.findViewById(R.id.beenhere_lay);
            mViewHolder.mCallLay = (LinearLayout) convertView.findViewById(R.id.call_lay);
            mViewHolder.mNominateLay = (LinearLayout) convertView.findViewById(R.id.nominate_lay);
            mViewHolder.mRestaurantlay = (RelativeLayout) convertView.findViewById(R.id.layout1);

            mViewHolder.mDetailLay = (LinearLayout) convertView.findViewById(R.id.detail_lay);
            mViewHolder.mEventLay = (LinearLayout) convertView.findViewById(R.id.event_lay);
            mViewHolder.mPhotoLay1 = (LinearLayout) convertView.findViewById(R.id.restaurnat_img_lay1);
            mViewHolder.mPhotoLay2 = (LinearLayout) convertView.findViewById(R.id.restaurnat_img_lay2);
            mViewHolder.mMenuLay = (FrameLayout) convertView.findViewById(R.id.menu_lay);
            mViewHolder.mPhotoLay3 = (FrameLayout) convertView.findViewById(R.id.restaurnat_img_lay3);
            mViewHolder.mCuisineLay = (LinearLayout) convertView.findViewById(R.id.cuisines_lay);
            mViewHolder.mEtype_lay = (LinearLayout) convertView.findViewById(R.id.etype_lay);
            mViewHolder.mFeatureLay = (LinearLayout) convertView.findViewById(R.id.feature_lay);
            mViewHolder.mAverageCost_Lay = (LinearLayout) convertView.findViewById(R.id.averageCost_lay);
            mViewHolder.mOpening_lay = (LinearLayout) convertView.findViewById(R.id.opening_hours_lay);

            mViewHolder.mMenuImage = (ImageView) convertView.findViewById(R.id.menu_image);
            mViewHolder.mResImage1 = (ImageView) convertView.findViewById(R.id.restaurant_image_1);
            mViewHolder.mResImage2 = (ImageView) convertView.findViewById(R.id.restaurant_image_2);
            mViewHolder.mResImage3 = (ImageView) convertView.findViewById(R.id.restaurant_image_3);
            mViewHolder.mBookmarkImg = (ImageView) convertView.findViewById(R.id.bookmark_img);
            mViewHolder.mBeenhereImg = (ImageView) convertView.findViewById(R.id.been_here_img);
            mViewHolder.mNominateImg = (ImageView) convertView.findViewById(R.id.nominate_img);
            mViewHolder.mPhotoLay = (RelativeLayout) convertView.findViewById(R.id.restaurnat_photolay);
            mViewHolder.mPhotoLaySub = (LinearLayout) convertView.findViewById(R.id.restaurnat_imgsubstitute_lay);
            mViewHolder.mWholePhotoLay=(LinearLayout)convertView.findViewById(R.id.whole_photo_lay);

            mViewHolder.mSubImage = (ImageView) convertView.findViewById(R.id.restaurant_imgsubstitute);

            // Typefaces are applied only at inflation because recycled views keep them.
            mViewHolder.mRestaurantName.setTypeface(semiBoldTf);
            mViewHolder.mRateTxt.setTypeface(mediumTf);
            mViewHolder.mLocation.setTypeface(mediumTf);
            mViewHolder.mDistance.setTypeface(mediumTf);
            mViewHolder.mBookmarkBeenHere.setTypeface(mediumTf);
            mViewHolder.mCuisineTxt.setTypeface(mediumTf);
            mViewHolder.CuisinesValues.setTypeface(mediumTf);
            mViewHolder.mFeatureTxt.setTypeface(mediumTf);
            mViewHolder.mFeatureValues.setTypeface(mediumTf);
            mViewHolder.mEtypetxt.setTypeface(mediumTf);
            mViewHolder.mEtype_values.setTypeface(mediumTf);
            mViewHolder.mAvgCostTxt.setTypeface(mediumTf);
            mViewHolder.mAvgCostValues.setTypeface(mediumTf);
            mViewHolder.mOpengingHoursTxt.setTypeface(mediumTf);
            mViewHolder.mOpningTxtValues.setTypeface(mediumTf);
            mViewHolder.mMenuTxt.setTypeface(semiBoldTf);
            mViewHolder.mPhotoCount.setTypeface(semiBoldTf);
            mViewHolder.mBookmark.setTypeface(semiBoldTf);
            mViewHolder.mCall.setTypeface(semiBoldTf);
            mViewHolder.mNominate.setTypeface(semiBoldTf);


            // The tag is the only link back to the holder. The else branch casts it back, which is
            // valid because footer views never reach this method.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (viewHold) convertView.getTag(); //get the holder
        }

        System.out.println("nominate " + mRestaurantList.get(position).get("nominate"));
        // Expects every row to carry a "nominate" value, since equalsIgnoreCase is called on it
        // directly. A "true" value disables the nominate layout through addNominate.
        if (mRestaurantList.get(position).get("nominate").equalsIgnoreCase("true")) {
            addNominate(mViewHolder.mNominateLay, mViewHolder.mNominateImg, mViewHolder.mNominate, true);
        } else {
            addNominate(mViewHolder.mNominateLay, mViewHolder.mNominateImg, mViewHolder.mNominate, false);
        }

        mViewHolder.mRestaurantName.setText(mRestaurantList.get(position).get("name"));
        // Joins two fields, for example "Downtown" and "Myanmar" become "Downtown, Myanmar".
        mViewHolder.mLocation.setText(mRestaurantList.get(position).get("location") + ", " + mRestaurantList.get(position).get("country"));

        // A rating of "0" or an empty string shows "-". Any other value, such as "4.5", is shown
        // as given.
        if (!mRestaurantList.get(position).get("ratings").equals("0") &&
                !mRestaurantList.get(position).get("ratings").equals("")) {

            mViewHolder.mRateTxt.setText("" + mRestaurantList.get(position).get("ratings"));
        } else {
            mViewHolder.mRateTxt.setText("-");

        }

        // Builds one summary line such as "12 <reviews> • 3 <bookmarks> • 5 <been there>", with
        // the labels taken from string resources and bullets from U+2022.
        mViewHolder.mBookmarkBeenHere.setText(mRestaurantList.get(position).get("reviews") + " " + mContext.getString(R.string.reviewss) + "  "
                + "\u2022" + " " + mRestaurantList.get(position).get("bookmarkcount") + " " + mContext.getString(R.string.bookmarks) +
                "  " + "\u2022" + " " + mRestaurantList.get(position).get("beenThere") + " " + mContext.getString(R.string.beentheree));

        //get Photo Count
        if (!TextUtils.isEmpty(mRestaurantList.get(position).get("photo_count"))) {
            mViewHolder.mPhotoCount.setVisibility(View.VISIBLE);
            mViewHolder.mPhotoCount.setText(mRestaurantList.get(position).get("photo_count"));
        } else {
            mViewHolder.mPhotoCount.setVisibility(View.GONE);
        }

        //get Cuisines List
        try {
            // The stored value carries separators that are cut off. If it starts with a comma, two
            // characters are dropped from each end, so ", Thai, Chinese, " (length 17) becomes
            // substring(2, 15) = "Thai, Chinese". Otherwise only the last two are dropped, so
            // "Thai, Chinese, " becomes "Thai, Chinese". A missing key or a too-short value
            // throws, the catch swallows it, and the section keeps whatever state it had at the
            // throw.
            if (!TextUtils.isEmpty((mRestaurantList.get(position).get("cusinesdata")).trim())) {
                mViewHolder.mCuisineLay.setVisibility(View.VISIBLE);
                if (mRestaurantList.get(position).get("cusinesdata").charAt(0) == ',') {
                    mViewHolder.CuisinesValues.setText(mRestaurantList.get(position).get("cusinesdata").substring(2,
                            mRestaurantList.get(position).get("cusinesdata").length() - 2));
                } else {
                    mViewHolder.CuisinesValues.setText(mRestaurantList.get(position).get("cusinesdata").substring(0,
                            mRestaurantList.get(position).get("cusinesdata").length() - 2));
                }
                System.out.println("mCuisinesList  " + mRestaurantList.get(position).get("cusinesdata"));
            } else {
                mViewHolder.mCuisineLay.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        //get ETYPE list
        try {
            // Same trimming rule as the cuisines block, applied to "etypedata". An exception
            // leaves the section as it was when it threw.
            if (!TextUtils.isEmpty((mRestaurantList.get(position).get("etypedata")).trim())) {
                mViewHolder.mEtype_lay.setVisibility(View.VISIBLE);
                if (mRestaurantList.get(position).get("etypedata").charAt(0) == ',') {
                    mViewHolder.mEtype_values.setText(mRestaurantList.get(position).get("etypedata").substring(2,
                            mRestaurantList.get(position).get("etypedata").length() - 2));
                } else {
                    mViewHolder.mEtype_values.setText(mRestaurantList.get(position).get("etypedata").substring(0,
                            mRestaurantList.get(position).get("etypedata").length() - 2));
                }
                System.out.println("etypedata llist  " + mRestaurantList.get(position).get("etypedata"));
            } else {
                mViewHolder.mEtype_lay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        //get Feature list
        try {
            // Same trimming rule again for "featuredata", with exceptions likewise swallowed.
            if (!TextUtils.isEmpty((mRestaurantList.get(position).get("featuredata")).trim())) {
                mViewHolder.mFeatureLay.setVisibility(View.VISIBLE);
                if (mRestaurantList.get(position).get("featuredata").charAt(0) == ',') {
                    mViewHolder.mFeatureValues.setText(mRestaurantList.get(position).get("featuredata").substring(2,
                            mRestaurantList.get(position).get("featuredata").length() - 2));
                } else {
                    mViewHolder.mFeatureValues.setText(mRestaurantList.get(position).get("featuredata").substring(0,
                            mRestaurantList.get(position).get("featuredata").length() - 2));
                }

            } else {
                mViewHolder.mFeatureLay.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        //get Distance
        if (!TextUtils.isEmpty(mRestaurantList.get(position).get("latitude"))) {
            mViewHolder.mDistance.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mDistance.setVisibility(View.GONE);
        }
        mViewHolder.mDistance.setText(mRestaurantList.get(position).get("distance") + " Km");

        //GET and Show Opening timing
        ArrayList<String> mTimmingList = new ArrayList<String>();
        // An empty or missing "timings" hides the opening-hours section; otherwise the raw string
        // is shown.
        if (TextUtils.isEmpty(mRestaurantList.get(position).get("timings"))) {
            mViewHolder.mOpening_lay.setVisibility(View.GONE);

        } else {
            mViewHolder.mOpening_lay.setVisibility(View.VISIBLE);
            mViewHolder.mOpningTxtValues.setText(mRestaurantList.get(position).get("timings"));
        }

        //get Average cost
        try {
            // A cost of "0" hides the section. Any other value is prefixed with the currency
            // string resource and a space. A missing key throws inside the try and is swallowed.
            if (!mRestaurantList.get(position).get("cost").equals("0")) {
                mViewHolder.mAverageCost_Lay.setVisibility(View.VISIBLE);
                mViewHolder.mAvgCostValues.setText(mContext.getString(R.string.mmk) + " " + mRestaurantList.get(position).get("cost"));
            } else {
                mViewHolder.mAverageCost_Lay.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        //get Menu list
        try {
            // With a menu URL, the whole photo strip and the menu frame are shown and the
            // fourth-photo substitute is hidden. The image is requested once with Round_Options,
            // then again with Utils.options only when the view's tag differs from the URL. The tag
            // records the URL last requested for that recycled ImageView.
            if (TextUtils.isEmpty(mRestaurantList.get(position).get("menuurl"))) {
                mViewHolder.mMenuLay.setVisibility(View.GONE);
            } else {
                mViewHolder.mWholePhotoLay.setVisibility(View.VISIBLE);
                mViewHolder.mMenuLay.setVisibility(View.VISIBLE);
                mViewHolder.mPhotoLaySub.setVisibility(View.GONE);
                Utils.imageLoader.displayImage(mRestaurantList.get(position).
                        get("menuurl"), mViewHolder.mMenuImage, Utils.Round_Options);

                // The tag comparison skips a repeat request when the recycled view already shows
                // this URL.
                if (mViewHolder.mMenuImage.getTag() == null || !mViewHolder.mMenuImage.getTag().equals(mRestaurantList.get(position).get("menuurl"))) {
                    Utils.imageLoader.displayImage(mRestaurantList.get(position).
                            get("menuurl"), mViewHolder.mMenuImage, Utils.options);
                    mViewHolder.mMenuImage.setTag(mRestaurantList.get(position).get("menuurl"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //get Photo list
        try {
            // Splits the photo URLs on commas, so "a,b,c,d,e" yields five entries. A value made
            // only of commas splits to an empty array and skips the layout branch.
            if (!TextUtils.isEmpty(mRestaurantList.get(position).get("photourl"))) {
                mPhotoArray = mRestaurantList.get(position).get("photourl").split(",");
                if (mPhotoArray.length > 0) {
                    mViewHolder.mWholePhotoLay.setVisibility(View.VISIBLE);
                    mViewHolder.mPhotoLay.setVisibility(View.VISIBLE);
                    // Without a menu URL, the menu frame is hidden so only photos occupy the
                    // strip.
                    if(TextUtils.isEmpty(mRestaurantList.get(position).get("menuurl"))){
                        mViewHolder.mMenuLay.setVisibility(View.GONE);
                    }
                    mViewHolder.mPhotoLaySub.setVisibility(View.GONE);
                    // One photo: only the first slot shows. That image is requested with
                    // Round_Options and then, if its tag differs, with Utils.options.
                    if (mPhotoArray.length == 1) {
                        mViewHolder.mPhotoLay1.setVisibility(View.VISIBLE);
                        mViewHolder.mPhotoLay2.setVisibility(View.GONE);
                        mViewHolder.mPhotoLay3.setVisibility(View.GONE);
                        mViewHolder.mPhotoCount.setVisibility(View.GONE);

                        Utils.imageLoader.displayImage(mPhotoArray[0],
                                mViewHolder.mResImage1, Utils.Round_Options);

                        if(mViewHolder.mResImage1.getTag() == null || !mViewHolder.mResImage1.getTag().equals(mPhotoArray[0])) {
                            Utils.imageLoader.displayImage(mPhotoArray[0],
                                    mViewHolder.mResImage1, Utils.options);
                            mViewHolder.mResImage1.setTag(mPhotoArray[0]);
                        }
                    } else if (mPhotoArray.length == 2) {
                        mViewHolder.mPhotoLay1.setVisibility(View.VISIBLE);
                        mViewHolder.mPhotoLay2.setVisibility(View.VISIBLE);
                        mViewHolder.mPhotoLay3.setVisibility(View.GONE);
                        mViewHolder.mPhotoCount.setVisibility(View.GONE);

                        if(mViewHolder.mResImage1.getTag() == null || !mViewHolder.mResImage1.getTag().equals(mPhotoArray[0])) {
                            Utils.imageLoader.displayImage(mPhotoArray[0],
                                    mViewHolder.mResImage1, Utils.options);
                            mViewHolder.mResImage1.setTag(mPhotoArray[0]);
                        }
                        if(mViewHolder.mResImage2.getTag() == null || !mViewHolder.mResImage2.getTag().equals(mPhotoArray[1])) {
                            Utils.imageLoader.displayImage(mPhotoArray[1],
                                    mViewHolder.mResImage2, Utils.options);
                            mViewHolder.mResImage2.setTag(mPhotoArray[1]);
                        }
                    } else if (mPhotoArray.length == 3) {
                        mViewHolder.mPhotoLay1.setVisibility(View.VISIBLE);
                        mViewHolder.mPhotoLay2.setVisibility(View.VISIBLE);
                        mViewHolder.mPhotoLay3.setVisibility(View.VISIBLE);
                        mViewHolder.mPhotoCount.setVisibility(View.GONE);

                        if(mViewHolder.mResImage1.getTag() == null || !mViewHolder.mResImage1.getTag().equals(mPhotoArray[0])) {
                            Utils.imageLoader.displayImage(mPhotoArray[0],
                                    mViewHolder.mResImage1, Utils.options);
                            mViewHolder.mResImage1.setTag(mPhotoArray[0]);
                        }
                        if(mViewHolder.mResImage2.getTag() == null || !mViewHolder.mResImage2.getTag().equals(mPhotoArray[1])) {
                            Utils.imageLoader.displayImage(mPhotoArray[1],
                                    mViewHolder.mResImage2, Utils.options);
                            mViewHolder.mResImage2.setTag(mPhotoArray[1]);
                        }
                        if(mViewHolder.mResImage3.getTag() == null || !mViewHolder.mResImage3.getTag().equals(mPhotoArray[2])) {
                            Utils.imageLoader.displayImage(mPhotoArray[2],
                                    mViewHolder.mResImage3, Utils.options);
                            mViewHolder.mResImage3.setTag(mPhotoArray[2]);
                        }
                    } else {
                        mViewHolder.mPhotoLay1.setVisibility(View.VISIBLE);
                        mViewHolder.mPhotoLay2.setVisibility(View.VISIBLE);
                        mViewHolder.mPhotoLay3.setVisibility(View.VISIBLE);
                        mViewHolder.mPhotoLaySub.setVisibility(TextUtils.isEmpty(mRestaurantList.get(position).get("menuurl")) ? View.VISIBLE : View.GONE);
                        mViewHolder.mPhotoCount.setVisibility(View.GONE);

                        if(mViewHolder.mResImage1.getTag() == null || !mViewHolder.mResImage1.getTag().equals(mPhotoArray[0])) {
                            Utils.imageLoader.displayImage(mPhotoArray[0],
                                    mViewHolder.mResImage1, Utils.options);
                            mViewHolder.mResImage1.setTag(mPhotoArray[0]);
                        }
                        if(mViewHolder.mResImage2.getTag() == null || !mViewHolder.mResImage2.getTag().equals(mPhotoArray[1])) {
                            Utils.imageLoader.displayImage(mPhotoArray[1],
                                    mViewHolder.mResImage2, Utils.options);
                            mViewHolder.mResImage2.setTag(mPhotoArray[1]);
                        }
                        if(mViewHolder.mResImage3.getTag() == null || !mViewHolder.mResImage3.getTag().equals(mPhotoArray[2])) {
                            Utils.imageLoader.displayImage(mPhotoArray[2],
                                    mViewHolder.mResImage3, Utils.options);
                            mViewHolder.mResImage3.setTag(mPhotoArray[2]);
                        }
                        if(mViewHolder.mSubImage.getTag() == null || !mViewHolder.mSubImage.getTag().equals(mPhotoArray[3])) {
                            Utils.imageLoader.displayImage(mPhotoArray[3],
                                    mViewHolder.mSubImage, Utils.options);
                            mViewHolder.mSubImage.setTag(mPhotoArray[3]);
                        }
                    }
                }
                // More than four photos shows the remainder, for example 7 URLs give count 3 and
                // the text "+ 3Photos".
                if (mPhotoArray.length > 4) {
                    mViewHolder.mPhotoCount.setVisibility(View.VISIBLE);
                    int count = mPhotoArray.length - 4;
                    mViewHolder.mPhotoCount.setText("+ " + count + "Photos");
                }

            } else {
                // No photos: the whole strip hides only when there is also no menu. The photo
                // layout itself always hides in this branch.
                if(TextUtils.isEmpty(mRestaurantList.get(position).get("menuurl"))){
                    mViewHolder.mWholePhotoLay.setVisibility(View.GONE);
                }
                mViewHolder.mPhotoLay.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        // show bookmark state
        try {
            // Draws the stored bookmark state. Boolean.parseBoolean treats anything but "true"
            // (case-insensitive), including null, as false. Exceptions from this call are
            // swallowed.
            addBookmark(mViewHolder.mBookmarkLay, mViewHolder.mBookmarkImg, mViewHolder.mBookmark,
                    Boolean.parseBoolean(mRestaurantList.get(position).get("bookmark")),
                    position, mRestaurantList.get(position).get("bookmarkcount"), mViewHolder.mBookmarkBeenHere);
        } catch (Exception e) {

        }

        // on click photos layout
        mViewHolder.mPhotoLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the photo screen for this outlet with its id and name as extras.
                mContext.startActivity(new Intent(mContext, ShopPhoto.class)
                        .putExtra("outlet_id", mRestaurantList.get(position).get("_id"))
                        .putExtra("outlet_name", mRestaurantList.get(position).get("name")));

            }
        });

        // on click bookmark layout
        final viewHold viewholder = mViewHolder;
        mViewHolder.mBookmarkLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPositionBookmark = position;
                // A non-empty "user_id" preference marks a logged-in user; without one the tap
                // opens LaunchActivity instead.
                if (!TextUtils.isEmpty(PrefUtil.getData("user_id", mContext))) {

                    // The flag makes the following addBookmark call send a request. An already
                    // bookmarked row supplies its bookmark id for the PUT; otherwise the
                    // restaurant id is stored for the POST.
                    isBookClicked = true;
                    mBookmarked = Boolean.parseBoolean(mRestaurantList.get(position).get("bookmark"));
                    if (mBookmarked == true) {
                        mBookmarkId = mRestaurantList.get(position).get("bookmarkid");
                    } else {
                        mResid = mRestaurantList.get(position).get("_id");
                    }
                    // Passes the state before the tap. addBookmark draws the opposite state and
                    // uses this value to choose the request.
                    addBookmark(v, viewholder.mBookmarkImg, viewholder.mBookmark,
                            mBookmarked, position, mRestaurantList.get(position).get("bookmarkcount"),
                            viewholder.mBookmarkBeenHere);
                } else {
                    mContext.startActivity(new Intent(mContext, LaunchActivity.class));
                }
            }
        });

        // show been here state
        try {
            // Draws the stored been-here state. The flag key is "beenthere", while the count key
            // is "beenThere".
            addBeenhere(mViewHolder.mBeenHereLay, mViewHolder.mBeenhereImg, mViewHolder.mBeenhere,
                    Boolean.parseBoolean(mRestaurantList.get(position).get("beenthere")), position,
                    mRestaurantList.get(position).get("beenThere"));
        } catch (Exception e) {

        }

        // on click been here layout
        mViewHolder.mBeenHereLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBeentherePosition = position;
                // Same login gate as the bookmark tap.
                if (!TextUtils.isEmpty(PrefUtil.getData("user_id", mContext))) {

                    isBeenClicked = true;
                    // Coordinates are captured now because postBeenData sends them in the POST
                    // body.
                    mLongitude = mRestaurantList.get(position).get("longitude");
                    mLatitude = mRestaurantList.get(position).get("latitude");
                    // An already-visited row supplies its been-here id for the PUT; otherwise the
                    // restaurant id is used for the POST.
                    if (Boolean.parseBoolean(mRestaurantList.get(position).get("beenthere")) == true) {
                        mBeenthereId = mRestaurantList.get(position).get("beenthereid");
                    } else {
                        mResid = mRestaurantList.get(position).get("_id");
                    }
                    addBeenhere(v, viewholder.mBeenhereImg, viewholder.mBeenhere,
                            Boolean.parseBoolean(mRestaurantList.get(position).get("beenthere")),
                            position, mRestaurantList.get(position).get("beenThere"));
                } else {
                    mContext.startActivity(new Intent(mContext, LaunchActivity.class));
                }
            }
        });

        // on click call layout
        mViewHolder.mCallLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty or missing phone shows a snackbar. Otherwise ACTION_DIAL opens the
                // dialer with the number filled in and does not place the call.
                if (TextUtils.isEmpty(mRestaurantList.get(position).get("phone")) || mRestaurantList.get(position).get("phone") == null) {
                    UIUtils.showSnackBar(viewholder.mCallLay,mContext.getString(R.string.no_phone_found));
                } else {
                    mContext.startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + mRestaurantList.get(position).get("phone"))));
                }
            }
        });


        // on click nominate layout
        mViewHolder.mNominateLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-in users only. addNominate disables this layout for nominated rows, so
                // taps arrive only for rows not yet nominated.
                if (!TextUtils.isEmpty(PrefUtil.getData("user_id", mContext))) {
                    mResid = mRestaurantList.get(position).get("_id");
                    // Requires connectivity before starting the task; offline taps only show a
                    // snackbar.
                    if (Utils.isOnline(mContext)) {
                        // The row map is passed so the task can set "nominate" to "true" directly
                        // on success.
                        new RestaurantNominate(mRestaurantList.get(position), viewholder.mNominateLay,
                                viewholder.mNominateImg, viewholder.mNominate)
                                .execute();
                    } else {
                        UIUtils.showSnackBar(viewholder.mNominateLay, mContext.getString(R.string.nonet));
                    }
                } else {
                    mContext.startActivity(new Intent(mContext, LaunchActivity.class));
                }

            }
        });

        // on click the whole row
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere else on the row opens the detail screen with the restaurant id
                // and name.
                mContext.startActivity(new Intent(mContext, RestaurantDetails.class)
                        .putExtra("id", mRestaurantList.get(position).get("_id"))
                        .putExtra("name", mRestaurantList.get(position).get("name")));

            }
        });


        return convertView;
    }

    /**
     * Formats the full English weekday name and upper-cases it, for example "MONDAY". It also
     * stores the unconverted name in mWeekDay.
     */
    private String getTodayDate() {
        SimpleDateFormat shortDate = new SimpleDateFormat("EEEE", Locale.US);
        mWeekDay = shortDate.format(Calendar.getInstance().getTime());
        return mWeekDay.toUpperCase();
    }

    /**
     * Add bookmark details
     */
    private void addBookmark(View view, final ImageView img, final TextView textview,
                             boolean isBookmarked, final int position, final String bookmarkCount,
                             TextView Count) {
        // With a tap pending, the opposite of isBookmarked is drawn at once: a bookmarked row
        // shows the outline and "Bookmark", an unbookmarked row shows the filled icon and
        // "Bookmarked". bookmarkStr keeps the state before the tap, which picks PUT or POST.
        if (isBookClicked) {
            if (isBookmarked) {
                bookmarkStr = "true";
                textview.setText("Bookmark");
                img.setImageResource(R.drawable.bookmark_listing_svg);

            } else {
                bookmarkStr = "false";
                textview.setText("Bookmarked");
                img.setImageResource(R.drawable.bookmark_cliked_svg);
            }
            // The task is built now, so its constructor snapshots bookmarkStr, mBookmarkId and
            // mResid before the delay. Integer.valueOf throws here if the count is not an integer.
            final BookmarkDetails bookmarkTask = new BookmarkDetails(position, img, textview, Integer.valueOf(bookmarkCount), Count);
            // The Handler posts to the calling thread's looper, which is the UI thread here, so
            // execute() runs on that thread 500 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    bookmarkTask.execute();
                }
            }, 500);
        } else {
            // Without a pending tap, only the stored state is drawn and no request is made.
            if (isBookmarked) {
                bookmarkStr = "true";
                textview.setText("Bookmarked");
                img.setImageResource(R.drawable.bookmark_cliked_svg);

            } else {
                bookmarkStr = "false";
                textview.setText("Bookmark");
                img.setImageResource(R.drawable.bookmark_listing_svg);
            }
        }
    }

    /**
     * Add beenhere details
     */
    private void addBeenhere(View view, final ImageView img, final TextView textview,
                             boolean isBeenhere, final int position, final String beentherecount) {

        // Same two modes as addBookmark. The label is always "Beenhere" and only the icon flips: a
        // pending tap on a visited row shows the outline, and on an unvisited row shows the solid
        // icon.
        if (isBeenClicked) {
            if (isBeenhere) {
                beenthereStr = "true";
                textview.setText("Beenhere");
                img.setImageResource(R.drawable.been_here_svg);
            } else {
                beenthereStr = "false";
                textview.setText("Beenhere");
                img.setImageResource(R.drawable.beenhere_solid_svg);
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Unlike BookmarkDetails, this task is built when the delay ends. Its request
                    // data is read from the shared fields by postBeenData, and the count is parsed
                    // at that moment.
                    new BeenHere(position, img, textview, Integer.valueOf(beentherecount)).execute();
                }
            }, 500);
        } else {
            // No pending tap: the solid icon means visited and the outline means not visited.
            if (isBeenhere) {
                beenthereStr = "true";
                textview.setText("Beenhere");
                img.setImageResource(R.drawable.beenhere_solid_svg);
            } else {
                beenthereStr = "false";
                textview.setText("Beenhere");
                img.setImageResource(R.drawable.been_here_svg);
            }
        }
    }

    /**
     * Add Nominate details
     */
    private void addNominate(View view, final ImageView img, final TextView textview,
                             boolean isNominated) {

        System.out.println("isNominated " + isNominated);
        // A nominated row's layout is disabled so it ignores further taps; otherwise it is
        // re-enabled, which matters when a recycled view last showed a nominated row.
        if (isNominated) {
            System.out.println("isNominated true " + isNominated);
            view.setEnabled(false);
            img.setImageResource(R.drawable.nominate_click_svg);
            textview.setText(mContext.getString(R.string.nominated));
        } else {
            System.out.println("isNominated false " + isNominated);
            view.setEnabled(true);
            textview.setText(mContext.getString(R.string.nominatetxt));
            img.setImageResource(R.drawable.nominate_svg);
        }
    }

    /**
     * Sends the bookmark change, run from BookmarkDetails
     */
    private boolean postBookmarkData(String bookmark, String bookmarkId, String resid) {
        // Runs on the AsyncTask background thread. A "true" state sends {id, type} with PUT.
        // Otherwise it sends type, userId, restaurantId and createFrom with POST. Both requests
        // carry the stored user id and login token.
        String urlStr = "http://api.example:3001/api/v1/user/activity/restaurant";
        JSONObject resObject;
        JSONObject sendObject = new JSONObject();

        try {

            if (bookmark.equals("true")) {
                sendObject.put("id", bookmarkId);
                sendObject.put("type", "bookmark");
            } else {
                sendObject.put("type", "bookmark");
                sendObject.put("userId", PrefUtil.getData("user_id", mContext));
                sendObject.put("restaurantId", resid);
                sendObject.put("createFrom", mContext.getString(R.string.device));
            }
            Log.i("response", "json" + sendObject.toString());
        } catch (NumberFormatException e) {

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {

            // The request method follows the state before the tap: PUT for a bookmarked row, POST
            // for one that is not.
            if (bookmark.equals("true")) {
                resObject = new JSONObject(HttpUtil.apimPUTResponse(
                        urlStr, sendObject.toString(),
                        PrefUtil.getData("user_id", mContext), PrefUtil.getData("log_in_token", mContext)));
            } else {
                resObject = new JSONObject(HttpUtil.apimPOSTResponse(
                        urlStr, sendObject.toString(),
                        PrefUtil.getData("user_id", mContext), PrefUtil.getData("log_in_token", mContext)));
            }
            // A response whose http_code is not "200" reports failure, as does any exception,
            // including an unparseable or null response body.
            if (!resObject.getString("http_code").equals("200")) {
                return false;
            }
            // When "data" is present, the new id and message are kept and the code becomes "200",
            // which the task treats as now bookmarked. When it is absent, the code is "400", which
            // the task treats as removed.
            if (!resObject.isNull("data")) {
                mBookmarkId = resObject.getJSONObject("data").getString("id");
                Utils.mResponse = resObject.getString("message");
                bookmarkcode = "200";
            } else {
                bookmarkcode = "400";
            }

            Log.i("responses", "response" + resObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * BookmarkDetails Async Task
     */
    private class BookmarkDetails extends AsyncTask<Void, Void, Boolean> {

        /**
         * Row index captured at tap time and used to update that row's map.
         */
        public int position;
        private ImageView img;
        private TextView textView;
        private Integer bookmarkcount;
        private final TextView Count;
        private String reqStr, reqId, reqResid, code;

        public BookmarkDetails(int p, ImageView i, TextView txt, Integer bookmarkcount, TextView count) {
            position = p;
            img = i;
            textView = txt;
            this.bookmarkcount = bookmarkcount;
            Count = count;
            reqStr = bookmarkStr;
            reqId = mBookmarkId;
            reqResid = mResid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the flag here makes later binds only draw the state, not send again.
            mBaseHandler.sendEmptyMessage(0);
            isBookClicked = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // After the request, the id is refreshed from mBookmarkId so a POST stores the
            // server's new id in the row. bookmarkcode is copied for onPostExecute.
            boolean sent = postBookmarkData(reqStr, reqId, reqResid);
            reqId = mBookmarkId;
            code = bookmarkcode;
            return sent;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mBaseHandler.sendEmptyMessage(1);
            // On failure the map is unchanged, so the rebind redraws the stored state and replaces
            // the optimistic icon.
            if (!result) {
                notifyDataSetChanged();
                return;
            }
            // "200" means now bookmarked: the count goes up by one, for example "4" becomes "5",
            // and the id and "true" are saved. Any other code means removed: the count goes down
            // by one and "false" is saved. notifyDataSetChanged only requests a relayout, so the
            // map writes after it are seen by the rebind.
            if (code.equals("200")) {
                bookmarkcount = Integer.valueOf(bookmarkcount);
                bookmarkcount = bookmarkcount + 1;
                mRestaurantList.get(position).put("bookmarkcount", String.valueOf(Integer.valueOf(bookmarkcount)));
                notifyDataSetChanged();
                bookmarkStr = "true";
                mRestaurantList.get(position).put("bookmarkid", reqId);
                mRestaurantList.get(position).put("bookmark", bookmarkStr);
                Log.i("SearchAdapter", "true");
                textView.setText("Bookmarked");
                img.setImageResource(R.drawable.bookmark_cliked_svg);
            } else {
                bookmarkcount = Integer.valueOf(bookmarkcount);
                bookmarkcount = bookmarkcount - 1;
                mRestaurantList.get(position).put("bookmarkcount", String.valueOf(Integer.valueOf(bookmarkcount)));
                notifyDataSetChanged();
                bookmarkStr = "false";
                mRestaurantList.get(position).put("bookmark", bookmarkStr);

                textView.setText("Bookmark");
                img.setImageResource(R.drawable.bookmark_listing_svg);
                Log.i("SearchAdapter", "false");
            }

        }


    }

    /**
     * Sends the been here change, run from BeenHere
     */
    private boolean postBeenData() {
        // Runs in the background and reads the shared fields directly. A "true" state sends {id,
        // type} with PUT. Otherwise it sends type, userId, restaurantId, lat, lng and createFrom
        // with POST.
        String urlStr = "http://api.example:3001/api/v1/user/activity/restaurant";
        JSONObject resObject;
        JSONObject sendObject = new JSONObject();

        try {

            if (beenthereStr.equals("true")) {
                sendObject.put("id", mBeenthereId);
                sendObject.put("type", "beenthere");
            } else {
                sendObject.put("type", "beenthere");
                sendObject.put("userId", PrefUtil.getData("user_id", mContext));
                sendObject.put("restaurantId", mResid);
                sendObject.put("lat", mLatitude);
                sendObject.put("lng", mLongitude);
                sendObject.put("createFrom", mContext.getString(R.string.device));
            }
            Log.i("response", "json" + sendObject.toString());
        } catch (NumberFormatException e) {

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {


            if (beenthereStr.equals("true")) {
                resObject = new JSONObject(HttpUtil.apimPUTResponse(
                        urlStr, sendObject.toString(),
                        PrefUtil.getData("user_id", mContext), PrefUtil.getData("log_in_token", mContext)));
            } else {
                resObject = new JSONObject(HttpUtil.apimPOSTResponse(
                        urlStr, sendObject.toString(),
                        PrefUtil.getData("user_id", mContext), PrefUtil.getData("log_in_token", mContext)));
            }
            // A non-"200" http_code or any exception reports failure.
            if (!resObject.getString("http_code").equals("200")) {
                return false;
            }
            // "data" present gives the new id and code "200" (now visited). Absent gives "400"
            // (removed). Utils.mResponse is set from the message in both cases.
            if (!resObject.isNull("data")) {
                mBeenthereId = resObject.getJSONObject("data").getString("id");
                checkincode = "200";
            } else {
                checkincode = "400";
            }
            Utils.mResponse = resObject.getString("message");
            Log.i("responses", "response" + resObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * BeenHere Async Task
     */
    private class BeenHere extends AsyncTask<Void, Void, Boolean> {

        public int position;
        private ImageView img;
        private TextView textView;
        private Integer beentherecount;

        public BeenHere(int p, ImageView i, TextView txt, Integer beentherecount) {
            position = p;
            img = i;
            textView = txt;
            this.beentherecount = beentherecount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBaseHandler.sendEmptyMessage(0);
            // Clears the pending flag so later binds only draw the stored state.
            isBeenClicked = false;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return postBeenData();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mBaseHandler.sendEmptyMessage(1);
            // On failure the stored state is redrawn by the rebind.
            if (!result) {
                notifyDataSetChanged();
                return;
            }
            // "200" adds one visit, for example "5" becomes "6", and saves the id and "true".
            // Otherwise one visit is removed and "false" is saved.
            if (checkincode.equals("200")) {
                beentherecount = beentherecount + 1;
                mRestaurantList.get(position).put("beenThere", String.valueOf(beentherecount));
                notifyDataSetChanged();
                beenthereStr = "true";
                mRestaurantList.get(position).put("beenthereid", mBeenthereId);
                mRestaurantList.get(position).put("beenthere", beenthereStr);
                textView.setText("Beenhere");
                img.setImageResource(R.drawable.beenhere_solid_svg);
            } else {
                beentherecount = beentherecount - 1;
                mRestaurantList.get(position).put("beenThere", String.valueOf(beentherecount));
                notifyDataSetChanged();
                mRestaurantList.get(position).put("beenThere", String.valueOf(beentherecount));
                beenthereStr = "false";
                mRestaurantList.get(position).put("beenthere", beenthereStr);
                textView.setText("Beenhere");
                img.setImageResource(R.drawable.been_here_svg);
            }
        }


    }

    /**
     * Nominate Restaurant
     */
    private boolean postNominateRestaurant() {
        // Builds a nominate body with an empty description, the city from PrefUtil.getData1, the
        // restaurant id from mResid, the user id and the device string. It is posted through
        // apiPOSTResponse with empty user id and token arguments.
        String urlStr = "http://api.example:3001/api/v1/user/activity/restaurant";
        JSONObject resObject;
        JSONObject sendObject = new JSONObject();

        try {
            sendObject.put("type", "nominate");
            sendObject.put("description", "");
            sendObject.put("city", PrefUtil.getData1("city", mContext));
            sendObject.put("restaurantId", mResid);
            sendObject.put("userId", PrefUtil.getData("user_id", mContext));
            sendObject.put("createFrom", mContext.getString(R.string.device));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {

            resObject = new JSONObject(HttpUtil.apiPOSTResponse(
                    urlStr, sendObject.toString(), "", ""));
            // The outcome is passed through mNominateCode rather than the return value; any
            // exception sets it to "".
            mNominateCode = resObject.getString("http_code");

        } catch (Exception e) {
            mNominateCode = "";
        }
        // Every path returns false, and RestaurantNominate decides from mNominateCode instead.
        return false;
    }

    /**
     * Nominate an Restaurant
     */
    private class RestaurantNominate extends AsyncTask<Void, Void, Boolean> {

        private HashMap<String, String> row;
        private View view;
        private ImageView img;
        private TextView textView;

        public RestaurantNominate(HashMap<String, String> r, View v, ImageView i, TextView textView) {
            row = r;
            view = v;
            img = i;
            this.textView = textView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBaseHandler.sendEmptyMessage(0);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return postNominateRestaurant();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mBaseHandler.sendEmptyMessage(1);

            // Only "200" writes "nominate" = "true" into the row map, so later binds keep the
            // disabled state. Other codes redraw the enabled state.
            if (mNominateCode.equals("200")) {
                row.put("nominate", "true");
                addNominate(view, img, textView, true);
            } else {
                addNominate(view, img, textView, false);
            }

        }

    }

    /**
     * Holds the views of a list row
     */
    class viewHold {
        public TextView mRestaurantName, mRateTxt, mLocation, mCuisineTxt, mFeatureTxt, mPhotoCount,
                mFeatureValues, mDistance, mBookmark, mCall, mNominate, mBookmarkBeenHere,
                mEtypetxt, mEtype_values, mAvgCostTxt, mAvgCostValues, mOpengingHoursTxt, mOpningTxtValues, mMenuTxt, CuisinesValues;
        public LinearLayout mBookmarkLay, mCallLay, mNominateLay, mDetailLay, mEventLay
                , mPhotoLay1, mPhotoLay2, mOpening_lay, mCuisineLay, mFeatureLay, mEtype_lay,
                mAverageCost_Lay, mPhotoLaySub, mWholePhotoLay;
        public FrameLayout mMenuLay, mPhotoLay3;
        public RelativeLayout mRestaurantlay, mPhotoLay;
        public ImageView mBookmarkImg, mNominateImg, mMenuImage, mSubImage;
        public TextView mBeenhere;
        public LinearLayout mBeenHereLay;
        public ImageView mBeenhereImg, mResImage1, mResImage2, mResImage3;

    }


}
