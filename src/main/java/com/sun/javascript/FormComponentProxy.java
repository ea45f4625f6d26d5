package com.sun.javascript;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import sunw.hotjava.doc.Document;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.forms.ComboBox;
import sunw.hotjava.forms.FormPanel;
import sunw.hotjava.forms.SELECT;
import sunw.hotjava.forms.TEXTAREA;

/**
 * A wrapper for a form component that allows for switching out
 * the component for another easily.
 */
public class FormComponentProxy {

    public static final int NONE = -1;
    public static final int CHOICE = 0;
    public static final int LIST = 1;
    public static final int TEXTCOMPONENT = 2;
    public static final int BUTTON = 3;
    public static final int CHECKBOX = 4;
    public static final int HIDDEN = 5;

    private static final int FOCUS_LISTENER = 0;
    private static final int MOUSE_LISTENER = 1;
    private static final int KEY_LISTENER= 2;
    private static final int ITEM_LISTENER = 3;
    private static final int ACTION_LISTENER = 4;


    private FormPanel formPanel;
    private Component component;
    private ComboBox comboBox;
    private Choice choice;
    private List list;
    private Button button;
    private TextComponent textComponent;
    private Checkbox checkbox;
    private Vector allListeners;
    private Vector allListenersTypes;

    private int type = NONE;

    /**
     * Construct the object.
     * @param type the type of the FormPanel component represented by the
     * proxy; one of the CHOICE, LIST, etc. constants from this class.
     * @param formatter the Formatter object
     * @param formDoc the document passed to the new FormPanel
     * @param tag the sunw.hotjava.doc.TagItem for the formPanel
     */
    public FormComponentProxy(int type, Formatter formatter,
			      Document formDoc, TagItem tag) {

	FormPanel fp;
	String wtype = null;

	// A missing "type" attribute falls back to "select" or "textarea" for those tags. Any other
	// tag passes null to FormPanel.
	if (tag.getAttributes() != null) {
	    wtype = tag.getAttributes().get("type");
	}

	if (wtype == null) {
	    if (tag instanceof SELECT) {
	        wtype = "select";
	    } else if (tag instanceof TEXTAREA) {
	        wtype = "textarea";
	    }
	}

	fp = new FormPanel(formatter, formDoc, tag, wtype);
	init(fp, type);
    }

    /**
     * Construct the object from an existing FormPanel.
     * @param fp the FormPanel
     * @param type the type of the FormPanel component represented by the
     * proxy; one of the CHOICE, LIST, etc. constants from this class.
     */
    public FormComponentProxy(FormPanel fp, int type) {
	init(fp, type);
    }

    /** Initialize for a new component */
    private void init(FormPanel fp, int type) {
	this.formPanel = fp;
	this.component = fp.getComponent();

	this.type = type;
	// For CHOICE the component may be a ComboBox. A non-null comboBox marks that case and choice
	// stays null, so callers test comboBox first. The casts throw ClassCastException when the
	// component does not match type. HIDDEN and NONE set no typed field, only component.
	switch (type) {
	    case CHOICE:
		if (component instanceof ComboBox) {
		    comboBox = (ComboBox)component;
		    break;
		}
		this.choice = (Choice)component;
		break;
	    case LIST:
		this.list = (List)component;
		break;
	    case TEXTCOMPONENT:
		this.textComponent = (TextComponent)component;
		break;
	    case BUTTON:
		this.button = (Button)component;
		break;
	    case CHECKBOX:
		this.checkbox = (Checkbox)component;
	}
    }

