/*
 * Lays out the filter selector on the left and an emergency-mode label on the right in a
 * two-column grid. setInput changes which shop is watched, moving one state listener from the old
 * shop to the new one. The label is visible only while the current shop reports emergency mode. A
 * shop change that arrives after the panel is disposed detaches the listener through
 * setInput(null) instead of touching the label.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.state.ShopListener;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Панель с фильтрами в панели выбора списка
 * 
 */
public class ToolPanel extends Composite implements AmsterdamColors.CommonConfig {

    public ToolPanel(Composite parent, AmsterdamConfig config, FilteredOrders filteredOrders, IOrdersUI root) {
        super(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = MARGIN_WIDTH;
        gridLayout.marginHeight = 0; 
        gridLayout.marginTop = MARGIN_TOP;
        gridLayout.marginRight = MARGIN_RIGHT;
        gridLayout.horizontalSpacing = SPACING; 
        setLayout(gridLayout);
        
        // filteredOrders creates the selector with this panel as parent, so it takes the first
        // grid column.
        myDateSelector = filteredOrders.createFilterSelector(this, config);
        myDateSelector.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        
        myEmergencyLabel = new Label(this, SWT.NONE);
        myEmergencyLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, true));
        myEmergencyLabel.setFont(config.getFonts().getBold("amsterdam.fonts.smallText"));
        myEmergencyLabel.setForeground(config.getColors().get("common.text.error"));
        myEmergencyLabel.setText(Messages.getString("ToolPanel.emergency_label")); //$NON-NLS-1$
        // No shop is set yet, so this hides the label until setInput supplies one.
        updateEmergencyLabel();
        
        myShopListener = new ShopListener() {
            public void onChange(IShop resource) {
                if (isDisposed())
                    setInput(null);
                else
                    updateEmergencyLabel();
            }
        };
    }
    
    /**
     * Дает селектор фильтров.
     */
    public DateSelector getDateSelector() {
        return myDateSelector;
    }
    
    /**
     * Устанавливает текущий список. 
     */
    public void setInput(IShop shop) {
        // The old shop is detached before the disposal check, so a disposed panel still stops
        // listening.
        if (myShop != null)
            myShop.removeResourceStateListener(myShopListener);
        myShop = shop;
        
        if (isDisposed())
            return;
        
        updateEmergencyLabel(); 
        // The listener is added only for a live panel, and only after the label reflects the new
        // shop.
        if (myShop != null)
            myShop.addResourceStateListener(myShopListener);
    }
    
    private void updateEmergencyLabel() {
        myEmergencyLabel.setVisible(myShop != null && myShop.isEmergencyMode());
    }
    
    /** Ширина отступа по горизонтали. */
    private static final int MARGIN_WIDTH = 6;
    
    /** Ширина отступа сверху. */
    private static final int MARGIN_TOP = 4;
    
    /** Расстояние между элементами */
    private static final int SPACING = 20;
    
    /** Ширина отступа справа. */
    private static final int MARGIN_RIGHT = 4;
    
    /** Выборщик даты. */
    private DateSelector myDateSelector;
    
    /** Лейбл аврала. */
    private Label myEmergencyLabel;
    
    /** Текущий shop. */
    private IShop myShop;
    
    /**
     * Created once and reused, so the instance removed from the old shop is the same one that was
     * added to it.
     */
    private final ShopListener myShopListener;
}
