/*
 * Shows a welcome screen with a splash image or themed colors behind a localized welcome text. The
 * text size depends on the text's length. The next button opens either the map or the main screen
 * in a fresh task, passing along any extras this activity received.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiTextView;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;

public class WelcomeActivity extends LifecycleControlActivity {

   private EmojiTextView tvWelcome;
   private ImageView ivBackground;
   private ButtonOTF btnNext;
   private ConstraintLayout layout;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_welcome);
      tvWelcome = findViewById(R.id.tvWelcome);
      ivBackground = findViewById(R.id.ivBackground);
      btnNext = findViewById(R.id.btnNext);
      layout = findViewById(R.id.layout);   

      // The splash image is loaded only if its value is non-empty and does not end in ".com".
      // Otherwise the screen uses the theme's background and text colors.
      if(!Settings.getSplashImage(this).isEmpty() && !Settings.getSplashImage(this).endsWith(".com")) {
         Glide.with(this)
                 .load(Settings.getSplashImage(this))
                 .centerCrop()
                 .into(ivBackground);
      }
      else {
         // If the background color is light, dark status bar icons are requested on API 23 and
         // later.
         if(!Utils.isColorDark(ColorManager.getBackgroundColor(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
         }

         tvWelcome.setTextColor(ColorManager.getBackgroundTextColor(this));
         layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
      }

      
      // Short texts get larger type: a 39-character text gets 50 dp, and one with 40 or more
      // characters gets 40 dp.
      int textSize =  (LocalizationManager.getWelcomeText(this).length() < 40)? 50:40;
      tvWelcome.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
      // getTextSize returns pixels, so emojis are drawn at the same pixel size as the text.
      tvWelcome.setEmojiSize(Math.round(tvWelcome.getTextSize()));
      
      tvWelcome.setText(LocalizationManager.getWelcomeText(this));
      // This runs after the else branch, so its status bar flag, which depends on the primary
      // color, replaces the one set from the background color.
      setColors();

      btnNext.setOnClickListener(view -> {
          // The map opens only when the setting is on and at least one self-delivery point exists.
          // Otherwise the main screen opens.
          if(ParametersManager.isShowMapOnAppStart(this) && Repository.getPointsSelfDelivery().size() > 0)
              startMapActivity();
          else
              startMainActivity();
      });
   }

   private void setColors() {
      if(!Utils.isColorDark(ColorManager.getPrimaryColor(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

      btnNext.getBackground().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);
   }

   private void startMainActivity() {
      Intent intent = new Intent(this, MainActivity.class);
      // Starting a new task and clearing the old one means back does not return to this welcome
      // screen.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // Forwards the extras this activity was started with, if there are any.
      if (getIntent().getExtras()!=null) {
         intent.putExtras(getIntent().getExtras());
      }
      startActivity(intent);
   }

   /**
    * Same as startMainActivity, but the target is the map screen.
    */
   private void startMapActivity() {
      Intent intent = new Intent(this, MapActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      if (getIntent().getExtras()!=null) {
         intent.putExtras(getIntent().getExtras());
      }
      startActivity(intent);
   }



}
