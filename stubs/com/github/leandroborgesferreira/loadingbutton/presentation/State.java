// Stand-in for com.github.leandroborgesferreira.loadingbutton.presentation.State of the
// loading-button library (not served): the states the stand-in button goes through.
package com.github.leandroborgesferreira.loadingbutton.presentation;

public enum State {
    IDLE,
    PROGRESS,
    DONE
}
