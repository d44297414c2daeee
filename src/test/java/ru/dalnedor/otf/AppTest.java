package ru.dalnedor.otf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.stub.ShopServer;

/**
 * Base of the app's tests: the shop server stand-in on this machine (the setting otf.server.url points the real App
 * at it), and a driver that opens the screens the app starts, as a phone would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ShopServer server;

    @BeforeClass
    public static void startServer() {
        server = new ShopServer(ShopServer.loadData()).start();
        // The URL is set before any test creates App, so every request the app makes goes to
        // ShopServer.
        System.setProperty("otf.server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetState() {
        // Static fields of the app outlive a single test. Without clearing them, a basket, last
        // order or loaded repository would leak from one test into the next.
        server.reset(ShopServer.loadData());
        App.getBasket().clear();
        App.lastOrder = null;
        Repository.isLoaded = false;
        Repository.setOrders(null);
    }

    @After
    public void releaseSdks() {
        // Glide and FirebaseApp keep process-wide instances tied to the previous test's
        // Application. Releasing them lets the next test set them up again.
        Glide.tearDown();
        FirebaseApp.clearInstancesForTest();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs a user up on the stand-in, as AuthActivity does, and saves it in the app as a signed-in user. */
    protected static User signIn(String phone) {
        post("userAuthorization", "{\"user_phone\":\"" + phone + "\"}");
        // codeFor returns the code the server issued for this phone. The app keeps the phone with
        // a leading "+", while the server keys it without one.
        post("checkSmsCode", "{\"user_phone\":\"" + phone + "\",\"code\":\"" + server.codeFor(phone) + "\"}");
        User user = new User();
        user.setPhone("+" + phone);
        Settings.setUser(user, app());
        return user;
    }

    /** Posts a JSON body to the stand-in, as the app's calls do, and returns the answer. */
    protected static JsonObject post(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            // An IOException becomes a test failure here, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Starts the app from the launcher activity that the manifest declares, as a tap on its icon does. */
    protected Activity launch() {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Opens (creates, starts, resumes) the activity that an intent names. */
    @SuppressWarnings("unchecked")
    protected static Activity open(Intent intent) {
        try {
            // The intent must name a component. Implicit intents never get here because
            // nextStarted drops them.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens each screen that the app starts by itself until one of the given class is open. */
    protected static <T extends Activity> T follow(Class<T> screen) {
        Activity[] found = new Activity[1];
        // Every started screen is opened, not just the wanted one, because the app can chain
        // screens (for example, the launcher screen starting MainActivity). The one-element array
        // lets the lambda store its find.
        waitFor("экран " + screen.getSimpleName(), () -> {
            Intent next = nextStarted();
            if (next != null) {
                Activity opened = open(next);
                if (screen.isInstance(opened)) found[0] = opened;
            }
            return found[0] != null;
        });
        return screen.cast(found[0]);
    }

    /** The next activity intent the app started, or null. */
    protected static Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Hands a finished activity's result back to the activity that started it for a result. */
    protected static void returnResult(Activity from, Activity to) {
        // The starting intent tells Robolectric which startActivityForResult call is being
        // answered. idle() then runs the work the result posts.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Runs the main looper (where Retrofit delivers the server's answers) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        // The deadline is 20 s of real time. At about 10 ms of sleep per step, that allows up to
        // roughly 2000 steps, which is about 100 s on the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Не дождались: " + what);
            step();
        }
    }

    /** Lets 50 ms pass on the main looper's clock, and a little real time for the network. */
    protected static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // The sleep gives server threads real time to answer. Advancing the looper alone would
            // not let them run.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays a list out (as a screen's layout pass does) and taps its item at that position. */
    protected static void tapItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list that shows the text (scrolled to and laid out, as the user sees it), or a failure. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows off screen have no view holder, so each position is scrolled to and a step is
            // run to lay it out.
            list.scrollToPosition(i);
            step();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(text)) return holder.itemView;
        }
        throw new AssertionError("Нет строки «" + text + "»");
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE...) of the alert dialog that is showing. */
    protected static void press(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The texts of a view tree that are shown, in order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Hidden views and their children are left out, so texts in gone or invisible parts of a
        // screen never match. Empty TextViews are skipped as well.
        if (root == null || !root.isShown()) return texts;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog that is showing, or null when none is. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so it counts only while
        // it is showing.
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
    }
}
