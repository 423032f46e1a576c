/*
 * Shows one order as a rounded card with three stacked rows: creation time and total on top, state
 * name and order reference on a state-coloured middle band, and customer name and address at the
 * bottom. setOrder or setModelData stores the order, fills the labels through an
 * OrderOverviewUpdater and recolours the middle band from a StateColorSupport; a null order clears
 * every label instead. A listener on UnseenOrderRegistry switches the Blinker on or off for this
 * panel when its own order is added or removed, and setBlinkPhase alternates the band between the
 * blinking colours and the state colours. A mouse press reports the current order to the selection
 * listener. Filling depends on fillContentPanel having already created the labels and the updater.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.ActivationListener;
import com.norlelix.ui.SelectionListener;
import com.norlelix.ui.atom.RoundedPanel;
import com.norlelix.ui.atom.SelectablePanel;
import com.norlelix.ui.atom.ShortenLabel;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.ListenersSupport;
import com.norlelix.ui.util.coloring.Blinker;
import com.norlelix.ui.util.coloring.BlinkingControl;
import com.norlelix.ui.util.coloring.DefaultStateColorSupplier;
import com.norlelix.ui.util.coloring.StateColorSupplier;
import com.norlelix.ui.util.coloring.StateColorSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Control for showing an overview on an order.
 */
