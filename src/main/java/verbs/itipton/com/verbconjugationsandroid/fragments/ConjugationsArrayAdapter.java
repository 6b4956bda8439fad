/*
 * Fills a list with mixed rows: section headers, footers, pronoun and verb conjugation rows,
 * example sentences and one verb-details row of coloured chips. getItemViewType maps each item
 * subclass to one of six view types, and getView inflates a layout only when no recycled view is
 * passed in, then binds the row by checking the item's runtime class. Tapping any chip opens
 * ExtraVerbDetailsDialogFragment. Tapping an audio button calls playAudio, which checks the
 * TtsHelper state from the hosting BaseActivity, warns about low volume at most once a day, builds
 * the text and speaks it with callbacks that animate that button. The field lastButton is shared
 * across taps so that a button still spinning from an earlier tap is stopped.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.github.leandroborgesferreira.loadingbutton.presentation.State;
import com.google.android.material.chip.Chip;

import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.BaseActivity;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationFooter;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationNativeAd;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationVerbDetails;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ExampleSentenceValue;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.TtsHelper;

/**
 * Adapter over a list of ConjugationItem subclasses. Each row's layout and binding depend on the
 * item's concrete type, not on its position.
 */
public class ConjugationsArrayAdapter extends ArrayAdapter<ConjugationItem> {

    /**
     * The same list is handed to the ArrayAdapter superclass and indexed directly here by
     * position, so both views of the data stay in step only while this list is the one the adapter
     * holds.
     */
    private final List<ConjugationItem> conjugations;
    private final FragmentActivity context;
    /**
     * Used only when the verb-details dialog is opened, where it is passed to
     * ExtraVerbDetailsDialogFragment.newInstance; it is null when the two-argument constructor is
     * used.
     */
    private final String verbNameForFormatting;
    private final String verbNameLocalized;
    /**
     * Audio button from the most recent playAudio call that got past the TTS state checks. The
     * next call reads it to revert its spinner if it is still in progress.
     */
    private CircularProgressButton lastButton;

    public ConjugationsArrayAdapter(FragmentActivity _context, List<ConjugationItem> _conjugations) {
        // Delegates with null verb names, so a details dialog opened from this adapter receives
        // nulls for both names.
        this(_context, _conjugations, null, null);
    }

    public ConjugationsArrayAdapter(FragmentActivity _context, List<ConjugationItem> _conjugations, String verbNameForFormatting, String verbNameLocalized) {
        super(_context, R.layout.conjugation_item, _conjugations);
        this.context = _context;
        this.conjugations = _conjugations;
        this.verbNameForFormatting = verbNameForFormatting;
        this.verbNameLocalized = verbNameLocalized;
    }

