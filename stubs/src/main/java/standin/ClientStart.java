/* Stands in for the trading platform's GUI start-up: only the platform's part that the Deployment Manager relies
   on (client settings, the client start-up hook, and the menu entry that opens the Deployment Manager). */
package standin;

import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;
import com.indigo.utils.Log;

/**
 * Starts the Deployment Manager GUI as the platform's client does:
 * {@code java standin.ClientStart <settings file> USER|ADMIN}. The settings give the server's host and port
 * (basketserver.hosts, basketserver.ports) and the signed-in user (Current User).
 */
public class ClientStart {

    private static final String CLASS_NAME = ClientStart.class.getName();

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("Usage: java standin.ClientStart <settings file> USER|ADMIN");
            System.exit(1);
        }
        DeploymentGUIMode mode = DeploymentGUIMode.valueOf(args[1].toUpperCase());
        ServerStart.loadSettings(args[0], "client");

        // the client's start-up hook
        try {
            ClientSideDeploymentManager.start();
        } catch (Exception ex) {
            Log.error(CLASS_NAME, "main", "ClientSideDeploymentManager did not start", ex);
        }

        // the platform's menu entry; called from the main thread, off the event thread
        DeploymentMainFrame.launch(mode);
    }
}
