package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A class that represents a panel with a no data message "please wait" etc
 */
public class NoDataPanel extends Composite implements AmsterdamColors.CommonConfig {
    private final ManualDrawnLabel myNoDataLabel;
    /**
     * Control whose top edge the message is positioned against.
     */
    private final Control myAlignTarget;

    private static final int MARGIN_TOP = 100;

    /**
     * Constructs a panel with a no data message control
     *
     * @param parent The parent composit (should be integrated into the corresponding layout manually)
     * @param config Configuration to be used by the no data panel
     * @param message The message to be shown when there is no data
     * @param alignTarget The control that this panel is vertically aligned to
     *
     * @see com.norlelix.ui.config.AmsterdamConfig AmsterdamConfig usage
     */
    public NoDataPanel(final Composite parent, final AmsterdamConfig config, final String message,
                        final Control alignTarget) {
        super(parent, SWT.NONE);

        myAlignTarget = alignTarget;

        setBackground(config.getColors().get("common.background"));
        // Forces children such as the label to paint with this panel's background.
        setBackgroundMode(SWT.INHERIT_FORCE);

        myNoDataLabel = new ManualDrawnLabel(this);
        myNoDataLabel.setAntialiasing(SWT.ON);
        myNoDataLabel.setFont(config.getFonts().get("amsterdam.fonts.extra-extra-extra-large"));
        myNoDataLabel.setForeground(config.getColors().get("common.text.no-data"));
        myNoDataLabel.setText(message);
        myNoDataLabel.pack();

        // Moving changes this panel's offset from the align target, so moves relayout too.
        addControlListener(new ControlListener() {

            public void controlMoved(ControlEvent e) {
                doLayout();
            }

            public void controlResized(ControlEvent e) {
                doLayout();
            }
        });
    }

    private void doLayout() {
        // Centred horizontally. The top is MARGIN_TOP below the align target's top, whatever this
        // panel's position: if this panel starts 30 px below the target, the label goes at y 70.
        myNoDataLabel.setLocation((getSize().x - myNoDataLabel.getSize().x) / 2,
                                   MARGIN_TOP - Display.getCurrent().map(this, myAlignTarget, 0, 0).y);
    }
}
