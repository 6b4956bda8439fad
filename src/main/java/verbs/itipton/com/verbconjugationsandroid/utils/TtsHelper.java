package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

/**
 * Wrapper around {@link TextToSpeech} that gives callers a clear view of
 * the engine's initialization state, so UI can do things like:
 * <ul>
 *   <li>disable buttons until the engine is ready,</li>
 *   <li>tell the user when the chosen language is not available and offer
 *       to install the voice data, and</li>
 *   <li>avoid silently failing if the engine never finishes initializing.</li>
 * </ul>
 */
public class TtsHelper {

    private static final String TAG = "TtsHelper";

    public enum State {
        /** Engine has not been initialized yet. */
        NOT_INITIALIZED,
        /** Engine is currently initializing. */
        INITIALIZING,
        /** Engine is initialized and the requested locale is ready for playback. */
        READY,
        /**
         * Engine initialized but the requested locale's language data is
         * missing or not supported — the caller should prompt the user to install voice data.
         */
        LANGUAGE_MISSING,
        /** Engine failed to initialize at all. */
        ERROR
    }

    private TextToSpeech tts;
    private State state = State.NOT_INITIALIZED;
    private Locale targetLocale;

    /**
     * Initializes the TTS engine. The actual state change happens
     * asynchronously — use {@link #getState()} to read it later.
     */
    public void init(final Context context) {
        // Re-entry is allowed from NOT_INITIALIZED, LANGUAGE_MISSING and ERROR, so a failed start
        // can be retried.
        if (state == State.INITIALIZING || state == State.READY) {
            return;
        }
        state = State.INITIALIZING;
        targetLocale = AppUtils.getLocale(context);
        // The application context is used so the engine does not hold on to an activity.
        tts = new TextToSpeech(context.getApplicationContext(), status -> {
            if (status == TextToSpeech.ERROR) {
                Log.e(TAG, "TTS engine failed to initialize");
                state = State.ERROR;
                return;
            }
            int result = tts.isLanguageAvailable(targetLocale);
            if (result == TextToSpeech.LANG_MISSING_DATA) {
                Log.w(TAG, "TTS language data missing for: " + targetLocale);
                // Set before the fallback check, so it stays LANGUAGE_MISSING unless the
                // language-only locale works.
                state = State.LANGUAGE_MISSING;
                // Try the language-only locale as a fallback.
                Locale langOnly = AppUtils.getLocale(context, true);
                // Accepts any level from LANG_AVAILABLE upward, including the country and variant
                // levels.
                if (tts.isLanguageAvailable(langOnly) >= TextToSpeech.LANG_AVAILABLE) {
                    tts.setLanguage(langOnly);
                    state = State.READY;
                    Log.i(TAG, "TTS fell back to language-only locale: " + langOnly);
                }
            } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // Unlike missing data, an unsupported language gets no language-only fallback.
                Log.w(TAG, "TTS language not supported: " + targetLocale);
                state = State.LANGUAGE_MISSING;
            } else {
                tts.setLanguage(targetLocale);
                state = State.READY;
                Log.i(TAG, "TTS ready for locale: " + targetLocale);
            }

            SharedPreferences settings = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
            int audioSpeed = settings.getInt("audio_speed", 100); // 100% is a full speed
            // Stored as a percentage: 100 gives 1.0 and 75 gives 0.75. It is applied even when the
            // language is missing.
            tts.setSpeechRate(audioSpeed / 100.f);
        });
    }

    public State getState() {
        return state;
    }

    public boolean isReady() {
        return state == State.READY;
    }

    /**
     * Speaks the provided text. Returns true if playback was started, false if
     * the engine isn't ready yet (caller should keep the button disabled or
     * re-enable it once the state becomes {@link State#READY}).
     */
    public boolean speak(final String text, final UtteranceProgressListener listener) {
        // Returns false before touching the engine when it is not ready or has been shut down.
        if (tts == null || state != State.READY) {
            return false;
        }
        tts.setOnUtteranceProgressListener(listener);
        // QUEUE_FLUSH cuts off any utterance in progress, and every call reuses the same utterance
        // id.
        tts.speak(text.trim(), TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
        return true;
    }

    public void setSpeechRate(final float rate) {
        if (tts != null) {
            tts.setSpeechRate(rate);
        }
    }

    /**
     * Opens the TTS engine's install-data screen where the user can install the
     * language voice data, or the TTS engine's store page if that screen is
     * unavailable. Safe to call when the engine is in {@link State#LANGUAGE_MISSING}.
     */
    public static void promptInstallTtsData(final Context context) {
        Intent checkIntent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The install screen is tried only when the data-check screen also resolves. Otherwise the
        // store page opens, and safeStartActivity shows a toast if nothing can open it.
        if (checkIntent.resolveActivity(context.getPackageManager()) != null) {
            Intent installIntent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            if (installIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(installIntent);
                return;
            }
        }
        AppUtils.safeStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "market://details?id=com.google.android.tts")));
    }

    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        // Resetting to NOT_INITIALIZED lets init build a new engine later.
        state = State.NOT_INITIALIZED;
    }
}
