/*
 * Builds one status-line panel that holds a link, a message label, an optional indeterminate
 * progress bar and a clock, and tracks which message is showing. Callers add it to a status line
 * once through create, then post messages with setText, setTimeoutText or setProgressText. Each of
 * those calls ends the previous item and installs a new one in myStatusItem, and only the item
 * held there can still clear the label. A progress item widens the grid to reveal the bar and
 * hides it again on finish. The clock reschedules itself on the display timer until its label is
 * disposed, and Display.getCurrent is used throughout, so these methods must run on the UI thread.
 */
package com.norlelix.ui.status;

import com.norlelix.ui.InputListenersSupplier;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.IWebBrowserSupport;
import com.norlelix.ui.util.ListenersSupport;

import java.text.MessageFormat;
import java.util.Calendar;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;

public class StatusSupport {
  private static final String STATUS_CONTROL_CONTRIBUTION_ID = "status.control.contribution";    //NON-NLS
  private static final int SPACING = 3;
  private static final int MARGIN_WIDTH = 4;
  private static final int PROGRESS_WIDTH = 100;
  private static final int PROGRESS_MARGIN_BOTTOM = 1;
  /**
   * Clock poll interval in milliseconds; the shown text changes only once a minute, so most ticks
   * leave the label untouched.
   */
  private static final int REFRESH_PERIOD = 500;

  /**
   * The singleton is created eagerly, but its widgets are built later in the contribution's
   * createControl, so the widget fields stay null until then.
   */
  private static final StatusSupport ourInstance = new StatusSupport();

  public static StatusSupport getInstance() {
    return ourInstance;
  }

  /**
   * Null until createControl runs; hasControl tests it to tell whether the widgets exist yet.
   */
  private Composite myControl = null;
  private Composite myContentPanel;
  private Link myLink;
  private Label myClockLabel;

  /**
   * Kept even before the widgets exist, so a URL set early is applied when setupLink builds the
   * link.
   */
  private String myUrl;
  private Label myText;
  /**
   * Item whose message is currently displayed, or null once that item has finished.
   */
  private StatusItemBase myStatusItem;
  private Composite myProgressBarContainer;

  private StatusSupport() {
  }

  public void create(IStatusLineManager statusLineManager, final AmsterdamConfig config,
                     final InputListenersSupplier listenerSupplier, final IWebBrowserSupport webBrowserSupport) {
    statusLineManager.add(new ControlContribution(STATUS_CONTROL_CONTRIBUTION_ID) {
      protected Control createControl(Composite parent) {
        // Reuses the widgets built on an earlier call instead of building a second set.
        if (hasControl()) return myControl;

        myControl = new Composite(parent, SWT.NONE);
        myControl.setLayout(new FillLayout());
        // Forces the parent's background onto every child, so labels and separators match the
        // status line.
        myControl.setBackgroundMode(SWT.INHERIT_FORCE);

        myContentPanel = new Composite(myControl, SWT.NONE);
        // The columns hold link, separator, text, progress container, separator and clock;
        // setProgressVisible later sets five or six, depending on whether the container is shown.
        GridLayout gridLayout = new GridLayout(6, false);
        gridLayout.marginWidth = MARGIN_WIDTH;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = SPACING;

        myContentPanel.setLayout(gridLayout);

        setupLink(config, webBrowserSupport);

        Label border1 = new Label(myContentPanel, SWT.SEPARATOR | SWT.VERTICAL);
        border1.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));

        myText = new Label(myContentPanel, SWT.NONE);
        myText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        myProgressBarContainer = new Composite(myContentPanel, SWT.NONE);
        gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginBottom = PROGRESS_MARGIN_BOTTOM;
        myProgressBarContainer.setLayout(gridLayout);

        ProgressBar progressBar = new ProgressBar(myProgressBarContainer, SWT.HORIZONTAL | SWT.INDETERMINATE);
        GridData progressBarGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        progressBar.setLayoutData(progressBarGridData);
        // the progress container stays hidden and excluded from layout until a progress item starts
        progressBarGridData = new GridData(SWT.BEGINNING, SWT.FILL, true, true);
        progressBarGridData.widthHint = PROGRESS_WIDTH;
        progressBarGridData.exclude = true;
        myProgressBarContainer.setLayoutData(progressBarGridData);
        myProgressBarContainer.setVisible(false);


        Label border2 = new Label(myContentPanel, SWT.SEPARATOR | SWT.VERTICAL);
        border2.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));

        myClockLabel = new Label(myContentPanel, SWT.NONE);
        myClockLabel.setLayoutData(new GridData(SWT.END, SWT.FILL, false, true));
        // Starts the self-rescheduling clock; it must come after myClockLabel is created, because
        // it reads that label.
        runUpdateTime();

        // Runs last, so every child created above is already in the panel when the panel is handed
        // to ListenersSupport.
        ListenersSupport.addKeyListenerForHierarchy(myContentPanel, listenerSupplier.getKeyListener());
        ListenersSupport.addMouseWheelListenerForHierarchy(myContentPanel, listenerSupplier.getMouseWheelListener());

