/*
 * An applet that shows two columns of text labels, each with a square bullet, and lets the user
 * drag a line between a bullet on one side and one on the other to pair the items. init reads the
 * "left" and "right" parameters into two vectors of equal length, builds the match table and
 * writes the current pairing into a hidden form field through the browser's JavaScript window.
 * updateAnswer follows each change to match. Display settings are read lazily from a properties
 * file beside the code on the first paint. A mouse press picks the start bullet and frees its old
 * pair, a drag draws a line that snaps to a target bullet, and a release stores the new pair and
 * repaints.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Vector;

import netscape.javascript.JSObject;

public class MatchingPairs extends Applet implements MouseListener, MouseMotionListener {

    // properties
    private Properties properties;

    // debug
    private boolean DEBUG=false;

    // data
    private Vector leftVector, rightVector;
    /**
     * match[i][LEFT] holds the right-row index paired with left row i, and match[j][RIGHT] holds
     * the left-row index paired with right row j, or NONE; the press and release handlers update
     * both directions together so each row has at most one partner.
     */
    private int[][] match;
    /**
     * Row count shared by both columns after trimming; it bounds every loop over rows and match.
     */
    private int max;

    // constants
    private final static int NONE=-1, LEFT=0, RIGHT=1;

    // javascript
    private String questionID;
    /**
     * JavaScript window handle used by msg and updateAnswer; it is set in init, after DEBUG is
     * read.
     */
    private JSObject browser;

    // graphics
    private Color fgColor, bgColor, bulletColor;
    private Dimension size;
    /**
     * Cell size, cell gap, bullet side and the x of the left and right bullet columns; with the
     * defaults 160, 20 and 8, lbx is 160+40-4 = 196.
     */
    private int width, height, space, bdim, lbx, rbx;
    /**
     * Strip between the two bullet columns; later paints clear only this area, so the labels
     * outside it stay.
     */
    private Rectangle clip;
    private boolean graphicsInitialized = false;

    // mouse
    private Point start, end;
    /**
     * bullet holds the row index found on each side during a gesture; side is the column the drag
     * began from.
     */
    private int bullet[] = new int[2], side = -1;

    public void init() {

        // DEBUG is still false while this first property lookup runs, so its error path does not
        // touch browser, which is set on the next line.
        DEBUG=Boolean.valueOf(getProperty("DEBUG","false")).booleanValue();

        // connecting to the browser
        browser=JSObject.getWindow(this);

        // retrieving required parameters
        String left=getParameter("left"), right=getParameter("right");
        // Both columns are needed; if either parameter is missing, both columns start empty.
        if(left!=null && right!=null) {
            leftVector=parseColumn(left);
            rightVector=parseColumn(right);
        } else {
            // a missing column counts as empty, which the checks below handle
            leftVector=new Vector();
            rightVector=new Vector();
            // debug
            msg("Required applet parameter(s) missing!");
        }

        // making sure neither column is empty
        if(leftVector.size()==0 || rightVector.size()==0) {
            // debug
            msg("Empty column(s) detected!");
        }

        // making sure both column's have equal size
        if(leftVector.size() != rightVector.size()) {
            // The longer column is cut to the length of the shorter one, e.g. 5 and 3 entries both
            // become 3.
            max = Math.min(leftVector.size(), rightVector.size());
            leftVector.setSize(max);
            rightVector.setSize(max);
            // debug
            msg("Column size mismatch detected!");
        }

        // trimming to size
        leftVector.trimToSize();
        rightVector.trimToSize();

        // matrix allocation and initialization
        max = leftVector.size();
        match = new int[max][2];
        for(int i=0; i<max; i++) {
            match[i][LEFT] = match[i][RIGHT] = NONE;
        }

        //properties
        if((questionID=getParameter("questionID"))==null) {
            msg("Required applet parameter(s) missing!");
        } else {
            // Writes the initial answer with every row unmatched, so each left item is followed by
            // "%%$$".
            updateAnswer(questionID);
        }

        // Layout
        setLayout(null);

        // Event listeners
        addMouseListener(this);
        addMouseMotionListener(this);

    }

    /**
     * Prints and raises a browser alert only when DEBUG is on; the text is escaped before it goes
     * into the JavaScript string.
     */
    final private void msg(String str) {
        if(DEBUG) {
            String msg="DEBUG: "+str;
            System.out.println(msg);
            msg="alert(\"MatchingPairs Applet: "+escapeJs(str)+"\")";
            browser.eval(msg);
        }
    }

    // escapes text for use inside a double-quoted JavaScript string literal
    final private static String escapeJs(String s) {
        StringBuffer b=new StringBuffer(s.length()+16);
        for(int i=0; i<s.length(); i++) {
            char c=s.charAt(i);
            if(c=='\\' || c=='"' || c=='\'') {
                b.append('\\').append(c);
            } else if(c<0x20 || c=='<' || c=='>' || c==0x2028 || c==0x2029) {
                String hex=Integer.toHexString(c);
                b.append("\\u");
                for(int j=hex.length(); j<4; j++) {
                    b.append('0');
                }
                b.append(hex);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Loads the properties file once on the first call and keeps it for later calls; keys get the
     * "MatchingPairs." prefix, so "cellWidth" looks up MatchingPairs.cellWidth. If loading fails,
     * properties stays empty and non-null, so no reload is tried and every call returns its
     * default.
     */
    final private String getProperty(String key, String def) {
        if(properties==null) {
            properties=new Properties();
            URL url=null;
            try {
                url=new URL(getCodeBase(), "MatchingPairs.properties");
            } catch(MalformedURLException e) {
                String str="Exception caught: "+e.getMessage();
                if(DEBUG) {
                    System.out.println("DEBUG: "+str);
                    str="alert(\"MatchingPairs Applet: "+escapeJs(str)+"\")";
                    browser.eval(str);
                }
            }
            InputStream in=null;
            try {
                URLConnection urlConn = url.openConnection ();
                // Turning off caches makes each load read the file from the server.
                urlConn.setUseCaches (false);
                urlConn.connect ();
                in = urlConn.getInputStream();
                properties.load(in);
            } catch(IOException e) {
                String str="Exception caught: "+e.getMessage();
                if(DEBUG) {
                    System.out.println("DEBUG: "+str);
                    str="alert(\"MatchingPairs Applet: "+escapeJs(str)+"\")";
                    browser.eval(str);
                }
            } finally {
                // closed on every path, also when load fails after the stream opened
                if(in!=null) {
                    try {
                        in.close();
                    } catch(IOException e) {
                    }
                }
            }
        }
        return properties.getProperty("MatchingPairs."+key,def);
    }

    /**
     * The value must be three comma-separated integers; for "255,128,0" first is 3 and last is 7,
     * giving red 255, green 128, blue 0.
     */
    final private Color getColor(String key, String def) {
        String str=getProperty(key,def);
        int first=str.indexOf(","), last=str.lastIndexOf(",");
        int r=Integer.parseInt(str.substring(0,first));
        int g=Integer.parseInt(str.substring(first+1,last));
        int bl=Integer.parseInt(str.substring(last+1,str.length()));
        return new Color(r, g, bl);
    }

    // method to parse the "left"/"right" applet parameters
    final private Vector parseColumn(String column) {
        int start = 0, end = 0;
        Vector data = new Vector();
        // using "%%" as delimiter
        while((end=column.indexOf("%%",start))!=-1) {
            data.addElement(column.substring(start,end).trim());
            start=end+2;
        }
        return data;
    }

    final private Object eval(String str) {
        return browser.eval(str);
    }

    // method to (re)write to the hidden formfield answer
    final private void updateAnswer(String qid) {
        if(qid!=null) {
            StringBuffer b=new StringBuffer("document.test[\"question");
            b.append(escapeJs(qid));
            b.append("\"].value=\"");
            for(int i=0; i<max; i++) {
                b.append(escapeJs((String)leftVector.elementAt(i)));
                b.append("%%");
                if(match[i][LEFT] != NONE) {
                    b.append(escapeJs((String)rightVector.elementAt(match[i][LEFT])));
                }
                b.append("$$");
            }
            b.append('"');
            eval(b.toString());
        }
    }

    /**
     * Runs from the first paint, since getSize gives the laid-out size only then. For an applet
     * 600 wide with the defaults, rbx is 600-200-4-1 = 395 and the clip starts at x 204 with width
     * 395-196-8 = 191.
     */
    final private void initializeGraphics() {
        //colors
        fgColor=getColor("fgColor", "0,0,0");
        bgColor=getColor("bgColor", "255,255,255");
        bulletColor=getColor("bulletColor", "0,0,0");
        //dimensions
        size = getSize();
        width = Integer.parseInt(getProperty("cellWidth", "160"));
        height = Integer.parseInt(getProperty("cellHeight", "120"));
        space = Integer.parseInt(getProperty("cellSpacing", "20"));
        bdim = Integer.parseInt(getProperty("bulletDimensions", "8"));
        lbx=(width + 2*space) - bdim/2;
        rbx=size.width - (width + 2*space) - bdim/2 - 1;
        clip=new Rectangle(lbx+bdim, 1, rbx-lbx-bdim, size.height-2);
        //font
        setFont(new Font(getProperty("fontFamily", "Dialog"),Integer.parseInt(getProperty("fontStyle", "0")), Integer.parseInt(getProperty("fontSize", "12"))));
    }

    /**
     * While end is null the whole canvas is drawn, including labels and bullets; during and right
     * after a drag only the clip strip is cleared. In both cases every stored pair is then redrawn
     * as a line.
     */
    final public void paint(Graphics g) {
        // initializing graphics
        if(!graphicsInitialized) {
            initializeGraphics();
            graphicsInitialized = true;
        }
        // initializing canvas
        if(end==null) {
            // background
            g.setColor(bgColor);
            g.fillRect(0,0,size.width-1,size.height-1);
            // frame
            g.setColor(fgColor);
            g.drawRect(0,0,size.width-1,size.height-1);
            // rectangles & bullets
            for(int i=0; i<max; i++) {
                Rectangle rect=new Rectangle(space, (height + space)*i + space, width, height);
                // Row i's bullet is centred at (height+space)*(i+1) - height/2; with the defaults
                // row 0 is centred at 140-60 = 80, so its bullet spans y 76 to 84.
                Rectangle bull=new Rectangle(lbx, ((height + space)*(i+1)) - height/2 - bdim/2, bdim, bdim);
                //left-hand column
                Label label=new Label((String)leftVector.elementAt(i), Label.RIGHT);
                label.setForeground(fgColor);
                label.setBackground(bgColor);
                label.setBounds(rect);
                add(label);
                // bullet
                g.setColor(bulletColor);
                g.fillRect(bull.x, bull.y, bull.width, bull.height);
                //right-hand column
                rect.setLocation(size.width - (width + space) - 1, (height + space)*i + space);
                bull.setLocation(rbx, ((height + space)*(i+1)) - height/2 - bdim/2);
                label=new Label((String)rightVector.elementAt(i), Label.LEFT);
                label.setForeground(fgColor);
                label.setBackground(bgColor);
                label.setBounds(rect);
                add(label);
                // bullet
                g.setColor(bulletColor);
                g.fillRect(bull.x, bull.y, bull.width, bull.height);
            }
        } else {
            // background
            g.setClip(clip.x,clip.y,clip.width,clip.height);
            g.setColor(bgColor);
            g.fillRect(clip.x,clip.y,clip.width,clip.height);
        }
        // lines
        Point from;
        Point to;
        for(int i=0; i<max; i++) {
            if(match[i][LEFT] != NONE) {
                from=bulletPoint(i, LEFT);
                to=bulletPoint(match[i][LEFT], RIGHT);
                g.setColor(fgColor);
                g.drawLine(from.x, from.y, to.x, to.y);
            }
        }
        // After a release start is null but end is set: this paint cleared only the strip, and
        // resetting end makes the next paint draw the full canvas again.
        if(this.end==null) {
            return;
        } else if(this.start==null) {
            this.end=null;
            return;
        }
        g.setColor(fgColor);
        // The line still being dragged, from the snapped start point to the pointer or the snapped
        // target.
        g.drawLine(this.start.x, this.start.y, this.end.x, this.end.y);
    }

    final public void update(Graphics g) {
        paint(g);
    }

    /**
     * Returns the row whose bullet spans y, both ends included; with the defaults y 80 gives row
     * 0, while y 90 lies between bullets and gives NONE.
     */
    final private int bulletNumber(int y) {
        for(int i=0; i<max; i++) {
            // center-height point of bullet
            int dy=((height + space) * (i+1) - height/2);
            if(y>=(dy-bdim/2) && y<=(dy+bdim/2)) {
                return i;
            }
        }
        return NONE;
    }

    /**
     * The dy argument comes in as a row index and is replaced by that row's centre y; x sits on
     * the clip edge, so lines end at the bullet's inner side.
     */
    final private Point bulletPoint(int dy, int side) {
        dy=((height + space) * (dy+1) - height/2);
        if(side==LEFT) {
            return new Point(clip.x,dy);
        } else {
            return new Point(clip.x+clip.width,dy);
        }
    }

    final private int other(int i) {
        if(i == LEFT) {
            return RIGHT;
        } else {
            return LEFT;
        }
    }

    /**
     * Pressing on an already paired bullet breaks that pair on both sides and updates the answer
     * at once. The start is then snapped to the bullet centre. A press anywhere else sets start to
     * null, so the drag and release that follow do nothing.
     */
    final public void mousePressed(MouseEvent e) {
        this.start = e.getPoint();
        this.end = null;
        bullet[LEFT] = bullet[RIGHT] = NONE;
        // left-hand bullet
        if(this.start.x >= lbx && this.start.x <= (lbx+bdim)) {
            this.side = LEFT;
        // right-hand bullet
        } else if(this.start.x >= rbx && this.start.x <= (rbx+bdim)) {
            this.side = RIGHT;
        } else {
            this.side = NONE;
        }
        // a bullet is beeing clicked ...
        if(this.side != NONE && (bullet[this.side]=bulletNumber(this.start.y)) != NONE) {
            if(match[bullet[this.side]][this.side] != NONE) {
                // The partner's back-reference is cleared first, while this row's entry still
                // holds the partner's index.
                match[match[bullet[this.side]][this.side]][other(this.side)] = NONE;
                match[bullet[this.side]][this.side] = NONE;
                updateAnswer(questionID);
            }
            this.start=bulletPoint(bullet[this.side], this.side);
        } else {
            this.start=null;
        }
    }

    /**
     * A pair is stored only if the drag began on a bullet and the release lands in the opposite
     * bullet column on a row. Any previous partner of the target row is unpaired first.
     * bullet[side] still holds the row found at the press, so both directions can then be set.
     */
    final public void mouseReleased(MouseEvent e) {
        this.end = e.getPoint();
        // up over a bullet, after a drag that began on one?
        if(this.start != null && ((this.side == RIGHT && (this.end.x >= lbx && this.end.x <= (lbx+bdim))) || (this.side == LEFT && (this.end.x >= rbx && this.end.x <= (rbx+bdim))))) {
            if((bullet[this.side == LEFT ? RIGHT:LEFT]=bulletNumber(this.end.y)) != NONE) {
                if(match[bullet[this.side == LEFT ? RIGHT:LEFT]][this.side == LEFT ? RIGHT:LEFT] != NONE) {
                    match[match[bullet[this.side == LEFT ? RIGHT:LEFT]][this.side == LEFT ? RIGHT:LEFT]][this.side] = NONE;
                    match[bullet[this.side == LEFT ? RIGHT:LEFT]][this.side == LEFT ? RIGHT:LEFT] = NONE;
                }
                match[bullet[LEFT]][LEFT] = bullet[RIGHT];
                match[bullet[RIGHT]][RIGHT] = bullet[LEFT];
                updateAnswer(questionID);
            }
        }
        // start is cleared before repainting so paint takes its reset branch described there.
        this.start = null;
        repaint();
    }

    final public void mouseDragged(MouseEvent e) {
        if(this.start!=null) {
            this.end = e.getPoint();
            // When the pointer is over a bullet in the opposite column, the end is snapped to that
            // bullet's centre, so the line shows the pair a release would make.
            if((this.side == RIGHT && (this.end.x >= lbx && this.end.x <= (lbx+bdim))) || (this.side == LEFT && (this.end.x >= rbx && this.end.x <= (rbx+bdim)))) {
                if((bullet[this.side == LEFT ? RIGHT:LEFT]=bulletNumber(this.end.y)) != NONE) {
                    this.end=bulletPoint(bullet[this.side == LEFT ? RIGHT:LEFT], this.side == LEFT ? RIGHT:LEFT);
                }
            }
            repaint();
        }
    }

    /**
     * The interfaces require this handler; it does nothing.
     */
    final public void mouseClicked(MouseEvent e) {
    }

    final public void mouseEntered(MouseEvent e) {
    }

    final public void mouseExited(MouseEvent e) {
    }

    final public void mouseMoved(MouseEvent e) {
    }

    public String getAppletInfo() {
        return "MatchingPairs v1.0 (15 Jul 1998), by jdoe.";
    }

    /**
     * Describes the three applet parameters that init reads.
     */
    public String[][] getParameterInfo() {
        String[][] info = {
        {"left","string","The left column of the matching-pairs."},
        {"right","string","The right column of the matching-pairs."},
        {"questionID","string","The question-id of the puzzle."},
        };
        return info;
    }

}
