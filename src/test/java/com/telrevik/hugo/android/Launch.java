package com.telrevik.hugo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the program here as Android would: {@code mvn test -Dtest=Launch} starts the stand-in server, opens the
 * launcher activity of the manifest, lets time pass, follows every screen the app opens, saves a PNG of each in
 * target/screens (or -Dscreens=DIR) and prints its texts. {@code -Dactivity=.activities.ArticleActivity -Dextras=EXTRA_ARTICLE_ID=a06}
 * opens another screen directly; an extra's value may be typed as int:5, long:5 or boolean:true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void run() throws Exception {
        AppTests.connect();
        String name = System.getProperty("activity");
        Intent intent = name == null
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID)
                : new Intent().setClassName(BuildConfig.APPLICATION_ID, name.startsWith(".") ? BuildConfig.APPLICATION_ID + name : name);
        String extras = System.getProperty("extras", "");
        for (String extra : extras.isEmpty() ? new String[0] : extras.split(",")) {
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("long:")) intent.putExtra(key, Long.parseLong(value.substring(5)));
            else if (value.startsWith("boolean:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(8)));
            else intent.putExtra(key, value);
        }
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Jobs run on the job queue's threads; the main thread's clock runs on meanwhile (the splash waits 3 s).
            for (int i = 0; i < 40; i++) {
                AppTests.idle(100);
                Thread.sleep(25);
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + type.getName() + " -> " + png);
            for (String text : AppTests.texts(root)) {
                System.out.println("   " + text);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
