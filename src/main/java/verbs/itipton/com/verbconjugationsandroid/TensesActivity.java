/*
 * Shows a settings screen where the user picks which verb tenses are included, grouped under mood
 * headers. onCreate reads the shared preferences file "com.example.sv" to choose translated or
 * Spanish labels and to find the excluded tense keys. It then builds a list of headers and tense
 * entries and hands it to TensesArrayAdapter. onPause walks the adapter's items and writes the
 * keys of the unselected entries back as the excluded set, so the preference stores exclusions
 * rather than inclusions.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import verbs.itipton.com.verbconjugationsandroid.fragments.TensesArrayAdapter;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.TenseHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.TenseItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.TenseValue;

public class TensesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenses);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title and up arrow are set only when an action bar exists after the toolbar is
            // installed.
            actionBar.setTitle(R.string.settings_tenses_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Uses the same file name and key as saveTensePreferences; both must match for choices to
        // survive between visits.
        SharedPreferences sharedPref = getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);
        // Defaults to true, so with no saved choice each row shows the translated string resource
        // rather than its _spanish variant.
        boolean descriptionsTranslated = sharedPref.getBoolean("descriptions_translated", true);
        // The empty default means that on first use every tense starts selected.
        Set<String> excludedTenses = sharedPref.getStringSet("excluded_tenses", new HashSet<>());

        // Holds headers and tense values in one list; this order is what the adapter receives and
        // what saveTensePreferences later walks by position.
        List<TenseItem> tenseItems = new ArrayList<>();

        tenseItems.add(new TenseHeader(getString(R.string.indicative)));
        // Each TenseValue takes a label, a selected flag that is true unless its key is in the
        // excluded set, and the key itself. The literal passed to contains must equal the key, or
        // a saved exclusion will not show. Example: excluded_tenses = {"condicional"} makes only
        // the condicional row start unselected.
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.indicativoPresente) : getString(R.string.indicativoPresente_spanish), !excludedTenses.contains("indicativoPresente"), "indicativoPresente"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.indicativoFuturo) : getString(R.string.indicativoFuturo_spanish), !excludedTenses.contains("indicativoFuturo"), "indicativoFuturo"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.indicativoPreteritoImperfecto) : getString(R.string.indicativoPreteritoImperfecto_spanish), !excludedTenses.contains("indicativoPreteritoImperfecto"), "indicativoPreteritoImperfecto"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.indicativoPreteritoPerfectoSimple) : getString(R.string.indicativoPreteritoPerfectoSimple_spanish), !excludedTenses.contains("indicativoPreteritoPerfectoSimple"), "indicativoPreteritoPerfectoSimple"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.condicional) : getString(R.string.condicional_spanish), !excludedTenses.contains("condicional"), "condicional"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.indicativoPreteritoPerfectoCompuesto) : getString(R.string.indicativoPreteritoPerfectoCompuesto_spanish), !excludedTenses.contains("indicativoPreteritoPerfectoCompuesto"), "indicativoPreteritoPerfectoCompuesto"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.indicativoFuturoPerfecto) : getString(R.string.indicativoFuturoPerfecto_spanish), !excludedTenses.contains("indicativoFuturoPerfecto"), "indicativoFuturoPerfecto"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.indicativoPreteritoPluscuamperfecto) : getString(R.string.indicativoPreteritoPluscuamperfecto_spanish), !excludedTenses.contains("indicativoPreteritoPluscuamperfecto"), "indicativoPreteritoPluscuamperfecto"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.indicativoPreteritoAnterior) : getString(R.string.indicativoPreteritoAnterior_spanish), !excludedTenses.contains("indicativoPreteritoAnterior"), "indicativoPreteritoAnterior"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.condicionalPerfecto) : getString(R.string.condicionalPerfecto_spanish), !excludedTenses.contains("condicionalPerfecto"), "condicionalPerfecto"));

        // TenseHeader rows carry only a title and no key, and saveTensePreferences filters them
        // out with instanceof.
        tenseItems.add(new TenseHeader(getString(R.string.subjunctive)));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.subjuntivoPresente) : getString(R.string.subjuntivoPresente_spanish), !excludedTenses.contains("subjuntivoPresente"), "subjuntivoPresente"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.subjuntivoFuturo) : getString(R.string.subjuntivoFuturo_spanish), !excludedTenses.contains("subjuntivoFuturo"), "subjuntivoFuturo"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.subjuntivoPreteritoImperfecto1) : getString(R.string.subjuntivoPreteritoImperfecto1_spanish), !excludedTenses.contains("subjuntivoPreteritoImperfecto1"), "subjuntivoPreteritoImperfecto1"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.subjuntivoPreteritoPerfecto) : getString(R.string.subjuntivoPreteritoPerfecto_spanish), !excludedTenses.contains("subjuntivoPreteritoPerfecto"), "subjuntivoPreteritoPerfecto"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.subjuntivoFuturoPerfecto) : getString(R.string.subjuntivoFuturoPerfecto_spanish), !excludedTenses.contains("subjuntivoFuturoPerfecto"), "subjuntivoFuturoPerfecto"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.subjuntivoPreteritoPluscuamperfecto1) : getString(R.string.subjuntivoPreteritoPluscuamperfecto1_spanish), !excludedTenses.contains("subjuntivoPreteritoPluscuamperfecto1"), "subjuntivoPreteritoPluscuamperfecto1"));

        tenseItems.add(new TenseHeader(getString(R.string.imperative)));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.imperativo) : getString(R.string.imperativo_spanish), !excludedTenses.contains("imperativo"), "imperativo"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.imperativoNon) : getString(R.string.imperativoNon_spanish), !excludedTenses.contains("imperativoNon"), "imperativoNon"));

        tenseItems.add(new TenseHeader(getString(R.string.other)));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.gerundio) : getString(R.string.gerundio_spanish), !excludedTenses.contains("gerundio"), "gerundio"));
        tenseItems.add(new TenseValue(descriptionsTranslated ? getString(R.string.participo) : getString(R.string.participo_spanish), !excludedTenses.contains("participo"), "participo"));

        // Uses the framework id android.R.id.list, which saveTensePreferences looks up again to
        // reach the same adapter.
        ListView listView = findViewById(android.R.id.list);
        TensesArrayAdapter adapter = new TensesArrayAdapter(this, tenseItems);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause covers leaving by the up button, by back or by switching apps, because
        // each of these passes through onPause.
        saveTensePreferences();
    }

    private void saveTensePreferences() {
        ListView listView = findViewById(android.R.id.list);
        TensesArrayAdapter adapter = (TensesArrayAdapter) listView.getAdapter();
        // Leaves the stored preferences untouched when no adapter was attached.
        if (adapter == null) return;

        // Built fresh on each save, so a tense re-selected since the last visit drops out of the
        // set instead of lingering. Example: with {"gerundio"} stored, re-checking gerundio saves
        // an empty set.
        Set<String> excludedTenses = new HashSet<>();
        // Walks every position, headers included; only TenseValue items can add a key.
        for (int i = 0; i < adapter.getCount(); i++) {
            TenseItem item = adapter.getItem(i);
            if (item instanceof TenseValue) {
                TenseValue tenseValue = (TenseValue) item;
                // Reads the selected state as it stands at pause time; a value without a key
                // cannot be stored and is left out.
                if (!tenseValue.isSelected && tenseValue.key != null) {
                    excludedTenses.add(tenseValue.key);
                }
            }
        }

        SharedPreferences sharedPref = getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet("excluded_tenses", excludedTenses);
        // apply writes to disk in the background without blocking the UI thread, while the
        // in-memory preferences update at once, so reopening this screen right away reads the new
        // set.
        editor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Navigates up to SettingsActivity explicitly; the call still falls through to the
            // superclass handler afterward.
            NavUtils.navigateUpTo(this, new Intent(this, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
