// Stand-in for the host app's module interface; not part of this project.
package com.obvizo.v2.externalstats.module.smartprofilestats.interfaces;

import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider;

public interface ISmartProfileStatsModuleInterface {
	AbsBaseStatsProvider getSmartProfileStatsManager();
}
