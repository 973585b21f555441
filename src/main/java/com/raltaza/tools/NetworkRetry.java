package com.raltaza.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raltaza.news.R;

/**
 * A two-button question dialog: a title, a message, a yes button and a no button. Pressing Back
 * answers onDialogYes(true), so a caller can tell Back apart from the yes button.
 */
public class NetworkRetry extends Dialog {

    public interface NetworkRetryListener {
        void onDialogYes(boolean BackPressed);

        void onDialogNo();
    }

    NetworkRetryListener mNetworkRetryListener;

    public NetworkRetry(Context _Context, String title, String message, String yesText, String noText,
                        NetworkRetryListener _NetworkRetryListener) {
        super(_Context);
        mNetworkRetryListener = _NetworkRetryListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.network_retry);
        // Only the two buttons and Back close it.
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) findViewById(R.id.dialogMessage)).setText(message);
        TextView yes = (TextView) findViewById(R.id.dialogYes);
        TextView no = (TextView) findViewById(R.id.dialogNo);
        yes.setText(yesText);
        no.setText(noText);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNetworkRetryListener.onDialogYes(false);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNetworkRetryListener.onDialogNo();
            }
        });
    }

    @Override
    public void onBackPressed() {
        mNetworkRetryListener.onDialogYes(true);
    }
}
