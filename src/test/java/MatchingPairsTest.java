import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MatchingPairsTest {

    private final ByteArrayOutputStream out=new ByteArrayOutputStream();
    private PrintStream saved;

    @Before
    public void captureOut() {
        saved=System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOut() {
        System.setOut(saved);
    }

    // the real applet, with the viewer as its stub, as the viewer's main joins them
    private MatchingPairs start(String... args) throws Exception {
        MatchingPairs applet=new MatchingPairs();
        applet.setStub(new MatchingPairsViewer(args));
        applet.init();
        return applet;
    }

    // what the applet handed the page window since the last call, one statement a line
    private String printed() {
        String str=out.toString().replace(System.lineSeparator(), "\n");
        out.reset();
        return str;
    }

    @Test
    public void startWritesTheEmptyAnswer() throws Exception {
        start("left=a%%b%%", "right=x%%y%%", "questionID=7");
        assertEquals("JavaScript: document.test[\"question7\"].value=\"a%%$$b%%$$\"\n", printed());
    }

}
