package com.norlelix.ui.atom;

import com.norlelix.ui.ScrollListener;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.util.LogUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Navigation panel with a hand-drawn scroll bar under or beside the item list. Subclasses report
 * scroll position and page sizes in their own "scroll item" units.
 */
public abstract class NavigationPanelWithScroll extends NavigationPanel implements AmsterdamImages.Scroll {
    /**
     * Gives the parent's grid layout and creates the scroll bar, so the bar lands in the cell that
     * matches its orientation.
     */
    private interface ScrollAndListLayoutPerformer {
        public GridLayout getLayout();

        public ManualDrawnScroll getScrollBar(Composite parent);
    }

    private class HorizontalScrollAndListLayoutPerformer implements ScrollAndListLayoutPerformer {
        public GridLayout getLayout() {
            // One column: the list fills the first cell and the scroll bar, created after it, goes
            // in the row below.
            GridLayout result = new GridLayout(1, false);
            result.marginWidth = 0;
            result.marginHeight = 0;
            result.verticalSpacing = NavigationPanelWithScroll.SPACING;

            return result;
        }

        public ManualDrawnScroll getScrollBar(Composite parent) {
            ManualDrawnScroll result = new ManualDrawnScroll(parent, myConfig, true);
            result.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
            return result;
        }
    }

    private class VerticalScrollAndListLayoutPerformer implements ScrollAndListLayoutPerformer {
        public GridLayout getLayout() {
            // Two columns: the list takes the left cell and the scroll bar, created after it, the
            // right one.
            GridLayout result = new GridLayout(2, false);
            result.marginWidth = 0;
            result.marginHeight = 0;
            result.horizontalSpacing = NavigationPanelWithScroll.SPACING;

            return result;
        }

        public ManualDrawnScroll getScrollBar(Composite parent) {
            ManualDrawnScroll result = new ManualDrawnScroll(parent, myConfig, false);
            GridData scrollBarGridData = new GridData(SWT.RIGHT, SWT.FILL, false, true);
            result.setLayoutData(scrollBarGridData);
            return result;
        }
    }

    /**
     * Keeps the selection's row within the visible window across a run of page steps, so repeated
     * paging leaves the selection on the same row. The run ends at clearPageContinue, which is
     * called on every relayout.
     */
    public class PageNavigator {
        private boolean myPageIsContinue = false; // false means that this is a FIRST "page scrolling"

        private int myPageItemOffset;

        protected PageNavigator() {
        }

        /**
         * resets paging so that the next page step starts from the current selection offset
         */
        public void clearPageContinue() {
            myPageIsContinue = false;
        }

        /**
         * moves selection one page forward
         */
        public void selectedModelDataPageForward() {
            if (!centerSelectedIfNotVisible()) {
                return;
            }
            int newSelectedModelDataIndex = pageForward(getSelectedModelDataIndex());
            // -1 means the selection is already on the last item, so it is left unchanged.
            if (newSelectedModelDataIndex != -1) {
                setSelectedIndex(newSelectedModelDataIndex);
            }
        }

        /**
         * moves selection one page backward
         */
        public void selectedModelDataPageBackward() {
            if (!centerSelectedIfNotVisible()) {
                return;
            }
            int newSelectedModelDataIndex = pageBackward(getSelectedModelDataIndex());
            if (newSelectedModelDataIndex != -1) {
                setSelectedIndex(newSelectedModelDataIndex);
            }
        }

