package com.raltaza.news;

import com.raltaza.data.listItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The reading history page of the drawer: the articles read today and in the 6 days before,
 * the latest first. A tap opens the article pager over the whole list, marked as coming from the
 * history ("from"), so its logo leads back here.
 */
public class History extends Collect {
    @Override
    listItem[] items() {
        ArrayList<listItem> items = new ArrayList<listItem>();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            items.addAll(Arrays.asList(NewsApp.getLocalDB().history_list(format.format(calendar.getTime()))));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return items.toArray(new listItem[0]);
    }

    @Override
    String emptyText() {
        return "尚無瀏覽紀錄";
    }

    @Override
    String from() {
        return "history";
    }
}
