package verbs.itipton.com.verbconjugationsandroid.fragments.display;

/**
 * Marker for entries of a conjugation list: header, value, verb details, native ad or footer.
 */
public interface ConjugationItem {
}