        return myControl;
      }
    });
    // Asks the manager to refresh with force, so the newly added contribution is shown.
    statusLineManager.update(true);
  }

  /**
   * Hides or shows only the content panel and leaves myControl in place; the widgets must already
   * have been built by create.
   */
  public void setVisible(boolean visible) {
    myContentPanel.setVisible(visible);
  }

  private void setupLink(AmsterdamConfig config, final IWebBrowserSupport webBrowserSupport) {
    myLink = new Link(myContentPanel, SWT.NONE);
    myLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
    if (myUrl != null) {
      // Wrapping the URL in an anchor tag makes the Link render it as a clickable hyperlink.
      myLink.setText(new StringBuilder().append("<A>").append(myUrl).append("</A>").toString());
    }

    myLink.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // The URL is read from myUrl at click time, so a later setUrl takes effect without a new
        // listener; nothing opens unless the browser support reports itself available.
        if (webBrowserSupport.isAvailable(true)) {
          webBrowserSupport.openLink(myUrl);
        }
      }
    });
  }

  private void runUpdateTime() {
    // Ends the timer chain: once the label is disposed, no further tick is scheduled.
    if (myClockLabel.isDisposed()) return;

    Calendar now = Calendar.getInstance();
    // Renders day/month/year - hour:minute with zero padding; Calendar.MONTH is zero-based, hence
    // the +1, so month 0 prints as 01, and hour 9 with minute 5 prints as 09:05.
    String clockText = MessageFormat.format("{0,number,00}/{1,number,00}/{2,number,0000} - {3,number,00}:{4,number,00}",    //NON-NLS
      now.get(Calendar.DATE), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    // The panel is laid out again only when the text changes, because a wider or narrower clock
    // string can shift the other columns.
    if (!clockText.equals(myClockLabel.getText())) {
      myClockLabel.setText(clockText);
      myControl.layout();
    }

    // Reschedules this method every 500 ms on the current display.
    Display.getCurrent().timerExec(REFRESH_PERIOD, new Runnable() {
      public void run() {
        runUpdateTime();
      }
    });
  }

  private boolean hasControl() {
    if (myControl != null) {
      return true;
    }
    return false;
  }

  public void setUrl(String url) {
    myUrl = url;
    // Before create has run, the URL is only stored; setupLink applies it when the link is built.
    if (!hasControl()) return;

    myLink.setText(new StringBuilder().append("<A>").append(myUrl).append("</A>").toString());
    myContentPanel.layout();
  }


  public StatusItem setText(String text) {
    return doSetText(text, new StatusItemBase());
  }

  /**
   * The timeout item removes its own message after timeout milliseconds unless another message
   * replaced it first; no handle is returned to the caller.
   */
  public void setTimeoutText(String text, int timeout) {
    doSetText(text, new TimeoutItem(timeout));
  }

  public StatusItem setProgressText(String text) {
    return doSetText(text, new ProgressItemImpl());
  }

  /**
   * Order matters here: finishing the old item blanks the label, so it must happen before the new
   * text is set. For example, if a progress item is showing and setText is called, the old item
   * hides the bar and clears the label, and then the new text appears without a bar.
   */
  private StatusItem doSetText(String text, StatusItemBase statusItem) {
    if (myStatusItem != null) {
      myStatusItem.finish();
    }

    myText.setText(text);

    myStatusItem = statusItem;
    if (myStatusItem != null) {
      myStatusItem.start();
    }

    return myStatusItem;
  }

  private class StatusItemBase implements StatusItem {
    public void start() {
    }

    public void finish() {
      // Only the current item may clear the label, so finishing an item that was already replaced,
      // such as a late timeout, does nothing.
      if (myStatusItem == this) {
        doFinish();
      }
    }

    protected void doFinish() {
      myText.setText("");      //NON-NLS
      myStatusItem = null;
    }
  }

  private class TimeoutItem extends StatusItemBase {
    public TimeoutItem(int timeout) {
      // The countdown begins at construction; if the item has been replaced before the timer
      // fires, finish does nothing.
      Display.getCurrent().timerExec(timeout, new Runnable() {
        public void run() {
          // Skips the callback when the status panel was disposed in the meantime, since finish
          // would touch disposed widgets.
          if (myControl.isDisposed()) return;

          finish();
        }
      });
    }
  }

  private class ProgressItemImpl extends StatusItemBase {
    public void start() {
      setProgressVisible(true);
    }

    protected void doFinish() {
      // Hides the bar first, then lets the base class clear the text and the current item.
      setProgressVisible(false);

      super.doFinish();
    }

    /**
     * Switches between two layouts. When shown, the text stops grabbing space and the container
     * takes a column at its 100-pixel width hint. When hidden, the container is excluded and the
     * text takes the freed space. numColumns is 6 with the bar and 5 without, matching the
     * included children, so all stay on one row.
     */
    private void setProgressVisible(boolean visible) {
      ((GridData) myText.getLayoutData()).grabExcessHorizontalSpace = !visible;
      ((GridData) myProgressBarContainer.getLayoutData()).exclude = !visible;
      myProgressBarContainer.setVisible(visible);
      ((GridLayout) myContentPanel.getLayout()).numColumns = 5 + (visible ? 1 : 0);

      // The panel must be laid out again for the changed layout data and column count to apply.
      myContentPanel.layout();
    }
  }
}