    /**
     * Set the component to be a new FormPanel. This object will
     * re-create the old component's items in this new component and
     * all event listeners, etc.
     * @param newFP the new FormPanel
     */
    public synchronized void switchComponent(FormPanel newFP) {
	Component newComponent = newFP.getComponent();

	// A type-specific switch only runs when the new component is of the matching AWT class.
	// Otherwise the fields keep referring to the old component.
	switch (type) {
	    case CHOICE:
		if (newComponent instanceof Choice) {
		    switchChoice(newFP, (Choice)newComponent);
		} else if (newComponent instanceof ComboBox) {
		    switchComboBox(newFP, (ComboBox)newComponent);
		}
		break;
	    case LIST:
		if (newComponent instanceof List) {
		    switchList(newFP, (List)newComponent);
		}
		break;
	    case TEXTCOMPONENT:
		if (newComponent instanceof TextComponent) {
		    switchTextComponent((TextComponent)newComponent);
		}
		break;
	    case BUTTON:
		if (newComponent instanceof Button) {
		    switchButton((Button)newComponent);
		}
		break;
	    case CHECKBOX:
		if (newComponent instanceof Checkbox) {
		    switchCheckbox((Checkbox)newComponent);
		}
	    default:
	}
	// This must follow the switch above so listeners attach to the new component, not the old one.
	if (allListeners != null) {
	    switchListeners();
	}
    }

    /**
     * Switch to a new TextComponent. Make it become the content of the
     * old text component.
     */
    private synchronized void switchTextComponent(TextComponent newTextComponent) {
	// Text and selection range are copied from the old component after the fields are repointed.
	// The old reference must be captured first.
	TextComponent oldTextComponent = textComponent;
	textComponent = newTextComponent;
	component = newTextComponent;

        newTextComponent.setText(oldTextComponent.getText());
	newTextComponent.setSelectionStart(oldTextComponent.getSelectionStart());
	newTextComponent.setSelectionEnd(oldTextComponent.getSelectionEnd());
    }

    /** Switch to a new button. Make it become the content of the
     * old button.
     */
    private synchronized void switchButton(Button newButton) {
	Button oldButton = button;
	button = newButton;
	component = newButton;

        newButton.setLabel(oldButton.getLabel());
    }

    /** Switch to a new checkbox.
     * Make it become the values of the old checkbox.
     */
    private synchronized void switchCheckbox(Checkbox newCheckbox) {
	Checkbox oldCheckbox = checkbox;
	checkbox = newCheckbox;
	component = newCheckbox;

        newCheckbox.setState(oldCheckbox.getState());
    }

    /**
     * Switch to a new ComboBox. Make it have the same number of items,
     * same selected entry, etc. as this one.
     */
    private synchronized void switchComboBox(FormPanel fp, ComboBox newComboBox) {
	// The old FormPanel is kept because the copy loop reads option text and values from it after
	// formPanel points at the new one.
	FormPanel oldFP = formPanel;
	formPanel = fp;

	ComboBox oldComboBox = comboBox;
	comboBox = newComboBox;
	component = newComboBox;

	// The selection is read before the new options are inserted, since the rebuild below can move
	// it.
	int sel = oldComboBox.getSelectedIndex();

	// The count is taken once because each removal shrinks it. Removing index 0 that many times
	// empties the box. Going through FormPanel keeps each option's value in step with its text.
	int itemCount = newComboBox.getItemCount();
	for (int i = 0; i < itemCount; i++) {
	    fp.removeOption(0);
	}

	for (int i = 0; i < oldComboBox.getItemCount(); i++) {
	    fp.addOption(oldFP.getOptionString(i), oldFP.getOptionValue(i), i);
	}

	// A selection of 0 or of none (-1) is not reapplied. The rebuilt box keeps whatever selection
	// the inserts leave it with.
	if (sel > 0) {
	    comboBox.select(sel);
	}
    }

    /**
     * Switch to a new Choice. Make it have the same number of items,
     * same selected entry, etc. as this one.
     */
    private synchronized void switchChoice(FormPanel fp, Choice newChoice) {
	FormPanel oldFP = formPanel;
	formPanel = fp;

	Choice oldChoice = choice;
	choice = newChoice;
	component = newChoice;

	int sel = oldChoice.getSelectedIndex();

	int itemCount = newChoice.getItemCount();
	for (int i = 0; i < itemCount; i++) {
	    fp.removeOption(0);
	}

	for (int i = 0; i < oldChoice.getItemCount(); i++) {
	    fp.addOption(oldFP.getOptionString(i), oldFP.getOptionValue(i), i);
	}

	if (sel > 0) {
	    choice.select(sel);
	}
    }

