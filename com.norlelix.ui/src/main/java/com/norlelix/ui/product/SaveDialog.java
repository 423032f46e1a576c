/*
 * Shows a modal, non-blocking progress window while saving, with a progress line, an optional
 * second line and a cancel button. The cancel button stays disabled until 30 seconds after open.
 * Pressing it marks the dialog cancelled, shows a cancelled message, forces the exit confirmer and
 * asks the application to exit. Once the dialog is cancelled, progress and message updates are
 * ignored, so the cancelled text stays on screen. The contents must be created before open is
 * called, because open touches the cancel button before calling super.open().
 */
package com.norlelix.ui.product;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.DefaultButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.ExitConfirmer;
import com.norlelix.ui.util.ExitUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SaveDialog
        extends Window
        implements AmsterdamColors.CommonConfig{

    private static final int MARGIN_WIDTH=10;

    private static final int MARGIN_TOP=20;

    private static final int MARGIN_BOTTOM=10;

    private static final int SPACING=10;

    private static final int CANCEL_BUTTON_INDENT=10;

    private static final int CANCEL_BUTTON_WIDTH=100;

    private static final int CANCEL_BUTTON_HEIGHT=30;

    private static final int LABEL_WIDTH=360;

    /**
     * Delay before the cancel button becomes usable, in milliseconds, which is 30 seconds.
     */
    private static final int CANCEL_BUTTON_TIMEOUT_MSEC=30000;

    private final AmsterdamConfig myConfig;

    private Label myMainLabel;

    private Label myAdditionalLabel;

    /**
     * Set only by the cancel button and never reset, so updates stay ignored for the rest of the
     * dialog's life.
     */
    private boolean myCancelled;

    private DefaultButton myCancelButton;

    private Runnable myCancelTimeoutRunner;

    public SaveDialog(final Shell parent,
                      final AmsterdamConfig config){
        super(parent);
        // The style omits SWT.CLOSE, so the title bar shows no close box.
        setShellStyle(SWT.TITLE|SWT.BORDER|SWT.APPLICATION_MODAL|getDefaultOrientation());
        // open() returns right away without running its own event loop, so the timer below is
        // scheduled as soon as the shell is shown.
        setBlockOnOpen(false);
        this.myConfig=config;
        this.myCancelled=false;
    }

    /**
     * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(final Composite parent){
        GridData gridData;
        // FillLayout makes the single content panel fill the whole shell.
        parent.setLayout(new FillLayout());
        getShell().setText(Messages.getString("SaveDialog.title"));//$NON-NLS-1$
        
        final Composite contentPanel=new Composite(parent,SWT.NULL);
        contentPanel.setBackground(this.myConfig.getColors().get("common.background"));
        contentPanel.setBackgroundMode(SWT.INHERIT_FORCE);
        final GridLayout gridLayout=new GridLayout(1,false);
        gridLayout.marginWidth=MARGIN_WIDTH;
        gridLayout.marginHeight=0;
        gridLayout.marginTop=MARGIN_TOP;
        gridLayout.marginBottom=MARGIN_BOTTOM;
        gridLayout.verticalSpacing=SPACING;
        contentPanel.setLayout(gridLayout);
        this.myMainLabel=new Label(contentPanel,SWT.CENTER);
        gridData=new GridData(SWT.FILL,SWT.TOP,true,false);
        // This fixed width hint on the main label sets the dialog's width; the other rows fill
        // that width.
        gridData.widthHint=LABEL_WIDTH;
        this.myMainLabel.setLayoutData(gridData);
        this.myMainLabel.setForeground(this.myConfig.getColors().get("common.text"));
        this.myMainLabel.setFont(this.myConfig.getFonts().get("amsterdam.fonts.smallText"));
        this.myAdditionalLabel=new Label(contentPanel,SWT.CENTER);
        this.myAdditionalLabel.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
        this.myAdditionalLabel.setForeground(this.myConfig.getColors().get("common.text"));
        this.myAdditionalLabel.setFont(this.myConfig.getFonts().get("amsterdam.fonts.smallText"));
        this.myCancelButton=new DefaultButton(contentPanel,this.myConfig);
        gridData=new GridData(SWT.CENTER,SWT.TOP,true,false);
        gridData.verticalIndent=CANCEL_BUTTON_INDENT;
        this.myCancelButton.setLayoutData(gridData);
        this.myCancelButton.setPreferredSize(CANCEL_BUTTON_WIDTH,CANCEL_BUTTON_HEIGHT);
        this.myCancelButton.setCaption(Messages.getString("SaveDialog.button_cancel"));//$NON-NLS-1$
        this.myCancelButton.setButtonListener(new ButtonListener(){

            @Override
            public void buttonPressed(){
                // The button is disabled first so that a second press cannot repeat the sequence,
                // and the exit confirmer is forced before exit is requested.
                SaveDialog.this.myCancelButton.setEnabled(false);
                SaveDialog.this.myCancelled=true;
                SaveDialog.this.myAdditionalLabel.setText(""); //$NON-NLS-1$
                SaveDialog.this.myMainLabel.setText(Messages.getString("SaveDialog.cancelled")); //$NON-NLS-1$
                ExitConfirmer.getInstance().setForced();
                ExitUtil.exit();

            }
        });
        return contentPanel;
    }

    /**
     * @param percent
     *            saving progress shown in the main label
     */
    public void setPercent(final int percent){
        if(this.myCancelled){
            return;
        }
        // The message key is formatted with the percent value.
        this.myMainLabel.setText(Messages.getString("Locked.saving",percent)); //$NON-NLS-1$
    }

    public void setAdditionalMessage(final String message){
        if(this.myCancelled){
            return;
        }
        // null clears the second line.
        this.myAdditionalLabel.setText(message==null
                                                    ?""//$NON-NLS-1$
                                                    :message); //$NON-NLS-1$
    }

    /**
     * @see org.eclipse.jface.window.Window#open()
     */
    @Override
    public int open(){
        // The button is disabled before the shell is shown, so it cannot be pressed during the
        // timeout.
        this.myCancelButton.setEnabled(false);
        final int result=super.open();
        // the cancel button is enabled only after the timeout, unless a newer timer replaced this one
        this.myCancelTimeoutRunner=new Runnable(){
            @Override
            public void run(){
                if(SaveDialog.this.myCancelTimeoutRunner==this
                   &&!SaveDialog.this.myCancelButton.isDisposed()
                   &&!SaveDialog.this.myCancelled){
                    SaveDialog.this.myCancelButton.setEnabled(true);
                }
            }
        };
        // Display.getCurrent() requires the UI thread; the runnable fires once, after the timeout.
        Display.getCurrent().timerExec(CANCEL_BUTTON_TIMEOUT_MSEC,this.myCancelTimeoutRunner);
        return result;
    }

}
