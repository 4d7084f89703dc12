package com.aldavio.deployment.service;

import com.aldavio.deployment.sync.DeploymentSyncServiceProxy;
import com.aldavio.library.filesystem.FileSystemServiceProxy;
import com.indigo.utils.properties.PropertyFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the server side in a JVM of its own (settings file, then the services to register), so
 * that the test JVM is a plain client talking to it over RMI on localhost.
 */
public class RmiServerProcess {

    private final Process process;

    private RmiServerProcess(Process process) {
        this.process = process;
    }

    /** Server main: loads the settings, registers the named services, says READY and runs until stdin closes. */
    public static void main(String[] args) throws Exception {
        PropertyFile.load(args[0]);
        for (int i = 1; i < args.length; i++) {
            if ("filesystem".equals(args[i])) {
                FileSystemServiceProxy.registerFileSystemService();
            } else if ("sync".equals(args[i])) {
                DeploymentSyncServiceProxy.registerDeploymentSyncService();
            } else if ("management".equals(args[i])) {
                DeploymentManagmentServiceProxy.registerManagmentService();
            } else if ("workspace".equals(args[i])) {
                WorkspaceObjectSystemServiceProxy.registerWorkspaceObjectSystemService();
            } else {
                throw new IllegalArgumentException("Unknown service " + args[i]);
            }
        }
        System.out.println("READY");
        System.out.flush();
        while (System.in.read() != -1) {
            // stay up until the test closes our stdin
        }
        System.exit(0);
    }

    public static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    public static File writeSettings(File file, Properties props) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            props.store(out, null);
        } finally {
            out.close();
        }
        return file;
    }

    /** Starts the server JVM and waits until it has registered the services. */
    public static RmiServerProcess start(File settingsFile, String... services) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-Djava.awt.headless=true");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(RmiServerProcess.class.getName());
        command.add(settingsFile.getAbsolutePath());
        for (String service : services) {
            command.add(service);
        }
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        StringBuilder output = new StringBuilder();
        while ((line = reader.readLine()) != null && !"READY".equals(line)) {
            output.append(line).append('\n');
        }
        if (line == null) {
            throw new IllegalStateException("Server process ended before it was ready:\n" + output);
        }
        Thread drain = new Thread(new Runnable() {
            public void run() {
                try {
                    String rest;
                    while ((rest = reader.readLine()) != null) {
                        System.out.println("[server] " + rest);
                    }
                } catch (IOException ex) {
                    // process gone
                }
            }
        });
        drain.setDaemon(true);
        drain.start();
        return new RmiServerProcess(process);
    }

    public void stop() throws Exception {
        process.getOutputStream().close();
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroy();
        }
    }
}
