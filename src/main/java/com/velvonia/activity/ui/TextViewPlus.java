/*
 * A TextView whose XML-inflating constructors read a font asset path from the first attribute of
 * the TextViewPlus styleable and apply it as the typeface; the context-only constructor keeps the
 * default font.
 */
package com.velvonia.activity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.velvonia.activity.R;

public class TextViewPlus extends TextView {

    private static final String TAG = "TextView";

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);

    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        // Index 0 is the first attribute declared in R.styleable.TextViewPlus, and the TypedArray
        // is recycled only after that value has been read.
        setCustomFont(context, array.getString(0));
        array.recycle();
    }

    public boolean setCustomFont(Context context, String asset) {
        Typeface tf = null;
        // Any exception while loading the asset is logged and reported as false, which leaves the
        // current typeface in place.
        try {
            tf = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
