/*
 * Rounded-panel button showing a single bold caption label centered in its content area, with a
 * one-pixel border and no shadow. A mouse-down anywhere in the panel hierarchy registered through
 * ListenersSupport calls push, which notifies the current listener. setCaption both sets the text
 * and toggles the label's visibility, so it needs fillContentPanel to have created the label
 * first.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.RoundedPanel;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.ListenersSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@Deprecated
public abstract class ColoredButton extends RoundedPanel implements IButton, AmsterdamColors.OrderConfig.Workflow {
    /**
     * Passed to RoundedPanel as the corner diameter.
     */
    private static final int CORNERS = 4;
    private static final int BORDER_WIDTH = 1;

    private Label myLabel;

    private ButtonListener myButtonListener = ButtonListener.NULL;

    public ColoredButton(Composite parent, AmsterdamConfig config) {
        super(parent, config, CORNERS);
        ListenersSupport.addMouseListenerForHierarchy(
                this,
                new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        // Fires on mouse down, not release.
                        push();
                    }
                });
    }

    @Override
    public void push() {
        myButtonListener.buttonPressed();
    }

    @Override
    public void setButtonListener(ButtonListener buttonListener) {
        myButtonListener = buttonListener;
    }

    public void setCaption(String caption) {
        // A null caption hides the label, while an empty string keeps it visible with no text.
        myLabel.setText(caption != null ? caption : "");
        setContentVisible(caption != null);
    }

    @Override
    protected void fillContentPanel(Composite contentPanel) {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        contentPanel.setLayout(gridLayout);

        myLabel = new Label(contentPanel, SWT.NONE);
        myLabel.setFont(myConfig.getFonts().getBold("amsterdam.fonts.smallText"));
        // The label copies the panel background color so it does not show as a separate block.
        myLabel.setBackground(getBackgroundColor());
        myLabel.setForeground(getCaptionColor());
        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        myLabel.setLayoutData(gridData);
    }

    @Override
    protected Color getBorderColor() {
        return myConfig.getColors().get("order.workflow.border");
    }

    protected Color getCaptionColor() {
        return myConfig.getColors().get("order.workflow.caption");
    }

    @Override
    protected int getBorderPixelWidth() {
        return BORDER_WIDTH;
    }

    /**
     * The maximum inner margin equals the one-pixel border width.
     */
    @Override
    protected int getMaxInnerMarginWidth() {
        return BORDER_WIDTH;
    }

    /**
     * Together with the zero width below, this gives the panel no shadow.
     */
    @Override
    protected Color getShadowColor() {
        return null;
    }

    @Override
    protected int getShadowWidth() {
        return 0;
    }

    @Override
    protected void setContentVisible(boolean aVisible) {
        myLabel.setVisible(aVisible);

        // Hiding only needs a redraw; showing first lays out again so the label gets a size for
        // its new text, then redraws.
        if (!aVisible) {
            ColoredButton.this.redraw();
            return;
        }

        ColoredButton.this.layout();
        ColoredButton.this.redraw();
    }
}
