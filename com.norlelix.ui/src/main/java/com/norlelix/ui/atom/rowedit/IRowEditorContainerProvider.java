package com.norlelix.ui.atom.rowedit;

import org.eclipse.swt.widgets.Composite;

/**
 * Gets the container, in which a row can be added.
 */
public interface IRowEditorContainerProvider {

    /**
     * Get composite as container, in which a row can be added.
     *
     * @return container composite
     */
    public Composite getContainer();
}
