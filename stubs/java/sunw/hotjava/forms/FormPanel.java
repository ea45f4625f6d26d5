/*
 * Stand-in for the browser host: the panel that shows one form control (an AWT component made from
 * its INPUT, SELECT or TEXTAREA tag), and that submits and resets the control's form.
 */
package sunw.hotjava.forms;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.bean.LinkEvent;
import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.doc.TextItem;

public class FormPanel extends Panel implements ActionListener {
    /** The radio groups, per form (or per document for radios outside a form), by name. */
    private static final Map<Object, Hashtable<String, CheckboxGroup>> radioGroups = new WeakHashMap<>();

    private final Formatter formatter;
    private final Document document;
    private final TagItem tag;
    private final String type;
    private final Component component;

    /** For a select: each option's value and whether it is selected by default, in item order. */
    private final Vector<String> optionValues = new Vector<>();
    private final Vector<Boolean> optionDefaults = new Vector<>();

    /**
     * Makes the control for a tag. type: text, password, file, textarea, button, submit, reset,
     * checkbox, radio, select or hidden; null or any other is text.
     */
    public FormPanel(Formatter formatter, Document document, TagItem tag, String type) {
        super(new BorderLayout());
        this.formatter = formatter;
        this.document = document;
        this.tag = tag;
        this.type = type == null ? "text" : type.toLowerCase();
        this.component = makeComponent();
        add(component, BorderLayout.CENTER);
        if (this.type.equals("hidden")) {
            setVisible(false);
        }
    }

    public Component getComponent() {
        return component;
    }

    private Component makeComponent() {
        String value = attribute("value");
        if (type.equals("password") || type.equals("file")) {
            TextField field = new TextField(value == null ? "" : value, number("size", 20));
            if (type.equals("password")) {
                field.setEchoChar('*');
            }
            return field;
        } else if (type.equals("textarea")) {
            return new TextArea(initialText(), number("rows", 4), number("cols", 40));
        } else if (type.equals("button") || type.equals("submit") || type.equals("reset")) {
            String label = value;
            if (label == null) {
                label = type.equals("submit") ? "Submit" : type.equals("reset") ? "Reset" : "";
            }
            Button button = new Button(label);
            if (!type.equals("button")) {
                button.addActionListener(this);
            }
            return button;
        } else if (type.equals("checkbox")) {
            return new Checkbox("", attribute("checked") != null);
        } else if (type.equals("radio")) {
            return new Checkbox("", attribute("checked") != null, radioGroup());
        } else if (type.equals("select")) {
            return makeSelect();
        } else if (type.equals("hidden")) {
            return new Label();
        } else {
            return new TextField(value == null ? "" : value, number("size", 20));
        }
    }

    private String attribute(String name) {
        return tag.getAttributes().get(name);
    }

    /** A numeric attribute, or dflt when it is missing, not a number or not positive. */
    private int number(String name, int dflt) {
        String s = attribute(name);
        if (s != null) {
            try {
                int n = Integer.parseInt(s);
                if (n > 0) {
                    return n;
                }
            } catch (NumberFormatException e) {
            }
        }
        return dflt;
    }

    private Document doc() {
        return tag.getDocument() != null ? tag.getDocument() : document;
    }

    /** The document's items from just after the tag on (a snapshot of the array and its count). */
    private DocItem[] items(int[] count) {
        Document d = doc();
        if (d == null) {
            count[0] = 0;
            return new DocItem[0];
        }
        synchronized (d) {
            count[0] = d.nitems;
            return d.items;
        }
    }

    private static boolean isTag(DocItem item, String name) {
        return item instanceof TagItem && name.equals(((TagItem) item).getElement().getName());
    }

    /** A textarea's text: the text items after its tag, up to the next tag (its end tag). */
    private String initialText() {
        int[] n = new int[1];
        DocItem[] items = items(n);
        StringBuilder b = new StringBuilder();
        for (int i = tag.getIndex() + 1; i < n[0] && items[i] instanceof TextItem; i++) {
            b.append(((TextItem) items[i]).getText());
        }
        String s = b.toString();
        if (s.startsWith("\r\n")) {
            s = s.substring(2);
        } else if (s.startsWith("\n")) {
            s = s.substring(1);
        }
        return s;
    }

