/* Stand-in for the browser host: shows one document; lays out no text, only its controls. */
package sunw.hotjava.doc;

import java.awt.Container;
import java.awt.FlowLayout;
import java.util.Hashtable;
import java.util.Vector;

import sunw.hotjava.forms.FormPanel;
import sunw.hotjava.forms.INPUT;
import sunw.hotjava.forms.SELECT;
import sunw.hotjava.forms.TEXTAREA;
import sunw.hotjava.tags.APPLET;
import sunw.hotjava.tags.FrameSetPanel;
import sunw.hotjava.tags.TagAppletPanel;

public abstract class Formatter extends Container {
    private Document document;
    private final Vector<DocumentListener> listeners = new Vector<>();
    private final Hashtable<DocItem, Object> panels = new Hashtable<>();
    private FrameSetPanel frameSetPanel;

    protected Formatter() {
        setLayout(new FlowLayout(FlowLayout.LEFT));
    }

    public Document getDocument() {
        return document;
    }

    /** Shows another document: the old one's controls and frames go. */
    public synchronized void setDocument(Document doc) {
        document = doc;
        panels.clear();
        frameSetPanel = null;
        removeAll();
    }

    public Formatter getTopFormatter() {
        return this;
    }

    public void addDocumentListener(DocumentListener l) {
        listeners.addElement(l);
    }

    public void removeDocumentListener(DocumentListener l) {
        listeners.removeElement(l);
    }

    /**
     * Tells this formatter's DocumentListeners that the pointer did something over an item (null:
     * over no item). Answers whether a listener cancelled the event.
     */
    public boolean fireDocumentEvent(int id, DocItem item, int clickCount) {
        DocumentEvent e = new DocumentEvent(this, id, item, clickCount);
        Vector<DocumentListener> copy = new Vector<>(listeners);
        for (DocumentListener l : copy) {
            l.documentChanged(e);
        }
        return e.isEventCancelled();
    }

    /** The panel that shows a control or an applet, made when it is first asked for. */
    public synchronized Object getPanel(DocItem item) {
        Object panel = panels.get(item);
        if (panel == null && document != null) {
            if (item instanceof APPLET) {
                panel = new TagAppletPanel((APPLET) item, document);
            } else if (item instanceof INPUT || item instanceof SELECT || item instanceof TEXTAREA) {
                TagItem tag = (TagItem) item;
                String type = (String) tag.getAttribute("type");
                if (item instanceof SELECT) {
                    type = "select";
                } else if (item instanceof TEXTAREA) {
                    type = "textarea";
                }
                panel = new FormPanel(this, document, tag, type);
            }
            if (panel != null) {
                panels.put(item, panel);
                add((java.awt.Component) panel);
                validate();
            }
        }
        return panel;
    }

    public boolean hasFrameSetPanel() {
        return frameSetPanel != null;
    }

    public FrameSetPanel getFrameSetPanel() {
        return frameSetPanel;
    }

    public synchronized void setFrameSetPanel(FrameSetPanel panel) {
        frameSetPanel = panel;
        add(panel);
        validate();
    }
}
