package ru.dalnedor.otf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The start command (README): the shop server stand-in, then the app from the launcher activity that the manifest
 * declares, under Robolectric with the real App. The app goes where it goes by itself until it rests; each screen
 * that opens is printed (activity, visible texts) and drawn to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    /**
     * Counts the screens shown; the two-digit number keeps the files in order, e.g.
     * "03-MainActivity.png".
     */
    private int shown;

    @Test
    public void start() throws IOException {
        System.out.println("Сервер-заглушка магазина: " + server.url());
        show(launch());
        long restSince = System.currentTimeMillis();
        // The app counts as resting once no new screen has started for 8 s; every new screen
        // restarts the count.
        while (System.currentTimeMillis() - restSince < 8000) {
            step();
            Intent next = nextStarted();
            if (next != null) {
                show(open(next));
                restSince = System.currentTimeMillis();
            }
        }
        List<String> dialog = dialogTexts();
        if (dialog != null) System.out.println("Диалог: " + dialog);
        System.out.println("Приложение остановилось на экране " + shown + ".");
    }

    private void show(Activity activity) throws IOException {
        shown++;
        String name = String.format("%02d-%s", shown, activity.getClass().getSimpleName());
        System.out.println("== Экран " + name + ": " + texts(activity));
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size, and Bitmap.createBitmap throws on a zero
        // width or height, so such a screen is only printed.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file.getPath());
    }
}
