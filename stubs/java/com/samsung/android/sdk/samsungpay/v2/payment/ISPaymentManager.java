// Stand-in for the Samsung Pay SDK's ISPaymentManager (the SDK is not served here), a billing
// service's binder interface, in the AIDL form: Stub.asInterface wraps a binder. No binder is ever
// had here (ServiceHelper never binds), and the app calls no payment methods on it.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISPaymentManager extends IInterface {

    abstract class Stub extends Binder implements ISPaymentManager {

        private static final String DESCRIPTOR = "com.samsung.android.sdk.samsungpay.v2.payment.ISPaymentManager";

        public static ISPaymentManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISPaymentManager) {
                return (ISPaymentManager) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements ISPaymentManager {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
