/*
 * Checks location and history from script. Pages come from the ID template, whose script sets id
 * to the page's name, so after a navigation eval("id") tells which page is current. Pages are
 * written with page() and shown with load() or bean.load(). history.length shows whether a
 * navigation added an entry or replaced one. setPart() shows a fixed http URL and assigns one
 * location part, then answers the resulting href.
 */
package com.sun.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Frame;
import java.net.URL;

import org.junit.Test;

import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.TextItem;

public class LocationTest extends PageTestCase {
    private static final String ID = "<html><script>var id = '%s';</script></html>";

    /** location's parts; href, location =, replace() and reload() navigate. */
    @Test
    public void locationReadsAndNavigates() throws Exception {
        page("b.html", String.format(ID, "b"));
        page("c.html", String.format(ID, "c"));
        // url is page.html resolved against the loaded page's URL, with the query x=1 and the
        // fragment top added.
        URL url = new URL(load(String.format(ID, "a")), "page.html?x=1#top");
        bean.load(url, null);
        settle();
        // A file: URL has an empty host, so two separators meet.
        assertEquals("file:||" + url.getPath() + "|?x=1|#top",
                     eval("[location.protocol, location.host, location.pathname, location.search,"
                          + " location.hash].join('|')"));
        eval("location.href = 'b.html'");
        // history.length counts the first load, the bean.load of url and b: 3.
        assertEquals("b 3", eval("id + ' ' + history.length"));
        eval("location.replace('c.html')");
        // replace() swaps the current entry, so the count stays 3.
        assertEquals("c 3", eval("id + ' ' + history.length"));
        eval("id = 'changed'; location.reload()");
        // reload() runs the page script again, which resets id to c.
        assertEquals("c", eval("id"));
        eval("location = 'page.html'");
        // Assigning location itself navigates like href, adding a fourth entry to history.
        assertEquals("a 4", eval("id + ' ' + history.length"));
    }

    /** A javascript: URL runs its script and shows its result as the page. */
    @Test
    public void javascriptUrlShowsItsResult() throws Exception {
        load("<html><script>var word = 'shown';</script></html>");
        Document old = formatter().getDocument();
        eval("location.href = 'javascript:\"<p>\" + word + \"</p>\"'");
        Document doc = null;
        // Polls for up to 100 × 50 ms for a document other than the old one that has finished
        // parsing.
        for (int i = 0; i < 100 && doc == null; i++) {
            Thread.sleep(50);
            doc = formatter().getDocument() == old || !formatter().getDocument().doneParsing()
                ? null : formatter().getDocument();
        }
        assertNotNull(doc);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < doc.nitems; i++) {
            if (doc.items[i] instanceof TextItem) {
                text.append(((TextItem) doc.items[i]).getText());
            }
        }
        // The TextItem text joined and trimmed is exactly the word from the script's result.
        assertEquals("shown", text.toString().trim());
    }

    /** view-source: opens the page's source in a new window. */
    @Test
    public void viewSourceOpensSourceWindow() throws Exception {
        URL url = load("<html><p>source</p></html>");
        eval("location.href = 'view-source:' + location.href");
        settle();
        for (Frame f : Frame.getFrames()) {
            // isDisplayable skips source windows that were already disposed.
            if (f.getTitle().equals("sourceWindow") && f.isDisplayable()) {
                HotJavaBrowserBean source = (HotJavaBrowserBean) f.getComponent(0);
                assertEquals("verbatim:" + url, source.getFormatter().getDocument().getURL()
                             .toString());
                // The page's own location is unchanged by opening the source window.
                assertEquals(url.toString(), eval("location.href"));
                // Unregisters the engine's listeners from the source window's formatter before
                // disposing the frame this test opened.
                engine().unregisterListeners(source.getFormatter());
                f.dispose();
                return;
            }
        }
        throw new AssertionError("no source window");
    }

    /** history.length, back(), forward(), go(n) and go(url). */
    @Test
    public void historyMovesThroughVisitedPages() throws Exception {
        page("b.html", String.format(ID, "b"));
        page("c.html", String.format(ID, "c"));
        load(String.format(ID, "a"));
        eval("location.href = 'b.html'");
        eval("location.href = 'c.html'");
        assertEquals("3", eval("history.length"));
        eval("history.back()");
        assertEquals("b", eval("id"));
        eval("history.forward()");
        assertEquals("c", eval("id"));
        // go(-2) from c steps back two entries to a.
        eval("history.go(-2)");
        assertEquals("a", eval("id"));
        // A string argument moves to the history entry with that URL.
        eval("history.go('c.html')");
        assertEquals("c", eval("id"));
        eval("history.go(-1.7)");
        // go(-1.7) moves back one entry, from c to b.
        assertEquals("b", eval("id"));
    }

    /** replace() in a frame changes only the frame: the page holding it stays in the history. */
    @Test
    public void replaceInAFrameKeepsTheHistory() throws Exception {
        page("a.html", String.format(ID, "a"));
        page("c.html", String.format(ID, "c"));
        URL url = load("<html><frameset><frame name=f src=a.html></frameset></html>");
        eval("f.location.replace('c.html')");
        // replace() inside the frame adds no history entry, so the count stays 1.
        assertEquals("c 1", eval("f.id + ' ' + history.length"));
        eval("location.href = 'a.html'");
        eval("history.back()");
        // back() from a.html returns to the frameset page, because the frame's replace left that
        // page's entry in place.
        assertEquals(url.toString(), eval("location.href"));
    }

    /** Each of location's parts, set alone, gives the URL with only that part changed. */
    @Test
    public void settingAPartChangesOnlyThatPart() throws Exception {
        assertEquals("https://localhost:1/d/p.html?q=1#h", setPart("protocol", "'https'"));
        assertEquals("https://localhost:1/d/p.html?q=1#h", setPart("protocol", "'https:'")); // as read
        assertEquals("http://127.0.0.1:2/d/p.html?q=1#h", setPart("host", "'127.0.0.1:2'"));
        // hostname replaces only the name, so port 1 stays.
        assertEquals("http://127.0.0.1:1/d/p.html?q=1#h", setPart("hostname", "'127.0.0.1'"));
        assertEquals("127.0.0.1:1 127.0.0.1", eval("location.host + ' ' + location.hostname"));
        assertEquals("http://localhost:2/d/p.html?q=1#h", setPart("port", "2"));
        assertEquals("http://localhost:1/e/f.html?q=1#h", setPart("pathname", "'/e/f.html'"));
        assertEquals("http://localhost:1/d/p.html?r=2#h", setPart("search", "'?r=2'"));
        // Setting hash leaves href as it was but moves the formatter's label to x.
        assertEquals("http://localhost:1/d/p.html?q=1#h", setPart("hash", "'#x'"));
        assertEquals("x", formatter().getLabel());
    }

    /** Shows a page at a closed port, sets one part of its location and answers the new URL. */
    private String setPart(String part, String value) throws Exception {
        bean.load(new URL("http://localhost:1/d/p.html?q=1#h"), null);
        settle();
        eval("location." + part + " = " + value);
        return eval("location.href");
    }
}
