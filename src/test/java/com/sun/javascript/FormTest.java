/*
 * Checks that the form objects scripts see agree with the AWT controls behind them. Each test
 * loads an HTML form, reads and sets properties through eval, and then works the matching AWT
 * component directly, either by dispatching events or by setting its state. control() finds that
 * component by walking the formatter's document items in order. Inline handlers append letters to
 * the page variable log, and comparing that string shows which handlers ran and in what order.
 * Navigation after a submit is read through url(), which settles first.
 */
package com.sun.javascript;

import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import org.junit.Test;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.forms.FormPanel;
import sunw.hotjava.forms.INPUT;
import sunw.hotjava.forms.SELECT;
import sunw.hotjava.forms.TEXTAREA;

/**
 * The helpers here keep no state of their own; the only field is the LOG constant.
 */
public class FormTest extends PageTestCase {
    /** The AWT control of the form element with that name (the nth of that name). */
    private Component control(String name, int nth) {
        Document d = formatter().getDocument();
        // nth counts down only after both the type and the name match, so nth 0 returns the first
        // match; for two radios named r, control("r", 1) gives the second.
        for (int i = 0; i < d.nitems; i++) {
            DocItem item = d.items[i];
            if ((item instanceof INPUT || item instanceof SELECT || item instanceof TEXTAREA)
                && name.equals(((TagItem) item).getAttributes().get("name")) && nth-- == 0) {
                // The formatter's panel for the item is cast to FormPanel, and its component is
                // the AWT control a user would work.
                return ((FormPanel) formatter().getPanel(item)).getComponent();
            }
        }
        // A bad name fails the test here, so callers never receive null.
        throw new AssertionError("no control " + name);
    }

    private Component control(String name) {
        return control(name, 0);
    }

    private String url() throws Exception {
        // settle() runs first because a submit or navigation started by the last script may still
        // be under way, and reading at once could give the previous page's URL.
        settle();
        return formatter().getDocument().getURL().toString();
    }

    private static void press(Component c) {
        // An ACTION_PERFORMED with an empty command, dispatched straight to the component, acts as
        // a button press without any mouse events.
        c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
    }

    /**
     * Runs a script that moves the focus (focus(), blur()) and waits until c has it or has lost
     * it: the real FocusEvents then reach c (made-up ones are dropped by the focus manager).
     */
    private void focusBy(String script, Component c, boolean gained) throws Exception {
        eval(script);
        KeyboardFocusManager m = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Waits up to 100 × 50 ms = 5 s for c's focus ownership to match gained; if it never does,
        // the assertion below fails.
        for (int i = 0; i < 100 && (m.getFocusOwner() == c) != gained; i++) {
            Thread.sleep(50);
        }
        // Also waits while no component owns the focus, so the check below does not read a moment
        // with no owner.
        for (int i = 0; i < 100 && m.getFocusOwner() == null; i++) {
            Thread.sleep(50);
        }
        // An empty invokeAndWait returns only after the events queued before it have been handled,
        // so the focus handlers have already written to log.
        EventQueue.invokeAndWait(() -> { });
        assertEquals(gained, m.getFocusOwner() == c);
    }

    /**
     * Each page places this after its form, and the handlers that append to log only run later,
     * from the test.
     */
    private static final String LOG = "<script>var log = '';</script>";

    @Test
    public void formPropertiesSubmitAndReset() throws Exception {
        URL done = page("done.html", "<html><body>done</body></html>");
        load("<html><body><form name=f action=no.html method=post target=_self enctype=text/plain>"
             + "<input name=q value=a><input type=hidden name=h value=x></form></body></html>");
        // length is 2 because the hidden input counts as an element, and it is also elements[1].
        assertEquals("no.html post _self text/plain f 2 h", eval("var f = document.f; [f.action, "
             + "f.method, f.target, f.encoding, f.name, f.length, f.elements[1].name].join(' ')"));
        // reset() restores q to its value attribute, a.
        eval("f.q.value = 'b'; f.reset()");
        assertEquals("a", eval("f.q.value"));
        eval("f.q.value = 'c d'; f.action = '" + done + "'; f.submit()");
        // The space in "c d" is sent as +, and the hidden field follows q in document order.
        assertEquals(done + "?q=c+d&h=x", url());
    }

