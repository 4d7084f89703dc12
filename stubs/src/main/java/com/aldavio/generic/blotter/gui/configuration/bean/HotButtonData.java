/* Stand-in for the trading platform's com.aldavio.generic.blotter.gui.configuration.bean.HotButtonData: only the members the Deployment Manager calls. */
package com.aldavio.generic.blotter.gui.configuration.bean;

/**
 * A hot button of a sidebar group: launches an application with a saved launch data set
 * (JavaBean, stored with XMLEncoder inside SideBarData).
 */
public class HotButtonData extends AbstractActionBean
{
    private static final long serialVersionUID = 1L;

    private String appId;

    private String appLaunchDataName;

    public HotButtonData()
    {
    }

    /** Id of the application the button launches. */
    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    /** Name of the launch data the application is started with. */
    public String getAppLaunchDataName()
    {
        return appLaunchDataName;
    }

    public void setAppLaunchDataName(String appLaunchDataName)
    {
        this.appLaunchDataName = appLaunchDataName;
    }
}
