/*
 * Serializable bundle of grammatical facts about one verb, kept as an entry in a conjugation list.
 * Each attribute has a companion has...Data flag that records whether the value was supplied at
 * all. Six constructors each fill one subset of attributes. Every attribute outside that subset
 * gets "" or false, with its flag set to false. Null strings passed in are turned into "", so no
 * String field ever holds null.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments.display;

import java.io.Serializable;

public class ConjugationVerbDetails implements ConjugationItem, Serializable {
    /**
     * Each has...Data flag sits beside the value it qualifies. An attribute a constructor does not
     * take gets false or "" with its flag false, so the value alone cannot tell an unknown fact
     * from a negative one.
     */
    public final boolean hasRegularityData;
    public final boolean isRegular;
    public final boolean hasTransitivityData;
    public final String transitivity;
    public final boolean hasAuxiliaryData;
    public final String auxiliary;
    public final boolean hasCasesData;
    public final String cases;
    public final boolean hasPrepositionData;
    public final String preposition;
    public final boolean hasIreTypeData;
    public final String ireType;
    public final boolean hasReflexiveData;
    public final boolean isReflexive;
    public final String stemChange;
    public final boolean hasStemChangeData;


    /**
     * Shortcut that marks regularity and transitivity as supplied. For example, (false, null)
     * yields isRegular false, transitivity "" and both flags true.
     */
    public ConjugationVerbDetails(boolean isRegular, String transitivity) {
        this(isRegular, transitivity, true, true);
    }

    /**
     * Fills only regularity and transitivity with caller-given flags; every other attribute is
     * cleared with its flag false.
     */
    public ConjugationVerbDetails(boolean isRegular, String transitivity, boolean hasRegularityData, boolean hasTransitivityData) {
        this.isRegular = isRegular;
        // Null becomes "" so readers need no null check; the same guard is used for every String
        // argument below.
        this.transitivity = transitivity == null ? "" : transitivity;
        this.hasRegularityData = hasRegularityData;
        this.hasTransitivityData = hasTransitivityData;
        this.auxiliary = "";
        this.isReflexive = false;
        this.hasAuxiliaryData = false;
        this.hasReflexiveData = false;
        this.cases = "";
        this.preposition = "";
        this.hasCasesData = false;
        this.hasPrepositionData = false;
        this.ireType = "";
        this.hasIreTypeData = false;
        this.stemChange = "";
        this.hasStemChangeData = false;
    }

    /**
     * Fills regularity, auxiliary and reflexive. Transitivity, cases, preposition, ireType and
     * stemChange are cleared with their flags false.
     */
    public ConjugationVerbDetails(boolean isRegular, String auxiliary, boolean isReflexive, boolean hasRegularityData,
            boolean hasAuxiliaryData, boolean hasReflexiveData) {
        this.isRegular = isRegular;
        this.auxiliary = auxiliary == null ? "" : auxiliary;
        this.isReflexive = isReflexive;
        this.hasRegularityData = hasRegularityData;
        this.hasAuxiliaryData = hasAuxiliaryData;
        this.hasReflexiveData = hasReflexiveData;
        this.transitivity = "";
        this.hasTransitivityData = false;
        this.cases = "";
        this.preposition = "";
        this.hasCasesData = false;
        this.hasPrepositionData = false;
        this.ireType = "";
        this.hasIreTypeData = false;
        this.stemChange = "";
        this.hasStemChangeData = false;
    }

    /**
     * Widest form: regularity, transitivity, cases, preposition and reflexive, each with its own
     * flag. Only auxiliary, ireType and stemChange are cleared.
     */
    public ConjugationVerbDetails(boolean isRegular, String transitivity, String cases, String preposition, boolean isReflexive,
            boolean hasRegularityData, boolean hasTransitivityData, boolean hasCasesData, boolean hasPrepositionData,
            boolean hasReflexiveData){
        this.isRegular = isRegular;
        this.transitivity = transitivity == null ? "" : transitivity;
        this.hasTransitivityData = hasTransitivityData;
        this.auxiliary = "";
        this.hasAuxiliaryData = false;
        this.cases = cases == null ? "" : cases;
        this.hasCasesData = hasCasesData;
        this.preposition = preposition == null ? "" : preposition;
        this.hasPrepositionData = hasPrepositionData;
        this.isReflexive = isReflexive;
        this.hasReflexiveData = hasReflexiveData;
        this.hasRegularityData = hasRegularityData;
        this.ireType = "";
        this.hasIreTypeData = false;
        this.stemChange = "";
        this.hasStemChangeData = false;
    }

    /**
     * Fills regularity, ireType, auxiliary and reflexive. ireType comes before auxiliary in the
     * argument list, so swapping the two Strings still compiles but stores each in the other's
     * field.
     */
    public ConjugationVerbDetails(boolean isRegular, String ireType, String auxiliary, boolean isReflexive,
            boolean hasRegularityData, boolean hasIreTypeData, boolean hasAuxiliaryData, boolean hasReflexiveData){
        this.isRegular = isRegular;
        this.transitivity = "";
        this.hasTransitivityData = false;
        this.auxiliary = auxiliary == null ? "" : auxiliary;
        this.hasAuxiliaryData = hasAuxiliaryData;
        this.ireType = ireType == null ? "" : ireType;
        this.hasIreTypeData = hasIreTypeData;
        this.isReflexive = isReflexive;
        this.hasReflexiveData = hasReflexiveData;
        this.hasRegularityData = hasRegularityData;
        this.cases = "";
        this.preposition = "";
        this.hasCasesData = false;
        this.hasPrepositionData = false;
        this.stemChange = "";
        this.hasStemChangeData = false;
    }

    /**
     * Fills only regularity and reflexive; every String attribute ends up "" with its flag false.
     */
    public ConjugationVerbDetails(boolean isRegular, boolean isReflexive, boolean hasRegularityData,
            boolean hasReflexiveData){
        this.isRegular = isRegular;
        this.transitivity = "";
        this.hasTransitivityData = false;
        this.auxiliary = "";
        this.hasAuxiliaryData = false;
        this.isReflexive = isReflexive;
        this.hasReflexiveData = hasReflexiveData;
        this.hasRegularityData = hasRegularityData;
        this.cases = "";
        this.preposition = "";
        this.hasCasesData = false;
        this.hasPrepositionData = false;
        this.ireType = "";
        this.hasIreTypeData = false;
        this.stemChange = "";
        this.hasStemChangeData = false;
    }

    /**
     * Regularity-and-reflexive form plus stemChange, with the String placed between the booleans.
     * For example, (true, false, null, true, true, false) gives isRegular true, isReflexive false,
     * stemChange "" and hasStemChangeData false.
     */
    public ConjugationVerbDetails(boolean isRegular, boolean isReflexive, String stemChange, boolean hasRegularityData,
            boolean hasReflexiveData, boolean hasStemChangeData){
        this.isRegular = isRegular;
        this.transitivity = "";
        this.hasTransitivityData = false;
        this.auxiliary = "";
        this.hasAuxiliaryData = false;
        this.isReflexive = isReflexive;
        this.hasReflexiveData = hasReflexiveData;
        this.hasRegularityData = hasRegularityData;
        this.cases = "";
        this.preposition = "";
        this.hasCasesData = false;
        this.hasPrepositionData = false;
        this.ireType = "";
        this.hasIreTypeData = false;
        this.stemChange = stemChange == null ? "" : stemChange;
        this.hasStemChangeData = hasStemChangeData;
    }
}
