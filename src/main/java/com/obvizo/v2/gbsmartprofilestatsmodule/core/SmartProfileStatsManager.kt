/*
 * Sends page views from the app's stats pipeline to the NspCore SDK as VIEW tracking calls.
 * initProvider builds an NspCore with the configured app id and application context, then tries to
 * attach a Firebase notification token. Every other tracking hook is an empty override.
 */
package com.obvizo.v2.gbsmartprofilestatsmodule.core

import android.app.Activity
import android.location.Location

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider
import com.google.firebase.iid.FirebaseInstanceId

import fr.telnovan.nsp_sdk.NspCore

import java.util.Hashtable

object SmartProfileStatsManager : AbsBaseStatsProvider() {

    override fun startTrackingStats(callingActivity: Activity?) { }

    override fun stopTrackingStats(callingActivity: Activity?) { }

    override fun initProvider() {
        val nspCore = NspCore(Settings.getGbsettingsStatsSmartProfileAppId(), null, GBApplication.getAppContext())
        try {
            nspCore.notificationToken = FirebaseInstanceId.getInstance().token
        } catch (e: Exception) {
            // the notification token is optional; tracking still works without it
        }
    }

    override fun trackPageView(pageName: String?, contentTitle: String?) {
        // For example, a title He said "hi" is sent as He said 'hi'. A null title falls back to
        // pageName, but an empty title stays empty and is sent as it is, because ?: only replaces
        // null.
        val noHTMLContentTitle = if(!contentTitle.isNullOrEmpty()){
            contentTitle.replace("\"","\'")
        } else contentTitle

        // Only the label and the VIEW type carry data; the empty strings and the empty Hashtable
        // fill the remaining arguments.
        NspCore.Instance.sendTracking(noHTMLContentTitle ?: pageName,"","VIEW", "", "", Hashtable<String,String>())
    }

    override fun trackEvent(appName: String?, action: String?, label: String?) { }

    override fun trackSharing(item: StatsManager.SharedStatsItem?) {}

    override fun trackLogout() { }

    override fun trackLocation(location: Location?) { }
}
