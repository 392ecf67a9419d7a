// Stand-in for the Samsung Pay SDK's ServiceStub (the SDK is not served here), a billing service: hands
// out a service stub to a StubConnector and lets it go.
package com.samsung.android.sdk.samsungpay.v2;

public interface ServiceStub {

    void connectStub(StubConnector callerStubConnector);

    void disConnectStub();
}
