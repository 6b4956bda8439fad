/*
 * Copies a long-pressed conjugation row to the clipboard as pronoun plus verb and confirms with a
 * toast; rows of other item types copy nothing.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;

public class ConjugationsLongPressListener implements AdapterView.OnItemLongClickListener {

    private final Context context;
    /**
     * The pressed item is read from this adapter by position, not from the parent view.
     */
    private final ArrayAdapter<ConjugationItem> adapter;

    public ConjugationsLongPressListener(Context context, ArrayAdapter<ConjugationItem> adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

        final ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        final ConjugationItem item = adapter.getItem(position);
        if (item instanceof ConjugationValue) {
            final ConjugationValue conjugationValue = (ConjugationValue) item;
            // Null parts become empty strings; a pronoun ending in an apostrophe is joined to the
            // verb without a space, so "j'" and "ai" give "j'ai" while "tu" and "as" give "tu as".
            final String pronoun = conjugationValue.pronoun == null ? "" : conjugationValue.pronoun;
            final String verb = conjugationValue.verb == null ? "" : conjugationValue.verb;
            final String toCopy = pronoun.endsWith("'") ? String.format("%s%s", pronoun, verb) : String.format("%s %s", pronoun, verb);
            final ClipData clip = ClipData.newPlainText("text", toCopy);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(context, R.string.conjugation_copy_success,
                    Toast.LENGTH_SHORT).show();
        }

        // Returns true for every row, so the long press is consumed even when nothing was copied.
        return true;
    }

}
