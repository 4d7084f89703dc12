package com.aldavio.deployment.gui.util;

import com.indigo.neuron.gui.components.NumberSpinner;
import com.indigo.neuron.gui.components.NumberSpinnerEditor;
import com.indigo.utils.Log;
import com.indigo.utils.Required;
import com.indigo.utils.StringUtils;
import com.indigo.utils.gui.ButtonIconLoader;
import com.indigo.utils.gui.ButtonUtil;
import com.indigo.utils.gui.ColoredButton;
import com.indigo.utils.gui.ImageLoader;
import com.indigo.utils.gui.LayoutUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * Initialization settings for Swing components are specified by resource bundles
 * and this class provides methods to read them.  Includes getting new instances of Swing components which the caller can then
 * add to their specific GUI components.  This class handles automatically the configuration of such components based
 * upon entries in the resource bundle. 
 */
public final class ComponentSettings
{
	/**
	 * Set once in the constructor; stays null if the bundle could not be loaded, and the failure
	 * is only logged.
	 */
	private ResourceBundleAccess bundleAcess;
	
	// Value used where string is required, however not configured.
	public static final String        DEFAULT_STRING          = "???";
	
	public static final String    DEFAULT_NAME            = "???";
	public static final int       DEFAULT_MNEMONIC_INDEX  = -1;
	private static final String   DEFAULT_DELIMITER       = ",";

	public static final String    DISPLAY_OPTION_VISIBLE          = "0";
    public static final String    DISPLAY_OPTION_ALWAYS_DISABLED  = "1";
    public static final String    DISPLAY_OPTION_ALWAYS_HIDDEN    = "2";  
    
	// Types of display options
	public static class DisplayOption
	{    
        /** Component is enabled/disable by some other component. */
        public static final String MUTABLE = "M";
        
        /** Component is disabled. */
        public static final String ALWAYS_DISABLED = "D";
        
        /** Component is hidden. */
        public static final String ALWAYS_HIDDEN = "H"; 		
	}
    
    /**
     * Simple class to contain a Component and a display option.
     */
    private class ComponentDisplayOption
    {
        /** The Component on the GUI */
        private Component component;
        
        /** The display option for the associated Component */
        private String displayOption;
        
        /**
         * Default constructor requires both a Component and a display option.
         * 
         * @param component the component on the GUI
         * @param displayOption the display option for the associated component
         */
        public ComponentDisplayOption(Component component, String displayOption)
        {
            this.component = component;
            this.displayOption = displayOption;
        }
        
        public Component getComponent()
        {
            return component;
        }
        
        public void setComponent(Component component)
        {
            this.component = component;
        }
        
        public String getDisplayOption()
        {
            return displayOption;
        }
        
        public void setDisplayOption(String displayOption)
        {
            this.displayOption = displayOption;
        }
    }
	
	/** Parameters for setText method. */
	private static final Class[]  SET_TEXT_PARAMS         = new Class[] {String.class};
	
	private static final String   SUBKEY_ACCELERATOR      = "accelerator";
	private static final String   SUBKEY_ARRAY            = "array";
    private static final String   SUBKEY_BORDER           = "border";
	private static final String   SUBKEY_ICON             = "icon";
	private static final String   SUBKEY_MESSAGE          = "message";	
	private static final String   SUBKEY_MNEMONIC         = "mnemonic";
	private static final String   SUBKEY_MNEMONIC_INDEX   = "mnemonic_index";
	private static final String   SUBKEY_NAME             = "name";
	private static final String   SUBKEY_TITLE            = "title";	
	private static final String   SUBKEY_TOOLTIP          = "tooltip";
    
    /**
     * Shared by every instance. Keys are parentKey + full component key + ".display", so two
     * instances with the same parent key and component key share one entry, and the later
     * registration replaces the earlier one.
     */
    private static final Map<String, ComponentDisplayOption> idToComponentDisplayOptionMap = 
        new HashMap<String, ComponentDisplayOption>();
    
	//-------------------------------------------------------
	
	private String  parentKey = null;
	
