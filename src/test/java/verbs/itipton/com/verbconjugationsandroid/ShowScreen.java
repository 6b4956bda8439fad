package verbs.itipton.com.verbconjugationsandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (not a test): after Firebase's init provider (AppTestBase), Robolectric builds
 * VerbApplication and IndexActivity from the manifest, prints the texts on screen and draws it into
 * target/screen*.png.
 * Run: mvn -q test -Dtest=ShowScreen
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen extends AppTestBase {
    @Test
    @Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
    public void portrait() throws Exception {
        save(Robolectric.buildActivity(IndexActivity.class).setup().get(), "target/screen.png");
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land-xxhdpi")
    public void landscape() throws Exception {
        save(Robolectric.buildActivity(IndexActivity.class).setup().get(), "target/screen-land.png");
    }

    static void save(Activity activity, String path) throws Exception {
        idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("ShowScreen " + path + " shows: " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
