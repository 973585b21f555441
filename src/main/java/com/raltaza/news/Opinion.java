package com.raltaza.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.MediaController;

import com.raltaza.tools.MagicFileChooser;
import com.raltaza.tools.OpinionProgress;
import com.raltaza.tools.ToastUtil;
import com.raltaza.tools.UplodaStats;

/**
 * The news-tip ("爆料") page of the drawer: the tip form, in which the reader writes a tip,
 * attaches a photo or a video and sends it (OpinionProgress uploads it to getURLs("opinion")).
 * A sent tip gives a fresh form; a file over 25 MB is refused with a message.
 */
public class Opinion extends ChannelBase {
    OpinionProgress mOpinionProgress;

    // Registered for the whole life of the page: the file picker's result, and with it
    // "opinionuploadbig", arrives while the page is not yet resumed.
    BroadcastReceiver mCommand = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String arge = intent.getStringExtra("arge");
            if ("opinionupload".equals(arge)) {
                // A fresh page: recreate() would restore the sent text into the form.
                finish();
                startActivity(getIntent());
            } else if ("opinionuploadbig".equals(arge)) {
                ToastUtil.showToast(Opinion.this, "僅接受25M的檔案");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinion);
        Init();

        mOpinionProgress = new OpinionProgress(this, findViewById(R.id.opinion_form));
        mOpinionProgress.setMagicFileChooser(new MagicFileChooser(this));
        mOpinionProgress.setMediaController(new MediaController(this));
        mOpinionProgress.setUplodaStats(new UplodaStats(this));
        mOpinionProgress.Init();
        registerReceiver(mCommand, new IntentFilter("command"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mCommand);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MagicFileChooser.ACTIVITY_FILE_CHOOSER) {
            mOpinionProgress.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        ShowLeftApp();
    }
}
