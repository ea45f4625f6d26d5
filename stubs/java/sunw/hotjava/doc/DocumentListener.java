/* Stand-in for the browser host: told of the pointer's moves and clicks over a document. */
package sunw.hotjava.doc;

public interface DocumentListener {
    void documentChanged(DocumentEvent e);
}
