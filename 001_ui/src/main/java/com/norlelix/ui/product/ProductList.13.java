package com.norlelix.ui.product;

import com.norlelix.model.datatypes.SetItem;
import com.norlelix.ui.DialogUIListener;
import com.norlelix.ui.atom.ManualDrawnCheck;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.StyleButtonPanel;
import com.norlelix.ui.atom.button.ManualDrawnButton;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.RowEditorBase;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.product.attribute.IngredientsAttributeDialog;
import com.norlelix.ui.product.attribute.OptionsAttributeDialog;
import com.norlelix.ui.product.attribute.SetAttributeDialogBase;
import com.norlelix.ui.product.attribute.ToppingsAttributeDialog;
import com.norlelix.ui.product.model.Article;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.ui.product.model.ClassedAttributeDeclarationContainer;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.ItemAttributeSet;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.SetAttributeProcessor;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.OperationList;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.ui.util.ListenersSupport;
import java.io.Serializable;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ProductList extends MultiSizeNavigationPanel implements AmsterdamColors.ProductConfig,
		AmsterdamColors.ProductConfig.RowEditorConfig
{
	private OperationList      myOperationList;

	private interface BranchesPaster {
		Branches paste(Branches pasted, boolean forMainBranchOnly);
		boolean needClipboardClean();
	}	

	private interface BranchesPreparer	{
		void prepare(Branches branches);
	}	

	private interface RowFoldBehavior
	{
		void initialize();
		UnfoldedItemEditor getUniqueCategoryEditor();
		UnfoldedItemEditor getUniqueProductEditor();
		int getCategoryListItemHeight(SelectionState selectionState);
		int getProductListItemHeight(SelectionState selectionState);
		boolean isFoldedViewerOnly();
		IRowEditor chooseUniqueEditor(IRowEditor editor, UnfoldedItemEditor unfoldedItemEditor);
		void beforeStartEdit();
		void onEscPressed();
		void onArrowUpPressed();
		void onArrowDownPressed();
		void onArrowLeftPressed();
		void onArrowRightPressed();
		void onTabPressed();
		boolean beforeMouseDownDispatched(Event event, IRowEditor choosedRowEditor); 
		void setStyleButtonPanel(StyleButtonPanel styleButtonPanel);
		void setRowFolded(boolean rowFolded);
		boolean isRowFolded();
		void onMouseDoubleClick(PerformCheck performCheck);
	}
	
	private interface InputJob
	{
		void onMouseDown(Event event);
		void onMouseUp(boolean ignoreDrag);
		void onShiftDown();
		void onShiftUp();
		void onCtrlDown();
		void onCtrlUp();
		void onDragStarted(Event event);
		void onDragPositionChanged(Event e);
		void onDragFinished();
		boolean isMouseEnabledOverNonBranchSelectable();
		void finish();
	}

	private interface MoveStarter
	{
		void onMouseDown(Event e);
		void updateMoveAvailability();
	}
	
	private interface EditingStarter
	{
		boolean startEditing(IRowEditor ret);
	}
	
	private interface FrameSelectionBehaviorVariant
	{
		void onMouseDown(Event event);
		void onDragStarted(Event event);
		void onMouseUp();
	}

	private interface FramePainter
	{
		void drawFrame(GC gc, Rectangle frame);
	}

	private interface OperationEditColumn extends IInterfaceOperation
	{
		boolean isLastAtRow();
		void setLastAtRow(boolean lastAtRow);
		boolean isActive();
		void setNewValue(String newValue);
	}
	
	private abstract class OperationEditSetAttributeBase extends OperationEditAttributesBase<Map<String, Map<ClassID, Article>>>
	{
		public OperationEditSetAttributeBase(Item target)
		{
			super(target);
		}

		/**
		 * The undo snapshot is the item-name to class-ID to article map, taken from whichever
		 * processor the subclass's UI processor picks for the target's attribute set.
		 */
		@Override
		protected Map<String, Map<ClassID, Article>> getSpecifics() 
		{
			return getSetAttributeUIProcessor().getSetAttributeProcessor(getTarget().getAttributeSet()).getItemName2ClassID2Article();
		}

		@Override
		protected void setSpecifics(Map<String, Map<ClassID, Article>> specifics) 
		{

			getSetAttributeUIProcessor().getSetAttributeProcessor(getTarget().getAttributeSet()).setItemName2ClassID2Article(specifics);
		}

		@Override
        protected void updateRowEditSupport()
    	{
			getSetAttributeUIProcessor().updateRowEditSupport();
		}

		protected abstract SetAttributeUIProcessor getSetAttributeUIProcessor();
	}


	/**
	 * Carries a set of branch roots together with the main branch root, so a paste can handle
	 * either every branch or only the main one.
	 */
	private class Branches implements Serializable
	{
		public Branches(Iterable<ListItem> branchRoots, ListItem mainBranchRoot)
		{
			myBranchRoots = branchRoots;
			myMainBranchRoot = mainBranchRoot;
		}
		
		public Iterable<ListItem> getBranchRoots()
		{
			return myBranchRoots;
		}
		
		public ListItem getMainBranchRoot()
		{
			return myMainBranchRoot;
		}
		
		private static final long serialVersionUID = 1L;
		private final Iterable<ListItem> myBranchRoots;
		private final ListItem myMainBranchRoot;
	}
	
	private class RowFoldBehaviorStable extends RowFoldBehaviorBase
	{
		private int     myFirstMouseDownTime;
		private Point   myFirstMouseDownPoint = null;
		private String  myFirstMouseDownNearestColumnName;
		
		private final Listener mySecondClickListener = new Listener()
		{	
			@Override
			public void handleEvent(Event event)
			{
				checkSecondClick(event);
			}
		};

		public RowFoldBehaviorStable() 
		{
			super();
			findSecondClickListeningControls(getUniqueCategoryEditor());
			findSecondClickListeningControls(getUniqueProductEditor());
		}

		/**
		 * Walks the editor's control tree and attaches the second-click listener to every
		 * ManualDrawnButton or ManualDrawnCheck hierarchy. That way a double click landing on one
		 * of these controls is still detected. Other composites are only searched through, never
		 * listened to.
		 */
		private void findSecondClickListeningControls(Control control)
		{
			if (control instanceof ManualDrawnButton || control instanceof ManualDrawnCheck)
			{
				ListenersSupport.addListenerForHierarchy(control, SWT.MouseDown, mySecondClickListener);
			}
			else if (control instanceof Composite)
			{
				Composite composite = (Composite)control;
				for (Control child: composite.getChildren())
				{
					findSecondClickListeningControls(child);
				}
			}
		}

		/**
		 * Redraw stays locked across the move and the unfold so the two changes paint once, and
		 * the finally block unlocks it even if the move throws.
		 */
		@Override
		protected void onArrowPressed(Runnable move) 
		{
			lockRedraw(true);
			try
			{
				move.run();
				setRowFolded(false);
			} 
			finally
			{
				lockRedraw(false);
			}
		}

		/**
		 * Returns true only when this mouse-down completed a double click and editing was started;
		 * in every other case the event is still dispatched. While an input job is running or a
		 * row is being edited, the click is neither recorded nor checked.
		 */
		@Override
		public boolean beforeMouseDownDispatched(Event event, IRowEditor choosedRowEditor)
		{
			if (getInputDispatcher().hasJob())
			{
				return false;
			}
			if (choosedRowEditor instanceof UnfoldedItemEditor)
			{
				UnfoldedItemEditor unfoldedItemEditor = (UnfoldedItemEditor)choosedRowEditor;
				if (!unfoldedItemEditor.beforeMouseDownDispatched(event))
				{
					return false;
				}

			    if (checkSecondClick(event))	// Double-click occured
			    {
				    return true;
			    }
			}
			else if (choosedRowEditor instanceof RowEditorBase)
			{
				if (getRowEditSupport().isEditing())
				{
					return false;
				}
				else 
				if (beforeMouseDownDispatchedOnFoldedNonEdited(event, choosedRowEditor))
				{
					return true;
				}
				
			}
			
			return false;
		}

		/**
		 * Both clicks are compared in display coordinates because the second mouse-down may arrive
		 * from a different child control than the first.
		 */
		private Point mapEventControl2Display(Event event)
		{
			return Display.getCurrent().map((Control)event.widget, null, new Point(event.x, event.y));
		}

		protected final void saveFirstClick(Event event, IRowEditor choosedRowEditor)
		{
		    myFirstMouseDownTime      = event.time;
		    myFirstMouseDownPoint     = mapEventControl2Display(event);
		    myFirstMouseDownNearestColumnName = ((RowEditorBase)choosedRowEditor).getNearestColumnName(event);
		}

		/**
		 * Counts as a double click only when a first click was saved, the second comes sooner than
		 * the platform double-click time, and both land on the same display pixel. For example,
		 * with a 500 ms limit, clicks at t=1000 and t=1400 on the same spot start editing the
		 * column nearest the first click, and a click at t=1600 does not.
		 */
		protected final boolean checkSecondClick(Event event)
		{
			if (myFirstMouseDownPoint != null)
			{
				Point curPoint = mapEventControl2Display(event);

			    if ((event.time - myFirstMouseDownTime) < Display.getCurrent().getDoubleClickTime() && 
			    	curPoint.x == myFirstMouseDownPoint.x && curPoint.y == myFirstMouseDownPoint.y)	// Double-click occured
			    {	
				    getRowEditSupport().startEditing(myFirstMouseDownNearestColumnName, null);
				    return true;
			    }
			}

			return false;
		}
		
		/**
		 * Saves this mouse-down as the possible first half of a double click, then unfolds the
		 * row. It returns false so that the click itself is still dispatched.
		 */
		private boolean beforeMouseDownDispatchedOnFoldedNonEdited(Event event, IRowEditor choosedRowEditor) 
		{
			saveFirstClick(event, choosedRowEditor);
			
		    setRowFolded(false);
		    return false;
		}

		@Override
		public void onArrowLeftPressed()
		{
			walkTreeUp();
		}

		@Override
		public void onArrowRightPressed()
		{
			walkTreeDown();
		}

		/**
		 * Left empty because double clicks are detected from mouse-down timing in
		 * checkSecondClick, not from the platform double-click event.
		 */
		@Override
		public void onMouseDoubleClick(PerformCheck performCheck)
		{
		}

		@Override
		public void onTabPressed()
		{
		}
	}



	private class RowEstimator
	{
		/**
		 * Packs the editor to measure its preferred height and content margins, then disposes it.
		 * The editor passed in cannot be used after this constructor.
		 */
		public RowEstimator(IRowEditor rowEditor)
		{
			rowEditor.asControl().pack();
			myHeight = rowEditor.asControl().getSize().y;
			myContentMargins = rowEditor.getContentMargins();
			rowEditor.asControl().dispose();
		}
		
		public int getHeight()
		{
			return myHeight;
		}

		public Point getContentMargins() 
		{
			return myContentMargins;
		}
		
		private int myHeight;
		private Point myContentMargins; 
	}


	/**
	 * Holds one first click. A new checker is needed for each new first click.
	 */
	private class DoubleClickChecker
	{
		private final int   myFirstMouseDownTime;
		private final Point myFirstMouseDownPoint;
		
		public DoubleClickChecker(Event firstMouseDownEvent)
		{
			myFirstMouseDownTime   = firstMouseDownEvent.time;
			myFirstMouseDownPoint  = mapEventControl2Display(firstMouseDownEvent);
		}

		private Point mapEventControl2Display(Event event)
		{
			return Display.getCurrent().map((Control)event.widget, null, new Point(event.x, event.y));
		}

		public boolean checkDoubleClick(Event secondMouseDownEvent)
		{			
			Point curPoint = mapEventControl2Display(secondMouseDownEvent);

		    if ((secondMouseDownEvent.time - myFirstMouseDownTime) < Display.getCurrent().getDoubleClickTime() && 
		    	curPoint.x == myFirstMouseDownPoint.x && curPoint.y == myFirstMouseDownPoint.y)	// Double-click occured
		    {
			    return true;
		    }

			return false;
		}
		
	}

	private class RowFoldBehaviorFoldAccented extends RowFoldBehaviorBase
	{
		private RowFoldBehaviorFoldAccented()
		{
			super();
		}

		@Override
		protected void onArrowPressed(Runnable moveAction)
		{
			moveAction.run();			
		}

		@Override
		public boolean beforeMouseDownDispatched(Event event, IRowEditor choosedRowEditor)
		{
			return false;
		}

		/**
		 * Suppresses the default double-click handling and uses the double click to toggle the
		 * fold state instead.
		 */
		@Override
		public void onMouseDoubleClick(PerformCheck performCheck)
		{
			performCheck.doIt = false;
			setRowFolded(!isRowFolded());
		}

		/**
		 * The first press folds an unfolded row; only a press on an already folded row walks up
		 * the tree.
		 */
		@Override
		public void onArrowLeftPressed()
		{
			if (isRowFolded())
			{
				walkTreeUp();
			}
			else
			{
				setRowFolded(true);
			}			
		}
		
		/**
		 * From the root, one press both unfolds and descends. Elsewhere, a folded row is only
		 * unfolded, and a second press is needed to descend.
		 */
		@Override
		public void onArrowRightPressed()
		{
			if (isRootSelected())
			{
				setRowFolded(false);
				walkTreeDown();
			}
			else if (isRowFolded())
			{
				setRowFolded(false);
			}
			else
			{
				walkTreeDown();
			}
		}
		
		@Override
		public void onTabPressed()
		{
			setRowFolded(!isRowFolded());
		}
	}

	private class RowFoldBehaviorCandidate extends RowFoldBehaviorBase
	{
		private DoubleClickChecker  myDoubleClickChecker;
		private String     myDoubleClickColumnName;
		private Listener mySecondClickListener = new Listener()
		{	
			@Override
			public void handleEvent(Event event)
			{
				checkSecondMouseDown(event);
			}
		};
		
		public RowFoldBehaviorCandidate() 
		{
			super();
			findSecondClickListeningControls(getUniqueCategoryEditor());
			findSecondClickListeningControls(getUniqueProductEditor());
		}

		private void findSecondClickListeningControls(Control control)
		{
			if (control instanceof ManualDrawnButton || control instanceof ManualDrawnCheck)
			{
				ListenersSupport.addListenerForHierarchy(control, SWT.MouseDown, mySecondClickListener);
			}
			else if (control instanceof Composite)
			{
				Composite composite = (Composite)control;
				for (Control child: composite.getChildren())
				{
					findSecondClickListeningControls(child); 
				}
			}
		}

		@Override
		protected void onArrowPressed(Runnable moveAction) 
		{
			moveAction.run();			
		}

		/**
		 * The checker is cleared after a hit so that a third quick click starts a new pair instead
		 * of counting as another double click. The event is consumed even when no column name was
		 * recorded, but then no editing starts.
		 */
		private boolean checkSecondMouseDown(Event event) 
		{
			if (myDoubleClickChecker != null && myDoubleClickChecker.checkDoubleClick(event))
			{
				myDoubleClickChecker = null;
				
				if (myDoubleClickColumnName != null)
				{
					getRowEditSupport().startEditing(myDoubleClickColumnName, null);
				}
				
				return true;
			}
			
			return false;
		}

		/**
		 * Every mouse-down that does not complete a double click becomes the new first click. Its
		 * column name is null when the chosen editor is not a RowEditorBase.
		 */
		@Override
		public boolean beforeMouseDownDispatched(Event event, IRowEditor choosedRowEditor)
		{
		    if (checkSecondMouseDown(event))
		    {
		    	return true;
		    }			

		    myDoubleClickChecker = new DoubleClickChecker(event);
		    myDoubleClickColumnName = choosedRowEditor instanceof RowEditorBase ? ((RowEditorBase)choosedRowEditor).getNearestColumnName(event) : null;
			
			return false;
		}

		/**
		 * The platform double click is always suppressed here, because double clicks are detected
		 * in beforeMouseDownDispatched.
		 */
		@Override
		public void onMouseDoubleClick(PerformCheck performCheck)
		{
			performCheck.doIt = false;
		}

		@Override
		public void onArrowLeftPressed()
		{
			if (isRowFolded())
			{
				walkTreeUp();
			}
			else
			{
				setRowFolded(true);
			}			
		}

		@Override
		public void onArrowRightPressed()
		{
			if (isRootSelected())
			{
				setRowFolded(false);
				walkTreeDown();
			}
			else if (isRowFolded())
			{
				setRowFolded(false);
			}
			else
			{
				walkTreeDown();
			}
		}

		@Override
		public void onTabPressed()
		{
			setRowFolded(!isRowFolded());
		}

	}

	private abstract class SetAttributeUIProcessor
	{
		/**
		 * Does nothing if the current edit cannot be finished. The operation is created before the
		 * dialog opens. On OK the declaration is written back before storeNewValue is called,
		 * because getSpecifics reads from the processor and so storeNewValue sees the new state.
		 * Any other result code adds nothing to the operation list.
		 */
		public void editItemSet(Item item)
		{
			if (!finishEditing())
			{
				return;
			}
			final OperationEditSetAttributeBase operation = createOperation(item);
			 	
			final ClassedAttributeDeclarationContainer<SetItem> setDeclarationContainer = getSetAttributeProcessor(item.getAttributeSet()).getOwnAttributeDeclarationCopy();

			// The dialog opens read-only when the product tab is in read-only mode. hasClasses is
			// true only when the declaration has a class-name map.
			SetAttributeDialogBase setDialog = createDialog(ModeManager.getInstance().isProductTabReadOnly(), setDeclarationContainer.getClassName2ID() != null, item);
			setDialog.setInput(setDeclarationContainer);	

			setDialog.setListener(new DialogUIListener() 
			{
				@Override
				public void finished(int code) 
				{
					if(code == SWT.OK) 
					{
						getSetAttributeProcessor(item.getAttributeSet()).setOwnAttributeDeclaration(setDeclarationContainer);
						operation.storeNewValue();
						myOperationList.add(operation);
						updateRowEditSupport();
					}
				}
			});

			setDialog.open();
		}

		public abstract SetAttributeProcessor getSetAttributeProcessor(ItemAttributeSet attributeSet);
    	public abstract void updateRowEditSupport();
		protected abstract OperationEditSetAttributeBase createOperation(Item item);
		protected abstract SetAttributeDialogBase createDialog(boolean readOnly, boolean hasClasses, Item item);
	}

	private class OptionsUIProcessor extends SetAttributeUIProcessor
	{
		private OptionsUIProcessor() 
		{
			super();
		}

		@Override
		protected OperationEditSetAttributeBase createOperation(Item item)
		{
	        return new OperationEditSetAttributeBase(item)
	        {
				private static final long serialVersionUID = 1L;
	
				@Override
		        public String getDescription()
		        {
		            return Messages.getString("OperationEditOptionsImpl.description"); //$NON-NLS-1$
		        }

				@Override
                protected SetAttributeUIProcessor getSetAttributeUIProcessor()
                {
	                return OptionsUIProcessor.this;
                }
	        };
		}

		@Override
		public SetAttributeProcessor getSetAttributeProcessor(ItemAttributeSet attributeSet)
		{
			return attributeSet.getOptionsProcessor();
		}

		@Override
        public void updateRowEditSupport()
    	{
			getRowEditSupport().updateOptions();
		}

		@Override
        protected SetAttributeDialogBase createDialog(boolean readOnly, boolean hasClasses, Item item)
        {
	        return new OptionsAttributeDialog(getShell(), myConfig, readOnly, hasClasses);
        }

	}

	private class IngredientsUIProcessor extends SetAttributeUIProcessor
	{
		private IngredientsUIProcessor()
		{
			super();
		}

		@Override
		protected OperationEditSetAttributeBase createOperation(Item item)
		{
	        return new OperationEditSetAttributeBase(item)
	        {
				private static final long serialVersionUID = 1L;
	
				@Override
		        public String getDescription()
		        {
		            return Messages.getString("OperationEditIngredientsImpl.description"); //$NON-NLS-1$
		        }

				@Override
                protected SetAttributeUIProcessor getSetAttributeUIProcessor()
                {
	                return IngredientsUIProcessor.this;
                }
	        };
		}

		@Override
		public SetAttributeProcessor getSetAttributeProcessor(ItemAttributeSet attributeSet)
		{
    		return attributeSet.getIngredientsProcessor();
		}

		@Override
        public void updateRowEditSupport()
    	{
			getRowEditSupport().updateIngredients();
		}

		@Override
        protected SetAttributeDialogBase createDialog(boolean readOnly, boolean hasClasses, Item item)
        {
	        return new IngredientsAttributeDialog(getShell(), myConfig, readOnly, new DescriptionUpdaterImpl(item), hasClasses);
        }

		private class DescriptionUpdaterImpl implements DescriptionUpdater 
		{
			/**
			 * Only Category and Product items get a column definition. setDescription needs one of
			 * them, because for any other item myColumnDefinition stays null.
			 */
			public DescriptionUpdaterImpl(Item item)
            {
				myItem = item;

				if (item instanceof Category)
				{
					myColumnDefinition = CategoryEditor.DESCRIPTION_COLUMN_DEFINITION;
				}
				if (item instanceof Product)
				{
					myColumnDefinition = ProductEditor.DESCRIPTION_COLUMN_DEFINITION;
				}
            }

			protected final Item getItem()
			{
				return myItem;
			}

			private final Item         myItem;
			private       ColumnDefinition myColumnDefinition;
			
			/**
			 * An unchanged description records nothing. The operation captures the old value
			 * before the item is updated, and description must not be null because equals is
			 * called on it.
			 */
			@Override
			public void setDescription(String description)
			{
				final String oldDescription = myColumnDefinition.getValue(myItem);

				if (description.equals(oldDescription)) return;
				
				OperationEditImpl operation = new OperationEditImpl(myItem, myColumnDefinition.getName(), 
							myColumnDefinition, oldDescription);
				operation.setNewValue(description);
				operation.setLastAtRow(true);
				myOperationList.add(operation);
				myColumnDefinition.setValue(myItem, description);

				getRowEditSupport().updateDescription();
			}
		}

	}

	private class ToppingsUIProcessor extends SetAttributeUIProcessor
	{
		private ToppingsUIProcessor() 
		{
			super();
		}

		@Override
		protected OperationEditSetAttributeBase createOperation(Item item)
		{
	        return new OperationEditSetAttributeBase(item)
	        {
				private static final long serialVersionUID = 1L;
	
				@Override
		        public String getDescription()
		        {
		            return Messages.getString("OperationEditToppingsImpl.description"); //$NON-NLS-1$
		        }

				@Override
                protected SetAttributeUIProcessor getSetAttributeUIProcessor()
                {
	                return ToppingsUIProcessor.this;
                }
	        };
		}

		@Override
		public SetAttributeProcessor getSetAttributeProcessor(ItemAttributeSet attributeSet)
		{
    		return attributeSet.getToppingsProcessor();
		}
		
		@Override
        public void updateRowEditSupport()
    	{
			getRowEditSupport().updateToppings();
		}

		@Override
        protected SetAttributeDialogBase createDialog(boolean readOnly, boolean hasClasses, Item item)
        {
	        return new ToppingsAttributeDialog(getShell(), myConfig, readOnly, hasClasses);
        }

	}
}
