/*
 * Tests spoken audio on the conjugation screen through Robolectric's TextToSpeech shadow, which
 * records the last spoken text, language and parameters. Each test registers the locale the engine
 * should report as available, opens hablar, and reports a successful engine start by calling the
 * init listener by hand. Audio is triggered from a row's play button, the Listen menu item or the
 * example-sentences sheet. Settings written before the screen opens choose speed, voice and
 * whether the pronoun is spoken. The last two tests cover the voice-data install prompt and the
 * low-volume toast.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Rows, the infinitive and examples spoken through TextToSpeech (Robolectric's engine). */
public class ListenTest extends VerbScreenTestBase {

    /** Opens hablar and lets the engine finish its start, as the device's engine reports it. */
    private ConjugationsActivity openHablarWithEngine() {
        ConjugationsActivity activity = openHablar();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return activity;
    }

    private static void tapAudio(View root, String rowTexts) {
        // waitForRow finds the row showing these texts, and then that row's own play button is
        // clicked.
        waitForRow(root, rowTexts).findViewById(R.id.audio_play_button).performClick();
        idle();
    }

    private static ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void rowInfinitiveAndExampleAreSpoken() {
        // Spain's Spanish is registered as available before the screen opens, so the engine
        // accepts it as its language.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
        ConjugationsActivity activity = openHablarWithEngine();
        View screen = activity.getWindow().getDecorView();

        tapAudio(screen, "[él/ella/usted][habla]");
        // The slashes of the pronoun label are spoken as " o ", so the three pronouns are read out
        // as alternatives.
        assertEquals("él o ella o usted habla", engine().getLastSpokenText());
        tapAudio(screen, "[nosotros][hablamos]");
        assertEquals("nosotros hablamos", engine().getLastSpokenText());
        assertEquals(new Locale("es", "ES"), engine().getCurrentLanguage());

        // The Listen menu item speaks the infinitive.
        shadowOf(activity).clickMenuItem(R.id.menu_listen);
        assertEquals("hablar", engine().getLastSpokenText());

        shadowOf(activity).clickMenuItem(R.id.menu_example_sentences);
        idle();
        tapAudio(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "[Yo hablo con Ana.]");
        assertEquals("Yo hablo con Ana.", engine().getLastSpokenText());
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void listenInTwoPanesSpeaksTheChosenInfinitive() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
        IndexActivity activity = openHablarInTwoPanes();
        // In two panes the verb fragment's engine is the latest instance, and its start is
        // reported the same way.
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);

        shadowOf(activity).clickMenuItem(R.id.menu_listen);
        assertEquals("hablar", engine().getLastSpokenText());
    }

    @Test
    public void speedVoiceAndVerbOnlyFollowTheSettings() {
        // 75 is the speed percent, mexico picks the Mexican voice, and verb_only_audio drops the
        // pronoun, so the row below speaks just "habla".
        settings().edit().putInt("audio_speed", 75).putString("audio_version", "mexico")
                .putBoolean("verb_only_audio", true).commit();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "MX"));
        ConjugationsActivity activity = openHablarWithEngine();

        tapAudio(activity.getWindow().getDecorView(), "[él/ella/usted][habla]");
        assertEquals("habla", engine().getLastSpokenText());
        assertEquals(new Locale("es", "MX"), engine().getCurrentLanguage());
        // The rate is read from the TextToSpeech object's private mParams bundle, where the stored
        // 75 is expected.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(75, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void missingVoiceDataOffersTheInstallScreen() throws Exception {
        // An activity is registered for both the check and the install voice-data actions, so each
        // intent has somewhere to go. No locale is made available in this test.
        ComponentName engineActivity = new ComponentName("com.google.android.tts", "com.google.android.tts.VoiceData");
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(engineActivity);
        for (String action : new String[]{TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(engineActivity, filter);
        }
        ConjugationsActivity activity = openHablarWithEngine();

        tapAudio(activity.getWindow().getDecorView(), "[yo][hablo]");
        // With no available locale, tapping a row shows a dialog instead of speaking.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(
                "[The voice data for this language is not installed. Install it now?]"));
        // Accepting starts the install action, and nothing has been spoken.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(engine().getLastSpokenText());
    }

    @Test
    public void lowVolumeWarningShowsAtMostOnceADay() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A media volume of 1 counts as low here.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        ConjugationsActivity activity = openHablarWithEngine();
        View screen = activity.getWindow().getDecorView();
        String warning = "Your media volume is low. Turn it up to hear the audio.";

        tapAudio(screen, "[yo][hablo]");
        assertTrue(ShadowToast.showedToast(warning));
        ShadowToast.reset();
        // A second tap right after speaks without warning again.
        tapAudio(screen, "[tú][hablas]");
        assertFalse(ShadowToast.showedToast(warning));
        assertEquals("tú hablas", engine().getLastSpokenText());

        // Moving the stored warning time back 25 hours makes the next tap warn again, so the limit
        // is measured from that timestamp.
        settings().edit().putLong("time_audio_warning", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        tapAudio(screen, "[yo][hablo]");
        assertTrue(ShadowToast.showedToast(warning));
    }
}
