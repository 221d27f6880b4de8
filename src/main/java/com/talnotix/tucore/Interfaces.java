package com.talnotix.tucore;

public class Interfaces {

    /**
     * Called when a background task ends: status tells success, result carries its data.
     */
    public interface OnCompleteListener {
        void onComplete(boolean status, Object result);
    }
}
