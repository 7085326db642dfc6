package com.allaren.alchemy;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The host's process: under Robolectric the app's process id is 0, which no device gives and which
 * ProcessUtils reads as "not the main process". Here it is the JVM's own pid, as a device's would be
 * the app's. Set for every test in robolectric.properties.
 */
@Implements(Process.class)
public class HostProcessShadow extends ShadowProcess {

    @Implementation
    protected static int myPid() {
        return (int) ProcessHandle.current().pid();
    }
}
