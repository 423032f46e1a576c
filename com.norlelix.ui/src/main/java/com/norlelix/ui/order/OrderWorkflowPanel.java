/*
 * Shows one push button for each workflow state an order can move to next, and starts the state
 * change when a button is pressed or its function key is hit. setInput swaps the watched order,
 * moving the state listener from the old order to the new one, then calls relayout. relayout
 * disposes every button and rebuilds them from the order's current state; the listener calls it
 * again after each change or successful update of that same order. Buttons sit in a two-column
 * grid whose spans and widths come from the Appearance helper, and their colors come from the
 * state's color scheme or else from whether the target state counts as successful.
 */
package com.norlelix.ui.order;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.asyncresources.listeners.state.OrderListener;
import com.norlelix.resourcefw.creation.IOrderCreation;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.service.WorkflowStateUtil;
import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.ColorSchemeButtonBase;
import com.norlelix.ui.atom.button.DefaultButton;
import com.norlelix.ui.atom.button.DoubleGradientButton;
import com.norlelix.ui.atom.button.ManualDrawnButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.order.model.OrderUtil;
import com.norlelix.ui.util.coloring.ColorScheme;
import com.norlelix.ui.util.coloring.DefaultStateColorSupplier;
import com.norlelix.ui.util.coloring.StateColorSupplier;

import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This panel handles display and UI behaviour of workflow state switching. The
 * workflow state is changed by pressing one of the dynamic manual-drawn buttons
 * (one for each possible next workflow state).
 */
