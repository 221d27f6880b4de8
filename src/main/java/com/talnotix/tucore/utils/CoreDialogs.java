/*
 * Shared dialog helpers. The location prompt sends the user to the system location settings and
 * reports nothing back, so a caller sees the change only by checking location again later.
 */
package com.talnotix.tucore.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.talnotix.tucore.R;

public class CoreDialogs {

    /**
     * Asks the user to turn location on; the positive button opens the location settings.
     */
    public static void showDialogEnableLocation(final Activity activity) {
        // The cancel button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.w_location_title)
                .setMessage(R.string.w_location_content)
                .setPositiveButton(R.string.w_location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen is started from the given activity, so it opens on
                        // top of it and Back returns there.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
