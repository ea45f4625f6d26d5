/* Stand-in for the browser host: loads the applet an APPLET tag names (code, codebase) and runs it. */
package sunw.hotjava.tags;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.net.URLClassLoader;

import sunw.hotjava.applet.AppletPanel;
import sunw.hotjava.doc.Document;

public class TagAppletPanel extends AppletPanel implements AppletStub {
    private final APPLET tag;
    private final URL documentBase;
    private URL codeBase;

    public TagAppletPanel(APPLET tag, Document doc) {
        this.tag = tag;
        this.documentBase = doc.getBaseURL();
        Thread t = new Thread(this::load, "applet loader");
        t.setDaemon(true);
        t.start();
    }

    private void load() {
        try {
            String cb = tag.getAttributes().get("codebase");
            codeBase = new URL(documentBase, cb == null ? "." : cb.endsWith("/") ? cb : cb + "/");
            String code = tag.getAttributes().get("code");
            if (code.endsWith(".class")) {
                code = code.substring(0, code.length() - 6);
            }
            ClassLoader loader = new URLClassLoader(new URL[] {codeBase}, getClass().getClassLoader());
            Applet a = (Applet) loader.loadClass(code).getDeclaredConstructor().newInstance();
            a.setStub(this);
            appletLoaded(a);
        } catch (Exception e) {
            System.err.println("Applet not loaded: " + e);
        }
    }

    public boolean isActive() {
        return getApplet() != null;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return tag.getAttributes().get(name);
    }

    public AppletContext getAppletContext() {
        // The applet gets no context in this stub, so its getAppletContext() returns null and
        // calls such as showDocument throw, unlike a browser host, which gives each applet a
        // working context.
        return null;
    }

    public void appletResize(int width, int height) {
        setSize(width, height);
    }
}
