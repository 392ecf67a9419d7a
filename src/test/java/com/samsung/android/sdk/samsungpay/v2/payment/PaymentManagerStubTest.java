/*
 * Checks that PaymentManagerStub reports a failed binding through the connector's onFailed on
 * every connect, both before and after disConnectStub, and never hands anything to onReceivedStub.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.samsung.android.sdk.samsungpay.v2.ServiceHelper;
import com.samsung.android.sdk.samsungpay.v2.StubConnector;

import com.velvonia.activity.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** PaymentManagerStub against the Samsung Pay stand-in, whose service is never there: no stub, every connect fails. */
@RunWith(AppTestRunner.class)
public class PaymentManagerStubTest {

    @Test
    public void connectFailsWhileThePaymentServiceIsUnavailableAlsoAfterDisconnect() {
        // The callbacks are collected rather than asserted inside the connector, so the test can
        // count them afterwards; both lists start empty, so their sizes equal the number of
        // callbacks of each kind.
        final List<Object> received = new ArrayList<>();
        final List<ServiceHelper.BindingResult> failed = new ArrayList<>();
        StubConnector connector = new StubConnector() {
            @Override
            public void onReceivedStub(Object stub) {
                received.add(stub);
            }

            @Override
            public void onFailed(ServiceHelper.BindingResult error) {
                failed.add(error);
            }
        };
        PaymentManagerStub stub = new PaymentManagerStub(RuntimeEnvironment.getApplication());

        // Connect, disconnect, connect again: each connect must report its own failure, so two
        // failures are expected, not one.
        stub.connectStub(connector);
        stub.disConnectStub();
        stub.connectStub(connector);

        assertEquals(0, received.size());
        assertEquals(2, failed.size());
        // Index 1 is the failure from the connect made after disConnectStub, and it must still
        // carry a BindingResult rather than null.
        assertNotNull(failed.get(1));
    }
}