    private ComponentSettings(String ancestorKey, String resourceBundleName)
    {
    	// A failure to load the bundle is logged here and construction continues.
    	try
    	{
    		bundleAcess = ResourceBundleAccess.getInstance(resourceBundleName);
    	}
	    catch (Throwable t)
	    {
	        Log.error(ComponentSettings.class.getName(), "constructor ComponentSettings(String, String)", t);
	    }
	    this.parentKey = ancestorKey;
	    // Ensures exactly one dot between the parent key and later keys: "orders" becomes
	    // "orders.", "orders." is kept, and "" stays empty so keys get no leading dot. ancestorKey
	    // must not be null.
	    if (ancestorKey.length() > 0 && !ancestorKey.endsWith("."))
	    {
	        this.parentKey = this.parentKey + ".";
		}
    }
    
    /**
     * Returns a new instance of the ComponentSettings using the specified key.  This key
     * will be used for all subsequent calls to get information from the resource bundle.
     * All keys specified in following methods will be appended to this key to form the
     * full key in the resource bundle.
     * 
     * @param key used to access the resource bundle information
     * @return a new ComponentSettings
     */
    public static ComponentSettings getInstance(String key)
    {
        return new ComponentSettings(key, null);
    }
	
    /**
     * Returns a new instance of the ComponentSettings using the specified key and
     * resource bundle name.  This key will be used for all subsequent calls to get
     * information from the resource bundle.  All keys specified in following methods
     * will be appended to this key to form the full key in the resource bundle.
     * 
     * @param key identifies the resources of the child centric to the get methods
     * @param resourceBundleName identifies the bundle containing the resource bundle
     * @return a new ComponentSettings
     */
    public static ComponentSettings getInstance(String key, String resourceBundleName)
    {
        return new ComponentSettings(key, resourceBundleName);
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private String getString(String key, String defaultString)
    {
        return getString(key, defaultString, Required.WARNING);
    }
    
    private String getString(String key, String defaultString, Required logLevel)
	{
		return bundleAcess.getString(parentKey + key, defaultString, logLevel);
	}
    
    private Number getNumber(String key)
    {
        // Missing keys are silent here. A non-numeric value yields its first character's code ("S"
        // gives 83).
        return bundleAcess.getNumber(parentKey + key, null, Required.IGNORE);
    }
	
	private int getInt(String key)
	{
		return bundleAcess.getInt(parentKey + key);
	}
	
	private int getInt(String key, int defaultInt)
	{
        final Number NUMBER = bundleAcess.getNumber(parentKey + key, new Integer(defaultInt));
        return NUMBER.intValue();
	}
    
    private String getMessage(String key, Object args[], String pattern)
    {
        return bundleAcess.getMessage(parentKey + key, args, pattern);
    }
    
    /**
     * The full parent key to be used for all subsequent gets.
     * 
     * @return the parentKey
     */
    public String getParentKey()
    {
        return parentKey;
    }
	
   /**
	 * Return a message using a missing key as the default.
	 */
	public String getMessage(String key)
	{       
		return getMessage(key, null);
	}
	
	/**
	 * Return a message, using missing key as default
	 * with arguments.
	 */
	public String getMessage(String key, Object[] args)
	{
        return getMessage(key, args, false);
	}
	
	/**
	 * Return a message with the given key and arguments. If a message cannot be found based 
     * on the given key, and allowNull is true, a null value will be returned.
     * If allowNull is false, the given key will be returned as the message.
	 */
	public String getMessage(String key, Object[] args, boolean allowNull)
	{
       
		//-------------------------------------------
		//  GET THE MESSAGE, WITH ALL CONFIGURATION.
		//-------------------------------------------
		final String FULL_KEY    = key + "." + SUBKEY_MESSAGE;
		// A null pattern means a missing key yields null. Supplying args with a missing key makes
		// formatting fail, which is logged, and null results.
		final String FULL_RESULT = getMessage(FULL_KEY, args, null);
		
		// Handle returning default if requested by caller.
		if (FULL_RESULT == null && allowNull == false)
		{
			// Returns the short key, not FULL_KEY: "save" rather than "save.message".
			return key;
		}
		return FULL_RESULT;
	}
	
	//-------------------------------------------------------
	
	/**
	 * Return a title using a missing key as the default.
	 */
	public String getTitle(String key)
	{       
		return getTitle(key, null, key);
	}
	
	/**
	 * Return a title and use missing key if none can be found, with arguments.
	 */
	public String getTitle(String key, Object[] args)
	{
		return getTitle(key, args, key);
	}
	
	/**
	 * Return a title with the given key and arguments.
	 */
	public String getTitle(String key, Object[] args, String missingKeyDefault)
	{																		 
		//-------------------------------------------
		//  GET THE MESSAGE, WITH ALL CONFIGURATION.
		//-------------------------------------------
		final String FULL_KEY    = key + "." + SUBKEY_TITLE;
		// The default doubles as the pattern, so a missing title is still formatted with args.
		final String FULL_RESULT = getMessage(FULL_KEY, args, missingKeyDefault);
		
		// Handle returning default if requested by caller.
		if (FULL_RESULT == null)
		{
			return missingKeyDefault;
		}
		return FULL_RESULT;
	}
    
	public String getName(String key, String defaultName)
	{
		final String FULL_KEY    = key + "." + SUBKEY_NAME;
		return getString(FULL_KEY, defaultName);
	}
    
	public String getName(String key)
	{
        return getName(key, DEFAULT_NAME);
	}
	
	public String getToolTip(String key)
	{
		final String FULL_KEY = key + "." + SUBKEY_TOOLTIP;
        return getString(FULL_KEY, null, Required.IGNORE);
	}
    
	public String getIconName(String key)
	{
		final String FULL_KEY = key + "." + SUBKEY_ICON;
        return getString(FULL_KEY, null, Required.IGNORE);
	}
	
	public String getMnemonic(String key)
	{
		final String FULL_KEY = key + "." + SUBKEY_MNEMONIC;
        return getString(FULL_KEY, null, Required.IGNORE);
    }
    
    public Integer getMnemonicAsInteger(String key)
    {
        final String FULL_KEY = key + "." + SUBKEY_MNEMONIC;
        final Number MNEMONIC = getNumber(FULL_KEY);
        if (MNEMONIC == null)
        {
            return null;
        }
        return new Integer(MNEMONIC.intValue());
    }
	
	public int getMnemonicCode(String key)
	{
		final String FULL_KEY = key + "." + SUBKEY_MNEMONIC;
		// A missing key yields Integer.MIN_VALUE from the bundle accessor.
		return getInt(FULL_KEY);
    }
    
	public int getMnemonicIndex(String key)
	{
		final String FULL_KEY = key + "." + SUBKEY_MNEMONIC_INDEX;
		return getInt(FULL_KEY, DEFAULT_MNEMONIC_INDEX);
	}
	
	public String getAccelerator(String key)
	{
		final String FULL_KEY = key + "." + SUBKEY_ACCELERATOR;
        return getString(FULL_KEY, null, Required.IGNORE);
    }
    
    public void setBorder(String key, JComponent comp)
    {
        final String BORDER_KEY = key + "." + SUBKEY_BORDER;
        // Reads "<key>.border.title" and falls back to the text "<key>.border".
        final String TITLE = getTitle(BORDER_KEY);
        LayoutUtilities.addTitledBorder(comp, TITLE);
    }
	
	//-------------------------------------------------------
    
    public String[] getArray(String key)
	{
        return getArray(key, DEFAULT_DELIMITER);
    }
    
    public String[] getArray(String key, String delim)
    {
        final String FULL_KEY = key + "." + SUBKEY_ARRAY;
        // A missing key yields "" and therefore an empty array, but a warning is still logged.
        final String STR = getString(FULL_KEY, "");

        List<String> valueList = new ArrayList<String>();
        try
        {
            // Empty tokens are dropped and tokens are not trimmed: "a,,b" gives [a, b], while "a,
            // b" gives [a, " b"].
            StringTokenizer st = new StringTokenizer(STR, delim);
            while (st.hasMoreTokens())
            {
                valueList.add(st.nextToken());
            }
        }
        catch(Throwable t)
        {
            Log.warning(getClass().getName(), "getArray", t);
        }
        return valueList.toArray(new String[0]);
	}
    
    //----------------- COMPONENTS ------------------------
    
	public JLabel createLabel(String key)
	{
		JLabel newLabel = new JLabel();
		key = "label." + key;
		newLabel = (JLabel)initComponent(key, newLabel);
		return newLabel;
	}
	
	/**
	 * Creates a new toolbar button and configures it from the
	 * resource bundle.
	 */
	public JButton createToolbarButton(String key)
	{
		JButton newButton = ButtonUtil.createToolbarButton();
		final String FULL_KEY = "toolbar.button." + key;
		newButton = (JButton)initComponent(FULL_KEY, newButton);
		return newButton;   
	}
    
	/**
	 * Creates a new toggle button and configures it from the
	 * resource bundle.
	 */
    public JToggleButton createToggleButton(String key)
    {
        return createToggleButton(key, false);
    }
    
	/**
	 * Creates a new toggle button and configures it from the
	 * resource bundle.
	 */
	public JToggleButton createToggleButton(String key, boolean isToolbarButton)
	{
		JToggleButton newButton = new JToggleButton();
		String FULL_KEY = null;
		if (isToolbarButton)
		{
			FULL_KEY = "toolbar.togglebutton." + key;
		}
		else
		{
			FULL_KEY = "togglebutton." + key;		
		}   
		newButton = (JToggleButton)initComponent(FULL_KEY, newButton);
		return newButton;
	}
	
    public JButton createSmallButton(String key)
	{
		JButton newButton = ButtonUtil.createSmallButton();
		key = "button." + key;
		newButton = (JButton)initComponent(key, newButton);
		return newButton;   
	}
    
    public JButton createColoredButton(String key, Color enabledBgColor, boolean isThin)
	{
		JButton newButton = new ColoredButton(enabledBgColor);
		if (isThin)
		{
			ButtonUtil.makeThin(newButton);
		}
		key = "button." + key;
		newButton = (JButton)initComponent(key, newButton);
		return newButton;   
	}
	
    public JButton createButton(String key)
    {
        return createButton(key, false);
    }
    
	public JButton createButton(String key, boolean isThin)
	{
		JButton newButton = new JButton();
		if (isThin)
		{
			ButtonUtil.makeThin(newButton);
		}
		final String FULL_KEY = "button." + key;
		newButton = (JButton)initComponent(FULL_KEY, newButton);
		return newButton;   
	}
	
	public JMenu createMenu(String key)
	{
		JMenu newMenu = new JMenu();
		key = "menu." + key;
		newMenu = (JMenu)initComponent(key, newMenu);
		return newMenu;   
	}
	
	public JMenuItem createMenuItem(String key)
	{
		JMenuItem newMenuItem = new JMenuItem();
		key = "menu." + key;
		newMenuItem = (JMenuItem)initComponent(key, newMenuItem);
		return newMenuItem;   
	}
	
	public JCheckBox createCheckBox(String key, boolean checked)
	{
		JCheckBox newCheckBox = new JCheckBox();
		key = "checkbox." + key;
		newCheckBox = (JCheckBox)initComponent(key, newCheckBox);
        // Selection is applied after setup, so configuration never overrides the caller's state.
        newCheckBox.setSelected(checked);
		return newCheckBox;   
	}
	
	public JCheckBoxMenuItem createCheckBoxMenuItem(String key, boolean checked)
	{
		JCheckBoxMenuItem newCheckBox = new JCheckBoxMenuItem();
		key = "menu." + key;
		newCheckBox = (JCheckBoxMenuItem)initComponent(key, newCheckBox);
        newCheckBox.setSelected(checked);
		return newCheckBox;   
	}
    
	public JRadioButtonMenuItem createRadioButtonMenuItem(String key, boolean checked, ButtonGroup group, String command)
	{
		JRadioButtonMenuItem newRadioButton = new JRadioButtonMenuItem();
		key = "menu." + key;
        newRadioButton = (JRadioButtonMenuItem)initComponent(key, newRadioButton);
        if (group != null)
        {
            group.add(newRadioButton);
        }
        if (command != null)
        {
            newRadioButton.setActionCommand(command);
        }
        newRadioButton.setSelected(checked);
		return newRadioButton; 
	}
	
	public JComboBox createComboBox(String key)
	{
		JComboBox newComboBox = new JComboBox();
		key = "combo." + key;
		// An empty default name avoids the "???" placeholder on components that have no text.
		newComboBox = (JComboBox)initComponent(key, newComboBox, "");
		return newComboBox;   
	}
	
	public NumberSpinner createPriceSpinner(String key)
	{
		NumberSpinner newPriceSpinner = NumberSpinner.createPriceSpinner();
		key = "pricespinner." + key;
		newPriceSpinner = (NumberSpinner)initComponent(key, newPriceSpinner, "");
		return newPriceSpinner;   
	}  
    
    /**
     * Create a radio button that does not have a border painted.  By default,
     * creates a radio button that is not selected.
     */
    public JRadioButton createRadioButton(String key)
    {
        final String FULL_KEY = "radio." + key;
        final JRadioButton BUTTON = (JRadioButton)initComponent(FULL_KEY, new JRadioButton());
        // Every radio button created here has its border painting turned off.
        BUTTON.setBorderPainted(false);
        return BUTTON;
    }
    
    public JRadioButton createRadioButton(String key, boolean checked)
    {
        final JRadioButton BUTTON = createRadioButton(key);
        BUTTON.setSelected(checked);
        return BUTTON;
    }
    
    public JRadioButton createRadioButton(String key, boolean checked, ButtonGroup group)
    {
        final JRadioButton BUTTON = createRadioButton(key, checked);
        if (group != null)
        {
            group.add(BUTTON);
        }
        return BUTTON;
    }
    
    public JRadioButton createRadioButton(String key, boolean checked, ButtonGroup group, String command)
    {
        final JRadioButton BUTTON = createRadioButton(key, checked, group);
        if (command != null)
        {
            BUTTON.setActionCommand(command);
        }
        return BUTTON;
    }
    
	//---------------------------------------------------------------------------------
	//------------------------- PROCESSING --------------------------------------------
    //---------------------------------------------------------------------------------
	
	public JComponent initComponent(String key, JComponent component)
	{
		return initComponent(key, component, DEFAULT_NAME); 
	}	
  
	/**
	 * Sets up a component with the settings available in
	 * the resource bundle. Handled items are:
	 *
	 * <UL>
	 *	<LI>name (for JLabels and other components that use "setText")
	 *  <LI>tooltip
	 * <LI>icon
     * <LI>mnemonic
     * <LI>mnemonic index
     * <LI>accelerator
	 * </UL>
	 */
	public JComponent initComponent(String key, JComponent component, String defaultName)
	{
		final String METHOD = "initComponent";
		try
		{
			//--------------------------------- MESSAGE/LABEL -----------------------------------------------

				Object[] msgArg = new Object[] { getName(key, defaultName) };

			// Try setting on component when it has a setText method.
			try
			{
				// Any component without a public setText(String), such as a JComboBox or a
				// spinner, is skipped silently. Reflection errors are swallowed.
				Method setText = component.getClass().getMethod("setText", SET_TEXT_PARAMS);
				setText.invoke(component, msgArg);
			}
			catch (Throwable t) 
			{}

			//--------------------------------- TOOLTIP -----------------------------------------------

			String  tip = getToolTip(key);
			component.setToolTipText(tip);
			
			// The editor and its text field cover most of the spinner, and their own tooltip is
			// the one shown on hover, so the tip is copied to both.
			if (component instanceof javax.swing.JSpinner)
			{
				JSpinner spinner = (JSpinner)component;

				JComponent editorComp = spinner.getEditor();

				editorComp.setToolTipText(tip);

				if (editorComp instanceof NumberSpinnerEditor)
				{
                    final JTextField TEXT_FIELD = ((NumberSpinnerEditor)editorComp).getTextField();
					TEXT_FIELD.setToolTipText(tip);
				}
				else if (editorComp instanceof JSpinner.DefaultEditor)
				{
                    final JTextField TEXT_FIELD = ((JSpinner.DefaultEditor)editorComp).getTextField();
					TEXT_FIELD.setToolTipText(tip);
				}
			}
			
			//--------------------------------- ICON -----------------------------------------------
             
			final String ICON_NAME = getIconName(key);
			if (ICON_NAME != null)
			{
				// Tries the image loader first and falls back to ButtonIconLoader only when no
				// icon is found under that name.
				final Icon ICON = ImageLoader.loadAsIcon(ICON_NAME);
				if (ICON == null)
				{
					ButtonIconLoader.loadIcon(ICON_NAME, component);
				}
				else
				{
					setIcon(component, ICON);
				}
			}
			
			//--------------------------------- MNEMONIC -----------------------------------------------

			String mnemonic = getMnemonic(key);

			if (StringUtils.isNullOrEmpty(mnemonic) == false &&	component instanceof AbstractButton)
			{
				AbstractButton button = (AbstractButton)component;
				// Only the first character is used, as its char code: "Save" gives 'S' = 83.
				final char MNEMONIC_CODE = mnemonic.charAt(0);
				button.setMnemonic(MNEMONIC_CODE);
				final int MNEMONIC_INDEX = getMnemonicIndex(key);
				
				// A negative index, including the default -1, leaves the underlined position to
				// Swing.
				if (MNEMONIC_INDEX >= 0)
				{
					try
					{  
						button.setDisplayedMnemonicIndex(MNEMONIC_INDEX);
					}
					catch(Exception e)
					{
						// Swing rejects an index outside the text, which is logged here rather
						// than aborting the setup.
						Log.warning(getClass().getName(), "initComponent", e);
					}
				}
			}
			
			//--------------------------------- ACCELERATOR -----------------------------------------------

			String accelerator = getAccelerator(key);
			if (StringUtils.isNullOrEmpty(accelerator) == false && component instanceof JMenuItem)
			{
			   JMenuItem menuItem = (JMenuItem)component;
			   // The char widens to int, so it is taken as a key code: "S" (83) is VK_S, which
			   // gives Ctrl+S.
			   menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator.charAt(0), InputEvent.CTRL_MASK));
		    }
            
            //--------------------------------------------------------------------------------------------
		} // TRY
		catch (Throwable t)
		{
			// Any failure leaves the component partly configured, but it is still registered and
			// returned.
			Log.warning(getClass().getName(), METHOD, t);
		}
        
