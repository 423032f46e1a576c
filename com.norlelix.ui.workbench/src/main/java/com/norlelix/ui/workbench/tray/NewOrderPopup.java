/*
 * Builds the popup announcing a new order: a caption strip with a bold title, then the buyer's
 * name, street address, and postal code with city between blank spacer labels, and a bold bottom
 * line with total amount, item count and order reference. The content is built when JFace creates
 * the window during open, so myContentPanel stays null until then and addMouseListener only works
 * afterwards. AmsterdamTray reloads the order with its items, logs and buyer before opening one,
 * and the popup reads those parts directly.
 */
package com.norlelix.ui.workbench.tray;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.ListenersSupport;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.util.Address;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class NewOrderPopup extends TrayPopupBase implements AmsterdamColors.OrderConfig.NewOrder
{
    /**
     * Order whose buyer and totals are shown; read only in createContents.
     */
    private IOrder myOrder;

    private Composite myContentPanel;

    public NewOrderPopup(Shell parentShell, AmsterdamConfig config, IOrder orderRef)
    {
        super(parentShell, config);
        myOrder = orderRef;
    }

    @Override
    protected Control createContents(Composite parent)
    {
        parent.setLayout(new FillLayout());
        myContentPanel = new Composite(parent, SWT.NONE);
        myContentPanel.setBackground(getConfig().getColors().get("order.new.popup.background"));
        // INHERIT_FORCE lets every child label show the popup background; the caption panel sets
        // its own.
        myContentPanel.setBackgroundMode(SWT.INHERIT_FORCE);
        myContentPanel.setForeground(getConfig().getColors().get("order.new.text"));
        myContentPanel.setLayout(new GridLayout(1, true));

        Composite captionPanel = new Composite(myContentPanel, SWT.NONE);
        // Unlike the connection-down popup, the caption here also grabs extra height, so spare
        // vertical space is shared with it.
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, true);
        captionPanel.setLayoutData(gridData);
        captionPanel.setBackground(getConfig().getColors().get("order.new.caption.background"));
        captionPanel.setLayout(new GridLayout(1, true));
        captionPanel.setBackgroundMode(SWT.INHERIT_DEFAULT);
        Label captionLabel = new Label(captionPanel, SWT.NONE);
        captionLabel.setFont(getConfig().getFonts().getBold("amsterdam.fonts.smallText"));
        captionLabel.setForeground(getConfig().getColors().get("order.new.text"));
        gridData = new GridData(SWT.CENTER, SWT.TOP, true, true);
        captionLabel.setLayoutData(gridData);

        captionLabel.setText(Messages.getString("NewOrderPopup.Title"));

        // This label and addressLabel5 hold only a single space and serve as blank lines around
        // the buyer details.
        Label addressLabel1 = new Label(myContentPanel, SWT.NONE);
        gridData = new GridData(SWT.CENTER, SWT.TOP, true, true);
        addressLabel1.setLayoutData(gridData);
        addressLabel1.setText(" ");

        Label addressLabel2 = new Label(myContentPanel, SWT.NONE);
        gridData = new GridData(SWT.CENTER, SWT.TOP, true, true);
        addressLabel2.setLayoutData(gridData);
        addressLabel2.setForeground(getConfig().getColors().get("order.new.text"));
        // Name, street and city lines are filled through message patterns, so their order and
        // punctuation come from the bundle.
        addressLabel2.setText(Messages.getString("NewOrderPopup.Name", myOrder.getBuyer().getFirstName(), myOrder.getBuyer().getLastName()));

        Label addressLabel3 = new Label(myContentPanel, SWT.NONE);
        gridData = new GridData(SWT.CENTER, SWT.TOP, true, true);
        addressLabel3.setLayoutData(gridData);
        addressLabel3.setForeground(getConfig().getColors().get("order.new.text"));
        // Precondition: the buyer has a non-null address, since both following lines read from it.
        Address address = null;
        address = myOrder.getBuyer().getAddress();
        addressLabel3.setText(Messages.getString("NewOrderPopup.Address", address.getAddress()));

        Label addressLabel4 = new Label(myContentPanel, SWT.NONE);
        gridData = new GridData(SWT.CENTER, SWT.TOP, true, true);
        addressLabel4.setLayoutData(gridData);
        addressLabel4.setForeground(getConfig().getColors().get("order.new.text"));
        addressLabel4.setText(Messages.getString("NewOrderPopup.City", address.getPostalCode(), address.getCity()));

        Label addressLabel5 = new Label(myContentPanel, SWT.NONE);
        gridData = new GridData(SWT.CENTER, SWT.TOP, true, true);
        addressLabel5.setLayoutData(gridData);
        addressLabel5.setText(" ");

        Label orderInfoLabel = new Label(myContentPanel, SWT.NONE);
        // Bottom-aligned so the order summary sits at the foot of the popup.
        gridData = new GridData(SWT.CENTER, SWT.BOTTOM, true, true);
        orderInfoLabel.setLayoutData(gridData);
        orderInfoLabel.setForeground(getConfig().getColors().get("order.new.text"));
        orderInfoLabel.setFont(getConfig().getFonts().getBold("amsterdam.fonts.smallText"));

        // The amount is formatted with the default money format; item count and order reference go
        // into the pattern as they are.
        BigDecimal orderAmount = OrderUtil.getTotalMonetaryAmount(myOrder);
        int nrOrderItems = OrderUtil.getNumberOrderItems(myOrder);
        String orderRef = myOrder.getOrderRef();

        orderInfoLabel.setText(Messages.getString("NewOrderPopup.OrderInfo",
            MoneyUtil.getInstance().formatMoneyDefault(orderAmount),
            nrOrderItems, orderRef));

        return myContentPanel;
    }

    /**
     * Convenience method for adding the same listener to whole widget hierarchy
     */
    public void addMouseListener(MouseListener mouseListener)
    {
        // myContentPanel is only set once open has created the contents, so callers must call this
        // after open.
        ListenersSupport.addMouseListenerForHierarchy(myContentPanel, mouseListener);
    }
}
