/*
 * Tense-list entry holding a single heading string.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments.display;

public class TenseHeader implements TenseItem {
    public String header;

    public TenseHeader(String header) {
        this.header = header;
    }
}
