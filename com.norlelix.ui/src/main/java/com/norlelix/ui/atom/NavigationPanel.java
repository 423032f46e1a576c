/*
 * Shows a sliding window over a list of model objects in a reusable set of SelectablePanel
 * widgets, and tracks one selected item plus the first and last visible model indexes. Data
 * arrives through setModelData, addModelDataItem, removeModelDataItem and updateModelDataItem, and
 * is re-sorted when a comparator is installed. Each change funnels into updateList, which asks a
 * LayoutAndModelDataIndexesUpdater to recompute the window (optionally re-running the
 * ItemsLayoutPerformer to size panels), rebinds panels to items, refreshes the subclass's
 * navigation controls and reports the selected panel's rectangle. Selection, activation, position
 * and empty-state changes reach registered listeners through one NavigationPanelAdapterList, and
 * subclasses supply the panels, contents and navigation controls.
 */
package com.norlelix.ui.atom;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.ActivationListener;
import com.norlelix.ui.NavigationPanelAdapterList;
import com.norlelix.ui.NavigationPanelListener;
import com.norlelix.ui.SelectionAdapter;
import com.norlelix.ui.SelectionListener;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.util.LogUtil;
import com.norlelix.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class NavigationPanel extends Composite {

    protected final AmsterdamConfig myConfig;
    /**
     * Handed to every panel together with its item in SelectablePanel.setModelData; replaced on
     * each setModelData call.
     */
    private IShop myShop = null;
    /**
     * Replaced by a fresh list in setModelData and sorted in place; the selected, begin and end
     * indexes all point into this list, so any reorder must also fix them, as sortList does.
     */
    protected ArrayList<Object> myModelData = new ArrayList<Object>();
    /**
     * Panel i always shows model index begin + i. The list only grows, through createPanel;
     * surplus panels are hidden by hideTailPanels rather than removed.
     */
    protected final ArrayList<SelectablePanel> myPanels = new ArrayList<SelectablePanel>();
    /**
     * -1 means nothing is selected; getSelectedModelData returns null in that case.
     */
    private int mySelectedModelDataIndex = -1;
    private final ActivationListener myPanelActivationAdapter;
    private final NavigationPanelAdapterList myAdaptersList = new NavigationPanelAdapterList();

    /**
     * -1 means the window has not been placed yet; the single-size updater then builds it around
     * the selection, or from 0 when nothing is selected.
     */
    private int myBeginVisibleModelDataIndex = -1;
    /**
     * Inclusive index of the last visible item, recomputed from begin and the panel count by
     * defaultModelDataIndexEvaluation.
     */
    private int myEndVisibleModelDataIndex = -1;
    /**
     * Written by the layout performers during doLayout and adjusted by the updaters; rebind uses
     * it to decide how many panels to bind.
     */
    private int myVisiblePanelCount = 0;
    /**
     * When false, a non-empty list always gets a selection: setModelData falls back to index 0 and
     * addModelDataItem selects the first item.
     */
    private final boolean myAllowInitialNoneSelected;
    /**
     * When true, a left-button release on the empty area of this composite or the list panel
     * clears the selection.
     */
    private final boolean myAllowSelectNone;
    private Composite myListPanel;
    /**
     * Obtained in the constructor from the overridable getItemsLayoutPerformer, so an override
     * runs before the subclass's own field initializers have executed.
     */
    private final ItemsLayoutPerformer myItemsLayoutPerformer;
    /**
     * Null means no sorting: items keep the order they were supplied or added in.
     */
    private Comparator<Object> myComparator = null;
    /**
     * Measured once by AbstractMultilineItemsLayoutPerformer and then reused by every multiline
     * performer of this panel; nothing resets it.
     */
    private Point myItemPanelSize = null;
    /**
     * Created lazily on first use, so a subclass override of
     * createLayoutAndModelDataIndexesUpdater can rely on its own fields being initialized.
     */
    private LayoutAndModelDataIndexesUpdater myLayoutAndModelDataIndexesUpdater;

    /**
     * Starts true to match the initially empty list; only checkEmptyStateChanged flips it.
     */
    private boolean myIsEmpty = true;


    /**
     * Uses one flag for both the initial empty selection and the ability to clear the selection
     * later.
     */
    public NavigationPanel(final Composite parent, final AmsterdamConfig config, final boolean allowNoneSelected) {
        this(parent, config, allowNoneSelected, allowNoneSelected);
    }

    public NavigationPanel(final Composite parent, final AmsterdamConfig config, final boolean allowInitialNoneSelected, final boolean allowSelectNone) {
        // The field initializers at the end of the class have already run by the time the code
        // after this call executes, so the mouse and selection adapters exist when the constructor
        // and createContents use them.
        super(parent, SWT.NONE);

        myConfig = config;
        myAllowInitialNoneSelected = allowInitialNoneSelected;
        myAllowSelectNone = allowSelectNone;
        // Panel activation (for example a double click inside a panel) is forwarded as-is to every
        // registered listener.
        myPanelActivationAdapter = new ActivationListener() {
            @Override
            public void activationPerformed(final Object activated) {
                myAdaptersList.activationPerformed(activated);
            }

        };
        // Must be assigned before createContents, because panel creation and the resize listener
        // of the list panel both reach the layout performer.
        myItemsLayoutPerformer = getItemsLayoutPerformer();
        // Lets the list panel and item panels inherit this composite's background.
        setBackgroundMode(SWT.INHERIT_DEFAULT);
        createContents(this);

        if (myAllowSelectNone) {
            addMouseListener(getUnselectOrderMouseAdapter());
        }

        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                uninstallOrdersComparator();
            }
        });
    }

    /**
     * Notifies only on transitions: adding the first item flips true to false and fires
     * emptyStateChanged, while adding a second item fires nothing.
     */
    private void checkEmptyStateChanged() {
        if (myIsEmpty == myModelData.isEmpty()) {
            return;
        }
        myIsEmpty = !myIsEmpty;
        myAdaptersList.emptyStateChanged();
    }

    public boolean isEmpty() {
        return myIsEmpty;
    }

    /**
     * Every model object must be an IOrder, otherwise the cast throws ClassCastException during
     * sorting; orders are arranged by ascending creation time, and setModelComparator re-sorts the
     * current list immediately.
     */
    protected final void installOrdersComparator () {
        setModelComparator(new Comparator<Object> () {
            public int compare(final Object o1, final Object o2) {
                return ((IOrder) o1).getCreatedAt().compareTo(((IOrder) o2).getCreatedAt());
            }
        });
    }

    private void uninstallOrdersComparator () {
    }

    /**
     * Collections.sort is stable, so items with equal keys keep their relative order.
     */
    private void sortModelData() {
        if (myComparator == null) {
            return;
        }
        Collections.sort(myModelData, myComparator);
    }

    /**
     * The selection is looked up again after sorting; only a visible one shifts the window. It is
     * found with indexOf, which matches by equals.
     */
    protected void sortList(final boolean centerSelection) {
        if (myComparator == null) {
            return;
        }
        Object selectedVisibleItem = null;
        final Object selectedItem = getSelectedModelData();
        // The selection counts as visible only when its index lies inside the inclusive begin..end
        // window.
        if ((mySelectedModelDataIndex != -1) && (mySelectedModelDataIndex >= myBeginVisibleModelDataIndex) && (mySelectedModelDataIndex <= myEndVisibleModelDataIndex)) {
            selectedVisibleItem = selectedItem;
        }
        sortModelData();
        if (selectedItem != null) {
            final int newSelectedModelDataIndex = myModelData.indexOf(selectedItem);
            if (centerSelection && (selectedVisibleItem != null)) {
                if (newSelectedModelDataIndex != mySelectedModelDataIndex) {
                    // Shifts the window by as far as the selected item moved, so it stays in the
                    // same on-screen slot. Example: window 3..7, selection at 5 moves to 8 after
                    // sorting, so begin becomes 6 and the window becomes 6..10, with the item
                    // still in the third panel; the evaluation then clamps the window to the list
                    // bounds.
                    myBeginVisibleModelDataIndex += (newSelectedModelDataIndex - mySelectedModelDataIndex);
                    getLayoutAndModelDataIndexesUpdater().defaultModelDataIndexEvaluation();
                }
            }
            mySelectedModelDataIndex = newSelectedModelDataIndex;
        }
        // Rebinding is required even when the window did not move, because the panels must show
        // items in their new order.
        updateList();
    }

    /**
     * Passing null turns sorting off; sortList then returns early, so the current order and panels
     * stay as they are.
     */
    protected void setModelComparator(final Comparator<Object> comparator) {
        myComparator = comparator;
        sortList(false);
    }

    /**
     * The same listener instance is registered both on this composite and on the list panel.
     */
    public MouseListener getUnselectOrderMouseAdapter() {
        return myUnselectOrderMouseAdapter;
    }

    /**
     * Fires an activation for the selected item as if its panel had been activated; does nothing
     * when nothing is selected.
     */
    public void activateSelected() {
        if (mySelectedModelDataIndex == -1) {
            return;
        }
        myAdaptersList.activationPerformed(getSelectedModelData());
    }

    public int getModelDataSize() {
        return (myModelData == null)? 0 : myModelData.size();
    }

    protected Composite getListPanel() {
        return myListPanel;
    }

    protected int getSelectedModelDataIndex() {
        return mySelectedModelDataIndex;
    }

    protected int numberOfPanels() {
        return (myPanels == null)? 0 : myPanels.size();
    }

    private int getNavigationStep() {
        return 1;
    }

    /**
     * Moves only the window, not the selection. The step is capped at the current begin, so begin
     * never drops below 0; for example, begin 3 becomes 2.
     */
    protected boolean movePanelBackward() {
        if (myBeginVisibleModelDataIndex > 0) {
            movePanelOnStep(-((getNavigationStep() > myBeginVisibleModelDataIndex)? myBeginVisibleModelDataIndex: getNavigationStep()));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false once the last item is visible. Example: end 4 with 10 items moves the window
     * one step; updateList then recomputes end through the updater.
     */
    protected boolean movePanelForward() {
        if (myEndVisibleModelDataIndex < (myModelData.size() - 1)) {
            movePanelOnStep((((myEndVisibleModelDataIndex + getNavigationStep()) > myModelData.size())? (myModelData.size() - 1 - myEndVisibleModelDataIndex) : getNavigationStep()));
            return true;
        } else {
            return false;
        }
    }

    /**
     * No clamping happens here; the updater's evaluation pulls an out-of-range begin back within
     * the list during updateList.
     */
    protected void setBeginVisibleModelDataIndex(final int beginVisibleModelDataIndex) {
        myBeginVisibleModelDataIndex = beginVisibleModelDataIndex;
        updateList();
    }

    private void movePanelOnStep(final int actualStep) {
        myBeginVisibleModelDataIndex += actualStep;
        updateList();
    }

    /**
     * Returns true only when the selection actually moved one item towards the start.
     */
    public boolean moveSelectionBackward() {
        return shiftSelection(false);
    }

    public boolean moveSelectionForward() {
        return shiftSelection(true);
    }

    /**
     * Clamps to the list bounds: selection 2 with offset -5 goes to 0. If the clamped index equals
     * the current one, setSelectedIndex ignores it and no listener is notified.
     */
    public void moveSelection(final int offset) {
        if (mySelectedModelDataIndex == -1) {
            return;
        }
        int newSelectedIndex = mySelectedModelDataIndex + offset;
        if (newSelectedIndex < 0) {
            newSelectedIndex = 0;
        }
        if (newSelectedIndex >= getModelDataSize()) {
            newSelectedIndex = getModelDataSize() - 1;
        }
        setSelectedIndex(newSelectedIndex);
    }

    /**
     * Forced, so listeners are notified even if the first item is already selected, and
     * moveSelection scrolls the window to it.
     */
    public void moveSelectionToBegin() {
        if (mySelectedModelDataIndex == -1) {
            return;
        }
        setSelectedIndex(0, false, true, true);
    }

    public void moveSelectionToEnd() {
        if (mySelectedModelDataIndex == -1) {
            return;
        }
        setSelectedIndex(myModelData.size() - 1, false, true, true);
    }

    /**
     * If the selection is off-screen, the first call only centres it and returns false; a later
     * call then moves it. At either end of the list the proposed index is out of range,
     * setSelectedIndex ignores it, and false is returned.
     */
    private boolean shiftSelection(final boolean forwards) {
        if (mySelectedModelDataIndex == -1) {
            return false;
        }
        if (centerSelectedIfNotVisible()) {
            final int oldSelectedModelDataIndex = mySelectedModelDataIndex;
            setSelectedIndex(mySelectedModelDataIndex + (forwards? 1: -1), false);
            if (oldSelectedModelDataIndex != mySelectedModelDataIndex) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void addListener(final NavigationPanelListener listener) {
        myAdaptersList.addListener(listener);
    }

    /**
     * Subclasses call this from createContents to build the container that holds the item panels.
     * Each resize re-runs the layout performer and the updater, so the panel count follows the
     * available space.
     */
    protected void createListPanel(final Composite parent) {
        myListPanel = new Composite(parent, SWT.DOUBLE_BUFFERED) {
            @Override
            public String toString() {
                return "ListPanel " + super.toString();
            }
        };
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        myListPanel.setLayoutData(gridData);
        myListPanel.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(final ControlEvent e) {
                updateListWithLayout();
            }
        });
        if (myAllowSelectNone) {
            myListPanel.addMouseListener(getUnselectOrderMouseAdapter());
        }
    }

    /**
     * New panels start hidden and only become visible when rebind binds an item to them. Clicking
     * a panel selects its item through myModelDataItemSelectionAdapter.
     */
    protected SelectablePanel createPanel() {
        final SelectablePanel result = createPanel(myListPanel);
        myPanels.add(result);
        result.setVisible(false);
        result.setSelectionListener(myModelDataItemSelectionAdapter);
        result.setActivationListener(myPanelActivationAdapter);
        return result;
    }

    private void updateListWithLayout() {
        updateListWithLayout(false, false);
    }

    private void updateListWithLayout(final boolean moveSelection, final boolean centerSelection) {
        updateList(moveSelection, centerSelection, true);
    }

    /**
     * Always forced, so listeners hear about the new data even when the index is unchanged, for
     * example -1 to -1. When the begin index is preserved, the window is neither centred nor moved
     * to the selection.
     */
    private void setInitialSelectedIndex(final int proposedSelectedIndex, final boolean preserveBeginVisibleIndex) {
        setSelectedIndex(proposedSelectedIndex, !preserveBeginVisibleIndex, true, !preserveBeginVisibleIndex);
    }

    protected final void setSelectedIndex(final int proposedSelectedIndex) {
        setSelectedIndex(proposedSelectedIndex, false);
    }

    /**
     * Non-forced, with moveSelection set, so the window scrolls just enough to show the new
     * selection.
     */
    private void setSelectedIndex(final int proposedSelectedIndex, final boolean centerSelection) {
        setSelectedIndex(proposedSelectedIndex, centerSelection, false, true);
    }

    private void setSelectedIndex(final int proposedSelectedIndex, final boolean centerSelection, final boolean force, final boolean moveSelection) {
        // Unless forced, out-of-range and unchanged indexes are ignored silently; a forced call
        // may store -1 to clear the selection.
        if ((!force) && ((proposedSelectedIndex < 0) || (proposedSelectedIndex >= myModelData.size()) || (proposedSelectedIndex == mySelectedModelDataIndex))) {
            return;
        }
        // The index is stored before changeSelection runs, so beforeSelectionChanged and
        // selectionChanged both receive the newly selected item.
        mySelectedModelDataIndex = proposedSelectedIndex;
        changeSelection(new Runnable() {
            public void run() {
                updateListWithLayout(moveSelection, centerSelection);
            }
        });
    }

    /**
     * The finally block makes selectionChanged fire even when the update throws.
     */
    private void changeSelection(final Runnable doChange) {
        myAdaptersList.beforeSelectionChanged(getSelectedModelData());
        try {
            doChange.run();
        } finally {
            myAdaptersList.selectionChanged(getSelectedModelData());
        }
    }

    protected final int getSafeBeginVisibleModelDataIndex() {
        return (myBeginVisibleModelDataIndex < 0)? 0 : myBeginVisibleModelDataIndex;
    }

    /**
     * The order matters: the performer sizes the panels and sets myVisiblePanelCount first, the
     * subclass then places its navigation controls and the list, and layout() applies the
     * composite's own layout last.
     */
    private void updateLayout() {
        myItemsLayoutPerformer.doLayout();
        layoutNavigationControlsAndList();
        layout();
    }

    protected abstract void layoutNavigationControlsAndList();

    private void updateList() {
        updateList(false, false);
    }

    private void updateList(final boolean moveSelection, final boolean centerSelection) {
        updateList(moveSelection, centerSelection, false);
    }

    private void updateList(final boolean moveSelection, final boolean centerSelection, final boolean needLayout) {
        updateList(moveSelection, centerSelection, needLayout, -1);
    }

    /**
     * Redraw is suspended while the window is recomputed and panels are rebound, so no half-bound
     * state is painted. The position is reported after redraw resumes, and update() flushes
     * pending paints.
     */
    private void updateList(final boolean moveSelection, final boolean centerSelection, final boolean needLayout, final int visibleModelDataIndex) {
        setRedraw(false);
        // Inside the updater classes, makeModelDataIndexVisible resolves to the updater's own
        // private method, so doUpdate never re-enters updateList.
        getLayoutAndModelDataIndexesUpdater().doUpdate(moveSelection, centerSelection, needLayout, visibleModelDataIndex);
        rebind();
        updateNavigationControls();
        setRedraw(true);
        notifySelectedPositionListener();
        update();
    }

    /**
     * Ignores indexes outside the list. The evaluation clamps the window near the end: with 10
     * items and 4 panels, asking for 8 gives begin 6 and window 6..9.
     */
    protected void showAsFirstVisible(final int firstDataIndex) {
        if ((firstDataIndex < 0) || (myModelData.size() <= firstDataIndex)) {
            return;
        }
        myBeginVisibleModelDataIndex = firstDataIndex;
        getLayoutAndModelDataIndexesUpdater().defaultModelDataIndexEvaluation();
        updateList(false, false, true, -1);
    }

    /**
     * Scrolls first, then selects without centring or moving the window, so the chosen
     * first-visible item stays at the top; both items are found through equals.
     */
    protected void setVisibleFrame(final Object selected, final Object firstVisible) {
        if (firstVisible != null) {
            final int topLeftIndex = myModelData.indexOf(firstVisible);
            if (topLeftIndex != -1) {
                showAsFirstVisible(topLeftIndex);
            }
        }
        if (selected != null) {
            selectModelDataItem(selected, false, false);
        }
    }

    protected final boolean isModelDataIndexVisible(final int index) {
        if ((index < myBeginVisibleModelDataIndex) || (index > myEndVisibleModelDataIndex)) {
            return false;
        } else {
            return true;
        }
    }

    protected final void makeModelDataIndexVisible(final int visibleModelDataIndex) {
        makeModelDataIndexVisible(visibleModelDataIndex, false);
    }

    /**
     * With force set, the list is updated even when the index is already on screen.
     */
    protected final void makeModelDataIndexVisible(final int visibleModelDataIndex, final boolean force) {
        if (force || (!isModelDataIndexVisible(visibleModelDataIndex))) {
            updateList(false, false, true, visibleModelDataIndex);
        }
    }

    /**
     * Returns true when the selection is already on screen; otherwise it centres the selection and
     * returns false, which shiftSelection reads as "do not move yet".
     */
    protected final boolean centerSelectedIfNotVisible() {
        if (isModelDataIndexVisible(mySelectedModelDataIndex)) {
            return true;
        } else {
            updateList(false, true);
            return false;
        }
    }

    protected Object getSelectedModelData() {
        return (mySelectedModelDataIndex == -1)? null: myModelData.get(mySelectedModelDataIndex);
    }

    protected void setModelData(final IShop shop, final Iterable<?> modelData, final Object initialSelected) {
        setModelData(shop, modelData, initialSelected, false);
    }

    /**
     * The initial item is matched by identity (==), not equals. If it is absent, the index -1 is
     * used and the begin index is not preserved, since false is passed.
     */
    protected void setModelData(final IShop shop, final Iterable<?> modelData, final Object initialSelected, final boolean saveBeginVisibleIndex) {
        if (initialSelected == null) {
            setModelData(shop, modelData, -1, saveBeginVisibleIndex);
        } else {
            int indexForInitialSelected = 0;
            if (modelData != null) {
                for (Object item: modelData) {
                    if (initialSelected == item) {
                        setModelData(shop, modelData, indexForInitialSelected, saveBeginVisibleIndex);
                        return;
                    }
                    indexForInitialSelected++;
                }
            }
            setModelData(shop, modelData, -1, false);
        }
    }

    protected void setModelData(final IShop shop, final Iterable<?> modelData, final int initialSelected) {
        setModelData(shop, modelData, initialSelected, false);
    }

    protected final IShop getShop() {
        return myShop;
    }

    /**
     * Copies the iterable into a new list, remembers the requested item, sorts, then looks the
     * item up again so the selection follows it to its sorted position.
     */
    protected void setModelData(final IShop shop, final Iterable<?> modelData, final int initialSelected, final boolean preserveBeginVisibleIndex) {
        myShop = shop;
        myModelData = new ArrayList<Object>();
        if (modelData != null) {
            for (Object item: modelData) {
                myModelData.add(item);
            }
        }

        // An out-of-range index is treated as "no initial item". For example, 5 with 3 items gives
        // processInitialSelected false, and the else branch below then selects 0, even when an
        // initial empty selection is allowed, because sortedInitialSelected keeps the value 5
        // rather than -1.
        final boolean processInitialSelected = (initialSelected >= 0) && (initialSelected < myModelData.size());
        Object initialSelectedItem = null;
        if (processInitialSelected) {
            initialSelectedItem = myModelData.get(initialSelected);
        }
        sortModelData();
        int sortedInitialSelected = initialSelected;
        if (processInitialSelected) {
            sortedInitialSelected = myModelData.indexOf(initialSelectedItem);
        }

        if (preserveBeginVisibleIndex) {
            // A preserved begin is pulled back to the last index; with an empty list that makes it
            // -1.
            if (myBeginVisibleModelDataIndex >= myModelData.size()) {
                myBeginVisibleModelDataIndex = myModelData.size() - 1;
            }
        } else {
            myBeginVisibleModelDataIndex = -1;
            myEndVisibleModelDataIndex = -1;
        }

        // Nothing is selected for an empty list, or when an empty selection is allowed and no
        // initial item was requested; otherwise the requested item or the first item is selected.
        if ((myModelData.size() == 0) || (myAllowInitialNoneSelected && (sortedInitialSelected == -1))) {
            setInitialSelectedIndex(-1, preserveBeginVisibleIndex);
        } else {
            if (processInitialSelected) {
                setInitialSelectedIndex(sortedInitialSelected, preserveBeginVisibleIndex);
            } else {
                setInitialSelectedIndex(0, preserveBeginVisibleIndex);
            }
        }

        // Runs last, so empty-state listeners see the new list and the selection already applied.
        checkEmptyStateChanged();
    }

    private void rebind() {

        // A performer that counts partially visible panels provides its own count; otherwise the
        // count from the last layout is used. At least this many panels must already exist in
        // myPanels, and the layout performers ensure this by creating them on demand.
        int actuallyVisiblePanelCount = (myItemsLayoutPerformer instanceof PartiallyVisibleInclusiveLayoutPerformer) ?
                ((PartiallyVisibleInclusiveLayoutPerformer) myItemsLayoutPerformer).getPartiallyVisibleInclusivePanelCount() : myVisiblePanelCount;
        int actuallyEndVisibleModelDataIndex = myBeginVisibleModelDataIndex + actuallyVisiblePanelCount - 1;
        if( actuallyEndVisibleModelDataIndex > (myModelData.size() - 1))
        {
            // When the computed end runs past the last item, it is lowered by one and the current
            // state is logged as an error along with a stack trace.
            actuallyEndVisibleModelDataIndex--;
            String debugInfo = new StringBuilder("M1404 situation reproduced:\n")
                    .append(" class = ").append(getClass().getName()).append("\n")
                    .append(" stack trace = ").append(ObjectUtils.getStackTrace(new RuntimeException())).append("\n")
                    .append(" actuallyVisiblePanelCount = ").append(actuallyVisiblePanelCount).append("\n")
                    .append(" actuallyEndVisibleModelDataIndex = ").append(actuallyEndVisibleModelDataIndex).append("\n")
                    .append(" myModelData.size() = ").append(myModelData.size()).append("\n")
                    .append(" myBeginVisibleModelDataIndex = ").append(myBeginVisibleModelDataIndex).append("\n")
                    .toString();
            LogUtil.error(debugInfo);
        }

        // Walks panels and model indexes in step: panel iPanel shows item begin + iPanel, and
        // panels past the end are hidden and bound to null.
        for (int iPanel = 0, iItem = myBeginVisibleModelDataIndex; (iPanel < actuallyVisiblePanelCount); iPanel++, iItem++) {
            final SelectablePanel panel = myPanels.get(iPanel);
            panel.setVisible(iItem <= actuallyEndVisibleModelDataIndex);
            final Object newModelData = (iItem <= actuallyEndVisibleModelDataIndex)? myModelData.get(iItem): null;
            // Compared by identity, so a panel that already shows the same object is not rebound;
            // it is deselected before rebinding so that a selection highlight does not carry over
            // to a different item.
            if (panel.getModelData() != newModelData) {
                if (panel.getSelected()) {
                    panel.setSelected(false);
                }
                panel.setModelData(myShop, newModelData);
            }
            final boolean newSelected = (iItem == mySelectedModelDataIndex);
            if (panel.getSelected() != newSelected) {
                panel.setSelected(newSelected);
            }
        }
    }

    /**
     * Throws if the item is unknown. The list is re-sorted in case the item's sort key changed;
     * the panel showing it is then rebound explicitly, because rebind skips panels whose bound
     * object is identical and would not refresh changed content.
     */
    protected void updateModelDataItem(final Object item) {
        if (!containsModelDataItem(item)) {
            throw new RuntimeException("NavigationPanel.updateModelDataItem - item not found");
        }
        sortList(false);
        final SelectablePanel updatePanel = findPanel(item);
        if (updatePanel != null) {
            updatePanel.setModelData(myShop, item);
        }
    }

    /**
     * Duplicates, judged by equals, are ignored. The item is appended and then moved into place by
     * sortList; redraw stays off across both updates, so the intermediate order is never painted.
     */
    protected void addModelDataItem(final Object item) {
        if (containsModelDataItem(item)) {
            return;
        }
        myModelData.add(item);
        setRedraw(false);
        // When an empty selection is not allowed and nothing is selected yet, for example on the
        // first added item, index 0 is selected with forced notification.
        if (!myAllowInitialNoneSelected && (mySelectedModelDataIndex == -1)) {
            setInitialSelectedIndex(0, false);
        } else {
            updateListWithLayout();
        }
        sortList(false);
        setRedraw(true);
        update();
        checkEmptyStateChanged();
    }

    /**
     * Matches by identity and searches every panel, visible or not.
     */
    protected SelectablePanel findPanel(final Object item) {
        for(SelectablePanel panel: myPanels) {
            if (panel.getModelData() == item) {
                return panel;
            }
        }
        return null;
    }

    protected boolean containsModelDataItem(final Object item) {
        return myModelData.contains(item);
    }

    /**
     * If removePanel is null, the item was not on screen. An item before the window shifts the
     * range down by one, so the same items stay visible, and an item before the selection shifts
     * the selection down by one. An item after the window otherwise only changes the navigation
     * controls. Setting begin to -1 makes the updater rebuild the window from the selection.
     */
    protected void removeModelDataItem(final Object item) {
        if (!containsModelDataItem(item)) {
            return;
        }
        // Taken before removal, because the index shifts all later comparisons.
        final int removeIndex = myModelData.indexOf(item);
        myModelData.remove(item);

        final SelectablePanel removePanel = findPanel(item);
        if (removePanel == null) {
            if (mySelectedModelDataIndex > removeIndex) {
                mySelectedModelDataIndex--;
            }
            if (myBeginVisibleModelDataIndex > removeIndex) {
                myBeginVisibleModelDataIndex--;
                myEndVisibleModelDataIndex--;
                updateListWithLayout();
            } else {
                updateNavigationControls();
            }
        } else {
            // Nothing selected: if the window now runs past the list, either everything fits
            // (begin reset to -1) or both bounds move down by one.
            if (mySelectedModelDataIndex == -1) {
                if (myEndVisibleModelDataIndex >= myModelData.size()) {
                    if (myModelData.size() <= myVisiblePanelCount) {
                        myBeginVisibleModelDataIndex = -1;
                    } else {
                        myBeginVisibleModelDataIndex--;
                        myEndVisibleModelDataIndex--;
                    }
                }
                updateListWithLayout();
            } else if (mySelectedModelDataIndex < removeIndex) {
                if (myEndVisibleModelDataIndex >= myModelData.size()) {
                    myBeginVisibleModelDataIndex = -1;
                }
                updateListWithLayout();
            } else if (mySelectedModelDataIndex > removeIndex) {
                myBeginVisibleModelDataIndex--;
                myEndVisibleModelDataIndex--;
                mySelectedModelDataIndex--;
                updateListWithLayout();
            } else { // mySelectedModelDataIndex == removeIndex
                if (mySelectedModelDataIndex >= myModelData.size()) {
                    mySelectedModelDataIndex = myModelData.size() - 1;
                }
                if (myEndVisibleModelDataIndex >= myModelData.size()) {
                    myBeginVisibleModelDataIndex = -1;
                }
                changeSelection(new Runnable() {
                    public void run() {
                        updateListWithLayout();
                    }
                });
            }
        }
        checkEmptyStateChanged();
    }

    protected final void selectModelDataItem(final Object item) {
        selectModelDataItem(item, true);
    }

    protected final void selectModelDataItem(final Object item, final boolean centerSelection) {
        selectModelDataItem(item, centerSelection, true);
    }

    /**
     * Throws if the item is unknown; selecting the item that is already selected does nothing and
     * notifies no one.
     */
    protected final void selectModelDataItem(final Object item, final boolean centerSelection, final boolean makeVisible) {
        if(!myModelData.contains(item)) {
            throw new RuntimeException("NavigationPanel.selectModelDataItem - item not found");
        }
        setSelectedIndex(myModelData.indexOf(item), centerSelection, false, makeVisible);
    }

    protected Object getFirstVisibleModelDataItem () {
        if (myBeginVisibleModelDataIndex == -1 || myModelData.isEmpty()) {
            return null;
        } else {
            return myModelData.get(myBeginVisibleModelDataIndex);
        }
    }

    /**
     * Reports null when nothing is selected or the selection is off-screen; otherwise it reports
     * the selected panel's rectangle in this composite's coordinates, by adding the list panel's
     * location to the panel's location inside the list.
     */
    private void notifySelectedPositionListener() {
        if ((mySelectedModelDataIndex == -1) ||
                (mySelectedModelDataIndex < myBeginVisibleModelDataIndex) ||
                (mySelectedModelDataIndex > myEndVisibleModelDataIndex)) {
            myAdaptersList.positionChanged(null);
        } else {
            final Control selectedPanel = myPanels.get(mySelectedModelDataIndex - myBeginVisibleModelDataIndex).asControl();
            final Rectangle position = new Rectangle(
                    myListPanel.getLocation().x + selectedPanel.getLocation().x,
                    myListPanel.getLocation().y + selectedPanel.getLocation().y,
                    selectedPanel.getSize().x,
                    selectedPanel.getSize().y
            );
            myAdaptersList.positionChanged(position);
        }
    }

    /**
     * createPanel appends, so the new panel's index equals panelIndex only when indexes are
     * requested in ascending order, as the layout loops do.
     */
    protected SelectablePanel getPanel(final int panelIndex) {
        return (panelIndex >= numberOfPanels())? createPanel(): myPanels.get(panelIndex);
    }

    /**
     * Hides panels from tailBeginIndex onwards without unbinding their model data.
     */
    protected void hideTailPanels(final int tailBeginIndex) {
        for (int i = tailBeginIndex; i < myPanels.size(); i++) {
            myPanels.get(i).setVisible(false);
        }
    }

    protected abstract SelectablePanel createPanel(final Composite parent);

    protected abstract void createContents(final Composite parent);

    protected abstract void updateNavigationControls();

    protected ItemsLayoutPerformer getItemsLayoutPerformer() {
        return new HorizontalItemsLayoutPerformer();
    }

    public static abstract class ItemsLayoutPerformer {

        public abstract void doLayout();

        /**
         * Counts how many items fit: one, plus as many more as fit in the remaining length, each
         * needing item plus spacing. Example: item 100, list 350, spacing 10 gives 1 + 250 / 110 =
         * 3. The result is never below 1.
         */
        protected int countVisibleItems(final int itemLength, final int listLength, final int spacing) {
            return 1 + ((listLength > itemLength) ? ((listLength - itemLength) / (itemLength + spacing)) : 0);
        }
    }

    /**
     * Lays out one row: panel height equals the list height, and panel width starts at 4:3 of that
     * height, is stretched to fill the row, and is capped at a third of the list width.
     */
    protected final class HorizontalItemsLayoutPerformer extends ItemsLayoutPerformer {

        private static final int SPACING = 10;
        private static final double PANEL_WIDTH_TO_HEIGHT_RATIO = 4d / 3d;

        @Override
        public void doLayout() {
            final Point listSize = myListPanel.getSize();
            // Example list 600x90: the nominal item width is 120, 1 + 480 / 130 = 4 items fit, the
            // stretched width is (600 - 30) / 4 = 142, and panels start at x = 0, 152, 304 and
            // 456.
            final Point itemSize = new Point((int) (((double) listSize.y) * PANEL_WIDTH_TO_HEIGHT_RATIO), listSize.y);
            int visibleItemCount = 1;
            if (myModelData.size() > 1) {
                visibleItemCount = countVisibleItems(itemSize.x, listSize.x, SPACING);
                if (visibleItemCount > myModelData.size()) {
                    visibleItemCount = myModelData.size();
                }
            }
            myVisiblePanelCount = visibleItemCount;
            itemSize.x = (listSize.x - SPACING * (visibleItemCount - 1)) / visibleItemCount;
            // With a single item, the stretched width would be the whole list, so the cap limits
            // it to a third of the width; for a 600-wide list that is 200.
            if (itemSize.x > listSize.x / 3) {
                itemSize.x = listSize.x / 3;
            }
            final Point itemLocation = new Point(0, 0);
            int i = 0;
            for (; (i < visibleItemCount); i++) {
                final SelectablePanel panel = (i >= myPanels.size())? createPanel(): myPanels.get(i);
                panel.setLocationAndSize(itemLocation, itemSize);
                itemLocation.x = itemLocation.x + itemSize.x + SPACING;
            }
            hideTailPanels(i);
        }
    }

    /**
     * Stacks full-width panels in a one-column GridLayout; the row height is measured once, from
     * the first panel's preferred size, on the first doLayout.
     */
    protected final class VerticalItemsLayoutPerformer extends ItemsLayoutPerformer {

        private static final int SPACING = 0;
        private int myItemPanelHeight = -1;

        @SuppressWarnings("unused")
        public VerticalItemsLayoutPerformer() {
        }

        /**
         * Must run before counting, because the height measured here feeds countVisibleItems; it
         * also installs the GridLayout that positions every panel.
         */
        private void initialize() {
            final GridLayout gridLayout = new GridLayout(1, false);
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            gridLayout.verticalSpacing = SPACING;
            myListPanel.setLayout(gridLayout);
            final SelectablePanel firstPanel = createAndLayoutPanel();
            myListPanel.layout();
            myItemPanelHeight = firstPanel.asControl().getSize().y;
        }

        private SelectablePanel createAndLayoutPanel() {
            final SelectablePanel result = createPanel();
            final GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
            result.asControl().setLayoutData(gridData);
            return result;
        }

        /**
         * Only creates missing panels; GridLayout positions them, and the final layout call
         * applies the positions.
         */
        @Override
        public void doLayout() {
            if (myItemPanelHeight == -1) {
                initialize();
            }
            Point listSize = myListPanel.getSize();
            int visibleItemCount = 1;
            if (myModelData.size() > 1) {
                visibleItemCount = countVisibleItems(myItemPanelHeight, listSize.y, SPACING);
                if (visibleItemCount > myModelData.size()) {
                    visibleItemCount = myModelData.size();
                }
            }
            myVisiblePanelCount = visibleItemCount;
            int i = 0;
            for (; (i < visibleItemCount); i++) {
                if (i >= myPanels.size()) {
                    createAndLayoutPanel();
                }
            }
            hideTailPanels(i);
            myListPanel.layout();
        }
    }

    /**
     * Lets callers learn where the last visible item was placed and the size every item gets in a
     * multiline layout.
     */
    protected interface ItemsMeasurementSupplier {

        Point getLastItemPosition();

        Point getItemPanelSize();
    }

    /**
     * Strategy used by updateList: doUpdate recomputes begin, end and the panel count from the
     * flags, and defaultModelDataIndexEvaluation derives end from begin.
     */
    protected interface LayoutAndModelDataIndexesUpdater {

        void doUpdate(boolean moveSelection, boolean centerSelection, boolean needLayout, int visibleModelDataIndex);

        void defaultModelDataIndexEvaluation();
    }

    /**
     * Grid layouts whose cells share one size, measured from a packed panel and then cached; row
     * and column counts come from countVisibleItems with that size and the configured spacings.
     */
    public abstract class AbstractMultilineItemsLayoutPerformer extends ItemsLayoutPerformer implements ItemsMeasurementSupplier {

        public static final int DEFAULT_HORIZONTAL_SPACING = 0;
        public static final int DEFAULT_VERTICAL_SPACING = 7;
        public static final double DEFAULT_PANEL_WIDTH_TO_HEIGHT_RATIO = 1.618;

        private final int myHorizontalSpacing;
        private final int myVerticalSpacing;
        private double myPanelWidthToHeightRatio;

        public AbstractMultilineItemsLayoutPerformer() {
            this (DEFAULT_HORIZONTAL_SPACING, DEFAULT_VERTICAL_SPACING, DEFAULT_PANEL_WIDTH_TO_HEIGHT_RATIO);
        }

        public AbstractMultilineItemsLayoutPerformer(final int horizontalSpacing, final int verticalSpacing, final double ratio) {
            myHorizontalSpacing = horizontalSpacing;
            myVerticalSpacing = verticalSpacing;
            myPanelWidthToHeightRatio = ratio;
        }

        protected final int getHorizontalSpacing() {
            return myHorizontalSpacing;
        }

        protected final int getVerticalSpacing() {
            return myVerticalSpacing;
        }

        protected final double getPanelWidthToHeightRatio() {
            return myPanelWidthToHeightRatio;
        }

        public final Point getItemPanelSize() {
            if (myItemPanelSize == null) {
                myItemPanelSize = initializeItemPanelSize();
            }
            return myItemPanelSize;
        }

        /**
         * Creates a real panel, which stays in myPanels hidden, and packs it to get its preferred
         * height; the width is the height times the ratio, so height 40 with ratio 1.618 gives
         * width 65.
         */
        protected Point initializeItemPanelSize() {
            final Control firstPanel = createPanel().asControl();
            firstPanel.pack();
            final int itemPanelHeight = firstPanel.getSize().y;
            return new Point((int) Math.round(itemPanelHeight * myPanelWidthToHeightRatio), itemPanelHeight);
        }

        /**
         * Uses the cached cell height and the list height, so a list panel that has not been sized
         * yet still yields 1.
         */
        protected final int getRowCount() {
            return countVisibleItems(getItemPanelSize().y, myListPanel.getSize().y, getVerticalSpacing());
        }

        protected final int getColumnCount() {
            return countVisibleItems(getItemPanelSize().x, myListPanel.getSize().x, getHorizontalSpacing());
        }
    }

    /**
     * Subclasses whose items differ in size can override this to return a
     * MultiSizeLayoutAndModelDataIndexesUpdater.
     */
    protected LayoutAndModelDataIndexesUpdater createLayoutAndModelDataIndexesUpdater() {
        return new SingleSizeLayoutAndModelDataIndexesUpdater();
    }

    private LayoutAndModelDataIndexesUpdater getLayoutAndModelDataIndexesUpdater() {
        if (myLayoutAndModelDataIndexesUpdater == null) {
            myLayoutAndModelDataIndexesUpdater = createLayoutAndModelDataIndexesUpdater();
        }
        return myLayoutAndModelDataIndexesUpdater;
    }

    public interface PartiallyVisibleInclusiveLayoutPerformer {
        int getPartiallyVisibleInclusivePanelCount();
    }

    /**
     * Window logic for items that may take different room: subclasses report, through
     * countVisibleItems(index), how many items fit when the window starts at that index. A layout
     * always runs at the end, whatever needLayout says.
     */
    protected abstract class MultiSizeLayoutAndModelDataIndexesUpdater implements LayoutAndModelDataIndexesUpdater {

        public void doUpdate(final boolean moveSelection, final boolean centerSelection, final boolean needLayout, final int visibleModelDataIndex) {
            if (myBeginVisibleModelDataIndex == -1) {
                myBeginVisibleModelDataIndex = 0;
            }
            defaultModelDataIndexEvaluation();

            if (myVisiblePanelCount < getModelDataSize()) {
                if (centerSelection && (getSelectedModelDataIndex() != -1)) {
                    int beginVisibleModelDataIndex = getSelectedModelDataIndex();
                    myBeginVisibleModelDataIndex = getSelectedModelDataIndex();
                    // Walks begin back from the selection while the selection stays within the
                    // first half of the window. Example with 5 items fitting anywhere: the limit
                    // is 5 / 2 + 1 - 1 = 2, so for selection 10, begin goes to 9, then 8, and
                    // stops at 7; the window becomes 8..12.
                    while ((--beginVisibleModelDataIndex) >= 0) {
                        final int visiblePanelCount = countVisibleItems(beginVisibleModelDataIndex);
                        if ((getSelectedModelDataIndex() - beginVisibleModelDataIndex) > (visiblePanelCount / 2 + (visiblePanelCount % 2) - 1)) {
                            break;
                        }
                        myBeginVisibleModelDataIndex = beginVisibleModelDataIndex;
                    }
                    defaultModelDataIndexEvaluation();
                } else if (moveSelection && (getSelectedModelDataIndex() != -1)) {
                    makeModelDataIndexVisible(getSelectedModelDataIndex());
                } else {
                    if (visibleModelDataIndex != -1) {
                        makeModelDataIndexVisible(visibleModelDataIndex);
                    }
                }
                // Once the last item is visible, the subclass may adjust the window so the end is
                // filled.
                if (myEndVisibleModelDataIndex == (getModelDataSize() - 1)) {
                    alignEndVisibleModelDataIndex();
                }
            }

            updateLayout();
        }

        public void defaultModelDataIndexEvaluation() {

            myVisiblePanelCount = countVisibleItems(myBeginVisibleModelDataIndex);
            myEndVisibleModelDataIndex = myBeginVisibleModelDataIndex + myVisiblePanelCount - 1;
        }

        /**
         * Moves begin forward one item at a time, re-counting at each step because the number that
         * fits can change with the starting index; a target before the window simply becomes the
         * new begin.
         */
        private void makeModelDataIndexVisible(final int visibleModelDataIndex) {
            if (myBeginVisibleModelDataIndex <= visibleModelDataIndex) {
                while (myEndVisibleModelDataIndex < visibleModelDataIndex) {
                    myBeginVisibleModelDataIndex++;
                    defaultModelDataIndexEvaluation();
                }
            } else {
                myBeginVisibleModelDataIndex = visibleModelDataIndex;
                defaultModelDataIndexEvaluation ();
            }
        }

        /**
         * Changes begin without any re-evaluation or update; the caller must follow with an
         * evaluation.
         */
        protected final void setBeginVisibleModelDataIndexValue (final int beginVisibleModelDataIndex) {
            myBeginVisibleModelDataIndex = beginVisibleModelDataIndex;
        }

        protected abstract int countVisibleItems(int modelDataIndex);

        protected abstract void alignEndVisibleModelDataIndex();
    }

    /**
     * Window logic for equal-sized panels: when everything fits, the window is the whole list;
     * otherwise it is centred, scrolled or clamped depending on the flags, in that order of
     * priority.
     */
    private class SingleSizeLayoutAndModelDataIndexesUpdater implements LayoutAndModelDataIndexesUpdater {

        public void doUpdate(final boolean moveSelection, final boolean centerSelection, final boolean needLayout, final int visibleModelDataIndex) {
            // Layout runs first so that myVisiblePanelCount reflects the current size before the
            // window is computed.
            if (needLayout) {
                updateLayout();
            }
            if (myModelData.size() <= myVisiblePanelCount) {
                myBeginVisibleModelDataIndex = 0;
                myVisiblePanelCount = myModelData.size();
                myEndVisibleModelDataIndex = myModelData.size() - 1;
            } else {
                // Zero-based slot that holds a centred selection: 5 panels gives 2 (the middle), 4
                // panels gives 1 (left of centre).
                final int centerIndex = (myVisiblePanelCount / 2 - 1) + (myVisiblePanelCount % 2);
                if (myBeginVisibleModelDataIndex == -1) {
                    // An unplaced window is built around the selection. Example: 20 items, 5
                    // panels, selection 1 gives begin -1, which the evaluation clamps to 0.
                    myBeginVisibleModelDataIndex = (mySelectedModelDataIndex == -1)? 0: mySelectedModelDataIndex - centerIndex;
                    defaultModelDataIndexEvaluation();
                } else if (centerSelection && (mySelectedModelDataIndex != -1)) {
                    myBeginVisibleModelDataIndex = mySelectedModelDataIndex - centerIndex;
                    defaultModelDataIndexEvaluation();
                } else if (moveSelection && (mySelectedModelDataIndex != -1)) {
                    makeModelDataIndexVisible(mySelectedModelDataIndex);
                } else if (visibleModelDataIndex != -1) {
                    makeModelDataIndexVisible(visibleModelDataIndex);
                } else {
                    defaultModelDataIndexEvaluation();
                }
            }
        }

        /**
         * Scrolls as little as possible: a target before the window becomes the first item, a
         * target after it becomes the last. Example: window 0..4 with 5 panels and target 7 gives
         * window 3..7.
         */
        private void makeModelDataIndexVisible(final int visibleModelDataIndex) {
            if (myBeginVisibleModelDataIndex > visibleModelDataIndex) {
                myBeginVisibleModelDataIndex = visibleModelDataIndex;
                myEndVisibleModelDataIndex = myBeginVisibleModelDataIndex + myVisiblePanelCount - 1;
            } else if (myEndVisibleModelDataIndex < visibleModelDataIndex) {
                myEndVisibleModelDataIndex = visibleModelDataIndex;
                myBeginVisibleModelDataIndex = myEndVisibleModelDataIndex - myVisiblePanelCount + 1;
            }
            defaultModelDataIndexEvaluation();
        }

        /**
         * Clamps begin to at least 0, derives end, and pulls the window back when it overruns.
         * Example: 10 items, 4 panels, begin 8 gives end 11, so begin becomes 8 - 2 = 6 and end
         * becomes 9.
         */
        public void defaultModelDataIndexEvaluation() {

            if (myBeginVisibleModelDataIndex < 0) {
                myBeginVisibleModelDataIndex = 0;
            }
            myEndVisibleModelDataIndex = myBeginVisibleModelDataIndex + myVisiblePanelCount - 1;
            if (myEndVisibleModelDataIndex >= myModelData.size()) {
                final int maxPossibleEndIndex = myModelData.size() - 1;
                myBeginVisibleModelDataIndex = myBeginVisibleModelDataIndex - (myEndVisibleModelDataIndex - maxPossibleEndIndex);
                if (myBeginVisibleModelDataIndex < 0) {
                    myBeginVisibleModelDataIndex = 0;
                }
                myEndVisibleModelDataIndex = maxPossibleEndIndex;
            }
        }

        public int getPartiallyVisibleInclusivePanelCount () {
            return myVisiblePanelCount;
        }
    }

    /**
     * Integer ceiling of the quotient for non-negative operands: 7 and 3 give 2 + 1 = 3; a zero
     * divisor throws ArithmeticException.
     */
    protected final int getDivisionCeiling (final int dividend, final int divisor) {
        return ((dividend / divisor) + (((dividend % divisor) == 0)? 0: 1));
    }

    /**
     * Fills cells row by row, left to right; cell height comes from the measured size and cell
     * width is stretched to fill the list width exactly.
     */
    public class LeftToRightLayout extends AbstractMultilineItemsLayoutPerformer {

        private Point myLastItemPosition = null;

        public LeftToRightLayout() {
        }

        public LeftToRightLayout(final int horizontalSpacing, final int verticalSpacing, final double ratio) {
            super(horizontalSpacing, verticalSpacing, ratio);
        }

        @Override
        public void doLayout() {
            doLayout(false);
        }

        /**
         * With onlyTopRow set, a single row is laid out regardless of the available height.
         */
        protected void doLayout(final boolean onlyTopRow) {
            Point listSize = myListPanel.getSize();
            int rowCount = onlyTopRow ? 1 : getRowCount();
            int columnCount = getColumnCount();
            int visibleItemCount = rowCount * columnCount;
            if (visibleItemCount > myModelData.size()) {
                visibleItemCount = myModelData.size();
            }
            myVisiblePanelCount = visibleItemCount;
            Point itemSize = Geometry.copy(getItemPanelSize());
            itemSize.x = (listSize.x - getHorizontalSpacing() * (columnCount - 1)) / columnCount;
            Point itemLocation = new Point(0, 0);
            int i = 0;
            int lastItemY = 0;
            int lastItemX = 0;
            for (; (i < visibleItemCount); i++) {
                SelectablePanel nextPanel = getPanel(i);
                nextPanel.setLocationAndSize(itemLocation, itemSize);
                lastItemY = itemLocation.y;
                lastItemX = itemLocation.x;
                // Wraps after every columnCount items. Example with 3 columns of width 100 and
                // vertical spacing 7: items go to x 0, 100 and 200 at y 0, then the fourth goes to
                // (0, h + 7).
                if ((i + 1) % columnCount == 0) {
                    itemLocation.x = 0;
                    itemLocation.y += itemSize.y + getVerticalSpacing();
                } else {
                    itemLocation.x += itemSize.x + getHorizontalSpacing();
                }
            }
            hideTailPanels(i);
            myLastItemPosition = new Point(lastItemX, lastItemY);
        }

        /**
         * Converts display coordinates to list-local ones and divides by the cell pitch. Example:
         * cells 100x40, horizontal spacing 0, vertical spacing 7, 3 columns; point (250, 60) gives
         * column 2, row 1 and index 5, clamped to the last visible panel.
         */
        public SelectablePanel findPanelAt(final int globalX, final int globalY) {
            Point localPoint = myListPanel.toControl(globalX, globalY);
            Point listSize = myListPanel.getSize();
            Point itemSize = Geometry.copy(getItemPanelSize());
            itemSize.x = (listSize.x - getHorizontalSpacing() * (getColumnCount() - 1)) / getColumnCount();
            int dx = localPoint.x / (itemSize.x + getHorizontalSpacing());
            int dy = localPoint.y / (itemSize.y + getVerticalSpacing());
            int index = dy * getColumnCount() + dx;
            return getPanel(Math.min(index, myVisiblePanelCount - 1));
        }

        public Point getLastItemPosition () {
            return myLastItemPosition;
        }

        /**
         * A begin index in the middle of a row counts as the next row: begin 4 with 3 columns
         * gives row 2.
         */
        public int getBeginVisibleRow () {
            return getDivisionCeiling(myBeginVisibleModelDataIndex, getColumnCount());
        }

        public int getPageRowCount () {
            return getRowCount();
        }

        /**
         * Rows above the window plus the rows needed from begin onwards: 10 items, begin 3, 3
         * columns gives 1 + ceil(7 / 3) = 4.
         */
        public int getTotalRowCount () {
            return getBeginVisibleRow() + getDivisionCeiling(getModelDataSize() - myBeginVisibleModelDataIndex, getColumnCount());
        }

        /**
         * Shifts begin by whole rows relative to the current row, clamped at 0; the updater clamps
         * the upper end. Example: begin 3, 3 columns, target row 3 gives a shift of 2 and begin 9.
         */
        public void setBeginVisibleRow (final int beginVisibleRow) {
            int shiftRowCount = beginVisibleRow - getBeginVisibleRow();
            if (shiftRowCount == 0) {
                return;
            }
            int beginVisibleModelDataIndex = myBeginVisibleModelDataIndex + (shiftRowCount * getColumnCount());
            if (beginVisibleModelDataIndex < 0) {
                beginVisibleModelDataIndex = 0;
            }
            setBeginVisibleModelDataIndex(beginVisibleModelDataIndex);
        }
    }

    /**
     * Mirror of LeftToRightLayout that fills cells column by column, top to bottom, and scrolls by
     * columns.
     */
    public class TopToBottomLayout extends AbstractMultilineItemsLayoutPerformer {

        private Point myLastItemPosition = null;

        public TopToBottomLayout() {
        }

        public TopToBottomLayout(final int horizontalSpacing, final int verticalSpacing, final double ratio) {
            super(horizontalSpacing, verticalSpacing, ratio);
        }

        public int countRows () {
            return getRowCount();
        }

        @Override
        public void doLayout() {
            Point listSize = myListPanel.getSize();
            int rowCount = getRowCount();
            int columnCount = getColumnCount();
            int visibleItemCount = rowCount * columnCount;
            if (visibleItemCount > myModelData.size()) {
                visibleItemCount = myModelData.size();
            }
            myVisiblePanelCount = visibleItemCount;
            Point itemSize = Geometry.copy(getItemPanelSize());
            itemSize.x = (listSize.x - getHorizontalSpacing() * (columnCount - 1)) / columnCount;
            Point itemLocation = new Point(0, 0);
            int i = 0;
            int lastItemY = 0;
            int lastItemX = 0;
            for (; (i < visibleItemCount); i++) {
                getPanel(i).setLocationAndSize(itemLocation, itemSize);
                lastItemY = itemLocation.y;
                lastItemX = itemLocation.x;
                // Wraps to the top of the next column after every rowCount items.
                if ((i + 1) % rowCount == 0) {
                    itemLocation.y = 0;
                    itemLocation.x += itemSize.x + getHorizontalSpacing();
                } else {
                    itemLocation.y += itemSize.y + getVerticalSpacing();
                }
            }
            hideTailPanels(i);
            myLastItemPosition = new Point(lastItemX, lastItemY);
        }

        public Point getLastItemPosition () {
            return myLastItemPosition;
        }

        public int getBeginVisibleColumn () {
            return getDivisionCeiling(myBeginVisibleModelDataIndex, getRowCount());
        }

        public int getPageColumnCount () {
            return getColumnCount();
        }

        /**
         * Columns to the left of the window plus the columns needed from begin onwards, each
         * holding getRowCount items.
         */
        public int getTotalColumnCount () {
            return getBeginVisibleColumn() + getDivisionCeiling(getModelDataSize() - myBeginVisibleModelDataIndex, getRowCount());
        }

        /**
         * Shifts begin by whole columns of getRowCount items, clamped at 0 as in
         * setBeginVisibleRow.
         */
        public void setBeginVisibleColumn (final int beginVisibleColumn) {
            int shiftColumnCount = beginVisibleColumn - getBeginVisibleColumn();
            if (shiftColumnCount == 0) {
                return;
            }
            int beginVisibleModelDataIndex = myBeginVisibleModelDataIndex + (shiftColumnCount * getRowCount());
            if (beginVisibleModelDataIndex < 0) {
                beginVisibleModelDataIndex = 0;
            }
            setBeginVisibleModelDataIndex(beginVisibleModelDataIndex);
        }
    }

    protected final int getBeginVisibleModelDataIndex() {
        return myBeginVisibleModelDataIndex;
    }

    protected final int getEndVisibleModelDataIndex() {
        return myEndVisibleModelDataIndex;
    }

    protected final int getVisiblePanelCount() {
        return myVisiblePanelCount;
    }

    /**
     * A left-button release on the background forces the selection to -1, so listeners are
     * notified even if nothing was selected.
     */
    private final MouseListener myUnselectOrderMouseAdapter = new MouseAdapter() {
        @Override
        public void mouseUp(final MouseEvent e) {
            if (e.button == 1) {
                setSelectedIndex(-1, false, true, true);
            }
        }
    };

    /**
     * A click on a panel selects its item without centring the window, scrolling only as far as
     * needed to show it.
     */
    private final SelectionListener myModelDataItemSelectionAdapter = new SelectionAdapter() {
        @Override
        public void selectionChanged(final Object selected) {
            NavigationPanel.this.selectModelDataItem(selected, false);
        }
    };
}
