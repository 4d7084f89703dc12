/* Stand-in for the trading platform's com.indigo.utils.gui.SwingWorker: only the members the Deployment Manager calls. */
package com.indigo.utils.gui;

import javax.swing.SwingUtilities;

/**
 * A background task in the classic style: start() runs construct() on a new thread, keeps its
 * result, then calls finished() on the event dispatch thread. get() waits for the result.
 */
public abstract class SwingWorker {

    private final Object lock = new Object();
    private Object value;
    private boolean done;
    private Thread thread;

    /**
     * Computes the result; runs on the worker thread.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread once construct() has returned. Does nothing by default.
     */
    public void finished() {
    }

    /**
     * Starts the worker thread; a second call does nothing.
     */
    public void start() {
        synchronized (lock) {
            if (thread != null) {
                return;
            }
            thread = new Thread(new Runnable() {
                public void run() {
                    Object result = null;
                    try {
                        result = construct();
                    } finally {
                        synchronized (lock) {
                            value = result;
                            done = true;
                            lock.notifyAll();
                        }
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }, getClass().getName());
            thread.setDaemon(true);
        }
        thread.start();
    }

    /**
     * @return the value construct() produced, waiting for it if needed; null if the wait is
     *         interrupted or the worker was never started
     */
    public Object get() {
        synchronized (lock) {
            while (!done && thread != null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return value;
        }
    }

    /**
     * Interrupts the worker thread, if it runs.
     */
    public void interrupt() {
        Thread t;
        synchronized (lock) {
            t = thread;
        }
        if (t != null) {
            t.interrupt();
        }
    }
}
