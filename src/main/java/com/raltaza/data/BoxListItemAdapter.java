/*
 * Feeds a list view with the rows of one pageItem. mkList flattens each non-empty box of P.boxs
 * into boxlistitem rows, each holding a box index and one or two item indices. getItemViewType
 * maps each row to one of 17 view types, and getView inflates or recycles the matching layout and
 * binds the listItem reached through those indices. Banner, horizontal video and flip-view rows
 * get their own listeners, and clicks build Intents for the content, web, video, more and list
 * screens, with entries of the title array as extras. The row list, the per-box Itemlist copies
 * and P must keep the same box order, and setActivity should be called before banner and ad rows
 * are bound, because those read mActivity.
 */
package com.raltaza.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.Video.List_Activity;
import com.raltaza.Video.OnVideoItemClick;
import com.raltaza.Video.RecyclerViewBanner2;
import com.raltaza.Video.ScrollAdapter;
import com.raltaza.news.ContentPage;
import com.raltaza.news.ContentWebview;
import com.raltaza.news.MorePage;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.news.VideoFullPage;
import tools.GlobalVar;
import com.raltaza.tools.AdSizeCollection;
import com.raltaza.tools.ChromeCustomTabsHelper;
import com.raltaza.tools.ContentAdListener;
import com.raltaza.tools.FixedViewPager;
import com.raltaza.tools.FlipViewIndicator;
import com.raltaza.tools.json;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;

import tools.SP;

import tw.com.rensavan.ltn.util.PrefConstant;

/**
 * Rows are built once, in the constructor. Nothing in the class adds or removes rows afterwards,
 * so update_ui and notifyDataSetChanged only rebind the same positions.
 */
public class BoxListItemAdapter extends BaseAdapter {
    /**
     * Created from the constructor's context; every layout in getView is inflated through it.
     */
    protected LayoutInflater inflater;
    /**
     * Used for inflating, Glide, preferences and every startActivity call. getIntent and the
     * banner click cast it to Activity for webview items, so there it must be an Activity.
     */
    Context mContext;
    /**
     * Only setActivity assigns it. The banner switch listener checks it for finishing, and the ad
     * row passes it to NewsApp.getWindowWidthSizeInline.
     */
    Activity mActivity;
    /**
     * The page every row points into. Rows store only indices, so each bind and click looks up
     * P.boxs[boxIndex].items[itemIndex] again.
     */
    public pageItem P;
    /**
     * Screen width in pixels, read once in the constructor. The banner, video, flip, grid and
     * photo rows derive their image sizes from it.
     */
    int width = 0;

    /**
     * Caches one finished ad row per adapter position. A type 8 row reuses its cached view on
     * every later bind, and the recycled view that getView receives is ignored. Entries are keyed
     * by position only and are never removed here.
     */
    HashMap<Integer, View> viewHashMap = new HashMap<>();

    /**
     * Holds the last key passed to update_ui. start_Speech stores a key and stop_Speech stores the
     * empty string.
     */
    String  main_key="";


    /**
     * Sent as the "click_title" extra by the banner, flip and video-strip clicks. It stays empty
     * until setClickTitle is called.
     */
    String click_title = "";

    /**
     * One entry per adapter position, in display order. getCount, getItem and getItemViewType all
     * index this list.
     */
    ArrayList<boxlistitem> list = new ArrayList<>();
    /**
     * One Itemlist per box, including empty boxes, so data.get(boxIndex) gives the same box as
     * P.boxs[boxIndex]. getIntent serializes these as the ContentList extra.
     */
    ArrayList<Itemlist> data = new ArrayList<>();

    /**
     * mkList runs before P is assigned, which is fine because it reads only its parameter. The
     * title array must have at least four entries, since clicks read title[0] to title[3].
     */
    public BoxListItemAdapter(Context _context, pageItem p, String[] _Title) {
        Log.d("asdpi", "pi     " +  p);
        mContext = _context;
        inflater = LayoutInflater.from(_context);
        width = _context.getResources().getDisplayMetrics().widthPixels;
        // Fills list and data from p. This is the only place rows are created.
        mkList(p);
        P = p;

        // The array is stored by reference, so later changes by the caller show up in the extras
        // of any later click.
        this.title = _Title;
    }

    /**
     * Must be called before the first banner or ad row is bound.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Affects only intents built after the call, since the value is read when each click happens.
     */
    public void setClickTitle(String _click_title) {
        click_title = _click_title;
    }

    /**
     * Read by index only: title[0] as the channel, page and category name, title[1] and title[2]
     * as t1 and t2, title[2] also for click reporting, and title[3] as typeid.
     */
    String[] title;


    /**
     * getItemViewType returns only values from 0 to 16, and every returned type must stay below
     * this count. A new view type needs this number raised.
     */
    @Override
    public int getViewTypeCount() {
        return 17;
    }

    /**
     * Flattens the page's boxes into one row per list entry. The counter i advances for every box,
     * empty or not, so a row's boxIndex always indexes P.boxs directly. A box with no items adds
     * no row, and an empty entry to data, so boxIndex indexes data as well.
     */
    void mkList(pageItem p) {
        int i = 0;

        for (boxItem box : p.boxs) {
            // Added before the empty check, so data keeps one entry per box even when the box adds
            // no rows.
            data.add(new Itemlist(box.items));

            if (box.items.length > 0) {

                Log.d("fb:boxlist", String.format("type=%s, boxIndex=%d", box.type, i));
                // A scrolllist box is a single row for the whole horizontal strip, with no title
                // row.
                if (box.type.equals("scrolllist")) {
                    list.add(boxlistitem.mkScrolllist(i));
                } else if (box.type.equals("pagelist")) {
                    if (!box.theme.equals("empty")) {
                        list.add(boxlistitem.mkTitle(i));
                    }
                    list.add(boxlistitem.mkPagelist(i));
                } else if (box.type.equals("slidelist")) {
                    list.add(boxlistitem.mkBigphoto(i));
                } else if (box.type.equals("gridlist")) {
                    list.add(boxlistitem.mkTitle(i));
                    int n = box.items.length;
                    int j = 0;

                    while (j < n) {
                        listItem item = box.items[j];
                        // Showtypes 1 and 2 each take a full-width grid row of their own.
                        if (item.showtype == 1) {
                            list.add(boxlistitem.mkGrid1Item(i, j));
                        } else if (item.showtype == 2) {
                            list.add(boxlistitem.mkGrid1Item(i, j));
                        } else if (item.showtype == 3 || item.showtype == 4) {
                            // pair this item with the next one when it is also a half-width item
                            int j2 = j + 1;
                            // Two neighbouring half-width items share one grid2 row, and j moves
                            // to j2 so the loop's increment skips the item already placed. A
                            // half-width item followed by any other one, or standing last, gets
                            // a row of its own with -1 as its second index. For example, showtypes
                            // 3, 4, 3, 1 give the rows (0,1), (2,-1) and a grid1 row for index 3.
                            if (j2 < n) {
                                listItem item2 = box.items[j2];
                                if (item2.showtype == 3 || item2.showtype == 4) {
                                    Log.d("fb", String.format("i=%d, n=%d", j, j2));
                                    list.add(boxlistitem.mkGrid2Item(i, j, j2));
                                    j = j2;
                                } else {
                                    list.add(boxlistitem.mkGrid2Item(i, j, -1));
                                }
                            } else {
                                list.add(boxlistitem.mkGrid2Item(i, j, -1));
                            }
                        } else {
                            // Any other showtype in a grid box becomes a plain item row.
                            list.add(boxlistitem.mkItem(i, j));
                        }
                        j++;
                    }

                } else {
                    // For example, a box with theme "sports" and three items adds a title row and
                    // then three item rows, all carrying that box's index. The same box with theme
                    // "empty" adds only the three item rows.
                    if (!box.theme.equals("empty")) {
                        list.add(boxlistitem.mkTitle(i));
                    }
                    for (int j = 0; j < box.items.length; j++) {
                        list.add(boxlistitem.mkItem(i, j));
                    }
                }

            }

            i++;
        }

    }

