package com.raltaza.pad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.data.listItem;
import com.raltaza.news.Collect;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.tools.ToastUtil;

/**
 * The bookmark lists offered for an article. The app keeps one list (Collect.CATALOG, as the
 * phone's CollectSet does). With view type 1 a tap puts the article (setListItem) in that list,
 * or takes it out when it is there.
 */
public class TabCollectAdapter extends RecyclerView.Adapter<TabCollectAdapter.ViewHolder> {
    Context mContext;
    int ItemViewType = 0;
    boolean mark = false;
    listItem mListItem;
    final int[] catalogs = {Collect.CATALOG};
    final String[] titles = {"收藏文章"};

    public TabCollectAdapter(Context _context) {
        mContext = _context;
    }

    public void setItemViewType(int _ItemViewType) {
        ItemViewType = _ItemViewType;
    }

    /**
     * _mark: each row shows whether the article is in its list.
     */
    public void setItems(boolean _mark) {
        mark = _mark;
        notifyDataSetChanged();
    }

    public void setListItem(listItem _listItem) {
        mListItem = _listItem;
    }

    @Override
    public int getItemViewType(int position) {
        return ItemViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.pad_popuwindow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int catalog = catalogs[position];
        holder.title.setText(titles[position]);
        holder.radio.setVisibility(mark ? View.VISIBLE : View.GONE);
        holder.radio.setSelected(NewsApp.getLocalDB().collect_exists(mListItem.fbshared));
        if (ItemViewType != 1) return;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NewsApp.getLocalDB().collect_exists(mListItem.fbshared)) {
                    NewsApp.getLocalDB().collect_delete(catalog, mListItem.fbshared);
                    ToastUtil.showToast(mContext, "已取消收藏");
                } else {
                    // 1 marks a video (showtype 10 to 12), as the phone article page sends it.
                    int type = (mListItem.showtype >= 10 && mListItem.showtype <= 12) ? 1 : 0;
                    NewsApp.getLocalDB().collect_add(mListItem, catalog, type);
                    ToastUtil.showToast(mContext, "已加入收藏");
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return catalogs.length;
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
