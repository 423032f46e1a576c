/*
 * Checks that CommandSaver reports an end to its ProgressListener when the transaction itself
 * fails, once with a TransportException and once with an OutOfMemoryError. A test ISaverAccess
 * returns a transaction whose execute calls a dynamic proxy, and the proxy's handler throws the
 * stored Throwable. Each test saves an empty command list. It then waits up to 5000 ms on a mutex
 * for a listener callback to set a flag, and asserts that flag.
 */
package com.norlelix.ui.product.command;

import com.norlelix.model.datatypes.TransportException;
import com.norlelix.resourcefw.transaction.Transaction;
import com.norlelix.resourcefw.transaction.TransactionInitializer;
import com.norlelix.resourcefw.transaction.TransactionResult;
import com.norlelix.ui.ProgressListener;
import com.norlelix.util.ModelParameters;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import junit.framework.TestCase;

/**
 * Проверка корректной работы при возникновении ошибок как во время инициализации
 * транзакции, так и во время выполнения.
 */
public class TransactionErrorTest extends TestCase
{
    
    protected void setUp() throws Exception
    {
        // Sets the global test-run flag before each test.
        ModelParameters.testRun = true;
    }

    /**
     * Возникновение проверяемой же ошибки.
     * @throws Exception
     */
    public void testException() throws Exception
    {
        CommandSaver saver = new CommandSaver(new TestingSaverAccess(new TransportException("Testing error")), null,
                null, null);
        final Object mutex = new Object();
        // A one-element array lets the anonymous listener change a value the test method reads,
        // since captured locals cannot be reassigned.
        final boolean[] flag = new boolean[1];
        flag[0] = false;
        saver.save(new ArrayList<>(), new ProgressListener() {

            // Failure and cancellation both route to finished(TransactionResult), so any terminal
            // callback sets the flag.
            public void finished(Throwable e)
            {
                // The cast picks the TransactionResult overload; a bare null would match both
                // finished methods and be ambiguous.
                finished((TransactionResult) null);
            }

            public void progress(double value)
            {
            }

            public void cancelled(Object obj)
            {
                finished((TransactionResult) null);
            }

            public void finished(TransactionResult value)
            {
                // If the callback fires before the test thread starts waiting, the notify is lost.
                // The wait then ends after 5000 ms with the flag already true.
                flag[0] = true;
                synchronized (mutex)
                {
                    mutex.notify();
                }
            }

            public void printMessage(String message)
            {
            }
        });
        synchronized (mutex)
        {
            mutex.wait(5000);
        }
        // Fails when no callback came within the wait.
        assertTrue(flag[0]);
    }

    /**
     * Возникновение ошибки, которая не является Exception. В данном случае просто
     * OutOfMemoryError.
     * @throws Exception
     */
    public void testThrowableNotException() throws Exception
    {
        // An Error rather than an Exception, to cover failures outside the Exception hierarchy.
        CommandSaver saver = new CommandSaver(new TestingSaverAccess(new OutOfMemoryError("Testing error")), null,
                null, null);
        final Object mutex = new Object();
        final boolean[] flag = new boolean[1];
        flag[0] = false;
        saver.save(new ArrayList<>(), new ProgressListener() {

            public void finished(Throwable e)
            {
                finished((TransactionResult) null);
            }

            public void progress(double value)
            {
            }

            public void cancelled(Object obj)
            {
                finished((TransactionResult) null);
            }

            public void finished(TransactionResult value)
            {
                flag[0] = true;
                synchronized (mutex)
                {
                    mutex.notify();
                }
            }

            public void printMessage(String message)
            {
            }
        });
        synchronized (mutex)
        {
            mutex.wait(5000);
        }
        assertTrue(flag[0]);
    }
    
    private class TestingSaverAccess implements ISaverAccess
    {
        private Throwable error;
        
        public TestingSaverAccess(Throwable error)
        {
            this.error = error;
        }

        /**
        * {@inheritDoc}
        */
        @Override
        public Transaction getTransaction(CommandSequence commands, ProgressListener progressListener)
        {
            // The commands and listener are ignored; this transaction only fails.
            return new TestingTransaction(error);
        }
        
    }

    private interface ErrorProducer
    {
        void produceError();
    }
    
    private class ErrorProducerHandler implements InvocationHandler
    {

        private Throwable error;

        public ErrorProducerHandler(Throwable error)
        {
            this.error = error;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // Errors and unchecked exceptions leave the proxy as they are. A checked exception
            // that produceError does not declare arrives wrapped in UndeclaredThrowableException.
            throw error;
        }
    }

    private class TestingTransaction extends Transaction
    {

        private ErrorProducer errorProducer;
        
        public TestingTransaction(Throwable error)
        {
            // The initializer gets null because execute never uses a service here.
            super(new TransactionInitializer(null));
            errorProducer = (ErrorProducer) Proxy.newProxyInstance(ErrorProducer.class.getClassLoader(), new Class[] {ErrorProducer.class},
                                                                new ErrorProducerHandler(error));
        }
        
        @Override
        protected void execute() 
        {
            // The only work done, and the handler behind it always throws.
            errorProducer.produceError();
        }
    }
}
