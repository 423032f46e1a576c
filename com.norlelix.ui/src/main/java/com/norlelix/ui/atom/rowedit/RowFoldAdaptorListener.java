/*
 * Callback receiving a flag for whether unfolding is possible.
 */
package com.norlelix.ui.atom.rowedit;

public interface RowFoldAdaptorListener {
    public void setCanUnfold(boolean value);
}
