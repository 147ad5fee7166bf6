/*
 * Reports whether Google Play services is usable on the device: only a SUCCESS status from
 * GoogleApiAvailability gives true; any other status gives false.
 */
package com.galvodor.whereami.utilities;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayHelper {

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)== ConnectionResult.SUCCESS;
    }

}
