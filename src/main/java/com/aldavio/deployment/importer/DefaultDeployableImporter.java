/*
 * Reads a user's workspace data from a dump unpacked under a root folder, turns it into workspace
 * objects and config values, and writes those into per-user stores. importDump asks
 * ExportImportUtil for the source user's objects of this deployable and maps each one to its file
 * under the root folder. It hands each file to the deployable manager for one or more target users
 * and then asks the manager for one bulk save. The getXxxConfig methods decode fixed files under a
 * user's views folder as Java bean XML, while the updateXxx and getXxxFromDB methods save or load
 * the same kinds of values through the config utility, keyed by the same two names that the file
 * getters use as folder and file names. getWorkspaceObject and getFolderWorkspaceObject rebuild a
 * workspace path from a file's absolute path using the root length captured at construction.
 */
package com.aldavio.deployment.importer;

import com.indigo.neuron.filter.FilterConfig;
import com.indigo.neuron.gui.GuiComponentData;
import com.indigo.neuron.gui.prefs.AlgorithmToolbarConfig;
import com.indigo.utils.Log;
import com.indigo.utils.properties.IConfigUtil;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject.DefaultAttributes;
import com.aldavio.deployment.manager.IDeployableManager;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.service.ExportImportUtil;
import com.aldavio.deployment.service.ServerSideDeploymentManagementService;
import com.aldavio.deployment.utils.DMTConfigUtil;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;

/**
 * Default deployable importer. Each deployable may implement its own, if needed. Or if the default implementation can
 * handle it, this is the one
 */
public class DefaultDeployableImporter implements IDeployableImporter
{

	/**
	 * Folder the dump was unpacked into; importDump builds content paths as this folder, a
	 * separator, the source user and then the zip path.
	 */
	protected String rootFolderPath;

	/**
	 * Used to list workspace objects in the dump, to look up deployables by path and to map
	 * workspace paths to zip paths.
	 */
	protected ExportImportUtil eiUtil;

	/**
	 * Deployable whose objects importDump lists and maps to zip paths.
	 */
	protected Deployable deployable;

	/**
	 * Filled on the first call to getManagementService and reused after that for this instance.
	 */
	protected ServerSideDeploymentManagementService service = null;

	/**
	 * The path builders cut this many characters off a file's absolute path, so that path must
	 * start with rootFolderPath exactly; for example, root "/tmp/x" (length 6) and file
	 * "/tmp/x/alice/data/a" leave "/alice/data/a".
	 */
	protected int rootFolderLength;

	/**
	 * rootFolderPath must be non-null, because its length is read here at once.
	 */
	public DefaultDeployableImporter( String rootFolderPath, Deployable deployable, ExportImportUtil eiUtil )
	{
		this.eiUtil = eiUtil;
		this.rootFolderPath = rootFolderPath;
		rootFolderLength = rootFolderPath.length();
		this.deployable = deployable;
	}

	/**
	 * The proxy's service is cast to the server-side type, and any failure, including a failed
	 * cast, is logged and rethrown as an IOException with the same message; after one success,
	 * later calls return the cached service.
	 */
	protected ServerSideDeploymentManagementService getManagementService() throws IOException
	{
		if( service == null )
		{
			try
			{
				service = ( ServerSideDeploymentManagementService ) DeploymentManagmentServiceProxy.getManagmentService();
			}
			catch( Exception ex )
			{
				Log.error( getClass().getName(), "getManagementService", "Cannot get Management Service ", ex );
				throw new IOException( ex.getMessage() );
			}
		}
		return service;
	}

	/**
	 * Gets blotter name from the path of the layout object, which must consist of exactly four segments
	 * 
	 * @param layoutObject
	 * @return
	 */
	protected String getBlotterName( WorkspaceObject layoutObject ) throws IOException
	{
		// Splitting on "/" gives an empty first element for a leading slash, so
		// "/views/Blotter1/layout" yields "", "views", "Blotter1" and "layout" (four parts), and
		// index 2, "Blotter1", is returned; any other count throws.
		String filePath = layoutObject.getPath();

		String[] pathSplits = filePath.split( "/" );
		if( pathSplits.length != 4 )
		{
			Log.error( getClass().getName(), "getIptsData", "Invalid layout object " + layoutObject );
			throw new IOException( "Invalid layout object " + layoutObject );
		}
		else
		{
			return pathSplits[2];
		}
	}

