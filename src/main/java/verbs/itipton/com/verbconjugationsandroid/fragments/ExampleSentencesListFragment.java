/*
 * Shows a verb's example sentences in a bottom sheet, grouped under headings for one family of
 * tenses (indicative, subjunctive, imperative or other forms). onCreateView works out the verb id
 * and tense family from the fragment arguments or the activity's intent, attaches an empty adapter
 * to the list, optionally sets up a banner ad, and starts a cursor loader. When the loader
 * delivers rows, onLoadFinished sorts each row into a per-tense list keyed by its conjugation type
 * id, then updateList rebuilds the adapter from those lists for the selected family. The list view
 * and its adapter must exist before the loader delivers, because updateList reads the adapter back
 * from the list view.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationNativeAd;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ExampleSentenceValue;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/**
 * Bottom sheet that is also its own loader callback, so the per-tense lists, the selected tense
 * family and the native-ad flag are shared between the loading and the display code.
 */
public class ExampleSentencesListFragment extends BottomSheetDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id used both by initLoader and by the switch in onCreateLoader; any other id makes
     * onCreateLoader throw.
     */
    private static final int URL_LOADER = 0;

    private ListView listView;
    /**
     * Tense family whose sections updateList builds; if it stays null, updateList leaves the list
     * empty.
     */
    private ConjugationsFragment.ConjugationType selectedConjugationType;
    /**
     * -1 means no verb id was found yet; onCreateView and onCreateLoader test for this sentinel
     * before trying other sources.
     */
    private long selectedVerbId = -1;
    /**
     * Computed in onCreateView before the loader starts, so it is already set when updateList
     * decides whether to insert native ad rows.
     */
    private boolean useNativeAds = false;

    /**
     * One bucket per conjugation type id, in declaration order: ids "1" to "24" map to these 24
     * lists. onLoadFinished clears and refills them on every load, and updateList reads them.
     */
    private final List<ExampleSentenceValue> condicional = new ArrayList<>();
    private final List<ExampleSentenceValue> condicionalPerfecto = new ArrayList<>();
    private final List<ExampleSentenceValue> imperativo = new ArrayList<>();
    private final List<ExampleSentenceValue> imperativoNon = new ArrayList<>();
    private final List<ExampleSentenceValue> indicativoFuturo = new ArrayList<>();
    private final List<ExampleSentenceValue> indicativoFuturoPerfecto = new ArrayList<>();
    private final List<ExampleSentenceValue> indicativoPresente = new ArrayList<>();
    private final List<ExampleSentenceValue> indicativoPreteritoAnterior = new ArrayList<>();
    private final List<ExampleSentenceValue> indicativoPreteritoImperfecto = new ArrayList<>();
    private final List<ExampleSentenceValue> indicativoPreteritoPerfectoCompuesto = new ArrayList<>();
    private final List<ExampleSentenceValue> indicativoPreteritoPerfectoSimple = new ArrayList<>();
    private final List<ExampleSentenceValue> indicativoPreteritoPluscuamperfecto = new ArrayList<>();
    private final List<ExampleSentenceValue> infinitivoGerundioParticipo = new ArrayList<>();
    private final List<ExampleSentenceValue> subjuntivoFuturo = new ArrayList<>();
    private final List<ExampleSentenceValue> subjuntivoFuturoPerfecto = new ArrayList<>();
    private final List<ExampleSentenceValue> subjuntivoPresente = new ArrayList<>();
    private final List<ExampleSentenceValue> subjuntivoPreteritoImperfecto1 = new ArrayList<>();
    private final List<ExampleSentenceValue> subjuntivoPreteritoImperfecto2 = new ArrayList<>();
    private final List<ExampleSentenceValue> subjuntivoPreteritoPerfecto = new ArrayList<>();
    private final List<ExampleSentenceValue> subjuntivoPreteritoPluscuamperfecto1 = new ArrayList<>();
    private final List<ExampleSentenceValue> subjuntivoPreteritoPluscuamperfecto2 = new ArrayList<>();
    private final List<ExampleSentenceValue> infinitivo = new ArrayList<>();
    private final List<ExampleSentenceValue> gerundio = new ArrayList<>();
    private final List<ExampleSentenceValue> participo = new ArrayList<>();

    /**
     * Stays null unless ads are shown, which is why every lifecycle method checks it before use.
     */
    private AdView adView;

    public ExampleSentencesListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the tense family by its enum name so onCreateView can turn it back with valueOf.
     * Example: CONJUGATIONS_SUB is stored as the string "CONJUGATIONS_SUB".
     */
    public static ExampleSentencesListFragment newInstance(long verbId, ConjugationsFragment.ConjugationType conjugationType) {
        ExampleSentencesListFragment fragment = new ExampleSentencesListFragment();
        Bundle args = new Bundle();
        args.putLong("selectedVerbId", verbId);
        args.putString("selectedTab", conjugationType.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching to the container (false); the fragment system adds the
        // returned view itself.
        View fragmentView = inflater.inflate(R.layout.example_sentences_list_fragment, container, false);
        Toolbar toolbar = fragmentView.findViewById(R.id.toolbar);
        ImageButton doneButton = fragmentView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(view -> {
            // In the two-pane index this list is a child of ExampleSentenceListBottomSheet, which
            // is the dialog to close.
            if (getParentFragment() instanceof BottomSheetDialogFragment) {
                ((BottomSheetDialogFragment) getParentFragment()).dismiss();
            } else {
                // Shown on its own rather than inside another bottom sheet, so this fragment
                // closes itself.
                dismiss();
            }
        });

        if (getContext() != null) {
            // A result of 0 means no colour was chosen, and the toolbar keeps its layout colour.
            int tintColorRes = getBarTintColorRes ();
            if (tintColorRes != 0) {
                toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), tintColorRes));
            }
        }
        FrameLayout adContainerView = fragmentView.findViewById(R.id.ad_view_container);
        // When ads are off, the container is collapsed with GONE so it takes no space, and adView
        // stays null.
        if(!AppUtils.shouldShowAds(getActivity())) {
            adContainerView.setVisibility(View.GONE);
        } else {
            adView = new AdView(requireActivity());
            // With a debugger attached, a fixed unit id literal replaces the string resource.
            if(Debug.isDebuggerConnected()) {
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            } else {
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            }
            // The view has to be in the container before loadBanner sizes it and loads the ad.
            adContainerView.addView(adView);

            loadBanner();
        }

        // Native ad rows are used only when the user is not pro and the remote config flag
        // "is_native_ads" is true; the flag's value is whatever Remote Config currently holds.
        useNativeAds = !AppUtils.isPro(requireActivity()) && (FirebaseRemoteConfig.getInstance().getBoolean("is_native_ads"));

        Bundle bundle = getArguments();
        if(bundle != null) {
            // Reads the verb id first; -1 is used when the key is missing.
            selectedVerbId = bundle.getLong("selectedVerbId", -1);
            String selectedTab = bundle.getString("selectedTab");
            if(selectedTab != null && !selectedTab.isEmpty()) {
                // valueOf throws IllegalArgumentException if the stored string is not an enum
                // constant name, so the argument has to come from name(), as in newInstance.
                selectedConjugationType = ConjugationsFragment.ConjugationType.valueOf(selectedTab);
            }
        }
        // Intent extras are used only when the arguments gave no tense family. The verb id is
        // taken from the extras only if the arguments did not already supply one.
        if(selectedConjugationType == null) {
            // Fall back to the hosting activity's intent extras
            Bundle extras = requireActivity().getIntent().getExtras();
            if(extras != null) {
                if(selectedVerbId == -1) {
                    selectedVerbId = extras.getLong("selectedVerbId", -1);
                }
                String selectedTab = extras.getString("selectedTab");
                if(selectedTab != null && !selectedTab.isEmpty()) {
                    selectedConjugationType = ConjugationsFragment.ConjugationType.valueOf(selectedTab);
                }
            }
        }

        // Starts the adapter with an empty list; rows arrive only later, through onLoadFinished
        // and updateList.
        final ArrayList<ConjugationItem> conjugationItems = new ArrayList<>();
        final ConjugationsArrayAdapter adapter;
        adapter = new ConjugationsArrayAdapter(getActivity(), conjugationItems);

        listView = fragmentView.findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        // Must run after selectedVerbId is resolved and the adapter is set, because onCreateLoader
        // builds the URI from selectedVerbId and updateList reads the list view's adapter.
        // initLoader reuses an existing loader with this id, so a recreated view gets the previous
        // results again without a new query.
        LoaderManager.getInstance(this).initLoader(URL_LOADER, getArguments(), this);

        return fragmentView;
    }

    /**
     * Builds and loads a banner into adView. The call in onCreateView comes right after adView is
     * created, so adView is not null here.
     */
    private void loadBanner() {
        // Repeats the ad check so that this method does nothing when ads are off, even if it is
        // called from elsewhere.
        if(!AppUtils.shouldShowAds(getActivity())) {
            return;
        }

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // An empty string from Remote Config means a normal banner; any other value is passed on
        // unchanged as the collapsible position.
        String collapsibleBannerPos = remoteConfig.getString("collapsible_banner_pos");

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if(!collapsibleBannerPos.isEmpty()) {
            //Request a collapsible banner ad
            Bundle extras = new Bundle();
            extras.putString("collapsible", collapsibleBannerPos);
            // Each request gets a new random id, so two calls to loadBanner never share one.
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdRequest adRequest = adRequestBuilder.build();

        AdSize adSize = AppUtils.getAdSize(requireActivity());

        // The size is set before loadAd, since the AdMob AdView needs a size before it can load.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        if(adView != null) {
            // Pauses the ad before the fragment pauses and resumes it only after super.onResume,
            // so the ad is only active while the fragment is.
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
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Frees the ad view's resources when the fragment is finally destroyed.
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the adapter's contents from the per-tense lists for the selected family. Each
     * non-empty list becomes a header followed by its sentences, and sections with no sentences
     * are left out entirely. When useNativeAds is true, native ad rows go at fixed places whether
     * or not the nearby sections are empty. Example: CONJUGATIONS_IMPERATIVE with 3 imperativo
     * rows, no imperativoNon rows and native ads on gives header, 3 sentences, ad: 5 items.
     */
    public void updateList() {
        final ArrayList<ConjugationItem> conjugationItems = new ArrayList<>();
        SharedPreferences prefs = requireActivity().getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);
        // true (the default) picks the translated heading strings; false picks the Spanish ones.
        boolean translatedNames = prefs.getBoolean("descriptions_translated", true);
        // The order of the blocks below sets the order of the sections on screen, not the numeric
        // order of the conjugation type ids.
        if(selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_IND) {
            if (!indicativoPresente.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.indicativoPresente) : getString(R.string.indicativoPresente_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(indicativoPresente);
            }

            // The indicative family can get up to three ad rows: after the present, after the
            // conditional and after the pretérito anterior.
            if (useNativeAds) {
                ConjugationNativeAd nativeAd = new ConjugationNativeAd();
                conjugationItems.add(nativeAd);
            }

            if (!indicativoFuturo.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.indicativoFuturo) : getString(R.string.indicativoFuturo_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(indicativoFuturo);
            }

            if (!indicativoPreteritoImperfecto.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.indicativoPreteritoImperfecto) : getString(R.string.indicativoPreteritoImperfecto_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(indicativoPreteritoImperfecto);
            }

            if (!indicativoPreteritoPerfectoSimple.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.indicativoPreteritoPerfectoSimple) : getString(R.string.indicativoPreteritoPerfectoSimple_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(indicativoPreteritoPerfectoSimple);
            }

            if (!condicional.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.condicional) : getString(R.string.condicional_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(condicional);
            }

            if (useNativeAds) {
                ConjugationNativeAd nativeAd = new ConjugationNativeAd();
                conjugationItems.add(nativeAd);
            }

            if (!indicativoPreteritoPerfectoCompuesto.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.indicativoPreteritoPerfectoCompuesto) : getString(R.string.indicativoPreteritoPerfectoCompuesto_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(indicativoPreteritoPerfectoCompuesto);
            }

            if (!indicativoFuturoPerfecto.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.indicativoFuturoPerfecto) : getString(R.string.indicativoFuturoPerfecto_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(indicativoFuturoPerfecto);
            }

            if (!indicativoPreteritoPluscuamperfecto.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.indicativoPreteritoPluscuamperfecto) : getString(R.string.indicativoPreteritoPluscuamperfecto_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(indicativoPreteritoPluscuamperfecto);
            }

            if (!indicativoPreteritoAnterior.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.indicativoPreteritoAnterior) : getString(R.string.indicativoPreteritoAnterior_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(indicativoPreteritoAnterior);
            }

            if (useNativeAds) {
                ConjugationNativeAd nativeAd = new ConjugationNativeAd();
                conjugationItems.add(nativeAd);
            }

            if (!condicionalPerfecto.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.condicionalPerfecto) : getString(R.string.condicionalPerfecto_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(condicionalPerfecto);
            }

        } else if(selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_SUB) {
            if (!subjuntivoPresente.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.subjuntivoPresente) : getString(R.string.subjuntivoPresente_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(subjuntivoPresente);
            }

            if (useNativeAds) {
                ConjugationNativeAd nativeAd = new ConjugationNativeAd();
                conjugationItems.add(nativeAd);
            }

            if (!subjuntivoFuturo.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.subjuntivoFuturo) : getString(R.string.subjuntivoFuturo_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(subjuntivoFuturo);
            }

            if (!subjuntivoPreteritoImperfecto1.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.subjuntivoPreteritoImperfecto1) : getString(R.string.subjuntivoPreteritoImperfecto1_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(subjuntivoPreteritoImperfecto1);
            }

            if (!subjuntivoPreteritoPerfecto.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.subjuntivoPreteritoPerfecto) : getString(R.string.subjuntivoPreteritoPerfecto_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(subjuntivoPreteritoPerfecto);
            }

            if (!subjuntivoFuturoPerfecto.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.subjuntivoFuturoPerfecto) : getString(R.string.subjuntivoFuturoPerfecto_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(subjuntivoFuturoPerfecto);
            }

            if (useNativeAds) {
                ConjugationNativeAd nativeAd = new ConjugationNativeAd();
                conjugationItems.add(nativeAd);
            }

            if (!subjuntivoPreteritoPluscuamperfecto1.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.subjuntivoPreteritoPluscuamperfecto1) : getString(R.string.subjuntivoPreteritoPluscuamperfecto1_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(subjuntivoPreteritoPluscuamperfecto1);
            }

        } else if(selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_IMPERATIVE) {
            if (!imperativo.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.imperativo) : getString(R.string.imperativo_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(imperativo);
            }

            if (useNativeAds) {
                ConjugationNativeAd nativeAd = new ConjugationNativeAd();
                conjugationItems.add(nativeAd);
            }

            if (!imperativoNon.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.imperativoNon) : getString(R.string.imperativoNon_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(imperativoNon);
            }

        } else if(selectedConjugationType == ConjugationsFragment.ConjugationType.CONJUGATIONS_OTHER) {
            if (!gerundio.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.gerundio) : getString(R.string.gerundio_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(gerundio);
            }

            if (useNativeAds) {
                ConjugationNativeAd nativeAd = new ConjugationNativeAd();
                conjugationItems.add(nativeAd);
            }

            if (!participo.isEmpty()) {
                ConjugationHeader header = new ConjugationHeader(translatedNames ? getString(R.string.participo) : getString(R.string.participo_spanish));
                conjugationItems.add(header);
                conjugationItems.addAll(participo);
            }
        }

        // The cast works only because onCreateView installed a ConjugationsArrayAdapter; clearing
        // first stops items from an earlier load from piling up.
        final ConjugationsArrayAdapter adapter = (ConjugationsArrayAdapter) listView.getAdapter();
        adapter.clear();

        for(int i = 0; i < conjugationItems.size(); i++) {
            // Adds the rows one at a time in built order, so the list matches conjugationItems
            // exactly.
            adapter.add(conjugationItems.get(i));
        }

        // Tells the list view to redraw with the new rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a CursorLoader that queries this app's content provider for every example sentence
     * row of one verb, sorted by conjugation_type_id.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Columns to retrieve for the example sentences of the verb
        final String[] projection = new String[] {
                "_id",
                "pronoun",
                "verb",
                "conjugation_type_id",
                "sample_en",
                "sample_es",
                "sample_fr",
                "sample_pt",
                "sample_de",
                "sample_it"
        };

        // The verb id is appended to the URI so the provider can look up that verb's records
        long verbId = selectedVerbId;
        //Check args first
        if(verbId == -1 && args != null) {
            // Only used when no verb id came from the arguments or intent; Bundle.getLong returns
            // 0 when the "verb_id" key is absent.
            verbId = args.getLong("verb_id");
        }
        // The authority is the package name followed by ".VerbContentProvider", with "/verbs" as
        // the path and the verb id added as the last segment. Example: verb id 42 gives a URI
        // ending in "/verbs/42".
        Uri tableContentUri = Uri.withAppendedPath(Uri.parse("content://"
                + String.format("%s.VerbContentProvider", requireActivity().getPackageName()) + "/verbs"), Long.toString(verbId));
        // Only URL_LOADER is supported; any other id hits the default branch and throws.
        switch (id) {
            case URL_LOADER:
                // Returns a new CursorLoader
                return new CursorLoader(
                        requireActivity(),   // Parent activity context
                        tableContentUri,        // Table to query
                        projection,             // Projection to return
                        null,            // No selection clause
                        null,         // No selection arguments
                        "conjugation_type_id"            // Sort order
                );
            // An unknown id throws instead of returning null, so a wrong id fails at once.
            default:
                // An invalid id was passed in
                throw new IllegalArgumentException("Invalid loader ID: " + id);
        }
    }

    /**
     * Called on the main thread whenever the loader has results, including again after data
     * changes. Each row is sorted into a per-tense bucket, and then the visible list is rebuilt.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // All 24 buckets are emptied first, so a second delivery replaces the sentences rather
        // than adding copies of them.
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
        infinitivo.clear();
        gerundio.clear();
        participo.clear();

        // A null or empty cursor skips the loop, leaving every bucket empty; updateList still runs
        // and clears the list.
        if (cursor != null && cursor.moveToFirst()) {
            // Gets the value from the column.
            int pronounColumnIndex = cursor.getColumnIndex("pronoun");
            int verbColumnIndex = cursor.getColumnIndex("verb");
            int conjugationTypeIdColumnIndex = cursor.getColumnIndex("conjugation_type_id");
            int sampleEnColumnIndex = cursor.getColumnIndex("sample_en");
            int sampleEsColumnIndex = cursor.getColumnIndex("sample_es");
            int sampleFrColumnIndex = cursor.getColumnIndex("sample_fr");
            int samplePtColumnIndex = cursor.getColumnIndex("sample_pt");
            int sampleDeColumnIndex = cursor.getColumnIndex("sample_de");
            int sampleItColumnIndex = cursor.getColumnIndex("sample_it");

            do {
                String pronoun = cursor.getString(pronounColumnIndex);
                String verb = cursor.getString(verbColumnIndex);
                String conjugationTypeId = cursor.getString(conjugationTypeIdColumnIndex);
                String sampleEn = cursor.getString(sampleEnColumnIndex);
                String sampleEs = cursor.getString(sampleEsColumnIndex);
                String sampleFr = cursor.getString(sampleFrColumnIndex);
                String samplePt = cursor.getString(samplePtColumnIndex);
                String sampleDe = cursor.getString(sampleDeColumnIndex);
                String sampleIt = cursor.getString(sampleItColumnIndex);
                // The constructor takes Italian before Portuguese and German, unlike the column
                // order, so the arguments must stay in this order.
                ExampleSentenceValue item = new ExampleSentenceValue(pronoun, verb,
                        conjugationTypeId, sampleEn, sampleEs, sampleFr, sampleIt, samplePt, sampleDe);
                // Switching on a String throws NullPointerException if conjugation_type_id is
                // null, so that column must always be filled. Example: a row whose id is "16" goes
                // into subjuntivoPresente.
                switch (conjugationTypeId) {
                    case "1":
                        condicional.add(item);
                        break;
                    case "2":
                        condicionalPerfecto.add(item);
                        break;
                    case "3":
                        imperativo.add(item);
                        break;
                    case "4":
                        imperativoNon.add(item);
                        break;
                    case "5":
                        indicativoFuturo.add(item);
                        break;
                    case "6":
                        indicativoFuturoPerfecto.add(item);
                        break;
                    case "7":
                        indicativoPresente.add(item);
                        break;
                    case "8":
                        indicativoPreteritoAnterior.add(item);
                        break;
                    case "9":
                        indicativoPreteritoImperfecto.add(item);
                        break;
                    case "10":
                        indicativoPreteritoPerfectoCompuesto.add(item);
                        break;
                    case "11":
                        indicativoPreteritoPerfectoSimple.add(item);
                        break;
                    case "12":
                        indicativoPreteritoPluscuamperfecto.add(item);
                        break;
                    case "13":
                        infinitivoGerundioParticipo.add(item);
                        break;
                    case "14":
                        subjuntivoFuturo.add(item);
                        break;
                    case "15":
                        subjuntivoFuturoPerfecto.add(item);
                        break;
                    case "16":
                        subjuntivoPresente.add(item);
                        break;
                    case "17":
                        subjuntivoPreteritoImperfecto1.add(item);
                        break;
                    case "18":
                        subjuntivoPreteritoImperfecto2.add(item);
                        break;
                    case "19":
                        subjuntivoPreteritoPerfecto.add(item);
                        break;
                    case "20":
                        subjuntivoPreteritoPluscuamperfecto1.add(item);
                        break;
                    case "21":
                        subjuntivoPreteritoPluscuamperfecto2.add(item);
                        break;
                    case "22":
                        infinitivo.add(item);
                        break;
                    case "23":
                        gerundio.add(item);
                        break;
                    case "24":
                        participo.add(item);
                        break;
                    // Ids outside "1" to "24" are dropped without an error.
                    default:
                        break;
                }
            } while (cursor.moveToNext());
        }
        // Runs after the buckets are filled so the adapter shows this load's rows.
        updateList();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Returns a toolbar colour resource for the app language reported by AppUtils, or 0 when there
     * is no context or no language check matches. Each recognised language maps to
     * R.color.colorPrimary.
     */
    private int getBarTintColorRes () {
        if(getContext() == null) {
            return 0;
        }
        if (AppUtils.isGerman(getContext())) {
            return R.color.colorPrimary;
        } else if (AppUtils.isFrench(getContext())) {
            return R.color.colorPrimary;
        } else if (AppUtils.isSpanish(getContext())) {
            return R.color.colorPrimary;
        } else if (AppUtils.isItalian(getContext())) {
            return R.color.colorPrimary;
        } else if (AppUtils.isPortuguese(getContext())) {
            return R.color.colorPrimary;
        } else if (AppUtils.isEnglish(getContext())) {
            return R.color.colorPrimary;
        }

        // 0 is never a valid colour resource id, which is why onCreateView uses it to mean "leave
        // the toolbar as it is".
        return 0;
    }
}
