package com.aldavio.deployment.gui.common;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A worker making the screen busy while the event thread reports a message (as a SwingWorker's
 * done() does) must not deadlock.
 */
public class ScreenTest {

    @Test(timeout = 10000)
    public void setActiveFromWorkerDoesNotDeadlockWithMessageOnEventThread() throws Exception {
        final Screen screen = new Screen("Test Screen", 3, 2);
        final CountDownLatch eventThreadBusy = new CountDownLatch(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                eventThreadBusy.countDown();
                try {
                    Thread.sleep(200); // the worker meanwhile asks the event thread to show the busy layer
                } catch (InterruptedException e) {
                    return;
                }
                screen.setMessage("Done");
            }
        });
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    eventThreadBusy.await();
                } catch (InterruptedException e) {
                    return;
                }
                screen.setActive(false);
            }
        });
        worker.setDaemon(true);
        worker.start();

        worker.join(5000);
        assertFalse("setActive(false) still waiting for the event thread", worker.isAlive());
    }
}