	/**
	 * appends file name to parent by discarding leading file seprators
	 * 
	 * @param parent
	 * @param childName
	 * @return
	 */
	protected File appendFileName( File parent, String childName )
	{
		// Both slash kinds are turned into the platform separator first, so the single
		// leading-separator check below works for either kind; on Unix "\sub\x.xml" becomes
		// "sub/x.xml" under parent, and only one leading separator is removed.
		childName = childName.replace( "/", File.separator );
		childName = childName.replace( "\\", File.separator );
		if( childName.startsWith( File.separator ) )
		{
			childName = childName.substring( 1 );
		}
		return new File( parent, childName );
	}

	/**
	 * Decodes the first object written in a bean XML file.
	 */
	protected Object decodeXML( File layoutFile ) throws IOException
	{
		Object object = null;
		XMLDecoder decoder = null;
		try
		{
			// This class's loader is passed to XMLDecoder so that bean classes named in the XML
			// resolve through the same loader as this importer; errors sent to the listener are
			// logged at level 5 rather than thrown, so decoding continues past them.
			ClassLoader curr = this.getClass().getClassLoader();
			decoder = new XMLDecoder( IOUtils.readBeanXml( new FileInputStream( layoutFile ) ), null,
					new ExceptionListener()
					{
						@Override
						public void exceptionThrown( Exception e )
						{
							Log.logException( 5, e );
						}
					}, curr );
			object = decoder.readObject();
			decoder.close();
		}
		finally
		{
			// Runs whether or not readObject throws, so the decoder is closed on both paths.
			if( decoder != null )
			{
				decoder.close();
			}
		}

		return object;
	}

	/**
	 * Does a plain-text replacement of every occurrence of oldValue with newValue before decoding,
	 * so a class name in the XML can be rewritten; when the two values are equal, the file is
	 * decoded as is and no temp file is created.
	 */
	protected Object decodeXML( File layoutFile, String oldValue, String newValue ) throws IOException
	{
		Object object = null;
		XMLDecoder decoder = null;
		FileInputStream inputStream = null;
		File tempFile = null;
		if( !oldValue.equals( newValue ) )
		{
			// oldValue is replaced with new value and the xml is saved in
			// tempFile whose reference is passed as
			// input stream to decoder
			BufferedReader bIn = null;
			BufferedOutputStream bOut = null;

			try
			{
				// The rewritten copy sits beside the original, at the original's absolute path
				// plus "temp", so ".../GuiComponentInstancesData2" becomes
				// ".../GuiComponentInstancesData2temp".
				tempFile = new File( layoutFile.getAbsolutePath() + "temp" );
				bIn = new BufferedReader( new InputStreamReader( new FileInputStream( layoutFile ), "UTF-8" ) );
				bOut = new BufferedOutputStream( new FileOutputStream( tempFile ) );
				String fileContent = "";
				String sCurrentLine;

				// The file is read as UTF-8 and each line is rejoined with "\n", so "\r\n" endings
				// become "\n"; the replacement is not XML-aware and also changes matches inside
				// text values.
				while( ( sCurrentLine = bIn.readLine() ) != null )
				{
					fileContent += sCurrentLine + "\n";
				}
				fileContent = fileContent.replace( oldValue, newValue );

				bOut.write( fileContent.getBytes( "UTF-8" ) );
				bOut.flush();
				// The decoding stream is opened on the temp file only after the whole rewritten
				// content has been written and flushed, and the writer is closed in the finally
				// below before decoding starts.
				inputStream = new FileInputStream( tempFile );

			}
			catch( IOException e )
			{
				Log.error( getClass().getName(), "decodeXML", e.getMessage() );
				throw e;
			}
			finally
			{
				try
				{
					if( bIn != null )
					{
						bIn.close();
					}
					if( bOut != null )
					{
						bOut.close();
					}
				}
				catch( IOException e )
				{
					Log.error( getClass().getName(), "decodeXML", e.getMessage() );
				}
			}

		}
		else
		{
			inputStream = new FileInputStream( layoutFile );
		}
		// inputStream points at either the temp copy or the original file, depending on the branch
		// above.
		try
		{
			ClassLoader curr = this.getClass().getClassLoader();
			decoder = new XMLDecoder( IOUtils.readBeanXml( inputStream ), null, new ExceptionListener()
			{
				@Override
				public void exceptionThrown( Exception e )
				{
					Log.logException( 5, e );
				}
			}, curr );
			object = decoder.readObject();
			decoder.close();
		}
		finally
		{
			// The temp copy is deleted after decoding, whether decoding succeeded or threw.
			if( tempFile != null )
			{
				FileUtils.forceDelete( tempFile );
			}
			if( decoder != null )
			{
				decoder.close();
			}
		}

		return object;
	}

