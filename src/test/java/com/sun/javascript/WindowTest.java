/*
 * Drives whole pages through the browser host set up by PageTestCase and checks the window object
 * that scripts see: its own properties and constructors, timers, window events with their event
 * objects, navigator, screen and bars, frames by index and name, and windows opened by script.
 * Each test loads HTML, sometimes acts on the host from Java (events, bar settings, closing a
 * frame), then reads results back through eval, which settles pending loads and script work first.
 * Timer tests sleep past their timeouts before reading, so they depend on wall-clock time.
 */
package com.sun.javascript;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.util.Locale;

import org.junit.Test;

import sunw.hotjava.bean.BrowserContainer;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.tags.FramePanel;

public class WindowTest extends PageTestCase {
    /** The window's own objects, status, timers and constructors. */
    @Test
    public void windowHoldsItsObjectsTimersAndConstructors() throws Exception {
        // Of the three timers, the 100 ms one is cleared at once, so once they are due only the
        // string timer (10 ms) and then the function timer (50 ms) run, leaving "codefn".
        load("<html><body><script>var n = '', t = setTimeout('n += \"cleared\"', 100);"
             + "setTimeout('n += \"code\"', 10); setTimeout(function () { n += 'fn'; }, 50);"
             + "clearTimeout(t);</script></body></html>");
        // In a top-level page without frames, parent, top and self are all the window itself.
        assertEquals("true", eval("parent == window && top == window && self == window"));
        assertEquals(eval("location.href"), eval("document.URL"));
        assertEquals("function function true true 0",
                     eval("typeof history.back + ' ' + typeof navigator.javaEnabled + ' '"
                          + " + (screen.width > 0) + ' ' + toolbar.visible + ' ' + frames.length"));
        // Assigning status from script must reach the host's status line, read back from Java.
        eval("status = 'hello'");
        assertEquals("hello", bean.getStatus());
        assertEquals("30x20", eval("var i = new Image(30, 20); i.width + 'x' + i.height"));
        assertEquals("T V false true",
                     eval("var o = new Option('T', 'V', false, true);"
                          + "[o.text, o.value, o.defaultSelected, o.selected].join(' ')"));
        // Sleeps past both the 50 ms timer and the cleared 100 ms one, so a cleared timer that
        // still ran would show up in n.
        Thread.sleep(300);
        settle();
        assertEquals("codefn", eval("n"));
    }

