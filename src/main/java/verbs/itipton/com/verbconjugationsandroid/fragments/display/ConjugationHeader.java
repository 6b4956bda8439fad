package verbs.itipton.com.verbconjugationsandroid.fragments.display;

/**
 * A tense title entry among ConjugationItem entries; it holds only its label text.
 */
public class ConjugationHeader implements ConjugationItem {
    public String header;

    public ConjugationHeader(String header) {
        this.header = header;
    }
}