	/**
	 * Returns null with a warning when the user has no toolbar file; otherwise the decoded object
	 * is cast, so a file holding another type fails with ClassCastException.
	 */
	public AlgorithmToolbarConfig getToolbarConfig( File userFolder ) throws IOException
	{
		File toolbarConfigFile = getToolbarConfigFile( userFolder );
		if( !toolbarConfigFile.exists() )
		{
			Log.warning( getClass().getName(), "getToolbarConfig", "No toolbar config exists for " + userFolder );
			return null;
		}
		return ( AlgorithmToolbarConfig ) decodeXML( toolbarConfigFile );

	}

	public Map<String, Map<String, GuiComponentData>> getGUIComponentInstanceConfig( File userFolder )
			throws IOException
	{

		File guiCompInstanceFile = getGUICompInstanceFile( userFolder );
		if( !guiCompInstanceFile.exists() )
		{
			Log.warning( getClass().getName(), "getGUIComponentInstanceConfig",
					"No gui comp config exists for " + userFolder );
			return null;
		}
		// A class reference written as pkg.GuiComponentManager$GuiComponentData is rewritten
		// textually to pkg.GuiComponentData before decoding, so it is read as a top-level class
		// name in the same package.
		Object guiCompInstanceObject = decodeXML( guiCompInstanceFile, "GuiComponentManager$GuiComponentData",
				"GuiComponentData" );

		// Unchecked cast: the nested map types are not checked here, so a mismatch shows up only
		// when entries are read.
		return ( Map<String, Map<String, GuiComponentData>> ) guiCompInstanceObject;

	}

	/**
	 * Same pattern as the toolbar: null when the file is missing, otherwise the decoded object
	 * cast to String.
	 */
	public String getSelectedViewInstanceConfig( File userFolder ) throws IOException
	{
		File selectedViewInstanceFile = getSelectedViewInstanceFile( userFolder );
		if( !selectedViewInstanceFile.exists() )
		{
			Log.warning( getClass().getName(), "getSelectedViewInstanceConfig",
					"No Default Selected View config exists for " + userFolder );
			return null;
		}
		return ( String ) decodeXML( selectedViewInstanceFile );
	}

	/**
	 * Null when the file is missing; the decoded map is cast unchecked to Short keys and String
	 * values.
	 */
	public Map<Short, String> getDefaultBlotterNameInstanceConfig( File userFolder ) throws IOException
	{
		File blotterNameInstanceFile = getBlotterNameInstanceFile( userFolder );
		if( !blotterNameInstanceFile.exists() )
		{
			Log.warning( getClass().getName(), "getDefaultBlotterNameInstanceConfig",
					"No Default Blotter Name config exists for " + userFolder );
			return null;
		}
		return ( Map<Short, String> ) decodeXML( blotterNameInstanceFile );
	}

	/**
	 * Decodes an array of raw Maps; returns null when the columns file is missing.
	 */
	public Map[] getColumnsConfig( File userFolder ) throws IOException
	{
		File columnsConfigFile = getColumnsFile( userFolder );
		if( !columnsConfigFile.exists() )
		{
			Log.warning( getClass().getName(), "getToolbarConfig", "No toolbar config exists for " + userFolder );
			return null;
		}
		return ( Map[] ) decodeXML( columnsConfigFile );
	}

	/**
	 * Each of these three builds a workspace object for a fixed file under the user's views
	 * folder, attributing it to the deployable found at "/data/workspace/views" rather than to
	 * this importer's own deployable.
	 */
	public WorkspaceObject getToolbarWorkspaceObject( File userFolder ) throws IOException
	{
		Deployable viewDeployable = eiUtil.getDeployableFromPath( "/data/workspace/views" );
		return getWorkspaceObject( getToolbarConfigFile( userFolder ), viewDeployable );
	}

	public WorkspaceObject getColumnsWorkspaceObject( File userFolder ) throws IOException
	{
		Deployable viewDeployable = eiUtil.getDeployableFromPath( "/data/workspace/views" );
		return getWorkspaceObject( getColumnsFile( userFolder ), viewDeployable );
	}

	public WorkspaceObject getFiltersWorkspaceObject( File userFolder ) throws IOException
	{
		Deployable viewDeployable = eiUtil.getDeployableFromPath( "/data/workspace/views" );
		return getWorkspaceObject( getFiltersFile( userFolder ), viewDeployable );
	}

	/**
	 * Null when the user has no filters file; otherwise the decoded object is cast to
	 * FilterConfig.
	 */
	public FilterConfig getFiltersConfig( File userFolder ) throws IOException
	{
		File filtersFile = getFiltersFile( userFolder );
		if( !filtersFile.exists() )
		{
			Log.warning( getClass().getName(), "getFiltersConfig", "No filters config exists for " + userFolder );
			return null;
		}
		return ( FilterConfig ) decodeXML( filtersFile );
	}

