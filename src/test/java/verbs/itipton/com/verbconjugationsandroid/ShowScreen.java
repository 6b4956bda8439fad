package verbs.itipton.com.verbconjugationsandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.firebase.provider.FirebaseInitProvider;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (not a test): Robolectric builds VerbApplication and IndexActivity from the
 * manifest, prints the texts on screen and draws it into target/screen*.png.
 * Run: mvn -q test -Dtest=ShowScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {
    @Before
    public void startFirebaseAsTheDeviceDoes() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.example.spanishverbs.firebaseinitprovider");
    }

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
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("ShowScreen " + path + " shows:" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
