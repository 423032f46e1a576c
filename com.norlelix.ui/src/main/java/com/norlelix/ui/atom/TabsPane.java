/*
 * Lays out tabs in one column or one row with the configured spacing and keeps selection
 * exclusive. A tab's Selection event calls selectTab, which selects that tab and deselects every
 * other tab. A horizontal pane raises the GridLayout column count by one for each added tab, so
 * all its tabs share one row.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.config.AmsterdamConfig;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Collection of tabs
 */
public class TabsPane extends Composite {

	private final LinkedList<Tab> myTabs;
	private GridLayout myGridLayout;
	private boolean myIsVertical;

	public TabsPane(Composite parent, boolean isVertical, AmsterdamConfig config) {
		super(parent, SWT.NONE);
		myTabs = new LinkedList<>();
		myIsVertical = isVertical;

		// A horizontal pane starts with zero columns; addTab and removeTab change the count by one
		// per call.
		myGridLayout = new GridLayout(myIsVertical ? 1 : 0, false);
		myGridLayout.marginWidth = 0;
		myGridLayout.marginHeight = 0;
		myGridLayout.horizontalSpacing = (isVertical ? 0 : config.getTabsSpacing());
		myGridLayout.verticalSpacing = (isVertical ? config.getTabsSpacing() : 0);
		setLayout(myGridLayout);
	}

	public void addTab(final Tab tab) {
		if (!myIsVertical) {
			myGridLayout.numColumns++;
		}
		myTabs.add(tab);
		// Tabs fill their cell; vertical tabs grab extra width and horizontal tabs grab extra
		// height.
		tab.asControl().setLayoutData(new GridData(
			SWT.FILL, SWT.FILL, myIsVertical, !myIsVertical));
		tab.asControl().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				selectTab(tab);
			}
		});
		// apply layout
		layout();
	}

	public void removeTab(Tab tab) {
		if (!myIsVertical) {
			myGridLayout.numColumns--;
		}
		myTabs.remove(tab);
		tab.asControl().dispose();
		// apply layout
		layout();
	}

	public void selectTab(Tab selectedTab) {
		// With a null argument the first tab is selected; with no tabs nothing happens.
		if (selectedTab == null) {
			// select first box if no selected box exists
			selectedTab = myTabs.peekFirst();
		}
		// check-mark exclusive choice for box
		for (Tab tab : myTabs) {
			tab.setSelected((selectedTab == tab));
		}
	}

	protected final Iterable<Tab> getTabs() {
		return myTabs;
	}

}
