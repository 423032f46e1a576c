package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderLog;
import com.norlelix.resourcefw.asyncresources.IOrderLogs;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrderLogsListener;
import com.norlelix.ui.atom.table.ScrollFlickerFreeTable;
import com.norlelix.ui.atom.tooltip.ToolTipProvider;
import com.norlelix.ui.atom.tooltip.ToolTipRequestorLabel;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamFonts;
import com.norlelix.ui.model.CustomerTotals;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.BaseLabelProvider;
import com.norlelix.ui.util.LoyaltyUtil;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.util.Address;
import com.norlelix.util.LogUtil;
import com.norlelix.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Order history panel.
 */
public class OrderHistoryPanel extends Composite 
	      implements AmsterdamColors.OrderConfig.History
{


    /**
     * Sorts history records by creation time, oldest first; records without a date go last. It is
     * a ViewerComparator so the viewer can use it, and also a plain Comparator over IOrderLog.
     */
    private static class OrderLogComparator extends ViewerComparator 
        implements Comparator<IOrderLog> {
 

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            // The casts rely on the viewer input holding only IOrderLog;
            // createOrderHistoryViewerInput drops null entries, so both elements are non-null.
            return compare((IOrderLog)e1, (IOrderLog)e2);
        }

        public int compare(IOrderLog o1, IOrderLog o2) {
            Date d1 = o1.getCreatedAt();
            Date d2 = o2.getCreatedAt();
            // Covers two null dates as equal; without it, two nulls would fall to the last line
            // and return 1 both ways.
            if(d1 == d2) {
                return 0;
            }
            if(d1 != null && d2 != null) {
                return d1.compareTo(d2);
            }
            // records without a date go last
            return d1 == null ? 1 : -1;
        }
       
    }

    /** Delay of the label tooltips */
    private static final int TOOLTIP_DELAY = 500;

    /** Indent of customer summary text in pixels */
    private static final int HORIZONTAL_INDENT = 3;

    /** Vertical spacing between the panel rows in pixels */
    private static final int SPACING_WIDTH = 1;

    /** History panel border width */
    private static final int BORDER_WIDTH = 1;

    /**
     * Each entry must have a message key "OrderHistoryPanel.payment_status_<status>". A status
     * outside this list is logged as an error and shown untranslated.
     */
    private static final String[] POSSIBLE_PAYMENT_STATUSES =
            new String[]{"accepted", "pending", "rejected", "refunded"};

    /** Keys are POSSIBLE_PAYMENT_STATUSES, value is "human" status message */
    private static final Map<String, String> PAYMENT_STATUS_TRANSLATIONS =
            new HashMap<String, String>();

    static {
        // Messages are resolved once, when the class loads.
        for (String paymentStatus : POSSIBLE_PAYMENT_STATUSES) {
            PAYMENT_STATUS_TRANSLATIONS.put(paymentStatus, Messages.getString(
                    "OrderHistoryPanel.payment_status_" + paymentStatus)); 
        }
    }

    /**
     * ui helper that retrieve shop customer informations (like name or address) 
     * and fill up corresponding widgets.
     */
    private CustomerDetailsUIHelper myCustomerDetailsUIHelper;

    /** The label used to display Total Orders portion of shop summary */
    private Label myOrdersTotalLabel;

    /**
     * Label to display the order delivery method.
     */
    private Label myOrderDeliveryMethodLabel;

    /**
     * Label to display the order payment method.
     */
    private Label myOrderPaymentMethodLabel;

    /**
     * Label to display the points spent for order.
     */
    private Label myPointsSpentLabel;

    /**
     * Label to display the points earned for order.
     */
    private Label myPointsEarnedLabel;

    /**
     * Label to display the order payment status.
     */
    private Label myOrderPaymentStatusLabel;


    /** The config */
    private final AmsterdamConfig myConfig;

    /** Global font cache */	
    private final AmsterdamFonts myFonts;

    /**
     * Shop.
     */
    private IShop myShop;

    /**
     * The current order;
     */
    private IOrder myOrder = null;

    /**
     * Panel, which is used as adapter between layout manager and table.
     */
    private Composite myHistoryPanel;

    /**
     * The order history viewer.
     */
    private TableViewer myHistoryViewer;

    /** 
     * The order history table
     */
    private Table myHistoryTable;

    /** 
     * The table column showing the history records
     */
    private TableColumn myContentColumn;

    /**
     * Order history listener.
     */
    private final AbstractGroupLogListener myLogListener;

    /**
     * Prefix of the payment method message keys.
     */
    private static final String POSSIBLE_PAYMENT_METHODS_MESSAGES_PREFIX = "PossiblePaymentMethods";

    /**
     * Creates a new OrderHistoryPanel instance.
     *
     * @param parent parent composite
     * @param config amsterdam config 
     */
    public OrderHistoryPanel(Composite parent, AmsterdamConfig config)
    {
        super(parent, SWT.NONE);

        myConfig = config;
        myFonts  = myConfig.getFonts();

        // Widgets must exist before setInput below, which reads and changes them.
        createContents(this);

        setBackgroundMode(SWT.INHERIT_DEFAULT);

        myLogListener = new GroupLogListenerImpl();

        // Unhooking on dispose stops log events from rebuilding the viewer of a disposed table.
        addDisposeListener(new DisposeListener() 
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                myLogListener.hookOrder(null);
            }
        });

        // Starts empty: table hidden, order labels and loyalty labels cleared, viewer given an
        // empty array.
        setInput(null, null);
    }

    /**
     * Set input of the panel.
     *
     * @param shop shop to set
     * @param order order to display
     */
    public void setInput(IShop shop, IOrder order)
    {
        myShop  = shop;
        myOrder = order;

        myHistoryTable.setVisible(order != null);
        IOrderLog[] newInput = createOrderHistoryViewerInput();
        // Skips setInput when the same records are already shown, avoiding a full table refresh.
        // On the first call getInput() is null, so the empty array is still set.
        if(!Arrays.equals(newInput, (IOrderLog[])myHistoryViewer.getInput())) {
            myHistoryViewer.setInput(newInput); 
        }

        // Packed after the input changes, so the column width fits the longest record text.
        myContentColumn.pack(); // resizes automatically the column
        myHistoryTable.setTopIndex(0); // scroll to top

        if(myOrder != null) {
        	myLogListener.hookOrder(myOrder.getOrderLogs());
        }

        updateCustomer();

        // Loyalty points are shown only with both a shop and an order, and only when the shop's
        // loyalty program name is non-blank.
        boolean showLoyaltyInfo =
        		myShop != null &&
        	    myOrder != null &&
        		myShop.getLoyaltyProgram() != null &&
        		myShop.getLoyaltyProgram().trim().length() > 0;

        // exclude also removes the hidden label from the GridLayout, so it leaves no empty row;
        // this needs the GridData set in addLabel.
        myPointsSpentLabel.setVisible(showLoyaltyInfo);
        ((GridData)myPointsSpentLabel.getLayoutData()).exclude = !showLoyaltyInfo;

        myPointsEarnedLabel.setVisible(showLoyaltyInfo);
        ((GridData)myPointsEarnedLabel.getLayoutData()).exclude = !showLoyaltyInfo;

        // The points are read only when showLoyaltyInfo holds, so myOrder is non-null here.
        myPointsSpentLabel.setText(showLoyaltyInfo ?
        		Messages.getString(
        			"OrderHistoryPanel.points_spent",
        			LoyaltyUtil.getInstance().formatLoyaltyPoints(
        				LoyaltyUtil.getInstance().getSafeLoyaltyPointsValue(myOrder.getTotalPointsSpent()))) :
        			"");

        myPointsEarnedLabel.setText(showLoyaltyInfo ?
        		Messages.getString(
        			"OrderHistoryPanel.points_earned",
        			LoyaltyUtil.getInstance().formatLoyaltyPoints(
        				LoyaltyUtil.getInstance().getSafeLoyaltyPointsValue(myOrder.getTotalPointsEarned()))) :
        			"");
    }

    /**
     * Never returns null: empty without an order or logs, and null records are dropped. Records
     * are not sorted here; the viewer's OrderLogComparator orders them.
     */
    private IOrderLog[] createOrderHistoryViewerInput()
    {
        if(myOrder == null) {
        	return new IOrderLog[0];
        }

        ArrayList<IOrderLog> records = new ArrayList<IOrderLog>();
        if(myOrder.getOrderLogs() != null) {
	        for(IOrderLog next : myOrder.getOrderLogs().getItems()) {
	        	if(next != null) {
	        		records.add(next);
	        	}
	        }
        }
        return records.toArray(new IOrderLog[records.size()]);
    }

    /**
     * Gets a payment method's humanized name;
     * if no translation is found, it returns its humanized uppercase version.
     * Payment methods message keys must start with "PossiblePaymentMethods."
     * @param paymentMethodName payment method name (type) to translate
     * @return the payment method humanized name
     */
    private static String getPaymentMethodHumanizedName(String paymentMethodName) {
        // Key is the prefix, a dot, and the lowercased name, e.g. "CreditCard" looks up
        // "PossiblePaymentMethods.creditcard". The name must be non-null.
        String s = Messages.getStringOrNull(POSSIBLE_PAYMENT_METHODS_MESSAGES_PREFIX +
                '.' + paymentMethodName.toLowerCase());
        if (s == null) {
            s = ObjectUtils.humanize(paymentMethodName).toUpperCase();
        }
        return s;
    }

    /**
     * Update customer (and the historic) information and representation.
     */
    public void updateCustomer()
    {
        String deliveryMethod;
        if(myOrder != null && myOrder.getDeliveryMethod() != null && myOrder.getDeliveryMethod().getName() != null) {
        	deliveryMethod = myOrder.getDeliveryMethod().getName();
        } 
        else {
        	deliveryMethod = "";
        }
        // An empty name means no delivery method, and the label is hidden.
        boolean hasDeliveryMethod = !"".equals(deliveryMethod);
        updateTemplatedLabel(hasDeliveryMethod, myOrderDeliveryMethodLabel, 
                "OrderHistoryPanel.delivery_method", deliveryMethod.toUpperCase());

        String paymentMethod;
        if (myOrder != null && myOrder.getPaymentMethod() != null && 
                myOrder.getPaymentMethod().getType() != null) {
            paymentMethod = myOrder.getPaymentMethod().getType();
        } 
        else {
            paymentMethod = "";
        }
        boolean hasPaymentMethod = !"".equals(paymentMethod);
        // Translated only when present, so no lookup is made for an empty type.
        if (hasPaymentMethod) paymentMethod = getPaymentMethodHumanizedName(paymentMethod);
        updateTemplatedLabel(hasPaymentMethod, myOrderPaymentMethodLabel, 
        		"OrderHistoryPanel.payment_method", paymentMethod);

        String paymentStatus;
        if (myOrder != null && myOrder.getPaymentStatus() != null && 
                myOrder.getPaymentStatus().getStatus() != null) {
            paymentStatus = myOrder.getPaymentStatus().getStatus();
        } 
        else {
            paymentStatus = "";
        }
        boolean hasPaymentStatus = !"".equals(paymentStatus);
        if (hasPaymentStatus) {
            // An unknown status is logged and its raw value is shown.
            if (PAYMENT_STATUS_TRANSLATIONS.containsKey(paymentStatus)) { 
                paymentStatus = PAYMENT_STATUS_TRANSLATIONS.get(paymentStatus);
            } 
            else {
                LogUtil.error("Unknown order payment status: " + paymentStatus);
            }
        }
        updateTemplatedLabel(hasPaymentStatus, myOrderPaymentStatusLabel, 
                "OrderHistoryPanel.payment_status", paymentStatus);

        // Shows the loading text before setCustomer. If the helper reports totals during that
        // call, updateTotals then overwrites the loading text rather than being overwritten by it.
        updateCustomerSummaryPanel(null, myOrder!=null);
        myCustomerDetailsUIHelper.setCustomer(myShop, (myOrder == null) ? null : myOrder.getBuyer());
    }

    /** 
     * Updates templated order property label, by using generic value 
     * @param show true to display, false to hide
     * @param label label to update
     * @param templateMessageID template ID string
     * @param text used as template parameter
     */
    private void updateTemplatedLabel(boolean show, Label label, String templateMessageID, String text)
    {
        // The caller must lay out the parent for the exclude change to take effect; updateCustomer
        // does so through updateCustomerSummaryPanel.
        label.setText(show ? Messages.getString(templateMessageID, text) : ""); 
        label.setVisible(show);
        ((GridData)label.getLayoutData()).exclude = !show;
    }

    /**
     * Inititialize the group contents
     *
     * @param parent composite to draw on
     */
    private void createContents(Composite parent) 
    {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = SPACING_WIDTH;
        parent.setLayout(gridLayout);

        createCustomerSummaryPanel(parent);
        createHistoryPanel(parent);
    }

    private void createHistoryPanel(Composite parent)
    {
        // The preferred size leaves out the table's scrollbar sizes, so the scrollbars do not
        // enlarge the panel's requested size.
        myHistoryPanel = new Composite(parent, SWT.NONE)
        {
            @Override
            public Point computeSize(int wHint, int hHint, boolean changed) 
            {
                Point result = super.computeSize(wHint, hHint, changed);
                result.x -= myHistoryTable.getVerticalBar().getSize().x;
                result.y -= myHistoryTable.getHorizontalBar().getSize().y;
                return result;
            }
        };

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        myHistoryPanel.setLayoutData(gridData);

        GridLayout gridLayout = new GridLayout(1, false);
        // The one-pixel margin leaves room for the border drawn by the paint listener.
        gridLayout.marginWidth = BORDER_WIDTH;
        gridLayout.marginHeight = BORDER_WIDTH;
        myHistoryPanel.setLayout(gridLayout);

        myHistoryPanel.addPaintListener(new PaintListener()
        {
            @Override
            public void paintControl(PaintEvent e) 
            {
                // The border is drawn only while the table is visible, which is when an order is
                // set.
                if (!myHistoryViewer.getTable().isVisible()) {
                    return;
                }

                GC gc = e.gc;
                Color oldForeground = gc.getForeground();
                Rectangle size = myHistoryPanel.getClientArea();
                gc.setForeground(getColor("order.history.border"));
                // drawRectangle covers width + 1 pixels, so width - 1 keeps the outline inside the
                // client area; for width 100 the right edge lands on pixel 99.
                gc.drawRectangle(size.x, size.y, size.width - 1, size.height - 1);
                // The previous foreground is restored because the GC is shared with other painting
                // of this control.
                gc.setForeground(oldForeground);
            }
        });

        myHistoryViewer = new TableViewer(
                new ScrollFlickerFreeTable(myHistoryPanel, SWT.SINGLE));
        myHistoryViewer.setContentProvider(new ArrayContentProvider());
        myHistoryViewer.setLabelProvider(new HistoryLabelProvider());
        myHistoryViewer.setComparator(new OrderLogComparator());

        myHistoryTable = myHistoryViewer.getTable();
        myHistoryTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // HistoryLabelProvider returns text only for column index 1; removing this column would
        // leave every row blank.
        final TableColumn falseColumn = new TableColumn(myHistoryTable, SWT.NONE);
        falseColumn.setWidth(0); // this column is just here to shift the content.
        myContentColumn = new TableColumn(myHistoryTable, SWT.NONE); 

        myHistoryTable.setHeaderVisible(false);
        myHistoryTable.setLinesVisible(false);

        myHistoryTable.setFont(getDefaultFont());
        myHistoryTable.setBackground(getColor("order.history.order-history"));
        myHistoryTable.setForeground(getColor("order.history.order-history.text"));
    }

    private void createCustomerSummaryPanel(Composite parent)
    {
        myOrdersTotalLabel = addLabel(parent);

        // Order delivery method
        myOrderDeliveryMethodLabel = addLabel(parent);

        // Order payment method
        myOrderPaymentMethodLabel = addLabel(parent);

        // Order payment status 
        myOrderPaymentStatusLabel = addLabel(parent);
        
        // Loyalty information (order points spent and earned)
        myPointsSpentLabel = addLabel(parent);
        myPointsEarnedLabel = addLabel(parent);

       // The helper is used only for order totals; address, email and full name updates are
       // ignored.
       myCustomerDetailsUIHelper = new CustomerDetailsUIHelper(parent){

            protected void updateTotals(CustomerTotals totals) {
                // false: a null totals here clears the label instead of showing the loading text.
                updateCustomerSummaryPanel(totals, false);
            }

            /**
             * Does nothing.
             * {@inheritDoc}
             */
            @Override
            protected void updateAddress(Address address) {
                // Does nothing.
            }

            /**
             * Does nothing.
             * {@inheritDoc}
             */
            @Override
            protected void updateEmail(String email) {
                // Does nothing.
            }

            /**
             * Does nothing.
             * {@inheritDoc}
             */
            @Override
            protected void updateFullName(String fullName) {
                // Does nothing.
            }
        };

    }

    /**
     * Adds a simple label for the order informations.
     * @param parent parent composite
     * @return the created label
     */
    private Label addLabel(Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        gridData.horizontalIndent = HORIZONTAL_INDENT;
        label.setLayoutData(gridData);
        label.setFont(getDefaultFont());
        label.setForeground(getColor("order.history.summary.text"));

        // The tooltip reads the label text when it is requested, so it follows later setText
        // calls.
        ToolTipProvider.getInstance().addRequestor(
                new ToolTipRequestorLabel(label)
                {
                    @Override
                    public String getText()
                    {
                        return label.getText();
                    }

                    @Override
                    public int getDelay()
                    {
                        return TOOLTIP_DELAY;
                    }
                });
        return label;
    }

    /**
     * Updates customer summary part, by using generic value
     * @param totals customer totals to display <code>null</code>
     *        means updating is in progress so display it as appropriate.
     * @param loadingIfNull true to display in loading mode when customer totals argument is null.
     */
    private void updateCustomerSummaryPanel(CustomerTotals totals, boolean loadingIfNull) {
        String s = "";
        if (totals == null) {
            if (loadingIfNull) {
                s = Messages.getString("OrderHistoryPanel.total_order_loading");
            } 
        } 
        else {
            s = Messages.getString("OrderHistoryPanel.total_order", 
                    MoneyUtil.getInstance().formatMoneyDefault(totals.getTotalOrdersAmount()),
                    Integer.valueOf(totals.getTotalOrdersCount()));
        }
        myOrdersTotalLabel.setText(s);

        // The parent is laid out too, because showing or hiding labels changes this panel's
        // preferred height.
        getParent().layout();
        layout();
    }

    /** 
     * Returns the font for the panel
     * 
     * @return font for the panel
     */
    private Font getDefaultFont()
    {
        return myFonts.get("amsterdam.fonts.smallText");
    }

    /** 
     * Returns the color with specified symbolic name
     * 
     * @param symbolName symbolic name to get color
     * @return color with specified symbolic name
     */

    private Color getColor(String symbolName) {
        return myConfig.getColors().get(symbolName);
    }

    private static class HistoryLabelProvider extends BaseLabelProvider
        implements ITableLabelProvider
    {

        @Override
        public Image getColumnImage(Object element, int columnIndex) 
        {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex)
        {
            // Column 0 is the zero-width spacer and stays empty.
            if (columnIndex != 1 || !(element instanceof IOrderLog)) {
                return "";
            }

            IOrderLog record = ((IOrderLog) element);
            Date enteredAt = record.getCreatedAt();

            // enteredAt may be null for records without a date; it is passed to the message as is.
            return Messages.getString("OrderHistoryPanel.column_text", 
                    enteredAt, getEnteredWorkflowState(record));

        }

        private static String getEnteredWorkflowState(IOrderLog record) {
            final String result;
            if (record.getWorkflowState() == null) {
                result = null;
            } else {
                result = OrderUtil.getStateName(record.getWorkflowState());
            }
            // Never null: empty when the record has no state or no name is found for it.
            return result == null ? "" : result;
        }

    }

    /**
     * Listener for the order logs of the current order
     */
    private abstract static class AbstractGroupLogListener extends OrderLogsListener
    {

        /** Order logs associated with this instance */
        private IOrderLogs logs;

        /**
         * Method must be called whenever the order changes
         *
         * @param logs order logs to listen to
         */
        public void hookOrder(IOrderLogs logs)
        {
            // Hooking the same logs again is a no-op, so the listener is never registered twice;
            // null unhooks the current logs.
            if(this.logs == logs) {
                return;
            }

            if(this.logs != null) {
                this.logs.removeResourceStateListener(this);
            }

            this.logs = logs;

            if(this.logs != null) {
                this.logs.addResourceStateListener(this);
            }
        }

        public abstract void onOrderLogCreated(IOrderLog orderLog);

        @Override
        public void onChildAdded(IOrderLog resource) 
        {
            // Each added log triggers a full rebuild of the viewer input.
            onOrderLogCreated(resource);
        }

    }

    /**
     * Implementation of AbstractGroupLogListener
     */
    private class GroupLogListenerImpl extends AbstractGroupLogListener
    {
        /**
         * Rebuilds from the order's current logs instead of appending orderLog, so nulls are
         * dropped and the comparator sorts the result.
         */
        public void onOrderLogCreated(IOrderLog orderLog) {
            // update input of the viewer
            myHistoryViewer.setInput(createOrderHistoryViewerInput());
        }

    }
}
