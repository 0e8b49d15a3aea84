/*
 * Room database, schema version 1, holding NetworkRequestData rows and giving out their DAO.
 */
package fr.telnovan.nsp_sdk;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {NetworkRequestData.class}, version = 1, exportSchema = false)
public abstract class NetworkDatabase extends RoomDatabase {
	public abstract NetworkRequestDao networkdao();
}
