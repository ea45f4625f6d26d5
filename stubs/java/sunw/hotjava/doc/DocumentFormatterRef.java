/* Stand-in for the browser host: a document to be shown in a formatter panel. */
package sunw.hotjava.doc;

import java.awt.Font;

public class DocumentFormatterRef {
    private final DocumentFormatterPanel panel;
    private final Document document;
    private final Font font;

    public DocumentFormatterRef(DocumentFormatterPanel panel, Document document, Font font) {
        this.panel = panel;
        this.document = document;
        this.font = font;
    }

    public Document getDocument() {
        return document;
    }
}
