/*
 * Singleton that owns one SWT ToolTip shared by every registered source and places it under the
 * control or table cell beneath the mouse. Registration wraps a ToolTipRequestor in an adaptor, or
 * wraps a table column in a cell tracker. Each wrapper hooks its own mouse listeners in its
 * constructor and calls requestShow and requestHide. myCurrentRequestor records which wrapper owns
 * the visible tooltip, so hide requests from any other wrapper are ignored. The static instance
 * creates a GC from Display.getCurrent(), so the class must be first loaded on a thread that has a
 * Display.
 */
package com.norlelix.ui.atom.tooltip;

import com.norlelix.ui.atom.rowedit.Escaper;
import com.norlelix.ui.util.ListenersSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolTip;

public class ToolTipProvider {
	private static final int MARGIN_WIDTH = 4;
	private ToolTip myToolTip;
	
	private static ToolTipProvider ourInstance = new ToolTipProvider();
	private CommonToolTipRequestor myCurrentRequestor = null;
	/**
	 * Used only to measure table cell text against the cell width.
	 */
	private final GC myGC = new GC(Display.getCurrent());
	
	private ToolTipProvider(){
	}
	
	/**
	 * The adaptor stays reachable through the listeners it registers on the control, so no
	 * reference is kept here.
	 */
	public void addRequestor(ToolTipRequestor toolTipRequestor){
		new ToolTipRequestorAdaptor(toolTipRequestor);
	}
	
	public void addTableColumnRequestor(Table table, int columnIndex){
		new TableColumnRequestor(table, columnIndex);
	}
	
	/**
	 * Empty or null text, or a veto from the requestor's show(), leaves the tooltip untouched. An
	 * existing tooltip is hidden before its message and location change. The location is the
	 * requestor's bounds shifted MARGIN_WIDTH to the right and below the bottom edge, converted to
	 * display coordinates. For example, bounds (0, 0, 80, 20) give the point (4, 24) in the
	 * control's coordinates.
	 */
	private void requestShow(CommonToolTipRequestor requestor) {
		final String requestorText = requestor.getText();
		if(requestorText == null || "".equals(requestorText))return;
		if(!requestor.show())return;
		myCurrentRequestor = requestor;
		if(myToolTip == null || myToolTip.isDisposed())
			myToolTip = new ToolTip(requestor.asControl().getShell(), SWT.NONE);
		else
			myToolTip.setVisible(false);
		myToolTip.setMessage(Escaper.getInstance().encodeTooltip(requestorText));
		Rectangle bounds = requestor.getBounds();
		myToolTip.setLocation(myCurrentRequestor.asControl().toDisplay(
				bounds.x + MARGIN_WIDTH, 
				bounds.y + bounds.height + MARGIN_WIDTH));
		myToolTip.setVisible(true);
	}
	private void requestHide(CommonToolTipRequestor requestor) {
		// Only the requestor that currently owns the tooltip may hide it.
		if(requestor != myCurrentRequestor)return;
		myToolTip.setVisible(false);
		myCurrentRequestor = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		myGC.dispose();
	}
	
	public static ToolTipProvider getInstance(){
		return ourInstance;
	}
	
	private interface CommonToolTipRequestor{
		Control asControl();
		Rectangle getBounds();
		String getText();
		boolean show();
	}
	
	private class ToolTipRequestorAdaptor implements CommonToolTipRequestor {

		private final ToolTipRequestor myRequestor;
		private ShowRequest myShowRequest;

		public ToolTipRequestorAdaptor(ToolTipRequestor requestor) {
			myRequestor = requestor;
			
			Listener enterListener = new Listener(){
				@Override
				public void handleEvent(Event event) {
					// A delay of 0 shows the tooltip at once. Any other value starts a timed
					// ShowRequest.
					switch (myRequestor.getDelay()) {
					case 0:
						requestShow(ToolTipRequestorAdaptor.this);
						break;
					default:
						myShowRequest = new ShowRequest();
					}
				}
			};
			final Listener exitListener = new Listener(){
				@Override
				public void handleEvent(Event event) {
					// Clearing the pending request cancels any timer still running, because the
					// timer checks whether it is still the latest request.
					myShowRequest = null;
					requestHide(ToolTipRequestorAdaptor.this);
				}
			};
			// apply2hierarchy decides whether the enter and exit listeners go on the control's
			// whole hierarchy or only on the control itself.
			if(myRequestor.apply2hierarchy()){
				ListenersSupport.addListenerForHierarchy(myRequestor.asControl(), SWT.MouseEnter, enterListener);
				ListenersSupport.addListenerForHierarchy(myRequestor.asControl(), SWT.MouseExit, exitListener);
			}else{
				myRequestor.asControl().addListener(SWT.MouseEnter, enterListener);
				myRequestor.asControl().addListener(SWT.MouseExit, exitListener);
			}

			// A text change refreshes the tooltip in place, but only while this adaptor owns it
			// and it is visible.
			myRequestor.setListener(new ToolTipRequestorListener() {
				@Override
				public void resetText() {
					if(myCurrentRequestor != ToolTipRequestorAdaptor.this)return;
					if(!myToolTip.isVisible())return;
					requestShow(ToolTipRequestorAdaptor.this);
				}
			});
		}

