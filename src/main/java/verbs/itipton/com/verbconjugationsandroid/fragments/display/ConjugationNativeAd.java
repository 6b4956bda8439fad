package verbs.itipton.com.verbconjugationsandroid.fragments.display;

/**
 * Holds no data; marks the place of a native ad row among ConjugationItem entries.
 */
public class ConjugationNativeAd implements ConjugationItem {
    public ConjugationNativeAd() {
    }
}
