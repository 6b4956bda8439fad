package verbs.itipton.com.verbconjugationsandroid.fragments;

import androidx.fragment.app.Fragment;

/**
 * Fills the conjugations pane of the two-pane layout until a verb is chosen; it shows nothing.
 */
public class NoVerbSelectedFragment extends Fragment {
}
