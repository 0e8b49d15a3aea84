/*
 * Exposes the SmartProfileStatsManager singleton through the module interface, so callers holding
 * only ISmartProfileStatsModuleInterface receive it typed as an AbsBaseStatsProvider.
 */
package com.obvizo.v2.gbsmartprofilestatsmodule.module

import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider
import com.obvizo.v2.externalstats.module.smartprofilestats.interfaces.ISmartProfileStatsModuleInterface
import com.obvizo.v2.gbsmartprofilestatsmodule.core.SmartProfileStatsManager

class GBSmartProfileStatsModuleBridge : ISmartProfileStatsModuleInterface {
    override fun getSmartProfileStatsManager(): AbsBaseStatsProvider {
       // Returns the same object on every call.
       return SmartProfileStatsManager
    }
}
