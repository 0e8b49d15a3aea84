/*
 * Tests Network's send path against a local NspServer under Robolectric. Covered cases: a stored
 * POST deleted once answered, a failed POST kept for a new Network to replay, and connectivity
 * loss then return. Also covered: sendPost's GDPR stamping and callback routing. setUp clears the
 * static GDPR choice and starts a fresh server for each test; tearDown stops it.
 */
package fr.telnovan.nsp_sdk;

import static fr.telnovan.nsp_sdk.TestSupport.drainStore;
import static fr.telnovan.nsp_sdk.TestSupport.rows;
import static fr.telnovan.nsp_sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nspserver.NspServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	Context ctx = RuntimeEnvironment.getApplication();
	String configurationURL = ctx.getString(R.string.configurationURL);
	NspServer server;
	List<String> callbacks = new ArrayList<>();
	/**
	 * Records each callback as its code and name, so a test can check that none came.
	 */
	ICallback recorder = (code, message, response, name) -> callbacks.add(code + " " + name);

	@Before
	public void setUp() throws Exception {
		NspCore.selectedGDPR = null;
		server = new NspServer(configurationURL);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Draining after construction lets any store work queued by the constructor finish before the
	 * test sends.
	 */
	Network startedNetwork(ICallback cb) throws InterruptedException {
		Network network = new Network(ctx, cb);
		drainStore();
		return network;
	}

	JSONObject payload(String content) throws Exception {
		return new JSONObject("{\"app\":\"app-1\",\"data\":{\"content\":{\"data\":[{\"content\":\"" + content + "\"}]}}}");
	}

	/** Waits until the server got count bodies and their rows are deleted. */
	void waitForSent(Network network, int count) throws InterruptedException {
		waitFor(() -> server.received.size() == count && rows(network).isEmpty());
	}

	/**
	 * Sets every network's state through Robolectric's shadow, then broadcasts CONNECTIVITY_ACTION
	 * so registered receivers see the change.
	 */
	void setConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void postIsStoredUntilAnswered() throws Exception {
		Network network = startedNetwork(recorder);
		network.sendVolleyPost(server.trackerURL, payload("page"));
		waitForSent(network, 1);
		assertEquals("page", TestSupport.record(server.received.get(0)).getString("content"));
	}

	@Test
	public void failedPostStopsQueueAndIsReplayedByNewNetwork() throws Exception {
		// With the listener gone, the POST fails, and its row must survive.
		server.stop();
		Network network = startedNetwork(recorder);
		network.sendVolleyPost(server.trackerURL, payload("kept"));
		waitFor(() -> !network.isQueueActive);
		drainStore();
		assertEquals(1, rows(network).size());
		// The stored row keeps the URL that was given to sendVolleyPost.
		assertEquals(server.trackerURL, rows(network).get(0).url);

		// The restarted Network sends the stored row without any new sendVolleyPost call.
		server = new NspServer(configurationURL);
		Network restarted = startedNetwork(recorder);
		waitForSent(restarted, 1);
		assertEquals("kept", TestSupport.record(server.received.get(0)).getString("content"));
	}

	@Test
	public void connectivityStopsQueueAndSendsOnceWhenBack() throws Exception {
		Network network = startedNetwork(recorder);
		setConnected(false);
		waitFor(() -> !network.isQueueActive);
		network.sendVolleyPost(server.trackerURL, payload("offline"));
		drainStore();
		// Gives any premature send time to reach the server before checking that nothing arrived.
		Thread.sleep(300);
		assertTrue(server.received.isEmpty());

		setConnected(true);
		waitForSent(network, 1);
		// Waits again, so that a second send of the same payload would be counted.
		Thread.sleep(300);
		// The in-memory request is dropped and the stored one replayed, so it goes out once.
		assertEquals(1, server.received.size());
		assertTrue(network.isQueueActive);
	}

	@Test
	public void sendPostRoutesAnswerToNamedCallback() throws Exception {
		// The service is passed as the ICallback; it logs GEOFENCING EVENT SENT under tag
		// ContentValues once the geofenceCallback answer reaches it.
		GeofenceTransitionsIntentService service = Robolectric.setupService(GeofenceTransitionsIntentService.class);
		Network network = startedNetwork(service);
		NspCore.selectedGDPR = NspCore.GDPROptions.GDPR_FULL;
		network.sendPost(server.trackerURL, payload("geofence"), "geofenceCallback");
		waitFor(() -> ShadowLog.getLogsForTag("ContentValues").stream().anyMatch(l -> l.msg.equals("GEOFENCING EVENT SENT")));
		// Under GDPR_FULL, sendPost stamps the record with gdpr "1".
		assertEquals("1", TestSupport.record(server.received.get(0)).getString("gdpr"));
	}

	@Test
	public void sendPostUnderGdprNoneSendsNothing() throws Exception {
		Network network = startedNetwork(recorder);
		NspCore.selectedGDPR = NspCore.GDPROptions.GDPR_NONE;
		network.sendPost(server.trackerURL, payload("none"), "geofenceCallback");
		// After a short wait, neither a body nor a callback may have appeared.
		Thread.sleep(300);
		assertTrue(server.received.isEmpty());
		assertTrue(callbacks.isEmpty());
	}
}
