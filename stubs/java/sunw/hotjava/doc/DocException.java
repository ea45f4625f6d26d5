/* Stand-in for the browser host: a document could not be read. */
package sunw.hotjava.doc;

public class DocException extends Exception {
    public DocException(String message) {
        super(message);
    }
}
