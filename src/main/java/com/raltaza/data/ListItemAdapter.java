/*
 * Binds an Itemlist of news entries to an Android list view and turns a tapped row into an Intent.
 * getItemViewType maps each item's showtype (and, for showtype 8, its type string) to a row layout
 * number, unless setShowTypeOnly forces one number for every row. getView then inflates or
 * recycles that layout through a holder, fills title, time and image through Glide and NewsApp
 * helpers, and for ad rows builds Ad Manager banners that are cached by position. getIntent picks
 * a target screen from the item's type string, and passes the serialized list and the tapped
 * position to article pages. Ad rows read the Activity given to setActivity.
 */
package com.raltaza.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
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
import com.raltaza.tools.json;

import java.util.HashMap;

import tools.SP;

import tw.com.rensavan.ltn.util.PrefConstant;

/**
 * Row layout numbers run 0 to 10 from the item data, and getViewTypeCount reports 13 slots, so a
 * value forced through setShowTypeOnly must stay below 13 for ListView's recycler to accept it.
 */
public class ListItemAdapter extends BaseAdapter {
    Context mContext;
    Activity mActivity;
    protected Itemlist itemList;
    protected LayoutInflater inflater;
    /**
     * Holds ad rows (type 7) keyed by list position, so each ad position builds and requests its
     * banner once and gets the same View back on later binds.
     */
    HashMap<Integer, View> viewHashMap = new HashMap<>();
    /**
     * Screen width in pixels, read once in the constructor; it sizes the full-width images of
     * types 1, 4 and 10.
     */
    int width = 0;
    /**
     * "1" makes types 0, 3, 5 and 6 format times with getTimeString2; any other value uses
     * getTimeString. Types 9 and 10 always use getTimeString2.
     */
    String time_type = "0";
    int direction = -1;
    /**
     * -1 means no override; any value from 0 up replaces the per-item mapping in getItemViewType,
     * ad rows included.
     */
    int showtype = -1;

