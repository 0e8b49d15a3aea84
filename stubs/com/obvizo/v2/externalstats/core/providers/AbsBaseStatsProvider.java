// Stand-in for the host app's stats provider base class; not part of this project.
package com.obvizo.v2.externalstats.core.providers;

import android.app.Activity;
import android.location.Location;

import com.obvizo.v2.core.data.stats.StatsManager;

public abstract class AbsBaseStatsProvider {
	public abstract void startTrackingStats(Activity callingActivity);

	public abstract void stopTrackingStats(Activity callingActivity);

	public abstract void initProvider();

	public abstract void trackPageView(String pageName, String contentTitle);

	public abstract void trackEvent(String appName, String action, String label);

	public abstract void trackSharing(StatsManager.SharedStatsItem item);

	public abstract void trackLogout();

	public abstract void trackLocation(Location location);
}
