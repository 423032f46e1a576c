/*
 * Positions the columns of every registered row with SWT FormLayout so that all rows of one
 * RowDefinition share the same column borders. Each column has a pixel part and a ratio part, and
 * its width is constParam + ratioParam × (row width − sum of all const params). FormDataIterator
 * turns running sums of these into FormAttachment numerators and offsets. Widths come either from
 * layout(), which measures each supplied model with an off-screen RowEditorBase, or from
 * setBorderBefore() after a border drag, which marks the layout affected and persists the params
 * in the plugin preference store. setListener must be called before addRow or any layout, because
 * doLayout calls the listener unconditionally.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.Activator;
import com.norlelix.ui.RowLayoutListener;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class RowLayout {
	private final RowDefinition myRowDefinition;
	private final HashMap<String, ColumnDefinition> myName2Definition;
	/**
	 * Width params per column, filled for every column in initParams and afterwards only mutated,
	 * never re-keyed.
	 */
	private final HashMap<ColumnDefinition, WidthParams> myParams;
	/**
	 * Each registered row with the resize listener attached to it, kept so removeRow can detach
	 * that same instance.
	 */
	private final HashMap<ColumnsRow, Listener> myRows;

	/**
	 * Models whose preferred widths layout() measures; per column the widest value wins.
	 */
	private LinkedList<ModelSupplier> myModelSuppliers;
	/**
	 * Off-screen row editor used only to measure preferred column widths for each model.
	 */
	private final RowEditorBase myEstimator;
	/**
	 * Equal share of the free width, 1 / number of ratio columns, used for unaffected defaults and
	 * whenever no ratio can be derived.
	 */
	private final double myDefaultRatioParam;
	private final String myFullPreferencePrefix;
	private final String myAffectedPreferenceName;
	/**
	 * True once a border was dragged or a stored affected flag was loaded; while true, layout()
	 * leaves widths alone and params are persisted.
	 */
	private boolean myBorderAffected;

	private RowLayoutListener myListener;

	/**
	 * Minimum pixel width of any column, and the pixel part every ratio column carries.
	 */
	private static final int MIN_CONST_PARAM = 60;
	private static final double MAX_RATIO_PARAM = 0.8;
	/**
	 * FormAttachment denominator, so numerators are thousandths of the row width.
	 */
	private static final int DENOMINATOR = 1000;
	private static final String AFFECTED_SUFFIX = "affected";
	private static final String RATIO_SUFFIX = "ratio";
	private static final String CONST_SUFFIX = "const";

	public RowLayout(Composite estimatorsParent, AmsterdamConfig config, RowDefinition rowDefinition, String preferencePrefix) {
		myRowDefinition = rowDefinition;
		myName2Definition = new HashMap<String, ColumnDefinition>();
		// Preference keys take the form prefix.name1-name2.column.suffix; for prefix p and columns
		// a and b this gives p.a-b.affected and p.a-b.a.ratio.
		String fullPreferencePrefix = preferencePrefix + ".";
		boolean firstStep = true;
		for (ColumnDefinition columnDef : (myRowDefinition.getColumnDefs())) {
			myName2Definition.put(columnDef.getName(), columnDef);
			fullPreferencePrefix += (firstStep ? "" : "-") + columnDef.getName();
			firstStep = false;
		}
		myFullPreferencePrefix = fullPreferencePrefix;
		myAffectedPreferenceName = myFullPreferencePrefix + "." + AFFECTED_SUFFIX;

		myEstimator = new RowEditorBase(estimatorsParent, config, null, null, rowDefinition, null, estimatorsParent, false, true);
		myParams = new HashMap<ColumnDefinition, WidthParams>();
		int ratioColumnCount = 0;
		for (ColumnDefinition columnDef : getColumnDefs()) {
			if (!columnDef.isConst())
				ratioColumnCount++;
		}
		myDefaultRatioParam = 1.0 / ratioColumnCount;
		initParams();

		myRows = new HashMap<ColumnsRow, Listener>();
		myModelSuppliers = new LinkedList<ModelSupplier>();
	}
	
	public void setListener(RowLayoutListener listener) {
		myListener = listener;
	}

	private IPreferenceStore getPreferenceStore() {
		return Activator.getInstance().getPreferenceStore();
	}

	private void initParams() {
		// A missing key counts as unaffected, in which case stored params are ignored and defaults
		// are built.
		myBorderAffected = getPreferenceStore().contains(myAffectedPreferenceName) && getPreferenceStore().getBoolean(myAffectedPreferenceName);
		for (ColumnDefinition columnDef : getColumnDefs()) {
			final String columnPreferencePrefix = myFullPreferencePrefix + "." + columnDef.getName();
			// Stored params load the pixel part only for const columns; defaults give const
			// columns ratio 0 and every column the minimum pixel part.
			myParams.put(
					columnDef,
					myBorderAffected ? new WidthParams(columnPreferencePrefix, columnDef.isConst()) : new WidthParams(columnDef.isConst() ? 0
							: myDefaultRatioParam, MIN_CONST_PARAM, columnPreferencePrefix));
		}
		// Stored ratios need not sum to 1, so they are normalized after loading.
		if (myBorderAffected)
			checkRatios();
	}

	/**
	 * Scales the ratio columns' ratios to sum to 1, e.g. 0.3 and 0.5 become 0.375 and 0.625; const
	 * columns keep their ratio.
	 */
	private void checkRatios() {
		double ratioSum = 0;
		for (ColumnDefinition columnDef : getColumnDefs()) {
			if (!columnDef.isConst())
				ratioSum += myParams.get(columnDef).getRatioParam();
		}
		for (ColumnDefinition columnDef : getColumnDefs()) {
			if (!columnDef.isConst()) {
				final WidthParams widthParams = myParams.get(columnDef);
				widthParams.setRatioParam(widthParams.getRatioParam() / ratioSum);
			}
		}
	}

	/**
	 * Always writes the affected flag, but column params only while affected, so makeUnaffected
	 * leaves the last stored params in the store.
	 */
	private void saveParams() {
		getPreferenceStore().setValue(myAffectedPreferenceName, myBorderAffected);
		if (myBorderAffected)
			for (ColumnDefinition columnDef : getColumnDefs()) {
				myParams.get(columnDef).save();
			}
	}

	private List<ColumnDefinition> getColumnDefs() {
		return myRowDefinition.getColumnDefs();
	}

	/**
	 * Shrinks const columns toward MIN_CONST_PARAM in proportion to their excess, so the pixel
	 * parts fit the row width. Example: consts 200 and 100 plus a ratio column's 60 sum to 360;
	 * with limit 300, 60 over and 180 above minimum give factor 1/3, reducing them by 47 and 13 to
	 * 153 and 87, for a sum of 300.
	 */
	private void checkConstSum(int constSumLimit) {
		final int constSum = getConstSum();
		if (constSum <= constSumLimit)
			return;

		final int totalOverLimit = getConstSum() - constSumLimit;
		final int totalOverMin = getConstSum() - MIN_CONST_PARAM * getColumnDefs().size();

		final double limitMinRatio = (double) totalOverLimit / totalOverMin;

		for (ColumnDefinition columnDef : getColumnDefs()) {
			if (columnDef.isConst()) {
				final WidthParams params = myParams.get(columnDef);
				final int currentOverLimit = (int) Math.round((params.getConstParam() - MIN_CONST_PARAM) * limitMinRatio);
				params.setConstParam(params.getConstParam() - currentOverLimit);
			}
		}

		// All rows share the params, so every row is re-laid out, not only the resized one.
		layoutRows(null);
	}

	/**
	 * Builds FormData for each column control of the row in column order, and on each resize keeps
	 * the pixel parts within the row's width.
	 */
	public void addRow(final ColumnsRow row) {
		final Listener listener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				checkConstSum(row.asComposite().getSize().x);
			}
		};
		row.asComposite().addListener(SWT.Resize, listener);
		myRows.put(row, listener);
		row.asComposite().setLayout(new FormLayout());

		// With false the iterator also reaches afterCurrentDefAdded for the last column, which
		// pins that column's right edge.
		new FormDataIterator(false) {
			// These are set by hooks that run inside the superclass constructor, before this
			// subclass's field initializers, so they must stay without initializers.
			private FormData myFormData;
			private Control myControl;

			@Override
			protected void beforeCurrentDefAdded() {
				myControl = row.createColumnControl(getCurrentColumnDef());
				myFormData = new FormData();
				// Each control fills the row's height; top and bottom use the default denominator
				// 100.
				myFormData.top = new FormAttachment(0);
				myFormData.bottom = new FormAttachment(100);
				// The left edge is the position reached after all preceding columns.
				myFormData.left = new FormAttachment(getRatioPercent(), DENOMINATOR, getConstPart());
			}

			@Override
			protected void afterCurrentDefAdded() {
				// The right edge equals the next column's left edge, so columns abut; the last
				// column reaches the row's right side.
				myFormData.right = new FormAttachment(getNextColumnDef() == null ? DENOMINATOR : getRatioPercent(), DENOMINATOR,
						getNextColumnDef() == null ? 0 : getConstPart());
				myControl.setLayoutData(myFormData);
			}
		};

		doLayout(new Runnable() {
			@Override
			public void run() {
				layoutRow(row);
			}
		});
	}
	
	/**
	 * Only detaches the resize listener; the row's controls keep their FormData.
	 */
	public void removeRow(ColumnsRow row) {
		final Listener listener = myRows.remove(row);
		row.asComposite().removeListener(SWT.Resize, listener);
	}

	/**
	 * Includes the pixel part of ratio columns, MIN_CONST_PARAM each.
	 */
	private int getConstSum() {
		int result = 0;
		for (ColumnDefinition colDef : getColumnDefs()) {
			result += myParams.get(colDef).getConstParam();
		}
		return result;
	}

	/**
	 * Moves the border between columnDef and its predecessor to pixel x = border in a row of width
	 * total. columnDef must be in the row definition and not its first column, or the iterator
	 * runs out. Only the two adjacent columns change width; other ratio columns are rescaled to
	 * keep their pixel widths.
	 */
	public void setBorderBefore(ColumnDefinition columnDef, int total, int border) {
		// find pair affected by move
		Iterator<ColumnDefinition> it = getColumnDefs().iterator();
		double prevExclusiveRatio = 0;
		int prevExclusiveConst = 0;
		ColumnDefinition prevColumnDef = it.next();
		ColumnDefinition currentColumnDef = it.next();
		// Accumulates the params of all columns before the pair; columns are compared by identity.
		while (currentColumnDef != columnDef) {
			prevExclusiveRatio += myParams.get(prevColumnDef).getRatioParam();
			prevExclusiveConst += myParams.get(prevColumnDef).getConstParam();
			prevColumnDef = currentColumnDef;
			currentColumnDef = it.next();
		}
		
		int constSum = getConstSum();
		int oldAbsRatioSum = total - constSum;
		
		// find old borders, widths of column pair
		int beforePrevBorder = (int) ((total - constSum) * prevExclusiveRatio + prevExclusiveConst);
		// Left edge of prev and right edge of current, computed as in FormDataIterator: ratio sum
		// × free width + const sum.
		int afterCurrentBorder = (int) ((total - constSum) * (prevExclusiveRatio + myParams.get(prevColumnDef).getRatioParam() + myParams.get(currentColumnDef).getRatioParam()) + prevExclusiveConst + myParams.get(prevColumnDef).getConstParam() + myParams.get(currentColumnDef).getConstParam());
		int prevWidth = border - beforePrevBorder;
		int currentWidth = afterCurrentBorder - border;
		int pairWidth = prevWidth + currentWidth;

		// correct old widths or pair if wrong
		if (prevWidth < MIN_CONST_PARAM) {
			// Clamping keeps the pair's total width, so the neighbour absorbs the difference.
			prevWidth = MIN_CONST_PARAM;
			currentWidth = pairWidth - prevWidth;
		}
		if (currentWidth < MIN_CONST_PARAM) {
			currentWidth = MIN_CONST_PARAM;
			prevWidth = pairWidth - currentWidth;
		}
		
		// set new const params for const involved columns
		if (prevColumnDef.isConst()) {
			myParams.get(prevColumnDef).setConstParam(prevWidth);
		}
		if (currentColumnDef.isConst()) {
			myParams.get(currentColumnDef).setConstParam(currentWidth);
		}
		
		if (!(prevColumnDef.isConst() && currentColumnDef.isConst())) {

			// Const params may have changed, so the free width for ratio columns is recomputed.
			constSum = getConstSum();
			int newAbsRatioSum = total - constSum;

			// With no free width no ratio can be derived, so ratio columns fall back to the equal
			// share.
			if (newAbsRatioSum == 0) {
				for (ColumnDefinition colDef: getColumnDefs()) {
					if (!colDef.isConst()) {
						myParams.get(colDef).setRatioParam(myDefaultRatioParam);
					}
				}
			} else {
				// set new ratio params for ratio involved columns
				if (!prevColumnDef.isConst()) {
					// A ratio column is MIN_CONST_PARAM + ratio × free width wide, so the ratio is
					// inverted from its new width.
					double prevRatio = (double) (prevWidth - MIN_CONST_PARAM) / newAbsRatioSum;
					myParams.get(prevColumnDef).setRatioParam(prevRatio);
				}
				if (!currentColumnDef.isConst()) {
					double currentRatio = (double) (currentWidth - MIN_CONST_PARAM) / newAbsRatioSum;
					myParams.get(currentColumnDef).setRatioParam(currentRatio);
				}
				
				// modify ratio params for ratio params other than pair
				if (prevColumnDef.isConst() || currentColumnDef.isConst()) {
					// A const column's change shifts the free width, and scaling by old/new keeps
					// other ratio columns' pixels. Example: consts 100+60+60 in width 1000 leave
					// 780 free; dragging the border after the 100 px const column to 150 leaves
					// 730, so the next ratio column gets 340/730 and the last 0.5 × 780/730 ≈
					// 0.534, still 390 px.
					final double ratioChange = (double)oldAbsRatioSum / newAbsRatioSum;
					for (ColumnDefinition colDef: getColumnDefs()) {
						if (!colDef.isConst() && colDef != prevColumnDef && colDef != currentColumnDef) {
							myParams.get(colDef).setRatioParam(myParams.get(colDef).getRatioParam() * ratioChange);
						}
					}
				}
				
				// make sure that sum of all ratio params == 1 
				checkRatios();
			}
		}

		myBorderAffected = true;
		saveParams();
		// All borders are rewritten in the rows, since other ratio params may have changed too.
		layoutRows(null);
	}

	/**
	 * Returns to content-based widths; stored column params stay but are not loaded while the flag
	 * is false.
	 */
	public void makeUnaffected() {
		if (!myBorderAffected)
			return;
		myBorderAffected = false;
		saveParams();
		layout();
	}

	/**
	 * layout() applies the FormData, and update() forces the pending paint at once.
	 */
	private void layoutRow(ColumnsRow row) {
		row.asComposite().layout();
		row.asComposite().update();
	}

	public void clearValueSuppliers() {
		myModelSuppliers.clear();
	}

	public void addValueSupplier(ModelSupplier valueSupplier) {
		myModelSuppliers.add(valueSupplier);
	}

	/**
	 * Recomputes widths from every supplied model's preferred column widths unless a border was
	 * dragged. Const columns get their widest content, at least MIN_CONST_PARAM; ratio columns
	 * share the free width in proportion to their widest content.
	 */
	public void layout() {
		if (myBorderAffected)
			return;

		final HashMap<ColumnDefinition, Integer> maxWidths = new HashMap<ColumnDefinition, Integer>();
		for (ColumnDefinition columnDef : getColumnDefs()) {
			maxWidths.put(columnDef, 0);
		}
		for (ModelSupplier modelSupplier : myModelSuppliers) {
			myEstimator.setModel(modelSupplier.getModel());
			final HashMap<ColumnDefinition, Integer> preferredWidths = myEstimator.getPreferredColumnsWidths();
			for (ColumnDefinition columnDef : getColumnDefs()) {
				// Each model's preferred widths must contain every column, or unboxing fails.
				maxWidths.put(columnDef, Math.max(maxWidths.get(columnDef), preferredWidths.get(columnDef)));
			}
		}

		int ratioColumnMaxWidthsSum = 0;
		int ratioColumnCount = 0;
		for (ColumnDefinition columnDef : getColumnDefs()) {
			final int maxWidth = maxWidths.get(columnDef);
			if (columnDef.isConst()) {
				myParams.get(columnDef).setConstParam(Math.max(maxWidth, MIN_CONST_PARAM));
			} else {
				ratioColumnCount++;
				ratioColumnMaxWidthsSum += maxWidth;
			}
		}
		ColumnDefinition overMaxRatioColumn = null;
		int withoutOverMaxRatioWidthsSum = 0;
		for (ColumnDefinition columnDef : getColumnDefs()) {
			if (!columnDef.isConst()) {
				// All-zero widths give equal shares.
				double ratio = ratioColumnMaxWidthsSum == 0 ? myDefaultRatioParam : (double) maxWidths.get(columnDef) / ratioColumnMaxWidthsSum;
				myParams.get(columnDef).setRatioParam(ratio);
				// These ratios sum to 1, so at most one column can exceed MAX_RATIO_PARAM.
				if (ratio > MAX_RATIO_PARAM) {
					overMaxRatioColumn = columnDef;
				} else {
					withoutOverMaxRatioWidthsSum += maxWidths.get(columnDef);
				}
			}
		}

		// cap the over-max ratio column at the max ratio param and let the other ratio columns share the remaining (1 - max ratio param) by their widths
		if (ratioColumnCount > 1 && overMaxRatioColumn != null) {
			// E.g. widths 900, 100 and 0 give 0.9, 0.1 and 0, capped to 0.8, 0.2 and 0; a single
			// ratio column keeps its whole share.
			myParams.get(overMaxRatioColumn).setRatioParam(MAX_RATIO_PARAM);
			for (ColumnDefinition columnDef : getColumnDefs()) {
				if (columnDef != overMaxRatioColumn && !columnDef.isConst()) {
					final WidthParams widthParams = myParams.get(columnDef);
					widthParams.setRatioParam((double) maxWidths.get(columnDef) / withoutOverMaxRatioWidthsSum * (1 - MAX_RATIO_PARAM));
				}
			}
		}

		layoutRows(null);
	}

	/**
	 * Rewrites every row's existing FormAttachments in place from the current params, then lays
	 * out all rows. With beforeOnly set, only the border before that column is touched: its left
	 * edge and its predecessor's right edge.
	 */
	private void layoutRows(final ColumnDefinition beforeOnly) {
		// true stops before the last column's afterCurrentDefAdded, leaving its right edge at full
		// width as set in addRow.
		new FormDataIterator(true) {
			@Override
			protected void beforeCurrentDefAdded() {
				if (beforeOnly != null && getCurrentColumnDef() != beforeOnly)
					return;
				for (ColumnsRow row : myRows.keySet()) {
					FormData formData = (FormData) row.getColumnControl(getCurrentColumnDef()).getLayoutData();
					formData.left.numerator = getRatioPercent();
					formData.left.offset = getConstPart();
				}
			}

			@Override
			protected void afterCurrentDefAdded() {
				if (beforeOnly != null && getNextColumnDef() != beforeOnly)
					return;
				for (ColumnsRow row : myRows.keySet()) {
					FormData formData = (FormData) row.getColumnControl(getCurrentColumnDef()).getLayoutData();
					formData.right.numerator = getRatioPercent();
					formData.right.offset = getConstPart();
				}
			}
		};

		doLayout(new Runnable() {
			@Override
			public void run() {
				for (ColumnsRow row : myRows.keySet()) {
					layoutRow(row);
				}
			}
		});
	}

	/**
	 * afterLayout runs even if laying out throws.
	 */
	private void doLayout(Runnable doLayoutRows) {
		myListener.beforeLayout();
		try {
			doLayoutRows.run();
		} finally {
			myListener.afterLayout();
		}
	}

	/**
	 * Walks the columns once inside its constructor, calling beforeCurrentDefAdded with the
	 * position before the current column and afterCurrentDefAdded with the position after it.
	 * Position = ratioPercent/1000 × width + constPart, which equals ratioSum × (width −
	 * totalConst) + constSum.
	 */
	private abstract class FormDataIterator {
		private ColumnDefinition myCurrentColumnDef;
		private ColumnDefinition myNextColumnDef;
		private int myRatioPercent;
		private int myConstPart;

		public FormDataIterator(boolean breakAfterLastDefAdded) {
			final int totalConstSum = getConstSum();
			double ratioSum = 0;
			myRatioPercent = 0;
			int constSum = 0;
			myConstPart = 0;

			Iterator<ColumnDefinition> it = getColumnDefs().iterator();
			// Requires at least one column.
			myNextColumnDef = it.next();
			do {
				myCurrentColumnDef = myNextColumnDef;
				myNextColumnDef = it.hasNext() ? it.next() : null;
				beforeCurrentDefAdded();

				if (breakAfterLastDefAdded && myNextColumnDef == null)
					break;

				final WidthParams params = myParams.get(myCurrentColumnDef);

				ratioSum += params.getRatioParam();
				myRatioPercent = (int) Math.round(ratioSum * DENOMINATOR);

				constSum += params.getConstParam();
				// E.g. a 100 px const column then two ratio columns of 0.5 and 60 each, totalConst
				// 220: after the first 0 and 100, after the second 500 and 160 − 110 = 50, i.e.
				// 550 px in a 1000 px row, after the last 1000 and 0.
				myConstPart = constSum - (int) (ratioSum * totalConstSum);

				afterCurrentDefAdded();
			} while (myNextColumnDef != null);
		}

		protected final ColumnDefinition getCurrentColumnDef() {
			return myCurrentColumnDef;
		}

		protected final ColumnDefinition getNextColumnDef() {
			return myNextColumnDef;
		}

		protected final int getRatioPercent() {
			return myRatioPercent;
		}

		protected final int getConstPart() {
			return myConstPart;
		}

		protected abstract void beforeCurrentDefAdded();

		protected abstract void afterCurrentDefAdded();
	}

	/**
	 * Ratio and pixel part of one column, persisted under its preference prefix.
	 */
	private class WidthParams {
		private double myRatioParam;
		private int myConstParam;
		private final String myPreferencePrefix;

		/**
		 * A missing key reads as 0 from IPreferenceStore, giving ratio 0 and, through clamping,
		 * MIN_CONST_PARAM.
		 */
		public WidthParams(String preferencePrefix, boolean loadConstParam) {
			this(getPreferenceStore().getDouble(preferencePrefix + "." + RATIO_SUFFIX),
					loadConstParam ? getPreferenceStore().getInt(preferencePrefix + "." + CONST_SUFFIX) : MIN_CONST_PARAM, preferencePrefix);
		}

		public WidthParams(double ratioParam, int constParam, String preferencePrefix) {
			// Only construction clamps; the setters store values as given.
			myRatioParam = ratioParam < 0 ? 0 : ratioParam;
			myConstParam = constParam < MIN_CONST_PARAM ? MIN_CONST_PARAM : constParam;
			myPreferencePrefix = preferencePrefix;
		}

		public void setRatioParam(double ratioParam) {
			myRatioParam = ratioParam;
		}

		public void setConstParam(int constParam) {
			myConstParam = constParam;
		}

		public double getRatioParam() {
			return myRatioParam;
		}

		public int getConstParam() {
			return myConstParam;
		}

		public void save() {
			getPreferenceStore().setValue(myPreferencePrefix + "." + RATIO_SUFFIX, myRatioParam);
			getPreferenceStore().setValue(myPreferencePrefix + "." + CONST_SUFFIX, myConstParam);
		}
	}
}
