/*
 * Tests the settings screen and the tenses screen by opening them from the index's drawer and
 * returning results as the system does. startIndex launches the index once per test, and
 * openSettings keeps the start request in launch, which leave uses to deliver the settings result
 * back. A change can recreate either activity, so index and the settings screen are read again
 * from their controllers after each step. Together the tests cover saving and reloading every
 * option, the changed flag, the personalised-ads button, unticking a tense, and hiding ads while a
 * reward is running.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatDelegate;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The settings and the tenses screen, run from the drawer as a user does. */
public class SettingsTest extends AppTestBase {
    /**
     * Lives for the whole test; index is refreshed from it after every step because the instance
     * may be replaced.
     */
    private ActivityController<IndexActivity> indexController;
    private IndexActivity index;
    private ActivityController<SettingsActivity> settingsController;
    /**
     * The settings start request, kept so leave can answer it.
     */
    private ShadowActivity.IntentForResult launch;

    private void startIndex() {
        // Launched only once per test; later calls reuse the controller.
        if (indexController == null) {
            indexController = launchIndex();
        }
        // A settings change recreates the index (night mode), so the current instance is taken.
        index = indexController.get();
    }

    private SettingsActivity openSettings() {
        startIndex();
        ((NavigationView) index.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        launch = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), launch.intent.getComponent().getClassName());
        // The controller is kept so that a settings screen recreated by night mode can be read
        // again.
        settingsController = Robolectric.buildActivity(SettingsActivity.class, launch.intent).setup();
        idle();
        return settingsController.get();
    }

    /** Leaves by Back (or the toolbar's Up), hands the result to the index; returns "changed". */
    private boolean leave(SettingsActivity settings, boolean up) {
        if (up) {
            shadowOf(settings).clickMenuItem(android.R.id.home);
        } else {
            settings.getOnBackPressedDispatcher().onBackPressed();
        }
        // Both exits must finish with RESULT_OK and a result intent. The changed extra counts as
        // false when absent.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent data = shadowOf(settings).getResultIntent();
        shadowOf(index).receiveResult(launch.intent, Activity.RESULT_OK, data);
        idle();
        // The result may have recreated the index, so it is read again.
        index = indexController.get();
        return data.getBooleanExtra("changed", false);
    }

    /**
     * Selects the spinner entry whose text is label; an unknown label fails the test with the
     * label as its message.
     */
    private static void pick(Activity activity, int spinnerId, String label) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(label);
    }

    private static String shown(Activity activity, int spinnerId) {
        return ((Spinner) activity.findViewById(spinnerId)).getSelectedItem().toString();
    }

    /**
     * Radio buttons the first test clicks and then expects still checked when settings reopen.
     */
    private static final int[] CHANGED_RADIOS = {R.id.settings_descriptions_original, R.id.settings_sort_by_translated,
            R.id.settings_inc_conj_yes, R.id.settings_include_translation_no, R.id.settings_history_no,
            R.id.settings_history_sort_alpha, R.id.settings_verb_only_yes,
            R.id.settings_settings_secondpersonplural_type_ustedes, R.id.settings_analytics_no};

    @Test
    public void everySettingIsSavedOnLeavingShownOnReopeningAndTheIndexReloads() {
        SettingsActivity settings = openSettings();
        String screen = texts(settings.getWindow().getDecorView());
        // The defaults shown on a first visit include automatic translation, Spain's voice, 100%
        // speed and night mode off.
        assertTrue(screen, screen.contains("[Translation language][Automatic (device language)][Tense names][Translated][Original]"
                + "[Verb list order][Verb first][Translation first][Search conjugated forms][Yes][No][Search translations][Yes][No]"
                + "[Second person plural][vosotros][ustedes][Tenses][Voice][Spain][Speech speed][100%]"));
        assertTrue(screen, screen.contains("[Night mode][Off][Share anonymous usage data][Yes][No][Personalised ads][Change ad consent]"));
        // The other editions' controls stay hidden in the Spanish edition.
        assertFalse(screen, screen.contains("old pronouns") || screen.contains("Portuguese") || screen.contains("ß"));

        pick(settings, R.id.translation_spinner, "French");
        pick(settings, R.id.settings_audio_language_spinner, "Mexico");
        pick(settings, R.id.settings_audio_speed_spinner, "50%");
        for (int id : CHANGED_RADIOS) {
            settings.findViewById(id).performClick();
        }
        pick(settings, R.id.night_mode_spinner, "Always on");
        // Night mode applies to the settings screen at once: it is recreated, keeping the choices.
        settings = settingsController.get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, settings.getDelegate().getLocalNightMode());

        assertTrue(leave(settings, false));
        // The index reloads: French translation first, no History tab, night mode for the app.
        screen = texts(index.getWindow().getDecorView());
        assertTrue(screen, screen.contains("[Verbs][Favourites]") && !screen.contains("[History]"));
        // The translated sort and the French translation put the French word between each Spanish
        // verb and the next.
        assertTrue(screen, screen.contains("[dormir][manger][comer]"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        SettingsActivity reopened = openSettings();
        assertEquals("French", shown(reopened, R.id.translation_spinner));
        assertEquals("Mexico", shown(reopened, R.id.settings_audio_language_spinner));
        assertEquals("50%", shown(reopened, R.id.settings_audio_speed_spinner));
        assertEquals("Always on", shown(reopened, R.id.night_mode_spinner));
        for (int id : CHANGED_RADIOS) {
            assertTrue(reopened.getResources().getResourceEntryName(id), ((RadioButton) reopened.findViewById(id)).isChecked());
        }
        // With history turned off, the clear button is shown disabled.
        assertFalse(reopened.findViewById(R.id.settings_history_clear).isEnabled());
    }

    @Test
    public void onlyARealChangeIsReportedByBackAndUp() {
        // The first visit is left without checking its flag; every visit after it that changes
        // nothing must report false.
        leave(openSettings(), false);
        assertFalse(leave(openSettings(), false));
        // Filling the spinner with the stored (here unset) night mode is no change.
        settings().edit().remove("night_mode_language").commit();
        assertFalse(leave(openSettings(), false));
        assertFalse(leave(openSettings(), true));

        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_settings_secondpersonplural_type_ustedes).performClick();
        assertTrue(leave(settings, false));
        settings = openSettings();
        // A spinner change counts as a change too, here left by Up.
        pick(settings, R.id.settings_audio_speed_spinner, "75%");
        assertTrue(leave(settings, true));
        // Reopening after the save and changing nothing reports false again.
        assertFalse(leave(openSettings(), true));

        // Night mode alone counts, though it recreates the settings screen; the index takes it.
        pick(openSettings(), R.id.night_mode_spinner, "Always on");
        // The settings screen is read from its controller because night mode recreated it.
        assertTrue(leave(settingsController.get(), false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void personalisedAdsButtonShowsOnlyWhileConsentCanBeAsked() {
        SettingsActivity settings = openSettings();
        // After the start the consent form has been shown (OBTAINED), so the choice can be changed again.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_personalised_ads_group).getVisibility());
        // The change button finishes the settings screen with personalised_ads true in its result.
        settings.findViewById(R.id.settings_personalised_ads_change).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("personalised_ads", false));

        // Storing consent status 1 in the consent preferences before reopening hides the button
        // group.
        context.getSharedPreferences("ump_stand_in", 0).edit().putInt("consent_status", 1).commit(); // NOT_REQUIRED
        assertEquals(View.GONE, openSettings().findViewById(R.id.settings_personalised_ads_group).getVisibility());
    }

    @Test
    public void untickedTenseIsSavedAndLeftOutOfItsTab() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_select_tenses).performClick();
        Intent tensesIntent = shadowOf(settings).getNextStartedActivity();
        // The tenses screen is built from the intent the settings screen started.
        var tenses = Robolectric.buildActivity(TensesActivity.class, tensesIntent).setup();
        idle();
        String screen = texts(tenses.get().getWindow().getDecorView());
        assertTrue(screen, screen.startsWith("[Tenses][Indicative][Present][Future][Imperfect]"));
        ListView list = tenses.get().findViewById(android.R.id.list);
        // Row 0 is the Indicative heading, so row 1 is Present; clicking it unticks its box.
        View present = list.getChildAt(1);
        present.performClick();
        assertFalse(((CheckBox) present.findViewById(R.id.tense_checkbox)).isChecked());

        // Up from the tenses screen starts the settings screen.
        shadowOf(tenses.get()).clickMenuItem(android.R.id.home);
        assertEquals(SettingsActivity.class.getName(), shadowOf(tenses.get()).getNextStartedActivity().getComponent().getClassName());
        // The activity is torn down and a new one built from the same intent, so the unticked box
        // must come from saved state.
        tenses.pause().stop().destroy();

        tenses = Robolectric.buildActivity(TensesActivity.class, tensesIntent).setup();
        list = tenses.get().findViewById(android.R.id.list);
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.tense_checkbox)).isChecked());
        // Future, on row 2, stays ticked.
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.tense_checkbox)).isChecked());

        screen = texts(openVerb("hablar").getWindow().getDecorView());
        // Present is left out of the Indicative tab, so that tab starts with Future and yo
        // hablaré.
        assertTrue(screen, screen.contains("[Indicative][Subjunctive][Imperative][Other][Regular][Future][yo][hablaré]"));
    }

    @Test
    public void aRewardEndingInTheFutureHidesTheAds() {
        startIndex();
        // Ads show by default.
        assertEquals(View.VISIBLE, openVerb("hablar").findViewById(R.id.ad_view_container).getVisibility());
        // A reward end one minute in the future hides the ad container.
        settings().edit().putLong("reward_ad_finish_timestamp", System.currentTimeMillis() + 60_000).commit();
        assertEquals(View.GONE, openVerb("hablar").findViewById(R.id.ad_view_container).getVisibility());
    }

    /**
     * tapRow taps the index row showing verb, and the intent it starts builds the conjugation
     * screen.
     */
    private Activity openVerb(String verb) {
        tapRow(index.getWindow().getDecorView(), verb);
        Activity conjugations = Robolectric.buildActivity(ConjugationsActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        idle();
        return conjugations;
    }
}
