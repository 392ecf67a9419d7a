/*
 * Settings screen whose rows open the account, feedback and notification screens, plus this app's
 * store listing. The first three rows read the stored "user_id" on every tap. A non-empty id opens
 * the target screen. An empty one opens LaunchActivity instead, and TextUtils.isEmpty also counts
 * null as empty. The toolbar's up arrow closes the screen.
 */
package com.velvonia.activity.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvonia.activity.R;
import com.velvonia.activity.utils.PrefUtil;

public class SettingPage extends AppCompatActivity {
	
	private Toolbar toolbar;
	private RelativeLayout mAccounts,mFeedback,mNotification, mPlayStore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		 mAccounts = (RelativeLayout) findViewById(R.id.connected_lay);
		 mFeedback = (RelativeLayout) findViewById(R.id.feedback);
		 mNotification = (RelativeLayout) findViewById(R.id.notification_lay);
		 mPlayStore = (RelativeLayout) findViewById(R.id.play_store_lay);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
		
		// For Connected Account
		mAccounts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The id is read at tap time, not cached in onCreate, so signing in or out
				// elsewhere changes where this row leads.
				if (!TextUtils.isEmpty(PrefUtil.getData("user_id", SettingPage.this))) {
					Intent accountIntent = new Intent(SettingPage.this, ConnectedAccounts.class);
					startActivity(accountIntent);
				} else {
					startActivity(new Intent(SettingPage.this, LaunchActivity.class));
				}
			}
		});
		
		// For Feedback
		mFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!TextUtils.isEmpty(PrefUtil.getData("user_id", SettingPage.this))) {
					Intent i = new Intent(SettingPage.this, SendFeedback.class);
					startActivity(i);
				} else {
					startActivity(new Intent(SettingPage.this, LaunchActivity.class));
					// Only this row also closes the settings screen when no user is stored, so
					// leaving LaunchActivity does not return here.
					finish();
				}
		}});
		
		// For Notification
		mNotification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!TextUtils.isEmpty(PrefUtil.getData("user_id", SettingPage.this))) {
					Intent notification = new Intent(SettingPage.this, NotificationPreference.class);
					startActivity(notification);
				} else {
					startActivity(new Intent(SettingPage.this, LaunchActivity.class));
				}
			}
		});
		
		mPlayStore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			    // The store link is built from this app's own package name, so it follows whatever
			    // package the build ships as.
			    final String appName = getPackageName(); 
				Uri marketUri = Uri.parse("market://details?id=" + appName);
			    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			    // NO_HISTORY drops the store screen from the back stack once the user leaves it.
			    // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
			    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
			                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
			                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			    try {
			    	startActivity(marketIntent);
			    }
			    catch (ActivityNotFoundException e) {
			       // No market app installed, fall back to the web store page
			       startActivity(new Intent(Intent.ACTION_VIEW,
			                    Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
			    }
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Only the up arrow acts. The notification and bookmark ids are reported as handled with
		// no action, and all other items get the default handling.
		switch(item.getItemId()){
		case android.R.id.home:			
			finish();
			return true;
		case R.id.notification :
			return true;
		case R.id.bookmark:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
