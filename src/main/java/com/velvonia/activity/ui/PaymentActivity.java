/*
 * Opens the URL passed as the "url" intent extra in a WebView with JavaScript and DOM storage
 * enabled, and keeps every navigation inside that view. myWebClient covers the WebView with a
 * progress layout while each page loads and swaps it back when loading finishes. With no
 * connection, nothing is loaded and the no-network layout is shown instead.
 */
package com.velvonia.activity.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.Utils;

public class PaymentActivity extends AppCompatActivity {

    private WebView myWebView;
    private Toolbar toolbar;
    private TextView mTitle;
    private View mProgressLay;
    private ProgressView mProgressView;
    private View mNoNetwork;
    private ImageView mRetry;
    private String mUrl = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        mProgressLay = findViewById (R.id.progress_lay);
        mProgressView = (ProgressView) mProgressLay.findViewById (R.id.progress);
        mNoNetwork = findViewById (R.id.no_network_lay);
        mRetry = (ImageView) mNoNetwork.findViewById (R.id.refresh_img);
        mTitle = (TextView)findViewById (R.id.header_title);
        toolbar = (Toolbar)findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // webview
        myWebView = (WebView) findViewById(R.id.webview);
        // DOM storage and JavaScript are enabled before any page loads, so the first page already
        // runs with them.
        final WebSettings settings = myWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        if(getIntent () != null){
            mUrl = getIntent ().getStringExtra ("url");
        }
        if(Utils.isOnline (this)) {
            // The client is attached before loadUrl, so the first page's start and finish
            // callbacks already toggle the progress layout.
            myWebView.setWebViewClient(new myWebClient());
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.loadUrl(mUrl);
        } else {
            mProgressLay.setVisibility (View.GONE);
            mProgressView.stop ();
            mNoNetwork.setVisibility (View.VISIBLE);
        }
    }

    /**
     * Its callbacks run on the UI thread. Every page start hides the WebView behind the spinner,
     * and every page finish reverses that, including after redirects.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressLay.setVisibility (View.VISIBLE);
            myWebView.setVisibility (View.GONE);
            mProgressView.start ();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressLay.setVisibility (View.GONE);
            myWebView.setVisibility (View.VISIBLE);
            mProgressView.stop ();

        }

    }

}
