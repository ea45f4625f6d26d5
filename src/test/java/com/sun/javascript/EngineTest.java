/*
 * Tests the scripting engine through the browser bean. It covers evaluation in the page's window,
 * inline handlers, teardown by unregisterListeners, and a window kept with its document in
 * history. It also covers error reporting to onerror, the status bar and the console, the
 * scripting switch, the codebase, language versions and the error log's size limit. Some tests
 * change private static fields of ScriptContext by reflection and restore them afterwards. click
 * fires an event on the page's first link and returns the formatter's answer.
 */
package com.sun.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Properties;

import org.junit.Test;

import sunw.hotjava.doc.Document;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.security.CertificateTrust;
import sunw.hotjava.security.TrustManager;
import sunw.hotjava.tags.A;

public class EngineTest extends PageTestCase {
    /**
     * The handler counts each click in clicks and returns false; the tests then expect click() to
     * return true.
     */
    private static final String LINK_PAGE = "<html><body><script>var clicks = 0;</script>"
        + "<a href='b.html' onclick='clicks++; return false'>go</a></body></html>";
    /**
     * The status text the bean shows after an error no handler suppressed.
     */
    private static final String REPORTED = "JavaScript error: see the console";

    @Test
    public void evaluatesScriptsInThePageWindow() throws Exception {
        load("<html><body><script>var x = 6 * 7;</script></body></html>");
        assertEquals("42", eval("x"));
        // An undefined result comes back as null.
        assertNull(eval("undefined"));
    }

    @Test
    public void registeredListenersRunTheInlineHandlers() throws Exception {
        load(LINK_PAGE);
        assertTrue("onclick returned false", click());
        assertEquals("1", eval("clicks"));
    }

    @Test
    public void unregisterTearsTheWindowDown() throws Exception {
        load(LINK_PAGE);
        // The timer is due after 200 ms and sets a system property. Teardown comes first, and the
        // 500 ms sleep outlasts the delay, so an unset property shows the timer was cancelled.
        eval("var sys = Packages.java.lang.System;"
             + "setTimeout(function() { sys.setProperty('enginetest.late', 'ran'); }, 200)");
        engine().unregisterListeners(formatter());
        assertNull(formatter().getScriptContext());
        assertNull(formatter().getSecuritySupport());
        // After teardown the link's handler no longer runs, so click returns false.
        assertFalse("link handler still runs", click());
        Thread.sleep(500);
        settle();
        assertNull("timer still runs", System.getProperty("enginetest.late"));
    }

    @Test
    public void preservedWindowComesBackWithTheDocument() throws Exception {
        URL first = load(LINK_PAGE);
        eval("var kept = 5");
        // Following a link shows page b in a new window without kept. Going back brings the first
        // window again with its variables and working handlers.
        bean.followLink(page("b.html", "<html><body>b</body></html>"), first);
        settle();
        assertEquals("undefined", eval("typeof kept"));
        bean.getDocumentStack().back();
        settle();
        assertEquals("5", eval("kept"));
        assertEquals(first.toString(), eval("eval('Packages.sunw.hotjava.bean.HotJavaBrowserBean"
                                            + ".getScriptingEngine().getCodebaseFromCaller()')"));
        assertTrue(click());
        assertEquals("1", eval("clicks"));
    }

    @Test
    public void errorsGoToOnerrorThenStatusAndConsole() throws Exception {
        // Done before loading, so that the console listener joins this test's bean.
        joinConsole();
        load("<html><body><script>onerror = function(m, s, l) { got = m + '|' + s + '|' + l; };"
             + "</script></body></html>");
        String out = consoleOutput("nosuch()");
        assertEquals("ReferenceError: \"nosuch\" is not defined.|test|1", eval("got"));
        assertEquals(REPORTED, bean.getStatus());
        assertTrue(out, out.contains("JavaScript error in test, line 1: ReferenceError: \"nosuch\""));
    }

    @Test
    public void scriptingSwitchedOffRunsNoScript() throws Exception {
        load(LINK_PAGE);
        Properties p = HJBProperties.getHJBProperties("hjbrowser");
        // With scripting switched off, the click runs no handler. The finally block switches it
        // back on so later tests run scripts.
        p.setProperty("hotjava.appletsJS.enableJavaScript", "false");
        try {
            assertFalse(click());
        } finally {
            p.setProperty("hotjava.appletsJS.enableJavaScript", "true");
        }
        assertEquals("0", eval("clicks"));

        CertificateTrust site = new CertificateTrust("localhost", 9);
        // While this trust entry is added, loading the page through a file URL with host localhost
        // yields a null eval and leaves ran undefined.
        TrustManager.getTrustManager().addSessionSite(site);
        try {
            URL url = page("p.html", "<html><body><script>var ran = 1;</script></body></html>");
            bean.load(new URL("file", "localhost", url.getPath()), null);
            assertNull(eval("1 + 1"));
        } finally {
            TrustManager.getTrustManager().removeSessionSite(site);
        }
        assertEquals("undefined", eval("typeof ran"));
    }

