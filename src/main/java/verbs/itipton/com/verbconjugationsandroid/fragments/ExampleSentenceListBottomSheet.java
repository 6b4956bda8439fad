/*
 * Bottom-sheet dialog that hosts an ExampleSentencesListFragment in its sheet_container, passes
 * its own arguments on to that fragment, and opens fully expanded.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import javax.annotation.Nullable;

import verbs.itipton.com.verbconjugationsandroid.R;

public class ExampleSentenceListBottomSheet extends BottomSheetDialogFragment {

    public static ExampleSentenceListBottomSheet newInstance(@Nullable Bundle args) {
        ExampleSentenceListBottomSheet listDialogFragment = new ExampleSentenceListBottomSheet();
        // With null args no arguments are set, so the hosted list fragment also receives none.
        if (args != null) {
            listDialogFragment.setArguments(args);
        }
        return listDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_host_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the earlier list fragment into the
        // container, so a new one is added only when the container is empty; commitNow adds it
        // before this method returns.
        if (getChildFragmentManager().findFragmentById(R.id.sheet_container) == null) {
            ExampleSentencesListFragment fragment = new ExampleSentencesListFragment();
            fragment.setArguments(getArguments());
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.sheet_container, fragment)
                    .commitNow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: the sheet opens fully expanded, and because the collapsed state is
        // skipped, dragging down hides the sheet instead of stopping at a peek height.
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetBehavior<FrameLayout> behavior = ((BottomSheetDialog) getDialog()).getBehavior();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
    }
}
