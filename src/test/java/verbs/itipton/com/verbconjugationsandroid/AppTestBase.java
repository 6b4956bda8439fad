package verbs.itipton.com.verbconjugationsandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts Firebase as a device does before the app's first call; small helpers for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context context;

    @Before
    public void startFirebaseAsTheDeviceDoes() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.example.spanishverbs.firebaseinitprovider");
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * AppCompat keeps the activities it knows and the default night mode in statics, and Material
     * its snackbar queue, which outlive a Robolectric test: a later test's night-mode change would
     * recreate this test's activities, and its first snackbar would wait behind this test's last.
     */
    @After
    public void forgetActivitiesNightModeAndSnackbars() throws ReflectiveOperationException {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        Field nightMode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        nightMode.setAccessible(true);
        nightMode.setInt(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    protected SharedPreferences settings() {
        return context.getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper until it and AsyncTask's executor, where the app's CursorLoaders query,
     * have both stayed quiet for three rounds (a task handed to a new pool thread is not counted at
     * once).
     */
    protected static void idle() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 10_000;
        for (int quietRounds = 0; quietRounds < 3 && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean quiet = background.getActiveCount() == 0 && background.getQueue().isEmpty();
            quietRounds = quiet ? quietRounds + 1 : 0;
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the index as the launcher does. Its flags, consent, pro popup and ads wait for Remote
     * Config's XML defaults, which Firebase stores on its own thread: the main looper runs until
     * the pro popup's check time (written on the way) shows that they are done, 10 s at most.
     */
    protected ActivityController<IndexActivity> launchIndex() {
        long started = System.currentTimeMillis();
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        do {
            idle();
        } while (settings().getLong("last_pro_version_check", 0) < started && System.currentTimeMillis() < started + 10_000);
        return index;
    }

    /** The first visible TextView under view, in layout order, that shows exactly text. */
    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Taps, as a user does, the list row under root that shows text. */
    protected static void tapRow(View root, String text) {
        View row = find(root, text);
        if (row == null) {
            throw new AssertionError("no row " + text + " in " + texts(root));
        }
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The texts of the visible TextViews under view, in layout order. */
    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
