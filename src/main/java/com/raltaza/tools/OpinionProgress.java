/*
 * Nothing happens until Init runs; the caller must first hand over the file chooser, the media
 * controller and the upload-status dialog through the three setters. The host activity passes the
 * picker's result to onActivityResult, which reads the file into fileData and shows its preview.
 * send then builds the request from the form and from that held file, and posts it on a background
 * thread. mUplodaStats stays visible while the post runs.
 */
package com.raltaza.tools;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.raltaza.news.NewsApp;
import com.raltaza.news.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tools.GlobalVar;

/**
 * Runs the news-tip ("爆料") form inside root: the reader writes a tip, may attach one photo or
 * video (previewed in the form) and sends it as a multipart POST to NewsApp.getURLs("opinion").
 * The result goes out as the "command" broadcast: "opinionupload" after a sent tip,
 * "opinionuploadbig" when the picked file is over 25 MB. root holds the form's views, as
 * pad_popuwindow_opinion does: opinion_name, opinion_tel, opinion_email, opinion_content,
 * opinion_photo, opinion_video, opinion_file, opinion_preview_image, opinion_preview_video and
 * opinion_send.
 */
public class OpinionProgress {
    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes; the product is worked out in int, where it fits, and
     * then widened to long.
     */
    static final long MAX_SIZE = 25 * 1024 * 1024;
    Context mContext;
    View rootView;
    MagicFileChooser mMagicFileChooser;
    MediaController mMediaController;
    UplodaStats mUplodaStats;

    EditText nameText, telText, emailText, contentText;
    TextView fileText;
    ImageView previewImage;
    VideoView previewVideo;

    /**
     * Only the context and root are kept here; no view is looked up until Init.
     */
    public OpinionProgress(Context _context, View _rootView) {
        mContext = _context;
        rootView = _rootView;
    }

    public void setMagicFileChooser(MagicFileChooser _MagicFileChooser) {
        mMagicFileChooser = _MagicFileChooser;
    }

    public void setMediaController(MediaController _MediaController) {
        mMediaController = _MediaController;
    }

    public void setUplodaStats(UplodaStats _UplodaStats) {
        mUplodaStats = _UplodaStats;
    }

