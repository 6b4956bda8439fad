/*
 * Shows the verbs the user has looked at in a list, with an optional banner ad, and opens a verb's
 * conjugations when a row is tapped. onCreateView builds the adapter, registers a content observer
 * on the history URI and a local "drawer-event" receiver, and starts the loader. onDestroyView
 * unregisters both. The observer and onResume re-run the loader, and onCreateLoader rebuilds the
 * projection and sort order from the current preferences on every run. onLoadFinished swaps the
 * new cursor into the adapter. The banner is requested in onResume only until a load succeeds, and
 * is paused, resumed and destroyed along with the fragment.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.UUID;

import verbs.itipton.com.verbconjugationsandroid.ConjugationsActivity;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.utils.AgeSignalsManager;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

public class HistoryFragment extends BaseVerbListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
     * A broadcast receiver that receives "drawer-event" broadcast intents
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        // Hides the banner while the drawer is open and shows it again when the drawer closes
        public void onReceive(Context context, Intent intent) 
        {
        	// adView stays null when ads are turned off. A missing "open" extra counts as open, so
        	// the banner is hidden.
        	if (adView != null)
        	{
        		if (intent.getBooleanExtra("open", true) == true) adView.setVisibility(View.GONE);
        		else adView.setVisibility(View.VISIBLE);
        	}
        }
    };
    
    /**
     * The only loader id that gets a real query. onCreateLoader, onLoadFinished, onLoaderReset and
     * the observer all branch on it.
     */
    private static final int URL_LOADER_HISTORY = 0;
    private SimpleCursorAdapter mAdapter;
    private ListView listView;
	/**
	 * Null unless onCreateView decided to show ads, so every use is guarded by a null check.
	 */
	private AdView adView;

	/**
	 * Binds the mapped columns through SimpleCursorAdapter, then chooses per row between the
	 * favourite icon and the spacer view.
	 */
	public static class HistoryFragmentAdapter extends SimpleCursorAdapter
	{
	    public HistoryFragmentAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
	    public void bindView(View view, Context context, Cursor cursor) 
	    {
	        super.bindView(view, context, cursor);

	        ImageView favouriteView = view.findViewById(R.id.verb_favourite);
	        TextView spacerView = view.findViewById(R.id.verb_nofavourite_spacer);
	        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks this
	        // column. A value of 1 or more shows the icon, and 0 or less shows the spacer instead.
	        int available = cursor.getInt(cursor.getColumnIndexOrThrow("favourite_available"));
	        if (available >= 1)
	        {
	        	favouriteView.setVisibility(View.VISIBLE);
	            spacerView.setVisibility(View.GONE);
	        }
	        else
	        {
	            favouriteView.setVisibility(View.GONE);
	            spacerView.setVisibility(View.VISIBLE);
	        }
	    }
	}

    /**
     * Created and registered in onCreateView and unregistered in onDestroyView, so there is one
     * registration per view.
     */
    private HistoryContentObserver contentObserver;
	/**
	 * Set by the ad listener and cleared in onDestroyView. onResume requests a banner only while
	 * this is false, so a banner that has loaded is not requested again on every resume.
	 */
	private boolean isAdLoaded = false;

	/**
	 * Re-runs the history query whenever data under the history URI changes.
	 */
	public class HistoryContentObserver extends ContentObserver
	{
		public HistoryContentObserver(Handler handler)
		{
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications(){
			// Returning true also delivers changes that this observer itself caused.
			return true;
		}

		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			// Loader calls need the fragment attached, so changes that arrive after it is detached
			// are dropped.
			if (!HistoryFragment.this.isAdded()) return;
			LoaderManager loaderManager = LoaderManager.getInstance(HistoryFragment.this);

			Loader loader = loaderManager.getLoader(URL_LOADER_HISTORY);
			// A loader that was reset has to be restarted to query again. Otherwise initLoader
			// reuses the existing loader or creates one with this fragment as its callbacks.
			if ((loader != null) && (loader.isReset()))
				loaderManager.restartLoader(URL_LOADER_HISTORY, null, HistoryFragment.this);
			else
				loaderManager.initLoader(URL_LOADER_HISTORY, null, HistoryFragment.this);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_history_list, container, false);

		FrameLayout adContainer = v.findViewById(R.id.ad_view_container);
		// When ads are off, the container collapses and adView stays null, which disables all
		// later ad handling.
		if (!AppUtils.shouldShowAds(getActivity())) adContainer.setVisibility(View.GONE);
		else {
			adContainer.setVisibility(View.VISIBLE);
			// Create an ad.
			adView = new AdView(requireActivity());

			AdSize adSize = AppUtils.getAdSize(requireActivity());

			adView.setAdSize(adSize);

			// Set an adlistener so we know when load failures occur.
			AdListener adListener = new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					super.onAdFailedToLoad(adError);
					isAdLoaded = false;
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					isAdLoaded = true;
				}
			};

			adView.setAdListener(adListener);

			// Uses a fixed unit id while a debugger is attached, and the resource string
			// otherwise.
			if (Debug.isDebuggerConnected())
				adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
			else
				adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

			// Place the banner ad in its container.
			adContainer.addView(adView);
		}

		// Starts with no cursor. Rows appear once onLoadFinished supplies one, and flags 0 leave
		// requerying to the loader.
		mAdapter = new HistoryFragmentAdapter(getActivity(), R.layout.item_verblist, null, getViewFromColumns(), getBindToColumns(), 0);
		listView = v.findViewById(android.R.id.list);
		listView.setFastScrollEnabled(false);
		listView.setFastScrollAlwaysVisible(false);
		listView.setAdapter(mAdapter);

		// Passed as the loader args, though onCreateLoader does not read them.
		Bundle intentExtras = requireActivity().getIntent().getExtras();

		contentObserver = new HistoryContentObserver(new Handler());
		// notifyForDescendants is true, so changes to any URI below HISTORY_URI also reach the
		// observer.
		requireContext().getContentResolver().registerContentObserver(VerbContentProvider.HISTORY_URI, true, contentObserver);
		LoaderManager.getInstance(this).initLoader(URL_LOADER_HISTORY, intentExtras, this);

		// Single-choice highlighting only in landscape.
		setSelectable(AppUtils.isLandscape(requireActivity()));

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mMessageReceiver, new IntentFilter("drawer-event"));

		return v;
	}

	@Override
	public void onPause() {
		// Pauses the banner before the superclass pause.
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppUtils.shouldShowAds(getActivity()) && (adView != null))
		{
			// A request is made only if no banner has loaded yet.
			if (!isAdLoaded) {
				FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
				String collapsibleBannerPos = firebaseRemoteConfig.getString("collapsible_banner_pos");

				AdRequest.Builder builder = AgeSignalsManager.configureAdRequestForAge(getActivity());

				// An empty remote value means a plain banner with no collapsible extras. Otherwise
				// the value is passed as the collapsible position.
				if (!collapsibleBannerPos.isEmpty()) {
					Bundle extras = new Bundle();
					extras.putString("collapsible", collapsibleBannerPos);
					// Each request gets a fresh random id.
					extras.putString("collapsible_request_id", UUID.randomUUID().toString());
					builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
				}

				AdRequest adRequest = builder.build();
				adView.loadAd(adRequest);
			}
			// Resume runs whether or not a new request was just made.
			adView.resume();
		}
		// Restarting the loader on each resume makes onCreateLoader re-read the sort and eszett
		// preferences, so changes made elsewhere show on return.
		LoaderManager.getInstance(this).restartLoader(URL_LOADER_HISTORY, null, this);
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Undoes both registrations made in onCreateView.
		requireContext().getContentResolver().unregisterContentObserver(contentObserver);
		LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mMessageReceiver);
		// The banner goes with the view; the next view's new banner is requested on resume.
		if (adView != null) {
			adView.destroy();
			// Cleared so that onResume requests a banner for the next view's new AdView.
			isAdLoaded = false;
		}
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

    	final SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);
    	// Read from the "com.example.sv" preferences file, defaulting to true.
    	boolean sortByLang = sharedPreferences.getBoolean("sort_by_lang", true);
    	
        String verbLanguage = "";
        String verbLocalised = "";
        
        TextView mainView = v.findViewById(R.id.main);
        TextView translationView = v.findViewById(R.id.translation);
        // The row puts the language verb in the main view when sort_by_lang is true and in the
        // translation view otherwise. This maps the two views back to language and localised text.
        if (sortByLang)
        {
            verbLanguage = mainView.getText().toString();
            verbLocalised = translationView.getText().toString();
        }
        else
        {
            verbLanguage = translationView.getText().toString();
            verbLocalised = mainView.getText().toString();
        }
        // getItem returns the adapter's cursor moved to this row, so the favourite flag read from
        // it matches the tapped row.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        int col = cursor.getColumnIndexOrThrow("favourite_available");
        boolean isFavourite = cursor.getInt(col) >= 1;
        startActivity(IntentUtils.createVerbViewIntent(getActivity(), ConjugationsActivity.class, position, id, verbLanguage, verbLocalised, isFavourite));
    } 
    
    public void setSelectable(boolean selectable)
    {
    	// Clearing the choices before switching to none removes any highlight left over from
    	// single-choice mode.
    	if (selectable)
    		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	else
    	{
    		listView.clearChoices();
    		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    	}
    }

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		if (id == URL_LOADER_HISTORY)
		{
			// Qualified with the verb table and prefixed with distinct, so the select returns
			// unique rows.
			String idColumn = String.format("distinct %s.%s", "verb", "_id");
            String[] projection;
			
			if (AppUtils.isGerman(requireContext()))
			{
				final SharedPreferences sharedPreferences = requireContext().getSharedPreferences(AppUtils.getPreferencesKey(requireContext()), Context.MODE_PRIVATE);
				boolean useESzett = sharedPreferences.getBoolean("eszett_use_eszett", true);
	            projection = new String[] {idColumn, 
	            		"english", 
	            		"italian", 
	            		"portuguese", 
	            		"spanish", 
	            		"french", 
	            		"dutch", 
	            		"turkish", 
	            		"arabic",
	                	"swedish",
	                	"danish",
	                	"norwegian",
	                	"finnish",
	                	"hungarian",
	                	"greek",
	                	"polish",
	                	"persian",
	                	"slovak",
	                	"czech",
	                	useESzett ? "lower(german) as \"german\"" : "lower(replace(german, \"\u00df\", \"ss\")) as \"german\""}; //lowercased
			}
			else
			{
	            // The same columns without the German rewriting.
	            projection = new String[] {idColumn, 
	            		"english", 
	            		"italian", 
	            		"portuguese", 
	            		"spanish", 
	            		"french", 
	            		"dutch", 
	            		"turkish", 
	            		"arabic",
	                	"swedish",
	                	"danish",
	                	"norwegian",
	                	"finnish",
	                	"hungarian",
	                	"greek",
	                	"polish",
	                	"persian",
	                	"slovak",
	                	"czech",
	                	"german"};
			}

			SharedPreferences settings = requireActivity().getSharedPreferences(AppUtils.getPreferencesKey(requireActivity()), Context.MODE_PRIVATE);
	        
	        // The default is newest first. Any setting other than "date" sorts ascending by the
	        // field the row shows first: the simplified language field, or the translation field
	        // when sort_by_lang is false.
	        String order = "timestamp DESC";
	        // A missing setting is treated as "date".
	        String preference = settings.getString("settings_sort_history", "date");

	        if (!preference.equals("date"))
	        {
	            // For example, any value other than "date" with sort_by_lang true gives
	            // "<simplified language field> ASC". With sort_by_lang false it gives the
	            // translation field name followed by ASC.
	            order = String.format("%s ASC", settings.getBoolean("sort_by_lang", true)
	                    ? getSimplifiedLanguageField() : AppUtils.getDatabaseFieldNameForLanguageCode(requireContext()));
	        }

			String URL = "content://" + String.format("%s.VerbContentProvider", requireActivity().getPackageName()) + "/verbs/history";
	        Uri historyUri = Uri.parse(URL);
			return new CursorLoader(requireActivity(),
									historyUri,
									projection,
									null,
									null,
									order);
		}
		else
		{
			// The selection "0=1" matches no rows, so any other id yields an empty cursor.
			return new CursorLoader(requireActivity(), VerbContentProvider.HISTORY_URI, new String[] {"_id"}, "0=1", null, null);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		if (loader.getId() == URL_LOADER_HISTORY)
		{
			// Swaps in the new cursor and re-applies the column mapping, then notifies the list so
			// it redraws.
			mAdapter.changeCursorAndColumns(data, getViewFromColumns(), getBindToColumns());
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == URL_LOADER_HISTORY)
		{
			// Drops the cursor when the loader resets, so the adapter stops reading a cursor the
			// loader is about to close.
			mAdapter.changeCursor(null);
		}
	}
}
