import java.util.Vector;

public final class TextBuffer
{
    Vector queue; // Buffered text
    String buffer; // Currently displayed text
    int position = 0; // Animation offset
    int speed = 1;
    String[] parts = new String[2];

    int ticks; // frames since the state began

    int height; // the box's height: the bottom of its last line

    int lineHeight;
    int scrollTicks; // frames a scroll by one line takes

    int state; // 0 idle, 1 typing a line, 2 scrolling up
    public TextBuffer(int lineCount, int width, int height)
    {
        queue = new Vector();
        buffer = new String();
        this.height = height;
        lineHeight = BitmapFont.getStaticHeight();
        // A scroll lasts half a line height, so a 12-pixel line scrolls in 6 frames.
        scrollTicks = lineHeight / 2;
        state = 0;
    }

    // Append a string to list
    public final void append(String text)
    {
        queue.addElement(text);
    }

    // Return true if all buffered text has been displayed
    public final boolean isFinished()
    {
        // Finished only when nothing is queued and position has reached the end of the displayed
        // text.
        if (queue.size() > 0)
        {
            return false;
        }

        int l = buffer.length();
        if (position < l)
        {
            return false;
        }
        return true;
    }
}
