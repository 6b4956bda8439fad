/*
 * Turns one verb's conjugation lists into text or HTML and sends the result by SMS, email, the
 * system share sheet or the clipboard. The constructor stores the activity and the per-tense
 * lists. Each export method calls getVerb, which groups the lists into four moods and pairs each
 * group with a parallel array of title string resources, chosen by the descriptions_translated
 * preference. getVerb then renders every group with getConjugationsAsHtml or
 * getConjugationsAsText.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.ShareCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;

/**
 * This is a class to abstract how selected verb conjugations can be exported and shared
 * to different apps and services using different methods like Intents.
 */
public class Export {

  /**
   * The initial empty lists are replaced by the constructor's arguments. getVerb iterates them
   * with for-each, so a null argument fails with a NullPointerException at export time, not at
   * construction.
   */
  private List<ConjugationValue> condicional = new ArrayList<>();
  private List<ConjugationValue> condicionalPerfecto = new ArrayList<>();
  private List<ConjugationValue> imperativo = new ArrayList<>();
  private List<ConjugationValue> imperativoNon = new ArrayList<>();
  private List<ConjugationValue> indicativoFuturo = new ArrayList<>();
  private List<ConjugationValue> indicativoFuturoPerfecto = new ArrayList<>();
  private List<ConjugationValue> indicativoPresente = new ArrayList<>();
  private List<ConjugationValue> indicativoPreteritoAnterior = new ArrayList<>();
  private List<ConjugationValue> indicativoPreteritoImperfecto = new ArrayList<>();
  private List<ConjugationValue> indicativoPreteritoPerfectoCompuesto = new ArrayList<>();
  private List<ConjugationValue> indicativoPreteritoPerfectoSimple = new ArrayList<>();
  private List<ConjugationValue> indicativoPreteritoPluscuamperfecto = new ArrayList<>();
  private List<ConjugationValue> subjuntivoFuturo = new ArrayList<>();
  private List<ConjugationValue> subjuntivoFuturoPerfecto = new ArrayList<>();
  private List<ConjugationValue> subjuntivoPresente = new ArrayList<>();
  private List<ConjugationValue> subjuntivoPreteritoImperfecto1 = new ArrayList<>();
  private List<ConjugationValue> subjuntivoPreteritoPerfecto = new ArrayList<>();
  private List<ConjugationValue> subjuntivoPreteritoPluscuamperfecto1 = new ArrayList<>();
  private List<ConjugationValue> gerundio = new ArrayList<>();
  private List<ConjugationValue> participo = new ArrayList<>();
  /**
   * Serves as the Context for strings, preferences and the clipboard service, and as the Activity
   * for startActivity and findViewById.
   */
  private final Activity context;
  /**
   * The verb in two languages. Both go into the formatted_subject string, spanish first and
   * english second.
   */
  private final String english;
  private final String spanish;

  public Export(final Activity context,
                final String english,
                final String spanish,
                final List<ConjugationValue> condicional,
                final List<ConjugationValue> condicionalPerfecto,
                final List<ConjugationValue> imperativo,
                final List<ConjugationValue> imperativoNon,
                final List<ConjugationValue> indicativoFuturo,
                final List<ConjugationValue> indicativoFuturoPerfecto,
                final List<ConjugationValue> indicativoPresente,
                final List<ConjugationValue> indicativoPreteritoAnterior,
                final List<ConjugationValue> indicativoPreteritoImperfecto,
                final List<ConjugationValue> indicativoPreteritoPerfectoCompuesto,
                final List<ConjugationValue> indicativoPreteritoPerfectoSimple,
                final List<ConjugationValue> indicativoPreteritoPluscuamperfecto,
                final List<ConjugationValue> indicativoCondicional,
                final List<ConjugationValue> subjuntivoFuturo,
                final List<ConjugationValue> subjuntivoFuturoPerfecto,
                final List<ConjugationValue> subjuntivoPresente,
                final List<ConjugationValue> subjuntivoPreteritoImperfecto,
                final List<ConjugationValue> subjuntivoPreteritoImperfecto2,
                final List<ConjugationValue> subjuntivoPreteritoPerfecto,
                final List<ConjugationValue> subjuntivoPreteritoPluscuamperfecto,
                final List<ConjugationValue> indicativoFuturoSimple,
                final List<ConjugationValue> indicativoFuturoCompuesto,
                final List<ConjugationValue> gerundio,
                final List<ConjugationValue> participo) {
    // The lists are stored by reference, so changes the caller makes to them later show up in the
    // next export.
    this.context = context;
    this.english = english;
    this.spanish = spanish;
    this.condicional = condicional;
    this.condicionalPerfecto = condicionalPerfecto;
    this.imperativo = imperativo;
    this.imperativoNon = imperativoNon;
    this.indicativoFuturo = indicativoFuturo;
    this.indicativoFuturoPerfecto = indicativoFuturoPerfecto;
    this.indicativoPresente = indicativoPresente;
    this.indicativoPreteritoAnterior = indicativoPreteritoAnterior;
    this.indicativoPreteritoImperfecto = indicativoPreteritoImperfecto;
    this.indicativoPreteritoPerfectoCompuesto = indicativoPreteritoPerfectoCompuesto;
    this.indicativoPreteritoPerfectoSimple = indicativoPreteritoPerfectoSimple;
    this.indicativoPreteritoPluscuamperfecto = indicativoPreteritoPluscuamperfecto;
    this.subjuntivoFuturo = subjuntivoFuturo;
    this.subjuntivoFuturoPerfecto = subjuntivoFuturoPerfecto;
    this.subjuntivoPresente = subjuntivoPresente;
    this.subjuntivoPreteritoImperfecto1 = subjuntivoPreteritoImperfecto;
    this.subjuntivoPreteritoPerfecto = subjuntivoPreteritoPerfecto;
    this.subjuntivoPreteritoPluscuamperfecto1 = subjuntivoPreteritoPluscuamperfecto;
    this.gerundio = gerundio;
    this.participo = participo;
  }

