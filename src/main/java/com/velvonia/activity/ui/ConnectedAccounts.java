/*
 * Fills the screen once in onCreate from saved preferences: the stored e-mail, the Facebook user
 * name when an fb_id is stored (otherwise a not-connected label), and the change-password row only
 * for channel "1". A click on that row opens ChangePassword. Nothing here re-reads preferences
 * later, so values changed elsewhere appear only when the screen is created again.
 */
package com.velvonia.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.utils.PrefUtil;

/**
 * The accounts the signed-in user logs in with: the e-mail account (with its password change when
 * it was made with a password, channel 1) and the Facebook account saved by a Facebook log-in.
 */
public class ConnectedAccounts extends AppCompatActivity {

	private Toolbar toolbar;
	private TextView mEmail, mFacebook;
	private RelativeLayout mChangePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connected_accounts);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

		mEmail = (TextView) findViewById(R.id.email_txt);
		mFacebook = (TextView) findViewById(R.id.facebook_txt);
		mChangePassword = (RelativeLayout) findViewById(R.id.change_password_lay);

		mEmail.setText(PrefUtil.getData("user_email", this));
		// The presence of a stored fb_id decides the label, and fb_username supplies the text
		// shown.
		if (!TextUtils.isEmpty(PrefUtil.getData("fb_id", this))) {
			mFacebook.setText(PrefUtil.getData("fb_username", this));
		} else {
			mFacebook.setText(getString(R.string.not_connected));
		}
		// equals is called directly on the stored channel, so a value must be stored. Any value
		// other than "1", including an empty one, hides the row.
		if (PrefUtil.getData("channel", this).equals("1")) {
			mChangePassword.setVisibility(View.VISIBLE);
		} else {
			mChangePassword.setVisibility(View.GONE);
		}
		// The listener is set even when the row is hidden; a GONE row receives no clicks.
		mChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ConnectedAccounts.this, ChangePassword.class));
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
