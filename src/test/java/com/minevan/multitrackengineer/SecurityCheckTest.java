/*
 * Checks the start-up check that MainActivity runs through Host.launch. The app kills its own
 * process when its application info is flagged debuggable or its package carries a different
 * signature, and leaves the process running otherwise. ShadowProcess records the kill instead of
 * ending the test JVM, so each test reads wasKilled for the current pid.
 */
package com.minevan.multitrackengineer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SecurityCheckTest {

    @Test
    public void aDebuggableAppIsKilledAtStart() {
        // The flag must be set on the application info before launch, because the check runs at
        // start.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Host.launch();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void anAppSignedWithAnotherCertificateIsKilledByTheVerification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The package info is reinstalled with a signature made of other bytes, so the package
        // manager hands that signature to the check.
        info.signatures = new Signature[] {new Signature("308201a2a0030201020204")};
        shadowOf(app.getPackageManager()).installPackage(info);
        Host.launch();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aReleaseBuildWithoutSignaturesIsLeftRunning() {
        // Robolectric's default package has neither the debuggable flag nor a signature set here,
        // and in that case the process must not be killed.
        Host.launch();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
