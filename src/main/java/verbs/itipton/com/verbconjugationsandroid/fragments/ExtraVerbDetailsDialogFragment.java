/*
 * Builds a bottom sheet that lists a verb's extra grammar details. newInstance packs the details
 * object and both verb names into the argument Bundle, and onCreate reads them back. onCreateView
 * inflates the sheet and tints its toolbar by app language. It then hands the section list from
 * buildSections to a VerbDetailsAdapter, together with those same three values, so the list and
 * the adapter both depend on onCreate having run first.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationVerbDetails;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/**
 * {@link BottomSheetDialogFragment} that displays extra grammatical details
 * (cases, preposition, stem-change pattern, transitivity, auxiliary, etc.)
 * for a verb.
 */
public class ExtraVerbDetailsDialogFragment extends BottomSheetDialogFragment
{
	/**
	 * These are the Bundle keys that newInstance writes and onCreate reads back, so both sides
	 * must use the same keys.
	 */
	private static final String ARG_VERB_DETAILS = "verb_details";
	private static final String ARG_VERB_NAME = "verb_name";
	private static final String ARG_VERB_NAME_LOCALIZED = "verb_name_localized";

	/**
	 * This stays null until onCreate reads the arguments, and remains null if the fragment was
	 * created without them; buildSections then returns an empty list.
	 */
	private ConjugationVerbDetails verbDetails;
	private String verbName;
	private String verbNameLocalized;

