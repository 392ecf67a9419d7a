// Stand-in for Fabric (io.fabric.sdk.android:fabric is not served here), the crash reporting set-up.
// Nothing is reported anywhere, so with starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
