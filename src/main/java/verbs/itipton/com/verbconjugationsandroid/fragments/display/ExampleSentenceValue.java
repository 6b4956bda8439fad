/*
 * Holds one example sentence for a pronoun, verb and conjugation type, with translations in up to
 * eight languages, and picks which translation to show. getSampleSentenceForApp chooses through
 * the AppUtils language checks. getSampleTranslationText chooses by a stored translation_language
 * preference first and then by the device locale. Both fall back to sample_en when nothing
 * matches.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments.display;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class ExampleSentenceValue implements ConjugationItem {
    public String pronoun;
    public String sample_en;
    public String sample_fr;
    public String sample_de;
    public String sample_es;
    public String sample_pt;
    public String sample_it;
    public String sample_nl;
    public String sample_pl;
    public String verb;
    public String conjugationType;

    public ExampleSentenceValue(String pronoun, String verb, String conjugationType, String sample_en, String sample_es, String sample_fr, String sample_it, String sample_pt, String sample_de) {
        this.conjugationType = conjugationType;
        this.pronoun = pronoun;
        this.verb = verb;
        this.sample_en = sample_en;
        this.sample_es = sample_es;
        this.sample_fr = sample_fr;
        this.sample_it = sample_it;
        this.sample_pt = sample_pt;
        this.sample_de = sample_de;
    }

    /**
     * Same as the nine-argument form plus Dutch and Polish; the shorter form leaves sample_nl and
     * sample_pl null.
     */
    public ExampleSentenceValue(String pronoun, String verb, String conjugationType, String sample_en, String sample_es, String sample_fr, String sample_it, String sample_pt, String sample_de, String sample_nl, String sample_pl) {
        this.conjugationType = conjugationType;
        this.pronoun = pronoun;
        this.verb = verb;
        this.sample_en = sample_en;
        this.sample_es = sample_es;
        this.sample_fr = sample_fr;
        this.sample_it = sample_it;
        this.sample_pt = sample_pt;
        this.sample_de = sample_de;
        this.sample_nl = sample_nl;
        this.sample_pl = sample_pl;
    }

    /**
     * Checks run in a fixed order with German first, so if several AppUtils tests hold, the
     * earliest wins. Dutch and Polish are never returned here.
     */
    public String getSampleSentenceForApp(Context context) {
        if (AppUtils.isGerman(context)) {
            return sample_de;
        } else if (AppUtils.isSpanish(context)) {
            return sample_es;
        } else if (AppUtils.isItalian(context)) {
            return sample_it;
        } else if (AppUtils.isPortuguese(context)) {
            return sample_pt;
        } else if (AppUtils.isFrench(context)) {
            return sample_fr;
        }
        return sample_en;
    }


    /**
     * An explicit preference wins; with no preference or an unknown one, the device language
     * decides; otherwise English. For example, an empty preference on a device whose language is
     * "pt" returns sample_pt. The result can be null when the chosen language was never given,
     * such as nl after the nine-argument constructor.
     */
    public String getSampleTranslationText(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);
        // A missing key gives "", which matches no code and falls through to the locale checks.
        String value = prefs.getString("translation_language", "");
        if ("en".equals(value)) {
            return sample_en;
        } else if ("fr".equals(value)) {
            return sample_fr;
        } else if ("de".equals(value)) {
            return sample_de;
        } else if ("es".equals(value)) {
            return sample_es;
        } else if ("pt".equals(value)) {
            return sample_pt;
        } else if ("it".equals(value)) {
            return sample_it;
        } else if ("nl".equals(value)) {
            return sample_nl;
        } else if ("pl".equals(value)) {
            return sample_pl;
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
            return sample_es;
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
            return sample_nl;
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
            return sample_fr;
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
            return sample_it;
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
            return sample_pt;
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
            return sample_de;
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pl")) {
            return sample_pl;
        }
        return sample_en;
    }

}
