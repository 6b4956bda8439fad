/*
 * Feeds a RecyclerView from a list of verb detail sections, showing each section as two rows: a
 * colored chip header followed by a title and description row. getItemCount doubles the section
 * count, getItemViewType makes even positions headers and odd positions content, and
 * onBindViewHolder halves the position to find the section for either holder. Both holder types
 * read the same ConjugationVerbDetails given at construction and choose localized strings through
 * AppUtils language checks, so a row's wording depends on both the verb's data and the current
 * language. Two verb-name strings are only used to fill format placeholders in some descriptions.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationVerbDetails;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/**
 * Adapter for displaying verb detail sections with interleaved headers and content.
 */
class VerbDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ from each other.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;

    /**
     * Ordered sections to show; section i appears at positions 2i (header) and 2i+1 (content), so
     * three sections give six rows at positions 0 to 5.
     */
    private final List<ExtraVerbDetailsDialogFragment.VerbDetailSection> sections;
    /**
     * Verb data that every bind reads; its has...Data flags decide whether a section gets text,
     * and string fields such as transitivity or auxiliary pick the exact wording.
     */
    private final ConjugationVerbDetails verbDetails;
    /**
     * Verb name put into the English transitivity descriptions; when null, those descriptions are
     * shown from the raw resource instead.
     */
    private final String verbNameForFormatting;
    /**
     * Verb name put into the fixed-preposition description next to the preposition; null leaves
     * the resource unformatted.
     */
    private final String verbNameLocalized;
    private final Context context;

    /**
     * Stores the references as given, with no copying or checks; a null sections list would fail
     * in getItemCount and a null verbDetails at the first bind.
     */
    VerbDetailsAdapter(List<ExtraVerbDetailsDialogFragment.VerbDetailSection> sections,
                       ConjugationVerbDetails verbDetails,
                       String verbNameForFormatting,
                       String verbNameLocalized) {
        this.sections = sections;
        this.verbDetails = verbDetails;
        this.verbNameForFormatting = verbNameForFormatting;
        this.verbNameLocalized = verbNameLocalized;
        this.context = null;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions are headers, odd positions are content (1-to-1 mapping)
        return (position % 2 == 0) ? TYPE_HEADER : TYPE_CONTENT;
    }

    /**
     * Inflates from the parent's context so the row takes its theme, and passes attachToRoot false
     * because the RecyclerView attaches the view itself while the parent still supplies layout
     * params.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_verb_detail_section_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_verb_detail_section, parent, false);
            return new ContentViewHolder(view);
        }
    }

    /**
     * The holder type already matches the position's parity, because both come from the same
     * position; integer division maps positions 4 and 5 to section 2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Map position to section index (1-to-1 mapping)
        int sectionIndex = position / 2;
        // Positions past the last section bind nothing, so such a holder would keep whatever text
        // it showed before.
        if (sectionIndex < sections.size()) {
            ExtraVerbDetailsDialogFragment.VerbDetailSection section = sections.get(sectionIndex);
            // The instanceof checks route the one section to the header or the content binder
            // according to the view type chosen in onCreateViewHolder.
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bind(section);
            } else if (holder instanceof ContentViewHolder) {
                ((ContentViewHolder) holder).bind(section);
            }
        }
    }

    @Override
    public int getItemCount() {
        return sections.size() * 2; // Each section has header + content
    }

    /**
     * ViewHolder for section headers (chip labels)
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Chip found once by id and reused on every bind of this recycled holder.
         */
        private final Chip chipLabel;

        /**
         * Expects the header layout to contain a Chip with id chip_label; otherwise chipLabel is
         * null and bind fails.
         */
        HeaderViewHolder(View itemView) {
            super(itemView);
            chipLabel = itemView.findViewById(R.id.chip_label);
        }

        /**
         * Builds the chip text and background for one section; text starts empty and color gray,
         * so a section or value that matches no case shows an empty gray chip and never keeps text
         * from an earlier bind.
         */
        void bind(ExtraVerbDetailsDialogFragment.VerbDetailSection section) {
            Context context = itemView.getContext();
            String labelText = "";
            // Gray is used whenever no specific label applies
            int chipColor = R.color.system_gray;

            // Switching on the enum throws NullPointerException for a null section; section values
            // that have no case keep the empty gray defaults.
            switch (section) {
                case REGULAR:
                    // The chip always shows one of the two labels, mint for regular and pink for
                    // irregular, with no has...Data flag to check.
                    labelText = verbDetails.isRegular ? 
                        context.getString(R.string.verb_regular) : 
                        context.getString(R.string.verb_irregular);
                    chipColor = verbDetails.isRegular ? R.color.system_mint : R.color.system_pink;
                    break;

                case REFLEXIVE:
                    // A reflexive verb always gets the one reflexive label; a non-reflexive verb
                    // gets the title of the first matching language in the order French, Italian,
                    // Spanish, Portuguese, and any other language falls back to the Spanish title.
                    labelText = verbDetails.isReflexive ?
                        context.getString(R.string.verb_reflexive) :
                        (AppUtils.isFrench(context) ?
                            context.getString(R.string.verb_nonreflexive_title_french) :
                            (AppUtils.isItalian(context) ?
                                context.getString(R.string.verb_nonreflexive_title_italian) :
                                (AppUtils.isSpanish(context) ?
                                    context.getString(R.string.verb_nonreflexive_title_spanish) :
                                    (AppUtils.isPortuguese(context) ?
                                        context.getString(R.string.verb_nonreflexive_title_portuguese) :
                                        context.getString(R.string.verb_nonreflexive_title_spanish)))));
                    // The color depends only on the language, not on isReflexive: brown for
                    // Italian or Portuguese, indigo for everything else, French and Spanish
                    // included.
                    boolean isItalianOrPortuguese = AppUtils.isItalian(context) || 
                                             AppUtils.isPortuguese(context);
                    chipColor = isItalianOrPortuguese ? R.color.system_brown : R.color.system_indigo;
                    break;

                case TRANSITIVITY:
                    // The flag is checked first, so transitivity is only dereferenced when data is
                    // claimed; an unknown value such as "reflexive" matches no case and leaves the
                    // chip empty and gray.
                    if (verbDetails.hasTransitivityData && !verbDetails.transitivity.isEmpty()) {
                        switch (verbDetails.transitivity) {
                            case "transitive":
                                labelText = context.getString(R.string.verb_transitive_label);
                                // Under German the transitive, intransitive and both chips are all
                                // gray; other languages tell them apart by blue, teal and green.
                                chipColor = AppUtils.isGerman(context) ? R.color.system_gray : R.color.system_blue;
                                break;
                            case "intransitive":
                                labelText = context.getString(R.string.verb_intransitive_label);
                                chipColor = AppUtils.isGerman(context) ? R.color.system_gray : R.color.system_teal;
                                break;
                            case "both":
                                labelText = context.getString(R.string.verb_both_label);
                                chipColor = AppUtils.isGerman(context) ? R.color.system_gray : R.color.system_green;
                                break;
                            case "ditransitive":
                                labelText = context.getString(R.string.verb_ditransitive_label);
                                // Ditransitive is gray in every language.
                                chipColor = R.color.system_gray;
                                break;
                        }
                    }
                    break;

                // Shows the raw cases text, for example "akkusativ, dativ", unlike the content
                // row, which checks hasCasesData and maps the value to a translated title.
                case CASES:
                    labelText = verbDetails.cases;
                    chipColor = R.color.system_blue;
                    break;

                case PREPOSITION:
                    // The raw preposition text becomes the label without checking
                    // hasPrepositionData, so an empty preposition gives an empty green chip.
                    labelText = verbDetails.preposition;
                    chipColor = R.color.system_green;
                    break;

                case STEM_CHANGE:
                    // Recognizes four stem-change codes, each with its own long label and color;
                    // any other non-empty code gives an empty gray chip.
                    if (verbDetails.hasStemChangeData && !verbDetails.stemChange.isEmpty()) {
                        switch (verbDetails.stemChange) {
                            case "o_ue":
                                labelText = context.getString(R.string.verb_stemchange_o_ue_long);
                                chipColor = R.color.system_yellow;
                                break;
                            case "e_ie":
                                labelText = context.getString(R.string.verb_stemchange_e_ie_long);
                                chipColor = R.color.system_orange;
                                break;
                            case "e_i":
                                labelText = context.getString(R.string.verb_stemchange_e_i_long);
                                chipColor = R.color.system_indigo;
                                break;
                            case "u_ue":
                                labelText = context.getString(R.string.verb_stemchange_u_ue_long);
                                chipColor = R.color.system_cyan;
                                break;
                        }
                    }
                    break;

                case AUXILIARY:
                    // The language is read once before the switch because only the "both" case
                    // depends on it.
                    if (verbDetails.hasAuxiliaryData && !verbDetails.auxiliary.isEmpty()) {
                        boolean isItalianLang = AppUtils.isItalian(context);
                        switch (verbDetails.auxiliary) {
                            // Label colors per auxiliary: essere and avoir orange, être and avere
                            // yellow, and both gray for Italian or indigo otherwise.
                            case "essere":
                                labelText = context.getString(R.string.verb_auxiliary_essere);
                                chipColor = R.color.system_orange;
                                break;
                            case "both":
                                if (isItalianLang) {
                                    labelText = context.getString(R.string.verb_auxiliary_both);
                                    chipColor = R.color.system_gray;
                                } else {
                                    // Every non-Italian language, French or not, gets the French
                                    // both-auxiliaries title here, with an indigo chip.
                                    labelText = AppUtils.isFrench(context)
                                            ? context.getString(R.string.verb_auxiliary_both_title_french)
                                            : context.getString(R.string.verb_auxiliary_both_title_french);
                                    chipColor = R.color.system_indigo;
                                }
                                break;
                            case "être":
                                labelText = context.getString(R.string.verb_auxiliary_etre_title);
                                chipColor = R.color.system_yellow;
                                break;
                            case "avere":
                                labelText = context.getString(R.string.verb_auxiliary_avere);
                                chipColor = R.color.system_yellow;
                                break;
                            case "avoir":
                                labelText = context.getString(R.string.verb_auxiliary_avoir_title);
                                chipColor = R.color.system_orange;
                                break;
                        }
                    }
                    break;

                case IRE_TYPE:
                    // Only "type1" and "type2" get label text; any other value, "not_applicable"
                    // included, reaches default and keeps an empty gray chip, while the content
                    // row still describes "not_applicable".
                    if (verbDetails.hasIreTypeData && !verbDetails.ireType.isEmpty()) {
                        switch (verbDetails.ireType) {
                            case "type1":
                                labelText = context.getString(R.string.verb_ire_type1);
                                chipColor = R.color.system_indigo;
                                break;
                            case "type2":
                                labelText = context.getString(R.string.verb_ire_type2);
                                chipColor = R.color.system_teal;
                                break;
                            default:
                                chipColor = R.color.system_gray;
                                break;
                        }
                    }
                    break;
            }

            // Text, text color, typeface and background are all set on every bind, so a recycled
            // chip never keeps its earlier look.
            chipLabel.setText(labelText);
            // Set white text color for contrast
            chipLabel.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            // Apply bold typeface
            chipLabel.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // chipColor holds a color resource id, not a resolved color, which is why it goes to
            // the Resource variant of the setter.
            chipLabel.setChipBackgroundColorResource(chipColor);
        }
    }

    /**
     * ViewHolder for section content (title + description)
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both TextViews are looked up once per holder; the content layout must provide ids title
         * and description.
         */
        private final TextView title;
        private final TextView description;

        ContentViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
        }

        /**
         * Fills the title and description for one section; both strings start empty and are always
         * written at the end, so a section without data or with an unknown value shows blank rows
         * rather than stale text from reuse.
         */
        void bind(ExtraVerbDetailsDialogFragment.VerbDetailSection section) {
            Context context = itemView.getContext();
            String titleText = "";
            String descText = "";

            switch (section) {
                case TRANSITIVITY:
                    // Describe transitivity only if we have data
                    if (verbDetails.hasTransitivityData && !verbDetails.transitivity.isEmpty()) {
                        switch (verbDetails.transitivity) {
                            case "transitive":
                                titleText = context.getString(R.string.verb_transitive_title);
                                // Only English with a known verb name formats the description; the
                                // template takes three arguments, so "eat" becomes "eat", "eats",
                                // "eat", and the plural is made by appending s.
                                if (AppUtils.isEnglish(context) && verbNameForFormatting != null) {
                                    // Fill the verb name placeholders (3 arguments)
                                    descText = String.format(
                                            context.getString(R.string.verb_transitive_description),
                                            verbNameForFormatting,
                                            verbNameForFormatting + "s",
                                            verbNameForFormatting);
                                } else if (AppUtils.isGerman(context)) {
                                    // German gets its own unformatted description; every other
                                    // language, or English without a verb name, gets the raw
                                    // template.
                                    descText = context.getString(R.string.verb_transitive_description_german);
                                } else {
                                    descText = context.getString(R.string.verb_transitive_description);
                                }
                                break;
                            case "intransitive":
                                titleText = context.getString(R.string.verb_intransitive_title);
                                if (AppUtils.isEnglish(context)
                                        && verbNameForFormatting != null) {
                                    // String.format ignores extra arguments but throws
                                    // MissingFormatArgumentException if the template has more
                                    // placeholders than given, so this argument count must match
                                    // the intransitive template.
                                    descText = String.format(
                                            context.getString(R.string.verb_intransitive_description),
                                            verbNameForFormatting,
                                            verbNameForFormatting,
                                            verbNameForFormatting);
                                } else if (AppUtils.isGerman(context)) {
                                    descText = context.getString(R.string.verb_intransitive_description_german);
                                } else {
                                    descText = context.getString(R.string.verb_intransitive_description);
                                }
                                break;
                            case "both":
                                titleText = context.getString(R.string.verb_both_title);
                                if (AppUtils.isEnglish(context)
                                        && verbNameForFormatting != null) {
                                    // The both template is filled with two copies of the verb
                                    // name, fewer than the three used for transitive and
                                    // intransitive.
                                    descText = String.format(
                                            context.getString(R.string.verb_both_description),
                                            verbNameForFormatting,
                                            verbNameForFormatting);
                                } else if (AppUtils.isGerman(context)) {
                                    descText = context.getString(R.string.verb_both_description_german);
                                } else {
                                    descText = context.getString(R.string.verb_both_description);
                                }
                                break;
                            // Ditransitive has one fixed title and description in every language,
                            // with no verb name filled in.
                            case "ditransitive":
                                titleText = context.getString(R.string.verb_ditransitive_title);
                                descText = context.getString(R.string.verb_ditransitive_description);
                                break;
                        }
                    }
                    break;

                case REGULAR:
                    // Regular and irregular each have a fixed title and description, with no
                    // language branch or data flag.
                    if (verbDetails.isRegular) {
                        titleText = context.getString(R.string.verb_regular_title);
                        descText = context.getString(R.string.verb_regular_description);
                    } else {
                        titleText = context.getString(R.string.verb_irregular_title);
                        descText = context.getString(R.string.verb_irregular_description);
                    }
                    break;

                case REFLEXIVE:
                    // Languages are tried in the order French, Italian, Spanish, Portuguese; any
                    // other language gets the Spanish strings, the same fallback the header chip
                    // uses.
                    if (verbDetails.isReflexive) {
                        if (AppUtils.isFrench(context)) {
                            titleText = context.getString(R.string.verb_reflexive_title_french);
                            descText = context.getString(R.string.verb_reflexive_description_french);
                        } else if (AppUtils.isItalian(context)) {
                            titleText = context.getString(R.string.verb_reflexive_title_italian);
                            descText = context.getString(R.string.verb_reflexive_description_italian);
                        } else if (AppUtils.isSpanish(context)) {
                            titleText = context.getString(R.string.verb_reflexive_title_spanish);
                            descText = context.getString(R.string.verb_reflexive_description_spanish);
                        } else if (AppUtils.isPortuguese(context)) {
                            titleText = context.getString(R.string.verb_reflexive_title_portuguese);
                            descText = context.getString(R.string.verb_reflexive_description_portuguese);
                        } else {
                            titleText = context.getString(R.string.verb_reflexive_title_spanish);
                            descText = context.getString(R.string.verb_reflexive_description_spanish);
                        }
                    } else {
                        // Non-reflexive text follows the same language order and Spanish fallback,
                        // so header and content agree on the language chosen.
                        if (AppUtils.isFrench(context)) {
                            titleText = context.getString(R.string.verb_nonreflexive_title_french);
                            descText = context.getString(R.string.verb_nonreflexive_description_french);
                        } else if (AppUtils.isItalian(context)) {
                            titleText = context.getString(R.string.verb_nonreflexive_title_italian);
                            descText = context.getString(R.string.verb_nonreflexive_description_italian);
                        } else if (AppUtils.isSpanish(context)) {
                            titleText = context.getString(R.string.verb_nonreflexive_title_spanish);
                            descText = context.getString(R.string.verb_nonreflexive_description_spanish);
                        } else if (AppUtils.isPortuguese(context)) {
                            titleText = context.getString(R.string.verb_nonreflexive_title_portuguese);
                            descText = context.getString(R.string.verb_nonreflexive_description_portuguese);
                        } else {
                            titleText = context.getString(R.string.verb_nonreflexive_title_spanish);
                            descText = context.getString(R.string.verb_nonreflexive_description_spanish);
                        }
                    }
                    break;

                case CASES:
                    // Show cases section if present (including both cases together)
                    if (verbDetails.hasCasesData && !verbDetails.cases.isEmpty()) {
                        // Handle "akkusativ, dativ" as a combined section
                        if (verbDetails.cases.contains("akkusativ") && verbDetails.cases.contains("dativ")) {
                            titleText = context.getString(R.string.verb_cases_dativ_akkusativ_title);
                            descText = context.getString(R.string.verb_cases_dativ_akkusativ_description);
                        } else if (verbDetails.cases.contains("akkusativ")) {
                            titleText = context.getString(R.string.verb_cases_akkusativ_title);
                            descText = context.getString(R.string.verb_cases_akkusativ_description);
                        } else if (verbDetails.cases.contains("dativ")) {
                            titleText = context.getString(R.string.verb_cases_dativ_title);
                            descText = context.getString(R.string.verb_cases_dativ_description);
                        } else if (verbDetails.cases.contains("genitiv")) {
                            titleText = context.getString(R.string.verb_cases_genitiv_title);
                            descText = context.getString(R.string.verb_cases_genitiv_description);
                        } else {
                            // A non-empty value naming none of the three cases, for example
                            // "nominativ", is shown as taking no object.
                            titleText = context.getString(R.string.verb_cases_noobject_title);
                            descText = context.getString(R.string.verb_cases_noobject_description);
                        }
                    }
                    break;

                case PREPOSITION:
                    // Show preposition section if present
                    if (verbDetails.hasPrepositionData) {
                        if (verbDetails.preposition.isEmpty()) {
                            titleText = context.getString(R.string.verb_preposition_none_title);
                            descText = context.getString(R.string.verb_preposition_none_description);
                        } else {
                            titleText = context.getString(R.string.verb_preposition_fixed_title);
                            // With preposition "auf" and localized name "warten", the template
                            // gets "auf" then "warten" in that order; without a name, the raw
                            // template is shown.
                            if (verbNameLocalized != null) {
                                descText = String.format(
                                        context.getString(R.string.verb_preposition_fixed_description),
                                        verbDetails.preposition,
                                        verbNameLocalized);
                            } else {
                                descText = context.getString(R.string.verb_preposition_fixed_description);
                            }
                        }
                    }
                    break;

                case AUXILIARY:
                    // Show auxiliary section if present (essere/avere/être/avoir)
                    if (verbDetails.hasAuxiliaryData && !verbDetails.auxiliary.isEmpty()) {
                        // Both language flags are read once up front because only the "both" case
                        // uses them.
                        boolean isItalianLang = AppUtils.isItalian(context);
                        boolean isFrenchLang = AppUtils.isFrench(context);
                        
                        switch (verbDetails.auxiliary) {
                            case "avere":
                                titleText = context.getString(R.string.verb_auxiliary_avere_title);
                                descText = context.getString(R.string.verb_auxiliary_avere_description);
                                break;
                            case "essere":
                                titleText = context.getString(R.string.verb_auxiliary_essere_title);
                                descText = context.getString(R.string.verb_auxiliary_essere_description);
                                break;
                            // The avoir and être texts come from French-specific description
                            // resources whatever the current language.
                            case "avoir":
                                titleText = context.getString(R.string.verb_auxiliary_avoir_title);
                                descText = context.getString(R.string.verb_auxiliary_avoir_description_french);
                                break;
                            case "être":
                                titleText = context.getString(R.string.verb_auxiliary_etre_title);
                                descText = context.getString(R.string.verb_auxiliary_etre_description_french);
                                break;
                            // Italian gets the Italian both-auxiliaries strings; French and every
                            // other language get the French ones.
                            case "both":
                                // Use language-specific strings
                                if (isItalianLang) {
                                    titleText = context.getString(R.string.verb_auxiliary_both_title_italian);
                                    descText = context.getString(R.string.verb_auxiliary_both_description_italian);
                                } else if (isFrenchLang) {
                                    titleText = context.getString(R.string.verb_auxiliary_both_title_french);
                                    descText = context.getString(R.string.verb_auxiliary_both_description_french);
                                } else {
                                    // Fall back to the French strings
                                    titleText = context.getString(R.string.verb_auxiliary_both_title_french);
                                    descText = context.getString(R.string.verb_auxiliary_both_description_french);
                                }
                                break;
                        }
                    }
                    break;

                case IRE_TYPE:
                    // Show I-re type section if present
                    if (verbDetails.hasIreTypeData && !verbDetails.ireType.isEmpty()) {
                        // "not_applicable" gets its own explanation here, while other unknown
                        // values leave both rows empty.
                        switch (verbDetails.ireType) {
                            case "type1":
                                titleText = context.getString(R.string.verb_ire_type1_title);
                                descText = context.getString(R.string.verb_ire_type1_description);
                                break;
                            case "type2":
                                titleText = context.getString(R.string.verb_ire_type2_title);
                                descText = context.getString(R.string.verb_ire_type2_description);
                                break;
                            case "not_applicable":
                                titleText = context.getString(R.string.verb_ire_notapplicable_title);
                                descText = context.getString(R.string.verb_ire_notapplicable_description);
                                break;
                        }
                    }
                    break;

                case STEM_CHANGE:
                    // Show stem-changing section if present
                    if (verbDetails.hasStemChangeData && !verbDetails.stemChange.isEmpty()) {
                        // The same four stem-change codes as the header chip are recognized, so a
                        // code the chip shows as empty also leaves these rows blank.
                        switch (verbDetails.stemChange) {
                            case "o_ue":
                                titleText = context.getString(R.string.verb_stemchange_o_ue_title);
                                descText = context.getString(R.string.verb_stemchange_o_ue_description);
                                break;
                            case "e_ie":
                                titleText = context.getString(R.string.verb_stemchange_e_ie_title);
                                descText = context.getString(R.string.verb_stemchange_e_ie_description);
                                break;
                            case "e_i":
                                titleText = context.getString(R.string.verb_stemchange_e_i_title);
                                descText = context.getString(R.string.verb_stemchange_e_i_description);
                                break;
                            case "u_ue":
                                titleText = context.getString(R.string.verb_stemchange_u_ue_title);
                                descText = context.getString(R.string.verb_stemchange_u_ue_description);
                                break;
                        }
                    }
                    break;
            }

            // Written even when empty so a recycled row is cleared for sections without matching
            // data.
            title.setText(titleText);
            description.setText(descText);
        }
    }
}
