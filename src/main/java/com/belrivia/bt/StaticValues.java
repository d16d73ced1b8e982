package com.belrivia.bt;

/**
 * The bound sensor clip: its advert version (2 LN-200c, 3 LN-200H), name and address.
 */
public class StaticValues {
    public static int Version;
    /**
     * Set on bind. The name can be null; such clips are listed by address only.
     */
    public static String deviceName;
    public static String deviceAddress;
}
