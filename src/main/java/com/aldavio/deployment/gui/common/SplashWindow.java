package com.aldavio.deployment.gui.common;

import com.indigo.utils.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides a splash screen window for applications, using the specified image.
 * This class is a singleton.
 * 
 * Following example can be used in order to invoke it:
 * 
 * <pre>
 * public static void main(String args[]) throws Exception
 * {
 * 	SplashWindow.splash(Toolkit.getDefaultToolkit().createImage(&quot;splashimage.png&quot;),
 * 											&quot;Application Name \n Sub-Application Name&quot;);
 * 	EventQueue.invokeAndWait(new Runnable()
 * 	{
 * 		public void run()
 * 		{
 * 		}
 * 	});
 * 
 * 	// Make sure to close the splash screen.
 * 	SplashWindow.disposeSplash();
 * 	// or
 * 	SplashWindow.invokeMain(&quot;com.example.Dispatcher&quot;, args);
 * }
 * </pre>
 * 
 */
public class SplashWindow
        extends Window
{
    private static final long serialVersionUID = 1L;
    private static final char COPYRIGHT = '\u00A9';
    public static final String NEW_LINE =
            System.getProperty("line.separator");
    // ensure that only one window exists per VM
    private static SplashWindow instance;
    private Image image;
    private String applicationName;
    /**
     * Set on the first paint or on a click. On a single-core machine, splash() waits on this flag
     * under the instance's monitor when it is called off the event dispatch thread.
     */
    private boolean paintCalled = false;

    /**
     * Creates a splash screen for the application, using the image that we know
     * that will be ready.
     */
    private SplashWindow(Frame parent, Image image, String applicationName)
    {
        // disposeSplash() disposes this hidden owner Frame, and disposing an owner also disposes
        // this owned window.
        super(parent);
        this.image = image;
        this.applicationName = applicationName;
        // if an image was specified
        // load it using a media tracker.
        {
            // createImage returns before the image is loaded, so this blocks until loading ends
            // and the width and height read below are the image's real size. An interrupt ends the
            // wait early and is ignored.
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(image, 0);
            try
            {
                mt.waitForID(0);
            }
            catch (InterruptedException ie)
            {
                // Ignored.
            }
        }
        // center the splash screen within the display.
        int imgWidth = image.getWidth(this);
        int imgHeight = image.getHeight(this);
        setSize(imgWidth, imgHeight);
        Dimension screenDim =
                Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the window. For example, a 600x400 image on a 1920x1080 screen is placed at
        // (660, 340).
        setLocation((screenDim.width - imgWidth) / 2,
                (screenDim.height - imgHeight) / 2);
        MouseAdapter disposeOnClick = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                // A click wakes any thread still waiting in splash(), so closing the window early
                // never leaves that caller blocked.
                synchronized (SplashWindow.this)
                {
                    paintCalled = true;
                    SplashWindow.this.notifyAll();
                }
                dispose();
            }
        };
        addMouseListener(disposeOnClick);
    }

    /**
     * Paints this splash screen window.
     */
    @Override
    public void update(Graphics g)
    {
        // Calls paint directly and skips the default background clear, so the image is not wiped
        // before it is redrawn.
        paint(g);
    }

    /**
     * Paints this splash screen window.
     */
    @Override
    public void paint(Graphics g)
    {
        g.drawImage(image, 0, 0, this);
        writeAppName(g);
        // Only the first paint notifies waiters. Later repaints do not touch the monitor.
        if (!paintCalled)
        {
            paintCalled = true;
            synchronized (this)
            {
                notifyAll();
            }
        }
    }

    /**
     * Writes appName on this splash screen window.
     */
    private void writeAppName(Graphics g)
    {
        // Fonts and colours are set on a copy so the caller's Graphics keeps its own state.
        Graphics copyG = g.create();
        int height;
        int width;

        if (applicationName != null && applicationName.trim().length() > 0)
        {
            List<String> splittedName = splitApplicationName(applicationName);
            // Do not exceed image boundaries
            // Get height and width of the image
            height = image.getHeight(null);
            width = image.getWidth(null);
            // Draw the main texts
            Font mainTextFont = new Font("SansSerif", Font.BOLD, 30);
            copyG.setFont(mainTextFont);
            FontMetrics fm = copyG.getFontMetrics(mainTextFont);
            // Find the height width ratios so that one space is reserved for each row
            // and leave another before copyright. Hence, 2 extra spaces are used.
            int lineHeight = height / (splittedName.size() + 2);
            // first line will be drawn at height 2 / total line number + 2
            // second line will be drawn  later at 3 /total line number + 2 ...
            int i = 2;
            for (String name : splittedName)
            {
                int lineNo = lineHeight * i;
                // First line should have an extra space at the top
                if (i == 2)
                {
                    lineNo = lineNo + 5;
                }

                fm.stringWidth(name);
                // Centres each line horizontally. A line wider than the image gets a negative x
                // and is cut off on both sides.
                copyG.drawString(name, (width - fm.stringWidth(name)) / 2,
                        lineNo);
                i++;
            }
            // Draw copyright line
            copyG.setFont(new Font("Monospaced", Font.PLAIN, 12));
            copyG.setColor(Color.white);
            String copyrightMsg =
                    "Copyright " + COPYRIGHT
                            + " "
                            + Calendar.getInstance().get(Calendar.YEAR)
                            + " Aldavio. All rights reserved.";
            // The year is read from the clock on every paint.
            copyG.drawString(copyrightMsg, 5, height - 5);
        }
        copyG.dispose();
    }

    /**
     * Splits only on the platform line separator, so text that uses a different separator stays on
     * one line. Null or blank input gives an empty list. Consecutive separators give empty lines,
     * and "A" followed by a separator gives ["A", ""].
     */
    private List<String> splitApplicationName(String appName)
    {
        List<String> parts = new LinkedList<String>();
        int newLineIndex;
        if (appName != null && appName.trim().length() > 0)
        {
            int newLineStringSize = NEW_LINE.length();
            newLineIndex = -1;
            while ((newLineIndex = appName.indexOf(NEW_LINE)) >= 0)
            {
                parts.add(appName.substring(0, newLineIndex));
                // A separator at the very end leaves an empty remainder, which still becomes the
                // last part after the loop.
                if (appName.length() > newLineIndex + newLineStringSize)
                {
                    appName = appName.substring(newLineIndex + newLineStringSize);
                }
                else
                {
                    // trailing line separator: nothing left to split
                    appName = "";
                }
            }
            parts.add(appName);
        }

        return parts;
    }

    /**
     * Displays the splash screen for the JVM, using the contents of the
     * specified image. Once the splash screen is visible, a caller should close
     * the window by calling {@link #disposeSplash disposeSplash}.
     * 
     * @param image
     *            an image
     * @param applicationName
     *            Application Name.
     */
    public static void splash(Image image, String applicationName)
    {
        try
        {
            // Only the first call with a non-null image creates a window. Further calls do nothing
            // until disposeSplash() clears the instance.
            if (instance == null && image != null)
            {
                Frame f = new Frame();
                instance = new SplashWindow(f, image, applicationName);
                instance.show();

                // On some platforms there is no way to force the event queue
				// to dispatch a repaint event in a timely manner which may result
				// in the splash window not being visible even for a short amount
				// of time if and only if a single core cpu exists on the machine.
				// To overcome this problem we will block the calling thread if
				// not on the event dispatching thread until the paint() method
				// has been called on the splash window. For single core cpu machines
				// we should not block the calling thread if on the event dispatching
				// thread because the same thread is responsible for dispatching
				// paint events. For multi core cpu machines we should not block the
				// calling thread because another thread will dispath the paint event
				// for the splash window to become visible.
                if (!EventQueue.isDispatchThread()
                        && Runtime.getRuntime().availableProcessors() == 1)
                {
                    synchronized (instance)
                    {
                        // The loop re-checks the flag after spurious wake-ups. An interrupt is
                        // logged and the wait continues.
                        while (!instance.paintCalled)
                        {
                            try
                            {
                                instance.wait();
                            }
                            catch (InterruptedException e)
                            {
                                // No op.
                                Log.debug(SplashWindow.class.getName(), "splash", e.getMessage());
                            }
                        }
                    }
                }
            }
        }
		// Ensure that no errors are leaked from this method and
		// the application launches even if splash screen fails
		// for some reason.
        catch (Throwable t)
        {
            Log.error(SplashWindow.class.getName(), "splash", "Could not show splash screen", t);
            // Clears the instance so the application carries on without a splash and a later call
            // can try again.
            disposeSplash();
        }
    }

    /**
     * Displays the splash screen for the JVM, loading the image for it from the
     * specified URL. Once the splash screen is visible, a caller should close
     * the window by calling {@link #disposeSplash disposeSplash}.
     * 
     * @param imageURL
     *            a URL pointing to an image
     * @param applicationName
     *            Application Name.
     */
    public static void splash(URL imageURL, String applicationName)
    {
        try
        {
            // A null URL shows nothing.
            if (imageURL != null)
            {
                // load the image to be displayed
                splash(Toolkit.getDefaultToolkit()
                        .createImage(imageURL), applicationName);
            }
        }
		// Ensure that no errors are leaked from this method and
		// the application launches even if splash screen fails
		// for some reason.
        catch (Throwable t)
        {
            Log.error(SplashWindow.class.getName(), "splash", "Could not show splash screen", t);
            disposeSplash();
        }
    }

    /**
	 * Dispose the splash screen for the JVM.
     */
    public static void disposeSplash()
    {
        if (instance != null)
        {
            try
            {
                // Disposing the owner Frame closes the splash window as well.
                instance.getOwner().dispose();
            }
            catch (Throwable t)
            {
                Log.error(SplashWindow.class.getName(), "disposeSplash", "Error while disposing the splash screen", t);
            }
            finally
            {
                // Cleared even when disposal fails, so a new splash can be shown later.
                instance = null;
            }
        }
    }

    /**
     * A convenience method for launching the specified class' <code>main</code>
     * method. In practice, this should be called with <code>className</code>
     * specifying the main application class. Once this method returns an
     * application written in a GUI-toolkit independent way should be
     * responsible for making certain that the <code>splash</code> window is
     * properly closed.
     * 
     * @param className
     *            the name of the main application class
     * @param args
     *            the command line to pass to the application's
     *            <code>main</code> method
     */
    public static void invokeMain(String className, String[] args)
    {
        try
        {
            // The array is wrapped in Object[] so it reaches main as its single String[] argument
            // instead of being spread into separate arguments. Any exception, including one thrown
            // by main itself, is rethrown as InternalError. The splash window is not closed here.
            Class.forName(className).getMethod("main", new Class[]
            { String[].class }).invoke(null, new Object[]
            { args });
        }
        catch (Exception e)
        {
            InternalError error = new InternalError("Failed to invoke main method");
            error.initCause(e);
            throw error;
        }
    }
}
