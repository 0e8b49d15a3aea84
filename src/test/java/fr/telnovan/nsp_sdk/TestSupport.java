package fr.telnovan.nsp_sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

public class TestSupport {
	/** Runs the main looper (where Volley delivers) until done, or fails after 15 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Volley posts its deliveries to the main looper, which does not run by itself here.
			// Without idle() no answer would be delivered.
			shadowOf(Looper.getMainLooper()).idle();
			// The pause lets the network and server threads make progress between checks.
			Thread.sleep(20);
		}
	}

	/** Waits for the store tasks queued so far, which run one at a time. */
	public static void drainStore() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// AsyncTask.execute runs on the serial executor, so this latch task runs only after every
		// task queued before it.
		AsyncTask.execute(done::countDown);
		done.await();
	}

	/** The stored rows, read off the main thread as Room requires. */
	public static List<NetworkRequestData> rows(Network network) {
		// join throws a CompletionException if the query fails.
		return CompletableFuture.supplyAsync(() -> network.db.networkdao().getAll()).join();
	}

	/** The first record of a tracking payload. */
	public static JSONObject record(String body) throws Exception {
		// This throws if the path is missing or the data array is empty.
		return new JSONObject(body).getJSONObject("data").getJSONObject("content").getJSONArray("data").getJSONObject(0);
	}
}
