/*
 * Lets the user report wrong details about one restaurant by ticking checkboxes and typing a
 * description. Each checkbox adds or removes its code ("1" to "4") in mErrorList. The tick menu
 * item starts ReportErrorData, whose background step getErrorreport posts the codes, description,
 * stored email and restaurant id as JSON. It keeps the returned http_code in ReportCode, and
 * onPostExecute reads ReportCode to decide whether to clear the form.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportError extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView mTitle;
    private EditText mErrordes;
    private ProgressView mProgressView;
    /**
     * Saved in onCreateOptionsMenu; the task hides and shows its first item, so it must be set
     * before a report is sent.
     */
    Menu mMenuItem;
    /**
     * Set from the "id" extra, the restaurant the report refers to.
     */
    private String mResid = "";
    /**
     * Holds the http_code of the last submission; "200" is the only value treated as success.
     */
    private String ReportCode = "";

    private CheckBox mPhone;
    private CheckBox mAddress;
    private CheckBox mOutlet;
    private CheckBox mMenu;

    /**
     * Holds the code of each checked box; a checkbox fires its listener only when its state
     * changes, so each code appears at most once.
     */
    private ArrayList<String> mErrorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_error);
        mTitle = (TextView) findViewById(R.id.header_title);
        mProgressView = (ProgressView) findViewById(R.id.progress_view_cir);
        mTitle.setText(getString(R.string.report_error_title));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        mPhone = (CheckBox) findViewById(R.id.phone_error);
        mAddress = (CheckBox) findViewById(R.id.address_error);
        mOutlet = (CheckBox) findViewById(R.id.outlet_error);
        mMenu = (CheckBox) findViewById(R.id.menu_error);
        mErrordes = (EditText) findViewById(R.id.errorreport);

        if (getIntent() != null) {
            mResid = getIntent().getStringExtra("id");
        }

        mPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Codes "1" to "4" stand for phone, address, outlet and menu, in the order the
                    // checkboxes are wired here.
                    mErrorList.add("1");
                } else if (mErrorList.contains("1")) {
                    mErrorList.remove("1");
                }
            }
        });

        mAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mErrorList.add("2");
                } else {
                    if (mErrorList.contains("2")) {
                        mErrorList.remove("2");
                    }
                }
            }
        });

        mOutlet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mErrorList.add("3");
                } else {
                    if (mErrorList.contains("3")) {
                        mErrorList.remove("3");
                    }
                }
            }
        });

        mMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mErrorList.add("4");
                } else {
                    if (mErrorList.contains("4")) {
                        mErrorList.remove("4");
                    }
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        mMenuItem = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.tick_icon) {
            Utils.hideKeypad(this, mProgressView);
            // At least one box must be ticked; a description on its own is not sent.
            if (mPhone.isChecked() || mAddress.isChecked() || mOutlet.isChecked() || mMenu.isChecked()) {
                if (Utils.isOnline(ReportError.this)) {
                    new ReportErrorData().execute();
                } else {
                    UIUtils.showSnackBar(mErrordes, getString(R.string.nonet));
                }
            } else {
                UIUtils.showSnackBar(mErrordes, "Please Select Anyone");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ReportErrorData extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the first menu item while the request runs, so the report cannot be sent twice
            // at once.
            mMenuItem.getItem(0).setVisible(false);
            mProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return getErrorreport();
        }

        @Override
        @SuppressLint("InlinedApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mMenuItem.getItem(0).setVisible(true);
            mProgressView.setVisibility(View.GONE);
            // The offline toast is shown in addition to the result snackbar below.
            if (!Utils.isOnline(ReportError.this)) {
                UIUtils.displayToast(ReportError.this, getString(R.string.nonet));
            }
            if (ReportCode.equals("200")) {
                mErrordes.setText("");
                // Unchecking each box fires its listener, which also empties mErrorList for the
                // next report.
                mPhone.setChecked(false);
                mAddress.setChecked(false);
                mOutlet.setChecked(false);
                mMenu.setChecked(false);
                UIUtils.showSnackBar(mAddress, getString(R.string.report_sent));
            } else {
                UIUtils.showSnackBar(mAddress, getString(R.string.report_not_sent));
            }
        }
    }


    /**
     * Runs on the background thread; it always returns true, so the outcome is carried only in
     * ReportCode.
     */
    private boolean getErrorreport() {
        // Clear the result of an earlier submission
        ReportCode = "";
        JSONObject ob = new JSONObject();
        try {
            JSONArray report = new JSONArray();
            for (int i = 0; i < mErrorList.size(); i++) {
                // Keeps the text before any '#'; the codes added here contain none, so "3" is sent
                // as "3".
                String id = mErrorList.get(i).split("#")[0];
                report.put(i, id);
            }

            ob.put("report", report);
            ob.put("type", "restaurant");
            ob.put("description", mErrordes.getText().toString().trim());
            ob.put("userEmail", PrefUtil.getData("user_email", ReportError.this));
            ob.put("restaurantId", mResid);
        } catch (Exception e) {
        }
        try {

            JSONObject json = new JSONObject(HttpUtil.apimPOSTResponse("http://api.shop.example:3001/api/v1/report", ob.toString(), PrefUtil.getData("user_id", ReportError.this), PrefUtil.getData("log_in_token", ReportError.this)));

            // A response without http_code throws JSONException, which leaves ReportCode empty, so
            // the form shows the not-sent message.
            ReportCode = json.getString("http_code");
            Utils.mResponse = json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

}
