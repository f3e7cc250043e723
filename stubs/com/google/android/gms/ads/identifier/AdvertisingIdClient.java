// Stand-in for Google Play services: com.google.android.gms.ads.identifier.AdvertisingIdClient.
// There are no Play services here, so there is no advertising ID.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException();
    }

    /**
     * Never made here: getAdvertisingIdInfo always throws.
     */
    public static final class Info {
        private Info() {
        }

        public String getId() {
            return null;
        }
    }
}
