package musicapp.tubemusic.com.musicapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start here: launches MainActivity as the launcher does, with the SoundCloud and
 * MediaStore stand-ins, waits until Home's tabs have loaded, prints the rows shown and writes a
 * screenshot to target/screenshot-home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        App.setUp();
        MainActivity activity = App.launch().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int tab = 0; tab < 2; tab++) {
            RecyclerView list = App.list(pager, tab);
            App.waitUntil(() -> list.getAdapter().getItemCount() > 0);
            System.out.println("== " + activity.getSupportActionBar().getTitle() + " / " + tabs.getTabAt(tab).getText());
            for (String title : App.titles(list)) {
                System.out.println("  " + title);
            }
        }
        App.idleFor(1000);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screenshot-home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot-home.png");
    }
}
