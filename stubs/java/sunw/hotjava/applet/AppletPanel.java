/* Stand-in for the browser host: the panel an applet runs in. */
package sunw.hotjava.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Panel;
import java.util.Vector;

public class AppletPanel extends Panel {
    private final Vector<AppletListener> listeners = new Vector<>();
    private volatile Applet applet;

    public AppletPanel() {
        super(new BorderLayout());
    }

    /** The applet, null until it is loaded. */
    public Applet getApplet() {
        return applet;
    }

    /** A listener added once the applet is there is told at once. */
    public void addAppletListener(AppletListener l) {
        synchronized (listeners) {
            listeners.addElement(l);
            if (applet == null) {
                return;
            }
        }
        l.appletStateChanged(new AppletEvent(this, AppletEvent.APPLET_LOADED));
    }

    public void removeAppletListener(AppletListener l) {
        listeners.removeElement(l);
    }

    /** Shows and starts a loaded applet, then tells the listeners. */
    protected void appletLoaded(Applet a) {
        add(a, BorderLayout.CENTER);
        a.init();
        a.start();
        Vector<AppletListener> told;
        synchronized (listeners) {
            applet = a;
            told = new Vector<>(listeners);
        }
        AppletEvent e = new AppletEvent(this, AppletEvent.APPLET_LOADED);
        for (AppletListener l : told) {
            l.appletStateChanged(e);
        }
    }
}
