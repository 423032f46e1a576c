/*
 * Navigation panel laid out as backward button, item list and forward button in a GridLayout, with
 * the mouse wheel also stepping the selection. createContents builds the three children in that
 * order, so a three-column grid places them side by side. Both buttons start hidden, and
 * updateNavigationControls shows each one only while items lie beyond that side. Overriding
 * getButtonsAndListLayoutPerformer chooses the arrangement: horizontal by default, a single
 * column, or multi-row, which shifts the buttons down to line up with the first and last item
 * rows.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.ButtonAdapter;
import com.norlelix.ui.atom.button.IButton;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class NavigationPanelWithButtons extends NavigationPanel {

	private IButton myBackwardButton;
	private IButton myForwardButton;

	public NavigationPanelWithButtons(Composite parent, AmsterdamConfig config, boolean allowNoneSelected) {
		super(parent, config, allowNoneSelected);
	}

	public NavigationPanelWithButtons(Composite parent, AmsterdamConfig config, boolean allowNoneSelected, boolean allowSelectNone) {
		super(parent, config, allowNoneSelected, allowSelectNone);
	}

	public Listener createMouseWheelListener() {
		return new Listener() {
			@Override
			public void handleEvent(Event event) {
				processMouseWheel(event);
			}
		};
	}

	private void processMouseWheel(Event event) {
		// The wheel moves the selection only when centerSelectedIfNotVisible returns true.
		if (centerSelectedIfNotVisible()) {
			// The wheel count is scaled to items, rounding away from zero: count 3 gives 1, count 6 gives 2
			// and count -3 gives -1. Positive counts move the selection back.
			final int offset = (int) (Math.signum(event.count) * Math.ceil(Math.abs(event.count) / 3f));
			moveSelection(-offset);
		}
	}

	@Override
	protected final void createContents(Composite parent) {
		// The layout is set before any child exists; creating backward, list and forward in that
		// order fixes their grid cells.
		parent.setLayout(getButtonsAndListLayoutPerformer().getLayout());

		myBackwardButton = createBackwardButton(parent);
		getBackwardButton().setLayoutData(getButtonsAndListLayoutPerformer().getBackwardButtonLayoutData());
		// The button stays hidden until updateNavigationControls finds items beyond this side.
		getBackwardButton().setVisible(false);
		myBackwardButton.setButtonListener(new ButtonListener() {
			public void buttonPressed() {
				movePanelBackward();
			}
		});

		createListPanel(parent);

		myForwardButton = createForwardButton(parent);
		getForwardButton().setLayoutData(getButtonsAndListLayoutPerformer().getForwardButtonLayoutData());
		getForwardButton().setVisible(false);
		myForwardButton.setButtonListener(new ButtonListener() {
			public void buttonPressed() {
				movePanelForward();
			}
		});
	}

	protected Control getBackwardButton() {
		return ButtonAdapter.asControl(myBackwardButton);
	}

	protected Control getForwardButton() {
		return ButtonAdapter.asControl(myForwardButton);
	}

	@Override
	protected void updateNavigationControls() {
		// With 10 items and indexes 0 to 6 visible, backward hides because the start is 0, and
		// forward shows because 6 is below 9.
		getBackwardButton().setVisible(getBeginVisibleModelDataIndex() > 0);
		getForwardButton().setVisible(getEndVisibleModelDataIndex() < getModelDataSize() - 1);
	}

	@Override
	protected void layoutNavigationControlsAndList() {
		getButtonsAndListLayoutPerformer().doLayout();
	}

	/**
	 * Returns a new performer on every call, and both createContents and
	 * layoutNavigationControlsAndList call it, so state a performer caches lasts only as long as
	 * an override keeps the same instance.
	 */
	protected ButtonsAndListLayoutPerformer getButtonsAndListLayoutPerformer() {
		return new HorizontalButtonsAndListLayoutPerformer();
	}

	protected abstract IButton createBackwardButton(Composite parent);

	protected abstract IButton createForwardButton(Composite parent);

	public interface ButtonsAndListLayoutPerformer {
		/**
		 * Gap in pixels between buttons and list: horizontal spacing in the row layout, vertical
		 * spacing in the column layout.
		 */
		static final int SPACING = 5;

		GridLayout getLayout();

		void doLayout();

		GridData getBackwardButtonLayoutData();

		GridData getForwardButtonLayoutData();
	}

	/**
	 * Gives both buttons centered, non-grabbing cells and a doLayout that does nothing, for
	 * arrangements where the grid alone places the buttons.
	 */
	abstract protected class ButtonsAndListLayoutPerformerBase implements ButtonsAndListLayoutPerformer {

		@Override
		public void doLayout() {
			// NOP
		}

		private GridData getButtonDefaultLayoutData() {
			return new GridData(SWT.CENTER, SWT.CENTER, false, false);
		}

		@Override
		public GridData getBackwardButtonLayoutData() {
			return getButtonDefaultLayoutData();
		}

		@Override
		public GridData getForwardButtonLayoutData() {
			return getButtonDefaultLayoutData();
		}

	}

	protected class HorizontalButtonsAndListLayoutPerformer extends ButtonsAndListLayoutPerformerBase {
		protected HorizontalButtonsAndListLayoutPerformer() {
			super();
		}

		@Override
		public GridLayout getLayout() {
			// One column per child, columns not forced to equal width, and no outer margin.
			GridLayout result = new GridLayout(3, false);
			result.marginHeight = 0;
			result.marginWidth = 0;
			result.horizontalSpacing = SPACING;
			return result;
		}
	}

	protected class VerticalButtonsAndListLayoutPerformer extends ButtonsAndListLayoutPerformerBase {
		public VerticalButtonsAndListLayoutPerformer() {
			super();
		}

		@Override
		public GridLayout getLayout() {
			// A single column stacks backward, list and forward from top to bottom.
			GridLayout result = new GridLayout(1, false);
			result.marginHeight = 0;
			result.marginWidth = 0;
			result.verticalSpacing = SPACING;
			return result;
		}
	}

	/**
	 * Keeps the backward button level with the first item row and moves the forward button down to
	 * the row of the last item.
	 */
	protected class MultiRowButtonsAndListLayoutPerformer extends HorizontalButtonsAndListLayoutPerformer {
		private final ItemsMeasurementSupplier myItemsMeasurementSupplier;
		private GridData myBackwardButtonData = null;
		private GridData myForwardButtonData = null;

		public MultiRowButtonsAndListLayoutPerformer(ItemsMeasurementSupplier itemsMeasurementSupplier) {
			super();
			myItemsMeasurementSupplier = itemsMeasurementSupplier;
		}

		@Override
		public void doLayout() {
			final Point lastItemPosition = myItemsMeasurementSupplier.getLastItemPosition();
			// With no last item position, the buttons are left as they are.
			if (lastItemPosition == null) return;
			// The backward indent depends only on item panel and button heights, so it is computed
			// once and cached.
			if (myBackwardButtonData == null) {
				myBackwardButtonData = getBackwardButtonLayoutData();
				final Point backwardButtonSize = getBackwardButton().computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// Centers the button on an item row: an item height of 40 and a button height of
				// 24 give an indent of 8.
				myBackwardButtonData.verticalIndent = (myItemsMeasurementSupplier.getItemPanelSize().y - backwardButtonSize.y) / 2;
				getBackwardButton().setLayoutData(myBackwardButtonData);
			}
			final Point forwardButtonSize = getForwardButton().computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// Same centering offset added to the last item's y: with the sizes above, a last item
			// at y 80 gives 88.
			final int newVerticalIndent = lastItemPosition.y + (myItemsMeasurementSupplier.getItemPanelSize().y - forwardButtonSize.y) / 2;
			// New layout data is set only when the indent changes, so an unmoved last row does not
			// replace it on every pass.
			if (myForwardButtonData == null || (myForwardButtonData.verticalIndent != newVerticalIndent)) {
				myForwardButtonData = getForwardButtonLayoutData();
				myForwardButtonData.verticalIndent = newVerticalIndent;
				getForwardButton().setLayoutData(myForwardButtonData);
			}
		}

		@Override
		public GridData getForwardButtonLayoutData() {
			// Top alignment lets the vertical indent count from the top of the grid cell; forward
			// sits at the right edge and backward at the left.
			return new GridData(SWT.RIGHT, SWT.TOP, false, false);
		}

		@Override
		public GridData getBackwardButtonLayoutData() {
			return new GridData(SWT.LEFT, SWT.TOP, false, false);
		}
	}

}
