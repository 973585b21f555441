/*
 * Lists the local-news areas with a radio mark on each row, lit where the row's locationid equals
 * the stored one, and broadcasts the tapped area's id to the app's own package. The owner fills
 * the list with setItems and calls getScrollTo to find the row to scroll to. setLocationid only
 * stores the id and does not redraw, so the marks follow at the next bind, for instance after
 * setItems or when rows scroll into view.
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

import com.raltaza.data.mynewsmenuItem;
import com.raltaza.news.R;

/**
 * The areas for local news, the current one marked. A tap sends "localarea" with the area's
 * locationid in "arge".
 */
public class LocalAreaAdapter extends RecyclerView.Adapter<LocalAreaAdapter.ViewHolder> {
    Context mContext;
    mynewsmenuItem[] items;
    /**
     * Id of the area to mark; compared with each row's locationid at bind time.
     */
    String locationid = "";

    public LocalAreaAdapter(Context _context) {
        mContext = _context;
    }

    public void setItems(mynewsmenuItem[] _items) {
        items = _items;
        notifyDataSetChanged();
    }

    public void setLocationid(String _locationid) {
        // No redraw here; rows already on screen keep their old mark until rebound.
        locationid = _locationid;
    }

    /**
     * The position of the area with this id, or 0 when none has it.
     */
    public int getScrollTo(String _locationid) {
        // Linear scan where the first match wins: with ids {"A", "B", "C"} and "C", it returns 2.
        for (int i = 0; i < items.length; i++) {
            if (items[i].locationid.equals(_locationid)) return i;
        }
        // An unknown id falls back to the first area, so the caller scrolls to the top.
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.pad_popuwindow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final mynewsmenuItem item = items[position];
        holder.title.setText(item.locationname);
        // Set visible on every bind instead of relying on the layout's default, since this layout
        // is shared with rows that hide the radio.
        holder.radio.setVisibility(View.VISIBLE);
        holder.radio.setSelected(item.locationid.equals(locationid));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("localarea");
                intent.setPackage("com.raltaza.news");
                // The id comes from the item captured at bind time, not from the current
                // locationid field.
                intent.putExtra("arge", item.locationid);
                mContext.sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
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
