/*
 * Receives an HTTP status, message and body, tagged with a handler name.
 */
package fr.telnovan.nsp_sdk;

public interface ICallback {
	public void callbackSelector(int responseCode,String message,String response,String method);
}
