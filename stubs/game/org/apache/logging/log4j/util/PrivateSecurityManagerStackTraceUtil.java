// Stand-in for log4j's PrivateSecurityManagerStackTraceUtil as bundled in the desktop game: only
// the field the app clears by reflection.
package org.apache.logging.log4j.util;

public class PrivateSecurityManagerStackTraceUtil {
    public static Object SECURITY_MANAGER = new Object();
}
