/*
 * Stand-in for the web page that hosted the applet: no browser runs applets any more. It plays the
 * page's part and no more: the applet tag's parameters come as name=value arguments (width and
 * height size the applet's area, codebase is the directory MatchingPairs.properties is read from),
 * the applet is shown in a window, and closing the window ends the program.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class MatchingPairsViewer implements AppletStub {

    private Properties params=new Properties();
    private URL codeBase;

    public MatchingPairsViewer(String[] args) throws MalformedURLException {
        for(int i=0; i<args.length; i++) {
            int eq=args[i].indexOf('=');
            params.setProperty(args[i].substring(0,eq), args[i].substring(eq+1));
        }
        String dir=params.getProperty("codebase");
        if(dir==null) {
            codeBase=new URL(MatchingPairs.class.getResource("MatchingPairs.class"), "./");
        } else {
            String url=new File(dir).getAbsoluteFile().toURI().toString();
            codeBase=new URL(url.endsWith("/") ? url : url+"/");
        }
    }

    public static void main(String[] args) throws MalformedURLException {
        MatchingPairsViewer viewer=new MatchingPairsViewer(args);
        MatchingPairs applet=new MatchingPairs();
        applet.setStub(viewer);
        applet.setPreferredSize(new Dimension(Integer.parseInt(viewer.params.getProperty("width","600")),
            Integer.parseInt(viewer.params.getProperty("height","400"))));
        Frame frame=new Frame("MatchingPairs");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.add(applet);
        frame.pack();
        applet.init();
        frame.setVisible(true);
        applet.start();
    }

    /**
     * Always true, whereas a browser's stub is active only between start and stop.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * Returns the code base; in a browser the document base is the page's own URL.
     */
    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return params.getProperty(name);
    }

    /**
     * Null here, where a browser gives the applet a context.
     */
    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }

}
