/*
 * Serves the window list of registered activities to a hierarchy viewer over a local socket. get
 * creates one shared instance and, in debuggable builds, starts a thread running run(). Activities
 * register their decor views with addWindow, removeWindow and setFocusedWindow. The server thread
 * takes one connection at a time, reads a single command line and answers it under the same lock
 * those methods use. Clients name a window by the hex identity hash that LIST prints.
 */
package com.telrevik.hugo.android.services;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewDebug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets the SDK's hierarchy viewer inspect the activities' windows in debuggable builds, through a
 * local socket on port 4939. In other builds every method does nothing.
 */
public class ViewServer implements Runnable {

    private static final int PORT = 4939;
    /**
     * Created once by get, under the class lock.
     */
    private static ViewServer sServer;

    /**
     * Insertion order keeps LIST output in registration order; adding the same window again
     * replaces its name without moving it.
     */
    private final Map<View, String> windows = new LinkedHashMap<>();
    private View focusedWindow;
    /**
     * volatile because the server thread sets it on failure while UI calls read it.
     */
    private volatile boolean disabled;

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
            // Only debuggable builds start the thread; any other build is marked disabled so
            // addWindow and setFocusedWindow do nothing.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                new Thread(sServer, "ViewServer").start();
            } else {
                sServer.disabled = true;
            }
        }
        return sServer;
    }

    public synchronized void addWindow(Activity activity) {
        if (!disabled) {
            windows.put(activity.getWindow().getDecorView(), activity.getClass().getName());
        }
    }

    /**
     * Runs even when disabled. Clearing the focus keeps GET_FOCUS from naming a window that is no
     * longer registered.
     */
    public synchronized void removeWindow(Activity activity) {
        View view = activity.getWindow().getDecorView();
        windows.remove(view);
        if (focusedWindow == view) {
            focusedWindow = null;
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        if (!disabled) {
            focusedWindow = activity.getWindow().getDecorView();
        }
    }

    @Override
    public void run() {
        try {
            // Binds to the address from getLocalHost with a backlog of 10; connections are served
            // one after another on this thread.
            ServerSocket server = new ServerSocket(PORT, 10, InetAddress.getLocalHost());
            while (true) {
                Socket client = server.accept();
                try {
                    serve(client);
                } catch (Exception ignored) {
                    // One bad request must not stop the server.
                } finally {
                    client.close();
                }
            }
        } catch (Exception e) {
            // If the socket cannot be opened or accept fails, the loop ends, and disabled stops
            // further registrations.
            disabled = true;
        }
    }

    /** LIST and GET_FOCUS answer from here; other commands ("CMD hash args") go to ViewDebug. */
    private void serve(Socket client) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()), 1024);
        String request = in.readLine();
        if (request == null) {
            return;
        }
        // The limit of 3 keeps spaces inside the arguments: "CMD 1a2b3c x y" splits into "CMD",
        // "1a2b3c" and "x y".
        String[] parts = request.split(" ", 3);
        OutputStream out = client.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        // Holding the lock keeps windows and focusedWindow fixed while they are iterated; UI calls
        // to add, remove or focus block until the reply is written.
        synchronized (this) {
            if ("LIST".equalsIgnoreCase(parts[0])) {
                for (Map.Entry<View, String> e : windows.entrySet()) {
                    writer.write(Integer.toHexString(System.identityHashCode(e.getKey())) + " " + e.getValue() + "\n");
                }
                writer.write("DONE.\n");
            } else if ("GET_FOCUS".equalsIgnoreCase(parts[0])) {
                if (focusedWindow != null && windows.containsKey(focusedWindow)) {
                    writer.write(Integer.toHexString(System.identityHashCode(focusedWindow)) + " " + windows.get(focusedWindow) + "\n");
                }
            } else if (parts.length > 1) {
                for (View window : windows.keySet()) {
                    // Matches the hex identity hash that LIST printed; every registered window
                    // with that hash receives the command.
                    if (Integer.toHexString(System.identityHashCode(window)).equals(parts[1])) {
                        // dispatchCommand is not public, so it is looked up by reflection and made
                        // accessible; it writes straight to the raw stream, not through writer.
                        Method dispatch = ViewDebug.class.getDeclaredMethod("dispatchCommand", View.class, String.class, String.class, OutputStream.class);
                        dispatch.setAccessible(true);
                        dispatch.invoke(null, window, parts[0], parts.length > 2 ? parts[2] : "", out);
                    }
                }
            }
        }
        // Sends the buffered LIST or GET_FOCUS text; a GET_FOCUS with no registered focused window
        // sends nothing.
        writer.flush();
    }
}
