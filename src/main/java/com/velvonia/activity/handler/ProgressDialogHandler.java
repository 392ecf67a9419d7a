package com.velvonia.activity.handler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows a blocking progress dialog on message 0 and hides it on message 1, so background tasks can
 * toggle it with sendEmptyMessage from any thread.
 */
public class ProgressDialogHandler extends Handler {

    private final Context mContext;
    private ProgressDialog mDialog;

    public ProgressDialogHandler(Context context) {
        super(Looper.getMainLooper());
        mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (mDialog == null) {
                    mDialog = new ProgressDialog(mContext);
                    mDialog.setMessage("Loading...");
                    mDialog.setCancelable(false);
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                break;
            case 1:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
        }
    }
}
