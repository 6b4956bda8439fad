/*
 * Common base for the app's activities: it gives each one a text-to-speech helper and keeps the
 * content clear of the navigation bar. onCreate opts into edge-to-edge drawing on Android 15 and
 * newer and initialises the helper, and onDestroy shuts it down. Each setContentView overload
 * calls super first and then attaches a window-insets listener that turns the navigation bar
 * height into bottom padding.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import verbs.itipton.com.verbconjugationsandroid.utils.TtsHelper;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Each activity instance has its own helper; subclasses reach it through getTtsHelper, and it
     * is only initialised once onCreate has run.
     */
    private final TtsHelper ttsHelper = new TtsHelper();

    public TtsHelper getTtsHelper() {
        return ttsHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 35 the window draws behind the system bars, which is why the bottom inset
        // padding below is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ttsHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        ttsHelper.shutdown();
        super.onDestroy();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyNavigationBarInsets(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This lookup only succeeds after super.setContentView has installed the layout, so the
        // order of the two calls matters.
        View contentView = findViewById(android.R.id.content).getRootView();
        applyNavigationBarInsets(contentView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyNavigationBarInsets(view);
    }

    /**
     * The argument is not used: the listener always goes on the android.R.id.content frame, and
     * nothing happens if that frame is not found.
     */
    private void applyNavigationBarInsets(View view) {
        View root = findViewById(android.R.id.content);
        if (root == null) return;

        // Setting a listener replaces any earlier one on the same view, so repeated setContentView
        // calls do not stack listeners. For example, a 48 px navigation bar sets the bottom
        // padding to 48 while the other sides keep their padding.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // Apply the bottom navigation bar inset as bottom padding of the content view
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), navigationInsets.bottom);
            // Returning the insets unconsumed lets child views still receive them.
            return insets;
        });
    }
}
