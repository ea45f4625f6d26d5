/* Stand-in for the browser host: runs requests one at a time, in order, on its own daemon thread. */
package sunw.hotjava.misc;

import java.util.LinkedList;

public class RequestProcessor implements Runnable {
    private final LinkedList<Request> queue = new LinkedList<>();
    private final Thread thread;

    public static abstract class Request {
        public Request() {
        }

        public abstract void execute();
    }

    public RequestProcessor(String name) {
        thread = new Thread(this, name);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void postRequest(Request r) {
        queue.addLast(r);
        notifyAll();
    }

    /** Waits until the requests posted so far have run. */
    public void waitForRequests() throws InterruptedException {
        final boolean[] ran = {false};
        postRequest(new Request() {
            public void execute() {
                synchronized (ran) {
                    ran[0] = true;
                    ran.notifyAll();
                }
            }
        });
        synchronized (ran) {
            while (!ran[0]) {
                ran.wait();
            }
        }
    }

    public boolean isCurrentThread() {
        return Thread.currentThread() == thread;
    }

    public void run() {
        while (true) {
            Request r;
            synchronized (this) {
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                r = queue.removeFirst();
            }
            try {
                r.execute();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