    /**
     * Switch to a new List. Make it have the same number of items,
     * same selected entries, etc. as this one.
     */
    private synchronized void switchList(FormPanel fp, List newList) {
	formPanel = fp;

	List oldList = list;
	list = newList;
	component = newList;

	// Taken before the list is cleared and refilled. Every index is reselected afterwards, so
	// multiple selections survive.
	int[] sel = oldList.getSelectedIndexes();

	// Each remove(0) shifts the remaining items down, so removing the first item itemCount times
	// clears the list. The count must be read before the loop.
	int itemCount = newList.getItemCount();
	for (int i = 0; i < itemCount; i++) {
	    newList.remove(0);
	}

	for (int i = 0; i < oldList.getItemCount(); i++) {
	    newList.addItem(oldList.getItem(i), i);
	}

	for (int i = 0; i < sel.length; i++) {
	    newList.select(sel[i]);
	}
    }

    /** Get the item count. If this is not a List or Choice, return 0 */
    public synchronized int getItemCount() {
	if (type == CHOICE) {
	    if (comboBox != null) {
		return comboBox.getItemCount();
	    }
	    // When type is CHOICE and comboBox is null, choice is the one set by init.
	    return choice.getItemCount();
	} else if (type == LIST) {
	    return list.getItemCount();
	}
	return 0;
    }

    /**
     * Remove the option with the given index from the
     * Choice/ComboBox/List, along with its corresponding value
     * information. If this is not a Choice/ComboBox/List, this does nothing.
     */
    public synchronized void removeOption(int index) {
        formPanel.removeOption(index);
    }

    /**
     * Add the passed string and the passed value as an option to this
     * Choice/ComboBox/List, at the given index.
     */
    public synchronized void addOption(String optionString, String optionValue,
					int index) {
	formPanel.addOption(optionString, optionValue, index);
    }

    /**
     * Change the text in the Choice/ComboBox option at the given index.
     * If this is not a Choice/ComboBox, this does nothing.
     */
    public synchronized void changeOptionText(String s, int index) {
	formPanel.changeOptionText(s, index);
    }

    /**
     * Change the value string of the Choice/ComboBox option at the given index.
     */
    public synchronized void changeOptionValue(String s, int index) {
	formPanel.changeOptionValue(s, index);
    }

    /**
     * Get the default selected index for this Choice, ComboBox, or List.
     */
    public synchronized int getDefaultSelectedIndex() {
	return formPanel.getDefaultSelectedIndex();
    }

    /**
     * Set the default selected index for this Choice, ComboBox, or List.
     */
    public synchronized void setDefaultSelectedIndex(int selectedIndex) {
	formPanel.setDefaultSelectedIndex(selectedIndex);
    }

    /** Get the selected index. If this is not a List or Choice, return -1 */
    public synchronized int getSelectedIndex() {
	if (type == CHOICE) {
	    if (comboBox != null) {
		return comboBox.getSelectedIndex();
	    }
	    return choice.getSelectedIndex();
	} else if (type == LIST) {
	    // For a multi-select list only the lowest selected index is reported. An empty selection
	    // gives -1.
	    int sel[] = list.getSelectedIndexes();
	    if (sel.length == 0) {
		return -1;
	    }

	    return sel[0];
	}
	return -1;
    }

    /** Get an item by its index. If this is not a List or Choice, return "" */
    public synchronized String getItem(int index) {
	// Only the upper bound is checked here. A negative index reaches the AWT component unchanged.
	if (type == CHOICE) {
	    if (comboBox != null) {
		if (index < comboBox.getItemCount()) {
		    return comboBox.getItem(index);
		}
	    } else if (index < choice.getItemCount()) {
		return choice.getItem(index);
	    }
	} else if (type == LIST) {
	    if (index < list.getItemCount()) {
		return list.getItem(index);
	    }
	}

	return "";
    }

    /**
     * Get the option text associated with the Choice/ComboBox
     * for the passed in index. If this is not a Choice/ComboBox, return "".
     */
    public synchronized String getOptionString(int index) {
	if (type == CHOICE) {
	    return formPanel.getOptionString(index);
	}

	return "";
    }

    /**
     * Get the value string associated with the Choice/ComboBox
     * for the passed in index. If this is not a Choice/ComboBox, return "".
     */
    public synchronized String getOptionValue(int index) {
	if (type == CHOICE) {
	    return formPanel.getOptionValue(index);
	}

	return "";
    }

