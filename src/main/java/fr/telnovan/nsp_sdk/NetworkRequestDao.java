/*
 * Room DAO for NetworkRequestData: insert returns the new row id, delete matches by primary key,
 * getAll reads every row.
 */
package fr.telnovan.nsp_sdk;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NetworkRequestDao {
	@Insert
	public long insert(NetworkRequestData nrd);
	@Delete
	public void delete(NetworkRequestData nrd);
	@Query("SELECT * FROM NetworkRequestData")
	public List<NetworkRequestData> getAll();
}
