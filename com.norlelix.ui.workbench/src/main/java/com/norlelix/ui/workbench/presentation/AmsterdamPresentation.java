/*
 * Stack presentation that shows workbench parts below a strip of tabs. The site calls addPart to
 * create a tab and listeners for a part, and selectPart to make it current; selectPart hides the
 * previous part, selects its tab and sizes the new part's control over the content pane. Parts
 * whose control data implements IFullSizeRequestor get no tab and are sized to the whole root
 * panel, and the root panel is hidden while such a part is current. myCurrentPart and myIsVisible
 * are the shared state that decide visibility and bounds.
 */
package com.norlelix.ui.workbench.presentation;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.VisibilityListener;
import com.norlelix.ui.atom.GradientBackground;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.presentations.IPartMenu;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackDropResult;
import org.eclipse.ui.presentations.StackPresentation;

/**
 Implements workbench paned presentation using Amsterdam widgets.
 */
public class AmsterdamPresentation extends StackPresentation {
  /**
   * Horizontal margin of 7 and vertical margin of 8 pixels around the root grid.
   */
  private static final int MARGIN_WIDTH = 5 + 2;
  private static final int MARGIN_HEIGHT = 8;

  /**
   * Owns every widget made here, so disposing it disposes the tabs pane and the content pane too.
   */
  private final Composite myRootPanel;
  private AmsterdamTabsPane myTabsPane;
  private final AmsterdamConfig myConfig;
  private ViewForm myContentPane;
  private Composite myClientArea;
  /**
   * Null when no part is selected; visibility, bounds and the pane menu all depend on it.
   */
  private IPresentablePart myCurrentPart;
  /**
   * Created once and shared by all parts, so the instance removed when a tab is disposed is the
   * one that was added.
   */
  private IPropertyListener myPartListener;
  private Listener myTabSelectedListener;
  private MenuManager mySystemMenuManager;
  /**
   * The last value passed to setVisible; it is combined with the full-size check on every
   * visibility update.
   */
  private boolean myIsVisible = true;

