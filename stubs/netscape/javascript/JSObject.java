/*
 * Stand-in for the browser's JavaScript window, which handed an applet its page through
 * netscape.javascript.JSObject. No browser plug-in does so any more; this one only prints each
 * statement the applet hands it, so a person or a test can read what the page would have run.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    /**
     * Prints only; a browser runs it, returning its value.
     */
    public Object eval(String str) {
        System.out.println("JavaScript: "+str);
        return null;
    }

}
