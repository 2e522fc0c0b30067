/*
 * Base for persisters that receive flushed log contexts and write them on their own thread.
 * flushEventReceived only enqueues the context on a blocking PersisterQueue; run, meant to execute
 * on a separate thread, takes contexts one at a time, pulls the statement list stored under
 * LOG_STATEMENTS_KEY and passes each statement through the subclass's format and then persist. A
 * format or persist failure is reported and skipped unless its shouldExit flag is set, in which
 * case it is rethrown and the rest of that context is dropped. run reports such errors and
 * continues, and exits when its thread is interrupted.
 */
package com.wellato.sync.Logger.LogPersisters;

import com.wellato.sync.Logger.Constants.LoggerConstants;
import com.wellato.sync.Logger.LogUtils.LoggerUtils;
import com.wellato.sync.Logger.LoggerEngine.LogStatement;
import com.wellato.sync.Logger.LoggerException.LogFormatException;
import com.wellato.sync.Logger.LoggerException.LogPersistException;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

import java.util.Hashtable;
import java.util.List;

public abstract class BaseLogPersister implements ILogAccumulatorListener, Runnable {

    /**
     * Settings table passed in by the subclass; subclasses read their formatter and file settings
     * from it.
     */
    protected Hashtable<Object, Object> properties;
    /**
     * Hand-off between threads that deliver flush events and the thread executing run.
     */
    protected PersisterQueue queue=null;
    public BaseLogPersister(Hashtable<Object, Object> properties) throws LoggerException {
        // A null table is rejected before the queue is created.
        if (properties == null) {
            throw new LoggerException(LoggerExceptionCodes.PERSISTER_PROPERTIES_NULL, "[BaseLogPersister][HashtableConstructor]");
        }
        this.queue = new PersisterQueue();
        this.properties = properties;
    }

    @Override
    public synchronized void flushEventReceived(Hashtable<Object, Object> logContext) {
        this.queue.enqueue(logContext);
    }

    @Override
    public void run() {
        // Thread.interrupted also clears the flag; an interrupt that arrives while blocked in
        // dequeue shows up as InterruptedException instead and is handled below.
        while (!Thread.interrupted()) {
            try {
                Hashtable<Object, Object> logContext = this.queue.dequeue();
                this.persistContext(logContext);
            } catch (LoggerException loggerException) {
                // A LoggerException, including a rethrown shouldExit failure, is reported and the
                // loop moves on to the next context.
                LoggerUtils.handleException(loggerException);
            } catch (InterruptedException exp) {
                LoggerUtils.log("Persister Queue Dequeue Interrupted");
                return;
            }
        }
    }

    private void persistContext(Hashtable<Object, Object> logContext) throws LoggerException {
        List<LogStatement> logStatements = (List<LogStatement>) logContext.get(LoggerConstants.LOG_STATEMENTS_KEY);
        this.formatAndPersist(logStatements);
    }

    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        // Statements are formatted and persisted in list order; a non-exit failure on one still
        // lets the later ones through.
        for (LogStatement logStatement : logStatements) {
            try {
                String formattedLogStatement = this.format(logStatement);
                this.persist(formattedLogStatement);
            } catch (LogFormatException logFormatException) {
                this.handleLogFormatException(logFormatException);
            } catch (LogPersistException logPersistException) {
                this.handleLogPersistException(logPersistException);
            }
        }
    }

    private void handleLogFormatException(LogFormatException logFormatException) throws LoggerException {
        // shouldExit true: rethrow, ending this context's loop in formatAndPersist.
        if (logFormatException.shouldExit()) {
            throw logFormatException;
        }
        LoggerUtils.handleException(logFormatException);
    }

    private void handleLogPersistException(LogPersistException logPersistException) throws LoggerException {
        if (logPersistException.shouldExit()) {
            throw logPersistException;
        }
        LoggerUtils.handleException(logPersistException);
    }

    public abstract void persist(String logMessage) throws LogPersistException;
    public abstract String format(LogStatement logStatement) throws LogFormatException;
}
