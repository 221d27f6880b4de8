/*
 * Keeps at most one current socket in webSocket. Each listener callback is checked against it on
 * the main thread, so only the current socket can change connected or reach ServerUtils. connected
 * becomes true only after an open and false on stop, close or failure. sendMessage does nothing
 * while no socket exists.
 */
package com.talnotix.tutaxiintegration.server;

import android.os.Handler;
import android.os.Looper;

import com.talnotix.tucore.utils.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The connection to the taxi dispatch server: a WebSocket carrying one JSON object per text
 * frame. start() connects in the background; opening, every received frame and closing are
 * handed to ServerUtils on the main thread, in the order they came. Events of a socket that
 * stop() has let go are dropped.
 */
class SocketConnection2 {
    public static final String TAG = SocketConnection2.class.getSimpleName();
    static final String URL = "ws://dispatch.taxi.example:8080/";

    /**
     * This is a process-wide instance. The ServerUtils of the first getInstance call is kept, and
     * later calls get the same object whatever they pass.
     */
    private static SocketConnection2 mInstance;

    private final ServerUtils serverUtils;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp calls the listener on its own threads. Posting each event to the main looper keeps
     * the checks and changes of webSocket and connected on one thread, in the order the events
     * arrived.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocket webSocket;
    private boolean connected;

    static SocketConnection2 getInstance(ServerUtils serverUtils) {
        if (mInstance == null) {
            mInstance = new SocketConnection2(serverUtils);
        }
        return mInstance;
    }

    private SocketConnection2(ServerUtils serverUtils) {
        this.serverUtils = serverUtils;
    }

    /** Does nothing while a socket is connecting or open. */
    void start() {
        if (webSocket == null) {
            Log.d(TAG, "connecting to " + URL);
            // newWebSocket returns at once and connects in the background. webSocket is set now so
            // that a second start before the open does not create another socket.
            webSocket = client.newWebSocket(new Request.Builder().url(URL).build(), new Listener());
        }
    }

    void stop() {
        if (webSocket != null) {
            // 1000 is the normal-closure code. webSocket is cleared right away, so callbacks still
            // coming from the old socket fail the identity check and are dropped.
            webSocket.close(1000, null);
            webSocket = null;
        }
        // connected is cleared even when no socket existed.
        connected = false;
    }

    boolean isConnected() {
        return connected;
    }

    void sendMessage(String message) {
        if (webSocket != null) {
            Log.d(TAG, "send " + message);
            // OkHttp queues the text for the socket. Its boolean result, false once the socket is
            // closing, is not checked.
            webSocket.send(message);
        }
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(final WebSocket socket, Response response) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A socket that stop let go, or that a close replaced, no longer equals
                    // webSocket, so its open does not mark the connection as up.
                    if (socket == webSocket) {
                        connected = true;
                        serverUtils.notifySocketConected();
                    }
                }
            });
        }

        @Override
        public void onMessage(final WebSocket socket, final String text) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (socket == webSocket) {
                        serverUtils.processServerResponse(text);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answering the server's close with a normal closure completes the close handshake, so
            // onClosed follows.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            closed(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            Log.d(TAG, "failure: " + t);
            // A failure is handled like a close: both clear the current socket so that the next
            // start connects again.
            closed(socket);
        }

        private void closed(final WebSocket socket) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (socket == webSocket) {
                        // Clearing webSocket here lets start() open a new socket afterwards.
                        webSocket = null;
                        connected = false;
                        serverUtils.notifySocketClosed();
                    }
                }
            });
        }
    }
}
