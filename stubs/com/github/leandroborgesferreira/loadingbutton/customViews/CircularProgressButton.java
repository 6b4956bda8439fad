// Stand-in for com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton
// of the loading-button library (not served): only the members the app calls.
package com.github.leandroborgesferreira.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.github.leandroborgesferreira.loadingbutton.presentation.State;

/**
 * A button that shows progress ("…", disabled), then a done image on a colour, then goes back
 * to how it looked before.
 */
public class CircularProgressButton extends AppCompatButton {
    private State state = State.IDLE;
    private CharSequence idleText;
    private Drawable idleBackground;
    private Drawable[] idleDrawables;
    private boolean idleEnabled;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public State getState() {
        return state;
    }

    public void startAnimation() {
        saveIdleLook();
        setEnabled(false);
        setText("…");
        state = State.PROGRESS;
    }

    /**
     * Shows the bitmap (when there is one) on a background of the given colour.
     */
    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        saveIdleLook();
        setEnabled(false);
        setText("");
        setBackground(new ColorDrawable(fillColor));
        if (bitmap != null) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmap), null, null);
        }
        state = State.DONE;
    }

    public void revertAnimation() {
        if (state == State.IDLE) {
            return;
        }
        setText(idleText);
        setBackground(idleBackground);
        setCompoundDrawablesRelativeWithIntrinsicBounds(idleDrawables[0], idleDrawables[1], idleDrawables[2], idleDrawables[3]);
        setEnabled(idleEnabled);
        state = State.IDLE;
    }

    private void saveIdleLook() {
        if (state == State.IDLE) {
            idleText = getText();
            idleBackground = getBackground();
            idleDrawables = getCompoundDrawablesRelative();
            idleEnabled = isEnabled();
        }
    }
}
