/*
 * Declares a point type built from geofence configuration and coordinate strings.
 */
package fr.telnovan.nsp_sdk;

public class GeoPoint {
	GeoPoint(String geofenceConfig, String longitude, String latitude){
	}
}
