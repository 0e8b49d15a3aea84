// Stand-in for the host app that loads the stats module; not part of this project.
package com.obvizo.v2;

import android.app.Application;
import android.content.Context;

public class GBApplication extends Application {
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
