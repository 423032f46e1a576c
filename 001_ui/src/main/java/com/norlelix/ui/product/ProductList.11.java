package com.norlelix.ui.product;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.rowedit.IFieldSeparatorsPainter;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.ItemMover;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.saver.OperationCopyNPaste;
import com.norlelix.ui.product.saver.OperationCutNPaste;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ProductList extends MultiSizeNavigationPanel implements AmsterdamColors.ProductConfig,
		AmsterdamColors.ProductConfig.RowEditorConfig {

	private class BranchesPreparedPaster {
		private final Branches myPasteResult;

		public BranchesPreparedPaster(Branches branches, boolean forceAfterCategory, BranchesPreparer preparer,
				BranchesPaster paster) {
			// The preparer runs before the paste, so a cut detaches the rows before they are
			// inserted again. The model data is reset from the paste result before the clipboard
			// is cleared.
			if (preparer != null)
				preparer.prepare(branches);

			myPasteResult = paster.paste(branches, forceAfterCategory);

			resetModelData(myPasteResult);

			if (paster.needClipboardClean())
				clearClipboard();
		}

		public Branches getPasteResult() {
			return myPasteResult;
		}
	}

	private static int CUT_FRAME_TICK_DELAY = 100;
	private static int CUT_FRAME_DASH_SIZE = 4;
	/**
	 * The on and off runs are equal, so shifting the pattern by one dash size swaps them.
	 */
	private static int[] CUT_FRAME_DASHES = { CUT_FRAME_DASH_SIZE, CUT_FRAME_DASH_SIZE };
	private final ItemsList myListItems = new ItemsList();
	private HashMap<ListItem, EditorPanel> myEditorPanels = new HashMap<ListItem, EditorPanel>();
	private ListItem myMainSelectedListItem = null;

	private static interface FramePainter {
		public void drawFrame(GC gc, Rectangle frame);
	}

	private class CategoryListItem extends CategoryListItemBase {
		private static final long serialVersionUID = 1L;

		public CategoryListItem(int level, Category category, CategoryListItemBase parent) {
			super(level, category, parent);
		}

		@Override
		public int getSize() {
			return myRowFoldBehavior.getCategoryListItemHeight(getSelected());
		}

		@Override
		public RowDefinition getRowDefinition() {
			return CategoryEditor.CATEGORY_ROW_DEFINITION;
		}
	}

	private class ProductListItem extends ListItem {

		private static final long serialVersionUID = 1L;
		private final Product myProduct;

		public ProductListItem(int level, Product product, CategoryListItemBase parent) {
			super(level, parent);
			myProduct = product;
		}

		@Override
		public int getSize() {
			return myRowFoldBehavior.getProductListItemHeight(getSelected());
		}

		public Product getProduct() {
			return myProduct;
		}

		@Override
		public Item getItem() {
			return getProduct();
		}

		@Override
		public RowDefinition getRowDefinition() {
			return ProductEditor.PRODUCT_ROW_DEFINITION;
		}
	}

	private class MovedListItem {
		private final ListItem myListItem;
		private final CategoryListItemBase myOldParent;
		private final Item myOldNextSibling;

		/**
		 * Parent and next sibling are captured now, before the row moves, so undo can put the row
		 * back in its old place.
		 */
		public MovedListItem(ListItem listItem) {
			myListItem = listItem;
			myOldParent = listItem.getParent();
			myOldNextSibling = listItem.getItem().getNextSibling();
		}

		public ListItem getListItem() {
			return myListItem;
		}

		public CategoryListItemBase getOldParent() {
			return myOldParent;
		}

		public Item getOldNextSibling() {
			return myOldNextSibling;
		}
	}

	private class Branches implements Serializable {
		private static final long serialVersionUID = 1L;
		private final Iterable<ListItem> myBranchRoots;
		private final ListItem myMainBranchRoot;

		public Branches(Iterable<ListItem> branchRoots, ListItem mainBranchRoot) {
			myBranchRoots = branchRoots;
			myMainBranchRoot = mainBranchRoot;
		}

		public Iterable<ListItem> getBranchRoots() {
			return myBranchRoots;
		}

		public ListItem getMainBranchRoot() {
			return myMainBranchRoot;
		}
	}

	private class BranchesCutter implements BranchesPreparer {
		@Override
		public void prepare(Branches branches) {
			// Only the roots are removed from myListItems below. Category roots are folded before
			// they are detached from their parents.
			for (ListItem listItem : branches.getBranchRoots()) {
				if (listItem instanceof CategoryListItemBase)
					((CategoryListItemBase) listItem).setFolded(true);
				listItem.getParent().deleteChildItem(listItem);
			}
			myListItems.removeAll((Collection<ListItem>) branches.getBranchRoots());
		}
	}

	private static interface BranchesPaster {
		public Branches paste(Branches branches, boolean forceAfterCategory);

		public boolean needClipboardClean();
	}

	private class BranchesCopier extends BranchesInitialPaster {
		private LinkedHashSet<ListItem> myCopiedListItems = new LinkedHashSet<ListItem>();
		private boolean myNeedClipboardClean = false;
		private ListItem myMainSelectedOnCreateIfFolded;
		private final Iterator<Item> myItemCopiesIterator;

		public BranchesCopier(Iterable<Item> itemCopies) {
			// This is the main selected row if it is a folded category, as it was when the copier
			// was created. Its copy is folded as well, together with any source row that is
			// already folded.
			myMainSelectedOnCreateIfFolded = myMainSelectedListItem instanceof CategoryListItemBase
					&& ((CategoryListItemBase) myMainSelectedListItem).isFolded() ? myMainSelectedListItem : null;
			myItemCopiesIterator = itemCopies == null ? null : itemCopies.iterator();
		}

		public Iterable<Item> getCopiedItems() {
			return listItems2items(myCopiedListItems);
		}

		@Override
		protected CategoryListItem pasteCategoryAtEnd(CategoryListItem item, CategoryListItemBase parent) {
			return copyCategory(item, parent, null, true);
		}

		@Override
		protected CategoryListItem pasteCategoryAfter(CategoryListItem item, CategoryListItemBase parent,
				CategoryListItem after) {
			return copyCategory(item, parent, after);
		}

		@Override
		protected ProductListItem pasteProductAfter(ProductListItem item, CategoryListItemBase parent,
				ProductListItem after) {
			return copyProduct(item, parent, after);
		}

		private Item getItemCopy(ListItem listItem, CategoryListItemBase newParent) {
			// With no given copies, each row gets a fresh copy of its item under the new parent's
			// category. Given copies are used one per pasted row in the order rows are visited:
			// the category, then its child categories, then its products. A redo must visit the
			// same rows in the same order as the first paste.
			return myItemCopiesIterator == null ? listItem.getItem().copy(newParent.getCategory()) : myItemCopiesIterator.next();
		}

		private CategoryListItem copyCategory(CategoryListItem source, CategoryListItemBase parent, CategoryListItem after) {
			return copyCategory(source, parent, after, false);
		}

		private CategoryListItem copyCategory(CategoryListItem source, CategoryListItemBase parent, CategoryListItem after,
				boolean atEnd) {
			// If the source row is itself a copy made during this paste, which happens when a
			// branch is pasted into its own subtree, it is skipped and the clipboard is marked for
			// clearing. Without this check the recursion would keep copying its own output.
			if (myCopiedListItems.contains(source)) {
				myNeedClipboardClean = true;
				return null;
			}

			Category target = (Category) getItemCopy(source, parent);
			CategoryListItem result = atEnd ? parent.insertCategoryAtEndOnCopy(target) : parent.insertCategoryAfterOnCopy(
					after, target);
			myCopiedListItems.add(result);
			CategoryListItem categoryAfter = null;
			for (CategoryListItem item : source.getChildCategoryItems()) {
				CategoryListItem copiedCategory = copyCategory(item, result, categoryAfter);
				// A skipped child returns null and leaves categoryAfter unchanged, so the next
				// copied sibling still follows the last real copy.
				if (copiedCategory != null)
					categoryAfter = copiedCategory;
			}
			ProductListItem productAfter = null;
			for (ProductListItem item : source.getChildProductItems()) {
				ProductListItem copiedProduct = copyProduct(item, result, productAfter);
				if (copiedProduct != null)
					productAfter = copiedProduct;
			}

			// Folding is applied only after all children have been copied into the result.
			if (source == myMainSelectedOnCreateIfFolded || source.isFolded())
				result.setFolded(true);

			return result;
		}

		private ProductListItem copyProduct(ProductListItem source, CategoryListItemBase parent, ProductListItem after) {
			if (myCopiedListItems.contains(source)) {
				myNeedClipboardClean = true;
				return null;
			}

			Product target = (Product) getItemCopy(source, parent);
			ProductListItem result = parent.insertProductAfterOnCopy(after, target);
			myCopiedListItems.add(result);
			return result;
		}

		@Override
		public boolean needClipboardClean() {
			return myNeedClipboardClean;
		}
	}

	private class ItemBranches {
		private final LinkedList<Item> myItems;
		private final Item myMainItem;

		public ItemBranches(Branches branches) {
			myItems = listItems2items(branches.getBranchRoots());
			myMainItem = branches.getMainBranchRoot().getItem();
		}

		/**
		 * This holds items rather than rows, so the current rows can be looked up or shown again
		 * after the list has been rebuilt.
		 */
		public Branches getActualBranches() {
			LinkedList<ListItem> listItems = new LinkedList<ListItem>();
			for (Item item : myItems)
				listItems.add(showItem(item));
			return new Branches(listItems, myListItems.get(myMainItem));
		}
	}

	private class ClipboardBorderBlinker implements FramePainter {
		private boolean myWithOffset = false;
		private Ticker myTicker = null;

		public void start() {
			myTicker = new Ticker();
			myTicker.tick();
		}

		public void stop() {
			myTicker = null;
		}

		@Override
		public void drawFrame(GC gc, Rectangle frame) {
			gc.setForeground(getCutFrameColor());
			gc.setLineStyle(SWT.LINE_DASH);
			// Width and height are one larger because the right and bottom edges are drawn on
			// pixel x + width and y + height.
			gc.setClipping(new Rectangle(frame.x, frame.y, frame.width + 1, frame.height + 1));
			gc.setLineDash(CUT_FRAME_DASHES);
			// The polyline starts one dash size left of the top-left corner on every other tick.
			// With 4 on and 4 off, that swaps dashes and gaps, so the border appears to march. The
			// clipping above hides the extra start segment.
			gc.drawPolyline(new int[] { frame.x - (myWithOffset ? 0 : CUT_FRAME_DASH_SIZE), frame.y, frame.x + frame.width,
					frame.y, frame.x + frame.width, frame.y + frame.height, frame.x, frame.y + frame.height, frame.x,
					frame.y });
			// The GC is shared by the other painters, so clipping and line style are reset after
			// drawing.
			gc.setClipping((Rectangle) null);
			gc.setLineStyle(SWT.LINE_SOLID);
		}

		/**
		 * Each tick toggles the dash offset, repaints at once, and schedules the next tick after
		 * CUT_FRAME_TICK_DELAY ms on the UI thread. The chain ends when the blinker is stopped,
		 * restarted, or the panel is disposed.
		 */
		private class Ticker {
			public void tick() {
				// a stopped or restarted blinker leaves this ticker orphaned
				if (ClipboardBorderBlinker.this.myTicker == this && !getListPanel().isDisposed()) {
					myWithOffset = !myWithOffset;
					redrawListPanel();
					getListPanel().update();
					Display.getCurrent().timerExec(CUT_FRAME_TICK_DELAY, new Runnable() {
						@Override
						public void run() {
							tick();
						}
					});
				}
			}
		}
	}

	private class FrameRectanglePainter implements FramePainter {
		private final Color myColor;
		private final int myLineStyle;

		public FrameRectanglePainter(Color color, int lineStyle) {
			myColor = color;
			myLineStyle = lineStyle;
		}

		@Override
		public void drawFrame(GC gc, Rectangle frame) {
			gc.setForeground(myColor);
			gc.setLineStyle(myLineStyle);
			gc.drawRectangle(frame);
			gc.setLineStyle(SWT.LINE_SOLID);
		}
	}

	private class BranchFramePainter extends FrameRectanglePainter {
		public BranchFramePainter(Color color) {
			super(color, SWT.LINE_SOLID);
		}
	}

	private class ListItemsBlock {
		private final ListItem myBeginItem;
		private final boolean myUsePreviousItem;
		private ListItem myEndItem;

		public ListItemsBlock(ListItem beginItem, boolean usePreviousItem) {
			myBeginItem = beginItem;
			myUsePreviousItem = usePreviousItem;
		}

		public void setEndItem(ListItem endItem) {
			myEndItem = endItem;
		}

		public boolean contains(int frameExtent, Point location) {
			return getBoundsFrame(frameExtent, frameExtent).contains(location);
		}

		public int getLevel() {
			return myBeginItem.getLevel();
		}

		/**
		 * For a begin row at (10, 20, 100, 30), an end row at y 80 with height 30, extents 2 and
		 * 2, and no previous-item space, the frame is (8, 18, 103, 93). Its lines fall on x 8 and
		 * 111 and on y 18 and 111, one pixel clear of the rows on every side. The previous-item
		 * flag lifts the top a further 3 pixels.
		 */
		public Rectangle getBoundsFrame(int frameExtentWidth, int frameExtentHeight) {
			Rectangle endItemBounds = getRowEditor(myEndItem).asControl().getBounds();
			Rectangle frame = getRowEditor(myBeginItem).asControl().getBounds();

			frame.x -= frameExtentWidth;
			frame.y -= frameExtentHeight + (myUsePreviousItem ? 3 : 0);
			frame.width += frameExtentWidth * 2 - 1;
			frame.height = frameExtentHeight + (endItemBounds.y - frame.y) + endItemBounds.height - 1;

			return frame;
		}
	}

	private abstract class BlocksPainter {
		private final GC myGC;
		private LinkedList<ListItemsBlock> myBlocks = new LinkedList<ListItemsBlock>();
		private ListItemsBlock myCurrentBlock = null;
		private ListItem myPreviousItem = null;

		public BlocksPainter(GC gc) {
			myGC = gc;
		}

		protected final GC getGC() {
			return myGC;
		}

		/**
		 * Call this for every row in list order, including rows that are not needed. A row that is
		 * not needed, or a change of level, ends the current block, and the previous row decides
		 * whether a new block gets pre-space. Later rows in a block always get their pre-space
		 * painted.
		 */
		public void processItem(ListItem listItem) {
			if (isItemNeeded(listItem)) {
				if (myCurrentBlock != null && myCurrentBlock.getLevel() != listItem.getLevel())
					myCurrentBlock = null;

				if (myCurrentBlock == null) {
					boolean useBlockPreSpace = isBlockPreSpaceNeeded(listItem, myPreviousItem);
					myCurrentBlock = new ListItemsBlock(listItem, useBlockPreSpace);
					myBlocks.add(myCurrentBlock);

					if (useBlockPreSpace)
						processItemPreSpace(listItem);
				} else
					processItemPreSpace(listItem);

				myCurrentBlock.setEndItem(listItem);
			} else
				myCurrentBlock = null;

			myPreviousItem = listItem;
		}

		public void paintFrames(int frameExtentWidth, int frameExtentHeight, FramePainter framePainter) {
			for (ListItemsBlock block : myBlocks)
				framePainter.drawFrame(getGC(),
						block.getBoundsFrame(frameExtentWidth, frameExtentHeight));
		}

		protected boolean isBlockPreSpaceNeeded(ListItem listItem, ListItem previousListItem) {
			return false;
		}

		protected void processItemPreSpace(ListItem listItem) {
		}

		/**
		 * True only on the ring between the expanded frame and the frame with zero extent, so a
		 * point on a block's border counts but a point inside the block does not.
		 */
		public boolean contains(int frameWidth, Point location) {
			for (ListItemsBlock block : myBlocks)
				if (block.contains(frameWidth, location) && !block.contains(0, location))
					return true;

			return false;
		}

		abstract protected boolean isItemNeeded(ListItem listItem);
	}

	private class SiblingBlocksPainter extends BlocksPainter {
		private IFieldSeparatorsPainter myFieldSeparatorsPainter = null;

		public SiblingBlocksPainter(GC gc) {
			super(gc);
		}

		@Override
		protected boolean isItemNeeded(ListItem listItem) {
			boolean result = listItem.isSiblingSelected();

			if (result && myFieldSeparatorsPainter == null) {
				// Every sibling-selected row needs an entry in myEditorPanels. The first such
				// editor that paints field separators is kept.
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

		/**
		 * This fills 2-pixel strips on the left and right frame lines. For a frame at x 8 with
		 * width 103, the strips cover columns 8 to 9 and 110 to 111, over height + 1 rows.
		 */
		public void fillFrames() {
			paintFrames(2, 0, new FramePainter() {
				@Override
				public void drawFrame(GC gc, Rectangle frame) {
					gc.setBackground(getBackgroundColor());
					gc.fillRectangle(frame.x, frame.y, 2, frame.height + 1);
					gc.fillRectangle(frame.x + frame.width + 1 - 2, frame.y, 2, frame.height + 1);
				}
			});
		}

		abstract protected Color getBackgroundColor();
	}

	private class OperationCopyNPasteImpl extends OperationCopyNPaste {

		private static final long serialVersionUID = 1L;
		private Branches myResult;
		private final Item myPasteTarget;
		private final ItemBranches mySource;
		private Iterable<Item> myCopies;

		public OperationCopyNPasteImpl(Iterable<Item> copies, Branches result, Item pasteTarget, Branches source) {
			super(reverseItems(copies));
			OperationsLogger.getInstance().onCopyNPasteOperationCreated(this, reverseItems(copies), pasteTarget);

			myCopies = copies;
			myResult = result;
			myPasteTarget = pasteTarget;
			mySource = new ItemBranches(source);
		}

		/**
		 * Serialization writes and reads none of this class's own fields.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		}

		@Override
		public void undo() {
			deleteBranches(myResult.getBranchRoots(), false, false, myPasteTarget);
		}

		@Override
		public void redo() {
			lockRedraw(true);
			selectItem(myPasteTarget);
			// Redo pastes at the recorded target again, using the same item copies as the first
			// paste.
			myResult = copyBranches(mySource.getActualBranches(), myCopies);
			lockRedraw(false);
		}

		@Override
		public String getDescription() {
			return Messages.getString("OperationCopyNPasteImpl.description"); //$NON-NLS-1$
		}
	}

	private class OperationCutNPasteImpl extends OperationCutNPaste {

		private static final long serialVersionUID = 1L;
		private Branches myResult;
		private final Item myPasteTarget;
		private LinkedList<MovedListItem> myMovedItems;
		private final ItemBranches mySource;
		private final boolean myForceAfterCategory;
		private ArrayList<ItemMover> myItemMovers;

		public OperationCutNPasteImpl(Collection<Item> targets, Branches branches, Item pasteTarget, boolean forceAfterCategory) {
			super(targets);
			OperationsLogger.getInstance().onCutNPasteOperationCreated(this, targets, pasteTarget, forceAfterCategory);

			myResult = branches;
			myPasteTarget = pasteTarget;
			mySource = new ItemBranches(branches);
			myForceAfterCategory = forceAfterCategory;

			myItemMovers = new ArrayList<ItemMover>();
			// Movers are collected for every item in the branches, parents before children, before
			// the first move.
			collectItemMovers(myResult.getBranchRoots());

			doMoveBranches();
		}

		private void collectItemMovers(Iterable<ListItem> listItems) {
			for (ListItem listItem : listItems) {
				myItemMovers.add(listItem.getItem().createItemMover());
				if (listItem instanceof CategoryListItemBase)
					collectItemMovers(((CategoryListItemBase) listItem).getChildren());
			}
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		}

		private void updateMovedItems() {
			// push adds at the front, so the roots are recorded in reverse order. Undo then puts
			// back later roots first. For adjacent roots A and B under P, with A before B before
			// C, B goes back before C, and then A before B, which is once again in place.
			myMovedItems = new LinkedList<MovedListItem>();
			for (ListItem listItem : myResult.getBranchRoots())
				myMovedItems.push(new MovedListItem(listItem));
		}

		@Override
		public void undo() {
			lockRedraw(true);
			new BranchesPreparedPaster(myResult, myForceAfterCategory, new BranchesCutter(), new BranchesPaster() {
				@Override
				public Branches paste(Branches branches, boolean forceAfterCategory) {
					for (MovedListItem movedListItem : myMovedItems) {
						ListItem listItem = movedListItem.getListItem();
						CategoryListItemBase oldParent = movedListItem.getOldParent();

						// The old parent's row is made visible before the row is put back under
						// it.
						showItem(oldParent.getCategory());

						if (listItem instanceof CategoryListItem)
							oldParent.insertCategoryBefore(movedListItem.getOldNextSibling(), (CategoryListItem) listItem);

						if (listItem instanceof ProductListItem)
							oldParent.insertProductBefore(movedListItem.getOldNextSibling(), (ProductListItem) listItem);
					}
					return branches;
				}

				@Override
				public boolean needClipboardClean() {
					return true;
				}
			});

			// Items are moved back only after the rows are back under their old parents.
			for (ItemMover itemMover : myItemMovers)
				itemMover.unmove();

			getRowEditSupport().updateClasses();

			lockRedraw(false);
		}

		@Override
		public void redo() {
			lockRedraw(true);
			selectItem(myPasteTarget);
			// Rows may be different objects after undo, so the branches are rebuilt from their
			// items.
			myResult = mySource.getActualBranches();
			doMoveBranches();
			lockRedraw(false);
		}

		@Override
		public String getDescription() {
			return Messages.getString("OperationCutNPasteImpl.description"); //$NON-NLS-1$
		}

		private void doMoveBranches() {
			// The old parents and next siblings must be recorded before the cut below detaches the
			// rows.
			updateMovedItems();

			new BranchesPreparedPaster(myResult, myForceAfterCategory, new BranchesCutter(), new BranchesInitialPaster() {
				@Override
				protected CategoryListItem pasteCategoryAtEnd(CategoryListItem item, CategoryListItemBase parent) {
					parent.insertCategoryAtEnd(item);
					return item;
				}

				@Override
				protected CategoryListItem pasteCategoryAfter(CategoryListItem item, CategoryListItemBase parent,
						CategoryListItem after) {
					parent.insertCategoryAfter(after, item);
					return item;
				}

				@Override
				protected ProductListItem pasteProductAfter(ProductListItem item, CategoryListItemBase parent,
						ProductListItem after) {
					parent.insertProductAfter(after, item);
					return item;
				}

				@Override
				public boolean needClipboardClean() {
					return true;
				}
			});

			// Movers act on the items only after the rows have been rearranged.
			for (ItemMover itemMover : myItemMovers)
				itemMover.move();

			getRowEditSupport().updateClasses();
		}
	}

}
