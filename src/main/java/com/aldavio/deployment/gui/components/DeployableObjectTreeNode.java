/*
 * Tree node for one Deployable, whose children are WorkspaceObjectTreeNodes. The constructor keeps
 * the user and a starting workspace-object list, then builds its first children from that list
 * without asking the service. createChildren can fetch fresh objects for the deployable. In USER
 * mode outside import it also merges them with a second list from the service. It then passes the
 * merged nodes through GUIUtil.createRelation. The detail screen depends on whether the first
 * child wraps a folder.
 */
package com.aldavio.deployment.gui.components;

import com.indigo.utils.Log;
import com.indigo.utils.gui.ImageLoader;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.exception.ValidationException;
import com.aldavio.deployment.gui.components.popupproviders.DeployablePopupMenuProvider;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.screen.EmptyScreen;
import com.aldavio.deployment.gui.screen.WorkspaceObjectScreen;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public final class DeployableObjectTreeNode extends DeploymentRepositoryTreeNode 
{
	private static final long serialVersionUID = 1L;
	public static final String ICON_IMAGE = "images/icons/16x16/package.png";

	private String user;
	private List<WorkspaceObject> workspaceObjects = null;
	private Icon icon;

	public DeployableObjectTreeNode(DeploymentGUIMode mode, String user, Deployable deployable, List<WorkspaceObject> workspaceObjects)
			throws IllegalArgumentException, UserReportableException
	{
		this(mode,user,deployable,workspaceObjects,false);
	}

	public DeployableObjectTreeNode(DeploymentGUIMode mode, String user, Deployable deployable, List<WorkspaceObject> workspaceObjects, boolean isImport)
			throws IllegalArgumentException, UserReportableException
	{
		super(mode,deployable,false);
		setLoadIconSupported(true);
		this.user = user;
		this.isImport = isImport;
		// Null becomes an empty list, so the initial build produces no children instead of relying
		// on createNodes returning null.
		if(workspaceObjects == null) {
			workspaceObjects = new ArrayList<WorkspaceObject>();
		}

		this.workspaceObjects = workspaceObjects;
		this.icon = ImageLoader.loadAsIcon(ICON_IMAGE);
		setPopupMenuProvider(new DeployablePopupMenuProvider(this));
		// With fetchFreshData false, createChildren skips the service call and wraps the list
		// stored above.
		refresh(false, false);
	}

	@Override
	protected List<? extends DeploymentRepositoryTreeNode> createChildren(boolean fetchFreshData, boolean load)
			throws UserReportableException 
	{
		List<WorkspaceObjectTreeNode> workspaceObjectNodes = new ArrayList<WorkspaceObjectTreeNode>();

		try {
			ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
			if(fetchFreshData) {
				// A fresh fetch replaces the stored list, so later non-fetching refreshes reuse
				// it, and marks this node loaded.
				workspaceObjects = service.getWorkspaceObjectsPerDeployableRecursively(user, getActualName());
				setLoaded(true);
			}

			List<WorkspaceObjectTreeNode> mergedNodes = createNodes(workspaceObjects);
			
			// Only USER mode outside import merges the stored nodes with those built from the
			// second service call, the one passed a false flag.
			if (mode == DeploymentGUIMode.USER && !isImport) {
				List<WorkspaceObject> localFiles = service.getWorkspaceObjectsPerDeployableRecursively(user, getActualName(),false);
				
				mergedNodes = GUIUtil.compareAndMerge(user, (Deployable)getWrappedObject(), mergedNodes, createNodes(localFiles));
			}
			
			// The merged flat list is handed to createRelation, and its result becomes the
			// children returned to the caller.
			workspaceObjectNodes = GUIUtil.createRelation(mergedNodes);

		} catch (Exception e) {
			throw new UserReportableException(e);
		}
		return workspaceObjectNodes;
	}

	private List<WorkspaceObjectTreeNode> createNodes(List<WorkspaceObject> wsObjList) throws UserReportableException {
		// A null input list yields null rather than an empty list, so compareAndMerge can receive
		// null for the second list.
		if(wsObjList != null){
			List<WorkspaceObjectTreeNode> nodes = new ArrayList<WorkspaceObjectTreeNode>();
			for(WorkspaceObject workspaceObject : wsObjList) {
				nodes.add(new WorkspaceObjectTreeNode(mode, user, (Deployable)getWrappedObject(), workspaceObject, isImport));
			}
			return nodes;
		}
		return null;
	}

	@Override
	public Icon getIcon(boolean sel, boolean expanded,boolean hasFocus) {
		return icon;
	}

	@Override
	public boolean hasScreen() {
		return true;
	}

	@Override
	public TreeAssociatedScreen getAssociatedScreen() {
		// The screen type comes from the first child's folder flag. With no children, or after a
		// logged exception, an EmptyScreen is returned.
		if(getChildCount() > 0){
			WorkspaceObject obj = (WorkspaceObject)(((WorkspaceObjectTreeNode)getChildAt(0)).getWrappedObject());
			try{
				return new WorkspaceObjectScreen(this,obj.isFolder());
			}catch (ValidationException ex){
				Log.info(getClass().getName(), "getAssociatedScreen", ex.getMessage());
			}catch(UserReportableException ex){
				Log.logException(5, ex);
			}
			
		}
		return new EmptyScreen();
				
	}

	@Override
	public DeploymentRepositoryTreeNode registerAsOtherNodesScreen() {
		return null;
	}
	@Override
	public String getActualName() {
		Object object = getWrappedObject();
		// The name comes from the Deployable when one is wrapped; otherwise the superclass
		// supplies it.
		if(object instanceof Deployable)
			return ((Deployable)object).getName();
		else
			return super.getActualName();
	}
	@Override
	public ILazyLoadOperation.LoadLevel getLoadLevel() {
		return ILazyLoadOperation.LoadLevel.LOAD_ALL;
	}
}
