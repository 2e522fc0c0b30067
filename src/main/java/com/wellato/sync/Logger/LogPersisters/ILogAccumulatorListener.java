/*
 * Callback taking a flushed log context; BaseLogPersister queues each one.
 */
package com.wellato.sync.Logger.LogPersisters;

import java.util.Hashtable;

public interface ILogAccumulatorListener {
    void flushEventReceived(Hashtable<Object, Object> logContext);
}
