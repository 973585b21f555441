/*
 * Builds a fixed list of six {title, type} pairs in setItems and binds them to the shared popup
 * item layout. Only the "gcm" row shows a radio, lit when NewsApp.setting().getSentToken(0)
 * returns 1. A tap broadcasts the row's type string, so the receiver decides by type key rather
 * than by position. Until setItems runs, the list is empty and no rows show.
 */
package com.raltaza.pad;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.news.NewsApp;
import com.raltaza.news.R;

import java.util.ArrayList;

/**
 * The settings list. A row sends "setting" with its type in "arge". The push row shows whether
 * push is on (the sent-token state), and is redrawn when the registration completes.
 */
public class SettingApdapter extends RecyclerView.Adapter<SettingApdapter.ViewHolder> {
    Context mContext;
    /**
     * Each entry's title is shown, and its type is what a tap sends.
     */
    ArrayList<String[]> list = new ArrayList<String[]>();   // {title, type}

    public SettingApdapter(Context _context) {
        mContext = _context;
    }

    public void setItems() {
        // Cleared first so that calling setItems again rebuilds the six rows instead of appending
        // six more.
        list.clear();
        list.add(new String[]{"推播通知", "gcm"});
        list.add(new String[]{"即時新聞類別", "realtime"});
        list.add(new String[]{"自訂在地新聞", "local"});
        list.add(new String[]{"操作指南", "tutorial"});
        list.add(new String[]{"版本", "version"});
        list.add(new String[]{"隱私權", "privacy"});
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.pad_popuwindow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String[] data = list.get(position);
        holder.title.setText(data[0]);
        // Matched on the type key, not the title, so the title text can change freely.
        if (data[1].equals("gcm")) {
            holder.radio.setVisibility(View.VISIBLE);
            // The push state is read again on every bind, so a redraw after registration shows the
            // current state.
            holder.radio.setSelected(NewsApp.setting().getSentToken(0) == 1);
        } else {
            // Hidden explicitly because holders are recycled: a holder that once showed the "gcm"
            // row would otherwise keep its radio on another row.
            holder.radio.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("setting");
                intent.setPackage("com.raltaza.news");
                // data is the pair captured at bind time, so the tap sends that row's type.
                intent.putExtra("arge", data[1]);
                mContext.sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView radio;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
            radio = (ImageView) itemView.findViewById(R.id.pad_fontsize_radio);
        }
    }
}
