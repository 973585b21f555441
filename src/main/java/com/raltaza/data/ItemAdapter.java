package com.raltaza.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltaza.news.R;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The realtime categories as a drag-to-reorder list. Each row is dragged by its handle, and
 * getlist gives the categories in their current order.
 */
public class ItemAdapter extends DragItemAdapter<cateItem, ItemAdapter.ViewHolder> {

    public ItemAdapter(cateItem[] items) {
        setItemList(new ArrayList<cateItem>(Arrays.asList(items)));
    }

    public cateItem[] getlist() {
        return mItemList.toArray(new cateItem[mItemList.size()]);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_type_btn, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.mText.setText(mItemList.get(position).title);
    }

    /**
     * The id follows the item object, so it stays the same while the item moves.
     */
    @Override
    public long getUniqueItemId(int position) {
        return System.identityHashCode(mItemList.get(position));
    }

    public static class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView mText;

        ViewHolder(View itemView) {
            super(itemView, R.id.news_type_grab, false);
            mText = (TextView) itemView.findViewById(R.id.news_type_text);
        }
    }

    /**
     * The view that follows the finger while dragging: a copy of the row's title.
     */
    public static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.news_type_text)).getText();
            ((TextView) dragView.findViewById(R.id.news_type_text)).setText(text);
            dragView.setSelected(true);
        }
    }
}
