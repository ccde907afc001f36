import java.io.InputStream;
import java.util.Vector;

/**
 * Splits a string or a stream into tokens. Each delimiter is a token of its
 * own; delimiters that are also whitespace only end a token and are dropped.
 */
public final class Tokenizer
{
    private static String[] delimiters = {};
    private static String[] whitespace = {};

    private static String text;
    private static int position;
    private static InputStream stream;
    private static int last = -1;
    private static int pending = -1;

    public static void setDelimiters(String[] delims)
    {
        delimiters = delims;
    }

    public static String[] getDelimiters()
    {
        return delimiters;
    }

    public static void setWhitespace(String[] white)
    {
        whitespace = white;
    }

    /** Reads the following tokens from the given text. */
    public static void setText(String source)
    {
        text = source;
        position = 0;
        stream = null;
        pending = -1;
    }

    /** Reads the following tokens from the given stream. */
    public static void setStream(InputStream source)
    {
        stream = source;
        text = null;
        pending = -1;
    }

    /** Returns the tokens up to and including the terminator, or to the end. */
    public static String[] readUntil(String terminator)
    {
        Vector tokens = new Vector();
        String token;
        while ((token = nextToken()) != null)
        {
            tokens.addElement(token);
            if (token.equals(terminator))
            {
                break;
            }
        }
        return toArray(tokens);
    }

    /** Returns the next n tokens, or null when the input ends before them. */
    public static String[] readTokens(int n)
    {
        String[] tokens = new String[n];
        for (int i = 0; i < n; i++)
        {
            if ((tokens[i] = nextToken()) == null)
            {
                return null;
            }
        }
        return tokens;
    }

    /** Returns the tokens that are none of the given delimiters. */
    public static String[] stripTokens(String[] tokens, String[] delims)
    {
        Vector kept = new Vector();
        for (int i = 0; i < tokens.length; i++)
        {
            if (indexOf(delims, tokens[i]) < 0)
            {
                kept.addElement(tokens[i]);
            }
        }
        return toArray(kept);
    }

    private static String nextToken()
    {
        StringBuffer token = new StringBuffer();
        int c;
        while ((c = read()) != -1)
        {
            String s = String.valueOf((char) c);
            if (indexOf(delimiters, s) < 0 && indexOf(whitespace, s) < 0)
            {
                token.append((char) c);
                continue;
            }
            if (token.length() > 0)
            {
                unread();
                return token.toString();
            }
            if (indexOf(whitespace, s) < 0)
            {
                return s;
            }
        }
        return token.length() > 0 ? token.toString() : null;
    }

    private static int read()
    {
        int c;
        if (pending != -1)
        {
            c = pending;
            pending = -1;
            return c;
        }
        if (stream != null)
        {
            try
            {
                c = stream.read();
            }
            catch (Exception e)
            {
                c = -1;
            }
        }
        else
        {
            c = (text != null && position < text.length()) ? text.charAt(position++) : -1;
        }
        last = c;
        return c;
    }

    private static void unread()
    {
        pending = last;
    }

    private static int indexOf(String[] list, String s)
    {
        for (int i = 0; i < list.length; i++)
        {
            if (list[i].equals(s))
            {
                return i;
            }
        }
        return -1;
    }

    private static String[] toArray(Vector v)
    {
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }
}
