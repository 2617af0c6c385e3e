/*
 * Boots the app from its manifest, resolves the launcher activity and brings it to resumed. It
 * then walks the visible view tree for texts, prints them, renders the screen into a PNG and
 * asserts that the cover shows six count labels. The NATIVE graphics mode is what makes the drawn
 * bitmap contain real pixels.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: starts the app as a launcher does (the manifest's Application, then its
 * MAIN/LAUNCHER activity from the launch Intent), prints the screen's visible texts and writes a
 * screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsTheCoverScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch Intent, so a change of launcher activity in the manifest
        // is picked up without editing the test.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + launcher.getSimpleName() + ": " + texts);
        writeScreenshot(root, new File("target/start.png"));

        int volumeLabels = 0;
        for (String text : texts) {
            // Counts texts made of digits, a slash and digits, such as "7/15"; "7 / 15" or a bare
            // "7" do not match, and exactly six must match.
            if (text.matches("\\d+/\\d+")) {
                volumeLabels++;
            }
        }
        assertEquals(6, volumeLabels);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree, so the list holds only
        // what is on screen, in depth-first layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void writeScreenshot(View root, File file) throws Exception {
        // Measured and laid out at a fixed 1080 by 1920, so the image size does not depend on the
        // emulated display; PNG ignores the quality argument of 100.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