    /** The window events reach the BODY's handlers with their event objects. */
    @Test
    public void windowEventsCarryTheirEventObjects() throws Exception {
        // Each handler stores a string built from its event object in a global; onunload writes
        // the status line instead, so it can be checked from Java after the page's listeners are
        // removed.
        load("<html><body onload=\"l = event.type + (event.width > 0)\""
             + " onfocus=\"fo = event.type\" onblur=\"bl = event.type\""
             + " onresize=\"rs = event.type + event.width + 'x' + event.height\""
             + " onmove=\"mv = event.type + (event.target == window) + event.screenX\""
             + " ondragdrop=\"dd = event.type + event.screenX + event.data[0] + event.data.length\""
             + " onunload=\"status = event.type\"></body></html>");
        DocumentFormatter f = formatter();
        // Focus, blur and resize are sent to the formatter itself, while the move goes to the
        // enclosing AWT frame.
        f.dispatchEvent(new FocusEvent(f, FocusEvent.FOCUS_GAINED));
        f.dispatchEvent(new FocusEvent(f, FocusEvent.FOCUS_LOST));
        f.dispatchEvent(new ComponentEvent(f, ComponentEvent.COMPONENT_RESIZED));
        frame.dispatchEvent(new ComponentEvent(frame, ComponentEvent.COMPONENT_MOVED)); // the window moves
        // The drop is at (5, 5) inside the formatter, so the expected event.screenX is the
        // formatter's screen x plus 5.
        int x = f.getLocationOnScreen().x + 5;
        // The anonymous drop event supplies one line of URL text and makes acceptDrop and
        // dropComplete do nothing, so the drop can be delivered without a real drag.
        f.getDropTarget().drop(new DropTargetDropEvent(f.getDropTarget().getDropTargetContext(),
                                                       new Point(5, 5), DnDConstants.ACTION_COPY,
                                                       DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return new StringSelection("http://example.com/\n");
            }

            public void acceptDrop(int action) {
            }

            public void dropComplete(boolean ok) {
            }
        });
        // Traced: onload gives "load" plus true for a positive width, resize gives the formatter's
        // width and height, move gives true for target == window and the frame's screen x, and
        // dragdrop gives the drop's screen x, the URL without its newline, and 1 as the data
        // length.
        assertEquals("loadtrue focus blur resize" + f.getWidth() + "x" + f.getHeight()
                     + " movetrue" + frame.getLocationOnScreen().x + " dragdrop" + x
                     + "http://example.com/1", eval("[l, fo, bl, rs, mv, dd].join(' ')"));
        // Removing the listeners fires onunload, which is why the status reads "unload"
        // afterwards.
        engine().unregisterListeners(f);
        assertEquals("unload", bean.getStatus());
    }

    /** The navigator object. */
    @Test
    public void navigatorDescribesTheBrowser() throws Exception {
        load("<html></html>");
        // The expected strings use "Browser" and "3.0", the values HotJavaBrowserBean puts into
        // the browser and browser.version properties when none are set, plus the default locale's
        // language and os.arch, e.g. "3.0 [en] (amd64)".
        String version = "3.0 [" + Locale.getDefault().getLanguage() + "] ("
                         + System.getProperty("os.arch") + ")";
        assertEquals("Browser Browser " + version + " Browser/" + version,
                     eval("[navigator.appCodeName, navigator.appName, navigator.appVersion,"
                          + " navigator.userAgent].join(' ')"));
        assertEquals(Locale.getDefault() + " " + System.getProperty("os.arch")
                     + " true false 0",
                     eval("[navigator.language, navigator.platform, navigator.javaEnabled(),"
                          + " navigator.taintEnabled(), navigator.plugins.length].join(' ')"));
        // Looks a MIME type up by name on the mimeTypes array, and only checks that more than one
        // type is listed, not how many.
        assertEquals("text/html .htm,.html true",
                     eval("var m = navigator.mimeTypes['text/html']; m.type + ' ' + m.suffixes"
                          + " + ' ' + (navigator.mimeTypes.length > 1)"));
    }

    /** Screen and the bars. */
    @Test
    public void screenAndBarsShowTheDisplay() throws Exception {
        load("<html></html>");
        // The expectation has the avail sizes equal to the full screen size, and both colorDepth
        // and pixelDepth taken from the toolkit's color model.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int depth = Toolkit.getDefaultToolkit().getColorModel().getPixelSize();
        assertEquals(d.width + " " + d.height + " " + d.width + " " + d.height + " " + depth
                     + " " + depth,
                     eval("[screen.width, screen.height, screen.availWidth, screen.availHeight,"
                          + " screen.colorDepth, screen.pixelDepth].join(' ')"));
        // The toolbar is hidden from Java and the menubar from script, so both directions are
        // checked; statusbar and scrollbars keep their default of visible.
        bean.setBarVisible(BrowserContainer.TOOLBAR, false);
        eval("menubar.visible = false");
        assertEquals(false, bean.isBarVisible(BrowserContainer.MENUBAR));
        assertEquals("false false true true",
                     eval("[menubar.visible, toolbar.visible, statusbar.visible,"
                          + " scrollbars.visible].join(' ')"));
    }

    /** Frames by index and by name, on the frames array and on the parent window. */
    @Test
    public void framesAreReachedByIndexAndName() throws Exception {
        // b.html holds its own frameset, so the right frame nests a frame named inner, giving two
        // levels to walk with parent and top.
        page("a.html", "<html><script>var id = 'a';</script></html>");
        page("b.html", "<html><frameset><frame name=inner src=a.html></frameset></html>");
        load("<html><frameset><frame name=left src=a.html><frame name=right src=b.html>"
             + "</frameset></html>");
        // left and frames.right must reach the same windows as frames[0] and frames[1], and length
        // on the window must equal frames.length.
        assertEquals("2 2 true true a",
                     eval("[length, frames.length, left == frames[0], frames.right == frames[1],"
                          + " frames[0].id].join(' ')"));
        // frame(formatter(), 1) is the right frame and its frame 0 is inner; evaluating in inner's
        // formatter runs the script in that nested window.
        DocumentFormatter inner = frame(frame(formatter(), 1), 0);
        assertEquals("true true a 1",
                     eval(inner, "[parent == top.right, top.parent == top, parent.inner.id,"
                          + " parent.frames.length].join(' ')"));
    }

    /** A window opened by a script is reached through a proxy, closed once none. */
    @Test
    public void openedWindowIsReachedThroughItsProxy() throws Exception {
        page("a.html", "<html><head><title>A</title></head></html>");
        page("b.html", "<html><head><title>B</title></head></html>");
        load("<html><body></body></html>");
        // Opening with a name gives a new AWT frame with that name as its title, which is how the
        // loop below finds it.
        eval("var w = open('a.html', 'second')");
        assertEquals("A false", eval("w.document.title + ' ' + w.closed"));
        eval("w.location.href = 'b.html'");
        assertEquals("B", eval("w.document.title"));
        java.awt.Frame second = null;
        for (java.awt.Frame f : java.awt.Frame.getFrames()) {
            // Only a displayable frame counts, so frames already disposed by earlier tests are
            // skipped.
            if (f.getTitle().equals("second") && f.isDisplayable()) {
                second = f;
            }
        }
        // WINDOW_CLOSING runs the host's close handler, which unregisters the page and disposes
        // the frame; w.closed must then read true through the proxy.
        second.dispatchEvent(new java.awt.event.WindowEvent(second,
                                                            java.awt.event.WindowEvent.WINDOW_CLOSING));
        assertEquals("true", eval("w.closed"));
    }

    /** A window's pending timers (code and function) are cancelled when it is torn down. */
    @Test
    public void timersEndWithTheirWindow() throws Exception {
        // The frame's timers write into the top window's log through t, so if they outlived the
        // frame's page they would add "code" and "fn" there.
        page("a.html", "<html><script>var t = top; setTimeout('t.log += \"code\"', 500);"
             + "setTimeout(function () { t.log += 'fn'; }, 500);</script></html>");
        page("c.html", "<html></html>");
        load("<html><script>var log = ''; setTimeout('log += \"top\"', 800);</script>"
             + "<frameset><frame name=left src=a.html></frameset></html>");
        // Replacing the frame's page well before its 500 ms timers are due tears its window down;
        // after 1200 ms only the top page's 800 ms timer has run.
        eval("left.location.href = 'c.html'");
        Thread.sleep(1200);
        assertEquals("top", eval("log"));
    }

    /** frames follows the frameset: a frame's new page (named or not), a new frameset. */
    @Test
    public void framesFollowTheFrameset() throws Exception {
        page("a.html", "<html><script>var id = 'a';</script></html>");
        page("c.html", "<html><script>var id = 'c';</script></html>");
        load("<html><frameset><frame src=a.html><frame name=right src=a.html></frameset></html>");
        // One frame is changed by index and the other by name; both must then show c.html's id
        // while the count stays 2.
        eval("frames[0].location.href = 'c.html'; right.location.href = 'c.html'");
        assertEquals("c c 2", eval("[right.id, frames[0].id, frames.length].join(' ')"));
        // Writing a new frameset into the document replaces both frames with one named other, so
        // frames must shrink to 1 and the old name right must go away.
        eval("document.open(); document.write('<frameset><frame name=other src=c.html>"
             + "</frameset>'); document.close()");
        // The rewritten page loads its frame later, so the test polls until other exists instead
        // of relying on settle alone.
        waitFor("typeof other", "object");
        assertEquals("1 c undefined", eval("[length, frames[0].id, typeof right].join(' ')"));
    }

    /** A page's frames go with its window: coming back to the page raises no error. */
    @Test
    public void framesGoWithTheirWindow() throws Exception {
        page("a.html", "<html></html>");
        load("<html><frameset><frame name=f src=a.html></frameset></html>");
        // Leaves the frameset page and comes back through history; the test reads success from a
        // status line that stays empty.
        eval("location.href = 'a.html'");
        eval("history.back()");
        settle();
        assertEquals("", bean.getStatus());
    }

    /** Coming back to a frameset page shows its frames again, by index and by name. */
    @Test
    public void framesComeBackWithTheirPage() throws Exception {
        page("a.html", "<html><script>var id = 'a';</script></html>");
        load("<html><frameset><frame name=left src=a.html><frame src=a.html></frameset></html>");
        // After going back, the frames must be found again both by index (frames[1], which has no
        // name) and by the name left.
        eval("location.href = 'a.html'");
        eval("history.back()");
        assertEquals("2 a a", eval("[frames.length, frames[1].id, left.id].join(' ')"));
    }

    /**
     * Polls every 50 ms for up to 100 tries, about five seconds, and returns quietly on timeout,
     * leaving the caller's next assertion to fail.
     */
    private void waitFor(String script, String value) throws Exception {
        for (int i = 0; i < 100 && !value.equals(eval(script)); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Takes the i-th entry of a formatter's frameset, which must be a FramePanel and not a nested
     * FrameSetPanel, and answers that frame's formatter.
     */
    private static DocumentFormatter frame(DocumentFormatter f, int i) {
        return ((FramePanel) f.getFrameSetPanel().getFrameList()[i]).getFormatter();
    }
}
