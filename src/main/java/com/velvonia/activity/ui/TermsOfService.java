/*
 * Shows either the terms of service or the privacy policy in a WebView, chosen by the "type"
 * intent extra: "0" picks the terms title and page, and any other value picks the privacy ones.
 * Before loading, it checks connectivity through Utils.isOnline. When offline it swaps the
 * progress layout for the no-network layout, whose refresh image repeats the same check and load.
 * The myWebClient inner class switches between the progress layout and the WebView as each page
 * starts and finishes, so only one of them shows during a load.
 */
package com.velvonia.activity.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.Utils;

public class TermsOfService extends AppCompatActivity {

    private Toolbar toolbar;
    private String mType;
    private TextView mTitle;
    private ProgressView mProgressView;
    /**
     * Both layouts are looked up once and then shown or hidden in turn; the refresh image sits
     * inside mNoNetwork.
     */
    private View mNoNetwork, mProgressLay;

    private ImageView mRetry;
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);
        mProgressLay = findViewById(R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById(R.id.progress);
        mNoNetwork = findViewById(R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById(R.id.refresh_img);


        mTitle = (TextView) findViewById(R.id.header_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        myWebView = (WebView) findViewById(R.id.webview);
        // DOM storage is turned on here for every load, while JavaScript is enabled only just
        // before a page is loaded.
        myWebView.getSettings().setDomStorageEnabled(true);

        if (getIntent() != null) {
            mType = getIntent().getStringExtra("type");
        }
        // mType comes from the "type" extra read just above; "0" selects the terms, and everything
        // else selects the privacy policy.
        if (mType.equals("0")) {
            mTitle.setText(getString(R.string.terms_of_service));
        } else {
            mTitle.setText(getString(R.string.privacy_policy));

        }

        if (!Utils.isOnline(TermsOfService.this)) {

            mProgressLay.setVisibility(View.GONE);
            mProgressView.stop();
            mNoNetwork.setVisibility(View.VISIBLE);
        } else {
            // The client is set before loadUrl so that onPageStarted for this very load already
            // hides the WebView and shows the progress view.
            myWebView.setWebViewClient(new myWebClient());
            myWebView.getSettings().setJavaScriptEnabled(true);
            if (mType.equals("0")) {
                myWebView.loadUrl("http://webapp.example/#/mobile/terms");
            } else {

                myWebView.loadUrl("http://webapp.example/#/mobile/privacy");
            }
        }

        /***
         * Refresh button
         */
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressLay.setVisibility(View.VISIBLE);
                mNoNetwork.setVisibility(View.GONE);
                mProgressView.start();
                // The 200 ms delay keeps the progress spinner on screen briefly before
                // connectivity is checked again; the two branches then match the first check in
                // onCreate.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!Utils.isOnline(TermsOfService.this)) {

                            mProgressLay.setVisibility(View.GONE);
                            mProgressView.stop();
                            mNoNetwork.setVisibility(View.VISIBLE);
                        } else {

                            myWebView.setWebViewClient(new myWebClient());
                            myWebView.getSettings().setJavaScriptEnabled(true);
                            if (mType.equals("0")) {
                                myWebView.loadUrl("http://webapp.example/#/mobile/terms");
                            } else {

                                myWebView.loadUrl("http://webapp.example/#/mobile/privacy");
                            }
                        }
                    }
                }, 200);


            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) button is acted on, by closing the activity; every other item is also
        // reported as handled, because the method returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                return true;

        }

        return true;
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            mProgressLay.setVisibility(View.VISIBLE);
            myWebView.setVisibility(View.GONE);
            mProgressView.start();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            mProgressLay.setVisibility(View.GONE);

            myWebView.setVisibility(View.VISIBLE);
            mProgressView.stop();


        }

    }
}
