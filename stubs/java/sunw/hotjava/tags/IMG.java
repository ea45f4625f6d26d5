/* Stand-in for the browser host: an IMG tag; loads its src through the AWT Toolkit and tells its observers. */
package sunw.hotjava.tags;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Vector;

import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.doc.DocItemVisitor;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.TagItem;
import sunw.html.Attributes;

public class IMG extends TagItem implements ImageObserver {
    private final Vector<ImageObserver> observers = new Vector<>();
    private Image image;
    private int flags;

    public IMG(Attributes atts) {
        super("img", atts, false);
    }

    public boolean visit(DocItemVisitor v) {
        return v.visitIMGTag(this);
    }

    /** Adds an observer; answers the flags the image has (ALLBITS once loaded, ERROR if it failed). */
    public synchronized int addImageObserver(ImageObserver o) {
        startLoading();
        observers.addElement(o);
        return flags;
    }

    public void removeImageObserver(ImageObserver o) {
        observers.removeElement(o);
    }

    public synchronized boolean isImageDone() {
        startLoading();
        return (flags & (ALLBITS | ERROR | ABORT)) != 0;
    }

    /** The image's size, -1 while it is not known. */
    public synchronized Dimension getSize() {
        startLoading();
        return image == null ? new Dimension(-1, -1)
            : new Dimension(image.getWidth(null), image.getHeight(null));
    }

    /** The user stops the page (Stop): a load still running is aborted. */
    public void stopLoading() {
        Image img;
        synchronized (this) {
            img = image;
        }
        if (img != null) {
            img.flush();
        }
    }

    public void setImageURL(URL url, DocumentFormatter formatter) {
        getAttributes().put("src", url.toExternalForm());
        load(Toolkit.getDefaultToolkit().createImage(url));
    }

    /** A javascript: src: the script's result is the image data. */
    public void setImageScript(String script, DocumentFormatter formatter) {
        String data = HotJavaBrowserBean.getScriptingEngine().evaluateString(
            formatter.getScriptContext(), formatter.getSecuritySupport(), script, "javascript:", 0, null);
        load(Toolkit.getDefaultToolkit().createImage((data == null ? "" : data).getBytes()));
    }

    private void startLoading() {
        if (image == null && flags == 0) {
            String src = getAttributes().get("src");
            try {
                load(Toolkit.getDefaultToolkit().createImage(new URL(getDocument().getBaseURL(), src)));
            } catch (Exception e) {
                flags = ERROR;
            }
        }
    }

    private synchronized void load(Image img) {
        image = img;
        flags = 0;
        Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, this);
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        synchronized (this) {
            if (img != image) {
                return false;
            }
            flags |= infoflags;
        }
        if ((infoflags & (ALLBITS | ERROR | ABORT)) == 0) {
            return true;
        }
        for (ImageObserver o : new Vector<>(observers)) {
            o.imageUpdate(img, infoflags, x, y, width, height);
        }
        return false;
    }
}
