/*
 * Shows the user's favourite verbs in a list backed by a CursorLoader over the favourites content
 * URI, with an optional banner ad. onCreateView builds the ad and the list, registers a content
 * observer and a drawer broadcast receiver, and starts the loader; onDestroyView unregisters both
 * and destroys the banner. onResume re-queries the list each time and requests a banner only while
 * none has loaded, using the isAdLoaded flag that the ad listener sets and onDestroyView clears.
 * Tapping a row opens the conjugations screen for that verb.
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

public class FavouritesFragment extends BaseVerbListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * This loader id is shared by onCreateLoader, onLoadFinished, onLoaderReset and the content
	 * observer; any other id yields an empty loader.
	 */
	private static final int URL_LOADER_FAVOURITES = 0;
	private SimpleCursorAdapter mAdapter;

	private ListView listView;
	private AdView adView;
	/**
	 * Set by the ad listener and cleared in onDestroyView. onResume sends a new ad request only
	 * while this is false, so a loaded banner is not requested again on every resume.
	 */
	private boolean isAdLoaded = false;
	private FavouritesContentObserver contentObserver;

	// receives messages when the navigation drawer changes state
	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The receiver is registered even when ads are off, so there may be no banner to
			// toggle.
			if (adView == null) return;

			// A missing "open" extra defaults to true, so the banner is hidden unless the intent
			// says the drawer closed.
			if (intent.getBooleanExtra("open", true))
			{
				adView.setVisibility(View.GONE);
			}
			else
			{
				adView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.fragment_favourites_list, container, false);

		FrameLayout adContainerView = contentView.findViewById(R.id.ad_view_container);
		if (AppUtils.shouldShowAds(getActivity()))
		{
			adContainerView.setVisibility(View.VISIBLE);
			adView = new AdView(requireActivity());
			final AdSize adSize = AppUtils.getAdSize(requireActivity());
			adView.setAdSize(adSize);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError adError)
				{
					super.onAdFailedToLoad(adError);
					isAdLoaded = false;
				}

				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					isAdLoaded = true;
				}
			});

			// With a debugger attached, a fixed ad unit id is used in place of the one from
			// resources.
			if (Debug.isDebuggerConnected())
			{
				adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
			}
			else
			{
				adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
			}
			adContainerView.addView(adView);
		}
		else
		{
			adContainerView.setVisibility(View.GONE);
		}

		// The adapter starts with no cursor; rows appear once onLoadFinished swaps one in.
		mAdapter = new FavouritesFragmentAdapter(getActivity(),
				R.layout.item_verblist,
				null,
				getViewFromColumns(),
				getBindToColumns(),
				0);

		listView = contentView.findViewById(android.R.id.list);
		listView.setFastScrollEnabled(false);
		listView.setFastScrollAlwaysVisible(false);
		listView.setAdapter(mAdapter);

		Bundle extras = requireActivity().getIntent().getExtras();
		// A Handler made here uses the main thread's looper, so onChange runs on the UI thread.
		// Passing true also reports changes to URIs below FAVOURITES_URI.
		contentObserver = new FavouritesContentObserver(new Handler());
		requireContext().getContentResolver().registerContentObserver(VerbContentProvider.FAVOURITES_URI, true, contentObserver);

		// If a loader with this id already exists when the view is recreated, initLoader reuses it
		// instead of creating a new one.
		LoaderManager.getInstance(this).initLoader(URL_LOADER_FAVOURITES, extras, this);

		// Single-choice highlighting is enabled only in landscape.
		setSelectable(AppUtils.isLandscape(requireActivity()));

		LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mMessageReceiver, new IntentFilter("drawer-event"));

		return contentView;
	}

	@Override
	public void onPause()
	{
		if (adView != null) adView.pause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The banner request is made here rather than in onCreateView, so a banner destroyed along
		// with the old view is requested again on the next resume.
		if (AppUtils.shouldShowAds(getActivity()) && adView != null)
		{
			if (!isAdLoaded)
			{
				FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
				String collapsibleBannerPos = firebaseRemoteConfig.getString("collapsible_banner_pos");

				AdRequest.Builder builder = AgeSignalsManager.configureAdRequestForAge(getActivity());
				// An empty remote-config value gives a regular banner. Otherwise the value is sent
				// as the collapsible position, with a fresh random id on each request.
				if (!collapsibleBannerPos.isEmpty())
				{
					Bundle extras = new Bundle();
					extras.putString("collapsible", collapsibleBannerPos);
					extras.putString("collapsible_request_id", UUID.randomUUID().toString());
					builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
				}
				AdRequest adRequest = builder.build();
				adView.loadAd(adRequest);
			}
			adView.resume();
		}
		// Re-queries on every resume so that favourites changed on other screens appear.
		LoaderManager.getInstance(this).restartLoader(URL_LOADER_FAVOURITES, null, this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		requireContext().getContentResolver().unregisterContentObserver(contentObserver);
		LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mMessageReceiver);
		// The banner goes with the view; the next view's new banner is requested on resume.
		if (adView != null) {
			adView.destroy();
			isAdLoaded = false;
		}
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		// Reads the same sort_by_lang setting, with the same default of true, that onCreateLoader
		// uses to choose the sort column.
		SharedPreferences settings = requireActivity().getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);
		boolean sortByLang = settings.getBoolean("sort_by_lang", true);

		TextView mainView = v.findViewById(R.id.main);
		TextView translationView = v.findViewById(R.id.translation);

		String lang = mainView.getText().toString();
		String translation = translationView.getText().toString();

		if (!sortByLang)
		{
			// the user has chosen to sort by translation so swap the labels
			String temp = lang;
			lang = translation;
			translation = temp;
		}

		final Cursor cursor = (Cursor) mAdapter.getItem(position);
		// Any value of 1 or more counts as a favourite; 0 does not.
		int favouriteAvailable = cursor.getInt(cursor.getColumnIndexOrThrow("favourite_available"));
		boolean isFavourite = favouriteAvailable >= 1;
		final Intent intent = IntentUtils.createVerbViewIntent(getActivity(), ConjugationsActivity.class, position, id, lang, translation, isFavourite);
		startActivity(intent);
	}

	public void setSelectable(boolean selectable)
	{
		if (selectable)
		{
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		else
		{
			// Clearing first removes any row left checked from single-choice mode before that mode
			// is turned off.
			listView.clearChoices();
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == URL_LOADER_FAVOURITES)
		{
			// Returns a new CursorLoader
			String verbIdFieldQualified = String.format("distinct %s.%s", "verb", "_id");
			String[] projection;

			if (AppUtils.isGerman(requireContext()))
			{
				// For German the column is lowercased, and when eszett_use_eszett is false ß is
				// also replaced by ss, so "heißen" becomes "heissen". Aliasing the result back to
				// "german" keeps the column name the adapter binds to.
				boolean eszettUseEszett = requireContext().getSharedPreferences(AppUtils.getPreferencesKey(requireContext()), Context.MODE_PRIVATE).getBoolean("eszett_use_eszett", true);
				projection = new String[]
				{
					verbIdFieldQualified,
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
					(eszettUseEszett ?
							"lower(german) as \"german\""
							:
							"lower(replace(german, \"ß\", \"ss\")) as \"german\"")
				};
			}
			else
			{
				projection = new String[]
				{
					verbIdFieldQualified,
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
					"german"
				};
			}

			final String languageField = getLanguageField();
			final String simplifiedLanguageField = getSimplifiedLanguageField();

			final String packageName = String.format("%s.VerbContentProvider", requireActivity().getPackageName());
			final Uri favouritesUri = Uri.parse("content://" + packageName + "/verbs/favourites");

			SharedPreferences preferences = requireActivity().getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);
			String targetLanguage = preferences.getString("translation_language", "");
			String orderBy;
			// Sorting by language puts the simplified language column in ORDER BY; otherwise the
			// column for the translation language code is used.
			if (preferences.getBoolean("sort_by_lang", true))
			{
				orderBy = simplifiedLanguageField;
			}
			else
			{
				orderBy = AppUtils.getDatabaseFieldNameForLanguageCode(requireContext());
			}

			return new CursorLoader(requireActivity(),
					favouritesUri,
					projection,
					null,
					null,
					orderBy);
		}

		// Any other id gets a loader whose where clause, 0=1, matches nothing, so it returns an
		// empty cursor.
		return new CursorLoader(requireActivity(),
				VerbContentProvider.FAVOURITES_URI,
				new String[]{"_id"},
				"0=1",
				null,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == URL_LOADER_FAVOURITES)
		{
			// update the view controller list with the items from the cursor

			mAdapter.changeCursorAndColumns(data, getViewFromColumns(), getBindToColumns());
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.

		if (loader.getId() == URL_LOADER_FAVOURITES)
		{
			// changeCursor also closes the old cursor, and the list shows no rows until the next
			// load.
			mAdapter.changeCursor(null);
		}
	}

	/**
	 * Adapter for a list that holds only favourites, so every row shows the favourite icon.
	 */
	public static class FavouritesFragmentAdapter extends SimpleCursorAdapter
	{
		public FavouritesFragmentAdapter(
				Context context,
				int layout,
				Cursor c,
				String[] from,
				int[] to,
				int flags)
		{
			super(context, layout, c, from, to, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			super.bindView(view, context, cursor);
			ImageView favImg = view.findViewById(R.id.verb_favourite);
			TextView noFavTv = view.findViewById(R.id.verb_nofavourite_spacer);
			// Rows are recycled views, so visibility is set on every bind, after the superclass
			// fills in the text.
			favImg.setVisibility(View.VISIBLE);
			noFavTv.setVisibility(View.GONE);
		}
	}

	/**
	 * This is an inner (non-static) class so it can reach the enclosing fragment's LoaderManager
	 * and isAdded.
	 */
	public class FavouritesContentObserver extends ContentObserver
	{
		public FavouritesContentObserver(Handler handler)
		{
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Ignores changes that arrive while the fragment is not added.
			if (!isAdded()) return;
			LoaderManager loaderManager = LoaderManager.getInstance(FavouritesFragment.this);
			Loader<Cursor> loader = loaderManager.getLoader(FavouritesFragment.URL_LOADER_FAVOURITES);

			// A reset loader is restarted so it queries again; otherwise initLoader keeps the
			// existing loader, or creates one if there is none.
			if (loader != null && loader.isReset())
			{
				loaderManager.restartLoader(FavouritesFragment.URL_LOADER_FAVOURITES, null, FavouritesFragment.this);
			}
			else
			{
				loaderManager.initLoader(FavouritesFragment.URL_LOADER_FAVOURITES, null, FavouritesFragment.this);
			}
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Returning true means notifications sent with this observer as their source are
			// delivered as well.
			return true;
		}
	}
}
