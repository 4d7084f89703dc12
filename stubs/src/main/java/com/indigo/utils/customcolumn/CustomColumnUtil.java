/* Stand-in for the trading platform's com.indigo.utils.customcolumn.CustomColumnUtil: only the members the Deployment Manager calls. */
package com.indigo.utils.customcolumn;

import com.indigo.neuron.data.AbstractAccessMethod;
import com.indigo.neuron.data.AccessMethodUtilities;

/**
 * Custom column helpers.
 */
public class CustomColumnUtil
{
    /**
     * The standard group formula of a column of the given data type: the sum of the values for a
     * numeric column, the first row's value otherwise. The row objects are those of the data
     * type's registered access methods (plain Objects named "row" when none are registered).
     */
    public static String createGroupFormula(short ptsDataType, boolean numeric)
    {
        String objectClass = "Object";
        String objectName = "row";
        AbstractAccessMethod[] methods = AccessMethodUtilities.getMethods(ptsDataType);
        if (methods != null && methods.length > 0)
        {
            objectClass = methods[0].getObjectClass().getSimpleName();
            objectName = methods[0].getObjectName();
        }
        return GroupFormulaUtil.generateGroupFormula(objectClass, objectName, numeric ? "Sum" : "Default",
                true, null);
    }
}
