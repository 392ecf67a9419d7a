// Stand-in for the Samsung Pay SDK's StubConnector (the SDK is not served here), a billing service:
// told when a service stub is ready or could not be had.
package com.samsung.android.sdk.samsungpay.v2;

public interface StubConnector {

    void onReceivedStub(Object stub);

    void onFailed(ServiceHelper.BindingResult error);
}
