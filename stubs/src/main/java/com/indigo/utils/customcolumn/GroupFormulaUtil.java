/* Stand-in for the trading platform's com.indigo.utils.customcolumn.GroupFormulaUtil: only the members the Deployment Manager calls. */
package com.indigo.utils.customcolumn;

/**
 * Generates the group formula of a custom column: the body of getGroupValue(List rows), which
 * combines the column values (getValue) of the rows of a group.
 */
public class GroupFormulaUtil
{
    /**
     * @param objectClass simple name of the class of the row objects
     * @param objectName name of a row object in the formula
     * @param function "Sum" adds the values up; any other function takes the value of the first row
     * @param absValue whether summed values are taken as absolute values
     * @param extra not used
     */
    public static String generateGroupFormula(String objectClass, String objectName, String function,
            boolean absValue, Object extra)
    {
        StringBuilder src = new StringBuilder();
        if ("Sum".equals(function))
        {
            src.append("double sum = 0;\n");
            src.append("for (Object item : rows) {\n");
            src.append("    ").append(objectClass).append(' ').append(objectName).append(" = (")
                    .append(objectClass).append(") item;\n");
            src.append("    Object value = getValue(").append(objectName).append(");\n");
            src.append("    if (value instanceof Number) {\n");
            src.append("        sum += ").append(absValue ? "Math.abs(((Number) value).doubleValue())"
                    : "((Number) value).doubleValue()").append(";\n");
            src.append("    }\n}\nreturn sum;\n");
        }
        else
        {
            src.append("if (rows.isEmpty()) {\n    return null;\n}\n");
            src.append(objectClass).append(' ').append(objectName).append(" = (").append(objectClass)
                    .append(") rows.get(0);\n");
            src.append("return getValue(").append(objectName).append(");\n");
        }
        return src.toString();
    }
}
