package com.raltaza.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An article read on the day time ("yyyyMMdd"): content is the item's content URL, type 1 for a
 * video page, 0 for an article, item the item's JSON.
 */
@Entity(tableName = "history_v2")
public class EntityHistory {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public Integer id;

    public String time;

    public String content;

    public Integer type;

    public String item;
}
