/*
 * Builds the home screen: a search field with a drop-down of recently viewed restaurants and live
 * search results, a grid of feature shortcuts, and several horizontal rows of restaurants by
 * category. Each background load is an AsyncTask whose doInBackground calls a matching get* method
 * to fill a list field; onPostExecute then inflates views from that list on the main thread.
 * onCreateView wires the views and starts the recent-list load, the nomination lookup, and either
 * the city check or GPS setup. The city check stores a city in preferences and starts all category
 * loads, or falls back to a city picker whose choice starts the same loads. Every task shares one
 * progress overlay, and taps pass their filter choices to SearchListing through static fields in
 * Utils.
 */
package com.velvonia.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.adapters.PopularNearbyAdapter;
import com.velvonia.activity.adapters.SearchListAdapter;
import com.velvonia.activity.gps.Gps;
import com.velvonia.activity.ui.FilterPageNew;
import com.velvonia.activity.ui.LaunchActivity;
import com.velvonia.activity.ui.NominationDetailActivity;
import com.velvonia.activity.ui.RestaurantDetails;
import com.velvonia.activity.ui.SearchListing;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private View view;
    private RecyclerView mPopularRv;
    private TextView mPopularNearby;
    private ImageView mPopularSearchLay;
    private ImageView mFeatureIcon;
    /**
     * Loaded in onCreateView before addQuickSearchItem and before any category row is inflated,
     * because both apply these faces to the views they create.
     */
    Typeface regularTf, semiBoldTf, mediumTf;
    Typeface robotoRf;
    private ViewGroup QuickSearchView;
    ViewGroup mMealHorizontal1;
    ViewGroup mMealHorizontal2;
    ViewGroup mQuickHorizontal1;
    ViewGroup mQuickHorizontal2;
    private ViewGroup QuickSearchViewItem1, QuickSearchViewItem2;
    private ViewGroup mMealViewItem1, mMealViewItem2;
    private ViewGroup mMealItemLay, mDesertLay, mLocalCiusineLay, mCoffeeTimeLay, mPromotionLay, mNightLifeLay, mBreakfastLay, mNewInTownLay, mFeatureLayParent;
    private ViewGroup mMealView, mQuichSearchLay, mEatItemsLay, mEatItemsLayout;
    /**
     * Static, so shared by every instance of this fragment. Each category task sets mLoading true
     * and mLoadingFinished false in onPreExecute. The get* methods set mLoadingFinished true when
     * the server's http_code is "400", and RecentAdapter.getFooterView reads it to choose between
     * an empty footer and the loading footer.
     */
    public static boolean mLoading = false, mLoadingFinished = false;
    private TextView mNoDataDropDown, mSeeMore, mDessertSeemore, mLocalSeemore, mCoffeeSeemore, mNighlife_seemore, mBreakFastSeemore, mNewinTownSeemore, txtNearbyMore, mFav_txt;
    private LinearLayout mQuickLay;
    private TextView mFeatureName;
    /* Pagination */
    public static int mLimit = 4;

    /**
     * Static, so it refers to the field of whichever instance last ran onCreateView. The clear
     * button, the TextWatcher and the touch listener all act on it.
     */
    public static EditText mSearchEdit;
    private LinearLayout mPopularLay, mDropDownProgress, mSeemoreLay, mSeeMoreLay;
    /**
     * Static like mSearchEdit. It is shown and hidden by the search touch handler, the clear
     * button, the TextWatcher on empty text, and a tap on a recent-list row.
     */
    public static RelativeLayout mSearchDropDown;
    private ListView mDropDownList, mSearchList;
    private ScrollView mScroll;
    ArrayList<String> mQuickSearchList = new ArrayList<String>();
    ArrayList<String> NearByList = new ArrayList<String>();
    ArrayList<String> mMealsList = new ArrayList<String>();
    ArrayList<HashMap> mEatItemList = new ArrayList<HashMap>();
    /**
     * Page size sent as the limit parameter by getRestaurant when it fetches the recently viewed
     * list.
     */
    private int limit = 20;
    String mLocation = "";
    /**
     * Rebuilt by getSearchList for each query. Each entry holds id, name and type, where type is
     * the JSON key of the group the entry came from. SearchAll hands the list to a new
     * SearchListAdapter.
     */
    ArrayList<HashMap<String, String>> mSearchArList = new ArrayList<HashMap<String, String>>();
    /**
     * Recently viewed restaurants. getRestaurant appends to it and does not clear it first.
     * RecentAdapter reads it directly by position and uses restaurantId to open the detail screen.
     */
    ArrayList<HashMap<String, String>> mVisitList = new ArrayList<HashMap<String, String>>();
    /**
     * Nearby results from getNearby, with a computed "distance" string per entry.
     * mDistacneSortList is the scratch copy that mSortByDistance sorts before copying the entries
     * back.
     */
    ArrayList<HashMap<String, String>> mNearbyArList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mDistacneSortList = new ArrayList<HashMap<String, String>>();
    /**
     * Each category list below is cleared in its task's onPreExecute, filled on the background
     * thread by the matching get* method, and read in onPostExecute to build that section's tiles.
     */
    ArrayList<HashMap<String, String>> mBestResArList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mDessertArList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mLocalCuisinetArList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mCoffeeTimeArList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mPromotionList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mNightLifeArList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mBreakeFastSpotArList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mNewInTownList = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the four shortcut entries built by getAllLocalFeatures; getAllFeatures can append
     * more. mFeatureClick matches a tapped view's tag against the "name" values here.
     */
    ArrayList<HashMap<String, String>> mFeatureList = new ArrayList<HashMap<String, String>>();
    private ArrayList<String> mGoOutMealTags = new ArrayList<String>();
    /**
     * Cities for the picker dialog. getCityList appends the strings from the server's data array,
     * and getCity passes the list to showCityPopUp.
     */
    private ArrayList<String> mCityArrayList = new ArrayList<String>();
    /**
     * Written by getCityCountry on the background thread and read in
     * checkCityCountry.onPostExecute. mCountry is also saved with the city chosen in
     * showCityPopUp.
     */
    private String mMessage = "", mCityCheck = "", mCountry = "";
    private LinearLayout mCloseImg, mLocal_SeemoreLay, mDessert_SeemoreLay, mCoffee_SeemoreLay, mNightLife_seemoreLay, mBreakfast_SeemoreLay, mNEarby_SeemoreLay, mNewInTown_SeeMoreLay;
    private boolean ismLocationSelected = false;
    private SearchListAdapter mListAdapter;
    /**
     * Shared state for addFeaturesItems and fetchFeaturesData. mAddingCount counts items in the
     * row being filled and goes back to 0 when a row is attached; isOdd marks a final row that
     * holds a single item.
     */
    private int mAddingCount = 0;
    private boolean isOdd = false;
    /**
     * getAllFeatures appends the id of each tag it parses here.
     */
    private ArrayList<String> mFeaturesSelect = new ArrayList<>();
    private ImageView mClearTxt, mRetry;
    private AlertDialog alert = null;
    private TextView mCurrentLocation;
    private Dialog dialog;
    private RelativeLayout mNominate_View, mNominate_Ok;
    private LinearLayout noResultLay;
    private RecentAdapter mAdapter;
    /**
     * http_code of the nomination lookup, or empty until GetNominatedResult has finished. The
     * nominate view and fav text show the result dialog only when it equals "200"
     * (case-insensitive). Any other value, including empty, opens NominationDetailActivity
     * instead.
     */
    private String mNominatedCode = "";
    private View mNoNetwork, mProgressLay;
    public ListView listViewCity;
    private ArrayAdapter<String> adapter;
    private Toolbar toolbar;
    /**
     * mLocationStr is the city that getSearchList puts in the search URL, updated only when the
     * city preference is non-empty. currentKey holds the group key while getSearchList walks a
     * result object.
     */
    String mLocationStr, currentKey;
    private ProgressView mProgressView;
    /**
     * Set in onCreateView when no country is stored, or in GetNearbyList.onPreExecute unless
     * Utils.mFromNearBySearch is set. getNearby reads its latitude and longitude as the start
     * point for distances.
     */
    private Gps gps;
    Timer timer = new Timer();

    /**
     * Inflates the themed layout and binds every view field, then sets the fonts. It then starts
     * the recent-list load, the nomination lookup for a stored user and the city check. Listeners
     * are attached before the method returns. Views must be bound before any task starts, because
     * each task's onPreExecute and onPostExecute touch these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clones the inflater with a ContextThemeWrapper, so views in the layout resolve
        // attributes from R.style.MyCustomTheme rather than the host activity's theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MyCustomTheme));
        view = inflater.inflate(R.layout.fragment_home, container, false);
        mSearchList = (ListView) view.findViewById(R.id.search_listview);
        mClearTxt = (ImageView) view.findViewById(R.id.action_clear);
        mNoDataDropDown = (TextView) view.findViewById(R.id.no_data_text);
        mDropDownList = (ListView) view.findViewById(R.id.restaurant_list);
        mDropDownProgress = (LinearLayout) view.findViewById(R.id.progress_lay);
        mSearchDropDown = (RelativeLayout) view.findViewById(R.id.search_dropdown);
        mSearchEdit = (EditText) view.findViewById(R.id.search_edt);
        mSeeMore = (TextView) view.findViewById(R.id.see_more);
        mDessertSeemore = (TextView) view.findViewById(R.id.dessert_seemore);
        mLocalSeemore = (TextView) view.findViewById(R.id.local_seemore);
        mCoffeeSeemore = (TextView) view.findViewById(R.id.coffee_seemore);
        mNighlife_seemore = (TextView) view.findViewById(R.id.nightlife_seemore);
        mBreakFastSeemore = (TextView) view.findViewById(R.id.breakfast_seemore);
        mNewinTownSeemore = view.findViewById(R.id.newintown_seemore);
        mDessert_SeemoreLay = view.findViewById(R.id.dessert_seemoreLay);
        mLocal_SeemoreLay = view.findViewById(R.id.local_seemorelay);
        mCoffee_SeemoreLay = view.findViewById(R.id.coffee_seemoreLay);
        mNightLife_seemoreLay = view.findViewById(R.id.nightlife_seemorelay);
        mBreakfast_SeemoreLay = view.findViewById(R.id.breakfast_seemoreLay);
        mNewInTown_SeeMoreLay = view.findViewById(R.id.newintown_seemoreLay);
        mNEarby_SeemoreLay = view.findViewById(R.id.nearby_seemorelay);
        mNominate_View = view.findViewById(R.id.nominate_view);
        mFav_txt = view.findViewById(R.id.fav_txt);
        mPopularLay = (LinearLayout) view.findViewById(R.id.near_by_item);
        mPopularRv = (RecyclerView) view.findViewById(R.id.popular_nearby_list);
        mPopularNearby = (TextView) view.findViewById(R.id.popular_nearby);
        mPopularSearchLay = (ImageView) view.findViewById(R.id.search_here);
        // Must follow the lookup of mPopularRv, since popularRv sets the layout manager on that
        // field.
        popularRv();
        mQuichSearchLay = (ViewGroup) view.findViewById(R.id.quick_search_lay);
        mEatItemsLay = (ViewGroup) view.findViewById(R.id.eat_lay);
        mMealItemLay = (ViewGroup) view.findViewById(R.id.meal_item);
        mDesertLay = (ViewGroup) view.findViewById(R.id.dessert_parlours);
        mLocalCiusineLay = (ViewGroup) view.findViewById(R.id.local_cuisine);
        mCoffeeTimeLay = (ViewGroup) view.findViewById(R.id.coffeelay);
        mPromotionLay = (ViewGroup) view.findViewById(R.id.promotionlay);
        mNightLifeLay = (ViewGroup) view.findViewById(R.id.night_lifelay);
        mBreakfastLay = (ViewGroup) view.findViewById(R.id.breakfast_spoatlay);
        mNewInTownLay = (ViewGroup) view.findViewById(R.id.newintown_spoatlay);
        mNoNetwork = view.findViewById(R.id.no_network_lay);
        mRetry = (ImageView) view.findViewById(R.id.refresh_img);
        mProgressLay = view.findViewById(R.id.progress_lay_main);
        // The spinner is looked up inside the overlay layout; showProgressBar and hideProgressBar
        // start and stop it along with the overlay's visibility.
        mProgressView = mProgressLay.findViewById(R.id.progress);
        mSeeMoreLay = (LinearLayout) view.findViewById(R.id.seemore);
        // This label lives in the host activity's layout, not the fragment's, so it is found
        // through getActivity(). The code at the end of this method and showCityPopUp call setText
        // on it.
        mCurrentLocation = getActivity().findViewById(R.id.current_location);
        txtNearbyMore = (TextView) view.findViewById(R.id.nearby_more);
        mFeatureLayParent = (ViewGroup) view.findViewById(R.id.quick_search_new);
        mQuickLay = (LinearLayout) view.findViewById(R.id.quicklay);
        noResultLay = (LinearLayout) view.findViewById(R.id.no_result_lay);
        // All four faces come from bundled asset fonts. They must be created before the
        // setTypeface calls below and before addQuickSearchItem.
        mediumTf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AauxNext-Md.ttf");
        regularTf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AauxNext-Rg.ttf");
        semiBoldTf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AauxNext-Sm.ttf");
        robotoRf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        mSeeMore.setTypeface(semiBoldTf);
        mDessertSeemore.setTypeface(semiBoldTf);
        mLocalSeemore.setTypeface(semiBoldTf);
        mCoffeeSeemore.setTypeface(semiBoldTf);
        mNighlife_seemore.setTypeface(semiBoldTf);
        mBreakFastSeemore.setTypeface(semiBoldTf);
        mPopularNearby.setTypeface(semiBoldTf);
        // Inflates the quick-search header into mQuichSearchLay. It runs after that layout and
        // semiBoldTf are assigned, because it uses both.
        addQuickSearchItem();
        // Starts with skip 0. It fills mVisitList, which the drop-down shows when the search field
        // is touched while the field is empty.
        new RecentlyViewedList().execute(0);
        // Clearing the text fires the TextWatcher with empty text, which hides the clear icon and
        // shows the filter icon. The drop-down is then hidden explicitly.
        mClearTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEdit.setText("");
                mSearchDropDown.setVisibility(View.GONE);
            }
        });

        // onTextChanged switches the drop-down between its loading state and its recent-list
        // state. afterTextChanged schedules the actual search after a delay.
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mDropDownProgress.setVisibility(View.VISIBLE);
                    // Non-empty text: both lists are hidden and the spinner shown until SearchAll
                    // draws results. Empty text: the clear icon and the drop-down are hidden and
                    // the filter icon shown again.
                    if (s.length() > 0) {
                        mDropDownList.setVisibility(View.GONE);
                        mSearchList.setVisibility(View.GONE);
                        mDropDownProgress.setVisibility(View.VISIBLE);
                        mClearTxt.setVisibility(View.VISIBLE);
                        mPopularSearchLay.setVisibility(View.GONE);
                    } else {
                        mClearTxt.setVisibility(View.GONE);
                        mSearchList.setVisibility(View.GONE);
                        mPopularSearchLay.setVisibility(View.VISIBLE);
                        mSearchDropDown.setVisibility(View.GONE);
                        mDropDownProgress.setVisibility(View.GONE);
                        mDropDownList.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {
                    mDropDownProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                try {
                    if (editable.length() > 0) {
                        mClearTxt.setVisibility(View.VISIBLE);
                        // Every change posts a new run after 500 ms, and earlier posts are not
                        // cancelled. editable is the live buffer, so toString() runs when the
                        // delay expires. Typing "a", "b", "c" within half a second therefore
                        // queues three searches that all send "abc". SearchAll's input/output
                        // check keeps only the newest result on screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Connectivity is checked when the delay expires, not at the
                                // keystroke. When offline only a toast is shown.
                                if (Utils.isOnline(getActivity())) {
                                    new SearchAll().execute(editable.toString());
                                } else {
                                    UIUtils.displayToast(getActivity(), getString(R.string.nonet));
                                }
                            }
                        }, 500);
                    } else {
                        mClearTxt.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {

                }
            }
        });

        // Returns true for every event, so the EditText's own touch handling does not run. Only
        // ACTION_DOWN toggles the drop-down and keypad.
        mSearchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return true;
                }
                // A second tap closes an open drop-down and hides the keypad. Otherwise the recent
                // list is shown in place of search results, and the keypad is opened.
                if (mSearchDropDown.getVisibility() == View.VISIBLE) {
                    mSearchDropDown.setVisibility(View.GONE);
                    Utils.hideKeypad(getActivity(), mSearchEdit);
                } else {
                    System.out.println("mSearchList" + mVisitList);
                    mSearchDropDown.setVisibility(View.VISIBLE);
                    mDropDownList.setVisibility(View.VISIBLE);
                    mSearchList.setVisibility(View.GONE);
                    Utils.showKeypad(getActivity(), mSearchEdit);
                }
                return true;
            }
        });
        // The filter icon opens FilterPageNew with "from" set to "HomeFragment".
        mPopularSearchLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FilterPageNew.class).putExtra("from", "HomeFragment"));
            }
        });
        Log.i("HomeFragment", " city " + PrefUtil.getData1("country", getActivity()));
        // The nomination lookup runs only for a stored user id while online. Offline, the
        // no-network layout is shown instead.
        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
            if (Utils.isOnline(getActivity())) {
                mNoNetwork.setVisibility(View.GONE);
                new GetNominatedResult().execute();
            } else {
                mNoNetwork.setVisibility(View.VISIBLE);
            }
        }
        System.out.println("country res : " + PrefUtil.getData1("country", getActivity()));
        // With a stored country, checkCityCountry gets the stored city and country as params[0]
        // and params[1]. It decides whether to load the categories or ask for a city. Without a
        // country, this method starts no category load.
        if (!TextUtils.isEmpty(PrefUtil.getData1("country", getActivity()))) {
            if (Utils.isOnline(getActivity())) {
                mNoNetwork.setVisibility(View.GONE);
                new checkCityCountry().execute(PrefUtil.getData1("city", getActivity()), PrefUtil.getData1("country", getActivity()));
            } else {
                mNoNetwork.setVisibility(View.VISIBLE);
            }
        } else {
            // Built only on the no-country branch; getNearby later reads its coordinates when
            // Utils.mFromNearBySearch is false.
            gps = new Gps(getActivity());
            if (Utils.isOnline(getActivity())) {
                mNoNetwork.setVisibility(View.GONE);
            } else {
                mNoNetwork.setVisibility(View.VISIBLE);
            }

        }

        // Retry starts the same feature grid and eight category loads as a city choice, using
        // whatever city the preferences hold. It does not run checkCityCountry again.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isOnline(getActivity())) {
                    mNoNetwork.setVisibility(View.GONE);
                    getAllLocalFeatures();
                    new GetNewInTown().execute(0);
                    new GetBestRestaurant().execute(0);
                    new GetPromotions().execute(0);
                    new GetdessertParlours().execute(0);
                    new GetLocalCiusine().execute(0);
                    new GetCoffeeTime().execute(0);
                    new GetNightLife().execute(0);
                    new GetBreakfastSpot().execute(0);
                } else
                    mNoNetwork.setVisibility(View.VISIBLE);
            }
        });

        // Logged-in users see the result dialog when the lookup returned "200", or the nomination
        // screen otherwise. Logged-out users go to LaunchActivity. The fav text below repeats this
        // logic.
        mNominate_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                    System.out.println("mNominatedCode res " + mNominatedCode);
                    if (mNominatedCode.equalsIgnoreCase("200")) {
                        showDalog();
                    } else {
                        Intent intent = new Intent(getActivity(), NominationDetailActivity.class);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getActivity(), LaunchActivity.class));
                }
            }
        });
        mFav_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity()))) {
                    System.out.println("mNominatedCode res " + mNominatedCode);
                    if (mNominatedCode.equalsIgnoreCase("200")) {
                        showDalog();
                    } else {
                        Intent intent = new Intent(getActivity(), NominationDetailActivity.class);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getActivity(), LaunchActivity.class));
                }
            }
        });

        // Opens SearchListing with an empty id and "from" set to "homefragmentNearby".
        txtNearbyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchListing.class).putExtra("id", "").putExtra("from", "homefragmentNearby"));
            }
        });

        // The label shows the stored city. A non-empty "citylocation" preference replaces it, and
        // with no city the "select location" string is used. Every value passes through
        // Utils.cityName.
        if (!TextUtils.isEmpty(PrefUtil.getData1("city", getActivity()))) {
            mCurrentLocation.setText(Utils.cityName(getActivity(), PrefUtil.getData1("city", getActivity())));
            if (!TextUtils.isEmpty(PrefUtil.getData1("citylocation", getActivity())))
                mCurrentLocation.setText(Utils.cityName(getActivity(), PrefUtil.getData1("citylocation", getActivity())));

        } else {
            mCurrentLocation.setText(Utils.cityName(getActivity(), getString(R.string.selectlocation)));
        }

        return view;
    }

    /**
     * Runs on RecentlyViewedList's background thread. It requests the user's activity of type
     * "viewed" with the given skip and the page size in limit. Each data element becomes one map
     * appended to mVisitList. An element without a "restaurant" object still adds an empty map.
     * Any failure is only printed, and the method returns true in every case.
     */
    private boolean getRestaurant(int mSkip) {
        String mUrl = "http://api.foodguide.example:3001/api/v1/user/" + PrefUtil.getData("user_id", getActivity()) + "/activity?type=viewed&skip=" + mSkip + "&limit=" + limit;
        try {
            // The GET carries the stored user id and login token. The response text must parse as
            // a JSON object, or the catch below ends the method with nothing added.
            JSONObject mObj = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeSearchList", " url " + mUrl + " \n" + mObj.toString());
            JSONArray mDataArray = mObj.getJSONArray("data");
            if (mDataArray.length() > 0) {
                for (int i = 0; i < mDataArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject index = mDataArray.getJSONObject(i);
                    if (index.has("restaurant")) {
                        JSONObject object = index.getJSONObject("restaurant");
                        map.put("name", object.getString("name"));
                        map.put("location", object.getString("location"));
                        // restaurantId comes from the outer element, not from the nested
                        // restaurant object. RecentAdapter passes it to RestaurantDetails.
                        map.put("restaurantId", index.getString("restaurantId"));
                        if (object.has("phone"))
                            map.put("phone", object.getString("phone"));
                        // The small image is stored only when "cimg" is present and not JSON null.
                        if (!object.isNull("cimg")) {
                            JSONObject cimg = object.getJSONObject("cimg");
                            map.put("img", cimg.getString("small"));
                        }
                    }
                    mVisitList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs on SearchAll's background thread. It clears mSearchArList first, so an earlier query's
     * results are gone even if this request fails. Only the query is URI-encoded. Each data
     * element maps group keys to arrays of {id, name}: for example {"k":[{"id":"7","name":"X"}]}
     * adds one map with id 7, name X and type k. It returns true only when http_code is "Success".
     */
    private boolean getSearchList(String pQuery) {
        mSearchArList.clear();
        if (!TextUtils.isEmpty(PrefUtil.getData1("city", getActivity())))
            mLocationStr = PrefUtil.getData1("city", getActivity());
        String mUrl = "http://api.foodguide.example:3001/api/v1/location?city=" + mLocationStr + "&searchTxt=" + Uri.encode(pQuery);
        System.out.println("url res :  " + mUrl);
        try {
            // Counts searches whose background work has begun. SearchAll compares it with input
            // before drawing.
            output++;
            JSONObject mpObj = new JSONObject(HttpUtil.apiGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            // Stores the server message in Utils.mResponse; SearchAll.onPostExecute sets it back
            // to "" after drawing.
            Utils.mResponse = mpObj.getString("message");
            try {
                Utils.mResponse = mpObj.getString("message");
                JSONArray mData = mpObj.getJSONArray("data");
                for (int i = 0; i < mData.length(); ++i) {
                    JSONObject index = mData.getJSONObject(i);
                    Iterator<String> keys = index.keys();

                    while (keys.hasNext()) {
                        currentKey = keys.next();
                        JSONArray array = index.getJSONArray(currentKey);
                        for (int pos = 0; pos < array.length(); pos++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject object = array.getJSONObject(pos);
                            map.put("id", object.getString("id"));
                            map.put("name", object.getString("name"));
                            map.put("type", currentKey);
                            mSearchArList.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A parse error in the inner block does not stop this check. Entries parsed before the
            // error stay in the list even when the method returns false.
            if (mpObj.getString("http_code").equals("Success")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows a dialog listing the given cities that cannot be cancelled, so the user must pick one.
     * The pick saves the city and country to preferences and reloads every category for that city.
     */
    private void showCityPopUp(final ArrayList<String> pCityArrayList) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.city_list, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(getString(R.string.popular_locations));
        dialogBuilder.setCancelable(false);

        listViewCity = (ListView) dialogView.findViewById(R.id.city_list_view);
        adapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, pCityArrayList);
        // Assign adapter to ListView
        listViewCity.setAdapter(adapter);
        alert = dialogBuilder.create();

        alert.show();
        listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alert.dismiss();

                // These Utils flags tell other screens that the city has changed and a location
                // was chosen by hand.
                Utils.mCityUpdated = true;
                Utils.mLoactionSelected = true;
                // location1 is stored as "<city> ,<country>", so picking "X" with mCountry "Y"
                // saves "X ,Y". citylocation and location are cleared, so the label shows the city
                // alone, and the category URLs drop their location parameter.
                PrefUtil.saveData1("location1", pCityArrayList.get(position) + " ," + mCountry, getActivity());
                PrefUtil.saveData1("country", mCountry, getActivity());
                PrefUtil.saveData1("city", pCityArrayList.get(position), getActivity());
                PrefUtil.saveData1("citylocation", "", getActivity());
                PrefUtil.saveData1("location", "", getActivity());
                mCurrentLocation.setText(Utils.cityName(getActivity(), pCityArrayList.get(position)));
                // The reload matches the retry button and the successful branch of
                // checkCityCountry. Offline, only the no-network layout is shown.
                if (Utils.isOnline(getActivity())) {
                    mNoNetwork.setVisibility(View.GONE);
                    getAllLocalFeatures();
                    new GetNewInTown().execute(0);
                    new GetBestRestaurant().execute(0);
                    new GetPromotions().execute(0);
                    new GetdessertParlours().execute(0);
                    new GetLocalCiusine().execute(0);
                    new GetCoffeeTime().execute(0);
                    new GetNightLife().execute(0);
                    new GetBreakfastSpot().execute(0);
                    alert.dismiss();
                } else
                    mNoNetwork.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Lays out the nearby list as a two-column grid. setHasFixedSize tells the RecyclerView that
     * its size does not depend on the adapter's contents.
     */
    private void popularRv() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mPopularRv.setLayoutManager(layoutManager);
        mPopularRv.setHasFixedSize(true);
    }

    /**
     * Inflates the quick-search template and inserts it at index 0 of mQuichSearchLay. The two row
     * containers are rotated 180 degrees about Y, and addQuickItem rotates each item's text and
     * image the same way. The two turns cancel on the content, so items read normally while their
     * placement in the row is mirrored. One item is then added for each entry of mQuickSearchList.
     */
    private void addQuickSearchItem() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        QuickSearchView = (ViewGroup) inflater.inflate(R.layout.quick_search_item, mQuichSearchLay, false);
        mQuickHorizontal1 = (ViewGroup) QuickSearchView.findViewById(R.id.horizontal1);
        mQuickHorizontal2 = (ViewGroup) QuickSearchView.findViewById(R.id.horizontal2);
        TextView mTitle = (TextView) QuickSearchView.findViewById(R.id.quick_search);
        mTitle.setTypeface(semiBoldTf);
        mQuickHorizontal1.setRotationY(180);
        mQuickHorizontal2.setRotationY(180);
        mQuichSearchLay.addView(QuickSearchView, 0);
        for (int i = 0; i < mQuickSearchList.size(); i++) {
            addQuickItem(mQuickSearchList.get(i), i);
        }
    }

    /**
     * Positions 0 to 2 go into the first row and 3 to 5 into the second; any higher position is
     * not drawn. Each item is inserted at index 0, so the item added last is first in child order.
     * Text and image clicks go to mClick.
     */
    private void addQuickItem(String title, int pCount) {
        if (pCount <= 2) {
            QuickSearchViewItem1 = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.quick_search_items, mQuickHorizontal1, false);
            TextView mTxtTitle = (TextView) QuickSearchViewItem1.findViewById(R.id.item_name);
            ImageView mImageView = (ImageView) QuickSearchViewItem1.findViewById(R.id.item_image);
            mTxtTitle.setTypeface(regularTf);
            mTxtTitle.setRotationY(180);
            mImageView.setRotationY(180);
            mImageView.setOnClickListener(mClick);
            mTxtTitle.setOnClickListener(mClick);
            try {
                mTxtTitle.setText(title);
                mTxtTitle.setTag("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mQuickHorizontal1.addView(QuickSearchViewItem1, 0);
        }
        if (pCount > 2) {
            if (pCount <= 5) {
                System.out.println("Count greater than 3: " + pCount);
                QuickSearchViewItem2 = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.quick_search_items, mQuickHorizontal2, false);
                TextView mTxtTitle = (TextView) QuickSearchViewItem2.findViewById(R.id.item_name);
                ImageView mImageView = (ImageView) QuickSearchViewItem2.findViewById(R.id.item_image);
                mTxtTitle.setTypeface(regularTf);
                mTxtTitle.setRotationY(180);
                mImageView.setRotationY(180);
                mImageView.setOnClickListener(mClick);
                mTxtTitle.setOnClickListener(mClick);
                try {
                    mTxtTitle.setText(title);
                    mTxtTitle.setTag("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mQuickHorizontal2.addView(QuickSearchViewItem2, 0);
            }
        }
    }

    /**
     * Compares the tapped view's tag with the "_id" of each best-restaurant entry and opens
     * RestaurantDetails with the tag as id. Every matching entry starts one activity. A view
     * without a tag makes getTag().toString() throw, and the exception is only printed.
     * fetchMealsData sets each tile's tag to its entry's "_id".
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("View Tag:" + v.getTag());
            try {
                System.out.println("View Tag:" + v.getTag().toString());
                for (int i = 0; i < mBestResArList.size(); i++) {
                    if (v.getTag().toString().equalsIgnoreCase(mBestResArList.get(i).get("_id"))) {
                        startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", v.getTag().toString()));
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same matching as mClick, against the dessert list; fetchMealsData attaches it to tiles of
     * the dessert section.
     */
    View.OnClickListener mDesertClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                System.out.println("View Tag:" + v.getTag().toString());
                for (int i = 0; i < mDessertArList.size(); i++) {
                    if (v.getTag().toString().equalsIgnoreCase(mDessertArList.get(i).get("_id"))) {
                        startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", v.getTag().toString()));
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * getPromotions stores the restaurant id under "_id", so a matching promotion tile opens the
     * restaurant, not the promotion.
     */
    View.OnClickListener mPromotionclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                System.out.println("View Tag:" + v.getTag().toString());
                for (int i = 0; i < mPromotionList.size(); i++) {
                    if (v.getTag().toString().equalsIgnoreCase(mPromotionList.get(i).get("_id"))) {
                        startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", v.getTag().toString()));
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same tag matching, against the local-cuisine list.
     */
    View.OnClickListener mLocalCuisineClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                System.out.println("View Tag:" + v.getTag().toString());
                for (int i = 0; i < mLocalCuisinetArList.size(); i++) {
                    if (v.getTag().toString().equalsIgnoreCase(mLocalCuisinetArList.get(i).get("_id"))) {
                        startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", v.getTag().toString()));
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same tag matching, against the coffee list.
     */
    View.OnClickListener mCoffeeTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                System.out.println("View Tag:" + v.getTag().toString());
                for (int i = 0; i < mCoffeeTimeArList.size(); i++) {
                    if (v.getTag().toString().equalsIgnoreCase(mCoffeeTimeArList.get(i).get("_id"))) {
                        startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", v.getTag().toString()));
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same tag matching, against the nightlife list.
     */
    View.OnClickListener mNightLifeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                System.out.println("View Tag:" + v.getTag().toString());
                for (int i = 0; i < mNightLifeArList.size(); i++) {
                    if (v.getTag().toString().equalsIgnoreCase(mNightLifeArList.get(i).get("_id"))) {
                        startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", v.getTag().toString()));
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same tag matching, against the breakfast list.
     */
    View.OnClickListener mBreakfastSpotClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                System.out.println("View Tag:" + v.getTag().toString());
                for (int i = 0; i < mBreakeFastSpotArList.size(); i++) {
                    if (v.getTag().toString().equalsIgnoreCase(mBreakeFastSpotArList.get(i).get("_id"))) {
                        startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", v.getTag().toString()));
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same tag matching, against the new-in-town list. The tag is read inside the loop, so with an
     * empty list a missing tag does nothing.
     */
    View.OnClickListener mNewInTownClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                for (int i = 0; i < mNewInTownList.size(); i++) {
                    System.out.println("View Tag:" + v.getTag().toString() + "mNEwInlist  :" + mNewInTownList.get(i).get("_id"));
                    if (v.getTag().toString().equalsIgnoreCase(mNewInTownList.get(i).get("_id"))) {
                        startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", v.getTag().toString()));
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Inflates one section template into pLay at index 0 and stores its row containers and
     * see-more layout in fields. The fetchMealsData calls below read those fields, so a section's
     * tiles must be added before the next section is built. All calls come from onPostExecute on
     * the main thread, so they never overlap. Any exception is swallowed and can leave a
     * half-built section.
     */
    private void addMealsItem(final ArrayList<HashMap<String, String>> mMealsList, final ViewGroup pLay, final String title) {
        try {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            mMealView = (ViewGroup) inflater.inflate(R.layout.go_out_for_meal, pLay, false);
            mMealHorizontal1 = (ViewGroup) mMealView.findViewById(R.id.horizontal1);
            mMealHorizontal2 = (ViewGroup) mMealView.findViewById(R.id.horizontal2);
            mSeemoreLay = (LinearLayout) mMealView.findViewById(R.id.seemoreLay);
            mSeemoreLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch is chosen by comparing the title with the same string resources
                    // the tasks pass in. Each branch writes a filter into static Utils fields that
                    // SearchListing reads, then starts the listing.
                    if (title.equals(getString(R.string.out_meal))) {
                        Intent intent = new Intent(getActivity(), FilterPageNew.class);
                        startActivity(intent);
                    } else if (title.equals(getString(R.string.promotion))) {
                        Utils.mCusineId = "";
                        Utils.mPromotions = "Promotions";
                        Intent intent = new Intent(getActivity(), SearchListing.class);
                        startActivity(intent);
                    } else if (title.equals(getString(R.string.breakfast_spots))) {
                        /* breakfast spot */

                        if (Utils.mFeaturesSelect.size() > 0)
                            Utils.mFeaturesSelect.clear();
                        // The breakfast branch first clears the shared feature selection, so only
                        // this single fixed feature id is sent.
                        Utils.mCusineId = "";
                        Utils.mFeaturesSelect.add("58271d2788c3ff5d0518c465");
                        Intent intent = new Intent(getActivity(), SearchListing.class);
                        startActivity(intent);
                    } else if (title.equals(getString(R.string.nightlife_spots))) {
                        /* Night life spot */
                        if (Utils.mFeaturesSelect.size() > 0)
                            Utils.mFeaturesSelect.clear();
                        // The nightlife branch also marks the listing with "from" set to
                        // "nightLifeSpot". It does not reset Utils.mCusineId, so that value stays
                        // from any earlier choice.
                        Utils.mFeaturesSelect.add("58271d6388c3ff5d0518c46a");
                        Intent intent = new Intent(getActivity(), SearchListing.class);
                        intent.putExtra("from", "nightLifeSpot");
                        startActivity(intent);
                        System.out.println("nightLifeSpotclicked from nightlife");
                    } else if (title.equals(getString(R.string.coffee_time))) {
                        // The coffee and local-cuisine branches differ only in the fixed cuisine
                        // id they store.
                        Utils.mCusineId = "582af7403662f17471dfbf84";
                        Intent intent = new Intent(getActivity(), SearchListing.class);
                        startActivity(intent);
                    } else if (title.equals(getString(R.string.local_cuisine))) {
                        Utils.mCusineId = "582af7ab3662f17471dfbf99";
                        Intent intent = new Intent(getActivity(), SearchListing.class);
                        startActivity(intent);
                    } else if (title.equals(getString(R.string.desert_parlour))) {
                        Utils.mCusineId = "";
                        // The dessert branch adds an establishment type to the shared Utils
                        // selection instead of setting a cuisine.
                        Utils.mEstablishSelect.add("Dessert Parlor");
                        Intent intent = new Intent(getActivity(), SearchListing.class);
                        startActivity(intent);
                    } else if (title.equals(getString(R.string.newintown))) {
                        Utils.mCusineId = "";
                        Intent intent = new Intent(getActivity(), SearchListing.class);
                        intent.putExtra("from", "newInTown");
                        startActivity(intent);
                    }
                }
            });
            TextView mTitle = (TextView) mMealView.findViewById(R.id.out_meal);
            mTitle.setTypeface(semiBoldTf);
            mTitle.setText(title);
            pLay.addView(mMealView, 0);
            System.out.println("mBestResArList " + mMealsList.size());
            // Two or more entries show the section's see-more link; one entry hides it.
            if (mMealsList.size() >= 2) {
                mSeemoreLay.setVisibility(View.VISIBLE);
            } else {
                mSeemoreLay.setVisibility(View.GONE);
            }
            // Calls fetchMealsData for every entry, but that method draws only positions 0 to 4. A
            // six-entry best list therefore shows five tiles.
            for (int i = 0; i < mMealsList.size(); i++) {
                fetchMealsData(mMealsList, i, title);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Inflates one tile into mMealHorizontal1, which the latest addMealsItem call set. It fills
     * the name, location and image through Utils.imageLoader. Tiles are inserted at index 0, so a
     * list [A, B, C] ends up in child order C, B, A. The section title decides the click listener
     * and whether the discount badge is shown.
     */
    private void fetchMealsData(final ArrayList<HashMap<String, String>> mMealsList, int pCount, String title) {
        if (pCount <= 4) {
            mMealViewItem1 = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.meal_item, mMealHorizontal1, false);
            TextView mResName = (TextView) mMealViewItem1.findViewById(R.id.restaurant_name);
            TextView mLoc = (TextView) mMealViewItem1.findViewById(R.id.location);
            TextView mTime = (TextView) mMealViewItem1.findViewById(R.id.trending);
            TextView percentage = (TextView) mMealViewItem1.findViewById(R.id.percentage);
            LinearLayout percentageLay = (LinearLayout) mMealViewItem1.findViewById(R.id.percentage_lay);
            ImageView mImage = (ImageView) mMealViewItem1.findViewById(R.id.restaurant_image);
            mResName.setTypeface(semiBoldTf);
            mLoc.setTypeface(regularTf);
            mTime.setTypeface(regularTf);
            try {
                mResName.setText(mMealsList.get(pCount).get("name"));
                mResName.setTag("id");
                mLoc.setText(mMealsList.get(pCount).get("location"));
                Utils.imageLoader.displayImage(mMealsList.get(pCount).get("resta_image"), mImage, Utils.options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tile's tag is the entry's "_id"; the click listeners compare it to find the
            // restaurant to open.
            mMealViewItem1.setTag(mMealsList.get(pCount).get("_id"));
            System.out.println("title " + title);
            if (title.equalsIgnoreCase(getString(R.string.out_meal))) {
                percentageLay.setVisibility(View.GONE);
                mMealViewItem1.setOnClickListener(mClick);
            } else if (title.equals(getString(R.string.promotion))) {
                // Only promotion tiles show the badge, as the discount text plus "%", so "20"
                // becomes "20%".
                percentage.setText(mMealsList.get(pCount).get("discount") + "%");
                percentageLay.setVisibility(View.VISIBLE);
                mMealViewItem1.setOnClickListener(mPromotionclick);
            } else if (title.equalsIgnoreCase(getString(R.string.desert_parlour))) {
                percentageLay.setVisibility(View.GONE);
                mMealViewItem1.setOnClickListener(mDesertClick);
            } else if (title.equalsIgnoreCase(getString(R.string.local_cuisine))) {
                percentageLay.setVisibility(View.GONE);
                mMealViewItem1.setOnClickListener(mLocalCuisineClick);
            } else if (title.equalsIgnoreCase(getString(R.string.coffee_time))) {
                percentageLay.setVisibility(View.GONE);
                mMealViewItem1.setOnClickListener(mCoffeeTimeClick);
            } else if (title.equalsIgnoreCase(getString(R.string.nightlife_spots))) {
                percentageLay.setVisibility(View.GONE);
                mMealViewItem1.setOnClickListener(mNightLifeClick);
            } else if (title.equalsIgnoreCase(getString(R.string.breakfast_spots))) {
                percentageLay.setVisibility(View.GONE);
                mMealViewItem1.setOnClickListener(mBreakfastSpotClick);
            } else if (title.equalsIgnoreCase(getString(R.string.newintown))) {
                percentageLay.setVisibility(View.GONE);
                mMealViewItem1.setOnClickListener(mNewInTownClick);
            }
            mMealHorizontal1.addView(mMealViewItem1, 0);
            Log.i("Home", " <2 true" + pCount);
        }
    }

    /**
     * Runs one live search. onPreExecute counts the start in input, and the background step calls
     * getSearchList, which counts its own start in output. Results are drawn only when the two
     * counts match, so a search that finishes after a newer one has started is dropped. With tasks
     * run one after another, as execute() does by default: after searches 1 and 2 start, input is
     * 2. Search 1 finishes with output at 1 and is skipped. Search 2 finishes with output at 2 and
     * is drawn.
     */
    private class SearchAll extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDropDownProgress.setVisibility(View.VISIBLE);
            mDropDownList.setVisibility(View.GONE);
            mNoDataDropDown.setVisibility(View.GONE);
            input++;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return getSearchList(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (input == output) {
                try {
                    mSearchList.setVisibility(View.VISIBLE);
                    mDropDownProgress.setVisibility(View.GONE);
                    // Also stops the main overlay's spinner, which other loads may be using.
                    mProgressView.stop();
                    if (mSearchArList.size() > 0) {
                        mSearchList.setVisibility(View.VISIBLE);
                        mNoDataDropDown.setVisibility(View.GONE);
                        // Each drawn search builds a new adapter over the shared mSearchArList.
                        mListAdapter = new SearchListAdapter(getActivity(), mSearchArList);
                        mSearchList.setAdapter(mListAdapter);
                    } else {
                        // With no results the list area stays visible and the no-data text is
                        // shown.
                        mSearchList.setVisibility(View.VISIBLE);
                        mNoDataDropDown.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {
                    mDropDownProgress.setVisibility(View.GONE);
                }
                // Runs only when results are drawn. A dropped search leaves Utils.mResponse as
                // getSearchList set it.
                Utils.mResponse = "";
            }
        }
    }

    /**
     * Each category task below follows the same order. onPreExecute marks loading, clears its list
     * and shows the shared overlay. doInBackground fills the list. onPostExecute shows the section
     * with tiles or hides it, then hides the overlay. The overlay is shared, so the first task to
     * finish hides it while the others may still be loading.
     */
    private class GetPromotions extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = true;
            mLoadingFinished = false;
            mPromotionList.clear();
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getPromotions(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // An empty list hides the whole promotion section, including its title.
                if (mPromotionList.size() > 0) {
                    mPromotionLay.setVisibility(View.VISIBLE);
                    addMealsItem(mPromotionList, mPromotionLay, getString(R.string.promotion));
                    mCoffeeSeemore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.mCusineId = "582af7403662f17471dfbf84";
                            Intent intent = new Intent(getActivity(), SearchListing.class);
                            startActivity(intent);
                        }
                    });
                } else
                    mPromotionLay.setVisibility(View.GONE);
                hideProgressBar();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fills the best-restaurant section with the out_meal title; its see-more text opens
     * FilterPageNew.
     */
    private class GetBestRestaurant extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = true;
            mLoadingFinished = false;
            mBestResArList.clear();
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getBestRestaurant(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (mBestResArList.size() > 0) {
                    mMealItemLay.setVisibility(View.VISIBLE);
                    addMealsItem(mBestResArList, mMealItemLay, getString(R.string.out_meal));
                    mSeeMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FilterPageNew.class);
                            startActivity(intent);
                        }
                    });
                } else
                    mMealItemLay.setVisibility(View.GONE);
                hideProgressBar();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Local-cuisine section; its see-more text sets a fixed cuisine id before opening the listing.
     */
    private class GetLocalCiusine extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = true;
            mLoadingFinished = false;
            mLocalCuisinetArList.clear();
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getLocalCiusine(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (mLocalCuisinetArList.size() > 0) {
                    System.out.println("mLocalCuisinetArList" + mLocalCuisinetArList.size());
                    mLocalCiusineLay.setVisibility(View.VISIBLE);
                    addMealsItem(mLocalCuisinetArList, mLocalCiusineLay, getString(R.string.local_cuisine));
                    mLocalSeemore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.mCusineId = "582af7ab3662f17471dfbf99";
                            Intent intent = new Intent(getActivity(), SearchListing.class);
                            startActivity(intent);
                        }
                    });
                } else
                    mLocalCiusineLay.setVisibility(View.GONE);
                hideProgressBar();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Coffee section; its see-more text sets the fixed coffee cuisine id before opening the
     * listing.
     */
    private class GetCoffeeTime extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = true;
            mLoadingFinished = false;
            mCoffeeTimeArList.clear();
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getCoffeeTime(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (mCoffeeTimeArList.size() > 0) {
                    mCoffeeTimeLay.setVisibility(View.VISIBLE);
                    addMealsItem(mCoffeeTimeArList, mCoffeeTimeLay, getString(R.string.coffee_time));
                    mCoffeeSeemore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.mCusineId = "582af7403662f17471dfbf84";
                            Intent intent = new Intent(getActivity(), SearchListing.class);
                            startActivity(intent);
                        }
                    });
                } else
                    mCoffeeTimeLay.setVisibility(View.GONE);
                hideProgressBar();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Nightlife section. Only the section's own see-more layout gets a listener, from
     * addMealsItem. Errors here are printed, not swallowed.
     */
    private class GetNightLife extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = true;
            mLoadingFinished = false;
            mNightLifeArList.clear();
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getNightLife(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            System.out.println("mNightLifeArList size" + mNightLifeArList.size());
            try {
                if (mNightLifeArList.size() > 0) {
                    mNightLifeLay.setVisibility(View.VISIBLE);
                    addMealsItem(mNightLifeArList, mNightLifeLay, getString(R.string.nightlife_spots));
                } else
                    mNightLifeLay.setVisibility(View.GONE);
                hideProgressBar();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Breakfast section; its see-more text sets the same single-feature filter as the breakfast
     * branch in addMealsItem.
     */
    private class GetBreakfastSpot extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = true;
            mLoadingFinished = false;
            mBreakeFastSpotArList.clear();
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getBreakfastSpot(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (mBreakeFastSpotArList.size() > 0) {
                    mBreakfastLay.setVisibility(View.VISIBLE);
                    addMealsItem(mBreakeFastSpotArList, mBreakfastLay, getString(R.string.breakfast_spots));
                    mBreakFastSeemore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            /* breakfast spot */

                            if (Utils.mFeaturesSelect.size() > 0)
                                Utils.mFeaturesSelect.clear();
                            Utils.mCusineId = "";
                            Utils.mFeaturesSelect.add("58271d2788c3ff5d0518c465");
                            Intent intent = new Intent(getActivity(), SearchListing.class);
                            startActivity(intent);
                        }
                    });
                } else
                    mBreakfastLay.setVisibility(View.GONE);
                hideProgressBar();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * New-in-town section; its see-more text clears the cuisine filter and marks the listing with
     * "from" set to "newInTown".
     */
    private class GetNewInTown extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = true;
            mLoadingFinished = false;
            mNewInTownList.clear();
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getNewinTown(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (mNewInTownList.size() > 0) {
                    mNewInTownLay.setVisibility(View.VISIBLE);
                    addMealsItem(mNewInTownList, mNewInTownLay, getString(R.string.newintown));
                    mNewinTownSeemore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.mCusineId = "";
                            Intent intent = new Intent(getActivity(), SearchListing.class);
                            intent.putExtra("from", "newInTown");
                            startActivity(intent);
                        }
                    });
                } else
                    mNewInTownLay.setVisibility(View.GONE);
                hideProgressBar();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Dessert section; its see-more text adds the dessert establishment type, like the dessert
     * branch in addMealsItem.
     */
    private class GetdessertParlours extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = true;
            mLoadingFinished = false;
            mDessertArList.clear();
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getdessertParlours(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (mDessertArList.size() > 0) {
                    mDesertLay.setVisibility(View.VISIBLE);
                    addMealsItem(mDessertArList, mDesertLay, getString(R.string.desert_parlour));
                    mDessertSeemore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.mCusineId = "";
                            Utils.mEstablishSelect.add("Dessert Parlor");
                            Intent intent = new Intent(getActivity(), SearchListing.class);
                            startActivity(intent);
                        }
                    });
                } else
                    mDesertLay.setVisibility(View.GONE);
                hideProgressBar();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Loads the nearby list. Unless Utils.mFromNearBySearch is set, onPreExecute creates a new
     * Gps, because getNearby then measures distances from its position. getNearby asks for two
     * results, so the see-more layout is shown only when both come back. The list is then sorted
     * nearest first by mSortByDistance.
     */
    private class GetNearbyList extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = true;
            mLoadingFinished = false;
            System.out.println("gps gps");
            if (!Utils.mFromNearBySearch)
                gps = new Gps(getActivity());
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getNearby(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mNearbyArList.size() > 0) {
                if (mNearbyArList.size() == 2)
                    mNEarby_SeemoreLay.setVisibility(View.VISIBLE);
                else
                    mNEarby_SeemoreLay.setVisibility(View.GONE);
                System.out.println("mNearbyArList " + mNearbyArList.size());
                mPopularLay.setVisibility(View.VISIBLE);
                PopularNearbyAdapter mNearbyAdapter = new PopularNearbyAdapter(getActivity(), mNearbyArList);
                mPopularRv.setAdapter(mNearbyAdapter);
                mSortByDistance();
            } else
                mPopularLay.setVisibility(View.GONE);
            hideProgressBar();
        }

    }

    /**
     * Builds four fixed shortcuts on the main thread without any request; only Delivery carries a
     * non-empty id. The "icon" strings are stored but not used for drawing: fetchFeaturesData
     * takes each icon from mFeatures by position. The rows are then added to mFeatureLayParent.
     */
    void getAllLocalFeatures() {
        if (mFeatureList.size() > 0)
            mFeatureList.clear();
        String[] title = new String[]{"Book Table", "Nearby", "Delivery", "Promotions"};
        String[] id = new String[]{"", "", "58271de588c3ff5d0518c470", ""};
        String[] icon = new String[]{"R.drawable.ic_table_book", "R.drawable.nearby_svg", "R.drawable.delivery_food_svg", "R.drawable.promotion_svg"};
        for (int pCount = 0; pCount < title.length; pCount++) {
            HashMap<String, String> mFiltersAr = new HashMap<>();
            mFiltersAr.put("id", id[pCount]);
            mFiltersAr.put("name", title[pCount]);
            mFiltersAr.put("icon", icon[pCount]);
            mFeatureList.add(mFiltersAr);
        }

        if (mFeatureList.size() > 0) {
            mQuickLay.setVisibility(View.VISIBLE);
            addFeaturesItems(mFeatureList);
        } else {
            mQuickLay.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches tags for the stored city, with spaces turned into %20, and a limit of 6. Each tag
     * adds a map of id, name and small icon to mFeatureList and its id to mFeaturesSelect. An
     * http_code of "400" sets mLoadingFinished. Every failure is only printed, and the method
     * returns true.
     */
    private boolean getAllFeatures(int pCount) {
        try {
            String mUrl = "http://api.foodguide.example:3001/api/v1/location/web/tag?type=1&city=" + PrefUtil.getData1("city", getActivity()).trim().replace(" ", "%20") + "&limit=6";
            Log.i("HomeFragment", "All Features input  url " + mUrl);
            JSONObject object = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "All Features responce  url " + mUrl + "\n" + object.toString());

            if (object.getString("http_code").equals("400"))
                mLoadingFinished = true;
            try {
                Utils.mResponse = object.getString("message");
                if (object.has("data")) {
                    JSONArray mData = object.getJSONArray("data");
                    if (mData.length() > 0) {
                        for (int i = 0; i < mData.length(); i++) {
                            JSONObject index = mData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", index.getString("id"));
                            map.put("name", index.getString("name"));
                            if (index.has("img")) {
                                if (!index.isNull("img")) {
                                    JSONObject img = index.getJSONObject("img");
                                    map.put("icon", img.getString("small"));
                                }
                            }
                            mFeatureList.add(map);
                            mFeaturesSelect.add(index.getString("id"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Puts the items two per horizontal row, each row with weightSum 2. With 4 items: item 0
     * starts a row, item 1 completes it and the row is attached, and items 2 and 3 do the same.
     * With 3 items, item 2 starts a new row as the last item of an odd-sized list, so isOdd is set
     * and the row is attached holding one item. Exceptions end the loop silently.
     */
    private void addFeaturesItems(final ArrayList<HashMap<String, String>> pArList) {
        LinearLayout mHorLay = null;
        try {
            for (int i = 0; i < pArList.size(); i++) {
                mAddingCount++;
                if (mAddingCount == 1) {
                    mHorLay = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mHorLay.setOrientation(LinearLayout.HORIZONTAL);
                    mHorLay.setWeightSum(2);
                    mHorLay.setLayoutParams(layPar);
                    if (pArList.size() - 1 == i) {
                        if (pArList.size() % 2 == 0) {
                            isOdd = false;
                        } else {
                            isOdd = true;
                        }
                    }
                }
                fetchFeaturesData(pArList, mAddingCount, mHorLay, isOdd, i);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Icons are chosen by position, so this array must keep the same order and length as the
     * titles in getAllLocalFeatures. An extra title would throw, and fetchFeaturesData's empty
     * catch would hide the error.
     */
    int[] mFeatures = new int[]{R.drawable.ic_table_book, R.drawable.nearby_svg, R.drawable.delivery_food_svg, R.drawable.promotion_svg};

    /**
     * Inflates one shortcut and adds its breakfast_laynew view to the current row. The view's tag
     * is the entry's name, read later by mFeatureClick. When the row holds two items, or this is a
     * one-item final row, the row is attached to mFeatureLayParent and mAddingCount goes back to
     * 0.
     */
    private void fetchFeaturesData(final ArrayList<HashMap<String, String>> pArList, int pCount, LinearLayout pHorLay,
                                   boolean pIsOdd, int pPosition) {
        System.out.println("mFeatureList" + pArList);
        ViewGroup featureItem = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.home_eat_itemnew, pHorLay, false);
        LinearLayout break_fast = (LinearLayout) featureItem.findViewById(R.id.breakfast_laynew);
        pHorLay.addView(break_fast);
        try {
            mFeatureName = (TextView) break_fast.findViewById(R.id.item_text_1);
            mFeatureIcon = (ImageView) break_fast.findViewById(R.id.item_icon_1);
            mFeatureName.setText(pArList.get(pPosition).get("name"));
            System.out.println(pArList.get(pPosition).get("icon"));
            mFeatureIcon.setImageResource(mFeatures[pPosition]);
            break_fast.setTag(pArList.get(pPosition).get("name"));
            break_fast.setOnClickListener(mFeatureClick);
            if (pCount == 2 || pIsOdd) {
                mFeatureLayParent.addView(pHorLay);
                mAddingCount = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * "Promotions" does not depend on the loop index, so it acts on the first pass: it sets
     * Utils.mFeedFrom and sends a local "refresh" broadcast for listeners elsewhere. Any other tag
     * is matched by name against mFeatureList. Delivery and Book Table also set
     * Utils.mFeatureClickBtn. The match opens SearchListing with the entry's id and "from" set to
     * "homefragment". With an empty mFeatureList nothing happens.
     */
    View.OnClickListener mFeatureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("promotion" + v.getTag().toString());
            for (int i = 0; i < mFeatureList.size(); i++) {
                if (v.getTag().toString().equalsIgnoreCase("" + "Promotions")) {
                    Utils.mFeedFrom = "Home";
                    Intent mIntent = new Intent("refresh");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);
                    break;
                } else {
                    if (v.getTag().toString().equalsIgnoreCase(mFeatureList.get(i).get("name"))) {
                        if (v.getTag().toString().equalsIgnoreCase("Delivery")) {
                            Utils.mFeatureClickBtn = "Delivery";
                        }
                        if (v.getTag().toString().equalsIgnoreCase("Book Table")) {
                            Utils.mFeatureClickBtn = "Book Table";
                        }
                        startActivity(new Intent(getActivity(), SearchListing.class).putExtra("id", mFeatureList.get(i).get("id")).putExtra("from", "homefragment"));
                        break;
                    }
                }
            }
        }
    };

    /**
     * Asks the server whether the city and country exist. Any message except "No record Found!"
     * must come with a data object, whose city and country go into the fields. When its "loc"
     * array is present, index 0 becomes Utils.mLatitude and index 1 Utils.mLongitude. Any
     * exception, from the network or from parsing, returns false, and checkCityCountry shows that
     * as no network.
     */
    private boolean getCityCountry(String city, String country) {
        try {
            String mUrl = "http://api.foodguide.example:3001/api/v1/location/exist?city=" + city + "&country=" + country;
            JSONObject mObj = new JSONObject(HttpUtil.apiGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "getCityCountry response " + mUrl + "\n" + mObj.toString());

            mMessage = mObj.getString("message");
            System.out.println("mMessage   " + mMessage);
            if (!mMessage.equalsIgnoreCase("No record Found!")) {
                JSONObject mDataObj = mObj.getJSONObject("data");
                mCityCheck = mDataObj.getString("city");
                mCountry = mDataObj.getString("country");
                if (!mDataObj.isNull("loc")) {
                    JSONArray mlocary = mDataObj.getJSONArray("loc");
                    System.out.println("mlocary " + mlocary);
                    Utils.mLatitude = Double.valueOf(mlocary.get(0).toString());
                    Utils.mLongitude = Double.valueOf(mlocary.get(1).toString());
                }
                System.out.println("Utils.mLatitude home " + Utils.mLatitude + "    Utils.mLongitude   " + Utils.mLongitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    /**
     * Appends every string in the response's data array to mCityArrayList without clearing it
     * first. Failures are printed or swallowed, and the method returns true in every case, so
     * getCity decides only by the list size.
     */
    private boolean getCityList(String country) {
        try {
            String mUrl = "http://api.foodguide.example:3001/api/v1/city?country=" + country;
            JSONObject mObj = new JSONObject(HttpUtil.apiGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "Country list response " + mUrl + "\n" + mObj.toString());
            JSONArray mDataArr = mObj.getJSONArray("data");
            for (int i = 0; i < mDataArr.length(); i++) {
                mCityArrayList.add(mDataArr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Loads the city list for one country. The popup opens only when at least one city exists;
     * otherwise the no-result layout is shown.
     */
    private class getCity extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return getCityList(params[0]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressBar();
            System.out.println("mCityArrayList .si" + mCityArrayList.size());
            if (mCityArrayList.size() > 0) {
                noResultLay.setVisibility(View.GONE);
                System.out.println("mCityArrayList .else " + mCityArrayList.size());
                showCityPopUp(mCityArrayList);
            } else
                noResultLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs getCityCountry, then branches on its result. A failure shows the no-network layout. "No
     * record Found!" asks for a city in a fixed default country. "Already Exist!" either asks for
     * a city, when the city is missing, or saves city and country and starts every category load.
     */
    private class checkCityCountry extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
            mNoNetwork.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return getCityCountry(params[0], params[1]);
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                System.out.println("mCityArrayList .mMessage :" + mMessage);
                if (!result) {
                    hideProgressBar();
                    mNoNetwork.setVisibility(View.VISIBLE);
                } else if (mMessage.equalsIgnoreCase("No record Found!")) {
                    /** Default COuntry NAME **/
                    mCountry = "Myanmar (Burma)";
                    // The picker lists the default country's cities. The overlay shown in
                    // onPreExecute stays up until getCity's onPostExecute hides it.
                    new getCity().execute(mCountry);
                } else if (mMessage.equalsIgnoreCase("Already Exist!")) {
                    // org.json's getString returns the text "null" for a JSON null, so this
                    // catches a country that exists without a city. The user then picks a city in
                    // that country.
                    if (mCityCheck.equalsIgnoreCase("null")) {
                        new getCity().execute(mCountry);
                    } else {
                        // Saves the confirmed city and country in the same "<city> ,<country>"
                        // form that showCityPopUp uses. The category URLs and the location label
                        // read these preferences.
                        PrefUtil.saveData1("location1", mCityCheck + " ," + mCountry, getActivity());
                        PrefUtil.saveData1("country", mCountry, getActivity());
                        PrefUtil.saveData1("city", mCityCheck, getActivity());

                        if (Utils.isOnline(getActivity())) {
                            mNoNetwork.setVisibility(View.GONE);
                            noResultLay.setVisibility(View.GONE);
                            getAllLocalFeatures();
                            new GetNewInTown().execute(0);
                            new GetBestRestaurant().execute(0);
                            new GetPromotions().execute(0);
                            new GetdessertParlours().execute(0);
                            new GetLocalCiusine().execute(0);
                            new GetCoffeeTime().execute(0);
                            new GetNightLife().execute(0);
                            new GetBreakfastSpot().execute(0);
                        } else
                            mNoNetwork.setVisibility(View.VISIBLE);
                    }
                }
                // Cleared on every branch that does not throw, so stale server messages do not
                // reach other screens.
                Utils.mResponse = "";
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Copies the nearby entries into the scratch list, sorts it with DistanceComparator and copies
     * the entries back. mNearbyArList ends up ordered by distance, nearest first. Distances such
     * as "3.5 " and "0.8 " parse despite the trailing space, since Double.valueOf ignores
     * surrounding whitespace, so "0.8 " sorts first.
     */
    private void mSortByDistance() {
        if (mDistacneSortList != null) {
            mDistacneSortList.clear();
        }
        mDistacneSortList.addAll(mNearbyArList);
        Collections.sort(mDistacneSortList, new DistanceComparator());
        if (mNearbyArList != null) {
            mNearbyArList.clear();
        }
        mNearbyArList.addAll(mDistacneSortList);
    }

    /**
     * Clears the list, sets the static mLimit to 2 and POSTs a filter body. The body leaves every
     * filter empty and sends the "near_city" preference and the bookmark ids when
     * Utils.mBookmarked is set. It sends the Utils coordinates only when they are non-zero. This
     * call uses Utils.mUserID and Utils.mSessionID, not the stored preferences used by the GET
     * requests. Every failure is only printed, and the method returns true.
     */
    private boolean getNearby(int pSkip) {
        mNearbyArList.clear();
        mLimit = 2;
        try {
            String mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/filters/mobile?skip=" + pSkip + "&limit=" + mLimit;
            JSONObject mInputObj = new JSONObject();
            mLocation = Utils.mLocation;
            mInputObj.put("location", "");
            mInputObj.put("city", PrefUtil.getData1("near_city", getActivity()));
            if (!TextUtils.isEmpty(PrefUtil.getData("user_id", getActivity())))
                mInputObj.put("userId", PrefUtil.getData("user_id", getActivity()));

            mInputObj.put("features", new JSONArray());
            mInputObj.put("cuisines", new JSONArray());
            mInputObj.put("tags", new JSONArray());
            mInputObj.put("etype", new JSONArray());
            mInputObj.put("dishes", "");
            mInputObj.put("ratings", 0);
            mInputObj.put("status", false);
            mInputObj.put("myanmoremember", "");
            mInputObj.put("visaoffers", "");
            mInputObj.put("promotions", "");
            if (Utils.mLatitude != 0)
                mInputObj.put("latitude", Utils.mLatitude);
            if (Utils.mLongitude != 0)
                mInputObj.put("longitude", Utils.mLongitude);
            mInputObj.put("sortByratings", "");

            JSONArray mArr = new JSONArray();
            if (Utils.mBookmarked) {
                for (int i = 0; i < Utils.mBookmarkIds.size(); i++) {
                    // Bookmark ids are copied in order, so the JSON array index matches the
                    // position in Utils.mBookmarkIds.
                    mArr.put(i, Utils.mBookmarkIds.get(i));
                }
            }
            mInputObj.put("bookmark", mArr);
            mInputObj.put("skip", pSkip);
            mInputObj.put("limit", mLimit);
            mInputObj.put("cost", "");
            mInputObj.put("avgCost", "");
            Log.i("HomeFragment", "Search input url " + mUrl + "\n" + mInputObj.toString());
            try {
                JSONObject mObj = new JSONObject(HttpUtil.apiPOSTResponse(mUrl, mInputObj.toString(), Utils.mUserID, Utils.mSessionID));
                Log.i("HomeFragment", "Search responce " + mObj.toString());
                // An http_code of "400" sets mLoadingFinished, as in the other loaders.
                if (mObj.getString("http_code").equals("400"))
                    mLoadingFinished = true;
                try {
                    Utils.mResponse = mObj.getString("message");
                    if (mObj.has("data")) {
                        JSONArray mData = mObj.getJSONArray("data");
                        if (mData.length() > 0) {
                            for (int i = 0; i < mData.length(); i++) {
                                JSONObject index = mData.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("_id", index.getString("_id"));
                                map.put("name", index.getString("name"));
                                map.put("street", index.getString("street"));
                                map.put("location", index.getString("location"));
                                map.put("pincode", index.getString("pincode"));
                                if (index.has("country"))
                                    map.put("country", index.getString("country"));
                                if (index.has("location"))
                                    map.put("location", index.getString("location"));
                                if (index.has("count"))
                                    map.put("photo_count", index.getString("count"));

                                // The distance is computed only when the entry has a "map" object.
                                // Entries without it get no "distance" key, and DistanceComparator
                                // then treats them as equal to any other entry.
                                if (!index.isNull("map")) {
                                    JSONObject mapObj = index.getJSONObject("map");
                                    map.put("latitude", mapObj.getString("latitude"));
                                    map.put("longitude", mapObj.getString("longitude"));
                                    Location locationA;
                                    Location locationB;
                                    try {
                                        locationA = new Location("point A");
                                        // Measures from the Utils coordinates when the search came
                                        // from a nearby search, and from the Gps position
                                        // otherwise. If gps was never created, the
                                        // NullPointerException is caught and the distance becomes
                                        // "0.0".
                                        if (Utils.mFromNearBySearch) {
                                            locationA.setLatitude(Utils.mLatitude);
                                            locationA.setLongitude(Utils.mLongitude);
                                        } else {
                                            locationA.setLatitude(gps.getLatitude());
                                            locationA.setLongitude(gps.getLongitude());
                                        }
                                        locationB = new Location("point B");
                                        locationB.setLatitude(Double.valueOf(mapObj.getString("latitude")));
                                        locationB.setLongitude(Double.valueOf(mapObj.getString("longitude")));
                                        // distanceTo returns metres, and dividing by 1000 gives
                                        // kilometres rounded to two places plus a trailing space.
                                        // A result of 1534 m gives 1.534 km and the string "1.53
                                        // ".
                                        String mDegree = new DecimalFormat("#.##").format(locationA.distanceTo(locationB) / 1000) + " ";
                                        map.put("distance", mDegree);
                                        Log.i("distanceCal", " near lat " + Utils.mLatitude + " ," + Utils.mLongitude + " shop lat " + Double.valueOf(mapObj.getString("latitude")) + " ," + Double.valueOf(mapObj.getString("longitude")) + " result " + mDegree);
                                    } catch (NumberFormatException e) {
                                        map.put("distance", "0.0");
                                    } catch (NullPointerException e) {
                                        map.put("distance", "0.0");
                                    } catch (Exception e) {
                                        map.put("distance", "0.0");
                                    }
                                }

                                if (!index.isNull("cimg")) {
                                    JSONObject cimg = index.getJSONObject("cimg");
                                    map.put("resta_image", cimg.getString("small"));
                                }

                                if (!index.isNull("cimg")) {
                                    JSONObject cimg = index.getJSONObject("cimg");
                                    map.put("resta_image", cimg.getString("original"));
                                }

                                mNearbyArList.add(map);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.i("HomeFragment", " nearby itemms JSONException " + e);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Best restaurants for the stored city, with spaces replaced by %20 and no other encoding, and
     * a fixed limit of 6. The "original" image is stored as resta_image. Every failure is printed,
     * and the method returns true.
     */
    private boolean getBestRestaurant(int pSkip) {
        try {
            String mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&skip=" + pSkip + "&limit=" + 6;
            JSONObject mObj = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "Best Restaurant responce  url " + mUrl + "\n" + mObj.toString());

            if (mObj.getString("http_code").equals("400"))
                mLoadingFinished = true;
            try {
                Utils.mResponse = mObj.getString("message");
                if (mObj.has("data")) {
                    JSONArray mData = mObj.getJSONArray("data");
                    if (mData.length() > 0) {
                        for (int i = 0; i < mData.length(); i++) {
                            JSONObject index = mData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("_id", index.getString("_id"));
                            map.put("name", index.getString("name"));
                            map.put("street", index.getString("street"));
                            if (index.has("country"))
                                map.put("country", index.getString("country"));
                            if (index.has("location"))
                                map.put("location", index.getString("location"));
                            if (index.has("count"))
                                map.put("photo_count", index.getString("count"));
                            if (!index.isNull("cimg")) {
                                JSONObject cimg = index.getJSONObject("cimg");
                                map.put("resta_image", cimg.getString("original"));
                            }
                            mBestResArList.add(map);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Requests up to three promotions for the city. The promotion's own id goes under "id", and
     * its restaurantId goes under "_id", so mPromotionclick opens the restaurant. discount feeds
     * the percentage badge, and the medium image is used.
     */
    private boolean getPromotions(int pSkip) {
        try {
            String mUrl = "http://api.foodguide.example:3001/api/v1/search/promotion?limit=3&city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20");
            JSONObject mObj = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "Promotions response " + mUrl + "\n" + mObj.toString());

            if (mObj.getString("http_code").equals("400"))
                mLoadingFinished = true;
            try {
                Utils.mResponse = mObj.getString("message");
                if (mObj.has("data")) {
                    JSONArray mData = mObj.getJSONArray("data");
                    if (mData.length() > 0) {
                        for (int i = 0; i < mData.length(); i++) {
                            JSONObject index = mData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", index.getString("_id"));
                            map.put("_id", index.getString("restaurantId"));
                            map.put("name", index.getString("restaurantName"));
                            map.put("discount", index.getString("discount"));
                            if (index.has("city"))
                                map.put("city", index.getString("city"));
                            if (index.has("location"))
                                map.put("location", index.getString("location"));
                            if (index.has("endDate"))
                                map.put("endDate", index.getString("endDate"));
                            if (index.has("startDate"))
                                map.put("startDate", index.getString("startDate"));
                            if (!index.isNull("img")) {
                                JSONObject cimg = index.getJSONObject("img");
                                map.put("resta_image", cimg.getString("medium"));
                            }
                            mPromotionList.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return true;
    }

    /**
     * The location parameter is added only when the "location" preference is non-empty and not
     * "false". A location "A B" becomes "&location=A%20B". Choosing a city in showCityPopUp clears
     * that preference, so those loads send the city alone. Requests type "breakfast" with a limit
     * of 4.
     */
    private boolean getBreakfastSpot(int pSkip) {
        try {
            String mUrl;
            if (!TextUtils.isEmpty(PrefUtil.getData1("location", getActivity())) && !PrefUtil.getData1("location", getActivity()).equals("false"))
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&location=" + PrefUtil.getData1("location", getActivity()).replace(" ", "%20") + "&type=breakfast&skip=" + pSkip + "&limit=" + 4;
            else
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&type=breakfast&skip=" + pSkip + "&limit=" + 4;

            JSONObject mObj = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "mBestResArList responce " + mUrl + "\n" + mObj.toString());

            if (mObj.getString("http_code").equals("400"))
                mLoadingFinished = true;
            try {
                Utils.mResponse = mObj.getString("message");
                if (mObj.has("data")) {
                    JSONArray mData = mObj.getJSONArray("data");
                    if (mData.length() > 0) {
                        for (int i = 0; i < mData.length(); i++) {
                            JSONObject index = mData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("_id", index.getString("_id"));
                            map.put("name", index.getString("name"));
                            map.put("street", index.getString("street"));
                            if (index.has("country"))
                                map.put("country", index.getString("country"));
                            if (index.has("location"))
                                map.put("location", index.getString("location"));
                            if (index.has("count"))
                                map.put("photo_count", index.getString("count"));
                            if (!index.isNull("cimg")) {
                                JSONObject cimg = index.getJSONObject("cimg");
                                map.put("resta_image", cimg.getString("original"));
                            }
                            mBreakeFastSpotArList.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same request pattern as the breakfast loader with type "nightlife", filling the nightlife
     * list.
     */
    private boolean getNightLife(int pSkip) {
        try {
            String mUrl;
            if (!TextUtils.isEmpty(PrefUtil.getData1("location", getActivity())) && !PrefUtil.getData1("location", getActivity()).equals("false"))
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&location=" + PrefUtil.getData1("location", getActivity()).replace(" ", "%20") + "&type=nightlife&skip=" + pSkip + "&limit=" + 4;
            else
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&type=nightlife&skip=" + pSkip + "&limit=" + 4;
            System.out.println("url res " + mUrl);
            JSONObject mObj = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "mNightLifeArList responce " + mUrl + "\n" + mObj.toString());
            if (mObj.getString("http_code").equals("400"))
                mLoadingFinished = true;
            try {
                Utils.mResponse = mObj.getString("message");
                if (mObj.has("data")) {
                    JSONArray mData = mObj.getJSONArray("data");
                    if (mData.length() > 0) {
                        for (int i = 0; i < mData.length(); i++) {
                            JSONObject index = mData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("_id", index.getString("_id"));
                            map.put("name", index.getString("name"));
                            map.put("street", index.getString("street"));
                            if (index.has("country"))
                                map.put("country", index.getString("country"));
                            if (index.has("location"))
                                map.put("location", index.getString("location"));
                            if (index.has("count"))
                                map.put("photo_count", index.getString("count"));
                            if (!index.isNull("cimg")) {
                                JSONObject cimg = index.getJSONObject("cimg");
                                map.put("resta_image", cimg.getString("original"));
                            }
                            mNightLifeArList.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same request pattern with type "coffee". This loader stores the medium image, not the
     * original.
     */
    private boolean getCoffeeTime(int pSkip) {
        try {
            String mUrl;
            if (!TextUtils.isEmpty(PrefUtil.getData1("location", getActivity())) && !PrefUtil.getData1("location", getActivity()).equals("false"))
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&location=" + PrefUtil.getData1("location", getActivity()).replace(" ", "%20") + "&type=coffee&skip=" + pSkip + "&limit=" + 4;
            else
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&type=coffee&skip=" + pSkip + "&limit=" + 4;
            JSONObject mObj = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "mCoffeeTimeArList responce " + mUrl + "\n" + mObj.toString());
            if (mObj.getString("http_code").equals("400"))
                mLoadingFinished = true;
            try {
                Utils.mResponse = mObj.getString("message");
                if (mObj.has("data")) {
                    JSONArray mData = mObj.getJSONArray("data");
                    if (mData.length() > 0) {
                        for (int i = 0; i < mData.length(); i++) {
                            JSONObject index = mData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("_id", index.getString("_id"));
                            map.put("name", index.getString("name"));
                            map.put("street", index.getString("street"));
                            if (index.has("country"))
                                map.put("country", index.getString("country"));
                            if (index.has("location"))
                                map.put("location", index.getString("location"));
                            if (index.has("count"))
                                map.put("photo_count", index.getString("count"));
                            if (!index.isNull("cimg")) {
                                JSONObject cimg = index.getJSONObject("cimg");
                                map.put("resta_image", cimg.getString("medium"));
                            }
                            mCoffeeTimeArList.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same request pattern with type "cuisine", filling the local-cuisine list.
     */
    private boolean getLocalCiusine(int pSkip) {
        try {
            String mUrl;
            if (!TextUtils.isEmpty(PrefUtil.getData1("location", getActivity())) && !PrefUtil.getData1("location", getActivity()).equals("false"))
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&location=" + PrefUtil.getData1("location", getActivity()).replace(" ", "%20") + "&type=cuisine&skip=" + pSkip + "&limit=" + 4;
            else
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&type=cuisine&skip=" + pSkip + "&limit=" + 4;
            JSONObject mObj = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "mLocalCuisinetArList responce " + mUrl + "\n" + mObj.toString());
            if (mObj.getString("http_code").equals("400"))
                mLoadingFinished = true;
            try {
                Utils.mResponse = mObj.getString("message");
                if (mObj.has("data")) {
                    JSONArray mData = mObj.getJSONArray("data");
                    if (mData.length() > 0) {
                        for (int i = 0; i < mData.length(); i++) {
                            JSONObject index = mData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("_id", index.getString("_id"));
                            map.put("name", index.getString("name"));
                            map.put("street", index.getString("street"));
                            if (index.has("country"))
                                map.put("country", index.getString("country"));
                            if (index.has("location"))
                                map.put("location", index.getString("location"));
                            if (index.has("count"))
                                map.put("photo_count", index.getString("count"));
                            if (!index.isNull("cimg")) {
                                JSONObject cimg = index.getJSONObject("cimg");
                                map.put("resta_image", cimg.getString("original"));
                            }
                            mLocalCuisinetArList.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same request pattern with type "dessert", filling the dessert list.
     */
    private boolean getdessertParlours(int pSkip) {
        try {
            String mUrl;
            if (!TextUtils.isEmpty(PrefUtil.getData1("location", getActivity())) && !PrefUtil.getData1("location", getActivity()).equals("false"))
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&location=" + PrefUtil.getData1("location", getActivity()).replace(" ", "%20") + "&type=dessert&skip=" + pSkip + "&limit=" + 4;
            else
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&type=dessert&skip=" + pSkip + "&limit=" + 4;
            JSONObject mObj = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "mDessertArList responce " + mUrl + "\n" + mObj.toString());
            if (mObj.getString("http_code").equals("400"))
                mLoadingFinished = true;
            try {
                Utils.mResponse = mObj.getString("message");
                if (mObj.has("data")) {
                    JSONArray mData = mObj.getJSONArray("data");
                    if (mData.length() > 0) {
                        for (int i = 0; i < mData.length(); i++) {
                            JSONObject index = mData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("_id", index.getString("_id"));
                            map.put("name", index.getString("name"));
                            map.put("street", index.getString("street"));
                            if (index.has("country"))
                                map.put("country", index.getString("country"));
                            if (index.has("location"))
                                map.put("location", index.getString("location"));
                            if (index.has("count"))
                                map.put("photo_count", index.getString("count"));
                            if (!index.isNull("cimg")) {
                                JSONObject cimg = index.getJSONObject("cimg");
                                map.put("resta_image", cimg.getString("original"));
                            }
                            mDessertArList.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same request pattern with type "recent", filling the new-in-town list.
     */
    private boolean getNewinTown(int pSkip) {
        try {
            String mUrl;
            if (!TextUtils.isEmpty(PrefUtil.getData1("location", getActivity())) && !PrefUtil.getData1("location", getActivity()).equals("false")) {
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&location=" + PrefUtil.getData1("location", getActivity()).replace(" ", "%20") + "&type=recent&skip=" + pSkip + "&limit=" + 4;
                System.out.println("url  " + mUrl );
            }else {
                mUrl = "http://api.foodguide.example:3001/api/v1/restaurant/best?city=" + PrefUtil.getData1("city", getActivity()).replace(" ", "%20") + "&type=recent&skip=" + pSkip + "&limit=" + 4;
                System.out.println("url  loc "+ mUrl);
            }

            JSONObject mObj = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            Log.i("HomeFragment", "mBestResArList responce " + mUrl + "\n" + mObj.toString());
            if (mObj.getString("http_code").equals("400"))
                mLoadingFinished = true;
            try {
                Utils.mResponse = mObj.getString("message");
                if (mObj.has("data")) {
                    JSONArray mData = mObj.getJSONArray("data");
                    if (mData.length() > 0) {
                        for (int i = 0; i < mData.length(); i++) {
                            JSONObject index = mData.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("_id", index.getString("_id"));
                            map.put("name", index.getString("name"));
                            map.put("street", index.getString("street"));
                            if (index.has("country"))
                                map.put("country", index.getString("country"));
                            if (index.has("location"))
                                map.put("location", index.getString("location"));
                            if (index.has("count"))
                                map.put("photo_count", index.getString("count"));
                            if (!index.isNull("cimg")) {
                                JSONObject cimg = index.getJSONObject("cimg");
                                map.put("resta_image", cimg.getString("original"));
                            }
                            mNewInTownList.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Orders nearby maps by their "distance" value, nearest first. A missing or unparsable value
     * throws inside the try, and the pair then compares as 0.
     */
    public class DistanceComparator implements Comparator<HashMap<String, String>> {
        @Override
        public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
            int returnVal = 0;
            try {
                Double distanceone = Double.valueOf(lhs.get("distance"));
                Double distancetwo = Double.valueOf(rhs.get("distance"));

                if (distanceone == distancetwo) {
                    returnVal = 0;
                } else if (distanceone > distancetwo) {
                    returnVal = 1;
                } else if (distanceone < distancetwo) {
                    returnVal = -1;
                }
            } catch (Exception e) {
                System.out.println("System   System");
            }
            return returnVal;
        }
    }

    /**
     * Only fills mNominatedCode in the background; nothing runs afterwards. The nominate and fav
     * click handlers read the code when tapped.
     */
    private class GetNominatedResult extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return getNominatedData();
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Stores the response's http_code for the stored user. On any failure the earlier value, or
     * "", is kept, so the click handlers open the nomination screen.
     */
    private boolean getNominatedData() {
        String mUrl = "http://api.foodguide.example:3001/api/v1/nominate/user/" + PrefUtil.getData("user_id", getActivity());
        System.out.println("url  resukt" + mUrl);
        try {
            JSONObject mObj = new JSONObject(HttpUtil.apimGETResponse(mUrl, PrefUtil.getData("user_id", getActivity()), PrefUtil.getData("log_in_token", getActivity())));
            System.out.println("json  resukt ressss " + mObj);
            mNominatedCode = mObj.getString("http_code");
            System.out.println("mNominatedCode " + mNominatedCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds a new title-less dialog for each call and replaces the dialog field. The background
     * is transparent, so only the inflated popup layout is drawn. Touching outside does not close
     * it; the close image or the OK view must be used.
     */
    private void showDalog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView2 = mInflater2.inflate(R.layout.nominated_result_popup, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(popupView2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCloseImg = popupView2.findViewById(R.id.close_img);
        mNominate_Ok = popupView2.findViewById(R.id.nominate_ok);
        dialog.show();


        // Dismisses on the first touch event of any kind. Returning false lets the event continue
        // to the view.
        mCloseImg.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        });

        mNominate_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * input is increased on the main thread as each SearchAll starts, and output on the background
     * thread as getSearchList begins. SearchAll draws a result only when they are equal.
     */
    int input = 0, output = 0;

    /**
     * Shows the drop-down spinner, loads one page of recently viewed restaurants, then shows the
     * list or the no-data text. getRestaurant returns true in every case, so the result check
     * always passes. The adapter is created on the first fill and only notified afterwards, since
     * it reads mVisitList directly.
     */
    public class RecentlyViewedList extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDropDownProgress.setVisibility(View.VISIBLE);
            mDropDownList.setVisibility(View.GONE);
            mNoDataDropDown.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return getRestaurant(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mDropDownProgress.setVisibility(View.GONE);
            if (result) {
                if (mVisitList.size() > 0) {
                    mDropDownList.setVisibility(View.VISIBLE);
                    mNoDataDropDown.setVisibility(View.GONE);
                    if (mDropDownList.getAdapter() == null) {
                        mAdapter = new RecentAdapter(getActivity());
                        mDropDownList.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mDropDownList.setVisibility(View.GONE);
                    mNoDataDropDown.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Lists mVisitList plus one extra footer row. With 3 visits, getCount is 4: positions 0 to 2
     * are restaurant rows, and position 3 is a footer that isEnabled makes untappable. The two
     * view types keep recycled footer and data views apart.
     */
    public class RecentAdapter extends BaseAdapter {
        LayoutInflater inflater;
        protected int serverListSize = -1;
        private Context context;
        public static final int VIEW_TYPE_LOADING = 0;
        public static final int VIEW_TYPE_ACTIVITY = 1;

        public RecentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mVisitList.size() + 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == VIEW_TYPE_ACTIVITY;
        }

        @Override
        public int getItemViewType(int position) {
            return (position >= mVisitList.size()) ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
        }

        @Override
        public Object getItem(int position) {
            return (getItemViewType(position) == VIEW_TYPE_ACTIVITY) ? mVisitList.get(position) : null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_LOADING)
                return getFooterView(position, convertView, parent);

            return getDataRow(position, convertView, parent);
        }

        public View getFooterView(int position, View convertView, ViewGroup parent) {
            // serverListSize stays -1 here, so the first condition always holds and only
            // mLoadingFinished matters. When it is set the footer is an empty View; otherwise the
            // list_footer layout is inflated.
            if (position >= serverListSize && mLoadingFinished)
                return new View(context);
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_footer, null);
            }
            return convertView;
        }

        /**
         * Reuses the holder stored in the view's tag when a recycled view is given. Location, call
         * icon, image and time are hidden, so only the name is shown. Listeners are set again on
         * each bind, so a recycled row opens its current position's restaurantId and closes the
         * drop-down first.
         */
        public View getDataRow(final int position, View convertView, ViewGroup parent) {
            viewHold holder;
            if (convertView == null) {
                holder = new viewHold();
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.beenthere, null);
                holder.mResName = (TextView) convertView.findViewById(R.id.name);
                holder.mLocation = (TextView) convertView.findViewById(R.id.tag);
                holder.mTime = (TextView) convertView.findViewById(R.id.time);
                holder.mRestaImg = (ImageView) convertView.findViewById(R.id.resta_img);
                holder.mCallImg = (ImageView) convertView.findViewById(R.id.call_img);
                convertView.setTag(holder);
            } else {
                holder = (viewHold) convertView.getTag();
            }
            try {
                holder.mLocation.setVisibility(View.GONE);
                holder.mCallImg.setVisibility(View.GONE);
                holder.mRestaImg.setVisibility(View.GONE);
                holder.mTime.setVisibility(View.GONE);
                holder.mResName.setText(mVisitList.get(position).get("name"));
                holder.mResName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSearchDropDown.setVisibility(View.GONE);
                        startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", mVisitList.get(position).get("restaurantId")));
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSearchDropDown.setVisibility(View.GONE);
                        startActivity(new Intent(getActivity(), RestaurantDetails.class).putExtra("id", mVisitList.get(position).get("restaurantId")));

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        class viewHold {
            public TextView mResName;
            public TextView mLocation;
            public TextView mTime;
            public ImageView mRestaImg;
            public ImageView mCallImg;

            public viewHold() {
            }
        }
    }

    /**
     * Also hides the no-network layout, because every load that shows the overlay is attempting a
     * request.
     */
    private void showProgressBar() {
        mProgressLay.setVisibility(View.VISIBLE);
        mProgressView.start();
        mNoNetwork.setVisibility(View.GONE);
    }


    /**
     * Only hides the overlay and stops its spinner. Tasks still loading do not show it again, so
     * after the first task finishes the others run with no spinner.
     */
    private void hideProgressBar() {
        mProgressLay.setVisibility(View.GONE);
        mProgressView.stop();
    }
}