        /**
         * calculates forward index correctly
         */
        public int pageForward(int currentIndex) {
            // Nothing to page to from the last item; -1 tells the caller to keep the selection.
            if (currentIndex == getModelDataSize() - 1) { // already on end (bottom)
                return -1;
            }

            // The offset is measured only on the first step of a run; later steps reuse it, or the
            // value adjusted at the bottom.
            if (!myPageIsContinue) { // start paging
                myPageItemOffset = currentIndex - getBeginVisibleModelDataIndex();
            }

            // page down with "offset"
            int oldEndModelDataIndex = getEndVisibleModelDataIndex();
            myScrollBar.pageForward();
            int newIndex = oldEndModelDataIndex + myPageItemOffset + 1;

            // check possible gaps
            if (getModelDataSize() - 1 == getEndVisibleModelDataIndex()) { // bottom
                // At the bottom the window moved less than a full page. Clamp to the last visible
                // item and store the new offset so later steps keep this row.
                if (newIndex > getEndVisibleModelDataIndex()) { // too large step
                    newIndex = getEndVisibleModelDataIndex();
                    myPageItemOffset = newIndex - getBeginVisibleModelDataIndex(); // recalculate offset
                } // else okay
            } else { // not bottom
                // Clamped, but the offset is kept so the next forward step returns to the original
                // row.
                if (newIndex > getEndVisibleModelDataIndex()) { // too large step saving offset from top
                    newIndex = getEndVisibleModelDataIndex();
                } // else okay
            }

            myPageIsContinue = true;

            return newIndex;
        }

        /**
         * calculates backward index correctly
         */
        public int pageBackward(int currentIndex) {
            if (currentIndex == 0) { // already on top
                return -1;
            }

            if (!myPageIsContinue) { // start paging
                myPageItemOffset = currentIndex - getBeginVisibleModelDataIndex();
            }

            int newIndex;
            // The window is already at the top, so go to the first item and reset the offset.
            if (getBeginVisibleModelDataIndex() == 0) { // already on top
                newIndex = 0;
                myPageItemOffset = 0;
            } else { // not top

                // page up with "offset"
                int oldBeginModelDataIndex = getBeginVisibleModelDataIndex();
                myScrollBar.pageBackward();
                newIndex = getBeginVisibleModelDataIndex() + myPageItemOffset
                           - (getEndVisibleModelDataIndex() - oldBeginModelDataIndex + 1);

                // check possible gaps
                if (newIndex < getBeginVisibleModelDataIndex()) {    // too large step
                    newIndex = getBeginVisibleModelDataIndex();
                } else if (newIndex > getEndVisibleModelDataIndex()) {  // not bottom (we not in top) but still out of range
                    newIndex = getEndVisibleModelDataIndex();
                } else if (newIndex >= oldBeginModelDataIndex) { // only if needed (step must not be overhead)
                    newIndex = oldBeginModelDataIndex - 1;
                }
            }

            myPageIsContinue = true;

            return newIndex;
        }
    }