	/**
	 * updates the toolbar configuration
	 * 
	 * @param targetUser
	 * @param algoButtonMap
	 */
	protected void updateToolbarConfig( String targetUser, Map<String, Object> algoButtonMap ) throws IOException
	{
		// The stored config of the target is loaded first and the incoming buttons are merged into
		// its map, so the target's other buttons are kept; for example, a stored {A, B} plus
		// incoming {B', C} gives {A, B', C}. A user with nothing stored starts from a new, empty
		// config.
		AlgorithmToolbarConfig targetToolbarConfig = getToolbarConfigFromDB( targetUser );
		if( targetToolbarConfig == null )
		{
			targetToolbarConfig = new AlgorithmToolbarConfig();
		}
		targetToolbarConfig.getMapAlgorithmButtons().putAll( algoButtonMap );
		try
		{
			// Saved under the same two names getToolbarConfigFromDB loads from; an SQLException
			// becomes an IOException with the same message.
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject( targetUser, "gui.preferences", "toolbar.algorithm", targetToolbarConfig );
		}
		catch( SQLException ex )
		{
			Log.error( getClass().getName(), "updateToolBarConfig", "Could not update toolbar config for " + targetUser,
					ex );
			throw new IOException( ex.getMessage() );
		}

	}

	/**
	 * Unlike the toolbar update, the map is saved as given, with no merge with the stored value
	 * done here.
	 */
	protected void updateGUICompInstanceConfig( String targetUser,
			Map<String, Map<String, GuiComponentData>> guiCompInstanceData ) throws IOException
	{
		try
		{
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject( targetUser, "GuiComponentManager", "GuiComponentInstancesData2",
					guiCompInstanceData );
		}
		catch( SQLException ex )
		{
			Log.error( getClass().getName(), "updateToolBarConfig", "Could not update toolbar config for " + targetUser,
					ex );
			throw new IOException( ex.getMessage() );
		}
	}

	/**
	 * updates Default Blotter Names
	 * 
	 * @param targetUser
	 * @param defaultBlotterNameMap
	 */
	protected void updateDefaultBlotterNameConfig( String targetUser, Map<Short, String> defaultBlotterNameMap )
			throws IOException
	{

		// Saved as given under the names getBlotterNameConfigInstanceFromDB reads; an SQL failure
		// becomes an IOException.
		try
		{
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject( targetUser, "blotter.defaultname", "blottername", defaultBlotterNameMap );
		}
		catch( SQLException ex )
		{
			Log.error( getClass().getName(), "updateDefaultBlotterNameConfig",
					"Could not update Default Blotter Name config for " + targetUser, ex );
			throw new IOException( ex.getMessage() );
		}
	}

	/**
	 * updates permanent Filters configuration
	 * 
	 * @param targetUser
	 * @param targetFilterConfig
	 */
	protected void updatePermanentFilterConfig( String targetUser, FilterConfig targetFilterConfig ) throws IOException
	{
		// Saves the filter config as given, with no merge, under the names
		// getFilterInstanceConfigFromDB reads.
		try
		{
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject( targetUser, "gui.preferences", "filters", targetFilterConfig );
		}
		catch( SQLException ex )
		{
			Log.error( getClass().getName(), "updatePermanentFilterConfig",
					"Could not update Filter Config for " + targetUser, ex );
			throw new IOException( ex.getMessage() );
		}
	}

	/**
	 * Stored under "view"/"selectedView", the same pair getSelectedViewInstanceFile uses as folder
	 * and file name.
	 */
	protected void updateSelectedViewConfig( String destUser, String viewName ) throws IOException
	{
		try
		{
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject( destUser, "view", "selectedView", viewName );
		}
		catch( SQLException ex )
		{
			Log.error( getClass().getName(), "updateSelectedView",
					"Could not update Selected View for " + destUser, ex );
			throw new IOException( ex.getMessage() );
		}
	}

	/**
	 * gets toolbar config from database
	 */
	protected AlgorithmToolbarConfig getToolbarConfigFromDB( String user ) throws IOException
	{
		// A null result from loadObject is passed through, which lets updateToolbarConfig start
		// from a new config.
		AlgorithmToolbarConfig config = null;
		try
		{
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			config = ( AlgorithmToolbarConfig ) configUtil.loadObject( user, "gui.preferences", "toolbar.algorithm" );
			return config;
		}
		catch( SQLException ex )
		{
			Log.error( getClass().getName(), "getToolbarConfigFromDB", "Could not get the tollbar config for " + user,
					ex );
			throw new IOException( ex.getMessage() );
		}
	}

