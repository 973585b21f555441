/*
 * Turns a pageItem into RecyclerView rows for a tab page, binds each row to one of several holder
 * layouts, and opens the matching screen when a row is tapped. setItem runs mkList, which rebuilds
 * list, data, mores and lasts together, and then stores the page in p. getItemViewType and
 * onBindViewHolder read each row's boxIndex and itemIndex back through p, so p and list must
 * always come from the same setItem call. Image sizes are computed from the screen width and
 * orientation read in the constructor, and image rows get padding for a two-column grid based on
 * useIndex. itemClick builds an Intent from the item's type and adds the box title, PageStep and
 * the arge extras; item6Click toggles items in collectiondellist and broadcasts how many are
 * selected.
 */
package com.raltaza.pad;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.data.Itemlist;
import com.raltaza.data.boxItem;
import com.raltaza.data.boxlistitem;
import com.raltaza.data.listItem;
import com.raltaza.data.pageItem;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.news.VideoFullPage;
import com.raltaza.tools.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Flattens a pageItem into RecyclerView rows. list holds one boxlistitem per row (box titles,
 * slide photos, items), data holds each box's items without the ad placeholders, and both are
 * rebuilt together by mkList.
 */
public class TabViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ArrayList<boxlistitem> list;
    ArrayList<Itemlist> data;
    /**
     * Maps boxIndex to the index in b.items of the box's showtype-7 item, which becomes the title
     * row's More button instead of a row of its own. If a box has several such items, the last one
     * wins.
     */
    HashMap<Integer,Integer> mores;
    Context mContext;
    LayoutInflater inflater;
    protected pageItem p;
    /**
     * Items marked with the item6 checkbox, keyed by fbshared, so a duplicate key is stored only
     * once. setItem empties it and item6Click fills it.
     */
    HashMap<String,listItem> collectiondellist;
    /**
     * Passed unchanged as the "PageStep" extra on every Intent that itemClick starts.
     */
    int PageStep = 0;

    /**
     * Read only inside mkList, so DisableTitle must be called before setItem for title rows to be
     * left out.
     */
    boolean disabletitle = false;
    boolean disableboxtitle = false;   // 去掉 分類名稱
    /**
     * Decides whether the box title goes into the t2 slot (true) or the t3 slot (false), both in
     * getTitles and in itemClick's extras.
     */
    boolean contentbox = false;
    /**
     * Orientation and the two sizes below are read once in the constructor, so a rotation is only
     * reflected by a new adapter.
     */
    int Orientation = -1;
    int win4height = 150;
    int win4width = 150;

    /**
     * Every entry is copied onto each Intent this adapter starts, and t1 to t4 also seed
     * getTitles.
     */
    public Map<String, String> arge = new HashMap<String, String>();

    /**
     * For a box whose rows were all skipped, the value stored is -1. Empty boxes get no entry.
     */
    HashMap<Integer, Integer> lasts; //boxIndex , lastIndex

    /**
     * Any value of 0 or more forces this view type on every row, replacing the per-row choice in
     * getItemViewType.
     */
    int CustomViewType = -1;

    /**
     * Column count for the padding math in onBindViewHolder; gridline is the padding in pixels and
     * is reset to 6 on each bind of an image row.
     */
    int gridspan = 2;
    int gridline = 6;
    public TabViewAdapter(Context _context) {

        list = new ArrayList<boxlistitem>();
        mores = new HashMap<Integer, Integer>();
        data = new ArrayList<Itemlist>();
        mContext = _context;
        inflater = LayoutInflater.from(_context);
        collectiondellist = new HashMap<String, listItem>();
        lasts = new HashMap<Integer, Integer>();

        // Captures orientation and screen pixels now; later binds use these values.
        showwindowinfo();

    }
    public void setItem(pageItem pi) {
        // The selection is dropped first because fbshared keys from the previous page would
        // otherwise stay selected. mkList does not read p, so setting p afterwards is fine, but p
        // must be set before any row is bound.
        collectiondellist.clear();
        mkList(pi);
        this.p = pi;
    }
    public void setPageStep(int _PageStep) {
        this.PageStep = _PageStep;
    }
    public void DisableTitle(boolean _disabletitle) {
        this.disabletitle = _disabletitle;
    }
    public void DisableboxTitle(boolean _disableboxtitle) {
        this.disableboxtitle = _disableboxtitle;
    }
    public void setcontentbox(boolean _contentbox) {
        this.contentbox = _contentbox;
    }


    /**
     * Stores the full screen width and height in pixels; the bind code derives image sizes from
     * the width, for example width/2/3 for thumbnails.
     */
    void showwindowinfo()
    {
        this.Orientation = mContext.getResources().getConfiguration().orientation;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        this.win4width= screenWidth;
        this.win4height = screenHeight;

    }
    public void setIntentarge(String key , String value)
    {
        // After this call the key holds only the new value.
        if( arge.containsKey(key))
        {
            arge.remove(key);
        }
        arge.put(key,value);
    }
    void mkList(pageItem pi)
    {
        data.clear();
        list.clear();
        lasts.clear();
        mores.clear();
        // Counts every box, empty ones too, so it is each box's position in p.boxs and in data.
        int boxIndex = 0;
        for(boxItem b :  pi.boxs)
        {
            ArrayList<listItem> pages = new ArrayList<listItem>();
            // Empty boxes still add an entry to data so that data.get(boxIndex) in showviewpage
            // lines up with p.boxs. They get no rows and no lasts entry.
            if( b.items.length <= 0 ) { data.add( new Itemlist(b.items)); boxIndex++; continue;}

            // A title row is added only when the theme is not "empty", the box is not a slidelist,
            // and titles are not disabled.
            if(!b.theme.equals("empty")) {
                if(!b.type.equals("slidelist"))
                {
                    if(!this.disabletitle) {
                        list.add(boxlistitem.mkTitle(boxIndex));
                    }
                }
            }

            int useIndex = 0;
            for( int i = 0 ; i < b.items.length ; ++i )
            {
                listItem item = b.items[i];
                switch (item.type)
                {
                    // Ad placeholders produce no row, are not counted in useIndex, and are left
                    // out of pages.
                    case "vmfive":
                    case "dfp":
                        continue;
                }
                // The More item opens the box's list, not an article, so it is no page.
                if (!item.type.equals("more")) pages.add(item);
                // Slidelist boxes turn every kept item into a photo row, including showtype 7; the
                // More handling below applies only to other box types.
                if( b.type.equals("slidelist") ) {
                    list.add(boxlistitem.mkItem("photo",boxIndex,i,useIndex));
                }else {
                    // A showtype-7 item becomes the box's More target with no row and no useIndex
                    // step. If its type is not "more", it still goes into pages. Example: items
                    // [dfp, A, more(7), B] give rows A (useIndex 0) and B (useIndex 1), mores = 2,
                    // lasts = 1, and pages = [A, B].
                    if (item.showtype == 7 ) { mores.put(boxIndex, i);  continue;}
                        list.add(boxlistitem.mkItem("item", boxIndex, i,useIndex));
                }

                useIndex++;
            }
            // This is the useIndex of the box's last row, which the case-4 bind compares against
            // to style that row.
            lasts.put(boxIndex,useIndex - 1);
            // Holds the box's pages without ads or "more" items, so its indexes can differ from
            // itemIndex in p.boxs.
            data.add( new Itemlist(pages.toArray(new listItem[pages.size()])));
            boxIndex++;
        }   // end for
    }   // end mkList


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Types 1 and 2 share the ViewTitle layout; type 2 only hides it at bind time. Any other
        // type returns null.
        switch (viewType) {
            case 0:
                v = inflater.inflate( R.layout.pad_tabview_photo_title2, parent,false);
                return new ViewPhotoTitle(v);
            case 1:
            case 2:
                v= inflater.inflate( R.layout.pad_tabview_title, parent,false);
                return new ViewTitle(v);
            case 3:
                v = inflater.inflate( R.layout.pad_tabview_bigphoto, parent,false);
                return new ViewBigPhoto(v);
            case 4:
                v = inflater.inflate( R.layout.pad_tabview_newstitle, parent,false);
                return new ViewNewsTitle(v);
            case 5:
                v = inflater.inflate( R.layout.pad_tabview_contenttitle, parent,false);
                return new ViewContentTitle(v);
            case 6:
                v = inflater.inflate( R.layout.pad_tabview_photo_title3, parent,false);
                return new item6(v);

        }
        return null;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    public void setCustomViewType(int _CustomViewType)
    {
        this.CustomViewType = _CustomViewType;

    }
    public void setCollectionDelListClear()
    {
        collectiondellist.clear();
    }
    public HashMap<String,listItem> getCollectiondellist()
    {
        return this.collectiondellist;
    }
    @Override
    public int getItemViewType(int position) {

        // Without a custom type, only 0, 1, 2 and 3 are returned. Types 4, 5 and 6 are reached
        // only through setCustomViewType.
        if( CustomViewType > -1 ) { return CustomViewType;}

        boxlistitem item = list.get(position);
        if ( item.itemtype.equals("title"))  // 第一個
            return 1;

        if ( item.itemtype.equals("photo"))
            return 3;

        if ( item.itemtype.equals("item")) {
            // Item rows look up their source item by itemIndex in p. Showtype 8 gives the hidden
            // row type 2; every other showtype listed here, and any unlisted one, falls through to
            // 0.
            listItem Use = p.boxs[item.boxIndex].items[item.itemIndex];

            if( Use.showtype == 8  ) return 2;
            if( Use.showtype == 7 ) return 2;
            if( Use.showtype == 6 ) return 0;
            if (Use.showtype == 2 || Use.showtype == 4) {

                return 0;

            } else if (Use.showtype == 3) {

                return 0;

            } else if (Use.showtype == 1 ) {

            }


        }
        return 0;
    }


    // Gets the specified item view and binds the data to it
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is asked for again here rather than taken from the holder, so it must agree
        // with the type used when the holder was created, which it does while p and list are
        // unchanged.
        int viewType = getItemViewType(position);
        boxlistitem item = list.get(position);

        switch (viewType) {

            case 0:{
                listItem m = p.boxs[item.boxIndex].items[item.itemIndex];
                ViewPhotoTitle vw = (ViewPhotoTitle)holder;

                vw.setValues(m);

                // Thumbnail width is a sixth of the screen width, for example 1080/2/3 = 180
                // pixels. Integer division rounds down.
                int imagewidth = win4width/2/3;
                vw.newsImage.getLayoutParams().width = imagewidth;
                vw.newsImage.requestLayout();

                vw.rootView.setOnClickListener(new itemClick(m,item, p.boxs[item.boxIndex].items[item.itemIndex].main_key,position)); // 顯示全頁

                break;
            }
            case 1: {   // 分類標題item

                String boxtitle = p.boxs[item.boxIndex].title;
                String theme = p.boxs[item.boxIndex].theme;


                ViewTitle vw = (ViewTitle)holder;
                vw.boxTitle.setText( boxtitle );

                themeItem titem = vw.getThemeItem(theme);
                vw.boxLinear.setBackgroundResource(titem.color);
                vw.boxMore.setBackgroundResource(titem.background);
                vw.boxMore.setTextColor( mContext.getResources().getColorStateList(titem.textcolor) );
                vw.boxMore.setPadding(8, 6, 8, 6);

                vw.boxMore.setText("More" );

                // The More button shows only when mkList recorded a showtype-7 item for this box.
                // It is hidden again in the else branch because holders are reused.
                if( mores.containsKey(item.boxIndex)) {
                    vw.boxMore.setVisibility(View.VISIBLE);

                    final listItem moreItem = p.boxs[item.boxIndex].items[ mores.get(item.boxIndex)];

                    vw.boxMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String t3 = p.boxs[item.boxIndex].title;

                            {
                                Intent intent = new Intent(mContext, TabMore.class);
                                intent.putExtra("CateItem", json.SerializeObject(moreItem));
                                intent.putExtra("t3", t3);

                                // The arge entries are added after t3, so an arge key "t3"
                                // replaces the box title in the extras.
                                for (Map.Entry<String, String> entry : arge.entrySet()) {
                                    Log.d("fb:tabview", String.format("%s=%s", entry.getKey(), entry.getValue()));
                                    intent.putExtra(entry.getKey(), entry.getValue());
                                }
                                mContext.startActivity(intent);
                            }

                        }
                    });
                }else{
                    vw.boxMore.setVisibility(View.GONE);
                }


                break;
            }
            case 2: {
                ViewTitle vw =   (ViewTitle)holder;
                // Type 2 hides the whole inflated title view so that the row takes no visible
                // space.
                vw.rootView.setVisibility(View.GONE);
            }
            break;
            case 3: { // 大圖

                listItem m = p.boxs[item.boxIndex].items[item.itemIndex];
                ViewBigPhoto vw = (ViewBigPhoto)holder;
                vw.setValues( m);

                // Portrait uses half the width at a 4:3 ratio, for example 1080 gives 540x405.
                // Landscape takes three fifths of that half, for example 1920 gives 960*3/5 = 576
                // by 432.
                int win4w= win4width / 2,  win4h = win4w * 3 /4;
                if( this.Orientation == Configuration.ORIENTATION_PORTRAIT  ) { // 直

                }else{
                    win4w= win4width / 2 * 3 /5;
                    win4h = win4w * 3 /4;
                }
                vw.newsImage.getLayoutParams().height = win4h;
                vw.newsImage.getLayoutParams().width = win4w;
                vw.newsImage.requestLayout();

                vw.rootView.setOnClickListener(new itemClick(m,item,p.boxs[item.boxIndex].items[item.itemIndex].main_key,position)); // 顯示全頁
                break;
            }
            case 4: { // 新標題
                listItem m = p.boxs[item.boxIndex].items[item.itemIndex];
                ViewNewsTitle vw = (ViewNewsTitle) holder;
                vw.setValues( m);
                vw.rootView.setOnClickListener(new itemClick(m,item,p.boxs[item.boxIndex].items[item.itemIndex].main_key,position)); // 顯示全頁

                {
                    // Only the box's last row, the one whose useIndex equals the value in lasts,
                    // gets the closing background and padding.
                    if( lasts.get(item.boxIndex) == item.useIndex) {
                        vw.mLinearLayout.setBackgroundResource(R.drawable.pad_tabcontent_popwindow_item_last);
                        vw.mLinearLayout.setPadding(6,15,6,15);
                    }
                }
                break;
            }
            case 5: { // 分類標題item  類型=contentbox

                String boxtitle = p.boxs[item.boxIndex].title;


                ViewContentTitle vw = (ViewContentTitle)holder;
                vw.boxTitle.setText(boxtitle);
                // Only the first row of the whole list drops the top padding of the content title.
                if( position == 0 ) {
                    vw.mLinearLayout.setPadding(0,0,0,0);
                }
            }
            break;
            case 6:{
                listItem m = p.boxs[item.boxIndex].items[item.itemIndex];

                item6 vw = (item6)holder;

                vw.setValues(m);

                int imagewidth = win4width/2/3;
                vw.newsImage.getLayoutParams().width = imagewidth;
                vw.newsImage.requestLayout();

                vw.mImageView.setOnClickListener( new item6Click(m,item));


                // The selection is set in both branches because a reused holder may still show
                // another item's state.
                if( collectiondellist.containsKey(m.fbshared)) {
                    vw.mImageView.setSelected(true);
                }else{
                    vw.mImageView.setSelected(false);
                }
            }
            break;
            default:
                // Unknown types return here, so they skip the ad impression and the grid padding
                // below.
                return;
        }

        // Inside-ad rows report an impression on each bind, together with the four title slots
        // built by getTitles.
        if( viewType == 0 || viewType == 3 || viewType== 4 ) {
            listItem m = p.boxs[item.boxIndex].items[item.itemIndex];
            if( m.type.equals("insidead") )
            {
                String[] titles =  this.getTitles(item.boxIndex);
                NewsApp.insideadimpression( mContext,titles ,m.fbshared );
            }

        }

        // Grid padding for the image row types. gline adds top padding only to the first two items
        // (useIndex 0 and 1), which form the first row of a two-column grid.
        if( viewType == 0 || viewType == 3 || viewType == 6) {
            this.gridline = 6;
            int gline = 0;
            if( item.useIndex == 0 || item.useIndex == 1) {
                gline = gridline;
            }

            // Even useIndex items are in the left column and odd ones in the right, so the inner
            // edge gets half the padding. For example, useIndex 2 gives (6, 0, 3, 6) and useIndex
            // 1 gives (3, 6, 6, 6).
            switch (item.useIndex % gridspan ) {
                case 0: {
                    holder.itemView.setPadding(gridline,gline, gridline/2, gridline);

                    break;
                }
                case 1: {
                    holder.itemView.setPadding(gridline/2,gline, gridline, gridline);
                    break;
                }
            }
        }else if( viewType == 41 ){ // 目前沒作用
            this.gridline = 2;
            switch (item.useIndex  ) {
                case 0: {
                    holder.itemView.setPadding(gridline, gridline, gridline, gridline);
                    break;
                }
                default: {
                    holder.itemView.setPadding(gridline, 0, gridline, gridline);
                    break;
                }
            }
        }
    }   // end bindview


    String[]  getTitles(int BoxIndex)
    {
        // Starts with four empty slots filled from arge t1 to t4. The box title then overwrites
        // slot 1 or slot 2 unless box titles are disabled. Example: with t1="A", t3="B" and
        // contentbox false, the result is {"A", "", box title, ""}.
        String[] titles =  {"","","",""};
        if( this.arge.containsKey("t1")) {
            titles[0] =  this.arge.get("t1");
        }
        if( this.arge.containsKey("t2")) {
            titles[1] =  this.arge.get("t2");
        }
        if( this.arge.containsKey("t3")) {
            titles[2] =  this.arge.get("t3");
        }
        if( this.arge.containsKey("t4")) {
            titles[3] =  this.arge.get("t4");
        }
        String currenttitle = p.boxs[ BoxIndex  ].title;
        if( !this.disableboxtitle ) {
            if( this.contentbox ) {
                titles[1] = currenttitle;
            }else{
                titles[2] = currenttitle;
            }
        }
        return titles;
    }
    @Override
    public long getItemId(int position) {
        // Ids equal the adapter position, so an item's id changes whenever rows shift.
        return position;
    }


    static private class themeItem {
        public int color;
        public int textcolor;
        public int background;

        public themeItem(int _color, int _textcolor, int _background) {
            this.color = _color;
            this.textcolor = _textcolor;
            this.background = _background;
        }

    }
    static public class ViewContentTitle extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView boxTitle;
        public LinearLayout mLinearLayout;

        public ViewContentTitle(View _rootView) {
            super(_rootView);
            {
                this.rootView = _rootView;
                this.boxTitle = (TextView)_rootView.findViewById(R.id.boxTitle);
                this.mLinearLayout = (LinearLayout) this.rootView.findViewById(R.id.boxLinear);
            }

        }
    }

    static public class ViewTitle extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView boxTitle;
        public TextView boxMore;
        public RelativeLayout boxLinear;

        public ViewTitle(View _rootView) {
            super(_rootView);
            this.rootView = _rootView;
            this.boxTitle = (TextView)_rootView.findViewById(R.id.boxTitle);
            this.boxMore = (TextView) this.rootView.findViewById(R.id.boxMore);
            this.boxLinear = (RelativeLayout) this.rootView.findViewById(R.id.boxRelative);
        }

        /**
         * Maps a box theme to its title bar color, More text color and More background. Unknown
         * themes, including null-free strings not listed here, fall back to the news set.
         */
        themeItem getThemeItem(String theme) {

            switch (theme) {
                case "opinion":
                    return new themeItem(R.color.base_opinion, R.color.pad_tabview_title_more_opinion, R.drawable.pad_tabview_title_more_opinion);
                case "sports":
                    return new themeItem(R.color.base_sport, R.color.pad_tabview_title_more_sport, R.drawable.pad_tabview_title_more_sport);
                case "3c":
                    return new themeItem(R.color.base_3c, R.color.pad_tabview_title_more_3c, R.drawable.pad_tabview_title_more_3c);
                case "auto":
                    return new themeItem(R.color.base_auto, R.color.pad_tabview_title_more_auto, R.drawable.pad_tabview_title_more_auto);
                case "style":
                    return new themeItem(R.color.base_style, R.color.pad_tabview_title_more_style, R.drawable.pad_tabview_title_more_style);
                case "entertainment":
                    return new themeItem(R.color.base_ent, R.color.pad_tabview_title_more_ent, R.drawable.pad_tabview_title_more_ent);
                case "news":
                default:
                    return new themeItem(R.color.base_news, R.color.pad_tabview_title_more_news, R.drawable.pad_tabview_title_more_news);
            }

        }

        /**
         * Maps a theme to a page background drawable with the same fallback to news as
         * getThemeItem.
         */
        int getTheme(String theme)
        {
            switch (theme)
            {
                case "opinion":
                    return R.drawable.boxpage_backgound_opinion;
                case "sports":
                    return R.drawable.boxpage_backgound_sport;
                case "3c":
                    return R.drawable.boxpage_backgound_3c;
                case "auto":
                    return R.drawable.boxpage_backgound_auto;
                case "style":
                    return R.drawable.boxpage_backgound_style;
                case "entertainment":
                    return R.drawable.boxpage_backgound_ent;
                case "news":
                default:
                    return R.drawable.boxpage_backgound_news;
            }


        }

    }//end viewTitle

    // 大圖
    static public class ViewBigPhoto extends RecyclerView.ViewHolder  {

        View rootView;
        public ImageView newsImage;
        public TextView newsTitle;
        public TextView newsTime;
        public TextView newsDesc;

        public ViewBigPhoto(View _rootView) {
            super(_rootView);
            this.rootView = _rootView;
            this.newsImage = (ImageView) _rootView.findViewById(R.id.newsImage);
            this.newsTitle = (TextView) this.rootView.findViewById(R.id.newsTitle);
            this.newsTime = (TextView) this.rootView.findViewById(R.id.newsTime);
            this.newsDesc = (TextView) this.rootView.findViewById(R.id.newsDesc);
        }

        public void setValues( listItem m)
        {
            this.newsTitle.setText( m.getTitle());
            this.newsDesc.setText(m.summary);
            this.newsTime.setText( NewsApp.getTimeString( m.viewtime));

            this.newsImage.setVisibility( View.VISIBLE);
            // The placeholder is set before the loader runs so that a reused holder never keeps
            // the previous row's picture; with an empty photo_b, the placeholder stays.
            this.newsImage.setImageResource( R.drawable.news_notphoto); //預設


            // The history, collect, more and webview types are not passed to history_readed_sync;
            // every other type passes its title view along with the item.
            if( !m.type.equals("history") && !m.type.equals("collect")  && !m.type.equals("more") && !m.type.equals("webview") ) {
                NewsApp.getLocalDB().history_readed_sync( m, newsTitle);
            }
            if( m.photo_b.equals("")) {

            } else {
                NewsApp.ImageLoader(this.rootView.getContext(), m.photo_b, this.newsImage);
            }
        }

    }


    static public class ViewPhotoTitle  extends RecyclerView.ViewHolder  {

        View rootView;
        public ImageView newsImage;
        public TextView newsTitle;
        public TextView newsTime;

        public ViewPhotoTitle(View _rootView) {
            super(_rootView);
            this.rootView = _rootView;
            this.newsImage = (ImageView) _rootView.findViewById(R.id.newsImage);
            this.newsTitle = (TextView) this.rootView.findViewById(R.id.newsTitle);
            this.newsTime = (TextView) this.rootView.findViewById(R.id.newsTime);
        }

        public void setValues( listItem m)
        {
            this.newsTitle.setText( m.getTitle());
            this.newsTime.setText( NewsApp.getTimeString( m.viewtime));

            this.newsImage.setVisibility( View.VISIBLE);
            this.newsImage.setImageResource( R.drawable.news_notphoto); //預設


            if( !m.type.equals("history") && !m.type.equals("collect")  && !m.type.equals("more") && !m.type.equals("webview") ) {
                NewsApp.getLocalDB().history_readed_sync( m, newsTitle);
            }
            // With no photo URL, the placeholder is set again and the title is logged.
            if( m.photo_b.equals("")) {

                Log.d("fb:tabview", String.format("photo, %s, [%s]", m.getTitle(), m.photo_b));

                this.newsImage.setImageResource(R.drawable.news_notphoto);
            } else {
                NewsApp.ImageLoader(this.rootView.getContext(), m.photo_b, this.newsImage);
            }
        }

    }

    static public class ViewNewsTitle extends RecyclerView.ViewHolder {

        View rootView;
        public TextView boxTitle;
        public LinearLayout mLinearLayout;


        public ViewNewsTitle(View _rootView) {
            super(_rootView);
            this.rootView = _rootView;
            this.boxTitle = (TextView)_rootView.findViewById(R.id.boxTitle);
            this.mLinearLayout = (LinearLayout) this.rootView.findViewById(R.id.boxLinear);
        }
        public void setValues( listItem m)
        {
            this.boxTitle.setText( m.getTitle());

            if( !m.type.equals("history") && !m.type.equals("collect")  && !m.type.equals("more") && !m.type.equals("webview") ) {
                NewsApp.getLocalDB().history_readed_sync( m, this.boxTitle);
            }
        }

    }




    static public class item6 extends RecyclerView.ViewHolder  {
        View rootView;
        public ImageView newsImage;
        public TextView newsTitle;
        public TextView newsTime;
        public ImageView mImageView;
        listItem mListItem;
        public item6( View _rootView ) {
            super(_rootView);
            this.rootView = _rootView;
            this.newsImage = (ImageView) _rootView.findViewById(R.id.newsImage);
            this.newsTitle = (TextView) this.rootView.findViewById(R.id.newsTitle);
            this.newsTime = (TextView) this.rootView.findViewById(R.id.newsTime);
            this.mImageView = (ImageView)this.rootView.findViewById(R.id.pad_fontsize_radio);
            // The selection icon is always shown in this layout; item6Click toggles its selected
            // state.
            this.mImageView.setVisibility( View.VISIBLE);
        }

        public void setValues( listItem m)
        {
            // Keeps the bound item on the holder, so the holder can tell which item it currently
            // shows.
            mListItem = m;
            this.newsTitle.setText( m.getTitle());
            this.newsTime.setText( NewsApp.getTimeString( m.viewtime));

            this.newsImage.setVisibility( View.VISIBLE);
            this.newsImage.setImageResource( R.drawable.news_notphoto); //預設

            if( m.photo_b.equals("")) {

            } else {
                NewsApp.ImageLoader(this.rootView.getContext(), m.photo_b, this.newsImage);
            }
        }

    }

    public class item6Click implements View.OnClickListener {
        listItem m;
        boxlistitem  item;

        public item6Click(listItem _m,boxlistitem _item) {
            m = _m;item = _item;
        }
        @Override
        public void onClick(View v) {

            // setPackage limits the broadcast to receivers in that package.
            Intent intent  = new Intent("PadCollectionSelectItem");
            intent.setPackage("com.raltaza.news");
            // The view's selected state is the source of truth: a tap flips it, and the map is
            // updated to match, keyed by fbshared.
            if(  v.isSelected() ) {
                v.setSelected(false);
                if (collectiondellist.containsKey(m.fbshared)) {
                    collectiondellist.remove(m.fbshared);
                }
            }else {
                v.setSelected(true);

                if (!collectiondellist.containsKey(m.fbshared)) {
                    collectiondellist.put(m.fbshared, m);
                }
            }
            // Receivers get only the new selection count under "arge", not the items themselves.
            intent.putExtra("arge" , collectiondellist.size() );
            mContext.sendBroadcast(intent);
        }
    }
    public class itemClick implements View.OnClickListener {
        listItem m;
        boxlistitem  item;
        String main_key;
        int num;
        public itemClick(listItem _m,boxlistitem _item, String main_key,int _num) {
            Log.d("asd","itemClick: "+_m+"    "+_item+"    "+main_key);
            m = _m;item = _item;this.main_key = main_key;
            num = _num;
        }

        @Override
        public void onClick(View v) {
            // Only photo and item rows open a page; any other row type just logs and returns.
            switch( item.itemtype ) {
                case "photo":
                case "item":
                    break;
                default:
                    Log.d("fb:tabview" , String.format("%s %d, %s",m.type ,  m.showtype, m.getTitle()));
                    return;
            }


            String t3 = p.boxs[item.boxIndex].title;

            Intent intent;

            // Web, YouTube and inside-ad items open the web view, "more" opens TabMore, stream and
            // video types open VideoFullPage, and every other type opens the article pager.
            switch (m.type) {
                case "webview":
                case "youtube":
                case "insidead":
                    intent = showwebview();
                    break;
                case "more":
                    intent = showmoreview();
                    break;
                case "m3u8":
                case "mp4":
                case "rtsp":
                    intent = showvideoview();
                    break;
                default:
                    intent = showviewpage( num );
                    break;
            }
            // The box title goes into t2 for content boxes and t3 otherwise, matching the slot
            // getTitles uses.
            if (!disableboxtitle ) {
                if( contentbox ) {
                    intent.putExtra("t2", t3);
                }else {
                    intent.putExtra("t3", t3);
                }
            }

            intent.putExtra("PageStep" , PageStep );
            // arge is applied last, so any of its keys replace t2, t3 or PageStep set above.
            for (Map.Entry<String, String> entry : arge.entrySet()) {
                Log.d("fb:tabview" , String.format("%s=%s",entry.getKey(),entry.getValue()));
                intent.putExtra(entry.getKey() ,entry.getValue());
            }

            mContext.startActivity(intent);
            Log.d("fb:tabview" , String.format("%s %d, %s",m.type ,  m.showtype, m.getTitle()));

        }

        Intent showwebview()
        {
            // The content string is parsed as a Uri and passed back as its string form under
            // targetURL.
            Uri uri = Uri.parse(m.content);
            Intent intent = new Intent(mContext, TabWebView.class);
            intent.putExtra("targetURL" ,  uri.toString());
            return intent;

        }
        Intent showvideoview()
        {
            Uri uri = Uri.parse(m.content);
            Intent intent = new Intent(mContext, VideoFullPage.class);
            intent.putExtra("targetURL",  uri.toString());
            return intent;
        }
        /**
         * The item itself is serialized as JSON so TabMore receives the category to list.
         */
        Intent showmoreview()
        {
            Intent intent = new Intent(mContext, TabMore.class);
            intent.putExtra("CateItem", json.SerializeObject(m));
            return intent;
        }
        /**
         * ContentNo starts as the adapter position. It is replaced by the index of the first item
         * in the box's list whose main_key matches, unless main_key is empty. The list is data's
         * array, which leaves the ad placeholders out, so with items [dfp, A, B], tapping B gives 1.
         */
        Intent showviewpage( int num)
        {
            Intent intent = new Intent(mContext, TabContent.class);

            Log.d("asd" , "main_key: "+main_key);
            // This relies on data holding one entry per box in p.boxs order, which mkList keeps by
            // also adding empty boxes.
            Itemlist boxItems = data.get( item.boxIndex);
            intent.putExtra("ContentNo", num);
            intent.putExtra("ContentList", json.SerializeObject( boxItems) );
            Log.d("asd" , "ContentNo: "+num);
            for( int j = 0 ; j< boxItems.items.length;++j){
                Log.d("asd" , j+"   getIntent:  "+boxItems.items[j].main_key);

                // The search stops at the first matching main_key, so if main_key repeats within a
                // box, the earliest one is used.
                if(boxItems.items[j].main_key.equals(main_key) ) {
                    if(!main_key.equals("")) {
                        intent.putExtra("ContentNo", j );
                        intent.putExtra("ContentList", json.SerializeObject(boxItems));
                    }
                    break;
                }
            }

            return intent;
        }
    }


}
