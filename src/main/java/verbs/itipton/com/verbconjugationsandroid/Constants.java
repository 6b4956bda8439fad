/*
 * Gathers in one interface the database table and column names, Intent extra keys and
 * shared-preferences name that other classes use. Several names are built from others: the id
 * columns reuse _ID, and the qualified names join a table and a column with a dot.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns brings in _ID, which the favourites, history and conjugation id names
 * below reuse.
 */
public interface Constants extends BaseColumns {

  String VERB_TABLE_NAME = "verb";
  String VERB_SPANISH = "spanish";
  String VERB_SIMPLIFIED_SPANISH = "simplified_spanish";
  String VERB_LOCALE_ENGLISH = "english";
  String VERB_LOCALE_FRENCH = "french";
  String VERB_LOCALE_GERMAN = "german";
  String VERB_LOCALE_ITALIAN = "italian";
  String VERB_LOCALE_PORTUGUESE = "portuguese";
  String VERB_LOCALE_SWEDISH = "swedish";
  String VERB_LOCALE_NORWEGIAN = "norwegian";
  String VERB_LOCALE_DUTCH = "dutch";
  String VERB_LOCALE_DANISH = "danish";
  String VERB_LOCALE_FINNISH = "finnish";
  String VERB_LOCALE_CZECH = "czech";
  String VERB_LOCALE_TURKISH = "turkish";
  String VERB_LOCALE_ARABIC = "arabic";
  String VERB_LOCALE_PERSIAN = "persian";
  String VERB_LOCALE_SLOVAK = "slovak";
  String VERB_LOCALE_GREEK = "greek";
  String VERB_LOCALE_HUNGARIAN = "hungarian";
  String VERB_LOCALE_POLISH = "polish";
  String VERB_STEM_CHANGE = "stem_change";
  String VERB_IS_REGULAR = "is_regular";
  String VERB_IS_REFLEXIVE = "is_reflexive";
  String VERB_FAVOURITE_AVAILABLE = "favourite_available";

  String VERB_SECTION_INDEX_TABLE_NAME = "verb_section_indexes";

  String FAVOURITES_TABLE_NAME = "favourite";
  String FAVOURITES_VERB_ID = "verbid";
  /**
   * The favourites id column is the standard _ID column from BaseColumns.
   */
  String FAVOURITES_ID = _ID;

  String HISTORY_TABLE_NAME = "history";
  /**
   * History reuses the favourites verb-id and id names, so both tables use the same column names
   * for these fields.
   */
  String HISTORY_VERB_ID = FAVOURITES_VERB_ID;
  String HISTORY_VERB_TIMESTAMP = "timestamp";
  String HISTORY_ID = FAVOURITES_ID;

  String CONJ_TABLE_NAME = "conjugation";
  Integer HISTORY_ITEMS = 50;

  boolean ENABLE_ADS = true;

  /**
   * Gives conjugation._id, a table-qualified id for SQL that joins tables which each have an _id
   * column.
   */
  String CONJ_ID_FULL = CONJ_TABLE_NAME+"."+_ID;

  String CONJ_VERB = "verb";
  String CONJ_DISPLAY = "display";
  String CONJ_PRONOUN = "pronoun";
  /**
   * Gives pronoun.pronoun: the pronoun column qualified by a table of the same name.
   */
  String CONJ_PRONOUN_FULL = CONJ_PRONOUN + "."+ CONJ_PRONOUN;
  String CONJ_TYPE = "conjugation_type_id";
  String CONJ_VERB_ID = "verbid";

  /**
   * One example-sentence column per language, each named sample_ plus a suffix.
   */
  String CONJ_SAMPLE_EN = "sample_en";
  String CONJ_SAMPLE_ES = "sample_es";
  String CONJ_SAMPLE_FR = "sample_fr";
  String CONJ_SAMPLE_DE = "sample_de";
  String CONJ_SAMPLE_IT = "sample_it";
  String CONJ_SAMPLE_PT = "sample_pt";
  String CONJ_SAMPLE_SV = "sample_sv";
  String CONJ_SAMPLE_NB = "sample_nb";
  String CONJ_SAMPLE_NL = "sample_nl";
  String CONJ_SAMPLE_DA = "sample_da";
  String CONJ_SAMPLE_FI = "sample_fi";
  String CONJ_SAMPLE_CS = "sample_cs";
  String CONJ_SAMPLE_TR = "sample_tr";
  String CONJ_SAMPLE_AR = "sample_ar";
  String CONJ_SAMPLE_FA = "sample_fa";
  String CONJ_SAMPLE_SK = "sample_sk";
  String CONJ_SAMPLE_EL = "sample_el";
  String CONJ_SAMPLE_HU = "sample_hu";
  String CONJ_SAMPLE_PL = "sample_pl";

  String GA_ANALYTICS_KEY = "UA-00000000-1";
  String GA_ANALYTICS_KEY_PRO = "UA-00000000-2";

  /**
   * Name of the shared-preferences file. Export opens it to read the descriptions_translated
   * setting.
   */
  String PREFERENCES_KEY = "com.example.sv";

  /**
   * Intent extra keys. ConjugationsActivity reads and forwards the verb id and position under
   * these names.
   */
  String SELECTED_VERB_ID_KEY = "selectedVerbId";
  String SELECTED_VERB_POSITION_KEY = "selectedVerbPosition";
  String SELECTED_VERB_SPANISH_KEY = "selectedVerbSpanish";
  String SELECTED_VERB_ENGLISH_KEY = "selectedVerbEnglish";
}
