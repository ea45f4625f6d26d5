/*
 * Stand-in for the browser host: a scrolling panel that shows one page at a time in its formatter.
 * It reads the page, runs its scripts through the scripting engine as they are parsed, registers
 * the engine's listeners once parsing is done, and tears the page down before the next one.
 */
package sunw.hotjava.doc;

import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.misc.RequestProcessor;
import sunw.hotjava.script.ScriptingEngineInterface;
import sunw.hotjava.tags.FramePanel;
import sunw.hotjava.tags.FrameSetPanel;
import sunw.html.Parser;

public class DocumentPanel extends java.awt.ScrollPane {
    private static final RequestProcessor loader = new RequestProcessor("document loader");
    private final DocumentFormatterPanel formatterPanel = new DocumentFormatterPanel(this);
    private final DocumentFormatter formatter = new DocumentFormatter();

    public DocumentPanel() {
        formatterPanel.add(formatter);
        add(formatterPanel);
    }

    public DocumentFormatter getFormatter() {
        return formatter;
    }

    public DocumentFormatterPanel getDocumentFormatterPanel() {
        return formatterPanel;
    }

    public Font getDocFont() {
        Font f = getFont();
        return f != null ? f : new Font(Font.SERIF, Font.PLAIN, 12);
    }

    /** Reads a page and shows it as a new page of the history, on this thread. */
    public void load(URL url, URL referer) {
        Document doc = newDocument(url, referer);
        HotJavaBrowserBean bean = HotJavaBrowserBean.getContainingHotJavaBrowserBean(this);
        boolean inHistory = bean != null && !(getParent() instanceof FramePanel);
        leave(inHistory);
        if (inHistory) {
            bean.getDocumentStack().push(this, doc);
        }
        display(doc, null);
    }

    /** Shows a document of the history (with its preserved window, if any) on the loader thread. */
    void show(final Document doc, final Object state, final boolean keepOld) {
        loader.postRequest(new RequestProcessor.Request() {
            public void execute() {
                leave(keepOld);
                display(state == null ? newDocument(doc.getURL(), doc.getReferer()) : doc, state);
            }
        });
    }

    /** Follows a link on the loader thread: url becomes a new page of the history. */
    public void followLink(final URL url, final URL referer) {
        loader.postRequest(new RequestProcessor.Request() {
            public void execute() {
                load(url, referer);
            }
        });
    }

    /** Waits until the pages asked for so far are loaded. */
    public static void waitForLoads() throws InterruptedException {
        loader.waitForRequests();
    }

    public void reloadDocument() {
        Document doc = formatter.getDocument();
        if (doc != null) {
            show(doc, null, false);
        }
    }

    public void setDocumentSource(Reader in) {
        setDocumentSource(in, "text/html", false, null);
    }

    /**
     * Reads a new document for the page being shown, in the same window, on a thread of its own;
     * it replaces the old one once the reader is at its end.
     */
    public void setDocumentSource(final Reader in, String mimeType, boolean replace, Object ref) {
        final Document old = formatter.getDocument();
        Thread t = new Thread("document source") {
            public void run() {
                String text;
                try {
                    text = Parser.readAll(in);
                } catch (IOException e) {
                    text = e.toString();
                }
                Document doc = new Document(old.getURL(), old.getReferer());
                formatter.setDocument(doc);
                parse(doc, new StringReader(text));
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private static Document newDocument(URL url, URL referer) {
        Document doc = DocumentCache.getDocument(url, referer);
        if (doc.nitems > 0 || doc.doneParsing()) {
            DocumentCache.removeDocument(url);
            doc = DocumentCache.getDocument(url, referer);
        }
        return doc;
    }

    /** Tears the page shown down, keeping its window in the history if asked to. */
    private void leave(boolean keep) {
        ScriptingEngineInterface engine = HotJavaBrowserBean.getScriptingEngine();
        if (formatter.hasFrameSetPanel()) {
            leaveFrames(formatter.getFrameSetPanel());
        }
        if (formatter.getScriptContext() == null) {
            return;
        }
        HotJavaBrowserBean bean = HotJavaBrowserBean.getContainingHotJavaBrowserBean(this);
        if (keep && bean != null) {
            bean.getDocumentStack().leaving(this, engine.preserveState(formatter));
            formatter.setScriptContext(null);
        } else {
            engine.unregisterListeners(formatter);
        }
    }

    private static void leaveFrames(FrameSetPanel set) {
        for (Component c : set.getFrameList()) {
            if (c instanceof FrameSetPanel) {
                leaveFrames((FrameSetPanel) c);
            } else {
                ((FramePanel) c).getDocumentPanel().leave(false);
            }
        }
    }

    private void display(Document doc, Object state) {
        ScriptingEngineInterface engine = HotJavaBrowserBean.getScriptingEngine();
        formatter.setDocument(doc);
        if (state != null) {
            engine.unpreserveState(formatter, state);
            if (doc.getProperty("frameset") != null) { // the frames are shown anew
                formatter.setFrameSetPanel((FrameSetPanel) doc.getProperty("frameset"));
                loadFrames(formatter.getFrameSetPanel(), doc.getURL());
            }
            engine.registerListeners(formatter);
            return;
        }
        formatter.setScriptContext(engine.getContext(formatter));
        Reader in;
        try {
            URLConnection c = doc.getURL().openConnection();
            if (c.getLastModified() != 0) {
                doc.setLastModifiedDate(new Date(c.getLastModified()));
            }
            in = new InputStreamReader(c.getInputStream(), "UTF-8");
        } catch (IOException e) {
            in = new StringReader("<html><body>" + e + "</body></html>");
        }
        parse(doc, in);
    }

    private void parse(Document doc, Reader in) {
        try {
            DocParser parser = new DocParser(doc, formatter);
            parser.parse(in);
            in.close();
        } catch (IOException | DocException e) {
            System.err.println("Document not read: " + e);
        }
        doc.setDoneParsing(true);
        if (formatter.hasFrameSetPanel()) {
            loadFrames(formatter.getFrameSetPanel(), doc.getURL());
        }
        HotJavaBrowserBean.getScriptingEngine().registerListeners(formatter);
        validate();
    }

    private static void loadFrames(FrameSetPanel set, URL referer) {
        for (Component c : set.getFrameList()) {
            if (c instanceof FrameSetPanel) {
                loadFrames((FrameSetPanel) c, referer);
            } else {
                ((FramePanel) c).load(referer);
            }
        }
    }
}
