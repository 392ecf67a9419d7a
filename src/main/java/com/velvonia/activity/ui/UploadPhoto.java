/*
 * The two photo buttons start an outside activity, and onActivityResult copies its result into a
 * temp file in the cache directory. The path is then either handed back through
 * Utils.mSelectedPath (extra "to" = "3") or kept in mPath while a preview and restaurant search
 * appear. Typing in the search box is debounced by a Timer that starts FindRestaurant; its result
 * fills mRestaurants, which RestaurantAdapter reads directly. Tapping a row runs PostPhoto, which
 * makes two requests in order, the upload and then the activity post, reporting through mCode and
 * the shared Utils.mResponse. The input/output counters discard answers to searches that have been
 * superseded.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes a picture with the camera app or picks one from the gallery (through startActivityForResult
 * and the standard intents) and keeps it as a local file.
 * With extra "to" = "3" (WriteAreview) the file's path goes back to the review in Utils.mSelectedPath.
 * Otherwise (the home screen's "add photo", "to" = "1") the user then picks the restaurant where it
 * was taken, and the photo is uploaded (/api/v1/upload/image, part "file") and posted there as a
 * "photos" activity.
 */
public class UploadPhoto extends AppCompatActivity {

	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	private TextView mTakePhoto, mChoosePhoto;
	private ImageView mPreview;
	private LinearLayout mRestaurantLay;
	private EditText mSearch;
	private ListView mList;
	private ProgressBar mProgressbar;
	/**
	 * Stays "" without the extra, so any value but "3" leads to the restaurant flow.
	 */
	private String mTo = "";
	/**
	 * Set only in the restaurant flow; postPhoto uploads this file.
	 */
	private String mPath = "";
	/**
	 * The "http_code" of the activity post, reset at the start of each attempt.
	 */
	private String mCode = "";
	private final ArrayList<HashMap<String, String>> mRestaurants = new ArrayList<HashMap<String, String>>();
	/**
	 * Replaced on every non-empty edit, since a cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	// Count started and answered searches; only show results when they match
	private int input = 0, output = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

		mTakePhoto = (TextView) findViewById(R.id.take_photo);
		mChoosePhoto = (TextView) findViewById(R.id.choose_photo);
		mPreview = (ImageView) findViewById(R.id.photo_preview);
		mRestaurantLay = (LinearLayout) findViewById(R.id.restaurant_lay);
		mSearch = (EditText) findViewById(R.id.search_box);
		mList = (ListView) findViewById(R.id.list);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		if (getIntent().getStringExtra("to") != null) {
			mTo = getIntent().getStringExtra("to");
		}

		mTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an output Uri the camera app returns only a small bitmap in the "data"
				// extra, which savePhoto writes out.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		mChoosePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery returns a content Uri, which copyPhoto copies into a local file.
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
			}
		});

		mSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cancels any search still waiting, so only the last edit in a burst starts a
				// request.
				timer.cancel();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Cleared text empties the list and schedules nothing; a search already running is
				// then ignored by onPostExecute's length check.
				if (s.toString().trim().length() == 0) {
					mRestaurants.clear();
					mList.setAdapter(new RestaurantAdapter());
					return;
				}
				// search only after typing pauses for 200 ms
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the timer's own thread, so the task is started and the
						// snackbar shown from the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (Utils.isOnline(UploadPhoto.this)) {
									// Searches the text as it is when the 200 ms run out.
									new FindRestaurant().execute(s.toString().trim());
								} else {
									UIUtils.showSnackBar(mSearch, getString(R.string.nonet));
								}
							}
						});
					}
				}, 200);
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utils.hideKeypad(UploadPhoto.this, mList);
				if (Utils.isOnline(UploadPhoto.this)) {
					// position indexes mRestaurants directly, which matches the rows because the
					// adapter reads the same list.
					new PostPhoto().execute(mRestaurants.get(position).get("id"));
				} else {
					UIUtils.showSnackBar(mList, getString(R.string.nonet));
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, including ones it does nothing for.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without an Intent does nothing, so no message is shown.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String path = null;
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			path = savePhoto((Bitmap) data.getExtras().get("data"));
		} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			path = copyPhoto(data.getData());
		}
		// Missing extras or Uri, or a failed save or copy, all end here.
		if (path == null) {
			UIUtils.showSnackBar(mPreview, getString(R.string.photo_not_read));
			return;
		}
		if (mTo.equals("3")) {
			Utils.mSelectedPath = path;
			finish();
		} else {
			mPath = path;
			// Decoded at no more than 1024 px per side, then turned upright from the file's EXIF
			// orientation.
			mPreview.setImageBitmap(Utils.rotateImages(Utils.getImageBitMap(path), path));
			mPreview.setVisibility(View.VISIBLE);
			mRestaurantLay.setVisibility(View.VISIBLE);
		}
	}

	private File newPhotoFile() throws java.io.IOException {
		// The name gets a unique middle part, so repeated photos never overwrite each other.
		return File.createTempFile("IMG_", ".jpg", getCacheDir());
	}

	private String savePhoto(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			File file = newPhotoFile();
			OutputStream out = new FileOutputStream(file);
			// Re-encodes the camera bitmap as JPEG at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String copyPhoto(Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File file = newPhotoFile();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copies 8 KB at a time until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the streams on the failure paths too; on success they are already closed.
			closeQuietly(out);
			closeQuietly(in);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ArrayList<HashMap<String, String>> getRestaurants(String name) {
		ArrayList<HashMap<String, String>> found = new ArrayList<HashMap<String, String>>();
		try {
			// The city has its spaces removed and the name is URL-encoded in UTF-8; up to 1000
			// matches are asked for in one page.
			String url = "http://api.example:3001/api/v1/restaurant/name?location=" + PrefUtil.getData1("city", UploadPhoto.this).replace(" ", "")
					+ "&userId=" + PrefUtil.getData("user_id", UploadPhoto.this) + "&type=restaurant&name=" + URLEncoder.encode(name, "UTF-8") + "&skip=0&limit=1000";
			JSONObject json = new JSONObject(HttpUtil.apimGETResponse(url, PrefUtil.getData("user_id", UploadPhoto.this), PrefUtil.getData("log_in_token", UploadPhoto.this)));
			JSONArray data = json.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject restaurant = data.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", restaurant.getString("_id"));
				map.put("name", restaurant.getString("name"));
				// "city" may be missing (optString gives ""), but a row without "_id" or "name"
				// throws, and the whole search returns null.
				map.put("city", restaurant.optString("city"));
				found.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// null means failure, unlike an empty list, which means no matches.
			return null;
		}
		return found;
	}

	private class FindRestaurant extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressbar.setVisibility(View.VISIBLE);
			// Counted on the UI thread; e.g. two searches started make input 2, so the first to
			// finish (output 1) is ignored and only the second is shown.
			input++;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			return getRestaurants(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			mProgressbar.setVisibility(View.GONE);
			output++;
			// Also ignores results that arrive after the box was cleared.
			if (input == output && mSearch.getText().toString().trim().length() > 0) {
				if (result == null) {
					// On failure the previous list stays on screen.
					UIUtils.showSnackBar(mList, getString(R.string.server_problem));
					return;
				}
				mRestaurants.clear();
				mRestaurants.addAll(result);
				mList.setAdapter(new RestaurantAdapter());
				if (mRestaurants.isEmpty()) {
					UIUtils.showSnackBar(mList, getString(R.string.no_restaurants));
				}
			}
		}
	}

	/** Uploads the photo, then posts it at the restaurant; true when the server took both. */
	private boolean postPhoto(String restaurantId) {
		// Cleared first so values from an earlier attempt cannot count as success.
		mCode = "";
		Utils.mResponse = "";
		HttpClient client = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			// Connect and read timeouts of 50 seconds each for the upload.
			HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
			HttpConnectionParams.setSoTimeout(httpParams, 50000);
			client = new DefaultHttpClient(httpParams);
			HttpPost post = new HttpPost("http://api.example:3001/api/v1/upload/image");
			// Upload progress is reported but ignored.
			MyMultipartEntity entity = new MyMultipartEntity(new MyMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
				}
			});
			entity.addPart("file", new FileBody(new File(mPath)));
			post.setEntity(entity);
			HttpResponse r = client.execute(post);
			// The upload answer must hold an "image" object; it is sent unchanged as the only
			// entry of "imgs".
			JSONObject image = new JSONObject(HttpUtil.convertStreamToString(r.getEntity().getContent())).getJSONObject("image");

			JSONObject json = new JSONObject();
			json.put("type", "photos");
			json.put("restaurantId", restaurantId);
			json.put("userId", PrefUtil.getData("user_id", UploadPhoto.this));
			json.put("city", PrefUtil.getData1("city", UploadPhoto.this));
			json.put("imgs", new JSONArray().put(image));
			json.put("createFrom", getString(R.string.device));
			JSONObject response = new JSONObject(HttpUtil.apimPOSTResponse("http://api.example:3001/api/v1/user/activity/restaurant",
					json.toString(), PrefUtil.getData("user_id", UploadPhoto.this), PrefUtil.getData("log_in_token", UploadPhoto.this)));
			// A missing "message" or "http_code" throws and ends as a failure; a message already
			// read stays in Utils.mResponse for display.
			Utils.mResponse = response.getString("message");
			mCode = response.getString("http_code");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		// Any exception leaves mCode empty, so only an "http_code" of exactly "200" counts as
		// success.
		return mCode.equals("200");
	}

	private class PostPhoto extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressbar.setVisibility(View.VISIBLE);
			// Blocks a second tap from starting another post while this one runs.
			mList.setEnabled(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return postPhoto(params[0]);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressbar.setVisibility(View.GONE);
			mList.setEnabled(true);
			if (result) {
				UIUtils.showToast(UploadPhoto.this, getString(R.string.photo_uploaded));
				finish();
			} else {
				// Shows the server's message when there is one, else the generic server error.
				UIUtils.showSnackBar(mList, TextUtils.isEmpty(Utils.mResponse) ? getString(R.string.server_problem) : Utils.mResponse);
			}
			// Clears the shared message so other screens do not show it later.
			Utils.mResponse = "";
		}
	}

	private class RestaurantAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRestaurants.size();
		}

		@Override
		public Object getItem(int position) {
			return mRestaurants.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row view the ListView passes back, inflating only when there is none.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.checkin_review_screen, parent, false);
			}
			((TextView) convertView.findViewById(R.id.outletname)).setText(mRestaurants.get(position).get("name"));
			((TextView) convertView.findViewById(R.id.location)).setText(mRestaurants.get(position).get("city"));
			return convertView;
		}
	}
}
