/*
 * Tests the MatchingPairs applet without a browser. Each test builds the applet with a
 * MatchingPairsViewer as its stub, so applet parameters come from name=value strings. What the
 * stub JSObject prints to System.out stands for the statements the page would run. System.out is
 * swapped for an in-memory stream before each test and restored after, and printed() drains that
 * stream so each assertion sees only the output since the last call. Tests that use the pointer
 * paint first, because painting sets up the bullet positions that presses are matched against.
 */
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatchingPairsTest {

    @Rule
    public TemporaryFolder tmp=new TemporaryFolder();

    private final ByteArrayOutputStream out=new ByteArrayOutputStream();
    private PrintStream saved;

    @Before
    public void captureOut() {
        saved=System.out;
        // Autoflush is on so each println reaches the buffer before printed() reads it.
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
        // Line separators are turned into \n so the expected strings hold on any platform; on
        // Windows, "x\r\n" becomes "x\n".
        String str=out.toString().replace(System.lineSeparator(), "\n");
        // The reset makes the next call return only newer output; the tests call printed() once,
        // without checking it, to discard the answer written at start-up.
        out.reset();
        return str;
    }

    // a code base directory whose MatchingPairs.properties holds the given lines
    private String codebase(String... lines) throws Exception {
        File dir=tmp.newFolder();
        FileWriter w=new FileWriter(new File(dir, "MatchingPairs.properties"));
        for(int i=0; i<lines.length; i++) {
            // Each key gets the MatchingPairs. prefix, so "cellHeight=60" is written as
            // MatchingPairs.cellHeight=60.
            w.write("MatchingPairs."+lines[i]+"\n");
        }
        w.close();
        // The result is itself a parameter, passed to start() along with the others.
        return "codebase="+dir;
    }

    // paints a 600x400 applet into an image, which also sets up the bullet positions
    private BufferedImage paint(MatchingPairs applet) {
        applet.setSize(600, 400);
        BufferedImage img=new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        applet.paint(img.getGraphics());
        return img;
    }

    private MouseEvent at(MatchingPairs applet, int id, int x, int y) {
        // Time and modifiers are 0 and the click count is 1; the tests call the applet's handlers
        // directly instead of going through the AWT event queue.
        return new MouseEvent(applet, id, 0, 0, x, y, 1, false);
    }

    // press at (x1,y1), drag to and release at (x2,y2); left bullets are at x 200, right at 399,
    // and row i is centred at y 140*(i+1)-60
    private void drag(MatchingPairs applet, int x1, int y1, int x2, int y2) {
        applet.mousePressed(at(applet, MouseEvent.MOUSE_PRESSED, x1, y1));
        applet.mouseDragged(at(applet, MouseEvent.MOUSE_DRAGGED, x2, y2));
        applet.mouseReleased(at(applet, MouseEvent.MOUSE_RELEASED, x2, y2));
    }

    private static String answer(String qid, String value) {
        return "JavaScript: document.test[\"question"+qid+"\"].value=\""+value+"\"\n";
    }

    @Test
    public void startWritesTheEmptyAnswer() throws Exception {
        start("left=a%%b%%", "right=x%%y%%", "questionID=7");
        // Left a,b and right x,y with no pairs give each left item, then %%, an empty partner and
        // $$: a%%$$b%%$$.
        assertEquals(answer("7", "a%%$$b%%$$"), printed());
        // unequal columns are cut to the shorter
        start("left=a%%b%%c%%", "right=x%%y%%", "questionID=7");
        assertEquals(answer("7", "a%%$$b%%$$"), printed());
        // a missing column counts as empty: no crash, and the empty answer is written
        start("right=x%%y%%", "questionID=7");
        assertEquals(answer("7", ""), printed());
        // no questionID: nothing is written
        start("left=a%%b%%", "right=x%%y%%");
        assertEquals("", printed());
    }

    @Test
    public void paintsWithTheSettings() throws Exception {
        BufferedImage img=paint(start("left=a%%b%%", "right=x%%y%%", codebase("bulletColor=255,0,0",
            "bgColor=0,0,255", "cellHeight=60")));
        // with cellHeight 60, row 0 is centred at y 50; y 80 is background
        assertEquals(0xff0000, img.getRGB(200, 50) & 0xffffff);
        assertEquals(0xff0000, img.getRGB(399, 50) & 0xffffff);
        assertEquals(0x0000ff, img.getRGB(200, 80) & 0xffffff);
        assertEquals(0x0000ff, img.getRGB(300, 300) & 0xffffff);
        // no settings file: black bullets on white, row 0 centred at y 80
        img=paint(start("left=a%%b%%", "right=x%%y%%", "codebase="+tmp.newFolder()));
        assertEquals(0x000000, img.getRGB(200, 80) & 0xffffff);
        assertEquals(0x000000, img.getRGB(399, 220) & 0xffffff);
        assertEquals(0xffffff, img.getRGB(300, 300) & 0xffffff);
    }

    @Test
    public void pairsByDragging() throws Exception {
        MatchingPairs applet=start("left=a%%b%%", "right=x%%y%%", "questionID=7");
        paint(applet);
        printed();
        // Left row 0 at (200,80) is dragged to right row 1 at (399,220), which pairs a with y.
        drag(applet, 200, 80, 399, 220);
        assertEquals(answer("7", "a%%y$$b%%$$"), printed());
        // the same right item taken by left item 1 unlinks left item 0
        drag(applet, 200, 220, 399, 220);
        assertEquals(answer("7", "a%%$$b%%y$$"), printed());
        // a drag from the right side pairs too
        drag(applet, 399, 80, 200, 80);
        assertEquals(answer("7", "a%%x$$b%%y$$"), printed());
    }

    @Test
    public void unpairsByPressingAPairedBullet() throws Exception {
        MatchingPairs applet=start("left=a%%b%%", "right=x%%y%%", "questionID=7");
        paint(applet);
        drag(applet, 200, 80, 399, 220);
        drag(applet, 200, 220, 399, 80);
        printed();
        // After the two drags a is paired with y and b with x. Pressing y and releasing on empty
        // ground at (300,300) unpairs a and leaves b with x.
        drag(applet, 399, 220, 300, 300);
        assertEquals(answer("7", "a%%$$b%%x$$"), printed());
        // pressing beside a bullet changes nothing
        drag(applet, 200, 100, 300, 300);
        assertEquals("", printed());
    }

    @Test
    public void reportsProblemsOnlyWhenDebugIsOn() throws Exception {
        // "left=" makes the left column empty, the problem the DEBUG report is expected to name.
        start("left=", "right=x%%", "questionID=7", codebase("DEBUG=true"));
        String str=printed();
        // The output is the failure message, so a mismatch shows what was actually printed.
        assertTrue(str, str.contains("DEBUG: Empty column(s) detected!\n"
            + "JavaScript: alert(\"MatchingPairs Applet: Empty column(s) detected!\")\n"));
        start("left=", "right=x%%", "questionID=7", codebase("DEBUG=false"));
        str=printed();
        assertFalse(str, str.contains("DEBUG") || str.contains("alert"));
    }

    @Test
    public void escapesTextForJavaScript() throws Exception {
        start("left=\"<\\%%", "right=x%%", "questionID=<1");
        assertEquals(answer("\\u003c1", "\\\"\\u003c\\\\%%$$"), printed());
    }

}
