/*
 * Non-blocking, application-modal JFace window hosting a TableUI that the subclass builds.
 * createContents wires the UI's completion so that any code closes the window, but only SWT.OK is
 * passed on to the outside listener. open shows the shell first, then sets the title from the
 * input and pushes the input into the UI, so setInput must come before open.
 */
package com.norlelix.ui.atom.dialog;

import com.norlelix.ui.DialogUIListener;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog window with standard behaviour elements and methods
 */
public abstract class DialogWindow<I> extends Window {

    private final AmsterdamConfig myConfig;
    private final boolean myReadOnly;

    private I myInput;

    private TableUI<?, ?, I> myUI;
    private DialogUIListener myListener = DialogUIListener.NULL;


    public DialogWindow(Shell parent, AmsterdamConfig config, boolean readOnly) {
        super(parent);

        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | getDefaultOrientation());
        // Without blocking, open returns at once instead of running an event loop, so results
        // arrive through the listener.
        setBlockOnOpen(false);
        setReturnCode(Window.CANCEL);

        myConfig = config;
        myReadOnly = readOnly;
    }


    public void setInput(I input) {
        myInput = input;
    }

    @Override
    protected Control createContents(Composite parent) {
        parent.setLayout(new FillLayout());

        myUI = createUI(parent, myConfig, myReadOnly);
        myUI.setListener(new DialogUIListener() {

            @Override
            public void finished(int code) {
                close();

                if (code == SWT.OK) {
                    myListener.finished(code);
                }
            }

        });

        return myUI;
    }


    @Override
    public int open() {
        // super.open creates the shell and calls createContents, so myUI is non-null from this
        // point on.
        int result = super.open();

        getShell().setText(getTitle(myInput));
        myUI.setInput(myInput);

        return result;
    }


    public void setListener(DialogUIListener listener) {
        myListener = listener;
    }


    protected abstract TableUI<?, ?, I> createUI(Composite parent, AmsterdamConfig config, boolean readOnly);


    protected abstract String getTitle(I input);

}
