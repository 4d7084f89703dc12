/*
 * Wraps one or more ExistingWorkspaceObjects reports as an IResult and works out the result type
 * and user-facing message once, in the constructors. checkForSuccess gives 2 when any report lists
 * at least one existing object, and -1 otherwise. formMessage renders each non-empty report as a
 * numbered, path-sorted listing per user, with each object's dependencies indented below it. Later
 * changes to the wrapped list do not update either value.
 */
package com.aldavio.deployment.gui.screen;

import com.aldavio.deployment.data.ExistingWorkspaceObjects;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.common.IResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ExistingObjectsAdapter implements IResult
{

    private List<ExistingWorkspaceObjects> resultList = null;

    private int resultType = -1;

    private String message = null;

    public ExistingObjectsAdapter(ExistingWorkspaceObjects result)
    {
        resultList = new ArrayList<ExistingWorkspaceObjects>();

        if (result != null)
            resultList.add(result);

        resultType = checkForSuccess(resultList);

        message = formMessage(resultList);
    }

    /**
     * The caller's list is kept itself, not copied, and getWrappedObject returns it; null becomes
     * an empty list, giving type -1 and an empty message.
     */
    public ExistingObjectsAdapter(List<ExistingWorkspaceObjects> results)
    {
        if (results == null)
            resultList = new ArrayList<ExistingWorkspaceObjects>();
        else
            resultList = results;

        resultType = checkForSuccess(resultList);

        message = formMessage(resultList);
    }

    /**
     * Returns an empty string when there is nothing to list, otherwise a header and one section
     * per user. Numbering runs on across users: two objects for the first user become 1 and 2, and
     * the next user's first object is 3.
     */
    protected String formMessage(List<ExistingWorkspaceObjects> results)
    {
        if (results != null)
        {
            StringBuffer sb = null;

            int i = 1;

            /** Iterate through and form the entire string */
            for (ExistingWorkspaceObjects result : results)
            {
                /** Nothing to be added. Skip.... */
                if (result == null || result.getWorkspaceObjects() == null
                        || result.getWorkspaceObjects().isEmpty())
                    continue;

                if (sb == null)
                {
                    sb = new StringBuffer(
                            "Following objects exist already. Please choose from the options and confirm."
                                    + NEW_LINE + NEW_LINE);
                }

                String user = result.getUserName();

                sb.append("User Name = " + user + ":" + NEW_LINE);
                sb.append("---------------------------------------" + NEW_LINE);

                Map<WorkspaceObject, List<WorkspaceObject>> workspaceObjectMap = result
                        .getWorkspaceObjects();
                if (workspaceObjectMap != null && !workspaceObjectMap.isEmpty())
                {
                    // Keys are ordered by getPath, and two keys with equal paths collapse into one
                    // line because the TreeSet treats them as the same.
                    TreeSet<WorkspaceObject> sortedObjs = new TreeSet<WorkspaceObject>(
                            new WorkspaceComparator());
                    sortedObjs.addAll(workspaceObjectMap.keySet());

                    for (WorkspaceObject sortedObj : sortedObjs)
                    {
                        sb.append("  " + (i) + ". ");

                        List<WorkspaceObject> dependencies = workspaceObjectMap.get(sortedObj);
                        if (dependencies != null && !dependencies.isEmpty())
                        {
                            sb
                                    .append(sortedObj.getDecodedPath()
                                            + " (has the following dependencies)" + NEW_LINE);

                            // Sorting a copy leaves the report's own dependency list in its
                            // original order.
                            List<WorkspaceObject> dependenciesCopy = new ArrayList<WorkspaceObject>(
                                    dependencies);

                            Collections.sort(dependenciesCopy, new WorkspaceComparator());

                            for (WorkspaceObject dependency : dependenciesCopy)
                            {
                                sb.append("        => "
                                        + dependency.getDecodedPath().replace("//", "/") + NEW_LINE);
                            }
                        }
                        else
                            sb.append(sortedObj.getDecodedPath().replace("//", "/") + NEW_LINE);

                        i++;
                    }
                }
            }

            if (sb != null)
                return sb.toString();
        }

        return "";
    }

    /**
     * Orders objects by the natural String order of getPath.
     */
    class WorkspaceComparator implements Comparator<WorkspaceObject>
    {
        public int compare(WorkspaceObject o1, WorkspaceObject o2)
        {
            return o1.getPath().compareTo(o2.getPath());
        }
    }

    public String getMessage()
    {
        return message;
    }

    public int getResultType()
    {
        return resultType;
    }

    /**
     * Returns 2 as soon as one non-null report holds a non-empty map; null, empty or object-less
     * input gives -1.
     */
    private int checkForSuccess(List<ExistingWorkspaceObjects> results)
    {
        if (results == null || results.isEmpty())
            return -1;

        for (ExistingWorkspaceObjects result : results)
        {
            if (result == null)
                continue;

            Map<WorkspaceObject, List<WorkspaceObject>> wsObjects = result.getWorkspaceObjects();

            if (wsObjects != null && !wsObjects.isEmpty())
                // Existing objects were found
                return 2;
        }

        return -1;
    }

    public List<ExistingWorkspaceObjects> getWrappedObject()
    {
        return resultList;
    }

    /**
     * Always null; the listing is available only through getMessage.
     */
    public String getErrorMessage()
    {
        return null;
    }
}
