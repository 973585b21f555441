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

/**
 * The three text sizes of an article, the stored one marked. A tap stores the size and sends
 * "tabcontentviewfontsize" with its id in "arge", so every open article page resizes.
 */
public class FontSizeAdapter extends RecyclerView.Adapter<FontSizeAdapter.ViewHolder> {
    Context mContext;
    final int[] ids = {R.id.tab_fontsize_big, R.id.tab_fontsize_mid, R.id.tab_fontsize_small};
    final String[] titles = {"大字", "中字", "小字"};

    public FontSizeAdapter(Context _context) {
        mContext = _context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.pad_popuwindow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int id = ids[position];
        holder.title.setText(titles[position]);
        holder.radio.setVisibility(View.VISIBLE);
        holder.radio.setSelected(NewsApp.setting().getFontSize(R.id.tab_fontsize_mid) == id);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsApp.setting().setFontSize(id);
                Intent intent = new Intent("tabcontentviewfontsize");
                intent.setPackage("com.raltaza.news");
                intent.putExtra("arge", id);
                mContext.sendBroadcast(intent);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return ids.length;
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