    /**
     * Returns null when the host activity is not a BaseActivity; playAudio treats null the same as
     * the ERROR state and offers the voice-data download dialog.
     */
    private TtsHelper getTtsHelper() {
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).getTtsHelper();
        }
        return null;
    }

    /**
     * Types 0 to 5 must stay below getViewTypeCount, and a new ConjugationItem subclass needs a
     * case here, a layout in getView and a larger count. An unknown subclass gets -1, which
     * AdapterView treats as an ignored type, so such rows are never recycled.
     */
    @Override
    public int getItemViewType(int position) {
        final ConjugationItem conjugationItem = this.conjugations.get(position);
        if (conjugationItem instanceof ConjugationHeader) {
            return 0;
        } else if (conjugationItem instanceof ConjugationNativeAd) {
            return 1;
        } else if (conjugationItem instanceof ConjugationFooter) {
            return 2;
        } else if (conjugationItem instanceof ConjugationValue) {
            return 3;
        } else if (conjugationItem instanceof ExampleSentenceValue) {
            return 4;
        } else if (conjugationItem instanceof ConjugationVerbDetails) {
            return 5;
        }
        return -1;
    }

    /**
     * Must equal the number of distinct non-negative values getItemViewType can return, or the
     * list's recycler can be handed an out-of-range type.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }


    /**
     * Binds one row. Because recycled views are only passed back for the same view type, a reused
     * convertView already has the IDs that the bind branch below looks up. Every visibility, text
     * and listener is set on each call, so nothing from the row's previous item survives
     * recycling.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ConjugationItem conjugationItem = conjugations.get(position);
        View rowView = convertView;

        // Inflation happens only for a fresh row; for a recycled row the existing layout is kept
        // and only rebound.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            int viewType = getItemViewType(position);

            if (viewType == 0) { // ConjugationHeader
                rowView = inflater.inflate(R.layout.conjugation_header, parent, false);
            } else if (viewType == 2) { // ConjugationFooter
                rowView = inflater.inflate(R.layout.example_sentences_footer, parent, false);
            } else if (viewType == 3) { // ConjugationValue
                rowView = inflater.inflate(R.layout.conjugation_item, parent, false);
            } else if (viewType == 4) { // ExampleSentenceValue
                rowView = inflater.inflate(R.layout.example_sentence_item, parent, false);
            } else if (viewType == 5) { // ConjugationVerbDetails
                rowView = inflater.inflate(R.layout.conjugation_verb_details, parent, false);
            } else {
                // View type 1, ConjugationNativeAd, and the unknown type -1 both fall through to
                // the plain conjugation_item layout.
                rowView = inflater.inflate(R.layout.conjugation_item, parent, false);
            }
        }

        // Bind data to the appropriate view type
        if (conjugationItem instanceof ConjugationHeader) {
            TextView header = rowView.findViewById(R.id.conj_header);
            if (header != null) {
                header.setText(((ConjugationHeader) conjugationItem).header);
            }
        } else if (conjugationItem instanceof ConjugationVerbDetails) {
            // The chips below each decide independently whether to show. A chip is hidden with
            // GONE whenever its flag is false, its string is empty or its value is not one the
            // switch knows, so a recycled details row never keeps a stale chip.
            ConjugationVerbDetails verbDetails = (ConjugationVerbDetails) conjugationItem;

            // Define click listener for all chips - shows the dialog with all verb details
            View.OnClickListener chipClickListener = (clickedView) -> {
                FragmentManager fragmentManager = context.getSupportFragmentManager();
                ExtraVerbDetailsDialogFragment dialogFragment = ExtraVerbDetailsDialogFragment.newInstance(verbDetails, verbNameForFormatting, verbNameLocalized);
                dialogFragment.show(fragmentManager, "ExtraVerbDetailsDialog");
            };

            // Find all chips
            Chip regularityChip = rowView.findViewById(R.id.regularity_chip);
            Chip transitivityChip = rowView.findViewById(R.id.transitivity_chip);
            Chip auxiliaryChip = rowView.findViewById(R.id.auxiliary_chip);
            Chip reflexiveChip = rowView.findViewById(R.id.reflexive_chip);
            Chip casesChip = rowView.findViewById(R.id.cases_chip);
            Chip prepositionChip = rowView.findViewById(R.id.preposition_chip);
            Chip ireTypeChip = rowView.findViewById(R.id.ire_type_chip);
            Chip stemChangeChip = rowView.findViewById(R.id.stem_change_chip);

            // Configure regularity chip
            if (regularityChip != null) {
                if (verbDetails.hasRegularityData) {
                    // Use the "label" strings when cases or preposition data is present, the short ones otherwise
                    String label;
                    int backgroundColor;

                    // The longer "label" strings are used when cases or preposition data exist.
                    // For example, a regular verb with hasCasesData set shows verb_regular_label,
                    // and one without cases or preposition data shows verb_regular. Colour does
                    // not depend on this choice.
                    boolean twoOrMoreNonRegularityChips = verbDetails.hasCasesData || verbDetails.hasPrepositionData;

                    if (twoOrMoreNonRegularityChips) {
                        label = verbDetails.isRegular
                            ? context.getString(R.string.verb_regular_label)
                            : context.getString(R.string.verb_irregular_label);
                    } else {
                        label = verbDetails.isRegular
                            ? context.getString(R.string.verb_regular)
                            : context.getString(R.string.verb_irregular);
                    }
                    // Mint for regular and pink for irregular, whichever label length was picked.
                    backgroundColor = verbDetails.isRegular
                        ? R.color.system_mint
                        : R.color.system_pink;

                    regularityChip.setText(label);
                    regularityChip.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    regularityChip.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    regularityChip.setChipBackgroundColorResource(backgroundColor);
                    regularityChip.setVisibility(View.VISIBLE);
                    regularityChip.setOnClickListener(chipClickListener);
                } else {
                    regularityChip.setVisibility(View.GONE);
                }
            }

            // Configure transitivity chip
            if (transitivityChip != null) {
                // The transitivity string must be non-null whenever hasTransitivityData is true,
                // because isEmpty is called on it directly. The same rule holds for the auxiliary,
                // cases, preposition, ireType and stemChange strings below.
                if (verbDetails.hasTransitivityData && !verbDetails.transitivity.isEmpty()) {
                    // Background turns gray when cases or preposition data is present
                    boolean twoOrMoreChips = verbDetails.hasCasesData || verbDetails.hasPrepositionData;

                    String label;
                    int backgroundColor;

                    // Example: "transitive" is blue alone but gray when cases or preposition data
                    // exist. "ditransitive" is always gray. Any other value leaves the label
                    // empty, and the chip is then hidden.
                    switch (verbDetails.transitivity) {
                        case "transitive":
                            label = context.getString(R.string.verb_transitive_label);
                            backgroundColor = twoOrMoreChips ? R.color.system_gray : R.color.system_blue;
                            break;
                        case "intransitive":
                            label = context.getString(R.string.verb_intransitive_label);
                            backgroundColor = twoOrMoreChips ? R.color.system_gray : R.color.system_teal;
                            break;
                        case "both":
                            label = context.getString(R.string.verb_both_label);
                            backgroundColor = twoOrMoreChips ? R.color.system_gray : R.color.system_green;
                            break;
                        case "ditransitive":
                            label = context.getString(R.string.verb_ditransitive_label);
                            backgroundColor = R.color.system_gray;
                            break;
                        default:
                            label = "";
                            backgroundColor = R.color.system_gray;
                            break;
                    }

                    if (!label.isEmpty()) {
                        transitivityChip.setText(label);
                        transitivityChip.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                        transitivityChip.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        transitivityChip.setChipBackgroundColorResource(backgroundColor);
                        transitivityChip.setVisibility(View.VISIBLE);
                        transitivityChip.setOnClickListener(chipClickListener);
                    } else {
                        transitivityChip.setVisibility(View.GONE);
                    }
                } else {
                    transitivityChip.setVisibility(View.GONE);
                }
            }

            // Configure auxiliary chip
            if (auxiliaryChip != null) {
                if (verbDetails.hasAuxiliaryData && !verbDetails.auxiliary.isEmpty()) {
                    boolean hasIreTypeData = verbDetails.hasIreTypeData;

                    String label;
                    int backgroundColor;

                    // The value is matched exactly and case-sensitively against the four auxiliary
                    // spellings and "both". Any other value gives an empty label and hides the
                    // chip.
                    switch (verbDetails.auxiliary) {
                        case "avere":
                            label = context.getString(R.string.verb_auxiliary_avere);
                            backgroundColor = R.color.system_yellow;
                            break;
                        case "avoir":
                            label = context.getString(R.string.verb_auxiliary_avoir_title);
                            backgroundColor = R.color.system_orange;
                            break;
                        case "essere":
                            label = context.getString(R.string.verb_auxiliary_essere);
                            backgroundColor = R.color.system_orange;
                            break;
                        case "être":
                            label = context.getString(R.string.verb_auxiliary_etre_title);
                            backgroundColor = R.color.system_yellow;
                            break;
                        case "both":
                            // With IRE data present, use the generic "both" label on gray
                            if (hasIreTypeData) {
                                label = context.getString(R.string.verb_auxiliary_both);
                                backgroundColor = R.color.system_gray;
                            } else {
                                label = context.getString(R.string.verb_auxiliary_both_title_french);
                                backgroundColor = R.color.system_indigo;
                            }
                            break;
                        default:
                            label = "";
                            backgroundColor = R.color.system_gray;
                            break;
                    }

                    if (!label.isEmpty()) {
                        auxiliaryChip.setText(label);
                        auxiliaryChip.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                        auxiliaryChip.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        auxiliaryChip.setChipBackgroundColorResource(backgroundColor);
                        auxiliaryChip.setVisibility(View.VISIBLE);
                        auxiliaryChip.setOnClickListener(chipClickListener);
                    } else {
                        auxiliaryChip.setVisibility(View.GONE);
                    }
                } else {
                    auxiliaryChip.setVisibility(View.GONE);
                }
            }

            // Configure reflexive chip
            if (reflexiveChip != null) {
                if (verbDetails.hasReflexiveData && verbDetails.isReflexive) {
                    // Indigo by default; brown when IRE data is present or only regularity and reflexive data exist
                    boolean onlyOneChip = !verbDetails.hasCasesData && !verbDetails.hasPrepositionData;
                    boolean hasIreTypeData = verbDetails.hasIreTypeData;
                    // Inside this branch hasReflexiveData is already true, so this is true only
                    // when regularity data is present and no auxiliary, transitivity, cases,
                    // preposition or IRE-type data is.
                    boolean onlyRegularityAndReflexive = verbDetails.hasRegularityData &&
                                                         verbDetails.hasReflexiveData &&
                                                         !verbDetails.hasAuxiliaryData &&
                                                         !verbDetails.hasTransitivityData &&
                                                         !verbDetails.hasCasesData &&
                                                         !verbDetails.hasPrepositionData &&
                                                         !verbDetails.hasIreTypeData;

                    int backgroundColor;
                    // Example: a reflexive verb with IRE-type data is brown, a verb with only
                    // regularity and reflexive data is brown, and a reflexive verb that also has,
                    // say, auxiliary data but no IRE type is indigo.
                    if (!hasIreTypeData && !onlyRegularityAndReflexive) {
                        backgroundColor = R.color.system_indigo;
                    } else {
                        backgroundColor = R.color.system_brown;
                    }

                    reflexiveChip.setText(context.getString(R.string.verb_reflexive));
                    reflexiveChip.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    reflexiveChip.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    reflexiveChip.setChipBackgroundColorResource(backgroundColor);
                    reflexiveChip.setVisibility(View.VISIBLE);
                    reflexiveChip.setOnClickListener(chipClickListener);
                } else {
                    reflexiveChip.setVisibility(View.GONE);
                }
            }

            // Configure cases chip - simple: just show the value
            if (casesChip != null) {
                // The cases value is shown verbatim, not looked up in string resources, and "none"
                // in any letter case hides the chip.
                if (verbDetails.hasCasesData && !verbDetails.cases.isEmpty() && !verbDetails.cases.equalsIgnoreCase("none")) {
                    casesChip.setText(verbDetails.cases);
                    casesChip.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    casesChip.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    casesChip.setChipBackgroundColorResource(R.color.system_gray);
                    casesChip.setVisibility(View.VISIBLE);
                    casesChip.setOnClickListener(chipClickListener);
                } else {
                    casesChip.setVisibility(View.GONE);
                }
            }

            // Configure preposition chip - simple: just show the value
            if (prepositionChip != null) {
                // The preposition text is shown verbatim on gray with no value filtering beyond
                // emptiness.
                if (verbDetails.hasPrepositionData && !verbDetails.preposition.isEmpty()) {
                    prepositionChip.setText(verbDetails.preposition);
                    prepositionChip.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    prepositionChip.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    prepositionChip.setChipBackgroundColorResource(R.color.system_gray);
                    prepositionChip.setVisibility(View.VISIBLE);
                    prepositionChip.setOnClickListener(chipClickListener);
                } else {
                    prepositionChip.setVisibility(View.GONE);
                }
            }

            // Configure IRE type chip
            if (ireTypeChip != null) {
                // "not_applicable" in any letter case hides the chip. After that, only the exact
                // values "type1" and "type2" produce a label.
                if (verbDetails.hasIreTypeData && !verbDetails.ireType.isEmpty() && !verbDetails.ireType.equalsIgnoreCase("not_applicable")) {
                    String label;
                    int backgroundColor;

                    switch (verbDetails.ireType) {
                        case "type2":
                            label = context.getString(R.string.verb_ire_type2);
                            backgroundColor = R.color.system_teal;
                            break;
                        case "type1":
                            label = context.getString(R.string.verb_ire_type1);
                            backgroundColor = R.color.system_indigo;
                            break;
                        default:
                            label = "";
                            backgroundColor = R.color.system_gray;
                            break;
                    }

                    if (!label.isEmpty()) {
                        ireTypeChip.setText(label);
                        ireTypeChip.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                        ireTypeChip.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        ireTypeChip.setChipBackgroundColorResource(backgroundColor);
                        ireTypeChip.setVisibility(View.VISIBLE);
                        ireTypeChip.setOnClickListener(chipClickListener);
                    } else {
                        ireTypeChip.setVisibility(View.GONE);
                    }
                } else {
                    ireTypeChip.setVisibility(View.GONE);
                }
            }

            // Configure stem change chip
            if (stemChangeChip != null) {
                // Only the four exact stem-change codes produce a long label with its own colour;
                // any other code hides the chip.
                if (verbDetails.hasStemChangeData && !verbDetails.stemChange.isEmpty()) {
                    String label;
                    int backgroundColor;

                    switch (verbDetails.stemChange) {
                        case "e_ie":
                            label = context.getString(R.string.verb_stemchange_e_ie_long);
                            backgroundColor = R.color.system_orange;
                            break;
                        case "o_ue":
                            label = context.getString(R.string.verb_stemchange_o_ue_long);
                            backgroundColor = R.color.system_yellow;
                            break;
                        case "e_i":
                            label = context.getString(R.string.verb_stemchange_e_i_long);
                            backgroundColor = R.color.system_indigo;
                            break;
                        case "u_ue":
                            label = context.getString(R.string.verb_stemchange_u_ue_long);
                            backgroundColor = R.color.system_cyan;
                            break;
                        default:
                            label = "";
                            backgroundColor = R.color.system_gray;
                            break;
                    }

                    if (!label.isEmpty()) {
                        stemChangeChip.setText(label);
                        stemChangeChip.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                        stemChangeChip.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        stemChangeChip.setChipBackgroundColorResource(backgroundColor);
                        stemChangeChip.setVisibility(View.VISIBLE);
                        stemChangeChip.setOnClickListener(chipClickListener);
                    } else {
                        stemChangeChip.setVisibility(View.GONE);
                    }
                } else {
                    stemChangeChip.setVisibility(View.GONE);
                }
            }
        } else if (conjugationItem instanceof ExampleSentenceValue) {
            ExampleSentenceValue exampleValue = (ExampleSentenceValue) conjugationItem;
            // A null verb becomes the empty string so the indexOf search below cannot fail on
            // null.
            String verb = exampleValue.verb;
            if (verb == null) {
                verb = "";
            }
            TextView sample = rowView.findViewById(R.id.sample);
            TextView translation = rowView.findViewById(R.id.translation);
            String sampleText = exampleValue.getSampleSentenceForApp(context);
            String translationText = exampleValue.getSampleTranslationText(context);
            if (sampleText == null) {
                sampleText = "";
            }
            if (translationText == null) {
                translationText = "";
            }
            // Only the first case-sensitive occurrence of the verb is bolded. For example, if the
            // sample is "we speak now" and the verb is "speak", the index is 3 and the span covers
            // characters 3 to 7 inclusive. When the verb is absent, the plain text is set with no
            // span.
            int index = sampleText.indexOf(verb);
            if (index != -1) {
                Spannable spannable = new SpannableString(sampleText);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), index, (index + verb.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sample.setText(spannable);
            } else {
                sample.setText(sampleText);
            }
            translation.setText(translationText);

            // The listener is replaced on every bind, so on a recycled row the lambda captures
            // this position's item and button, not the previous one's.
            final CircularProgressButton circularButton = rowView.findViewById(R.id.audio_play_button);
            circularButton.setVisibility(View.VISIBLE);
            circularButton.setOnClickListener(view -> playAudio(circularButton, conjugationItem));
        } else if (conjugationItem instanceof ConjugationValue) {
            ConjugationValue conjugationValue = (ConjugationValue) conjugationItem;
            TextView pronoun = rowView.findViewById(R.id.pronoun);
            TextView verb = rowView.findViewById(R.id.verb);
            // Null verb and pronoun become empty strings before display; playAudio applies the
            // same substitution when it builds the spoken text.
            String verbText = conjugationValue.verb;
            if (verbText == null) {
                verbText = "";
            }
            String pronounText = conjugationValue.pronoun;
            if (pronounText == null) {
                pronounText = "";
            }
            // Visibility is set explicitly each bind so the pronoun view is shown whatever state a
            // recycled row left it in.
            pronoun.setVisibility(View.VISIBLE);
            pronoun.setText(pronounText);
            verb.setText(verbText);

            final CircularProgressButton circularButton = rowView.findViewById(R.id.audio_play_button);
            circularButton.setVisibility(View.VISIBLE);
            circularButton.setOnClickListener(view -> playAudio(circularButton, conjugationItem));
        }

        // Fallback to default layout if view is still null
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.conjugation_item, parent, false);
        }

        return rowView;
    }

    /**
     * Static nested class so the fragment framework can recreate it from its no-argument
     * constructor after a configuration change. The positive button hands off to
     * TtsHelper.promptInstallTtsData, and the negative button only dismisses.
     */
    public static class DownloadTTSDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setMessage(R.string.download_voice_data_error)
                    .setPositiveButton(R.string.download_voice_data_error_google_play, (dialog, id) -> TtsHelper.promptInstallTtsData(requireActivity()))
                    .setNegativeButton(R.string.download_voice_data_error_cancel, (dialog, id) -> dialog.dismiss());
            return builder.create();
        }
    }

    /**
     * Checks run in a fixed order: a missing helper or ERROR shows the download dialog,
     * INITIALIZING shows a toast, and LANGUAGE_MISSING shows the download dialog again. Each of
     * these returns before lastButton is touched. Any other state goes on to the volume check,
     * builds the text and speaks it.
     */
    public void playAudio(CircularProgressButton circularButton, ConjugationItem conjugationItem) {
        TtsHelper ttsHelper = getTtsHelper();
        // Check if TTS is available
        if (ttsHelper == null || ttsHelper.getState() == TtsHelper.State.ERROR) {
            // Show dialog to install TTS data
            DialogFragment newFragment = new DownloadTTSDialogFragment();
            // Both dialog paths reuse the same fragment tag, so the two cases cannot be told apart
            // by tag in the fragment manager.
            newFragment.show(context.getSupportFragmentManager(), "GAME_DIALOG");
            return;
        }

        if (ttsHelper.getState() == TtsHelper.State.INITIALIZING) {
            Toast.makeText(context, R.string.audio_initializing, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ttsHelper.getState() == TtsHelper.State.LANGUAGE_MISSING) {
            // Show dialog to install TTS data for current app language
            DialogFragment newFragment = new DownloadTTSDialogFragment();
            newFragment.show(context.getSupportFragmentManager(), "GAME_DIALOG");
            return;
        }

        // The previous button is reverted only if it is still showing progress, so a finished
        // button is left alone. The new button is then recorded, even if it is the same button as
        // before.
        if (lastButton != null) {
            // Stop last conjugation button pressed from spinning if needed
            if (lastButton.getState() == State.PROGRESS) {
                lastButton.revertAnimation();
            }
        }
        lastButton = circularButton;

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The ratio of current to maximum music-stream volume. For example, 3 of 15 gives 0.2,
            // which still counts as low because the test is less than or equal.
            double currentVolume = (double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            final SharedPreferences preferences = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
            // show warning window just once a day
            Long timeWarningWasShown = preferences.getLong("time_audio_warning", System.currentTimeMillis() - 24 * 60 * 60 * 1000);
            // Both conditions must hold: low volume and at least 24 hours since the stored time.
            // For example, a tap 23 hours after the last warning shows nothing even at zero
            // volume.
            if (currentVolume <= 0.2 && (System.currentTimeMillis() - timeWarningWasShown) >= (24 * 60 * 60 * 1000)) {
                Toast.makeText(context, R.string.volume_low_warning, Toast.LENGTH_LONG).show();
                // show warning once a day
                SharedPreferences.Editor editor = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE).edit();
                // Storing the current time starts a new 24-hour quiet period. apply writes
                // asynchronously, so the value is readable in memory at once.
                editor.putLong("time_audio_warning", System.currentTimeMillis());
                editor.apply();
            }
        }

        // Check if verbOnlyAudio setting is enabled (global setting)
        SharedPreferences prefs = getContext().getSharedPreferences(AppUtils.getPreferencesKey(getContext()), Context.MODE_PRIVATE);
        // Global switch read on every tap, defaulting to false, so pronouns are spoken unless the
        // user has turned them off.
        boolean verbOnlyMode = prefs.getBoolean("verb_only_audio", false);

        // build sentence for sound to play
        String textToSpeak = "";
        if (conjugationItem instanceof ConjugationValue) {
            ConjugationValue value = (ConjugationValue) conjugationItem;
            String pronoun = value.pronoun;
            if (pronoun == null) {
                pronoun = "";
            }
            String verb = value.verb;
            if (verb == null) {
                verb = "";
            }

            // If verbOnlyMode is enabled, just return the verb without pronoun (for any conjugation)
            if (verbOnlyMode) {
                textToSpeak = verb;
            } else if (pronoun.endsWith("'")) { //don't add whitespace in this case
                textToSpeak = String.format("%s%s", getPronounExpanded(pronoun), verb);
            } else {
                textToSpeak = String.format("%s %s", getPronounExpanded(pronoun), verb);
            }
        } else if (conjugationItem instanceof ExampleSentenceValue) {
            ExampleSentenceValue exampleValue = (ExampleSentenceValue) conjugationItem;
            // Example sentences are spoken in full, the same text the row displays before bolding,
            // with null turned into empty.
            textToSpeak = exampleValue.getSampleSentenceForApp(context);
            if (textToSpeak == null) {
                textToSpeak = "";
            }
        }

        // Speak with callbacks for loading animation
        boolean success = ttsHelper.speak(textToSpeak, new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                context.runOnUiThread(() -> {
                    if (circularButton != null) {
                        circularButton.startAnimation();
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                context.runOnUiThread(() -> {
                    if (circularButton == null) {
                        return;
                    }
                    // Shows the done state in colorPrimary with the check icon. The Handler is
                    // created inside the UI-thread runnable, so it binds to the main looper, and
                    // the button reverts to its normal state one second later.
                    circularButton.doneLoadingAnimation(ContextCompat.getColor(getContext(), R.color.colorPrimary),
                            BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_done_white_48dp));
                    final Handler handler = new Handler();
                    handler.postDelayed(circularButton::revertAnimation, 1000);
                });
            }

            @Override
            public void onError(String utteranceId) {
                context.runOnUiThread(() -> {
                    // The spinner is reverted only if the button is still in progress, then a long
                    // error toast is shown.
                    if (circularButton != null && circularButton.getState() == State.PROGRESS) {
                        circularButton.revertAnimation();
                    }
                    Toast.makeText(context, context.getString(R.string.audio_error_message), Toast.LENGTH_LONG).show();
                });
            }
        });

        // A false return from speak gets a short error toast here; the longer toast in onError
        // covers failures reported after speaking starts.
        if (!success) {
            Toast.makeText(context, R.string.audio_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces every "/" with the app language's word for "or". For example, "he/she/it" in
     * English becomes "he or she or it". If the language matches none of the six checks, the
     * slashes are kept. The argument must be non-null, which playAudio ensures by substituting an
     * empty string.
     */
    public String getPronounExpanded(String pronounText) {
        if (pronounText.contains("/")) {
            if (AppUtils.isFrench(context)) {
                // replaceAll treats its first argument as a regular expression, but "/" has no
                // special meaning there, so each slash is replaced literally.
                pronounText = pronounText.replaceAll("/", " ou ");
            } else if (AppUtils.isEnglish(context)) {
                pronounText = pronounText.replaceAll("/", " or ");
            } else if (AppUtils.isItalian(context)) {
                pronounText = pronounText.replaceAll("/", " o ");
            } else if (AppUtils.isSpanish(context)) {
                pronounText = pronounText.replaceAll("/", " o ");
            } else if (AppUtils.isGerman(context)) {
                pronounText = pronounText.replaceAll("/", " oder ");
            } else if (AppUtils.isPortuguese(context)) {
                pronounText = pronounText.replaceAll("/", " ou ");
            }
        }
        return pronounText;
    }
}
