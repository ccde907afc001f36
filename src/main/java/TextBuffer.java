import java.util.Vector;

public final class TextBuffer
{
    Vector queue; // Buffered text
    String buffer; // Currently displayed text
    int position = 0; // Animation offset
    int speed = 1;
    String[] parts = new String[2];

    int pending;

    int delay;

    int startTime;
    int midTime;

    int count;
    public TextBuffer(int cnt, int pad, int del)
    {
        queue = new Vector();
        buffer = new String();
        delay = del;
        startTime = BitmapFont.getStaticHeight();
        midTime = startTime / 2;
        count = 0;
    }

    // Append a string to list
    public final void append(String text)
    {
        queue.addElement(text);
    }

    // Return true if all buffered text has been displayed
    public final boolean isFinished()
    {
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
