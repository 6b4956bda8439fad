/*
 * Marker conjugation-list entry carrying no data of its own.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments.display;

public class ConjugationFooter implements ConjugationItem {
    public ConjugationFooter() {
    }
}
