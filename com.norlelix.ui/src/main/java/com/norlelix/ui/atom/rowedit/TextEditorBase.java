/*
 * Base composite for text editors: it creates itself inside the model's inner composite, keeps the
 * model for subclasses and lays out its children in one grid column, with margins taken from
 * overridable getters.
 */
package com.norlelix.ui.atom.rowedit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class TextEditorBase extends Composite implements TextEditor {

    public static final int MARGIN_WIDTH = 2;
    public static final int MARGIN_HEIGHT = 0;

    private final TextEditorModel myModel;

    public TextEditorBase(TextEditorModel model) {
        super(model.getInnerComposite(), SWT.NONE);

        myModel = model;

        final GridLayout gridLayout = new GridLayout(1, false);
        // These overrides run before any subclass fields are initialized.
        gridLayout.marginWidth = getMarginWidth();
        gridLayout.marginHeight = getMarginHeight();
        setLayout(gridLayout);
    }

    protected final TextEditorModel getModel() {
        return myModel;
    }

    protected int getMarginWidth() {
        return MARGIN_WIDTH;
    }

    protected int getMarginHeight() {
        return MARGIN_HEIGHT;
    }
}
