/*
 * Stand-in for the browser host: the pages visited, in order. A page left for another keeps its
 * window (the engine's preserved state) until it is shown again.
 */
package sunw.hotjava.doc;

import java.util.Vector;

import sunw.hotjava.tags.FramePanel;

public class DocumentStack {
    private static class Entry {
        final DocumentPanel panel;
        final Document document;
        Object state;

        Entry(DocumentPanel panel, Document document) {
            this.panel = panel;
            this.document = document;
        }
    }

    private final Vector<Entry> entries = new Vector<>();
    private int current = -1;

    /** One less than the number of pages visited. */
    public synchronized int getSize() {
        return entries.size() - 1;
    }

    /** A page was shown by following a link: later pages are forgotten. */
    public synchronized void push(DocumentPanel panel, Document doc) {
        while (entries.size() > current + 1) {
            entries.removeElementAt(entries.size() - 1);
        }
        entries.addElement(new Entry(panel, doc));
        current = entries.size() - 1;
    }

    /** The page shown in the current entry's panel changes: keep its window in its entry. */
    synchronized void leaving(DocumentPanel panel, Object state) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.elementAt(i);
            if (e.panel == panel && e.document == panel.getFormatter().getDocument()) {
                e.state = state;
                return;
            }
        }
    }

    public void back() {
        go(-1);
    }

    public void forward() {
        go(1);
    }

    public synchronized void go(int n) {
        int i = current + n;
        if (n != 0 && i >= 0 && i < entries.size()) {
            show(i);
        }
    }

    /** Goes to the nearest page whose URL holds the text. */
    public synchronized void go(String url) {
        for (int d = 1; d < entries.size(); d++) {
            for (int i : new int[] {current - d, current + d}) {
                if (i >= 0 && i < entries.size()
                    && entries.elementAt(i).document.getURL().toExternalForm().contains(url)) {
                    show(i);
                    return;
                }
            }
        }
    }

    /** Shows another document in place of the current page (a frame's pages are not kept). */
    public synchronized void replace(DocumentPanel panel, DocumentFormatterRef ref) {
        Entry e = new Entry(panel, ref.getDocument());
        if (panel.getParent() instanceof FramePanel) {
            // the page holding the frame stays the current entry
        } else if (current < 0) {
            entries.addElement(e);
            current = 0;
        } else {
            entries.setElementAt(e, current);
        }
        panel.show(ref.getDocument(), null, false);
    }

    private void show(int i) {
        current = i;
        Entry e = entries.elementAt(i);
        Object state = e.state;
        e.state = null;
        e.panel.show(e.document, state, true);
    }
}
