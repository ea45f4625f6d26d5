/* Stand-in for the browser host: a named set of the browser's settings, read from <name>.properties on the class path. */
package sunw.hotjava.misc;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class HJBProperties extends Properties {
    private static final Hashtable<String, HJBProperties> sets = new Hashtable<>();
    private static final Object scriptingEngineSyncObject = new Object();
    private final Properties dynamicProperties = new Properties();

    public static synchronized HJBProperties getHJBProperties(String name) {
        HJBProperties p = sets.get(name);
        if (p == null) {
            p = new HJBProperties();
            try (InputStream in = HJBProperties.class.getResourceAsStream("/" + name + ".properties")) {
                if (in != null) {
                    p.load(in);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            sets.put(name, p);
        }
        return p;
    }

    public static Object getScriptingEngineSyncObject() {
        return scriptingEngineSyncObject;
    }

    /** Settings made while the browser runs. */
    public Properties getDynamicProperties() {
        return dynamicProperties;
    }

    public int getInteger(String key, int def) {
        String v = getProperty(key);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Color getColor(String key, Color def) {
        String v = getProperty(key);
        Color c = v == null ? null : Globals.mapNamedColor(v);
        return c == null ? def : c;
    }
}
