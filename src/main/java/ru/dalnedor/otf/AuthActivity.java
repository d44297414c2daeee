/*
 * Signs the user in by phone. The user enters a number in a masked field, requests an SMS code,
 * then enters that code. A successful check stores a User with the phone and token, and the splash
 * screen is restarted in a fresh task. The number the code was requested for is kept in a field,
 * so login uses that number even if the input is edited afterwards. Skipping stores a flag and
 * goes straight to the splash screen.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.component.MaskedEditTextOTF;
import ru.dalnedor.otf.core.model.AuthRequest;
import ru.dalnedor.otf.core.model.LoginRequest;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.model.response.LoginResponse;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.Settings;

/**
 * Вход по номеру телефона: код из СМС (userAuthorization), затем проверка кода (checkSmsCode).
 * Открывается из SplashActivity до загрузки остальных экранов, поэтому не LifecycleControlActivity.
 */
public class AuthActivity extends AppCompatActivity {

    private static final String TAG = "OTF_Auth";

    private MaskedEditTextOTF editPhone;
    private EditTextOTF editCode;
    private ButtonOTF btnGetCode;
    private ButtonOTF btnLogin;
    private LinearLayout layoutCode;
    private TextView tvDescription;
    private TextView tvSkip;

    /** Номер без "+", на который запрошен код */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        editPhone = findViewById(R.id.editPhone);
        editCode = findViewById(R.id.editCode);
        btnGetCode = findViewById(R.id.btnGetCode);
        btnLogin = findViewById(R.id.btnLogin);
        layoutCode = findViewById(R.id.layoutCode);
        tvDescription = findViewById(R.id.tvDescription);
        tvSkip = findViewById(R.id.tvSkip);

        //noinspection ConstantConditions
        getSupportActionBar().setTitle("Вход");
        setColors();

        // Hint and mask both come from LocalizationManager, so the expected number format follows
        // the localisation settings.
        editPhone.setHint(LocalizationManager.getNumberHint(this));
        editPhone.setMask(LocalizationManager.getNumberMask(this));

        btnGetCode.setOnClickListener(v -> requestCode());
        btnLogin.setOnClickListener(v -> login());
        tvSkip.setOnClickListener(v -> {
            Log.d(TAG, "Авторизация пропущена");
            // The skip flag is stored before the splash screen starts.
            Settings.setAuthSkipped(true, this);
            startSplashActivity();
        });
    }

    private void setColors() {
        Utils.setActionBarColors(this, false);

        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        tvSkip.setTextColor(ColorManager.getAccentColor(this));
    }

    /** Номер из поля маски без пробелов, скобок и тире: "+79991234567"; null, если номер не полон */
    private String getEnteredPhone() {
        // An unreadable field is treated as empty text.
        String text = editPhone.getText() == null ? "" : editPhone.getText().toString();
        // Символ подсказки маски означает, что номер введён не полностью
        if (editPhone.getRawText().isEmpty() || text.contains("●")) {
            return null;
        }
        // Spaces, brackets, the hyphen and the en dash are all removed, so "+7 (912) 000-11-22"
        // becomes "+79120001122".
        return text.replace(" ", "")
                .replace("–", "")
                .replace("-", "")
                .replace("(", "")
                .replace(")", "");
    }

    private void requestCode() {
        String enteredPhone = getEnteredPhone();
        if (enteredPhone == null) {
            MessageManager.showDialog(this, "Пожалуйста, укажите номер телефона");
            return;
        }
        Utils.hideSoftKeyboard(this);
        // The plus is dropped for the API calls; login adds it back when building the User. For
        // example, "+79120001122" is kept here as "79120001122".
        phone = enteredPhone.replace("+", "");

        Log.d(TAG, "Запрос кода для номера " + phone);
        // The button stays disabled until either callback runs, so repeated taps cannot send
        // parallel code requests.
        btnGetCode.setEnabled(false);
        App.getApi().auth(new AuthRequest(phone)).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                btnGetCode.setEnabled(true);
                if (Utils.checkResponseSuccess(AuthActivity.this, response)) {
                    Log.d(TAG, "Код отправлен");
                    // After the first success the code block is shown and the button turns into a
                    // resend button. A resend repeats the request for the current field value and
                    // replaces phone.
                    btnGetCode.setText("Отправить код ещё раз");
                    layoutCode.setVisibility(View.VISIBLE);
                    editCode.requestFocus();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                btnGetCode.setEnabled(true);
                Log.e(TAG, "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                MessageManager.showErrorDialog(AuthActivity.this, t);
            }
        });
    }

    private void login() {
        String code = editCode.getText() == null ? "" : editCode.getText().toString().trim();
        // Without a requested code there is no number to log in with, so the tap is ignored
        // silently.
        if (phone == null) {
            return;
        }
        if (code.isEmpty()) {
            MessageManager.showDialog(this, "Пожалуйста, введите код из СМС");
            return;
        }
        Utils.hideSoftKeyboard(this);

        Log.d(TAG, "Проверка кода для номера " + phone);
        btnLogin.setEnabled(false);
        // Captured so the stored user gets the number the code was checked for, even if another
        // code request changes phone before the reply comes.
        final String loginPhone = phone;
        App.getApi().login(new LoginRequest(loginPhone, code)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                btnLogin.setEnabled(true);
                if (Utils.checkResponseSuccess(AuthActivity.this, response)) {
                    Log.d(TAG, "Пользователь авторизован");
                    User user = new User();
                    user.setPhone("+" + loginPhone);
                    // The body is dereferenced only after checkResponseSuccess returned true.
                    user.setToken(response.body().getToken());
                    Settings.setUser(user, AuthActivity.this);
                    startSplashActivity();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                btnLogin.setEnabled(true);
                Log.e(TAG, "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                MessageManager.showErrorDialog(AuthActivity.this, t);
            }
        });
    }

    /** Дальше по маршруту сплэша: он загрузит данные пользователя и откроет приветствие, карту или главный экран */
    private void startSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        // ARG_SHOW_RESTAURANTS is passed as false on both the login path and the skip path.
        intent.putExtra(SplashActivity.ARG_SHOW_RESTAURANTS, false);
        // NEW_TASK together with CLEAR_TASK drops this screen and everything under it, so Back on
        // the following screens does not return to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
