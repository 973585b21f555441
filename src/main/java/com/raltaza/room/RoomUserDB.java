package com.raltaza.room;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import androidx.room.Room;

import com.raltaza.data.listItem;
import com.raltaza.news.R;
import com.raltaza.room.entity.EntityCollect;
import com.raltaza.room.entity.EntityHistory;
import com.raltaza.tools.json;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The reader's own data: the reading history (DatabaseMain, table history_v2, one list a day, a
 * day written "yyyyMMdd") and the bookmarks (DatabaseCollect, table collect_v2). The app calls it
 * on the main thread.
 */
public class RoomUserDB {
    // The history shows today and the 6 days before.
    static final int HISTORY_DAYS = 7;

    DatabaseMain main;
    DatabaseCollect collect;
    // content of every item read in the days the history shows
    HashSet<String> readed = new HashSet<String>();

    public RoomUserDB(Context context) {
        main = Room.databaseBuilder(context, DatabaseMain.class, "main.db").allowMainThreadQueries().build();
        collect = Room.databaseBuilder(context, DatabaseCollect.class, "collect.db").allowMainThreadQueries().build();
        for (int i = 0; i < HISTORY_DAYS; i++) {
            for (EntityHistory h : main.daoHistory().getTimeList(day(i))) {
                readed.add(h.content);
            }
        }
    }

    // The day i days before today, "yyyyMMdd".
    static String day(int i) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -i);
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.getTime());
    }

    public void close() {
        main.close();
        collect.close();
    }

    /**
     * Adds the item to today's history, once a day. flag: 1 a video page, 0 an article.
     */
    public void history_add(listItem item, int flag) {
        String today = day(0);
        for (EntityHistory h : main.daoHistory().getTimeList(today)) {
            if (item.content.equals(h.content))
                return;
        }
        EntityHistory h = new EntityHistory();
        h.time = today;
        h.content = item.content;
        h.type = flag;
        h.item = json.SerializeObject(item);
        main.daoHistory().insert(h);
        readed.add(item.content);
    }

    /**
     * Shows the title of an item already read in grey and any other in the title's own colour
     * (rows are reused, so both ways).
     */
    public void history_readed_sync(listItem item, TextView title) {
        ColorStateList normal = (ColorStateList) title.getTag(R.id.history_title_color);
        if (normal == null) {
            normal = title.getTextColors();
            title.setTag(R.id.history_title_color, normal);
        }
        if (readed.contains(item.content))
            title.setTextColor(Color.parseColor("#999999"));
        else
            title.setTextColor(normal);
    }

    /**
     * The items read on the day time ("yyyyMMdd"), last read first, as items of type "history".
     */
    public listItem[] history_list(String time) {
        List<EntityHistory> list = main.daoHistory().getTimeList(time);
        listItem[] items = new listItem[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = json.DeserializeObject(list.get(i).item, listItem.class);
            items[i].type = "history";
        }
        return items;
    }

    /**
     * Bookmarks the item in the list catalogid, at the top. type: 1 a video, 0 an article.
     */
    public void collect_add(listItem item, int catalogid, int type) {
        collect.daoCollect().delete(catalogid, item.fbshared);
        EntityCollect c = new EntityCollect();
        c.catalogid = catalogid;
        c.title = item.title;
        c.appurl = item.content;
        c.imgurl = item.photo_b;
        c.viewtime = item.viewtime;
        c.fbshared = item.fbshared;
        c.type = type;
        collect.daoCollect().insert(c);
    }

    public void collect_delete(int catalogid, String fbshared) {
        collect.daoCollect().delete(catalogid, fbshared);
    }

    /**
     * Whether the article (by its public link) is bookmarked in any list.
     */
    public boolean collect_exists(String fbshared) {
        return collect.daoCollect().list(fbshared).size() > 0;
    }

    /**
     * The bookmarks of the list catalogid, newest first, as items of type "collect": a video
     * with showtype 12 (picture, title, time), an article with showtype 0.
     */
    public listItem[] collect_list(int catalogid) {
        List<EntityCollect> list = collect.daoCollect().list(catalogid);
        listItem[] items = new listItem[list.size()];
        for (int i = 0; i < items.length; i++) {
            EntityCollect c = list.get(i);
            listItem item = new listItem();
            item.title = c.title;
            item.content = c.appurl;
            item.photo_b = c.imgurl;
            item.viewtime = c.viewtime;
            item.fbshared = c.fbshared;
            item.type = "collect";
            item.showtype = c.type == 1 ? 12 : 0;
            items[i] = item;
        }
        return items;
    }
}
