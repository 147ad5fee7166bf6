package com.galvodor.whereami;

/**
 * Colours shared by the map fragments. The area colour is a translucent fill of the primary
 * colour, and its outline a stronger shade of it.
 */
public class Constants {
    public static final int PRIMARY_COLOR = 0xFF1E88E5;
    public static final int CONFIDENCE_AREA_COLOR = 0x331E88E5;
    public static final int CONFIDENCE_AREA_OUTLINE_COLOR = 0xCC1565C0;
}
