/*
 * Dialog with vertical tabs on the left and a stacked content panel beside them. createContents
 * builds a two-column grid holding the tabs column, the content panel with a StackLayout, and the
 * buttons panel. Subclasses then call createTab for each caption and content control. A Selection
 * event on a tab makes that tab's control the top of the stack and lays the panel out again.
 * createTab needs createContents to have run first, so that the tabs pane and the stack exist.
 */
package com.norlelix.ui.atom.tab;

import com.norlelix.ui.atom.TabsPane;
import com.norlelix.ui.atom.dialog.GradientDialogUI;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class TabbedDialogUI extends GradientDialogUI {

    private static final int TABS_PANE_MARGIN_TOP    = 5;
    /**
     * Height reserved by the title panel above the tabs; its zero width hint keeps it from
     * widening the column.
     */
    private static final int EMPTY_TITLE_HEIGHT      = 30;

    // Contents
    private StackLayout myContentLayout;

    // Tabs
    private TabsPane myTabsPane;
    private Composite myTitlePanel;
    /**
     * Maps captions to tabs; a repeated caption overwrites the earlier entry, so lookup by caption
     * finds the last tab created with it.
     */
    private Map<String, VerticalTab> myCaption2Tab;

    public TabbedDialogUI(Composite parent, AmsterdamConfig config) {
        super(parent, config, false);

        createLockedRectangle();
        myCaption2Tab = new HashMap<String, VerticalTab>();
    }

    @Override
    protected void createContents(Composite parent) {
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 9;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = TABS_PANE_MARGIN_TOP;
        gridLayout.marginBottom = 12;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        parent.setLayout(gridLayout);

        myTabsPane = createTabsPane(parent);

        createContentPanel(parent);
        ((GridData)getContentPanel().getLayoutData()).verticalIndent = 9;

        myContentLayout = new StackLayout();
        getContentPanel().setLayout(myContentLayout);

        createButtonsPanel(parent);
    }

    private TabsPane createTabsPane(Composite parent) {
        Composite tabsPanePanel = new Composite(parent, SWT.NONE);
        // Spans one column and two rows, so it stands beside the next two cells in the second
        // column.
        tabsPanePanel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        tabsPanePanel.setLayout(gridLayout);

        myTitlePanel = new Composite(tabsPanePanel, SWT.NONE);
        GridData gridData = new GridData(SWT.TOP, SWT.LEFT, false, false);
        gridData.widthHint = 0;
        gridData.heightHint = EMPTY_TITLE_HEIGHT;
        myTitlePanel.setLayoutData(gridData);

        TabsPane tabsPane = new TabsPane(tabsPanePanel, true, getConfig());
        tabsPane.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return tabsPane;
    }

    private void showTabContent(Control tabContent) {
        myContentLayout.topControl = tabContent;
        // StackLayout shows only topControl, and the change takes effect only after layout() is
        // called.
        getContentPanel().layout();
    }

    protected final Composite getTitlePanel() {
        return myTitlePanel;
    }

    protected final VerticalTab createTab(final String caption, final Control content) {
        VerticalTab result = new VerticalTab(myTabsPane, getConfig(), caption);
        myTabsPane.addTab(result);
        myCaption2Tab.put(caption, result);

        // Each listener captures its own content control, so a tab always shows the control passed
        // in with it.
        result.asControl().addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                showTabContent(content);
            }
        });
        myTabsPane.selectTab(null);
        return result;
    }

    protected final void selectTab(VerticalTab tab) {
        myTabsPane.selectTab(tab);
    }

    protected final void selectTab(String tabCaption) {
        // An unknown caption gives null from the map, and that null is passed on to the tabs pane.
        myTabsPane.selectTab(myCaption2Tab.get(tabCaption));
    }
}
