/*
 * Robolectric tests for the ways a verb's conjugations leave the app: the verb screen's menu
 * builds an email intent with styled text and HTML, an SMS intent and a clipboard copy, a
 * long-press on a row copies that one form, and the two-pane index shares plain text through a
 * chooser. Each test opens hablar through the shared helpers, drives the menu with shadow clicks,
 * and reads the result from the next started intent or from the system clipboard. The copy is
 * checked again after the screen is recreated, and with untranslated tense titles, which take
 * effect on the next copy without reopening the screen.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

/** Sharing a verb from its menu; long-press a row. */
public class ShareVerbTest extends VerbScreenTestBase {

    /**
     * Reads the text of the first item of the primary clip, so callers use it only after a copy
     * action has run.
     */
    private String clipboard() {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void emailSmsAndCopyFromTheVerbMenu() {
        ConjugationsActivity activity = openHablar();
        // Share (text) is for two panes: hidden here, also once the heart has rebuilt the menu.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Toggling the favourite rebuilds the menu, so the share item must stay hidden after that
        // rebuild as well as after the first inflation.
        menu.performIdentifierAction(R.id.action_favourite, 0);
        // Lets the posted menu rebuild run before the item is checked.
        idle();
        assertFalse(menu.findItem(R.id.menu_item_share).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_email);
        // The email item starts a chooser, and the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/html", email.getType());
        assertEquals("hablar (to speak): conjugations", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // EXTRA_TEXT is a styled CharSequence whose plain text keeps each heading on its own line
        // with blank lines around it, while EXTRA_HTML_TEXT carries the same content with h3 and
        // h4 headings and a bold pronoun.
        String styled = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(styled, styled.contains("Indicative\n\nPresent\n\nyo hablo\n"));
        String html = email.getStringExtra(Intent.EXTRA_HTML_TEXT);
        assertTrue(html, html.contains("<h3>Indicative</h3><h4>Present</h4><strong>yo</strong> hablo<br />\n"));

        shadowOf(activity).clickMenuItem(R.id.menu_sms);
        Intent sms = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        String text = sms.getStringExtra("sms_body");
        // The SMS body begins with the same subject line, then marks each mood with === on both
        // sides.
        assertTrue(text, text.startsWith("hablar (to speak): conjugations\n\n=== Indicative ===\n\nPresent\n\nyo hablo\n"));

        shadowOf(activity).clickMenuItem(R.id.menu_copy);
        idle();
        // The copy puts exactly the SMS body on the clipboard, so both use one plain-text export.
        assertEquals(text, clipboard());
        // The confirmation is text inside the activity's window, found among the window's texts.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("[Conjugations copied to the clipboard]"));
    }

    @Test
    public void theMenuStillCopiesTheVerbAfterTheScreenIsRecreated() {
        // Builds the same verb intent as openHablar but keeps the controller, so the activity can
        // be recreated.
        Intent intent = IntentUtils.createVerbViewIntent(context, ConjugationsActivity.class, 2, 1L, "hablar", "to speak", false);
        ActivityController<ConjugationsActivity> screen = Robolectric.buildActivity(ConjugationsActivity.class, intent).setup();
        waitForRow(screen.get().getWindow().getDecorView(), "[yo][hablo]");
        // Recreation destroys the activity and builds a new one, so the second wait shows that the
        // rows load again and that the new menu still knows the verb.
        screen.recreate();
        waitForRow(screen.get().getWindow().getDecorView(), "[yo][hablo]");
        shadowOf(screen.get()).clickMenuItem(R.id.menu_copy);
        idle();
        assertTrue(clipboard().startsWith("hablar (to speak): conjugations"));
    }

    @Test
    public void longPressOnARowCopiesPronounAndForm() {
        ConjugationsActivity activity = openHablar();
        View row = row(activity.getWindow().getDecorView(), "[él/ella/usted][habla]");
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Calls the long-press listener directly with the row's adapter position and id, as the
        // list would on a real long-press.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));

        // Only the row's pronoun and form are copied, joined by a space, and a toast confirms the
        // copy.
        assertEquals("él/ella/usted habla", clipboard());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void shareInTwoPanesOpensTheTextChooser() {
        // The wide landscape qualifiers give the index room for the verb pane beside the list,
        // which is where the text share item is shown.
        IndexActivity activity = openHablarInTwoPanes();
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);

        // Here the started intent is the chooser itself, and the plain-text share inside it begins
        // like the SMS body.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("hablar (to speak): conjugations\n\n=== Indicative ==="));
    }

    /** Each tense title heads its own forms, in Export's order; titles translated or Spanish. */
    @Test
    public void exportHoldsEveryMoodAndTenseInOrder() {
        // Each part is searched for after the end of the previous match, so repeated titles such
        // as Present, under both Indicative and Subjunctive, must appear in both places in this
        // order.
        String[] translated = {"=== Indicative ===", "Present\n\nyo hablo\n", "Future\n\nyo hablaré\n",
                "Imperfect\n\nyo hablaba\n", "Preterite\n\nyo hablé\n", "Conditional\n\nyo hablaría\n",
                "Present perfect\n\nyo he hablado\n", "Future perfect\n\nyo habré hablado\n",
                "Past perfect\n\nyo había hablado\n", "Past anterior\n\nyo hube hablado\n",
                "Conditional perfect\n\nyo habría hablado\n", "=== Subjunctive ===", "Present\n\nyo hable\n",
                "Future\n\nyo hablare\n", "Imperfect\n\nyo hablara\n", "Present perfect\n\nyo haya hablado\n",
                "Future perfect\n\nyo hubiere hablado\n", "Past perfect\n\nyo hubiera hablado\n",
                "=== Imperative ===", "Affirmative\n\ntú habla\n", "Negative\n\ntú no hables\n",
                "=== Other ===", "Gerund\n\nhablando\n", "Past participle\n\nhablado\n"};
        ConjugationsActivity activity = openHablar();
        shadowOf(activity).clickMenuItem(R.id.menu_copy);
        assertInOrder(clipboard(), translated);

        // commit writes synchronously, so the next copy already sees the untranslated-titles
        // setting.
        settings().edit().putBoolean("descriptions_translated", false).commit();
        shadowOf(activity).clickMenuItem(R.id.menu_copy);
        // A sample of the Spanish titles is enough here, but their order must still match.
        assertInOrder(clipboard(), "Presente\n\nyo hablo\n", "Pretérito perfecto simple\n\nyo hablé\n",
                "Condicional perfecto\n\nyo habría hablado\n", "Afirmativo\n\ntú habla\n", "Participio\n\nhablado\n");
    }

    /**
     * Walks the text once with a moving start index, so each part must occur at or after the end
     * of the previous one; for example, parts "ab" and "c" match in "xabyc" at 1 and then 4, but
     * fail in "cab", because the c before ab does not count.
     */
    private static void assertInOrder(String text, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = text.indexOf(part, from);
            assertTrue("missing in order: " + part + "\n" + text, at >= 0);
            from = at + part.length();
        }
    }
}
