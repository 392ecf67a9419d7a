/*
 * Runs the app's main screen: a toolbar menu, a bottom bar of four tabs (positions 0 to 3), a
 * central plus button that reveals an action panel, and a frame where the chosen tab's fragment is
 * shown. onCreate applies the stored language before inflating the layout, then initView binds the
 * views and listeners and picks the starting tab from Utils.FromCollections. Tab clicks, back
 * presses and a local "refresh" broadcast follow the same steps: close the plus panel, set mPos,
 * switch the toolbar items, recolour the tab bar, then replace the fragment. mPos, isHomefragment
 * and isPlusOpen are shared state read by onPrepareOptionsMenu, closePlusLay and onBackPressed.
 */
package com.velvonia.activity.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.fragment.CollectionFragment;
import com.velvonia.activity.fragment.FeedFragment;
import com.velvonia.activity.fragment.HomeFragment;
import com.velvonia.activity.fragment.ProfileFragment;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import io.codetail.animation.ViewAnimationUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

public class HomePage extends AppCompatActivity implements View.OnClickListener {

    private ImageView mPlusIcon, mPlusImage, mHomeImage, mFeedImage, mCollectionImage, mProfileImage;
    private LinearLayout mHomeLay, mFeedLay, mPlusContentLay, mCollectionLay, mProfileLay, mAddPhotoLay, mAddReviewLay, mAddCheckinLay,
            mAddCollectionLay, mLocationLay;
    private FrameLayout mPlusLay;
    private TextView mYourLocation, mCurrentLocation, mFeedTxt, mHomeText, mFeedText, mCollectionText, mProfileText;
    private View mNetworkLay;
    private TextView mAddPhoto, mAddReview, mAddCheckin, mAddCollection;
    private Typeface mediumTf;
    private Toolbar toolbar;
    /**
     * Set in onCreateOptionsMenu. setHome, setFeed, setCollection, setProfile and
     * onPrepareOptionsMenu index into it at positions 0 to 5, so it must be set before any of them
     * runs.
     */
    Menu mMenu;
    private FrameLayout mContainer;
    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 101;

    /**
     * Selected tab: 0 home, 1 feed, 2 collection, 3 profile. focusBackward uses it to restore the
     * tab look after the plus panel closes, and onPrepareOptionsMenu uses it to pick the toolbar
     * items.
     */
    int mPos = 0;
    /**
     * isHomefragment is true only while the home tab is showing; onBackPressed then finishes and
     * onPostResume refreshes the location label. isPlusOpen tracks the plus panel, so a back press
     * closes the panel before doing anything else.
     */
    private boolean isHomefragment = false, isPlusOpen = false;

    CollectionFragment mCollectionFrag;
    /**
     * Created in initView and opened as the first fragment when the screen does not start on
     * collections; later tab taps open new instances instead of this one.
     */
    HomeFragment mHomeFrag;
    FeedFragment mFeedFrag;
    ProfileFragment mProfileFrag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets AppCompat load vector drawables from resources on older platforms; it is set before
        // any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The "isEnglish" value "true" selects English and "false" selects the "my" locale; an
        // empty value keeps the device locale. setLocaleEn and setLocaleMy already call
        // onConfigurationChanged, which inflates the layout and runs initView, so in those
        // branches the layout is inflated again here and initView runs once more below.
        if(PrefUtil.getData1("isEnglish",getApplicationContext()).equals("true")){
            setLocaleEn(this);
            setContentView(R.layout.home_page);

        }
        else if(PrefUtil.getData1("isEnglish",getApplicationContext()).equals("false")){
            setLocaleMy(this);
            setContentView(R.layout.home_page);
        }
        else if(PrefUtil.getData1("isEnglish",getApplicationContext()).equals("")){
            setContentView(R.layout.home_page);
        }

