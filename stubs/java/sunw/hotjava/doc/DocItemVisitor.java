/* Stand-in for the browser host: visits the tags a document's scripts care about. */
package sunw.hotjava.doc;

import sunw.hotjava.forms.FORM;
import sunw.hotjava.forms.INPUT;
import sunw.hotjava.forms.OPTION;
import sunw.hotjava.forms.SELECT;
import sunw.hotjava.forms.TEXTAREA;
import sunw.hotjava.tags.A;
import sunw.hotjava.tags.APPLET;
import sunw.hotjava.tags.AREA;
import sunw.hotjava.tags.IMG;

public interface DocItemVisitor {
    boolean visitATag(A a);
    boolean visitAREATag(AREA area);
    boolean visitIMGTag(IMG img);
    boolean visitAPPLETTag(APPLET applet);
    boolean visitFORMTag(FORM form);
    boolean visitINPUTTag(INPUT input);
    boolean visitTEXTAREATag(TEXTAREA textarea);
    boolean visitSELECTTag(SELECT select);
    boolean visitOPTIONTag(OPTION option);
}
