/*
 * Provides static helpers for packed 0xRRGGBB colours, a small step function and four static clip
 * fields. It also has a property check that finds a value, decodes it into an integer, compares it
 * with an application property and records the outcome in the caller's table.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class ClipState
{
    static int clipX;

    static int clipY;

    static int clipWidth;

    static int clipHeight;

    /**
     * Each channel moves linearly from a to b by t/255, so t=0 gives a and t=255 gives b. For
     * example, red 0 to 255 at t=128 gives 128. Bits above 24 are dropped.
     */
    public static int blend(int a, int b, int t)
    {
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8)  & 0xFF;
        int ab =  a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8)  & 0xFF;
        int bb =  b & 0xFF;

        return (ar + (br - ar) * t / 255) << 16
             | (ag + (bg - ag) * t / 255) << 8
             | (ab + (bb - ab) * t / 255);
    }

    /**
     * Scales all channels so the largest becomes targetBright, then clamps to 255. For example,
     * 0x204080 with 255 gives r=63, g=127, b=255.
     */
    public static int brighten(int c, int targetBright)
    {
        int r = (c >> 16) & 0xFF;
        int g = (c >> 8)  & 0xFF;
        int b =  c & 0xFF;

        int mx = (r < g) ? g : r;
        if (mx < b) mx = b;
        // Black input would divide by zero here, so it becomes a grey of targetBright.
        if (mx == 0) r = g = b = mx = 1;

        r = r * targetBright / mx;
        g = g * targetBright / mx;
        b = b * targetBright / mx;

        if (r > 0xFF) r = 0xFF;
        if (g > 0xFF) g = 0xFF;
        if (b > 0xFF) b = 0xFF;

        return r << 16 | g << 8 | b;
    }

    /** Triangle wave over a period of 4: 0, 1, 2, 1. */
    public static int phase(int n, int t)
    {
        // A negative n keeps its sign under %, so n=-1 returns -1.
        int phase = n % 4;
        if (phase > 2) phase = 4 - phase;
        return phase;
    }

    static int checkAppProperty(
        MIDlet midlet,
        Hashtable table,
        String key,
        int xorMask)
    {
        int result = Settings.zero();

        try
        {
            String binKey = new String(Settings.keyD);
            String sigVal = midlet.getAppProperty(binKey);

            String val = midlet.getAppProperty(key);
            if (val == null) val = System.getProperty(key);

            // The fallback reads "key: value" lines and stops at the first matching key or at the
            // end of the stream.
            if (val == null)
            {
                InputStream is = Main.openStream(new String(Settings.keyG));
                DataInputStream dis = new DataInputStream(is);
                try
                {
                    String line;
                    while ((line = Settings.readLine(dis, false)) != null)
                    {
                        int sep = line.indexOf(':');
                        if (sep > -1)
                        {
                            String mk = line.substring(0, sep);
                            if (mk.equals(key))
                            {
                                // Skips the colon and one more character, so "k: v" yields "v".
                                val = line.substring(sep + 2, line.length());
                                break;
                            }
                        }
                    }
                }
                catch (EOFException ignored) { }
                dis.close();
            }

            byte[] bytes = Settings.decode(val, xorMask, false);
            int sigInt = (sigVal == null) ? -1 : Integer.parseInt(sigVal);
            // The first four decoded bytes, big-endian, form the compared integer.
            int valInt =
                (bytes[0] & 0xFF) << 24 |
                (bytes[1] & 0xFF) << 16 |
                (bytes[2] & 0xFF) << 8  |
                (bytes[3] & 0xFF);
            String spare = new String();

            // Both the values and their quarters must be close. A missing property counts as -1.
            if (Math.abs(sigInt - valInt) < 3 && Math.abs((sigInt >> 2) - (valInt >> 2)) < 2)
            {
                result = -Settings.zero();
                table.put(binKey, new StringBuffer().append(result).toString());
            }

            String textKey = new String(Settings.keyF);
            String textVal = midlet.getAppProperty(textKey);

            // A null property throws, and the catch below returns the result computed so far.
            if (textVal.equals(spare))
            {
                table.put(textKey, spare);
            }
            else
            {
                String rev = "";
                for (int i = textVal.length() - 1; i >= 0; i--)
                    rev = new StringBuffer().append(rev).append(textVal.charAt(i)).toString();

                if (textVal.equals(rev))
                {
                    // This reduces to result = 562005 + (value >> 8).
                    result -= result - 562005 - (Integer.parseInt(textVal) >> 8);
                    table.put(rev, new StringBuffer().append(result).toString());
                }
            }
        }
        catch (Exception ignored) { }

        return result;
    }
}
