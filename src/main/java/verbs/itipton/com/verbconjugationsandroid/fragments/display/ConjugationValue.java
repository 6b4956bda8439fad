package verbs.itipton.com.verbconjugationsandroid.fragments.display;

/**
 * One conjugated form: the pronoun, the form and the conjugation_type_id it belongs to.
 */
public class ConjugationValue implements ConjugationItem {
    public String pronoun;
    public String verb;
    public String conjugationType;

    public ConjugationValue(String pronoun, String verb, String conjugationType) {
        this.pronoun = pronoun;
        this.verb = verb;
        this.conjugationType = conjugationType;
    }
}
