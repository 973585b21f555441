/*
 * Feeds the video list, choosing one of three row layouts from each listItem's showtype: 8 gives
 * an ad row, 7 a "more" link, and any other value a video row. Views are recycled per type through
 * holder objects kept as view tags. Video rows size their image to the screen width at 16:9, load
 * the thumbnail with Glide, and on a tap either open the item's content in a Custom Tab or pass
 * the whole array and the position to OnVideoItemClick.toConten; "more" rows call toList with the
 * item's content URL. Ad rows build and request an AdManagerAdView once, when the row view is
 * first inflated. setActivity must be called before an ad row is drawn, because the ad size is
 * read from mActivity.
 */
package com.raltaza.Video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.data.Itemlist;
import com.raltaza.data.dfpShowItem;
import com.raltaza.data.listItem;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.tools.AdSizeCollection;
import com.raltaza.tools.ChromeCustomTabsHelper;
import com.raltaza.tools.ContentAdListener;

import java.lang.ref.WeakReference;

import tw.com.rensavan.ltn.util.PrefConstant;

public class List_Adapter extends BaseAdapter {
    /**
     * List_Activity replaces this array directly and then calls notifyDataSetChanged; getCount
     * reads its length, so it must not be null.
     */
    listItem[] listitemArr;
    LayoutInflater inflater;
    Context mContext;
    /**
     * These are the values getItemViewType returns, so they must stay within 0 to 2 to match
     * getViewTypeCount's 3.
     */
    final int VIDEO_NUM =0;
    final int AD_NUM =1;
    final int MORE_NUM =2;
    OnVideoItemClick videoclick;
    Activity mActivity;
    /**
     * Screen width in pixels, read once in the constructor and used to size every thumbnail.
     */
    int width = 0;

