/*
 * Stand-in for the browser host: the browser itself, a document panel with its history, console,
 * bars and status line. It loads the scripting engine as a plug-in, follows links into its frames,
 * installs the browser's security manager and sets its name (system properties browser and
 * browser.version) when it starts.
 */
package sunw.hotjava.bean;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Vector;

import sunw.hotjava.applet.AppletManager;
import sunw.hotjava.applet.HotJavaSecurityManager;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.DocumentPanel;
import sunw.hotjava.doc.DocumentStack;
import sunw.hotjava.script.ScriptingEngineInterface;
import sunw.hotjava.tags.FramePanel;
import sunw.hotjava.tags.FrameSetPanel;

public class HotJavaBrowserBean extends DocumentPanel implements BrowserContainer {
    private static ScriptingEngineInterface engine;
    private static final AppletManager appletManager = new AppletManager();
    private static final ImageCache imageCache = new ImageCache();

    static {
        System.setSecurityManager(new HotJavaSecurityManager());
        System.getProperties().putIfAbsent("browser", "Browser");
        System.getProperties().putIfAbsent("browser.version", "3.0");
        URL.setURLStreamHandlerFactory(p -> p.equals("verbatim") ? new VerbatimHandler() : null);
    }

    private final DocumentStack documentStack = new DocumentStack();
    private final Vector<ConsoleDialogListener> consoleListeners = new Vector<>();
    private final boolean[] bars = {true, true, true, true, true, true};
    private boolean consoleShown;
    private String status = "";

    /** The images shown outside a page's IMG tags. */
    public static class ImageCache {
        public Image getImage(Document doc, URL url, URL base) {
            return Toolkit.getDefaultToolkit().createImage(url);
        }
    }

    /** verbatim:URL shows the text at URL as it is. */
    static class VerbatimHandler extends URLStreamHandler {
        protected URLConnection openConnection(final URL u) throws IOException {
            final URL source = new URL(u.getPath());
            return new URLConnection(u) {
                public void connect() {
                }

                public InputStream getInputStream() throws IOException {
                    String text;
                    try (InputStream in = source.openStream()) {
                        text = new String(in.readAllBytes(), "UTF-8");
                    }
                    text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    return new ByteArrayInputStream(
                        ("<html><body><pre>" + text + "</pre></body></html>").getBytes("UTF-8"));
                }
            };
        }
    }

    /** The scripting engine, loaded by name as the browser loads its plug-in. */
    public static synchronized ScriptingEngineInterface getScriptingEngine() {
        if (engine == null) {
            try {
                engine = (ScriptingEngineInterface) Class.forName("com.sun.javascript.ScriptingEngine")
                    .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("No scripting engine", e);
            }
        }
        return engine;
    }

    public static HotJavaBrowserBean getContainingHotJavaBrowserBean(Component c) {
        while (c != null && !(c instanceof HotJavaBrowserBean)) {
            c = c.getParent();
        }
        return (HotJavaBrowserBean) c;
    }

    public static AppletManager getAppletManager() {
        return appletManager;
    }

    public static ImageCache getImageCache() {
        return imageCache;
    }

    public DocumentStack getDocumentStack() {
        return documentStack;
    }

    /** Shows the link's URL in its target frame: itself, _top, or a frame by name. */
    public void handleLinkEvent(LinkEvent e) {
        DocumentPanel source = findPanel(this, e.getSourceFrame());
        if (source == null) {
            source = this;
        }
        String target = e.getTargetFrame();
        DocumentPanel panel = target == null || target.isEmpty() || target.equals("_self")
            ? source : findPanel(this, target);
        try {
            Document doc = source.getFormatter().getDocument();
            (panel == null ? this : panel).followLink(new URL(e.getURL()),
                                                      doc == null ? null : doc.getURL());
        } catch (MalformedURLException ex) {
            System.err.println("Link not followed: " + ex);
        }
    }

    private static DocumentPanel findPanel(DocumentPanel p, String name) {
        if (name == null || name.equals(p.getName())) {
            return name == null ? null : p;
        }
        if (p.getFormatter().hasFrameSetPanel()) {
            return findPanel(p.getFormatter().getFrameSetPanel(), name);
        }
        return null;
    }

    private static DocumentPanel findPanel(FrameSetPanel set, String name) {
        for (Component c : set.getFrameList()) {
            DocumentPanel found = c instanceof FrameSetPanel ? findPanel((FrameSetPanel) c, name)
                : findPanel(((FramePanel) c).getDocumentPanel(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public boolean hasConsoleDialog() {
        return true;
    }

    public void addConsoleDialogListener(ConsoleDialogListener l) {
        consoleListeners.addElement(l);
        if (consoleShown) {
            l.consoleShown();
        }
    }

    /** Shows (or hides) the console, where the engine prints its messages. */
    public void setConsoleShown(boolean shown) {
        consoleShown = shown;
        for (ConsoleDialogListener l : new Vector<>(consoleListeners)) {
            if (shown) {
                l.consoleShown();
            } else {
                l.consoleDismissed();
            }
        }
    }

    /** Opens a new browser window on url; closing it tears its page down. */
    public HotJavaBrowserBean requestNewFrame(String name, URL url, boolean menubar, boolean toolbar,
                                              boolean locationbar, boolean statusbar, Point location,
                                              Dimension size) {
        final Frame frame = new Frame(name);
        final HotJavaBrowserBean bean = new HotJavaBrowserBean();
        bean.setName(name);
        frame.add(bean);
        frame.setLocation(location);
        frame.setSize(size);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                getScriptingEngine().unregisterListeners(bean.getFormatter());
                frame.dispose();
            }
        });
        frame.setVisible(true);
        bean.followLink(url, null);
        return bean;
    }

    public boolean isBarVisible(int bar) {
        return bars[bar];
    }

    public void setBarVisible(int bar, boolean visible) {
        bars[bar] = visible;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
