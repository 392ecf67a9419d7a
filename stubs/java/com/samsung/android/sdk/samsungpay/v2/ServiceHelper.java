// Stand-in for the Samsung Pay SDK's ServiceHelper (the SDK is not served here), a billing service's
// binding to the Samsung Pay app. That app is not present, so nothing is ever bound: createService
// answers onFailed at once with a BindingResult, i.e. payment is unavailable and nothing is paid.
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.IBinder;

public class ServiceHelper {

    /** Why a bind to the Samsung Pay service failed; here always because the app is not present. */
    public static class BindingResult {
    }

    public interface ServiceCallback {
        void onReceived(IBinder binder);

        void onFailed(BindingResult error);
    }

    public ServiceHelper(Context context) {
    }

    protected boolean isValidServiceBinder() {
        return false;
    }

    protected IBinder getServiceBinder() {
        return null;
    }

    protected void createService(ServiceCallback callback, String serviceName) {
        callback.onFailed(new BindingResult());
    }

    protected void unbindService() {
    }
}
