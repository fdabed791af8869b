/*
 * Holds one process-wide AuthManager, built lazily as a LicenseImpl. The sync flag is copied into
 * it once at creation, so setEnabled must run before the first getInstance call to take effect.
 */
package com.zalsario.athu200aa.athu200aa;

import com.zalsario.athu200aa.athu200aa.athu200ab.LicenseImpl;
import com.zalsario.athu200aa.athu200aa.athu200ad.AuthManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class LicenseManager {
    private static volatile AuthManager sLicenseInstance;
    private static volatile AtomicBoolean sIsAuthSync = new AtomicBoolean(true);

    public static AuthManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the recheck under the lock stops two threads each creating one.
        if (sLicenseInstance == null) {
            synchronized (LicenseManager.class) {
                if (sLicenseInstance == null) {
                    LicenseImpl licenseManager = new LicenseImpl();
                    licenseManager.setSyncEnabled(sIsAuthSync.get());
                    sLicenseInstance = licenseManager;
                }
            }
        }
        return sLicenseInstance;
    }

    // Only affects an instance created after this call.
    public static void setEnabled(boolean enabled) {
        sIsAuthSync.set(enabled);
    }

}
