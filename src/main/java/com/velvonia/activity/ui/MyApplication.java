/*
 * Sets up services for the whole process once at startup: Fabric crash reporting, the material
 * ThemeManager, and the shared ImageLoader, which uses Utils.options as its default display
 * options.
 */
package com.velvonia.activity.ui;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rey.material.app.ThemeManager;
import com.velvonia.activity.utils.Utils;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		// Any exception ends the remaining steps silently, so an early failure also leaves the
		// ImageLoader uninitialised.
		try {
			Fabric.with(this, new Crashlytics());
			ThemeManager.init(this, 1, 0, null);
			Utils.imageLoader_Intialize();
			ImageLoaderConfiguration configs = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.defaultDisplayImageOptions(Utils.options).build();

			ImageLoader.getInstance().init(configs);
		} catch (Exception e) {
		}

	}
}
