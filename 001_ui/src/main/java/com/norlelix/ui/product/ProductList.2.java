package com.norlelix.ui.product;
import com.norlelix.model.datatypes.ProductAttributeDeclarationSet;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.SelectionRectangle;
import com.norlelix.ui.atom.rowedit.HighlightState;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.saver.OperationEditSingleValueAttributes;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class ProductList extends MultiSizeNavigationPanel implements AmsterdamColors.ProductConfig,
		AmsterdamColors.ProductConfig.RowEditorConfig
{
	private final ItemsList myListItems = new ItemsList();
	private HashMap<ListItem, EditorPanel> myEditorPanels = new HashMap<ListItem, EditorPanel>();
	private ListItem myMainSelectedListItem = null;
	private SelectionRectangle mySelectionRectangle;
	private final RowFoldBehavior myRowFoldBehavior;

	private class AttributeDeclarationsContainer<S>
	{
		private final ProductAttributeDeclarationSet myAttributeDeclarations;
		private final S mySpecifics;

		public AttributeDeclarationsContainer(ProductAttributeDeclarationSet attributeDeclarations, S specifics)
		{
			myAttributeDeclarations = attributeDeclarations;
			mySpecifics = specifics;
		}

		public ProductAttributeDeclarationSet getAttributeDeclarations()
		{
			return myAttributeDeclarations;
		}

		public S getSpecifics()
		{
			return mySpecifics;
		}
	}

	private class Branches implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private final Iterable<ListItem> myBranchRoots;
		private final ListItem myMainBranchRoot;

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
	}

	private class BranchFramePainter extends FrameRectanglePainter
	{
		public BranchFramePainter(Color color)
		{
			super(color, 1);
		}
	}

	private class InputDispatcher
	{
		private class FrameSelectionWithShiftJob extends SelectionJobBase
		{
			private boolean myIsMouseDown = false;
			private boolean myIsShiftDown = false;
			private Point myCurrentMouseCoords;

			public FrameSelectionWithShiftJob()
			{
				super();
				getFrameSelector().startFrameSelection(true);
			}

			@Override
			public void onMouseDown(Event event)
			{
				ListItem targetListItem = (ListItem) event.data;
				// The base class handles the press as if on the main selection. The clicked row
				// then becomes the frame's end.
				event.data = myMainSelectedListItem;
				super.onMouseDown(event);
				myIsMouseDown = true;
				// The job lasts while Shift or the mouse is held. It ends when both are released.
				if ((event.stateMask & SWT.SHIFT) == 0)
				{
					finishJob();
					return;
				}
				getFrameSelector().setEndFrameSelectedItem(targetListItem);
			}

			@Override
			public void onMouseUp(boolean mouseExit)
			{
				myIsMouseDown = false;
				if (!myIsShiftDown)
					finishJob();
			}

			@Override
			public void onShiftDown()
			{
				myIsShiftDown = true;
			}

			@Override
			public void onShiftUp()
			{
				myIsShiftDown = false;
				if (!myIsMouseDown)
					finishJob();
			}

			@Override
			public void finish()
			{
				super.finish();
				getFrameSelector().finishFrameSelection();
			}

			@Override
			public void onDragStarted(Event event)
			{
				updateSelectionFrame(event);
			}

			@Override
			public void onDragPositionChanged(Event event)
			{
				updateSelectionFrame(event);
			}

			@Override
			public void onDragFinished()
			{
				stopScroller();
			}

			@Override
			protected void afterScroll()
			{
				super.afterScroll();
				// Scrolling moves content under a still pointer, so the frame end is re-evaluated
				// from the last mouse position.
				updateSelectionFrameEnd(myCurrentMouseCoords, getCurrentPanelCoords(), null);
			}

			private void updateSelectionFrame(Event event)
			{
				myCurrentMouseCoords = coordsAtListPanel(event);
				updateScroller(myCurrentMouseCoords);
				updateSelectionFrameEnd(myCurrentMouseCoords, getCurrentPanelCoords(), null);
			}
		}

		private class AdditiveSelectionJob extends MouseStartedFrameSelectionJobBase
		{
			private boolean myIsMouseDown = false;
			private boolean myIsCtrlDown = false;
			private boolean myShouldFrameSelectionStartOnDrag = false;

			private AdditiveSelectionJob()
			{
				super();
			}

			@Override
			public void onMouseDown(Event event)
			{
				super.onMouseDown(event);
				myIsMouseDown = true;
				// A Ctrl-click toggles. A branch-selected row is deselected and an unselected row
				// becomes the main selection.
				if ((event.stateMask & SWT.CTRL) == 0) // if not Control hold
				{
					finishJob();
					return;
				}
				ListItem listItem = (ListItem) event.data;
				if (listItem.getSelected() == SelectionState.BRANCH)
				{
					setBranchSelected(listItem, false);
				}
				else if (listItem.getSelected() == SelectionState.UNSELECTED)
				{
					setMainSelected(listItem, true, true, true);
				}
				// Dragging starts a frame selection only if the pressed row ended up as main.
				myShouldFrameSelectionStartOnDrag = listItem.getSelected() == SelectionState.MAIN;
			}

			@Override
			public void onMouseUp(boolean mouseExit)
			{
				myIsMouseDown = false;
				// Like the Shift job, this ends only when both Ctrl and the mouse are released.
				if (!myIsCtrlDown)
					finishJob();
			}

			@Override
			public void onCtrlDown()
			{
				myIsCtrlDown = true;
				updateMouseCursor();
			}

			@Override
			public void onCtrlUp()
			{
				myIsCtrlDown = false;
				if (!myIsMouseDown)
					finishJob();
			}

			@Override
			public void finish()
			{
				super.finish();
				updateMouseCursor();
			}

			@Override
			public void onDragStarted(Event event)
			{
				if (myShouldFrameSelectionStartOnDrag)
				{
					getFrameSelector().startFrameSelection();
					mySelectionRectangle.setVisible(true);
					updateSelectionRectangle(event);
					updateMouseCursor();
				}
			}

			@Override
			public void onDragPositionChanged(Event event)
			{
				if (getFrameSelector().isFrameSelectionMode())
					updateSelectionRectangle(event);
			}

			@Override
			public void onDragFinished()
			{
				super.onDragFinished();
				if (getFrameSelector().isFrameSelectionMode())
				{
					mySelectionRectangle.setVisible(false);
					getFrameSelector().finishFrameSelection();
					updateMouseCursor();
				}
			}

			@Override
			public boolean isMouseEnabledOverNonBranchSelectable()
			{
				// Rows that cannot be branch-selected react to the mouse only during a frame
				// selection.
				return getFrameSelector().isFrameSelectionMode();
			}
		}

		private class MoveJob extends InputJobBase
		{
			private ListItem myTargetItemUnder = null;
			private ListItem myTargetItemBefore = null;
			private int myTargetBetweenX;
			private int myTargetBetweenY;
			private boolean myShadowLeftHalf = false;
			private boolean myShadowRightHalf = false;
			private Control myStartControl;
			private ListItem myPasteTarget;
			private boolean myForceAfterCategory;
			private final ChildrenHighlighter myMajorHighlighter = new ChildrenHighlighter(
					HighlightState.MOVE_SIBLING);
			private final ChildrenHighlighter myMinorHighlighter = new ChildrenHighlighter(
					HighlightState.MOVE_MINOR_SIBLING);
			private boolean myIsEscaped = false;
			private TargetUnfolder myTargetUnfolder = null;

			private MoveJob()
			{
				super();
			}

			@Override
			public void onMouseDown(Event event)
			{
				myStartControl = (Control) event.widget;
				processEvent(event);
			}

			@Override
			public void onDragStarted(Event event)
			{
				processEvent(event);
			}

			@Override
			public void onDragPositionChanged(Event event)
			{
				processEvent(event);
			}

			private void processEvent(Event event)
			{
				if (myIsEscaped)
					return;
				Point location = coordsAtListPanel(event);
				updateScroller(location);
				getListPanel().setRedraw(false);
				Point listPanelSize = getListPanel().getSize();
				ListItem itemUnder = null;
				ListItem itemBefore = null;
				ListItem itemAfter = null;
				boolean overMainSelected = false;
				for (Map.Entry<ListItem, EditorPanel> editorEntry : myEditorPanels.entrySet())
				{
					ListItem listItem = editorEntry.getKey();
					IRowEditor rowEditor = editorEntry.getValue().getRowEditor();
					if (!rowEditor.asControl().getVisible())
						continue;
					Rectangle editorBounds = rowEditor.asControl().getBounds();
					int sensitiveY = editorBounds.y + 2;
					// Only the middle of each row counts as over it: 2 px are cut off at the top
					// and bottom. A row at y=100, height 20 is hit for y 102..117.
					int sensitiveHeight = editorBounds.height - 4;
					if (location.x < editorBounds.x || location.x >= editorBounds.x + editorBounds.width
							|| location.y < sensitiveY || location.y >= sensitiveY + sensitiveHeight)
					{
						if (location.x < 0 || location.x >= listPanelSize.x)
							continue;
						// A 7 px strip above a row's middle marks a gap before that row. For the
						// row above, that is y 95..101.
						if (location.y < sensitiveY && location.y >= sensitiveY - 7)
						{
							itemAfter = listItem;
							continue;
						}
						// A 7 px strip below a row's middle marks a gap after that row. For the
						// row above, that is y 118..124.
						if (location.y >= sensitiveY + sensitiveHeight
								&& location.y < sensitiveY + sensitiveHeight + 7)
						{
							itemBefore = listItem;
							continue;
						}
						continue;
					}
					// A hit inside a row wins over any gap match from another row, and the loop
					// stops there.
					itemBefore = null;
					itemAfter = null;
					overMainSelected = listItem.getSelected() == SelectionState.MAIN;
					// Any selected row (main or branch) gives no target. overMainSelected still
					// keeps the normal cursor over the main selection.
					if (listItem.getSelected() != SelectionState.UNSELECTED)
						break;
					if (listItem instanceof CategoryListItemBase)
					{
						itemUnder = listItem;
						break;
					}
					// On a plain row, the lower half inserts after it and the upper half inserts
					// before it.
					if (location.y >= editorBounds.y + (editorBounds.height / 2))
						itemBefore = listItem;
					else
						itemAfter = listItem;
					break;
				}
				if (itemAfter != null)
				{
					Rectangle editorBounds = myEditorPanels.get(itemAfter).getRowEditor().asControl().getBounds();
					// The 3 px insertion line (drawn in onPaint) sits just above the following
					// row.
					myTargetBetweenY = editorBounds.y - 3;
				}
				else if (itemBefore != null)
				{
					Rectangle editorBounds = myEditorPanels.get(itemBefore).getRowEditor().asControl().getBounds();
					myTargetBetweenY = editorBounds.y + editorBounds.height;
				}
				boolean isItemBeforeVisible = false;
				boolean isItemAfterVisible = false;
				ListItem newTargetItemUnder = null;
				ListItem newTargetItemBefore = null;
				ListItem pasteTarget = null;
				boolean forceAfterCategory = false;
				CategoryListItemBase highlightChildrenOf = null;
				CategoryListItemBase minorHighlightChildrenOf = null;
				if (itemUnder != null)
				{
					newTargetItemUnder = itemUnder;
				}
				else if ((itemAfter != null) || (itemBefore != null))
				{
					// This needs itemAfter to be one of myListItems' items, because the loop stops
					// only on reaching it. When itemAfter is first, itemBefore stays null, which
					// means inserting at the top.
					if (itemBefore == null)
					{
						Iterator<ListItem> it = myListItems.getListItems().iterator();
						ListItem previousItem = null;
						while (true)
						{
							ListItem currentItem = it.next();
							if (currentItem == itemAfter)
								break;
							previousItem = currentItem;
						}
						itemBefore = previousItem;
					}
					// When itemBefore is the last item, itemAfter stays null.
					if (itemAfter == null)
					{
						Iterator<ListItem> it = myListItems.getListItems().iterator();
						while (it.hasNext() && it.next() != itemBefore);
						if (it.hasNext())
							itemAfter = it.next();
					}
					isItemBeforeVisible = (itemBefore != null) && itemBefore.isVisible();
					isItemAfterVisible = (itemAfter != null) && itemAfter.isVisible();
					if (itemBefore != null)
					{
						if (itemBefore.getSelected() == SelectionState.UNSELECTED)
						{
							newTargetItemBefore = itemBefore;
						}
						else if (!isItemAfterVisible || ((itemBefore.getParent() == itemAfter.getParent())
								|| (itemAfter.getParent() == itemBefore)))
						{
							// if selected, don't paste
						}
						else
						{
							newTargetItemBefore = itemBefore;
							forceAfterCategory = true;
							ListItem itemBeforeItemAfter = itemBefore;
							// This needs itemAfter's parent to be an ancestor of itemBefore (or
							// both to be top level). Otherwise the climb never meets it.
							while (itemBeforeItemAfter.getParent() != itemAfter.getParent())
							{
								itemBeforeItemAfter = itemBeforeItemAfter.getParent();
							}
							pasteTarget = itemBeforeItemAfter;
							highlightChildrenOf = itemBeforeItemAfter.getParent();
						}
					}
				}
				evaluateTargetBetweenX(itemBefore, itemAfter, true);
				// This splits the insertion line at its midpoint. With X=40 and a panel width of
				// 440, the left half is x < 240.
				boolean overLeftHalf = location.x < (myTargetBetweenX + ((listPanelSize.x - myTargetBetweenX) / 2));
				// The "no" cursor shows unless there is a drop target or the pointer is over the
				// main selection.
				myStartControl.setCursor((newTargetItemUnder != null) || (newTargetItemBefore != null)
						|| overMainSelected ? null : Display.getCurrent().getSystemCursor(SWT.CURSOR_NO));
				if (newTargetItemUnder != myTargetItemUnder)
				{
					// The old target's MOVE_TARGET highlight is removed before the new one is set,
					// so only one row carries it.
					if (myTargetItemUnder != null)
						myTargetItemUnder.setHighlighted(HighlightState.NO_HIGHLIGHT);
					myTargetItemUnder = newTargetItemUnder;
					if (myTargetItemUnder != null)
						myTargetItemUnder.setHighlighted(HighlightState.MOVE_TARGET);
				}
				if (newTargetItemBefore != myTargetItemBefore)
				{
					myTargetItemBefore = newTargetItemBefore;
					redrawListPanel();
				}
				myShadowLeftHalf = false;
				myShadowRightHalf = false;
				// A non-null pasteTarget here was already chosen in the selected-itemBefore case
				// and is kept.
				if ((pasteTarget == null) && ((myTargetItemUnder != null) || (myTargetItemBefore != null)))
				{
					boolean asTargetSibling;
					if (myTargetItemUnder == null)
					{
						pasteTarget = myTargetItemBefore;
						if (isItemAfterVisible)
						{
							// Same parent means paste as a sibling. itemAfter being a child of
							// itemBefore means paste as its first child.
							if (itemBefore.getParent() == itemAfter.getParent())
							{
								asTargetSibling = true;
							}
							else if (itemAfter.getParent() == itemBefore)
							{
								asTargetSibling = false;
							}
							else
							{
								// A gap that closes a deeper level is ambiguous. The left half
								// pastes at itemAfter's level and the right half pastes at
								// itemBefore's level. The other half is shaded and its rows get
								// the minor highlight.
								asTargetSibling = true;
								ListItem itemBeforeItemAfter = pasteTarget;
								while (true)
								{
									if (itemBeforeItemAfter.getParent() != itemAfter.getParent())
									{
										itemBeforeItemAfter = itemBeforeItemAfter.getParent();
										continue;
									}
									if (isItemBeforeVisible)
									{
										if (overLeftHalf)
										{
											myShadowRightHalf = true;
											minorHighlightChildrenOf = pasteTarget.getParent();
											pasteTarget = itemBeforeItemAfter;
										}
										else
										{
											myShadowLeftHalf = true;
											minorHighlightChildrenOf = itemBeforeItemAfter.getParent();
										}
									}
									else
									{
										// When itemBefore is hidden, only the outer level is
										// offered.
										pasteTarget = itemBeforeItemAfter;
									}
									break;
								}
							}
						}
						else
						{
							asTargetSibling = (itemAfter == null) || (itemAfter.getParent() != itemBefore);
						}
						forceAfterCategory = asTargetSibling;
						// The cast holds because asTargetSibling is false only when itemAfter's
						// parent is pasteTarget.
						highlightChildrenOf = asTargetSibling ? pasteTarget.getParent()
								: (CategoryListItemBase) pasteTarget;
					}
					else
					// if myTargetItemUnder != null
					{
						pasteTarget = myTargetItemUnder;
						forceAfterCategory = false;
						highlightChildrenOf = pasteTarget instanceof CategoryListItemBase
								? (CategoryListItemBase) pasteTarget : pasteTarget.getParent();
					}
				}
				myPasteTarget = pasteTarget;
				myForceAfterCategory = forceAfterCategory;
				myMajorHighlighter.setParent(highlightChildrenOf);
				myMinorHighlighter.setParent(minorHighlightChildrenOf);
				// The X is recomputed after the highlighters change, so the line starts at the
				// newly highlighted rows. With a half shaded, the X that overLeftHalf was measured
				// against is kept.
				if (!myShadowRightHalf && !myShadowLeftHalf)
					evaluateTargetBetweenX(itemBefore, itemAfter, true);
				redrawListPanel();
				getListPanel().setRedraw(true);
				getListPanel().update();
				// Every event replaces the unfolder, which restarts its 600 ms wait. A folded
				// category therefore opens only after the pointer rests on it.
				myTargetUnfolder = (myTargetItemUnder != null) && (myTargetItemUnder instanceof CategoryListItemBase)
						&& ((CategoryListItemBase) myTargetItemUnder).hasChildren()
						&& ((CategoryListItemBase) myTargetItemUnder).isFolded() ? new TargetUnfolder() : null;
			}

			/**
			 * The line starts at the smaller indent of the visible neighbours (e.g. 40 and 20 give
			 * 20). With checkHightlighed, only highlighted neighbours count. -1 marks "none yet"
			 * and ends as 0.
			 */
			private void evaluateTargetBetweenX(ListItem itemBefore, ListItem itemAfter, boolean checkHightlighed)
			{
				myTargetBetweenX = -1;
				if ((itemBefore != null) && itemBefore.isVisible())
				{
					if (!checkHightlighed || (itemBefore.getHighlighted() != HighlightState.NO_HIGHLIGHT))
						myTargetBetweenX = itemBefore.getIndent();
				}
				if ((itemAfter != null) && itemAfter.isVisible())
				{
					if (!checkHightlighed || (itemAfter.getHighlighted() != HighlightState.NO_HIGHLIGHT))
					{
						if ((myTargetBetweenX == -1) || (myTargetBetweenX > itemAfter.getIndent()))
							myTargetBetweenX = itemAfter.getIndent();
					}
				}
				if (myTargetBetweenX == -1)
					myTargetBetweenX = 0;
			}

			public void onPaint(GC gc, BlocksPainter branchBlocksPainter)
			{
				if (myIsEscaped)
					return;
				branchBlocksPainter.paintFrames(2, 1,
						new BranchFramePainter(getMovedBranchSelectedFrameColor()));
				if (myMainSelectedListItem.isVisible())
				{
					gc.setBackground(getMovedMainSelectedFrameColor());
					gc.fillRectangle(getMainSelectedFrameBounds());
				}
				if (myTargetItemBefore != null)
				{
					int targetBetweenLength = getListPanel().getSize().x - myTargetBetweenX;
					gc.setBackground(myConfig.getColors().get("product.move.target"));
					gc.fillRectangle(myTargetBetweenX, myTargetBetweenY, targetBetweenLength, 3);
					if (myShadowLeftHalf)
					{
						gc.setBackground(myConfig.getColors().get("product.move.minor.target"));
						gc.fillRectangle(myTargetBetweenX, myTargetBetweenY, targetBetweenLength / 2, 3);
					}
					if (myShadowRightHalf)
					{
						gc.setBackground(myConfig.getColors().get("product.move.minor.target"));
						gc.fillRectangle(myTargetBetweenX + (targetBetweenLength / 2), myTargetBetweenY,
								targetBetweenLength / 2, 3);
					}
				}
			}

			@Override
			public void finish()
			{
				// After escape() nothing more is cleaned up, because doFinish already ran.
				super.finish();
				if (myIsEscaped)
					return;
				doFinish();
			}

			private void doFinish()
			{
				if (myIsEscaped)
					return;
				stopScroller();
				// Clearing the unfolder makes a pending timer do nothing.
				myTargetUnfolder = null;
				getListPanel().setRedraw(false);
				// The finally block turns redraw back on even if clearing highlights throws.
				try
				{
					if (myTargetItemUnder != null)
					{
						myTargetItemUnder.setHighlighted(HighlightState.NO_HIGHLIGHT);
						myTargetItemUnder = null;
					}
					if (myTargetItemBefore != null)
					{
						myTargetItemBefore = null;
					}
					myMajorHighlighter.clearHighlight();
					myMinorHighlighter.clearHighlight();
				}
				finally
				{
					redrawListPanel();
					getListPanel().setRedraw(true);
					getListPanel().update();
				}
				myStartControl.setCursor(null);
			}

			@Override
			public void onMouseUp(boolean cancelled)
			{
				// Highlights are cleared before the move, while the selection is still the dragged
				// one.
				finishJob();
				if (myIsEscaped)
					return;
				if (!cancelled && (myPasteTarget != null))
				{
					// The dragged branches are captured before setMainSelected changes the
					// selection.
					Branches branches = new Branches(getSortedSelectedItems(), myMainSelectedListItem);
					setMainSelected(myPasteTarget);
					moveBranches(branches, myForceAfterCategory);
				}
			}

			public void escape()
			{
				doFinish();
				// The flag is set after doFinish, because doFinish itself returns early once it is
				// set. Later events and mouse-up then move nothing.
				myIsEscaped = true;
			}

			private class ChildrenHighlighter
			{
				private final HighlightState myHighlightState;
				private CategoryListItemBase myParent = null;

				public ChildrenHighlighter(HighlightState highlightState)
				{
					myHighlightState = highlightState;
				}

				public void setParent(CategoryListItemBase parent)
				{
					// A new parent first clears the old parent's children. Children are re-marked
					// on every call.
					if (parent != myParent)
					{
						clearHighlight();
						myParent = parent;
					}
					if (myParent != null)
					{
						for (ListItem child : myParent.getChildren())
							if (child != myTargetItemUnder)
								child.setHighlighted(myHighlightState);
					}
				}

				private void clearHighlight()
				{
					if (myParent == null)
						return;
					for (ListItem child : myParent.getChildren())
						if (child.getHighlighted() == myHighlightState)
							child.setHighlighted(HighlightState.NO_HIGHLIGHT);
				}
			}

			private class TargetUnfolder
			{
				public TargetUnfolder()
				{
					Display.getCurrent().timerExec(600, new Runnable()
					{
						@Override
						public void run()
						{
							// Only the latest unfolder still in place acts. Moving elsewhere or
							// finishing cancels it.
							if (myTargetUnfolder != TargetUnfolder.this)
								return;
							setItemFolded((CategoryListItemBase) myTargetItemUnder, false);
						}
					});
				}
			}
		}
	}

	private abstract class OperationEditAttributesBase<S>
			extends OperationEditSingleValueAttributes<AttributeDeclarationsContainer<S>>
	{
		public OperationEditAttributesBase(Item target)
		{
			super(target);
		}

		@Override
		protected AttributeDeclarationsContainer<S> getValue()
		{
			// This snapshots the target's own declarations together with the subclass specifics.
			return new AttributeDeclarationsContainer<S>(getTarget().getAttributeSet().getOwnAttributeDeclarations(),
					getSpecifics());
		}

		@Override
		protected void setValue(AttributeDeclarationsContainer<S> value)
		{
			// The target is selected before its values change. The row is unfolded and edit
			// support refreshed last, after both values are in place.
			selectOperarionTarget(this);
			setSpecifics(value.getSpecifics());
			getTarget().getAttributeSet().setOwnAttributeDeclarations(value.getAttributeDeclarations());
			myRowFoldBehavior.setRowFolded(false);
			updateRowEditSupport();
		}

		protected abstract void updateRowEditSupport();

		protected abstract S getSpecifics();

		protected abstract void setSpecifics(S specifics);
	}
}
