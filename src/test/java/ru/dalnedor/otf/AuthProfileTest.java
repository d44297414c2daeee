/*
 * Tests sign-in and the profile against the ShopServer started by AppTest: asking for and entering
 * the SMS code, refusing bad input, when the splash sends the user to sign in, saving profile
 * edits, where the profile menu rows lead, the bonus screen, and the plural of the bonus word.
 * Most tests call launch and then follow, which opens each activity the app starts until one of
 * the wanted class is open, and then check the screen's texts together with what the server or
 * Settings holds. The server is reset from loadData before each test, so a test that changes
 * controlSettings works on a fresh copy.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.stub.ShopServer;

/** Signing in, the profile, profile editing and bonuses. */
public class AuthProfileTest extends AppTest {

    @Test
    public void newUserSignsInWithTheCodeFromSms() {
        launch();
        AuthActivity auth = follow(AuthActivity.class);
        // The masked field takes ten digits, while the server keys the code by the full number
        // with the leading 7.
        requestCode(auth, "9990000501");
        ((EditText) auth.findViewById(R.id.editCode)).setText(server.codeFor("79990000501"));
        auth.findViewById(R.id.btnLogin).performClick();
        // After login the saved user must carry the phone with "+" and the token the server issued
        // for it.
        MainActivity main = follow(MainActivity.class);
        User user = Settings.getUser(app());
        assertEquals("+79990000501", user.getPhone());
        assertEquals(server.user("79990000501").get("token").getAsString(), user.getToken());
        main.findViewById(R.id.navigation_profile).performClick();   // данные клиента загружены без перезапуска
        waitFor("профиль", () -> texts(main).contains("+79990000501"));
        // New users in these tests show 300 points, as the profile and bonus tests below also
        // expect.
        assertTrue(texts(main).toString(), texts(main).contains("300 баллов"));
    }

    @Test
    public void incompletePhoneAndWrongCodeAreRefusedOnTheScreen() {
        launch();
        AuthActivity auth = follow(AuthActivity.class);
        ((EditText) auth.findViewById(R.id.editPhone)).setText("999");
        // Three digits is an incomplete phone: it is refused with a dialog, and no
        // userAuthorization request reaches the server.
        auth.findViewById(R.id.btnGetCode).performClick();
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().contains("Пожалуйста, укажите номер телефона"));
        assertTrue(server.requests("userAuthorization").isEmpty());
        // Dismissing the dialog makes the next dialogTexts call read the server's refusal, not
        // this dialog.
        ShadowDialog.getLatestDialog().dismiss();

