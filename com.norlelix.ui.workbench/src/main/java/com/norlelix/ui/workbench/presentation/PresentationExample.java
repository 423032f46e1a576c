// An example doing the 3.x workbench's part for the Amsterdam presentation, which the 4.x workbench never loads.
package com.norlelix.ui.workbench.presentation;

import com.norlelix.ui.Activator;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.presentations.IPartMenu;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackPresentation;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Plays the workbench side of a stack presentation in a plain shell: it builds four parts, gives
 * them to the Amsterdam view presentation, keeps the status line below it, and carries out the
 * select, close and system-menu requests the presentation sends back.
 */
public class PresentationExample implements IStackPresentationSite {
  /**
   * Height in pixels reserved for the status line at the bottom of the shell; the presentation
   * gets the rest.
   */
  private static final int STATUS_HEIGHT = 24;

  /**
   * Parts in the order added (Welcome, Orders, Products, Notes); close falls back to the last one
   * left.
   */
  private final List<Part> myParts = new ArrayList<Part>();
  private StackPresentation myPresentation;
  private StatusLineManager myStatusLine;
  /**
   * The part last passed to selectPart, which the system menu's Close acts on.
   */
  private Part mySelected;

  /** A part is a composite whose title the user can edit; the presentation's tab follows it. */
  private class Part implements IPresentablePart {
    private final Composite myControl;
    private final boolean myCloseable;
    private final ListenerList<IPropertyListener> myListeners = new ListenerList<IPropertyListener>();
    private String myTitle;

    Part(Composite parent, String title, boolean closeable) {
      myTitle = title;
      myCloseable = closeable;
      myControl = new Composite(parent, SWT.BORDER);
      myControl.setLayout(new GridLayout(2, false));
      // Starts hidden; the presentation decides when it shows.
      myControl.setVisible(false);
      new Label(myControl, SWT.NONE).setText("Title:");
      final Text text = new Text(myControl, SWT.BORDER);
      text.setText(title);
      text.addListener(SWT.Modify, e -> {
        // The title is updated before the listeners hear of it, so getTitle already returns the
        // new text.
        myTitle = text.getText();
        for (IPropertyListener listener : myListeners) {
          listener.propertyChanged(this, IWorkbenchPartConstants.PROP_TITLE);
        }
      });
      new Label(myControl, SWT.NONE).setText(closeable ? "This view can be closed." : "This view stays.");
    }

    public void setBounds(Rectangle bounds) { myControl.setBounds(bounds); }
    public void setVisible(boolean isVisible) { myControl.setVisible(isVisible); }
    public void setFocus() { myControl.setFocus(); }
    public void addPropertyListener(IPropertyListener listener) { myListeners.add(listener); }
    public void removePropertyListener(IPropertyListener listener) { myListeners.remove(listener); }
    public String getTitle() { return myTitle; }
    public Image getTitleImage() { return null; }
    public boolean isCloseable() { return myCloseable; }
    public IPartMenu getMenu() { return null; }
    public Control getControl() { return myControl; }
  }

  /** Outside OSGi nobody starts com.norlelix.ui's Activator; its images come from the class path. */
  private static void startActivator() throws Exception {
    final ClassLoader loader = Activator.class.getClassLoader();
    // The Bundle proxy answers getResource from Activator's class loader and every other call with
    // null; the BundleContext proxy answers getBundle with that bundle. Activator.start gets just
    // these two, enough to find its resources on the class path.
    final Bundle bundle = (Bundle) Proxy.newProxyInstance(loader, new Class<?>[] {Bundle.class},
        (proxy, method, args) -> method.getName().equals("getResource") ? loader.getResource((String) args[0]) : null);
    new Activator().start((BundleContext) Proxy.newProxyInstance(loader, new Class<?>[] {BundleContext.class},
        (proxy, method, args) -> method.getName().equals("getBundle") ? bundle : null));
  }

  public static void main(String[] args) throws Exception {
    Display display = new Display();
    startActivator();
    Shell shell = new Shell(display);
    shell.setText("Amsterdam presentation");
    // open adds the resize listener before setBounds, so the bounds change that follows lays out
    // the presentation and the status line.
    new PresentationExample().open(shell);
    shell.setBounds(0, 0, 800, 600);
    shell.open();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    display.dispose();
  }

  private void open(final Shell shell) {
    AmsterdamPresentationFactory factory = new AmsterdamPresentationFactory();
    myPresentation = factory.createViewPresentation(shell, this);
    // The cast relies on the factory returning a StatusLineManager, which createControl needs.
    myStatusLine = (StatusLineManager) factory.createStatusLineManager();
    final Control statusControl = myStatusLine.createControl(shell, SWT.NONE);

    Part welcome = new Part(shell, "Welcome", false);
    // full size: no tab, the part covers the whole presentation
    welcome.getControl().setData(new IFullSizeRequestor() {});
    // Fills the second cell of the welcome part's second grid row, beside its note.
    Button start = new Button(welcome.myControl, SWT.PUSH);
    start.setText("Show the views");
    myParts.add(welcome);
    myParts.add(new Part(shell, "Orders", false));
    myParts.add(new Part(shell, "Products", true));
    myParts.add(new Part(shell, "Notes", true));
    // Pressing it selects Orders, index 1 after Welcome.
    start.addListener(SWT.Selection, e -> selectPart(myParts.get(1)));
    for (Part part : myParts) {
      // moveAbove(null) lifts each part's composite to the top of its siblings, over the
      // presentation and status controls created before it.
      part.getControl().moveAbove(null);
      myPresentation.addPart(part, null);
    }
    // A right-click on the presentation asks it for its system menu.
    myPresentation.getControl().addListener(SWT.MenuDetect, e -> myPresentation.showSystemMenu());

    shell.addListener(SWT.Resize, e -> {
      Rectangle area = shell.getClientArea();
      // Example: a client area 560 high puts the presentation in the top 536 pixels and the status
      // line at y 536, 24 high.
      myPresentation.setBounds(new Rectangle(0, 0, area.width, area.height - STATUS_HEIGHT));
      statusControl.setBounds(0, area.height - STATUS_HEIGHT, area.width, STATUS_HEIGHT);
    });
    selectPart(welcome);
  }

  public void selectPart(IPresentablePart toSelect) {
    // The cast holds because this site only ever adds Part objects to the presentation.
    mySelected = (Part) toSelect;
    myPresentation.selectPart(toSelect);
    myStatusLine.setMessage("Selected: " + toSelect.getTitle());
  }

  public void close(IPresentablePart[] toClose) {
    for (IPresentablePart part : toClose) {
      myPresentation.removePart(part);
      myParts.remove(part);
      part.getControl().dispose();
    }
    // If the selection was closed, the last remaining part is selected, e.g. Products after
    // closing Notes. Welcome and Orders cannot be closed through the Close action, so through it
    // the list never empties.
    if (!myParts.contains(mySelected)) {
      selectPart(myParts.get(myParts.size() - 1));
    }
  }

  public void addSystemActions(IMenuManager menuManager) {
    menuManager.add(new Action("Close") {
      public void run() {
        // Only Products and Notes pass this check; for the other parts Close does nothing.
        if (mySelected.isCloseable()) {
          close(new IPresentablePart[] {mySelected});
        }
      }
    });
  }
}
