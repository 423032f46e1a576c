/*
 * Positions two overlay controls during a drag of order panels. The first is an OrderOverviewPanel
 * showing the dragged order, and the second marks the insertion point using bounds from
 * ZoomedOutOrders.LayoutWithHighlighting. Bounds are mapped from the source control's parent to
 * display coordinates, then into the overlay's own parent. A null overlay makes its related
 * methods return at once.
 */
package com.norlelix.ui.order;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DragDropFeedback
{
	private final OrderOverviewPanel myFeedback;
	private final ZoomedOutOrders.LayoutWithHighlighting myPanelLayout;
	private final Control myInsertionPointControl;

	public DragDropFeedback(OrderOverviewPanel feedbackControl, Control insertionPointControl,
			ZoomedOutOrders.LayoutWithHighlighting layouter)
	{
		myFeedback = feedbackControl;
		myInsertionPointControl = insertionPointControl;
		myPanelLayout = layouter;
	}

	public void showFeedback(IOrderPanel panel)
	{
		if (myFeedback == null)
			return;
		// A null panel, or a panel with no order, clears the shown order and hides the feedback.
		myFeedback.setOrder(panel == null ? null : panel.getOrder());
		myFeedback.setVisible(panel != null && panel.getOrder() != null);
		if (panel != null)
		{
			Rectangle bounds = panel.asControl().getBounds();
			Composite feedbackCoordinateSystem = myFeedback.getParent();
			Point globalPanelTopLeft = panel.asControl().getParent().toDisplay(bounds.x, bounds.y);
			Point localPanelTopLeft = feedbackCoordinateSystem.toControl(globalPanelTopLeft);
			myFeedback.setBounds(localPanelTopLeft.x, localPanelTopLeft.y, bounds.width, bounds.height);
			// moveAbove(null) puts the feedback on top of its siblings, and with no panel
			// moveBelow(null) sends it to the bottom.
			myFeedback.moveAbove(null);
		}
		else
		{
			myFeedback.moveBelow(null);
		}
		myFeedback.redraw();
	}

	public void moveFeedbackToCursor(int globalX, int globalY)
	{
		if (myFeedback == null)
			return;
		// The feedback's top-left is set 5 px right of and below the cursor; a cursor at display
		// (100,200) over a parent at (40,60) gives (65,145).
		Point point = myFeedback.getParent().toControl(globalX, globalY);
		point.x += 5;
		point.y += 5;

		myFeedback.setLocation(point);
		myFeedback.redraw();
		// update paints the parent's pending damage immediately, so the overlay keeps up with the
		// cursor.
		myFeedback.getParent().update();
	}

	public void highlightInsertionPoint(OrderDragDropDestination destination)
	{
		if (myInsertionPointControl == null || myPanelLayout == null)
			return;
		Rectangle bounds = myPanelLayout.findDestinationHighlightBounds(destination);
		// Null bounds from the layout mean there is no insertion point, and the marker is hidden.
		myInsertionPointControl.setVisible(bounds != null);
		if (bounds != null)
		{
			Composite highlightCoordinateSystem = myInsertionPointControl.getParent();
			Point globalTopLeft = destination.getAnchor().asControl().getParent().toDisplay(bounds.x, bounds.y);
			Point localTopLeft = highlightCoordinateSystem.toControl(globalTopLeft);
			myInsertionPointControl.setBounds(localTopLeft.x, localTopLeft.y, bounds.width, bounds.height);
			// The marker is first raised to the top and then placed just below the feedback, so it
			// covers the panels but never the dragged order.
			myInsertionPointControl.moveAbove(null);
			myInsertionPointControl.moveBelow(myFeedback);
		}
		else
		{
			myInsertionPointControl.moveBelow(null);
		}
		myInsertionPointControl.redraw();
		myInsertionPointControl.getParent().update();
	}
}
