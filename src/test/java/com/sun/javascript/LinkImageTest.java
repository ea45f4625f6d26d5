/*
 * Checks the script objects for links, images and applets against the document items the formatter
 * builds. item() picks the nth document item of a class in document order. png() writes plain
 * images of a chosen size into dir for pages to load. await() polls a script because image and
 * applet loading can finish after the script that starts it. Link pointer handlers are driven
 * through formatter().fireDocumentEvent, and its boolean results plus the log variable show which
 * handlers ran and what they returned.
 */
package com.sun.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import org.junit.Test;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.Document;
import sunw.hotjava.tags.A;
import sunw.hotjava.tags.IMG;

public class LinkImageTest extends PageTestCase {
    private DocItem item(Class<?> type, int n) {
        Document doc = formatter().getDocument();
        for (int i = 0; i < doc.nitems; i++) {
            // n counts down only on a type match, so n 0 gives the first instance.
            if (type.isInstance(doc.items[i]) && n-- == 0) {
                return doc.items[i];
            }
        }
        // Returns null when fewer than n + 1 items match.
        return null;
    }

    private void png(String name, int w, int h) throws Exception {
        // Only the size matters: the pixels keep the initial value of a new BufferedImage.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
    }

    /** Evaluates until the script gives the expected value, for at most 5 s. */
    private void await(String expected, String script) throws Exception {
        String v = null;
        // Up to 50 tries 100 ms apart; v keeps the last result, so a timeout reports what the
        // script gave last.
        for (int i = 0; i < 50 && !expected.equals(v = eval(script)); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, v);
    }

    @Test
    public void linkPartsAndPointerHandlers() throws Exception {
        load("<html><body><script>var log = '';</script>"
             + "<a href='http://h.test:81/p/q.html?x=1#top' target=w onclick=\"log += 'c'; return false\""
             + " onmouseover=\"log += 'v'; return true\" onmouseout=\"log += 'o'\""
             + " onmousedown=\"log += 'd'; return false\" onmouseup=\"log += 'u'\">Go <b>there</b></a>"
             + "<a href='b.html' onclick=\"log += 'B'\">B</a></body></html>");
        // host includes the port 81 while hostname does not, and text is "Go ", only the text
        // before the nested b element.
        assertEquals("http://h.test:81/p/q.html?x=1#top|http:|h.test:81|h.test|81|/p/q.html|?x=1|#top|w|Go ",
                     eval("var l = document.links[0]; l.href + '|' + l.protocol + '|' + l.host + '|' + l.hostname"
                          + " + '|' + l.port + '|' + l.pathname + '|' + l.search + '|' + l.hash + '|' + l.target"
                          + " + '|' + l.text"));
        DocItem a = item(A.class, 0);
        // The item three places after the anchor, which the calls below use alongside the anchor
        // itself.
        DocItem inside = formatter().getDocument().items[a.getIndex() + 3];
        assertTrue(formatter().fireDocumentEvent(1001, a, 0));
        assertTrue(formatter().fireDocumentEvent(1001, inside, 0));
        // With a null item, the call reports false.
        assertFalse(formatter().fireDocumentEvent(1001, null, 0));
        assertTrue(formatter().fireDocumentEvent(1034, inside, 1));
        assertTrue(formatter().fireDocumentEvent(1035, a, 1));
        assertFalse(formatter().fireDocumentEvent(1036, a, 1));
        assertFalse(formatter().fireDocumentEvent(1034, item(A.class, 1), 1));
        // The log records the handlers that ran in call order; the final B comes from the call on
        // the second link.
        assertEquals("vocduB", eval("log"));
        eval("document.links[1].pathname = '/other.html'; document.links[1].target = 't'");
        // Setting pathname on this link rewrites its href attribute to file:/other.html, keeping
        // the page's file: scheme.
        assertEquals("file:/other.html t", ((A) item(A.class, 1)).getAttributes().get("href")
                     + " " + eval("document.links[1].target"));
    }

