package com.norlelix.ui.product;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.SelectablePanel;
import com.norlelix.ui.atom.rowedit.HighlightState;
import com.norlelix.ui.atom.rowedit.IFieldSeparatorsPainter;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.ProductModel;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.ui.util.GarbageCollector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class ProductList extends MultiSizeNavigationPanel implements AmsterdamColors.ProductConfig,
		AmsterdamColors.ProductConfig.RowEditorConfig {

	private final ItemsList myListItems = new ItemsList();
	private ProductModel myModel = null;
	private HashMap<ListItem, EditorPanel> myEditorPanels = new HashMap<ListItem, EditorPanel>();

	private ListItem myMainSelectedListItem = null;
	/**
	 * Null until clearBranchSelected first runs. It keeps branches in the order they were
	 * selected.
	 */
	private LinkedHashSet<ListItem> myBranchSelectedListItems;

	private RootEditorPanel myRootEditorPanel;

	private final InputDispatcher myInputDispatcher = new InputDispatcher();

	private LinkedList<ListPanel> myListPanels = new LinkedList<ListPanel>();

	private class CategoryListItem extends CategoryListItemBase {
		private static final long serialVersionUID = 1L;

		public CategoryListItem(int level, Category category, CategoryListItemBase parent) {
			super(level, category, parent);
		}

		@Override
		public int getSize() {
			// Row height depends on the item's selection state.
			return myRowFoldBehavior.getCategoryListItemHeight(getSelected());
		}

		@Override
		public RowDefinition getRowDefinition() {
			return CategoryEditor.CATEGORY_ROW_DEFINITION;
		}
	}

	private class InitialFiller extends ModelDataFiller {
		private InitialFiller() {
			super();
		}

		@Override
		protected void beforeClearListItems() {}

		@Override
		protected void populate(int unfoldDepth) {
			// Unfolding from the root happens only for a positive depth.
			if (unfoldDepth > 0)
				unfoldBranch(getRootItem(), unfoldDepth);
			resetModelData(null, true);
		}
	}

	private class SiblingBlocksPainter extends BlocksPainter {
		private IFieldSeparatorsPainter myFieldSeparatorsPainter = null;

		public SiblingBlocksPainter(GC gc) {
			super(gc);
		}

		@Override
		protected boolean isItemNeeded(final ListItem listItem) {
			boolean result = listItem.isSiblingSelected();
			// Only the first sibling-selected row whose editor can paint field separators is kept,
			// and it paints the separators for every sibling block. The lookup expects an editor
			// panel for every sibling-selected row.
			if (result && myFieldSeparatorsPainter == null) {
				IRowEditor rowEditor = myEditorPanels.get(listItem).getRowEditor();
				if (rowEditor instanceof IFieldSeparatorsPainter)
					myFieldSeparatorsPainter = (IFieldSeparatorsPainter) rowEditor;
			}
			return result;
		}

		public IFieldSeparatorsPainter getFieldSeparatorsPainter() {
			return myFieldSeparatorsPainter;
		}
	}

	private abstract class FilledBlocksPainter extends BlocksPainter {
		public FilledBlocksPainter(GC gc) {
			super(gc);
		}

		@Override
		protected void processItemPreSpace(ListItem listItem) {
			paintPreItemSpace(listItem, getGC(), getBackgroundColor());
		}

		public void fillFrames() {
			paintFrames(2, 0, new FramePainter() {
				@Override
				public void drawFrame(GC gc, Rectangle frame) {
					gc.setBackground(getBackgroundColor());

					// Left vertical
					gc.fillRectangle(frame.x, frame.y, 2, frame.height + 1);

					// Right vertical
					gc.fillRectangle(frame.x + frame.width + 1 - 2, frame.y, 2, frame.height + 1);
				}
			});
		}

		protected abstract Color getBackgroundColor();
	}

	private class BranchFramePainter extends FrameRectanglePainter {
		public BranchFramePainter(Color color) {
			super(color, 1);
		}
	}

	private interface FramePainter {
		void drawFrame(GC gc, Rectangle frame);
	}

	private void onPaint(GC gc) {
		// -1 means no row is visible, so nothing is painted.
		if (getBeginVisibleModelDataIndex() == -1)
			return;

		final ListIterator<ListItem> listIterator = myListItems.listIterator(getBeginVisibleModelDataIndex());

		ListItem frameBlockBeginItem = null;
		ListItem frameBlockEndItem = null;
		Integer frameBlockStartX = null;

		final ArrayList<BlocksPainter> blocksPainters = new ArrayList<BlocksPainter>();

		myBranchBlocksPainter = new BlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				// The branch block includes the main selected row as well as branch rows.
				if (listItem.getSelected() != SelectionState.BRANCH &&
					listItem.getSelected() != SelectionState.MAIN)
					return false;
				return true;
			}

			@Override
			protected void processItemPreSpace(ListItem listItem) {
				paintPreItemSpace(listItem, gc, getBranchSelectedColor());
			}
		};
		blocksPainters.add(myBranchBlocksPainter);

		BlocksPainter clipboardBlocksPainter = new BlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				return isItemInClipboard(listItem);
			}
		};
		blocksPainters.add(clipboardBlocksPainter);

		blocksPainters.add(new FilledBlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				// Move highlights colour only unselected rows, so selection colours are never
				// overdrawn.
				if (listItem.getSelected() == SelectionState.UNSELECTED &&
					listItem.getHighlighted() == HighlightState.MOVE_TARGET)
					return true;
				return false;
			}

			@Override
			protected Color getBackgroundColor() {
				return myConfig.getColors().get(
						"product.roweditor.highlighted.move.target.background");
			}
		});

		blocksPainters.add(new FilledBlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				if (listItem.getSelected() == SelectionState.UNSELECTED &&
					listItem.getHighlighted() == HighlightState.MOVE_SIBLING)
					return true;
				return false;
			}

			@Override
			protected Color getBackgroundColor() {
				return myConfig.getColors().get(
						"product.roweditor.highlighted.move.sibling.background");
			}

			@Override
			protected boolean isBlockPreSpaceNeeded(ListItem listItem, ListItem previousListItem) {
				// The pre-row strip is filled only when this row directly follows its parent and
				// the parent is the move target, joining the two highlighted blocks.
				if (listItem.getParent() == previousListItem &&
					previousListItem.getHighlighted() == HighlightState.MOVE_TARGET)
					return true;
				return false;
			}
		});

		blocksPainters.add(new FilledBlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				if (listItem.getSelected() == SelectionState.UNSELECTED &&
					listItem.getHighlighted() == HighlightState.MOVE_MINOR_SIBLING)
					return true;
				return false;
			}

			@Override
			protected Color getBackgroundColor() {
				return myConfig.getColors().get(
						"product.roweditor.highlighted.move.minor.sibling.background");
			}
		});

		final SiblingBlocksPainter siblingBlocksPainter = new SiblingBlocksPainter(gc);
		blocksPainters.add(siblingBlocksPainter);

		blocksPainters.add(new FilledBlocksPainter(gc) {
			@Override
			protected boolean isItemNeeded(ListItem listItem) {
				if (listItem.getSelected() == SelectionState.SUB)
					return true;
				return false;
			}

			@Override
			protected Color getBackgroundColor() {
				return getSubSelectedColor();
			}

			@Override
			protected boolean isBlockPreSpaceNeeded(ListItem listItem, ListItem previousListItem) {
				// A sub-selected block is joined to its parent's row when it directly follows it.
				if (listItem.getParent() == previousListItem)
					return true;
				return false;
			}
		});

		// Iteration starts at the first visible index and stops at the first invisible row, so
		// only the contiguous visible run is processed.
		while (listIterator.hasNext()) {
			ListItem listItem = listIterator.next();
			if (!listItem.isVisible())
				break;

			for (BlocksPainter blocksPainter : blocksPainters)
				blocksPainter.processItem(listItem);

			// Tracks the first and last visible frame-selected rows and the smallest x among them,
			// so a single outline encloses the whole run even if the rows start at different x
			// positions.
			if (listItem.isFrameSelected()) {
				if (frameBlockBeginItem == null)
					frameBlockBeginItem = listItem;

				int itemStartX = getRowEditor(listItem).asControl().getLocation().x;
				if (frameBlockStartX == null || itemStartX < frameBlockStartX)
					frameBlockStartX = itemStartX;

				frameBlockEndItem = listItem;
			}
		}

		// Frames are painted after every row has been processed, in a fixed order: fills, branch
		// frame, field separators, main frame, clipboard border, frame-selection outline,
		// dispatcher overlay. Anything later paints over anything earlier.
		for (BlocksPainter blocksPainter : blocksPainters) {
			if (blocksPainter instanceof FilledBlocksPainter)
				((FilledBlocksPainter) blocksPainter).fillFrames();
		}

		myBranchBlocksPainter.paintFrames(2, 1, new BranchFramePainter(getBranchSelectedFrameColor()) {
			@Override
			public void drawFrame(GC gc, Rectangle frame) {
				super.drawFrame(gc, frame);

				// An inner 1 px vertical line in the branch background colour sits inside the 1 px
				// branch frame on each side.
				gc.setBackground(getBranchSelectedColor());
				// vertical lines
				gc.fillRectangle(frame.x + 1, frame.y + 1, 1, frame.height - 1);
				gc.fillRectangle(frame.x + frame.width + 1 - 2, frame.y + 1, 1, frame.height - 1);
			}
		});

		if (siblingBlocksPainter.getFieldSeparatorsPainter() != null) {
			siblingBlocksPainter.paintFrames(0, 0, new FramePainter() {
				@Override
				public void drawFrame(GC gc, Rectangle frame) {
					siblingBlocksPainter.getFieldSeparatorsPainter().paintFieldSeparators(gc, frame.y, frame.height, getListPanel(), true);
				}
			});
		}

		if (myMainSelectedListItem.isVisible()) {
			gc.setBackground(getMainSelectedFrameColor());
			gc.fillRectangle(getMainSelectedFrameBounds());
		}

		myInputDispatcher.updateMoveAvailability();

		clipboardBlocksPainter.paintFrames(2, 1, myClipboardBorderBlinker);

		if (frameBlockBeginItem != null) {
			gc.setLineWidth(2);
			gc.setForeground(getFrameSelectedFrameColor());

			Point beginLocation = getRowEditor(frameBlockBeginItem).asControl().getLocation();
			Rectangle endBounds = getRowEditor(frameBlockEndItem).asControl().getBounds();

			// The outline sits 2 px outside the frame-selected rows. With a 2 px line width, each
			// stroke is drawn 1 px inward of that edge, so the outline covers the 2 px gap around
			// the rows.
			int x1 = frameBlockStartX - 2;
			int y1 = beginLocation.y - 2;
			int x2 = endBounds.x + endBounds.width + 2;
			int y2 = endBounds.y + endBounds.height + 2;

			gc.drawLine(x1 + 1, y1, x1 + 1, y2);
			gc.drawLine(x2 - 1, y1, x2 - 1, y2);

			int blockBeginIndex = myListItems.indexOf(frameBlockBeginItem);
			// The top edge is drawn only where the block really starts. If the row just above it
			// is also frame-selected (for example scrolled out of view), the outline stays open at
			// the top.
			if (blockBeginIndex == 0 || !myListItems.get(blockBeginIndex - 1).isFrameSelected())
				gc.drawLine(x1, y1 + 1, x2, y1 + 1);

			int blockEndIndex = myListItems.indexOf(frameBlockEndItem);
			// The bottom edge is likewise omitted when the next row is frame-selected, because the
			// loop stopped at the first invisible row.
			if (blockEndIndex == myListItems.size() - 1 || !myListItems.get(blockEndIndex + 1).isFrameSelected())
				gc.drawLine(x1, y2 - 1, x2, y2 - 1);
		}

		getInputDispatcher().onPaint(gc, myBranchBlocksPainter);
	}

	/**
	 * Returns null when the main row is not visible. Example: editor bounds (10,20,100,30) give a
	 * frame of (8,18,104,34).
	 */
	private Rectangle getMainSelectedFrameBounds() {
		if (!myMainSelectedListItem.isVisible())
			return null;
		final Rectangle result = getMainRowEditor().asControl().getBounds();
		result.x -= 2;
		result.y -= 2;
		result.width += 4;
		result.height += 4;
		return result;
	}

	/**
	 * Fills the 3 px strip directly above the row's editor.
	 */
	private void paintPreItemSpace(ListItem listItem, GC gc, Color color) {
		Rectangle frame = getRowEditor(listItem).asControl().getBounds();
		frame.y -= 3;
		frame.height = 3;

		gc.setBackground(color);
		gc.fillRectangle(frame);
	}

	private BlocksPainter myBranchBlocksPainter;

	private Color getBackgroundColor() { return myConfig.getColors().get("product.background"); }
	private Color getMainSelectedFrameColor() { return myConfig.getColors().get("product.selected.main.frame"); }
	private Color getMovedMainSelectedFrameColor() { return myConfig.getColors().get("product.selected.main.frame.moved"); }
	private Color getFrameSelectedFrameColor() { return myConfig.getColors().get("product.selected.frame.frame"); }
	private Color getCutFrameColor() { return myConfig.getColors().get("product.selected.cut.frame"); }
	private Color getBranchSelectedFrameColor() { return myConfig.getColors().get("product.selected.branch.frame"); }
	private Color getMovedBranchSelectedFrameColor() { return myConfig.getColors().get("product.selected.branch.frame.moved"); }
	private Color getSubSelectedColor() { return myConfig.getColors().get("product.roweditor.selected.sub.background"); }
	private Color getBranchSelectedColor() { return myConfig.getColors().get("product.roweditor.selected.branch.background"); }

	private final ClipboardBorderBlinker myClipboardBorderBlinker = new ClipboardBorderBlinker();

	private void onKeyDown(KeyEvent event) {
		// Only Shift, Ctrl and Alt are compared, so other state bits never change which action a
		// key triggers.
		int modifiers = event.stateMask & (SWT.SHIFT | SWT.CTRL | SWT.ALT);

		// While a row is being edited, every key is swallowed except an unmodified Esc.
		if (getRowEditSupport().isEditing()) {
			if (modifiers == 0 && event.keyCode == SWT.ESC)
				getFieldEditSupport().escapeEditing();
			return;
		}

		// Any key other than Page Up or Page Down ends a continued paging run.
		if (event.keyCode != SWT.PAGE_DOWN && event.keyCode != SWT.PAGE_UP)
			getPageNavigator().clearPageContinue();

		switch (event.keyCode) {
			case SWT.ESC:
				// Esc has a priority order: a running input job first, then a non-empty clipboard,
				// then the fold behaviour.
				if (getInputDispatcher().hasJob()) {
					getInputDispatcher().onEscPressed();
				}
				else if (!clearClipboard())
					myRowFoldBehavior.onEscPressed();
				break;

			case SWT.SHIFT:
				// Shift goes to the dispatcher while a job runs, or when no other modifier is
				// held.
				if (getInputDispatcher().hasJob() || modifiers == 0) {
					getInputDispatcher().onShiftDown();
				}
				break;

			case SWT.CTRL:
				getInputDispatcher().onCtrlDown();
				break;

			default:
				// Enter creates an item only without a running job. Combinations other than none,
				// Alt and Alt+Shift do nothing.
				if (event.character == SWT.CR) {
					if (getInputDispatcher().hasJob())
						break;
					switch (modifiers) {
						case 0:			createProduct(); break;
						case SWT.ALT:	createNextCategory(); break;
						case SWT.ALT | SWT.SHIFT:	createSubCategory(); break;
					}
					break;
				}

				switch (modifiers) {
					case 0:
						// Unmodified keys are ignored while an input job is active.
						if (getInputDispatcher().hasJob())
							break;

						getInputDispatcher().onUIModified();
						switch (event.keyCode) {
							case SWT.BS:
								selectMainSelectedParent();
								break;
							case SWT.TAB:
								myRowFoldBehavior.onTabPressed();
								break;
							case ' ':
								setMainSelectedFolded(null);
								break;
							case SWT.DEL:
								deleteSelected();
								break;
							case SWT.ARROW_UP:
								myRowFoldBehavior.onArrowUpPressed();
								break;
							case SWT.ARROW_DOWN:
								myRowFoldBehavior.onArrowDownPressed();
								break;
							case SWT.ARROW_LEFT:
								myRowFoldBehavior.onArrowLeftPressed();
								break;
							case SWT.ARROW_RIGHT:
								myRowFoldBehavior.onArrowRightPressed();
								break;
							case SWT.PAGE_UP:
								getPageNavigator().selectedModelDataPageBackward();
								break;
							case SWT.PAGE_DOWN:
								getPageNavigator().selectedModelDataPageForward();
								break;
							case SWT.HOME:
								moveSelectionToBegin();
								break;
							case SWT.END:
								moveSelectionToEnd();
								break;
						}
						break;

					case SWT.SHIFT:
						getInputDispatcher().onShiftPlusKeyPressed(event.keyCode);
						break;
				}
				break;
		}
	}

	private void onKeyUp(KeyEvent event) {
		switch (event.keyCode) {
		case SWT.SHIFT:
			getInputDispatcher().onShiftUp();
			break;
		case SWT.CTRL:
			getInputDispatcher().onCtrlUp();
			break;
		}
	}

	/**
	 * A null argument toggles the fold state. Items that are not categories are ignored.
	 */
	private void setMainSelectedFolded(Boolean folded) {
		if (myMainSelectedListItem instanceof CategoryListItemBase)
			setItemFolded((CategoryListItemBase) myMainSelectedListItem, folded != null ? folded : !((CategoryListItemBase) myMainSelectedListItem).isFolded());
	}

	private void walkTreeUp() {
		// An unfolded category is folded first. Only a folded category or a product moves the
		// selection to its parent.
		if (myMainSelectedListItem instanceof CategoryListItemBase && !((CategoryListItemBase) myMainSelectedListItem).isFolded())
			setItemFolded((CategoryListItemBase) myMainSelectedListItem, true);
		else
			selectMainSelectedParent();
	}

	private void walkTreeDown() {
		if (myMainSelectedListItem instanceof CategoryListItemBase) {
			final CategoryListItemBase asCategory = (CategoryListItemBase) myMainSelectedListItem;
			// A folded category is unfolded first. Otherwise the selection moves to its first
			// child, if it has one.
			if (asCategory.isFolded())
				setItemFolded(asCategory, false);
			else if (asCategory.hasChildren())
				setMainSelected(asCategory.getFirstChild());
		}
	}

	private void selectMainSelectedParent() {
		// The root has no parent to select.
		if (isRootSelected())
			return;
		setMainSelected(myMainSelectedListItem.getParent());
	}

	public void setModel(ProductModel model, int expandDepth, boolean preserveVisibility) {
		clearClipboard();

		// The filler is chosen before myModel is replaced, because the check needs the previous
		// model. Visibility can only be preserved when a previous model existed.
		final ModelDataFiller modelDataFiller = preserveVisibility && myModel != null ? new PreserveVisibilityFiller() : new InitialFiller();

		myModel = model;

		// Iterates over a copy of the panels. Every panel is detached before the map is cleared
		// and the filler rebuilds it.
		LinkedList<EditorPanel> editorPanels = new LinkedList<EditorPanel>(myEditorPanels.values());
		for (EditorPanel editorPanel: editorPanels) {
			editorPanel.clearOwners();
			editorPanel.setModel(null);
		}
		myEditorPanels.clear();

		myRootEditorPanel.setModel(null);

		for (ListPanel listPanel : myListPanels)
			listPanel.setModelData(null, null);

		modelDataFiller.fill(expandDepth);

		GarbageCollector.requestGarbageCollection();
	}

	private void setItemFolded(CategoryListItemBase listItem, boolean folded) {
		forceFocus();
		listItem.setFolded(folded);
		// If the main item's data is no longer listed after the fold, the folded category is shown
		// instead.
		final ListItem itemToShow = (myMainSelectedListItem != null && !myListItems.contains(myMainSelectedListItem.getItem())) ?
				listItem : myMainSelectedListItem;
		resetModelData(itemToShow, true, true);
	}

	private final RowFoldBehavior myRowFoldBehavior;

	@Override
	protected SelectablePanel createPanel(Composite parent) {
		final ListPanel result = new ListPanel(parent);
		// Every created panel is recorded so setModel can clear its data.
		myListPanels.add(result);
		return result;
	}

	private void setMainSelected(ListItem listItem) {
		setMainSelected(listItem, false, false, true);
	}

	private void setMainSelected(ListItem listItem, boolean preserveBranches, boolean addOldMainToBranch, boolean makeVisible) {
		// Reselecting the current main item changes nothing.
		if (myMainSelectedListItem == listItem)
			return;

		// When branches are kept, the target must be branch-selectable and leaves the branch set
		// as it becomes main. The old main can optionally become a branch. Otherwise the old main
		// and all branches are unselected.
		if (preserveBranches) {
			if (!listItem.isBranchSelectable())
				return;

			if (listItem.getSelected() == SelectionState.BRANCH)
				myBranchSelectedListItems.remove(listItem);
			if (addOldMainToBranch)
				setBranchSelected(myMainSelectedListItem, true, false);
		} else {
			if (myMainSelectedListItem != null)
				myMainSelectedListItem.setSelected(SelectionState.UNSELECTED);
			clearBranchSelected();
		}

		// Sibling flags are cleared around the old main before the switch and set around the new
		// one.
		setMainSiblingsSelected(false);
		myMainSelectedListItem = listItem;
		setMainSiblingsSelected(true);

		if (myMainSelectedListItem != null) {
			myMainSelectedListItem.setSelected(SelectionState.MAIN);
			selectModelDataItem(myMainSelectedListItem, false, makeVisible);
		}

		updateMouseCursor();
		getPageNavigator().clearPageContinue();
		getInputDispatcher().onUIModified();

		getMoveSupport().updateEnableStates();
		myInputDispatcher.updateMoveAvailability();
	}

	private void setMainSiblingsSelected(boolean selected) {
        if (myMainSelectedListItem == null || isRootSelected())
            return;

        CategoryListItemBase mainSelectedParent = myMainSelectedListItem.getParent();

        // Siblings are children of the same kind: categories for a category item, products
        // otherwise. The root has no parent, so it has no siblings.
        Iterable<? extends ListItem> siblings = myMainSelectedListItem instanceof CategoryListItem ?
                mainSelectedParent.getChildCategoryItems() : mainSelectedParent.getChildProductItems();

        for (final ListItem sibling: siblings) {
            sibling.setSiblingSelected(selected);
        }
    }

	private void clearBranchSelected() {
		if (myBranchSelectedListItems != null) {
			for (ListItem branchListItem : myBranchSelectedListItems)
				branchListItem.setSelected(SelectionState.UNSELECTED);
		}
		// A new set replaces the old one. This also creates it on the first call, since the field
		// starts as null.
		myBranchSelectedListItems = new LinkedHashSet<ProductList.ListItem>();
		getMoveSupport().updateEnableStates();
	}

	private void setBranchSelected(ListItem listItem, boolean isSelected) {
		setBranchSelected(listItem, isSelected, true);
	}

	/**
	 * Passing false lets a caller that updates the cursor itself skip a duplicate update.
	 */
	private void setBranchSelected(ListItem listItem, boolean isSelected, boolean doUpdateMouseCursor) {
		if (isSelected) {
			listItem.setSelected(SelectionState.BRANCH);
			myBranchSelectedListItems.add(listItem);
		} else {
			listItem.setSelected(SelectionState.UNSELECTED);
			myBranchSelectedListItems.remove(listItem);
		}

		if (doUpdateMouseCursor)
			updateMouseCursor();
		
		getInputDispatcher().onUIModified();
		redrawListPanel();		

		getMoveSupport().updateEnableStates();
	}

	@Override
	public void redraw() {
		super.redraw();
		redrawListPanel();
	}

	private void redrawListPanel() {
		getListPanel().redraw();
	}

	private void updateMouseCursor() {
		for (EditorPanel editorPanel : myEditorPanels.values())
			editorPanel.updateMouseCursor();
	}

	public boolean unlock() {
		return unlock(false);
	}

	/**
	 * Cancel-creation stays locked while the job and the edit are finished, and is unlocked in
	 * finally even if either throws. Returns false when editing could not be finished.
	 */
	private boolean unlock(boolean lockCancelCreation) {
		if (lockCancelCreation)
			getFieldEditSupport().setCancelCreationLocked(true);
		try {
			getInputDispatcher().finishJob();

			return getRowEditSupport().finishEditing();
		} finally {
			if (lockCancelCreation)
				getFieldEditSupport().setCancelCreationLocked(false);
		}
	}

	public void createProduct() {
		if (ModeManager.getInstance().isProductTabReadOnly())
			return;

		// No product is inserted if the current edit could not be finished.
		if (!unlock(true))
			return;

		insertProduct(null);
	}

}