    /**
     * Lays out items of varying height from the supplier. It also records how many panels were
     * placed, including a partially visible last one.
     */
    protected abstract class MultiSizeLayoutPerformer extends NavigationPanel.ItemsLayoutPerformer implements
                                                                                                  NavigationPanel.PartiallyVisibleInclusiveLayoutPerformer {
        private final MultiSizeLayoutSupplier myLayoutSupplier;
        private int myPartiallyVisibleInclusivePanelCount = 0;

        public MultiSizeLayoutPerformer(MultiSizeLayoutSupplier layoutSupplier) {
            myLayoutSupplier = layoutSupplier;
        }

        public int countVisibleItems(int beginVisibleModelDataIndex) {
            // Empty list gives 0, a single item gives 1, otherwise the count of items that fit.
            int visibleItemCount = 1; // for "zero" case lets count as one visible
            if (getModelDataSize() > 1) { // more than one item
                visibleItemCount =
                        getPageItemCount(getSafeBeginVisibleModelDataIndex(), true);
            } else if (getModelDataSize() == 0) {
                visibleItemCount = 0;
            }
            return visibleItemCount;
        }

        /**
         * Calculates page item count basing on real size of current item list and items size
         */
        private int getPageItemCount(int startModelItemIndex, boolean forward) {
            int result = 0;
            // Example: margin 4, list height 100, items 30 high, spacing 5. 8+30=38 gives 1, then
            // 43+30=73 gives 2, then 78+30=108>100 stops, giving 2. At least 1 is returned, even
            // when no item fits or the start index is out of range.
            int height = myLayoutSupplier.getMarginWidth() * 2;    // sum of panels heights with spacing (incomplete margin premature calculate!)
            int listHeight = getListPanel().getSize().y;
            for (int modelDataIndex = startModelItemIndex; (forward && modelDataIndex < getModelDataSize()) || (!forward && modelDataIndex >= 0); modelDataIndex += (forward ? 1 : -1)) {
                height += myLayoutSupplier.getItemSize(modelDataIndex);
                if (height > listHeight) {    // okay count is already calculated
                    break;
                }

                ++result;
                height += myLayoutSupplier.getSpacing();
            }

            return (result == 0) ? 1 : result;
        }

        /**
         * returns count of items that fit on the last page (at the end of the list)
         */
        public int getLastPageItemCount() {
            return getPageItemCount(getModelDataSize() - 1, false);
        }

        /**
         * returns count of items that fit on the page before the first visible item
         */
        public int getPrevPageItemCount() {
            // When the window starts at 0 the start index is -1, the loop does not run, and 1 is
            // returned.
            return getPageItemCount(getBeginVisibleModelDataIndex() - 1, false);
        }

        /**
         * returns count of model data panels to increase bottom visible item index
         */
        public int getNextPageItemCount() {
            return getVisiblePanelCount();
        }

        @Override public void doLayout() {
            Point listSize = getListPanel().getSize();
            Point itemLocation = new Point(myLayoutSupplier.getMarginWidth(), myLayoutSupplier.getMarginWidth());
            int panelIndex = 0;
            int modelDataIndex = getSafeBeginVisibleModelDataIndex();
            int itemFullWidth = listSize.x - myLayoutSupplier.getMarginWidth() * 2;
            // Lays out every fully visible panel. When partial display is on, it also lays out one
            // more panel if a model item remains and the panel's top is still inside the list.
            for (; panelIndex < getVisiblePanelCount() || (isShowPartiallyVisible() && panelIndex == getVisiblePanelCount() && modelDataIndex < getModelDataSize() && itemLocation.y < listSize.y); ++panelIndex, ++modelDataIndex) {
                // processing
                SelectablePanel panel = getPanel(panelIndex);
                int itemIndent = myLayoutSupplier.getItemIndent(modelDataIndex);
                Point itemSize =
                        new Point(itemFullWidth - itemIndent, myLayoutSupplier.getItemSize(modelDataIndex));
                // x is recomputed per item because the indent varies; y accumulates height plus
                // spacing.
                itemLocation.x = myLayoutSupplier.getMarginWidth() + itemIndent;
                panel.setLocationAndSize(itemLocation, itemSize);

                // renew location
                itemLocation.y += itemSize.y + myLayoutSupplier.getSpacing();
            }

            // The loop went past the model size. This is logged, and the panel count drops by one
            // so the extra panel is hidden.
            if (modelDataIndex > getModelDataSize()) {
                LogUtil.error("M1404 situation is expected to be reproduced:" + '\n'
                                                                                                               + "panelIndex = " + panelIndex + '\n'
                                                                                                               + "getVisiblePanelCount() = " + getVisiblePanelCount() + '\n'
                                                                                                               + "modelDataIndex = " + modelDataIndex + '\n'
                                                                                                               + "getModelDataSize() = " + getModelDataSize());

                --panelIndex;
            }
            myPartiallyVisibleInclusivePanelCount = panelIndex;

            // hide all others that do not fit screen
            hideTailPanels(panelIndex);
        }

        public int getPartiallyVisibleInclusivePanelCount() {
            return myPartiallyVisibleInclusivePanelCount;
        }

        protected abstract boolean isShowPartiallyVisible();
    }