	/**
	 * Use this rather than the constructor. The values travel in the argument Bundle, so the
	 * framework can restore them when it recreates the fragment, which plain fields would not
	 * survive. ConjugationVerbDetails must be Serializable for putSerializable to accept it.
	 */
	public static ExtraVerbDetailsDialogFragment newInstance(
			ConjugationVerbDetails verbDetails,
			String verbName,
			String verbNameLocalized)
	{
		ExtraVerbDetailsDialogFragment fragment = new ExtraVerbDetailsDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_VERB_DETAILS, verbDetails);
		args.putString(ARG_VERB_NAME, verbName);
		args.putString(ARG_VERB_NAME_LOCALIZED, verbNameLocalized);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			verbDetails = (ConjugationVerbDetails) getArguments().getSerializable(ARG_VERB_DETAILS);
			verbName = getArguments().getString(ARG_VERB_NAME);
			verbNameLocalized = getArguments().getString(ARG_VERB_NAME_LOCALIZED);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_extra_verb_details, container, false);
		Toolbar toolbar = view.findViewById(R.id.toolbar);

		// The done button only closes the sheet.
		view.findViewById(R.id.btn_done).setOnClickListener(v -> dismiss());

		if (getContext() != null)
		{
			// A result of 0 means there is no colour resource, so the toolbar keeps the background
			// set in the layout.
			int barTintColorRes = getBarTintColorRes();
			if (barTintColorRes != 0)
			{
				toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), barTintColorRes));
			}
		}

		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// The section list decides which rows the adapter shows and in what order; an empty list
		// gives an empty sheet.
		List<VerbDetailSection> sections = buildSections();
		VerbDetailsAdapter adapter = new VerbDetailsAdapter(sections, verbDetails, verbName, verbNameLocalized);
		recyclerView.setAdapter(adapter);

		return view;
	}

	/**
	 * Checks the app language in a fixed order (German, French, Spanish, Italian, Portuguese,
	 * English) and returns the colour resource for the first match. With no context or no matching
	 * language it returns 0.
	 */
	private int getBarTintColorRes()
	{
		if (getContext() == null)
		{
			return 0;
		}
		if (AppUtils.isGerman(getContext()))
		{
			return R.color.colorPrimary;
		}
		else if (AppUtils.isFrench(getContext()))
		{
			return R.color.colorPrimary;
		}
		else if (AppUtils.isSpanish(getContext()))
		{
			return R.color.colorPrimary;
		}
		else if (AppUtils.isItalian(getContext()))
		{
			return R.color.colorPrimary;
		}
		else if (AppUtils.isPortuguese(getContext()))
		{
			return R.color.colorPrimary;
		}
		else if (AppUtils.isEnglish(getContext()))
		{
			return R.color.colorPrimary;
		}
		return 0;
	}

	/**
	 * Picks the sections for the current app language, in the order they will appear. Each
	 * optional section needs its has...Data flag set and a non-empty value; the flag is tested
	 * first, so the string is read only when the flag is true. Example: a German verb with
	 * hasCasesData true and cases "none" gets no CASES row, while one with cases "dative" gets
	 * REGULAR then CASES. A language not matched here gives an empty list.
	 */
	private List<VerbDetailSection> buildSections()
	{
		List<VerbDetailSection> sections = new ArrayList<>();

		if (getContext() == null || verbDetails == null)
		{
			return sections;
		}

		if (AppUtils.isEnglish(getContext()))
		{
			sections.add(VerbDetailSection.REGULAR);
			sections.add(VerbDetailSection.TRANSITIVITY);
		}
		else if (AppUtils.isFrench(getContext()))
		{
			sections.add(VerbDetailSection.REGULAR);
			sections.add(VerbDetailSection.AUXILIARY);
			if (verbDetails.isReflexive)
			{
				sections.add(VerbDetailSection.REFLEXIVE);
			}
		}
		else if (AppUtils.isGerman(getContext()))
		{
			sections.add(VerbDetailSection.REGULAR);
			if (verbDetails.hasCasesData && !verbDetails.cases.isEmpty()
					&& !verbDetails.cases.equalsIgnoreCase("none"))
			{
				sections.add(VerbDetailSection.CASES);
			}
			if (verbDetails.hasPrepositionData && !verbDetails.preposition.isEmpty())
			{
				sections.add(VerbDetailSection.PREPOSITION);
			}
			if (verbDetails.isReflexive)
			{
				sections.add(VerbDetailSection.REFLEXIVE);
			}
			if (verbDetails.hasTransitivityData && !verbDetails.transitivity.isEmpty())
			{
				sections.add(VerbDetailSection.TRANSITIVITY);
			}
		}
		else if (AppUtils.isItalian(getContext()))
		{
			sections.add(VerbDetailSection.REGULAR);
			// An ireType of "not_applicable", in any letter case, is treated the same as having no
			// data.
			if (verbDetails.hasIreTypeData && !verbDetails.ireType.isEmpty()
					&& !verbDetails.ireType.equalsIgnoreCase("not_applicable"))
			{
				sections.add(VerbDetailSection.IRE_TYPE);
			}
			if (verbDetails.isReflexive)
			{
				sections.add(VerbDetailSection.REFLEXIVE);
			}
			if (verbDetails.hasAuxiliaryData && !verbDetails.auxiliary.isEmpty())
			{
				sections.add(VerbDetailSection.AUXILIARY);
			}
		}
		else if (AppUtils.isPortuguese(getContext()))
		{
			sections.add(VerbDetailSection.REGULAR);
			if (verbDetails.isReflexive)
			{
				sections.add(VerbDetailSection.REFLEXIVE);
			}
		}
		else if (AppUtils.isSpanish(getContext()))
		{
			sections.add(VerbDetailSection.REGULAR);
			if (verbDetails.isReflexive)
			{
				sections.add(VerbDetailSection.REFLEXIVE);
			}
			if (verbDetails.hasStemChangeData && !verbDetails.stemChange.isEmpty())
			{
				sections.add(VerbDetailSection.STEM_CHANGE);
			}
		}

		return sections;
	}

	/**
	 * These are the kinds of row the sheet can show. Display order comes from buildSections, not
	 * from the order of these constants.
	 */
	public enum VerbDetailSection
	{
		REGULAR,
		TRANSITIVITY,
		AUXILIARY,
		REFLEXIVE,
		CASES,
		PREPOSITION,
		IRE_TYPE,
		STEM_CHANGE
	}
}