public class OrderWorkflowPanel extends Composite implements
		AmsterdamColors.OrderConfig.Main,
		AmsterdamColors.OrderConfig.Workflow {
	/**
	 * Fixed height given to every button, paired with the preferred width from the appearance in
	 * createButtons.
	 */
	private static int BUTTONS_HEIGHT = 27;

	private final AmsterdamConfig myConfig;
	private final StateColorSupplier myStateColorSupplier;
	private IShop myShop = null;

	private IOrder myOrder = null;
	/**
	 * Null until the first relayout, then replaced by a fresh list on every relayout;
	 * functionKeyPressed indexes into it, so its order is the order of the next-state collection.
	 */
	private LinkedList<ManualDrawnButton> myButtons = null;
	/**
	 * One-pixel placeholder that spans both columns when there are no buttons; relayout disposes
	 * it before deciding again.
	 */
	private Composite myBlankField = null;
	private final IAppearance myAppearance;
	/**
	 * Kept in a field so the very same listener object can later be removed from the order it was
	 * added to.
	 */
	private OrderListener myOrderListener = new OrderWorkflowListener();

	private static int LIGHT_DESIGN_HORIZONTAL_SPACING = 2;
	private static int LIGHT_DESIGN_VERTICAL_SPACING = 4;
	private static int LIGHT_DESIGN_WIDE_BUTTONS_WIDTH = 165;
	// horizontal span of each button, indexed by (button count - 1)
	private static int LIGHT_DESIGN_BUTTON_SPAN[][] = {
			{ 2 },
			{ 2, 2 },
			{ 2, 2, 2 },
			{ 2, 2, 2, 2 },
			{ 2, 1, 1, 2, 2 },
			{ 2, 1, 1, 1, 1, 2 },
			{ 1, 1, 1, 1, 1, 1, 2 }
	};

	private final OrderPrinterStarter myOrderPrinterStarter;

	/**
	 * Index is zero-based and total is the number of buttons being laid out, so each button's size
	 * depends on how many there are.
	 */
	private interface IAppearance {
		int getHorizontalSpacing();

		int getVerticalSpacing();

		int getButtonPreferredWidth(int index, int total);

		Object getButtonLayoutData(int index, int total);
	}

	private class Appearance implements IAppearance {
		public int getHorizontalSpacing() {
			return LIGHT_DESIGN_HORIZONTAL_SPACING;
		}

		public int getVerticalSpacing() {
			return LIGHT_DESIGN_VERTICAL_SPACING;
		}

		/**
		 * Returns 2 for a full row or 1 for half a row in the two-column grid. For up to 7 buttons
		 * the span table row total - 1 is used; for 5 buttons the spans are 2,1,1,2,2, giving one
		 * full row, a row of two halves, then two full rows.
		 */
		private int getButtonHorizSpan(int index, int total) {
			if (total <= LIGHT_DESIGN_BUTTON_SPAN.length) {
				return LIGHT_DESIGN_BUTTON_SPAN[total - 1][index];
			}
			else {
				// Past 7 buttons each one takes half a row, and with an odd count the last one
				// spans the full row; for 9 buttons that makes four rows of pairs and a full-width
				// ninth button.
				return (index == total - 1 && total % 2 == 1) ? 2 : 1;
			}
		}

		/**
		 * Full-width buttons get a fixed preferred width of 165; half-width ones pass SWT.DEFAULT instead
		 * of a width.
		 */
		public int getButtonPreferredWidth(int index, int total) {
			return getButtonHorizSpan(index, total) == 2 ? LIGHT_DESIGN_WIDE_BUTTONS_WIDTH
					: SWT.DEFAULT;
		}

		public Object getButtonLayoutData(int index, int total) {
			// Cells fill their space but never grab extra room, so the preferred width from
			// getButtonPreferredWidth drives the column widths.
			return new GridData(SWT.FILL, SWT.FILL, false, false,
					getButtonHorizSpan(index, total), 1);
		}
	}

	/**
	 * The color supplier and appearance are assigned before createContents, which reads the
	 * spacing from the appearance.
	 */
	public OrderWorkflowPanel(Composite parent, AmsterdamConfig config,
			OrderPrinterStarter orderPrinterStarter) {
		super(parent, SWT.NONE);
		myConfig = config;
		myOrderPrinterStarter = orderPrinterStarter;
		myStateColorSupplier = new DefaultStateColorSupplier(myConfig);
		myAppearance = new Appearance();
		createContents();

		// Detaches the listener from the current order when the panel goes away, so later order
		// changes cannot trigger relayout on a disposed widget.
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				unsetupListener();
			}
		});
	}

	private void createContents() {
		// Two equal-width columns: a span of 1 is half a row and a span of 2 is a whole row.
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = myAppearance.getHorizontalSpacing();
		gridLayout.verticalSpacing = myAppearance.getVerticalSpacing();
		setLayout(gridLayout);
		setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	private void unsetupListener() {
		if (myOrder != null) {
			myOrder.removeResourceStateListener(myOrderListener);
		}
	}

	/**
	 * Either argument may be null; a null order leaves the panel with only the blank field. The
	 * old listener is removed first so the previous order stops triggering relayouts.
	 */
	public void setInput(IShop shop, IOrder order) {
		unsetupListener();
		myShop = shop;
		myOrder = order;
		if (myOrder != null) {
			myOrder.addResourceStateListener(myOrderListener);
		}
		relayout();
	}

	/**
	 * Relayout this panel means to recreate all of the buttons according to
	 * order's current workflow state. Button count varies in accordance with
	 * next possible workflow states; with none, a blank field is shown.
	 */
	private void relayout() {
		// The old buttons are disposed before new ones are made, otherwise they would stay as
		// children and keep their grid cells.
		if (myButtons != null) {
			for (ManualDrawnButton button : myButtons) {
				button.dispose();
			}
		}
		if (myBlankField != null) {
			myBlankField.dispose();
			myBlankField = null;
		}
		myButtons = new LinkedList<ManualDrawnButton>();
		if (!hasNextStates(myOrder)) {
			// Height hint 1 and a span of both columns keep one thin full-width child in place of
			// the buttons.
			myBlankField = new Composite(this, SWT.NONE);
			GridData gridData = new GridData(SWT.FILL, SWT.TOP, true,
					false, 2, 1);
			gridData.heightHint = 1;
			myBlankField.setLayoutData(gridData);
			// Needed here as well because this branch returns early and skips the final layout
			// call.
			layout();
			return;
		}
		if (myOrder != null) {
			createButtons();
		}
		layout();
	}

	/**
	 * False for a null order, or when the next-state collection is null or empty; only then does
	 * relayout show the blank field.
	 */
	private boolean hasNextStates(IOrder order) {
		if (order == null) {
			return false;
		}
		Collection<IWorkflowState> possibleNextStates = getPossibleNextStates(myOrder
				.getWorkflowState());
		if (possibleNextStates != null) {
			if (possibleNextStates.iterator().hasNext()) {
				return true;
			}
		}
		return false;
	}

	private static Collection<IWorkflowState> getPossibleNextStates(
			IWorkflowState state) {
		return WorkflowStateUtil.getPossibleNextStates(state);
	}

	/**
	 * Creates a button for each of possible next WS.
	 */
	private void createButtons() {
		Collection<IWorkflowState> possibleNextStates = getPossibleNextStates(myOrder
				.getWorkflowState());
		// The count is taken before the loop because every button's span and width depend on the
		// total, not just on its own index.
		int buttonCount = possibleNextStates.size();
		ManualDrawnButton button = null;
		int buttonIndex = 0;
		for (final IWorkflowState workflowState : possibleNextStates) {
			button = createSwitchToStateButton(workflowState);
			// The listener captures this button's target state; myShop and myOrder are read when
			// the button is pressed, so they reflect the panel's input at that moment.
			button.setButtonListener(new ButtonListener() {
				@Override
				public void buttonPressed() {
					new WorkflowStateSetter(getShell(), myConfig, myShop,
							myOrder, workflowState, myOrderPrinterStarter);
				}
			});
			button.setPreferredSize(
					myAppearance.getButtonPreferredWidth(buttonIndex,
							buttonCount), BUTTONS_HEIGHT);
			button.setLayoutData(myAppearance.getButtonLayoutData(buttonIndex,
					buttonCount));
			buttonIndex++;

			// buttonIndex was already incremented, so the first button passes 1 here and the
			// message receives 2; this matches functionKeyPressed, where F2 pushes the first
			// button.
			String caption = getButtonCaption(workflowState, buttonIndex);
			// PositiveButton, NegativeButton and NeutralButton are DoubleGradientButtons, and
			// ColorSchemeButton is matched by its own check, so each button built here gets its
			// caption.
			if (button instanceof DefaultButton) {
				((DefaultButton) button).setCaption(caption);
			}
			if (button instanceof DoubleGradientButton) {
				((DoubleGradientButton) button).setCaption(caption);
			}
			if (button instanceof ColorSchemeButton) {
				((ColorSchemeButton) button).setCaption(caption);
			}
			// Repaints so the caption set above shows at once.
			button.redraw();

			myButtons.add(button);
		}
	}

	/**
	 * The state name comes first, then a space only if the name is not empty, then the numbered
	 * message. With the 1-based index from createButtons, buttons 1 to 11 get message arguments 2
	 * to 12, and later buttons get the plain name.
	 */
	private String getButtonCaption(IWorkflowState destState, int buttonIndex) {
		StringBuffer name = new StringBuffer();
		name.append(OrderUtil.getStateName(destState));
		// only the first buttons get a numbered suffix
		if (buttonIndex < 12) {
			if (name.length() > 0) {
				name.append(" ");
			}
			name.append(Messages.getString("OrderWorkflowPanel.button_count",
					(buttonIndex + 1)));
		}
		return name.toString();
	}

	/**
	 * A color scheme for the target state wins; without one, the state's isSuccessful value
	 * chooses the style: null gives neutral, true positive, false negative.
	 */
	private ManualDrawnButton createSwitchToStateButton(
			IWorkflowState destState) {
		ColorScheme color = getColorScheme(destState);
		if (null != color) {
			return new ColorSchemeButton(this, myConfig, color);
		}
		else if (destState.isSuccessful() == null) {
			return new NeutralButton(this, myConfig);
		}
		else {
			// Unboxing is reached only after the null check above, so it cannot fail on a missing
			// value.
			boolean isSuccess = destState.isSuccessful();
			return isSuccess ? new PositiveButton(this, myConfig)
					: new NegativeButton(this, myConfig);
		}
	}

	/**
	 * A null result means the supplier has no scheme for this state, and createSwitchToStateButton
	 * then falls back to the success-based button types.
	 */
	private ColorScheme getColorScheme(IWorkflowState state) {
		return myStateColorSupplier.getStateColorScheme(OrderUtil
				.getSafeState(state), false);
	}

	/**
	 * Invoked when a function key is pressed, pushes corresponding button
	 * 
	 * @param keyCode
	 *            is expected to be key constant from SWT.F2 to SWT.F15
	 */
	public void functionKeyPressed(int keyCode) {
		// Keys map to buttons in order: the lowest constant pushes the first button, e.g. SWT.F4
		// gives index 2, the third button. Keys beyond the number of buttons are ignored.
		if (keyCode < SWT.F2 || keyCode > SWT.F15) {
			return;
		}
		int buttonIndex = keyCode - SWT.F2;
		// myButtons is null before the first setInput, and the size check skips keys for buttons
		// that do not exist.
		if (myButtons == null || buttonIndex >= myButtons.size()) {
			return;
		}
		myButtons.get(buttonIndex).push();
	}

	/**
	 * Green-path style: every face color is looked up in the config's color table under keys
	 * starting with order.workflow.positive.
	 */
	private class PositiveButton extends DoubleGradientButton {
		public PositiveButton(Composite parent, AmsterdamConfig config) {
			super(parent, config, SWT.PUSH);
		}

		@Override
		protected Color getBasicBorderColor() {
			return myConfig.getColors().get(
					"order.workflow.positive.basic.border");
		}

		@Override
		protected Color getBasicBottomColor() {
			return myConfig.getColors().get(
					"order.workflow.positive.basic.bottom");
		}

		@Override
		protected Color getBasicMiddleColor() {
			return myConfig.getColors().get(
					"order.workflow.positive.basic.middle");
		}

		@Override
		protected Color getBasicTopColor() {
			return myConfig.getColors().get("order.workflow.positive.basic.top");
		}

		@Override
		protected Color getHoverBorderColor() {
			return myConfig.getColors().get(
					"order.workflow.positive.hover.border");
		}

		@Override
		protected Color getPressedBorderColor() {
			return myConfig.getColors().get(
					"order.workflow.positive.pressed.border");
		}

		@Override
		protected Color getPressedBottomColor() {
			return myConfig.getColors().get(
					"order.workflow.positive.pressed.bottom");
		}

		@Override
		protected Color getPressedMiddleColor() {
			return myConfig.getColors().get(
					"order.workflow.positive.pressed.middle");
		}

		@Override
		protected Color getPressedTopColor() {
			return myConfig.getColors().get(
					"order.workflow.positive.pressed.top");
		}

		@Override
		protected Color getShadowColor() {
			return myConfig.getColors().get("order.workflow.positive.shadow");
		}

	}

	/**
	 * Same face layout as PositiveButton, with every color read under keys starting with
	 * order.workflow.negative.
	 */
	private class NegativeButton extends DoubleGradientButton {
		public NegativeButton(Composite parent, AmsterdamConfig config) {
			super(parent, config, SWT.PUSH);
		}

		@Override
		protected Color getBasicBorderColor() {
			return myConfig.getColors().get(
					"order.workflow.negative.basic.border");
		}

		@Override
		protected Color getBasicBottomColor() {
			return myConfig.getColors().get(
					"order.workflow.negative.basic.bottom");
		}

		@Override
		protected Color getBasicMiddleColor() {
			return myConfig.getColors().get(
					"order.workflow.negative.basic.middle");
		}

		@Override
		protected Color getBasicTopColor() {
			return myConfig.getColors().get("order.workflow.negative.basic.top");
		}

		@Override
		protected Color getHoverBorderColor() {
			return myConfig.getColors().get(
					"order.workflow.negative.hover.border");
		}

		@Override
		protected Color getPressedBorderColor() {
			return myConfig.getColors().get(
					"order.workflow.negative.pressed.border");
		}

		@Override
		protected Color getPressedBottomColor() {
			return myConfig.getColors().get(
					"order.workflow.negative.pressed.bottom");
		}

		@Override
		protected Color getPressedMiddleColor() {
			return myConfig.getColors().get(
					"order.workflow.negative.pressed.middle");
		}

		@Override
		protected Color getPressedTopColor() {
			return myConfig.getColors().get(
					"order.workflow.negative.pressed.top");
		}

		@Override
		protected Color getShadowColor() {
			return myConfig.getColors().get("order.workflow.negative.shadow");
		}

	}

	/**
	 * Used when the target state's success flag is null; colors come from keys starting with
	 * order.workflow.neutral.
	 */
	private class NeutralButton extends DoubleGradientButton {
		public NeutralButton(Composite parent, AmsterdamConfig config) {
			super(parent, config, SWT.PUSH);
		}

		@Override
		protected Color getBasicBorderColor() {
			return myConfig.getColors().get(
					"order.workflow.neutral.basic.border");
		}

		@Override
		protected Color getBasicBottomColor() {
			return myConfig.getColors()
					.get("order.workflow.neutral.basic.bottom");
		}

		@Override
		protected Color getBasicMiddleColor() {
			return myConfig.getColors().get(
					"order.workflow.neutral.basic.middle");
		}

		@Override
		protected Color getBasicTopColor() {
			return myConfig.getColors().get("order.workflow.neutral.basic.top");
		}

		@Override
		protected Color getHoverBorderColor() {
			return myConfig.getColors()
					.get("order.workflow.neutral.hover.border");
		}

		@Override
		protected Color getPressedBorderColor() {
			return myConfig.getColors().get(
					"order.workflow.neutral.pressed.border");
		}

		@Override
		protected Color getPressedBottomColor() {
			return myConfig.getColors().get(
					"order.workflow.neutral.pressed.bottom");
		}

		@Override
		protected Color getPressedMiddleColor() {
			return myConfig.getColors().get(
					"order.workflow.neutral.pressed.middle");
		}

		@Override
		protected Color getPressedTopColor() {
			return myConfig.getColors().get(
					"order.workflow.neutral.pressed.top");
		}

		@Override
		protected Color getShadowColor() {
			return myConfig.getColors().get("order.workflow.neutral.shadow");
		}
	}

	/**
	 * Builds its gradient and hover shades from the scheme's background color, owns the five
	 * colors it creates and disposes them with the widget.
	 */
	static class ColorSchemeButton extends ColorSchemeButtonBase {
		private final ColorScheme myScheme;

		/*
		 * Gradient colors are derived from colorScheme background taking into
		 * account hover.
		 */
		final Color myGradientTop;
		final Color myGradientBottom;
		final Color myHoverBasic;
		final Color myHoverGradientTop;
		final Color myHoverGradientBottom;

		public ColorSchemeButton(Composite parent, AmsterdamConfig config,
				ColorScheme scheme) {
			super(parent, config);
			myScheme = scheme;

			// Working in HSB keeps the hue fixed while saturation and brightness are scaled; hue
			// is in degrees and the other two run from 0 to 1.
			Color basic = scheme.getBackground();
			float[] basicHSB = basic.getRGB().getHSB();
			float h = basicHSB[0];
			float s = basicHSB[1];
			float b = basicHSB[2];
			// Top is scaled by 1.3, the middle by 1.1 and hover by 0.9. A background with
			// saturation 0.5 and brightness 0.6 gives a top of 0.65/0.78, a middle of 0.55/0.66
			// and a hover base of 0.45/0.54.
			final float GR_TOP = 1.3f;
			final float GR_BOT = 1.1f;
			final float HOVER = .9f;
			myGradientTop = hsb(h, s * GR_TOP, b * GR_TOP);
			myGradientBottom = hsb(h, s * GR_BOT, b * GR_BOT);
			myHoverBasic = hsb(h, s * HOVER, b * HOVER);
			myHoverGradientTop = hsb(h, s * HOVER * GR_TOP, b * HOVER * GR_TOP);
			myHoverGradientBottom = hsb(h, s * HOVER * GR_BOT, b * HOVER
					* GR_BOT);
			// The color getters below return these fields, which are null until the assignments
			// above, so this call has to come after them.
			initPainters();

			// Only the five derived colors are disposed here; the scheme's background was not
			// created by this button, so it is left alone.
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					myGradientTop.dispose();
					myGradientBottom.dispose();
					myHoverBasic.dispose();
					myHoverGradientTop.dispose();
					myHoverGradientBottom.dispose();
				}
			});
		}

		/**
		 * Saturation and brightness are capped at 1, so with brightness 0.9 the top shade becomes
		 * 1 rather than 1.17. Display.getCurrent() ties the new color to the calling thread's
		 * display, so the button must be built on the UI thread.
		 */
		private Color hsb(float hh, float ss, float bb) {
			RGB rgb = new RGB(hh, Math.min(ss, 1f), Math.min(bb, 1f));
			return new Color(Display.getCurrent(), rgb);
		}

		@Override
		protected Color getBasicMiddleColor() {
			return myGradientBottom;
		}

		@Override
		protected Color getHoverMiddleColor() {
			return myHoverGradientBottom;
		}

		@Override
		protected Color getBasicTopColor() {
			return myGradientTop;
		}

		@Override
		protected Color getHoverTopColor() {
			return myHoverGradientTop;
		}

		/**
		 * The bottom of the gradient is the scheme background itself, with the lighter scaled
		 * shades above it.
		 */
		@Override
		protected Color getBasicBottomColor() {
			return myScheme.getBackground();
		}

		@Override
		protected Color getHoverBottomColor() {
			return myHoverBasic;
		}
	}

	/**
	 * Rebuilds the buttons whenever the watched order changes, since its set of next states may
	 * have changed.
	 */
	private class OrderWorkflowListener extends OrderListener {
		public void onChange(IOrder resource) {
			// Identity check: events for any other order object, including one replaced by
			// setInput, are ignored.
			if (resource != myOrder) {
				return;
			}
			relayout();
		}

		public void onUpdate(IOrderCreation creation, IOrder resource,
				OperationResult result) {
			// Failed operations leave the panel as it is, and only successful updates of the
			// watched order rebuild the buttons.
			if (!result.isSuccess() || resource != myOrder) {
				return;
			}
			relayout();
		}
	}
}
