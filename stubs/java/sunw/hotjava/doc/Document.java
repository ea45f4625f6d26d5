/* Stand-in for the browser host: a parsed page, its items in order and its properties. */
package sunw.hotjava.doc;

import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import sunw.html.Parser;

public class Document {
    public int nitems;
    public DocItem[] items = new DocItem[64];

    private final URL url;
    private URL baseURL;
    private final Hashtable<String, Object> properties = new Hashtable<>();
    private Date lastModified;
    private boolean doneParsing;
    private Parser parser;

    public Document(URL url, URL referer) {
        this.url = url;
        if (referer != null) {
            properties.put("referer", referer);
        }
    }

    public URL getURL() {
        return url;
    }

    /** The BASE href, else the document's URL. */
    public URL getBaseURL() {
        return baseURL != null ? baseURL : url;
    }

    public void setBaseURL(URL base) {
        baseURL = base;
    }

    public URL getReferer() {
        return (URL) properties.get("referer");
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Date getLastModifiedDate() {
        return lastModified;
    }

    public void setLastModifiedDate(Date date) {
        lastModified = date;
    }

    public synchronized boolean doneParsing() {
        return doneParsing;
    }

    public synchronized void setDoneParsing(boolean done) {
        doneParsing = done;
    }

    /** The parser while the page loads, else null. */
    public Parser getParser() {
        return doneParsing ? null : parser;
    }

    void setParser(Parser parser) {
        this.parser = parser;
    }

    public void setHasScriptWrites(boolean writes) {
    }

    public DocItem getItem(int i) {
        return items[i];
    }

    public synchronized void addItem(DocItem item) {
        if (nitems == items.length) {
            DocItem[] more = new DocItem[items.length * 2];
            System.arraycopy(items, 0, more, 0, nitems);
            items = more;
        }
        item.index = nitems;
        if (item instanceof TagItem) {
            ((TagItem) item).document = this;
        }
        items[nitems++] = item;
    }
}