    public List_Adapter(Context mContext, listItem[] listitemArr,OnVideoItemClick listclick) {
        Log.d("asd","~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        this.mContext = mContext;
        this.listitemArr = listitemArr;
        videoclick = listclick;
        inflater = LayoutInflater.from(mContext);
        width = mContext.getResources().getDisplayMetrics().widthPixels;

    }
    public void setActivity(Activity mActivity){
        this.mActivity = mActivity;
    }
    @Override
    public int getCount() {
        return listitemArr.length;
    }

    @Override
    public listItem getItem(int position) {
        return listitemArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, showtype 8 gives AD_NUM and 7 gives MORE_NUM, while 10, 11 and all other
        // values give VIDEO_NUM and are sorted out in getView's default branch.
        switch (getItem(position).showtype) {
            case 8:
                return AD_NUM;
            case 7:
                return MORE_NUM;
        }
        return VIDEO_NUM;

    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final listItem listitem = getItem(position);
        Log.d("asd","~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Log.d("asd","~~~~~"+listitem.plus.voice);
        Log.d("asd","~~~~~"+listitem.plus.start);
        // The list hands back a convertView only of the same type, so each branch can safely cast
        // getTag to its own holder class.
        int type = getItemViewType(position);
        switch (type) {
            case MORE_NUM:
                final MoreHolder holder;
                if (convertView == null) {
                    holder = new MoreHolder();
                    convertView = inflater.inflate(R.layout.viewnews_list_more, parent, false);
                    holder.mTextView = (TextView) convertView.findViewById(R.id.newsTitle);
                    convertView.setTag(holder);
                } else {
                    holder = (MoreHolder) convertView.getTag();
                }
                    holder.mTextView.setText(listitem.getTitle());
                // The listener is set again on every bind, so a recycled row calls toList with the
                // content of the item now in it.
                holder.mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoclick.toList(listitem.content,"");
                    }
                });
                break;
            case AD_NUM:
                AdHolder adholder;
                if (convertView == null) {
                    adholder = new AdHolder();
                    // The ad unit is built from the item's content through dfpShowItem, and its
                    // layout id picks the container in video_adview.
                    dfpShowItem dfphsItem = new dfpShowItem(R.id.ad_casepage,listitem.content);
                    convertView = inflater.inflate((R.layout.video_adview), parent, false);
                    adholder.mLinearLayout = (LinearLayout) convertView.findViewById(dfphsItem.LayoutID);
                    adholder.mPublisherAdView = new AdManagerAdView(mContext);
                    adholder.mPublisherAdView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    adholder.mLinearLayout.addView(adholder.mPublisherAdView);
                    AdSizeCollection adsize = new AdSizeCollection();
                    // Two sizes are offered: an inline size worked out from the activity's window
                    // width, and FLUID.
                    adsize.add(NewsApp.getWindowWidthSizeInline(mActivity));
                    adsize.add(AdSize.FLUID);
                    adholder.mPublisherAdView.setAdSizes(adsize.toArray());
                    final String unit_id = dfphsItem.item.unit_id;
                    adholder.mPublisherAdView.setAdUnitId(unit_id);
                    adholder.mPublisherAdView.setAdListener(new ContentAdListener(adholder.mLinearLayout,adholder.mPublisherAdView));
                    // The targeting values are read from preferences and are empty strings when
                    // unset.
                    String sex = PrefConstant.getString(mContext, "user_sex","");
                    String age_range = PrefConstant.getString(mContext, "user_age_range","");
                    String address = PrefConstant.getString(mContext, "user_address","");
                    Log.d("asd","getView: sex "+sex + " age "+age_range+ " address "+address);

                    AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                            .addCustomTargeting("ltn_age", age_range)
                            .addCustomTargeting("ltn_gender", sex)
                            .addCustomTargeting("ltn_location", address)
                            .build();
                    // The ad is requested only when a new row view is inflated; a recycled ad row
                    // keeps the ad it already has, even if the item now at this position holds
                    // different content.
                    adholder.mPublisherAdView.loadAd(adRequest);
                    convertView.setTag(adholder);
                }else{
                    adholder = (AdHolder)convertView.getTag();
                }
                // Focus is turned off on the ad view on every bind, recycled rows included.
                adholder.mPublisherAdView.setFocusable(false);
                break;

            default:
                final VideoHolder vholder;
                if (convertView == null) {
                    vholder = new VideoHolder();
                    convertView = inflater.inflate(R.layout.video_item, parent, false);
                    vholder.play_imageview = (ImageView) convertView.findViewById(R.id.play_imageview);
                    vholder.mImg = (ImageView) convertView.findViewById(R.id.more_imageview);
                    vholder.mBody = (TextView) convertView.findViewById(R.id.more_title);
                    vholder.mTime = (TextView) convertView.findViewById(R.id.more_time);
                    convertView.setTag(vholder);
                } else {
                    vholder = (VideoHolder) convertView.getTag();
                }
                // showtype 10 shows only the image; 11 adds the time and play icon but no title;
                // anything else shows all of them. All three are set each time because recycled
                // views keep their last visibility.
                if(listitem.showtype==10) {
                    vholder.mBody.setVisibility(View.GONE);
                    vholder.mTime.setVisibility(View.GONE);
                    vholder.play_imageview.setVisibility(View.GONE);
                }else if(listitem.showtype==11){
                    vholder.mBody.setVisibility(View.GONE);
                    vholder.mTime.setVisibility(View.VISIBLE);
                    vholder.play_imageview.setVisibility(View.VISIBLE);
                }else{
                    vholder.mBody.setVisibility(View.VISIBLE);
                    vholder.mTime.setVisibility(View.VISIBLE);
                    vholder.play_imageview.setVisibility(View.VISIBLE);
                }

                // YouTube ad rows show the author where other rows show a formatted time.
                if(listitem.type.equals("youtubead")) {
                    vholder.mTime.setText(listitem.auther);
                }else{
                    vholder.mTime.setText(NewsApp.getTimeString2(listitem.viewtime));
                }
                // The flag lives on the item itself, so the exposure event is sent once per item
                // object even though scrolling binds the row many times.
                if(listitem.type.equals("youtubead")&&!listitem.isSendYoutubeAD) {
                    listitem.isSendYoutubeAD = true;
                    NewsApp.sendEvent(mContext, "D:影音廣告",listitem.summary, "6:曝光");
                }
                vholder.mBody.setText(listitem.getTitle());

                ViewGroup.LayoutParams img_params = vholder.mImg.getLayoutParams();
                img_params.width = width;
                // Height is kept at 720/1280 of the width; for example, a width of 1080 gives 1080
                // * 720 / 1280 = 607 after integer division.
                img_params.height = width * 720 / 1280;
                vholder.mImg.setLayoutParams(img_params);


                WeakReference<ImageView> mImageRef = new WeakReference<ImageView>(vholder.mImg);

                (mImageRef.get()).setImageResource(R.drawable.news_notphoto);
                if (!TextUtils.isEmpty(listitem.photo_s)) {
                    Glide.with(mContext)
                            .load(listitem.photo_s)
                            .into(mImageRef.get());
                }
                vholder.mImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items of type "webview" open their content URL in a Custom Tab and skip
                        // the click listener entirely.
                        if(listitem.type.equals("webview")) {
                            ChromeCustomTabsHelper.openUrlWithChromeCustomTabs((Activity)mContext,listitem.content);
                        }else {
                            // The full array goes over with the tapped position, so the content
                            // page can page through every row, ad and "more" rows included.
                            Itemlist newlist = new Itemlist(listitemArr);
                            videoclick.toConten(newlist, position, "");
                        }
                    }
                });
                break;
        }

        return convertView;

    }
    /**
     * Holds the ad view and its container so a recycled ad row can be reused without a new ad
     * request.
     */
    class AdHolder {
        private AdManagerAdView mPublisherAdView;
        private LinearLayout mLinearLayout ;
    }

    class MoreHolder {
        TextView mTextView;
    }

    class VideoHolder {
        ImageView play_imageview;
        ImageView mImg;
        TextView mBody;
        TextView mTime;
    }

}
