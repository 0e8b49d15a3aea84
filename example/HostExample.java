/*
 * Runs the host app's side end to end as a JUnit test under Robolectric with GBApplication as the
 * application. main runs the test class through JUnitCore, prints each failure's trace and exits
 * with 0 only when every test passed. The test starts a local NspServer at the configuration
 * address, sets the host app id and gets the provider from the module bridge. It then starts the
 * provider, picks a GDPR choice, tracks two page views, waits until the server holds two bodies
 * and prints them.
 */
import static fr.telnovan.nsp_sdk.TestSupport.waitFor;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider;
import com.obvizo.v2.gbsmartprofilestatsmodule.module.GBSmartProfileStatsModuleBridge;

import fr.telnovan.nsp_sdk.NspCore;
import fr.telnovan.nsp_sdk.R;

import nspserver.NspServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: does the host app's part (load the module, start the provider, track two pages)
 * under Robolectric as the Android host, against the SDK server's stand-in from stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GBApplication.class)
public class HostExample {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(HostExample.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void host() throws Exception {
		// This is the same resource that NspCore's constructor fetches settings from, so the
		// server listens exactly where the SDK will ask.
		String configurationURL = GBApplication.getAppContext().getString(R.string.configurationURL);
		NspServer server = new NspServer(configurationURL);
		System.out.println("1. SDK server stand-in listening at " + configurationURL);
		Settings.setGbsettingsStatsSmartProfileAppId("example-host-app");
		AbsBaseStatsProvider provider = new GBSmartProfileStatsModuleBridge().getSmartProfileStatsManager();
		System.out.println("2. Module loaded: " + provider);
		provider.initProvider();
		// Under GDPR_ANON, each record carries login set to the app id and _optin "0" (see
		// NspCoreTest).
		NspCore.selectedGDPR = NspCore.GDPROptions.GDPR_ANON;
		System.out.println("3. Provider started for example-host-app, GDPR choice " + NspCore.selectedGDPR);
		provider.trackPageView("Article", "The \"best\" article");
		provider.trackPageView("Home", null);
		System.out.println("4. Tracked two page views");
		// waitFor runs the main looper, where Volley delivers, until both bodies arrived, and
		// fails the test after 15 s.
		waitFor(() -> server.received.size() == 2);
		for (String body : server.received) {
			System.out.println("5. Server received " + body);
		}
		// Releases the address so a later NspServer can bind the same configuration URL.
		server.stop();
	}
}