	/**
	 * Unchecked cast of whatever is stored; a null result is returned as null.
	 */
	protected Map<String, Map<String, GuiComponentData>> getGUIConfigInstanceFromDB( String user ) throws IOException
	{
		Map<String, Map<String, GuiComponentData>> config = null;
		try
		{
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			config = ( Map<String, Map<String, GuiComponentData>> ) configUtil.loadObject( user, "GuiComponentManager",
					"GuiComponentInstancesData2" );
			return config;
		}
		catch( SQLException ex )
		{
			Log.error(
					getClass().getName(),
					"getGUIConfigInstanceFromDB",
					"Could not get the gui instance config for " + user, ex );
			throw new IOException( ex.getMessage() );
		}
	}

	/**
	 * gets filter config from database
	 * 
	 * @param user
	 * @return
	 */
	protected FilterConfig getFilterInstanceConfigFromDB( String user ) throws IOException
	{
		// Returns null when nothing is stored; an SQL failure becomes an IOException.
		FilterConfig filterConfig = null;
		try
		{
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			filterConfig = ( FilterConfig ) configUtil.loadObject( user, "gui.preferences", "filters" );

			return filterConfig;
		}
		catch( SQLException ex )
		{
			Log.error( getClass().getName(), "getPermanentFilterInstanceConfigFromDB",
					"Could not get the permanent Filters instance config for " + user, ex );
			throw new IOException( ex.getMessage() );
		}
	}

	/**
	 * gets Selected VIew config from database
	 * 
	 * @param user
	 * @return
	 */
	protected String getSelectedViewConfigInstanceFromDB( String user ) throws IOException
	{
		// Returns the stored view name cast to String, or null when nothing is stored.
		String selectedView = null;
		try
		{
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			selectedView = ( String ) configUtil.loadObject( user, "view", "selectedView" );

			return selectedView;
		}
		catch( SQLException ex )
		{
			Log.error( getClass().getName(), "getSelectedViewConfigInstanceFromDB",
					"Could not get the Selected View config for " + user, ex );
			throw new IOException( ex.getMessage() );
		}
	}

	/**
	 * gets Blotter Name config from the database
	 * 
	 * @param user
	 * @return
	 * @throws IOException
	 */
	protected Map<Short, String> getBlotterNameConfigInstanceFromDB( String user ) throws IOException
	{
		// Unlike the other loaders, a null or empty stored map is replaced with a new empty
		// HashMap, so this method never returns null.
		Map<Short, String> config = null;
		try
		{
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			config = ( Map<Short, String> ) configUtil.loadObject( user, "blotter.defaultname", "blottername" );

		}
		catch( SQLException ex )
		{
			Log.error( getClass().getName(), "getBlotterNameConfigInstanceFromDB",
					"Could not get the Blotter Name instance config for " + user, ex );
			throw new IOException( ex.getMessage() );
		}
		if( MapUtils.isEmpty( config ) )
		{
			return new HashMap<Short, String>();
		}
		else
		{
			return config;
		}
	}

	/**
	 * gets the filters file
	 * 
	 * @param userFolder
	 * @return
	 */
	private File getFiltersFile( File userFolder ) throws IOException
	{
		// The file getters share one layout: userFolder, then the trimmed views deployable path,
		// then two names that match the config-utility keys; filters resolve to
		// <userFolder>/<trimmed views path>/gui.preferences/filters.
		return new File( userFolder, FileSystemUtil.getTrimmedDeployablePath( "/data/workspace/views" )
				+ File.separator + "gui.preferences" + File.separator + "filters" );
	}

	/**
	 * gets the toolbar config file
	 * 
	 * @param userFolder
	 * @return
	 */
	private File getToolbarConfigFile( File userFolder ) throws IOException
	{
		// Resolves to <userFolder>/<trimmed views path>/gui.preferences/toolbar.algorithm.
		return new File( userFolder, FileSystemUtil.getTrimmedDeployablePath( "/data/workspace/views" )
				+ File.separator + "gui.preferences" + File.separator + "toolbar.algorithm" );
	}

	/**
	 * gets GUI Component Instance file
	 * 
	 * @param userFolder
	 * @return
	 */
	protected File getGUICompInstanceFile( File userFolder ) throws IOException
	{
		// Resolves to <userFolder>/<trimmed views
		// path>/GuiComponentManager/GuiComponentInstancesData2.
		return new File( userFolder, FileSystemUtil.getTrimmedDeployablePath( "/data/workspace/views" )
				+ File.separator + "GuiComponentManager" + File.separator + "GuiComponentInstancesData2" );
	}

