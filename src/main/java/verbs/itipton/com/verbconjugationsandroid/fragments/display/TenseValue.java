/*
 * Tense-list entry with a tense string, a mutable selection flag and an optional key.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments.display;

public class TenseValue implements TenseItem {
    public String tense;
    public boolean isSelected;
    public String key;


    /**
     * Starts unselected with a null key.
     */
    public TenseValue(String tense) {
        this.tense = tense;
        this.isSelected = false;
        this.key = null;
    }

    public TenseValue(String tense, boolean isSelected) {
        this.tense = tense;
        this.isSelected = isSelected;
        this.key = null;
    }

    /**
     * Only this constructor sets key; the other two leave it null.
     */
    public TenseValue(String tense, boolean isSelected, String key) {
        this.tense = tense;
        this.isSelected = isSelected;
        this.key = key;
    }

}
