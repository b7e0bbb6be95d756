import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** applet_host - the host's part for the tests {{{

    It gives a tree its parameters from a map, a code base and document
    base in a temporary folder that holds the data file (it counts the
    streams on it that are closed), and an AppletContext that records
    each showDocument as "url target"; then it runs init() as the host
    does. */

class
applet_host	{ /* {{{ */
    tree applet = new tree();
    URL base;
    List<String> shown = new ArrayList<String>();
    int closed;

applet_host(String data, String... params) throws Exception
{ /* {{{ */
    // Each host gets its own temporary folder, so no two tests share a data file.
    File dir = Files.createTempDirectory("tree").toFile(), file = new File(dir, "data.txt");
    dir.deleteOnExit();
    file.deleteOnExit();  // deleted before the folder
    // With null data no file is written, so loading fails and no stream is ever opened or closed.
    if (data != null)
        Files.write(file.toPath(), data.getBytes("UTF-8"));
    // The handler opens the file at the URL's path, so any URL resolved against this base reads
    // from the folder, and each close of that stream is counted.
    base = new URL(null, dir.toURI().toString(), new URLStreamHandler() {
        protected URLConnection openConnection(final URL u) {
            return new URLConnection(u) {
                public void connect() {}
                public InputStream getInputStream() throws IOException {
                    return new FileInputStream(u.getPath()) {
                        public void close() throws IOException {
                            closed++;
                            super.close();
                        }
                    };
                }
            };
        }
    });
    final Map<String, String> map = new HashMap<String, String>();
    // Parameters come as name, value pairs; an odd count throws on the missing value.
    for (int i = 0; i < params.length; i += 2)
        map.put(params[i], params[i + 1]);
    final AppletContext context = (AppletContext) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] { AppletContext.class },
        (proxy, method, args) -> {
            // Records each showDocument as its URL and target; every other call does nothing and
            // returns null.
            if (method.getName().equals("showDocument"))
                shown.add(args[0] + " " + args[1]);
            return null;
        });
    applet.setStub((AppletStub) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] { AppletStub.class },
        (proxy, method, args) -> {
            switch (method.getName()) {
            case "getParameter":     return map.get(args[0]);
            case "getAppletContext": return context;
            case "isActive":         return true;
            case "appletResize":     return null;
            default:                 return base;  // code base, document base
            }
        }));
    applet.init();
    // Sized after init so paint and the click rows have an area; the tests resize from this size
    // and back to it.
    applet.scrollPanel.setSize(300, 400);
} /* }}} */

tree_node node(String title)
{ /* {{{ */
    tree_node n = applet.scrollPanel.root;
    // Walks every node, open or not; a title that isn't in the tree runs off the end and throws.
    while (!n.title().equals(title))
        n = n.nextNode(false);
    return n;
} /* }}} */

/* a click on the node's row, on its arrow or bullet, or on its label */
void click(tree_node n, boolean onLabel)
{ /* {{{ */
    int fquantum = applet.fquantum, row = 0;
    // Rows count only the visible nodes, as they are drawn.
    for (tree_node v = applet.scrollPanel.root; v != n; v = v.nextNode(true))
        row++;
    // The arrow or bullet sits in the cell left of the label. With fquantum 16, level 1 and row 2,
    // a label click lands at (21, 42) and an arrow click at (8, 42).
    applet.scrollPanel.mouseDown(null,
        n.level() * fquantum + (onLabel ? 5 : -fquantum / 2),
        row * fquantum + fquantum / 2 + 2);
} /* }}} */

BufferedImage paint()
{ /* {{{ */
    // Sized from the panel on each call, so a paint after setSize covers the new size.
    BufferedImage image = new BufferedImage(applet.scrollPanel.size().width,
        applet.scrollPanel.size().height, BufferedImage.TYPE_INT_RGB);
    for (int i = 0; i < 3; i++) {  // paint repaints when the bars change
        Graphics g = image.getGraphics();
        applet.scrollPanel.paint(g);
        g.dispose();
    }
    return image;
} /* }}} */
} /* }}} */
