package verbs.itipton.com.verbconjugationsandroid.fragments.display;

/**
 * Marker for entries of a tense list: either a header or a tense value.
 */
public interface TenseItem {
}
