/*
 * Edits the signed-in user's name, e-mail, birthday, sex and e-mail opt-in. The User from Settings
 * fills the form; save checks the e-mail, writes the form into that same object and sends it with
 * setUserInformation. Only a successful reply stores the user back in Settings and closes with
 * RESULT_OK. The birthday is kept in birthDay as Unix seconds and turned into a UTC calendar date
 * for display and for the picker. With no signed-in user the screen shows a toast and closes.
 */
package ru.dalnedor.otf;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.component.RadioButtonOTF;
import ru.dalnedor.otf.core.component.SwitchOTF;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.request.UserInformationRequest;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.settings.ColorManager;
import ru.dalnedor.otf.core.settings.Settings;

/**
 * Настройки профиля: имя, e-mail, дата рождения, пол и рассылка на e-mail (setUserInformation).
 */
public class ProfileEditActivity extends LifecycleControlActivity {

    private static final String TAG = "OTF_ProfileEdit";

    /** Значения поля User.sex */
    public static final String SEX_MALE = "male";
    public static final String SEX_FEMALE = "female";

    private EditTextOTF editName;
    private EditTextOTF editEmail;
    private TextView tvBirthday;
    private RadioButtonOTF rbMale;
    private RadioButtonOTF rbFemale;
    private SwitchOTF switchEmailNotifications;
    private ButtonOTF btnSave;

    /**
     * Loaded once in onCreate and changed in place by save.
     */
    private User user;
    /** Дата рождения в секундах Unix-времени (полночь UTC), 0 - не указана */
    private long birthDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        editName = findViewById(R.id.editName);
        editEmail = findViewById(R.id.editEmail);
        tvBirthday = findViewById(R.id.tvBirthday);
        rbMale = findViewById(R.id.rbMale);
        rbFemale = findViewById(R.id.rbFemale);
        switchEmailNotifications = findViewById(R.id.switchEmailNotifications);
        btnSave = findViewById(R.id.btnSave);

        //noinspection ConstantConditions
        getSupportActionBar().setTitle("Настройки профиля");
        setColors();

        user = Settings.getUser(this);
        if (user == null) {
            Toast.makeText(this, "Войдите, чтобы изменить профиль", Toast.LENGTH_LONG).show();
            finish();
            // finish does not end onCreate, so the return keeps setData from reading a null user.
            return;
        }

        setData();

        tvBirthday.setOnClickListener(v -> showDatePicker());
        btnSave.setOnClickListener(v -> save());
    }

    private void setColors() {
        Utils.setActionBarColors(this, true);

        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvBirthday.setTextColor(ColorManager.getBackgroundTextColor(this));
        tvBirthday.setHintTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        ((TextView) findViewById(R.id.tvBirthdayTitle)).setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        ((TextView) findViewById(R.id.tvSexTitle)).setTextColor(ColorManager.getBackgroundSecondaryTextColor(this));
        rbMale.setTextColor(ColorManager.getBackgroundTextColor(this));
        rbFemale.setTextColor(ColorManager.getBackgroundTextColor(this));
    }

    private void setData() {
        editName.setText(user.getName());
        editEmail.setText(user.getEmail());

        birthDay = user.getBirthDay();
        showBirthday();

        // When sex holds neither value, both buttons stay unchecked.
        rbMale.setChecked(SEX_MALE.equals(user.getSex()));
        rbFemale.setChecked(SEX_FEMALE.equals(user.getSex()));

        switchEmailNotifications.setChecked(user.isEmailNotificationsEnabled());
    }

    private void showBirthday() {
        // 0 clears the text so the field shows its hint.
        if (birthDay == 0) {
            tvBirthday.setText("");
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        // Formatting in UTC keeps a midnight-UTC value on its own day; in a zone west of UTC local
        // formatting would show the previous date. 946684800 shows 01.01.2000.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        tvBirthday.setText(format.format(birthDay * 1000));
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The picker opens on the saved date, or on 1 January 2000 when none is set.
        if (birthDay != 0) {
            calendar.setTimeInMillis(birthDay * 1000);
        } else {
            calendar.set(2000, Calendar.JANUARY, 1);
        }

        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            Calendar selected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear zeroes the time fields, so the stored value is exactly midnight UTC instead of
            // carrying the current time; 15 March 1990 gives 637459200.
            selected.clear();
            selected.set(year, month, dayOfMonth);
            birthDay = selected.getTimeInMillis() / 1000;
            showBirthday();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Dates after now cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private void save() {
        // A null text counts as empty; an empty e-mail is allowed and skips the pattern check.
        String email = editEmail.getText() == null ? "" : editEmail.getText().toString().trim();
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            MessageManager.showDialog(this, "Пожалуйста, проверьте e-mail");
            return;
        }
        Utils.hideSoftKeyboard(this);

        user.setName(editName.getText() == null ? "" : editName.getText().toString().trim());
        user.setEmail(email);
        user.setBirthDay(birthDay);
        // With neither button checked the user's existing sex is kept.
        if (rbMale.isChecked()) {
            user.setSex(SEX_MALE);
        } else if (rbFemale.isChecked()) {
            user.setSex(SEX_FEMALE);
        }
        user.setEmailNotificationsEnabled(switchEmailNotifications.isChecked());

        Log.d(TAG, "Сохранение данных пользователя");
        // Disabled while the request runs so repeated taps send nothing more; both callbacks
        // enable it again.
        btnSave.setEnabled(false);
        App.getApi().setUserInformation(new UserInformationRequest(user)).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                btnSave.setEnabled(true);
                // On a non-success reply the screen stays open and Settings keeps the earlier
                // user, while the in-memory object already holds the edits.
                if (Utils.checkResponseSuccess(ProfileEditActivity.this, response)) {
                    Log.d(TAG, "Данные пользователя сохранены");
                    Settings.setUser(user, ProfileEditActivity.this);
                    Toast.makeText(ProfileEditActivity.this, "Данные сохранены", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                btnSave.setEnabled(true);
                Log.e(TAG, "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
                t.printStackTrace();
                MessageManager.showErrorDialog(ProfileEditActivity.this, t);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
