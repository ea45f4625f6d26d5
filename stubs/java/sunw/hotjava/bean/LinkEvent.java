/* Stand-in for the browser host: a request to show a URL in a frame. */
package sunw.hotjava.bean;

public class LinkEvent {
    private final String sourceFrame;
    private final String targetFrame;
    private final String url;

    public LinkEvent(String sourceFrame, String targetFrame, String url) {
        this.sourceFrame = sourceFrame;
        this.targetFrame = targetFrame;
        this.url = url;
    }

    public String getSourceFrame() {
        return sourceFrame;
    }

    public String getTargetFrame() {
        return targetFrame;
    }

    public String getURL() {
        return url;
    }
}
