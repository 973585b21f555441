package com.raltaza.Video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raltaza.data.Itemlist;
import com.raltaza.data.listItem;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;

import java.util.ArrayList;

/**
 * The cards of a "scrolllist" box, a horizontal strip of videos. A "more" card opens the box's
 * list, a "webview" card its web page, and any other card the article pager on the box's videos.
 */
public class ScrollAdapter extends RecyclerView.Adapter<ScrollAdapter.ScrollHolder> {
    Context mContext;
    listItem[] items;
    String boxTitle;
    OnVideoItemClick click;
    LayoutInflater inflater;

    public ScrollAdapter(Context mContext, listItem[] items, String boxTitle, OnVideoItemClick click) {
        this.mContext = mContext;
        this.items = items;
        this.boxTitle = boxTitle;
        this.click = click;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public ScrollHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScrollHolder(inflater.inflate(R.layout.video_scroll_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ScrollHolder holder, int position) {
        final listItem item = items[position];
        final int index = position;
        holder.title.setText(item.getTitle());
        // The placeholder is set first so a recycled card never keeps the previous image.
        holder.image.setImageResource(R.drawable.news_notphoto);
        if (!TextUtils.isEmpty(item.photo_s)) {
            Glide.with(mContext).load(item.photo_s).into(holder.image);
        }
        if (item.type.equals("more")) {
            holder.play.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
        } else {
            holder.play.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            // Ad cards show the advertiser in place of the time, and their exposure is reported
            // once per item, as in the other video rows.
            if (item.type.equals("youtubead")) {
                holder.time.setText(item.auther);
                if (!item.isSendYoutubeAD) {
                    item.isSendYoutubeAD = true;
                    NewsApp.sendEvent(mContext, "D:影音廣告", item.summary, "6:曝光");
                }
            } else {
                holder.time.setText(NewsApp.getTimeString2(item.viewtime));
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.type.equals("more")) {
                    click.toList(item.content, boxTitle);
                } else if (item.type.equals("webview")) {
                    click.toWeb(item.content, boxTitle);
                } else {
                    // The pager gets the box's videos without its "more" card, and the index of
                    // this card among them.
                    ArrayList<listItem> videos = new ArrayList<listItem>();
                    int no = 0;
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].type.equals("more")) continue;
                        if (i == index) no = videos.size();
                        videos.add(items[i]);
                    }
                    click.toConten(new Itemlist(videos.toArray(new listItem[0])), no, boxTitle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class ScrollHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView play;
        TextView title;
        TextView time;

        ScrollHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.scroll_image);
            play = (ImageView) view.findViewById(R.id.scroll_play);
            title = (TextView) view.findViewById(R.id.scroll_title);
            time = (TextView) view.findViewById(R.id.scroll_time);
        }
    }
}
