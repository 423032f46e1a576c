/*
 * Paints the background image behind the order details panel: a rounded frame around the details
 * and, when the overview reports a selected card position, a tab that joins that card to the
 * frame, both with a drop shadow. handleEvent(null) asks for the image again whenever the
 * overview's selected position or empty state changes, and the details control also supplies
 * events. Drawing goes shadow, then border, then background inset by one pixel, so each shape
 * keeps a one-pixel outline in the border color.
 */
package com.norlelix.ui.order;

import com.norlelix.ui.NavigationPanelAdapter;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.util.DrawnBackgroundSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

 /**
  * Декоратор, рисующий рамку.
  */
class SelectedOrderDecorator extends DrawnBackgroundSupport implements IOrdersUIAppearance.OrdersUIAppearanceConstants,
        AmsterdamColors.CommonConfig {

    public SelectedOrderDecorator(Composite sizeablePanel, IOrderDetailsPanel details,
             OverviewList overview, IOrdersUIAppearance appearance) {
        super(sizeablePanel, false);
        myAppearance = appearance;
        myOverview = overview;
        myDetails = details;
        
        addEventSupplier(myDetails.asControl());
        
        myOverview.addListener(new NavigationPanelAdapter() {
            public void positionChanged(Rectangle position) {
                // A null position leaves the tab out on the next repaint.
                mySelectedOrderPosition = position;
                handleEvent(null);
            }
            public void emptyStateChanged() {
                handleEvent(null);
            }
        });
    }

    private Rectangle mySelectedOrderPosition = null;
    private final IOrderDetailsPanel myDetails;
    private final OverviewList myOverview;
    private final IOrdersUIAppearance myAppearance;

    protected Image createBackgroundImage(Display display, int imageWidth, int imageHeight) {
        Image result = new Image(display, imageWidth, imageHeight);
        
        // An empty overview gets the blank image without any drawing.
        if (myOverview.isEmpty())
            return result;
        boolean isOverviewVisible = mySelectedOrderPosition != null;
        
        GC gc = new GC(result);
        gc.setAntialias(SWT.ON);
        
        Control detailsUI = myDetails.asControl();
        // -1 из-за того, что позиция окна деталей - выше на 1 контура, чем тоже самое окно деталей без контура.
        int detailsX = 30;
        int detailsY = detailsUI.getLocation().y - 6 - 1;
        // A host 500 wide gives a frame 440 wide, from x 30 to 470. Details at y 100 and 200 high
        // give a frame starting at y 93 and 214 high.
        int detailsWidth = getHost().getSize().x - 60;
        int detailsHeight = detailsUI.getSize().y + 6 + 6 + 2; 

        int overviewX = isOverviewVisible ? myAppearance.getOverviewMarginWidth() + mySelectedOrderPosition.x : 0;
        int overviewY = isOverviewVisible ? myAppearance.getOverviewMarginTop() - 11 : 0;
        int overviewWidth = isOverviewVisible ? mySelectedOrderPosition.width : 0;
        // The tab height is the vertical distance from the overview's top to the details' top plus
        // 21, so the tab overlaps the top of the frame.
        int overviewHeight = isOverviewVisible ? 
                detailsUI.getLocation().y - myOverview.getLocation().y +11 + 10: 0; 
        
        gc.setBackground(getColor("common.shadow"));
        // Each shadow is the same shape shifted 5 right and 5 down; it is drawn first so the
        // border covers all of it but that offset.
        gc.fillRoundRectangle(detailsX + 5, detailsY + 5, detailsWidth, detailsHeight, 10, 10);
        if (isOverviewVisible)
            gc.fillRoundRectangle(overviewX + 5, overviewY + 5, overviewWidth, overviewHeight, 10, 10);

        gc.setBackground(getColor("common.border"));
        gc.fillRoundRectangle(detailsX, detailsY, detailsWidth, detailsHeight, 10, 10);
        if (isOverviewVisible)
            gc.fillRoundRectangle(overviewX, overviewY, overviewWidth, overviewHeight, 10, 10);
        
        gc.setBackground(getColor("common.background"));
        gc.fillRoundRectangle(detailsX + 1, detailsY + 1, detailsWidth - 2, detailsHeight - 2, 10, 10);
        // затирание скругленного угла верхней ZOOMED-карточки
        if (isOverviewVisible) {
            // The tab's interior is filled after the frame's, which paints over the frame border
            // where the two overlap and joins the shapes.
            gc.fillRoundRectangle(overviewX + 1, overviewY + 1, overviewWidth - 2, overviewHeight - 2, 10, 10);
            
            // Для отображения дополнительной линии над списком заявок и с нужной заливкой
            // (та, которая для невыбранных заявок)
            
            gc.setBackground(getColor("common.border"));
            // The border strip covers rows marginTop-9 to marginTop+11 and the background
            // rectangle starts at marginTop-1. What remains is an 8-pixel band of border color
            // with rounded top corners above the list.
            gc.fillRoundRectangle(overviewX + 2, overviewY + 2, overviewWidth-4, 21, 10, 10);
            gc.setBackground(getColor("common.background"));
            gc.fillRectangle(overviewX + 1, myAppearance.getOverviewMarginTop() - 1, overviewWidth-2, 21);
            
        }
        
        // The GC holds a native resource and is disposed before the image is returned.
        gc.dispose();
        return result;
    }

    private Color getColor(String symbolicName) {
        return myAppearance.getConfig().getColors().get(symbolicName);
    }
}