    /**
     * The Context is kept for inflating, Glide and starting screens; getIntent casts it to
     * Activity for "webview" items, so it has to be one when those rows are tapped.
     */
    public ListItemAdapter(Context context, Itemlist _l, String time_type) {

        Log.d("asd", "_l: " + _l.list.size());
        mContext = context;
        inflater = LayoutInflater.from(context);
        itemList = _l;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;

        this.time_type = time_type;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    String[] title;

    /**
     * Stored array is handed to NewsApp.insideadimpression for "insidead" rows in getView and
     * "market" rows in getIntent; it stays null until this is called.
     */
    public void setTitles(String[] inputtitle) {
        title = inputtitle;
    }

    /**
     * Normalizes any input to 0, 1 or -1: for example 5 and -3 both become -1.
     */
    public void SetScrollDirection(int direction) {
        if (direction == 0) {
            this.direction = 0;
        } else if (direction == 1) {
            this.direction = 1;
        } else {
            this.direction = -1;
        }
    }

    /**
     * Chooses the destination from item.type. "webview" opens the URL in a Chrome Custom Tab right
     * away and returns null, so callers must check for null before starting the result. Video
     * types go to the full-screen player, "more" goes to MorePage with the item itself serialized,
     * and every other type goes to ContentPage with the whole list plus this position.
     */
    public Intent getIntent(int position) {
        listItem item = this.getItem(position);
        Log.d("asd", "getIntent: " + item.type);
        // item.type is dereferenced without a null check, so every item must carry a type string.
        if (item.type.equals("webview")) {
            ChromeCustomTabsHelper.openUrlWithChromeCustomTabs(((Activity) mContext), item.content);
            return null;
        } else if (item.type.equals("insidead")) {
            Uri uri = Uri.parse(item.content);
            Intent intent = new Intent(mContext, ContentWebview.class);
            intent.putExtra("targetURL", uri.toString());
            intent.putExtra("type", item.type);
            intent.putExtra("item_title", item.title);
            return intent;
        } else if (item.type.equals("m3u8") || item.type.equals("rtsp") || item.type.equals("mp4")) {
            Uri uri = Uri.parse(item.content);
            Log.d("asd", "uri: " + uri);
            Intent intent = new Intent(mContext, VideoFullPage.class);
            intent.putExtra("targetURL", uri.toString());
            return intent;
        } else if (item.type.equals("more")) {
            Intent i = new Intent(mContext, MorePage.class);
            i.putExtra("CateItem", json.SerializeObject(item));
            return i;
        } else if (item.type.equals("market")) {
            // "market" rows record an impression on tap here as well as on each bind in getView,
            // then open like a normal article.
            NewsApp.insideadimpression(mContext, title, item.auther);
            Intent intent = new Intent(mContext, ContentPage.class);
            intent.putExtra("ContentList", this.getDataNotMore());
            intent.putExtra("ContentNo", position);
            return intent;
        } else {
            Intent intent = new Intent(mContext, ContentPage.class);
            intent.putExtra("ContentList", this.getDataNotMore());
            intent.putExtra("ContentNo", position);
            return intent;
        }
    }

    public void setShowTypeOnly(int showtype) {
        this.showtype = showtype;
    }

    /**
     * Example: an item with showtype 8 and type "vmfive" gives 8, while showtype 8 with "dfp" or
     * any other type gives 7. Showtypes 2 and 4 both give 1, and the photo layout tells them apart
     * later. Showtypes 10, 11 and 12 share 10. Any showtype not listed, such as 0 or 1, falls back
     * to 0.
     */
    public int getItemViewType(int position) {
        listItem item = this.getItem(position);
        int type;
        if (showtype > -1) {
            return showtype;
        } else if (item.showtype == 8) {
            if (item.type.equals("dfp")) {
                type = 7;
            } else if (item.type.equals("vmfive")) {
                type = 8;
            } else {
                type = 7;
            }
        } else if (item.showtype == 7) {
            type = 2;
        } else if (item.showtype == 6) {
            type = 3;
        } else if (item.showtype == 2) {
            type = 1;
        } else if (item.showtype == 4) {
            type = 1;
        } else if (item.showtype == 5) {
            type = 6;
        } else if (item.showtype == 3) {
            type = 4;
        } else if (item.showtype == 9) {
            type = 9;
        } else if (item.showtype == 10 || item.showtype == 11 || item.showtype == 12) {
            type = 10;
        } else {
            type = 0;
        }


        return type;
    }

    /**
     * Each branch follows one pattern: inflate and tag a holder on the first bind, reuse the tag
     * on a recycled view, then reset every visibility and image the branch touches. The reset
     * matters because a recycled view still shows the previous row's state. All rows of one type
     * must share a holder class, since the tag is cast without a check.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        listItem item = this.getItem(position);
        // Rewrites the item in place, so later serialization in getIntent also carries the https
        // form. String.replace changes every "http:" in the string, and photo_b must not be null.
        item.photo_b = item.photo_b.replace("http:", "https:");
        View v = null;
        // These impression calls run on every bind, so scrolling a row off screen and back reports
        // it again.
        if (item.type.equals("insidead")) {
            NewsApp.insideadimpression(mContext, title, item.fbshared);
        }
        if (item.type.equals("market")) {
            NewsApp.insideadimpression(mContext, new String[]{"market"}, item.auther);
        }
        int type = this.getItemViewType(position);

        // the plain title layout also serves every type without a layout of its own
        if (type == 0 || type > 10) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.viewnews_list_photo_title, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.newsTitle);
                holder.mTimeView = (TextView) convertView.findViewById(R.id.newsTime);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.newsImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mImageView.setFocusable(false);
            // Reset to VISIBLE first because a recycled row may have had its time hidden by an
            // earlier item with an empty time.
            holder.mTimeView.setVisibility(View.VISIBLE);
            holder.mTextView.setText(item.title);
            if (time_type.equals("1")) {
                holder.time = NewsApp.getTimeString2(item.viewtime);
            } else {
                holder.time = NewsApp.getTimeString(item.viewtime);
            }

            if (holder.time.equals("")) {
                holder.mTimeView.setVisibility(View.GONE);
                holder.mTimeView.setText("");
            } else {
                holder.mTimeView.setText(holder.time);
            }
            String photo_path = item.photo_b;

            holder.mImageView.setVisibility(View.VISIBLE);
            // The placeholder is loaded before the real image so a recycled ImageView does not
            // keep showing the previous row's picture while the new one loads.
            Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);

            // Skipped for items whose type is "history", "collect", "more" or "webview"; every
            // other item hands its title view to the local database helper.
            if (!item.type.equals("history") && !item.type.equals("collect") && !item.type.equals("more") && !item.type.equals("webview")) {
                NewsApp.getLocalDB().history_readed_sync(item, holder.mTextView);
            }

            Log.e("asdasdasd", "photo_path: " + photo_path);
            if (!photo_path.equals("")) {
                NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
            } else {
                Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
            }
            v = convertView;
        } else if (type == 1) {
            PhotoHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.viewnews_list_photo, parent, false);
                holder = new PhotoHolder();
                holder.mImageView = (ImageView) convertView.findViewById(R.id.newsImage);
                holder.mTextView = (TextView) convertView.findViewById(R.id.newsTitle);
                convertView.setTag(holder);
            } else {
                holder = (PhotoHolder) convertView.getTag();
            }

            holder.mImageView.setFocusable(false);
            ViewGroup.LayoutParams pa = holder.mImageView.getLayoutParams();
            pa.width = width;
            // Keeps a 681:425 aspect ratio. Multiplying before dividing keeps integer precision:
            // width 1080 gives 1080 * 425 / 681 = 674.
            pa.height = width * 425 / 681;
            holder.mImageView.setLayoutParams(pa);
            String photo_path = item.photo_b;

            if (item.showtype == 4) {
                holder.mTextView.setVisibility(View.GONE);
            } else {
                holder.mTextView.setVisibility(View.VISIBLE);
                holder.mTextView.setText(item.getTitle());
            }

            holder.mImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
            holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!photo_path.equals("")) {
                NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
            } else {
                Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
            }


            v = convertView;
        } else if (type == 2) {
            MoreHolder holder = null;
            if (convertView == null) {
                holder = new MoreHolder();
                convertView = inflater.inflate(R.layout.viewnews_list_more, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.newsTitle);
                convertView.setTag(holder);
            } else {
                holder = (MoreHolder) convertView.getTag();
            }

            holder.mTextView.setText(item.getTitle());
            v = convertView;
        } else if (type == 3) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.viewnews_list_photo_v3, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.newsTitle);
                holder.mTimeView = (TextView) convertView.findViewById(R.id.newsTime);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.newsImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mImageView.setFocusable(false);
            holder.mTimeView.setVisibility(View.VISIBLE);
            holder.mTextView.setText(item.getTitle(true));
            if (time_type.equals("1")) {
                holder.time = NewsApp.getTimeString2(item.viewtime);
            } else {
                holder.time = NewsApp.getTimeString(item.viewtime);
            }

            if (holder.time.equals("")) {
                holder.mTimeView.setVisibility(View.GONE);
                holder.mTimeView.setText("");
            } else {
                holder.mTimeView.setText(holder.time);
            }
            String photo_path = item.photo_b;

            holder.mImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);

            if (!item.type.equals("history") && !item.type.equals("collect") && !item.type.equals("more") && !item.type.equals("webview")) {
                NewsApp.getLocalDB().history_readed_sync(item, holder.mTextView);
            }

            if (!photo_path.equals("")) {
                NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
            } else {
                Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
            }
            v = convertView;
        } else if (type == 4) {
            PhotoHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.viewnews_list_photo_bar, parent, false);
                holder = new PhotoHolder();
                holder.mImageView = (ImageView) convertView.findViewById(R.id.newsImage);
                holder.mTextView = (TextView) convertView.findViewById(R.id.newsTitle);
                convertView.setTag(holder);
            } else {
                holder = (PhotoHolder) convertView.getTag();
            }

            holder.mImageView.setFocusable(false);
            ViewGroup.LayoutParams pa = holder.mImageView.getLayoutParams();
            pa.width = width;
            pa.height = width * 425 / 681;
            holder.mImageView.setLayoutParams(pa);
            String photo_path = item.photo_b;

            holder.mTextView.setText(item.getTitle());
            holder.mImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
            holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!photo_path.equals("")) {
                NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
            } else {
                Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
            }
            v = convertView;
        } else if (type == 5) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                //TextView
                convertView = inflater.inflate(R.layout.viewnews_list_photo_title_not_padding, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.newsTitle);
                holder.mTimeView = (TextView) convertView.findViewById(R.id.newsTime);
                //ImageView
                holder.mImageView = (ImageView) convertView.findViewById(R.id.newsImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mImageView.setFocusable(false);
            holder.mTimeView.setVisibility(View.VISIBLE);
            holder.mTextView.setText(item.getTitle(true));
            if (time_type.equals("1")) {
                holder.time = NewsApp.getTimeString2(item.viewtime);
            } else {
                holder.time = NewsApp.getTimeString(item.viewtime);
            }

            if (holder.time.equals("")) {
                holder.mTimeView.setVisibility(View.GONE);
                holder.mTimeView.setText("");
            } else {
                holder.mTimeView.setText(holder.time);
            }
            String photo_path = item.photo_b;

            holder.mImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);

            if (!item.type.equals("history") && !item.type.equals("collect") && !item.type.equals("more") && !item.type.equals("webview")) {
                NewsApp.getLocalDB().history_readed_sync(item, holder.mTextView);
            }

            if (!photo_path.equals("")) {
                NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
            } else {
                Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
            }
            v = convertView;
        } else if (type == 6) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.viewnews_list_video, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.newsTitle);
                holder.mTimeView = (TextView) convertView.findViewById(R.id.newsTime);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.newsImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mImageView.setFocusable(false);
            holder.mTimeView.setVisibility(View.VISIBLE);
            holder.mTextView.setText(item.getTitle(true));
            if (time_type.equals("1")) {
                holder.time = NewsApp.getTimeString2(item.viewtime);
            } else {
                holder.time = NewsApp.getTimeString(item.viewtime);
            }

            if (holder.time.equals("")) {
                holder.mTimeView.setVisibility(View.GONE);
                holder.mTimeView.setText("");
            } else {
                holder.mTimeView.setText(holder.time);
            }
            String photo_path = item.photo_b;

            holder.mImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);

            if (!item.type.equals("history") && !item.type.equals("collect") && !item.type.equals("more") && !item.type.equals("webview")) {
                NewsApp.getLocalDB().history_readed_sync(item, holder.mTextView);
            }

            if (!photo_path.equals("")) {
                if (item.plus.height != 0 && item.plus.width != 0) {
                    // Scales the source aspect ratio to the screen width in double arithmetic. For
                    // example, width 640 and height 360 on a 1080-pixel screen give 1080 / 640 *
                    // 360 = 607.5, truncated to 607. The zero check above prevents a division by
                    // zero.
                    int image_hight = (int) ((((double) GlobalVar.widthPixels) / item.plus.width) * item.plus.height);
                    holder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(GlobalVar.widthPixels, image_hight));
                }
                holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
            } else {
                // With no photo URL nothing is loaded, so the placeholder from above stays and is
                // fitted whole.
                holder.mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            v = convertView;
        } else if (type == 7) {
            if (viewHashMap.get(position) == null) {
                final AdViewHolder holder = new AdViewHolder();
                // dfpShowItem takes the container id in the ad layout and item.content; its
                // item.unit_id then supplies the ad unit id for the request.
                final dfpShowItem dfp = new dfpShowItem(R.id.ad_listview_box, item.content);
                convertView = inflater.inflate(R.layout.viewnews_list_adview, parent, false);


                holder.mLinearLayout = convertView.findViewById(dfp.LayoutID);
                // A fresh AdManagerAdView is created in code and added to the inflated container,
                // and it is hidden from accessibility services.
                holder.mPublisherAdView = new com.google.android.gms.ads.admanager.AdManagerAdView(mContext);
                holder.mPublisherAdView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                holder.mLinearLayout.addView(holder.mPublisherAdView);

                AdSizeCollection adcollection = new AdSizeCollection();
                // Two accepted sizes go into the request: an inline size computed from the
                // Activity set through setActivity, and FLUID.
                adcollection.add(NewsApp.getWindowWidthSizeInline(mActivity));
                adcollection.add(AdSize.FLUID);

                holder.mPublisherAdView.setAdSizes(adcollection.toArray());

                holder.mPublisherAdView.setAdUnitId(dfp.item.unit_id);
                holder.mPublisherAdView.setAdListener(new ContentAdListener(holder.mLinearLayout, holder.mPublisherAdView));
                AdManagerAdRequest adRequest;
                // Targeting values come from saved preferences and default to empty strings when
                // the user has not set them.
                String sex = PrefConstant.getString(mContext, "user_sex", "");
                String age = PrefConstant.getString(mContext, "user_age_range", "");
                String address = PrefConstant.getString(mContext, "user_address", "");
                Log.d("asd", "getView: sex " + sex + " age " + age + " address " + address);
                adRequest = new AdManagerAdRequest.Builder()
                        .addCustomTargeting("ltn_age", age)
                        .addCustomTargeting("ltn_gender", sex)
                        .addCustomTargeting("ltn_location", address)
                        .build();

                // Start loading the ad in the background.
                holder.mPublisherAdView.loadAd(adRequest);
                holder.mPublisherAdView.setFocusable(false);
                // Tagged so the view is consistent with the other rows, though later binds of this
                // position return it from viewHashMap.
                convertView.setTag(holder);

                v = convertView;
                viewHashMap.put(position, convertView);
            } else {
                v = viewHashMap.get(position);
            }
        } else if (type == 8) {
            // nothing is drawn for a vmfive row: an empty view on the first bind, else the recycled one
            v = convertView != null ? convertView : new View(mContext);
        } else if (type == 9) {

            // Any saved view type other than "" or "small" picks the big layout. The choice
            // applies only on inflation, so a recycled row keeps whichever layout it was first
            // built with.
            if (!new SP(mContext).get_view_type().equals("") && !new SP(mContext).get_view_type().equals("small")) {
                if (convertView == null) {
                    BoxListItemAdapter.Type9Holder holder = new BoxListItemAdapter.Type9Holder();
                    convertView = inflater.inflate(R.layout.viewnews_list_photo_type9_big, parent, false);
                    holder.mTextView = (TextView) convertView.findViewById(R.id.newsTitle);
                    holder.mTimeView = (TextView) convertView.findViewById(R.id.newsTime);
                    holder.mImageView = (ImageView) convertView.findViewById(R.id.newsImage);
                    convertView.setTag(holder);
                }
            } else {
                if (convertView == null) {
                    BoxListItemAdapter.Type9Holder holder = new BoxListItemAdapter.Type9Holder();
                    convertView = inflater.inflate(R.layout.viewnews_list_photo_type9_small, parent, false);
                    holder.mTextView = (TextView) convertView.findViewById(R.id.newsTitle);
                    holder.mTimeView = (TextView) convertView.findViewById(R.id.newsTime);
                    holder.mImageView = (ImageView) convertView.findViewById(R.id.newsImage);
                    convertView.setTag(holder);
                }
            }

            // Both layouts set the holder as the tag, so the cast holds on both fresh and recycled
            // views.
            BoxListItemAdapter.Type9Holder holder = (BoxListItemAdapter.Type9Holder) convertView.getTag();
            holder.mImageView.setFocusable(false);
            holder.mTimeView.setVisibility(View.VISIBLE);
            holder.mTextView.setText(item.getTitle(true));
            holder.time = NewsApp.getTimeString2(item.viewtime);


            if (holder.time.equals("")) {
                holder.mTimeView.setVisibility(View.GONE);
                holder.mTimeView.setText("");
            } else {
                holder.mTimeView.setText(holder.time);
            }
            String photo_path = item.photo_b;

            holder.mImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
            Log.e("asd", "title: " + item.getTitle(true));
            Log.e("asd", "plus.width: " + item.plus.width);
            Log.e("asd", "plus.height: " + item.plus.height);
            // Without source dimensions the image gets a fixed 400:250 box at 35% of the screen
            // width. For example, on a 1080-pixel screen that is 1080 / 100 * 35 = 378 wide and
            // 378 / 400 * 250 = 236.25, truncated to 236, tall.
            if (item.plus.height == 0 || item.plus.width == 0) {
                int display_width = (int) (((double) GlobalVar.widthPixels / 100) * 35);
                int image_hight = (int) ((((double) display_width) / 400) * 250);
                holder.mImageView.setLayoutParams(new LinearLayout.LayoutParams(display_width, image_hight));
                holder.mImageView.setBackgroundColor(Color.WHITE);
            } else {

                // With known dimensions, the big layout scales to the full screen width and the
                // small layout scales to 35% of it, keeping the source ratio in both cases.
                if (!new SP(mContext).get_view_type().equals("") && !new SP(mContext).get_view_type().equals("small")) {

                    int image_hight = (int) ((((double) GlobalVar.widthPixels) / item.plus.width) * item.plus.height);
                    Log.d("asd", "image_width: " + GlobalVar.widthPixels);
                    Log.d("asd", "image_hight: " + image_hight);
                    holder.mImageView.setLayoutParams(new LinearLayout.LayoutParams(GlobalVar.widthPixels, image_hight));
                } else {
                    int display_width = (int) (((double) GlobalVar.widthPixels / 100) * 35);
                    int image_hight = (int) ((((double) display_width) / item.plus.width) * item.plus.height);
                    holder.mImageView.setLayoutParams(new LinearLayout.LayoutParams(display_width, image_hight));
                    holder.mImageView.setBackgroundColor(Color.WHITE);
                }
            }

            if (!item.type.equals("history") && !item.type.equals("collect") && !item.type.equals("more") && !item.type.equals("webview")) {
                NewsApp.getLocalDB().history_readed_sync(item, holder.mTextView);
            }

            if (!"".equals(photo_path)) {
                NewsApp.ImageLoader(mContext, item.photo_b, holder.mImageView);
            } else {
                Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImageView);
            }

            v = convertView;
        } else if (type == 10) {
            // Video card for showtypes 10 to 12. Showtype 10 shows only the image, 11 adds time
            // and play icon, and 12 also shows the title stretched to the screen width.
            BoxListItemAdapter.VideoHolder holder = null;
            if (convertView == null) {
                holder = new BoxListItemAdapter.VideoHolder();
                convertView = inflater.inflate(R.layout.video_item, parent, false);
                holder.mImg = (ImageView) convertView.findViewById(R.id.more_imageview);
                holder.play_imageview = (ImageView) convertView.findViewById(R.id.play_imageview);
                holder.mBody = (TextView) convertView.findViewById(R.id.more_title);
                holder.mTime = (TextView) convertView.findViewById(R.id.more_time);
                holder.add_layout = (LinearLayout) convertView.findViewById(R.id.add_layout);
                convertView.setTag(holder);
            } else {
                holder = (BoxListItemAdapter.VideoHolder) convertView.getTag();
            }

            if (item.showtype == 10) {
                holder.mBody.setVisibility(View.GONE);
                holder.mTime.setVisibility(View.GONE);
                holder.play_imageview.setVisibility(View.GONE);
            } else if (item.showtype == 11) {
                holder.mBody.setVisibility(View.GONE);
                holder.mTime.setVisibility(View.VISIBLE);
                holder.play_imageview.setVisibility(View.VISIBLE);
            } else {
                holder.mBody.setVisibility(View.VISIBLE);
                holder.mTime.setVisibility(View.VISIBLE);
                holder.play_imageview.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams pa2 = holder.mBody.getLayoutParams();
                pa2.width = width;
                holder.mBody.setLayoutParams(pa2);
            }

            ViewGroup.LayoutParams pa = holder.mImg.getLayoutParams();
            pa.width = width;
            // Keeps 16:9 at full width: 1080 gives 1080 * 720 / 1280 = 607.5, truncated to 607.
            pa.height = width * 720 / 1280;
            holder.mImg.setLayoutParams(pa);


            Glide.with(mContext).load(R.drawable.news_notphoto).into(holder.mImg);
            if (!TextUtils.isEmpty(item.photo_b)) {
                // Loads photo_b directly with Glide, unlike the other branches, which go through
                // NewsApp.ImageLoader; TextUtils.isEmpty also covers null here.
                Glide.with(mContext).load(item.photo_b).into(holder.mImg);
            }

            if (item.type.equals("youtubead")) {
                // For "youtubead" items the time line shows the auther field in place of a
                // timestamp.
                holder.mTime.setText(item.auther);
            } else {
                holder.mTime.setText(NewsApp.getTimeString2(item.viewtime));
            }
            holder.mBody.setText(item.getTitle(true));

            // The flag lives on the item, so the exposure event is sent once per item object even
            // when its row is rebound many times.
            if (item.type.equals("youtubead") && !item.isSendYoutubeAD) {
                item.isSendYoutubeAD = true;
                NewsApp.sendEvent(mContext, "D:影音廣告", item.summary, "6:曝光");
            }

            ImageView img = new ImageView(mContext);
            img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dptopx(1)));
            img.setBackgroundColor(Color.parseColor("#7d7d7d"));

            // Cleared before adding because a recycled card would otherwise pile up one more 1dp
            // divider on every bind.
            holder.add_layout.removeAllViews();
            holder.add_layout.addView(img);

            v = convertView;
        }

        return v;
    }

    /**
     * Holds the container and the ad view for type 7 rows; the ad view is created in code, not
     * found in the layout.
     */
    static class AdViewHolder {
        com.google.android.gms.ads.admanager.AdManagerAdView mPublisherAdView;
        LinearLayout mLinearLayout;
    }

    /**
     * Shared by types 0, 3, 5 and 6; time keeps the last formatted string so the empty check can
     * hide the time view.
     */
    class ViewHolder {
        TextView mTextView;
        TextView mTimeView;
        ImageView mImageView;
        String time;
    }

    /**
     * Used by types 1 and 4, which show an image and a title with no time.
     */
    class PhotoHolder {
        ImageView mImageView;
        TextView mTextView;
    }

    class MoreHolder {
        TextView mTextView;
    }

    class PhotoVHolder {
        TextView mTextView;
        ImageView mImageView;
        LinearLayout mLinearLayout;
    }

    public int getCount() {
        // The count comes from the items array. getItem indexes it directly, so positions must lie
        // between 0 and items.length - 1.
        return itemList.items.length;
    }

    public listItem getItem(int position) {
        return itemList.items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        // Fixed at 13 rather than counted from getItemViewType; it must stay above every value
        // getItemViewType can return, forced ones included.
        return 13;
    }

    public String getData() {
        return json.SerializeObject(this.itemList);
    }

    /**
     * Its output becomes the ContentList extra in getIntent, and the ContentNo extra indexes into
     * this serialized list.
     */
    public String getDataNotMore() {
        return json.SerializeObject(this.itemList);
    }

    /**
     * Converts dp to pixels with the screen density and truncates: 1 dp at density 2.625 gives 2
     * pixels.
     */
    private int dptopx(int dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

}
