/*
 * Prepares a batch of edit commands and then reports one outcome to the listener. The Preparer, a
 * ListenersGrouper, shows a progress message, gives each command its own child listener and only
 * then calls unlockNotification. Each child records a non-null error and calls notified.
 * allNotified then clears the message and decides. It fails when every command failed, asks the
 * user when only some failed (if a shell is set), and otherwise reports prepared.
 */
package com.norlelix.ui.product.command;

import com.norlelix.ui.ProgressListener;
import com.norlelix.ui.util.ListenersGrouper;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Preparator for product editor commands.
 */
public class CommandsPreparerImpl implements ICommandsPreparer {

    /**
     * Create preparator instance with attached extended error reporting if error found.
     * 
     * @param shell Parent shell for error ({@link MessageBox#MessageBox(Shell)}).
     */
    public CommandsPreparerImpl(Shell shell) {
        super();
        myShell = shell;
    }

    @Override
    public void prepare(List<IEditCommand> commands, CommandsPreparerListener listener, ProgressListener progressListener) {
        // All work starts in the Preparer constructor; the instance is not kept here.
        new Preparer(commands, listener, progressListener);

    }
    
    private final Shell myShell;

    private class Preparer extends ListenersGrouper {
        
        Preparer(List<IEditCommand> commands, CommandsPreparerListener listener, ProgressListener progressListener) {
            super(true);
            myListener = listener;
            myProgressListener = progressListener;
            myProgressListener.printMessage(Messages.getString("CommandsPreparer.preparing"));
            // Compared with the error count in allNotified: with 3 commands, 3 errors means stop,
            // while 1 error means ask the user.
            myCommandCount = commands.size();
            myErrors = new LinkedList<CommandPrepareError>();
            for (IEditCommand command : commands) {
                command.prepare(new PrepareElementaryListener());
            }
            // Called only after every command has been given its listener.
            unlockNotification();
        }

        @Override
        protected void allNotified() {
            myProgressListener.printMessage(null);
            if (!myErrors.isEmpty()) {
                // Only the first recorded error is shown, and its source item is passed to failed.
                CommandPrepareError reportedError = myErrors.getFirst();
                if (myCommandCount == myErrors.size()) {
                    // With no shell there is no dialog, but a total failure still ends in failed.
                    if (myShell != null) {
                        MessageBox msgbox = new MessageBox(myShell, SWT.ICON_WARNING | SWT.YES);
                        msgbox.setMessage(Messages.getString("CommandsPreparer.preparingErrorUnableToContinue", reportedError.getMessage()));
                        msgbox.open();
                    }
                    myListener.failed(reportedError.getSourceItem());
                    return;
                }
                // On partial failure any answer other than YES ends in failed. With no shell there
                // is no question, and prepared is reported despite the errors.
                if (myShell != null) {
                    MessageBox msgbox = new MessageBox(myShell, SWT.ICON_WARNING | SWT.YES | SWT.NO);
                    msgbox.setMessage(Messages.getString("CommandsPreparer.preparingErrorAskToContinue", reportedError.getMessage()));
                    if (msgbox.open() != SWT.YES) {
                        myListener.failed(reportedError.getSourceItem());
                        return;
                    }
                }
            }
            myListener.prepared();
        }
        
        private class PrepareElementaryListener extends ElementaryListener implements EditCommandListener {

            PrepareElementaryListener() {
            }

            @Override
            public void prepared(CommandPrepareError error) {
                // A null error means this command prepared successfully and is not counted.
                if (error != null) {
                    myErrors.add(error);
                }
                notified();

            }
            
        }
        
        private final CommandsPreparerListener myListener;
        private final ProgressListener myProgressListener;
        private final int myCommandCount;
        private LinkedList<CommandPrepareError> myErrors;
    }
}
