/*
 * Starts the app the way the launcher does and saves an image of the first screen. It reads the
 * launch intent that the package manager derives from the manifest, builds that activity through
 * its full lifecycle, idles the main looper, and then draws the window's decor view into a bitmap
 * that it writes as a PNG.
 */
package com.dorvivia.ecfood;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: starts the manifest's launcher activity through the real Application, against the
 * server named by -Dgustapp.server, and writes a picture of the screen to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dgustapp.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // The launcher activity comes from the manifest; a package with no launch intent yields
        // null, and the next line then fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and the first layout, using the
        // same launch intent.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs whatever the activity posted during start-up, so the picture shows the
        // settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into a real Canvas needs the NATIVE graphics mode set on the class.
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target directory must already
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png"))
        {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; screen written to target/start.png");
    }
}
