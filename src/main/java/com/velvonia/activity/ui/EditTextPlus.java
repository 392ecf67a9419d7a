/*
 * EditText that, when inflated with attributes, loads a typeface from the app asset named by the
 * first EditTextPlus styled attribute; the Context-only constructor skips this.
 */
package com.velvonia.activity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.velvonia.activity.R;

public class EditTextPlus extends EditText {

    private static final String TAG = "EditTextPlus";

    public EditTextPlus(Context context) {
        super(context);
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs,
                R.styleable.EditTextPlus);
        // Index 0 is the first attribute of the EditTextPlus styleable; it is null when unset in
        // XML.
        String customFont = a
                .getString(0);
        setCustomFont(ctx, customFont);
        // Recycled after the read, since the TypedArray is not used again.
        a.recycle();
    }

    /**
     * When the asset can't be loaded it logs, returns false and keeps the current typeface;
     * otherwise it applies the font and returns true.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }

}