	/**
	 * Gets Default Selected View file
	 * 
	 * @param userFolder
	 * @return
	 */
	protected File getSelectedViewInstanceFile( File userFolder ) throws IOException
	{
		// Resolves to <userFolder>/<trimmed views path>/view/selectedView.
		return new File( userFolder, FileSystemUtil.getTrimmedDeployablePath( "/data/workspace/views" )
				+ File.separator + "view" + File.separator + "selectedView" );
	}

	/**
	 * gets Default Blotter Name file
	 * 
	 * @param userFolder
	 * @return
	 */
	protected File getBlotterNameInstanceFile( File userFolder ) throws IOException
	{
		// Resolves to <userFolder>/<trimmed views path>/blotter.defaultname/blottername.
		return new File( userFolder, FileSystemUtil.getTrimmedDeployablePath( "/data/workspace/views" )
				+ File.separator + "blotter.defaultname" + File.separator + "blottername" );
	}

	/**
	 * gets the columns file
	 * 
	 * @param userFolder
	 * @return
	 */
	private File getColumnsFile( File userFolder ) throws IOException
	{
		// Resolves to <userFolder>/<trimmed views path>/gui.preferences/columns.
		return new File( userFolder, FileSystemUtil.getTrimmedDeployablePath( "/data/workspace/views" )
				+ File.separator + "gui.preferences" + File.separator + "columns" );
	}

	/**
	 * gets algo file
	 * 
	 * @param userFolder
	 * @param algoName
	 * @param iptsData
	 * @param algoType
	 *            2 for "menu", 1 for "destination", 0 for "toplevel"
	 * @return
	 */
	protected File getAlgoFile( File userFolder, String algoName, int iptsData, int algoType )
	{
		// Builds <userFolder>/<trimmed algorithms path>/<type folder>/<sub
		// folder>/<algoName>.java, where the sub folder comes from
		// ExportImportUtil.getSubFolder(iptsData); algoType 1 and algoName "Twap" give
		// .../destination/<sub folder>/Twap.java.
		String completeAlgoName = algoName + ".java";
		String subFolderName = ExportImportUtil.getSubFolder( iptsData );
		String deployablePath = FileSystemUtil.getTrimmedDeployablePath( "/data/workspace/algorithms" );
		// An algoType other than 0, 1 or 2 leaves this empty, so two separators meet and the type
		// level is missing from the path.
		String algoTypeFolder = "";
		if( algoType == 2 )
		{
			algoTypeFolder = "menu";
		}
		else if( algoType == 1 )
		{
			algoTypeFolder = "destination";
		}
		else if( algoType == 0 )
		{
			algoTypeFolder = "toplevel";
		}
		String relativeAlgoPath = deployablePath + File.separator + algoTypeFolder + File.separator + subFolderName
				+ File.separator + completeAlgoName;
		return new File( userFolder, relativeAlgoPath );
	}

	@Override
	public ResultObject getDependencies( String userName, WorkspaceObject wkspcObject, boolean recursive )
			throws IOException
	{
		return null;
	}

