/*
 * FIFO hand-off of log contexts over a LinkedBlockingQueue: enqueue adds without waiting, and
 * dequeue blocks until a context arrives or the thread is interrupted.
 */
package com.wellato.sync.Logger.LogPersisters;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PersisterQueue {
    BlockingQueue<Hashtable<Object, Object>> queue  = new LinkedBlockingQueue<Hashtable<Object, Object>>();

    public void enqueue(Hashtable<Object, Object> logContext) {
        // A null context makes add throw NullPointerException.
        this.queue.add(logContext);
    }

    public Hashtable<Object, Object> dequeue() throws InterruptedException {
        return this.queue.take();
    }
}
