// Stand-in for the SDK's server (tracker configuration and tracking endpoints), which can't be
// had here: it listens on this machine at the configuration address it is given.
package nspserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NspServer {
	/** Each body that the tracking endpoint received, in order. */
	public final List<String> received = new CopyOnWriteArrayList<>();
	public final String trackerURL;
	private final HttpServer server;

	public NspServer(String configurationURL) throws IOException {
		final URL configuration = new URL(configurationURL);
		trackerURL = new URL(configuration, "/tracking").toString();
		final String pushURL = new URL(configuration, "/push").toString();
		server = HttpServer.create(new InetSocketAddress(configuration.getHost(), configuration.getPort()), 0);
		server.createContext(configuration.getPath(), exchange -> {
			try {
				String hid = new JSONObject(body(exchange)).getString("hid");
				System.out.println("[server] configuration asked for " + hid);
				answer(exchange, 200, new JSONObject()
						.put("pushURL", pushURL)
						.put("GeozoneRefreshInterval", "3600")
						.put("trackerURL", trackerURL)
						.put("trackerHeapSizeMax", "100")
						.put("trackerTimeout", "2000")
						.put("SameBeaconRetransmitInterval", "60").toString());
			} catch (JSONException e) {
				answer(exchange, 400, "{\"error\":\"a JSON body with hid is expected\"}");
			}
		});
		server.createContext("/tracking", exchange -> {
			String body = body(exchange);
			received.add(body);
			System.out.println("[server] tracking received " + body);
			answer(exchange, 200, "{}");
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
