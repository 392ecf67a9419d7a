/*
 * Displays the image whose URL arrives in the "image" intent extra in a zoomable view fitted to
 * the screen, and closes the screen when the image is tapped.
 */
package com.velvonia.activity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.velvonia.activity.R;
import com.velvonia.activity.utils.Utils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class FullImageView extends Activity {

    private ImageViewTouch mImageView;
    private ProgressBar mProgressBar;
    private String mImageUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_view);

        mImageView =  (ImageViewTouch) findViewById(R.id.iv_photo);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        // FIT_TO_SCREEN scales the image to the view's bounds at base zoom, so both large and
        // small images fill the screen.
        mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        if(getIntent() != null) {
            // Without the extra, mImageUrl becomes null and is handed to the image loader as is.
            mImageUrl = getIntent().getStringExtra("image");
            Utils.imageLoader.displayImage(mImageUrl, mImageView);
        }

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
