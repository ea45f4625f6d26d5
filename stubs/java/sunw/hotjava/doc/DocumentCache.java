/* Stand-in for the browser host: the documents read so far, by URL; a new one is read when next shown. */
package sunw.hotjava.doc;

import java.net.URL;
import java.util.Hashtable;

public class DocumentCache {
    private static final Hashtable<String, Document> documents = new Hashtable<>();

    public static Document getDocument(URL url, URL referer) {
        Document doc = documents.get(url.toExternalForm());
        if (doc == null) {
            doc = new Document(url, referer);
            documents.put(url.toExternalForm(), doc);
        }
        return doc;
    }

    public static void removeDocument(URL url) {
        documents.remove(url.toExternalForm());
    }
}
