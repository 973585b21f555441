/*
 * Feeds a list with three kinds of rows built from a list of inside_data: the main video article
 * (show_type 0), ad banners (show_type 8), and recommended items (every other show_type). The main
 * row's HTML body is parsed with NetworkImageGetter, which draws inline http images from files in
 * the app's files directory. When a file is missing, NetworkImageGetter starts an
 * AsyncLoadNetworkPic download, and when that finishes the body is parsed again so the saved file
 * is found. The image path casts the context to ContentPage to track downloads, and the ad row
 * reads mActivity, so setActivity must be called before ads are bound. TextSize is shared state
 * that sendFontSize sets on every bind of the main row.
 */
package com.raltaza.Video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.data.dfpShowItem;
import com.raltaza.data.listItem;
import com.raltaza.news.ContentPage;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.news.VideoFullPage;
import com.raltaza.tools.AdSizeCollection;
import com.raltaza.tools.ContentAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import tw.com.rensavan.ltn.util.PrefConstant;

public class ContenAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<inside_data> dataArr;
    Context mContext;
    OnVideoItemClick videoclick;
    listItem nowItem;
    /**
     * Screen width in pixels, read once in the constructor; it sets image and title widths and the
     * bounds of inline body images.
     */
    int width = 0;
    Activity mActivity;
    /**
     * Body text size in sp. It starts at 20 and is reset through sendFontSize each time the main
     * row is bound.
     */
    int TextSize = 20;
    /**
     * The list is stored as given rather than copied, so the adapter reads whatever the caller's
     * list holds at bind time.
     */
    public ContenAdapter(Context mContext, ArrayList<inside_data> dataArr, OnVideoItemClick videoclick,listItem nowItem){
        this.inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.dataArr = dataArr;
        this.videoclick = videoclick;
        this.nowItem = nowItem;
        width = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The ad row passes mActivity to NewsApp.getWindowWidthSizeInline, so this must be set before
     * the first ad row is built.
     */
    public void setActivity(Activity activity){
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public inside_data getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id; no stable ids are derived from the data.
        return position;
    }

    /**
     * Maps show_type to a layout: 0 gives 0, 8 gives 2, and anything else gives 1. For example,
     * show_type 10 or 11 still uses the recommended layout, with some views hidden. The result
     * must stay below getViewTypeCount so recycled views match the holder cast in getView.
     */
    @Override
    public int getItemViewType(int position) {
        if (dataArr.get(position).show_type == 0) {
            return 0;
        }else if(dataArr.get(position).show_type == 8) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Recycles rows through the holder stored in each view's tag. The list only hands back a
     * convertView of the same view type, so the holder cast in each branch matches the layout.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("asd", "getView: "+position);
        View view = convertView;
        MoreHolder moreHolder = null;
        ContenHolder contenHolder = null;
        AdHolder adHolder = null;
        final inside_data data = getItem(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            //頁面一 主要內容
            case 0:
                // Views are looked up once, when the row is first inflated; later binds reuse the
                // holder.
                if (view == null) {
                    contenHolder = new ContenHolder();
                    view = inflater.inflate(R.layout.video_conten,parent,false);
                    contenHolder.youtube_image = (ImageView) view.findViewById(R.id.youtube_image);
                    contenHolder.conten_fb = (ImageView) view.findViewById(R.id.conten_fb);
                    contenHolder.conten_line = (ImageView) view.findViewById(R.id.conten_line);
                    contenHolder.conten_title = (TextView) view.findViewById(R.id.conten_title);
                    contenHolder.conten_time = (TextView) view.findViewById(R.id.conten_time);
                    contenHolder.conten_body = (TextView) view.findViewById(R.id.conten_body);
                    view.setTag(contenHolder);
                } else {
                    contenHolder = (ContenHolder) view.getTag();
                }
                // Height follows width at 16:9 in both branches, since 360/640 and 720/1280 are
                // the same ratio. For example, a width of 1080 gives 1080*360/640 = 607 with
                // integer division.
                ViewGroup.LayoutParams params = contenHolder.youtube_image.getLayoutParams();
                params.width = width;
                if (data.bigPic) {
                    params.height = ((params.width*360)/640);
                } else {
                    params.height = ((params.width*720)/1280);
                }
                contenHolder.youtube_image.setLayoutParams(params);
                Log.d("asd","getView:data.photo_s~~0~~~~ "+data.photo_s);
                // The placeholder is loaded first, so a recycled row never keeps the previous
                // item's picture. The second load replaces it only when photo_s is non-empty.
                Glide.with(mContext).load(R.drawable.news_notphoto).into(contenHolder.youtube_image);
                if (!TextUtils.isEmpty(data.photo_s)) {
                    Glide.with(mContext).load(data.photo_s).into(contenHolder.youtube_image);
                }
                // For youtube and youtubead items, content is treated as a video id and opened in
                // a mobile YouTube watch URL. Any other type passes content to VideoFullPage as
                // targetURL.
                contenHolder.youtube_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(data.type.equals("youtube") || data.type.equals("youtubead")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://m.youtube.com/watch?v=" + data.content));
                            mContext.startActivity(i);
                        }else{
                            Log.d("asd","onClick:??????? ");
                            Intent i = new Intent(mContext,VideoFullPage.class);
                            i.putExtra("targetURL",data.content);
                            mContext.startActivity(i);
                        }
                    }
                });
                // Both share buttons call the same callback with their own view id, which lets
                // toShare tell them apart. The index passed is one less than the row position, so
                // row 0 gives -1.
                contenHolder.conten_fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoclick.toShare(v.getId(),position-1);
                    }
                });
                contenHolder.conten_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoclick.toShare(v.getId(),position-1);
                    }
                });
                contenHolder.conten_title.setText(data.title);
                contenHolder.conten_time.setText(NewsApp.getTimeString(data.viewtime));
                // Each parse gets a new NetworkImageGetter bound to this row's TextView, so a
                // finished download re-renders this same view. From API 24 (N) the legacy-mode
                // overload is used.
                Spanned spanned;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml((data.body),Html.FROM_HTML_MODE_LEGACY,new NetworkImageGetter(data.body,contenHolder.conten_body),null);
                } else {
                    spanned = Html.fromHtml((data.body),new NetworkImageGetter(data.body,contenHolder.conten_body),null);
                }
                contenHolder.conten_body.setText(spanned);
                // Lets taps on links in the parsed HTML be handled by the TextView.
                contenHolder.conten_body.setMovementMethod(LinkMovementMethod.getInstance());
                // The stored font choice is mapped to TextSize before it is applied. An id that
                // matches none of the three sizes keeps the previous TextSize.
                sendFontSize(NewsApp.setting().getFontSize(R.id.tab_fontsize_mid));
                contenHolder.conten_body.setTextSize(TextSize);
                break;
            //頁面二 推薦影音
            case 1:
                if (view == null) {
                    moreHolder = new MoreHolder();
                    view = inflater.inflate(R.layout.video_item,parent,false);
                    moreHolder.more_imageview = (ImageView) view.findViewById(R.id.more_imageview);
                    moreHolder.play_imageview = (ImageView) view.findViewById(R.id.play_imageview);
                    moreHolder.more_time = (TextView) view.findViewById(R.id.more_time);
                    moreHolder.more_body = (TextView) view.findViewById(R.id.more_title);
                    moreHolder.other_textView = (TextView) view.findViewById(R.id.other_textView);
                    moreHolder.other_relative = (RelativeLayout) view.findViewById(R.id.other_relative);
                    moreHolder.image_divider = (ImageView) view.findViewById(R.id.image_divider);
                    view.setTag(moreHolder);
                } else {
                    moreHolder = (MoreHolder) view.getTag();
                }
                // show_type 10 shows only the picture, and 11 adds time and play icon without the
                // title. Every visibility is set in every branch because the view may be recycled
                // from another variant.
                if(data.show_type == 10) {
                    moreHolder.more_body.setVisibility(View.GONE);
                    moreHolder.more_time.setVisibility(View.GONE);
                    moreHolder.play_imageview.setVisibility(View.GONE);
                }else if (data.show_type == 11){
                    moreHolder.more_body.setVisibility(View.GONE);
                    moreHolder.more_time.setVisibility(View.VISIBLE);
                    moreHolder.play_imageview.setVisibility(View.VISIBLE);
                }else {
                    moreHolder.more_body.setVisibility(View.VISIBLE);
                    moreHolder.more_time.setVisibility(View.VISIBLE);
                    moreHolder.play_imageview.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams title_params = moreHolder.more_body.getLayoutParams();
                    title_params.width = width;
                    moreHolder.more_body.setLayoutParams(title_params);
                }
                // The thumbnail spans the screen width with a 16:9 height, and FIT_CENTER
                // letterboxes pictures of other ratios.
                moreHolder.more_imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ViewGroup.LayoutParams more_params = moreHolder.more_imageview.getLayoutParams();
                    more_params.width = width;
                    more_params.height = (more_params.width*720)/1280;
                moreHolder.more_imageview.setLayoutParams(more_params);
                Log.d("asd","getView:data.photo_s~~1~~~~ "+data.photo_s);
                Glide.with(mContext).load(R.drawable.news_notphoto).into(moreHolder.more_imageview);
                if (!TextUtils.isEmpty(data.photo_s)) {
                    Glide.with(mContext).load(data.photo_s).into(moreHolder.more_imageview);
                }
                // Tapping the thumbnail asks the callback to open the item at topIndex and
                // secondIndex.
                moreHolder.more_imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoclick.toConten(data.topIndex,data.secondIndex);
                    }
                });
                // For youtubead rows, the time slot shows the auther text instead of a formatted
                // time.
                if (data.type.equals("youtubead")){
                    moreHolder.more_time.setText(data.auther);
                }else {
                    moreHolder.more_time.setText(NewsApp.getTimeString2(data.viewtime));
                }
                moreHolder.more_body.setText(data.title);
                // The section heading above the item appears only for rows flagged showTitle.
                if(data.showTitle){
                    moreHolder.other_textView.setText(data.other_title);
                    moreHolder.other_relative.setVisibility(View.VISIBLE);
                } else {
                    moreHolder.other_relative.setVisibility(View.GONE);
                }
                if (data.showDivider) {
                    moreHolder.image_divider.setVisibility(View.VISIBLE);
                } else {
                    moreHolder.image_divider.setVisibility(View.GONE);
                }
                // The exposure event is sent once per data object: the flag lives on the item, so
                // scrolling the row back into view does not send it again.
                if (data.type.equals("youtubead") && !data.isSendYoutubeAD){
                    data.isSendYoutubeAD = true;
                    NewsApp.sendEvent(mContext,"D:影音廣告",data.summary,"6:曝光");
                }
                break;
            //頁面三，廣告
            case 2:{
                // The ad view is created, targeted and loaded only when a row is first inflated. A
                // recycled ad row keeps its loaded ad and unit id and only has its dividers
                // updated. The layout id and unit id come from a dfpShowItem built from the item's
                // content.
                if (view == null) {
                    adHolder = new AdHolder();
                    dfpShowItem dfp = new dfpShowItem(R.id.ad_casepage,data.content);
                    view = inflater.inflate(R.layout.video_adview,parent,false);
                    adHolder.mLinearLayout = (LinearLayout) view.findViewById(dfp.LayoutID);
                    adHolder.image_divider = (ImageView) view.findViewById(R.id.image_divider);
                    adHolder.image_divider2 = (ImageView) view.findViewById(R.id.image_divider2);
                    adHolder.mPublisherAdView = new AdManagerAdView(mContext);
                    adHolder.mPublisherAdView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    adHolder.mLinearLayout.addView(adHolder.mPublisherAdView);
                    // Offers the ad server two sizes: the inline width size for the activity, and
                    // FLUID.
                    AdSizeCollection adSizeCollection = new AdSizeCollection();
                    adSizeCollection.add(NewsApp.getWindowWidthSizeInline(mActivity));
                    adSizeCollection.add(AdSize.FLUID);
                    adHolder.mPublisherAdView.setAdSizes(adSizeCollection.toArray());
                    adHolder.mPublisherAdView.setAdUnitId(dfp.item.unit_id);
                    adHolder.mPublisherAdView.setAdListener(new ContentAdListener(adHolder.mLinearLayout,adHolder.mPublisherAdView));
                    // Targeting values come from saved preferences, with an empty string for any
                    // key not stored.
                    String sex = PrefConstant.getString(mContext,"user_sex","");
                    String age_range = PrefConstant.getString(mContext,"user_age_range","");
                    String address = PrefConstant.getString(mContext,"user_address","");
                    Log.d("asd", "getView: sex "+sex+" age "+age_range+" address "+address);
                    AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                            .addCustomTargeting("ltn_age",age_range).addCustomTargeting("ltn_gender",sex)
                            .addCustomTargeting("ltn_location",address).build();
                    adHolder.mPublisherAdView.loadAd(adRequest);
                    view.setTag(adHolder);
                } else {
                    adHolder = (AdHolder) view.getTag();
                }
                // Set on every bind so the ad view does not take focus inside the list row.
                adHolder.mPublisherAdView.setFocusable(false);
                if (data.showDivider) {
                    adHolder.image_divider.setVisibility(View.VISIBLE);
                } else {
                    adHolder.image_divider.setVisibility(View.GONE);
                }
                // The second divider is hidden on every bind, whatever the data says.
                adHolder.image_divider2.setVisibility(View.GONE);
                break;
            }
        }

        return view;
    }

    /**
     * Holders cache the looked-up child views of each layout, kept in the row's tag.
     */
    class ContenHolder {
        ImageView youtube_image;
        ImageView conten_fb;
        ImageView conten_line;
        TextView conten_title;
        TextView conten_time;
        TextView conten_body;
    }

    class MoreHolder {
        ImageView more_imageview;
        ImageView play_imageview;
        TextView more_time;
        TextView more_body;
        ImageView image_divider;
        TextView other_textView;
        RelativeLayout other_relative;
    }

    class AdHolder {
        LinearLayout mLinearLayout;
        ImageView image_divider;
        ImageView image_divider2;
        AdManagerAdView mPublisherAdView;
    }

    /**
     * Resolves each img source in the body to a local file whose name is the last path segment,
     * cut just after the first JPG, JPEG, jpeg or jpg match. Sources that do not start with http
     * yield a null drawable.
     */
    private final class NetworkImageGetter implements Html.ImageGetter {
        TextView tv;
        String body;
        NetworkImageGetter(String body,TextView tv) {
            this.tv = tv;
            this.body = body;
        }

        /**
         * The file name goes into ContentPage's loadsSet before the task starts, so later parses
         * of the same body do not queue a second download.
         */
        private void toTask(String fileName,String source){
            ((ContentPage)mContext).loadsSet.add(fileName);
            AsyncLoadNetworkPic task = new AsyncLoadNetworkPic(body,tv);
            task.execute(source, fileName);
        }

        @Override
        public Drawable getDrawable(String source) {
            int jpgIndex = source.indexOf("JPG");
            String target;
            if (jpgIndex > -1) {
                target = source.split("/")[source.split("/").length - 1].split("JPG")[0] + "JPG";
            } else if (source.indexOf("JPEG") > -1) {
                target = source.split("/")[source.split("/").length - 1].split("JPEG")[0] + "JPEG";
            } else if (source.indexOf("jpeg") > -1) {
                target = source.split("/")[source.split("/").length - 1].split("jpeg")[0] + "jpeg";
            } else {
                target = source.split("/")[source.split("/").length - 1].split("jpg")[0] + "jpg";
            }
            // Downloaded images are cached in the app's private files directory under the derived
            // name.
            File file = new File(mContext.getFilesDir(),target);
            Drawable drawable = null;
            if (source.startsWith("http")) {
                if (file.exists()) {
                    try {
                        // A bounds-only decode reads the picture's size without allocating its
                        // pixels.
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        int height = options.outHeight;
                        int width = options.outWidth;
                        // Only pictures over 1080 px on a side are subsampled. The factor doubles
                        // while both halved sides, divided by it, still exceed 1080. For example,
                        // 4000x3000 gives halves 2000x1500: with factor 1 both exceed 1080, so it
                        // becomes 2, and then 1000 fails, so the sample size is 2.
                        if (height > 1080 || width > 1080) {
                            int halfHeight = height / 2;
                            int halfWidth = width / 2;
                            int xSize = 1;
                            while ((halfHeight / xSize > 1080) && (halfWidth / xSize > 1080)) {
                                xSize *= 2;
                            }
                            options.inSampleSize = xSize;
                            options.inJustDecodeBounds = false;
                            drawable = new BitmapDrawable(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
                            // Scales to the screen width and keeps the aspect ratio. For example,
                            // with width 1080 and a 2000x1500 bitmap, the height is 1080*1500/2000
                            // = 810.
                            drawable.setBounds(0,0,ContenAdapter.this.width,(ContenAdapter.this.width * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth());
                        } else {
                            // Small enough files are decoded at full size with no subsampling.
                            drawable = Drawable.createFromPath(file.getAbsolutePath());
                            drawable.setBounds(0,0,ContenAdapter.this.width,(ContenAdapter.this.width * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth());
                        }
                    } catch (Exception e) {
                        // Any exception while decoding or sizing, including a null or zero-size
                        // result, falls back to the placeholder at screen width.
                        e.printStackTrace();
                        drawable = mContext.getResources().getDrawable(R.drawable.news_notphoto, FacebookSdk.getApplicationContext().getTheme());
                        drawable.setBounds(0, 0, ContenAdapter.this.width, (ContenAdapter.this.width * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth());
                    }
                } else {
                    // An uncached http image is downloaded in the background, and a placeholder is
                    // shown meanwhile. When the download finishes, the body is parsed again and
                    // this method then finds the file on disk.
                    // A file not queued yet is downloaded once. Its name stays in loadsSet, so
                    // ContentPage deletes every downloaded file.
                    if (!((ContentPage)mContext).loadsSet.contains(target)) {
                        toTask(target, source);
                    }
                    drawable = mContext.getResources().getDrawable(R.drawable.news_notphoto, FacebookSdk.getApplicationContext().getTheme());
                    // width here is the adapter's screen-width field, because the local width
                    // exists only inside the cached-file branch.
                    drawable.setBounds(0, 0, width, (width * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth());
                }
            }
            return drawable;
        }
    }
    /**
     * Downloads one image off the main thread. params[0] is the URL and params[1] the file name,
     * and the result is the HTTP status, or 0 on any exception.
     */
    private final class AsyncLoadNetworkPic extends AsyncTask<String, Integer, Integer> {
        TextView tv;
        String body;
        AsyncLoadNetworkPic(String body,TextView tv){
            this.tv = tv;
            this.body = body;
        }
        @Override
        protected Integer doInBackground(String... params) {
            return loadNetPic(params);
        }

        /**
         * Runs on the UI thread. Any non-zero status re-parses the body into the same TextView.
         * After a non-200 status no file exists and the name is already in loadsSet, so the
         * placeholder stays and no new download starts.
         */
        @Override
        protected void onPostExecute(Integer aInt) {
            super.onPostExecute(aInt);
            if (aInt != 0) {
                Spanned spanned2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned2 = Html.fromHtml((body),Html.FROM_HTML_MODE_LEGACY,new NetworkImageGetter(body,tv),null);
                } else {
                    spanned2 = Html.fromHtml((body),new NetworkImageGetter(body,tv),null);
                }
                tv.setText(spanned2);
            }
        }
        /** 建立新執行緒載圖*/
        private Integer loadNetPic(String... params) {
            // Stays 0 if opening the connection throws, which onPostExecute treats as "do not
            // re-render".
            int result = 0;

            String picUrl = params[0];
            // Saved under the name getDrawable looks up (params[1]).
            String fileName = params[1];
            File file = new File(mContext.getFilesDir(),fileName);
            InputStream is = null;
            FileOutputStream outputStream = null;
            try {
                URL url = new URL(picUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Connecting and each read wait at most 5 seconds.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                // Only a 200 response writes the file; other codes are returned without touching
                // disk.
                result = connection.getResponseCode();
                if (result == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();
                    outputStream = new FileOutputStream(file);
                    // Copies the body to the file in 1024-byte chunks until read returns -1.
                    byte[] bytes = new byte[1024];
                    int count = 0;
                    while ((count = is.read(bytes)) != -1) {
                        outputStream.write(bytes,0,count);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed read leaves no partial file to be taken as saved.
                result = 0;
                file.delete();
            } finally {
                // Both streams are closed whether or not the copy succeeded; errors while closing
                // are only logged.
                if (is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Maps a font-size tab id to a text size: big is 23, mid is 20 and small is 18. It only
     * changes the field, and the main row calls it with the stored setting on every bind, so a
     * value set from outside lasts until the next bind.
     */
    public void sendFontSize(int SizeID) {
        if (SizeID == R.id.tab_fontsize_big) {
            TextSize = 23;
        } else if (SizeID == R.id.tab_fontsize_mid) {
            TextSize = 20;
        } else if (SizeID == R.id.tab_fontsize_small) {
            TextSize = 18;
        }
    }
}
