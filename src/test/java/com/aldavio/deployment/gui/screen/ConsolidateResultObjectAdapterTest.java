/*
 * Checks that ConsolidateResultObjectAdapter reports a failure that names the deployable when the
 * server result holds an exception with no message. The sent map gives user bob one deployable,
 * Filters, with one file; the result has an empty result map and one recorded exception.
 */
package com.aldavio.deployment.gui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ConsolidateResultObjectAdapterTest {

    @Test
    public void importFailureWithoutMessageNamesTheFailedDeployable() {
        Deployable filters = new Deployable("Filters", "FileSystem", "/data/workspace/filters", true, true, true, null,
                null, null, null, null, null, false, null, null, null, null);
        Map<Deployable, List<WorkspaceObject>> sent = new HashMap<Deployable, List<WorkspaceObject>>();
        sent.put(filters, Collections.singletonList(new WorkspaceObject("/data/workspace/filters/basket/demo.xml")));

        // as the server reports a deployable whose import threw; an exception that crossed RMI may have no message
        ResultObject result = new ResultObject();
        // An empty result map together with one recorded exception is the failure case under test.
        result.setResult(new HashMap<String, List<Object>>());
        // The message text embeds filters through string concatenation, so Deployable's toString
        // supplies that part; the NullPointerException is created without a message of its own.
        result.addException("Could not import " + filters + " from alice", new NullPointerException());

        ConsolidateResultObjectAdapter adapter = new ConsolidateResultObjectAdapter(result,
                Collections.singletonList(new UserWorkspaceObject("bob", sent)));
        // For this input the adapter must give result type 0.
        assertEquals(0, adapter.getResultType());
        // Passing the error message as the assertion text prints it when the check fails; only the
        // substring "Deployable Name = Filters" is required.
        assertTrue(adapter.getErrorMessage(), adapter.getErrorMessage().contains("Deployable Name = Filters"));
    }
}
