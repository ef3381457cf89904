/*
 * Launches the app to show how it starts instead of asserting anything. It prints the sound-load
 * status and the latest toast, then renders the whole window to a PNG.
 */
package com.minevan.multitrackengineer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on its host: `mvn test -Dtest=StartApp` launches MainActivity, lets the sound
 * pools report their samples loaded, prints the status texts and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1400dp-h820dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.launch();
        // The status is printed once before and once after completeSampleLoads, so the two lines
        // show how the text changes as the loads finish.
        System.out.println("status: " + ((TextView) activity.findViewById(R.id.soundload)).getText());
        Host.completeSampleLoads();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("status: " + ((TextView) activity.findViewById(R.id.soundload)).getText());

        // The class's native graphics mode makes drawing produce real pixels, and the decor view's
        // size follows the w1400dp-h820dp qualifiers.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there. PNG
        // is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
