/*
 * Room maps these methods onto collect_v2: insert overwrites a row whose _id already exists and
 * returns the row id.
 */
package com.raltaza.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.raltaza.room.entity.EntityCollect;

import java.util.List;

/**
 * The bookmarks (table collect_v2), newest first.
 */
@Dao
public interface DaoCollect {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(EntityCollect newCollect);

    /**
     * A row goes only when both values match; a null fbshared compares as NULL and deletes
     * nothing.
     */
    @Query("DELETE FROM collect_v2 WHERE catalogid = :catalogid and fbshared = :fbshared")
    void delete(int catalogid, String fbshared);

    @Query("SELECT * FROM collect_v2 WHERE catalogid = :catalogid ORDER BY _id DESC")
    List<EntityCollect> list(int catalogid);

    @Query("SELECT * FROM collect_v2 WHERE fbshared = :fbshared ORDER BY _id DESC")
    List<EntityCollect> list(String fbshared);
}