    /**
     * Only "item" rows produce an intent. Every other row type, and webview items, return null, so
     * callers must check for null. The main_key parameter is the one compared below, not the field
     * that update_ui sets.
     */
    public Intent getIntent(int position, String main_key) {
        Intent intent = null;
        boxlistitem m = getItem(position);

        // The bigphoto, title, grid and estate rows fall through to return null here; their clicks
        // are handled by their own listeners.
        if (m.itemtype.equals("bigphoto")) {
            Log.d("fb", "bigphoto");
        } else if (m.itemtype.equals("title")) {
        } else if (m.itemtype.equals("grid2")) {
        } else if (m.itemtype.equals("grid1")) {

        } else if (m.itemtype.equals("estate")) {

        } else if (m.itemtype.equals("item")) {
            // The row's indices resolve through P at click time, so P must still hold the same
            // boxes that mkList saw.
            listItem item = P.boxs[m.boxIndex].items[m.itemIndex];
            String boxTitle = P.boxs[m.boxIndex].title;

            // Opens the page in a custom tab right away and returns null, so the caller launches
            // nothing itself.
            if (item.type.equals("webview")) {
                ChromeCustomTabsHelper.openUrlWithChromeCustomTabs((Activity) mContext, item.content);
                return null;
            }
            // Inside ads go to ContentWebview with the box title, item type and item title as
            // extras.
            if (item.type.equals("insidead")) {
                Uri uri = Uri.parse(item.content);
                intent = new Intent(mContext, ContentWebview.class);
                intent.putExtra("targetURL", uri.toString());
                intent.putExtra("t3", boxTitle);
                intent.putExtra("type", item.type);
                intent.putExtra("item_title",item.title);

                return intent;
            }
            // Stream and file video types open VideoFullPage, with the URL passed through
            // Uri.parse and back to a string.
            if (item.type.equals("m3u8") || item.type.equals("rtsp") || item.type.equals("mp4")) {
                Uri uri = Uri.parse(item.content);
                intent = new Intent(mContext, VideoFullPage.class);
                intent.putExtra("targetURL", uri.toString());
                intent.putExtra("t3", boxTitle);
                return intent;
            }
            // MorePage receives only this one item, serialized, and the box title.
            if (item.type.equals("more")) {
                intent = new Intent(mContext, MorePage.class);
                intent.putExtra("CateItem", json.SerializeObject(item));
                intent.putExtra("t3", boxTitle);
            } else if (item.type.equals("market")) {
                NewsApp.insideadimpression(mContext,title,item.auther);
                intent = new Intent(mContext, ContentPage.class);
                // Inside these branches, list is the box's Itemlist, which hides the adapter's row
                // list of the same name.
                Itemlist list = data.get(m.boxIndex);
                intent.putExtra("ContentList", json.SerializeObject(list));

                // ContentNo is the index of the first entry whose main_key matches. If nothing
                // matches, the extra is left out entirely.
                for (int i = 0; i < list.items.length; i++) {
                    Log.d("asd", "getIntent: " + list.items[i].main_key);
                    if (list.items[i].main_key.equals(main_key)) {
                        intent.putExtra("ContentNo", i);
                        break;
                    }
                }
                intent.putExtra("t3", boxTitle);
                // typeid comes from title[3], so a shorter title array throws an
                // ArrayIndexOutOfBoundsException here.
                intent.putExtra("typeid",title[3]);
            } else {
                intent = new Intent(mContext, ContentPage.class);
                Itemlist list = data.get(m.boxIndex);
                // youtube items still open ContentPage and only add the toVideo flag.
                if(item.type.equals("youtube")){
                    intent.putExtra("toVideo",true);

                }
                intent.putExtra("ContentList", json.SerializeObject(list));

                for (int i = 0; i < list.items.length; i++) {
                    Log.d("asd", "getIntent: " + list.items[i].main_key);
                    if (list.items[i].main_key.equals(main_key)) {
                        intent.putExtra("ContentNo", i);
                        break;
                    }
                }
                intent.putExtra("t3", boxTitle);
                intent.putExtra("typeid",title[3]);
            }

        }

        // Null for every non-"item" row, and for item rows whose branch set no intent.
        return intent;
    }

    /**
     * Counts rows, not boxes. A box with a title row and three items counts as four.
     */
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boxlistitem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row kind is checked first; only "item" rows look at their listItem's showtype. For
     * example, an item with showtype 3 gives 4, showtype 10 gives 14, and an unlisted showtype
     * gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        boxlistitem m = getItem(position);

        // The banner and strip rows cover a whole box, so they are mapped without looking at any
        // item.
        if (m.itemtype.equals("pagelist")) {
            return 12;
        }
        if (m.itemtype.equals("scrolllist")) {
            return 13;
        }
        if (m.itemtype.equals("bigphoto")) {
            return 5;
        }
        if (m.itemtype.equals("grid1")) {
            return 9;
        }
        if (m.itemtype.equals("grid2")) {
            return 10;
        }
        if (m.itemtype.equals("title")) {
            return 6;
        }

