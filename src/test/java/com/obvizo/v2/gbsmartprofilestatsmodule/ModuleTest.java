/*
 * Checks the path from the host into the module against a local NspServer. The host sets its app
 * id, gets the provider from the bridge, starts it and tracks three page views. The test waits for
 * three bodies, then checks each one's app id and VIEW action and the set of contents. The finally
 * block stops the server even when an assertion fails.
 */
package com.obvizo.v2.gbsmartprofilestatsmodule;

import static fr.telnovan.nsp_sdk.TestSupport.record;
import static fr.telnovan.nsp_sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider;
import com.obvizo.v2.gbsmartprofilestatsmodule.module.GBSmartProfileStatsModuleBridge;

import fr.telnovan.nsp_sdk.R;

import java.util.HashSet;
import java.util.Set;

import nspserver.NspServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GBApplication.class)
public class ModuleTest {
	@Test
	public void hostLoadsModuleAndTracksPageViews() throws Exception {
		NspServer server = new NspServer(GBApplication.getAppContext().getString(R.string.configurationURL));
		try {
			Settings.setGbsettingsStatsSmartProfileAppId("host-app");
			GBSmartProfileStatsModuleBridge bridge = new GBSmartProfileStatsModuleBridge();
			AbsBaseStatsProvider provider = bridge.getSmartProfileStatsManager();
			// A second bridge must hand back the very same provider object.
			assertSame(provider, new GBSmartProfileStatsModuleBridge().getSmartProfileStatsManager());

			provider.initProvider();
			provider.trackPageView("Article", "say \"hi\"");
			provider.trackPageView("Home", null);
			provider.trackPageView("Empty", "");
			waitFor(() -> server.received.size() == 3);

			// A set ignores the order in which the three bodies arrived.
			Set<String> contents = new HashSet<>();
			for (String body : server.received) {
				assertEquals("host-app", new JSONObject(body).getString("app"));
				JSONObject record = record(body);
				assertEquals("VIEW", record.getString("action"));
				contents.add(record.getString("content"));
			}
			// The expected set fixes the mapping. A title has its double quotes turned into single
			// quotes, a null title falls back to the page name, and an empty title stays empty.
			assertEquals(Set.of("say 'hi'", "Home", ""), contents);
		} finally {
			server.stop();
		}
	}
}