	@Override
	public ResultObject importDump( String fromUserInZip, String[] toUsers, IDeployableManager manager )
			throws IOException
	{
		ResultObject resultObject = new ResultObject();

		// When the dump lists no objects, or null, the whole loop and the bulk save are skipped
		// and an empty result is returned.
		WorkspaceObject[] userWorkspaceObjects = eiUtil.getWorkspaceObjects( fromUserInZip, deployable );
		try
		{
			if( userWorkspaceObjects != null && userWorkspaceObjects.length != 0 )
			{
				List<WorkspaceObject> objs = new ArrayList<WorkspaceObject>();
				objs.addAll( Arrays.asList( userWorkspaceObjects ) );
				if( objs != null )
				{
					userWorkspaceObjects = objs.toArray( new WorkspaceObject[objs.size()] );
				}
				for( WorkspaceObject wkspcObject : userWorkspaceObjects )
				{
					Log.debug( getClass().getName(), "importDump", "Importing " + wkspcObject );
					// Only non-folder objects are passed to the manager; folders are just logged.
					if( !wkspcObject.isFolder() )
					{

						if( !isValidImportObject( wkspcObject ) )
						{
							Log.info(
									getClass().getName(),
									"importDump",
									"skipping import of "
											+ wkspcObject
											+ " . It may be a preference, which will be imported later appropriatley." );
						}
						else
						{
							try
							{
								String wkspcObjectPath = wkspcObject.getPath();
								// The zip path is computed from the object returned by
								// translateSpecialCharPath, while the manager is still given the
								// untranslated wkspcObject.
								WorkspaceObject wkspcObjectTmp = WorkspaceObjectUtil.translateSpecialCharPath(wkspcObject);
								wkspcObjectPath = eiUtil.getZipPathFromWorkspaceObjectPath( wkspcObjectTmp, deployable );

								// No separator is added before the zip path, so root "/tmp/dump",
								// user "alice" and zip path "/views/a.xml" give
								// "/tmp/dump/alice/views/a.xml".
								String contentFilePath = rootFolderPath + File.separator + fromUserInZip
										+ wkspcObjectPath;
								File contentFile = new File( contentFilePath );
								// With target users, each one gets a create from the same content
								// file; with none, the object is created back for the source user.
								if( toUsers != null && toUsers.length != 0 )
								{
									for( String toUser : toUsers )
									{
										Log.debug( getClass().getName(), "importDump", "Importing dump of "
												+ wkspcObject + " to " + toUser );
										manager.create( toUser, wkspcObject, contentFile );
									}
								}

								else
								{
									Log.debug( getClass().getName(), "importDump", "Importing dump of " + wkspcObject
											+ " to userInZip " + fromUserInZip );
									manager.create( fromUserInZip, wkspcObject, contentFile );
								}

							}
							catch( Exception ex )
							{
								// A failure is recorded in the result against this object and the
								// loop goes on to the next object; with several target users, the
								// remaining users for this object are skipped.
								Log.error( getClass().getName(), "importDump", "Error in importing " + wkspcObject
										+ " for user " + fromUserInZip, ex );
								resultObject.addException( wkspcObject, ex );
							}

						}

					}

				}

				// The bulk save runs once after all creates, for the same users that received
				// them, even when some objects failed.
				if( toUsers != null && toUsers.length != 0 )
				{
					manager.bulkSaveOfWorkspaceObjects( toUsers );
				}

				else
				{
					Log.info( getClass().getName(), "importDump", "Started Bulk load of custom Columns from the user"
							+ fromUserInZip );
					manager.bulkSaveOfWorkspaceObjects( fromUserInZip );
				}
			}
		}

		catch( Exception e )
		{
			// Errors outside the per-object handler, such as from the bulk save, end the import as
			// an IOException with the cause attached; the per-object failures collected so far are
			// not returned in that case.
			Log.error( getClass().getName(), "importDump", e.getMessage() );
			throw new IOException( e.getMessage(), e );
		}

		return resultObject;
	}

	/**
	 * returns false if the workspace object should not be imported. default implementation returns true
	 * 
	 * @param wkspcObject
	 * @return
	 */
	public boolean isValidImportObject( WorkspaceObject wkspcObject )
	{
		// Hook for subclasses: importDump logs and skips any object for which this returns false.
		return true;
	}

