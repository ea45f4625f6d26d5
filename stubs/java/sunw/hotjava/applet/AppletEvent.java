/* Stand-in for the browser host: an applet panel's state changed (51236: the applet is loaded). */
package sunw.hotjava.applet;

import java.util.EventObject;

public class AppletEvent extends EventObject {
    public static final int APPLET_LOADED = 51236;
    private final int id;

    public AppletEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
