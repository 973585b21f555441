/*
 * Two index-aligned arrays give six fixed rows: row n shows titles[n] and sends ids[n], so both
 * arrays must keep the same order and length, with the row count taken from ids. setPageStep
 * stores the page step that the click listener reads at tap time.
 */
package com.raltaza.pad;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.news.R;

/**
 * The share targets. A tap sends "tabcontentshare" with the target's id in "arge" and the page
 * step, so only the article pager at that step shares.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {
    Context mContext;
    /**
     * Page step sent with every share; 0 until setPageStep is called.
     */
    int PageStep = 0;
    /**
     * Aligned by index with titles: position 1 pairs R.id.tab_share_fb with "Facebook".
     */
    final int[] ids = {R.id.tab_share_copy, R.id.tab_share_fb, R.id.tab_share_line,
            R.id.tab_share_gplus, R.id.tab_share_pluirk, R.id.tab_share_twitter};
    final String[] titles = {"複製連結", "Facebook", "LINE", "Google+", "Plurk", "Twitter"};

    public ShareAdapter(Context _context) {
        mContext = _context;
    }

    public void setPageStep(int _PageStep) {
        // No redraw is needed, because the listeners read this field when tapped, not when bound.
        PageStep = _PageStep;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.pad_popuwindow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int id = ids[position];
        holder.title.setText(titles[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("tabcontentshare");
                intent.setPackage("com.raltaza.news");
                intent.putExtra("arge", id);
                // Read at click time, so a step set after the rows were bound still goes out.
                intent.putExtra("PageStep", PageStep);
                mContext.sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ids.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
        }
    }
}