        // A grid row can hold a showtype 3 item, but it has already returned 10 above; only plain
        // item rows reach these checks.
        if (m.itemtype.equals("item")) {
            listItem item = P.boxs[m.boxIndex].items[m.itemIndex];

            // Ad items use showtype 8. Only the "vmfive" type differs and gets 11; "dfp" and every
            // other type take the ad layout, 8.
            if (item.showtype == 8) {
                if (item.type.equals("dfp")) {
                    return 8;
                }
                if (item.type.equals("vmfive")) {
                    return 11;
                }
                return 8;
            }

            // Showtypes 7, 6, 3 and 5 map to 2, 3, 4 and 7, which getView draws as a more-channel
            // link, a v3 photo row, a photo bar and a video row.
            if (item.showtype == 7) {
                return 2;
            }
            if (item.showtype == 6) {
                return 3;
            }
            // Showtypes 2 and 4 share the full-width photo layout; getView hides the title for
            // showtype 4.
            if (item.showtype == 2 || item.showtype == 4) {
                return 1;
            }
            if (item.showtype == 3) {
                return 4;
            }
            if (item.showtype == 5) {
                return 7;
            }


            if (item.showtype == 10 || item.showtype == 11 || item.showtype == 12) {
                return 14;
            }


            if (item.showtype == 9) {
                return 15;
            }

            if (item.showtype == 13) {
                return 16;
            }

            // Plain item rows with any other showtype use the default title-and-photo layout.
            return 0;
        }
        return 0;
    }

    /**
     * Maps a box theme to the background for its title row. Unknown themes, "empty" included, get
     * the default background.
     */
    int getTheme(String theme) {
        switch (theme) {
            case "auto":
                return R.drawable.boxpage_backgound_auto;
            case "style":
                return R.drawable.boxpage_backgound_style;
            case "entertainment":
                return R.drawable.boxpage_backgound_entertainment;
            case "3c":
                return R.drawable.boxpage_backgound_3c;
            case "sports":
                return R.drawable.boxpage_backgound_sports;
            case "business":
                return R.drawable.boxpage_backgound_business;
            case "opinion":
                return R.drawable.boxpage_backgound_opinion;
            case "estate":
                return R.drawable.boxpage_backgound_estate;
        }
        return R.drawable.boxpage_backgound;
    }

    /**
     * Each branch inflates its layout and stores a holder in the view's tag when no recycled view
     * is passed, and otherwise reads the holder back from the tag. This relies on a recycled view
     * always coming from the same view type, which getViewTypeCount and getItemViewType keep true.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final boxlistitem m = getItem(position);
        final listItem item;
        // Every branch below dispatches on this value. The ad branch (8) is the only one that
        // replaces the passed view with a cached one.
        int t = getItemViewType(position);
        Log.e("type", "type: " + t);
        listItem entry;


        ViewGroup.LayoutParams layoutparams;
        // Banner row for a pagelist box.
        if (t == 12) {
            if (view == null) {
                Rv_bannerHolder holder;
                view = inflater.inflate(R.layout.recyclerviewbanner, viewGroup, false);
                holder = new Rv_bannerHolder();
                holder.rv_banner = (RecyclerViewBanner2) view.findViewById(R.id.rv_banner);
                holder.indicator = (LinearLayout) view.findViewById(R.id.indicator);
                view.setTag(holder);
            }
            // The banner list and both listeners are rebuilt on every bind, so a recycled banner
            // view always shows the current row's box.
            Rv_bannerHolder holder = (Rv_bannerHolder) view.getTag();

            // One RvBanner per item, in item order, so a banner position is also an index into the
            // box's items.
            final List banners = new ArrayList<>();
            for (int i = 0; i < P.boxs[m.boxIndex].items.length; i++) {
                RvBanner banner = new RvBanner();
                banner.banner = P.boxs[m.boxIndex].items[i].photo_b;
                banner.title = P.boxs[m.boxIndex].items[i].getTitle();
                banner.showtype = P.boxs[m.boxIndex].items[i].showtype;
                banners.add(banner);
            }

            layoutparams = holder.rv_banner.getLayoutParams();
            layoutparams.width = width;
            // The banner keeps a 640:360 shape. For example, a width of 1080 gives a height of
            // 1080 * 360 / 640 = 607, truncated.
            layoutparams.height = width * 360 / 640;
            holder.rv_banner.setLayoutParams(layoutparams);
            holder.rv_banner.setOtherLinearLayout(holder.indicator);
            holder.rv_banner.setBackgroundColor(Color.WHITE);
            holder.rv_banner.setRvBannerData(banners);
            // Called each time a banner slide shows. It loads the slide image, or a placeholder
            // when the photo is null or empty, and sets the caption when a text view is given.
            holder.rv_banner.setOnSwitchRvBannerListener(new RecyclerViewBanner2.OnSwitchRvBannerListener() {
                @Override
                public void switchBanner(int position, AppCompatImageView bannerView, TextView textview) {
                    // Image loading failures, including one from a null mActivity, are swallowed,
                    // and the exposure step below still runs.
                    try {
                        if (!mActivity.isFinishing()) {
                            RvBanner current = (RvBanner) banners.get(position);
                            // The same test is written as TextUtils.isEmpty in other branches:
                            // both null and "" count as no photo.
                            if (current.banner != null && !current.banner.equals("")) {
                                Glide.with(mContext).load(current.banner).into(bannerView);
                            } else {
                                Glide.with(mContext).load(R.drawable.news_notphoto).into(bannerView);
                            }
                            if (textview != null) {
                                textview.setText(current.title);
                            }
                        }
                    } catch (Exception e) {
                    }

                    // report the exposure of the banner that was shown before this one
                    int prev = position - 1;
                    // With four banners, switching to position 0 reports item 3, and switching to
                    // 2 reports item 1.
                    if (prev < 0) {
                        prev = banners.size() - 1;
                    }
                    // prevItem's isSendYoutubeAD flag lives on the listItem, so each youtubead is
                    // reported once even across rebinds.
                    listItem prevItem = P.boxs[m.boxIndex].items[prev];
                    if (prevItem.type.equals("youtubead") && !prevItem.isSendYoutubeAD) {
                        prevItem.isSendYoutubeAD = true;
                        NewsApp.sendEvent(mContext, "D:影音廣告", prevItem.summary, "6:曝光");
                    }
                }
            });
            // Reports the click first, so every banner tap is reported, including taps that then
            // open a custom tab.
            holder.rv_banner.setOnRvBannerClickListener(new RecyclerViewBanner2.OnRvBannerClickListener() {
                @Override
                public void onClick(int position) {
                    // A fresh Itemlist is built from the box's items on each click. It is
                    // serialized as the ContentList, and ContentNo is the tapped position.
                    Itemlist itemlist = new Itemlist(P.boxs[m.boxIndex].items);
                    ItemInfo info = itemlist.list.get(position);
                    String boxTitle = P.boxs[m.boxIndex].title;
                    NewsApp.send_click(mContext, title[2], "首頁", boxTitle, "點擊");
                    listItem clicked = P.boxs[m.boxIndex].items[position];
                    // Same routing as getIntent: webview opens a custom tab, insidead opens
                    // ContentWebview, and everything else opens ContentPage.
                    if (clicked.type.equals("webview")) {
                        ChromeCustomTabsHelper.openUrlWithChromeCustomTabs((Activity) mContext, clicked.content);
                    } else if (clicked.type.equals("insidead")) {
                        Uri uri = Uri.parse(clicked.content);
                        Intent intent = new Intent(mContext, ContentWebview.class);
                        intent.putExtra("click_title", click_title);
                        intent.putExtra("targetURL", uri.toString());
                        intent.putExtra("CateName", title[0]);
                        intent.putExtra("ChannelName", title[0]);
                        intent.putExtra("t1", title[1]);
                        intent.putExtra("t2", title[2]);
                        intent.putExtra("t3", boxTitle);
                        intent.putExtra("PageTitle", title[0]);
                        intent.putExtra("type", clicked.type);
                        intent.putExtra("item_title", clicked.title);
                        mContext.startActivity(intent);
                    } else {
                        // bigPic marks the content page as opened from the banner.
                        Intent intent = new Intent(mContext, ContentPage.class);
                        intent.putExtra("click_title", click_title);
                        intent.putExtra("ContentList", json.SerializeObject(itemlist));
                        intent.putExtra("ContentNo", position);
                        intent.putExtra("ChannelName", title[0]);
                        intent.putExtra("PageTitle", title[0]);
                        intent.putExtra("t1", title[1]);
                        intent.putExtra("t2", title[2]);
                        intent.putExtra("t3", P.boxs[m.boxIndex].title);
                        intent.putExtra("bigPic", true);
                        intent.putExtra("typeid", title[3]);
                        mContext.startActivity(intent);
                    }
                }
            });

        } else if (t == 13) {
            // Horizontal video strip for a scrolllist box.
            ScrollHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.video_scrollview, viewGroup, false);
                holder = new BoxListItemAdapter.ScrollHolder();

                holder.Scroll_layout = view.findViewById(R.id.Scroll_layout);
                holder.title_textview = view.findViewById(R.id.title_textview);
                holder.count_textview = view.findViewById(R.id.count_textview);
                holder.recyclerview = view.findViewById(R.id.recyclerview);

                view.setTag(holder);
            } else {
                holder = (ScrollHolder) view.getTag();
            }

            // The layout manager and ScrollAdapter are replaced on every bind, so a recycled strip
            // always shows the current box; videoClick receives the strip's item callbacks.
            final boxItem boxitem;
            boxitem = P.boxs[m.boxIndex];
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerview.setLayoutManager(linearLayoutManager);
            holder.recyclerview.setAdapter(new ScrollAdapter(mContext, boxitem.items, boxitem.title, videoClick));
            holder.title_textview.setText(boxitem.title);
            // The count comes from the box's numberCount field, not from items.length.
            holder.count_textview.setText(String.format("%s部......", boxitem.numberCount));
            holder.Scroll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsApp.send_click(mContext, title[2], "首頁", boxitem.title, "點擊");
                    // Opens the list screen with the last item's content. mkList adds strip rows
                    // only for non-empty boxes, so the index length - 1 is at least 0.
                    videoClick.toList(boxitem.items[boxitem.items.length - 1].content, boxitem.title);


                }
            });

        } else if (t == 14) //影音列表
        {
            // Video list row for showtypes 10, 11 and 12.
            VideoHolder holder;
            if (view == null) {
                holder = new VideoHolder();
                view = inflater.inflate(R.layout.video_item, viewGroup, false);
                holder.mImg = (ImageView) view.findViewById(R.id.more_imageview);
                holder.play_imageview = (ImageView) view.findViewById(R.id.play_imageview);
                holder.mBody = (TextView) view.findViewById(R.id.more_title);
                holder.mTime = (TextView) view.findViewById(R.id.more_time);
                holder.add_layout = (LinearLayout) view.findViewById(R.id.add_layout);


                view.setTag(holder);
            } else {
                holder = (VideoHolder) view.getTag();
            }

            entry = P.boxs[m.boxIndex].items[m.itemIndex];
            Log.d("asd", "getView: boxIndex  " + m.boxIndex + "  m.itemIndex  " + m.itemIndex);

            // Showtype 10 shows only the image, and 11 shows the image, time and play icon but no
            // title.
            if (entry.showtype == 10) {
                holder.mBody.setVisibility(View.GONE);
                holder.mTime.setVisibility(View.GONE);
                holder.play_imageview.setVisibility(View.GONE);
            } else if (entry.showtype == 11) {
                holder.mBody.setVisibility(View.GONE);
                holder.mTime.setVisibility(View.VISIBLE);
                holder.play_imageview.setVisibility(View.VISIBLE);
            } else {
                holder.mBody.setVisibility(View.VISIBLE);
                holder.mTime.setVisibility(View.VISIBLE);
                holder.play_imageview.setVisibility(View.VISIBLE);
                layoutparams = holder.mBody.getLayoutParams();
                layoutparams.width = width;
                holder.mBody.setLayoutParams(layoutparams);
            }

            // The image keeps a 1280:720 shape. For example, a width of 1080 gives 1080 * 720 /
            // 1280 = 607, truncated.
            layoutparams = holder.mImg.getLayoutParams();
            layoutparams.width = width;
            layoutparams.height = layoutparams.width * 720 / 1280;
            holder.mImg.setLayoutParams(layoutparams);

            // The placeholder is loaded first, so a recycled row never keeps the previous item's
            // image while the new one loads, or when there is none.
            Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImg);

            if (!TextUtils.isEmpty(entry.photo_b)) {


                Glide.with(mContext).load(entry.photo_b).into(holder.mImg);
            }
            // For video ads, the time slot shows the auther field instead of a formatted time.
            if (entry.type.equals("youtubead")) {
                holder.mTime.setText(entry.auther);
            } else {
                holder.mTime.setText(NewsApp.getTimeString2(entry.viewtime));
            }


            holder.mBody.setText(entry.getTitle(true));

            // Reported once per item through the flag on the listItem, even though this runs on
            // every bind.
            if (entry.type.equals("youtubead")) {
                if (!entry.isSendYoutubeAD) {
                    entry.isSendYoutubeAD = true;
                    NewsApp.sendEvent(mContext, "D:影音廣告", entry.summary, "6:曝光");
                }

            }

            // The 1dp grey divider is recreated each bind. removeAllViews clears the earlier one,
            // so the layout holds only one.
            ImageView iv = new ImageView(mContext);
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dptopx(1));
            iv.setLayoutParams(l1);
            iv.setBackgroundColor(Color.parseColor("#7d7d7d"));
            holder.add_layout.removeAllViews();
            holder.add_layout.addView(iv);


        } else if (t == 11)
        {
            // nothing is drawn for a vmfive row: an empty view on the first bind, else the recycled one
            if (view == null) view = new View(mContext);
        } else if (t == 8) {
            // The row's content field is the ad configuration handed to dfpShowItem, which
            // supplies the unit id below.
            entry = P.boxs[m.boxIndex].items[m.itemIndex];
            Log.d("fb:dfp", entry.content);
            Log.d("fb:dfp", String.format("boxIndex=%s, itemIndex=%s, auther=%s", m.boxIndex, m.itemIndex, entry.auther));
            Log.d("todo2006301", String.format("make: %s, pos: %s", entry.content, position));


            // Built on every bind but used only when the cached view is first created.
            dfpShowItem ds = new dfpShowItem(R.id.ad_casepage, entry.content);
            // ad views are built once per position and then reused
            if (viewHashMap.get(position)==null) {
                Log.d("todo2006301", "New");
                AdViewHolder holder;
                holder = new AdViewHolder();
                view = inflater.inflate(R.layout.video_adview, viewGroup, false);
                holder.mLinearLayout = (LinearLayout) view.findViewById(R.id.ad_casepage);

                ds.item.adsize.size();
                // Only an auther with exactly one dash, such as "a-b", replaces the default pair
                // set on the next line. Values with no dash or with two dashes keep the default.
                String[] parts = entry.auther.split("-");


                NewsApp.dfp("sub", "BX");    //預設
                if (parts.length == 2) NewsApp.dfp(parts[0], parts[1]);

                // Offers two sizes: one based on the inline window width, and fluid.
                AdSizeCollection s1 = new AdSizeCollection();

                s1.add(NewsApp.getWindowWidthSizeInline(mActivity));
                s1.add(AdSize.FLUID);

                holder.sizes = s1.toArray();

                // Targeting values come from preferences and default to empty strings when unset.
                String user_sex = PrefConstant.getString(mContext, "user_sex", "");
                String user_age_range = PrefConstant.getString(mContext, "user_age_range", "");
                String user_address = PrefConstant.getString(mContext, "user_address", "");

                Log.d("asd", "getView: sex "+ user_sex + " age "+user_age_range + " address "+ user_address);

                holder.mRequest = new AdManagerAdRequest.Builder()
                        .addCustomTargeting("ltn_age",user_age_range)
                        .addCustomTargeting("ltn_gender",user_sex)
                        .addCustomTargeting("ltn_location",user_address)
                        .build();

                // The ad view is created and loaded once per position, because later binds return
                // the cached view.
                AdManagerAdView adView = new AdManagerAdView(mContext);

                adView.setAdUnitId(ds.item.unit_id);

                // ContentAdListener receives both the container and the ad view, so it can react
                // to load results for this row.
                adView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                adView.setAdListener(new ContentAdListener(holder.mLinearLayout, adView));

                adView.setAdSizes(holder.sizes);
                adView.loadAd(holder.mRequest);
                adView.setFocusable(false);

                // The ad goes inside the R.id.ad_casepage container of the inflated row.
                holder.mLinearLayout.addView(adView);

                view.setTag(holder);
                // Caching by position means that position keeps this exact view object from now
                // on, even after notifyDataSetChanged.
                viewHashMap.put(position,view);
            } else {
                // The passed recycled view is dropped in favour of the cached one.
                view = viewHashMap.get(position);
                Log.d("todo2006301", "Ex");

            }

        } else if (t == 5) //大圖
        {
            // Flip carousel row for a slidelist box.
            if (view == null) {

                FlipHolder holder;
                view = inflater.inflate(R.layout.boxpage_flipview, viewGroup, false);

                holder = new FlipHolder();

                holder.mFlipView = (FlipView) view.findViewById(R.id.flip_view);
                holder.mEmptyView = (TextView) view.findViewById(R.id.empty_view);
                holder.mFlipViewIndicator = (FlipViewIndicator) view.findViewById(R.id.flipindicator);
                holder.mFlipView.peakNext(true);
                holder.mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
                holder.mFlipView.setEmptyView(holder.mEmptyView);
                // The flip adapter, titles and FilpEvent are made only when the view is first
                // inflated, from the box of the row that inflated it.
                holder.mFlipAdapter = new FlipAdapter(mContext, new Itemlist(P.boxs[m.boxIndex].items));
                // The fourth entry is the box title, not title[3].
                holder.mFlipAdapter.setTitles(new String[]{title[0], title[1], title[2], P.boxs[m.boxIndex].title});
                // One FilpEvent acts as flip listener, over-flip listener and touch listener, and
                // it also drives the auto-advance timer.
                holder.mFilpEvent = new FilpEvent(holder.mFlipView, holder.mFlipAdapter, holder.mFlipViewIndicator, P.boxs[m.boxIndex].title);
                holder.mFlipAdapter.setFilpEvent(holder.mFilpEvent);

                holder.mFlipView.setOnFlipListener(holder.mFilpEvent);
                holder.mFlipView.setOnOverFlipListener(holder.mFilpEvent);
                holder.mFlipView.setOnTouchListener(holder.mFilpEvent);
                view.setTag(holder);
            }
            // On every bind the adapter is set again and the view is moved to page 1, the first
            // real page, since pages 0 and last are wrap-around copies.
            FlipHolder holder = (FlipHolder) view.getTag();
            holder.mFlipView.setAdapter(holder.mFlipAdapter);
            holder.mFlipView.flipTo(1);


            layoutparams = view.getLayoutParams();
            layoutparams.width = width;
            // Both flip and photo rows use a 681:425 shape. For example, a width of 1080 gives
            // 1080 * 425 / 681 = 674, truncated.
            layoutparams.height = layoutparams.width * 425 / 681;
            view.setLayoutParams(layoutparams);

            // start clears any pending step and schedules the next one runTime seconds later.
            // Pages only advance after Resume has marked the view as on a window.
            holder.mFilpEvent.start();

        } else if (t == 51) //大圖
        {

            // Photo pager row with a circle indicator; the pager adapter and touch handler are
            // made once per inflated view.
            if (view == null) {
                BigPhotoHolder holder;
                view = inflater.inflate(R.layout.boxpage_photo, viewGroup, false);
                holder = new BigPhotoHolder();
                holder.mFixedViewPager = (FixedViewPager) view.findViewById(R.id.fixedpager);
                holder.mPhotoAdapter = new PhotoAdapter(mContext, new Itemlist(P.boxs[m.boxIndex].items), this.title[0]);
                holder.mPhotoAdapter.setTitles(new String[]{title[0], title[1], title[2], P.boxs[m.boxIndex].title});
                holder.mPageClickTouch = new PageClickTouch(holder.mFixedViewPager, holder.mPhotoAdapter, P.boxs[m.boxIndex].title);

                holder.mCirclePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
                view.setTag(holder);
            }
            BigPhotoHolder holder = (BigPhotoHolder) view.getTag();
            final FixedViewPager vp = holder.mFixedViewPager;
            vp.setAdapter(holder.mPhotoAdapter);
            holder.mCirclePageIndicator.setViewPager(holder.mFixedViewPager);


            layoutparams = vp.getLayoutParams();
            layoutparams.width = width;
            layoutparams.height = layoutparams.width * 425 / 681;
            vp.setLayoutParams(layoutparams);
            // PageClickTouch turns a short tap into a click and a longer drag into a one-page
            // move; autorun starts the pager's own cycling.
            vp.setOnTouchListener(holder.mPageClickTouch);
            vp.setPagingEnabled(true);
            vp.setCurrentItem(0, false);
            vp.autorun();

        } else if (t == 6) {

            // Title row shown above a box's items.
            if (view == null) {
                MoreHolder holder;
                view = inflater.inflate(R.layout.boxpage_title, viewGroup, false);
                holder = new MoreHolder();
                holder.mTextView = (TextView) view.findViewById(R.id.boxTitle);
                view.setTag(holder);
            }
            MoreHolder holder = (MoreHolder) view.getTag();
            // This local title is the box title; it hides the adapter's title array for the rest
            // of this branch.
            String title = P.boxs[m.boxIndex].title;
            String theme = P.boxs[m.boxIndex].theme;
            holder.mTextView.setText(title);
            // getTheme falls back to the default background for themes it does not list.
            holder.mTextView.setBackgroundResource(getTheme(theme));
            holder.mTextView.setTextColor(mContext.getResources().getColorStateList(R.color.boxpage_title_channel));
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // The padding values are raw pixels, not dp.
            holder.mTextView.setPadding(16, 8, 8, 8);

        } else {
            // The remaining types 0, 1, 2, 3, 4, 7, 9, 10, 15 and 16 all start from the row's
            // first item.
            item = P.boxs[m.boxIndex].items[m.itemIndex];
            Log.d("asd", "item.type" + item.type);
            // Recorded on every bind of an inside-ad row, using fbshared, while getIntent's market
            // branch uses auther.
            if (item.type.equals("insidead")) {
                Log.d("asd", "getView:  insidead");
                NewsApp.insideadimpression(mContext,title,item.fbshared);
            }
            // Both grid types share the two-cell layout; type 9 hides the second cell.
            if (t == 10 || t == 9) {

                if (view == null) {
                    GridHolder holder;
                    view = inflater.inflate(R.layout.viewnews_grid2_video, viewGroup, false);

                    holder = new GridHolder();
                    View g1 = view.findViewById(R.id.grid_video1);
                    g1.setClickable(true);
                    holder.mViewHolder = new ViewHolder();
                    holder.mViewHolder.mTextView = (TextView) g1.findViewById(R.id.newsTitle);
                    holder.mViewHolder.mTimeView = (TextView) g1.findViewById(R.id.newsTime);
                    holder.mViewHolder.mImageView = (ImageView) g1.findViewById(R.id.newsImage);
                    holder.mViewHolder.mImageLive = (ImageView) g1.findViewById(R.id.newsLive);
                    holder.mViewHolder.mImagePlay = (ImageView) g1.findViewById(R.id.newsPlay);

                    View g2 = view.findViewById(R.id.grid_video2);
                    g2.setClickable(true);
                    holder.nViewHolder = new ViewHolder();
                    holder.nViewHolder.mTextView = (TextView) g2.findViewById(R.id.newsTitle);
                    holder.nViewHolder.mTimeView = (TextView) g2.findViewById(R.id.newsTime);
                    holder.nViewHolder.mImageView = (ImageView) g2.findViewById(R.id.newsImage);
                    holder.nViewHolder.mImageLive = (ImageView) g2.findViewById(R.id.newsLive);
                    holder.nViewHolder.mImagePlay = (ImageView) g2.findViewById(R.id.newsPlay);

                    holder.g1 = g1;
                    holder.g2 = g2;

                    view.setTag(holder);

                }

                GridHolder holder = (GridHolder) view.getTag();
                // A new listener carries this row's position, so a recycled grid view never keeps
                // an older position.
                GridClick cGrid = new GridClick(position);
                holder.g1.setOnClickListener(cGrid);
                holder.g2.setOnClickListener(cGrid);

                layoutparams = holder.mViewHolder.mImageView.getLayoutParams();


                // Type 10 rows were built by mkGrid2Item, with itemIndex2 set to -1 when there is
                // no partner item.
                if (t == 10) {

                    Log.d("fb:grid", String.format("width,10, %d", layoutparams.width));
                    // Both cells share one params object, so each cell is a square half the screen
                    // wide, for example 540 by 540 for a width of 1080.
                    layoutparams.width = width / 2;
                    layoutparams.height = layoutparams.width;
                    holder.mViewHolder.mImageView.setLayoutParams(layoutparams);
                    holder.nViewHolder.mImageView.setLayoutParams(layoutparams);

                    SetViewHolder(holder.mViewHolder, item);
                    // Showtypes 1 and 3 hide the live badge; any other showtype, 2 or 4 in a grid,
                    // shows it.
                    if (item.showtype == 1 || item.showtype == 3)
                        holder.mViewHolder.mImageLive.setVisibility(View.GONE);
                    else holder.mViewHolder.mImageLive.setVisibility(View.VISIBLE);

                    holder.g2.setVisibility(View.VISIBLE);
                    // An index of -1 means no partner. The second cell stays visible but blank, so
                    // the first cell keeps its half width, and GridClick ignores taps on it.
                    if (m.itemIndex2 >= 0) {
                        entry = P.boxs[m.boxIndex].items[m.itemIndex2];
                        SetViewHolder(holder.nViewHolder, entry);
                        if (entry.showtype == 1 || entry.showtype == 3)
                            holder.nViewHolder.mImageLive.setVisibility(View.GONE);
                        else holder.nViewHolder.mImageLive.setVisibility(View.VISIBLE);
                    } else {
                        // A single space keeps the title line's height in the blank cell.
                        holder.nViewHolder.mTextView.setText(" ");

                        holder.nViewHolder.mTimeView.setText("");
                        holder.nViewHolder.mTimeView.setVisibility(View.GONE);
                        Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.nViewHolder.mImageView);
                        holder.nViewHolder.mImageLive.setVisibility(View.GONE);
                        holder.nViewHolder.mImagePlay.setVisibility(View.GONE);
                    }

                } else {
                    // A type 9 row fills the screen width with a square image, for example 1080 by
                    // 1080.
                    Log.d("fb:grid", String.format("width,09, %d", layoutparams.width));
                    layoutparams.width = width;
                    layoutparams.height = layoutparams.width;
                    holder.mViewHolder.mImageView.setLayoutParams(layoutparams);

                    // Hidden here because type 9 rows hold one item; type 10 shows the cell again.
                    holder.g2.setVisibility(View.GONE);
                    SetViewHolder(holder.mViewHolder, item);
                    if (item.showtype == 1 || item.showtype == 3)
                        holder.mViewHolder.mImageLive.setVisibility(View.GONE);
                    else holder.mViewHolder.mImageLive.setVisibility(View.VISIBLE);
                }


            } else if (t == 7) //影音
            {
                // Video list row for showtype 5.
                if (view == null) {
                    ViewHolder holder;
                    view = inflater.inflate(R.layout.viewnews_list_video, viewGroup, false);

                    holder = new ViewHolder();
                    holder.mTextView = (TextView) view.findViewById(R.id.newsTitle);
                    holder.mTimeView = (TextView) view.findViewById(R.id.newsTime);
                    holder.mImageView = (ImageView) view.findViewById(R.id.newsImage);
                    holder.mImagePlay = (ImageView) view.findViewById(R.id.newsPlay);
                    view.setTag(holder);
                }

                ViewHolder holder = (ViewHolder) view.getTag();
                // When the item gives its image size, the image is scaled to the full screen
                // width. For example, a width of 1080 and a 640 by 360 image give a ratio of
                // 1.6875 and a height of 607. Otherwise the layout's own size is kept.
                if (item.plus.height!=0 && item.plus.width!=0) {
                    int image_width = GlobalVar.widthPixels;
                    // This uses GlobalVar.widthPixels rather than the adapter's width field.
                    double image_ratio = (double) image_width / item.plus.width;

                    double image_hight_double = image_ratio * item.plus.height;
                    int image_hight = (int) image_hight_double;

                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                            image_width,
                            image_hight);
                    holder.mImageView.setLayoutParams(relativeParams);
                }
                // SetViewHolder uses mImagePlay, which this holder sets.
                SetViewHolder(holder, item);

            } else if (t == 4) //大圖
            {
                if (view == null) {
                    PhotoHolder holder;
                    view = inflater.inflate(R.layout.viewnews_list_photo_bar, viewGroup, false);

                    holder = new PhotoHolder();
                    holder.mImageView = (ImageView) view.findViewById(R.id.newsImage);
                    holder.mTextView = (TextView) view.findViewById(R.id.newsTitle);
                    view.setTag(holder);
                }
                // Photo bar row for showtype 3.
                PhotoHolder holder = (PhotoHolder) view.getTag();
                holder.mImageView.setFocusable(false);
                layoutparams = holder.mImageView.getLayoutParams();


                layoutparams.width = width;
                layoutparams.height = layoutparams.width * 425 / 681;
                holder.mImageView.setLayoutParams(layoutparams);


                final String photo_b = item.photo_b;
                // Used again in the full-width photo branch below, where showtype 4 rows hide
                // their title.
                if (item.showtype == 4) {
                    holder.mTextView.setVisibility(View.GONE);
                } else {
                    holder.mTextView.setVisibility(View.VISIBLE);
                    holder.mTextView.setText(item.getTitle());
                }

                holder.mImageView.setVisibility(View.VISIBLE);
                // The placeholder is set first; ImageLoader then replaces it when there is a photo
                // path.
                Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
                holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A null photo_b is not equal to "", so it still reaches ImageLoader here, unlike
                // the isEmpty test used for video rows.
                if (!"".equals(photo_b)) {
                    NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
                } else {
                    Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
                }


            } else if (t == 3) {
                if (view == null) {
                    ViewHolder holder;
                    view = inflater.inflate(R.layout.viewnews_list_photo_v3, viewGroup, false);

                    holder = new ViewHolder();
                    holder.mTextView = (TextView) view.findViewById(R.id.newsTitle);
                    holder.mTimeView = (TextView) view.findViewById(R.id.newsTime);
                    holder.mImageView = (ImageView) view.findViewById(R.id.newsImage);
                    view.setTag(holder);
                }
                // v3 photo row for showtype 6.
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.mImageView.setFocusable(false);
                holder.mTimeView.setVisibility(View.VISIBLE);
                holder.mTextView.setText(item.getTitle(true));

                // An empty time string hides the time view, so rows without a time take no space
                // for it.
                holder.time = NewsApp.getTimeString2(item.viewtime);
                if (holder.time.equals("")) {
                    holder.mTimeView.setVisibility(View.GONE);
                    holder.mTimeView.setText("");
                } else
                    holder.mTimeView.setText(holder.time);

                final String photo_b = item.photo_b;

                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mImageView.setImageResource(R.drawable.news_notphoto);
                Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);

                // History, collect, more and webview items skip the local-database call; every
                // other type passes the item and its title view to history_readed_sync.
                if (item.type.equals("history") || item.type.equals("collect")
                        || item.type.equals("more")|| item.type.equals("webview")) {
                } else {
                    NewsApp.getLocalDB().history_readed_sync(item, holder.mTextView);
                }

                // Falls back to the placeholder when there is no photo path.
                if (!"".equals(photo_b)) {
                    NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
                } else {
                    Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
                }

            } else if (t == 1) //大圖
            {
                if (view == null) {
                    PhotoHolder holder;
                    view = inflater.inflate(R.layout.viewnews_list_photo, viewGroup, false);

                    holder = new PhotoHolder();
                    holder.mImageView = (ImageView) view.findViewById(R.id.newsImage);
                    holder.mTextView = (TextView) view.findViewById(R.id.newsTitle);
                    view.setTag(holder);
                }
                PhotoHolder holder = (PhotoHolder) view.getTag();
                holder.mImageView.setFocusable(false);
                layoutparams = holder.mImageView.getLayoutParams();
                layoutparams.width = width;
                layoutparams.height = layoutparams.width * 425 / 681;

                holder.mImageView.setLayoutParams(layoutparams);


                final String photo_b = item.photo_b;
                if (item.showtype == 4) {
                    holder.mTextView.setVisibility(View.GONE);
                } else {
                    holder.mTextView.setVisibility(View.VISIBLE);
                    holder.mTextView.setText(item.getTitle());
                }

                holder.mImageView.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
                holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (!"".equals(photo_b)) {
                    NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
                } else {
                    Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
                }

            } else if (t == 2) //更多頻道
            {
                // More-channel row for showtype 7; only the title is bound.
                if (view == null) {
                    MoreHolder holder;
                    view = inflater.inflate(R.layout.viewnews_list_more, viewGroup, false);

                    holder = new MoreHolder();
                    holder.mTextView = (TextView) view.findViewById(R.id.newsTitle);
                    view.setTag(holder);
                }


                MoreHolder holder = (MoreHolder) view.getTag();
                holder.mTextView.setText(item.getTitle());
            } else if (t == 5) //大圖
            {
                if (view == null) {
                    ViewHolder holder;
                    view = inflater.inflate(R.layout.viewnews_list_photo_title_not_padding, viewGroup, false);

                    holder = new ViewHolder();
                    holder.mTextView = (TextView) view.findViewById(R.id.newsTitle);
                    holder.mTimeView = (TextView) view.findViewById(R.id.newsTime);
                    holder.mImageView = (ImageView) view.findViewById(R.id.newsImage);
                    view.setTag(holder);
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.mImageView.setFocusable(false);
                holder.mTimeView.setVisibility(View.VISIBLE);
                holder.mTextView.setText(item.getTitle(true));

                holder.time = NewsApp.getTimeString2(item.viewtime);
                if (holder.time.equals("")) {
                    holder.mTimeView.setVisibility(View.GONE);
                    holder.mTimeView.setText("");
                } else
                    holder.mTimeView.setText(holder.time);

                final String photo_b = item.photo_b;

                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mImageView.setImageResource(R.drawable.news_notphoto);

                if (item.type.equals("history") || item.type.equals("collect")
                        || item.type.equals("more")|| item.type.equals("webview")
                ) {
                } else {
                    NewsApp.getLocalDB().history_readed_sync(item, holder.mTextView);
                }

                if (!"".equals(photo_b)) {
                    NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
                } else {
                    Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
                }

            } else if (t == 15)
            {
                // Showtype 9 rows pick their layout from the stored view type: an empty value or
                // "small" inflates the small layout, and any other value inflates the big one.
                if (!new SP(mContext).get_view_type().equals("") && !new SP(mContext).get_view_type().equals("small")) {
                    if (view == null) {
                        Type9Holder holder;
                        view = inflater.inflate(R.layout.viewnews_list_photo_type9_big, viewGroup, false);

                        holder = new Type9Holder();
                        holder.mTextView = (TextView) view.findViewById(R.id.newsTitle);
                        holder.mTimeView = (TextView) view.findViewById(R.id.newsTime);
                        holder.mImageView = (ImageView) view.findViewById(R.id.newsImage);
                        view.setTag(holder);
                    }
                } else if (view == null) {
                    Type9Holder holder;
                    view = inflater.inflate(R.layout.viewnews_list_photo_type9_small, viewGroup, false);

                    holder = new Type9Holder();
                    holder.mTextView = (TextView) view.findViewById(R.id.newsTitle);
                    holder.mTimeView = (TextView) view.findViewById(R.id.newsTime);
                    holder.mImageView = (ImageView) view.findViewById(R.id.newsImage);
                    view.setTag(holder);
                }

                // The remaining steps are shared by both layouts.
                Type9Holder holder = (Type9Holder) view.getTag();
                holder.mImageView.setFocusable(false);
                holder.mTimeView.setVisibility(View.VISIBLE);
                holder.mTextView.setText(item.getTitle(true));


                holder.time = NewsApp.getTimeString2(item.viewtime);
                if (holder.time.equals("")) {
                    holder.mTimeView.setVisibility(View.GONE);
                    holder.mTimeView.setText("");
                } else
                    holder.mTimeView.setText(holder.time);

                final String photo_b = item.photo_b;

                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mImageView.setImageResource(R.drawable.news_notphoto);

                LinearLayout.LayoutParams image_linParams;
                Log.e("asd", "title: " + item.getTitle(true));
                Log.e("asd", "plus.width: " + item.plus.width);
                Log.e("asd", "plus.height: " + item.plus.height);


                // The image size depends on whether the item gives a width and height for its
                // image, and on the stored view type.
                if (item.plus.height != 0 && item.plus.width != 0) {

                    if (new SP(mContext).get_view_type().equals("") || new SP(mContext).get_view_type().equals("small")) {
                        // The small layout gives the image 35% of the screen width and keeps the
                        // item's aspect ratio. For example, a width of 1080 gives 378, and a 640
                        // by 360 image then gives a height of 212.
                        int image_width = (int) (GlobalVar.widthPixels / 100.0 * 35);

                        double image_hight_double = (double) image_width / item.plus.width * item.plus.height;


                        int image_hight = (int) image_hight_double;

                        image_linParams = new LinearLayout.LayoutParams(image_width, image_hight);

                        holder.mImageView.setLayoutParams(image_linParams);
                        holder.mImageView.setBackgroundColor(Color.WHITE);


                    } else {
                        int image_width = GlobalVar.widthPixels;

                        double image_ratio = (double) image_width / item.plus.width;

                        double image_hight_double = image_ratio * item.plus.height;
                        int image_hight = (int) image_hight_double;


                        Log.d("asd", "image_width: " + image_width);
                        Log.d("asd", "image_hight: " + image_hight);


                        image_linParams = new LinearLayout.LayoutParams(image_width, image_hight);



                        holder.mImageView.setLayoutParams(image_linParams);
                    }
                } else {
                    // Without a known image size, a 400:250 shape at 35% width is used. For
                    // example, a width of 1080 gives 378 by 236.
                    int screen_width = GlobalVar.widthPixels;
                    int image_width = (int) (screen_width / 100.0 * 35);
                    double image_hight_double = image_width / 400.0 * 250.0;

                    image_linParams = new LinearLayout.LayoutParams(image_width, (int) image_hight_double);

                    holder.mImageView.setLayoutParams(image_linParams);
                    holder.mImageView.setBackgroundColor(Color.WHITE);

                }


                // The same four types skip history_readed_sync as in the other rows.
                if (item.type.equals("history") || item.type.equals("collect")
                        || item.type.equals("more")|| item.type.equals("webview")) {
                } else {
                    NewsApp.getLocalDB().history_readed_sync(item, holder.mTextView);
                }

                // A photo path makes the image visible in either layout.
                if (!"".equals(photo_b)) {
                    Log.e("asd", "photo_path: " + photo_b);
                    NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
                    holder.mImageView.setVisibility(View.VISIBLE);
                } else {
                    // Without a photo, the image stays visible only when the stored view type is
                    // exactly "small"; any other value, empty included, hides it.
                    if (new SP(mContext).get_view_type().equals("small"))
                        holder.mImageView.setVisibility(View.VISIBLE);
                    else
                        holder.mImageView.setVisibility(View.GONE);

                }

            } else if (t == 16)
            {
                // Showtype 13 rows always use the big type-9 layout, whatever the stored view
                // type.
                if (view == null) {
                    Type9Holder holder;
                    view = inflater.inflate(R.layout.viewnews_list_photo_type9_big, viewGroup, false);

                    holder = new Type9Holder();
                    holder.mTextView = (TextView) view.findViewById(R.id.newsTitle);
                    holder.mTimeView = (TextView) view.findViewById(R.id.newsTime);
                    holder.mImageView = (ImageView) view.findViewById(R.id.newsImage);
                    view.setTag(holder);
                }

                Type9Holder holder = (Type9Holder) view.getTag();
                holder.mImageView.setFocusable(false);
                holder.mTimeView.setVisibility(View.VISIBLE);
                holder.mTextView.setText(item.getTitle(true));


                holder.time = NewsApp.getTimeString2(item.viewtime);
                if (holder.time.equals("")) {
                    holder.mTimeView.setVisibility(View.GONE);
                    holder.mTimeView.setText("");
                } else
                    holder.mTimeView.setText(holder.time);

                final String photo_b = item.photo_b;

                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mImageView.setImageResource(R.drawable.news_notphoto);

                LinearLayout.LayoutParams image_linParams;
                Log.e("asd", "title: " + item.getTitle(true));
                Log.e("asd", "plus.width: " + item.plus.width);
                Log.e("asd", "plus.height: " + item.plus.height);


                // With a known image size, the image is scaled to the full screen width; otherwise
                // it keeps its inflated or earlier parameters.
                if (item.plus.height != 0 && item.plus.width != 0) {

                    int image_width = GlobalVar.widthPixels;
                    double image_ratio = (double) image_width / item.plus.width;

                    double image_hight_double = image_ratio * item.plus.height;
                    int image_hight = (int) image_hight_double;

                    Log.d("asd", "image_width: " + image_width);
                    Log.d("asd", "image_hight: " + image_hight);


                    image_linParams = new LinearLayout.LayoutParams(image_width, image_hight);



                    holder.mImageView.setLayoutParams(image_linParams);
                }


                if (item.type.equals("history") || item.type.equals("collect")
                        || item.type.equals("more")|| item.type.equals("webview")) {
                } else {
                    NewsApp.getLocalDB().history_readed_sync(item, holder.mTextView);
                }

                // The photo visibility rule is the same as for showtype 9.
                if (!"".equals(photo_b)) {
                    NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
                    holder.mImageView.setVisibility(View.VISIBLE);
                } else {
                    if (new SP(mContext).get_view_type().equals("small"))
                        holder.mImageView.setVisibility(View.VISIBLE);
                    else
                        holder.mImageView.setVisibility(View.GONE);

                }

            } else
            {
                // Default row for showtypes not mapped elsewhere.
                if (view == null) {
                    ViewHolder holder;
                    view = inflater.inflate(R.layout.viewnews_list_photo_title, viewGroup, false);

                    holder = new ViewHolder();
                    holder.mTextView = (TextView) view.findViewById(R.id.newsTitle);
                    holder.mTimeView = (TextView) view.findViewById(R.id.newsTime);
                    holder.mImageView = (ImageView) view.findViewById(R.id.newsImage);
                    holder.tv_Speech = (TextView) view.findViewById(R.id.tv_Speech);
                    holder.Space = (TextView) view.findViewById(R.id.Space);
                    view.setTag(holder);
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.mImageView.setFocusable(false);
                holder.mTimeView.setVisibility(View.VISIBLE);
                holder.mTextView.setText(item.getTitle(true));

                holder.time = NewsApp.getTimeString2(item.viewtime);//秒數=>時間格式
                if (holder.time.equals("")) {
                    holder.mTimeView.setVisibility(View.GONE);
                    holder.mTimeView.setText("");
                } else
                    holder.mTimeView.setText(holder.time);

                final String photo_b = item.photo_b;

                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mImageView.setImageResource(R.drawable.news_notphoto);

                // The speech label and spacer are hidden on every bind, whatever key update_ui
                // stored.
                holder.tv_Speech.setVisibility(View.GONE);
                holder.Space.setVisibility(View.GONE);


                if (item.type.equals("history") || item.type.equals("collect")
                        || item.type.equals("more") || item.type.equals("webview")
                 ) {
                } else {
                    NewsApp.getLocalDB().history_readed_sync(item, holder.mTextView);
                }

                if (!"".equals(photo_b)) {
                    Log.e("asd", "photo_path: " + photo_b);
                    NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
                } else {
                    Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
                }

            }
        }
        return view;
    }

    /**
     * Stores the key and rebinds the visible rows. Positions and row count stay the same.
     */
    public void update_ui(String main_key) {
        this.main_key = main_key;
        notifyDataSetChanged();
    }

    /**
     * Clears the stored key by passing the empty string.
     */
    protected void stop_Speech() {
        update_ui("");
    }

    /**
     * Stores the key through update_ui, which also triggers a rebind.
     */
    protected void start_Speech(String main_key) {
        update_ui(main_key);
    }

    /**
     * Shared binder for grid cells and video rows. The holder must have mImageView, mTimeView,
     * mTextView and mImagePlay set, since each is used below.
     */
    void SetViewHolder(ViewHolder viewHolder, listItem item) {
        viewHolder.mImageView.setFocusable(false);
        viewHolder.mTimeView.setVisibility(View.VISIBLE);
        viewHolder.mTextView.setText(item.getTitle(true));
        // An empty formatted time hides the time view, as in the inline branches.
        viewHolder.time = NewsApp.getTimeString2(item.viewtime);
        if (viewHolder.time.equals("")) {
            viewHolder.mTimeView.setVisibility(View.GONE);
            viewHolder.mTimeView.setText("");
        } else
            viewHolder.mTimeView.setText(viewHolder.time);

        // The play icon is always made visible, so any row bound here shows it.
        final String photo_b = item.photo_b;
        viewHolder.mImagePlay.setVisibility(View.VISIBLE);
        viewHolder.mImageView.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(R.drawable.news_notphoto).into(viewHolder.mImageView);

        // The same four types skip history_readed_sync.
        if (item.type.equals("history") || item.type.equals("collect")
                || item.type.equals("more") || item.type.equals("webview")) {
        } else {
            NewsApp.getLocalDB().history_readed_sync(item, viewHolder.mTextView);
        }

        // Real photos are cropped to fill the cell, while the placeholder is fitted whole.
        if (!"".equals(photo_b)) {
            viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            NewsApp.ImageLoader(mContext, item.photo_b, viewHolder.mImageView);
        } else {
            viewHolder.mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(mContext).load(R.drawable.news_notphoto).into(viewHolder.mImageView);
        }
    }

    /**
     * Holder for the photo pager row. Its adapter and touch handler are tied to the box that first
     * inflated the view.
     */
    static class BigPhotoHolder {
        FixedViewPager mFixedViewPager;
        PhotoAdapter mPhotoAdapter;
        PageClickTouch mPageClickTouch;
        CirclePageIndicator mCirclePageIndicator;
    }

    /**
     * Holder for the flip carousel. It keeps the FlipAdapter and FilpEvent for as long as the view
     * is recycled.
     */
    static class FlipHolder {
        FlipView mFlipView;
        TextView mEmptyView;
        FilpEvent mFilpEvent;
        FlipAdapter mFlipAdapter;
        FlipViewIndicator mFlipViewIndicator;
    }

    /**
     * g1 and g2 are the two grid cells; mViewHolder binds g1 and nViewHolder binds g2.
     */
    static class GridHolder {
        View g1;
        View g2;
        ViewHolder mViewHolder;
        ViewHolder nViewHolder;
    }

    /**
     * Kept on each cached ad view together with the request and sizes used to load it.
     */
    static class AdViewHolder {
        LinearLayout mLinearLayout;
        AdManagerAdRequest mRequest;
        AdSize[] sizes;
    }

    /**
     * Holder for showtype 10 to 12 video rows, including the container that receives the divider.
     */
    static class VideoHolder {
        ImageView mImg;
        ImageView play_imageview;
        TextView mBody;
        TextView mTime;
        LinearLayout add_layout;

    }

    /**
     * Holder for the horizontal video strip.
     */
    static class ScrollHolder {
        RelativeLayout Scroll_layout;
        TextView title_textview;
        TextView count_textview;
        RecyclerView recyclerview;
    }

    /**
     * Holder for the full-width photo and photo bar rows.
     */
    static class PhotoHolder {
        ImageView mImageView;
        TextView mTextView;
    }

    static class PhotoVHolder {
        LinearLayout mLinearLayout;
        ImageView mImageView;
        TextView mTextView;
    }


    /**
     * Used for both the box title row and the more-channel row.
     */
    static class MoreHolder {
        TextView mTextView;
    }

    /**
     * Holder for the pagelist banner and its indicator layout.
     */
    static class Rv_bannerHolder {
        RecyclerViewBanner2 rv_banner;
        LinearLayout indicator;
    }

    /**
     * One banner slide, built from the item's photo_b, title and showtype.
     */
    public class RvBanner {
        String banner;
        String title;
        public int showtype;
    }

    /**
     * Shared by several layouts; each layout fills only the views it contains.
     */
    static class ViewHolder {
        TextView mTextView;
        TextView mTimeView;

        TextView tv_Speech;
        TextView Space;
        ImageView mImageView;
        ImageView mImagePlay;
        ImageView mImageLive;

        /**
         * The formatted time from the last bind; empty when the time view is hidden.
         */
        String time;
    }

    /**
     * Holder for the showtype 9 and 13 layouts.
     */
    static class Type9Holder {
        TextView mTextView;
        TextView mTimeView;

        ImageView mImageView;
        LinearLayout mLinearLayout;
        String time;
    }

    /**
     * Truncates toward zero. For example, 1 dp at a density of 2.625 gives 2 pixels.
     */
    private int dptopx(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Handed to each ScrollAdapter as the video strip's callback.
     */
    OnVideoItemClick videoClick = new OnVideoItemClick() {
        @Override
        public void toList(String videoUrl, String boxTitle) {
            // Opens the list screen for the strip; callers pass the URL and the box title.
            Intent intent = new Intent(mContext, List_Activity.class);
            intent.putExtra("click_title", click_title);
            intent.putExtra("targetURL", videoUrl);
            intent.putExtra("CateName", title[0]);
            intent.putExtra("ChannelName", title[0]);
            intent.putExtra("t1", title[1]);
            intent.putExtra("t2", title[2]);
            intent.putExtra("t3", boxTitle);
            intent.putExtra("PageTitle", title[0]);
            mContext.startActivity(intent);
        }

        @Override
        public void toWeb(String videoUrl, String boxTitle) {
            // The URL is passed through Uri.parse and back to a string, as in the other web
            // openings.
            Uri uri = Uri.parse(videoUrl);
            Intent intent = new Intent(mContext, ContentWebview.class);
            intent.putExtra("click_title", click_title);
            intent.putExtra("targetURL", uri.toString());
            intent.putExtra("CateName", title[0]);
            intent.putExtra("ChannelName", title[0]);
            intent.putExtra("t1", title[1]);
            intent.putExtra("t2", title[2]);
            intent.putExtra("t3", boxTitle);
            intent.putExtra("PageTitle", title[0]);
            mContext.startActivity(intent);
        }

        @Override
        public void toShare(int listIndex, int videoIndex)
        {
        }

        @Override
        public void toConten(int listIndex, int videoIndex) {
        }

        // Reports the click, then opens ContentPage on the given list at index id.
        @Override
        public void toConten(Itemlist mItemlist, int id, String boxTitle) {

            // The same reporting call is used for banner and flip clicks.
            NewsApp.send_click(mContext, title[2], "首頁", boxTitle, "點擊");

            Intent intent = new Intent(mContext, ContentPage.class);
            intent.putExtra("click_title", click_title);
            intent.putExtra("ContentList", json.SerializeObject(mItemlist));
            intent.putExtra("ContentNo", id);
            intent.putExtra("ChannelName", title[0]);
            intent.putExtra("PageTitle", title[0]);
            intent.putExtra("t1", title[1]);
            intent.putExtra("t2", title[2]);
            intent.putExtra("t3", boxTitle);

            intent.putExtra("typeid",title[3]);
            mContext.startActivity(intent);


        }
    };

    /**
     * Listens to a photo pager, telling taps from drags by horizontal movement.
     */
    private class PageClickTouch implements View.OnClickListener, View.OnTouchListener {
        /**
         * Set on the first move after a down and cleared on up, so x1 is reset once per gesture.
         */
        boolean FirstDown = false;
        FixedViewPager vp;
        PhotoAdapter pa;
        /**
         * Start x of the gesture: the down point, then the first move point.
         */
        float x1;
        /**
         * The page shown when the gesture started; the swipe target is computed from it.
         */
        int idx;
        String boxTitle;

        public PageClickTouch(FixedViewPager _vp, PhotoAdapter _pa, String _boxTitle) {
            vp = _vp;
            pa = _pa;
            boxTitle = _boxTitle;
        }

        @Override
        public void onClick(View view) {
            int p = vp.getCurrentItem();
            onClick(p);
        }

        /**
         * Opens the intent the photo adapter gives for page p, adding the title extras.
         */
        public void onClick(int p) {
            Intent intent = pa.getIntent(p);
            // A null intent from the adapter means the page opens nothing.
            if (intent == null)
                return;

            intent.putExtra("CateName", title[0]);
            intent.putExtra("ChannelName", title[0]);
            intent.putExtra("t1", title[1]);
            intent.putExtra("t2", title[2]);
            intent.putExtra("t3", boxTitle);
            intent.putExtra("PageTitle", title[0]);
            mContext.startActivity(intent);

        }

        /**
         * Always returns false, so the pager still receives every event for its own handling.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            float x;
            float dx;
            switch (action) {
                // Records the start and blocks ancestors from taking the gesture while the finger
                // is down.
                case MotionEvent.ACTION_DOWN:
                    x1 = motionEvent.getX();
                    idx = vp.getCurrentItem();
                    vp.onTouch(true);
                    Log.d("fb:click", String.format("down: x=%f, idx=%d", x1, idx));
                    // Called on the pager itself, so its ancestors stop intercepting until the up
                    // event clears it.
                    vp.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the first move of a gesture updates x1; later moves are ignored.
                    if (FirstDown)
                        break;
                    x1 = motionEvent.getX();
                    FirstDown = true;
                    vp.onTouch(true);
                    Log.d("fb:click", String.format("move: x=%f, idx=%d", x1, idx));
                    break;
                // Clears the move flag for the next gesture, then picks a swipe or a tap.
                case MotionEvent.ACTION_UP:
                    FirstDown = false;
                    x = motionEvent.getX();
                    dx = x - x1;
                    // Movement over 10 pixels counts as a swipe.
                    if (Math.abs(dx) > 10.0f) {
                        int idx2 = vp.getCurrentItem();
                        // A right drag (positive dx) goes back one page, and a left drag goes
                        // forward one. For example, from page 2, dx of -40 gives page 3, and the
                        // result is clamped to between 0 and count - 1.
                        idx += dx > 0.0f ? -1 : 1;
                        if (idx < 0)
                            idx = 0;
                        if (idx >= pa.getCount())
                            idx = pa.getCount() - 1;
                        Log.d("fb:click", String.format(title[0] + ", next: x=%f, dx=%f, idx=%d, idx2=%d", x, dx, idx, idx2));
                        vp.setCurrentItem(idx, true);
                    } else {
                        // A tap opens the page shown now, which can differ from idx if the pager
                        // moved during the gesture.
                        idx = vp.getCurrentItem();
                        onClick(idx);
                        Log.d("fb:click", String.format("click: x=%f, dx=%f, idx=%d", x, dx, idx));
                    }
                    vp.onTouch(false);
                    vp.requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returning false lets the pager still process the touch itself.
            return false;
        }
    }


    /**
     * Click listener for the two cells of a grid row, built with that row's position.
     */
    private class GridClick implements View.OnClickListener {
        int pos;

        public GridClick(int p) {
            pos = p;
        }

        @Override
        public void onClick(View view) {
            // A negative position means the listener belongs to no row.
            if (pos < 0)
                return;
            Integer vid = view.getId();
            String name = view.getResources().getResourceName(vid);
            Log.d("fb:clickid", String.format("Id=%d, name=%s", vid, name));

            // The row is read again at click time, so its indices match P as it is now.
            boxlistitem m = getItem(pos);
            int idx = -1;

            int id = view.getId();
            // The clicked cell's id picks which item index to use; a cell with index -1 does
            // nothing.
            if (id == R.id.grid_video1) {
                if (m.itemIndex >= 0)
                    idx = m.itemIndex;
            } else if (id == R.id.grid_video2) {
                if (m.itemIndex2 >= 0)
                    idx = m.itemIndex2;
            }

            if (idx < 0)
                return;

            listItem entry = P.boxs[m.boxIndex].items[idx];
            String boxTitle = P.boxs[m.boxIndex].title;

            // Only web, inside-ad and youtube types open ContentWebview, and only mp4, m3u8 and
            // rtsp open VideoFullPage; other types ignore the click.
            switch (entry.type) {
                case "webview":
                case "insidead":
                case "youtube":
                    showWebView(entry, boxTitle);
                    break;
                case "mp4":
                case "m3u8":
                case "rtsp":
                    showVideoView(entry, boxTitle);
                    break;
            }
        }

        /**
         * Opens full-screen video with the item's content as the URL and the title extras.
         */
        void showVideoView(listItem entry, String boxTitle) {
            Uri uri = Uri.parse(entry.content);
            Intent intent = new Intent(mContext, VideoFullPage.class);
            intent.putExtra("targetURL", uri.toString());
            intent.putExtra("t1", title[1]);
            intent.putExtra("t2", title[2]);
            intent.putExtra("t3", boxTitle);
            intent.putExtra("PageTitle", title[0]);
            intent.putExtra("ChannelName", title[0]);
            mContext.startActivity(intent);
        }

        /**
         * Opens ContentWebview with the item's type and title, as for inside ads elsewhere.
         */
        void showWebView(listItem entry, String boxTitle) {
            Uri uri = Uri.parse(entry.content);
            Intent intent = new Intent(mContext, ContentWebview.class);
            intent.putExtra("targetURL", uri.toString());
            intent.putExtra("t1", title[1]);
            intent.putExtra("t2", title[2]);
            intent.putExtra("t3", boxTitle);
            intent.putExtra("PageTitle", title[0]);
            intent.putExtra("ChannelName", title[0]);
            intent.putExtra("type", entry.type);
            intent.putExtra("item_title",entry.title);
            mContext.startActivity(intent);
        }

    }

    /**
     * Drives one flip carousel: it auto-advances through a Handler, pauses while touched, keeps
     * the indicator in step, and jumps across the wrap-around pages.
     */
    public class FilpEvent implements
            FlipView.OnFlipListener,
            FlipView.OnOverFlipListener,
            View.OnTouchListener,
            View.OnClickListener,
            FlipView.FlipViewEvent,Runnable {
        FlipView flipView;
        FlipAdapter flipAdapter;
        FlipViewIndicator flipViewIndicator;
        /**
         * Set by Resume and cleared by Paused. It starts false, so run never flips before the
         * first Resume.
         */
        private boolean onattwindow = false;

        float x1, y1;
        /**
         * Seconds between automatic flips.
         */
        private int runTime = 5;

        String boxTitle;
        /**
         * run reads the view through this weak reference; a cleared reference throws inside run's
         * try and the step is skipped.
         */
        private WeakReference<FlipView> mFlipView;
        private Handler theHandler;

        /**
         * True while a finger is down. stop sets it and start clears it.
         */
        boolean ontouch = false;

        /**
         * Handler is created on the calling thread, so the FilpEvent must be built on the main
         * thread for run to flip views. The constructor also hooks up the indicator and registers
         * this object for pause and resume.
         */
        public FilpEvent(FlipView _flipView, FlipAdapter _flipAdapter, FlipViewIndicator _flipViewIndicator, String _boxTitle) {
            flipView = _flipView;
            flipAdapter = _flipAdapter;
            flipViewIndicator = _flipViewIndicator;
            boxTitle = _boxTitle;
            mFlipView = new WeakReference<>(_flipView);
            theHandler = new Handler();
            setViewPager();
            flipView.setFlipViewEvent(this);
        }

        /**
         * Clears the flag and drops any pending step, which ends the run loop until start or
         * Resume posts again.
         */
        @Override
        public void Paused() {
            onattwindow = false;
            theHandler.removeCallbacks(this);
            Log.d("FlipView", String.format("Paused: %s, %s, %s",
                    title[1], title[2], boxTitle));
        }

        /**
         * Marks the view as on a window and restarts the timer, so the first flip comes runTime
         * seconds later.
         */
        @Override
        public void Resume() {
            onattwindow = true;
            start();
            Log.d("FlipView", String.format("Resume: %s, %s, %s",
                    title[1], title[2], boxTitle));
        }

        @Override
        public void onClick(View view) {
            onClick();
        }

        @Override
        public void run() {
            try {
                if (!ontouch && onattwindow) {
                    FlipView cview = mFlipView.get();
                    // Advances one page every runTime seconds while the carousel is on a window and
                    // no touch is in progress.
                    // Exceptions are swallowed so a cleared reference or a failed flip does not
                    // end the loop. The runnable reposts itself until stop or Paused removes it.
                    cview.smoothFlipTo(cview.getCurrentPage() + 1);
                }
            } catch (Exception e) {
            }
            theHandler.postDelayed(this, runTime * 1000);
        }

        /**
         * Removing first keeps only one pending post, so repeated start calls do not speed up the
         * carousel.
         */
        public void start() {
            ontouch = false;
            // Without this removal, each bind's call to start would add another pending runnable.
            theHandler.removeCallbacks(this);
            theHandler.postDelayed(this, runTime * 1000);
        }

        /**
         * Also used by onTouch, so the carousel stays still from down until up.
         */
        public void stop() {
            ontouch = true;
            theHandler.removeCallbacks(this);
        }

        /**
         * The indicator sees the adapter count minus the two wrap-around pages. For example, 6
         * pages give 4 dots.
         */
        void setViewPager() {
            flipViewIndicator.setViewPager(new FlipViewIndicator.ViewPagerLike() {
                @Override
                public int getCurrentItem() {
                    return flipAdapter.getCount() - 2;
                }

                @Override
                public int getCount() {
                    return flipAdapter.getCount() - 2;
                }
            });
        }

        public void onClick() {
            int p = flipView.getCurrentPage();
            onClick(p);
        }

        /**
         * Reports the click first, then opens whatever the flip adapter gives for page p, with the
         * title extras and typeid.
         */
        public void onClick(int p) {
            NewsApp.send_click(mContext, title[2], "首頁", boxTitle, "點擊");
            Intent intent = flipAdapter.getIntent(p);
            // A null intent means only the click is reported.
            if (intent == null)
                return;

            intent.putExtra("click_title", click_title);
            intent.putExtra("CateName", title[0]);
            intent.putExtra("ChannelName", title[0]);
            intent.putExtra("t1", title[1]);
            intent.putExtra("t2", title[2]);
            intent.putExtra("t3", boxTitle);
            intent.putExtra("PageTitle", title[0]);
            intent.putExtra("typeid",title[3]);
            mContext.startActivity(intent);

        }

        @Override
        public void onFlippedToPage(FlipView v, int position, long id) {
            // the first and last pages are wrap-around copies
            if (position == 0) {
                // With six pages, numbered 0 to 5: landing on 0 jumps to 4, landing on 5 jumps to
                // 1, and landing on 3 selects dot 2.
                v.flipTo(v.getPageCount() - 2);
            } else if (position == (v.getPageCount() - 1)) {
                v.flipTo(1);
            } else {
                // Shifting by one maps real pages 1 to count - 2 onto dots 0 to count - 3.
                flipViewIndicator.setPageSelected(position - 1);
            }
        }

        @Override
        public void onOverFlip(final FlipView v, OverFlipMode mode,
                               boolean overFlippingPrevious,
                               float overFlipDistance,
                               float flipDistancePerPage) {
            Log.i("overflip", "overFlipDistance = " + overFlipDistance);
        }


        /**
         * Walks up from the view's parent, skipping that first parent, and asks each further
         * ancestor not to intercept touches. It stops after reaching a parent whose class name is
         * exactly "android.support.v4.view.ViewPager", or at the root.
         */
        void eachParens(View obj_view) {
            ViewParent p = obj_view.getParent();

            int i = 0;
            String s;
            while (p != null) {
                s = p.getClass().getName();

                // With i at 0 the loop is at the direct parent, which gets no request.
                if (i >= 1) {
                    p.requestDisallowInterceptTouchEvent(true);
                    // Only this exact class name ends the walk; that ancestor still receives the
                    // request first.
                    if (s.equals("android.support.v4.view.ViewPager")) {
                        break;
                    }
                }
                p = p.getParent();
                i += 1;
            }
        }

        /**
         * Always returns false, so FlipView still handles the gesture itself.
         */
        @Override
        public boolean onTouch(View obj_view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    x1 = motionEvent.getX();
                    y1 = motionEvent.getY();
                    // Down and move both block ancestor interception and hold the timer, so a drag
                    // in progress is never interrupted by an automatic flip.
                    eachParens(obj_view);
                    ontouch = true;
                    stop();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    x1 = motionEvent.getX();
                    y1 = motionEvent.getY();
                    eachParens(obj_view);
                    ontouch = true;

                    stop();
                    break;
                // Releasing the finger clears the touch flag and schedules the next flip runTime
                // seconds later.
                case MotionEvent.ACTION_UP:

                    ontouch = false;
                    start();
                    break;
            }
            // Not consuming the event lets FlipView run its own flip handling.
            return false;
        }

    }
}
