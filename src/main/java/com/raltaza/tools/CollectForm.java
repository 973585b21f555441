package com.raltaza.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.raltaza.news.R;

/**
 * A one-line input dialog: a title, a text field with a hint, a yes button that hands back the
 * typed text and a no button. The layout is set in the constructor, so a subclass that passes its
 * own layout (which must hold the same four ids) can look up its extra views right after super().
 */
public class CollectForm extends Dialog {

    public interface CollectFormListener {
        void onDialogYes(String value);

        void onDialogNo();
    }

    protected CollectFormListener mCollectFormListener;
    protected EditText MessageView;

    public CollectForm(Context _Context, String title, String hint, String yesText, String noText,
                       CollectFormListener _CollectFormListener) {
        this(_Context, R.layout.collect_form, title, hint, yesText, noText, _CollectFormListener);
    }

    public CollectForm(Context _Context, int layoutResId, String title, String hint, String yesText, String noText,
                       CollectFormListener _CollectFormListener) {
        super(_Context);
        mCollectFormListener = _CollectFormListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        // Only the two buttons and Back close it.
        setCanceledOnTouchOutside(false);

        MessageView = (EditText) findViewById(R.id.dialogMessage);
        MessageView.setHint(hint);
        ((TextView) findViewById(R.id.dialogTitle)).setText(title);
        TextView yes = (TextView) findViewById(R.id.dialogYes);
        TextView no = (TextView) findViewById(R.id.dialogNo);
        yes.setText(yesText);
        no.setText(noText);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCollectFormListener.onDialogYes(MessageView.getText().toString());
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCollectFormListener.onDialogNo();
            }
        });
    }

    public void setTextHint(String hint) {
        MessageView.setHint(hint);
    }

    public void setText(String text) {
        MessageView.setText(text);
    }
}
