/*
 * Shows the verb list from the app's content provider, with an optional banner ad above it and a
 * fast-scroll section index. onCreateView builds the banner, the adapter and the list. It
 * registers a content observer and a drawer broadcast receiver, then starts two loaders: one for
 * verbs and one for sections. onLoadFinished gives the verb cursor to the adapter and copies the
 * section rows into two parallel lists, which the adapter's SectionIndexer reads. isAdLoaded is
 * set by the ad listener, checked on each resume and cleared when the view is destroyed. Row
 * clicks go to the host activity only if it implements OnVerbSelectedListener.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.UUID;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.utils.AgeSignalsManager;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/**
 * Serves as the loader callback for both cursors, and each callback branches on the loader id.
 */
public class VerbListFragment extends BaseVerbListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids; onCreateLoader hands any id other than these two an empty query.
     */
    private static final int URL_LOADER_VERBS = 0;
    private static final int URL_LOADER_SECTIONS = 1;

    /**
     * Parallel lists: entry i holds a section label and the list row where that section starts, in
     * the ascending position order the sections query sorts by.
     */
    private final ArrayList<String> sectionKeys = new ArrayList<>();
    private final ArrayList<Integer> sectionPositions = new ArrayList<>();

    private SimpleCursorAdapter mAdapter;
    private ListView listView;
    private AdView adView;
    private VerbListContentObserver contentObserver;

    private OnVerbSelectedListener listener;
    /**
     * Row to select once the verb cursor arrives; null means nothing is pending.
     */
    private Integer selectedIndex;
    /**
     * Lets onResume request a banner only when none is showing; a failed load resets it to false,
     * so the next resume tries again.
     */
    private boolean isAdLoaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_list_fragment, container,false);

        FrameLayout adFrame = view.findViewById(R.id.ad_view_container);
        // With ads off the container is hidden and adView stays null, which every later ad call
        // checks for.
        if(!AppUtils.shouldShowAds(getActivity())) {
            adFrame.setVisibility(View.GONE);
        } else {
            adFrame.setVisibility(View.VISIBLE);

            adView = new AdView(requireActivity());
            AdSize adSize = AppUtils.getAdSize(requireActivity());
            adView.setAdSize(adSize);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    isAdLoaded = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    isAdLoaded = true;
                }
            });
            if(Debug.isDebuggerConnected()) {
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");// test
            } else {
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id));//real
            }

            adFrame.addView(adView);
        }

        // The adapter starts with no cursor; the verbs loader supplies one in onLoadFinished.
        mAdapter = new VerbListFragmentAdapter(getActivity(), R.layout.item_verblist,
                null, getViewFromColumns(), getBindToColumns(), 0);

        listView = view.findViewById(android.R.id.list);
        // Fast scroll stays off until section rows have loaded, because the indexer has nothing to
        // report before then.
        listView.setFastScrollEnabled(false);
        listView.setFastScrollAlwaysVisible(false);
        listView.setAdapter(mAdapter);

        // The Handler is created on the thread building the view, so onChange runs there;
        // onDestroyView undoes this registration.
        contentObserver = new VerbListContentObserver(new Handler());
        requireContext().getContentResolver().registerContentObserver(
                VerbContentProvider.VERBS_URI, false, contentObserver);

        Bundle arguments = requireActivity().getIntent().getExtras();
        // initLoader reuses a loader that survived a view rebuild, so onLoadFinished can fire at
        // once with the cached cursor.
        LoaderManager.getInstance(this).initLoader(URL_LOADER_VERBS, arguments, this);
        LoaderManager.getInstance(this).initLoader(URL_LOADER_SECTIONS, arguments, this);

        //set selection
        setSelectable(AppUtils.isLandscape(requireActivity()));

        // The drawer broadcast shows or hides the banner; onDestroyView unregisters this receiver.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
                mMessageReceiver, new IntentFilter("drawer-event"));

        return view;
    }

    @Override
    public void onPause() {
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBannerAds();
    }

    /**
     * Requests a new ad only when none is loaded, but resumes the banner either way, which
     * balances the pause in onPause.
     */
    private void loadBannerAds() {
        if(!AppUtils.shouldShowAds(getActivity())) {
            return;
        }

        if(adView != null) {
            if(!isAdLoaded) {
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                // An empty remote value sends a plain banner request. Any other value is passed as
                // the collapsible extra, with a new random request id for each request.
                String collapsiblePosition = firebaseRemoteConfig.getString("collapsible_banner_pos");

                // The builder comes from the age-signal helper, so its settings are in place
                // before the extras are added.
                AdRequest.Builder adRequestBuilder = AgeSignalsManager.configureAdRequestForAge(getActivity());

                if(!collapsiblePosition.isEmpty()) {
                    Bundle extras = new Bundle();
                    extras.putString("collapsible", collapsiblePosition);
                    extras.putString("collapsible_request_id", UUID.randomUUID().toString());
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }

                AdRequest adRequest = adRequestBuilder.build();
                adView.loadAd(adRequest);
            }
            adView.resume();
        }
    }

    /**
     * Binds each verb row, and answers fast-scroll queries from sectionKeys and sectionPositions
     * instead of the cursor.
     */
    public class VerbListFragmentAdapter extends SimpleCursorAdapter implements SectionIndexer {

        public VerbListFragmentAdapter(Context context, int layout, Cursor c,
                                       String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public void bindView(@NonNull View view, @NonNull Context context, @NonNull Cursor cursor) {
            super.bindView(view, context, cursor);

            ImageView imageView = view.findViewById(R.id.verb_favourite);
            TextView textView = view.findViewById(R.id.verb_nofavourite_spacer);

            // getColumnIndexOrThrow throws if the verb cursor has no favourite_available column.
            int favouriteAvailable = cursor.getInt(cursor.getColumnIndexOrThrow(
                    "favourite_available"));

            // A value of 1 or more shows the star and hides the spacer, and 0 does the reverse.
            // onListItemClick later reads this visibility as the favourite flag.
            if(favouriteAvailable >= 1) {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            }
            else {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public @NonNull Object[] getSections() {
            // Before the sections load, there are no sections to show.
            if(sectionKeys.isEmpty()) {
                return new String[0];
            }

            String[] keys = new String[sectionKeys.size()];
            sectionKeys.toArray(keys);
            return keys;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // With no sections loaded, every section maps to row 0.
            if(sectionPositions.isEmpty()) {
                return 0;
            }

            return sectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            if(sectionKeys.isEmpty()) {
                return 0;
            }

            // Finds the first section that starts after the position and returns the one before
            // it. For positions [0, 12, 30] and position 15, the check fails at 0 and 12, succeeds
            // at 30 (i=2), and the method returns 1.
            for(int i = 0; i < sectionPositions.size(); i++) {
                if(position < sectionPositions.get(i)) {
                    return i - 1;
                }
            }

            // position lies in the last section
            return sectionPositions.size() - 1;
        }
    }

    /**
     * Called from onCreateView with the landscape flag. Checks are cleared before choice mode is
     * turned off, so no row stays checked.
     */
    public void setSelectable(boolean enabled) {
        if(enabled) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        else {
            listView.clearChoices();
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(adView == null) {
                return;
            }

            // A missing "open" extra counts as opening the drawer, so the banner is hidden.
            boolean openDrawer = intent.getBooleanExtra("open", true);
            if(openDrawer) {
                adView.setVisibility(View.GONE);// hide the ad when the menu is shown
            }
            else {
                adView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, listener stays null and clicks are logged
        // and dropped.
        if (context instanceof OnVerbSelectedListener) {
            listener = (OnVerbSelectedListener) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the observer and receiver registrations made in onCreateView, so neither fires
        // for a destroyed view.
        requireContext().getContentResolver().unregisterContentObserver(contentObserver);
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mMessageReceiver);
        // The banner goes with the view; the next view's new banner is requested on resume.
        if (adView != null) {
            adView.destroy();
            isAdLoaded = false;
        }
    }

    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int index, long id) {
        // The row can't be reported without a listener, so the click ends here.
        if(listener == null) {
            Log.i("TLC", "Cannot select verb. No verb selection listener set.");
            return;
        }

        SharedPreferences preferences = requireActivity().getSharedPreferences(
                AppUtils.getPreferencesKey(requireContext()), Context.MODE_PRIVATE);
        // sort_by_lang defaults to true. When it is false, the two text views swap roles, so the
        // label comes from the translation view.
        boolean sortByLang = preferences.getBoolean("sort_by_lang", true);

        TextView labelView = view.findViewById(R.id.main);
        TextView translationView = view.findViewById(R.id.translation);

        String label;
        String translation;
        if(sortByLang)
        {
            label = labelView.getText().toString();
            translation = translationView.getText().toString();
        }
        else
        {
            label = translationView.getText().toString();
            translation = labelView.getText().toString();
        }

        ImageView favouriteView = view.findViewById(R.id.verb_favourite);
        // The favourite flag comes from the star visibility set in bindView, not from the cursor.
        boolean favourite = favouriteView.getVisibility() == View.VISIBLE;

        listener.onVerbSelected(index, id, label, translation, favourite);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sections query: one row per section, holding its label and starting row, for the
        // lang_code chosen by getSectionIndexField.
        if(id == URL_LOADER_SECTIONS) {
            Uri sectionsUri = Uri.parse("content://"
                    + String.format("%s.VerbContentProvider", requireActivity().getPackageName())
                    + "/verbs/sections");

            SharedPreferences preferences = requireActivity().getSharedPreferences(
                    AppUtils.getPreferencesKey(requireActivity()), Context.MODE_PRIVATE);

            preferences.getBoolean("sort_by_lang", true);
            preferences.getString("translation_language","");

            String selection = "lang_code = ?";
            String languageCode = getSectionIndexField();
            String[] selectionArgs = new String[] { languageCode };

            // Clearing here means the indexer reports no sections from an earlier query while the
            // new rows load.
            sectionKeys.clear();
            sectionPositions.clear();

            // Sorting by position keeps sectionPositions ascending, which the scan in
            // getSectionForPosition depends on.
            return new CursorLoader(requireActivity(), sectionsUri,
                    new String[] { "section", "position" }, selection, selectionArgs,
                    "position");
        }
        else if(id == URL_LOADER_VERBS) {
            // The first projection entry applies DISTINCT to the verb table's _id.
            String idAlias = String.format("distinct %s.%s", "verb", "_id");

            SharedPreferences preferences = requireContext().getSharedPreferences(
                    AppUtils.getPreferencesKey(requireContext()), Context.MODE_PRIVATE);

            String[] projection;
            // For German, the german column is always lowercased; with eszett turned off, each ß
            // is also replaced by ss.
            if(AppUtils.isGerman(requireContext())) {
                boolean useEszett = preferences.getBoolean(
                        "eszett_use_eszett", true);

                projection = new String[] { idAlias, "english",
                        "italian", "portuguese",
                        "spanish", "french",
                        "dutch", "turkish",
                        "arabic", "swedish",
                        "danish", "norwegian",
                        "finnish", "hungarian",
                        "greek", "polish",
                        "persian", "slovak",
                        "czech",
                        useEszett ?
                                "lower(german) as \"german\"" :
                                "lower(replace(german, \"\u00df\", \"ss\")) as \"german\"" };

            }
            else {
                projection = new String[] { idAlias, "english",
                                                "italian", "portuguese",
                                                "spanish", "french",
                                                "dutch", "turkish",
                                                "arabic", "swedish",
                                                "danish", "norwegian",
                                                "finnish", "hungarian",
                                                "greek", "polish",
                                                "persian", "slovak",
                                                "czech", "german" };
            }

            String selection = null;
            String[] selectionArgs = null;

            getLanguageField();
            String simplifiedLanguageField = getSimplifiedLanguageField();

            Uri verbsUri = Uri.parse("content://"
                    + String.format("%s.VerbContentProvider", requireActivity().getPackageName())
                    + "/verbs");

            preferences.getString("translation_language", "");
            final boolean sortByLang = preferences.getBoolean("sort_by_lang", true);

            // When sortByLang is true, rows are sorted by the lowercased simplified field of the
            // current language; otherwise by the column AppUtils maps from the language code.
            return new CursorLoader(requireActivity(),
                    verbsUri, projection, selection, selectionArgs,
                    String.format("lower(%s)", sortByLang ? simplifiedLanguageField :
                            AppUtils.getDatabaseFieldNameForLanguageCode(requireContext())));
        }
        else {
            // For any other id, the 0=1 filter returns a cursor with no rows.
            return new CursorLoader(requireActivity(), VerbContentProvider.VERBS_URI, new String[] { "_id" }, "0=1", null, null);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if(loader.getId() == URL_LOADER_VERBS) {
            // The from/to column mapping is passed again with each new cursor, so it is recomputed
            // on every load.
            mAdapter.changeCursorAndColumns(data, getViewFromColumns(), getBindToColumns());

            // Both notifications are sent so the list rebinds its rows against the new cursor.
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();

            // A pending index is applied once: the list scrolls to it and checks it only if it is
            // not negative. Then it is cleared so later reloads leave the list where the user put
            // it.
            if (selectedIndex != null) {
                listView.setSelection(selectedIndex);
                listView.setItemChecked(selectedIndex, selectedIndex >= 0);

                selectedIndex = null;
            }
        }
        else if(loader.getId() == URL_LOADER_SECTIONS) {
            // Lists are rebuilt from scratch on every load, so sections never pile up from earlier
            // loads.
            sectionPositions.clear();
            sectionKeys.clear();

            // All rows are copied into the two lists, so the indexer never reads the cursor. The
            // loader owns the cursor and hands it out again to a new view, so it is rewound, not
            // closed.
            if(data != null) {
                try {
                    while(data.moveToNext()) {
                        String sectionKey = data.getString(data.getColumnIndexOrThrow("section"));
                        int position = data.getInt(data.getColumnIndexOrThrow("position"));

                        sectionKeys.add(sectionKey);
                        sectionPositions.add(position);
                    }

                    // Fast scroll is turned on only after the section lists are filled, and the
                    // view may already be gone by this point.
                    if(listView != null) {
                        try {
                            listView.setFastScrollEnabled(true);
                            listView.setFastScrollAlwaysVisible(true);
                        } catch (Exception e) {
                            // fast scrolling is optional
                        }
                    }
                } finally {
                    data.moveToPosition(-1);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Resetting the verbs loader removes its cursor from the adapter; resetting the sections
        // loader empties the index.
        if(loader.getId() == URL_LOADER_VERBS) {
            mAdapter.changeCursor(null);
        }
        else {
            sectionPositions.clear();
            sectionKeys.clear();
        }
    }

    /**
     * Maps the app's language to the lang_code used by the sections query. The first matching
     * check wins, and null is returned when none match.
     */
    private String getSectionIndexField() {
        if(AppUtils.isEnglish(requireActivity())) {
            return "en";
        }
        else if(AppUtils.isSpanish(requireActivity())) {
            return "es";
        }
        else if(AppUtils.isGerman(requireActivity())) {
            return "de";
        }
        else if(AppUtils.isItalian(requireActivity())) {
            return "it";
        }
        else if(AppUtils.isPortuguese(requireActivity())) {
            return "pt";
        }
        else if(AppUtils.isFrench(requireActivity())) {
            return "fr";
        }

        return null;
    }

    /**
     * The index takes effect only when the verbs loader next delivers a cursor.
     */
    public void setSelectedItemIndex(int index) {
        selectedIndex = index;
    }

    public interface OnVerbSelectedListener {
        /**
         * available receives the favourite flag read from the row's star.
         */
        void onVerbSelected(int position, long id, String label, String translation, boolean available);
    }

    /**
     * Reloads the verb list when the provider signals a change on VERBS_URI.
     */
    public class VerbListContentObserver extends ContentObserver {

        public VerbListContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Self notifications are accepted too, so a change this process makes also reloads the
            // list.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Notifications can arrive while the fragment is detached, when neither LoaderManager
            // nor the context is usable, so they are ignored.
            if(!isAdded()) {
                return;
            }

            LoaderManager manager = LoaderManager.getInstance(VerbListFragment.this);
            Loader<Object> loader = manager.getLoader(URL_LOADER_VERBS);
            // A reset loader has to be restarted to query again. Otherwise initLoader creates the
            // loader if it is missing or reuses it, with null args in both cases.
            if(loader != null && loader.isReset()) {
                manager.restartLoader(URL_LOADER_VERBS, null, VerbListFragment.this);
            }
            else {
                manager.initLoader(URL_LOADER_VERBS, null, VerbListFragment.this);
            }
        }
    }
}
