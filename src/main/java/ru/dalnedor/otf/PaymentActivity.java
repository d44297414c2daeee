/*
 * Shows a payment page in an embedded web view and turns the page flow into an activity result.
 * onCreate reads the page URL from the launching intent, enables JavaScript, DOM storage and
 * database in the web view, and installs the inner client. It then reads three URL markers from
 * ParametersManager and loads the page. The inner client checks each page start against these
 * markers; on a match it sets RESULT_OK or RESULT_CANCELED and finishes the activity.
 */
package ru.dalnedor.otf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.ParametersManager;

public class PaymentActivity extends LifecycleControlActivity {

    private WebView webView;
    private ProgressBar progressBar;
    String TAG_TEST = "otf_PaymentActivity";

    public final static String EXTRA_URL_PAYMENT_PAGE = "urlPaymentPage";

    /**
     * Markers are compared with contains, so any URL that includes the marker text counts as a
     * match; onCreate fills them from ParametersManager.
     */
    private String successPayment = "";
    private String failedPayment = "";
    private String paymentURL = "";
    private String canceledPayment = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        progressBar = findViewById(R.id.progressBar);
        getSupportActionBar().setTitle("Оплата");

        setColors();

        Bundle extras = getIntent().getExtras();

        // Without extras no check runs and paymentURL keeps its initial value; the two exceptions
        // are thrown only when extras exist but the key is missing or its value is empty.
        if (extras != null) {
            if (!extras.containsKey(EXTRA_URL_PAYMENT_PAGE)){
                throw new IllegalArgumentException("Not found parameter EXTRA_URL_PAYMENT_PAGE");
            }

            // The default means a key mapped to null also reaches the emptiness check and throws.
            String url = extras.getString(EXTRA_URL_PAYMENT_PAGE, "");

            if (url.isEmpty()){
                throw new IllegalArgumentException("Parameter EXTRA_URL_PAYMENT_PAGE is not correct.");
            } else {
                paymentURL = url;
            }
        }

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // setParent must run before any page loads, because the failure and cancel branches use
        // parent for the Toast and for finish.
        WebViewClientFG client = new WebViewClientFG();
        client.setParent(this);
        webView.setWebViewClient(client);

        Log.d(TAG_TEST, "Смотрим текущую покупку.");

        successPayment = ParametersManager.getUrlSuccessPayment(this);
        failedPayment = ParametersManager.getUrlFailPaymentPage(this);
        canceledPayment = ParametersManager.getUrlCancelPaymentSB(this);

        webView.loadUrl(paymentURL);
    }

    private void setColors(){
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));

        // Dark status bar icons are requested only on API 23 and up, where the flag exists, and
        // only when the primary color is light so the icons stay readable.
        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Window window = getWindow();
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getPrimaryColor(this)));

        // Recolors whatever title is already set, so it depends on setTitle in onCreate running
        // before setColors.
        SpannableString s = new SpannableString(getSupportActionBar().getTitle());
        s.setSpan(new ForegroundColorSpan(ColorManager.getPrimaryTextColor(this)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        Drawable dr = getDrawable(R.drawable.ic_back);
        dr.setColorFilter(ColorManager.getPrimaryTextColor(this), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(dr);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // MULTIPLY tints the indeterminate spinner with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow acts like the back key; the item is still passed on to super
            // afterwards.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private class WebViewClientFG extends WebViewClient {

        private Activity parent;

        public void setParent(Activity parent) {
            this.parent = parent;
        }

        /**
         * Keeps every followed link inside this web view; returning true tells WebView the app has
         * handled the navigation itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG_TEST, "Осуществляется переход по ссылке: " + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG_TEST, "Событие начала загрузки страницы " + url);
            // Branches are tried in order success, failure, cancel, so a URL containing more than
            // one marker takes the first that matches. The success branch calls the outer
            // activity's finish directly; this is the same activity that parent refers to.
            if (url.contains(successPayment)) {
                setResult(RESULT_OK);
                finish();
            } else if (url.contains(failedPayment)) {
                Toast.makeText(parent, "При совершении платежа произошла ошибка либо банк отказал в оплате.", Toast.LENGTH_LONG).show();
                Log.d(TAG_TEST, "Банк сообщил об ошибке при оплате.");
                setResult(RESULT_CANCELED);

                Log.d(TAG_TEST, "Закрываем текущую активность.");
                parent.finish();
            } else if (url.contains(canceledPayment)) {
                Log.d(TAG_TEST, "Пользователь нажал ссылку \"Откзаться от оплаты\"");
                setResult(RESULT_CANCELED);
                parent.finish();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner after the first finished page; nothing shows it again on later
            // navigations.
            progressBar.setVisibility(View.GONE);
        }
    }
}
