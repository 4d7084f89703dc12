/*
 * Turns at most one ResultObject into the three values the GUI reads through IResult: a
 * result-type code, a success message and an error/warning message. The constructor computes all
 * three once, and the getters only return them. The success text groups each user's workspace
 * objects by deployable name and then by user name, and hands each group, with the server's list
 * for that name, to a formatter chosen by deployable name. The error text walks each result's
 * exception map and sorts the entries into numbered error and warning lists. The static helpers
 * need no instance and work on any ResultObject.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.utils.StringUtils;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.DeploymentWarning;
import com.aldavio.deployment.gui.common.IResult;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;

public class ConsolidateResultObjectAdapter implements IResult{

    /**
     * Holds the constructor's result only when it is non-null, so it has zero or one element;
     * checkSuccess() and formMessage read this list, not the argument.
     */
    private List<ResultObject> results = new ArrayList<ResultObject>();

    private int resultType;
    private String message;
    private String errorMessage;

    public ConsolidateResultObjectAdapter(ResultObject result, List<UserWorkspaceObject> userWorkspaceObjects) {
        if (result != null) {
            results.add(result);
        }
        // The list must be filled before these calls; a null result leaves it empty, which gives
        // type -1 and an empty error message.
        resultType = checkSuccess();
        message = formSuccessMessage(result, userWorkspaceObjects);
        errorMessage = formMessage(results);
    }

    /**
     * Returns an empty string when the result or its payload is null, when the payload is not a
     * Map, or when a formatter throws; a deployable with no formatter adds nothing.
     */
    private String formSuccessMessage(ResultObject result, List<UserWorkspaceObject> userWorkspaceObjects) {
        StringBuffer message = new StringBuffer();
        if(results != null && result != null && result.getResult() != null) {

            //Prepare a map from deployable to userworkspaceobject.
            Map<String, Map<String, List<WorkspaceObject>>> deployableUserMap = new HashMap<>();
            // Groups lists by deployable name, then by user name. If a user lists the same
            // deployable twice, later lists are appended to a copy of the list stored for that pair.
            for (UserWorkspaceObject userWorkspaceObject : userWorkspaceObjects) {
                for (Map.Entry<Deployable, List<WorkspaceObject>> entry : userWorkspaceObject.getWorkspaceMap().entrySet()) {
                    Map<String, List<WorkspaceObject>> userWorkspaceMap = new HashMap<>();
                    userWorkspaceMap.put(userWorkspaceObject.getUserName(), entry.getValue());
                    if (deployableUserMap.containsKey(entry.getKey().getName())) {
                        Map<String, List<WorkspaceObject>> existingValue = deployableUserMap.get(entry.getKey().getName());
                        List<WorkspaceObject> wkObjects = existingValue.get(userWorkspaceObject.getUserName());
                        if (wkObjects != null) {
                            List<WorkspaceObject> merged = new ArrayList<WorkspaceObject>(wkObjects);
                            merged.addAll(entry.getValue());
                            existingValue.put(userWorkspaceObject.getUserName(), merged);
                        }
                        else {
                            // A user new to this deployable stores the list itself, not a copy,
                            // until a second list for the same pair forces a merged copy.
                            existingValue.put(userWorkspaceObject.getUserName(), entry.getValue());
                        }
                    }
                    else {
                        deployableUserMap.put(entry.getKey().getName(), userWorkspaceMap);
                    }
                }
            }

            try {
                // Only the outer Map type is checked at run time, so any other payload throws
                // ClassCastException into the catch below; a deployable missing from the server
                // map passes null to its formatter.
                Map<String, List<Object>> resultFromServer = (Map<String, List<Object>>) result.getResult();
                for (Map.Entry<String, Map<String, List<WorkspaceObject>>> entry : deployableUserMap.entrySet()) {
                    // For example, a deployable named SideBarData yields one formatted block, and
                    // any other name is skipped.
                    IMessageFormatter formatter = getFormatter(entry.getKey());
                    if (formatter != null) {
                        message.append(formatter.format(entry.getValue(), resultFromServer.get(entry.getKey())));
                    }
                }
            }
            catch (Exception e) {
                return "";
            }
        }
        return message.toString();
    }

    private IMessageFormatter getFormatter(String key) {
        // Only the exact key SideBarData has a formatter; a null name would make this switch throw
        // NullPointerException, which the caller's catch turns into an empty message.
        switch(key) {
            case "SideBarData":
                return new SidebarMsgFormatter();
        }
        return null;
    }

    /**
     * Called from the constructor, so an override runs before any subclass fields are set.
     */
    protected String formMessage(List<ResultObject> results) {
        return createErrorMessageFrom(results);
    }

    /**
     * A null result gives an empty list and so an empty string.
     */
    public static String createErrorMessageFrom(ResultObject result) {
        List<ResultObject> list = new ArrayList<ResultObject>();
        if (result != null) {
            list.add(result);
        }
        return createErrorMessageFrom(list);
    }

    /**
     * @param results
     *            : a list of ResultObject instances
     * @return a String
     */
    public static String createErrorMessageFrom(List<ResultObject> results) {
        if (results != null && !results.isEmpty()) {
            StringBuffer errorBuffer = null;
            StringBuffer warningBuffer = null;

            for (ResultObject result : results) {
                if (result != null) {
                    int rType = checkSuccess(result);

                    // For errors.
                    if (rType == 0 && errorBuffer == null) {
                        errorBuffer = new StringBuffer();
                    }

                    // For warnings.
                    if ((rType == 2 || hasWarnings(result)) && warningBuffer == null) {
                        warningBuffer = new StringBuffer("Following are the " + "warnings on performing the operation: "
                            + NEW_LINE);
                    }

                    Map<Object, Exception> exceptionMap = result.getExceptionMap() != null ? result.getExceptionMap()
                        : new HashMap<Object, Exception>();
                    // Both counters restart at 1 for each result, so numbering restarts per
                    // result.
                    int errorCount = 1;
                    int warningCount = 1;
                    // Iterate exception map.
                    for (Map.Entry<Object, Exception> entry : exceptionMap.entrySet()) {
                        Object object = entry.getKey();
                        String msgForObject = "";
                        if (object != null) {
                            if (object instanceof WorkspaceObject) {
                                msgForObject = ((WorkspaceObject) object).getName();
                            } else {
                                msgForObject = object.toString();
                            }
                        }

                        // Entries whose key is null or has a blank name, or whose exception is
                        // null, are left out of both lists.
                        if (!StringUtils.isNullOrWhitespace(msgForObject) && entry.getValue() != null) {
                            Exception ex = entry.getValue();
                            String exceptionMessage = "";
                            // getRootCause gives null when the exception has no cause, and then
                            // the top exception's own message is used; an exception wrapping an
                            // IOException reports the IOException's message.
                            Throwable cause = ExceptionUtils.getRootCause(ex);
                            if (cause == null) {
                                exceptionMessage = ex.getMessage();
                            }
                            else {
                                exceptionMessage = cause.getMessage();
                            }

                            if (ex instanceof DeploymentWarning) {
                                warningBuffer.append(warningCount
                                    + ". "
                                    + SpecialCharHandlerUtil.decodeSpecialChars(SpecialCharHandlerUtil
                                        .decodeSlashChars(msgForObject)) + " => "
                                    + SpecialCharHandlerUtil.decodeSpecialChars(SpecialCharHandlerUtil
                                        .decodeSlashChars(exceptionMessage)) + NEW_LINE);
                                warningCount++;
                            }
                            else {
                                errorBuffer.append(errorCount
                                    + ". "
                                    + SpecialCharHandlerUtil.decodeSpecialChars(SpecialCharHandlerUtil
                                        .decodeSlashChars(msgForObject)) + " => "
                                    + SpecialCharHandlerUtil.decodeSpecialChars(SpecialCharHandlerUtil
                                        .decodeSlashChars(exceptionMessage)) + NEW_LINE);
                                errorCount++;
                            }
                        }
                    }
                }
            }
            StringBuffer finalMessage = new StringBuffer();
            // The error buffer can exist yet stay empty when every error entry had a blank name or
            // a null exception; it is then left out along with the separator.
            if (errorBuffer != null && errorBuffer.length() > 0) {
                finalMessage.append(errorBuffer);
                if (warningBuffer != null && warningBuffer.length() > 0) {
                    finalMessage.append(NEW_LINE + "====================================" + NEW_LINE);
                }
            }
            if (warningBuffer != null && warningBuffer.length() > 0) {
                finalMessage.append(warningBuffer);
            }
            return finalMessage.toString();
        }
        return "";
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * @param result
     * @return <code>true</code> if ResultObject has warnings
     */
    public static boolean hasWarnings(ResultObject result) {
        Map<Object, Exception> exceptionMap = result.getExceptionMap();
        if (exceptionMap != null && !exceptionMap.isEmpty()) {
            for (Exception ex : exceptionMap.values()) {
                if (ex != null && (ex instanceof com.aldavio.deployment.exception.DeploymentWarning)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param result
     * @return appropriate success type
     */
    public static int checkSuccess(ResultObject result) {
        Map<Object, Exception> exceptionMap = result.getExceptionMap();
        int returnVal = -1;
        if (exceptionMap != null && !exceptionMap.isEmpty()) {
            for (Exception ex : exceptionMap.values()) {
                if (ex != null) {
                    if (ex instanceof com.aldavio.deployment.exception.DeploymentWarning) {
                        returnVal = 2;
                    }
                    else {
                        return 0;
                    }
                }
            }
        }
        return returnVal;
    }

    /**
     * <br>
     * -1: If no exception in result object <br>
     * 0 : If any exception other than DeploymentWarning <br>
     * 2 : If there is atleast DeploymentWarning exception in result object. <br>
     */
    private int checkSuccess() {
        int returnValue = -1;
        if (results != null && !results.isEmpty()) {
            // iterate on every result object
            for (ResultObject result : results) {
                int retVal = checkSuccess(result);
                // A -1 never overwrites an earlier 2, and 0 ends the loop; per-result codes [2,
                // -1] give 2, and [2, 0, 2] give 0.
                if (retVal != -1 || returnValue == -1) {
                    returnValue = retVal;
                }
                if (0 == returnValue) {
                    return returnValue;
                }
            }
        }
        return returnValue;
    }

    @Override
    public int getResultType() {
        return resultType;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
