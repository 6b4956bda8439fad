/*
 * Shows one tab of a verb's conjugations as a list of tense headers and forms, with an optional
 * banner ad and optional in-list ad slots. onCreateView reads the tab ordinal, verb id, verb text
 * and language from the fragment arguments, attaches an adapter and restarts loader 0, whose
 * onCreateLoader queries the verb's content URI. onLoadFinished checks that the result belongs to
 * the tab still selected, sorts each row into one of 24 per-tense lists by conjugation_type_id,
 * reads the verb's regularity, stem-change and reflexive columns, and calls updateList. updateList
 * turns the selected tab's lists into adapter items, skipping tenses the user excluded in shared
 * preferences, while the export methods hand every list to Export.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import verbs.itipton.com.verbconjugationsandroid.Export;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationNativeAd;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationVerbDetails;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/**
 * Fragment for displaying verb conjugations grouped by tense category.
 * Supports multiple conjugation types (indicative, subjunctive, imperative, other)
 * with optional native ads and user-configurable tense visibility.
 */
public class ConjugationsGroupFragment extends ListFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ConjugationsGroupFragment";
    /**
     * The only loader id this fragment accepts; onCreateLoader throws for any other id, and every
     * initLoader or restartLoader call here passes this value.
     */
    private static final int URL_LOADER = 0;
    /**
     * How long getCachedExcludedTenses reuses its last preference read, in milliseconds, before
     * reading the stored set again.
     */
    private static final long CACHE_TTL_MS = 5000;

    /**
     * Chooses which Export call doExport makes; each public export method maps to one constant.
     */
    enum ExportType {SMS, EMAIL, CLIPBOARD, SHARE};

    /**
     * Verb attributes read from the first cursor row by extractVerbDetailsFromCursor and passed to
     * ConjugationVerbDetails in updateList.
     */
    private boolean verbIsRegular = false;
    private String verbStemChange = "";
    private boolean verbIsReflexive = false;
    /**
     * Flags set when the matching column was found and read; a verb details row is added only when
     * at least one is true, and the flags are passed on so the row can leave out the missing
     * attributes.
     */
    private boolean hasRegularityData = false;
    private boolean hasStemChangeData = false;
    private boolean hasReflexiveData = false;
    /**
     * Set from the conj_type argument in onCreateView and again in onCreateLoader; updateList uses
     * it to choose which tenses to show, and onLoadFinished compares its name with the one
     * recorded for the loader.
     */
    private ConjugationsFragment.ConjugationType selectedConjugationType;
    private long selectedVerbId;
    private String selectedVerbLocalised;
    private String selectedVerbLanguage;
    private AdView adView;
    private boolean useNativeAds = false;

    /**
     * Records, per loader instance, the tab name that was current when onCreateLoader built it;
     * entries are removed in onLoadFinished and onLoaderReset, and a result with no entry is
     * ignored.
     */
    private final Map<Loader<Cursor>, LoaderData> loaderDataMap = new HashMap<>();

    /**
     * Last excluded-tense set read from preferences, or null before the first read; the timestamp
     * is the System.currentTimeMillis value at that read.
     */
    private Set<String> cachedExcludedTenseKeys = null;
    private long cachedExcludedTensesTimestamp = 0;

    /**
     * Holds the tab name captured when a loader was created, so a late result can be matched
     * against the tab now selected.
     */
    private static class LoaderData {
        final String conjugationType;

        LoaderData(String conjugationType) {
            this.conjugationType = conjugationType;
        }
    }

    /**
     * One list per conjugation_type_id from the provider, declared in id order 1 to 24;
     * onLoadFinished clears and refills them, updateList shows a subset per tab, and doExport
     * passes all of them to Export.
     */
    private final List<ConjugationValue> condicional = new ArrayList<>();
    private final List<ConjugationValue> condicionalPerfecto = new ArrayList<>();
    private final List<ConjugationValue> imperativo = new ArrayList<>();
    private final List<ConjugationValue> imperativoNon = new ArrayList<>();
    private final List<ConjugationValue> indicativoFuturo = new ArrayList<>();
    private final List<ConjugationValue> indicativoFuturoPerfecto = new ArrayList<>();
    private final List<ConjugationValue> indicativoPresente = new ArrayList<>();
    private final List<ConjugationValue> indicativoPreteritoAnterior = new ArrayList<>();
    private final List<ConjugationValue> indicativoPreteritoImperfecto = new ArrayList<>();
    private final List<ConjugationValue> indicativoPreteritoPerfectoCompuesto = new ArrayList<>();
    private final List<ConjugationValue> indicativoPreteritoPerfectoSimple = new ArrayList<>();
    private final List<ConjugationValue> indicativoPreteritoPluscuamperfecto = new ArrayList<>();
    private final List<ConjugationValue> infinitivoGerundioParticipo = new ArrayList<>();
    private final List<ConjugationValue> subjuntivoFuturo = new ArrayList<>();
    private final List<ConjugationValue> subjuntivoFuturoPerfecto = new ArrayList<>();
    private final List<ConjugationValue> subjuntivoPresente = new ArrayList<>();
    private final List<ConjugationValue> subjuntivoPreteritoImperfecto1 = new ArrayList<>();
    private final List<ConjugationValue> subjuntivoPreteritoImperfecto2 = new ArrayList<>();
    private final List<ConjugationValue> subjuntivoPreteritoPerfecto = new ArrayList<>();
    private final List<ConjugationValue> subjuntivoPreteritoPluscuamperfecto1 = new ArrayList<>();
    private final List<ConjugationValue> subjuntivoPreteritoPluscuamperfecto2 = new ArrayList<>();
    /**
     * Ids 22 to 24; only gerundio and participo are shown, on the other tab, while infinitivo,
     * infinitivoGerundioParticipo and the second imperfect and pluperfect subjunctive lists reach
     * only Export.
     */
    private final List<ConjugationValue> infinitivo = new ArrayList<>();
    private final List<ConjugationValue> gerundio = new ArrayList<>();
    private final List<ConjugationValue> participo = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain ad_view_container and a ListView with android.R.id.list, since
        // both are looked up below and getListView relies on the latter.
        View view = inflater.inflate(R.layout.conjugations_list_fragment, container, false);

        FrameLayout adContainerView = view.findViewById(R.id.ad_view_container);
        // The banner is created and loaded only when ads are allowed; otherwise the container is
        // hidden so it takes no space.
        if (AppUtils.shouldShowAds(getActivity())) {
            adView = new AdView(requireActivity());
            // With a debugger attached a fixed ad unit id literal is used instead of the
            // banner_ad_unit_id string resource.
            if (Debug.isDebuggerConnected()) {
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            } else {
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            }

            adContainerView.addView(adView);
            loadBanner();
        } else {
            adContainerView.setVisibility(View.GONE);
        }

        // Read native ad setting from Firebase Remote Config
        useNativeAds = !AppUtils.isPro(requireActivity()) && FirebaseRemoteConfig.getInstance().getBoolean("is_native_ads");

        // The conj_type argument is an ordinal into ConjugationType.values(), so it must lie
        // between zero and the number of constants minus one, or the lookup throws; a missing
        // verb_id becomes -1.
        int tabIndex = getArguments().getInt("conj_type");
        selectedVerbId = getArguments().getLong("verb_id", -1);
        selectedConjugationType = ConjugationsFragment.ConjugationType.values()[tabIndex];
        selectedVerbLocalised = getArguments().getString("verb_localised");
        selectedVerbLanguage = getArguments().getString("verb_language");

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());
        Bundle bundle = new Bundle();
        bundle.putString("name", selectedConjugationType.name());
        firebaseAnalytics.logEvent("conjugation_tab", bundle);

        List<ConjugationItem> conjugations = new ArrayList<>();

        // The English verb is passed to the adapter only when the language argument is exactly
        // "english"; any other value, including null, passes null.
        String englishVerb = "english".equals(selectedVerbLanguage) ? selectedVerbLocalised : null;
        ConjugationsArrayAdapter adapter = new ConjugationsArrayAdapter(getActivity(), conjugations, englishVerb, selectedVerbLocalised);

        ListView listView = view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        // restartLoader rather than initLoader, so a recreated view always queries again with the
        // current arguments instead of reusing an earlier result; useNativeAds is already set
        // above, so the updateList call that follows the load sees it.
        LoaderManager.getInstance(this).restartLoader(URL_LOADER, getArguments(), this);

        // Handle long presses on list items
        ConjugationsLongPressListener longPressListener = new ConjugationsLongPressListener(getActivity(), adapter);
        // Long presses are handled against the same adapter, so they act on whatever items
        // updateList last put in it.
        listView.setOnItemLongClickListener(longPressListener);

        return view;
    }

    /**
     * Requests a banner for adView, which onCreateView creates first; the early return keeps this
     * from running when ads are off and adView was never created.
     */
    private void loadBanner() {
        if (!AppUtils.shouldShowAds(getActivity())) {
            return;
        }

        // A non-empty remote config value asks for a collapsible banner at that position; an empty
        // string sends a plain request with no extras.
        String position = FirebaseRemoteConfig.getInstance().getString("collapsible_banner_pos");
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!position.isEmpty()) {
            Bundle extras = new Bundle();
            extras.putString("collapsible", position);
            // A new random request id is generated on every call, so each load is a separate
            // collapsible request.
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());

            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdRequest adRequest = builder.build();

        // The size is set just before loadAd, after the view has been added to its container.
        AdSize adSize = AppUtils.getAdSize(requireActivity());
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // adView is null when ads were off in onCreateView, so each ad lifecycle call is guarded.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adView != null) {
            adView.resume();
        }

        // Beyond resuming the ad, refreshing only makes sense when the fragment is shown and has a
        // view, since getListView needs one.
        if (!isVisible() || getView() == null) {
            return;
        }

        ListView listView = getListView();
        if (listView == null) {
            return;
        }

        ConjugationsArrayAdapter adapter = (ConjugationsArrayAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();

            // An empty adapter means no load has filled it, for example when an earlier result was
            // dropped, so the query is run again.
            if (adapter.getCount() == 0) {
                LoaderManager.getInstance(this).restartLoader(URL_LOADER, getArguments(), this);
            }
        } else {
            // With no adapter attached, initLoader reuses a loader that already exists for this id
            // or creates one.
            LoaderManager.getInstance(this).initLoader(URL_LOADER, getArguments(), this);
        }
    }

    @Deprecated
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Ignores the hint while hidden, detached or before onCreateView has produced a view.
        if (!isVisibleToUser || !isAdded() || getView() == null) {
            return;
        }

        ListView listView = getListView();
        if (listView == null) {
            return;
        }

        ConjugationsArrayAdapter adapter = (ConjugationsArrayAdapter) listView.getAdapter();
        if (adapter != null && adapter.getCount() == 0) {

            LoaderManager lm = LoaderManager.getInstance(this);
            Loader<Cursor> existingLoader = lm.getLoader(URL_LOADER);
            // A started loader is restarted to force a fresh query for the empty list; otherwise
            // initLoader starts or reuses one.
            if (existingLoader != null && existingLoader.isStarted()) {

                LoaderManager.getInstance(this).restartLoader(URL_LOADER, getArguments(), this);
            } else {

                LoaderManager.getInstance(this).initLoader(URL_LOADER, getArguments(), this);
            }
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the fragment is destroyed; adView is null when ads were never
        // shown.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Each public export method forwards to doExport with its own type, so they all use the same
     * data snapshot.
     */
    public void sendSms() {
        doExport(ExportType.SMS);
    }

    public void sendEmail() {
        doExport(ExportType.EMAIL);
    }

    public void openShareOptions() {
        doExport(ExportType.SHARE);
    }

    public void copyTextClipboard() {
        doExport(ExportType.CLIPBOARD);
    }

    private void doExport(ExportType exportType) {

        // Export gets the lists as filled by the last onLoadFinished, so before the first load
        // finishes they are all empty.
        Export export = new Export(getActivity(), selectedVerbLocalised, selectedVerbLanguage, condicional, condicionalPerfecto,
                imperativo, imperativoNon, indicativoFuturo, indicativoFuturoPerfecto,
                indicativoPresente, indicativoPreteritoAnterior, indicativoPreteritoImperfecto,
                indicativoPreteritoPerfectoCompuesto, indicativoPreteritoPerfectoSimple,
                indicativoPreteritoPluscuamperfecto, infinitivoGerundioParticipo, subjuntivoFuturo, subjuntivoFuturoPerfecto,
                subjuntivoPresente, subjuntivoPreteritoImperfecto1, subjuntivoPreteritoImperfecto2, subjuntivoPreteritoPerfecto,
                subjuntivoPreteritoPluscuamperfecto1, subjuntivoPreteritoPluscuamperfecto2, infinitivo, gerundio, participo);


        if (exportType == ExportType.SMS) {
            export.sendSMS();
        } else if (exportType == ExportType.EMAIL) {
            export.sendEmail();
        } else if (exportType == ExportType.CLIPBOARD) {
            export.copyVerbToClipboard();
        } else if(exportType == ExportType.SHARE) {
            export.share(requireActivity());
        }
    }

    /**
     * Returns the excluded tense keys, reading preferences at most once per CACHE_TTL_MS;
     * updateList calls isTenseDisplayed for many tenses in a row, and the cache lets them share
     * one read.
     */
    private Set<String> getCachedExcludedTenses() {
        long currentTime = System.currentTimeMillis();

        // Example: read at time 1000 ms, a call at 5900 ms returns the cached set since 4900 is
        // not above 5000, while a call at 6100 ms reads again; exactly 5000 ms later still counts
        // as fresh.
        if (cachedExcludedTenseKeys == null ||
            currentTime - cachedExcludedTensesTimestamp > CACHE_TTL_MS) {

            // A missing key yields an empty set, so with no stored preference every tense is
            // shown.
            cachedExcludedTenseKeys =
                requireActivity().getSharedPreferences("com.example.sv", Context.MODE_PRIVATE)
                    .getStringSet("excluded_tenses", new HashSet<>());
            cachedExcludedTensesTimestamp = currentTime;
        }

        return cachedExcludedTenseKeys;
    }

    /**
     * Determines if a tense should be displayed based on the exclude list preference.
     *
     * @param tenseKey The tense key to check
     * @return true if the tense should be displayed
     */
    private boolean isTenseDisplayed(String tenseKey) {
        // A tense is shown unless its key, for example "indicativoPresente", is in the stored set;
        // the keys match the list field names used in updateList.
        Set<String> excludedTenses = getCachedExcludedTenses();
        return !excludedTenses.contains(tenseKey);
    }

    /**
     * Extracts verb details from cursor's joined verb table columns,
     * accepting both plain and "verb."-prefixed column names
     * @param cursor The cursor containing verb conjugation data with joined verb table
     */
    private void extractVerbDetailsFromCursor(Cursor cursor) {
        // Moving to the first row here leaves the cursor repositioned, and onLoadFinished calls
        // moveToFirst again before it walks the rows, so no row is skipped; an empty or null
        // cursor clears all three flags but keeps the old attribute values.
        if (cursor == null || !cursor.moveToFirst()) {
            hasRegularityData = false;
            hasStemChangeData = false;
            hasReflexiveData = false;
            return;
        }

        try {
            // Each column is looked up by its plain name first, then with the "verb." prefix;
            // getColumnIndex returns -1 when neither exists.
            int isRegularColumn = cursor.getColumnIndex("is_regular");
            if (isRegularColumn < 0) {
                isRegularColumn = cursor.getColumnIndex("verb.is_regular");
            }
            int stemChangeColumn = cursor.getColumnIndex("stem_change");
            if (stemChangeColumn < 0) {
                stemChangeColumn = cursor.getColumnIndex("verb.stem_change");
            }
            int isReflexiveColumn = cursor.getColumnIndex("is_reflexive");
            if (isReflexiveColumn < 0) {
                isReflexiveColumn = cursor.getColumnIndex("verb.is_reflexive");
            }

            // A found column sets the flag even when its value is NULL, in which case the verb is
            // treated as irregular.
            if (isRegularColumn >= 0) {
                hasRegularityData = true;

                if (!cursor.isNull(isRegularColumn)) {
                    try {
                        int isRegularValue = cursor.getInt(isRegularColumn);
                        // Only the integer 1 counts as regular; 0, 2 or any other number gives
                        // false.
                        verbIsRegular = (isRegularValue == 1);
                        Log.d(TAG, "Read is_regular value: " + isRegularValue + " (boolean: " + verbIsRegular + ") for verb ID: " + selectedVerbId);
                    } catch (Exception e) {
                        // If getInt fails, try getString and parse manually
                        try {
                            // Fallback when the value cannot be read as an int: the text "1" or
                            // "true" in any case gives true, other text gives false, and if this
                            // read fails too the flag is cleared.
                            String isRegularValue = cursor.getString(isRegularColumn);
                            if (isRegularValue != null) {
                                verbIsRegular = isRegularValue.equals("1") || isRegularValue.equalsIgnoreCase("true");
                            }
                        } catch (Exception e2) {
                            Log.w(TAG, "Could not read is_regular as int or string", e2);
                            hasRegularityData = false;
                        }
                    }
                } else {
                    // NULL value - default to false (irregular)
                    verbIsRegular = false;
                }
            } else {
                hasRegularityData = false;
                Log.w(TAG, "Column 'is_regular' not found in cursor");
            }

            // A found stem_change column yields its text, or an empty string for NULL, so
            // verbStemChange is never null after this step.
            if (stemChangeColumn >= 0) {
                hasStemChangeData = true;
                if (!cursor.isNull(stemChangeColumn)) {
                    String stemChangeValue = cursor.getString(stemChangeColumn);
                    verbStemChange = stemChangeValue != null ? stemChangeValue : "";
                } else {
                    verbStemChange = "";
                }
            } else {
                hasStemChangeData = false;
                Log.w(TAG, "Column 'stem_change' not found in cursor");
            }

            // Same rules as is_regular: integer 1 or text "1"/"true" means reflexive, NULL means
            // not reflexive, and a failed read clears the flag.
            if (isReflexiveColumn >= 0) {
                hasReflexiveData = true;
                if (!cursor.isNull(isReflexiveColumn)) {
                    try {
                        int isReflexiveValue = cursor.getInt(isReflexiveColumn);
                        verbIsReflexive = (isReflexiveValue == 1);
                    } catch (Exception e) {
                        try {
                            String isReflexiveValue = cursor.getString(isReflexiveColumn);
                            if (isReflexiveValue != null) {
                                verbIsReflexive = isReflexiveValue.equals("1") || isReflexiveValue.equalsIgnoreCase("true");
                            }
                        } catch (Exception e2) {
                            Log.w(TAG, "Could not read is_reflexive as int or string", e2);
                            hasReflexiveData = false;
                        }
                    }
                } else {
                    verbIsReflexive = false;
                }
            } else {
                hasReflexiveData = false;
                Log.w(TAG, "Column 'is_reflexive' not found in cursor");
            }
        } catch (Exception e) {
            // Any other failure while reading columns resets all flags and values, so updateList
            // then shows no verb details row.
            Log.e(TAG, "Error extracting verb details from cursor", e);
            hasRegularityData = false;
            hasStemChangeData = false;
            hasReflexiveData = false;
            verbIsRegular = false;
            verbStemChange = "";
            verbIsReflexive = false;
        }
    }

    /**
     * Rebuilds the adapter contents from the per-tense lists, so it must run after onLoadFinished
     * has filled them and while the fragment has a view, since it calls getListView.
     */
    public void updateList() {
        List<ConjugationItem> list = new ArrayList<>();

        // The details row goes first and is added only when at least one attribute was read from
        // the cursor.
        if (hasRegularityData || hasStemChangeData || hasReflexiveData) {
            ConjugationVerbDetails verbDetails = new ConjugationVerbDetails(verbIsRegular, verbIsReflexive, verbStemChange, hasRegularityData, hasReflexiveData, hasStemChangeData);
            list.add(verbDetails);
        }

        // Get description preference: default true (English), toggle to false (Spanish)
        boolean translateDescriptions = requireActivity()
            .getSharedPreferences("com.example.sv", Context.MODE_PRIVATE)
            .getBoolean("descriptions_translated", true);

        // Each tense adds a header and its rows only when its list has rows and it is not
        // excluded; the header uses the English resource when descriptions_translated is true (the
        // default) and the Spanish one otherwise.
        if(selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_IND) {
            if (!indicativoPresente.isEmpty() && isTenseDisplayed("indicativoPresente")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.indicativoPresente)
                        : getString(R.string.indicativoPresente_spanish)));
                list.addAll(indicativoPresente);
            }

            // Ad slots are added at fixed places whether or not the tenses around them were shown;
            // for example on this tab with native ads on, three slots are added even if every
            // tense is excluded.
            if(useNativeAds) {
                list.add(new ConjugationNativeAd());
            }

            if (!indicativoFuturo.isEmpty() && isTenseDisplayed("indicativoFuturo")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.indicativoFuturo)
                        : getString(R.string.indicativoFuturo_spanish)));
                list.addAll(indicativoFuturo);
            }

            if (!indicativoPreteritoImperfecto.isEmpty() && isTenseDisplayed("indicativoPreteritoImperfecto")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.indicativoPreteritoImperfecto)
                        : getString(R.string.indicativoPreteritoImperfecto_spanish)));
                list.addAll(indicativoPreteritoImperfecto);
            }

            if (!indicativoPreteritoPerfectoSimple.isEmpty() && isTenseDisplayed("indicativoPreteritoPerfectoSimple")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.indicativoPreteritoPerfectoSimple)
                        : getString(R.string.indicativoPreteritoPerfectoSimple_spanish)));
                list.addAll(indicativoPreteritoPerfectoSimple);
            }

            if (!condicional.isEmpty() && isTenseDisplayed("condicional")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.condicional)
                        : getString(R.string.condicional_spanish)));
                list.addAll(condicional);
            }

            if(useNativeAds) {
                list.add(new ConjugationNativeAd());
            }

            if (!indicativoPreteritoPerfectoCompuesto.isEmpty() && isTenseDisplayed("indicativoPreteritoPerfectoCompuesto")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.indicativoPreteritoPerfectoCompuesto)
                        : getString(R.string.indicativoPreteritoPerfectoCompuesto_spanish)));
                list.addAll(indicativoPreteritoPerfectoCompuesto);
            }

            if (!indicativoFuturoPerfecto.isEmpty() && isTenseDisplayed("indicativoFuturoPerfecto")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.indicativoFuturoPerfecto)
                        : getString(R.string.indicativoFuturoPerfecto_spanish)));
                list.addAll(indicativoFuturoPerfecto);
            }

            if (!indicativoPreteritoPluscuamperfecto.isEmpty() && isTenseDisplayed("indicativoPreteritoPluscuamperfecto")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.indicativoPreteritoPluscuamperfecto)
                        : getString(R.string.indicativoPreteritoPluscuamperfecto_spanish)));
                list.addAll(indicativoPreteritoPluscuamperfecto);
            }

            if (!indicativoPreteritoAnterior.isEmpty() && isTenseDisplayed("indicativoPreteritoAnterior")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.indicativoPreteritoAnterior)
                        : getString(R.string.indicativoPreteritoAnterior_spanish)));
                list.addAll(indicativoPreteritoAnterior);
            }

            if(useNativeAds) {
                list.add(new ConjugationNativeAd());
            }

            // The indicative tab draws on ids 1, 2 and 5 to 12; ids 1 and 2 appear here among the
            // indicative tenses.
            if (!condicionalPerfecto.isEmpty() && isTenseDisplayed("condicionalPerfecto")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.condicionalPerfecto)
                        : getString(R.string.condicionalPerfecto_spanish)));
                list.addAll(condicionalPerfecto);
            }
        } else if(selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_SUB) {
            // The subjunctive tab shows ids 14, 15, 16, 17, 19 and 20 with two ad slots; ids 18
            // and 21 are loaded but not listed.
            if (!subjuntivoPresente.isEmpty() && isTenseDisplayed("subjuntivoPresente")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.subjuntivoPresente)
                        : getString(R.string.subjuntivoPresente_spanish)));
                list.addAll(subjuntivoPresente);
            }

            if(useNativeAds) {
                list.add(new ConjugationNativeAd());
            }

            if (!subjuntivoFuturo.isEmpty() && isTenseDisplayed("subjuntivoFuturo")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.subjuntivoFuturo)
                        : getString(R.string.subjuntivoFuturo_spanish)));
                list.addAll(subjuntivoFuturo);
            }

            if (!subjuntivoPreteritoImperfecto1.isEmpty() && isTenseDisplayed("subjuntivoPreteritoImperfecto1")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.subjuntivoPreteritoImperfecto1)
                        : getString(R.string.subjuntivoPreteritoImperfecto1_spanish)));
                list.addAll(subjuntivoPreteritoImperfecto1);
            }

            if (!subjuntivoPreteritoPerfecto.isEmpty() && isTenseDisplayed("subjuntivoPreteritoPerfecto")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.subjuntivoPreteritoPerfecto)
                        : getString(R.string.subjuntivoPreteritoPerfecto_spanish)));
                list.addAll(subjuntivoPreteritoPerfecto);
            }

            if (!subjuntivoFuturoPerfecto.isEmpty() && isTenseDisplayed("subjuntivoFuturoPerfecto")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.subjuntivoFuturoPerfecto)
                        : getString(R.string.subjuntivoFuturoPerfecto_spanish)));
                list.addAll(subjuntivoFuturoPerfecto);
            }

            if(useNativeAds){
                list.add(new ConjugationNativeAd());
            }

            if (!subjuntivoPreteritoPluscuamperfecto1.isEmpty() && isTenseDisplayed("subjuntivoPreteritoPluscuamperfecto1")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.subjuntivoPreteritoPluscuamperfecto1)
                        : getString(R.string.subjuntivoPreteritoPluscuamperfecto1_spanish)));
                list.addAll(subjuntivoPreteritoPluscuamperfecto1);
            }
        } else if(selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_IMPERATIVE) {
            // The imperative tab shows ids 3 and 4 with one ad slot between them.
            if (!imperativo.isEmpty() && isTenseDisplayed("imperativo")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.imperativo)
                        : getString(R.string.imperativo_spanish)));
                list.addAll(imperativo);
            }

            if(useNativeAds) {
                list.add(new ConjugationNativeAd());
            }

            if (!imperativoNon.isEmpty() && isTenseDisplayed("imperativoNon")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.imperativoNon)
                        : getString(R.string.imperativoNon_spanish)));
                list.addAll(imperativoNon);
            }
        } else if(selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_OTHER) {
            // The other tab shows gerundio and participo, ids 23 and 24, with one ad slot between
            // them.
            if (!gerundio.isEmpty() && isTenseDisplayed("gerundio")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.gerundio)
                        : getString(R.string.gerundio_spanish)));
                list.addAll(gerundio);
            }

            if(useNativeAds) {
                list.add(new ConjugationNativeAd());
            }

            if (!participo.isEmpty() && isTenseDisplayed("participo")) {
                list.add(new ConjugationHeader(
                    translateDescriptions ? getString(R.string.participo)
                        : getString(R.string.participo_spanish)));
                list.addAll(participo);
            }
        }

        // The cast relies on onCreateView having set a ConjugationsArrayAdapter on this list.
        ConjugationsArrayAdapter adapter = (ConjugationsArrayAdapter) getListView().getAdapter();
        // The adapter's contents are replaced item by item, then a single notify redraws the list.
        adapter.clear();
        for (int i = 0; i < list.size(); i++) {
            adapter.add(list.get(i));
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Parse conjugation type and verb ID from args to ensure we query the correct tab
        if (args != null) {
            // A missing conj_type gives -1, which leaves the current tab and verb id unchanged; a
            // present one must be a valid ordinal, or values() throws.
            int conjTypeOrdinal = args.getInt("conj_type", -1);
            if (conjTypeOrdinal >= 0) {
                ConjugationsFragment.ConjugationType argsConjType = ConjugationsFragment.ConjugationType.values()[conjTypeOrdinal];
                if (argsConjType != selectedConjugationType) {
                    selectedConjugationType = argsConjType;
                }
                // Also ensure we use the correct verb ID from args
                selectedVerbId = args.getLong("verb_id", selectedVerbId);
            }
        }

        // Include verb table columns to get is_regular, stem_change, and is_reflexive
        String[] projection = {
            "_id",
            "pronoun",
            "verb",
            "conjugation_type_id",
            "verb.is_regular",
            "verb.stem_change",
            "verb.is_reflexive"
        };
        // No selection is passed, so the rows come only from the verb id in the URI, ordered by
        // the pronoun conj_order column.
        String where = null;
        String[] whereArgs = null;
        String sortOrder = "pronoun.conj_order";

        // If the verb id is still -1, it is read from the arguments again, where a missing key
        // gives 0.
        long verbId = selectedVerbId;
        if (verbId == -1 && args != null) {
            verbId = args.getLong("verb_id");
        }

        String contentPath = "content://" + String.format("%s.VerbContentProvider", requireActivity().getPackageName());
        Uri uri = Uri.withAppendedPath(Uri.parse(contentPath + "/verbs"), Long.toString(verbId));


        // Ensure conjugationType is never null for proper change detection
        String conjTypeNameForLoader = (selectedConjugationType != null) ? selectedConjugationType.name() : "null";

        CursorLoader loader;
        // Only URL_LOADER builds a CursorLoader, and the tab name is recorded against that loader
        // instance before it is returned.
        switch (id) {
            case URL_LOADER:
                loader = new CursorLoader(
                        requireActivity(),
                        uri,
                        projection,
                        where,
                        whereArgs,
                        sortOrder);

                // Store the conjugation type that was used for this loader
                // This allows us to validate in onLoadFinished that the data matches the current tab
                loaderDataMap.put(loader, new LoaderData(conjTypeNameForLoader));
                break;
            default:
                // An invalid id was passed in
                throw new IllegalArgumentException("Invalid loader ID: " + id);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A loader with no recorded entry, for example one already handled or reset, has its
        // result dropped.
        LoaderData loaderData = loaderDataMap.get(loader);
        if (loaderData == null) {
            return;
        }

        // Defensively handle null selectedConjugationType to prevent crashes
        String selectedConjType = (selectedConjugationType != null) ? selectedConjugationType.name() : "null";
        String loaderConjType = loaderData.conjugationType;

        // If the tab changed after the loader was created, the result is discarded and a new query
        // is started with the current arguments, provided the fragment still has a view.
        if (!selectedConjType.equals(loaderConjType)) {
            loaderDataMap.remove(loader);
            if (!isAdded() || getView() == null) {
                return;
            }
            LoaderManager.getInstance(this).restartLoader(URL_LOADER, getArguments(), this);
            return;
        }

        // The entry is removed before the view check, so a result that arrives after the view is
        // gone is also forgotten.
        loaderDataMap.remove(loader);

        if (!isAdded() || getView() == null) {
            return;
        }

        // All lists are cleared before refilling so rows from an earlier load never mix with this
        // one.
        condicional.clear();
        condicionalPerfecto.clear();
        imperativo.clear();
        imperativoNon.clear();
        indicativoFuturo.clear();
        indicativoFuturoPerfecto.clear();
        indicativoPresente.clear();
        indicativoPreteritoAnterior.clear();
        indicativoPreteritoImperfecto.clear();
        indicativoPreteritoPerfectoCompuesto.clear();
        indicativoPreteritoPerfectoSimple.clear();
        indicativoPreteritoPluscuamperfecto.clear();
        infinitivoGerundioParticipo.clear();
        subjuntivoFuturo.clear();
        subjuntivoFuturoPerfecto.clear();
        subjuntivoPresente.clear();
        subjuntivoPreteritoImperfecto1.clear();
        subjuntivoPreteritoImperfecto2.clear();
        subjuntivoPreteritoPerfecto.clear();
        subjuntivoPreteritoPluscuamperfecto1.clear();
        subjuntivoPreteritoPluscuamperfecto2.clear();

        // Verb details come from the first row; this runs before the row loop, which moves the
        // cursor back to the first row itself.
        extractVerbDetailsFromCursor(data);

        infinitivo.clear();
        gerundio.clear();
        participo.clear();



        // A null or empty cursor leaves every list empty, so updateList shows at most the verb
        // details row.
        if (data != null && data.moveToFirst()) {
            int pronounIndex = data.getColumnIndex("pronoun");
            int verbIndex = data.getColumnIndex("verb");
            int conjugationTypeIdIndex = data.getColumnIndex("conjugation_type_id");

            do {
                String pronoun = data.getString(pronounIndex);
                String verb = data.getString(verbIndex);
                String conjugationTypeId = data.getString(conjugationTypeIdIndex);

                // The id arrives as text and is matched as a string; a value outside "1" to "24"
                // matches no case and its row is dropped.
                switch (conjugationTypeId) {
                    case ("1"):
                        condicional.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("2"):
                        condicionalPerfecto.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("3"):
                        imperativo.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("4"):
                        imperativoNon.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("5"):
                        indicativoFuturo.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("6"):
                        indicativoFuturoPerfecto.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("7"):
                        indicativoPresente.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("8"):
                        indicativoPreteritoAnterior.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("9"):
                        indicativoPreteritoImperfecto.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("10"):
                        indicativoPreteritoPerfectoCompuesto.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("11"):
                        indicativoPreteritoPerfectoSimple.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("12"):
                        indicativoPreteritoPluscuamperfecto.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("13"):
                        infinitivoGerundioParticipo.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("14"):
                        subjuntivoFuturo.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("15"):
                        subjuntivoFuturoPerfecto.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("16"):
                        subjuntivoPresente.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("17"):
                        subjuntivoPreteritoImperfecto1.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("18"):
                        subjuntivoPreteritoImperfecto2.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("19"):
                        subjuntivoPreteritoPerfecto.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("20"):
                        subjuntivoPreteritoPluscuamperfecto1.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("21"):
                        subjuntivoPreteritoPluscuamperfecto2.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("22"):
                        infinitivo.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("23"):
                        gerundio.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                    case ("24"):
                        participo.add(new ConjugationValue(pronoun, verb, conjugationTypeId));
                        break;
                }
            } while (data.moveToNext());
        }

        // The list is rebuilt only after every row has been sorted.
        updateList();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Dropping the entry means a result delivered for this loader instance later is ignored by
        // onLoadFinished.
        loaderDataMap.remove(loader);
    }
}
