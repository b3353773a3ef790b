/*
 * Launches the app, waits for the first tab's album grid to fill, prints each album title and
 * writes a PNG of the whole window.
 */
package studio.zalsazo.songspkdownloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app against the site stand-in, prints the albums the first tab shows and saves a
 * screenshot as target/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestApp app = new TestApp();
        MainActivity activity = app.launch();
        final RecyclerView albums = TestApp.tab(app.screen("0"), 0);
        TestApp.idleUntil(() -> albums.getChildCount() > 0);
        // The real-time pause lets background work finish. The idleUntil with an always-true
        // condition then skips its polling loop and idles the main looper once, so results posted
        // during the sleep reach the views.
        Thread.sleep(500);
        TestApp.idleUntil(() -> true);
        for (int i = 0; i < albums.getChildCount(); i++) {
            System.out.println(((TextView) albums.getChildAt(i).findViewById(R.id.album_title)).getText());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw put
        // real pixels into it rather than nothing.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        app.close();
    }
}
