package verbs.itipton.com.verbconjugationsandroid;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

/** Opens a verb as the user does and finds rows and labels on screen. */
public abstract class VerbScreenTestBase extends AppTestBase {

    protected ConjugationsActivity openHablar() {
        Intent intent = IntentUtils.createVerbViewIntent(context, ConjugationsActivity.class, 2, 1L, "hablar", "to speak", false);
        ConjugationsActivity activity = Robolectric.buildActivity(ConjugationsActivity.class, intent).setup().get();
        waitForRow(activity.getWindow().getDecorView(), "[yo][hablo]");
        return activity;
    }

    /** Two panes (run with landscape qualifiers): taps hablar in the index's list. */
    protected IndexActivity openHablarInTwoPanes() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        idle();
        waitForRow(activity.getWindow().getDecorView(), "[hablar][to speak]");
        tapRow(activity.getWindow().getDecorView(), "hablar");
        waitForRow(activity.getWindow().getDecorView(), "[yo][hablo]");
        return activity;
    }

    /** The loaders query on a background thread: runs the main looper until the row shows. */
    protected static View waitForRow(View root, String rowTexts) {
        for (int i = 0; i < 500; i++) {
            idle();
            View row = row(root, rowTexts);
            if (row != null) {
                return row;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no row " + rowTexts + " in " + texts(root));
    }

    /** The visible list row whose texts start with the given ones. */
    protected static View row(View root, String rowTexts) {
        return find(root, v -> v.getParent() instanceof ListView && texts(v).startsWith(rowTexts));
    }

    /** The first visible view, in layout order, that matches. */
    protected static View find(View view, Predicate<View> matches) {
        if (view.getVisibility() != View.VISIBLE || matches.test(view)) {
            return view.getVisibility() == View.VISIBLE ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