    @Test
    public void onsubmitAndOnresetRunFirstAndFalseCancels() throws Exception {
        URL done = page("done.html", "<html><body>done</body></html>");
        URL start = load("<html><body><form action=done.html onsubmit='log += \"s\"; return ok'"
             + " onreset='log += \"r\"; return ok'><input name=q value=a>"
             + "<input type=submit name=s value=Go><input type=reset name=r></form>" + LOG
             + "<script>var ok = false;</script></body></html>");
        eval("document.forms[0].q.value = 'b'");
        // ok is false, so onreset logs r and cancels, leaving q at b; the submit press then logs s
        // and is cancelled too, so the page stays at start.
        press(control("r"));
        press(control("s"));
        assertEquals("rs b", eval("log + ' ' + document.forms[0].q.value"));
        assertEquals(start.toString(), url());
        eval("ok = document.forms[0]"); // an object, which is true
        press(control("s"));
        // The pressed submit button's name and value join the query as s=Go.
        assertEquals(done + "?q=b&s=Go", url());
    }

    @Test
    public void textControls() throws Exception {
        load("<html><body><form name=f><input name=z><input name=t value=one onfocus='log += \"F\"'"
             + " onblur='log += \"B\"' onchange='log += \"C\" + this.value' onselect='log += \"S\"'"
             + " onkeyup='log += \"K\" + event.which'><input type=password name=p value=pw>"
             + "<textarea name=a>area</textarea><input type=file name=u>"
             + "<input type=hidden name=h value=hid></form>" + LOG + "</body></html>");
        // The file input reads as empty, which leaves two spaces between area and hid in the
        // joined string.
        assertEquals("one one pw area  hid", eval("var f = document.f; [f.t.value, "
             + "f.t.defaultValue, f.p.value, f.a.value, f.u.value, f.h.value].join(' ')"));
        eval("f.t.value = 'two'; f.p.value = 'x'; f.a.value = 'y'; f.u.value = 'z'; f.h.value = 'w'");
        // The file input stays empty after being set, while the other fields take their new values
        // and t's defaultValue stays one.
        assertEquals("two one x y  w", eval("[f.t.value, f.t.defaultValue, f.p.value, f.a.value, "
             + "f.u.value, f.h.value].join(' ')"));
        // A password value set from script reaches the AWT text field.
        assertEquals("x", ((TextComponent) control("p")).getText());
        TextComponent t = (TextComponent) control("t");
        eval("f.t.select()");
        // Script select() selects the whole current text, two, but logs nothing, because log
        // starts with F.
        assertEquals("two", t.getSelectedText());
        focusBy("f.t.focus()", t, true);
        t.setText("three");
        t.selectAll();
        // A key release for the character 'e' reaches onkeyup with event.which 101, its character
        // code.
        t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'e'));
        focusBy("f.t.blur()", t, false);
        // Expected order: F from focus(), K101, S, C with the new value three, and B from blur().
        assertEquals("FK101SCthreeB", eval("log"));
    }

    @Test
    public void checkboxesAndRadios() throws Exception {
        load("<html><body><form name=f><input type=checkbox name=c value=yes checked"
             + " onclick='log += \"c\" + this.checked'><input type=checkbox name=d>"
             + "<input type=radio name=r value=1 checked onclick='log += \"r\" + this.value'>"
             + "<input type=radio name=r value=2 onclick='log += \"r\" + this.value'></form>"
             + LOG + "</body></html>");
        // Unchecked checkbox d without a value reads off, and the radio group r reads as a
        // two-item array.
        assertEquals("true true yes off 2 true 2", eval("var f = document.f; [f.c.checked, "
             + "f.c.defaultChecked, f.c.value, f.d.value, f.r.length, f.r[0].checked, f.r[1].value].join(' ')"));
        // Script click() flips c and moves the radio choice to r[1], but runs no onclick, since
        // the final log holds no cfalse.
        eval("f.c.click(); f.d.checked = true; f.r[1].click()");
        // Once checked, d reads on; the defaultChecked values keep their attribute states.
        assertEquals("false true on false true true", eval("[f.c.checked, f.c.defaultChecked, "
             + "f.d.value, f.r[0].checked, f.r[1].checked, f.r[0].defaultChecked].join(' ')"));
        Checkbox c = (Checkbox) control("c");
        // The state is set before the ItemEvent so this.checked reads true in the handler, which
        // logs ctrue.
        c.setState(true);
        c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
        Checkbox r = (Checkbox) control("r", 0);
        r.setState(true);
        r.dispatchEvent(new ItemEvent(r, ItemEvent.ITEM_STATE_CHANGED, r, ItemEvent.SELECTED));
        Checkbox r2 = (Checkbox) control("r", 1); // the user's click after click() runs onclick
        r2.setState(true);
        r2.dispatchEvent(new ItemEvent(r2, ItemEvent.ITEM_STATE_CHANGED, r2, ItemEvent.SELECTED));
        assertEquals("ctruer1r2", eval("log"));
    }

    @Test
    public void buttons() throws Exception {
        URL done = page("done.html", "<html><body>done</body></html>");
        load("<html><body><form name=f action=done.html><input name=q value=a>"
             + "<input type=button name=b value=Press onclick='log += \"b\"'>"
             + "<input type=submit name=s value=Go onclick='log += \"s\"'>"
             + "<input type=reset name=r onclick='log += \"r\"'></form>" + LOG + "</body></html>");
        // A reset input without a value attribute reads Reset.
        assertEquals("Press Go Reset", eval("var f = document.f; [f.b.value, f.s.value, f.r.value].join(' ')"));
        eval("f.b.value = 'New'; f.b.click()");
        // Setting value from script relabels the AWT Button.
        assertEquals("New", ((Button) control("b")).getLabel());
        press(control("b"));
        for (String n : new String[] {"s", "r"}) {
            Component c = control(n);
            // A MOUSE_CLICKED on the submit and reset buttons runs their onclick, logging s and
            // then r.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        }
        // Script click() on reset restores q from b to a without logging, so log ends "bsr" after
        // the earlier press logged b.
        eval("f.q.value = 'b'; f.r.click()");
        assertEquals("bsr a", eval("log + ' ' + f.q.value"));
        eval("f.q.value = 'c'; f.s.click()");
        // Script click() on submit sends the form, and the button adds s=Go.
        assertEquals(done + "?q=c&s=Go", url());
    }

    @Test
    public void selects() throws Exception {
        load("<html><body><form name=f><select name=s onchange='log += \"c\" + this.selectedIndex'>"
             + "<option value=a>A<option value=b selected>B<option>C</select></form>" + LOG + "</body></html>");
        // The selected attribute on option b makes selectedIndex 1, with defaultSelected true for
        // it.
        assertEquals("1 3 select-one B b true false true", eval("var s = document.f.s; [s.selectedIndex, "
             + "s.length, s.type, s.options[1].text, s.options[1].value, s.options[1].selected, "
             + "s.options[0].selected, s.options[1].defaultSelected].join(' ')"));
        // defaultSelected on option 2 leaves the current choice at 0 but becomes the choice
        // reset() restores, which the last assertion checks as 2.
        eval("s.selectedIndex = 0; s.options[2].text = 'Z'; s.options[2].value = 'z';"
             + " s.options[2].defaultSelected = true");
        Choice c = (Choice) control("s");
        // The script's index change and text change both reach the AWT Choice.
        assertEquals("0 Z", c.getSelectedIndex() + " " + c.getItem(2));
        c.select(2);
        // After select(2), the ItemEvent runs onchange with selectedIndex 2 (c2); the later script
        // selection of option 0 adds nothing to log.
        c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, "Z", ItemEvent.SELECTED));
        eval("s.options[0].selected = true");
        assertEquals("c2 0 A", eval("log + ' ' + s.selectedIndex + ' ' + s.options[s.selectedIndex].text"));
        eval("document.f.reset()");
        assertEquals("2", eval("s.selectedIndex"));
    }

    @Test
    public void optionsGrowShrinkReplaceRemove() throws Exception {
        load("<html><body><form name=f><select name=s><option value=a>A<option value=b>B"
             + "<option value=c>C</select></form></body></html>");
        // With 3 options, assigning o[5] grows the list to 6, filling indexes 3 and 4 with options
        // whose text is a single space. Option Y, made without a value, reads its text as its
        // value.
        eval("var o = document.f.s.options; o[1] = new Option('X', 'x'); o[5] = new Option('Y')");
        Choice c = (Choice) control("s");
        assertEquals("6 A,X,C, , ,Y x Y", eval("var t = []; for (var i = 0; i < o.length; i++)"
             + " t[i] = o[i].text; o.length + ' ' + t + ' ' + o[1].value + ' ' + o[5].value"));
        assertEquals(6, c.getItemCount());
        // Assigning null removes the entry and shifts the rest down: 6 becomes 5, and X moves to
        // index 0.
        eval("o[0] = null");
        assertEquals("5 X C x", eval("[o.length, o[0].text, o[1].text, o[0].value].join(' ')"));
        // Lowering length drops the options past it, so o[2] becomes undefined.
        eval("o.length = 2");
        assertEquals("2 X C undefined", eval("[o.length, o[0].text, o[1].text, typeof o[2]].join(' ')"));
        eval("o.length = 3");
        // Raising length again adds an option with empty text, and the Choice follows with 3
        // items.
        assertEquals("3 C ", eval("[o.length, o[1].text, o[2].text].join(' ')"));
        assertEquals(3, c.getItemCount());
    }

    @Test
    public void eventObject() throws Exception {
        load("<html><body><form name=f><input type=button name=b value=B onmousedown='e = event'>"
             + "<input name=t onkeypress='k = event'></form></body></html>");
        Component b = control("b");
        frame.validate(); // the layout settles before the positions are read
        java.awt.Point[] positions = new java.awt.Point[2];
        // BUTTON1_MASK | SHIFT_MASK is the value e.modifiers must report unchanged.
        int modifiers = MouseEvent.BUTTON1_MASK | MouseEvent.SHIFT_MASK;
        EventQueue.invokeAndWait(() -> { // no layout between the positions and the event
            positions[0] = b.getLocationOnScreen();
            positions[1] = bean.getLocationOnScreen();
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, modifiers, 5, 7, 1, false));
        });
        java.awt.Point p = positions[0], q = positions[1];
        Component t = control("t");
        // A KEY_TYPED event for the character A reaches onkeypress with event.which 65.
        t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'A'));
        // screenX/Y are the button's screen position plus the event's (5, 7); pageX/Y and layerX
        // are that point relative to the bean. For example, a button at (100, 50) and a bean at
        // (20, 10) give page (85, 47).
        assertEquals("mousedown true 1 " + modifiers + " " + (p.x + 5) + " " + (p.y + 7) + " " + (p.x - q.x + 5) + " "
                     + (p.y - q.y + 7) + " " + (p.x - q.x + 5),
                     eval("[e.type, e.target == document.f.b, e.which, e.modifiers, e.screenX, "
                          + "e.screenY, e.pageX, e.pageY, e.layerX].join(' ')"));
        assertEquals("keypress true 65", eval("[k.type, k.target == document.f.t, k.which].join(' ')"));
    }

    @Test
    public void textareaInlineHandlers() throws Exception {
        load("<html><body><form name=f><input name=z><textarea name=a onchange='log += \"C\"'"
             + " onfocus='log += \"F\"' onkeydown='log += \"K\"' onselect='log += \"S\"'"
             + " onblur='log += \"B\"'>x</textarea><input type=password name=p onchange='log += \"P\"'>"
             + "</form>" + LOG + "</body></html>");
        TextComponent a = (TextComponent) control("a");
        focusBy("document.f.a.focus()", a, true);
        // The key press logs K, and setText then changes the value as if typed, so the blur below
        // logs C before B.
        a.dispatchEvent(new KeyEvent(a, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Y, 'y'));
        a.setText("y");
        focusBy("document.f.a.select(); document.f.a.blur()", a, false);
        eval("document.f.a.value = document.f.p.value = 'by script'"); // no change of the user's
        focusBy("document.f.p.focus()", control("p"), true);
        focusBy("document.f.a.focus()", a, true);
        focusBy("document.f.a.blur()", a, false);
        // The second round logs F, S and B but no C: values set by script do not count as a
        // change, and p never logs P.
        assertEquals("FKSCBFSB", eval("log"));
    }

    @Test
    public void resetKeepsValuesWithoutDefault() throws Exception {
        URL done = page("done.html", "<html><body>done</body></html>");
        load("<html><body><form name=f action=done.html onreset='return true'><input name=q value=a>"
             + "<input type=hidden name=h value=x><input type=checkbox name=c value=v checked>"
             + "</form></body></html>");
        // onreset returns true, so the reset goes through and restores q to the defaultValue 7 set
        // by script.
        eval("var f = document.f; f.q.value = 'b'; f.q.defaultValue = '7'; f.reset(); f.submit()");
        // The hidden field and the checked checkbox keep their values through reset and are both
        // submitted.
        assertEquals(done + "?q=7&h=x&c=v", url());
    }

    @Test
    public void radiosAreExclusive() throws Exception {
        load("<html><body><form name=f><input type=radio name=r value=1 checked>"
             + "<input type=radio name=r value=2><input type=radio name=r value=3></form></body></html>");
        // Checking r[2] clears the radios checked before it.
        eval("var r = document.f.r; r[2].checked = true");
        assertEquals("false false true 3", eval("[r[0].checked, r[1].checked, r[2].checked, r.length].join(' ')"));
        // Unchecking an already unchecked radio leaves the checked one alone.
        eval("r[1].checked = false");
        assertEquals("true", eval("r[2].checked"));
        eval("r[2].checked = false");
        // Unchecking the checked radio leaves no radio in the group checked.
        assertEquals("false false false", eval("[r[0].checked, r[1].checked, r[2].checked].join(' ')"));
    }
}