public class OrderOverviewPanel
    extends RoundedPanel
    implements SelectablePanel, AmsterdamColors.CommonConfig,
    AmsterdamColors.OrderConfig.Overview, BlinkingControl
{
    private static final int CORNERS = 10;
    private static final int BORDER_WIDTH = 1;
    private static final int SELECTED_BORDER_WIDTH = 3;

    private static final int TOP_PANEL_MARGIN_TOP = 3;
    private static final int TOP_PANEL_MARGIN_BOTTOM = 6;
    private static final int TOP_PANEL_MARGIN_LEFT = 8;
    private static final int TOP_PANEL_MARGIN_RIGHT = 8;

    private static final int MIDDLE_PANEL_MARGIN_TOP = 2;
    private static final int MIDDLE_PANEL_MARGIN_BOTTOM = 2;
    private static final int MIDDLE_PANEL_MARGIN_LEFT = 0;
    private static final int MIDDLE_PANEL_MARGIN_RIGHT = 0;

    private static final int BOTTOM_PANEL_MARGIN_LEFT = 8;
    private static final int BOTTOM_PANEL_MARGIN_RIGHT = 4;
    private static final int BOTTOM_PANEL_MARGIN_HEIGHT = 1;
    private static final int BOTTOM_PANEL_SPACING = 0;

    /**
     * Read by getBorderColor, so a change only shows after the relayout and redraw done in
     * setSelected.
     */
    private boolean mySelected;
    private Composite myTopPanel;
    private Label myTimeLabel;
    private Label myTotalMoneyLabel;
    private Label myStateNameLabel;
    private Label myOrderRefLabel;
    /**
     * Null means no order is shown. The registry listener compares against this field by identity.
     */
    private IOrder myOrder = null;
    /**
     * Holds the current state name and yields the band's background and foreground colours.
     * setBlinkPhase falls back to it whenever the phase is off.
     */
    private StateColorSupport myStateColorSupport = null;
    private Composite myMiddlePanel;
    private Composite myBottomPanel;
    private ShortenLabel myCustomerNameLabel;
    private ShortenLabel myAddressLabel;
    /**
     * Starts as the NULL listener, and setSelectionListener keeps it non-null, so mouseDown can
     * call it without a check.
     */
    private SelectionListener mySelectionListener = SelectionListener.NULL;
    private OrderOverviewUpdater myOverviewUpdater;
    /**
     * Starts null until setBlinker is called. Every blinking change goes through the static
     * Blinker.setBlinking with whatever value this holds.
     */
    private Blinker myBlinker = null;
    private boolean myBlinkPhase = false;
    /**
     * Kept non-null by setActivationListener, so broadcastActivationPerformed can call it
     * directly.
     */
    private ActivationListener myActivationListener = ActivationListener.NULL;

    public OrderOverviewPanel(Composite aParent, AmsterdamConfig config)
    {
        this(aParent, config, SWT.NONE);
    }

    public OrderOverviewPanel(Composite aParent, AmsterdamConfig config, int styles)
    {
        super(aParent, config, CORNERS, styles);
        // Must exist before the next line, because setStateColorSupplier only delegates to this
        // object.
        myStateColorSupport = new StateColorSupport();
        setStateColorSupplier(new DefaultStateColorSupplier(myConfig));
        ListenersSupport.addMouseListenerForHierarchy(
            this,
            new MouseAdapter()
            {
                public void mouseDown(MouseEvent e)
                {
                    // Reports the order current at the moment of the press, which is null when no
                    // order is set.
                    mySelectionListener.selectionChanged(myOrder);
                }
            });
        // Inside the anonymous listener below, this would mean the listener, so the panel is
        // captured here for Blinker.setBlinking.
        final OrderOverviewPanel self = this;
        final BlinkingOrderRegistryListener registryListener =
                new BlinkingOrderRegistryListener()
                {
                    @Override
                    public void orderAdded(IOrder order)
                    {
                        // Identity comparison: only the very same order object starts blinking,
                        // not an equal copy.
                        if (myOrder == order)
                        {
                            Blinker.setBlinking(getBlinker(), self, true);
                        }
                    }

                    @Override
                    public void orderRemoved(IOrder order)
                    {
                        if (myOrder == order)
                        {
                            Blinker.setBlinking(getBlinker(), self, false);
                        }
                    }
        };
        // Registered for the panel's whole lifetime, so blinking follows registry changes even
        // after the order was first shown.
        UnseenOrderRegistry.getInstance().addRegistryListener(registryListener);
        // The registry outlives the panel, so a disposed panel leaves it.
        addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                UnseenOrderRegistry.getInstance().removeRegistryListener(registryListener);
            }
        });
    }

    /**
     * Stops blinking on the old blinker before replacing it, then lets the new blinker start only
     * if the registry still holds the current order.
     */
    public void setBlinker(Blinker blinker)
    {
        Blinker.setBlinking(getBlinker(), this, false);
        myBlinker = blinker;
        updateBlinkingWithOrder();
    }

    private Blinker getBlinker()
    {
        return myBlinker;
    }

    public void setStateColorSupplier(StateColorSupplier stateColorSupplier)
    {
        myStateColorSupport.setStateColorSupplier(stateColorSupplier);
    }

    /**
     * Builds three rows in one column with no margins or spacing. The top and middle rows keep
     * their preferred height, and the bottom row takes all remaining space.
     */
    protected void fillContentPanel(Composite contentPanel)
    {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        contentPanel.setLayout(gridLayout);

        myTopPanel = new Composite(contentPanel, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        myTopPanel.setLayoutData(gridData);
        fillTopPanel(myTopPanel);

        myMiddlePanel = new Composite(contentPanel, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        myMiddlePanel.setLayoutData(gridData);
        fillMiddlePanel(myMiddlePanel);

        myBottomPanel = new Composite(contentPanel, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        myBottomPanel.setLayoutData(gridData);
        fillBottomPanel(myBottomPanel);

        // Created last because it takes the labels made by the three fill methods. The
        // order-number label is null, so the updater skips it.
        myOverviewUpdater =
            new OrderOverviewUpdater(
                contentPanel, null, myTimeLabel, myTotalMoneyLabel, myStateNameLabel,
                myOrderRefLabel, myAddressLabel, myCustomerNameLabel);
    }

    /**
     * Two columns: time on the left, and the bold total right-aligned in a column that grabs the
     * spare width, which pushes it to the right edge.
     */
    private void fillTopPanel(Composite topPanel)
    {
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginLeft = TOP_PANEL_MARGIN_LEFT;
        gridLayout.marginRight = TOP_PANEL_MARGIN_RIGHT;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = TOP_PANEL_MARGIN_TOP;
        gridLayout.marginBottom = TOP_PANEL_MARGIN_BOTTOM;
        topPanel.setLayout(gridLayout);

        myTimeLabel = new Label(topPanel, SWT.NONE);
        myTimeLabel.setFont(myConfig.getFonts().get("amsterdam.fonts.smallText"));
        myTimeLabel.setForeground(getTextColor());
        GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        myTimeLabel.setLayoutData(gridData);

        myTotalMoneyLabel = new Label(topPanel, SWT.NONE);
        myTotalMoneyLabel.setFont(myConfig.getFonts().getBold("amsterdam.fonts.smallText"));
        myTotalMoneyLabel.setForeground(getTextColor());
        gridData = new GridData(SWT.RIGHT, SWT.TOP, true, false);
        myTotalMoneyLabel.setLayoutData(gridData);
    }

    /**
     * Both labels are centred and share one bold font. Their colours are not set here but in
     * updateWithOrder and setBlinkPhase, because they depend on the order state.
     */
    private void fillMiddlePanel(Composite middlePanel)
    {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginLeft = MIDDLE_PANEL_MARGIN_LEFT;
        gridLayout.marginRight = MIDDLE_PANEL_MARGIN_RIGHT;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = MIDDLE_PANEL_MARGIN_TOP;
        gridLayout.marginBottom = MIDDLE_PANEL_MARGIN_BOTTOM;
        middlePanel.setLayout(gridLayout);

        Font font = myConfig.getFonts().getBold("amsterdam.fonts.smallText");

        myStateNameLabel = new Label(middlePanel, SWT.NONE);
        myStateNameLabel.setFont(font);
        myStateNameLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));

        myOrderRefLabel = new Label(middlePanel, SWT.NONE);
        myOrderRefLabel.setFont(font);
        myOrderRefLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false));
    }

    /**
     * The customer name grabs the spare height, and the address sits below at its own height. Both
     * are ShortenLabels so long text fits the card width.
     */
    private void fillBottomPanel(Composite bottomPanel)
    {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginLeft = BOTTOM_PANEL_MARGIN_LEFT;
        gridLayout.marginRight = BOTTOM_PANEL_MARGIN_RIGHT;
        gridLayout.marginHeight = BOTTOM_PANEL_MARGIN_HEIGHT;
        gridLayout.verticalSpacing = BOTTOM_PANEL_SPACING;
        bottomPanel.setLayout(gridLayout);

        myCustomerNameLabel = new ShortenLabel(bottomPanel);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        myCustomerNameLabel.setLayoutData(gridData);
        myCustomerNameLabel.setFont(myConfig.getFonts().get("amsterdam.fonts.smallText"));
        myCustomerNameLabel.setForeground(getTextColor());

        myAddressLabel = new ShortenLabel(bottomPanel);
        myAddressLabel.setFont(myConfig.getFonts().get("amsterdam.fonts.smallText"));
        myAddressLabel.setForeground(getTextColor());
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        myAddressLabel.setLayoutData(gridData);
    }

    private Color getTextColor()
    {
        return myConfig.getColors().get("common.text");
    }

    protected Color getBackgroundColor()
    {
        return myConfig.getColors().get("common.background");
    }

    protected Color getBorderColor()
    {
        // While selected, no border colour is returned.
        return mySelected ? null : myConfig.getColors().get("common.border");
    }

    protected int getBorderPixelWidth()
    {
        return BORDER_WIDTH;
    }

    protected int getMaxInnerMarginWidth()
    {
        return 1;
    }

    protected Color getShadowColor()
    {
        return null;
    }

    protected int getShadowWidth()
    {
        return 0;
    }

    /**
     * True shows the current order and false empties the card. setOrder passes whether the order
     * is non-null, so updateWithOrder never runs with no order.
     */
    protected void setContentVisible(boolean visible)
    {
        if (visible)
        {
            updateWithOrder();
        }
        else
        {
            clearAll();
        }
    }

    /**
     * Empties every text, resets the state name to null and stops blinking, so an empty card
     * neither shows stale data nor flashes.
     */
    private void clearAll()
    {
        myTimeLabel.setText("");
        myTotalMoneyLabel.setText("");
        myStateNameLabel.setText("");
        myOrderRefLabel.setText("");
        if (myStateColorSupport != null)
        {
            myStateColorSupport.setStateName(null);
        }

        myAddressLabel.setText("");
        myCustomerNameLabel.setText("");

        Blinker.setBlinking(myBlinker, this, false);
    }

    /**
     * Blinks exactly when the unseen registry holds the current order, so this can be called again
     * at any time to resync.
     */
    private void updateBlinkingWithOrder()
    {
        Blinker.setBlinking(
            myBlinker, this, UnseenOrderRegistry.getInstance().containsOrder(myOrder));
    }

    /**
     * Requires a non-null order, because the updater dereferences it. Texts are set first and the
     * rows are laid out last so they size to the new text. The state colours are applied to the
     * band and to both of its labels so they match.
     */
    private void updateWithOrder()
    {
        myOverviewUpdater.updateWithOrder(myOrder);
        updateBlinkingWithOrder();
        // The state name taken from the order picks the colours that the four calls below read
        // back.
        myStateColorSupport.setStateName(OrderUtil.getOrderState(myOrder));
        myMiddlePanel.setBackground(myStateColorSupport.getBackground());
        myStateNameLabel.setBackground(myStateColorSupport.getBackground());
        myStateNameLabel.setForeground(myStateColorSupport.getForeground());
        myOrderRefLabel.setBackground(myStateColorSupport.getBackground());
        myOrderRefLabel.setForeground(myStateColorSupport.getForeground());

        // The panel and each row are laid out separately so label sizes changed by the new text
        // take effect in every row.
        layout();
        myTopPanel.layout();
        myMiddlePanel.layout();
        myBottomPanel.layout();
    }

    public Object getModelData()
    {
        return myOrder;
    }

    /**
     * The shop is ignored, and data must be an IOrder or null, since anything else fails the cast.
     */
    public void setModelData(IShop shop, Object data)
    {
        setOrder((IOrder) data);
    }

    public void setOrder(IOrder order)
    {
        myOrder = order;
        // For example, setOrder(null) clears the card and stops blinking, while any order refills
        // it from that order.
        setContentVisible(!(myOrder == null));
    }

    public boolean getSelected()
    {
        return mySelected;
    }

    public void setSelected(boolean selected)
    {
        // Relayout and redraw make the changed border colour visible at once.
        mySelected = selected;
        layout();
        redraw();
    }

    public void setActivationListener(ActivationListener activationListener)
    {
        myActivationListener = activationListener;
        // make sure it is never null
        if (myActivationListener == null)
        {
            myActivationListener = ActivationListener.NULL;
        }
    }

    public void setSelectionListener(SelectionListener selectionListener)
    {
        // Null is replaced by the NULL listener for the same reason as in setActivationListener.
        mySelectionListener = selectionListener == null ? SelectionListener.NULL : selectionListener;
    }

    public void setLocationAndSize(Point location, Point size)
    {
        setLocation(location);
        setSize(size);
    }

    protected ContentLayoutCreator getContentLayoutCreator()
    {
        return new RoundedPanel.HorizontalLayoutCreator();
    }

    protected int getBackgroundInheritance()
    {
        return SWT.INHERIT_FORCE;
    }

    /**
     * Phase on paints the band and its two labels with the common background and the blinking
     * foreground; phase off restores the state colours. Because the blinking background uses the
     * same colour key as the card background, the band blends into the card on every other phase.
     */
    public void setBlinkPhase(boolean blinkPhase)
    {
        myBlinkPhase = blinkPhase;
        myMiddlePanel
            .setBackground(myBlinkPhase
                ? getBlinkingBackground()
                : myStateColorSupport.getBackground());
        myStateNameLabel
            .setBackground(myBlinkPhase
                ? getBlinkingBackground()
                : myStateColorSupport.getBackground());
        myStateNameLabel
            .setForeground(myBlinkPhase
                ? getBlinkingForeground()
                : myStateColorSupport.getForeground());
        myOrderRefLabel
            .setBackground(myBlinkPhase
                ? getBlinkingBackground()
                : myStateColorSupport.getBackground());
        myOrderRefLabel
            .setForeground(myBlinkPhase
                ? getBlinkingForeground()
                : myStateColorSupport.getForeground());
    }

    public Control asControl()
    {
        return this;
    }

    private Color getBlinkingBackground()
    {
        return myConfig.getColors().get("common.background");
    }

    private Color getBlinkingForeground()
    {
        return myConfig.getColors().get("order.overview.blinking.foreground");
    }

    protected int getOuterMarginWidth()
    {
        return 3;
    }

    /**
     * Final, and sends the current order from getModelData, which may be null, to the activation
     * listener.
     */
    protected final void broadcastActivationPerformed()
    {
        myActivationListener.activationPerformed(getModelData());
    }
}
