package com.aldavio.deployment.utils;

import com.indigo.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The open stream and parentPathLength are instance state shared between calls, so one instance
 * serves one archive operation at a time.
 */
public class Zipper {


	protected File zipFile = null;
	protected ZipOutputStream zippedOut = null;
	protected FilenameFilter filter = null;
	protected Set<String> zipEntryNames = null;

	/**
	 * Constructor which basically takes the File object for the archive file to
	 * be created
	 * 
	 */
	public Zipper(File archiveFile) {
		try {
			// If canonicalisation fails, zipFile stays null.
			this.zipFile = archiveFile.getCanonicalFile();
		} catch (java.io.IOException ioex) {
			ioex.printStackTrace();
		}
	}

	/**
	 * Constructor which basically takes the File object for the archive file to
	 * be created
	 * 
	 */
	public Zipper(File archiveFile, FilenameFilter filter) {
		this(archiveFile);
		this.filter = filter;
	}

	/**
	 * Creates a zip file from the folder (parent folder) specified by the
	 * rootFolder parameter and stores at the location of the objects zipFile
	 * member. Ensures that all the sub directories & files under the given
	 * folder are included in the zip file.
	 * 
	 */
	public void makeZip(File rootFolder, int level) throws IOException {
		// Entry names are relative to the parent of rootFolder, so the root folder's own name is
		// the first path segment. Example: "/data/export/users" gives prefix "/data/export/" (13
		// chars) and entries like "users/a.txt".
		File folderToArchive = rootFolder.getCanonicalFile();

		String parentPath = folderToArchive.getParentFile().getCanonicalPath();
		// The separator is appended only when missing, e.g. not for a filesystem root.
		if (parentPath != null && !parentPath.endsWith(File.separator)) {
			parentPath += File.separator;
		}

		this.parentPathLength = (parentPath == null ? 0 : parentPath.length());

		try {
			this.zippedOut = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(this.zipFile),
					8192));
			// The level follows Deflater, 0 to 9. Other values throw IllegalArgumentException.
			this.zippedOut.setLevel(level);
			addToZippedStream(folderToArchive);
		} finally {
			try {
				if (this.zippedOut != null) {
					this.zippedOut.close();
				}
			} catch (Exception ex) {
				// ignore any exception
			} finally {
				// Resetting to null means a later addZipEntryToZippedStream opens a new stream,
				// which rewrites zipFile from the start.
				this.zippedOut = null;
			}
		}
	}
	
	/**
	 * Creates a zip file from the folder (parent folder) specified by the
	 * rootFolder parameter and stores at the location of the objects zipFile
	 * member. The  given set contains files/folders. 
	 * Ensures that all the sub directories & files are 
	 * included in the zip file.
	 * 
	 */
	public void makeZip(File rootFolder, Set<File> subFiles, int level) throws IOException {
		// With nothing to add, no archive file is created.
		if (subFiles == null || subFiles.size() == 0) {
			return;
		}
		
		try {
			// Unlike the other makeZip, entries here are relative to rootFolder itself. Example:
			// "/data/export/users/a.txt" becomes "users/a.txt".
			File parentFolder = rootFolder.getCanonicalFile();
			String parentPath = parentFolder.getCanonicalPath();

			if (parentPath != null && !parentPath.endsWith(File.separator)) {
				parentPath += File.separator;
			}
			this.parentPathLength = (parentPath == null ? 0 : parentPath.length());

			for(File file : subFiles) {
				try {
					if (file.exists()) {
						// The stream is opened lazily, so if none of the files exist, no archive
						// is written.
						if (this.zippedOut == null){
							this.zippedOut = new ZipOutputStream(new BufferedOutputStream(
									new FileOutputStream(this.zipFile),
									8192));
							this.zippedOut.setLevel(level);
						}
						addToZippedStream(file);
					}
				} catch (IOException ex) {
					// The first failure is rethrown. The finally block still closes whatever has
					// been written.
					Log.error(getClass().getName(), "makeZip", "Error in zipping file " + file, ex);
					throw ex;
				}
			}
		} finally {
			try {
				if (this.zippedOut != null) {
					this.zippedOut.close();
				}
			} catch (Exception ex) {
				// ignore any exception
			} finally {
				this.zippedOut = null;
			}
		}
	}

	/**
	 * Adds the file/folder indicated by the 'src' parameter to the already
	 * opened zipped stream represented by the 'zippedOut' member. If the argument
	 * 'src' is a folder, it will be traversed recursively adding all the sub
	 * directories and files recursively.
	 * 
	 */
	protected void addToZippedStream(File src) throws IOException {

		if (src == null) {
			return;
		}

		// A file becomes one entry, a directory is recursed into, and anything else (e.g. missing)
		// is skipped.
		if (src.isFile()) {

			try (BufferedInputStream zin = new BufferedInputStream(
					new FileInputStream(src), 8192)) {

				String entryName = getZipEntryName(src);

				this.zippedOut.putNextEntry(new ZipEntry(entryName));

				IOUtils.transferData(zin, this.zippedOut);

				this.zippedOut.closeEntry();

				zin.close();

			}
			return;
		}

		if (src.isDirectory()) {
			String[] subFileList = src.list(this.filter);
			// File.list returns null on an I/O error, and the folder is then skipped silently.
			if (subFileList != null) {
				int subFileCount = subFileList.length;
				if (subFileCount == 0) {
					// A trailing "/" marks a directory entry, so empty folders survive extraction.
					String entryName = getZipEntryName(src) + "/";

					this.zippedOut.putNextEntry(new ZipEntry(entryName));
				} else {
					for (int i = 0; i < subFileCount; i++) {
						File childFile = new File(src, subFileList[i]);
						addToZippedStream(childFile);
					}
				}
			}
		}
	}

	/**
	 * The stream is left open across calls, and the caller must call close(). Adding the same name
	 * twice makes putNextEntry throw ZipException, which callers can avoid via isEntryAdded.
	 */
	public void addZipEntryToZippedStream(String entryName, InputStream inputStream) throws IOException {

		if (this.zippedOut == null) {
			this.zippedOut = new ZipOutputStream(new BufferedOutputStream(
					  new FileOutputStream(this.zipFile),
					  8192));
			this.zippedOut.setLevel(9);
        }
		// The set is kept while it has names and rebuilt only when null or empty.
		if (zipEntryNames == null || zipEntryNames.size() == 0) {
			zipEntryNames = new HashSet<String>();
		}
		// The encoded name is what gets recorded, so isEntryAdded must be asked with the encoded
		// form.
		entryName = SpecialCharHandlerUtil.encodeSpecialChars(entryName);
		this.zippedOut.putNextEntry(new ZipEntry(entryName));

		IOUtils.transferData(inputStream, this.zippedOut);

		zipEntryNames.add(entryName);
		this.zippedOut.closeEntry();
	}
	public boolean isEntryAdded(String entryName){
		return zipEntryNames == null ? false : zipEntryNames.contains(entryName);
	}
	/**
	 * Extracts the contents of the archive represented by the zipfile associate
	 * with this object taking the extraction root at the location specified by
	 * the argument extractionRootFolder
	 * 
	 */
	public void extractZip(File extractionRootFolder) throws IOException {
		extractZip(extractionRootFolder, null);
	}

	/**
	 * Extracts the contents of the archive represented by the zipfile associate
	 * with this object taking the extraction root at the location specified by
	 * the argument extractionRootFolder
	 * 
	 */
	public void extractZip(File extractionRootFolder, List<String> users) throws IOException {
		// mkdir creates only the last folder level.
		extractionRootFolder.mkdir();

		ZipInputStream zin = null;
		BufferedOutputStream fout = null;
		try {

			zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(this.zipFile)));

			ZipEntry entry = zin.getNextEntry();

			while (entry != null) {
				String fileName = entry.getName();
				try {
					if (null != users ) {
						if (!isValidUser(fileName, users)) {
							// The continue still passes through the finally block, which advances
							// to the next entry.
							continue;
						}
					}
					if (!entry.isDirectory()) {
						// Names that resolve outside the extraction folder throw here. The catch
						// below logs the entry and moves on.
						File entryFile = resolveEntryFile(extractionRootFolder, fileName);

						int indexOfLastSlash = fileName.lastIndexOf('/');
						if (indexOfLastSlash != -1) {
							String entryFolderName = fileName.substring(0,
									indexOfLastSlash);
							File entryDir = new File(extractionRootFolder,
									entryFolderName);
							entryDir.mkdirs();
						}

						entryFile.getParentFile().mkdirs();

						Log.debug(getClass().getName(), "extractZip", "Extracting file " + entryFile);

						entryFile.createNewFile();

						// Makes an existing read-only file writable before it is overwritten.
						if (!entryFile.canWrite()) {
							entryFile.setWritable(true);
						}

						fout = new BufferedOutputStream(new FileOutputStream(
								entryFile), 8192);

						IOUtils.transferData(zin, fout);

					} else {
						File entryDir = resolveEntryFile(extractionRootFolder, fileName);
						entryDir.mkdirs();
					}
				} catch (IOException ioex) {
					Log.error(getClass().getName(), "extractZip", "Error in unzipping entry " + fileName, ioex);
				} finally {
					try {
						if (fout != null) {
							fout.close();
							fout = null;
						}
					} catch (Exception ex) {
						// ignore any exception
					}

					try {
						zin.closeEntry();
					} catch (Exception ex) {
						// ignore any exception
					}
					// An error reading the next entry goes to the outer catch, which logs and
					// rethrows.
					entry = zin.getNextEntry();
				}
			}
		} catch (IOException ex) {
			Log.error(getClass().getName(), "extractZip", "Error in extracting zip ", ex);
			throw ex;
		} finally {
			try {
				if (zin != null) {
					zin.close();
				}
				zin = null;
			} catch (Exception ex) {
				// ignore any exception
			}
		}
	}

	/**
	 * Both paths are canonicalised, so ".." segments and links are resolved before comparing. The
	 * separator suffix keeps "/root2/x" from matching root "/root".
	 */
	private static File resolveEntryFile(File rootFolder, String entryName) throws IOException {
		File entryFile = new File(rootFolder, entryName);
		String rootPath = rootFolder.getCanonicalPath();
		String entryPath = entryFile.getCanonicalPath();
		String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
		if (!entryPath.equals(rootPath) && !entryPath.startsWith(rootPrefix)) {
			throw new IOException("Zip entry is outside of the extraction folder: " + entryName);
		}
		return entryFile;
	}

	/**
	 * "deploymentMarkFile" at the archive root is always accepted. Other entries need their first
	 * path segment in users, e.g. "u1/config.xml" needs "u1", so other root-level files are
	 * skipped.
	 */
	private boolean isValidUser(String fileName, List<String> users) {
		if (null == fileName) {
			return false;
		} else if ("deploymentMarkFile".equals(fileName)) {
			return true;
		}
		int indexOfFirstSlash = fileName.indexOf('/');
		if (-1 != indexOfFirstSlash) {
			String user = fileName.substring(0, indexOfFirstSlash);
			return users.contains(user);
		}
		return false;
	}

	/**
	 * Only entries whose full names are in the set are extracted. Here any IOException, including
	 * one from resolveEntryFile, aborts the whole extraction.
	 */
	public void extractSelectiveZip(File extractionRootFolder,Set<String> filenames) throws IOException {

		// With an empty or null set, not even the folder is created.
		if(filenames == null || filenames.isEmpty())
			return;
		
		extractionRootFolder.mkdir();

		ZipInputStream zin = null;
		BufferedOutputStream fout = null;

		try {

			zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(this.zipFile)));

			ZipEntry entry = zin.getNextEntry();

			while (entry != null)
			{
				String entryFileName = entry.getName();
				if(!filenames.contains(entryFileName))
				{
					zin.closeEntry();
					entry = zin.getNextEntry();
					continue;
					
				}
				
				if (entry.isDirectory()) 
				{
					File entryDir = resolveEntryFile(extractionRootFolder, entryFileName);
					entryDir.mkdirs();
					zin.closeEntry();
					entry = zin.getNextEntry();
					continue;
				}
				
				File entryFile = resolveEntryFile(extractionRootFolder, entryFileName);

				int indexOfLastSlash = entryFileName.lastIndexOf('/');
				if (indexOfLastSlash != -1) {
					String entryFolderName = entryFileName.substring(0,indexOfLastSlash);
					File entryDir = new File(extractionRootFolder,entryFolderName);
					entryDir.mkdirs();
				}

				entryFile.getParentFile().mkdirs();
				entryFile.createNewFile();
				if (!entryFile.canWrite()) {
					entryFile.setWritable(true);
				}
				
				fout = new BufferedOutputStream(new FileOutputStream(entryFile), 8192);

				IOUtils.transferData(zin, fout);

				try {
					fout.close();
					fout = null;
				} catch (Exception ex) {
					// ignore any exception
				} 
				zin.closeEntry();
				entry = zin.getNextEntry();
			}
		} finally {

			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception ex) {
				// ignore any exception
			}
			try {
				if (zin != null) {
					zin.close();
				}
				zin = null;
			} catch (Exception ex) {
				// ignore any exception
			}
		}
		
	}

	/**
	 * Set by makeZip and used by getZipEntryName to strip the common prefix from canonical paths.
	 */
	private int parentPathLength = 0;

	private String getZipEntryName(File file2zip) throws IOException {
		String path = file2zip.getCanonicalPath();
		String name = path.substring(this.parentPathLength);
		// Zip entry names use "/" as separator, whatever the platform.
		return name.replace('\\', '/');
	}
	public static void main(String[] args)throws IOException{
		try{
			Zipper zipper=new Zipper(new File("C:\\Users\\jdoe\\Desktop\\10_users.zip"));
			File rootFolder=new File("C:\\Users\\jdoe\\Desktop\\TestImportFolder\\temp"+System.currentTimeMillis());
			zipper.extractZip(rootFolder,null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Needed after addZipEntryToZippedStream, since that method never closes the stream.
	 */
	public void close(){
		if(zippedOut != null){
			try{
				zippedOut.close();
				zippedOut = null; 
			}catch(Exception ex){
				ex.printStackTrace();
			Log.info(getClass().getName(), "close", "Closing the zippedOut");
			}
			
		}
	}
	 @Override
	public String toString(){
		return zipFile.getAbsolutePath();
	 }
	
}
