package com.talnotix.tucore.net;

/**
 * Where a connection to the app's servers that opens again is reported. Nothing in the app
 * reads the connection state, so there is nothing to keep.
 */
public class NetworkStateReceiver {

    public static void reenabledConnectivity() {
    }
}
