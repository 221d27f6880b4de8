/*
 * Singleton that links the main activity, the socket connection, the message parser and the
 * account state. startServer binds the activity, builds the components on first use and opens the
 * socket. After that, frames from the socket flow into processServerResponse, and outgoing frames
 * go out through sendTextMessage. On every connect the init message is sent, which starts the
 * account handshake handled by AccountConnection.
 */
package com.talnotix.tutaxiintegration.server;

import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.net.NetworkStateReceiver;
import com.talnotix.tucore.utils.Log;
import com.talnotix.tutaxiintegration.activity.MainActivity;
import com.talnotix.tutaxiintegration.manager.TaxiSessionManager;

import org.json.JSONObject;

public class ServerUtils {
    public static final String TAG = ServerUtils.class.getSimpleName();

    private static ServerUtils mInstance;

    MainActivity clientTaxiClient;
    AccountConnection accountConnection;
    private ServerMessageParser serverMessageParser;
    private SocketConnection2 socketConnection;
    public static final int BASE_COMPANY = 1;
    public static final int SECOND_COMPANY = 2;
    public int connectedTo=BASE_COMPANY;
    public int orderId;
    public int driverId;
    private boolean blocked = false;
    private boolean dataready = false;


    public static ServerUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ServerUtils();
        }
        return mInstance;
    }

    private OnCompleteListener listener;

    /**
     * Creating an AccountConnection resets the shared account state to pending and replaces its
     * retry timer.
     */
    private void init(MainActivity c) {
        this.clientTaxiClient = c;
        serverMessageParser = new ServerMessageParser(this);
        socketConnection = SocketConnection2.getInstance(this);
        accountConnection = new AccountConnection(this);
    }

    /**
     * A null activity is ignored. When the components already exist they are reused and only the
     * activity reference is replaced.
     */
    public void startServer(MainActivity c) {
        if (c == null) {
            return;
        }

        this.clientTaxiClient = c;
        if (componentsNotInit()) {
            init(c);
        }

        if (!socketConnection.isConnected()) {
            socketConnection.start();
        }
        notifyServerDataReady();
    }

    private boolean componentsNotInit() {
        return socketConnection == null || serverMessageParser == null || accountConnection == null;
    }

    /**
     * Marks the account as not initialised before closing the socket.
     */
    public void stopServer() {
        if (accountConnection != null) {
            accountConnection.setNotInit();
        }
        if (socketConnection != null) {
            socketConnection.stop();
        }
    }

    public void addSocketListener(OnCompleteListener ocl) {
        Log.d(TAG, "added socket listener");
        listener = ocl;
    }

    public void removeSocketListener() {
        Log.d(TAG, "removed socket listener");

        listener = null;
    }

    /**
     * The init message is sent only while connected to BASE_COMPANY, and the listener is told of
     * the connection in either case.
     */
    void notifySocketConected() {
        NetworkStateReceiver.reenabledConnectivity();
        if (connectedTo == BASE_COMPANY) {
            final String message = MessageFactory.createInitMessage(clientTaxiClient, TaxiSessionManager.getInstance(clientTaxiClient).getToken());
            sendTextMessage(message);
        }
        if (listener != null) {
            listener.onComplete(true, null);
        }
    }

    void notifySocketClosed() {
        if (accountConnection != null) {
            accountConnection.setNotInit();
        }
    }

    void processServerResponse(String serverResponse) {
        if (serverMessageParser != null) {
            serverMessageParser.processServerResponse(serverResponse);
        }
    }

    public void sendTextMessage(String message) {
        if (socketConnection != null) {
            socketConnection.sendMessage(message);
        }
    }

    public boolean isConnected() {
        return socketConnection != null && socketConnection.isConnected();
    }

    private void notifyServerDataReady() {
        dataready = true;
    }

    /**
     * Assumes startServer has run, since it dereferences socketConnection; the account counts as
     * ready once its status is no longer pending.
     */
    public boolean ready() {
        Log.d(TAG, "server status data" + dataready + "socket" + socketConnection.isConnected() + "account" + AccountConnection.accountReady());
        return socketConnection.isConnected() && AccountConnection.accountReady();
    }

    /**
     * Called every 30 seconds by the AccountConnection retry timer while the account is not
     * accepted.
     */
    public void accountReinit() {
        if (connectedTo == BASE_COMPANY) {
            final String message = MessageFactory.createInitMessage(clientTaxiClient, TaxiSessionManager.getInstance(clientTaxiClient).getToken());
            sendTextMessage(message);
        }

    }

    /**
     * Also needs the presenter to have chosen a current city, which the order flow uses for its
     * searching time.
     */
    public boolean dataReady() {
        return socketConnection.isConnected() && clientTaxiClient.presenter.currentCity != null;
    }

    void recoverOrder(int id_driver, JSONObject result) {

    }
}
