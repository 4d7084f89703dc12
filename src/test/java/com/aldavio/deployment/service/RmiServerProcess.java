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
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

    /** Starts this class's server main and waits until it has registered the services. */
    public static RmiServerProcess start(File settingsFile, String... services) throws Exception {
        List<String> args = new ArrayList<String>();
        args.add(settingsFile.getAbsolutePath());
        for (String service : services) {
            args.add(service);
        }
        final BufferedReader[] out = new BufferedReader[1];
        Process process = fork(RmiServerProcess.class.getName(), args, out);
        String line;
        StringBuilder output = new StringBuilder();
        while ((line = out[0].readLine()) != null && !"READY".equals(line)) {
            output.append(line).append('\n');
        }
        if (line == null) {
            throw new IllegalStateException("Server process ended before it was ready:\n" + output);
        }
        drain(out[0]);
        return new RmiServerProcess(process);
    }

    /**
     * Starts the platform's server start class on the settings file and waits until the given name is
     * bound in the RMI registry at localhost:port.
     */
    public static RmiServerProcess startPlatformServer(String mainClass, File settingsFile, int port, String boundName)
            throws Exception {
        final BufferedReader[] out = new BufferedReader[1];
        Process process = fork(mainClass, Collections.singletonList(settingsFile.getAbsolutePath()), out);
        drain(out[0]);
        RmiServerProcess server = new RmiServerProcess(process);
        long deadline = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < deadline) {
            try {
                if (Arrays.asList(LocateRegistry.getRegistry("localhost", port).list()).contains(boundName)) {
                    return server;
                }
            } catch (RemoteException ex) {
                // registry not up yet
            }
            try {
                process.exitValue();
                throw new IllegalStateException("Server process ended before " + boundName + " was bound");
            } catch (IllegalThreadStateException ex) {
                // still running
            }
            Thread.sleep(200);
        }
        server.process.destroy();
        throw new IllegalStateException(boundName + " was not bound in time");
    }

    private static Process fork(String mainClass, List<String> args, BufferedReader[] out) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-Djava.awt.headless=true");
        // the same module openings as this JVM (the project's reflective toString needs java.util opened)
        List<String> jvmArgs = ManagementFactory.getRuntimeMXBean().getInputArguments();
        for (int i = 0; i < jvmArgs.size(); i++) {
            if (jvmArgs.get(i).startsWith("--add-opens")) {
                command.add(jvmArgs.get(i));
                if (jvmArgs.get(i).equals("--add-opens") && i + 1 < jvmArgs.size()) {
                    command.add(jvmArgs.get(++i));
                }
            }
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        command.addAll(args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        out[0] = new BufferedReader(new InputStreamReader(process.getInputStream()));
        return process;
    }

    private static void drain(final BufferedReader reader) {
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
    }

    /** Ends a server that does not stop by itself (the platform's start class). */
    public void destroy() throws Exception {
        process.destroy();
        process.waitFor(20, TimeUnit.SECONDS);
    }

    public void stop() throws Exception {
        process.getOutputStream().close();
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroy();
        }
    }
}
