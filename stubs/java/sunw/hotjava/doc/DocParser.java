/*
 * Stand-in for the browser host: builds a Document's items from the parsed page, and runs each
 * SCRIPT through the scripting engine in the formatter's window when the parser reaches it.
 */
package sunw.hotjava.doc;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.forms.FORM;
import sunw.hotjava.forms.INPUT;
import sunw.hotjava.forms.OPTION;
import sunw.hotjava.forms.SELECT;
import sunw.hotjava.forms.TEXTAREA;
import sunw.hotjava.misc.Globals;
import sunw.hotjava.script.ScriptingEngineInterface;
import sunw.hotjava.tags.A;
import sunw.hotjava.tags.APPLET;
import sunw.hotjava.tags.AREA;
import sunw.hotjava.tags.FramePanel;
import sunw.hotjava.tags.FrameSetPanel;
import sunw.hotjava.tags.IMG;
import sunw.html.Attributes;
import sunw.html.Parser;

public class DocParser extends Parser {
    private static final String[][] colors = {
        {"bgcolor", "background.color"}, {"text", "text.color"}, {"link", "link.color"},
        {"vlink", "vlink.color"}, {"alink", "alink.color"}};
    private final Document doc;
    private final DocumentFormatter formatter;
    private final Stack<FrameSetPanel> framesets = new Stack<>();
    private StringBuilder title;

    public DocParser(Document doc) throws DocException {
        this(doc, null);
    }

    /** A parser whose scripts run in the formatter's window. */
    public DocParser(Document doc, DocumentFormatter formatter) throws DocException {
        if (doc == null) {
            throw new DocException("no document");
        }
        this.doc = doc;
        this.formatter = formatter;
        doc.setParser(this);
    }

    protected void startTag(String name, Attributes atts, boolean simple) {
        TagItem item;
        switch (name) {
        case "a": item = new A(atts); break;
        case "area": item = new AREA(atts); break;
        case "img": item = new IMG(atts); break;
        case "applet": item = new APPLET(atts); break;
        case "form": item = new FORM(atts); break;
        case "input": item = new INPUT(atts); break;
        case "select": item = new SELECT(atts); break;
        case "option": item = new OPTION(atts); break;
        case "textarea": item = new TEXTAREA(atts); break;
        default: item = new TagItem(name, atts, false);
        }
        doc.addItem(item);
        if (name.equals("title")) {
            title = new StringBuilder();
        } else if (name.equals("body")) {
            for (String[] c : colors) {
                if (atts.get(c[0]) != null && Globals.mapNamedColor(atts.get(c[0])) != null) {
                    doc.setProperty(c[1], Globals.mapNamedColor(atts.get(c[0])));
                }
            }
        } else if (name.equals("base") && atts.get("href") != null) {
            doc.setBaseURL(resolve(atts.get("href")));
        } else if (name.equals("frameset") && formatter != null) {
            FrameSetPanel set = new FrameSetPanel();
            if (framesets.isEmpty()) {
                formatter.setFrameSetPanel(set);
                doc.setProperty("frameset", set);
            } else {
                framesets.peek().add(set);
            }
            framesets.push(set);
        } else if (name.equals("frame") && !framesets.isEmpty() && atts.get("src") != null) {
            framesets.peek().add(new FramePanel(atts.get("name"), resolve(atts.get("src"))));
        }
    }

    protected void endTag(String name) {
        doc.addItem(new TagItem(name, null, true));
        if (name.equals("title") && title != null) {
            doc.setProperty("title", title.toString().trim());
            title = null;
        } else if (name.equals("frameset") && !framesets.isEmpty()) {
            framesets.pop();
        }
    }

    protected void text(String text) {
        doc.addItem(new TextItem(text));
        if (title != null) {
            title.append(text);
        }
    }

    protected void script(String code, Attributes atts, int line) {
        ScriptingEngineInterface engine = HotJavaBrowserBean.getScriptingEngine();
        String language = atts.get("language");
        if (formatter == null || formatter.getScriptContext() == null
            || !engine.isLanguageSupported(language)) {
            return;
        }
        engine.evaluateString(formatter.getScriptContext(), formatter.getSecuritySupport(), code,
                              doc.getURL().toExternalForm(), line, language);
    }

    private URL resolve(String href) {
        try {
            return new URL(doc.getBaseURL(), href);
        } catch (MalformedURLException e) {
            return doc.getBaseURL();
        }
    }
}
