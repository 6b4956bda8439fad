/*
 * Supplies the column setup shared by list fragments that show verbs: two layout view ids for each
 * row, and an ordered pair of data column names to read for it. The pair combines the
 * learning-language column from getLanguageField, which is picked by AppUtils checks, with a
 * translation column. That translation column comes from the stored "translation_language"
 * preference, or from the device locale when the preference matches none of the listed codes. The
 * "sort_by_lang" preference sets which of the two columns comes first. Every method calls
 * requireActivity(), so callers must run them while the fragment is attached, or it throws
 * IllegalStateException.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.ListFragment;

import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/**
 * Declares no abstract methods itself; subclasses get these helpers and can override any of them,
 * since all are protected and non-final.
 */
public abstract class BaseVerbListFragment extends ListFragment {

    /**
     * Both this array and getViewFromColumns have exactly two entries. Index 0 and index 1 line up
     * if the two arrays are used as a from/to mapping, so reordering either one swaps which column
     * lands in which view.
     */
    protected int[] getBindToColumns() {
        return new int[] {R.id.main, R.id.translation};
    }

    protected String[] getViewFromColumns() {
        // The preferences file name comes from AppUtils.getPreferencesKey and is opened with
        // MODE_PRIVATE. The settings are re-read on every call, so a changed preference takes
        // effect the next time the columns are requested.
        SharedPreferences settings = requireActivity().getSharedPreferences(AppUtils.getPreferencesKey(requireActivity()), Context.MODE_PRIVATE);
        // The empty-string default matches none of the codes tested below. A missing preference,
        // like any unlisted value, therefore drops into the device-locale fallback.
        String translationLanguage = settings.getString("translation_language", "");
        // Defaults to true, which puts the learning-language column first.
        boolean sortByLang = settings.getBoolean("sort_by_lang", true);

        // This is null when none of the six AppUtils language checks match, and the returned pair
        // then holds a null entry in place of the learning-language column.
        String primaryColumnName = getLanguageField();

        // Each branch maps a two-letter code to a column name and only the order depends on
        // sortByLang. For example, with a Spanish learning language, "fr" and sortByLang true give
        // {"spanish", "french"}, and with sortByLang false they give {"french", "spanish"}. The
        // test is exact equality, so "FR" or "fr-CA" match nothing here and fall through to the
        // locale checks.
        if ("en".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "english"};
            } else {
                // When sortByLang is false the translation column moves to index 0, so it fills
                // the first bound view instead of the learning-language text.
                return new String[]{"english", primaryColumnName};
            }
        } else if ("fr".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "french"};
            } else {
                return new String[]{"french", primaryColumnName};
            }
        } else if ("de".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "german"};
            } else {
                return new String[]{"german", primaryColumnName};
            }
        } else if ("es".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "spanish"};
            } else {
                return new String[]{"spanish", primaryColumnName};
            }
        } else if ("pt".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "portuguese"};
            } else {
                return new String[]{"portuguese", primaryColumnName};
            }
        } else if ("it".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "italian"};
            } else {
                return new String[]{"italian", primaryColumnName};
            }
        } else if ("nl".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "dutch"};
            } else {
                return new String[]{"dutch", primaryColumnName};
            }
        } else if ("ar".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "arabic"};
            } else {
                return new String[]{"arabic", primaryColumnName};
            }
        } else if ("tr".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "turkish"};
            } else {
                return new String[]{"turkish", primaryColumnName};
            }
        } else if ("da".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "danish"};
            } else {
                return new String[]{"danish", primaryColumnName};
            }
        } else if ("sv".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "swedish"};
            } else {
                return new String[]{"swedish", primaryColumnName};
            }
        } else if ("nb".equals(translationLanguage)) {
            // The preference code for Norwegian is "nb"; a stored value such as "no" is not
            // matched and goes to the locale fallback.
            if (sortByLang) {
                return new String[]{primaryColumnName, "norwegian"};
            } else {
                return new String[]{"norwegian", primaryColumnName};
            }
        } else if ("fi".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "finnish"};
            } else {
                return new String[]{"finnish", primaryColumnName};
            }
        } else if ("hu".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "hungarian"};
            } else {
                return new String[]{"hungarian", primaryColumnName};
            }
        } else if ("el".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "greek"};
            } else {
                return new String[]{"greek", primaryColumnName};
            }
        } else if ("pl".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "polish"};
            } else {
                return new String[]{"polish", primaryColumnName};
            }
        } else if ("fa".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "persian"};
            } else {
                return new String[]{"persian", primaryColumnName};
            }
        } else if ("sk".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "slovak"};
            } else {
                return new String[]{"slovak", primaryColumnName};
            }
        } else if ("cs".equals(translationLanguage)) {
            if (sortByLang) {
                return new String[]{primaryColumnName, "czech"};
            } else {
                return new String[]{"czech", primaryColumnName};
            }
        } else {
            // No translation language chosen: fall back to the device locale, then English
            if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "portuguese"};
                } else {
                    return new String[]{"portuguese", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "spanish"};
                } else {
                    return new String[]{"spanish", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "french"};
                } else {
                    return new String[]{"french", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "german"};
                } else {
                    return new String[]{"german", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "dutch"};
                } else {
                    return new String[]{"dutch", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "italian"};
                } else {
                    return new String[]{"italian", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("tr")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "turkish"};
                } else {
                    return new String[]{"turkish", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("ar")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "arabic"};
                } else {
                    return new String[]{"arabic", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("da")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "danish"};
                } else {
                    return new String[]{"danish", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("sv")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "swedish"};
                } else {
                    return new String[]{"swedish", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nb")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "norwegian"};
                } else {
                    return new String[]{"norwegian", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fi")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "finnish"};
                } else {
                    return new String[]{"finnish", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("hu")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "hungarian"};
                } else {
                    return new String[]{"hungarian", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("el")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "greek"};
                } else {
                    return new String[]{"greek", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pl")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "polish"};
                } else {
                    return new String[]{"polish", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fa")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "persian"};
                } else {
                    return new String[]{"persian", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("sk")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "slovak"};
                } else {
                    return new String[]{"slovak", primaryColumnName};
                }
            } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("cs")) {
                if (sortByLang) {
                    return new String[]{primaryColumnName, "czech"};
                } else {
                    return new String[]{"czech", primaryColumnName};
                }
            } else {
                // Any device language not tested above, including "en" and, for example, "ja",
                // ends here and uses the English translation column.
                if (sortByLang) {
                    return new String[]{primaryColumnName, "english"};
                } else {
                    return new String[]{"english", primaryColumnName};
                }
            }
        }
    }

    /**
     * Returns the data column holding verbs in the language being learned. AppUtils is asked in
     * the order English, Spanish, German, Italian, Portuguese, French, and the first check that is
     * true wins, so if more than one could hold, the earlier language is used. getViewFromColumns
     * calls this for its primary column.
     */
    protected String getLanguageField() {
        if (AppUtils.isEnglish(requireActivity())) {
            return "english";
        } else if (AppUtils.isSpanish(requireActivity())) {
            return "spanish";
        } else if (AppUtils.isGerman(requireActivity())) {
            return "german";
        } else if (AppUtils.isItalian(requireActivity())) {
            return "italian";
        } else if (AppUtils.isPortuguese(requireActivity())) {
            return "portuguese";
        } else if (AppUtils.isFrench(requireActivity())) {
            return "french";
        } else {
            // The null return reaches callers directly; getViewFromColumns places it into the
            // returned pair unchanged.
            return null;
        }
    }

    /**
     * Uses the same check order as getLanguageField but returns the "simplified_"-prefixed column
     * for every language except English. English keeps the plain "english" column, so for an
     * English learner this returns the same name as getLanguageField. Keep the two methods' orders
     * in step, or the two could pick different languages when more than one check is true.
     */
    protected String getSimplifiedLanguageField() {
        if (AppUtils.isEnglish(requireActivity())) {
            return "english";
        } else if (AppUtils.isSpanish(requireActivity())) {
            return "simplified_spanish";
        } else if (AppUtils.isGerman(requireActivity())) {
            return "simplified_german";
        } else if (AppUtils.isItalian(requireActivity())) {
            return "simplified_italian";
        } else if (AppUtils.isPortuguese(requireActivity())) {
            return "simplified_portuguese";
        } else if (AppUtils.isFrench(requireActivity())) {
            return "simplified_french";
        } else {
            // Like getLanguageField, this yields null when none of the six language checks match,
            // and callers must handle that case.
            return null;
        }
    }
}