		@Override
		public Control asControl() {
			return myRequestor.asControl();
		}

		@Override
		public Rectangle getBounds() {
			// The bounds cover the whole control, in the control's own coordinates.
			Point size = asControl().getSize();
			return new Rectangle(0, 0, size.x, size.y);
		}

		@Override
		public String getText() {
			return myRequestor.getText();
		}

		@Override
		public boolean show() {
			return myRequestor.show();
		}
		
		/**
		 * Each mouse enter creates a new ShowRequest, and a timer fires only if its request is
		 * still the latest one. Leaving the control, or entering it again before the delay ends,
		 * discards the earlier timer.
		 */
		private class ShowRequest{

			public ShowRequest() {
				Display.getCurrent().timerExec(myRequestor.getDelay(), new Runnable(){
					
					@Override
					public void run() {
						if(myShowRequest != ShowRequest.this)return;
						requestShow(ToolTipRequestorAdaptor.this);
					}
				});
			}
		}
	}
	
	private class TableColumnRequestor implements CommonToolTipRequestor {

		private final Table myTable;
		private final int myColumnIndex;
		private TableItem myCurrentItem;

		public TableColumnRequestor(Table table, int columnIndex) {
			myTable = table;
			myColumnIndex = columnIndex;
			final Listener insideListener = new Listener(){
				@Override
				public void handleEvent(Event event) {
					onInsideTable(event);
				}
			};
			myTable.addListener(SWT.MouseEnter, insideListener);
			myTable.addListener(SWT.MouseHover, insideListener);
			myTable.addListener(SWT.MouseMove, insideListener);
			myTable.addListener(SWT.MouseExit, new Listener(){
				@Override
				public void handleEvent(Event event) {
					onExitTable();
				}
			});
		}

		private void onInsideTable(Event event) {
			// Scans the items for the cell that contains the pointer. The comparisons are strict,
			// so a point exactly on a cell edge counts as outside.
			for(TableItem item : myTable.getItems()){
				Rectangle bounds = item.getBounds(myColumnIndex);
				if(event.x <= bounds.x || event.x >= bounds.x + bounds.width 
						|| event.y <= bounds.y || event.y >= bounds.y + bounds.height)continue;
				setCurrentItem(item);
				return;
			}
			// The pointer is over no cell of this column, so any tooltip this tracker shows is
			// hidden.
			setCurrentItem(null);
		}
		
		private void onExitTable(){
			setCurrentItem(null);
		}
		
		/**
		 * Moving within the same cell does nothing, which avoids flicker. A new cell hides the old
		 * tooltip and requests one for the new cell.
		 */
		private void setCurrentItem(TableItem item){
			if(myCurrentItem == item)return;
			myCurrentItem = item;
			requestHide(this);
			if(myCurrentItem != null){
				requestShow(this);
			}
		}
		
		@Override
		public String getText() {
			// Valid only while a current item is set, and setCurrentItem calls requestShow only in
			// that case.
			return myCurrentItem.getText(myColumnIndex);
		}

		@Override
		public boolean show() {
			// The tooltip is shown only when the text, measured in the cell's font, is wider than
			// the cell. For example, text 120 px wide in a cell 100 px wide returns true.
			myGC.setFont(myCurrentItem.getFont(myColumnIndex));
			if(myGC.textExtent(getText()).x > myCurrentItem.getBounds(myColumnIndex).width){
				return true;
			}
			return false;
		}

		@Override
		public Control asControl() {
			return myTable;
		}

		@Override
		public Rectangle getBounds() {
			// The cell bounds are relative to the table, which asControl returns for the display
			// conversion.
			return myCurrentItem.getBounds(myColumnIndex);
		}
	}
}
