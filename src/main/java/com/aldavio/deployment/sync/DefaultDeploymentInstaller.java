/*
 * Compiles the Java sources listed in a deployment result, and removes precompiled classes for
 * files deleted on the server. install skips deleted entries (when delete-on-download is on) and
 * non-.java paths, and compiles the rest. It collects every compile failure so one bad file does
 * not stop the others, then throws a single summary exception. unInstall only acts on entries
 * flagged as missing.
 */
package com.aldavio.deployment.sync;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.data.DeploymentResult;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.library.event.ErrorObject;
import com.aldavio.library.util.ExceptionCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.time.StopWatch;

public class DefaultDeploymentInstaller implements Installer {

	@SuppressWarnings("null")
	public void install(DeploymentResult deploymentResult) throws Exception {
		String userId =  DeploymentUtils.getCurrentUser();
		List<DeploymentIndex> indexList = deploymentResult.getDeploymentIndex();
		StopWatch sw = new StopWatch();
		sw.start();

		Log.debug(DefaultDeploymentInstaller.class.getName(), "install","Attempting to compile : " + indexList.size() + " Files");//$NON-NLS-1$//$NON-NLS-2$
		ExceptionCollection failureException = new ExceptionCollection();
		List<DeploymentIndex> skippedIndexes = new ArrayList<DeploymentIndex>();
		for (DeploymentIndex index : indexList) {
			// A server-deleted file has nothing to compile; if the preference is off, the entry
			// falls through and is handled like any other path.
			if(!index.isFileExists() && DeploymentPreferences.shouldDeleteFilesOnDownLoad()) {
				Log.info(getClass().getName(), "Install","Skipping installation of : " +  index.getFilePath() + " as it has been deleted from the server");//$NON-NLS-1$ //$NON-NLS-2$
				skippedIndexes.add(index);
				continue;
			}
			String completeFilePath = null;
			// On the server the index path is appended to the configured root directory; on a
			// client it is resolved for the current user through getAbsolutePath.
			if(PropertyFile.getInstance().isServer()) {
				completeFilePath = PropertyFile.getInstance().getRootDir() + index.getFilePath();
			} else {
				completeFilePath = index.getAbsolutePath(userId);
			}
			
			// Any non-.java entry is recorded as skipped and never reaches the compiler.
			if(!completeFilePath.endsWith(".java")) {//$NON-NLS-1$
				Log.notice(getClass().getName(), "Install", "Skipping installation of : " + index.getFilePath() + " as it is not a .java file");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				skippedIndexes.add(index);
				continue;
			}
			try {
				DeploymentUtils.compile(completeFilePath);
			} catch (Exception e) {
				Log.error(getClass().getName(), "install", "Failed compiling " + index.getFilePath() + ", Reason : " + e.getMessage());//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				failureException.addException(new ErrorObject("Failed compiling, " + index.getFilePath() + ", Reason : " + e.getMessage(), e));
			}
		}
		sw.stop();
		// The compiled count is total minus failures minus skips: 10 entries with 2 skipped and 1
		// failure log 7 files.
		Log.info(getClass().getName(), "install","Total time to compile " + (indexList.size() - failureException.getExceptions().size() - skippedIndexes.size()) + " Files = " + sw.getTime() + " ms");//$NON-NLS-1$ //$NON-NLS-2$
		if(failureException.hasException()) {
			StringBuilder message = new StringBuilder();
			message.append(failureException.getExceptions().size() + " failed to compile");
			for (ErrorObject errorObj : failureException.getExceptions()) {
				message.append("\n " + errorObj.getObject());
			}
			// Thrown only after every entry was tried; the message starts with the failure count
			// and puts each collected error object on its own line.
			throw new Exception(message.toString());
		}
	}

	public void unInstall(DeploymentResult deploymentResult) throws Exception {
		String userId =  DeploymentUtils.getCurrentUser();
		List<DeploymentIndex> indexList = deploymentResult.getDeploymentIndex();
		Iterator<DeploymentIndex> serverIndexIter = indexList.iterator();
		while (serverIndexIter.hasNext()) {
			// Only entries that are marked missing while delete-on-download is enabled are acted
			// on; all others pass through unchanged.
			DeploymentIndex deploymentIndex = (DeploymentIndex) serverIndexIter.next();
			// delete the precompiled classes if the file does not exist on the server
			if(!deploymentIndex.isFileExists() && DeploymentPreferences.shouldDeleteFilesOnDownLoad()) {
				Log.info(getClass().getName(), "unInstall", "Attempting to Delete the Classes from Client, Reason : File not present on the Server : " + deploymentIndex.getFilePath());//$NON-NLS-1$//$NON-NLS-2$
				// The client path is split into file name and parent directory for
				// deletePrecompiledClasses.
				File clientFile = new File(deploymentIndex.getAbsolutePath(userId));
				DeploymentUtils.deletePrecompiledClasses(clientFile.getName(), clientFile.getParent());
			}
		}
	}

}