	@Override
	public WorkspaceObject getWorkspaceObject( File file, Deployable deployable ) throws IOException
	{
		// Directories are rejected here; getFolderWorkspaceObject handles them.
		if( file.isDirectory() )
		{
			Log.error( getClass().getName(), "getWorkspaceObject",
					"Invalid argument. getWorkspaceObject method cannot be calles with a directory argument " + file );
			throw new IOException(
					"Invalid argument. getWorkspaceObject method cannot be calles with a directory argument " + file );
		}

		String fullPath = file.getAbsolutePath();
		// Removes the root prefix and makes the separators "/", leaving a path that starts with
		// "/" and then the user folder.
		String relativePath = fullPath.substring( rootFolderLength, fullPath.length() );
		relativePath = relativePath.replace( "/", "/" );
		relativePath = relativePath.replace( "\\", "/" );

		String deployableName = deployable.getName();
		// The name is encoded here because the whole path is decoded below, which restores it
		// along with the rest.
		deployableName = SpecialCharHandlerUtil.encodeSpecialChars( deployableName );
		// This can be different from one deployable to another
		String deployablePath = deployable.getPath();
		deployablePath = deployablePath.replace( "/", "/" );
		deployablePath = deployablePath.replace( "\\", "/" );

		// One leading and one trailing slash are removed so that the length matches the prefix
		// that is cut below.
		if( deployablePath.startsWith( "/" ) )
		{
			deployablePath = deployablePath.substring( 1 );
		}
		if( deployablePath.endsWith( "/" ) )
		{
			deployablePath = deployablePath.substring( 0, deployablePath.length() - 1 );
		}
		// this relative path now contains the exact object name
		String workspaceObjectPath = relativePath.substring( 1 );
		// Root "/dump", file "/dump/alice/data/workspace/views/gui.preferences/filters",
		// deployable path "/data/workspace/views/" and name "Views" step through "alice/data/...",
		// "/data/...", then "data/workspace/views/gui.preferences/filters"; cutting 20 characters
		// gives "/gui.preferences/filters", and the result is "/Views/gui.preferences/filters".
		workspaceObjectPath = workspaceObjectPath.substring( workspaceObjectPath.indexOf( "/" ) ); // skipping the
																									// username
		workspaceObjectPath = workspaceObjectPath.substring( 1 ); // skipping the '/' after the username
		// The cut is by length alone; nothing checks that the remainder really starts with the
		// deployable path.
		workspaceObjectPath = workspaceObjectPath.substring( deployablePath.length() );
		workspaceObjectPath = "/" + deployableName + workspaceObjectPath;

		String path = SpecialCharHandlerUtil.decodeSpecialChars( workspaceObjectPath );
		WorkspaceObject object = new WorkspaceObject( path );
		object.addAttribute( DefaultAttributes.IS_FOLDER, false );
		// The name is the last segment of the decoded path, with decodeSlashChars applied as well.
		String name = new File( path ).getName();
		name = SpecialCharHandlerUtil.decodeSlashChars( name );
		object.addAttribute( DefaultAttributes.NAME, name );

		String persistenceType = deployable.getPersistenceType();
		// Size and modification time are added only for "FileSystem" persistence; the time uses
		// yyyy-MM-dd HH:mm:ss in the JVM default time zone.
		if( persistenceType.equals( "FileSystem" ) )
		{
			object.addAttribute( DefaultAttributes.FILE_SIZE, file.length() );
			object.addAttribute( DefaultAttributes.LAST_MODIFIED_TIME, new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" )
					.format( new Date( file.lastModified() ) ) );
		}

		return object;
	}

	@Override
	public WorkspaceObject getFolderWorkspaceObject( File file, Deployable deployable ) throws IOException
	{
		// Rejects plain files; the rest repeats getWorkspaceObject's path derivation, so
		// "/dump/alice/data/workspace/views/gui.preferences" gives "/Views/gui.preferences".
		if( !file.isDirectory() )
		{
			Log.error( getClass().getName(), "getFolderWorkspaceObject",
					"Invalid argument. getFolderWorkspaceObject method cannot be calles with a file argument " + file );
			throw new IOException(
					"Invalid argument. getFolderWorkspaceObject method cannot be calles with a file argument " + file );
		}

		String fullPath = file.getAbsolutePath();
		String relativePath = fullPath.substring( rootFolderLength, fullPath.length() );
		relativePath = relativePath.replace( "/", "/" );
		relativePath = relativePath.replace( "\\", "/" );

		// Unlike getWorkspaceObject, the name is not encoded first, decodeSlashChars is not
		// applied to the name, and no size or time is added.
		String deployableName = deployable.getName();
		// This can be different from one deployable to another
		String deployablePath = deployable.getPath();
		deployablePath = deployablePath.replace( "/", "/" );
		deployablePath = deployablePath.replace( "\\", "/" );
		if( deployablePath.startsWith( "/" ) )
		{
			deployablePath = deployablePath.substring( 1 );
		}
		if( deployablePath.endsWith( "/" ) )
		{
			deployablePath = deployablePath.substring( 0, deployablePath.length() - 1 );
		}
		// this relative path now contains the exact object name
		String workspaceObjectPath = relativePath.substring( 1 );
		workspaceObjectPath = workspaceObjectPath.substring( workspaceObjectPath.indexOf( "/" ) ); // skipping the
																									// username
		workspaceObjectPath = workspaceObjectPath.substring( 1 ); // skipping the '/' after the username
		workspaceObjectPath = workspaceObjectPath.substring( deployablePath.length() );
		workspaceObjectPath = "/" + deployableName + workspaceObjectPath;

		String path = SpecialCharHandlerUtil.decodeSpecialChars( workspaceObjectPath );
		WorkspaceObject object = new WorkspaceObject( path );
		object.addAttribute( DefaultAttributes.IS_FOLDER, true );
		object.addAttribute( DefaultAttributes.NAME, new File( path ).getName() );
		return object;
	}

	@Override
	public boolean addFilesToBeZipped( List<WorkspaceObject> workspaceObjects, Set<File> filesToBeZipped,
			File localUnzippedFolder, String userName )
	{
		// empty method-just returning false
		return false;
	}

	@Override
	public List<File> getDependentFiles( String userName, WorkspaceObject wkspcObject ) throws IOException
	{
		return null;
	}

}
