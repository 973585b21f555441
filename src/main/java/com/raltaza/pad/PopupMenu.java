package com.raltaza.pad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltaza.news.R;

/**
 * A titled popup card with a close button. Its body is a layout given by the caller, or by
 * default a list (a RecyclerView with id recyclerView). left and top hold the screen's width and
 * height in pixels, so callers can size and place the card.
 */
public class PopupMenu extends PopupWindow {
    public int left;
    public int top;
    public View rootView;
    View contentView;
    View panel;
    View titleBar;
    TextView title;
    View close;

    public PopupMenu(Context context) {
        this(context, R.layout.pad_popuwindow_list);
    }

    public PopupMenu(Context context, int layoutRes) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.pad_popuwindow, null);
        panel = contentView.findViewById(R.id.popPanel);
        titleBar = contentView.findViewById(R.id.popTitleBar);
        title = (TextView) contentView.findViewById(R.id.popTitle);
        close = contentView.findViewById(R.id.popClose);
        ViewGroup body = (ViewGroup) contentView.findViewById(R.id.popBody);
        rootView = inflater.inflate(layoutRes, body, false);
        body.addView(rootView);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        left = dm.widthPixels;
        top = dm.heightPixels;
    }

    public void setTitle(String _title) {
        title.setText(_title);
    }

    public void HideClose() {
        close.setVisibility(View.GONE);
    }

    public void DisableTitle(boolean disable) {
        titleBar.setVisibility(disable ? View.GONE : View.VISIBLE);
    }

    /**
     * Width of the card in pixels.
     */
    public void setLayoutWidth(int width) {
        panel.getLayoutParams().width = width;
        panel.requestLayout();
    }

    /**
     * Height of the card in pixels; the body takes what the title bar leaves.
     */
    public void setLayoutHeight(int height) {
        panel.getLayoutParams().height = height;
        panel.requestLayout();
    }

    public View getLayoutId(int id) {
        return contentView.findViewById(id);
    }
}
