/*
 * Base activity that, on every start, launches SplashActivity when Repository is not loaded; the
 * current activity is not finished and stays underneath.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ru.dalnedor.otf.core.Repository;

public class LifecycleControlActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();

        if (! Repository.isLoaded) {
            Log.d("OTF", "Репозиторий был выгружен из памяти. Перезапускаем приложение");
            startActivity(new Intent(this, SplashActivity.class));
        }
    }
}