        // Empties the shared Utils.mUser_Ids list each time the screen is created, so it never
        // carries ids over from an earlier session of this screen.
        if (Utils.mUser_Ids.size() > 0)
            Utils.mUser_Ids.clear();
        initView();
    }

    private void initView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // No up arrow and an empty title; the location row and the feed text inside the toolbar
        // layout act as the heading instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");

        // The tab icons, labels and tab rows are looked up inside the bottom_tab view. The plus
        // panel and the location views are looked up from the activity root.
        View mLay= findViewById(R.id.bottom_tab);
        mHomeImage= (ImageView) mLay.findViewById(R.id.home_img);
        mFeedImage= (ImageView) mLay.findViewById(R.id.feed_img);
        mPlusImage= (ImageView) mLay.findViewById(R.id.plus_img);
        mCollectionImage= (ImageView) mLay.findViewById(R.id.collection_img);
        mProfileImage= (ImageView) mLay.findViewById(R.id.profile_img);
        mNetworkLay= mLay.findViewById(R.id.no_network_lay);

        mHomeText= (TextView) mLay.findViewById(R.id.home_txt);
        mFeedText= (TextView) mLay.findViewById(R.id.feed_txt);
        mCollectionText= (TextView) mLay.findViewById(R.id.collection_txt);
        mProfileText= (TextView) mLay.findViewById(R.id.profile_txt);

        mHomeLay= (LinearLayout) mLay.findViewById(R.id.home_lay);
        mFeedLay= (LinearLayout) mLay.findViewById(R.id.feed_lay);
        mPlusLay= (FrameLayout) mLay.findViewById(R.id.plus_lay);
        mPlusIcon= (ImageView) mLay.findViewById(R.id.plus_img_icon);
        mPlusContentLay=(LinearLayout)findViewById(R.id.plus_content_lay);
        mCollectionLay= (LinearLayout) mLay.findViewById(R.id.collection_lay);
        mProfileLay= (LinearLayout) mLay.findViewById(R.id.profile_lay);

        mYourLocation = (TextView) findViewById(R.id.your_location);
        mCurrentLocation = (TextView) findViewById(R.id.current_location);
        mFeedTxt = (TextView) findViewById(R.id.feed_txt);
        mLocationLay = (LinearLayout) findViewById(R.id.location_lay);

        // The medium font is loaded from assets and applied to the four action labels in the plus
        // panel.
        mediumTf=Typeface.createFromAsset(getAssets(),"fonts/AauxNext-Md.ttf");

        View mPlusView= findViewById(R.id.home_plus);
        mAddPhoto= (TextView) mPlusView.findViewById(R.id.add_photo_txt);
        mAddReview= (TextView) mPlusView.findViewById(R.id.add_review);
        mAddCheckin= (TextView) mPlusView.findViewById(R.id.check_in);
        mAddCollection= (TextView) mPlusView.findViewById(R.id.create_collection);

        mAddPhoto.setTypeface(mediumTf);
        mAddReview.setTypeface(mediumTf);
        mAddCheckin.setTypeface(mediumTf);
        mAddCollection.setTypeface(mediumTf);

        mAddPhotoLay= (LinearLayout) mPlusView.findViewById(R.id.add_photo_lay);
        mAddReviewLay= (LinearLayout) mPlusView.findViewById(R.id.add_review_lay);
        mAddCheckinLay= (LinearLayout) mPlusView.findViewById(R.id.add_checkin_lay);
        mAddCollectionLay= (LinearLayout) mPlusView.findViewById(R.id.add_collection_lay);
        mCollectionFrag=new CollectionFragment();
        mHomeFrag=new HomeFragment();
        mFeedFrag=new FeedFragment();
        mProfileFrag=new ProfileFragment();


        // Every listener routes to onClick, which switches on the view id. The focus methods later
        // remove the listener of the selected tab and put the others back.
        mHomeLay.setOnClickListener(this);
        mFeedLay.setOnClickListener(this);
        mPlusLay.setOnClickListener(this);
        mCollectionLay.setOnClickListener(this);
        mProfileLay.setOnClickListener(this);
        mAddPhotoLay.setOnClickListener(this);
        mAddReviewLay.setOnClickListener(this);
        mAddCheckinLay.setOnClickListener(this);
        mAddCollectionLay.setOnClickListener(this);
        mLocationLay.setOnClickListener(this);
        mContainer=(FrameLayout)findViewById(R.id.mainframe);
        // Clears any views left in the frame before the first fragment replace.
        mContainer.removeAllViews();
        // Utils.FromCollections picks the starting tab. When true, the screen starts on
        // collections (mPos 2) with Utils.mMineFrag set; otherwise it starts on home (mPos 0) with
        // isHomefragment true.
        if(Utils.FromCollections){
            Utils.mMineFrag=true;
            closePlusLay();
            mPos=2;
            focusCollection();
            openFragment(new CollectionFragment());
            isHomefragment=false;
        }
        else{
            focusHome();
            mPos=0;
            isHomefragment = true;
            openFragment(mHomeFrag);
        }


        // A touch on the panel closes it. Returning false leaves the event unconsumed, so the
        // view's normal touch handling still runs.
        mPlusContentLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                closePlusLay();
                return false;
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            if (android.os.Build.VERSION.SDK_INT >= 11) {

                // Resolves the theme's selectableItemBackground attribute so the add-photo row
                // shows the standard pressed feedback.
                TypedValue value = new TypedValue();
                this.getTheme()
                        .resolveAttribute(
                                android.R.attr.selectableItemBackground,
                                value, true);
                mAddPhotoLay.setBackgroundResource(value.resourceId);
            }
        }

            // Sets the location label. A stored "city" fills it, and a non-empty "citylocation"
            // then replaces it; with no city, the selectlocation string is shown. The screen width
            // is stored in Utils.width for code elsewhere. Any exception in this block is
            // swallowed, which leaves the label or the width as they were.
            try{
                System.out.println("city res "+ PrefUtil.getData1("city",HomePage.this));
                Log.i("HomePage"," city " + PrefUtil.getData1("citylocation", HomePage.this));
                if(!TextUtils.isEmpty(PrefUtil.getData1("city",HomePage.this))){
                    mCurrentLocation.setText(Utils.cityName(HomePage.this, PrefUtil.getData1("city",HomePage.this)));
                    if(!TextUtils.isEmpty(PrefUtil.getData1("citylocation", HomePage.this))) {

                        mCurrentLocation.setText(Utils.cityName(HomePage.this, PrefUtil.getData1("citylocation", HomePage.this)));
                    }
                }
                else
                    mCurrentLocation.setText(Utils.cityName(this,getString(R.string.selectlocation)));
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                Utils.width=width;
            }
            catch (Exception e){

            }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated home_menu needs at least six items, because indexes 0 to 5 are toggled here
        // and in the set methods.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        mMenu = menu;
        System.out.println("Utils.FromCollections "+Utils.FromCollections);
        // Starting from collections shows only item 5 and the collection heading, the same state
        // that setCollection produces; any other start uses the home items.
        if (Utils.FromCollections) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
            menu.getItem(4).setVisible(false);
            menu.getItem(5).setVisible(true);
            mLocationLay.setVisibility(View.VISIBLE);
            mFeedTxt.setVisibility(View.GONE);
            mYourLocation.setText(getString(R.string.collection));
        } else {
            setHome();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 0's icon follows the language setting: one icon for "true", the other for "false".
        // An empty value leaves the icon from the menu resource.
        if(PrefUtil.getData1("isEnglish",getApplicationContext()).equals("true")){
            mMenu.getItem(0).setIcon(R.drawable.home_header_language);
        }
        else if(PrefUtil.getData1("isEnglish",getApplicationContext()).equals("false")){
            mMenu.getItem(0).setIcon(R.drawable.home_header_language_e);
        }
        // The item set follows mPos, so it matches the tab that is currently shown.
        if (mPos == 1) {
            setFeed();
        } else if (mPos == 2) {
            setCollection();
        } else if (mPos == 3) {
            setProfile();
        } else {
            setHome();
        }

        // The toolbar item set has already been fixed by the branch above; the call to the
        // superclass only supplies the return value.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflates the layout again so views pick up the new configuration. initView then re-reads
        // Utils.FromCollections and reopens the starting fragment, so mPos and the shown tab reset
        // to their starting values.
        setContentView(R.layout.home_page);
        initView();
    }

    private void removeStatusBarColor() {
        // Status bar colouring needs API 21 or later; on older versions both colour methods do
        // nothing. This one restores colorPrimaryDark when the plus panel closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
    }

    private void addStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Tints the status bar with the panel colour once the open reveal has finished.
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.plus_lay_color));
        }
    }
    public void setLocaleMy(Context context) {
        // "my" is the language code passed to Locale; it becomes the process default and is
        // written into the base context's resources. onConfigurationChanged is then called
        // directly so the layout is rebuilt with strings in that language.
        Locale locale = new Locale("my");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        onConfigurationChanged(config);
    }
    public void setLocaleEn(Context context) {
        // Same steps as setLocaleMy, using the "en" locale.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        onConfigurationChanged(config);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item ends this activity. Every other id, listed or not, falls through the
        // switch and returns true.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.search:
                Intent mIntent = new Intent(this, HomeSearch.class);
                startActivity(mIntent);
                break;
            case R.id.bookmark:
                Intent mBook = new Intent(this, Bookmark.class);
                startActivity(mBook);
                break;
            case R.id.notification:
                Intent mNoti = new Intent(this, NotificationActivity.class);
                startActivity(mNoti);
                break;
            case R.id.create_collection:
                // Opens CreateCollection with type "create", the same extra the plus panel's
                // create action sends.
                Intent mCollection = new Intent(this, CreateCollection.class).putExtra("type","create");
                startActivity(mCollection);

                break;
            case R.id.follow:
                Intent mFol = new Intent(this, FindFoodies.class);
                startActivity(mFol);
                break;
            case R.id.language:
                // Toggles the saved language before switching: "true" becomes "false" and "false"
                // becomes "true", while an empty value is treated like English and moves to
                // "false". Saving first means a later onCreate reads the new choice.
                if(PrefUtil.getData1("isEnglish",getApplicationContext()).equals("true")){
                    PrefUtil.saveData1("isEnglish","false",getApplicationContext());
                    setLocaleMy(this);
                }
                else if(PrefUtil.getData1("isEnglish",getApplicationContext()).equals("false")){
                    PrefUtil.saveData1("isEnglish","true",getApplicationContext());
                    setLocaleEn(this);
                }
                else if(PrefUtil.getData1("isEnglish",getApplicationContext()).equals("")){
                    PrefUtil.saveData1("isEnglish","false",getApplicationContext());
                    setLocaleMy(this);
                }
                // log the names of the visible int string resource fields
                for (Field f : R.string.class.getDeclaredFields() ) {
                    int mod = f.getModifiers();

                    if ( Modifier.isStatic(mod) && !Modifier.isPrivate(mod) ) {
                        Class<?> type = f.getType();

                        if ( type.equals(int.class) ) {
                            try {
                                Log.i("HomePageStrings"," " + f.getName());
                            }
                            catch ( Exception e ) { e.printStackTrace(); }
                        }
                    }
                }
                break;

        }
        return true;
    }

    private SpannableString cityName(String city) {
        mYourLocation.setText(getString(R.string.your_loc));
        SpannableString ss = new SpannableString(city);
        Drawable drawable = getResources().getDrawable(R.drawable.downarrow);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(span, city.length() - 1, city.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mCurrentLocation.setText(ss);
        System.out.println("ss :" + ss);
        return ss;
    }

    private void setHome() {
        // Home shows items 0 to 2 and hides 3 to 5. It shows the location row with the "your
        // location" heading and refreshes the city label using the same precedence as initView,
        // where citylocation beats city.
        mMenu.getItem(0).setVisible(true);
        mMenu.getItem(1).setVisible(true);
        mMenu.getItem(2).setVisible(true);
        mMenu.getItem(3).setVisible(false);
        mMenu.getItem(4).setVisible(false);
        mMenu.getItem(5).setVisible(false);
        mLocationLay.setVisibility(View.VISIBLE);
        mYourLocation.setText(getString(R.string.your_loc));
        mFeedTxt.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(PrefUtil.getData1("city",HomePage.this))){
            mCurrentLocation.setText(Utils.cityName(HomePage.this, PrefUtil.getData1("city",HomePage.this)));
            if(!TextUtils.isEmpty(PrefUtil.getData1("citylocation", HomePage.this))) {
                mCurrentLocation.setText(Utils.cityName(HomePage.this, PrefUtil.getData1("citylocation", HomePage.this)));
            }
        }
        else
            mCurrentLocation.setText(Utils.cityName(this,getString(R.string.selectlocation)));

    }

    private void setFeed() {
        // Feed shows only item 3, hides the location row and uses the feed text as the toolbar
        // heading.
        mMenu.getItem(0).setVisible(false);
        mMenu.getItem(1).setVisible(false);
        mMenu.getItem(2).setVisible(false);
        mMenu.getItem(3).setVisible(true);
        mMenu.getItem(4).setVisible(false);
        mMenu.getItem(5).setVisible(false);
        mLocationLay.setVisibility(View.GONE);
        mFeedTxt.setVisibility(View.VISIBLE);
        mFeedTxt.setText(getString(R.string.feed));
    }

    private void setCollection() {
        // Collection shows only item 5 and keeps the location row, with the heading text changed
        // to collection. Any exception here, such as one raised while mMenu is not yet set, is
        // swallowed and the remaining steps are skipped.
        try{
            mMenu.getItem(0).setVisible(false);
            mMenu.getItem(1).setVisible(false);
            mMenu.getItem(2).setVisible(false);
            mMenu.getItem(3).setVisible(false);
            mMenu.getItem(4).setVisible(false);
            mMenu.getItem(5).setVisible(true);
            mLocationLay.setVisibility(View.VISIBLE);
            mFeedTxt.setVisibility(View.GONE);
            mYourLocation.setText(getString(R.string.collection));
        }catch(Exception e){}

    }

    private void setProfile() {
        // Profile shows items 1 and 4, hides the location row and uses the account text as the
        // heading.
        mMenu.getItem(0).setVisible(false);
        mMenu.getItem(1).setVisible(true);
        mMenu.getItem(2).setVisible(false);
        mMenu.getItem(3).setVisible(false);
        mMenu.getItem(4).setVisible(true);
        mMenu.getItem(5).setVisible(false);
        mLocationLay.setVisibility(View.GONE);
        mFeedTxt.setVisibility(View.VISIBLE);
        mFeedTxt.setText(getString(R.string.account));
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.location_lay:
                // Clears Utils.mLocationSelected and sets Utils.mPickerFromHome around opening
                // SelectLocation; both flags are shared with other screens through Utils.
                Utils.mLocationSelected = false;
                Intent selectLoc=new Intent(this,SelectLocation.class);
                startActivity(selectLoc);
                Utils.mPickerFromHome=true;
                break;
            case R.id.home_lay:
                // Each tab case runs the same steps in order: close the panel, set mPos, switch
                // the toolbar items, recolour the tabs, clear the frame, open a new fragment and
                // set isHomefragment. Keeping mPos in step matters because focusBackward and
                // onPrepareOptionsMenu rely on it.
                closePlusLay();
                mPos=0;
                setHome();
                focusHome();
                mContainer.removeAllViews();
                openFragment(new HomeFragment());
                isHomefragment=true;
                break;
            case R.id.feed_lay:
                // Clears Utils.mFeedFrom before opening the feed from its tab; the broadcast
                // receiver opens the feed without clearing it.
                Utils.mFeedFrom="";
                closePlusLay();
                mPos=1;
                setFeed();
                focusFeed();
                mContainer.removeAllViews();
                openFragment(new FeedFragment());
                isHomefragment=false;
                break;
            case R.id.plus_lay:
                // Toggles the plus panel: it opens when hidden and closes when visible.
                startRevealEffect();
                if(isHomefragment){
                    isHomefragment=true;
                }
                else{
                    isHomefragment=false;
                }

                break;
            case R.id.collection_lay:
                closePlusLay();
                mPos=2;
                setCollection();
                focusCollection();
                mContainer.removeAllViews();
                openFragment(new CollectionFragment());
                isHomefragment=false;
                break;
            case R.id.profile_lay:
                closePlusLay();
                mPos=3;
                setProfile();
                focusProfile();
                mContainer.removeAllViews();
                openFragment(new ProfileFragment());
                isHomefragment=false;
                break;

            case R.id.add_checkin_lay:
                // Each panel action closes the panel and then checks the stored "user_id". An
                // empty id opens LaunchActivity instead of the action. Both branches end with
                // break, so no case falls into the next one.
                closePlusLay();
                if(!TextUtils.isEmpty(PrefUtil.getData("user_id",HomePage.this)))
                {
                    // Check-in opens CheckIn with type "1"; the review action opens the same
                    // activity with type "0".
                    Intent check = new Intent(this,CheckIn.class).putExtra("type", "1");
                    startActivity(check);
                    break;

                }
                else {
                    Intent mCall=new Intent(HomePage.this,LaunchActivity.class);
                    startActivity(mCall);
                    break;
                }
            case R.id.add_collection_lay:
                closePlusLay();
                if(!TextUtils.isEmpty(PrefUtil.getData("user_id",HomePage.this)))
                {
                    Intent mCreate=new Intent(this,CreateCollection.class).putExtra("type", "create");
                    startActivity(mCreate);
                    break;
                }
                else {
                    Intent mCall=new Intent(HomePage.this,LaunchActivity.class);
                    startActivity(mCall);
                    break;
                }
            case R.id.add_photo_lay:
                closePlusLay();
                // Without camera permission the request is sent and the case ends; the UploadPhoto
                // launch then happens in onRequestPermissionsResult once the user answers.
                int permissionResult = ActivityCompat.checkSelfPermission(HomePage.this, Manifest.permission.CAMERA);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HomePage.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    break;
                }
                else {
                    if(!TextUtils.isEmpty(PrefUtil.getData("user_id",HomePage.this)))
                    {
                        // UploadPhoto receives the extras from "0" and to "1";
                        // onRequestPermissionsResult sends the same pair.
                        Intent mPhoto=new Intent(this,UploadPhoto.class);
                        mPhoto.putExtra("from","0");
                        mPhoto.putExtra("to","1");
                        startActivity(mPhoto);
                       break;
                    }
                else {
                    Intent mCall=new Intent(HomePage.this,LaunchActivity.class);
                    startActivity(mCall);
                    break;
                }
                }
            case R.id.add_review_lay:
                closePlusLay();
                if(!TextUtils.isEmpty(PrefUtil.getData("user_id",HomePage.this)))
                {
                    Intent checkin = new Intent(this,CheckIn.class);
                    checkin.putExtra("type", "0");
                    startActivity(checkin);
                    break;
                }
                else {
                    Intent mCall=new Intent(HomePage.this,LaunchActivity.class);
                    startActivity(mCall);
                    break;
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only a single granted result counts. An empty results array, which an interrupted
            // request returns, falls into the denied toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(!TextUtils.isEmpty(PrefUtil.getData("user_id",HomePage.this)))
                {
                    Intent mPhoto=new Intent(this,UploadPhoto.class);
                    mPhoto.putExtra("from","0");
                    mPhoto.putExtra("to","1");
                    startActivity(mPhoto);
                }
                else {
                    Intent mCall=new Intent(HomePage.this,LaunchActivity.class);
                    startActivity(mCall);
                }
            } else {
                UIUtils.displayToast(HomePage.this,"Permission Denied");
            }
        }
    }

    /**
     * Replaces whatever is in mainframe with a fade transition and adds the change to the back
     * stack, so each tab switch adds one back stack entry. commit schedules the change rather than
     * running it immediately.
     */
    private void openFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mainframe, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    @Override
    public void onBackPressed()
    {
        // With a zero count there are three steps in order: an open panel is closed and nothing
        // else happens; on home the activity finishes; on any other tab the screen returns to
        // home.
        if (getFragmentManager().getBackStackEntryCount() == 0)
        {
            if(isPlusOpen){
                // The panel is visible here, so startRevealEffect takes its closing branch.
                startRevealEffect();
                return;
            }
            if(isHomefragment){
                finish();
                return;
            }
            else{
                // Clears both collection flags so a later rebuild through initView starts on home
                // rather than collections.
                Utils.mMineFrag=false;
                Utils.FromCollections=false;
                mPos=0;
                setHome();
                focusHome();
                mContainer.removeAllViews();
                openFragment(new HomeFragment());
                isHomefragment=true;

            }

        }
        else
        {

            // A non-zero back stack count ends the activity directly.
            finish();
        }
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Refreshes the location label only on the home tab, so a city picked in SelectLocation
        // shows when the user returns; citylocation again takes precedence over city.
        if(isHomefragment){
            if(!TextUtils.isEmpty(PrefUtil.getData1("city",HomePage.this))){
                mCurrentLocation.setText(Utils.cityName(HomePage.this, PrefUtil.getData1("city",HomePage.this)));
                if(!TextUtils.isEmpty(PrefUtil.getData1("citylocation", HomePage.this))) {
                    mCurrentLocation.setText(Utils.cityName(HomePage.this, PrefUtil.getData1("citylocation", HomePage.this)));
                }
            }
            else
                mCurrentLocation.setText(Utils.cityName(this,getString(R.string.selectlocation)));
        }
    }

    private void closePlusLay() {
        // Does nothing unless the panel is visible, so the tab handlers can call it every time. It
        // restores the current tab's look through focusBackward(mPos) and rotates the plus icon
        // back.
        if(mPlusContentLay.getVisibility() == View.VISIBLE)
        {
            System.out.println("click VISIBLE   :  click VISIBLE");
            focusBackward(mPos);
            rotateBackward();
            // The reveal centre is the horizontal middle of the panel and bottom minus left. For a
            // panel with left 0, right 1080, top 0 and bottom 1920, cx is 540 and cy is 1920, and
            // the radius is hypot(540, 1920), about 1994.5, which covers the farthest corner.
            int cx = (mPlusContentLay.getLeft() + mPlusContentLay.getRight()) / 2;
            int cy = mPlusContentLay.getBottom()-mPlusContentLay.getLeft();

            float finalRadius = (float) Math.hypot(
                    Math.max(cx, mPlusContentLay.getWidth() - cx),
                    Math.max(cy, mPlusContentLay.getHeight() - cy));
            // The circle shrinks from finalRadius to 0 over 500 ms. The status bar is reset after
            // 50 ms, and the panel is set INVISIBLE at 500 ms, matching the duration, so it stays
            // drawn until the shrink ends.
            Animator anim =ViewAnimationUtils.createCircularReveal(mPlusContentLay, cx, cy, finalRadius, 0);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeStatusBarColor();
                }
            }, 50);
            anim.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPlusContentLay.setVisibility(View.INVISIBLE);
                }
            }, 500);

            // Cleared here so onBackPressed no longer treats the panel as open.
            isPlusOpen=false;
        }
    }


    private void startRevealEffect() {
        // A visible panel closes with the same steps and timings as closePlusLay. A hidden panel
        // opens instead.
        if(mPlusContentLay.getVisibility() == View.VISIBLE)
        {
            System.out.println("click close   :  click close");
            focusBackward(mPos);
            rotateBackward();
            isPlusOpen=false;
            int cx = (mPlusContentLay.getLeft() + mPlusContentLay.getRight()) / 2;
            int cy = mPlusContentLay.getBottom()-mPlusContentLay.getLeft();

            float finalRadius = (float) Math.hypot(
                    Math.max(cx, mPlusContentLay.getWidth() - cx),
                    Math.max(cy, mPlusContentLay.getHeight() - cy));
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(mPlusContentLay, cx, cy, finalRadius, 0);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeStatusBarColor();
            }
            }, 50);
            anim.start();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPlusContentLay.setVisibility(View.INVISIBLE);
                }
            }, 500);
        }
        else
        {
            System.out.println("click open   :  click open");
            // Opening leaves all four tabs unhighlighted and clickable, so a tab tap can close the
            // panel and switch tab; isPlusOpen is set before the animation starts.
            focusPlus();
            rotateForward();
            isPlusOpen=true;
            int cx = (mPlusContentLay.getLeft() + mPlusContentLay.getRight()) / 2;
            int cy = mPlusContentLay.getBottom()-mPlusContentLay.getLeft();

            float finalRadius = (float) Math.hypot(
                    Math.max(cx, mPlusContentLay.getWidth() - cx),
                    Math.max(cy, mPlusContentLay.getHeight() - cy));
            // The circle grows from 0 to finalRadius over 500 ms. The panel becomes VISIBLE after
            // 50 ms, and the status bar takes the panel colour once the 500 ms animation has
            // ended.
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(mPlusContentLay, cx, cy, 0, finalRadius);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPlusContentLay.setVisibility(View.VISIBLE);
            }
            }, 50);
            anim.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addStatusBarColor();
                }
            }, 500);
        }
    }
    private void rotateForward() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_forward);
        // The forward rotation repeats without end until rotateBackward starts another animation
        // on the same icon, which replaces it.
        rotate.setRepeatCount(Animation.INFINITE);
        mPlusIcon.startAnimation(rotate);
    }

    private void rotateBackward() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_backward);
        // A repeat count of 0 plays the backward rotation once.
        rotate.setRepeatCount(0);
        mPlusIcon.startAnimation(rotate);
    }


    private void focusHome(){
        // The selected tab gets fillColor on both icon and text; the others get unfillColor icons
        // and unfillColorTxt labels. Its own click listener is removed so tapping the current tab
        // does nothing, and the other three are attached again.
        mHomeImage.setColorFilter(getResources().getColor(R.color.fillColor));
        mHomeText.setTextColor(getResources().getColor(R.color.fillColor));
        mFeedImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mFeedText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mCollectionImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mCollectionText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mProfileImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mProfileText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mHomeLay.setOnClickListener(null);
        mFeedLay.setOnClickListener(this);
        mCollectionLay.setOnClickListener(this);
        mProfileLay.setOnClickListener(this);
    }
    private void focusFeed(){
        mHomeImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mHomeText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mFeedImage.setColorFilter(getResources().getColor(R.color.fillColor));
        mFeedText.setTextColor(getResources().getColor(R.color.fillColor));
        mCollectionImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mCollectionText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mProfileImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mProfileText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mHomeLay.setOnClickListener(this);
        mFeedLay.setOnClickListener(null);
        mCollectionLay.setOnClickListener(this);
        mProfileLay.setOnClickListener(this);
    }
    private void focusPlus(){
        // No tab is highlighted while the plus panel is open, and all four tabs stay clickable.
        mHomeImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mHomeText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mFeedImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mFeedText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mCollectionImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mCollectionText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mProfileImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mProfileText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mHomeLay.setOnClickListener(this);
        mFeedLay.setOnClickListener(this);
        mCollectionLay.setOnClickListener(this);
        mProfileLay.setOnClickListener(this);
    }
    private void focusCollection(){
        mHomeImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mHomeText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mFeedImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mFeedText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mCollectionImage.setColorFilter(getResources().getColor(R.color.fillColor));
        mCollectionText.setTextColor(getResources().getColor(R.color.fillColor));
        mProfileImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mProfileText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mHomeLay.setOnClickListener(this);
        mFeedLay.setOnClickListener(this);
        mCollectionLay.setOnClickListener(null);
        mProfileLay.setOnClickListener(this);
    }
    private void focusProfile(){
        mHomeImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mHomeText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mFeedImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mFeedText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mCollectionImage.setColorFilter(getResources().getColor(R.color.unfillColor));
        mCollectionText.setTextColor(getResources().getColor(R.color.unfillColorTxt));
        mProfileImage.setColorFilter(getResources().getColor(R.color.fillColor));
        mProfileText.setTextColor(getResources().getColor(R.color.fillColor));
        mHomeLay.setOnClickListener(this);
        mFeedLay.setOnClickListener(this);
        mCollectionLay.setOnClickListener(this);
        mProfileLay.setOnClickListener(null);
    }
    private void focusBackward(int pos){

        // Maps mPos back to its focus method; a value outside 0 to 3 changes nothing.
        if(pos==0){
            focusHome();
        }
        else if(pos==1){
            focusFeed();
        }
        else if(pos==2){
            focusCollection();
        }
        else if(pos==3){
            focusProfile();
        }
    }
    // switches to the feed tab when a "refresh" broadcast arrives
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same steps as the feed tab click, except that Utils.mFeedFrom is left as it is.
            closePlusLay();
            mPos=1;
            setFeed();
            focusFeed();
            mContainer.removeAllViews();
            openFragment(new FeedFragment());
            isHomefragment=false;
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered only between onResume and onPause, so "refresh" broadcasts
        // sent while the screen is paused are not delivered to it.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver((onNotice));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens on the app-local broadcast manager for the "refresh" action only.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver((onNotice), new IntentFilter("refresh"));
    }
}
