/*
 * Hosts a swipeable pager of verb list, favourites and history pages, with a tab strip that labels
 * each page and picks white or black icons by night mode. onCreateView only finds the pager and
 * tabs. onViewCreated sets the adapter and attaches a TabLayoutMediator, which refreshTabs
 * rebuilds and onDestroyView detaches. The page count comes from the "use_history" preference:
 * onResume compares it with the last count and notifies the adapter when it differs.
 * getCurrentFragment asks the adapter for the page at the pager's current position.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.HashMap;
import java.util.Map;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.NightModeTools;

public class IndexFragment extends Fragment 
{
	private ViewPager2 viewPager;
	private TabLayout tabLayout;
	private IndexPagerAdapter indexPagerAdapter;
	/**
	 * The page count at the last check, which onResume compares against the preference.
	 */
	private int numberOfTabsBeingDisplayed;
	private TabLayoutMediator tabLayoutMediator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_index, container, false);
	    viewPager = view.findViewById(R.id.index_viewpager);
	    tabLayout = view.findViewById(R.id.sliding_tabs);
	    return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		indexPagerAdapter = new IndexPagerAdapter(this);
		viewPager.setAdapter(indexPagerAdapter);
		// Sets each tab's text and icon by position. Position 2 exists only while history is
		// enabled.
		tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
			switch (position) {
				case 0: // Verbs tab
					tab.setText(getString(R.string.tabs_list));
					if (NightModeTools.isNightModeEnabledForApp(requireContext()))
						tab.setIcon(R.mipmap.ic_description_white);
					else
						tab.setIcon(R.mipmap.ic_description_black);
					break;
				case 1: // Favourites tab
					tab.setText(getString(R.string.tabs_favourites));
					if (NightModeTools.isNightModeEnabledForApp(requireContext()))
						tab.setIcon(R.mipmap.ic_favorite_white);
					else
						tab.setIcon(R.mipmap.ic_favorite_black);
					break;
				case 2: // History tab
					tab.setText(getString(R.string.tabs_history));
					if (NightModeTools.isNightModeEnabledForApp(requireContext()))
						tab.setIcon(R.mipmap.ic_history_white);
					else
						tab.setIcon(R.mipmap.ic_history_black);
					break;
			}
		});
		tabLayoutMediator.attach();
		// Recorded after attaching, so the first onResume sees no change.
		numberOfTabsBeingDisplayed = getNumberOfTabsToDisplay();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Handles when the number of tabs changes, i.e. when History is disabled only 2 tabs are shown
		int numberOfTabsToDisplay = getNumberOfTabsToDisplay();
		// Only a changed count triggers notifyDataSetChanged, so tabs are not rebuilt on every
		// resume.
		if (numberOfTabsToDisplay != numberOfTabsBeingDisplayed) {
			numberOfTabsBeingDisplayed = numberOfTabsToDisplay;
			indexPagerAdapter.notifyDataSetChanged();
		}
	}

	private int getNumberOfTabsToDisplay()
	{
		SharedPreferences sharedPreferences = requireActivity().getSharedPreferences(AppUtils.getPreferencesKey(requireActivity()), Context.MODE_PRIVATE);
		boolean history = sharedPreferences.getBoolean("use_history", true);
		// use_history defaults to true, which gives 3 pages. False gives 2, with no history page.
		return history ? 3 : 2;
	}

	public void refreshTabs()
	{
		// The old mediator is detached before a new one is attached to the same tab layout and
		// pager.
		if (tabLayoutMediator != null)
			tabLayoutMediator.detach();
		// Setting the same adapter again makes the pager rebind its pages before the new mediator
		// labels them.
		viewPager.setAdapter(indexPagerAdapter);
		tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
			switch (position) {
				case 0: // Verbs tab
					tab.setText(getString(R.string.tabs_list));
					if (NightModeTools.isNightModeEnabledForApp(requireContext()))
						tab.setIcon(R.mipmap.ic_description_white);
					else
						tab.setIcon(R.mipmap.ic_description_black);
					break;
				case 1: // Favourites tab
					tab.setText(getString(R.string.tabs_favourites));
					if (NightModeTools.isNightModeEnabledForApp(requireContext()))
						tab.setIcon(R.mipmap.ic_favorite_white);
					else
						tab.setIcon(R.mipmap.ic_favorite_black);
					break;
				case 2: // History tab
					tab.setText(getString(R.string.tabs_history));
					if (NightModeTools.isNightModeEnabledForApp(requireContext()))
						tab.setIcon(R.mipmap.ic_history_white);
					else
						tab.setIcon(R.mipmap.ic_history_black);
					break;
			}
		});
		tabLayoutMediator.attach();
	}

	@Override
	public void onDestroyView()
	{
	    super.onDestroyView();
	    if (tabLayoutMediator != null)
    		tabLayoutMediator.detach();
	}

	public Fragment getCurrentFragment() 
	{
	    // Assumes the pager's adapter is an IndexPagerAdapter, which onViewCreated and refreshTabs
	    // both set.
	    return ((IndexPagerAdapter) viewPager.getAdapter()).getCurrentFragment();
	}

	public class IndexPagerAdapter extends FragmentStateAdapter
	{
		/**
		 * Maps each position to the fragment this adapter last created for it. A page created
		 * again replaces the entry.
		 */
		private final Map<Integer, Fragment> activeFragmentMap = new HashMap<>();

		public IndexPagerAdapter(Fragment fragment) {
			super(fragment);
		}

		@Override
		public Fragment createFragment(int position) {
			switch (position)
			{
			case 0:
				VerbListFragment vlf = new VerbListFragment();
				activeFragmentMap.put(position, vlf);
				return vlf;
			case 1:
				FavouritesFragment ff = new FavouritesFragment();
				activeFragmentMap.put(position, ff);
				return ff;
			case 2:
				HistoryFragment hf = new HistoryFragment();
				activeFragmentMap.put(position, hf);
				return hf;
			// Positions outside 0 to 2 get a new VerbListFragment that is not stored in the map.
			default:
				return new VerbListFragment();
			}
		}

		@Override
		public int getItemCount() {
			// getNumberOfTabsToDisplay uses requireActivity, which throws when the fragment is
			// detached, so 0 is returned then.
			if (getActivity() == null) return 0;
			return getNumberOfTabsToDisplay();
		}

		public Fragment getCurrentFragment() {
			int position = viewPager.getCurrentItem();
			// Pages restored with the saved state never pass through createFragment; the pager
			// tags each page it adds "f" + its item id. Null when the page has not been added.
			if (!activeFragmentMap.containsKey(position))
				return getChildFragmentManager().findFragmentByTag("f" + getItemId(position));
			return activeFragmentMap.get(position);
		}
	}
}
