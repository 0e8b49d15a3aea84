package fr.telnovan.nsp_sdk;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A pending POST: its url and JSON body, kept until the server answers.
 */
@Entity
public class NetworkRequestData {
	/**
	 * A uid of 0 means not yet stored; insert gives the row its id.
	 */
	@PrimaryKey(autoGenerate = true)
	public long uid;
	public String url;
	public String jsondata;
}