    /** The group shared by the radios of this one's form and name (a group of its own when unnamed). */
    private CheckboxGroup radioGroup() {
        String name = attribute("name");
        if (name == null) {
            return new CheckboxGroup();
        }
        Object scope = FORM.formOf(tag);
        if (scope == null) {
            scope = doc() != null ? doc() : tag;
        }
        synchronized (radioGroups) {
            Hashtable<String, CheckboxGroup> groups = radioGroups.get(scope);
            if (groups == null) {
                groups = new Hashtable<>();
                radioGroups.put(scope, groups);
            }
            CheckboxGroup group = groups.get(name);
            if (group == null) {
                group = new CheckboxGroup();
                groups.put(name, group);
            }
            return group;
        }
    }

    private boolean isMultiple() {
        return attribute("multiple") != null;
    }

    /**
     * A Choice, or a List when the select has a multiple attribute or a numeric size above 1,
     * filled with the OPTION items that follow the select tag up to its end tag.
     */
    private Component makeSelect() {
        int size = number("size", 1);
        Component c;
        if (isMultiple() || size > 1) {
            c = new List(size > 1 ? size : 4, isMultiple());
        } else {
            c = new Choice();
        }
        int[] n = new int[1];
        DocItem[] items = items(n);
        for (int i = tag.getIndex() + 1; i < n[0]; i++) {
            DocItem item = items[i];
            if (isTag(item, "select")) {
                break;
            }
            if (item instanceof OPTION) {
                OPTION option = (OPTION) item;
                StringBuilder text = new StringBuilder();
                int end = Math.min(i + option.getOffset(), n[0] - 1);
                for (int j = i + 1; j <= end; j++) {
                    if (items[j] instanceof TextItem) {
                        text.append(((TextItem) items[j]).getText());
                    }
                }
                String s = text.toString().trim();
                String value = option.getAttributes().get("value");
                int index = optionValues.size();
                insertItem(c, s, index);
                optionValues.addElement(value != null ? value : s);
                optionDefaults.addElement(Boolean.FALSE);
                if (option.getAttributes().get("selected") != null) {
                    markDefault(index);
                }
            }
        }
        selectDefaults(c);
        return c;
    }

    /** Marks an option selected by default; in a one-choice select, the only one. */
    private void markDefault(int index) {
        if (!isMultiple()) {
            for (int i = 0; i < optionDefaults.size(); i++) {
                optionDefaults.setElementAt(Boolean.FALSE, i);
            }
        }
        optionDefaults.setElementAt(Boolean.TRUE, index);
    }

    /** Selects the options selected by default (a Choice with none selects its first). */
    private void selectDefaults(Component c) {
        if (c instanceof Choice) {
            Choice choice = (Choice) c;
            int def = getDefaultSelectedIndex();
            if (def < 0 && choice.getItemCount() > 0) {
                def = 0;
            }
            if (def >= 0) {
                choice.select(def);
            }
        } else if (c instanceof List) {
            List list = (List) c;
            int[] sel = list.getSelectedIndexes();
            for (int i = 0; i < sel.length; i++) {
                list.deselect(sel[i]);
            }
            for (int i = 0; i < optionDefaults.size() && i < list.getItemCount(); i++) {
                if (optionDefaults.elementAt(i)) {
                    list.select(i);
                }
            }
        }
    }

    private static void insertItem(Component c, String text, int index) {
        if (c instanceof Choice) {
            ((Choice) c).insert(text, index);
        } else if (c instanceof List) {
            ((List) c).add(text, index);
        }
    }

    private int itemCount() {
        if (component instanceof Choice) {
            return ((Choice) component).getItemCount();
        } else if (component instanceof List) {
            return ((List) component).getItemCount();
        }
        return 0;
    }

    /** Inserts an option (its text and value) at index; past the end, it is appended. */
    public synchronized void addOption(String text, String value, int index) {
        if (!(component instanceof Choice || component instanceof List)) {
            return;
        }
        if (index < 0 || index > optionValues.size()) {
            index = optionValues.size();
        }
        insertItem(component, text == null ? "" : text, index);
        optionValues.insertElementAt(value == null ? "" : value, index);
        optionDefaults.insertElementAt(Boolean.FALSE, index);
    }

    public synchronized void removeOption(int index) {
        if (index < 0 || index >= itemCount()) {
            return;
        }
        if (component instanceof Choice) {
            ((Choice) component).remove(index);
        } else {
            ((List) component).remove(index);
        }
        if (index < optionValues.size()) {
            optionValues.removeElementAt(index);
            optionDefaults.removeElementAt(index);
        }
    }

