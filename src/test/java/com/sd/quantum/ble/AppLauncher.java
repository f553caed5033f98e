/*
 * Launches the app at the splash screen in a 360x640 dp xhdpi configuration and follows the first
 * screen it opens. It then prints the visible view tree with texts and writes a PNG of the window
 * to target/screenshots/app.png. NATIVE graphics mode makes drawing produce real pixels.
 */
package com.sd.quantum.ble;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.quantum.ble.activity.V5SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start (not a surefire test): run by RunApp.main. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Activity screen = AppHost.launch(V5SplashActivity.class);
        // 2000 ms lets the splash choose the next screen; the extra 1000 ms lets that screen
        // settle before capture.
        screen = AppHost.follow(screen, 2000);
        AppHost.idle(1000);
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        dump(root, "");
        // The bitmap is sized to the decor view's current layout.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/app.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views add their text in quotes after the class name; children are indented two
        // spaces per level.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
