/*
 * Runs a sequence of edit commands as one transaction on the resource service. execute takes the
 * commands in order and dispatches each by type to create, update or delete. It passes the
 * resulting resource to resourceEdited and raises progress only if the command then reports itself
 * complete. The commands share 0.7 of the progress range in equal steps; the remaining
 * COMMIT_PRICE share is not reported here.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.ISimpleResource;
import com.norlelix.resourcefw.creation.IBinaryResourceCreation;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.resourcefw.service.NotifyListenersRunner;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.resourcefw.test.ScenarioSaver;
import com.norlelix.resourcefw.transaction.Transaction;
import com.norlelix.ui.ProgressListener;
import com.norlelix.util.ModelParameters;

/**
 * Транзакция для сохранения товаров. Будет запускаться в CommandSaver, который ожидает
 * прогресса выполнения.
 */
public class SaveProductsTransaction extends Transaction
{
    private static final double COMMIT_PRICE = 0.3;
    private CommandSequence commands;

    private ProgressListener progressListener;

    private double commandPrice;
    private double currentProgress;

    public SaveProductsTransaction(ResourceService service, CommandSequence commands,
                                   ProgressListener progressListener)
    {
        super(service);
        this.commands = commands;
        this.progressListener = progressListener;
        int commandCount = commands.size();
        // Example: 7 commands give (1 - 0.3) / 7 = 0.1 each, so progress reaches 0.7 when all
        // complete; an empty sequence gets 0 instead of a division by zero.
        commandPrice = commandCount > 0 ? (1 - COMMIT_PRICE) / commandCount : 0.0;
        currentProgress = 0;
    }

    /**
     * Для каждой команды выполняет действия на основе её типа. Попутно шлёт
     * уведомления о новом прогрессе выполнения.
     */
    @Override
    protected void execute()
    {
        // An exception from any command stops the loop and leaves execute, so later commands are
        // not run.
        while (commands.hasNext())
        {
            IEditCommand command = commands.next();
            CommandSaver.addLog("Performing a command: " + command.getClass().getName());
            executeCommand(command);
            CommandSaver.addLog("Done with a command");
        }
        CommandSaver.addLog("Done with all commands");
    }

    private void executeCommand(IEditCommand command)
    {
        ISimpleResource result = null;
        // A command of any other type skips all three branches and is passed a null result.
        if (command.getCommandType() == CommandType.COMMAND_CREATE)
        {
            try
            {
                IResourceCreation creation = command.getCreation();
                printBinarySize(creation);
                result = create(creation);
                // Reached only when create succeeds; a failure leaves the upload message in place.
                removeBinarySize();
            }
            catch (RuntimeException ex)
            {
                // When transactions are being saved, the exception is recorded under the index URL
                // of a newly built creation. It is then rethrown so the transaction fails.
                if(ModelParameters.saveTransactions)
                    ScenarioSaver.registerException(command.getCreation().getIndexResource().getUrl(), ex);
                throw ex;
            }
        }
        if (command.getCommandType() == CommandType.COMMAND_UPDATE)
        {
            // edit
            IResourceCreation creation = command.getCreation();
            update(creation);
            // The resource passed back is taken from the creation object.
            result = creation.getSimpleResource();
        }
        if (command.getCommandType() == CommandType.COMMAND_DELETE)
        {
            // delete
            delete(command.getTargetResource(), command.getIndexResource());
            result = command.getTargetResource();
        }
        command.resourceEdited(result);
        // Progress counts only completed commands; a command whose base resourceEdited got null
        // adds nothing.
        if (command.isComplete())
        {
            notifyProgress();
        }
    }

    private void printBinarySize(IResourceCreation creation)
    {
        if (creation instanceof IBinaryResourceCreation && progressListener != null)
        {
            IBinaryResourceCreation binaryCreation = (IBinaryResourceCreation) creation;
            // Whole kilobytes by integer division: 3000 bytes give 2, and anything under 1024
            // gives 0, which the message shows as 1.
            final long size = binaryCreation.getData().length / 1024;
            new NotifyListenersRunner() {
                public void doRun()
                {
                    progressListener.printMessage(Messages.getString("SaveProductsTransaction.PictureIsUploaded", //$NON-NLS-1$
                                                                     size == 0 ? 1 : size));
                }
            }.execute();
        }
    }

    private void removeBinarySize()
    {
        new NotifyListenersRunner() {
            public void doRun()
            {
                // A null message clears the upload notice.
                progressListener.printMessage(null);
            }
        }.execute();
    }

    private void notifyProgress()
    {
        currentProgress += commandPrice;
        new NotifyListenersRunner() {
            public void doRun()
            {
                progressListener.progress(currentProgress);
            }
        }.execute();
    }

}
