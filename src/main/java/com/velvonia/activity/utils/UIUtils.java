/*
 * Shows messages as a restyled short toast, a plain long toast or a long snackbar with a Dismiss
 * action, and reads trimmed text from an EditText.
 */
package com.velvonia.activity.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvonia.activity.R;

@SuppressWarnings("deprecation")
public class UIUtils {

	/**
	 * The toast is created empty and its default view is restyled. Text toasts have no view of their
	 * own on newer platforms (API 30+); there the message is shown as a plain toast.
	 */
	public static void displayToast(Context cxt, String message) {
		Toast t = Toast.makeText(cxt, "", Toast.LENGTH_SHORT);
		View toastView = t.getView();
		if (toastView == null) {
			Toast.makeText(cxt, message, Toast.LENGTH_SHORT).show();
			return;
		}
		toastView.setPadding(25, 5, 25, 5);
		toastView.setBackgroundResource(android.R.color.black);
		// The cast relies on the default toast layout holding a TextView with id
		// android.R.id.message. The text is set here because the toast was created with "".
		TextView v = (TextView) toastView.findViewById(android.R.id.message);
		v.setText(message);
		v.setTextAppearance(cxt, android.R.style.TextAppearance_Small);
		v.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		v.setPadding(5, 5, 5, 5);
		v.setTextColor(Color.WHITE);
		t.show();

	}

	public static void showSnackBar(View v, String message) {
		// Any failure, such as Snackbar.make finding no suitable parent for v, is swallowed and
		// nothing is shown.
		try {
			final Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
			snackbar.setActionTextColor(Color.parseColor("#BC212D"));
			// Tapping Dismiss hides the snackbar before its long timeout ends; snackbar is final
			// so the listener can refer to it.
			snackbar.setAction("Dismiss", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					snackbar.dismiss();
				}
			});

			View snackbarView = snackbar.getView();
			TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			snackbar.show();
		} catch (Exception e) {

		}
	}

	public static String getStringFromEditText(EditText editText) {
		// Trims leading and trailing whitespace, so "  a b " gives "a b".
		return editText.getText().toString().trim();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

}
