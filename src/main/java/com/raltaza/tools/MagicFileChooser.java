package com.raltaza.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick one file (a photo or a video) with the system picker. The pick comes back
 * to the activity's onActivityResult with request code 9973, which hands it to onActivityResult
 * here.
 */
public class MagicFileChooser {
    public static final int ACTIVITY_FILE_CHOOSER = 9973;
    Activity activity;
    Uri chosenUri;

    public MagicFileChooser(Activity _activity) {
        activity = _activity;
    }

    public void showFileChooser(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, "選擇檔案"), ACTIVITY_FILE_CHOOSER);
    }

    /**
     * Returns true when a file was picked.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return false;
        chosenUri = data.getData();
        return true;
    }

    public Uri getChosenUri() {
        return chosenUri;
    }

    public void clear() {
        chosenUri = null;
    }

    /**
     * The picker's display name, or the last path segment of a file Uri.
     */
    public String getChosenName() {
        String name = chosenUri.getLastPathSegment();
        Cursor cursor = activity.getContentResolver().query(chosenUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) name = cursor.getString(0);
            cursor.close();
        }
        return name;
    }

    public String getChosenType() {
        String type = activity.getContentResolver().getType(chosenUri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(chosenUri.toString()));
        }
        return (type == null) ? "application/octet-stream" : type;
    }

    public InputStream openChosen() throws IOException {
        return activity.getContentResolver().openInputStream(chosenUri);
    }
}
