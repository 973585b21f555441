package com.raltaza.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.raltaza.room.dao.DaoCollect;
import com.raltaza.room.dao.DaoHistory;
import com.raltaza.room.dao.DaoInsideAd;
import com.raltaza.room.entity.EntityCollect;
import com.raltaza.room.entity.EntityHistory;
import com.raltaza.room.entity.EntityInsideAd;

/**
 * The app's main database: reading history and the inside-ad impressions sent. It also has a
 * bookmarks table; the bookmarks are kept in DatabaseCollect.
 */
@Database(entities = {EntityHistory.class, EntityCollect.class, EntityInsideAd.class}, version = 1, exportSchema = false)
public abstract class DatabaseMain extends RoomDatabase {
    public abstract DaoHistory daoHistory();

    public abstract DaoCollect daoCollect();

    public abstract DaoInsideAd daoInsideAd();
}
