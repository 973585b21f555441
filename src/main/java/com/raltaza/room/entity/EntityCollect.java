package com.raltaza.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A bookmarked article: catalogid is the bookmark list it is in, appurl the article JSON URL,
 * imgurl its picture, type 1 for a video, 0 for an article.
 */
@Entity(tableName = "collect_v2")
public class EntityCollect {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public Integer id;

    public Integer catalogid;

    public String title;

    public String appurl;

    public String imgurl;

    public String viewtime;

    public String fbshared;

    public Integer type;
}
