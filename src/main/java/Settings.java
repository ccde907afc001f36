import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The game's settings and strings, read from a table file of "key=value"
 * lines. A key that is a number N names string N, kept as "s" + N.
 * It also holds the names the protection checks look up.
 */
public final class Settings
{
    public static Hashtable table = new Hashtable();

    // Property names of the checks, kept as characters rather than strings
    static final char[] keyA = { 'M', 'I', 'D', 'l', 'e', 't', '-', 'V', 'e', 'n', 'd', 'o', 'r' };
    static final char[] keyB = { 'm', 'i', 'c', 'r', 'o', 'e', 'd', 'i', 't', 'i', 'o', 'n', '.', 'p', 'l', 'a', 't', 'f', 'o', 'r', 'm' };
    static final char[] keyC = { 'M', 'I', 'D', 'l', 'e', 't', '-', 'P', 'l', 'a', 't', 'f', 'o', 'r', 'm' };
    static final char[] keyD = { 'M', 'I', 'D', 'l', 'e', 't', '-', 'J', 'a', 'r', '-', 'S', 'i', 'z', 'e' };
    static final char[] keyE = { 'M', 'I', 'D', 'l', 'e', 't', '-', 'J', 'a', 'r', '-', 'U', 'R', 'L' };
    static final char[] keyF = { 'M', 'I', 'D', 'l', 'e', 't', '-', 'D', 'a', 't', 'a', '-', 'S', 'i', 'z', 'e' };
    static final char[] keyG = { '/', 'M', 'E', 'T', 'A', '-', 'I', 'N', 'F', '/', 'M', 'A', 'N', 'I', 'F', 'E', 'S', 'T', '.', 'M', 'F' };
    static final char[] keyH = { 'M', 'I', 'D', 'l', 'e', 't', '-', 'D', 'e', 's', 'c', 'r', 'i', 'p', 't', 'i', 'o', 'n' };
    /**
     * The same array as keyE, not a copy.
     */
    static final char[] keyChars = keyE;

    // Table keys of the allow-lists, and the property holding the jar's size code
    static final char[] titleA = { 'v', 'n', 'd' };
    static final char[] titleB = { 'p', 'l', 't' };
    static final char[] titleC = { 'M', 'I', 'D', 'l', 'e', 't', '-', 'J', 'a', 'r', '-', 'C', 'o', 'd', 'e' };
    static final char[] titleD = { 'u', 'r', 'l' };

    static final char[] prefixChars = { 'h', 't', 't', 'p', ':', '/', '/' };
    static final char[] subPrefixChars = { 'w', 'w', 'w', '.' };
    static final char[] anyValueChars = { '*' };

    /**
     * Reads a table file into the table.
     *
     * @param name  path of the file
     * @param utf8  true when the file is UTF-8 text
     * @param first number of the file's first string
     */
    public static void loadTable(String name, boolean utf8, int first)
    {
        DataInputStream in = null;
        try
        {
            in = new DataInputStream(Main.openStream(name));
            String line;
            while ((line = readLine(in, utf8)) != null)
            {
                int eq = line.indexOf('=');
                // Skips lines without '=' (-1) and lines whose key would be empty (0).
                if (eq < 1)
                {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                if (Character.isDigit(key.charAt(0)))
                {
                    // Numbered keys are offset by first: with first = 100, key "5" is stored as
                    // "s105".
                    key = "s" + (Integer.parseInt(key) + first);
                }
                // The value keeps its spaces; a repeated key replaces the earlier value.
                table.put(key, line.substring(eq + 1));
            }
        }
        catch (Exception e)
        {
            // Any failure ends the load here; lines read before it stay in the table.
            System.out.println("table " + name + ": " + e);
        }
        finally
        {
            // in is still null when opening failed; that and any close failure are ignored.
            try { in.close(); } catch (Exception e) { }
        }
    }

    public static int getInt(String key, int def)
    {
        try
        {
            // A missing key (null) or a non-number both give def.
            return Integer.parseInt(((String) table.get(key)).trim());
        }
        catch (Exception e)
        {
            return def;
        }
    }

    public static boolean getBool(String key, boolean def)
    {
        String value = (String) table.get(key);
        // Only a missing key gives def; any present value other than "true" is false.
        return value == null ? def : value.trim().equals("true");
    }

    /** Returns string n, or null when the table has none. */
    public static String getString(int n)
    {
        return (String) table.get("s" + n);
    }

    /** Reads a line without its end; null at the end of the stream. */
    static String readLine(DataInputStream in, boolean utf8) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Both "\n" and "\r\n" end a line; every '\r' is dropped.
        while ((b = in.read()) != -1 && b != '\n')
        {
            if (b != '\r')
            {
                line.write(b);
            }
        }
        // A last line without a newline is still returned; a blank line gives "", not null.
        if (b == -1 && line.size() == 0)
        {
            return null;
        }
        // Without utf8 the platform's default encoding is used.
        return utf8 ? new String(line.toByteArray(), "UTF-8") : new String(line.toByteArray());
    }

    static String[] split(String text, char separator)
    {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0)
        {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        // The rest is always added: "a$$" gives "a", "", "", and "" gives one empty string.
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Decodes a value of the checks: hex digits, each byte xor-ed with the
     * given mask (raw is not used).
     */
    static byte[] decode(String text, int mask, boolean raw)
    {
        // An odd last digit is ignored; a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // Example: "4A" with mask 0x0F gives 0x4A ^ 0x0F = 0x45.
            bytes[i] = (byte) (Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16) ^ mask);
        }
        return bytes;
    }

    /**
     * The play time, in ms, that a check leaves before the protection
     * screen; a check that passes stores it negated. It is not a whole
     * number of frames, so that the count of level frames passes below 0.
     */
    static int zero()
    {
        return 180025;
    }

    /** As zero(), less up to a minute, so that no two starts count alike. */
    static int getSeed()
    {
        // The mask leaves 0..65535, so the result lies between 114490 and 180025.
        return zero() - (Main.random.nextInt() & 0xFFFF);
    }

    /**
     * Compares the MIDlet's vendor against the '$'-separated names decoded
     * from the table entry for key; on a match the negated value is stored.
     */
    static int checkProperty(MIDlet midlet, Hashtable table, String key, int xorMask)
    {
        // Stays positive when the entry is missing, cannot be decoded or no name matches.
        int result = zero();
        try
        {
            String name = new String(keyA);
            String vendor = midlet.getAppProperty(name);
            String[] allowed = split(new String(decode((String) table.get(key), xorMask, false)), '$');
            for (int i = 0; i < allowed.length; i++)
            {
                // A null vendor never matches.
                if (allowed[i].equals(vendor))
                {
                    result = -result;
                    // Goes into the table passed in, which hides the static field of that name.
                    table.put(name, new StringBuffer().append(result).toString());
                    break;
                }
            }
        }
        catch (Exception ignored)
        {
        }
        return result;
    }
}
