/*
 * Vertical scrolling navigation panel whose items may have different sizes. A single
 * MultiSizeLayoutPerformer, created lazily from the subclass's createLayoutSupplier, answers
 * visible counts and page sizes. The scroll position is the first visible model index, and the
 * scroll total is the model size. The showPartiallyVisible flag is handed to that performer.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.widgets.Composite;

public abstract class MultiSizeNavigationPanel extends NavigationPanelWithScroll {
	private MultiSizeLayoutPerformer myItemsLayoutPerformer;
	private final boolean myShowPartiallyVisible;

	public MultiSizeNavigationPanel(Composite parent, AmsterdamConfig config, boolean allowNoneSelected, boolean showPartiallyVisible) {
		super(parent, config, allowNoneSelected);
		myShowPartiallyVisible = showPartiallyVisible;
	}

	@Override
	protected LayoutAndModelDataIndexesUpdater createLayoutAndModelDataIndexesUpdater() {
		return new MultiSizeLayoutAndModelDataIndexesUpdater() {
			@Override
			protected int countVisibleItems(int beginVisibleModelDataIndex) {
				// Reads the field directly, so it relies on getItemsLayoutPerformer having already
				// created the performer.
				return myItemsLayoutPerformer.countVisibleItems(beginVisibleModelDataIndex);
			}

			@Override
			protected void alignEndVisibleModelDataIndex() {
				// Clamps the start so the last page is full: with 20 items and 6 fitting on the
				// last page, a start of 17 becomes 14, and the dependent indexes are then
				// recomputed.
				final int maxBeginVisibleModelDataIndex = getModelDataSize() - myItemsLayoutPerformer.getLastPageItemCount();
				if (getBeginVisibleModelDataIndex() > maxBeginVisibleModelDataIndex) {
					setBeginVisibleModelDataIndexValue(maxBeginVisibleModelDataIndex);
					defaultModelDataIndexEvaluation();
				}
			}
		};
	}

	@Override
	protected ItemsLayoutPerformer getItemsLayoutPerformer() {
		return getMultiSizeItemsLayoutPerformer();
	}

	private MultiSizeLayoutPerformer getMultiSizeItemsLayoutPerformer() {
		// createLayoutSupplier is called only once, on the first request; every later call reuses
		// the same performer.
		if (myItemsLayoutPerformer == null) {
			myItemsLayoutPerformer = new NavigationPanelWithScroll.MultiSizeLayoutPerformer(createLayoutSupplier()) {
				@Override
				protected boolean isShowPartiallyVisible() {
					return myShowPartiallyVisible;
				}
			};
		}
		return myItemsLayoutPerformer;
	}

	@Override
	protected boolean getIsScrollHorizontal() {
		return false;
	}

	@Override
	protected int getCurrentScrollItem() {
		return getBeginVisibleModelDataIndex();
	}

	@Override
	protected int getLastPageScrollItemsCount() {
		return getMultiSizeItemsLayoutPerformer().getLastPageItemCount();
	}

	@Override
	protected int getNextPageScrollItemsCount() {
		return getMultiSizeItemsLayoutPerformer().getNextPageItemCount();
	}

	@Override
	protected int getPrevPageScrollItemsCount() {
		return getMultiSizeItemsLayoutPerformer().getPrevPageItemCount();
	}

	@Override
	protected int getTotalScrollItemsCount() {
		return getModelDataSize();
	}

	@Override
	protected void setCurrentScrollItem(int scrollItem) {
		setBeginVisibleModelDataIndex(scrollItem);
	}

	protected abstract MultiSizeLayoutSupplier createLayoutSupplier();

}