    /** Select an item by its index. If this is not a List or Choice,
     * this does nothing.
     * @param index the index of the item to select
     * @param select true to select the item, false to deselect it
     */
    public synchronized void select(int index, boolean select) {
	// For Choice and ComboBox the select flag is ignored: a non-negative index is always selected,
	// and a negative one is dropped.
	if (type == CHOICE) {
	    if (comboBox != null) {
		if (index < 0) {
		    return;
		}

		comboBox.select(index);
	    } else {
		if (index < 0) {
		    return;
		}

		choice.select(index);
	    }
	    return;
	}

	if (type == LIST) {
	    // Deselect everything if they've specified -1, otherwise
	    // select or deselect this index, depending on the select argument
	    if (index == -1) {
		int sel[] = list.getSelectedIndexes();
		for (int i = 0; i < sel.length; i++) {
		    list.deselect(sel[i]);
		}
		return;
	    } else if (index >= 0) {
		if (select) {
		    list.select(index);
		} else {
		    list.deselect(index);
		}
		return;
	    }
	}
    }

    public synchronized void transferFocus() {
	component.transferFocus();
    }


    public synchronized void requestFocus() {
	component.requestFocus();
    }

    public synchronized void addFocusListener(FocusListener l) {
	addAWTListener(l, FOCUS_LISTENER);
	component.addFocusListener(l);
    }

    public synchronized void removeFocusListener(FocusListener l) {
	removeAWTListener(l);
	component.removeFocusListener(l);
    }

    public synchronized void addMouseListener(MouseListener l) {
	addAWTListener(l, MOUSE_LISTENER);
	component.addMouseListener(l);
    }

    public synchronized void removeMouseListener(MouseListener l) {
	removeAWTListener(l);
	component.removeMouseListener(l);
    }

    public synchronized void addKeyListener(KeyListener l) {
	addAWTListener(l, KEY_LISTENER);
	component.addKeyListener(l);
    }

    public synchronized void removeKeyListener(KeyListener l) {
	removeAWTListener(l);
	component.removeKeyListener(l);
    }

    public synchronized void addItemListener(ItemListener il) {
	// The listener is recorded only when it is actually attached. This keeps switchListeners from
	// replaying listeners for component kinds that do not support them.
	if (type == CHECKBOX) {
	    addAWTListener(il, ITEM_LISTENER);
	    checkbox.addItemListener(il);
	} else if (type == CHOICE) {
	    addAWTListener(il, ITEM_LISTENER);
	    if (comboBox != null) {
		comboBox.addItemListener(il);
	    } else {
		choice.addItemListener(il);
	    }
	} else if (type == LIST) {
	    addAWTListener(il, ITEM_LISTENER);
	    list.addItemListener(il);
	}
    }

    public synchronized void removeItemListener(ItemListener il) {
	if (type == CHECKBOX) {
	    removeAWTListener(il);
	    checkbox.removeItemListener(il);
	} else if (type == CHOICE) {
	    removeAWTListener(il);
	    if (comboBox != null) {
		comboBox.removeItemListener(il);
	    } else {
		choice.removeItemListener(il);
	    }
	} else if (type == LIST) {
	    removeAWTListener(il);
	    list.removeItemListener(il);
	}

    }



    public synchronized void addActionListener(ActionListener al) {
	if (type == BUTTON) {
	    addAWTListener(al, ACTION_LISTENER);
	    button.addActionListener(al);
	} else if (type == TEXTCOMPONENT &&
	    textComponent instanceof TextField) {
	    addAWTListener(al, ACTION_LISTENER);
	    ((TextField)textComponent).addActionListener(al);
	}
    }

    public synchronized void removeActionListener(ActionListener al) {
	if (type == BUTTON) {
	    removeAWTListener(al);
	    button.removeActionListener(al);
	} else if (type == TEXTCOMPONENT &&
	    textComponent instanceof TextField) {
	    removeAWTListener(al);
	    ((TextField)textComponent).removeActionListener(al);
	}
    }

    public Rectangle getBounds() {
	return component.getBounds();
    }

