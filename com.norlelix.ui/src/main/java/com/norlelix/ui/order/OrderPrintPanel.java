/*
 * Shows a print icon and a text link side by side, and both trigger the same ButtonListener, which
 * hands the current order to the OrderPrinterStarter. The order is read only when a button is
 * pressed, so setOrder can change it at any time. A press before any setOrder passes null to the
 * starter.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.LinkButton;
import com.norlelix.ui.atom.button.SingleImageDrawnButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class OrderPrintPanel extends Composite
    implements AmsterdamColors.OrderConfig.Main, AmsterdamColors.OrderConfig.Print,
    AmsterdamImages.Common, AmsterdamColors.CommonConfig
{
    private final AmsterdamConfig myConfig;
    private IOrder myOrder = null;
    private final OrderPrinterStarter myPrintStarter;

    /**
     * Gap in pixels between the icon and the link.
     */
    private static int HORIZONTAL_SPACING = 4;

    public OrderPrintPanel(
        Composite parent, AmsterdamConfig config, OrderPrinterStarter printStarter)
    {
        super(parent, SWT.NONE);
        myConfig = config;

        myPrintStarter = printStarter;

        createContents(this);
    }

    /**
     * create controls for a composite
     *
     * @param parent the composite to create the controls for
     */
    private void createContents(Composite parent)
    {
        // Two columns hold the icon and the link. Zero margins let the panel line up with the
        // controls around it.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        
        gridLayout.horizontalSpacing = HORIZONTAL_SPACING;
        setLayout(gridLayout);
        // A single listener serves both controls, so the icon and the link always print the same
        // order.
        ButtonListener listener = new ButtonListener()
        {
            public void buttonPressed()
            {
                // Reads the order when pressed, not when the listener is created.
                myPrintStarter.print(myOrder);
            }
        };

        SingleImageDrawnButton button = new SingleImageDrawnButton(parent, SWT.PUSH);
        button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        button.setImage(myConfig.getImages().get("common.print"));
        button.setButtonListener(listener);
        
        LinkButton link = new LinkButton(parent, myConfig);
        link.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        link.setFont(myConfig.getFonts().get("amsterdam.fonts.large"));
        // The link uses one colour in its basic state and another on hover.
        link.setForeground("state.basic", myConfig.getColors().get("common.link.basic"));
        link.setForeground("state.hover", myConfig.getColors().get("common.link.hover"));
        link.setText(Messages.getString("OrderPrintPanel.print_button"));
        link.setButtonListener(listener);
    }

    /**
     * Set order
     *
     * @param order the order to set
     */
    public void setOrder(IOrder order)
    {
        myOrder = order;
    }
}
