/*
 * Builds a full-screen, non-cancelable dialog over an Activity from the slot_dialog_content
 * layout, with setters for its title, message and accept button text. initProgressDialog creates
 * the inner ProgressDialog, whose constructor inflates the layout, then builds the Dialog, then
 * wires the button. Since dialog and view start null, show, the setters and findView need that
 * step first. The accept button dismisses the dialog unless a listener is supplied.
 */
package tw.com.rensavan.ltn.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import tw.com.rensavan.ltn.R;
import tw.com.rensavan.ltn.util.Config;

public class TDialog {
    private Activity activity;
    private Dialog dialog;
    private View view;
    LayoutInflater inflater;
    /**
     * Stays -1 until initSimpleView sets it, so initView only sets the OK label once the content
     * layout is loaded.
     */
    int loadLayoutId = -1;
    
    public TDialog(Activity at) {
        this.activity = at;
        inflater = activity.getLayoutInflater();
    }
    
    public Dialog getDialog() {
        return dialog;
    }

    public View findView(int id) {
        return getDialog().getWindow().findViewById(id);
    }
    
    public void show() {
            // Skips showing while the activity is finishing; dismiss likewise checks for null and
            // isShowing before acting.
            if (!activity.isFinishing()) {
                dialog.show();
            }
    }
    
    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
    
    private void initDialog() {
        dialog = new Dialog(activity, R.style.TranslucentThemeSelector) {
            // Stretch the dialog window to the full screen size
            public void onCreate(Bundle savedInstanceState) {  
                super.onCreate(savedInstanceState);
                // Reads the display size in pixels from the activity, so the dialog window matches
                // the screen.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = displayMetrics.widthPixels;
                params.height = displayMetrics.heightPixels;
                getWindow().setAttributes(params);
            }
        };
        
        // view must already be inflated here, because initView next reads the button from it.
        dialog.setContentView(view);
        initView();
        // The back key can't close it; only the button's listener or dismiss does.
        dialog.setCancelable(false);
    }

    void initView() {
        if (loadLayoutId == R.layout.slot_dialog_content) {
            getBtnAccept().setText(Config.getString(activity, R.string.txt_ok));
        }
    }
    
    public class ProgressDialog {
        private ProgressDialog(OnClickListener l) {
            initSimpleView();
            initDialog();
            if (l != null)
                getBtnAccept().setOnClickListener(l);
            else
                getBtnAccept().setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                       dismiss();
                    }});    
        }
    }
    
    
    public void initProgressDialog() {
        new ProgressDialog(null);
    }
    
    public void initProgressDialog(OnClickListener l) {
        new ProgressDialog(l);
    }

    private void initSimpleView() {
        loadLayoutId = R.layout.slot_dialog_content;
        view = inflater.inflate(R.layout.slot_dialog_content, null);
    }
    
    public void setTvMsg(String msg) {
        getTvMsg().setText(msg);
    }
    
    public void setTvTitle(String title) {
        getTvTitle().setText(title);
    }
    
    public void setBtnMsg(String title) {
        getBtnAccept().setText(title);
    }
    
    /**
     * Looks up through the dialog's window, so the dialog must be built; getBtnAccept searches the
     * inflated view instead.
     */
    private TextView getTvMsg() {
        return (TextView) findView(R.id.tvMsg);
    }
    
    private TextView getTvTitle() {
        return (TextView) findView(R.id.tvTitle);
    }
    
    private Button getBtnAccept() {
        return (Button) view.findViewById(R.id.btnAccept);
    }
}
