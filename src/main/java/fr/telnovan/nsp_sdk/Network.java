/*
 * Sends the SDK's JSON payloads over HTTP in two ways: through a Volley queue whose requests are
 * also written to a Room table until a response arrives, and through one-off HttpURLConnection
 * threads whose result goes to the ICallback. Connectivity drives the queue: isBackOnline cancels
 * what is queued, replays every stored row and starts dispatching, while isOffline stops it;
 * NetworkBroadcastReceiver and the request error listeners make these calls. Before sending, the
 * NspCore GDPR choice either drops the payload or adds opt-in fields to it. Tracker settings
 * fetched from the server are saved to shared preferences.
 */
package fr.telnovan.nsp_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.room.Room;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Network {
	Context ctx;
	RequestQueue mRequestQueue;
	NetworkDatabase db;
	ICallback callback;
	SharedPreferences sharedPref;
	/**
	 * Tracks whether mRequestQueue is dispatching, so each of isBackOnline and isOffline acts only
	 * on a real change.
	 */
	boolean isQueueActive = false;

	public Network(Context context,ICallback cb){
		ctx = context;
		callback = cb;
		// Built before isBackOnline below, which reads stored rows from this database.
		db = Room.databaseBuilder(ctx.getApplicationContext(),NetworkDatabase.class,"NetworkRequestData").build();
		sharedPref = context.getSharedPreferences(context.getString(R.string.local_pref_key), Context.MODE_PRIVATE);
		DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024); // 1MB cap
		BasicNetwork network = new BasicNetwork(new HurlStack());
		mRequestQueue = new RequestQueue(cache, network);
		// Stored requests are thus replayed at construction; the receiver created next stops the
		// queue again when no network is active.
		isBackOnline();
		new NetworkBroadcastReceiver(ctx,this);

	}

	/**
	 * Cancelling first drops in-memory copies of stored requests, so replaying the table does not
	 * queue a row twice. AsyncTask.execute runs its tasks one at a time in submission order, so
	 * the read sees every insert queued before it.
	 */
	public void loadStoredCache(){
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		AsyncTask.execute(new Runnable() {
			public void run() {
				List<NetworkRequestData> nrds = db.networkdao().getAll();
				Log.d("NSPSDK_NET", "loaded " +nrds.size()+" requests from db");
				for ( NetworkRequestData nrd : nrds ) {
					sendNrdPost(nrd);
				}
			}
		});

	}

	/**
	 * Only the first call after the queue stopped does anything; repeated up events while active
	 * are ignored.
	 */
	public void isBackOnline(){
		if ( !isQueueActive ) {
			isQueueActive = true;
			// Cancelled before the dispatchers start, so none sends a request that is replayed.
			loadStoredCache();
			mRequestQueue.start();
		}
	}
	/**
	 * Stopped requests stay in the queue and their rows stay in the table; the next isBackOnline
	 * cancels the former and resends the latter.
	 */
	public void isOffline(){
		if ( isQueueActive ) {
			mRequestQueue.stop();
			isQueueActive = false;
		}
	}

	/**
	 * Posts the app id and, when the reply parses, saves six tracker settings to shared
	 * preferences and tells the callback under the name "spParam"; all of this runs in
	 * parseNetworkResponse on a Volley worker thread, not in the listeners.
	 */
	public void retrieveTrackersConfiguration(String url){
		// Example: an appId of abc gives the body {"hid":"abc"}.
		final String requestBody = "{\"hid\":\""+ NspCore.appId +"\"}";
		Log.d("NSP-SDK",requestBody);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}
			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
					return null;
				}
			}
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// What Volley delivers is the status as text, e.g. "200", not the body.
				String responseString = "";
				if (response != null) {
					responseString = String.valueOf(response.statusCode);
					try {
						String jsonString =
								new String(response.data,
										HttpHeaderParser.parseCharset(response.headers));
						JSONObject jsonResponse = new JSONObject(jsonString);
						Log.d("NSP-SDK",jsonResponse.toString());
						// Each get throws JSONException when its key is absent; the chain then
						// stops before apply, so no setting is saved and the callback is not
						// called.
						sharedPref
							.edit()
							.putString(ctx.getString(R.string.pushURL),jsonResponse.get("pushURL").toString())
							.putString(ctx.getString(R.string.GeozoneRefreshInterval),jsonResponse.get("GeozoneRefreshInterval").toString())
							.putString(ctx.getString(R.string.trackerURL),jsonResponse.get("trackerURL").toString())
							.putString(ctx.getString(R.string.trackerHeapSizeMax),jsonResponse.get("trackerHeapSizeMax").toString())
							.putString(ctx.getString(R.string.trackerTimeout),jsonResponse.get("trackerTimeout").toString())
							.putString(ctx.getString(R.string.SameBeaconRetransmitInterval),jsonResponse.get("SameBeaconRetransmitInterval").toString())
							.apply();

						callback.callbackSelector(200,"","","spParam");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Resends a row read from the table; the row-based constructor reuses it rather than inserting
	 * a new one, and the row is deleted once a response is parsed.
	 */
	public void sendNrdPost(NetworkRequestData nrd){
		MyStringRequest stringRequest = new MyStringRequest(Request.Method.POST, nrd , new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("NSPSDK_NET", response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("NSPSDK_NET", error.toString());
				// Any error stops the whole queue until isBackOnline runs again, which the
				// connectivity receiver triggers.
				isOffline();
			}
		});
		stringRequest.setShouldCache(false);
		// Volley grows the timeout by itself times 1.0 on each retry, so tries wait 2000 ms, then
		// 4000, then 8000 ms and so on, up to 2,160,000 retries.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2160000, 1.0f));
		// Added even while stopped; the next isBackOnline cancels this copy and resends the stored
		// row instead.
		if ( !isQueueActive ) {
			Log.d("NSPSDK_NET", "nework is offline , added to queue");
		}
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Edits payload in place for the GDPR choice, then queues it; the url-and-payload constructor
	 * first stores it as a new row, so it is replayed on later isBackOnline calls until a response
	 * deletes it. With GDPR_NONE nothing is stored or sent.
	 */
	public void sendVolleyPost(String url , JSONObject payload){
		if ( NspCore.selectedGDPR == NspCore.GDPROptions.GDPR_NONE ) {
			return;
		}
		if ( NspCore.selectedGDPR == NspCore.GDPROptions.GDPR_ANON ) {
			// Both fields go on the first element of data.content.data; e.g. for "app":"x"
			// GDPR_ANON adds login "x" and _optin "0". If "app" or that path is missing, the
			// JSONException is printed and the payload goes out without them.
			try {
				String login = payload.getString("app");
				payload.getJSONObject("data").getJSONObject("content").getJSONArray("data").getJSONObject(0).put("login",login);
				payload.getJSONObject("data").getJSONObject("content").getJSONArray("data").getJSONObject(0).put("_optin","0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ( NspCore.selectedGDPR == NspCore.GDPROptions.GDPR_FULL ) {
			try {
				payload.getJSONObject("data").getJSONObject("content").getJSONArray("data").getJSONObject(0).put("_optin","1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		MyStringRequest stringRequest = new MyStringRequest(Request.Method.POST, url , new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("NSPSDK_NET", response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("NSPSDK_NET", error.toString());
				isOffline();
			}
		},payload);
		stringRequest.setShouldCache(false);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2160000, 1.0f));
		if ( !isQueueActive ) {
			Log.d("NSPSDK_NET", "nework is offline , added to queue");
		}
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Sends one POST on a new thread, outside the queue and the table, so nothing is retried or
	 * kept; status, message and body go to the ICallback tagged with the name in callback. Here
	 * the opt-in flag is stored under "gdpr".
	 */
	public void sendPost(final String urlAdress, final JSONObject jsonParam, final String callback){
		if ( NspCore.selectedGDPR == NspCore.GDPROptions.GDPR_NONE ) {
			return;
		}
		if ( NspCore.selectedGDPR == NspCore.GDPROptions.GDPR_ANON ) {
			try {
				String login = jsonParam.getString("app");
				jsonParam.getJSONObject("data").getJSONObject("content").getJSONArray("data").getJSONObject(0).put("login",login);
				jsonParam.getJSONObject("data").getJSONObject("content").getJSONArray("data").getJSONObject(0).put("gdpr","0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ( NspCore.selectedGDPR == NspCore.GDPROptions.GDPR_FULL ) {
			try {
				jsonParam.getJSONObject("data").getJSONObject("content").getJSONArray("data").getJSONObject(0).put("gdpr","1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The ICallback is therefore invoked on this worker thread, not the caller's.
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(urlAdress);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
					connection.setRequestProperty("Accept", "application/json");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					Log.i("NSP_JSON", jsonParam.toString());
					DataOutputStream os = new DataOutputStream(connection.getOutputStream());
					os.writeBytes(jsonParam.toString());
					os.flush();
					os.close();
					// The first getResponseCode call sends the request and reads the status; later
					// calls return the same value.
					Log.i("NSP_STATUS", String.valueOf(connection.getResponseCode()));
					Log.i("NSP_MSG", connection.getResponseMessage());
					// getContent throws on error statuses, so their body is read from the error
					// stream, which is null when there is none.
					InputStream body = connection.getResponseCode() < 400 ? (InputStream)connection.getContent() : connection.getErrorStream();
					// Lines are joined without their breaks: a body "a\nb" becomes "ab"; with no
					// body the callback gets an empty string.
					String response = "";
					if (body != null) {
						BufferedReader in = new BufferedReader(new InputStreamReader(body));
						String inputLine;
						while ((inputLine = in.readLine()) != null) {
							response += inputLine;
						}
						in.close();
					}
					// Network.this is needed because the String parameter named callback hides the
					// field.
					Network.this.callback.callbackSelector(connection.getResponseCode(),connection.getResponseMessage(),response,callback);
				} catch (IOException e) {
					// The exchange failed before a whole answer was read; the callback gets -1, as
					// HttpURLConnection gives when it has no status.
					Log.d("NSPSDK_NET",jsonParam.toString()+" :: "+e.toString());
					Network.this.callback.callbackSelector(-1,e.toString(),"",callback);
				} catch (Exception e) {
					Log.d("NSPSDK_NET",jsonParam.toString()+" :: "+e.toString());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
	/**
	 * Volley request whose body mirrors a table row: built from a url and payload it inserts a new
	 * row, built from a row it reuses it. The row is deleted when a response is parsed, so only
	 * unanswered requests stay stored for replay.
	 */
	private class MyStringRequest extends StringRequest {
		JSONObject jsonParam;
		NetworkRequestData nrd;

		public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, JSONObject jsonParam) {
			super(method, url, listener, errorListener);
			this.jsonParam = jsonParam;
			this.nrd = new NetworkRequestData();
			nrd.jsondata = jsonParam.toString();
			nrd.url = url;
			AsyncTask.execute(new Runnable() {
				public void run() {
					// Tasks run serially, so this insert, with its uid, finishes before the delete
					// that parseNetworkResponse queues for the same row; Room's delete matches by
					// that primary key.
					long uid = db.networkdao().insert(nrd);
					nrd.uid = uid;
				}
			});
			Log.d("NSPSDK_NET", "Request added to db : "+nrd.uid);
		}
		public MyStringRequest(int method, NetworkRequestData nrd, Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, nrd.url, listener, errorListener);
			try {
				// If the stored text doesn't parse, jsonParam stays null and getBody sends no
				// body.
				this.jsonParam = new JSONObject(nrd.jsondata);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.nrd = nrd;
			Log.d("NSPSDK_NET", "Loaded existing nrd from db :" + nrd.uid);

		}

		@Override
		public String getBodyContentType() {
			return "application/json; charset=utf-8";
		}
		public byte[] getBody() throws AuthFailureError {
			try {
				return jsonParam == null ? null : jsonParam.toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException uee) {
				VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonParam, "utf-8");
				// The row is dropped here too, so a body that cannot be encoded is not replayed.
				AsyncTask.execute(new Runnable() {
					public void run() {
						db.networkdao().delete(nrd);
						Log.d("NSPSDK_NET", "Request removed from db following error "+nrd.uid);
					}
				});
				return null;
			}
		}
		/**
		 * The row is deleted before decoding, so the request is not replayed even if decoding then
		 * fails.
		 */
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			AsyncTask.execute(new Runnable() {
				public void run() {
						db.networkdao().delete(nrd);
						Log.d("NSPSDK_NET", "Request removed from db "+nrd.uid);
					}
			});
			String responseString = "";
			if (response != null) {
				responseString = String.valueOf(response.statusCode);
				try {
					return Response.success(
							new String(response.data,
									HttpHeaderParser.parseCharset(response.headers)),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.d("NSPSDK_NET", "error  "+nrd.uid+" :: "+ e.getLocalizedMessage());
				}
			} else {
				Log.d("NSPSDK_NET", "response was nul "+nrd.uid);
			}
			return Response.success(responseString,
					HttpHeaderParser.parseCacheHeaders(response));
		}
	}
}
