// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric is not served here): the type of a crash
// reporting add-on handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
