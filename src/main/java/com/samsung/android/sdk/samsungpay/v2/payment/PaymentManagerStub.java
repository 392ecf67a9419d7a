/*
 * Hands an ISPaymentManager interface to a caller through a StubConnector, reusing one cached in a
 * field when it exists. connectStub tries three sources in order: the cached interface, a service
 * binder the ServiceHelper base already holds, and finally binding the in-app service. That last
 * result arrives later through serviceCallback. disConnectStub clears the cached interface before
 * unbinding, so the next connectStub starts again from the service.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.ServiceHelper;
import com.samsung.android.sdk.samsungpay.v2.ServiceStub;
import com.samsung.android.sdk.samsungpay.v2.StubConnector;

final class PaymentManagerStub extends ServiceHelper implements ServiceStub {

    private static final String TAG = "SPAYSDK:PayManagerStub";

    private ISPaymentManager paymentManagerStub = null;
    StubConnector callerStubConnector;

    PaymentManagerStub(Context context) {
        super(context);
    }

    // For service connectivity
    ServiceCallback serviceCallback = new ServiceCallback() {
        @Override
        public void onReceived(IBinder binder) {
            // createStub also stores the interface in the field, so later connectStub calls return
            // it at once instead of binding again.
            createStub(binder);
            callerStubConnector.onReceivedStub(paymentManagerStub);
        }

        @Override
        public void onFailed(BindingResult error) {
            // Binding failures go straight to the connector saved by connectStub, with no retry
            // here.
            callerStubConnector.onFailed(error);
        }
    };

    @Override
    public void connectStub(StubConnector callerStubConnector) {
        // A cached interface answers the caller at once. A binder without an interface is
        // converted on the spot. Only when neither exists does the slower bind begin.
        if (isValidStub()) {
            callerStubConnector.onReceivedStub(paymentManagerStub);
        } else {
            if (isValidServiceBinder()) {
                paymentManagerStub = createStub(getServiceBinder());
                callerStubConnector.onReceivedStub(paymentManagerStub);
            } else {
                // The connector is stored only on this path, because serviceCallback answers it
                // later. The two direct paths answer before returning.
                this.callerStubConnector = callerStubConnector;
                createService(serviceCallback, "com.samsung.android.spay.sdk.v2.service.InAppService");
            }
        }
    }

    @Override
    public void disConnectStub() {
        // The interface is dropped first so isValidStub turns false before the binding goes away.
        releaseStub();
        unbindService();
    }

    protected boolean isValidStub() {
        return this.paymentManagerStub != null;
    }

    private void releaseStub() {
        this.paymentManagerStub = null;
    }

    @Nullable
    private ISPaymentManager createStub(IBinder binder){
        // The check is on the helper's own service binder, not the argument. It only logs, and the
        // given binder is converted either way.
        if (!isValidServiceBinder()){
            Log.w(TAG,"service binder is null.");
        }
        this.paymentManagerStub  = ISPaymentManager.Stub.asInterface(binder);
        return this.paymentManagerStub;
    }

    @Nullable
    protected ISPaymentManager getStub(){
        if (this.paymentManagerStub == null){
            Log.w(TAG,"ISPaymentManager is null.");
        }
        return this.paymentManagerStub;
    }
}
