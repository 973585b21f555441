package com.raltaza.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An inside-ad impression already sent: the titles of the page it was shown on and its URL.
 */
@Entity(tableName = "insidead")
public class EntityInsideAd {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public Integer id;

    public String title;

    public String url;
}