    @Test
    public void settingLinkPartsOneByOne() throws Exception {
        load("<html><body><a href='http://h.test/p.html?q=1#r'>A</a><a href='http://h.test/p.html#r?q=1'>B</a>"
             + "<map><area href='http://h.test/m.html'></map></body></html>");
        // All steps act on the same link, so changes build on each other. protocol is accepted
        // with or without its colon, hostname keeps the port 99 that host set, and the final
        // relative href resolves against dir.
        String[][] steps = {
            {"protocol", "ftp:", "ftp://h.test/p.html?q=1#r"},
            {"protocol", "ftp", "ftp://h.test/p.html?q=1#r"},
            {"port", "7", "ftp://h.test:7/p.html?q=1#r"},
            {"host", "k.test:99", "ftp://k.test:99/p.html?q=1#r"},
            {"hostname", "m.test", "ftp://m.test:99/p.html?q=1#r"},
            {"pathname", "/z.html", "ftp://m.test:99/z.html?q=1#r"},
            {"search", "a=2", "ftp://m.test:99/z.html?a=2#r"},
            {"hash", "s", "ftp://m.test:99/z.html?a=2#s"},
            {"href", "rel.html", dir.toURI() + "rel.html"},
        };
        for (String[] s : steps) {
            assertEquals(s[0], s[2], eval("var l = document.links[0]; l." + s[0] + " = '" + s[1] + "'; l.href"));
        }
        // In this href the # comes before the ?, and setting hash or search changes only its own
        // piece, keeping that order.
        assertEquals("http://h.test/p.html#s?q=1", eval("var l = document.links[1]; l.hash = 's'; l.href"));
        assertEquals("http://h.test/p.html#s?b=3", eval("l.search = 'b=3'; l.href"));
        // The area inside the map counts as document.links[2].
        assertEquals("http://h.test:8/m.html", eval("var m = document.links[2]; m.port = '8'; m.href"));
        // The onerror handler stores the message and returns true, so the test can read it; the
        // href stays as it was.
        eval("var err = ''; onerror = function(m) { err = m; return true; }; l.protocol = 'no such'");
        assertEquals("Invalid URL: no such http://h.test/p.html#s?b=3",
                     eval("err.substring(err.indexOf('Invalid')) + ' ' + l.href"));
    }

    @Test
    public void imagePropertiesLoadsAndEvents() throws Exception {
        png("a.png", 7, 5);
        png("b.png", 9, 3);
        load("<html><body><script>var log = '';</script><img src=a.png name=pic border=3 hspace=4 lowsrc=low.png"
             + " onload=\"log += 'L'\" onerror=\"log += 'E'\"><img src=a.png width=20 height=10>"
             + "<img src=a.png width='50%'></body></html>");
        await("true", "document.pic.complete");
        // Image sizes come from the width and height attributes when given, otherwise from the
        // image itself (7 × 5). A percentage width reads undefined.
        assertEquals("3 4 0 7 5 pic a.png low.png 2 20 10 undefined",
                     eval("var i = document.images[0], j = document.images[1]; i.border + ' ' + i.hspace + ' '"
                          + " + i.vspace + ' ' + i.width + ' ' + i.height + ' ' + i.name + ' ' + i.src + ' ' + i.lowsrc"
                          + " + ' ' + j.border + ' ' + j.width + ' ' + j.height + ' ' + document.images[2].width"));
        // A relative src resolves against dir.
        assertEquals(dir.toURI() + "b.png", eval("i.src = 'b.png'; i.src"));
        await("9 3", "i.width + ' ' + i.height");
        await("LL", "log"); // before the next src replaces this load
        eval("i.src = 'missing.png'");
        await("LLE", "log");
        // Nothing calls accept() on this loopback socket, so the image load stays pending until
        // stopLoading() ends it and onabort logs A.
        try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            eval("i.onabort = function() { log += 'A' }; i.src = 'http://127.0.0.1:" + slow.getLocalPort() + "/s.png'");
            ((IMG) item(IMG.class, 0)).stopLoading();
            await("LLEA", "log");
        }
        // new Image(20, 30) keeps the given size, and complete is still false right after src is
        // set.
        assertEquals("false 20 30 " + dir.toURI() + "a.png",
                     eval("var n = new Image(20, 30); n.src = 'a.png'; n.complete + ' ' + n.width + ' ' + n.height"
                          + " + ' ' + n.src"));
    }

    @Test
    public void appletsOnceLoaded() throws Exception {
        File src = new File(dir, "Hello.java");
        Files.write(src.toPath(), ("public class Hello extends java.applet.Applet {"
                                   + " public String hi() { return \"hi\"; } }").getBytes("UTF-8"));
        // Compiles Hello into dir with the system compiler; a result of 0 means the compile
        // succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn",
                                                                  "-d", dir.getPath(), src.getPath()));
        // The first applet names a class never written to dir, and document.applets[0] reads null
        // in the last assertion.
        load("<html><body><applet code=Other.class codebase=none width=5 height=5></applet>"
             + "<script>document.applets.length</script>" // read before the next applet is parsed
             + "<applet code=Hello.class name=hello width=5 height=5></applet></body></html>");
        await("hi", "document.applets.hello == null ? 'no' : document.applets.hello.hi()");
        // length 2 includes that first applet; a[1], a.hello and document.hello all reach the same
        // Hello, whose hi() returns hi.
        assertEquals("2 hi hi object true 1",
                     eval("var a = document.applets; a.length + ' ' + a[1].hi() + ' ' + document.hello.hi()"
                          + " + ' ' + typeof a[1] + ' ' + (a.hello == a[1]) + ' ' + (a[1] ? 1 : 0)"));
        assertEquals(null, eval("document.applets[0]"));
    }
}
