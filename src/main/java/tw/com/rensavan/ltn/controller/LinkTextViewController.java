/*
 * Turns each URLSpan of a resource text into a ClickableSpan over the same characters, so a tap
 * goes to WebViewActivity rather than through the URLSpan; getInstance binds the activity and view
 * that setText then uses.
 */
package tw.com.rensavan.ltn.controller;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.raltaza.news.WebViewActivity;

/**
 * Puts a string resource with links (<a href="...">) into a TextView; a tapped link opens in the
 * app's web page screen, titled with the link's text.
 */
public class LinkTextViewController {
    private Activity activity;
    private TextView textView;

    private LinkTextViewController(Activity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    public static LinkTextViewController getInstance(Activity activity, TextView textView) {
        return new LinkTextViewController(activity, textView);
    }

    public void setText(int resId) {
        // The copy lets its spans be swapped; a resource with no links has no URLSpan, so the loop
        // does nothing and the text is set as it is.
        SpannableString text = new SpannableString(activity.getText(resId));
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = link.getURL();
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            final String title = text.subSequence(start, end).toString();
            // With the URLSpan still there, a tap could reach its own click and open the URL
            // outside the app.
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.startActivity(activity, url, title, true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        // Without LinkMovementMethod the TextView does not pass taps on to the spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
