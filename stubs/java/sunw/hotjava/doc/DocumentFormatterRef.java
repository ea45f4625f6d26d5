/* Stand-in for the browser host: a document to be shown in a formatter panel. */
package sunw.hotjava.doc;

import java.awt.Font;

public class DocumentFormatterRef {
    private final Document document;

    public DocumentFormatterRef(DocumentFormatterPanel panel, Document document, Font font) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
