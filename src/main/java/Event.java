import java.util.Vector;

/**
 * A named value of a mission: a flag, a counter or a function that the
 * scripts call; a list of such; or a compiled script, the list of its calls.
 */
public final class Event
{
    /** A flag that is not set; setting it changes the type. */
    public static final int TYPE_FLAG = 0;
    public static final int TYPE_SET = 1;
    /** A counter: the value is an Integer. */
    public static final int TYPE_COUNTER = 2;
    /** A function: the value is the Handler that runs it. */
    public static final int TYPE_FUNCTION = 3;
    /** A call of a compiled script: the value holds its arguments. */
    public static final int TYPE_CALL = 4;
    public static final int TYPE_LIST = 5;

    public int type;
    public String name;
    public Object value;
    private Vector items = new Vector();

    /** Creates an empty list. */
    public Event()
    {
        this(TYPE_LIST, null, null);
    }

    public Event(int type, String name, Object value)
    {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public final void add(Event item)
    {
        items.addElement(item);
    }

    public final int size()
    {
        return items.size();
    }

    public final Event get(int i)
    {
        return (Event) items.elementAt(i);
    }

    /** Finds the item of this name, in this list or in the lists it holds. */
    public final Event find(String key)
    {
        for (int i = 0; i < items.size(); i++)
        {
            Event item = get(i);
            if (key.equals(item.name))
            {
                return item;
            }
            if ((item = item.find(key)) != null)
            {
                return item;
            }
        }
        return null;
    }
}
