/* Stand-in for the browser host: the window around the browser: its console, bars, status line and new windows. */
package sunw.hotjava.bean;

import java.awt.Dimension;
import java.awt.Point;
import java.net.URL;

public interface BrowserContainer {
    int MENUBAR = 0;
    int TOOLBAR = 1;
    int LOCATIONBAR = 2;
    int PERSONALBAR = 3;
    int STATUSBAR = 4;

    boolean hasConsoleDialog();

    void addConsoleDialogListener(ConsoleDialogListener l);

    /** Opens a new browser window on url; answers its browser. */
    HotJavaBrowserBean requestNewFrame(String name, URL url, boolean menubar, boolean toolbar,
                                       boolean locationbar, boolean statusbar, Point location,
                                       Dimension size);

    boolean isBarVisible(int bar);

    void setBarVisible(int bar, boolean visible);

    void setStatus(String status);
}
