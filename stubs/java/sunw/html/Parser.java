/*
 * Stand-in for the browser host: reads HTML with the JDK's parser and hands each start tag,
 * end tag, run of text and script to the subclass, which builds the document.
 */
package sunw.html;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public abstract class Parser {
    private int lineBase;
    /** The text written by the running script: it is parsed after the script, right where it stands. */
    private StringBuilder written;

    protected abstract void startTag(String name, Attributes atts, boolean simple);

    protected abstract void endTag(String name);

    protected abstract void text(String text);

    protected abstract void script(String code, Attributes atts, int line);

    /** Parses the whole text in order. */
    public void parse(Reader in) throws IOException {
        parseString(readAll(in), 1, false);
    }

    /** The text of a reader, up to its end. */
    public static String readAll(Reader in) throws IOException {
        StringBuilder b = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.append(buf, 0, n);
        }
        return b.toString();
    }

    /** Parses text written by a script at the point where the parser stands. */
    public void insertStringInDocument(String s) {
        if (written != null) {
            written.append(s);
            return;
        }
        try {
            parseString(s, lineBase, true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void parseString(final String s, final int base, final boolean inserted) throws IOException {
        final int outerBase = lineBase;
        lineBase = base;
        try {
            new ParserDelegator().parse(new StringReader(s), new HTMLEditorKit.ParserCallback() {
                private Attributes scriptAtts;
                private final StringBuilder code = new StringBuilder();
                private int scriptPos;

                public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                    if (t == HTML.Tag.SCRIPT) {
                        scriptAtts = convert(a);
                        code.setLength(0);
                        scriptPos = pos;
                    } else if (!a.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
                        startTag(t.toString(), convert(a), false);
                    }
                }

                public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                    if (a.isDefined(HTML.Attribute.ENDTAG)) {
                        endTag(t.toString());
                    } else {
                        startTag(t.toString(), convert(a), true);
                    }
                }

                public void handleEndTag(HTML.Tag t, int pos) {
                    if (t == HTML.Tag.SCRIPT && scriptAtts != null) {
                        Attributes atts = scriptAtts;
                        scriptAtts = null;
                        // the script's text starts after its tag and the line break the parser drops
                        int start = s.indexOf('>', scriptPos) + 1;
                        start += s.startsWith("\r\n", start) ? 2 : s.startsWith("\n", start) ? 1 : 0;
                        lineBase = base + lineOf(s, start);
                        StringBuilder outer = written;
                        written = new StringBuilder();
                        try {
                            script(code.toString(), atts, lineBase);
                        } finally {
                            String text = written.toString();
                            written = outer;
                            if (text.length() > 0) {
                                insertStringInDocument(text);
                            }
                        }
                    } else if (!inserted || s.startsWith("</", pos)) { // not one the JDK parser adds
                        endTag(t.toString());
                    }
                }

                public void handleText(char[] data, int pos) {
                    if (scriptAtts != null) {
                        code.append(data);
                    } else {
                        text(new String(data));
                    }
                }

                public void handleComment(char[] data, int pos) {
                    if (scriptAtts != null) {
                        code.append(data);
                    }
                }
            }, true);
        } finally {
            lineBase = outerBase;
        }
    }

    private static int lineOf(String s, int pos) {
        int line = 0;
        for (int i = 0; i < pos && i < s.length(); i++) {
            if (s.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }

    private static Attributes convert(AttributeSet a) {
        Attributes atts = new Attributes();
        for (Enumeration<?> e = a.getAttributeNames(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            atts.put(key.toString(), String.valueOf(a.getAttribute(key)));
        }
        return atts;
    }
}
