/*
 * Declares a Room database of the single entity EntityCollect, schema version 1, reached through
 * the daoCollect accessor.
 */
package com.raltaza.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.raltaza.room.dao.DaoCollect;
import com.raltaza.room.entity.EntityCollect;

/**
 * The bookmarks database.
 */
@Database(entities = {EntityCollect.class}, version = 1, exportSchema = false)
public abstract class DatabaseCollect extends RoomDatabase {
    public abstract DaoCollect daoCollect();
}
