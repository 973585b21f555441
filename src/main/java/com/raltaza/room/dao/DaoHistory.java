package com.raltaza.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.raltaza.room.entity.EntityHistory;

import java.util.List;

/**
 * getId returns only the first matching row's _id, and 0 if none match. REPLACE on insert
 * overwrites a row clashing on a key.
 */
@Dao
public interface DaoHistory {


    /**
     * 取得指定時間的資料 ID
     * @param time 要查詢的時間
     * @return ID
     */
    @Query("SELECT _id FROM history_v2 WHERE time = :time ")
    int getId(String time);

    /**
     * 以時間為基準取得其裡面的所有資料
     * @param time 要取得的時間
     * @return 陣列
     */
    @Query("SELECT * FROM history_v2 WHERE time = :time ORDER BY _id DESC")
    List<EntityHistory> getTimeList(String time);

    /**
     * 新增一筆資料
     * @param newHistory 多一筆新的狀態
     * @return 新建立的 ID
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(EntityHistory newHistory);


}
