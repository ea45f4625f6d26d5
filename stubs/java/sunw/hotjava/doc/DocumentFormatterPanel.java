/* Stand-in for the browser host: holds a formatter inside its document panel. */
package sunw.hotjava.doc;

import java.awt.BorderLayout;
import java.awt.Panel;

public class DocumentFormatterPanel extends Panel {
    private final DocumentPanel documentPanel;

    public DocumentFormatterPanel(DocumentPanel documentPanel) {
        this.documentPanel = documentPanel;
        setLayout(new BorderLayout());
    }

    public DocumentPanel getDocumentPanel() {
        return documentPanel;
    }
}
