/*
 * Shows the app's version beside a label and opens the same TermsOfService activity from two rows,
 * telling it which page to show through a "type" extra. The toolbar's back arrow closes the
 * screen.
 */
package com.velvonia.activity.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonia.activity.R;

/**
 * About the app: its version, and the Terms of Service and Privacy Policy pages.
 */
public class AboutVelvonia extends AppCompatActivity {

	private Toolbar toolbar;
	private TextView mVersion;
	private RelativeLayout mTerms, mPrivacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_velvonia);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Empty title, so the action bar shows no text next to the arrow.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

		mVersion = (TextView) findViewById(R.id.version_txt);
		mTerms = (RelativeLayout) findViewById(R.id.terms_lay);
		mPrivacy = (RelativeLayout) findViewById(R.id.privacy_lay);
		try {
			// The version is the label, a space, then versionName from this package's own
			// PackageInfo; if the lookup fails, the text keeps what the layout set.
			mVersion.setText(getString(R.string.version_label) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Type "0" asks for the Terms of Service page; the privacy row below sends "1".
				startActivity(new Intent(AboutVelvonia.this, TermsOfService.class).putExtra("type", "0"));
			}
		});
		mPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(AboutVelvonia.this, TermsOfService.class).putExtra("type", "1"));
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar arrow arrives as android.R.id.home and simply finishes, returning to the
		// previous screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
