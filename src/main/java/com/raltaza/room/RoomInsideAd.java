package com.raltaza.room;

import android.content.Context;

import androidx.room.Room;

import com.raltaza.room.entity.EntityInsideAd;

/**
 * The inside-ad impressions already sent (DatabaseMain, table insidead), so that each is sent
 * once. The app calls it on the main thread.
 */
public class RoomInsideAd {
    DatabaseMain db;

    public RoomInsideAd(Context context) {
        db = Room.databaseBuilder(context, DatabaseMain.class, "main.db").allowMainThreadQueries().build();
    }

    public void clear() {
        db.daoInsideAd().clear();
    }

    /**
     * The record's id, or -1 when the impression has not been sent.
     */
    public int exists(String title, String url) {
        int id = db.daoInsideAd().getId(title, url);
        if (id == 0)
            return -1;
        return id;
    }

    public void insert(String title, String url) {
        EntityInsideAd ad = new EntityInsideAd();
        ad.title = title;
        ad.url = url;
        db.daoInsideAd().insert(ad);
    }
}
