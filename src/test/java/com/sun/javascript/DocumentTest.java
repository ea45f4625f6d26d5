/*
 * Tests the script document object on pages loaded into the browser bean. It covers writing during
 * and after loading, the document's properties, its named collections, setting the domain,
 * cross-origin reads and cookies. Tests that need http host names call serve. serve starts a local
 * server and makes it the HTTP proxy for every request, so hosts under .test reach the test
 * folder. The @After method puts the previous proxy selector back and stops the server. The
 * helpers join link texts and poll until a new document has replaced the old one.
 */
package com.sun.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.misc.GlobalRegistry;
import sunw.hotjava.misc.HttpCookie;
import sunw.hotjava.tags.FramePanel;

public class DocumentTest extends PageTestCase {
    private HttpServer server;
    private ProxySelector oldProxy;

    /**
     * Runs after every test. server stays null in tests that never called serve, so only tests
     * that replaced the proxy selector restore it.
     */
    @After
    public void stopServer() {
        if (server != null) {
            ProxySelector.setDefault(oldProxy);
            server.stop(0);
        }
    }

    /** Serves the test folder's files under any host name of *.test, over http. */
    private void serve() throws IOException {
        // Port 0 lets the system pick a free port; the proxy below takes the port actually bound
        // from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            File f = new File(dir, new File(x.getRequestURI().getPath()).getName());
            byte[] b = f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A missing file is answered with 404 and no bytes.
            x.sendResponseHeaders(f.exists() ? 200 : 404, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        // Saved before it is replaced, so that stopServer can restore it.
        oldProxy = ProxySelector.getDefault();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /**
     * Joins the text of each link in document order; links A, B, C, D give "ABCD".
     */
    private String links() throws Exception {
        return eval("var s = ''; for (var i = 0; i < document.links.length; i++)"
                    + " s += document.links[i].text; s");
    }

    /**
     * Polls every 100 ms, at most 100 times (about 10 s), until the formatter holds a document
     * other than old that has finished parsing. It does not fail when time runs out; the
     * assertions that follow do.
     */
    private void waitForNewDocument(Object old) throws Exception {
        for (int i = 0; i < 100 && (formatter().getDocument() == old
                                    || !formatter().getDocument().doneParsing()); i++) {
            Thread.sleep(100);
        }
        settle();
    }

    @Test
    public void writeWhileLoadingGoesWhereTheScriptStands() throws Exception {
        // The script's output goes right after the script tag, between A and D. The anchor opened
        // by write and closed by writeln spans both calls, so the order is ABCD.
        load("<html><body><a href='a.html'>A</a><script>document.write(\"<a href='b.html'>\", 'B');"
             + "document.writeln(\"</a><a href='c.html'>C</a>\")</script><a href='d.html'>D</a></body></html>");
        assertEquals("ABCD", links());
    }

    @Test
    public void openWriteCloseReplacesTheDocument() throws Exception {
        load("<html><head><title>Old</title></head><body><a href='a.html'>A</a></body></html>");
        Object old = formatter().getDocument();
        eval("document.open(); document.write('<title>New</title><a href=b.html>B</a>'); document.close()");
        waitForNewDocument(old);
        assertEquals("New B", eval("document.title + ' ' + document.links[0].text"));
        // left open: closes itself 2 s after the last write
        old = formatter().getDocument();
        // The writes leave the document open, so took measures the delay until it closes itself.
        // The bounds allow for timer slack and the 100 ms polling.
        long start = System.currentTimeMillis();
        eval("document.write('<a href=c.html>C</a>'); document.write('<a href=d.html>D</a>')");
        waitForNewDocument(old);
        long took = System.currentTimeMillis() - start;
        assertTrue("closed after " + took, took >= 1800 && took < 6000);
        assertEquals("CD", links());
    }

    @Test
    public void documentProperties() throws Exception {
        URL ref = page("from.html", "<html></html>");
        URL url = page("page.html", "<html><head><title> The Title </title></head>"
                       + "<body bgcolor=white text='#102030' alink=lime><p>x</p></body></html>");
        // ref is given as the referrer, and document.referrer reports it.
        bean.load(url, ref);
        settle();
        assertEquals("The Title|" + url + "|" + ref,
                     eval("document.title + '|' + document.URL + '|' + document.referrer"));
        assertEquals(new Date(new File(url.toURI()).lastModified()).toString(), eval("document.lastModified"));
        // white becomes #ffffff and lime #00ff00. Link and vlink colors were not set, so the last
        // two values are the defaults the document reports.
        assertEquals("#ffffff #102030 #00ff00 #0000ff #800080",
                     eval("document.bgColor + ' ' + document.fgColor + ' ' + document.alinkColor + ' '"
                          + " + document.linkColor + ' ' + document.vlinkColor"));
        assertEquals("", eval("document.getSelection()"));
        // Setting a=3 replaces a=1 instead of adding a third cookie, and a then reads after b. The
        // manager holds 2 cookies.
        eval("document.cookie = 'a=1'; document.cookie = 'b=2'; document.cookie = 'a=3'");
        assertEquals("b=2; a=3", eval("document.cookie"));
        assertEquals(2, GlobalRegistry.getCookiesManager().getCookiesForURL(url).length);
    }

    @Test
    public void collectionsByIndexNameAndLength() throws Exception {
        // An empty image file, so that the img src resolves to an existing file.
        page("i.png", "");
        load("<html><body><form name=f1><input name=t></form><form></form>"
             + "<a name=top>Top</a><a href='x.html' name=lx>X</a><a href='y.html'>Y</a><a>none</a>"
             + "<map><area href='z.html' name=az></map>"
             + "<img src=i.png name=pic><img src=i.png></body></html>");
        // The form without a name still counts, so there are 2 forms.
        assertEquals("2 true true", eval("document.forms.length + ' ' + (document.forms[0] == document.f1)"
                                         + " + ' ' + (document.forms.f1 == document.forms[0])"));
        // Links are the A elements with href and the AREA with href: x, y and the area make 3. The
        // named A without href and the bare A are not links; a named link or area is also a
        // property of document.
        assertEquals("3 true true true",
                     eval("document.links.length + ' ' + (document.links.lx == document.links[0]) + ' '"
                          + " + (document.lx == document.links[0]) + ' ' + (document.az == document.links[2])"));
        // Anchors are the A elements with a name: top and lx make 2.
        assertEquals("2 Top true", eval("document.anchors.length + ' ' + document.anchors[0].text"
                                         + " + ' ' + (document.anchors.top == document.anchors[0])"));
        assertEquals("2 true true 0",
                     eval("document.images.length + ' ' + (document.images.pic == document.images[0]) + ' '"
                          + " + (document.pic == document.images[0]) + ' ' + document.applets.length"));
    }

    @Test
    public void domainIsSetOnlyToASuffixOfTheHost() throws Exception {
        serve();
        page("page.html", "<html><body></body></html>");
        bean.load(new URL("http://www.site.test/page.html"), null);
        settle();
        eval("var errors = ''; onerror = function(m) { errors += '!'; return true; }");
        assertEquals("www.site.test", eval("document.domain"));
        // All four are refused: the empty string, ite.test (a suffix by characters, but not at a
        // dot), an unrelated host, and a longer name.
        for (String bad : new String[] {"", "ite.test", "other.test", "a.www.site.test"}) {
            eval("document.domain = '" + bad + "'");
        }
        assertEquals("!!!!", eval("errors"));
        assertEquals("site.test", eval("document.domain = 'site.test'; document.domain"));
        eval("document.domain = 'www.site.test'");
        assertEquals("!!!!! site.test", eval("errors + ' ' + document.domain"));
    }

    @Test
    public void readsAreRefusedToAnotherOriginUnlessDomainsMatch() throws Exception {
        serve();
        // Both frames come from other.site.test, the second on port 81; the proxy serves both.
        page("top.html", "<html><head><title>Top</title></head><frameset><frame src='http://other.site.test/f.html'>"
             + "<frame src='http://other.site.test:81/f.html'></frameset></html>");
        page("f.html", "<html><body></body></html>");
        bean.load(new URL("http://www.site.test/top.html"), null);
        settle();
        DocumentFormatter[] f = new DocumentFormatter[2];
        for (int i = 0; i < 2; i++) {
            f[i] = ((FramePanel) formatter().getFrameSetPanel().getFrameList()[i]).getFormatter();
            eval(f[i], "var err = ''; onerror = function(m) { err += m + ';'; return true; }");
            // Assigning the domain to itself yields the host without the port, even in the port-81
            // frame.
            assertEquals("other.site.test", eval(f[i], "document.domain = document.domain")); // no port
            eval(f[i], "document.domain = 'site.test'");
        }
        assertEquals(null, eval(f[0], "parent.document.title"));
        eval(f[0], "parent.document.cookie = 'x=1'");
        eval(f[0], "parent.document.images");
        // The title read gives null, and each of the three accesses adds one "Access denied"
        // message. Splitting on ';' gives 4 parts, so the count is 3.
        assertEquals("3 Access denied", eval(f[0], "err.split(';').length - 1 + ' ' + err.substring(0, 13)"));
        // Once the top page also sets site.test, frame 0 may read it.
        eval("document.domain = 'site.test'");
        assertEquals("Top", eval(f[0], "parent.document.title"));
        // the port must match too
        assertEquals(null, eval(f[1], "parent.document.title"));
        assertTrue(eval(f[1], "err").startsWith("Access denied"));
    }

    @Test
    public void cookiesKeepPathDomainAndExpiry() throws Exception {
        serve();
        page("page.html", "<html><body></body></html>");
        bean.load(new URL("http://www.site.test/dir/page.html"), null);
        settle();
        eval("document.cookie = 'k1=a'; document.cookie = 'k2=b; path=/other';"
             + "document.cookie = 'k3=c; domain=.site.test; path=/';"
             + "document.cookie = 'k4=d; expires=Thu, 01-Jan-1970 00:00:00 GMT';"
             + "document.cookie = 'k5=e; domain=evil.test; path=/'");
        // k2's path /other does not cover /dir, k4 has already expired, and k5's domain is not one
        // of the host's, so none of them is kept. k1 takes the page's directory as its path, and
        // k3 covers all of site.test.
        assertEquals("k1=a; k3=c", eval("document.cookie"));
        assertEquals("k1=a; k3=c", cookies("http://www.site.test/dir/x/y.html"));
        assertEquals("k3=c", cookies("http://other.site.test/other/y.html"));
        assertEquals("", cookies("http://evil.test/"));
        // An expiry in the past removes k1.
        eval("document.cookie = 'k1=; expires=Thu, 01 Jan 1970 00:00:00 GMT'");
        assertEquals("k3=c", eval("document.cookie"));
    }

    private static String cookies(String url) throws Exception {
        // Joins name=value pairs with "; ", the form document.cookie uses.
        StringBuilder b = new StringBuilder();
        for (HttpCookie c : GlobalRegistry.getCookiesManager().getCookiesForURL(new URL(url))) {
            b.append(b.length() > 0 ? "; " : "").append(c.getNameValue());
        }
        return b.toString();
    }
}
