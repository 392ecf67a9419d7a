/*
 * Shows one outlet on a map from coordinates passed as intent strings. onCreate reads the name, id
 * and coordinates, sets the title and asks the map fragment for its map. onMapReady then places a
 * single marker and centres the camera at zoom 15. The navigate button hands the same point to any
 * app that handles geo URIs, and tapping the marker's info window opens RestaurantDetails for the
 * outlet id.
 */
package com.velvonia.activity.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvonia.activity.R;

public class MapViewActivity extends AppCompatActivity implements OnMapReadyCallback {

	GoogleMap mMap;
	double mLat, mLng;
	String mOutLetName = "";
	private String mOutLetId = "";
	
	private TextView mTitle;
	private ImageView mNavigate;

    private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		mTitle = (TextView) findViewById(R.id.text_toolbar);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
		try {
			if (getIntent() != null) {
				mOutLetName = getIntent().getStringExtra("outlet_name");
				mOutLetId = getIntent().getStringExtra("outlet_id");
				// If lat or lng is missing or not a number, Double.valueOf throws and the empty
				// catch skips the rest of setup, including the map request and the navigate
				// listener.
				mLat = Double.valueOf(getIntent().getStringExtra("lat"));
				mLng = Double.valueOf(getIntent().getStringExtra("lng"));
				System.out.println("mLat " + mLat + " mLng  " + mLng);
			}
			
			mTitle.setText(mOutLetName);

			mNavigate = (ImageView) findViewById(R.id.navigate);

			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);

			mNavigate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// For lat 12.5 and lng 77.1 this builds geo:12.5,77.1?q=12.5%2C77.1()&z=15,
					// with the comma in q percent-encoded by Uri.encode.
					String uri = "geo:" + mLat + "," + mLng;
					Uri gmmIntentUri = Uri.parse(uri + "?q="
							+ Uri.encode(mLat + "," + mLng + "()") + "&z=15");
					Intent mapIntent = new Intent(Intent.ACTION_VIEW,
							gmmIntentUri);
					startActivity(mapIntent);
				}
			});
		} catch (Exception e) {

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			mMap = googleMap;
			// The marker title is the outlet name, shown in the info window whose click listener
			// is set below.
			mMap.addMarker(new MarkerOptions()
					.position(new LatLng(mLat, mLng)).title(mOutLetName)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker_icon)));

			// The built-in zoom buttons and map toolbar are hidden; navigation goes through the
			// navigate button instead.
			mMap.getUiSettings().setZoomControlsEnabled(false);
			
			mMap.getUiSettings().setMapToolbarEnabled(false);

			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat,
					mLng), 15));

			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker arg0) {
					Intent i = new Intent(MapViewActivity.this,
							RestaurantDetails.class);
					i.putExtra("id", mOutLetId);
					startActivity(i);

				}
			});
		} catch (Exception e) {
		}
	}

}
