/*
 * Receives a fold listener and a row model object.
 */
package com.norlelix.ui.atom.rowedit;

public interface RowFoldAdaptor {
    void setListener(RowFoldAdaptorListener listener);

    void setModel(Object model); 
}
