// Stand-in for the host app's settings; not part of this project.
package com.obvizo.v2.data;

public class Settings {
	private static String gbsettingsStatsSmartProfileAppId;

	/** The app id that the host was set up with. */
	public static String getGbsettingsStatsSmartProfileAppId() {
		return gbsettingsStatsSmartProfileAppId;
	}

	public static void setGbsettingsStatsSmartProfileAppId(String appId) {
		gbsettingsStatsSmartProfileAppId = appId;
	}
}
