/*
 * Classifies the running OS by substring matches on the os.name property, checked in the order
 * Windows, Mac OS X, Linux, falling back to OS_OTHER; "Windows 10" gives 0 and "FreeBSD" gives 3.
 */
package com.solrolin.epbhlp.util;

public class OsUtl {

    public static final int OS_WINDOWS = 0;
    public static final int OS_MAC = 1;
    public static final int OS_LINUX = 2;
    public static final int OS_OTHER = 3;

    public static int getOsType() {
        // This starting value is replaced on every return path, so it never decides the result.
        int osType = OS_WINDOWS;

        String osName = System.getProperty("os.name");
        int iPosition = 0; //iPosition will indicated at which position the operating system name is in the osName string

        iPosition = osName.indexOf("Windows");
        if (iPosition >= 0) {
            osType = OS_WINDOWS;
            return osType;
        }

        iPosition = osName.indexOf("Mac OS X");
        if (iPosition >= 0) {
            osType = OS_MAC;
            return osType;
        }

        iPosition = osName.indexOf("Linux");
        if (iPosition >= 0) {
            osType = OS_LINUX;
            return osType;
        }

        osType = OS_OTHER;
        return osType;
    }
}
