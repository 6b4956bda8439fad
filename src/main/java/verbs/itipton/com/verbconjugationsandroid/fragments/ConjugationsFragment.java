/*
 * Shows one verb's conjugations in a tabbed pager, one ConjugationsGroupFragment per tab, and adds
 * favourite, history, analytics and speech actions around it. onCreateView first loads the verb
 * into the currentVerb fields from the activity intent or the fragment arguments. The inner
 * TabFragmentPagerAdapter copies those fields into each tab's arguments, so the fields must be set
 * before the adapter is built. Share, email, SMS and clipboard requests are passed on to whichever
 * page is current. The favourite flag drives both the menu icon and the content provider write,
 * and history and favourites live in VerbContentProvider tables whose observers are notified after
 * each change.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import verbs.itipton.com.verbconjugationsandroid.BaseActivity;
import verbs.itipton.com.verbconjugationsandroid.Constants;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.TtsHelper;

public class ConjugationsFragment extends Fragment implements MenuProvider {

    public static final String CONJUGATIONS_VERB_LOCALISED = "verb_localised";
    public static final String CONJUGATIONS_VERB_LANGUAGE = "verb_language";
    public static final String CONJUGATIONS_VERB_ID_KEY = "verb_id";
    public static final String CONJUGATIONS_TYPE_KEY = "conj_type";

    private String currentVerbTitleLocalised;
    private String currentVerbTitleLanguage;
    /**
     * -1 marks that no verb is selected; addVerbToHistory refuses to record any id below zero.
     */
    private Long currentVerbId = -1L;
    /**
     * Drives both the menu icon and whether toggleVerbFavourite inserts or deletes; it is loaded
     * from the intent or arguments, then flipped by the menu item.
     */
    private boolean currentVerbIsFavourite = false;
    /**
     * Anchor view for the favourite Snackbars.
     */
    private LinearLayout linearLayout;
    private ViewPager2 viewPager;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conjugations,
                container, false);

        // On a new instance the language title is still null, so the verb is loaded here; intent
        // extras win over fragment arguments, and if neither holds selectedVerbId the id stays -1.
        if (currentVerbId == null || currentVerbTitleLanguage == null) {
            Bundle extras = requireActivity().getIntent().getExtras();
            if (extras != null && extras.containsKey("selectedVerbId")) {
                currentVerbId = extras.getLong("selectedVerbId");
                currentVerbTitleLanguage = extras.getString("selectedVerbLanguage");
                currentVerbTitleLocalised = extras.getString("selectedVerbLocalised");
                currentVerbIsFavourite = extras.getBoolean("selectedVerbIsFavourite");
            } else if (getArguments() != null && getArguments().containsKey("selectedVerbId")) {
                currentVerbId = getArguments().getLong("selectedVerbId");
                currentVerbTitleLanguage = getArguments().getString("selectedVerbLanguage");
                currentVerbTitleLocalised = getArguments().getString("selectedVerbLocalised");
                currentVerbIsFavourite = getArguments().getBoolean("selectedVerbIsFavourite");
            }
        }

        linearLayout = rootView.findViewById(R.id.conjugations_layout);
        
        viewPager = rootView.findViewById(R.id.conjugations_viewpager);
        // The adapter is built only after the verb fields are filled, because its constructor
        // copies them into every tab's arguments.
        viewPager.setAdapter(new TabFragmentPagerAdapter(this));
        final TabLayout tabLayout = rootView.findViewById(R.id.sliding_tabs);
        
        // Labels each tab from the adapter's title list, index for index.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@androidx.annotation.NonNull TabLayout.Tab tab, int position) {
                TabFragmentPagerAdapter adapter = (TabFragmentPagerAdapter) viewPager.getAdapter();
                if (adapter != null) {
                    tab.setText(adapter.getPageTitle(position));
                }
            }
        }).attach();

        // An open example-sentence sheet belongs to the page that opened it, so it is closed as
        // soon as another page is selected.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                dismissExampleSentencesSheet();
            }
        });

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());

        // Logged on every view creation, so a recreated view logs the same verb again; the id is
        // sent as text, and is -1 when no verb was found.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentVerbId));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentVerbTitleLanguage);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Also runs on each view creation; opening the same verb again only refreshes its entry,
        // because older rows for that verb are removed.
        addVerbToHistory();

        return rootView;
    }

    /**
     * Null when the host is not a BaseActivity; listenToInfinitive treats that like a failed
     * engine.
     */
    private TtsHelper getTtsHelper() {
        if (requireActivity() instanceof BaseActivity) {
            return ((BaseActivity) requireActivity()).getTtsHelper();
        }
        return null;
    }

    /**
     * Maps the visible tab to its conjugation type and defaults to indicative when no adapter is
     * set; the third tab, for example, yields imperative when isSpanish holds and conditional
     * otherwise.
     */
    public ConjugationType getCurrentConjugationType() {
        int position = viewPager.getCurrentItem();
        TabFragmentPagerAdapter adapter = (TabFragmentPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return ConjugationType.CONJUGATIONS_IND;
        }
        return adapter.getConjugationType(position);
    }

    @Override
    public void onAttach(@androidx.annotation.NonNull android.content.Context context) {
        super.onAttach(context);
        // With this fragment as lifecycle owner and RESUMED as the state, the conjugation menu
        // appears only while the fragment is resumed and is removed when its lifecycle ends.
        requireActivity().addMenuProvider(this, this, androidx.lifecycle.Lifecycle.State.RESUMED);
    }

    @Override
    public void onCreateMenu(@androidx.annotation.NonNull Menu menu, @androidx.annotation.NonNull MenuInflater menuInflater) {
        // Skips inflation when an item with this id is already in the menu, so the conjugation
        // items are not added twice.
        if (menu.findItem(R.id.menu_example_sentences) == null) {
            menuInflater.inflate(R.menu.conjugation_menu, menu);
        }
    }

    @Override
    public void onPrepareMenu(@androidx.annotation.NonNull Menu menu) {
        MenuItem favouriteMenuItem = menu.findItem(R.id.action_favourite);
        // When the menu has no favourite item there is no icon to update.
        if (favouriteMenuItem == null) return;
        if (currentVerbIsFavourite) {
            favouriteMenuItem.setIcon(R.mipmap.ic_favorite_white);
        } else {
            favouriteMenuItem.setIcon(R.mipmap.ic_favorite_border_white);
        }
    }

    @Override
    public boolean onMenuItemSelected(@androidx.annotation.NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_favourite) {
            // The flag is flipped before both calls: invalidating the menu makes onPrepareMenu
            // pick the new icon, and toggleVerbFavourite reads the new value to choose between
            // insert and delete.
            currentVerbIsFavourite = !currentVerbIsFavourite;
            requireActivity().invalidateOptionsMenu();
            toggleVerbFavourite();
            return true;
        }
        return false;
    }

    /**
     * Passes the request to the current page's fragment and logs it only when that fragment is
     * found; openShareOptions, sendSms and copyVerbToClipboard follow the same pattern with their
     * own option value.
     */
    public void sendEmail() {
        final TabFragmentPagerAdapter adapter =
                (TabFragmentPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            ConjugationsGroupFragment fragment = adapter.getCurrentFragment();
            if (fragment != null) {
                fragment.sendEmail();

                Bundle bundle = new Bundle();
                bundle.putString("option", "email");
                mFirebaseAnalytics.logEvent("conjugation_action", bundle);
            }
        }
    }

    public void openShareOptions() {
        final TabFragmentPagerAdapter adapter =
                (TabFragmentPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            ConjugationsGroupFragment fragment = adapter.getCurrentFragment();
            if (fragment != null) {
                fragment.openShareOptions();

                Bundle bundle = new Bundle();
                bundle.putString("option", "share");
                mFirebaseAnalytics.logEvent("conjugation_action", bundle);
            }
        }
    }

    public void sendSms() {
        final TabFragmentPagerAdapter adapter =
                (TabFragmentPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            ConjugationsGroupFragment fragment = adapter.getCurrentFragment();
            if (fragment != null) {
                fragment.sendSms();

                Bundle bundle = new Bundle();
                bundle.putString("option", "sms");
                mFirebaseAnalytics.logEvent("conjugation_action", bundle);
            }
        }
    }

    public void copyVerbToClipboard() {
        final TabFragmentPagerAdapter adapter =
                (TabFragmentPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            ConjugationsGroupFragment fragment = adapter.getCurrentFragment();
            if (fragment != null) {
                fragment.copyTextClipboard();
                Bundle bundle = new Bundle();
                bundle.putString("option", "clipboard");
                mFirebaseAnalytics.logEvent("conjugation_action", bundle);
            }
        }
    }

    public void listenToInfinitive() {
        TtsHelper ttsHelper = getTtsHelper();
        // The checks run in order: a missing helper, an error state or a missing language prompts
        // installation of voice data, an engine still starting shows a toast, and only a ready
        // helper gets to speak.
        if (ttsHelper == null || ttsHelper.getState() == TtsHelper.State.ERROR || ttsHelper.getState() == TtsHelper.State.LANGUAGE_MISSING) {
            TtsHelper.promptInstallTtsData(requireContext());
            return;
        }

        if (ttsHelper.getState() == TtsHelper.State.INITIALIZING) {
            Toast.makeText(getContext(), R.string.audio_initializing, Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a selected verb there is nothing to speak.
        if (currentVerbTitleLanguage == null) {
            return;
        }

        // A false return means the request was not accepted and is reported at once; errors raised
        // later arrive through onError instead.
        boolean success = ttsHelper.speak(currentVerbTitleLanguage.trim(), new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
            }

            @Override
            public void onError(String utteranceId) {
                // Progress callbacks may arrive off the main thread, so the toast is posted to the
                // UI thread, unless the fragment has left its activity by then.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, R.string.audio_error_message, Toast.LENGTH_SHORT).show());
                }
            }
        });

        if (!success) {
            Toast.makeText(getContext(), R.string.audio_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps history at one row per verb and at most Constants.HISTORY_ITEMS rows, newest first;
     * nothing is recorded when the use_history preference, which defaults to true, is off.
     */
    private void addVerbToHistory() {
        final SharedPreferences sharedPreferences = requireActivity().getSharedPreferences(AppUtils.getPreferencesKey(requireActivity()), Context.MODE_PRIVATE);
        final boolean useHistory = sharedPreferences.getBoolean("use_history", true);
        if (!useHistory) {
            return;
        }
        if (currentVerbId < 0) {
            Log.e("VERBS", "Cannot log history. No verb selected.");
            return;
        }
        ContentValues historyValues = new ContentValues();
        historyValues.put("timestamp", System.currentTimeMillis());
        historyValues.put("verbid", currentVerbId);

        // The insert comes before the delete so that the new row survives: the delete removes
        // every row for this verb except the one whose id is the last segment of the returned URI.
        // When the insert returns null, older rows for the verb stay in place.
        Uri insertUri = requireActivity().getContentResolver().insert(VerbContentProvider.HISTORY_URI, historyValues);
        if (insertUri != null) {
            String newHistoryId = insertUri.getLastPathSegment();
            // delete any other history entries for this verb
            requireActivity().getContentResolver().delete(VerbContentProvider.HISTORY_URI, "_id != ? AND verbid = ?", new String[]{newHistoryId, String.valueOf(currentVerbId)});
        }

        // now get some of the history
        Cursor c = requireActivity().getContentResolver().query(VerbContentProvider.HISTORY_URI,
                new String[]{
                        String.format("%s.%s", "history", "verbid")
                },
                null,
                null,
                "timestamp desc");
        // Counts the rows already kept; the cursor is ordered newest first.
        int i = 0;
        try {

            // requireNonNull throws when the query returns no cursor, and the finally block still
            // closes nothing and runs. Every row past the first HISTORY_ITEMS has all rows for its
            // verb deleted; with a limit of 3, the fourth newest entry and everything older go.
            while (Objects.requireNonNull(c).moveToNext()) {
                if (i < Constants.HISTORY_ITEMS) {
                    i++;
                } else {
                    // delete it
                    long deleteVerbId = c.getLong(c.getColumnIndexOrThrow("verbid"));
                    requireActivity().getContentResolver().delete(VerbContentProvider.HISTORY_URI, "verbid = ?", new String[]{String.valueOf(deleteVerbId)});
                    i++;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A single notification after all inserts and deletes lets observers of the history URI
        // reload once.
        requireActivity().getContentResolver().notifyChange(VerbContentProvider.HISTORY_URI, null);
    }

    /**
     * Toggle Favourite button
     */
    protected void toggleVerbFavourite() {
        // Runs after the flag has been flipped, so true means the verb has just been marked as a
        // favourite.
        if (currentVerbIsFavourite) {
            Snackbar.make(linearLayout, getString(R.string.favourite_verb_selected, currentVerbTitleLanguage), Snackbar.LENGTH_LONG).show();

            ContentValues contentValues = new ContentValues();
            contentValues.put("verbid", currentVerbId);

            // Observers are told about the new row's URI only when the insert returned one.
            Uri insertedUri = requireActivity().getContentResolver().insert(VerbContentProvider.FAVOURITES_URI, contentValues);
            if (insertedUri != null) {
                requireActivity().getContentResolver().notifyChange(insertedUri, null);
            }
        } else {
            Snackbar.make(linearLayout, getString(R.string.favourite_verb_removed, currentVerbTitleLanguage), Snackbar.LENGTH_LONG).show();

            // Removes every favourites row for this verb id and notifies observers of the whole
            // favourites URI.
            requireActivity().getContentResolver().delete(VerbContentProvider.FAVOURITES_URI, String.format("%s=?", "verbid"), new String[]{String.valueOf(currentVerbId)});
            requireActivity().getContentResolver().notifyChange(VerbContentProvider.FAVOURITES_URI, null);
        }
    }

    private void dismissExampleSentencesSheet() {
        // A sheet may sit under either tag; a missing tag or a fragment that is not a bottom sheet
        // is skipped.
        for (String tag: new String[]{"ExampleSentencesListFragment", "verb_sheet"}) {
            final Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof BottomSheetDialogFragment) {
                ((BottomSheetDialogFragment) fragment).dismiss();
            }
        }
    }

    /**
     * Tab arguments store the ordinals of these constants, and getConjugationType indexes values()
     * with them, so ordinals are tied to this declaration order.
     */
    public enum ConjugationType {
        CONJUGATIONS_IND,
        CONJUGATIONS_SUB,
        CONJUGATIONS_CON,
        CONJUGATIONS_IMPERATIVE,
        CONJUGATIONS_OTHER
    }

    /**
     * Inner rather than static, so the constructor reads the fragment's current verb fields and
     * getCurrentFragment can use the outer viewPager and child fragment manager.
     */
    public class TabFragmentPagerAdapter extends FragmentStateAdapter {
        /**
         * Filled only by createFragment, so pages restored from saved state are missing from it.
         */
        private final Map<Integer, ConjugationsGroupFragment> activeFragmentMap = new HashMap<>();
        /**
         * tabTitles and bundles stay parallel: index i holds the title and arguments of tab i.
         */
        private final ArrayList<String> tabTitles = new ArrayList<>();
        private final ArrayList<Bundle> bundles = new ArrayList<>();

        /**
         * Always builds four tabs, namely indicative, subjunctive, then imperative when isSpanish
         * holds or conditional otherwise, then other; the bundles carry the same verb fields and
         * differ only in type.
         */
        public TabFragmentPagerAdapter(Fragment fragment) {
            super(fragment);

            // indicative
            Bundle indicativeBundle = new Bundle();
            indicativeBundle.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
            indicativeBundle.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
            indicativeBundle.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
            indicativeBundle.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_IND.ordinal());
            tabTitles.add(getString(R.string.indicative));
            bundles.add(indicativeBundle);

            // subjunctive
            Bundle subjunctiveBundle = new Bundle();
            subjunctiveBundle.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
            subjunctiveBundle.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
            subjunctiveBundle.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
            subjunctiveBundle.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_SUB.ordinal());
            tabTitles.add(getString(R.string.subjunctive));
            bundles.add(subjunctiveBundle);

            if (AppUtils.isSpanish(requireActivity())) {
                // imperative
                Bundle imperativeBundle = new Bundle();
                imperativeBundle.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
                imperativeBundle.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
                imperativeBundle.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
                imperativeBundle.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_IMPERATIVE.ordinal());
                tabTitles.add(getString(R.string.imperative));
                bundles.add(imperativeBundle);
            } else {
                // conditional
                Bundle conditionalBundle = new Bundle();
                conditionalBundle.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
                conditionalBundle.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
                conditionalBundle.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
                conditionalBundle.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_CON.ordinal());
                tabTitles.add(getString(R.string.conditional));
                bundles.add(conditionalBundle);
            }

            // other
            Bundle otherBundle = new Bundle();
            otherBundle.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
            otherBundle.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
            otherBundle.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
            otherBundle.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_OTHER.ordinal());
            tabTitles.add(getString(R.string.other));
            bundles.add(otherBundle);
        }

        public ConjugationType getConjugationType(int position) {
            // Example: when isSpanish holds, position 2 stores the IMPERATIVE ordinal 3, so
            // values()[3] returns CONJUGATIONS_IMPERATIVE; a position outside the list throws.
            int typeOrdinal = bundles.get(position).getInt(CONJUGATIONS_TYPE_KEY);
            return ConjugationType.values()[typeOrdinal];
        }

        @Override
        public int getItemCount() {
            return tabTitles.size();
        }

        @androidx.annotation.NonNull
        @Override
        public Fragment createFragment(int position) {
            ConjugationsGroupFragment f = new ConjugationsGroupFragment();
            f.setArguments(bundles.get(position));
            // Each new page is recorded by position and replaces any fragment stored earlier for
            // it.
            activeFragmentMap.put(position, f);
            return f;
        }

        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        public @androidx.annotation.Nullable ConjugationsGroupFragment getCurrentFragment() {
            int position = viewPager.getCurrentItem();
            // Pages restored with the saved state never pass through createFragment; the pager
            // tags each page it adds "f" + its item id.
            if (!activeFragmentMap.containsKey(position)) {
                // Returns null when no fragment with that tag exists either.
                return (ConjugationsGroupFragment) getChildFragmentManager().findFragmentByTag("f" + getItemId(position));
            }
            return activeFragmentMap.get(position);
        }
    }
}
