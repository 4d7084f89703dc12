/*
 * Runs backgroundTask off the event thread and returns a thrown UserReportableException as the
 * result instead. finished then calls either reportExceptionToUser, which does nothing unless
 * overridden, or done. Both template methods are final, so subclasses supply only backgroundTask
 * and done.
 */
package com.aldavio.deployment.gui.components;

import com.indigo.utils.gui.SwingWorker;
import com.aldavio.deployment.exception.UserReportableException;

public abstract class ExceptionSwingWorker extends SwingWorker {

    @Override
    public final Object construct() {
        try {
            return backgroundTask();
        } catch (UserReportableException e) {
            return e;
        }
    }

    public abstract Object backgroundTask() throws UserReportableException;

    @Override
    public final void finished() {
        Object result = get();
        // A task that returns a UserReportableException instead of throwing it is treated the same
        // way.
        if ((result != null) && (result instanceof UserReportableException)) {
            reportExceptionToUser();
        } else {
            done();
        }
    }

    public abstract void done();

    protected void reportExceptionToUser() {
    }
}