        requestCode(auth, "9990000502");
        String code = server.codeFor("79990000502");
        ((EditText) auth.findViewById(R.id.editCode)).setText(code.equals("0000") ? "1111" : "0000");
        auth.findViewById(R.id.btnLogin).performClick();
        waitFor("отказ сервера", () -> dialogTexts() != null);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Неверный код из СМС"));
        // After a refusal no activity may be started and no user saved.
        assertNull(nextStarted());
        assertNull(Settings.getUser(app()));
    }

    @Test
    public void splashAsksToSignInOnlyWithoutUserOrSkip() {
        User stale = new User();
        stale.setPhone("+79990000503");              // сервер такого клиента не знает
        // A saved user the server doesn't know must be cleared and sent to sign in.
        Settings.setUser(stale, app());
        launch();
        AuthActivity auth = follow(AuthActivity.class);
        assertNull(Settings.getUser(app()));

        // Skip sets a flag that sends every later launch straight to MainActivity.
        auth.findViewById(R.id.tvSkip).performClick();
        follow(MainActivity.class);
        assertTrue(Settings.isAuthSkipped(app()));
        launch();
        follow(MainActivity.class);                  // после «Пропустить» больше не спрашивает

        Settings.setAuthSkipped(false, app());
        JsonObject data = ShopServer.loadData();
        // With authorization and bonuses both turned off, the splash skips sign-in even though the
        // skip flag was cleared.
        data.getAsJsonObject("controlSettings").addProperty("isEnabledAuthorization", false);
        data.getAsJsonObject("controlSettings").addProperty("isBonusEnabled", false);
        server.reset(data);
        launch();
        follow(MainActivity.class);                  // ни входа, ни бонусов: не спрашивает
    }

    @Test
    public void profileEditsAreSavedAndComeBackOnTheNextStart() {
        signIn("79990000504");
        launch();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.navigation_profile).performClick();
        waitFor("профиль", () -> texts(main).contains("+79990000504"));
        assertTrue(texts(main).toString(), texts(main).contains("300 баллов"));
        // Row 2 is profile settings here; the cast below fails if another screen was started.
        tapItem(main.findViewById(R.id.rvMenu), 2);
        ProfileEditActivity edit = (ProfileEditActivity) open(nextStarted());
        ((EditText) edit.findViewById(R.id.editName)).setText("Анна");
        ((EditText) edit.findViewById(R.id.editEmail)).setText("anna@example.ru");
        edit.findViewById(R.id.rbFemale).performClick();
        // One tap must leave e-mail notifications on, as the server's stored flag shows.
        edit.findViewById(R.id.switchEmailNotifications).performClick();
        edit.findViewById(R.id.tvBirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 shows as 05 in the label.
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15.05.1990", ((TextView) edit.findViewById(R.id.tvBirthday)).getText().toString());
        edit.findViewById(R.id.btnSave).performClick();
        waitFor("сохранение", edit::isFinishing);

        JsonObject stored = server.user("79990000504");
        assertEquals("Анна", stored.get("name").getAsString());
        assertEquals("anna@example.ru", stored.get("email").getAsString());
        assertEquals("female", stored.get("sex").getAsString());
        // The birthday is stored as Unix seconds of that day's midnight UTC.
        assertEquals(642729600L, stored.get("birthday").getAsLong());
        assertTrue(stored.get("email_notification").getAsBoolean());
        // Saving the profile must leave the bonus balance at 300.
        assertEquals(300, server.bonuses("79990000504"), 0);

        User bare = new User();
        bare.setPhone("+79990000504");
        // Only the phone is saved, so the name and e-mail seen after the next launch must come
        // from the server.
        Settings.setUser(bare, app());               // только телефон: остальное вернёт сервер
        launch();
        MainActivity next = follow(MainActivity.class);
        next.findViewById(R.id.navigation_profile).performClick();
        waitFor("новое имя", () -> texts(next).contains("Анна"));
        User user = Settings.getUser(app());
        assertEquals("anna@example.ru", user.getEmail());
        assertTrue(user.isEmailNotificationsEnabled());
    }

    @Test
    public void profileMenuRowsOpenTheirScreensAndElevenTapsTurnTestModeOn() {
        JsonObject data = ShopServer.loadData();
        data.getAsJsonObject("controlSettings").addProperty("deliveryType", 2);   // только самовывоз: без адресов
        server.reset(data);
        // The city is saved beforehand so the third menu row reads "Город: Хабаровск".
        Settings.setCityID(1, app());
        Settings.setCityName("Хабаровск", app());
        signIn("79990000505");
        launch();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.navigation_profile).performClick();
        waitFor("профиль", () -> texts(main).contains("Настройки профиля"));
        RecyclerView menu = main.findViewById(R.id.rvMenu);
        // With pickup only, the menu has exactly these three rows, so each index matches the
        // screens array below.
        assertEquals(List.of("Мои заказы", "Настройки профиля", "Город: Хабаровск"), texts(menu));
        Class<?>[] screens = {OrdersActivity.class, ProfileEditActivity.class, CityActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapItem(menu, i);
            // Only the started intent's class is checked; the screen itself is not opened.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        TextView name = main.findViewById(R.id.tvName);
        // Ten taps must leave test mode off and the eleventh turn it on, pinning the exact
        // threshold.
        for (int i = 0; i < 10; i++) name.performClick();
        assertFalse(Settings.isTestMode(app()));
        name.performClick();
        assertTrue(Settings.isTestMode(app()));
    }

    @Test
    public void balanceOpensBonusesWhoseResultTakesToTheCatalog() {
        signIn("79990000506");
        launch();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.navigation_profile).performClick();
        waitFor("баланс", () -> texts(main).contains("300 баллов"));
        main.findViewById(R.id.tvBalance).performClick();
        BonusesActivity bonuses = (BonusesActivity) open(nextStarted());
        List<String> texts = texts(bonuses);
        assertTrue(texts.toString(), texts.contains("300 баллов")
                && texts.contains("Бонусами можно оплатить до 30% заказа: 1 балл = 1 ₽"));
        // The catalog button sets a result; returnResult hands it to MainActivity, which must then
        // show the catalog with "Маргарита".
        bonuses.findViewById(R.id.btnCatalog).performClick();
        returnResult(bonuses, main);
        waitFor("каталог", () -> texts(main).contains("Маргарита"));
    }

    @Test
    public void bonusWordingFollowsTheRussianPlural() {
        // The cases cover the Russian rule: 1 and 21 take "балл", 3 and 104 take "балла", and 0,
        // 5, 11, 12, 14 and 112 take "баллов", because 11 to 14 override the last digit.
        String[] expected = {"0 баллов", "1 балл", "3 балла", "5 баллов", "11 баллов", "12 баллов", "14 баллов",
                "21 балл", "104 балла", "112 баллов"};
        for (String text : expected) {
            User user = new User();
            // The count is parsed from the first word of the expected text.
            user.setBonuses(Integer.parseInt(text.split(" ")[0]));
            assertEquals(text, user.getBonusesString());
        }
    }

    /** Types a phone into the masked field and asks for a code; waits for the code field. */
    private static void requestCode(AuthActivity auth, String phone) {
        ((EditText) auth.findViewById(R.id.editPhone)).setText(phone);
        auth.findViewById(R.id.btnGetCode).performClick();
        // The code field becomes visible only after the request is answered, so the helper waits
        // for it.
        waitFor("поле кода", () -> auth.findViewById(R.id.layoutCode).isShown());
    }
}
