/*
 * Wraps a lazily loaded asset named by args[0]: kind 1 loads an Image and kind 2 opens an
 * InputStream. Either comes from the application's resources or, when args holds a ByteSource at
 * index 1, from the bytes it returns. load() fills data, get() returns it and release() drops it.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Resource
{
    protected Object data = null;

    protected Object[] args = null;

    protected int kind;

    protected Resource()
    {
    }

    public static Resource ofResource(String name)
    {
        Resource r = new Resource();
        r.args = new Object[1];
        r.args[0] = name;
        r.kind = 2;
        return r;
    }

    public static Resource ofImage(String name)
    {
        Resource r = new Resource();
        r.args = new Object[1];
        r.args[0] = name;
        r.kind = 1;
        return r;
    }

    public void load() throws Exception
    {
        if (kind == 1)
        {
            if (args.length == 1)
            {
                data = Image.createImage(((String) args[0]));
            }
            if (args.length == 2)
            {
                ByteSource b = (ByteSource) args[1];
                String n = (String) args[0];
                data = Image.createImage(new ByteArrayInputStream(b.open(n)));
            }
        }
        if (kind == 2)
        {
            if (args.length == 1)
            {
                String name = (String) args[0];
                // getResourceAsStream yields null for a missing resource, so isLoaded then stays
                // false.
                data = getClass().getResourceAsStream(name);
            }
            if (args.length == 2)
            {
                ByteSource b = (ByteSource) args[1];
                String n = (String) args[0];

                data = new ByteArrayInputStream(b.open(n));
            }
        }
    }

    public final void release()
    {
        data = null;
        // Only requests a collection; the runtime may ignore it.
        System.gc();
    }

    public Object get()
    {
        // Streams are reopened on every call, so each caller gets one positioned at the start; a
        // failed load returns null.
        if (kind == 2)
        {
            data = null;
            try
            {
                load();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return data;
    }

    public final boolean isLoaded()
    {
        if (data != null) { return true; }
        return false;
    }

    public static Image loadImage(String name)
    {
        Image img = null;
        // Tries a .png file first and falls back to .jpg; returns null when neither loads.
        try
        {
            img = Image.createImage(name + ".png");
        } catch (Exception e1)
        {
            try
            {
                img = Image.createImage(name + ".jpg");
            } catch (Exception e7)
            {
            }
        }
        return img;
    }
}
