/*
 * Checks the example-sentences sheet that the verb screen's menu opens. It should list the
 * sentences of the selected tab with a translation, close on Done or when the tab changes, and
 * appear as a bottom sheet when two panes are shown. The last test calls ExampleSentenceValue
 * directly to trace which translation is returned for each stored setting and device locale.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ExampleSentenceValue;

/** The example sentences of the current tab, with the translation the settings choose. */
public class ExampleSentencesTest extends VerbScreenTestBase {

    /**
     * The record of shown dialogs is cleared first, so getLatestDialog returns the sheet this
     * click opened rather than one opened earlier in the same test.
     */
    private Dialog openExamples(android.app.Activity activity) {
        ShadowDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_example_sentences);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void examplesDialogShowsTheCurrentTabAndCloses() {
        settings().edit().putString("translation_language", "fr").commit();
        ConjugationsActivity activity = openHablar();

        Dialog dialog = openExamples(activity);
        // waitForRow runs before the text is read so the sentence rows exist. The expected string
        // puts each visible text in brackets, so the tense label, the sentence and the French
        // translation must appear as one consecutive run.
        waitForRow(dialog.getWindow().getDecorView(), "[Yo hablo con Ana.]");
        String sheet = texts(dialog.getWindow().getDecorView());
        assertTrue(sheet, sheet.contains("[Present][Yo hablo con Ana.][Je parle avec Ana.]"));
        dialog.getWindow().getDecorView().findViewById(R.id.btn_done).performClick();
        idle();
        assertFalse(dialog.isShowing());

        dialog = openExamples(activity);
        // The Subjunctive tab is found by its label in the activity's window, and the label's
        // parent is clicked, since that view takes the tap.
        View tab = find(activity.getWindow().getDecorView(), v -> v instanceof TextView && "Subjunctive".contentEquals(((TextView) v).getText()));
        ((View) tab.getParent()).performClick();
        idle();
        assertFalse("changing tab closes the sheet", dialog.isShowing());

        // A fresh sheet is opened after the tab change; its first row now comes from the
        // subjunctive present.
        dialog = openExamples(activity);
        waitForRow(dialog.getWindow().getDecorView(), "[Es posible que yo hable con Ana.]");
        sheet = texts(dialog.getWindow().getDecorView());
        assertTrue(sheet, sheet.contains("[Present][Es posible que yo hable con Ana.][Il est possible que je parle avec Ana.]"));
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void twoPanesShowTheExamplesInABottomSheet() {
        IndexActivity activity = openHablarInTwoPanes();

        Dialog sheet = openExamples(activity);
        waitForRow(sheet.getWindow().getDecorView(), "[Yo hablo con Ana.]");
        // In two panes the verb screen is a fragment tagged verb_sheet inside the index activity,
        // not a separate activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("verb_sheet") != null);
        String shown = texts(sheet.getWindow().getDecorView());
        // No translation_language is stored in this test, so the English translation is expected.
        assertTrue(shown, shown.contains("[Present][Yo hablo con Ana.][I speak with Ana.]"));
        sheet.getWindow().getDecorView().findViewById(R.id.btn_done).performClick();
        idle();
        assertFalse(sheet.isShowing());
    }

    /** A stored translation_language wins, then the device language, then English. */
    @Test
    public void translationChosenForAnExample() {
        // Each translation argument is its own language code, so every assertion shows which
        // argument was picked; the sample sentence itself is the es argument.
        ExampleSentenceValue value = new ExampleSentenceValue("yo", "hablo", "7", "en", "es", "fr", "it", "pt", "de");
        assertEquals("es", value.getSampleSentenceForApp(context));
        for (String language : new String[]{"en", "fr", "de", "es", "pt", "it"}) {
            settings().edit().putString("translation_language", language).commit();
            assertEquals(language, value.getSampleTranslationText(context));
        }
        // A language outside the six gives null, not a fallback.
        settings().edit().putString("translation_language", "nl").commit();
        assertNull(value.getSampleTranslationText(context));

        settings().edit().remove("translation_language").commit();
        // The default locale is saved and restored in finally so later tests keep it. Italian as
        // the device language picks it; Japanese has no translation and falls back to en.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ITALY);
            assertEquals("it", value.getSampleTranslationText(context));
            Locale.setDefault(Locale.JAPAN);
            assertEquals("en", value.getSampleTranslationText(context));
        } finally {
            Locale.setDefault(device);
        }
    }
}
