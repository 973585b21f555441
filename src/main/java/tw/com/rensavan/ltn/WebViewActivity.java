package tw.com.rensavan.ltn;

/**
 * com.raltaza.news.WebViewActivity under the name the member and game screens use. Its inherited
 * startActivity opens com.raltaza.news.WebViewActivity, so this class is never started itself.
 */
public class WebViewActivity extends com.raltaza.news.WebViewActivity {
}
