package fr.telnovan.nsp_sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point: starts the Network, fetches the tracker settings and sends trackings
 * to the trackerURL they give.
 */
public class NspCore implements ICallback {
	/**
	 * appId and Instance are static, so each new NspCore replaces the values of the one before.
	 */
	public static String appId;
	public static NspCore Instance;
	/**
	 * Left unset until the host chooses: records are then sent without a GDPR stamp.
	 */
	public static GDPROptions selectedGDPR;

	public enum GDPROptions { GDPR_NONE, GDPR_ANON, GDPR_FULL }

	public String notificationToken;
	Context ctx;
	Content.ContentCallback contentCallback;
	Network network;
	/**
	 * Payloads tracked before any trackerURL is stored; they go out once the settings arrive.
	 */
	final ArrayList<JSONObject> pendingTrackings = new ArrayList<>();

	public NspCore(String appId, Content.ContentCallback contentCallback, Context context){
		NspCore.appId = appId;
		NspCore.Instance = this;
		this.contentCallback = contentCallback;
		ctx = context;
		network = new Network(context, this);
		// Settings are asked for right away. callbackSelector flushes pendingTrackings when a
		// callback named spParam arrives.
		network.retrieveTrackersConfiguration(context.getString(R.string.configurationURL));
	}

	/**
	 * Sends one record holding each argument and each extra entry, under data.content.data.
	 */
	public void sendTracking(String content, String category, String action, String label, String value, Map<String,String> extras){
		JSONObject payload = new JSONObject();
		try {
			JSONObject record = new JSONObject();
			record.put("content", content);
			record.put("category", category);
			record.put("action", action);
			record.put("label", label);
			record.put("value", value);
			// Null extras throw a NullPointerException. An extra key can overwrite a field, so an
			// extra named action replaces the action argument.
			for (Map.Entry<String,String> extra : extras.entrySet()) {
				record.put(extra.getKey(), extra.getValue());
			}
			payload.put("app", appId);
			// The body has the shape {"app":appId,"data":{"content":{"data":[record]}}}.
			payload.put("data", new JSONObject().put("content", new JSONObject().put("data", new JSONArray().put(record))));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// The flush holds the same lock, so each payload is either posted here or still in the
		// list when the flush runs, never lost between the two.
		synchronized (pendingTrackings) {
			String trackerURL = trackerURL();
			if (trackerURL == null) {
				Log.d("NSP-SDK", "no trackerURL yet, tracking kept until the settings arrive");
				pendingTrackings.add(payload);
			} else {
				network.sendVolleyPost(trackerURL, payload);
			}
		}
	}

	/**
	 * This is null until the settings have been stored in the local_pref_key preferences.
	 */
	String trackerURL(){
		return ctx.getSharedPreferences(ctx.getString(R.string.local_pref_key), Context.MODE_PRIVATE)
				.getString(ctx.getString(R.string.trackerURL), null);
	}

	@Override
	public void callbackSelector(int responseCode, String message, String response, String method){
		if (method.equals("spParam")) {
			synchronized (pendingTrackings) {
				String trackerURL = trackerURL();
				for (JSONObject payload : pendingTrackings) {
					network.sendVolleyPost(trackerURL, payload);
				}
				pendingTrackings.clear();
			}
		}
	}
}
