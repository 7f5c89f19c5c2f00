package com.welletra.queueup;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welletra.queueup.module.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The README's start command (not one of the tests): Robolectric as the app's host starts the
 * launcher activity on a landscape tablet screen, as Android would (MyApplication first), waits up
 * to 10 s for its key exchange, and writes what the screen shows to start.out + ".png" and the
 * visible texts to start.out + ".txt" (default target/start/login).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String out = System.getProperty("start.out", "target/start/login");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!ReflectionHelpers.<Boolean>getField(login, "isCanLog") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = login.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File(out).getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(out + ".png");
             PrintWriter txt = new PrintWriter(out + ".txt", "UTF-8")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            txt.println("login button enabled (key exchange done): " + ReflectionHelpers.getField(login, "isCanLog"));
            writeTexts(root, txt);
        }
        System.out.println("Screen written to " + out + ".png and " + out + ".txt");
    }

    private static void writeTexts(View view, PrintWriter txt) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            txt.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), txt);
            }
        }
    }
}
