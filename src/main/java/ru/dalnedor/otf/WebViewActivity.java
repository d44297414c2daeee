/*
 * Shows a web page in a JavaScript-enabled WebView under a custom action bar with a title and a
 * back icon. The URL and title come from intent extras. If the extras or either key are missing,
 * the activity finishes. A progress bar stays visible until the first page finishes loading.
 * Action bar, status bar and icon colors come from ColorManager.
 */
package ru.dalnedor.otf;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.WebViewClientOTF;
import ru.dalnedor.otf.core.settings.ColorManager;

public class WebViewActivity extends LifecycleControlActivity {
   public static final String EXTRA_URL_PAGE = "link";
   public static final String EXTRA_TITLE_ACTIVITY = "name";

   private String TAG_TEST = "otf_WebViewActivity";

   private WebView webView;
   private TextView tv_title_activity;
   private ImageView ivMenu;
   private ProgressBar progressBar;

   private void goToUrl (String url) {
      webView.loadUrl(url);
   }

   public void setTitle(String title) {
      // The title view only exists after settingActionBar has run, so earlier calls are ignored.
      if(tv_title_activity == null) return;
      tv_title_activity.setText(title);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_web_view);

      webView = findViewById(R.id.webView);
      progressBar = findViewById(R.id.progressBar);
      //Enable Javascript
      webView.getSettings().setJavaScriptEnabled(true);
      // The client subclass keeps its base behaviour through the super call and adds hiding the
      // progress bar once a page has loaded.
      WebViewClientOTF webViewClient = new WebViewClientOTF() {
         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
         }
      };
      webView.setWebViewClient(webViewClient);

      // Must run before setColors, because setColors tints ivMenu, which is assigned only here.
      settingActionBar();
      setColors();

      Bundle arguments = getIntent().getExtras();
      // Calling finish does not stop onCreate, so the return is needed to skip loading the page.
      if (arguments == null) {
         finish();
         Log.e(TAG_TEST, "Не переданы входящие параметры для активности");
         return;
      }
      if ((arguments.containsKey(EXTRA_TITLE_ACTIVITY)) && (arguments.containsKey(EXTRA_URL_PAGE))) {
         String title = arguments.getString(EXTRA_TITLE_ACTIVITY);
         // An empty title is replaced with a default label.
         setTitle((title.equals("")) ? "Информация" : title);
         // Falls back to an empty string if no URL value is stored.
         goToUrl(arguments.getString(EXTRA_URL_PAGE, ""));
      } else {
         finish();
         Log.e(TAG_TEST, "Не переданы входящие параметры для активности");
         return;
      }
   }



   private void setColors(){
      int colorPrimary = ColorManager.getPrimaryColor(this);
      int colorTextOnPrimary = ColorManager.getPrimaryTextColor(this);

      Utils.setColorStatusBar(this, colorPrimary);
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorPrimary));

      if (tv_title_activity != null)
         tv_title_activity.setTextColor(colorTextOnPrimary);
      ivMenu.setColorFilter(colorTextOnPrimary, PorterDuff.Mode.SRC_ATOP);

      // Dark status bar icons are requested only on API 23 and later, and only when the primary
      // color is light.
      if(!Utils.isColorDark(colorPrimary) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

      }
   }

   private void settingActionBar()
   {
      ActionBar ab = getSupportActionBar();

      LayoutInflater inflater = LayoutInflater.from(this);
      // The view is inflated without a parent, so its layout params are set explicitly on the next
      // line.
      View customView = inflater.inflate(R.layout.action_bar_for_main, null);
      customView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
      (customView.findViewById(R.id.btn_basket)).setVisibility(View.GONE);

      tv_title_activity = customView.findViewById(R.id.tvTitle);
      tv_title_activity.setEllipsize(TextUtils.TruncateAt.END);
      ivMenu = customView.findViewById(R.id.ivMenu);
      ivMenu.setImageResource(R.drawable.ic_back);
      // The menu icon is reused as a back arrow that behaves like the system back key.
      ivMenu.setOnClickListener(view -> {
          onBackPressed();
      });


      ab.setCustomView(customView);
      ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      ab.setDisplayShowCustomEnabled(true);
      ab.setDisplayHomeAsUpEnabled(false);
      ab.setHomeButtonEnabled(false);

      // The view has a parent only after setCustomView. Zeroing that toolbar's content insets lets
      // the custom view span the toolbar's full width.
      Toolbar parent = (Toolbar) customView.getParent();
      if(parent != null) {
         parent.setContentInsetsAbsolute(0, 0);
      }
   }

}
