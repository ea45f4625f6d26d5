/* Stand-in for the browser host: one FRAME: a named document panel that shows the frame's src. */
package sunw.hotjava.tags;

import java.awt.BorderLayout;
import java.awt.Container;
import java.net.URL;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.DocumentPanel;

public class FramePanel extends Container {
    private final DocumentPanel panel = new DocumentPanel();
    private final URL src;

    public FramePanel(String name, URL src) {
        this.src = src;
        setName(name);
        if (name != null) {
            panel.setName(name); // else the panel's own name tells it from the other frames
        }
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    public DocumentFormatter getFormatter() {
        return panel.getFormatter();
    }

    public DocumentPanel getDocumentPanel() {
        return panel;
    }

    /** Loads the frame's page. */
    public void load(URL referer) {
        panel.load(src, referer);
    }
}