    /** An option's text, "" out of range. */
    public synchronized String getOptionString(int index) {
        if (index < 0 || index >= itemCount()) {
            return "";
        }
        if (component instanceof Choice) {
            return ((Choice) component).getItem(index);
        }
        return ((List) component).getItem(index);
    }

    /** An option's value, "" out of range. */
    public synchronized String getOptionValue(int index) {
        if (index < 0 || index >= optionValues.size()) {
            return "";
        }
        return optionValues.elementAt(index);
    }

    /** Changes an option's text, keeping its value and the selection. */
    public synchronized void changeOptionText(String text, int index) {
        if (index < 0 || index >= itemCount()) {
            return;
        }
        text = text == null ? "" : text;
        if (component instanceof Choice) {
            Choice choice = (Choice) component;
            int sel = choice.getSelectedIndex();
            choice.remove(index);
            choice.insert(text, index);
            if (sel >= 0) {
                choice.select(sel);
            }
        } else {
            List list = (List) component;
            boolean selected = list.isIndexSelected(index);
            list.replaceItem(text, index);
            if (selected) {
                list.select(index);
            }
        }
    }

    public synchronized void changeOptionValue(String value, int index) {
        if (index >= 0 && index < optionValues.size()) {
            optionValues.setElementAt(value == null ? "" : value, index);
        }
    }

    /** The first option selected by default, -1 if none is. */
    public synchronized int getDefaultSelectedIndex() {
        return optionDefaults.indexOf(Boolean.TRUE);
    }

    /** Makes an option selected by default (in a one-choice select, the only one); reset selects it. */
    public synchronized void setDefaultSelectedIndex(int index) {
        if (index >= 0 && index < optionDefaults.size()) {
            markDefault(index);
        }
    }

    /** Adds a focus, mouse, key, item or action listener to the control (those of its kinds it takes). */
    public void addAWTListener(EventListener l) {
        if (l instanceof FocusListener) {
            component.addFocusListener((FocusListener) l);
        }
        if (l instanceof MouseListener) {
            component.addMouseListener((MouseListener) l);
        }
        if (l instanceof KeyListener) {
            component.addKeyListener((KeyListener) l);
        }
        if (l instanceof ItemListener && component instanceof ItemSelectable) {
            ((ItemSelectable) component).addItemListener((ItemListener) l);
        }
        if (l instanceof ActionListener) {
            if (component instanceof Button) {
                ((Button) component).addActionListener((ActionListener) l);
            } else if (component instanceof TextField) {
                ((TextField) component).addActionListener((ActionListener) l);
            } else if (component instanceof List) {
                ((List) component).addActionListener((ActionListener) l);
            }
        }
    }

    /** The control's name=value pairs (URL-encoded, joined by &), "" when it has none. */
    public String getValue() {
        ArrayList<String[]> pairs = new ArrayList<>();
        addPairs(pairs, false);
        StringBuilder b = new StringBuilder();
        for (String[] pair : pairs) {
            if (b.length() > 0) {
                b.append('&');
            }
            b.append(encode(pair[0])).append('=').append(encode(pair[1]));
        }
        return b.toString();
    }