    /**
     * Must run after setMediaController, because the controller is attached to the video preview
     * and anchored to it here.
     */
    public void Init() {
        nameText = (EditText) rootView.findViewById(R.id.opinion_name);
        telText = (EditText) rootView.findViewById(R.id.opinion_tel);
        emailText = (EditText) rootView.findViewById(R.id.opinion_email);
        contentText = (EditText) rootView.findViewById(R.id.opinion_content);
        fileText = (TextView) rootView.findViewById(R.id.opinion_file);
        previewImage = (ImageView) rootView.findViewById(R.id.opinion_preview_image);
        previewVideo = (VideoView) rootView.findViewById(R.id.opinion_preview_video);
        previewVideo.setMediaController(mMediaController);
        mMediaController.setAnchorView(previewVideo);

        rootView.findViewById(R.id.opinion_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The MIME filter limits the picker to images here and to videos in the next
                // listener; both picks come back through the same onActivityResult.
                mMagicFileChooser.showFileChooser("image/*");
            }
        });
        rootView.findViewById(R.id.opinion_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMagicFileChooser.showFileChooser("video/*");
            }
        });
        rootView.findViewById(R.id.opinion_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * A picked file is read at once: over 25 MB it is dropped with "opinionuploadbig", otherwise it
     * is kept for the upload and previewed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty pick returns here and leaves any earlier file, its preview and
        // fileData untouched.
        if (!mMagicFileChooser.onActivityResult(requestCode, resultCode, data)) return;
        try {
            // The whole file is read into memory on the calling thread before anything is shown.
            fileData = readChosen();
        } catch (Exception ex) {
            Log.d("fb:opinion", ex.toString());
            clearFile();
            ToastUtil.showToast(mContext, "無法讀取檔案");
            return;
        }
        // Null means the 25 MB limit was passed, not that the file was empty; an empty file gives
        // a zero-length array and is kept.
        if (fileData == null) {
            clearFile();
            sendCommand("opinionuploadbig");
            return;
        }
        fileText.setText(mMagicFileChooser.getChosenName());
        // getChosenType falls back to the file extension and then to "application/octet-stream",
        // so anything not typed video/ is previewed as an image.
        if (mMagicFileChooser.getChosenType().startsWith("video/")) {
            previewImage.setVisibility(View.GONE);
            previewVideo.setVisibility(View.VISIBLE);
            previewVideo.setVideoURI(mMagicFileChooser.getChosenUri());
        } else {
            previewVideo.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            NewsApp.ImageLoader(mContext, mMagicFileChooser.getChosenUri().toString(), previewImage);
        }
    }

    /**
     * Holds the bytes of the last file read, which send posts as the file part.
     */
    byte[] fileData;

    /**
     * Drops the picked file, so the form shows and sends none.
     */
    void clearFile() {
        mMagicFileChooser.clear();
        fileText.setText("");
        previewImage.setVisibility(View.GONE);
        previewVideo.setVisibility(View.GONE);
    }

    /**
     * Reads the picked file, or returns null once it passes 25 MB.
     */
    byte[] readChosen() throws IOException {
        InputStream in = mMagicFileChooser.openChosen();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // The size is checked after each chunk of up to 8192 bytes, so at most one buffer past
        // 26,214,400 bytes is held before the read stops.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            if (out.size() > MAX_SIZE) {
                in.close();
                return null;
            }
        }
        in.close();
        return out.toByteArray();
    }

    void sendCommand(String arge) {
        Intent intent = new Intent("command");
        // setPackage keeps the broadcast inside the app's own package; receivers find the result
        // in the "arge" extra.
        intent.setPackage("com.raltaza.news");
        intent.putExtra("arge", arge);
        mContext.sendBroadcast(intent);
    }

    void send() {
        // Only the content is required, and content made only of spaces counts as empty; name, tel
        // and email are sent as typed, even when empty.
        if (contentText.getText().toString().trim().equals("")) {
            ToastUtil.showToast(mContext, "請填寫爆料內容");
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", nameText.getText().toString())
                .addFormDataPart("tel", telText.getText().toString())
                .addFormDataPart("email", emailText.getText().toString())
                .addFormDataPart("content", contentText.getText().toString());
        // The file part is added only while a pick is held, with the display name as its filename
        // and getChosenType as its media type.
        if (mMagicFileChooser.getChosenUri() != null) {
            builder.addFormDataPart("file", mMagicFileChooser.getChosenName(),
                    RequestBody.create(MediaType.parse(mMagicFileChooser.getChosenType()), fileData));
        }
        // The request is built on the UI thread; only the network call runs in doInBackground.
        final Request request = new Request.Builder().url(NewsApp.getURLs("opinion")).post(builder.build()).build();
        // mUplodaStats must be set before the first send; onPostExecute dismisses it whether the
        // upload worked or not.
        mUplodaStats.show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    Response response = GlobalVar.getOkHttpClient().newCall(request).execute();
                    // Any status outside 200–299 counts as a failure, as does any exception such
                    // as having no network; closing the response frees its connection.
                    boolean ok = response.isSuccessful();
                    response.close();
                    return ok;
                } catch (Exception ex) {
                    Log.d("fb:opinion", ex.toString());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                mUplodaStats.dismiss();
                if (ok) {
                    ToastUtil.showToast(mContext, "爆料已送出，感謝您的提供");
                    // Only a successful upload sends "opinionupload"; a failed one just shows a
                    // toast.
                    sendCommand("opinionupload");
                } else {
                    ToastUtil.showToast(mContext, "上傳失敗，請稍後再試");
                }
            }
        }.execute();
    }
}
