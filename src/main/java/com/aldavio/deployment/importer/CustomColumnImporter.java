/*
 * Imports custom column workspace objects. getWorkspaceObject either adds custom column objects
 * stored on the file system to a collection held in DeploymentUtils and returns null, or fills the
 * object with attributes read from its bean XML. importDump appends whatever that collection holds
 * to the user's objects from the zip, creates each object for every target user through the
 * manager, and finishes with one bulk save. Its finally block empties the DeploymentUtils
 * collection, so objects gathered before an import are used by that import only.
 */
package com.aldavio.deployment.importer;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserCustomColumnBean;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.manager.CustomColumnManager;
import com.aldavio.deployment.manager.IDeployableManager;
import com.aldavio.deployment.service.ExportImportUtil;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomColumnImporter extends DefaultDeployableImporter {

	public CustomColumnImporter(String zipPath, Deployable deployable,
			ExportImportUtil eiUtil) {
		super(zipPath, deployable, eiUtil);
	}

	/**
	 * Decodes the workspace object and adds attributes to be used during
	 * importing
	 * 
	 * @param file
	 *            File
	 * @param deployable
	 *            Deployable
	 * @return WorkspaceObject
	 * @throws IOException
	 */
	public WorkspaceObject getWorkspaceObject(File file, Deployable deployable)
			throws IOException {
		// The base class builds the object first; this method only adds custom column attributes
		// or redirects the object.
		WorkspaceObject wkspcObject = super.getWorkspaceObject(file, deployable);

		if (DeploymentUtils.isCustomcolumnFileSystemObject(wkspcObject)) {
			DeploymentUtils.addCustomColumnObjects(wkspcObject);
			// Null tells the caller there is no object to add here; the object is picked up
			// instead through DeploymentUtils.getCustomColumnObjects in importDump.
			return null;
		} else
			addOtherAttributes(file, wkspcObject);

		return wkspcObject;
	}

	private void addOtherAttributes(File file, WorkspaceObject workspaceObject)
			throws IOException {
		boolean plain;
		try {
			// Any exception from this check counts as not plain, so the file is rejected with the
			// IOException below before decodeXML runs.
			plain = CustomColumnManager.isPlainBeanXml(file);
		} catch (Exception e) {
			plain = false;
		}
		if (!plain) {
			throw new IOException("Unexpected content in " + file);
		}
		UserCustomColumnBean customColumnBean = (UserCustomColumnBean) decodeXML(file);
		// If nothing decodes, the object is still returned by getWorkspaceObject, only without
		// custom column attributes.
		if (customColumnBean == null) {
			return;
		}
		// parseInt throws an unchecked NumberFormatException for null or non-numeric text, which
		// leaves getWorkspaceObject without an object.
		workspaceObject.addAttribute("IPTSDATA", Integer
				.parseInt(customColumnBean.getIptsdata()));
		workspaceObject.addAttribute("SUBID", customColumnBean.getSubid());
		workspaceObject.addAttribute("COMPID", customColumnBean.getCompid());
		workspaceObject
				.addAttribute("CLASSNAME", customColumnBean.getClassname());
		workspaceObject.addAttribute("COLUMNNAME", customColumnBean
				.getColumnName());
		workspaceObject.addAttribute("COLUMNNO", customColumnBean.getColumnno());
		workspaceObject.addAttribute("TYPE", customColumnBean.getType());
		workspaceObject.addAttribute("FORMULA", customColumnBean.getFormula());
		workspaceObject
				.addAttribute("SUMMABLE", customColumnBean.getSummable());
		workspaceObject.addAttribute("DECIMALPLACES", customColumnBean
				.getDecimalplaces());
		workspaceObject.addAttribute("PREFIX", customColumnBean.getPrefix());
		workspaceObject.addAttribute("TOOLTIP", customColumnBean.getToolTip());
		workspaceObject.addAttribute("SUMTYPE", customColumnBean.getSumType());
		workspaceObject.addAttribute("GROUPFORMULA", customColumnBean
				.getGroupFormula());
		workspaceObject
				.addAttribute("REFCOLUMN", customColumnBean.getRefColumn());
		workspaceObject
				.addAttribute("ABSVALUE", customColumnBean.getAbsValue());
	}

	public ResultObject importDump(String fromUserInZip, String[] toUsers,
			IDeployableManager manager) throws IOException {
		ResultObject resultObject = new ResultObject();
		WorkspaceObject[] userWorkspaceObjects = eiUtil.getWorkspaceObjects(
				fromUserInZip, this.deployable);
		try {
			if (userWorkspaceObjects != null
					&& userWorkspaceObjects.length != 0) {
				// Copied into an ArrayList because Arrays.asList is fixed-size; e.g. 3 objects
				// from the zip plus 2 collected ones give an array of 5, with the collected ones
				// last.
				List<WorkspaceObject> objs = new ArrayList<WorkspaceObject>();
				objs.addAll(Arrays.asList(userWorkspaceObjects));
				if (DeploymentUtils.getCustomColumnObjects() != null)
					objs.addAll(DeploymentUtils.getCustomColumnObjects());
				if (objs != null)
					userWorkspaceObjects = objs
							.toArray(new WorkspaceObject[objs.size()]);

				for (WorkspaceObject wkspcObject : userWorkspaceObjects) {
					Log.debug(this.getClass().getName(), "importDump",
							"Importing " + wkspcObject);
					// Folders have no content file to create, so they are skipped.
					if (wkspcObject.isFolder())
						continue;

					// Objects rejected by the base class check are skipped without being recorded
					// in the result.
					if (!this.isValidImportObject(wkspcObject)) {
						Log
								.info(
										this.getClass().getName(),
										"importDump",
										"skipping import of "
												+ wkspcObject
												+ " . It may be a preference, "
												+ "which will be imported later appropriatley.");
						continue;
					}

					try {
						String wkspcObjectPath = wkspcObject.getPath();
						/*
						 * Translate special characters in the path before
						 * resolving its location in the zip
						 */
						WorkspaceObject wkspcObjectTmp = WorkspaceObjectUtil
								.translateSpecialCharPath(wkspcObject);
						wkspcObjectPath = eiUtil
								.getZipPathFromWorkspaceObjectPath(
										wkspcObjectTmp, deployable);
						// Plain concatenation, so any separator between the user folder and the
						// object path has to come from the zip path itself.
						String contentFilePath = this.rootFolderPath
								+ File.separator + fromUserInZip
								+ wkspcObjectPath;
						File contentFile = new File(contentFilePath);
						// Each target user gets a create from the same content file; a null or
						// empty toUsers imports back into the user from the zip.
						if (toUsers != null && toUsers.length != 0) {
							for (String toUser : toUsers) {
								Log.debug(getClass().getName(), "importDump",
										"Importing dump of " + wkspcObject
												+ " to " + toUser);
								manager.create(toUser, wkspcObject, contentFile);
							}
						} else {
							Log.debug(getClass().getName(), "importDump",
									"Importing dump of " + wkspcObject
											+ " to userInZip " + fromUserInZip);
							manager.create(fromUserInZip, wkspcObject,
									contentFile);
						}
					} catch (Exception ex) {
						Log.error(getClass().getName(), "importDump",
								"Error in importing " + wkspcObject
										+ " for user " + fromUserInZip, ex);
						// A failure is recorded against its object and the loop goes on with the
						// next one.
						resultObject.addException(wkspcObject, ex);
					}
				}
				if (toUsers != null && toUsers.length != 0) {
					// Creates only stage objects here; the bulk save at the end is what persists
					// them, and its errors are merged into the same result.
					resultObject.appendExceptionMap(manager.bulkSaveOfWorkspaceObjects(toUsers).getExceptionMap());
				} else {
					Log.info(this.getClass().getName(), "importDump",
							"Started Bulk load of custom Columns from the user"
									+ fromUserInZip);
					resultObject.appendExceptionMap(manager.bulkSaveOfWorkspaceObjects(fromUserInZip).getExceptionMap());
				}
			}
		} catch (Exception e) {
			// Failures outside the per-object loop are logged and passed on to the caller as an
			// IOException.
			Log.error(this.getClass().getName(), "importDump", e.getMessage());
			// The original exception is kept as the cause.
			throw new IOException(e.getMessage(), e);

		} finally {
			// Clear the collected custom column objects.
			DeploymentUtils.clear();
		}

		return resultObject;
	}

}