    public CheckboxGroup getCheckboxGroup() {
	if (type == CHECKBOX) {
	    return checkbox.getCheckboxGroup();
	}

	return null;
    }

    public boolean getState() {
	if (type == CHECKBOX) {
	    return checkbox.getState();
	}

	return false;
    }

    public void setState(boolean state) {
	if (type == CHECKBOX) {
	    checkbox.setState(state);
	}
    }

    public Container getParent() {
	return component.getParent();
    }

    public void dispatchEvent(AWTEvent e) {
	component.dispatchEvent(e);
    }

    public synchronized String getText() {
    	if (type == TEXTCOMPONENT) {
	    return textComponent.getText();
	}

	// Non-text proxies return null here, while the item methods return "".
	return null;
    }

    public synchronized void setText(String text) {
    	if (type == TEXTCOMPONENT) {
	    textComponent.setText(text);
	}
    }

    public synchronized String getSelectedText() {
	if (type == TEXTCOMPONENT) {
	    return textComponent.getSelectedText();
	}

	return null;
    }

    public synchronized void selectAll() {
	if (type == TEXTCOMPONENT) {
	    textComponent.selectAll();
	}
    }

    public String getLabel() {
	if (type == BUTTON) {
	    return button.getLabel();
	}

	return null;
    }

    public synchronized void setLabel(String label) {
	if (type == BUTTON) {
	    button.setLabel(label);
	}
    }

    public String getActionCommand() {
	if (type == BUTTON) {
	    return button.getActionCommand();
	}

	return null;
    }



    /**
     * allListeners and allListenersTypes are parallel: element i of one is the listener and
     * element i of the other is its kind. Both are created on the first add. switchComponent skips
     * the replay while they are still null.
     */
    private void addAWTListener(Object listener, int listenerType) {
	if (allListeners == null) {
	    allListeners = new Vector(10);
	    allListenersTypes = new Vector(10);
	}
	allListeners.addElement(listener);
	allListenersTypes.addElement(new Integer(listenerType));
    }

    private void removeAWTListener(Object listener) {
	if (allListeners == null) {
	    return;
	}
	// The index is found before removeElement so the parallel types vector loses the matching
	// entry. Both calls act on the first occurrence only. A listener added twice is recorded twice
	// and needs two removals.
	int index = allListeners.indexOf(listener, 0);
	allListeners.removeElement(listener);
	if (index != -1) {
	    allListenersTypes.removeElementAt(index);
	}
    }

    /**
     * Switch the existing listeners to the new component.
     */
    private void switchListeners() {
	// This runs after the type-specific switch has pointed component and the typed fields at the
	// new component, so every recorded listener is added there. Listeners are not removed from the
	// old component here.
	Enumeration listeners = allListeners.elements();
	Enumeration types = allListenersTypes.elements();
	while (listeners.hasMoreElements()) {
	    Object listener = listeners.nextElement();
	    Integer type = (Integer)types.nextElement();
	    switch (type.intValue()) {
		case FOCUS_LISTENER:
		    component.addFocusListener((FocusListener)listener);
		    break;
		case MOUSE_LISTENER:
		    component.addMouseListener((MouseListener)listener);
		    break;
		case KEY_LISTENER:
		    component.addKeyListener((KeyListener)listener);
		    break;
		case ITEM_LISTENER:
		    if (this.type == CHECKBOX) {
		    	checkbox.addItemListener((ItemListener)listener);
		    } else if (this.type == CHOICE) {
		        if (comboBox != null) {
			    comboBox.addItemListener((ItemListener)listener);
		        } else {
		            choice.addItemListener((ItemListener)listener);
		        }
		    } else if (this.type == LIST) {
		        list.addItemListener((ItemListener)listener);
		    }
		    break;
		case ACTION_LISTENER:
		    if (this.type == BUTTON) {
		        button.addActionListener((ActionListener)listener);
		    } else if (this.type == TEXTCOMPONENT &&
			component instanceof TextField) {
		        ((TextField)component).addActionListener((ActionListener)listener);
		    }
		    break;
	    }
	}
    }

    public java.awt.Component getComponent() {
	return component;
    }
}