        // The registration key includes the type prefix: parent "orders." plus "button.ok" gives
        // "orders.button.ok.display".
        addComponentToMap(key, component);
        
		return component;
	}
    
	
    private static boolean setIcon(Component c, Icon icon)
    {
        boolean set = false;
        if (c != null && icon != null)
        {
            try
            {
                final Method set_icon = c.getClass().getMethod("setIcon", new Class[] {Icon.class});
                set_icon.invoke(c, new Object[] {icon});
                set = true;
            }
            catch (Throwable t)
            {
                Log.logException(4, t);
            }
        }
        return set;
    }

    //---------------------------------------------------------------------------------
    //------------------------- LAYOUT/VISIBILITY/CONSTRAINT SETTINGS -----------------
    //---------------------------------------------------------------------------------
    
    /**
     * Must be called by a parent gui after ALL components have been added to the child gui.
     * 
     * @param constraints map of component display id to display option
     */
    public static void applyGuiConstraints(Map<String, String> constraints)
    {
        if (constraints == null)
        {
            return;
        }
        Iterator<String> keyIter = constraints.keySet().iterator();
        while (keyIter.hasNext())
        {
            final String ID = keyIter.next();
            final String VALUE = constraints.get(ID);
            // Ids are full map keys such as "orders.button.ok.display". Components registered
            // after this call are not affected.
            ComponentDisplayOption compDisplayOption = idToComponentDisplayOptionMap.get(ID);
            if (compDisplayOption == null)
            {
                // bad id - ignore
                continue;
            }
            // Only "H" and "D" have an effect; "M" or any other value leaves the component as it
            // is. Hidden components are also disabled.
            if (DisplayOption.ALWAYS_HIDDEN.equals(VALUE))
            {
                compDisplayOption.setDisplayOption(DisplayOption.ALWAYS_HIDDEN);
                compDisplayOption.getComponent().setVisible(false);
                compDisplayOption.getComponent().setEnabled(false);
            }
            else if (DisplayOption.ALWAYS_DISABLED.equals(VALUE))
            {
                compDisplayOption.setDisplayOption(DisplayOption.ALWAYS_DISABLED);
                compDisplayOption.getComponent().setEnabled(false);
            }
        }
    }

    /**
     * Returns true if the GUI component is visible based on the input layout constraints. Should only
     * be called after all the constraints have been processed.
     * 
     * @param guiComponentId the gui component id
     * @return true if GUI component is visible
     */
    public static boolean isVisible(String guiComponentId)
    {
        // Takes the id without the ".display" suffix. Disabled components count as not visible,
        // and an unknown id counts as visible.
        ComponentDisplayOption compDisplayOption = idToComponentDisplayOptionMap.get(guiComponentId + ".display");
        String displayOption = (compDisplayOption == null ? "" : compDisplayOption.getDisplayOption());
        return (!DisplayOption.ALWAYS_HIDDEN.equals(displayOption) && !DisplayOption.ALWAYS_DISABLED.equals(displayOption));
    }
    
    /**
     * Add component to a map, identified by the key specified as a parameter
     * along with the parent key specified at the original creation of the
     * ComponentSettings object.  The key is identified as:
     * 	parentKey + key + ".display"
     * 
     * @param key ID of component to be added to map
     * @param component Component to be added to map
     */
    private void addComponentToMap(String key, Component component)
    {
        // Always registers as MUTABLE, so re-initialising a component under an id resets any
        // option already applied to that id.
        idToComponentDisplayOptionMap.put(parentKey + key + ".display",
                new ComponentDisplayOption(component, DisplayOption.MUTABLE));
    }
    
    /**
     * Return the component from the map, identified by the key specified as a parameter
     * along with the parent key specified at the original creation of the
     * ComponentSettings object.  The key is identified as:
     * 	parentKey + key + ".display"
     * 
     * @param key ID of component to get from map
     * @return Component returned from map
     */
    private ComponentDisplayOption getComponentFromMap(String key)
    {
        return idToComponentDisplayOptionMap.get(parentKey + key + ".display");
    }
    
	/* Must call "applyGuiConstraints" first before this method is called.
	 */
    public void permanentlyDisableComponent(String key)
    {
        ComponentDisplayOption componentDisplayOption = getComponentFromMap(key);
        if (componentDisplayOption == null)
        {
            // Does not exist - ignore
            return;
        }
        // Also overrides an ALWAYS_HIDDEN option. The component stays invisible, and isVisible
        // still returns false.
        componentDisplayOption.getComponent().setEnabled(false);
        componentDisplayOption.setDisplayOption(DisplayOption.ALWAYS_DISABLED);
    }
    
	/* Must call "applyGuiConstraints" first before this method is called.
     * This method will not make any difference if the component should never 
	 * be displayed which will happen if their display options are
	 * "always disabled" or "always hidden".
	 */
    public void enableComponent(String key, boolean enable)
	{
        ComponentDisplayOption componentDisplayOption = getComponentFromMap(key);
        if (componentDisplayOption == null)
        {
            // Does not exist - ignore
            return;
        }
        // Compares by reference. This works only while the stored option is always one of the
        // DisplayOption constants, as every assignment in this class is.
        if (componentDisplayOption.getDisplayOption() != DisplayOption.MUTABLE)
        {
            return;
        }
        componentDisplayOption.getComponent().setEnabled(enable);
    }
    
}
