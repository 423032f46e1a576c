/*
 * Four selection states; the enum has no fields or behaviour.
 */
package com.norlelix.ui.atom.rowedit;

public enum SelectionState {
    UNSELECTED,
    MAIN,
    SUB,
    BRANCH
}
