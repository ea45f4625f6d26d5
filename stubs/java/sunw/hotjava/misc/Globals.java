/* Stand-in for the browser host: browser-wide settings and colour names. */
package sunw.hotjava.misc;

import java.awt.Color;

public class Globals {
    private static final String[] names = {
        "black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia",
        "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua"};
    private static final int[] values = {
        0x000000, 0xc0c0c0, 0x808080, 0xffffff, 0x800000, 0xff0000, 0x800080, 0xff00ff,
        0x008000, 0x00ff00, 0x808000, 0xffff00, 0x000080, 0x0000ff, 0x008080, 0x00ffff};

    /** Whether the browser tells scripts it is Netscape (property hotjava.emulateNetscape). */
    public static boolean isEmulatingNetscape() {
        return HJBProperties.getHJBProperties("hjbrowser")
            .getProperty("hotjava.emulateNetscape", "false").startsWith("t");
    }

    /** A colour from its HTML name or #rrggbb, null if it is neither. */
    public static Color mapNamedColor(String name) {
        if (name == null) {
            return null;
        }
        String s = name.trim().toLowerCase();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(s)) {
                return new Color(values[i]);
            }
        }
        try {
            return new Color(Integer.parseInt(s.startsWith("#") ? s.substring(1) : s, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
