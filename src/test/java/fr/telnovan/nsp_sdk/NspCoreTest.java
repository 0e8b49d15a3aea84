/*
 * Tests NspCore and settings retrieval against a local NspServer. It covers the six stored
 * settings, a tracking kept until the settings arrive, and GDPR choices that drop or stamp
 * records. A settings answer with missing keys must store nothing. setUp resets
 * NspCore.selectedGDPR because that static field otherwise carries over between tests.
 */
package fr.telnovan.nsp_sdk;

import static fr.telnovan.nsp_sdk.TestSupport.drainStore;
import static fr.telnovan.nsp_sdk.TestSupport.record;
import static fr.telnovan.nsp_sdk.TestSupport.rows;
import static fr.telnovan.nsp_sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import nspserver.NspServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NspCoreTest {
	Context ctx = RuntimeEnvironment.getApplication();
	NspServer server;

	@Before
	public void setUp() throws Exception {
		NspCore.selectedGDPR = null;
		server = new NspServer(ctx.getString(R.string.configurationURL));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The same preferences file and key that NspCore.trackerURL reads.
	 */
	SharedPreferences prefs() {
		return ctx.getSharedPreferences(ctx.getString(R.string.local_pref_key), Context.MODE_PRIVATE);
	}

	@Test
	public void storesTheSixSettings() throws Exception {
		new NspCore("app-1", null, ctx);
		// All six keys must arrive. trackerURL is compared with the server's value, while the
		// other five are only checked for presence.
		waitFor(() -> prefs().getAll().size() == 6);
		assertEquals(server.trackerURL, prefs().getString(ctx.getString(R.string.trackerURL), null));
		for (int key : new int[] {R.string.pushURL, R.string.GeozoneRefreshInterval, R.string.trackerHeapSizeMax,
				R.string.trackerTimeout, R.string.SameBeaconRetransmitInterval}) {
			assertTrue(prefs().contains(ctx.getString(key)));
		}
	}

	@Test
	public void trackingBeforeSettingsIsSentAfterThem() throws Exception {
		NspCore core = new NspCore("app-1", null, ctx);
		Hashtable<String, String> extras = new Hashtable<>();
		extras.put("screen", "home");
		// Sent before any waitFor runs the main looper, so the settings answer isn't delivered yet
		// and the payload is held in pendingTrackings.
		core.sendTracking("Home", "", "VIEW", "", "", extras);
		waitFor(() -> server.received.size() == 1);
		JSONObject body = new JSONObject(server.received.get(0));
		assertEquals("app-1", body.getString("app"));
		JSONObject record = record(server.received.get(0));
		assertEquals("Home", record.getString("content"));
		assertEquals("VIEW", record.getString("action"));
		// Each extras entry lands in the record beside the fixed fields.
		assertEquals("home", record.getString("screen"));
		// With no GDPR choice made, no _optin is added.
		assertFalse(record.has("_optin"));
	}

	@Test
	public void gdprChoiceStampsOrDropsRecords() throws Exception {
		NspCore core = new NspCore("app-1", null, ctx);
		// Waiting for trackerURL makes the later sends go straight out instead of being held.
		waitFor(() -> prefs().contains(ctx.getString(R.string.trackerURL)));
		NspCore.selectedGDPR = NspCore.GDPROptions.GDPR_NONE;
		core.sendTracking("none", "", "VIEW", "", "", new Hashtable<>());
		drainStore();
		// A GDPR_NONE record is dropped before any row is stored.
		assertTrue(rows(core.network).isEmpty());
		NspCore.selectedGDPR = NspCore.GDPROptions.GDPR_ANON;
		core.sendTracking("anon", "", "VIEW", "", "", new Hashtable<>());
		// Each send is awaited before the choice changes, so each record reflects its own choice.
		waitFor(() -> server.received.size() == 1);
		NspCore.selectedGDPR = NspCore.GDPROptions.GDPR_FULL;
		core.sendTracking("full", "", "VIEW", "", "", new Hashtable<>());
		waitFor(() -> server.received.size() == 2);

		JSONObject anon = record(server.received.get(0));
		assertEquals("anon", anon.getString("content"));
		// ANON sends login as the app id with _optin "0", while FULL omits login and sends _optin
		// "1".
		assertEquals("app-1", anon.getString("login"));
		assertEquals("0", anon.getString("_optin"));
		JSONObject full = record(server.received.get(1));
		assertEquals("full", full.getString("content"));
		assertFalse(full.has("login"));
		assertEquals("1", full.getString("_optin"));
	}

	@Test
	public void settingsAnswerLackingAKeyStoresNothing() throws Exception {
		// Listens on a free local port and answers every path with only two of the six keys.
		HttpServer partial = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		partial.createContext("/", exchange -> {
			byte[] body = "{\"pushURL\":\"http://127.0.0.1/push\",\"trackerURL\":\"http://127.0.0.1/t\"}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		partial.start();
		List<String> callbacks = new ArrayList<>();
		Network network = new Network(ctx, (code, message, response, name) -> callbacks.add(name));
		int[] finished = {0};
		// Counts finished requests, so the wait ends once the settings request completes, whether
		// it succeeded or failed.
		network.mRequestQueue.addRequestFinishedListener(request -> finished[0]++);
		network.retrieveTrackersConfiguration("http://127.0.0.1:" + partial.getAddress().getPort() + "/");
		waitFor(() -> finished[0] == 1);
		partial.stop(0);
		// No partial write of the two keys it did get, and no callback.
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(callbacks.isEmpty());
	}
}