    /**
     * Gap in pixels between the list and the scroll bar.
     */
    private static final int SPACING = 5;
    private ManualDrawnScroll myScrollBar;
    private PageNavigator myPageNavigator = new PageNavigator(); // must be initialized at creation

    public NavigationPanelWithScroll(final Composite parent, final AmsterdamConfig config,
                                     final boolean allowNoneSelected) {
        super(parent, config, allowNoneSelected);
    }

    /* (non-Javadoc)
     * @see com.norlelix.ui.atom.NavigationPanel#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override protected final void createContents(Composite parent) {
        // layout
        ScrollAndListLayoutPerformer scrollAndListLayoutPerformer = getIsScrollHorizontal() ? new HorizontalScrollAndListLayoutPerformer() : new VerticalScrollAndListLayoutPerformer();
        // The layout is set before the children are created, and the list is created before the
        // scroll bar so it takes the first cell.
        parent.setLayout(scrollAndListLayoutPerformer.getLayout());

        // content
        createListPanel(parent);

        // create scroller
        myScrollBar = scrollAndListLayoutPerformer.getScrollBar(parent);
        // Moving the scroll bar sets the list's top scroll item.
        myScrollBar.setScrollListener(new ScrollListener() {

            public void scrollPositionChanged(int position) {
                setCurrentScrollItem(position);
            }
        });
    }

    /**
     * The caller attaches this to its controls so wheel events scroll via the scroll bar.
     */
    public Listener createMouseWheelListener() {
        return new Listener() {

            public void handleEvent(Event event) {
                myScrollBar.processMouseWheel(event);
            }

        };
    }

    @Override protected void layoutNavigationControlsAndList() {
        // Any relayout ends a paging run, so the next page step measures the offset again.
        getPageNavigator().clearPageContinue();
    }

    /* (non-Javadoc)
     * @see com.norlelix.ui.atom.NavigationPanel#updateNavigationControls()
     */
    @Override protected void updateNavigationControls() {
        int currentScrollItem = getCurrentScrollItem();
        int totalScrollItemsCount = getTotalScrollItemsCount();
        int lastPageScrollItemsCount = getLastPageScrollItemsCount();

        // Everything fits in one end page, so no scroll bar is needed.
        if (totalScrollItemsCount <= lastPageScrollItemsCount) {
            myScrollBar.setVisible(false);
        } else {
            // setVisible(true) is called only when the bar is hidden, not on every update.
            if (!myScrollBar.getVisible()) {
                myScrollBar.setVisible(true);
            }

            myScrollBar.setValues(currentScrollItem, lastPageScrollItemsCount, totalScrollItemsCount,
                                  getPrevPageScrollItemsCount(), getNextPageScrollItemsCount());
        }
    }

    protected final PageNavigator getPageNavigator() {
        return myPageNavigator;
    }

    /** Returns current index of top scroll item (should be 0-based index of item)
     * @return current index of top scroll item
     */
    protected abstract int getCurrentScrollItem();

    /** Returns total count of all "meta" scrolling items
     * @return total count of all "meta" scrolling items
     */
    protected abstract int getTotalScrollItemsCount();

    /** Returns count of "meta" scrolling items to cover a page on end (bottom or right) of scrolling list
     * @return count of "meta" scrolling items to cover a page on end (bottom or right) of scrolling list
     */
    protected abstract int getLastPageScrollItemsCount();

    /**
     * expected to change current scroll item
     * @param index <b>0-based</b> index in list that should be new top
     */
    protected abstract void setCurrentScrollItem(int index);

    /**
     * @return current count of scroll items that make up a previous page in scroll list
     */
    protected abstract int getPrevPageScrollItemsCount();

    /**
     * @return "current" (actual for last last selected index) current count of scroll items that make up a next page in scroll list
     */
    protected abstract int getNextPageScrollItemsCount();

    protected abstract boolean getIsScrollHorizontal();

}
