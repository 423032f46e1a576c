/*
 * Dialog body with a gradient background, a content panel for subclasses to fill, and a
 * right-aligned row with save and cancel buttons. The constructor installs the background, then
 * calls createContents, which stacks the content panel above the button row in a single-column
 * grid. Save calls doSave and reports SWT.OK through finished only when doSave returns true.
 * Cancel always reports SWT.CANCEL. In read-only mode the save button is hidden and the cancel
 * button reads Close.
 */
package com.norlelix.ui.atom.dialog;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.GradientBackground;
import com.norlelix.ui.atom.button.DefaultButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.GradientSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class GradientDialogUI extends DialogUI implements AmsterdamColors.CommonConfig {

    protected static final int MARGIN_WIDTH = 9;
    protected static final int MARGIN_TOP = 14;
    protected static final int MARGIN_BOTTOM = 12;

    private static final int SAVE_BUTTON_WIDTH = 115;
    private static final int CANCEL_BUTTON_WIDTH = 87;
    private static final int BUTTONS_MARGIN_TOP = 11;
    private static final int BUTTONS_MARGIN_WIDTH = 10;
    private static final int BUTTONS_SPACING = 10;

    private Composite myContentPanel;
    private Composite myButtonsPanel;
    private GradientSupport myBackground;

    private final boolean myReadOnly;


    public GradientDialogUI(Composite parent, AmsterdamConfig config, boolean readOnly) {
        super(parent, config);

        myReadOnly = readOnly;

        // The background image is the gradient with the content panel's area filled in the common
        // background colour and outlined in the border colour. The bounds grow by one pixel to the
        // left and top, and width and height each grow by one, so the outline sits just outside
        // the panel. For example, a panel at (9,14,100,50) becomes (8,13,101,51), and its outline
        // runs from x 8 to 109 and from y 13 to 64.
        myBackground = new GradientBackground(this, getConfig()) {

            @Override
            protected Image createBackgroundImage(Display display, int imageWidth, int imageHeight) {
                Image result = super.createBackgroundImage(display, imageWidth, imageHeight);

                GC gc = new GC(result);

                Rectangle contentBounds = myContentPanel.getBounds();
                contentBounds.x--;
                contentBounds.y--;
                contentBounds.width++;
                contentBounds.height++;

                gc.setBackground(GradientDialogUI.this.getConfig().getColors().get("common.background")); //$NON-NLS-1$

                gc.fillRectangle(contentBounds);

                gc.setForeground(GradientDialogUI.this.getConfig().getColors().get("common.panel.content.border")); //$NON-NLS-1$
                gc.drawRectangle(contentBounds);

                // Only the GC is released here; the image goes back to the caller.
                gc.dispose();

                return result;
            }

        };
        // INHERIT_FORCE makes child controls take this composite's background, so the gradient
        // image shows behind them.
        setBackgroundMode(SWT.INHERIT_FORCE);

        // This call must follow the assignment of myBackground, because createContentPanel
        // registers the panel with it. Since createContents is overridable and runs inside this
        // constructor, an override runs before the subclass's own field initializers.
        createContents(this);
    }


    protected final boolean isReadOnly() {
        return myReadOnly;
    }


    protected void createContents(Composite parent) {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = MARGIN_WIDTH;
        // The top and bottom margins are set separately, so marginHeight is zeroed to keep it from
        // adding to both.
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = MARGIN_TOP;
        gridLayout.marginBottom = MARGIN_BOTTOM;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        parent.setLayout(gridLayout);

        createContentPanel(parent);
        createButtonsPanel(parent);
    }


    protected final void createContentPanel(Composite parent) {
        myContentPanel = new Composite(parent, SWT.NONE);
        // The content panel grabs all spare space, which pushes the button row to the bottom.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        myContentPanel.setLayoutData(gridData);

        myBackground.addEventSupplier(myContentPanel);
    }


    protected final void createButtonsPanel(Composite parent) {
        myButtonsPanel = new Composite(parent, SWT.NONE);
        myButtonsPanel.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = BUTTONS_MARGIN_WIDTH;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = BUTTONS_MARGIN_TOP;
        gridLayout.horizontalSpacing = BUTTONS_SPACING;
        myButtonsPanel.setLayout(gridLayout);

        final DefaultButton saveButton = new DefaultButton(myButtonsPanel, getConfig(), SAVE_BUTTON_WIDTH, false);
        saveButton.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
        saveButton.setCaption(getSaveButtonCaption());
        saveButton.setButtonListener(new ButtonListener() {

            @Override
            public void buttonPressed() {
                // Focus moves to the button before save runs, so focus-out handling on the
                // previously focused control happens first.
                saveButton.forceFocus();

                save();
            }

        });
        if (isReadOnly()) {
            // The button is hidden but still part of the grid, so its cell keeps its width in the
            // row.
            saveButton.setVisible(false);
        }

        DefaultButton cancelButton = new DefaultButton(myButtonsPanel, getConfig(), CANCEL_BUTTON_WIDTH, false);
        cancelButton.setForeground(getConfig().getColors().get("common.text.active.dark")); //$NON-NLS-1$
        cancelButton.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
        cancelButton
                .setCaption(com.norlelix.ui.atom.Messages.getString(isReadOnly()
                        ? "Buttons.close" //$NON-NLS-1$
                        : "Buttons.cancel")); //$NON-NLS-1$
        cancelButton.setButtonListener(new ButtonListener() {

            @Override
            public void buttonPressed() {
                finished(SWT.CANCEL);
            }

        });
    }


    protected final Composite getContentPanel() {
        return myContentPanel;
    }


    protected String getSaveButtonCaption() {
        return com.norlelix.ui.atom.Messages.getString("Buttons.save"); //$NON-NLS-1$
    }


    /**
     * Final, so every save path closes with SWT.OK only on doSave's true result.
     */
    protected final void save() {
        if (doSave()) {
            finished(SWT.OK);
        }
    }


    /**
     * Returns true to trigger finished with SWT.OK. On false, nothing is reported.
     */
    protected abstract boolean doSave();

}
