// Stand-in for the host app's stats manager; not part of this project.
package com.obvizo.v2.core.data.stats;

public class StatsManager {
	public static class SharedStatsItem {
	}
}
