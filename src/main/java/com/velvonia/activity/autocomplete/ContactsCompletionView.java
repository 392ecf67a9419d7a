package com.velvonia.activity.autocomplete;

import android.content.Context;
import android.util.AttributeSet;

import com.velvonia.activity.multitoken.TokenCompleteTextView;

/**
 * The token field of people (friends tagged in a review) and of restaurants (nominees).
 */
public class ContactsCompletionView extends TokenCompleteTextView<Person> {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
