package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.ImageEditorListener;
import com.norlelix.ui.model.image.ImageResource;

import org.eclipse.swt.widgets.Control;

/**
 * Interface for the image editor, by which the selected image can be shown or changed.
 */
public interface IImageEditor {

    /**
     * Open the file choose dialog and set the chosen image.
     */
    void chooseImage();

    /**
     * Set the image resource shown in the editor.
     * @param resource image resource
     */
    void setResource(final ImageResource resource);

    /**
     * @param editorListener listener to receive selection changed events
     */
    void setListener(final ImageEditorListener editorListener);

    /**
     * Get the image editor as a SWT control.
     *
     * @return the Control object
     */
    public Control asControl();
}
