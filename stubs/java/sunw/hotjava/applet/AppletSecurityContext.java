/* Stand-in for the browser host: who runs code: its codebase and the window (DOM) it belongs to. */
package sunw.hotjava.applet;

import java.net.URL;

public class AppletSecurityContext {
    private final URL codebase;
    private final Object dom;

    public AppletSecurityContext(URL codebase, Object dom) {
        this.codebase = codebase;
        this.dom = dom;
    }

    public URL getCodeBase() {
        return codebase;
    }

    public Object getDOM() {
        return dom;
    }
}