    /** The pairs this control sends (name may be null); a submit button only when pressed. */
    private synchronized void addPairs(ArrayList<String[]> pairs, boolean pressed) {
        String name = attribute("name");
        if (type.equals("hidden")) {
            String value = attribute("value");
            pairs.add(new String[] {name, value == null ? "" : value});
        } else if (component instanceof TextComponent) {
            pairs.add(new String[] {name, ((TextComponent) component).getText()});
        } else if (component instanceof Checkbox) {
            if (((Checkbox) component).getState()) {
                String value = attribute("value");
                pairs.add(new String[] {name, value == null ? "on" : value});
            }
        } else if (component instanceof Button) {
            if (pressed && type.equals("submit")) {
                pairs.add(new String[] {name, ((Button) component).getLabel()});
            }
        } else if (component instanceof Choice) {
            int sel = ((Choice) component).getSelectedIndex();
            if (sel >= 0) {
                pairs.add(new String[] {name, getOptionValue(sel)});
            }
        } else if (component instanceof List) {
            int[] sel = ((List) component).getSelectedIndexes();
            Arrays.sort(sel);
            for (int i = 0; i < sel.length; i++) {
                pairs.add(new String[] {name, getOptionValue(sel[i])});
            }
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** The panel showing a control of the form: made by the formatter; this one for its own tag. */
    private FormPanel panelFor(TagItem item) {
        if (item == tag) {
            Object p = formatter == null ? null : formatter.getPanel(item);
            return p instanceof FormPanel ? (FormPanel) p : this;
        }
        Object p = formatter == null ? null : formatter.getPanel(item);
        return p instanceof FormPanel ? (FormPanel) p : null;
    }

    /** A press of the submit or reset button. */
    public void actionPerformed(ActionEvent e) {
        if (type.equals("submit")) {
            submit(e);
        } else if (type.equals("reset")) {
            resetAll();
        }
    }

    /**
     * Submits the form: its FormListeners first (a cancel stops it), then a GET of the action with
     * the controls' name=value pairs, into the form's target frame.
     */
    public void submit(ActionEvent e) {
        FORM form = FORM.formOf(tag);
        if (form == null || !form.fireSubmit(this)) {
            return;
        }
        Object pressed = e == null ? null : e.getSource();
        ArrayList<String[]> pairs = new ArrayList<>();
        for (Enumeration<TagItem> en = form.getFormElements(); en.hasMoreElements(); ) {
            FormPanel panel = panelFor(en.nextElement());
            if (panel != null) {
                panel.addPairs(pairs, pressed != null && pressed == panel.component);
            }
        }
        StringBuilder query = new StringBuilder();
        for (String[] pair : pairs) {
            if (pair[0] == null || pair[0].length() == 0) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(pair[0])).append('=').append(encode(pair[1]));
        }

        // Only a URL can be handed to the browser, so every method submits as GET.
        String action = form.getAttributes().get("action");
        Document d = doc();
        URL base = d == null ? null : d.getBaseURL();
        String url;
        try {
            if (action == null || action.trim().length() == 0) {
                if (base == null) {
                    return;
                }
                url = base.toExternalForm();
            } else {
                url = new URL(base, action.trim()).toExternalForm();
            }
        } catch (MalformedURLException ex) {
            return;
        }
        int cut = url.indexOf('#');
        if (cut >= 0) {
            url = url.substring(0, cut);
        }
        cut = url.indexOf('?');
        if (cut >= 0) {
            url = url.substring(0, cut);
        }
        url = url + "?" + query;

        HotJavaBrowserBean bean = HotJavaBrowserBean.getContainingHotJavaBrowserBean(formatter);
        if (bean == null) {
            return;
        }
        String source = null;
        Container formatterPanel = formatter.getParent();
        Container documentPanel = formatterPanel == null ? null : formatterPanel.getParent();
        if (documentPanel != null) {
            source = documentPanel.getName();
        }
        bean.handleLinkEvent(new LinkEvent(source, form.getAttributes().get("target"), url));
    }

    /**
     * Resets the form: its FormListeners first (a cancel stops it), then every control of the form
     * goes back to what its tag says.
     */
    public void resetAll() {
        FORM form = FORM.formOf(tag);
        if (form == null) {
            reset();
            return;
        }
        if (!form.fireReset(this)) {
            return;
        }
        for (Enumeration<TagItem> en = form.getFormElements(); en.hasMoreElements(); ) {
            FormPanel panel = panelFor(en.nextElement());
            if (panel != null) {
                panel.reset();
            }
        }
    }

    /**
     * Puts this control back as its tag says: the "value" attribute (for a textarea, else its
     * initial text), "checked", or the options selected by default. Buttons and hidden fields keep
     * theirs (a hidden field's value is its tag's attribute).
     */
    private synchronized void reset() {
        if (component instanceof TextArea) {
            String value = attribute("value");
            ((TextArea) component).setText(value != null ? value : initialText());
        } else if (component instanceof TextComponent) {
            String value = attribute("value");
            ((TextComponent) component).setText(value == null ? "" : value);
        } else if (component instanceof Checkbox) {
            Checkbox box = (Checkbox) component;
            if (attribute("checked") != null) {
                box.setState(true);
            } else if (box.getState()) {
                CheckboxGroup group = box.getCheckboxGroup();
                if (group != null && group.getSelectedCheckbox() == box) {
                    group.setSelectedCheckbox(null);
                } else {
                    box.setState(false);
                }
            }
        } else if (component instanceof Choice || component instanceof List) {
            selectDefaults(component);
        }
    }
}
