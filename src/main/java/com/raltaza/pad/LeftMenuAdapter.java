/*
 * Binds an array of menu entries to rows of the shared popup item layout and turns each tap into a
 * broadcast limited to the app's own package, so the screen that owns the menu decides what the
 * tap does. setItems has to run before the list is shown, because getItemCount reads the array's
 * length. setIndex only moves the highlight; both setters redraw every row.
 */
package com.raltaza.pad;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.data.menuItem;
import com.raltaza.news.R;

/**
 * The channel menu. A channel row sends "item" with its position; a command row (theme
 * "command", the command name in url) sends "command" with that name. The current channel is
 * marked.
 */
public class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.ViewHolder> {
    Context mContext;
    menuItem[] items;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is marked until setIndex
     * is called.
     */
    int index;

    public LeftMenuAdapter(Context _context) {
        mContext = _context;
    }

    public void setItems(menuItem[] _items) {
        items = _items;
        notifyDataSetChanged();
    }

    public void setIndex(int _index) {
        index = _index;
        // Redraws all rows so the old highlighted row loses its mark and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.pad_popuwindow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final menuItem item = items[position];
        holder.title.setText(item.title);
        // Only the row whose position equals index is selected; with index 2, the third row alone
        // shows the selected look.
        holder.itemView.setSelected(position == index);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A row counts as a command only when its theme is exactly "command"; every other
                // theme is sent as a channel position.
                if (item.theme.equals("command")) {
                    intent = new Intent("command");
                    intent.putExtra("arge", item.url);
                } else {
                    intent = new Intent("item");
                    // position is the one the row was bound at, captured as final when the
                    // listener was set.
                    intent.putExtra("pos", position);
                }
                // Restricts delivery to receivers in the app's own package.
                intent.setPackage("com.raltaza.news");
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

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
        }
    }
}
