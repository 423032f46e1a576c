/*
 * Builds an editable row with one column editor per column definition and sends mouse and keyboard
 * input to a shared RowEditorBehaviorWithModel. The behavior picks which column is current and
 * calls back through enterEditor and leaveEditor. Each ColumnEditor uses a StackLayout to switch
 * between a drawn label and a text editor. In viewer mode there is no StackLayout, and the text
 * editor is left out of the grid. While a sibling row is selected, the row and every column draw
 * dotted field separators, lined up on the outer composite's top edge.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.RowEditorListener;
import com.norlelix.ui.atom.ManualDrawnLabel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.tooltip.ToolTipProvider;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.ListenersSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class RowEditorBase extends RowEditor implements IFieldSeparatorsPainter {








	/**
	 * The line draws 1 pixel, then skips DASH_SPACE_LENGTH pixels. drawFieldSeparator also uses
	 * the gap length to run each line past its height.
	 */
	private static final int DASH_LENGTH = 1;


	private static final int DASH_SPACE_LENGTH = 2;



	private Composite myEditorsPanel;

	/**
	 * Keyed by column name, in creation order, so separator offsets and the nearest-editor search
	 * walk the columns from left to right. None of these fields set in fillContentPanel has an
	 * initializer, because an initializer would run after the superclass constructor and wipe the
	 * value.
	 */
	private LinkedHashMap<String, ColumnEditor> myEditors;

	/**
	 * The most recently created column; only its right edge gets a closing separator.
	 */
	private ColumnEditor myLastEditor;

	private ColumnsRowAdaptor myColumnsRowAdaptor;
	/**
	 * Turns all separator painting on or off, both on the row and inside each column.
	 */
	private boolean myIsSiblingSelected = false;

	private final Composite myOuterComposite;
	private boolean myIsViewer;
	

	private final RowEditorBehaviorWithModel myBehavior;


	/**
	 * Returns null when the behavior finds no editor, as happens when the row has no columns.
	 */
	public String getNearestColumnName(Event event)
	{
		IColumnEditor nearestEditor = myBehavior.getNearestEditor(event);
		return nearestEditor == null ? null : nearestEditor.getDefinition().getName();
	}


	public RowEditorBase(final Composite parent, AmsterdamConfig config,
			RowFoldAdaptor foldAdaptor, RowImageAdaptor imageAdaptor, RowDefinition rowDefinition,
			RowLayoutProvider rowLayoutProvider, Composite outerComposite, boolean isViewer, boolean readOnly)
	{
		// myEditors is read just below, so fillContentPanel must already have filled it during
		// this super call.
		super(parent, config, foldAdaptor, imageAdaptor, rowDefinition, rowLayoutProvider, isViewer, readOnly);


		myOuterComposite = outerComposite;
		myBehavior = new 
	RowEditorBehaviorWithModel(readOnly) {

			@Override
			protected RowEditorListener getRowEditorListener()
			{
				return RowEditorBase.this.getRowEditorListener();
			}

			@Override protected IColumnEditor getNearestEditor(Event event)
			{
				
				// Converts the event point from the control that got the event into myEditorsPanel
				// coordinates, so the point can be compared with editor bounds.
				Point actionPoint = Display.getCurrent().
						map((Control)event.widget, myEditorsPanel, event.x, event.y);
				// This starting value is never compared, because the first editor is always taken.
				// The strict less-than keeps the earlier column on ties; for example, distances 0
				// and 0 pick the first.
				int minDistance = 0;
				ColumnEditor nearestEditor = null;
				
				for(ColumnEditor editor: myEditors.values())
				{
					int currentDistance = editor.getDistanceTo(actionPoint);
					if(nearestEditor == null || currentDistance < minDistance)
					{
						nearestEditor = editor;
						minDistance = currentDistance;
					}
				}
				
				return nearestEditor;
			}

			@Override
			protected void enterEditor(IColumnEditor columnEditor, boolean setCaretAtBegin)
			{
				// The behavior may pass null when no column is current, so entering or leaving
				// nothing does nothing.
				if(columnEditor != null)
				((ColumnEditor)columnEditor).setEditing(true, true, setCaretAtBegin);
			}

			@Override
			protected void leaveEditor(IColumnEditor columnEditor)
			{
				if(columnEditor != null)
				((ColumnEditor)columnEditor).setEditing(false, true, false);
			}
			
		};
		for(ColumnEditor editor: myEditors.values())
			myBehavior.addColumnEditor(editor);

		

		ListenersSupport.addListenerForHierarchy(this, SWT.MouseDoubleClick,
		new Listener() {			
			@Override
			public void handleEvent(Event event)
			{
				// only plain left-button double clicks without Alt, Shift or Ctrl
				if(event.button != 1 || ((event.stateMask & (SWT.ALT | SWT.SHIFT | SWT.CTRL)) != 0))
					return;

				
				
				// Double clicks do nothing while locked or already editing. A viewer passes them
				// to the listener with a new PerformCheck instead of starting an edit.
				if(!isLockedOrEditing())
				{
					if(myIsViewer)
						getRowEditorListener().mouseDoubleClick(new PerformCheck());
					else
						
						myBehavior.startEditing(event);
				}
			}
		}, createMouseBehaviorControlChecker());
		
		

		
		// Registered on the parent's hierarchy, not only this row, so a left press anywhere there
		// lets the behavior pick the current editor from the event.
		ListenersSupport.addListenerForHierarchy(parent, SWT.MouseDown, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				if(event.button != 1)
					return;

				myBehavior.setCurrentEditor(event);
			}
		}, createMouseBehaviorControlChecker());
		
		

		

		
		
		// Starts the superclass and the behavior with no model, in the same order that setModel
		// always uses.
		setModel(null);
		

		addListener(SWT.Paint, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// Paints across the row's whole height without clipping, using row coordinates
				// directly.
				paintFieldSeparators(event.gc, 0, RowEditorBase.this.getSize().y, RowEditorBase.this, false);
			}
		});
	}


	@Override
	protected void fillContentPanel(Composite parent, Object contentData) {
		// contentData must be a non-null Boolean; anything else fails on the cast or the unboxing.
		myIsViewer = (Boolean) contentData;
		myEditorsPanel = parent;
		createColumnEditors(parent);
	}

	@Override
	protected IImageEditor createImageEditorControl(Composite parent)
	{
		return myIsViewer ? new ImageSmallViewer(parent, getConfig()) :
			super.createImageEditorControl(parent);
	}
	



	/**
	 * Returns the left x of each column in row coordinates, plus the last pixel column of the last
	 * editor, so n columns give n+1 offsets. For example, columns at x=0 with width 50 and x=50
	 * with width 60 give 0, 50 and 109.
	 */
	private Iterable<Integer> getFieldSeparatorOffsets() {
		
		ArrayList<Integer> result = new ArrayList<>();
    	for(ColumnEditor editor: myEditors.values())
    		result.add(Display.getCurrent().map(editor, this, 0, 0).x);
    	result.add(Display.getCurrent().map(myLastEditor, this, myLastEditor.getSize().x - 1, 0).x);
		return result;
	}


	@Override
	public void paintFieldSeparators(GC gc, int y, int height, Control paintOn, boolean clip) {
		if(myIsSiblingSelected)
		{
	    	int yOffset = getYOffset(paintOn);

	    	for(Integer offset: getFieldSeparatorOffsets())
	    	{
	    		// Offsets are in row coordinates, so they are mapped only when painting on some
	    		// other control.
	    		int x = paintOn == this ? offset : Display.getCurrent().map(this, paintOn, offset, 0).x;
	    		drawFieldSeparator(gc, x, y, height, yOffset, clip);
	    	}
		}
	}


	private int getYOffset(Control paintOn) {
		// The result is the negated y of paintOn within the outer composite, so every control
		// starts its dashes from the same point. For example, a control 20 pixels below the top
		// gets -20.
		return paintOn == myOuterComposite ? 0 : -Display.getCurrent().map(paintOn, myOuterComposite, 0, 0).y;
	}


	public void drawFieldSeparator(GC gc, int x, int y, int height, int yOffset, boolean clip) {
		gc.setForeground(getConfig().getColors().get("product.roweditor.fields-separator"));
		
		gc.setLineDash(new int[] {DASH_LENGTH, DASH_SPACE_LENGTH});
		if(clip) gc.setClipping(new Rectangle(x, y, 1, height));
		// The -1 and +1 cancel out, so the line ends DASH_SPACE_LENGTH below y+height. For
		// example, y=0 and height 30 end at 32. With clip on, only a 1-pixel column from y to
		// y+height shows.
		gc.drawLine(x, yOffset, x, y + height - 1 + 1 + DASH_SPACE_LENGTH);
		if(clip) gc.setClipping((Rectangle)null);
		// Puts the GC back to solid lines so later drawing is not dashed; the foreground color
		// stays changed.
		gc.setLineStyle(SWT.LINE_SOLID);
	}


	


	

	@Override
	public void setLocked(boolean locked) {
		// Locking during an edit is refused with a RuntimeException instead of being ignored.
		if(locked && isEditing())
			throw new RuntimeException("RowEditorBase: Can't lock while is editing");
		super.setLocked(locked);
	}


	@Override
	public boolean startEditing(String columnName, Event event)
	{
		return myBehavior.startEditing(columnName, event);
	}


	/**
	 * Lays out each editor first so computeSize reflects its current label text. Columns whose
	 * definitions are equal share one entry.
	 */
	public HashMap<ColumnDefinition,Integer> getPreferredColumnsWidths() {
		HashMap<ColumnDefinition,Integer> result = new HashMap<>();
		for(ColumnEditor editor: myEditors.values())
		{
			editor.layout();
			result.put(editor.getDefinition(), editor.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		}
		return result;
	}


	@Override
	public boolean startColumnEditing(String columnName, String columnValue, boolean force)
	{
		return myBehavior.startColumnEditing(columnName, columnValue, force);
	}

	@Override
	public boolean isEditing()
	{
		return myBehavior.isEditing();
	}

	@Override
	public void finishEditing(boolean force)
	{
		// Hands the behavior the negation of force.
		myBehavior.finishEditing(!force);
	}


	private void createColumnEditors(Composite parent)
	{
		myEditors = new LinkedHashMap<>();

		// Each control the adaptor creates is stored under its column name and becomes
		// myLastEditor. A duplicate name replaces the earlier map entry, but that earlier control
		// remains.
		myColumnsRowAdaptor = new ColumnsRowAdaptor<ColumnEditor>(parent)
		{
			@Override
			protected ColumnEditor innerCreateColumnControl(ColumnDefinition columnDef)
			{
				ColumnEditor editor = new ColumnEditor(asComposite(), columnDef);
				myEditors.put(columnDef.getName(), editor);
				myLastEditor = editor;
				return editor;
			}
		};


		// Without a row layout, the columns are created right away and share the width through a
		// horizontal FillLayout. Otherwise column creation is left to the row layout that gets the
		// adaptor.
		if(getRowLayout() == null)
		{
			myColumnsRowAdaptor.asComposite().setLayout(new FillLayout(SWT.HORIZONTAL));
			for(ColumnDefinition columnDef: getRowDefinition().getColumnDefs())
				myColumnsRowAdaptor.createColumnControl(columnDef);
		}
		else
			getRowLayout().addRow(myColumnsRowAdaptor);
	}




	@Override
	public void dispose()
	{
		// Unregisters from the shared row layout before the controls are disposed.
		if(getRowLayout() != null)
			getRowLayout().removeRow(myColumnsRowAdaptor);
		super.dispose();
	}


	@Override
	public void setModel(Object model)
	{
		super.setModel(model);
		myBehavior.setModel(model);
	}


	@Override
	protected boolean onKeyPressed(KeyEvent event)
	{
		return myBehavior.onKeyPressed(event);
	}


	@Override
	public void setSiblingSelected(boolean isSiblingSelected) {
		// Skips the redraw when the state has not changed.
		if(isSiblingSelected == myIsSiblingSelected)
			return;
		myIsSiblingSelected = isSiblingSelected;

	    myEditorsPanel.redraw();
	}


	public void updateColumnView(String columnName) {
		// The name must be one created for this row; an unknown name finds no editor and fails.
		myEditors.get(columnName).updateView();
	}
	
	

	
	/**
	 * One column: a label panel for display and a text editor for input, with a verify state that
	 * stays set until cleared.
	 */
	private class ColumnEditor extends Composite implements IColumnEditor
	{








		private static final int VERIFY_STATE_OK = 0;

		private static final int VERIFY_STATE_NULL_ERROR = 1;

		private static final int VERIFY_STATE_VALUE_ERROR = 2;

		private static final int MARGIN_WIDTH = 2;

		private static final int MARGIN_HEIGHT = 0;

		private Composite myLabelPanel;

		private ManualDrawnLabel myLabel;

		private StackLayout myLayout;

		private final ColumnDefinition myDefinition;
		private boolean myIsEditing = false;

		/**
		 * Once set to an error, this stays until clearVerifyState runs, which happens on a handled
		 * key, on setValue while editing, or on endEditing.
		 */
		private int myVerifyState = VERIFY_STATE_OK;

		private String myValue = "";

		private TextEditor myTextEditor;

		private TextEditorToolTipRequestorLabel myToolTipRequestor;




		

		public ColumnEditor(Composite parent, ColumnDefinition definition)
		{
			super(parent, SWT.NONE);

			myDefinition = definition;

			
			// In viewer mode the ColumnEditor itself serves as the label panel, with a GridLayout
			// in place of the StackLayout.
			if(!myIsViewer)
			{
				myLabelPanel = new Composite(this, SWT.NONE);
				myLayout = new StackLayout();
				this.setLayout(myLayout);
			}

			
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = MARGIN_WIDTH;
			gridLayout.marginHeight = MARGIN_HEIGHT;
			getLabelPanel().setLayout(gridLayout);


			getLabelPanel().addListener(SWT.Paint,
			new Listener()
			{
				@Override public void handleEvent(Event event)
				{
					paintFieldSeparators(event, getLabelPanel());
				}
			});
			

			
			myLabel = new ManualDrawnLabel(getLabelPanel());
			myLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

			applyAppearance(getColumnName(), myLabel);

			TextEditorModel model = new TextEditorModel() {
				
				@Override
				public Composite getInnerComposite() {
					return ColumnEditor.this;
				}
				
				@Override
				public Composite getOuterComposite() {
					return myOuterComposite;
				}
				
				@Override
				public void notifyOnEditStarted() {
					getRowEditorListener().fieldEditStarted(myDefinition.getName(), myDefinition, getValue());
				}
				
				@Override
				public void notifyOnBeforeLeft(PerformCheck check) {
					myBehavior.beforeColumnLeft(check);
				}
				
				@Override
				public void notifyOnEntered() {
					myBehavior.columnEntered(ColumnEditor.this);
				}
				
				@Override
				public void applyViewAppearance(ManualDrawnLabel label) {
					applyAppearance(myDefinition.getName(), label);
				}
				
				@Override
				public AmsterdamConfig getConfig() {
					return RowEditorBase.this.getConfig();
				}
				
				@Override
				public String decodePlainText(String text) {
					// Columns marked plainTextAsHtml store HTML-escaped text and edit it
					// unescaped; the other columns pass text through unchanged.
					return myDefinition.plainTextAsHtml() ? Escaper.getInstance().decodeHtml(text) : text;
				}
				
				@Override
				public String encodePlainText(String text) {
					return myDefinition.plainTextAsHtml() ? Escaper.getInstance().encodeHtml(text) : text;
				}
			};

			// The column type chooses the editor: price, description, or a plain text editor for
			// all other types.
			if(definition.getType() == ColumnEditorType.PRICE)
				myTextEditor = new PriceEditor(model);
			else if(definition.getType() == ColumnEditorType.DESCRIPTION)
				myTextEditor = new DescriptionEditor(model);
			else
				myTextEditor = new InnerSimpleTextEditor(model);


			if(myIsViewer)
			{
				GridData gridData = new GridData();
				// In viewer mode the text editor shares the grid with the label, so it is excluded
				// from layout and never takes space.
				gridData.exclude = true;
				myTextEditor.asControl().setLayoutData(gridData);
			}


			myTextEditor.asControl().addListener(SWT.Paint,
			new Listener()
			{
				@Override public void handleEvent(Event event)
				{
					paintFieldSeparators(event, myTextEditor.asControl());
				}
			});
			
			myToolTipRequestor = new TextEditorToolTipRequestorLabel(myLabel);
			ToolTipProvider.getInstance().addRequestor(myToolTipRequestor);


			// Columns start out showing the label, not the editor.
			if(!myIsViewer)
				myLayout.topControl = myLabelPanel;
		}




		private Composite getLabelPanel()
		{
			return myIsViewer ? this : myLabelPanel;
		}


		/**
		 * Each column draws its own left separator. The last column also draws one at width-1; for
		 * example, x=79 for a width of 80.
		 */
		private void paintFieldSeparators(Event event, Control paintOn) {
			if(myIsSiblingSelected)
			{
				int yOffset = getYOffset(paintOn);

				drawFieldSeparator(event.gc, 0, 0, paintOn.getSize().y, yOffset, false);

				if(myLastEditor == ColumnEditor.this)
					drawFieldSeparator(event.gc, paintOn.getSize().x - 1, 0, paintOn.getSize().y, yOffset, false);
	    }
		}


		@Override
		public Set<TextEditorKeyActions> onKeyPressed(KeyEvent event) {
			Set<TextEditorKeyActions> allowedActions = myTextEditor.getAllowedKeyActions(event);
			// A null set means the editor does not handle this key, so the verify state stays as
			// it is.
			if(allowedActions == null)



				return null;



			// Typing after a failed check brings back the normal color and removes the null-error
			// message text.
			clearVerifyState();

			return allowedActions;

		}


		@Override
		public Control asControl()
		{
			return this;
		}




		



		private void applyAppearance(String columnName, ManualDrawnLabel label)
		{
			getRowDefinition().getColumnAppearance(columnName)
			.apply(label, getConfig());
		}


		private void clearVerifyState()
		{
			if(myVerifyState != VERIFY_STATE_OK)
			{
				// The old state is copied before the reset because only a null error put message
				// text into the editor, and that text must then be cleared.
				int verifyState = myVerifyState;
				myVerifyState = VERIFY_STATE_OK;
				myTextEditor.setVerifyForeground(null);
				if(verifyState == VERIFY_STATE_NULL_ERROR)
					myTextEditor.setText("");
			}
		}

		




		





		@Override
		public Event createEditSameColumnEvent(boolean forward)
		{
			Event result = new Event();
			// The event points at the label's center. Mapping it in getNearestEditor then lands
			// inside this column at distance 0, so the same column is picked.
			result.data = new EditSameColumnEventData(getRowDefinition(), !forward);
			result.widget = myLabel;
			Point labelCenter = Geometry.divide(myLabel.getSize(), 2);
			result.x = labelCenter.x;
			result.y = labelCenter.y;
			return result;
		}


		


		public String getColumnName()
		{
			return myDefinition.getName();
		}


		public String getCaption() 
		{
			return myDefinition.getCaption();
		}


		@Override
		public ColumnDefinition getDefinition() 
		{
			return myDefinition;
		}


		@Override
		public void setValue(String value)
		{
			// A null value is stored as an empty string.
			innerSetValue(value == null ? "" : value);

			getLabelPanel().layout();
			// While editing, any pending change is reported before the new value replaces the
			// text. fieldEditFinished therefore still gets the old typed text, because
			// innerSetValue changes only myValue and the label.
			if(myIsEditing)
			{
				clearVerifyState();
				notifyFieldEditFinished();
				
				myTextEditor.setText(getValue());
				myTextEditor.selectAll(false);
			}
			else
			{
				
				myTextEditor.setEstimationText(getValue());
			}
		}


		private void innerSetValue(String value)
		{
			myValue = value;
			updateViewText();
		}


		public void updateView()
		{
			updateViewText();
			getLabelPanel().layout();
		}


		private void updateViewText()
		{
			// The label and tooltip both show the definition's post-processed view of the stored
			// value, for the current model.
			myLabel.setText(myDefinition.postProcessViewText(getModel(), myTextEditor.getViewText(myValue)));
			myToolTipRequestor.setText(myDefinition.postProcessViewText
			(getModel(), myTextEditor.getToolTipText(myValue)));
		}


		private void notifyFieldEditFinished()
		{
			if(myTextEditor.isChanged())
			{
				getRowEditorListener().fieldEditFinished(myTextEditor.getText());

				// Clearing the flag stops the same change from being reported twice.
				myTextEditor.clearChanged();
			}
		}


		@Override
		public String getValue()
		{
			return myValue;
		}


		private void beginEditing(boolean setCaretAtBegin)
		{
			// Loads the stored value, shows the editor, then selects all unless the value is
			// empty. Clearing the changed flag last means loading the text does not count as a
			// user change.
			myTextEditor.setText(getValue());
			myLayout.topControl = myTextEditor.asControl();
			layout();
			myTextEditor.activate();
			if(!getValue().equals(""))
				myTextEditor.selectAll(setCaretAtBegin);
			myTextEditor.clearChanged();
		}


		private void endEditing()
		{
			// This must come first: after a null error the editor holds the error message, and
			// clearing it empties the text so the message is never stored as the value.
			clearVerifyState();
			innerSetValue(myTextEditor.getText());
			notifyFieldEditFinished();
			myTextEditor.deactivate();

			myLabelPanel.layout();
			myLayout.topControl = myLabelPanel;
			layout();
		}


		@Override
		public void setEditing(boolean editing, boolean activate, boolean setCaretAtBegin) 
		{
			// Only a real change of state runs beginEditing or endEditing, so repeated calls with
			// the same flag do nothing.
			if(editing && !myIsEditing)
				beginEditing(setCaretAtBegin);




			if(!editing && myIsEditing)
				endEditing();
			myIsEditing = editing;
		}


		@Override
		public void verify() throws VerifyException
		{
			// An error that has not been cleared fails at once, without checking again.
			if(myVerifyState != VERIFY_STATE_OK)
				throw new VerifyException();

			int verifyState;
			// While editing, the typed text is checked; otherwise the stored value is checked, and
			// on failure this column is handed to the behavior as the current editor.
			if(myIsEditing)
				verifyState = verifyInternal(myTextEditor.getText());
			else
			{
				verifyState = verifyInternal(getValue());
				if(verifyState != VERIFY_STATE_OK)
				{
					myBehavior.setCurrentEditor(this);
				}
			}

			if(verifyState != VERIFY_STATE_OK)
			{
				myTextEditor.setVerifyForeground(getConfig().getColors().get("common.verify.error"));
				myTextEditor.activate();
				// A null error fills the editor with a message, which clearVerifyState later
				// removes.
				if(verifyState == VERIFY_STATE_NULL_ERROR)
				myTextEditor.setText(Messages.getString("RowEditorBase.verify_null_error"));
				myVerifyState = verifyState;
				throw new VerifyException();
			}
			myVerifyState = verifyState;
		}


		private int verifyInternal(String value)
		{
			// An empty value passes only for nullable columns; any other value goes to the
			// editor's own check.
			return ("".equals(value)) ? (
					myDefinition.isNullable() ? VERIFY_STATE_OK : VERIFY_STATE_NULL_ERROR) :
						myTextEditor.verify(value) ? VERIFY_STATE_OK : VERIFY_STATE_VALUE_ERROR;
		}


		@Override
		public boolean isEmpty() 
		{
			// While editing, a null error still counts as empty, even though the editor then shows
			// the message text.
			return myIsEditing ? myVerifyState == VERIFY_STATE_NULL_ERROR || "".equals(myTextEditor.getText()) : "".equals(myValue);
		}


		@Override public boolean isEditorActive() {
			return false;
		}


		@Override
		public void activateEditor(boolean setCaretAtBegin)
		{
		}


		

	
		@Override
		public int getDistanceTo(Point point)
		{
			int distance = Geometry.getDistanceFrom(getBounds(), point);
			// Geometry.getDistanceFrom is negative outside the bounds. Outside points therefore
			// score their distance as a positive number, and every other point scores 0.
			return distance < 0 ? -distance : 0;
		}
	}
}
