package com.velvonia.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * State shared between screens (search filters, social sign-in data, cart, flags) and small
 * helpers. Nothing here is saved; every field starts again from its default when the process
 * starts. The search-filter strings start from the values the screens reset them to.
 */
public class Utils {

    // Images. options and Round_Options stay null until imageLoader_Intialize() runs
    // (MyApplication.onCreate).
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    public static DisplayImageOptions options;
    public static DisplayImageOptions Round_Options;

    // Last server message, or the raw body of an upload.
    public static String mResponse = "";

    // Location
    public static double mLatitude;
    public static double mLongitude;
    public static String mLocation = "";
    public static String geoCountryname;
    public static boolean mLoactionSelected;
    public static boolean mLocationSelected;
    public static boolean mCityUpdated;

    // Search and filters
    public static boolean mFilter;
    public static boolean mFilterNew;
    public static int mFilterCount;
    public static boolean mReset;
    public static boolean mHome;
    public static boolean mFromNearBy;
    public static boolean mFromNearBySearch;
    public static boolean mGotList;
    public static boolean mLoadingFinished;
    public static boolean mMapShowUp;
    public static int mTabPosition;
    public static ArrayList<JSONArray> mAllMapArray = new ArrayList<JSONArray>();
    public static String mSortType = "distance";
    public static int mSortDrder;
    public static int mSortCost;
    public static int Averagecost;
    public static boolean mDistanceSelectd;
    public static boolean mRateSelected;
    public static boolean mCostSelected;
    public static boolean mPopularitySelected;
    public static boolean mZeroSelected;
    public static boolean mAbovetfzSelected;
    public static boolean mAbovetffzSelected;
    public static boolean mAbovesfzSelected;
    public static boolean mOpenNowChecked;
    public static double mRateChecked;
    public static boolean mBookmarked;
    public static ArrayList<String> mBookmarkIds = new ArrayList<String>();
    public static String mMyanmoreMember = "";
    public static String mVisaOffers = "";
    public static String mPromotions = "";
    public static String mCusineId = "";
    public static String mTagId = "";
    public static String mCuisinesValues = "";
    public static String mEstablishValues = "";
    public static String mSelectedType = "";
    public static String mFeatureClickBtn = "";
    public static String mSelectedDish;
    public static ArrayList<String> mCusineSelect = new ArrayList<String>();
    public static ArrayList<String> mCusineSelectIds = new ArrayList<String>();
    public static ArrayList<String> mEstablishSelect = new ArrayList<String>();
    public static ArrayList<String> mFeaturesSelect = new ArrayList<String>();
    public static ArrayList<String> mTagsSelect = new ArrayList<String>();
    public static boolean mPureVeg;
    public static boolean mCreditCard;
    public static boolean mWifi;
    public static boolean mAlcohol;
    public static boolean mOutdoor;
    // Sent as request headers by SearchListing and HomeFragment.
    public static String mUserID;
    public static String mSessionID;

    // Sign-in (Facebook / Google+) and device
    public static String mAccessToken;
    public static String mGooglePlusAccessToken;
    public static String mGooglePlusId;
    public static String mFbId;
    public static String mFbImage = "";
    public static String mEmail;
    public static String mUserName;
    public static String mFirstName;
    public static String mLastName;
    public static String mGender;
    public static String mDOB;
    public static String mDeviceId;
    public static String mGcmToken;
    public static boolean mSignUp;
    public static boolean mFromSplash;

    // Profile, feed and collections
    public static String mUserimg;
    public static ArrayList<String> mUser_Ids = new ArrayList<String>();
    public static boolean mEditProfile;
    public static boolean mNavi;
    public static boolean mTabType;
    public static String mFeedFrom = "";
    public static String mFromWhere;
    public static boolean CommentRefresh;
    public static boolean FromCollections;
    public static boolean mMineFrag;
    public static boolean mCollectionCreated;
    public static boolean mCollectionAdded;
    public static boolean mCollectionDeleted;
    public static String mCollectionName;
    public static ArrayList<String> mRestaIds = new ArrayList<String>();
    public static boolean mFromHome;
    public static boolean mPickerFromHome;
    public static boolean mNominated;
    public static boolean mCotinue;

    // Restaurant, reviews and table booking
    public static String mResname;
    public static String mRestaurant_id;
    public static String Ownerid;
    public static String Oemail;
    public static boolean mFromRestaurant;
    public static boolean ReviewsUpdate;
    public static ArrayList<String> mImagePaths = new ArrayList<String>();
    public static String mSelectedPath = "";

    // Online order cart
    public static String mCurrency;
    public static String mCashOnDelivery = "";
    public static String mMinimumAmount;
    public static String mPromotionDiscount;
    public static int mAmountType;
    public static boolean online;
    public static float mPrice;
    public static int position;
    public static ArrayList<String> mSubMenu = new ArrayList<String>();
    public static ArrayList<HashMap<String, String>> mFlavour = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> mFlavourPopup = new ArrayList<HashMap<String, String>>();
    public static String mFlavourId;
    public static String mFlavourName;
    public static String mFlavourType;
    public static String mExtraPrice;

    // Screen width in pixels (HomePage).
    public static int width;

    public static void imageLoader_Intialize() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        Round_Options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(1000))
                .build();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static void hideKeypad(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        hideKeypad(context, view);
    }

    /**
     * The view is focused first: the soft keyboard only opens for the focused view.
     */
    public static void showKeypad(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String changeFirstLetterUpperCase(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Label of the location bar: the city, "area,city", or the "select location" text, shown as
     * given.
     */
    public static String cityName(Context context, String city) {
        return city;
    }

    /**
     * The server's dates start with yyyy-MM-dd (any time part after it is ignored). The text set
     * is "dd/MM/yyyy - dd/MM/yyyy". A date that does not parse leaves the view unchanged; a null
     * date throws NullPointerException (both adapters catch it).
     */
    public static void parseDateToddMMyyyy(String startDate, String endDate, TextView textView) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date start = inputFormat.parse(startDate);
            Date end = inputFormat.parse(endDate);
            textView.setText(outputFormat.format(start) + " - " + outputFormat.format(end));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a local image file, halving its size until both sides are at most 1024 pixels.
     * Returns null if the file cannot be decoded.
     */
    public static Bitmap getImageBitMap(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int sampleSize = 1;
        while (bounds.outWidth / sampleSize > 1024 || bounds.outHeight / sampleSize > 1024) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, decode);
    }

    /**
     * Turns the bitmap upright according to the EXIF orientation of the file at path. The bitmap
     * is returned as it is when the file has no orientation or cannot be read.
     */
    public static Bitmap rotateImages(Bitmap bitmap, String path) {
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }

        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
