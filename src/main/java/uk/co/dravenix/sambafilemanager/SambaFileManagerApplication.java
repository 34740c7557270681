/*
 * Application subclass that starts Fabric with Crashlytics when the process starts, before any
 * activity runs.
 */
package uk.co.dravenix.sambafilemanager;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SambaFileManagerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
	}
}
