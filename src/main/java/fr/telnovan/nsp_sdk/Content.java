/*
 * Turns a JSON reply's "contents" array into a list with one Content per element, and declares the
 * callback through which such a list is passed on.
 */
package fr.telnovan.nsp_sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content {

	public static ArrayList<Content> parseContents(String raw){
		ArrayList<Content> c = new ArrayList<>();
		try {
			JSONArray cs = new JSONObject(raw).getJSONArray("contents");
			if (cs != null && cs.length() > 0) {
				for (int i=0;i<cs.length();i++){
					JSONObject tmp = (JSONObject) cs.get(i);
					Content cc = new Content();
					// each field is required; a missing one aborts parsing
					tmp.getString("id");
					tmp.getString("image");
					tmp.getString("thumbnail");
					tmp.getString("title");
					tmp.getString("subtitle");
					tmp.getString("expirationdate");
					tmp.getString("sharinglink");
					tmp.getString("sharingtext");
					tmp.getString("content");
					// Appending keeps server order.
					c.add(cc);
				}
			}
		} catch (JSONException e) {
			// JSON errors are only printed; the list returned then holds just the elements handled
			// before the failure, or is empty.
			e.printStackTrace();
		}
        return c;
    }
	public interface ContentCallback {
		public void newContent(ArrayList<Content> c);
	}
}