  public void sendSMS() {
    // ACTION_VIEW with the messaging MIME type and the sms_body extra pre-fills a message with the
    // plain-text export. The chooser lets the user pick the handling app.
    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    intent.putExtra("sms_body", getVerb(ExportType.TEXT));
    intent.setType("vnd.android-dir/mms-sms");
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_sms_intent_title)));
  }

  public void sendEmail() {
    // Reuses getHtmlShareIntent, so email and any other user of that intent send the same subject
    // and body.
    final Intent intent = getHtmlShareIntent();
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_email_intent_title)));
  }

  public Intent getHtmlShareIntent() {
    // The subject is the same formatted_subject string that getVerb uses as the heading of the
    // body.
    final String subject = String.format(context.getString(R.string.formatted_subject), spanish, english);

    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/html");
    intent.putExtra(Intent.EXTRA_EMAIL, "");
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    // The HTML body is built once: styled text for the text extra, markup for the HTML extra.
    final String html = getVerb(ExportType.HTML);
    intent.putExtra(Intent.EXTRA_TEXT,HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
    // The raw markup goes in the HTML extra, while the text extra above holds the parsed, styled
    // version of the same string.
    intent.putExtra(Intent.EXTRA_HTML_TEXT,html);

    return intent;
  }

  /**
   * This method will create a Share Intent and immediately start the chooser dialog window
   *
   * @param activity The activity used to create the Share Intent
   */
  public void share(Activity activity) {
    // Shares plain text, unlike sendEmail, which sends HTML.
    final String shareText = getVerb(ExportType.TEXT);

    new ShareCompat.IntentBuilder(activity).setType("text/plain").setText(shareText).setChooserTitle(R.string.menu_share).startChooser();
  }

  public void copyVerbToClipboard() {
    // The title becomes the clip's label. The clipboard itself holds only the plain-text export.
    final String title = context.getString(R.string.formatted_subject, spanish, english);
    final String verbText = getVerb(ExportType.TEXT);

    // Get a handle to the clipboard service.
    final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    final ClipData clip = ClipData.newPlainText(title, verbText);
    clipboard.setPrimaryClip(clip);

    // The snackbar is anchored to the activity's content view, so the activity's layout must be
    // set when this runs.
    Snackbar snackbar = Snackbar.make(context.findViewById(android.R.id.content), R.string.menu_copy_success, BaseTransientBottomBar.LENGTH_SHORT);
    snackbar.show();
  }

  private String getVerb(ExportType exportType) {
    // Preferences are read on every export, so changing the setting affects the next share without
    // building a new Export.
    final SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCES_KEY, Context.MODE_PRIVATE);
    // A missing preference counts as true and selects translated titles. False selects the
    // _spanish title resources.
    final boolean translated = settings.getBoolean("descriptions_translated", true);

    //<editor-fold desc="Conjugation Title Ids Header">
    Integer[] indicativeTitleRes;
    if(translated) {
      // Each title array must follow the same order as the values added to its list below: title i
      // labels list i.
      indicativeTitleRes = new Integer[]{
            R.string.indicativoPresente,
            R.string.indicativoFuturo,
            R.string.indicativoPreteritoImperfecto,
            R.string.indicativoPreteritoPerfectoSimple,
            R.string.condicional,
            R.string.indicativoPreteritoPerfectoCompuesto,
            R.string.indicativoFuturoPerfecto,
            R.string.indicativoPreteritoPluscuamperfecto,
            R.string.indicativoPreteritoAnterior,
            R.string.condicionalPerfecto
      };
    }
    else {
      indicativeTitleRes = new Integer[]{
              R.string.indicativoPresente_spanish,
              R.string.indicativoFuturo_spanish,
              R.string.indicativoPreteritoImperfecto_spanish,
              R.string.indicativoPreteritoPerfectoSimple_spanish,
              R.string.condicional_spanish,
              R.string.indicativoPreteritoPerfectoCompuesto_spanish,
              R.string.indicativoFuturoPerfecto_spanish,
              R.string.indicativoPreteritoPluscuamperfecto_spanish,
              R.string.indicativoPreteritoAnterior_spanish,
              R.string.condicionalPerfecto_spanish
      };
    }
    // Ten indicative lists match ten titles. For example, index 4 pairs R.string.condicional with
    // condicional, and index 9 pairs condicionalPerfecto with its list.
    List<List<ConjugationValue>> indicativeValues = new ArrayList<>();
    indicativeValues.add(indicativoPresente);
    indicativeValues.add(indicativoFuturo);
    indicativeValues.add(indicativoPreteritoImperfecto);
    indicativeValues.add(indicativoPreteritoPerfectoSimple);
    indicativeValues.add(condicional);
    indicativeValues.add(indicativoPreteritoPerfectoCompuesto);
    indicativeValues.add(indicativoFuturoPerfecto);
    indicativeValues.add(indicativoPreteritoPluscuamperfecto);
    indicativeValues.add(indicativoPreteritoAnterior);
    indicativeValues.add(condicionalPerfecto);

    Integer[] subjunctiveTitleRes;
    if(translated) {
      subjunctiveTitleRes = new Integer[]{
            R.string.subjuntivoPresente,
            R.string.subjuntivoFuturo,
            R.string.subjuntivoPreteritoImperfecto1,
            R.string.subjuntivoPreteritoPerfecto,
            R.string.subjuntivoFuturoPerfecto,
            R.string.subjuntivoPreteritoPluscuamperfecto1
      };
    }
    else {
      subjunctiveTitleRes = new Integer[]{
              R.string.subjuntivoPresente_spanish,
              R.string.subjuntivoFuturo_spanish,
              R.string.subjuntivoPreteritoImperfecto1_spanish,
              R.string.subjuntivoPreteritoPerfecto_spanish,
              R.string.subjuntivoFuturoPerfecto_spanish,
              R.string.subjuntivoPreteritoPluscuamperfecto1_spanish
      };
    }
    List<List<ConjugationValue>> subjunctiveValues = new ArrayList<>();
    // Six subjunctive lists match the six subjunctive titles, in the same order.
    subjunctiveValues.add(subjuntivoPresente);
    subjunctiveValues.add(subjuntivoFuturo);
    subjunctiveValues.add(subjuntivoPreteritoImperfecto1);
    subjunctiveValues.add(subjuntivoPreteritoPerfecto);
    subjunctiveValues.add(subjuntivoFuturoPerfecto);
    subjunctiveValues.add(subjuntivoPreteritoPluscuamperfecto1);

    Integer[] imperativeTitleRes;
    if(translated) {
      imperativeTitleRes = new Integer[]{
          R.string.imperativo,
          R.string.imperativoNon
      };
    }
    else {
      imperativeTitleRes = new Integer[]{
              R.string.imperativo_spanish,
              R.string.imperativoNon_spanish
      };
    }
    List<List<ConjugationValue>> imperativeValues = new ArrayList<>();
    // Affirmative and non imperative lists, paired with the two imperative titles.
    imperativeValues.add(imperativo);
    imperativeValues.add(imperativoNon);

    Integer[] otherTitleRes;
    if(translated) {
      otherTitleRes = new Integer[]{
          R.string.gerundio,
          R.string.participo
      };
    }
    else {
      otherTitleRes = new Integer[]{
              R.string.gerundio_spanish,
              R.string.participo_spanish
      };
    }
    List<List<ConjugationValue>> otherValues = new ArrayList<>();
    // Gerund and participle lists, labelled by the two titles above.
    otherValues.add(gerundio);
    otherValues.add(participo);
    //</editor-fold>

    final StringBuilder sb = new StringBuilder();
    final String title = context.getString(R.string.formatted_subject, spanish, english);

    // HTML output starts with an h2 title, and each mood adds h3 and h4 sections. Text output
    // starts with a plain title line and a blank line.
    if (exportType == ExportType.HTML) {
      sb.append(String.format("<h2>%s</h2>", title));
      sb.append(getConjugationsAsHtml(context.getString(R.string.indicative), indicativeTitleRes, indicativeValues));
      sb.append(getConjugationsAsHtml(context.getString(R.string.subjunctive), subjunctiveTitleRes, subjunctiveValues));
      sb.append(getConjugationsAsHtml(context.getString(R.string.imperative), imperativeTitleRes, imperativeValues));
      sb.append(getConjugationsAsHtml(context.getString(R.string.other), otherTitleRes, otherValues));
    } else {
      sb.append(title).append("\n\n");

      sb.append(getConjugationsAsText(context.getString(R.string.indicative), indicativeTitleRes, indicativeValues));
      sb.append(getConjugationsAsText(context.getString(R.string.subjunctive), subjunctiveTitleRes, subjunctiveValues));
      sb.append(getConjugationsAsText(context.getString(R.string.imperative), imperativeTitleRes, imperativeValues));
      sb.append(getConjugationsAsText(context.getString(R.string.other), otherTitleRes, otherValues));
    }

    return sb.toString();
  }

  private String getConjugationsAsHtml(String moodTitle, Integer[] conjugationTitleRes, List<List<ConjugationValue>> conjugationValues){
    final StringBuilder sb = new StringBuilder();
    sb.append(String.format("<h3>%s</h3>", moodTitle));

    // The loop stops at the shorter of the title array and the list of lists. An extra title or
    // extra list is dropped instead of causing an index error.
    for (int i = 0; i < conjugationTitleRes.length && i < conjugationValues.size(); i++) {
      final String conjugationTitle = context.getString(conjugationTitleRes[i]);
      final List<ConjugationValue> values = conjugationValues.get(i);
      sb.append(String.format("<h4>%s</h4>", conjugationTitle));
      for (ConjugationValue conjugation : values) {
        // A null pronoun prints the verb alone. Otherwise the pronoun is bold: pronoun yo, verb
        // hablo gives <strong>yo</strong> hablo<br />. An empty pronoun still gets an empty strong
        // tag, unlike in the text form.
        if (conjugation.pronoun == null) {
          sb.append(String.format("%s<br />\n", conjugation.verb));
        } else {
          sb.append(String.format("<strong>%s</strong> %s<br />\n", conjugation.pronoun, conjugation.verb));
        }
      }
    }

    return sb.toString();
  }

  private String getConjugationsAsText(String moodTitle, Integer[] conjugationTitleRes, List<List<ConjugationValue>> conjugationValues){
    final StringBuilder sb = new StringBuilder();
    // Mood headings are written as === Title ===, followed by a blank line.
    sb.append("=== ").append(moodTitle).append(" ===\n\n");

    for (int i=0; i< conjugationTitleRes.length && i < conjugationValues.size();i++) {
      final String typeOfTense = context.getString(conjugationTitleRes[i]);
      final List<ConjugationValue> values = conjugationValues.get(i);
      sb.append(typeOfTense).append("\n\n");
      for (ConjugationValue conjugation : values) {
        // Blank or whitespace-only pronouns are treated like null. Pronoun yo with verb hablo
        // gives the line yo hablo, while an entry with no pronoun prints only the verb.
        if (conjugation.pronoun == null || conjugation.pronoun.trim().isEmpty()) {
          sb.append(String.format("%s\n", conjugation.verb));
        } else {
          sb.append(String.format("%s %s\n", conjugation.pronoun, conjugation.verb));
        }
      }
      // Two newlines after each tense and three after the whole mood keep the blocks apart in the
      // shared text.
      sb.append("\n\n");
    }
    sb.append("\n\n\n");

    return sb.toString();
  }

  /**
   * Selects the rendering branch in getVerb. TEXT is used for SMS, sharing and the clipboard, HTML
   * for the email intent.
   */
  enum ExportType {
    HTML,
    TEXT
  }
}
