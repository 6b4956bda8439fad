package verbs.itipton.com.verbconjugationsandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.opencsv.exceptions.CsvException;

import java.io.IOException;
import java.util.ArrayList;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.NightModeTools;

/**
 * Activity to display and change app settings.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private CoordinatorLayout coordinatorLayout;

    private RadioButton useHistoryYes;
    private RadioButton useHistoryNo;
    private Button clearHistory;
    private Button personalisedAds;
    private Button downloadVoices;
    private Button exportFavourites;
    private Button importFavourites;
    private RadioButton secondPersonPluralVosotros;
    private RadioButton secondPersonPluralUstedes;
    private Button selectTenses;
    private RadioButton historySortByDate;
    private RadioButton historySortByVerb;
    private RadioButton languageVersionEuropean;
    private RadioButton languageVersionBrazilian;
    private RadioButton useEszett;
    private RadioButton useDoubleS;

    private Spinner translationSpinner;
    /**
     * Positions in these lists match spinner positions, because the set methods select by index.
     */
    private final ArrayList<SpinnerOption> translationOptions = new ArrayList<>();

    private Spinner nightModeSpinner;
    private final ArrayList<SpinnerOption> nightModeOptions = new ArrayList<>();
    // A night mode picked here; kept across the recreation that the new mode causes.
    private boolean nightModeChanged;
    // False until the spinner has been filled with the stored value, which is no change.
    private boolean nightModeShown;

    private Spinner audioCountrySpinner;
    private final ArrayList<SpinnerOption> audioCountryOptions = new ArrayList<>();

    private Spinner audioSpeedSpinner;
    private final ArrayList<SpinnerOption> audioSpeedOptions = new ArrayList<>();

    private ActivityResultLauncher<Intent> ttsLauncher;
    private ActivityResultLauncher<Intent> importFavouritesLauncher;

    /**
     * Called when the activity is first created.
     * This is where you should do all of your normal static set up: create views, bind data to
     * lists, and so on. This method is passed a Bundle object containing the activity's previous
     * state.
     *
     * @param savedInstanceState Bundle containing the activity's previously saved state, or null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        nightModeChanged = savedInstanceState != null && savedInstanceState.getBoolean("night_mode_changed");

        // Add a callback for when the user presses the back button in the UI.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back and the toolbar home button both save every setting and return RESULT_OK
                // with a "changed" extra, so the two paths should stay alike.
                Intent data = new Intent();
                boolean changedSettings = saveSettings();
                data.putExtra("changed", changedSettings);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        };

        // The callback is registered with this activity as its lifecycle owner, so it is removed
        // when the activity is destroyed.
        this.getOnBackPressedDispatcher().addCallback(this, callback);

        // Set the layout variables.
        coordinatorLayout = findViewById(R.id.coordinator_layout);

        // Set up the toolbar.
        setSupportActionBar(findViewById(R.id.toolbar));

        // Show the back button in the UI.
        ActionBar action = getSupportActionBar();
        if (action != null) {
            action.setDisplayHomeAsUpEnabled(true);
        }

        useHistoryYes = findViewById(R.id.settings_history_yes);
        useHistoryNo = findViewById(R.id.settings_history_no);
        clearHistory = findViewById(R.id.settings_history_clear);
        personalisedAds = findViewById(R.id.settings_personalised_ads_change);
        downloadVoices = findViewById(R.id.settings_download_voices);
        exportFavourites = findViewById(R.id.settings_export_favourites);
        importFavourites = findViewById(R.id.settings_import_favourites);
        secondPersonPluralVosotros = findViewById(R.id.settings_secondpersonplural_type_vosotros);
        secondPersonPluralUstedes = findViewById(R.id.settings_settings_secondpersonplural_type_ustedes);
        selectTenses = findViewById(R.id.settings_select_tenses);
        historySortByDate = findViewById(R.id.settings_history_sort_date);
        historySortByVerb = findViewById(R.id.settings_history_sort_alpha);
        languageVersionEuropean = findViewById(R.id.settings_port_lang_version_locale_european);
        languageVersionBrazilian = findViewById(R.id.settings_port_lang_version_locale_brazilian);
        useEszett = findViewById(R.id.settings_eszett_use_eszett);
        useDoubleS = findViewById(R.id.settings_eszett_use_ss);

        // Get the list of languages to display.
        translationSpinner = findViewById(R.id.translation_spinner);
        // The empty code means automatic and matches the default read in
        // setSelectedLanguageOption, so an unset preference selects this first row.
        translationOptions.add(new SpinnerOption("", getString(R.string.settings_translations_automatic)));
        translationOptions.add(new SpinnerOption("ar", getString(R.string.settings_translations_arabic)));
        translationOptions.add(new SpinnerOption("cs", "Czech"));
        translationOptions.add(new SpinnerOption("en", getString(R.string.settings_translations_english)));
        translationOptions.add(new SpinnerOption("da", "Danish"));
        translationOptions.add(new SpinnerOption("nl", getString(R.string.settings_translations_dutch)));
        translationOptions.add(new SpinnerOption("fi", "Finnish"));
        translationOptions.add(new SpinnerOption("fr", getString(R.string.settings_translations_french)));
        translationOptions.add(new SpinnerOption("de", getString(R.string.settings_translations_german)));
        translationOptions.add(new SpinnerOption("el", "Greek"));
        translationOptions.add(new SpinnerOption("hu", "Hungarian"));
        translationOptions.add(new SpinnerOption("it", getString(R.string.settings_translations_italian)));
        translationOptions.add(new SpinnerOption("nb", "Norwegian"));
        translationOptions.add(new SpinnerOption("fa", "Persian"));
        translationOptions.add(new SpinnerOption("pl", "Polish"));
        translationOptions.add(new SpinnerOption("pt", getString(R.string.settings_translations_portuguese)));
        translationOptions.add(new SpinnerOption("sk", "Slovak"));
        translationOptions.add(new SpinnerOption("es", getString(R.string.settings_translations_spanish)));
        translationOptions.add(new SpinnerOption("sv", "Swedish"));
        translationOptions.add(new SpinnerOption("tr", getString(R.string.settings_translations_turkish)));

        ArrayAdapter<SpinnerOption> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, translationOptions);
        // Specify the layout to use when the list of choices appears.
        translationSpinner.setAdapter(arrayAdapter);

        // Only show the personalised ads option to non-pro users when the EU ad popup is enabled
        // and consent is required.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Remote Config returns false for this key until a value has been fetched or a default has
        // been set.
        boolean euAdPopup = FirebaseRemoteConfig.getInstance().getBoolean("is_eu_ad_popup");
        // Pro users never see this option. Other users see it only when the remote flag is on and
        // UMP reports that consent is required.
        if (!AppUtils.isPro(this) && euAdPopup && consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            findViewById(R.id.settings_personalised_ads_group).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.settings_personalised_ads_group).setVisibility(View.GONE);
        }
        // Options that apply to only one language are hidden for the others, but their radio
        // buttons are still read and saved.
        findViewById(R.id.settings_excludeoldpronouns).setVisibility(AppUtils.isPortuguese(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.settings_port_lang_version).setVisibility(AppUtils.isPortuguese(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.settings_second_person_plural).setVisibility(AppUtils.isSpanish(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.settings_eszett).setVisibility(AppUtils.isGerman(this) ? View.VISIBLE : View.GONE);

        // audioCountrySpinner stays null unless this branch runs. saveAudioCountryOption and
        // setAudioCountryOption both repeat this check before using it.
        if (AppUtils.hasAudioCountryVersion(this)) {
            audioCountrySpinner = findViewById(R.id.settings_audio_language_spinner);
            findViewById(R.id.settings_audio_language_header).setVisibility(View.VISIBLE);
            audioCountrySpinner.setVisibility(View.VISIBLE);
            if (AppUtils.isPortuguese(this)) {
                // These codes are stored as audio_version. A stored value must match one of them
                // to be reselected.
                audioCountryOptions.add(new SpinnerOption("brazil", getString(R.string.settings_audio_version_country_brazil)));
                audioCountryOptions.add(new SpinnerOption("portugal", getString(R.string.settings_audio_version_country_portugal)));
            } else if (AppUtils.isEnglish(this)) {
                audioCountryOptions.add(new SpinnerOption("british", getString(R.string.settings_audio_version_country_uk)));
                audioCountryOptions.add(new SpinnerOption("us", getString(R.string.settings_audio_version_country_usa)));
            } else if (AppUtils.isSpanish(this)) {
                audioCountryOptions.add(new SpinnerOption("castilian", getString(R.string.settings_audio_version_country_spain)));
                audioCountryOptions.add(new SpinnerOption("mexico", getString(R.string.settings_audio_version_country_mexico)));
            }

            ArrayAdapter<SpinnerOption> audioCountryArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, audioCountryOptions);
            // Specify the layout to use when the list of choices appears.
            audioCountrySpinner.setAdapter(audioCountryArrayAdapter);
        }

        // These codes must parse as int. saveAudioSpeedOption stores them with Integer.parseInt
        // and compares them as text with the stored int.
        audioSpeedOptions.add(new SpinnerOption("100", "100%"));
        audioSpeedOptions.add(new SpinnerOption("75", "75%"));
        audioSpeedOptions.add(new SpinnerOption("50", "50%"));
        audioSpeedOptions.add(new SpinnerOption("25", "25%"));

        audioSpeedSpinner = findViewById(R.id.settings_audio_speed_spinner);
        ArrayAdapter<SpinnerOption> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, audioSpeedOptions);
        audioSpeedSpinner.setAdapter(adapter);

        // Get the list of night mode types for display.
        nightModeOptions.add(new SpinnerOption("NO", getString(R.string.settings_night_mode_option_no)));
        // These codes are stored under night_mode_language and are passed to NightModeTools
        // unchanged.
        nightModeOptions.add(new SpinnerOption("YES", getString(R.string.settings_night_mode_option_yesalways)));
        nightModeOptions.add(new SpinnerOption("FOLLOW_SYSTEM", getString(R.string.settings_night_mode_option_yesdevice)));
        ArrayAdapter<SpinnerOption> nightModeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, nightModeOptions);
        nightModeSpinner = findViewById(R.id.night_mode_spinner);
        nightModeSpinner.setAdapter(nightModeAdapter);

        // These calls must come after the adapters are set. Each one looks up the stored code in
        // an option list and selects that index on the spinner. A stored value that is not in a
        // list leaves that spinner on its first entry.
        setSelectedLanguageOption();
        setSelectedDescriptionsOption();
        setSelectedHistorySortByOption();
        setIncludeConjugationsOption();
        setIncludeVerbOnlyOption();
        setIncludeTranslationOption();
        setUseHistoryOption();
        setNightModeOption();
        setAudioCountryOption();
        setAudioSpeedOption();
        setAllowAnalyticsOption();
        setExcludeOldPronounsOption();
        setSecondPersonPluralTypeOption();
        setUseEszettOption();
        setPortugueseVersionOption();
        setSelectedSortByOption();

        // Update the history items info with the current history limit.
        TextView historyInfo = findViewById(R.id.settings_history_info);
        // Constants.HISTORY_ITEMS is formatted into the info text.
        String text = getString(R.string.settings_history_info, Constants.HISTORY_ITEMS);
        historyInfo.setText(text);

        // Show a success message if the TTS voice data check passed, otherwise ask the TTS
        // engine to install the voice data.
        ttsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
            // Any result other than a pass, including a cancelled check, starts the engine's installer instead.
            if (result.getResultCode() == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                Toast.makeText(this, R.string.download_voice_data_success, Toast.LENGTH_SHORT).show();
            } else {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        });

        importFavouritesLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled picker, or a result without data, does nothing.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Uri uri = data.getData();
                            showImportFavouritesOptions(uri);
                        }
                    }
                });

        // Add listeners for the buttons and the night mode spinner.
        useHistoryYes.setOnClickListener(this);
        useHistoryNo.setOnClickListener(this);
        clearHistory.setOnClickListener(this);
        personalisedAds.setOnClickListener(this);
        nightModeSpinner.setOnItemSelectedListener(this);
        downloadVoices.setOnClickListener(this);
        exportFavourites.setOnClickListener(this);
        importFavourites.setOnClickListener(this);
        selectTenses.setOnClickListener(this);
    }

    /**
     * Parameters for a Spinner option.
     */
    private static class SpinnerOption {
        private final String code;
        private final String desc;

        private SpinnerOption(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        /**
         * ArrayAdapter shows each row through toString(), so this returns the label. The code
         * field is what gets stored in the preferences.
         */
        @NonNull
        @Override
        public String toString() {
            return desc;
        }
    }

    /**
     * Callback for when a button is selected.
     *
     * @param view View that has been selected.
     */
    @Override
    public void onClick(View view) {
        // Choosing yes or no only toggles the clear button. The preference is written, and for no
        // the history is cleared, when settings are saved on leaving.
        if (view.getId() == useHistoryYes.getId()) {
            clearHistory.setEnabled(true);
        } else if (view.getId() == useHistoryNo.getId()) {
            clearHistory.setEnabled(false);
        } else if (view.getId() == clearHistory.getId()) {
            clearHistory(true);
        } else if (view.getId() == personalisedAds.getId()) {
            changePersonalisedAds();
        } else if (view.getId() == downloadVoices.getId()) {
            downloadVoices();
        } else if (view.getId() == exportFavourites.getId()) {
            exportFavourites();
        } else if (view.getId() == importFavourites.getId()) {
            importFavourites();
        } else if (view.getId() == selectTenses.getId()) {
            // Call the activity to let the user select tenses.
            Intent intent = new Intent(SettingsActivity.this, TensesActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Set actions for when buttons in the app bar are selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This returns true for every item, so no menu selection reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent data = new Intent();
            boolean changedSettings = saveSettings();
            data.putExtra("changed", changedSettings);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        return true;
    }

    /**
     * Method called to launch the app to check and download TTS audio voice data.
     */
    private void downloadVoices() {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        ttsLauncher.launch(checkIntent);
    }

    /**
     * Input must not be null. For example, a"b becomes "a""b", so commas and line breaks stay
     * inside a single CSV field.
     */
    private String escapeCsvValue(String input) {
        // Replace any quotes with double quotes
        String cleanInput = input.replace("\"", "\"\"");
        // Enclose in double quotes
        return String.format("\"%s\"", cleanInput);
    }

    /*
     * Export the favourites items.
     */
    private void exportFavourites() {
        // Only an IOException from the export is caught here, and it is shown as an error dialog.
        try {
            FavouritesExport exportManager = new FavouritesExport(this);
            exportManager.exportFavourites();
        } catch (IOException ex) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_export)
                    .setMessage(R.string.settings_error)
                    .setNeutralButton(R.string.common_ok, (dialogInterface, which) -> dialogInterface.dismiss()).create();
            dialog.show();
        }
    }

    /*
     * Let the user select a CSV file to import favourites items from.
     */
    private void importFavourites() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to documents that can be
        // opened as a stream, and the type filters it to CSV files.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        importFavouritesLauncher.launch(intent);
    }

    /*
     * Show the user options for importing the favourites items into the database.
     */
    private void showImportFavouritesOptions(Uri uri) {
        // Replace passes true to performFavourites and keep passes false. Cancel only closes the
        // dialog and imports nothing.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.settings_import_favourites)
                .setMessage(R.string.import_options)
                .setPositiveButton(R.string.import_options_replace, (dialogInterface, which) -> performFavourites(uri, true))
                .setNegativeButton(R.string.import_options_keep, (dialogInterface, which) -> performFavourites(uri, false))
                .setNeutralButton(R.string.import_options_cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                .create();
        dialog.show();
    }

    /**
     * An IOException or CsvException from the import shows an error dialog in place of the success
     * toast.
     */
    private void performFavourites(Uri uri, boolean replace) {
        try {
            FavouritesExport exportManager = new FavouritesExport(this);
            exportManager.importFavourites(uri, replace);
            Toast.makeText(this, R.string.import_success_message, Toast.LENGTH_SHORT).show();
        } catch (IOException | CsvException exception) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.import_error)
                    .setMessage(R.string.import_error_message)
                    .setNeutralButton(R.string.common_ok, (dialogInterface, which) -> dialogInterface.dismiss()).create();
            dialog.show();
        }
    }

    /**
     * Method called from the app settings to call the UMP code to change the user's choice
     * for allowing personalised ads.
     */
    private void changePersonalisedAds() {
        // This finishes without calling saveSettings, so the result holds only the
        // personalised_ads flag and no "changed" extra.
        Intent data = new Intent();
        data.putExtra("personalised_ads", true);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Clear all items from the verb history.
     *
     * @param summary Boolean showing if a message confirming the clearing should be shown.
     */
    private void clearHistory(boolean summary) {
        // Delete the items from the content provider.
        getContentResolver().delete(VerbContentProvider.HISTORY_URI, null, null);
        // notifyChange tells observers of the history URI to reload after the delete.
        getContentResolver().notifyChange(VerbContentProvider.HISTORY_URI, null);

        // Saves pass false because the activity is about to finish, so only the clear button shows
        // the snackbar.
        if (summary) {
            Snackbar.make(coordinatorLayout, R.string.settings_history_items_cleared, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Get the settings for the selected language and set the language options in the user's
     * interface accordingly.
     */
    protected void setSelectedLanguageOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        String selectedLang = prefs.getString("translation_language", "");
        for (int i = 0; i < translationOptions.size(); i++) {
            SpinnerOption option = translationOptions.get(i);
            // A stored code that is not in the list leaves the spinner on its first row,
            // automatic.
            if (selectedLang.equals(option.code)) {
                translationSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Get the settings for the history option and set the history options in the user's
     * interface accordingly.
     */
    protected void setUseHistoryOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        // An unset preference shows history as on, with the clear button enabled.
        boolean useHistory = prefs.getBoolean("use_history", true);

        if (useHistory) {
            RadioButton useHistoryYes = findViewById(R.id.settings_history_yes);
            useHistoryYes.setChecked(true);
            findViewById(R.id.settings_history_clear).setEnabled(true);
        } else {
            RadioButton useHistoryNo = findViewById(R.id.settings_history_no);
            useHistoryNo.setChecked(true);
            findViewById(R.id.settings_history_clear).setEnabled(false);
        }
    }

    /**
     * Save the value for the history option. Clear the history if 'no' is selected.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveUseHistoryOption() {
        RadioButton useHistoryNo = findViewById(R.id.settings_history_no);
        RadioButton useHistoryYes = findViewById(R.id.settings_history_yes);
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        boolean existingHistory = prefs.getBoolean("use_history", true);
        // The history is cleared on every save while no is checked, not only when the option
        // changes.
        if (useHistoryNo.isChecked()) {
            editor.putBoolean("use_history", false);
            clearHistory(false);
        } else if (useHistoryYes.isChecked()) {
            editor.putBoolean("use_history", true);
        }
        editor.apply();
        // This reports a change when the stored value differs from the state of the yes button.
        return existingHistory != useHistoryYes.isChecked();
    }

    /**
     * Save the value for the verb-only option. Clear the history if 'yes' is selected.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveVerbOnlyOption() {
        RadioButton verbOnlyNo = findViewById(R.id.settings_verb_only_no);
        RadioButton verbOnlyYes = findViewById(R.id.settings_verb_only_yes);
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        boolean existingOption = prefs.getBoolean("verb_only_audio", false);
        // The history is cleared on every save while yes is checked, not only when the option
        // changes.
        if (verbOnlyNo.isChecked()) {
            editor.putBoolean("verb_only_audio", false);
        } else if (verbOnlyYes.isChecked()) {
            editor.putBoolean("verb_only_audio", true);
            clearHistory(false);
        }
        editor.apply();
        return existingOption != verbOnlyYes.isChecked();
    }

    /**
     * Save the value for the 'exclude old pronouns' option. Clear the history if 'yes' is
     * selected.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveExcludeOldPronounsOption() {
        RadioButton oldPronounsYes = findViewById(R.id.settings_settings_excludeoldpronouns_yes);
        RadioButton oldPronounsNo = findViewById(R.id.settings_settings_excludeoldpronouns_no);
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        boolean existingOption = prefs.getBoolean("exclude_old_pronouns", false);
        // The history is cleared on every save while yes is checked, not only when the option
        // changes.
        if (oldPronounsNo.isChecked()) {
            editor.putBoolean("exclude_old_pronouns", false);
        } else if (oldPronounsYes.isChecked()) {
            editor.putBoolean("exclude_old_pronouns", true);
            clearHistory(false);
        }
        editor.apply();
        return existingOption != oldPronounsYes.isChecked();
    }

    /**
     * Save the value for the Portugal/Brazilian versions option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean savePortugueseVersionOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        // An unset preference counts as pt-pt, so saving European the first time reports no
        // change. For example, a stored pt-pt with Brazilian checked stores pt-br and returns
        // true.
        String existingOption = prefs.getString("settings_portuguese_locale", "pt-pt");
        // If neither button is checked, an empty string is stored, and it differs from the stored
        // value.
        String newOption = languageVersionEuropean.isChecked() ? "pt-pt" : languageVersionBrazilian.isChecked() ? "pt-br" : "";
        editor.putString("settings_portuguese_locale", newOption);
        editor.apply();

        return !existingOption.equals(newOption);
    }

    /**
     * Update the Portuguese language type options in the UI.
     */
    protected void setPortugueseVersionOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        String portugueseVersion = prefs.getString("settings_portuguese_locale", "pt-pt");
        // Any value other than pt-br, including the empty string, shows European.
        if (portugueseVersion.equals("pt-br")) {
            RadioButton brazilian = findViewById(R.id.settings_port_lang_version_locale_brazilian);
            brazilian.setChecked(true);
        } else {
            RadioButton european = findViewById(R.id.settings_port_lang_version_locale_european);
            european.setChecked(true);
        }
    }

    /**
     * Get the settings for the history sort by option and set it in the user's interface.
     */
    protected void setSelectedHistorySortByOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        String sortBy = prefs.getString("settings_sort_history", "date");
        // Any value other than date shows sorting by verb.
        if (sortBy.equals("date")) {
            historySortByDate.setChecked(true);
        } else {
            historySortByVerb.setChecked(true);
        }
    }

    /**
     * Save the value for the Spanish second person plural option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveSecondPersonPluralOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        // When the key is unset, vosotros counts as the existing choice.
        boolean existingOption = prefs.getBoolean("second_person_plural_vosotros", true);
        if (secondPersonPluralVosotros.isChecked()) {
            editor.putBoolean("second_person_plural_vosotros", true);
        } else if (secondPersonPluralUstedes.isChecked()) {
            editor.putBoolean("second_person_plural_vosotros", false);
        }
        editor.apply();
        return existingOption != secondPersonPluralVosotros.isChecked();
    }

    /**
     * Save the value for the German ß/double s option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveUseEszettOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        // When the key is unset, ß counts as the existing choice.
        boolean existingOption = prefs.getBoolean("eszett_use_eszett", true);
        if (useEszett.isChecked()) {
            editor.putBoolean("eszett_use_eszett", true);
        } else if (useDoubleS.isChecked()) {
            editor.putBoolean("eszett_use_eszett", false);
        }
        editor.apply();
        return existingOption != useEszett.isChecked();
    }

    /**
     * Get the settings for the include translation option and set the translation options in the
     * user's interface accordingly.
     */
    protected void setIncludeTranslationOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        boolean includeTranslation = prefs.getBoolean("include_translation", true);

        if (includeTranslation) {
            RadioButton incTranslationYes = findViewById(R.id.settings_include_translation_yes);
            incTranslationYes.setChecked(true);
        } else {
            RadioButton incTranslationNo = findViewById(R.id.settings_include_translation_no);
            incTranslationNo.setChecked(true);
        }
    }

    /**
     * Get the settings for the verb-only pronunciation option and set the user's interface
     * accordingly.
     */
    protected void setIncludeVerbOnlyOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        boolean incVerbOnly = prefs.getBoolean("verb_only_audio", false);

        if (incVerbOnly) {
            RadioButton verbOnlyYes = findViewById(R.id.settings_verb_only_yes);
            verbOnlyYes.setChecked(true);
        } else {
            RadioButton verbOnlyNo = findViewById(R.id.settings_verb_only_no);
            verbOnlyNo.setChecked(true);
        }
    }

    /**
     * Save the value for the audio speed option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveAudioSpeedOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        // An unset speed counts as 100. For example, a stored 75 with the 75% row gives
        // "75".equals("75"), which reports no change.
        int existingAudioSpeed = prefs.getInt("audio_speed", 100);
        SpinnerOption option = (SpinnerOption) audioSpeedSpinner.getSelectedItem();
        editor.putInt("audio_speed", Integer.parseInt(option.code));
        editor.apply();

        // Show if the user changed the audio speed.
        return !option.code.equals(String.valueOf(existingAudioSpeed));
    }

    /**
     * Get the settings for the audio speed option and set them in the user's interface.
     */
    protected void setAudioSpeedOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        // A stored speed not in the list, such as 60, leaves the 100% row selected, and the next
        // save overwrites it with 100.
        int audioSpeed = prefs.getInt("audio_speed", 100);

        for (int i = 0; i < audioSpeedOptions.size(); i++) {
            SpinnerOption option = audioSpeedOptions.get(i);
            if (String.valueOf(audioSpeed).equals(option.code)) {
                audioSpeedSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Save the value for the audio version country option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveAudioCountryOption() {
        // Check if the language has a selectable audio version.
        if (!AppUtils.hasAudioCountryVersion(this)) return false;

        // The guard above is required. audioCountrySpinner is only assigned in onCreate when the
        // language has an audio version, so without the guard getSelectedItem would be called on
        // null.
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        // An unset audio_version reads as the language's default, as the spinner was filled.
        String existingAudioVersion = prefs.getString("audio_version", AppUtils.getDefaultAudioCountryVersion(this));
        SpinnerOption option = (SpinnerOption) audioCountrySpinner.getSelectedItem();
        editor.putString("audio_version", option.code);
        editor.apply();

        // Show if the user changed the audio version.
        return !option.code.equals(existingAudioVersion);
    }

    /**
     * Get the settings for the audio version option and set it in the user's interface.
     */
    protected void setAudioCountryOption() {
        // Check if the language has a selectable audio version.
        if (!AppUtils.hasAudioCountryVersion(this)) return;

        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this),
                Context.MODE_PRIVATE);
        // When nothing is stored, this falls back to the language's default audio version. A value
        // not in the options leaves the first row selected.
        String audioVersion = prefs.getString("audio_version", AppUtils.getDefaultAudioCountryVersion(this));

        for (int i = 0; i < audioCountryOptions.size(); i++) {
            SpinnerOption option = audioCountryOptions.get(i);
            if (audioVersion.equals(option.code)) {
                audioCountrySpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Save the value for the analytics option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveAllowAnalytics() {
        RadioButton analyticsYes = findViewById(R.id.settings_analytics_yes);
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        boolean existingAnalytic = prefs.getBoolean("allow_analytics", true);
        // Only the yes button is read, so any state other than yes checked saves false.
        boolean allowAnalytics = analyticsYes.isChecked();
        editor.putBoolean("allow_analytics", allowAnalytics);
        editor.apply();
        return existingAnalytic != allowAnalytics;
    }

    /**
     * Get the settings for the include analytics option and set the user's interface accordingly.
     */
    protected void setAllowAnalyticsOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        boolean allowAnalytics = prefs.getBoolean("allow_analytics", true);

        if (allowAnalytics) {
            RadioButton analyticsYes = findViewById(R.id.settings_analytics_yes);
            analyticsYes.setChecked(true);
        } else {
            RadioButton analyticsNo = findViewById(R.id.settings_analytics_no);
            analyticsNo.setChecked(true);
        }
    }

    /**
     * Get the settings for the exclude old pronouns option and set the user's interface accordingly.
     */
    protected void setExcludeOldPronounsOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        boolean excludeOldPronouns = prefs.getBoolean("exclude_old_pronouns", false);
        if (excludeOldPronouns) {
            RadioButton oldPronounsYes = findViewById(R.id.settings_settings_excludeoldpronouns_yes);
            oldPronounsYes.setChecked(true);
        } else {
            RadioButton oldPronounsNo = findViewById(R.id.settings_settings_excludeoldpronouns_no);
            oldPronounsNo.setChecked(true);
        }
    }

    /**
     * Get the settings for the Spanish second person plural and set the user's interface accordingly.
     */
    protected void setSecondPersonPluralTypeOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        boolean useVosotros = prefs.getBoolean("second_person_plural_vosotros", true);

        if (useVosotros) {
            RadioButton useVosotrosOption = findViewById(R.id.settings_secondpersonplural_type_vosotros);
            useVosotrosOption.setChecked(true);
        } else {
            RadioButton useUstedesOption = findViewById(R.id.settings_settings_secondpersonplural_type_ustedes);
            useUstedesOption.setChecked(true);
        }
    }

    /**
     * Get the settings for the German ß/double s option and set the user's interface accordingly.
     */
    protected void setUseEszettOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        boolean useEszett = prefs.getBoolean("eszett_use_eszett", true);

        if (useEszett) {
            RadioButton useEszettOption = findViewById(R.id.settings_eszett_use_eszett);
            useEszettOption.setChecked(true);
        } else {
            RadioButton useDoubleSOption = findViewById(R.id.settings_eszett_use_ss);
            useDoubleSOption.setChecked(true);
        }
    }

    /**
     * Save the value for the history sort by option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveSelectedHistorySortBy() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        // Only date or verb are ever written here. For example, a stored verb with date now
        // checked gives false != true, which reports a change.
        boolean existingSortByDate = prefs.getString("settings_sort_history", "date").equals("date");
        if (historySortByDate.isChecked()) {
            editor.putString("settings_sort_history", "date");
        } else {
            editor.putString("settings_sort_history", "verb");
        }
        editor.apply();
        return existingSortByDate != historySortByDate.isChecked();
    }

    /**
     * Save the value for the include translation option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveIncludeTranslationOption() {
        RadioButton includeTranslationNo = findViewById(R.id.settings_include_translation_no);
        RadioButton includeTranslationYes = findViewById(R.id.settings_include_translation_yes);
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        boolean existingTranslation = prefs.getBoolean("include_translation", true);
        if (includeTranslationNo.isChecked()) {
            editor.putBoolean("include_translation", false);
        } else if (includeTranslationYes.isChecked()) {
            editor.putBoolean("include_translation", true);
        }
        editor.apply();
        return existingTranslation != includeTranslationYes.isChecked();
    }

    /**
     * Save the selected language option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveLanguageOption() {
        SpinnerOption option = (SpinnerOption) translationSpinner.getSelectedItem();
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        // The old value is read before apply, so the comparison sees what was stored previously.
        String existingLanguage = prefs.getString("translation_language", "");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("translation_language", option.code);
        editor.apply();

        // Show if the user changed the language.
        return !existingLanguage.equals(option.code);
    }

    /**
     * Save the value for the include conjugations option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveIncludeConjugationsOption() {
        RadioButton includeConjugationsNo = findViewById(R.id.settings_inc_conj_no);
        RadioButton includeConjugationsYes = findViewById(R.id.settings_inc_conj_yes);
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        boolean existingConjugations = prefs.getBoolean("include_conjugations", false);
        if (includeConjugationsNo.isChecked()) {
            editor.putBoolean("include_conjugations", false);
        } else if (includeConjugationsYes.isChecked()) {
            editor.putBoolean("include_conjugations", true);
        }
        editor.apply();
        return existingConjugations != includeConjugationsYes.isChecked();
    }

    /**
     * Get the settings for the include conjugations option and set the user's interface accordingly.
     */
    protected void setIncludeConjugationsOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        boolean includeConjugations = prefs.getBoolean("include_conjugations", false);

        if (includeConjugations) {
            RadioButton includeConjugationsYes = findViewById(R.id.settings_inc_conj_yes);
            includeConjugationsYes.setChecked(true);
        } else {
            RadioButton includeConjugationsNo = findViewById(R.id.settings_inc_conj_no);
            includeConjugationsNo.setChecked(true);
        }
    }

    /**
     * Save the value for the sort by option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveSortByOption() {
        RadioButton sortByTranslated = findViewById(R.id.settings_sort_by_translated);
        RadioButton sortByOriginal = findViewById(R.id.settings_sort_by_original);
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        // sort_by_lang set to true means sorting by the original, and selecting translated stores
        // false.
        boolean existingSetting = prefs.getBoolean("sort_by_lang", true);
        if (sortByTranslated.isChecked()) {
            editor.putBoolean("sort_by_lang", false);
        } else if (sortByOriginal.isChecked()) {
            editor.putBoolean("sort_by_lang", true);
        }
        editor.apply();
        return existingSetting != sortByOriginal.isChecked();
    }

    /**
     * Get the settings for the sort by language option and set the user's interface accordingly.
     */
    protected void setSelectedSortByOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        // This reads sort_by_lang, the same key that saveSortByOption writes.
        boolean sortByOriginal = prefs.getBoolean("sort_by_lang", true);
        if (sortByOriginal) {
            RadioButton sortByOriginalButton = findViewById(R.id.settings_sort_by_original);
            sortByOriginalButton.setChecked(true);
        } else {
            RadioButton sortByTranslatedButton = findViewById(R.id.settings_sort_by_translated);
            sortByTranslatedButton.setChecked(true);
        }
    }

    /**
     * Save the displayed values for the translated and original labels.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveDescriptionsOption() {
        RadioButton translated = findViewById(R.id.settings_descriptions_translated);
        RadioButton original = findViewById(R.id.settings_descriptions_original);
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences editableFields = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = editableFields.edit();

        // descriptions_translated defaults to true here, matching setSelectedDescriptionsOption.
        boolean existingSetting = prefs.getBoolean("descriptions_translated", true);
        if (translated.isChecked()) {
            editor.putBoolean("descriptions_translated", true);
        } else if (original.isChecked()) {
            editor.putBoolean("descriptions_translated", false);
        }
        editor.apply();
        return existingSetting != translated.isChecked();
    }

    /**
     * Get the settings for descriptions to be in translated or original text and set them in the
     * user's interface.
     */
    protected void setSelectedDescriptionsOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        boolean translated = prefs.getBoolean("descriptions_translated", true);

        if (translated) {
            RadioButton translatedButton = findViewById(R.id.settings_descriptions_translated);
            translatedButton.setChecked(true);
        } else {
            RadioButton originalButton = findViewById(R.id.settings_descriptions_original);
            originalButton.setChecked(true);
        }
    }

    /**
     * Save the selected night mode option.
     *
     * @return Boolean showing if the setting has been changed.
     */
    protected boolean saveNightModeOption() {
        SpinnerOption option = (SpinnerOption) nightModeSpinner.getSelectedItem();
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        // An unset night_mode_language reads as empty, which matches no option code.
        String existingNightMode = prefs.getString("night_mode_language", "");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("night_mode_language", option.code);
        editor.apply();

        // Show if the user changed the night mode option.
        return !existingNightMode.equals(option.code);
    }

    /**
     * Get the settings for the night mode option and set the user's interface accordingly.
     */
    protected void setNightModeOption() {
        SharedPreferences prefs = this.getSharedPreferences(AppUtils.getPreferencesKey(this), Context.MODE_PRIVATE);
        // An empty or unknown value matches no code, so the spinner stays on its first entry, NO.
        String nightMode = prefs.getString("night_mode_language", "");

        for (int i = 0; i < nightModeOptions.size(); i++) {
            SpinnerOption option = nightModeOptions.get(i);
            if (nightMode.equals(option.code)) {
                nightModeSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Method called when the user changes the night mode. Update the UI for the new setting.
     *
     * @param parent   AdapterView containing the clicked item.
     * @param view     The view within the AdapterView that has been selected.
     * @param position The position of the spinner selection.
     * @param id       The id of the spinner row that has been selected (not used).
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The id check limits this to the night mode spinner.
        if (parent.getId() == R.id.night_mode_spinner) {
            SpinnerOption selectedItem = (SpinnerOption) nightModeSpinner.getSelectedItem();

            // The night mode is written immediately; saveSettings reports the change.
            boolean changed = saveNightModeOption();
            nightModeChanged |= nightModeShown && changed;
            nightModeShown = true;

            // Set the night mode selected by the user.
            NightModeTools.setNightModeForActivity(this, selectedItem.code);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("night_mode_changed", nightModeChanged);
    }

    /**
     * Method called if no item has been selected.
     *
     * @param parent Spinner that has been clicked.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Save all the settings.
     *
     * @return Boolean showing if any setting has been changed.
     */
    private boolean saveSettings() {
        // Night mode is not saved here because onItemSelected writes it as soon as it is picked.
        int update = nightModeChanged ? 1 : 0;
        // Each save runs in its own statement so that every preference is written. Folding these
        // into one || chain would stop at the first change and leave the rest unsaved.
        if (saveLanguageOption()) update++;
        if (saveAudioCountryOption()) update++;
        if (saveDescriptionsOption()) update++;
        if (saveSortByOption()) update++;
        if (saveIncludeConjugationsOption()) update++;
        if (saveIncludeTranslationOption()) update++;
        if (saveUseHistoryOption()) update++;
        if (saveAllowAnalytics()) update++;
        if (saveAudioSpeedOption()) update++;
        if (saveVerbOnlyOption()) update++;
        if (saveExcludeOldPronounsOption()) update++;
        if (saveSecondPersonPluralOption()) update++;
        if (saveUseEszettOption()) update++;
        if (savePortugueseVersionOption()) update++;
        if (saveSelectedHistorySortBy()) update++;

        // This is true when at least one of the save calls above reported a change.
        return update >= 1;
    }
}
