package com.raltaza.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.raltaza.room.entity.EntityInsideAd;

/**
 * The inside-ad impressions already sent (table insidead). getId gives 0 when there is none.
 */
@Dao
public interface DaoInsideAd {

    @Query("SELECT _id FROM insidead WHERE title = :title AND url = :url")
    int getId(String title, String url);

    @Insert
    long insert(EntityInsideAd newInsideAd);

    @Query("DELETE FROM insidead")
    void clear();
}
