/* Stand-in for the browser host: told when an applet panel's state changes. */
package sunw.hotjava.applet;

import java.util.EventListener;

public interface AppletListener extends EventListener {
    void appletStateChanged(AppletEvent e);
}
