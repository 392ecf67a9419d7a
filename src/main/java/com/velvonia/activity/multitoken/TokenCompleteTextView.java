package com.velvonia.activity.multitoken;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

/**
 * A text field holding objects as tokens: each token is the object's toString() shown on a grey
 * background and followed by ", ". Picking an entry of the drop-down (setAdapter) turns the text typed
 * for it into a token; addObject adds one from code. Like a user's edit, a token is added once the
 * current event has been handled (it is posted), and only then does the TokenListener hear of it.
 * Deleting a token's text, or tapping it with TokenClickStyle.Delete, removes the token.
 */
public class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);
    }

    /** What tapping a token does. */
    public enum TokenClickStyle {
        None, Delete
    }

    private final ArrayList<T> mObjects = new ArrayList<T>();
    private TokenListener<T> mListener;
    private TokenClickStyle mTokenClickStyle = TokenClickStyle.None;
    private boolean mAllowDuplicates = true;
    private int mTokenLimit = -1;
    private Tokenizer mTokenizer;
    private T mSelectedObject;
    private boolean mEditing;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mEditing) {
                    removeBrokenTokens();
                }
            }
        });
    }

    @Override
    public void setTokenizer(Tokenizer t) {
        super.setTokenizer(t);
        mTokenizer = t;
    }

    /** With false, an object whose text equals a token's is not added again. */
    public void allowDuplicates(boolean allow) {
        mAllowDuplicates = allow;
    }

    /** The most tokens the field takes; further ones are not added. */
    public void setTokenLimit(int limit) {
        mTokenLimit = limit;
    }

    public void setTokenListener(TokenListener<T> listener) {
        mListener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        mTokenClickStyle = style;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        mSelectedObject = (T) selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /** The drop-down pick replaces the text typed for it with its token. */
    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = mTokenizer == null ? 0 : mTokenizer.findTokenStart(editable, end);
        mEditing = true;
        editable.delete(start, end);
        mEditing = false;
        if (mSelectedObject != null) {
            addObject(mSelectedObject);
            mSelectedObject = null;
        }
    }

    public void addObject(final T object) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mAllowDuplicates && hasToken(object)) {
                    return;
                }
                if (mTokenLimit > 0 && mObjects.size() >= mTokenLimit) {
                    return;
                }
                Editable editable = getText();
                String label = String.valueOf(object);
                mEditing = true;
                int start = editable.length();
                editable.append(label).append(", ");
                editable.setSpan(new TokenSpan(object), start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEditing = false;
                setSelection(editable.length());
                mObjects.add(object);
                if (mListener != null) {
                    mListener.onTokenAdded(object);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (mTokenClickStyle == TokenClickStyle.Delete && event.getAction() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            TokenSpan[] spans = getText().getSpans(offset, offset, TokenSpan.class);
            if (spans.length > 0) {
                removeToken(spans[0]);
            }
        }
        return handled;
    }

    private boolean hasToken(T object) {
        for (T o : mObjects) {
            if (String.valueOf(o).equals(String.valueOf(object))) {
                return true;
            }
        }
        return false;
    }

    /** Removes the token's text with the ", " after it, and the object. */
    private void removeToken(TokenSpan span) {
        Editable editable = getText();
        int start = editable.getSpanStart(span);
        int end = editable.getSpanEnd(span);
        mEditing = true;
        editable.removeSpan(span);
        if (start >= 0) {
            if (editable.toString().startsWith(", ", end)) {
                end += 2;
            }
            editable.delete(start, end);
        }
        mEditing = false;
        removeObject(span.token);
    }

    private void removeObject(T object) {
        if (mObjects.remove(object) && mListener != null) {
            mListener.onTokenRemoved(object);
        }
    }

    /** A token whose text was partly deleted goes whole; an object whose text is gone is removed. */
    private void removeBrokenTokens() {
        Editable editable = getText();
        TokenSpan[] spans = editable.getSpans(0, editable.length(), TokenSpan.class);
        ArrayList<T> shown = new ArrayList<T>();
        for (TokenSpan span : spans) {
            String text = editable.subSequence(editable.getSpanStart(span), editable.getSpanEnd(span)).toString();
            if (text.equals(String.valueOf(span.token))) {
                shown.add(span.token);
            } else {
                removeToken(span);
            }
        }
        for (T object : new ArrayList<T>(mObjects)) {
            if (!shown.contains(object)) {
                removeObject(object);
            }
        }
    }

    private class TokenSpan extends BackgroundColorSpan {
        final T token;

        TokenSpan(T token) {
            super(0xFFDDDDDD);
            this.token = token;
        }
    }
}
