package com.raltaza.news;

import android.app.Activity;
import android.os.Bundle;

import com.raltaza.data.listItem;
import com.raltaza.room.RoomUserDB;
import com.raltaza.tools.ToastUtil;
import com.raltaza.tools.json;

/**
 * The article menu's "收藏": bookmarks the article in the "json" extra, or takes the bookmark off
 * when it is already there, says which with a toast and closes. It shows no screen of its own.
 * "type" 1 marks a video.
 */
public class CollectSet extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItem item = json.DeserializeObject(getIntent().getStringExtra("json"), listItem.class);
        RoomUserDB db = NewsApp.getLocalDB();
        if (db.collect_exists(item.fbshared)) {
            db.collect_delete(Collect.CATALOG, item.fbshared);
            ToastUtil.showToast(this, "已取消收藏");
        } else {
            db.collect_add(item, Collect.CATALOG, getIntent().getIntExtra("type", 0));
            ToastUtil.showToast(this, "已加入收藏");
        }
        finish();
    }
}
