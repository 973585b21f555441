/*
 * Shows one extra row ahead of the keyword array: position 0 is the input row (view type 0), and
 * positions 1 to n show items[0] to items[n-1] (view type 1). The input row's listeners are wired
 * once when its holder is created, and it is never rebound; keyword rows get a fresh listener on
 * each bind. Typed words and hot keywords both leave through sendKeyword, so the receiver handles
 * them in the same way.
 */
package com.raltaza.pad;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.news.R;

/**
 * The search popup: a first row to type a keyword (or ask for voice input), then the hot
 * keywords. A keyword goes out as "keyword" with the word in "arge"; the voice button sends
 * "speech".
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * Hot keywords; setItems must be called before the list is shown, as getItemCount reads the
     * length.
     */
    String[] items;

    public SearchAdapter(Context _context) {
        mContext = _context;
    }

    public void setItems(String[] _items) {
        items = _items;
        notifyDataSetChanged();
    }

    /**
     * Shared by the typed path and the keyword rows, so both send the same action and extra.
     */
    void sendKeyword(String keyword) {
        Intent intent = new Intent("keyword");
        intent.setPackage("com.raltaza.news");
        intent.putExtra("arge", keyword);
        mContext.sendBroadcast(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the input row; every other position is a keyword row.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == 0) {
            final View v = inflater.inflate(R.layout.pad_search_input, parent, false);
            // Held final so the click listener reads the field's text at the moment of the tap.
            final EditText input = (EditText) v.findViewById(R.id.searchText);
            v.findViewById(R.id.searchGo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trimmed first: "  " becomes "" and nothing is sent, while " cats " sends
                    // "cats".
                    String keyword = input.getText().toString().trim();
                    if (!keyword.equals("")) sendKeyword(keyword);
                }
            });
            v.findViewById(R.id.searchVoice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The voice request carries no extra; the receiver starts speech input itself.
                    Intent intent = new Intent("speech");
                    intent.setPackage("com.raltaza.news");
                    mContext.sendBroadcast(intent);
                }
            });
            // A bare holder is enough, since the row keeps no fields once its listeners are set.
            return new RecyclerView.ViewHolder(v) {};
        }
        return new KeywordHolder(inflater.inflate(R.layout.pad_popuwindow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The input row has nothing to bind; its listeners were set when it was created.
        if (position == 0) return;
        // Offset by one for the input row: position 3 shows items[2].
        final String keyword = items[position - 1];
        ((KeywordHolder) holder).title.setText(keyword);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyword(keyword);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the keywords for the input row; an empty array still gives the single
        // input row.
        return items.length + 1;
    }

    static class KeywordHolder extends RecyclerView.ViewHolder {
        TextView title;

        KeywordHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
        }
    }
}
