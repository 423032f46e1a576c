package com.norlelix.ui.product;
import com.norlelix.ui.atom.MultiSizeNavigationPanel;
import com.norlelix.ui.atom.SelectionRectangle;
import com.norlelix.ui.atom.Spinner;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.SelectionState;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.title.ModeManager;
import java.util.HashMap;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ProductList extends MultiSizeNavigationPanel
		implements
			AmsterdamColors.ProductConfig,
			AmsterdamColors.ProductConfig.RowEditorConfig {

	private static enum FrameSelectionVariants {
		STABLE, FOLD_ON_MOVE, FOLD_ON_PRESS, FOLD_ONLY, FOLD_ONLY_AND_MOVE_CURSOR, CANDIDATE
	}

	private static final FrameSelectionVariants CURRENT_FRAME_SELECTION_VARIANT = FrameSelectionVariants.CANDIDATE;

	private final ItemsList myListItems = new ItemsList();
	private HashMap<ListItem, EditorPanel> myEditorPanels = new HashMap<>();
	private ListItem myMainSelectedListItem = null;
	private SelectionRectangle mySelectionRectangle;
	private BlocksPainter myBranchBlocksPainter;
	private final RowFoldBehavior myRowFoldBehavior;

	private interface FrameSelectionBehaviorVariant {

		void onMouseDown(Event event);

		void onDragStarted(Event event);

		void onMouseUp();
	}

	private interface InputJob {

		void onMouseDown(Event event);

		void onMouseUp(boolean isMouseExit);

		void onShiftDown();

		void onShiftUp();

		void onCtrlDown();

		void onCtrlUp();

		void onDragStarted(Event event);

		void onDragPositionChanged(Event event);

		void onDragFinished();

		boolean isMouseEnabledOverNonBranchSelectable();

		void finish();

	}

	private interface MoveStarter {

		void onMouseDown(Event event);

		void updateMoveAvailability();

	}

	private class InputDispatcher {

		private InputJob myInputJob = null;
		private final FrameSelector myFrameSelector;
		private final MoveStarter myMoveStarter;

		private InputDispatcher() {
			myFrameSelector = new FrameSelector();
			myMoveStarter = new ContentMoveStarter();
		}

		private FrameSelector getFrameSelector() {
			return myFrameSelector;
		}

		public void onUIModified() {
			getFrameSelector().onUIModified();
		}

		public void onMouseDown(Event event) {
			// A move starter gets the first chance; if it starts a job, no frame selection begins.
			// Either way the new or running job then receives this press.
			if (!hasJob()) {
				myMoveStarter.onMouseDown(event);
			}
			if (!hasJob()) {
				startJob(new FrameSelectionWithoutModifiersJob());
			}
			myInputJob.onMouseDown(event);
		}

		public void onMouseUp(boolean isMouseExit) {
			if (hasJob()) {
				myInputJob.onMouseUp(isMouseExit);
			}
		}

		public void onShiftDown() {
			// With a job already running, Shift goes to that job instead of starting a shift
			// selection.
			if (!hasJob()) {
				startJob(new FrameSelectionWithShiftJob());
			}
			myInputJob.onShiftDown();
		}

		public void onShiftUp() {
			if (hasJob()) {
				myInputJob.onShiftUp();
			}
		}

		public void onCtrlDown() {
			if (!hasJob()) {
				startJob(new AdditiveSelectionJob());
			}
			myInputJob.onCtrlDown();
		}

		public void onCtrlUp() {
			if (hasJob()) {
				myInputJob.onCtrlUp();
			}
		}

		public void onDragStarted(Event event) {
			if (hasJob()) {
				myInputJob.onDragStarted(event);
			}
		}

		public void onDragPositionChanged(Event event) {
			if (hasJob()) {
				myInputJob.onDragPositionChanged(event);
			}
		}

		public void onDragFinished() {
			if (hasJob()) {
				myInputJob.onDragFinished();
			}
		}

		public void onPaint(GC gc, BlocksPainter branchBlocksPainter) {
			// Only a move job draws extra content during paint.
			if (myInputJob instanceof MoveJob) {
				((MoveJob) myInputJob).onPaint(gc, branchBlocksPainter);
			}
		}

		public boolean hasJob() {
			if (myInputJob != null) {
				return true;
			}
			return false;
		}

		public void startJob(InputJob inputJob) {
			// Move availability depends on hasJob(), so it is recomputed on every job change.
			myInputJob = inputJob;
			updateMoveAvailability();
		}

		public void finishJob() {
			if (hasJob()) {
				// The job is cleared before finish() runs, so anything finish() triggers sees no
				// job and cannot finish it a second time; move availability is recomputed
				// afterwards because it depends on hasJob().
				final InputJob job2finish = myInputJob;
				myInputJob = null;
				job2finish.finish();
				updateMoveAvailability();
			}
		}

		public void onShiftPlusKeyPressed(int keyCode) {
			// Shift+navigation keys move the frame only while a shift frame selection is the
			// current job.
			if (hasJob()) {
				if (myInputJob instanceof FrameSelectionWithShiftJob) {
					switch (keyCode) {
						case SWT.ARROW_UP :
							getFrameSelector().stepSelectionBackward();
							break;
						case SWT.ARROW_DOWN :
							getFrameSelector().stepSelectionForward();
							break;
						case SWT.PAGE_UP :
							getFrameSelector().pageSelectionBackward();
							break;
						case SWT.PAGE_DOWN :
							getFrameSelector().pageSelectionForward();
							break;
						case SWT.HOME :
							getFrameSelector().moveSelectionToBegin();
							break;
						case SWT.END :
							getFrameSelector().moveSelectionToEnd();
							break;
					}
				}
			}
		}

		public void onEscPressed() {
			if (hasJob()) {
				if (myInputJob instanceof MoveJob) {
					((MoveJob) myInputJob).escape();
				}
			}
		}

		public boolean isMouseEnabledOverNonBranchSelectable() {
			if (hasJob()) {
				if (!myInputJob.isMouseEnabledOverNonBranchSelectable()) {
					return false;
				}
			}
			// With no job running the mouse is enabled.
			return true;
		}

		public void updateMoveAvailability() {
			myMoveStarter.updateMoveAvailability();
		}

		private class FrameSelectionWithoutModifiersJob
				extends
					MouseStartedFrameSelectionJobBase {

			private final FrameSelectionBehaviorVariant myBehaviorVariant;

			private FrameSelectionWithoutModifiersJob() {
				super();

				if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.STABLE) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						@Override
						public void onMouseDown(Event event) {
							FrameSelectionWithoutModifiersJob.super.onMouseDown(event);
						}

						@Override
						public void onDragStarted(Event event) {
						}

						@Override
						public void onMouseUp() {
						}
					};
				} else if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.FOLD_ON_MOVE) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						private Event myMouseDownEvent;

						@Override
						public void onMouseDown(Event event) {
							// The base press handling is deferred until a drag starts, so start
							// coordinates are taken after the rows fold.
							myMouseDownEvent = event;
						}

						@Override
						public void onDragStarted(Event event) {
							myRowFoldBehavior.setRowFolded(true);
							FrameSelectionWithoutModifiersJob.super.onMouseDown(myMouseDownEvent);
						}

						@Override
						public void onMouseUp() {
						}
					};
				} else if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.FOLD_ON_PRESS) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						private Event myMouseDownEvent;
						private boolean myDragWasStarted;

						@Override
						public void onMouseDown(Event event) {
							myMouseDownEvent = event;
							myRowFoldBehavior.setRowFolded(true);
							myDragWasStarted = false;
						}

						@Override
						public void onDragStarted(Event event) {
							myDragWasStarted = true;
							FrameSelectionWithoutModifiersJob.super.onMouseDown(myMouseDownEvent);
						}

						@Override
						public void onMouseUp() {
							if (!myDragWasStarted) {
								myRowFoldBehavior.setRowFolded(false);
							}
						}
					};
				} else if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.FOLD_ONLY) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						@Override
						public void onMouseDown(Event event) {
							myRowFoldBehavior.setRowFolded(true);
							FrameSelectionWithoutModifiersJob.super.onMouseDown(event);
						}

						@Override
						public void onDragStarted(Event event) {
						}

						@Override
						public void onMouseUp() {
						}
					};
				} else if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.FOLD_ONLY_AND_MOVE_CURSOR) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						@Override
						public void onMouseDown(Event event) {
							myRowFoldBehavior.setRowFolded(true);
							FrameSelectionWithoutModifiersJob.super.onMouseDown(event);
							Display.getCurrent().setCursorLocation(
									Display.getCurrent().map((Control) event.widget, null, event.x, event.y));
						}

						@Override
						public void onDragStarted(Event event) {
						}

						@Override
						public void onMouseUp() {
						}
					};
				} else if (CURRENT_FRAME_SELECTION_VARIANT == FrameSelectionVariants.CANDIDATE) {
					myBehaviorVariant = new FrameSelectionBehaviorVariant() {

						@Override
						public void onMouseDown(Event event) {
							FrameSelectionWithoutModifiersJob.super.onMouseDown(event);
						}

						@Override
						public void onDragStarted(Event event) {
						}

						@Override
						public void onMouseUp() {
						}
					};
				} else {
					// Every enum value has a branch above, so this assignment is not reached with
					// the current enum.
					myBehaviorVariant = null;
				}

			}

			@Override
			public void onMouseDown(Event event) {
				myBehaviorVariant.onMouseDown(event);
				setMainSelected((ListItem) event.data);
			}

			@Override
			public void onDragStarted(Event event) {
				// Current mouse coordinates must be stored before doSelectionRectangleUpdate; the
				// variant goes next because some variants call the base onMouseDown only here,
				// which sets the start coordinates.
				prepareSelectionRectangleUpdate(event);
				myBehaviorVariant.onDragStarted(event);
				clearBranchSelected();
				getFrameSelector().startFrameSelection();
				mySelectionRectangle.setVisible(true);
				doSelectionRectangleUpdate();
			}

			@Override
			public void onDragPositionChanged(Event event) {
				updateSelectionRectangle(event);
			}

			@Override
			public void onDragFinished() {
				super.onDragFinished();
				mySelectionRectangle.setVisible(false);
				getFrameSelector().finishFrameSelection();
			}

			@Override
			public void onMouseUp(boolean isMouseExit) {
				myBehaviorVariant.onMouseUp();
				finishJob();
			}

		}

		private class BorderMoveStarter implements MoveStarter {

			private Point myLocation = null;
			private boolean myIsMoveAvailable;

			public BorderMoveStarter() {
				getListPanel().addListener(SWT.MouseMove, new Listener() {
					@Override
					public void handleEvent(Event event) {
						BorderMoveStarter.this.onMouseMove(event);
					}
				});
				getListPanel().addListener(SWT.MouseExit, new Listener() {
					@Override
					public void handleEvent(Event event) {
						BorderMoveStarter.this.onMouseExit();
					}
				});
			}

			private void onMouseMove(Event event) {
				myLocation = new Point(event.x, event.y);
				updateMoveAvailability();
			}

			private void onMouseExit() {
				myLocation = null;
				updateMoveAvailability();
			}

			@Override
			public void updateMoveAvailability() {
				myIsMoveAvailable = (myLocation != null) && (!isRootSelected()) && (!getInputDispatcher().hasJob())
						&& (!getRowEditSupport().isEditing())
						&& ((myMainSelectedListItem.isVisible()
								&& getMainSelectedFrameBounds().contains(myLocation)
								&& (!getMainRowEditor().asControl().getBounds().contains(myLocation)))
								|| (myBranchBlocksPainter != null
										&& myBranchBlocksPainter.contains(2, myLocation)));

				// The cursor is left alone while a job runs, so the job's own cursor is not
				// overwritten.
				if (!getInputDispatcher().hasJob()) {
					getListPanel()
							.setCursor(myIsMoveAvailable ? Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEALL)
									: null);
				}
			}

			@Override
			public void onMouseDown(Event event) {
				// Uses availability computed on the last mouse move; no recomputation at the press
				// itself.
				if (myIsMoveAvailable) {
					startJob(new MoveJob());
				}
			}

		}

		private class ContentMoveStarter implements MoveStarter {

			private boolean isMoveAvailable(Event event) {
				if (isRootSelected()) {
					return false;
				}
				// Walks up from the pressed widget to the nearest row editor, and only that one
				// decides; a press outside any row editor never starts a move.
				for (Control control = (Control) event.widget; control != null; control = control.getParent()) {
					if (control instanceof IRowEditor) {
						if (((IRowEditor) control).getSelected() != SelectionState.UNSELECTED) {
							return true;
						} else {
							return false;
						}
					}
				}
				return false;
			}

			@Override
			public void onMouseDown(Event event) {
				if (isMoveAvailable(event)) {
					startJob(new SelectionContentStartedBorderSwitchJob());
				}
			}

			@Override
			public void updateMoveAvailability() {
			}
		}

		private class InputJobBase implements InputJob {

			private static final int SCROLLING_FIRST_DELAY = 200;
			private static final int SCROLLING_CONTINUE_DELAY = 200;

			private boolean myIsFinished = false;

			private Spinner myScrollerUp = new Spinner(SCROLLING_FIRST_DELAY, SCROLLING_CONTINUE_DELAY) {

				@Override
				protected void doAction() {
					// Stops repeating once the job is finished or the panel cannot move any
					// further.
					if (!myIsFinished && movePanelBackward()) {
						afterScroll();
					} else {
						stop();
					}
				}
			};

			private Spinner myScrollerDown = new Spinner(SCROLLING_FIRST_DELAY, SCROLLING_CONTINUE_DELAY) {

				@Override
				protected void doAction() {
					if (!myIsFinished && movePanelForward()) {
						afterScroll();
					} else {
						stop();
					}
				}
			};

			@Override
			public boolean isMouseEnabledOverNonBranchSelectable() {
				return true;
			}

			@Override
			public void onMouseDown(Event event) {

			}

			@Override
			public void onShiftDown() {

			}

			@Override
			public void onShiftUp() {

			}

			@Override
			public void onCtrlDown() {

			}

			@Override
			public void onCtrlUp() {

			}

			@Override
			public void onMouseUp(boolean isMouseExit) {

			}

			@Override
			public void onDragStarted(Event event) {

			}

			@Override
			public void onDragPositionChanged(Event event) {

			}

			@Override
			public void onDragFinished() {

			}

			protected final Point coordsAtListPanel(Event event) {
				return coordsAtListPanel((Control) event.widget, event.x, event.y);
			}

			protected final Point coordsAtListPanel(Control control, int x, int y) {
				// Maps from the widget that received the event into list-panel coordinates.
				return Display.getCurrent().map(control, getListPanel(), x, y);
			}

			@Override
			public void finish() {
				myIsFinished = true;
			}

			protected final void updateScroller(Point currentCoords) {
				// Scrolls up while the point is above the panel and down when y reaches the panel
				// height, e.g. y=300 on a 300-pixel panel; both stop while it is inside.
				if (currentCoords.y < 0) {
					myScrollerUp.start();
				} else {
					myScrollerUp.stop();
				}
				if (currentCoords.y >= getListPanel().getSize().y) {
					myScrollerDown.start();
				} else {
					myScrollerDown.stop();
				}
			}

			protected final void stopScroller() {
				myScrollerUp.stop();
				myScrollerDown.stop();
			}

			protected void afterScroll() {
			}
		}

		private class SelectionContentStartedBorderSwitchJob extends InputJobBase {

			private Event myMouseDownStartEvent;
			private boolean myIsMainSelectedStarted;

			private SelectionContentStartedBorderSwitchJob() {
				super();
			}

			@Override
			public void onMouseDown(Event event) {
				myMouseDownStartEvent = event;
				myIsMainSelectedStarted = ((ListItem) myMouseDownStartEvent.data) == myMainSelectedListItem;
			}

			@Override
			public void onDragStarted(Event event) {
				if (myIsMainSelectedStarted) {
					onDragPositionChanged(event);
				} else {
					startMoveJob(event);
				}
			}

			@Override
			public void onDragPositionChanged(Event event) {
				// A press on the main selected row becomes a move only once the pointer leaves
				// that row's editor; a press on another selected row moves at once.
				if (!getMainRowEditor().asControl().getBounds().contains(coordsAtListPanel(event))) {
					startMoveJob(event);
				}
			}

			private void startMoveJob(Event event) {
				// In read-only mode the press ends here instead of turning into a move.
				if (ModeManager.getInstance().isProductTabReadOnly()) {
					finishJob(); // switch is not possible
					return;
				}
				// The stored press is replayed so the move job starts from the original press
				// point, not from where the drag was detected.
				final MoveJob moveJob = new MoveJob();
				startJob(moveJob);
				moveJob.onMouseDown(myMouseDownStartEvent);
				moveJob.onDragStarted(event);
			}

			@Override
			public void onMouseUp(boolean isMouseExit) {
				setMainSelected((ListItem) myMouseDownStartEvent.data);
				clearBranchSelected();
				// Clicking the already-main row toggles folding; clicking another selected row
				// only makes it main.
				if (myIsMainSelectedStarted) {
					myRowFoldBehavior.setRowFolded(!myRowFoldBehavior.isRowFolded());
				}
				redrawListPanel();
				onUIModified();
				finishJob();
			}
		}

		private abstract class SelectionJobBase extends InputJobBase {

			private Point myDragCurrentPanelCoords;
			private ListItem myDragStartListItem;

			private SelectionJobBase() {
				super();
			}

			@Override
			public void onMouseDown(Event event) {
				myDragStartListItem = (ListItem) event.data;
				// The start point is the top-left of the start row's editor in list-panel
				// coordinates, not the mouse position.
				myDragCurrentPanelCoords = getStartPanelCoords();
			}

			private Point getStartPanelCoords() {
				return coordsAtListPanel(getRowEditor(myDragStartListItem).asControl(), 0, 0);
			}

			protected final Point getCurrentPanelCoords() {
				return myDragCurrentPanelCoords;
			}

			// picks the row farthest from the start point that the frame touches; returns true if the end item changed
			protected final boolean updateSelectionFrameEnd(Point currentCoords, Point startCoords,
					Rectangle[] selectionPosition) {
				// Normalizes the two corners, e.g. start (10,50) and current (30,20) give x=10,
				// y=20, width=20, height=30.
				final int x = Math.min(startCoords.x, currentCoords.x);
				final int y = Math.min(startCoords.y, currentCoords.y);
				final int width = Math.abs(startCoords.x - currentCoords.x);
				final int height = Math.abs(startCoords.y - currentCoords.y);
				final Rectangle selectionPositionValue = new Rectangle(x, y, width, height);

				ListItem newEndFrameSelectedItem;
				// Default end when no other row is hit: the first or last visible row if the start
				// is off-screen, otherwise the start row itself.
				if (startCoords.y < 0) {
					newEndFrameSelectedItem = myListItems.get(getBeginVisibleModelDataIndex());
				} else if (startCoords.y >= getListPanel().getSize().y) {
					newEndFrameSelectedItem = myListItems.get(getEndVisibleModelDataIndex());
				} else {
					newEndFrameSelectedItem = getFrameSelector().getBeginFrameSelectedItem();
				}

				int distanceToEndFrameSelected = 0;
				for (EditorPanel editorPanel : myEditorPanels.values()) {
					// The start row is skipped, and on equal distances the row iterated later
					// wins, which follows HashMap order.
					if (editorPanel.getRowEditor().asControl().getVisible()
							&& editorPanel.getModel() != getFrameSelector().getBeginFrameSelectedItem()
							&& selectionPositionValue.intersects(editorPanel.getRowEditor().asControl().getBounds())) {
						final int distance = Math.abs(editorPanel.getRowEditor().asControl().getLocation().y
								- startCoords.y);
						if (distance >= distanceToEndFrameSelected) {
							distanceToEndFrameSelected = distance;
							newEndFrameSelectedItem = editorPanel.getModel();
						}
					}
				}

				// The rectangle is returned through an optional one-element array; pass null if it
				// is not needed.
				if (selectionPosition != null) {
					selectionPosition[0] = selectionPositionValue;
				}
				if (newEndFrameSelectedItem != getFrameSelector().getEndFrameSelectedItem()) {
					getFrameSelector().setEndFrameSelectedItem(newEndFrameSelectedItem);
					return true;
				}
				return false;
			}

			// while the start row is scrolled out of view, keep its coordinates above or below the panel
			@Override
			protected void afterScroll() {
				final int startListItemIndex = myListItems.indexOf(myDragStartListItem);
				if (isModelDataIndexVisible(startListItemIndex)) {
					myDragCurrentPanelCoords = getStartPanelCoords();
				} else {
					// Pushes the start point a whole panel height outside the view, for example
					// 800 or -400 for a 400-pixel panel, so the frame always spans every visible
					// row toward the start row.
					myDragCurrentPanelCoords.y = startListItemIndex > getBeginVisibleModelDataIndex()
							? getListPanel().getSize().y * 2
							: -getListPanel().getSize().y;
				}
			}
		}

		private class MouseStartedFrameSelectionJobBase extends SelectionJobBase {

			private Point myStartMouseCoords;
			private Point myCurrentMouseCoords;
			private Point myStartPanelCoords;

			private MouseStartedFrameSelectionJobBase() {
				super();
			}

			@Override
			public void onMouseDown(Event event) {
				super.onMouseDown(event);
				myStartMouseCoords = coordsAtListPanel(event);
				// Copied because afterScroll changes the y of the shared current-coordinates point
				// in place, so keeping a reference would make the scroll offset always read as
				// zero.
				myStartPanelCoords = Geometry.copy(getCurrentPanelCoords());
			}

			protected final void prepareSelectionRectangleUpdate(Event event) {
				myCurrentMouseCoords = coordsAtListPanel(event);
			}

			protected final void doSelectionRectangleUpdate() {
				updateScroller(myCurrentMouseCoords);
				updateSelectionRectangle(myCurrentMouseCoords, false);
			}

			protected final void updateSelectionRectangle(Event event) {
				prepareSelectionRectangleUpdate(event);
				doSelectionRectangleUpdate();
			}

			@Override
			public void onDragFinished() {
				stopScroller();
			}

			private void updateSelectionRectangle(Point currentCoords, boolean forceBackgroundUpdate) {
				// the start point follows the start row when the panel scrolls
				final Point startCoords = Geometry.add(myStartMouseCoords,
						Geometry.subtract(getCurrentPanelCoords(), myStartPanelCoords));
				final Rectangle[] selectionPosition = new Rectangle[1];
				// The background is refreshed only when the end row changed, or when forced after
				// a scroll because the content under the rectangle moved.
				if (updateSelectionFrameEnd(currentCoords, startCoords, selectionPosition) || forceBackgroundUpdate) {
					mySelectionRectangle.updateBackground();
				}
				mySelectionRectangle.setPosition(selectionPosition[0]);
			}

			@Override
			public void finish() {
				super.finish();
				// Hides the frame if the job ends, e.g. on mouse exit, without a drag-finished
				// event having done so.
				if (getFrameSelector().isFrameSelectionMode()) {
					mySelectionRectangle.setVisible(false);
					getFrameSelector().finishFrameSelection();
				}
			}

			@Override
			protected void afterScroll() {
				// Base first, so the start row's coordinates are current before the rectangle is
				// recomputed.
				super.afterScroll();
				updateSelectionRectangle(myCurrentMouseCoords, true);
			}
		}

	}

}