  public AmsterdamPresentation(Composite parent, IStackPresentationSite stackSite, AmsterdamConfig config) {
    super(stackSite);
    myConfig = config;
    myRootPanel = new Composite(parent, SWT.NONE);
    myRootPanel.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        presentationDisposed();
      }
    });
    setupControls();
  }

  private void setupControls() {
    new GradientBackground(myRootPanel, myConfig);

    // Children take the root panel's background, so the gradient shows through them.
    myRootPanel.setBackgroundMode(SWT.INHERIT_FORCE);
    // The tabs pane takes column 0 of the first row; the content pane spans both columns and so
    // wraps to a second row below the tabs.
    GridLayout rootLayout = new GridLayout(2, false);
    rootLayout.verticalSpacing = 0;
    rootLayout.horizontalSpacing = 0;

    rootLayout.marginWidth = MARGIN_WIDTH;
    rootLayout.marginHeight = MARGIN_HEIGHT;
    myRootPanel.setLayout(rootLayout);

    myTabsPane = new AmsterdamTabsPane(myRootPanel, myConfig);
    // The tabs pane is set to a width of 40 and keeps its current height.
    myTabsPane.setSize(40, myTabsPane.getSize().y);
    myTabsPane.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

    myContentPane = new ViewForm(myRootPanel, SWT.FLAT);

    // this composite just has no visuals
    myClientArea = new Composite(myContentPane, SWT.NONE);
    // Only a placeholder inside the ViewForm; the part's own control is placed over the content
    // pane's bounds by layout().
    myClientArea.setVisible(false);

    myContentPane.setContent(myClientArea);
    myContentPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

    mySystemMenuManager = createSystemMenuManager();
  }

  public void dispose() {
    myRootPanel.dispose();
  }

  @Override
  public void setBounds(Rectangle bounds) {
    // Re-laying out after the move keeps the current part's bounds in step with the panel.
    myRootPanel.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    layout();
  }

  @Override
  public Point computeMinimumSize() {
    // Fixed minimum of 400 by 200, whatever the parts contain.
    return new Point(400, 200);
  }

  @Override
  public void setVisible(boolean isVisible) {
    myIsVisible = isVisible;

    updateVisibility();

    if (isVisible) {
      // Layout is redone only on show; hidden widgets keep their last layout.
      myRootPanel.layout();
    }
  }

  private void updateVisibility() {
    // A current full-size part hides the panel and the tab strip, so that part fills the area
    // alone.
    myRootPanel.setVisible(myIsVisible && !isCurrentPartFullSize());

    if (myCurrentPart != null) {
      // The part itself follows only the requested visibility and not the full-size rule.
      myCurrentPart.setVisible(myIsVisible);
      notifyPartVisibilityListener(myIsVisible);
    }
  }

  /**
   * Returns false when the part is already current, so callers skip tab selection and layout; the
   * previous part is hidden and notified before the switch.
   */
  private boolean setCurrentPart(IPresentablePart part) {
    if (myCurrentPart == part) {
      return false;
    }

    if (myCurrentPart != null) {
      myCurrentPart.setVisible(false);
      notifyPartVisibilityListener(false);
    }

    myCurrentPart = part;
    updateVisibility();
    return true;
  }

  private void notifyPartVisibilityListener(boolean visible) {
    // A part is told about visibility only if its control's data is a VisibilityListener; callers
    // check first that myCurrentPart is non-null.
    if (myCurrentPart.getControl().getData() instanceof VisibilityListener) {
      ((VisibilityListener) myCurrentPart.getControl().getData()).
          visibilityChanged(visible);
    }
  }

  private boolean isPartFullSize(IPresentablePart part) {
    // A part counts as full-size when its control's data implements the IFullSizeRequestor marker.
    return part.getControl().getData() instanceof IFullSizeRequestor;
  }

  private boolean isCurrentPartFullSize() {
    if (myCurrentPart == null || !isPartFullSize(myCurrentPart)) {
      return false;
    }
    return true;
  }

  @Override
  public void selectPart(IPresentablePart toSelect) {
    if (!setCurrentPart(toSelect)) {
      return;
    }

    // Full-size parts never get a tab, so there is no tab to select.
    if (!isCurrentPartFullSize()) {
      myTabsPane.selectTabForPart(myCurrentPart);
    }

    layout();
  }

  @Override
  public Control getControl() {
    return myRootPanel;
  }

  @Override
  public void addPart(final IPresentablePart newPart, Object cookie) {
    // if we're full-size there is no tab for a part
    if (isPartFullSize(newPart)) {
      return;
    }

    if (myTabsPane.findTabForPart(newPart) != null) {
      // we already have a tab hosting this part
      return;
    }

    // The close button asks the site to close whichever part the tab holds when it is pressed.
    final AmsterdamTab tab = myTabsPane.createTabForPart(newPart);
    tab.setCloseButtonListener(new ButtonListener() {
      public void buttonPressed() {
        final IPresentablePart part = tab.getPart();
        getSite().close(new IPresentablePart[] {part});
      }
    });

    // The property listener lives as long as the tab, because the tab's dispose listener removes
    // it.
    newPart.addPropertyListener(getPartListener());
    tab.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        newPart.removePropertyListener(getPartListener());
      }
    });

    // One shared listener handles selection for every tab.
    tab.addListener(SWT.Selection, getTabSelectedListener());
    refreshTab(tab);
  }

  @Override
  public void removePart(IPresentablePart oldPart) {
    // Removing the current part clears it, and the panel becomes visible again if a full-size part
    // had hidden it.
    if (myCurrentPart == oldPart) {
      setCurrentPart(null);
      updateVisibility();
    }

    AmsterdamTab tab = myTabsPane.findTabForPart(oldPart);
    if (tab == null) {
      // Parts without a tab, such as full-size ones, leave without a new layout.
      return;
    }

    myTabsPane.removeTab(tab);
    layout();
  }

  @Override
  public Control[] getTabList(IPresentablePart part) {
    return new Control[] {part.getControl()};
  }

  @Override
  public StackDropResult dragOver(Control currentControl, Point location) {
    // Returning null offers no drop target for dragged parts.
    return null;
  }

  @Override
  public void setActive(int newState) {
    // nothing to do
  }

  @Override
  public void setState(int state) {
    // nothing to do
  }

  @Override
  public void showPaneMenu() {
    showPaneMenu(new Point(0, 0));
  }

  @Override
  public void showSystemMenu() {
    showSystemMenu(new Point(0, 0));
  }

  private void presentationDisposed() {
  }

  private void layout() {
    // The layout runs first so the content pane bounds copied below are current.
    myRootPanel.layout();

    if (myCurrentPart != null) {
      // Example: for a full-size part the whole panel's bounds are used; otherwise only the
      // content pane's bounds, which excludes the tab row.
      myCurrentPart.setBounds(Geometry.copy(isCurrentPartFullSize()?
        /* panel bounds*/ myRootPanel.getBounds() : /* bounds without tab strip */ myContentPane.getBounds()));
    }
  }

  private IPropertyListener getPartListener() {
    if (myPartListener == null) {
      myPartListener = new IPropertyListener() {
        public void propertyChanged(Object source, int propId) {
          // Events whose source is not a presentable part are ignored.
          if (source instanceof IPresentablePart) {
            partPropertyChanged((IPresentablePart) source, propId);
          }
        }
      };
    }

    return myPartListener;
  }

  /**
   * Any property change of a part that has a tab re-reads its title and image and lays the panel
   * out again.
   */
  private void partPropertyChanged(IPresentablePart part, int property) {
    AmsterdamTab tab = myTabsPane.findTabForPart(part);
    if (tab == null) {
      return;
    }

    refreshTab(tab);
  }

  private void refreshTab(AmsterdamTab tab) {
    myTabsPane.refreshTab(tab);
    layout();
  }

  private void showPaneMenu(Point location) {
    if (myCurrentPart == null) {
      return;
    }

    IPartMenu menu = myCurrentPart.getMenu();
    if (menu == null) {
      return;
    }

    menu.showMenu(location);
  }

  private void showSystemMenu(Point location) {
    // A new context menu is created on each call; update(true) refreshes its items before it is
    // shown.
    Menu menu = mySystemMenuManager.createContextMenu(myRootPanel);
    mySystemMenuManager.update(true);
    menu.setLocation(location.x, location.y);
    menu.setVisible(true);
  }

  private Listener getTabSelectedListener() {
    if (myTabSelectedListener == null) {
      myTabSelectedListener = new Listener() {

        @Override
        public void handleEvent(Event event) {
          // The cast holds because this listener is only added to AmsterdamTab instances in
          // addPart.
          final AmsterdamTab tab = (AmsterdamTab) event.widget;
          final IPresentablePart part = tab.getPart();
          if (part != null) {
            // Clicking the tab of the current part gives it focus, because selectPart on the same
            // part returns before doing anything else.
            if (part == myCurrentPart) {
              myCurrentPart.setFocus();
            }
            getSite().selectPart(part);
          }
          // The tab is marked selected even when it holds no part.
          myTabsPane.selectTab(tab);
        }
      };
    }

    return myTabSelectedListener;
  }

  private MenuManager createSystemMenuManager() {
    MenuManager result = new MenuManager();
    // The site supplies the system actions once, when the controls are set up.
    getSite().addSystemActions(result);

    return result;
  }
}
