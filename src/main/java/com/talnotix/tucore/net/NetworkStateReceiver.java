package com.talnotix.tucore.net;

/**
 * Keeps whether the app's connection to its servers is up; a connection that opens again
 * reports it here.
 */
public class NetworkStateReceiver {

    private static boolean connectivityLost;

    public static void reababledConectivity() {
        connectivityLost = false;
    }
}
