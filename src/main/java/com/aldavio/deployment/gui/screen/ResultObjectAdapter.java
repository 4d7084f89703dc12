/*
 * Wraps one or more ResultObjects and, at construction, derives a result type and a message from
 * their exception maps. The type is 0 if any exception is not a DeploymentWarning, 2 if the only
 * exceptions are warnings, and -1 if there are none. The message lists each named entry as a
 * numbered "name => root-cause message" line, with errors and warnings in separate sections.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.utils.StringUtils;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.DeploymentWarning;
import com.aldavio.deployment.gui.common.IResult;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;

public class ResultObjectAdapter implements IResult
{
	private List<ResultObject> results;

	private int resultType;

	private String message;

	public ResultObjectAdapter(ResultObject result)
	{
		results = new ArrayList<ResultObject>();
		if (result != null)
		{
			results.add(result);
		}
		// Type and message are computed once here, so later changes to the results are not
		// reflected in them.
		resultType = checkSuccess();
		message = formMessage(results);
	}

	public ResultObjectAdapter(List<ResultObject> results)
	{
		if (results == null)
		{
			this.results = new ArrayList<ResultObject>();
		}
		else
		{
			// The caller's list is kept as given, not copied.
			this.results = results;
		}
		resultType = checkSuccess();
		message = formMessage(this.results);
	}

	protected String formMessage(List<ResultObject> results)
	{
		return createErrorMessageFrom(results);
	}

	public static String createErrorMessageFrom(ResultObject result)
	{
		List<ResultObject> list = new ArrayList<ResultObject>();
		if (result != null)
		{
			list.add(result);
		}
		return createErrorMessageFrom(list);
	}

	public static String createErrorMessageFrom(List<ResultObject> results)
	{
		if (results == null || results.isEmpty())
		{
			return "";
		}
		else
		{
			StringBuffer errorBuffer = null;
			StringBuffer warningBuffer = null;

			// Example: one result whose map holds A with a RuntimeException "x" and B with a
			// DeploymentWarning "y" gives the error header, then "1. A => x", a separator line,
			// the warning header and "1. B => y".
			for (ResultObject result : results)
			{
				if (result != null)
				{
					int rType = checkSuccess(result);
					if (rType == 0 && errorBuffer == null)
					{
						errorBuffer = new StringBuffer("Following errors occurred while performing the operation: "
								+ NEW_LINE);
					}
					// A warning header is created whenever the result's map holds a
					// DeploymentWarning, so warningBuffer is never null when a warning is appended
					// below; likewise, checkSuccess returns 0 for any non-warning exception, so
					// errorBuffer exists before an error is appended.
					if ((rType == 2 || hasWarnings(result)) && warningBuffer == null)
					{
						warningBuffer = new StringBuffer("Following are the warnings on performing the operation: "
								+ NEW_LINE);
					}
					Map<Object, Exception> exceptionMap = result.getExceptionMap();
					if (exceptionMap == null)
					{
						continue;
					}
					// Counters restart at 1 for each result, so numbering within a section starts
					// again with each ResultObject.
					int errorCount = 1;
					int warningCount = 1;
					for (Map.Entry<Object, Exception> entry : exceptionMap.entrySet())
					{
						Object object = entry.getKey();
						String msgForObject = "";
						if (object != null)
						{
							if (object instanceof WorkspaceObject)
							{
								msgForObject = ((WorkspaceObject) object).getName();
							}
							else
							{
								msgForObject = object.toString();
							}
						}
						// Entries whose key is null or gives a blank name, or whose value is null,
						// are left out of the message.
						if (!StringUtils.isNullOrWhitespace(msgForObject) && entry.getValue() != null)
						{
							Exception ex = entry.getValue();
							String exceptionMessage = "";
							// getRootCause returns null when the exception has no cause, and then
							// the exception's own message is used.
							Throwable cause = ExceptionUtils.getRootCause(ex);
							if (cause == null)
							{
								exceptionMessage = ex.getMessage();
							}
							else
							{
								exceptionMessage = cause.getMessage();
							}
							if (ex instanceof DeploymentWarning)
							{
								warningBuffer.append(warningCount
										+ ". "
										+ SpecialCharHandlerUtil.decodeSpecialChars(SpecialCharHandlerUtil
												.decodeSlashChars(msgForObject))
										+ " => "
										+ SpecialCharHandlerUtil.decodeSpecialChars(SpecialCharHandlerUtil
												.decodeSlashChars(exceptionMessage)) + NEW_LINE);
								warningCount++;
							}
							else
							{
								errorBuffer.append(errorCount
										+ ". "
										+ SpecialCharHandlerUtil.decodeSpecialChars(SpecialCharHandlerUtil
												.decodeSlashChars(msgForObject))
										+ " => "
										+ SpecialCharHandlerUtil.decodeSpecialChars(SpecialCharHandlerUtil
												.decodeSlashChars(exceptionMessage)) + NEW_LINE);
								errorCount++;
							}
						}
					}
				}
			}
			StringBuffer finalMessage = new StringBuffer();
			// A created buffer is never empty because it starts with its header; the separator
			// appears only when both sections exist.
			if (errorBuffer != null && errorBuffer.length() > 0)
			{
				finalMessage.append(errorBuffer);
				if (warningBuffer != null && warningBuffer.length() > 0)
				{
					finalMessage.append(NEW_LINE + "====================================" + NEW_LINE);
				}
			}
			if (warningBuffer != null && warningBuffer.length() > 0)
			{
				finalMessage.append(warningBuffer);
			}

			return finalMessage.toString();
		}
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * A null or empty map, or one holding only null values, gives false.
	 */
	public static boolean hasWarnings(ResultObject result)
	{
		Map<Object, Exception> exceptionMap = result.getExceptionMap();
		if (exceptionMap == null || exceptionMap.isEmpty())
		{
			return false;
		}	
		else
		{			
			for (Exception ex : exceptionMap.values())
			{
				if (ex != null && ex instanceof DeploymentWarning)
				{
					return true;
				}
			}
			return false;
		}			
	}

	/**
	 * Returns 0 if any error is present, 2 if only warnings are present, -1 otherwise.
	 */
	public static int checkSuccess(ResultObject result)
	{
		Map<Object, Exception> exceptionMap = result.getExceptionMap();
		int returnVal = -1;
		if (exceptionMap == null || exceptionMap.isEmpty())
		{
			return returnVal;
		}
		else
		{
			// Returns 0 at the first non-warning exception; a warning sets 2 but scanning
			// continues in case an error follows, and null values are skipped. Example: a map
			// holding only a null value returns -1.
			for (Exception ex : exceptionMap.values())
			{
				if (ex != null)
				{
					if(ex instanceof DeploymentWarning)
					{
						returnVal = 2;
					}
					else
					{
						return 0;
					}			
				}
			}
			return returnVal;
		}
	}

	/**
	 * Combines the per-result types: 0 stops at once, and a later -1 does not replace an earlier
	 * 2. Example: types 2 then -1 give 2; types -1, 2 then 0 give 0; null entries are skipped.
	 */
	private int checkSuccess()
	{
		int returnValue = -1;
		if (results != null && !results.isEmpty())
		{
			for (ResultObject result : results)
			{
				if (result == null)
				{
					continue;
				}
				int retVal = checkSuccess(result);
				if (retVal != -1 || returnValue == -1)
				{
					returnValue = retVal;
				}
				if (0 == returnValue)
				{
					return returnValue;
				}
			}
		}
		return returnValue;
	}

	public int getResultType()
	{
		return resultType;
	}

	/**
	 * Always returns null; the formatted text is available from getMessage.
	 */
	public String getErrorMessage()
	{
		return null;
	}

	

}
