import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import GalvoBex.GalvoBex_2;

/**
 * Does the browser's part for GalvoBex_2: hands it the applet tag's parameters, given as
 * name=value arguments, starts it, and prints its status and errorcode once the stub has ended.
 *
 * java -cp 001_GalveLio/target/classes examples/AppletHost.java url=... ticket=... stub=...
 */
public class AppletHost {
    public static void main(String[] args) throws Exception {
        final Map<String, String> parameters = new HashMap<>();
        for (String arg : args) {
            int equals = arg.indexOf('=');
            parameters.put(arg.substring(0, equals), arg.substring(equals + 1));
        }
        GalvoBex_2 applet = new GalvoBex_2();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return parameters.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.start();
        while (GalvoBex_2.status != 3 && GalvoBex_2.status != -1) {
            Thread.sleep(100);
        }
        System.out.println("status " + GalvoBex_2.status + " errorcode " + GalvoBex_2.errorcode);
        System.exit(0);
    }
}
