/*
 * Runs a filter and sort screen whose choices are kept in static fields of Utils, so each toggle
 * writes straight into shared state that SearchListing and later visits to this screen read back.
 * onCreate binds the views and, when Utils.mFilterCount is non-zero, restores earlier choices
 * through preSet. It then starts background tasks that load feature and tag rows, the header lists
 * of cuisines, establishment types and more-filters, and the user's bookmark ids. Taps update
 * Utils and call apply to keep the apply button shown, and reset clears everything. The apply
 * button counts active groups with filterCount, sets the Utils routing flags, opens SearchListing
 * and closes this screen.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.model.ContactData;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterPageNew extends AppCompatActivity implements
        View.OnClickListener, Animation.AnimationListener {
    /**
     * Shared list of more-filter entries. getHeaderData refills it from the header response, and
     * resetMoreFilter replaces each entry with an unselected copy. Because it is static, it
     * outlives this activity and is the same list for any code that reads
     * FilterPageNew.mMoreFilterList.
     */
    public static ArrayList<ContactData> mMoreFilterList = new ArrayList<ContactData>();
    /**
     * Checkbox widgets whose listeners write the matching Utils values. apply reads their checked
     * state directly rather than the Utils copies.
     */
    CheckBox mOpenNow, mRate3, mBookmark, mMyanmore, mVisa, mPromotions;
    private LinearLayout mCostLay, mPopularity_lay, mZero_Lay, mAbovetfz_Lay, mAbovesfz_Lay, mAbovetffz_Lay, mFeatureListMore_Lay;
    private ImageView mRateImage, mDistacenImage, mCostImage, mPopularity_image;
    private TextViewPlus mCost_txt, mPopularity_txt;
    private RelativeLayout mTypesLay, mCuisinesLay;
    private LinearLayout mBackLay, mRateLay, mDistanceLay;
    private TextViewPlus mCuisineVal, mTypeVal;
    private TextViewPlus mReset, mDistanceTxt, mRateTxt;
    private Button mApply;
    /**
     * Rebuilt by addService on every call, one slot per entry of Utils.mCusineSelect, holding the
     * ids and names split from each entry.
     */
    private String[] mCuisineId, mCuisineNames;
    private Animation AnimBounce;
    /**
     * Direction toggles for the rating and cost sort tiles. They start false on every new
     * instance, so the first tap on either tile picks the value -1, whatever Utils held from an
     * earlier visit.
     */
    boolean mRateOrder = false, mCostOrder = false, mPopularityOrder = false;
    private ListView mFeatureListMore;
    /**
     * Feature rows from getAllFeatures, each a map with id, name and a check value of "false".
     * reset redraws the features container from this list.
     */
    ArrayList<HashMap<String, String>> mFeatureList = new ArrayList<HashMap<String, String>>();
    /**
     * Tag rows from getAllTags. HeaderList later appends the header tags to the same list, so a
     * reset redraws both kinds in the offers container.
     */
    ArrayList<HashMap<String, String>> mTagList = new ArrayList<HashMap<String, String>>();
    /**
     * Filled on the background thread by getHeaderData and merged into mTagList only in
     * HeaderList.onPostExecute, on the UI thread.
     */
    private ArrayList<HashMap<String, String>> mHeaderTags = new ArrayList<HashMap<String, String>>();
    /**
     * Comma-joined cuisine names and ids built by addService. They are fresh objects on each call.
     */
    private StringBuffer mStringBufName = null,
            mStringBufId = null;
    /**
     * Last cuisine label built by addService. It is assigned only when at least one cuisine is
     * selected, so an empty selection leaves the previous label in place.
     */
    private String mCuisinesName = "", data = "";
    ArrayList<String> mFetureArraylist = new ArrayList<String>();

    private TextView txtResOffers, txtOthers;
    /**
     * Caller tag read from the "from" extra. It stays empty when the extra is absent, and the
     * apply button then treats the caller as any screen other than "HomeFragment".
     */
    private String mFrom = "";
    /**
     * Key currently being read in getHeaderData. It is also stored as the type value in the etype
     * and tags maps built there.
     */
    private String currentKey = "";
    /**
     * Containers that receive one inflated checkbox row per feature or tag. Their visibility is
     * decided by the loader tasks' onPostExecute.
     */
    private ViewGroup mFeatureListContainer, mRestaurantOfferContainer;
    /**
     * Credentials for the header request. They are left empty when the preferences hold nothing
     * and are then sent empty.
     */
    private String mUserId = "", mUserToken = "";
    private View mProgressLay;
    private ProgressView mProgressView;
    /**
     * Set by the reset button and not cleared anywhere in this activity. After a reset, apply's
     * condition therefore stays true until the screen closes.
     */
    private boolean mResetCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_page);

        mBackLay = (LinearLayout) findViewById(R.id.back_lay);
        mCuisinesLay = (RelativeLayout) findViewById(R.id.cuisines_lay);
        mTypesLay = (RelativeLayout) findViewById(R.id.type_lay);
        mOpenNow = (CheckBox) findViewById(R.id.open_now);
        mRate3 = (CheckBox) findViewById(R.id.rated_txt);
        mBookmark = (CheckBox) findViewById(R.id.bookmarked_txt);
        mMyanmore = (CheckBox) findViewById(R.id.mynanmore_member);
        mVisa = (CheckBox) findViewById(R.id.visa_offers);
        mPromotions = (CheckBox) findViewById(R.id.promotions);
        mReset = (TextViewPlus) findViewById(R.id.reset);
        mDistanceLay = (LinearLayout) findViewById(R.id.distance_lay);
        mPopularity_lay = (LinearLayout) findViewById(R.id.popularity_lay);
        mCostLay = (LinearLayout) findViewById(R.id.costlay);
        mRateImage = (ImageView) findViewById(R.id.rate_img);
        mDistacenImage = (ImageView) findViewById(R.id.distance_img);
        mCostImage = (ImageView) findViewById(R.id.cost_img);
        mRateLay = (LinearLayout) findViewById(R.id.rating_lay);
        mCuisineVal = (TextViewPlus) findViewById(R.id.cuisines_txt);
        mDistanceTxt = (TextViewPlus) findViewById(R.id.distance_txt);
        mRateTxt = (TextViewPlus) findViewById(R.id.rate_txt);
        mTypeVal = (TextViewPlus) findViewById(R.id.type_txt);
        mApply = (Button) findViewById(R.id.apply_btn);
        mCost_txt = (TextViewPlus) findViewById(R.id.cost_txt);
        mPopularity_txt = (TextViewPlus) findViewById(R.id.popularity_txt);
        mPopularity_image = (ImageView) findViewById(R.id.popularity_img);
        mZero_Lay = (LinearLayout) findViewById(R.id.zero_lay);
        mAbovetfz_Lay = (LinearLayout) findViewById(R.id.abovetfz_lay);
        mAbovesfz_Lay = (LinearLayout) findViewById(R.id.abovesfz_lay);
        mAbovetffz_Lay = (LinearLayout) findViewById(R.id.abovetffz_lay);
        mFeatureListContainer = (ViewGroup) findViewById(R.id.featurelist_lay);
        mRestaurantOfferContainer = (ViewGroup) findViewById(R.id.restaurant_lay);
        txtResOffers = (TextView) findViewById(R.id.restaurant_offers);
        txtOthers = (TextView) findViewById(R.id.others);
        mProgressLay = (View) findViewById(R.id.progress_lay);
        // The progress view is looked up inside the overlay, so the overlay must contain
        // R.id.progress.
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);

        if (getIntent() != null) {
            // Without the extra, mFrom keeps its empty default.
            if (getIntent().hasExtra("from")) {
                mFrom = getIntent().getStringExtra("from");
            }
        }

        mBackLay.setOnClickListener(this);
        mCuisinesLay.setOnClickListener(this);
        mTypesLay.setOnClickListener(this);

        // preSet runs here, before any checkbox listener below is attached. Its setChecked calls
        // therefore restore the boxes without running apply or having the listeners rewrite Utils.
        if (Utils.mFilterCount != 0) {
            preSet();
        }

        // With AsyncTask.execute's default serial executor, these tasks run one at a time in start
        // order, followed by HeaderList and GetBookmarkByUser further down. Offline, neither list
        // is fetched, and their sections keep whatever visibility the layout gives them.
        if (Utils.isOnline(this)) {
            System.out.println("FilterPageNew FilterPageNew");
            new GetAllTags().execute(0);
            new GetAllFeatures().execute(0);
        }

        // Each box listener calls apply before writing its Utils value. That order still works
        // because apply reads the checkbox widgets themselves, which already hold the new state.
        mOpenNow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    apply();
                    Utils.mOpenNowChecked = true;
                } else {
                    apply();
                    Utils.mOpenNowChecked = false;
                }

            }
        });

        // 3.5 is the exact value that filterCount, preSet and the apply button compare against.
        // The box counts as on only while Utils.mRateChecked equals it.
        mRate3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    apply();
                    Utils.mRateChecked = 3.5;
                } else {
                    apply();
                    Utils.mRateChecked = 0.0;
                }

            }
        });

        // A non-empty string marks the option as on. filterCount and preSet only test whether it
        // is empty, so the text matters only to code that reads it later.
        mMyanmore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    apply();
                    Utils.mMyanmoreMember = "MYANMORE Member";
                } else {
                    apply();
                    Utils.mMyanmoreMember = "";
                }

            }
        });

        // Same pattern as the box above: a non-empty Utils string means on, and an empty string
        // means off.
        mVisa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    apply();
                    Utils.mVisaOffers = "VISA Offers";
                } else {
                    apply();
                    Utils.mVisaOffers = "";
                }

            }
        });

        // Same pattern again. All three offer strings together add at most one to filterCount.
        mPromotions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    apply();
                    Utils.mPromotions = "Promotions";
                } else {
                    apply();
                    Utils.mPromotions = "";
                }

            }
        });

        // Selecting cost clears the distance and rating flags but leaves Utils.mPopularitySelected
        // as it was. costFocus does not touch mCostImage, so the direction icon set below is the
        // one shown. On the first tap mCostOrder is false, giving mSortCost -1, the down icon and
        // mCostOrder true. The next tap gives 1 and the up icon.
        mCostLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.mDistanceSelectd = false;
                Utils.mRateSelected = false;
                Utils.mCostSelected = true;
                costFocus();
                apply();
                if (mCostOrder) {
                    Utils.mSortCost = 1;
                    mCostOrder = false;

                    mCostImage.setImageResource(R.drawable.costup_svg);
                } else {
                    Utils.mSortCost = -1;
                    mCostOrder = true;

                    mCostImage.setImageResource(R.drawable.costdown_svg);
                }

            }
        });

        // Popularity writes -1 into Utils.mSortCost, not into mSortDrder, and has no direction
        // toggle. popularityFocus sets mPopularitySelected again and makes mSortType "popularity".
        mPopularity_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Utils.mSortCost = -1;
                Utils.mPopularitySelected = true;
                apply();
                Utils.mRateSelected = false;
                Utils.mCostSelected = false;
                Utils.mDistanceSelectd = false;
                popularityFocus();

            }
        });

        // Here the Utils flag is written before apply. Since apply reads the widget, either order
        // gives the same result.
        mBookmark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.mBookmarked = true;
                    apply();
                } else {
                    Utils.mBookmarked = false;
                    apply();
                }
            }
        });


        mApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the exact caller "HomeFragment", ignoring case, sets mFilterNew false. Any
                // other value, including an empty one, sets it true.
                if (mFrom.equalsIgnoreCase("HomeFragment")) {
                    Utils.mFilterNew = false;
                } else Utils.mFilterNew = true;

                // filterCount runs first so that the branch below sees an up-to-date
                // Utils.mFilterCount.
                filterCount();
                // True only when no sort, checkbox group, feature, cuisine, type or cost band is
                // active and mSortType is empty. Every focus method and reset leave mSortType
                // non-empty, so after any of them the else branch runs. Both branches open
                // SearchListing and finish; they differ only in how Utils.mFilter is set.
                if (!Utils.mOpenNowChecked && !Utils.mBookmarked
                        && Utils.mRateChecked != 3.5 && Utils.mFeaturesSelect.size() <= 0
                        && TextUtils.isEmpty(Utils.mSortType) && !Utils.mRateSelected
                        && !Utils.mCostSelected
                        && !Utils.mPopularitySelected && !Utils.mDistanceSelectd
                        && Utils.mFeaturesSelect.size() <= 0 && Utils.mCusineSelect.size() <= 0
                        && TextUtils.isEmpty(Utils.mSelectedType) && Utils.Averagecost == 0) {
                    System.out.println("true:  false");
                    // Nothing this test checks is active, but filterCount also counts the offer
                    // strings. If any of them is set, the count is non-zero and mFilter still
                    // becomes true.
                    if (Utils.mFilterCount != 0) {
                        Utils.mFilter = true;
                    }
                    startActivity(new Intent(FilterPageNew.this, SearchListing.class));
                    finish();
                } else {
                    System.out.println("Utils.mSortType res :  " + Utils.mSortType);
                    System.out.println("true:  false");
                    Utils.mFilter = true;
                    startActivity(new Intent(FilterPageNew.this, SearchListing.class));
                    finish();
                }

            }
        });

        mReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the reset so that apply keeps the button shown. reset sets mFilterCount to
                // zero again itself.
                mResetCheck = true;
                Utils.mFilterCount = 0;
                reset();
            }
        });

        mDistanceLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Distance has no direction toggle. distanceFocus sets mSortType to "distance" and
                // greys out the other three tiles.
                Utils.mDistanceSelectd = true;
                Utils.mRateSelected = false;
                Utils.mCostSelected = false;
                Utils.mPopularitySelected = false;
                distanceFocus();
                apply();
            }
        });

        mRateLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // rateFocus leaves mRateImage alone, so the direction icon set below survives. On
                // the first tap mSortDrder becomes -1 with the down icon; the next tap gives 1
                // with the up icon, and the two alternate after that.
                Utils.mRateSelected = true;
                Utils.mDistanceSelectd = false;
                Utils.mCostSelected = false;
                Utils.mPopularitySelected = false;
                apply();
                rateFocus();
                if (mRateOrder) {
                    mRateOrder = false;
                    Utils.mSortDrder = 1;

                    mRateImage.setImageResource(R.drawable.ratingup_svg);
                } else {
                    mRateOrder = true;
                    Utils.mSortDrder = -1;
                    mRateImage.setImageResource(R.drawable.ratingdown_svg);
                }

            }
        });

        // Each of the four cost-band tiles sets Utils.Averagecost to 1, 2, 3 or 4 and then calls
        // its focus method, which leaves exactly one band flag true. Tapping the same tile again
        // changes nothing.
        mZero_Lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Utils.Averagecost = 1;

                apply();
                zeroFocus();

            }
        });

        mAbovetfz_Lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Utils.Averagecost = 2;

                apply();
                abovetfzFocus();

            }
        });

        mAbovesfz_Lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Utils.Averagecost = 3;

                apply();
                abovesfzFocus();

            }
        });

        mAbovetffz_Lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Utils.Averagecost = 4;
                apply();
                abovetffzFocus();

            }
        });

        //Get header data

        if (Utils.isOnline(this)) {
            // The overlay stays up until HeaderList.onPostExecute hides it, whether the request
            // succeeded or not.
            mProgressLay.setVisibility(View.VISIBLE);
            mProgressView.start();
            // The city is read from preferences at this moment and passed as the task's only
            // argument.
            new HeaderList().execute(PrefUtil.getData1("city", FilterPageNew.this));
        } else UIUtils.showSnackBar(mReset, getString(R.string.nonet));


        // Offline, this check shows the same snackbar a second time.
        if (Utils.isOnline(this)) {
            new GetBookmarkByUser().execute();
        } else UIUtils.showSnackBar(mReset, getString(R.string.nonet));
    }

    /**
     * Counts active groups, not single choices, and each of the six tests adds at most one.
     * Example: rating sort, bookmark and open-now checked, and two cuisines give 1 + 1 + 1 = 3.
     * Tags and the cost band are not counted.
     */
    private void filterCount() {
        Utils.mFilterCount = 0;
        // Any one of the four sort flags counts as a single group.
        if (Utils.mRateSelected || Utils.mDistanceSelectd || Utils.mCostSelected || Utils.mPopularitySelected) {
            Utils.mFilterCount = 1;
        }

        if (Utils.mBookmarked || Utils.mRateChecked == 3.5 || Utils.mOpenNowChecked) {
            Utils.mFilterCount = Utils.mFilterCount + 1;
        }

        if (!TextUtils.isEmpty(Utils.mMyanmoreMember) || !TextUtils.isEmpty(Utils.mVisaOffers) || !TextUtils.isEmpty(Utils.mPromotions)) {
            Utils.mFilterCount = Utils.mFilterCount + 1;
        }


        if (Utils.mCusineSelect.size() > 0) {
            Utils.mFilterCount = Utils.mFilterCount + 1;
        }

        if (Utils.mFeaturesSelect.size() > 0) {
            Utils.mFilterCount = Utils.mFilterCount + 1;
        }

        if (!TextUtils.isEmpty(Utils.mSelectedType)) {
            Utils.mFilterCount = Utils.mFilterCount + 1;
        }
    }

    /**
     * After this method and each of the three below, exactly one band flag is true, only its tile
     * carries the highlight colour, and the other three tiles are set back to white.
     */
    private void zeroFocus() {
        Utils.mZeroSelected = true;
        Utils.mAbovesfzSelected = false;
        Utils.mAbovetfzSelected = false;
        Utils.mAbovetffzSelected = false;
        mAbovetffz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mAbovetfz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mAbovesfz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mZero_Lay.setBackgroundColor(Color.parseColor("#6AB524"));
    }

    /**
     * Same pattern for mAbovetfz_Lay, matching Averagecost 2.
     */
    private void abovetfzFocus() {
        Utils.mZeroSelected = false;
        Utils.mAbovesfzSelected = false;
        Utils.mAbovetfzSelected = true;
        Utils.mAbovetffzSelected = false;
        mAbovetffz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mAbovetfz_Lay.setBackgroundColor(Color.parseColor("#6AB524"));
        mAbovesfz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mZero_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));

    }

    /**
     * Same pattern for mAbovesfz_Lay, matching Averagecost 3.
     */
    private void abovesfzFocus() {
        Utils.mZeroSelected = false;
        Utils.mAbovesfzSelected = true;
        Utils.mAbovetfzSelected = false;
        Utils.mAbovetffzSelected = false;
        mAbovetffz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mAbovetfz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mAbovesfz_Lay.setBackgroundColor(Color.parseColor("#6AB524"));
        mZero_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Same pattern for mAbovetffz_Lay, matching Averagecost 4.
     */
    private void abovetffzFocus() {
        Utils.mZeroSelected = false;
        Utils.mAbovesfzSelected = false;
        Utils.mAbovetfzSelected = false;
        Utils.mAbovetffzSelected = true;
        mAbovetffz_Lay.setBackgroundColor(Color.parseColor("#6AB524"));
        mAbovetfz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mAbovesfz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mZero_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Decides whether anything is selected, using the checkbox widgets plus the Utils flags and
     * lists. If something is, it loads the bounce animation into AnimBounce with this activity as
     * listener; otherwise it clears any animation from the button. In both branches the apply
     * button ends up visible.
     */
    private void apply() {
        if (mOpenNow.isChecked() || mBookmark.isChecked() || mRate3.isChecked() || mMyanmore.isChecked() || mVisa.isChecked() || mPromotions.isChecked() ||
                Utils.mDistanceSelectd || Utils.mFeaturesSelect.size() > 0 ||
                Utils.mCostSelected || Utils.mPopularitySelected || Utils.mRateSelected
                || Utils.mZeroSelected || Utils.mAbovesfzSelected
                || Utils.mAbovetfzSelected || Utils.mCusineSelect.size() > 0
                || Utils.mTagsSelect.size() > 0 || !TextUtils.isEmpty(Utils.mSelectedType) || Utils.mAbovetffzSelected || Utils.Averagecost != 0 || mResetCheck) {
            AnimBounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
            AnimBounce.setAnimationListener(this);
            mApply.setVisibility(View.VISIBLE);
        } else {
            mApply.clearAnimation();
            mApply.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the screen from the Utils values left by an earlier visit. The focus calls run in a
     * fixed order, so if several sort flags are set, cost is highlighted last and its mSortType
     * wins. Any exception is caught silently, and the remaining restore steps are then skipped.
     */
    private void preSet() {
        try {
            if (Utils.mDistanceSelectd) {

                distanceFocus();
            }
            if (Utils.mRateSelected) {
                rateFocus();
            }


            if (Utils.mPopularitySelected) {
                popularityFocus();
            }
            if (Utils.mCostSelected) {
                costFocus();
            }

            if (Utils.mZeroSelected) {
                zeroFocus();
            }
            if (Utils.mAbovetfzSelected) {
                abovetfzFocus();
            }
            if (Utils.mAbovesfzSelected) {
                abovesfzFocus();
            }
            if (Utils.mAbovetffzSelected) {
                abovetffzFocus();
            }

            // Open-now and the rating box are only ever turned on here. Otherwise they keep the
            // layout's default state.
            if (Utils.mOpenNowChecked) {
                mOpenNow.setChecked(true);
            }

            if (Utils.mRateChecked == 3.5)
                mRate3.setChecked(true);

            // The bookmark and offer boxes are set explicitly either way.
            if (Utils.mBookmarked) {
                mBookmark.setChecked(true);
            } else {
                mBookmark.setChecked(false);
            }


            System.out.println("Utils.mCuisinesValues out" + Utils.mCuisinesValues);
            // The cuisine and type labels change only when a stored value exists; otherwise the
            // layout's text stays.
            if (!TextUtils.isEmpty(Utils.mCuisinesValues)) {
                mCuisineVal.setText(Utils.mCuisinesValues);

            }

            if (!TextUtils.isEmpty(Utils.mEstablishValues)) {
                mTypeVal.setText(Utils.mEstablishValues);
            }


            if (!TextUtils.isEmpty(Utils.mMyanmoreMember)) {
                mMyanmore.setChecked(true);
            } else {
                mMyanmore.setChecked(false);
            }

            if (!TextUtils.isEmpty(Utils.mVisaOffers)) {
                mVisa.setChecked(true);
            } else {
                mVisa.setChecked(false);
            }

            if (!TextUtils.isEmpty(Utils.mPromotions)) {
                mPromotions.setChecked(true);
            } else {
                mPromotions.setChecked(false);
            }


            // Runs last so the apply button reflects all the restored boxes and flags.
            apply();
        } catch (Exception e) {

        }
    }

    /**
     * Highlights the distance tile and returns the other three sort tiles to the plain shape, grey
     * text and default icons. It does not set mDistanceSelectd; its callers do that.
     */
    private void distanceFocus() {
        Utils.mSortType = "distance";


        mDistanceLay.setBackgroundResource(R.drawable.green_rect_box);
        mDistacenImage.setImageResource(R.drawable.distance_svg);
        mDistanceTxt.setTextColor(Color.parseColor("#ffffff"));

        mRateTxt.setTextColor(Color.parseColor("#8D8D8D"));
        mRateLay.setBackgroundResource(R.drawable.white_layshape);
        mRateImage.setImageResource(R.drawable.rating_svg);

        mCost_txt.setTextColor(Color.parseColor("#8D8D8D"));
        mCostLay.setBackgroundResource(R.drawable.white_layshape);
        mCostImage.setImageResource(R.drawable.cost_svg);

        mPopularity_txt.setTextColor(Color.parseColor("#8D8D8D"));
        mPopularity_lay.setBackgroundResource(R.drawable.white_layshape);
        mPopularity_image.setImageResource(R.drawable.popularity_svg);
    }

    /**
     * Unlike the other focus methods, this one also sets its own Utils flag,
     * Utils.mPopularitySelected.
     */
    private void popularityFocus() {
        Utils.mPopularitySelected = true;
        Utils.mSortType = "popularity";
        mPopularity_lay.setBackgroundResource(R.drawable.green_rect_box);
        mPopularity_image.setImageResource(R.drawable.popularity_svg);
        mPopularity_txt.setTextColor(Color.parseColor("#ffffff"));


        mDistacenImage.setImageResource(R.drawable.distance_svg);
        mDistanceLay.setBackgroundResource(R.drawable.white_layshape);
        mDistanceTxt.setTextColor(Color.parseColor("#8D8D8D"));

        mCostImage.setImageResource(R.drawable.cost_svg);
        mCost_txt.setTextColor(Color.parseColor("#8D8D8D"));
        mCostLay.setBackgroundResource(R.drawable.white_layshape);

        mRateTxt.setTextColor(Color.parseColor("#8D8D8D"));
        mRateLay.setBackgroundResource(R.drawable.white_layshape);
        mRateImage.setImageResource(R.drawable.rating_svg);
    }

    /**
     * Leaves mCostImage unchanged, so the up or down icon chosen by the cost tile stays in place.
     */
    private void costFocus() {
        Utils.mSortType = "cost";
        mDistanceLay.setBackgroundResource(R.drawable.white_layshape);
        mDistacenImage.setImageResource(R.drawable.distance_svg);
        mDistanceTxt.setTextColor(Color.parseColor("#8D8D8D"));

        mCost_txt.setTextColor(Color.parseColor("#FFFFFF"));
        mCostLay.setBackgroundResource(R.drawable.green_rect_box);

        mRateTxt.setTextColor(Color.parseColor("#8D8D8D"));
        mRateImage.setImageResource(R.drawable.rating_svg);

        mRateLay.setBackgroundResource(R.drawable.white_layshape);

        mPopularity_image.setImageResource(R.drawable.popularity_svg);
        mPopularity_txt.setTextColor(Color.parseColor("#8D8D8D"));

        mPopularity_lay.setBackgroundResource(R.drawable.white_layshape);
    }

    /**
     * Leaves mRateImage unchanged, so the rating tile's direction icon stays in place.
     */
    private void rateFocus() {
        Utils.mSortType = "ratings";
        mDistacenImage.setImageResource(R.drawable.distance_svg);
        mDistanceLay.setBackgroundResource(R.drawable.white_layshape);
        mDistanceTxt.setTextColor(Color.parseColor("#8D8D8D"));

        mRateTxt.setTextColor(Color.parseColor("#ffffff"));

        mRateLay.setBackgroundResource(R.drawable.green_rect_box);
        mCostLay.setBackgroundResource(R.drawable.white_layshape);
        mCostImage.setImageResource(R.drawable.cost_svg);
        mCost_txt.setTextColor(Color.parseColor("#8D8D8D"));

        mPopularity_image.setImageResource(R.drawable.popularity_svg);
        mPopularity_txt.setTextColor(Color.parseColor("#8D8D8D"));

        mPopularity_lay.setBackgroundResource(R.drawable.white_layshape);
    }

    /**
     * Replaces each shared more-filter entry with a new ContactData that has the same name and id
     * but is unselected, keeping order and size. The list object itself is cleared and refilled,
     * so every reader of mMoreFilterList sees the change. Code still holding the old ContactData
     * objects does not.
     */
    private void resetMoreFilter() {
        System.out.println("more filter 1:" + Utils.mFeaturesSelect.size());
        ArrayList<ContactData> mInviteContacts = new ArrayList<ContactData>();
        for (int i = 0; i < mMoreFilterList.size(); i++) {
            ContactData objContactData = new ContactData(mMoreFilterList.get(i).getName(), mMoreFilterList.get(i).getId(), false);
            System.out.println("mMoreFilterList:" + mMoreFilterList.get(i).getName());
            mInviteContacts.add(objContactData);
        }
        mMoreFilterList.clear();
        mMoreFilterList.addAll(mInviteContacts);
        System.out.println("mMoreFilterList 1:" + mMoreFilterList.size());
        try {
            mInviteContacts.size();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns every Utils filter value to its empty state and redraws the screen. Utils.mSortType
     * becomes "distance" rather than empty, yet no sort tile is highlighted, and both
     * Utils.mFilter and Utils.mReset are set true.
     */
    private void reset() {
        mApply.setVisibility(View.VISIBLE);
        Utils.mFilterNew = false;
        Utils.Averagecost = 0;
        Utils.mTagsSelect.clear();
        Utils.mFilter = true;
        Utils.mFilterCount = 0;
        Utils.mDistanceSelectd = false;
        Utils.mReset = true;
        Utils.mRateSelected = false;
        Utils.mCostSelected = false;
        Utils.mPopularitySelected = false;
        Utils.mOpenNowChecked = false;
        Utils.mMyanmoreMember = "";
        Utils.mVisaOffers = "";
        Utils.mPromotions = "";
        Utils.mRateChecked = 0.0;
        Utils.mAbovetfzSelected = false;
        Utils.mAbovetffzSelected = false;
        Utils.mAbovesfzSelected = false;
        Utils.mZeroSelected = false;
        Utils.mBookmarked = false;
        // Bookmark ids loaded by GetBookmarkByUser are dropped as well and are not fetched again
        // until the screen is opened anew.
        Utils.mBookmarkIds.clear();

        Utils.mCuisinesValues = "";
        Utils.mEstablishValues = "";
        Utils.mSortType = "distance";
        // The selection lists are emptied before the rows are rebuilt, so addfeaturelist finds no
        // ids and every new box starts unchecked. removeAllViews comes first because
        // setFeaturedata only adds rows.
        Utils.mFeaturesSelect.clear();
        Utils.mTagsSelect.clear();
        mFeatureListContainer.removeAllViews();
        mRestaurantOfferContainer.removeAllViews();
        setFeaturedata(mFeatureList, mFeatureListContainer, "Features");
        setFeaturedata(mTagList, mRestaurantOfferContainer, "Tags");

        mRateTxt.setTextColor(Color.parseColor("#8D8D8D"));
        mRateLay.setBackgroundResource(R.drawable.white_layshape);
        mRateImage.setImageResource(R.drawable.rating_svg);

        mDistanceLay.setBackgroundResource(R.drawable.white_layshape);
        mDistacenImage.setImageResource(R.drawable.distance_svg);
        mCost_txt.setTextColor(Color.parseColor("#8D8D8D"));
        mCuisineVal.setText("Cuisines");

        mTypeVal.setText("Type");
        mCostLay.setBackgroundResource(R.drawable.white_layshape);
        mCostImage.setImageResource(R.drawable.cost_svg);
        mPopularity_txt.setTextColor(Color.parseColor("#8D8D8D"));
        mPopularity_lay.setBackgroundResource(R.drawable.white_layshape);
        mPopularity_image.setImageResource(R.drawable.popularity_svg);
        mDistanceTxt.setTextColor(Color.parseColor("#8D8D8D"));
        mAbovetffz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mAbovetfz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mAbovesfz_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mZero_Lay.setBackgroundColor(Color.parseColor("#FFFFFF"));


        // These calls fire a box's listener only when its state actually changes. Each listener
        // then calls apply, which keeps the button shown because mResetCheck is true, and writes a
        // Utils value that was already cleared above.
        mOpenNow.setChecked(false);
        mRate3.setChecked(false);
        mBookmark.setChecked(false);
        mMyanmore.setChecked(false);
        mPromotions.setChecked(false);
        mVisa.setChecked(false);
        // Cuisine and type selections are cleared here too, so onResume finds nothing to restore
        // after a reset.
        Utils.mCusineSelect.clear();
        Utils.mSelectedType = "";
        Utils.mEstablishSelect.clear();

        resetMoreFilter();

        // These Utils flags are only cleared here; nothing else in this screen sets them.
        Utils.mPureVeg = false;
        Utils.mCreditCard = false;
        Utils.mWifi = false;
        Utils.mAlcohol = false;
        Utils.mOutdoor = false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Handles only the three layouts registered in onCreate. Back finishes without touching Utils,
     * and because every tap has already written its choice there, those choices remain for
     * SearchListing and the next visit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_lay: {
                startActivity(new Intent(FilterPageNew.this,
                        EstablishmentType.class));
            }
            break;
            case R.id.cuisines_lay: {
                startActivity(new Intent(FilterPageNew.this,
                        CuisinesList.class));
            }
            break;
            case R.id.back_lay: {
                finish();
            }
            break;

        }
    }

    /**
     * Runs after onCreate and again whenever the cuisine or type picker returns. A non-empty
     * Utils.mCusineSelect rebuilds the cuisine label. A non-empty Utils.mSelectedType is copied
     * into mEstablishValues so that preSet can show it on a later visit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Utils.mCusineSelect " + Utils.mCusineSelect);
        if (Utils.mCusineSelect.size() > 0) {
            addService();
            apply();
        }

        if (!TextUtils.isEmpty(Utils.mSelectedType)) {
            mTypeVal.setText(Utils.mSelectedType);
            Utils.mEstablishValues = Utils.mSelectedType;

            apply();
        }
    }

    /**
     * Runs on GetBookmarkByUser's background thread. It clears Utils.mBookmarkIds, requests up to
     * 100 bookmark activities for the stored user with the stored token, and adds each entry's
     * restaurantId in response order. Any exception, such as a body that is not JSON or has no
     * data array, returns false, and ids added before the failure remain.
     */
    private boolean getBookmarkData() {
        JSONObject json_data = null;
        String json_str = null;

        if (Utils.mBookmarkIds.size() > 0) {
            Utils.mBookmarkIds.clear();
        }
        String url = "http://api.restaurant-guide.example:3001/api/v1/user/" + PrefUtil.getData("user_id", this) + "/activity?type=bookmark&skip=0&limit=100";
        System.out.println("url  " + url);


        try {
            json_str = HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", FilterPageNew.this), PrefUtil.getData("log_in_token", FilterPageNew.this));

            json_data = new JSONObject(json_str);
            System.out.println("json " + json_data);

            JSONArray jArray = json_data.getJSONArray("data");
            for (int i = 0; i < jArray.length(); i++) {

                JSONObject json_obj = jArray.getJSONObject(i);

                Utils.mBookmarkIds.add(json_obj.getString("restaurantId"));

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;

    }


    /**
     * Builds the cuisine label from Utils.mCusineSelect. Example: Thai#12 and Indian#7 give
     * mStringBufId "12,7," and the label "Thai,Indian", because only the names lose the trailing
     * comma. An entry without '#' makes name[1] throw ArrayIndexOutOfBoundsException out of this
     * method.
     */
    private void addService() {
        mStringBufName = new StringBuffer();
        mStringBufId = new StringBuffer();
        mCuisineId = new String[Utils.mCusineSelect.size()];
        mCuisineNames = new String[Utils.mCusineSelect.size()];

        if (Utils.mCusineSelect.size() > 0) {
            for (int i = 0; i < Utils.mCusineSelect.size(); i++) {
                // entries are stored as "name#id"
                String[] name = Utils.mCusineSelect.get(i).split("#");
                mStringBufId.append(name[1] + ",");
                mStringBufName.append(name[0] + ",");
                mCuisineId[i] = name[1];
                mCuisineNames[i] = name[0];
            }
            // Safe to cut one character because the loop above ran at least once and appended a
            // comma.
            mCuisinesName = mStringBufName.substring(0, mStringBufName.length() - 1);
        }
        // With an empty selection this shows, and stores back into Utils, the previous label.
        mCuisineVal.setText(mCuisinesName);
        Utils.mCuisinesValues = mCuisinesName;


    }


    /**
     * Loads the tags for the current city into mTagList.
     *
     * @return always true
     */
    private boolean getAllTags(int mSkip) {
        // Cleared again here even though GetAllTags.onPreExecute already cleared the list on the
        // UI thread.
        if (mTagList.size() > 0) {
            mTagList.clear();
        }
        // type=2 is the request used for tag rows and type=1 the one getAllFeatures uses. limit=6
        // caps each at six rows. The trimmed city is appended without URL encoding.
        String url_proposal = "http://api.restaurant-guide.example:3001/api/v1/location/web/tag?type=" + 2 + "&city=" + PrefUtil.getData1("city", this).trim() + "&limit=6";

        System.out.println("url tag " + url_proposal);
        JSONObject json_data = null;
        String json_str = null;


        try {
            json_str = HttpUtil.apimGETResponse(url_proposal, PrefUtil.getData("user_id", FilterPageNew.this), PrefUtil.getData("log_in_token", FilterPageNew.this));

            json_data = new JSONObject(json_str);

            try {
                // message is read before data, so a response without message throws JSONException
                // here and leaves mTagList empty. Failures are only logged and the method still
                // returns true, so callers learn the outcome only from the list size.
                Utils.mResponse = json_data.getString("message");

                if (json_data.has("data")) {
                    JSONArray mTagsJsonArray = json_data.getJSONArray("data");

                    if (mTagsJsonArray.length() > 0) {
                        for (int i = 0; i < mTagsJsonArray.length(); i++) {
                            JSONObject json_obj = mTagsJsonArray.getJSONObject(i);
                            HashMap<String, String> mCuisines1 = new HashMap<String, String>();
                            mCuisines1.put("id", json_obj.getString("id"));
                            mCuisines1.put("name", json_obj.getString("name"));
                            mCuisines1.put("check", "false");

                            mTagList.add(mCuisines1);
                            System.out.println("mTagList tes " + mTagList);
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
     * Loads the features for the current city into mFeatureList.
     *
     * @return always true
     */
    private boolean getAllFeatures(int mSkip) {
        if (mFeatureList.size() > 0) {
            mFeatureList.clear();
        }

        // Same request shape as getAllTags but with type=1, and again at most six rows.
        String url_proposal = "http://api.restaurant-guide.example:3001/api/v1/location/web/tag?type=" + 1 + "&city=" + PrefUtil.getData1("city", this).trim() + "&limit=6";

        System.out.println("" + url_proposal);

        JSONObject json_data = null;
        String json_str = null;

        try {
            json_str = HttpUtil.apimGETResponse(url_proposal, PrefUtil.getData("user_id", FilterPageNew.this), PrefUtil.getData("log_in_token", FilterPageNew.this));

            json_data = new JSONObject(json_str);

            try {
                // As in getAllTags, a missing message ends parsing with an empty list, while the
                // method still returns true.
                Utils.mResponse = json_data.getString("message");

                if (json_data.has("data")) {
                    JSONArray mTagsJsonArray = json_data.getJSONArray("data");

                    if (mTagsJsonArray.length() > 0) {
                        for (int i = 0; i < mTagsJsonArray.length(); i++) {
                            JSONObject json_obj = mTagsJsonArray.getJSONObject(i);
                            HashMap<String, String> mCuisines1 = new HashMap<String, String>();
                            mCuisines1.put("id", json_obj.getString("id"));
                            mCuisines1.put("name", json_obj.getString("name"));
                            mCuisines1.put("check", "false");

                            mFeatureList.add(mCuisines1);
                            System.out.println("mFeatureList  " + mFeatureList);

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
     * Fetches feature rows off the UI thread. onPostExecute shows the Others heading and the
     * container only when at least one row arrived, and hides both otherwise.
     */
    private class GetAllFeatures extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Integer... mSkip) {
            return getAllFeatures(mSkip[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mFeatureList.size() > 0) {
                txtOthers.setVisibility(View.VISIBLE);
                mFeatureListContainer.setVisibility(View.VISIBLE);
                System.out.println("mFeatureList " + mFeatureList);
                setFeaturedata(mFeatureList, mFeatureListContainer, "Features");
            } else {
                txtOthers.setVisibility(View.GONE);
                mFeatureListContainer.setVisibility(View.GONE);
            }
        }
    }


    private class GetAllTags extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears on the UI thread before the background fetch, so a failed request leaves the
            // list empty rather than stale.
            mTagList.clear();
        }

        @Override
        protected Boolean doInBackground(Integer... mSkip) {
            return getAllTags(mSkip[0]);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Any failure inside getAllTags ends here as an empty list, which hides the offers
            // heading and container.
            if (mTagList.size() > 0) {
                txtResOffers.setVisibility(View.VISIBLE);
                mRestaurantOfferContainer.setVisibility(View.VISIBLE);
                System.out.println("mTagList " + mTagList);
                setFeaturedata(mTagList, mRestaurantOfferContainer, "Tags");
            } else {
                txtResOffers.setVisibility(View.GONE);
                mRestaurantOfferContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds one checkbox row per map entry. Each row is inserted at index 0, so entries A, B, C
     * show as C, B, A. Rows already in the container stay, which is why reset removes them before
     * calling this.
     */
    private void setFeaturedata(ArrayList<HashMap<String, String>> mFeatureList, ViewGroup mFearturelist, String value) {
        System.out.println("mFeaturesSelect size " + Utils.mFeaturesSelect.size());
        if (mFeatureList.size() > 0) {
            for (int i = 0; i < mFeatureList.size(); i++) {
                addfeaturelist(i, mFeatureList.get(i).get("id"), mFeatureList.get(i).get("name"), mFeatureList.get(i).get("check"), mFearturelist, value);
            }
        }
    }

    /**
     * Inflates a checkbox row for a feature or tag and adds it to the given container.
     */

    private void addfeaturelist(int position, final String id, String name, String type, ViewGroup featureContainer1, String title) {
        // Inflated with the container as parent only for layout parameters; attachToRoot is false,
        // so the row is attached below with addView.
        ViewGroup newView = (ViewGroup) LayoutInflater.from(FilterPageNew.this).inflate(
                R.layout.otherfilter, featureContainer1, false);

        TextView txtExpListChild = (TextView) newView.findViewById(R.id.othertxt);
        RelativeLayout relCheck = (RelativeLayout) newView.findViewById(R.id.Check_lay);
        android.widget.CheckBox otherCheck = (android.widget.CheckBox) newView.findViewById(R.id.othercheck);
        // The tag carries the section title so that the shared listener code can tell feature rows
        // from tag rows.
        otherCheck.setTag(title);
        System.out.println("mFeaturesSelect sizeg " + Utils.mFeaturesSelect.size());
        try {
            txtExpListChild.setText(name);
            System.out.println("title  " + title);
            // The box starts checked when its id is in the matching selection list, and the loop
            // stops at the first match. With an empty list the box keeps the layout's default
            // state.
            if (title.equalsIgnoreCase("Features")) {
                if (Utils.mFeaturesSelect.size() > 0) {
                    for (int j = 0; j < Utils.mFeaturesSelect.size(); j++) {
                        System.out.println("mFeaturesSelect  " + Utils.mFeaturesSelect.get(j) + " " + id);
                        if (Utils.mFeaturesSelect.get(j).equals(id)) {
                            otherCheck.setChecked(true);

                            break;
                        } else {
                            otherCheck.setChecked(false);
                        }
                    }
                }
            } else {
                if (Utils.mTagsSelect.size() > 0) {
                    for (int j = 0; j < Utils.mTagsSelect.size(); j++) {
                        System.out.println("mTagsSelect  " + Utils.mTagsSelect.get(j) + " " + id);
                        if (Utils.mTagsSelect.get(j).equals(id)) {
                            otherCheck.setChecked(true);

                            break;
                        } else {
                            otherCheck.setChecked(false);
                        }
                    }
                }
            }

            // Attached after the initial state is set, so restoring a checked row does not add its
            // id to the selection list again.
            otherCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    mApply.setVisibility(View.VISIBLE);
                    // Checking only adds the id and shows the button; apply is called only on
                    // unchecking.
                    if (isChecked) {
                        if (String.valueOf(buttonView.getTag()).equalsIgnoreCase("Features")) {
                            Utils.mFeaturesSelect.add(id);
                        } else if (String.valueOf(buttonView.getTag()).equalsIgnoreCase("Tags")) {
                            Utils.mTagsSelect.add(id);
                        }

                    } else {
                        if (String.valueOf(buttonView.getTag()).equalsIgnoreCase("Features")) {
                            Utils.mFeaturesSelect.remove(id);
                        } else if (String.valueOf(buttonView.getTag()).equalsIgnoreCase("Tags")) {
                            Utils.mTagsSelect.remove(id);
                        }
                        apply();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Index 0 places each new row at the top, which reverses the list order.
        featureContainer1.addView(newView, 0);
    }


    /**
     * Loads the header data for the city passed to execute, then hides the progress overlay and
     * appends mHeaderTags to mTagList on the UI thread. The merged tags are not drawn here; they
     * appear only when reset redraws the offers container.
     */
    private class HeaderList extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... data) {

            return getHeaderData(data[0]);

        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            System.out.println("Headwer list  Headwer list");
            // Runs even when getHeaderData failed, so any tags parsed before the failure are still
            // appended.
            mTagList.addAll(mHeaderTags);
            if (!result) {
                UIUtils.showSnackBar(mReset, getString(R.string.nonet));
            }


        }

    }

    /**
     * Clears and refills the shared lists read by CuisinesList, EstablishmentType and the
     * more-filter code, plus mHeaderTags. It returns false on a request or parse failure, leaving
     * whatever was added up to that point.
     */
    private boolean getHeaderData(String mCity) {
        // header tags are collected in mHeaderTags and added to mTagList on the UI thread, after GetAllTags has shown the list
        mHeaderTags.clear();
        CuisinesList.mCuisinessList.clear();
        EstablishmentType.mTypeList.clear();
        mMoreFilterList.clear();
        String url = "";
        // A nearby search adds the stored coordinates. Otherwise a stored location is added unless
        // it is empty or the text "false". Only spaces in the city become %20, and the location is
        // appended as stored.
        if (Utils.mFromNearBySearch) {
            url = "http://api.restaurant-guide.example:3001/api/v1/location/tag?city=" + mCity.replace(" ", "%20")
                    + "&latitude=" + Utils.mLatitude + "&longitude=" + Utils.mLongitude;
            System.out.println("Headwer list  nearby search " + url);
        } else {
            if (!PrefUtil.getData1("location", FilterPageNew.this).equals("false") && !TextUtils.isEmpty(PrefUtil.getData1("location", FilterPageNew.this))) {
                url = "http://api.restaurant-guide.example:3001/api/v1/location/tag?city=" + mCity.replace(" ", "%20") + "&location=" + PrefUtil.getData1("location", FilterPageNew.this);
            } else
                url = "http://api.restaurant-guide.example:3001/api/v1/location/tag?city=" + mCity.replace(" ", "%20");
            System.out.println("Headwer list  " + url);
        }
        // Empty preference values leave the fields as they were, which is their empty default on
        // first use.
        if (!TextUtils.isEmpty(PrefUtil.getData("user_id", FilterPageNew.this))) {
            mUserId = PrefUtil.getData("user_id", FilterPageNew.this);
        }
        if (!TextUtils.isEmpty(PrefUtil.getData("log_in_token", FilterPageNew.this))) {
            mUserToken = PrefUtil.getData("log_in_token", FilterPageNew.this);
        }


        JSONObject json_data = null;
        String json_str = null;


        try {
            json_str = HttpUtil.apiGETResponse(url, mUserId, mUserToken);

            json_data = new JSONObject(json_str);
            System.out.println("Headwer json  " + json_data);
            try {
                Utils.mResponse = json_data.getString("message");

                // A response without message or data throws JSONException and returns false.
                JSONArray mTagsJsonArray = json_data.getJSONArray("data");
                if (mTagsJsonArray.length() > 0) {
                    for (int i = 0; i < mTagsJsonArray.length(); i++) {
                        JSONObject json_obj = mTagsJsonArray.getJSONObject(i);
                        // Each key of each object is compared with four names, and keys matching
                        // none are skipped. One object may therefore fill several lists.
                        Iterator<String> iter = json_obj.keys();

                        while (iter.hasNext()) {
                            currentKey = iter.next();

                            // Establishment entries store their id under "_id" rather than "id"
                            // and record the key, "etype", as their type.
                            if (currentKey.equals("etype")) {
                                JSONArray secondArray = json_obj.getJSONArray("etype");
                                for (int j = 0; j < secondArray.length(); j++) {
                                    JSONObject json_type = secondArray.getJSONObject(j);
                                    HashMap<String, String> mCuisines1 = new HashMap<String, String>();
                                    mCuisines1.put("_id", json_type.getString("id"));
                                    mCuisines1.put("type", currentKey);
                                    mCuisines1.put("name", json_type.getString("name"));

                                    EstablishmentType.mTypeList.add(mCuisines1);
                                    System.out.println("establish sd " + EstablishmentType.mTypeList);
                                }

                            }
                            // Cuisines become unselected ContactData entries in the order the
                            // response lists them.
                            if (currentKey.equals("cuisines")) {
                                JSONArray secondArray = json_obj.getJSONArray(currentKey);
                                for (int j = 0; j < secondArray.length(); j++) {
                                    JSONObject json_type = secondArray.getJSONObject(j);

                                    ContactData mContatData = new ContactData(json_type.getString("name"), json_type.getString("id"), false);

                                    CuisinesList.mCuisinessList.add(mContatData);
                                    System.out.println("CuisinesList sd " + CuisinesList.mCuisinessList);
                                }

                            }
                            System.out.println("features   " + currentKey);
                            if (currentKey.equals("features")) {
                                System.out.println("features   currentKey");
                                JSONArray secondArray = json_obj.getJSONArray(currentKey);
                                // Features keep only entries that have both name and id. A failure
                                // inside this block is caught silently, so entries parsed so far
                                // stay and parsing moves on to the next key.
                                try {
                                    for (int j = 0; j < secondArray.length(); j++) {
                                        JSONObject json_type = secondArray.getJSONObject(j);
                                        if (json_type.has("name") && json_type.has("id")) {
                                            ContactData mMoreFilterContatData = new ContactData(json_type.getString("name"), json_type.getString("id"), false);
                                            mMoreFilterList.add(mMoreFilterContatData);
                                        }
                                        System.out.println("features   " + mMoreFilterList);
                                    }
                                } catch (Exception e) {

                                }
                            }
                            if (currentKey.equals("tags")) {
                                JSONArray secondArray = json_obj.getJSONArray(currentKey);
                                for (int j = 0; j < secondArray.length(); j++) {
                                    JSONObject json_type = secondArray.getJSONObject(j);
                                    HashMap<String, String> mCuisines1 = new HashMap<String, String>();
                                    // A tag missing id or name is still added, holding only the
                                    // keys present plus type.
                                    if (json_type.has("id")) {
                                        mCuisines1.put("id", json_type.getString("id"));
                                    }
                                    if (json_type.has("name")) {
                                        mCuisines1.put("name", json_type.getString("name"));
                                        mCuisines1.put("type", currentKey);
                                    }
                                    mCuisines1.put("type", currentKey);


                                    mHeaderTags.add(mCuisines1);
                                }
                            }

                        }


                    }
                }

            } catch (JSONException e) {

                e.printStackTrace();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        return true;
    }

    /**
     * Runs getBookmarkData off the UI thread and shows the no-network snackbar for any failure it
     * reports.
     */
    private class GetBookmarkByUser extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... data) {
            return getBookmarkData();
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                UIUtils.showSnackBar(mReset, getString(R.string.nonet));
            }
        }
    }
}