    @Test
    public void codebaseIsThatOfTheRunningScript() throws Exception {
        URL url = load("<html><body></body></html>");
        assertEquals(url.toString(), eval("Packages.sunw.hotjava.bean.HotJavaBrowserBean"
                                          + ".getScriptingEngine().getCodebaseFromCaller()"));
        // Called from Java with no script running, there is no codebase, so the result is null.
        assertNull(engine().getCodebaseFromCaller());
    }

    @Test
    public void languageVersions() throws Exception {
        // A null language also counts as supported.
        for (String l : new String[] {"javascript", "ECMAScript", "javascript1.0", "JavaScript1.4",
                                      "ecmascript1.2", "livescript", "mocha", null}) {
            assertTrue(l, engine().isLanguageSupported(l));
        }
        for (String l : new String[] {"javascript1.5", "javascript1.", "javascript2.0", "vbscript"}) {
            assertFalse(l, engine().isLanguageSupported(l));
        }
        load("<html><body><script language='JavaScript1.2'>var eq = 1 == '1';</script>"
             + "<script language='vbscript'>var vb = 1;</script></body></html>");
        // The JavaScript1.2 script makes 1 == '1' false, and the vbscript block never runs. Asking
        // for javascript1.3 in evaluateString gives true for the same comparison.
        assertEquals("false", eval("eq"));
        assertEquals("undefined", eval("typeof vb"));
        assertEquals("true", engine().evaluateString(formatter().getScriptContext(),
            formatter().getSecuritySupport(), "1 == '1'", "test", 1, "javascript1.3"));
    }

    @Test
    public void errorLogKeepsTheNewestAndPrintsThemOldestFirst() throws Exception {
        joinConsole();
        load("<html><body></body></html>");
        // Called with no scripts, consoleOutput only prints what is logged and so empties the log.
        consoleOutput(); // empties the log
        Field size = ScriptContext.class.getDeclaredField("logMaxSize"); // read once, at class load
        size.setAccessible(true);
        Object old = size.get(null);
        // With room for 3 errors, the seven thrown keep only e5 to e7, printed oldest first. With
        // room for 1, only f3 is left.
        size.set(null, 3);
        try {
            for (int i = 1; i <= 7; i++) {
                eval("throw 'e" + i + "'");
            }
            settle();
            assertEquals(String.format("JavaScript error: e5%nJavaScript error: e6%nJavaScript error: e7"),
                         consoleOutput().trim());
            size.set(null, 1);
            for (int i = 1; i <= 3; i++) {
                eval("throw 'f" + i + "'");
            }
            settle();
            assertEquals("JavaScript error: f3", consoleOutput().trim());
        } finally {
            size.set(null, old);
        }
    }

    @Test
    public void onlyOnerrorTrueOrNullSuppressesTheReport() throws Exception {
        load("<html><body></body></html>");
        // Only the first two, a handler returning true and null, keep the status empty. An empty
        // return, NaN, a number that is not a function, and a handler that throws before returning
        // true all leave the error reported.
        String[] handlers = {"function() { return true; }", "null", "function() { }",
                             "function() { return 0 / 0; }", "5", "function() { nosuch(); return true; }"};
        for (int i = 0; i < handlers.length; i++) {
            bean.setStatus("");
            eval("onerror = " + handlers[i] + "; throw 'e'");
            settle();
            assertEquals(handlers[i], i < 2 ? "" : REPORTED, bean.getStatus());
        }
    }

    private boolean click() {
        Document d = formatter().getDocument();
        for (int i = 0; i < d.nitems; i++) {
            if (d.items[i] instanceof A) {
                // Fires the event on the first A item; the boolean it returns is what the tests
                // assert.
                return formatter().fireDocumentEvent(1034, d.items[i], 1);
            }
        }
        throw new AssertionError("no link");
    }

    /** The console listener is static and joins the first browser only: let this test's join. */
    private static void joinConsole() throws Exception {
        // Clearing the static listener lets the next console that is shown join this test's bean.
        Field f = ScriptContext.class.getDeclaredField("consoleListener");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** What is printed while the console is shown and the scripts run. */
    private String consoleOutput(String... scripts) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Output is captured with autoflush. The finally block restores System.out and hides the
        // console even when a script fails.
        System.setOut(new PrintStream(bytes, true));
        try {
            bean.setConsoleShown(true);
            for (String s : scripts) {
                eval(s);
            }
            settle();
        } finally {
            System.setOut(out);
            bean.setConsoleShown(false);
        }
        return bytes.toString();
    }
}
