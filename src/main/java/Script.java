/**
 * A mission script. Its text is a list of calls "name(arg,...);" grouped
 * under "on(event);" lines; dispatching an event runs the calls of its
 * group, finding each function by name among the variables in vars.
 */
public final class Script extends Handler
{
    private static final String[] DELIMITERS = { "(", ",", ")", ";", "\t", "\n", "\r" };
    private static final String[] WHITESPACE = { "\t", "\n", "\r" };

    /** The variables and functions the script can reach. */
    public Event vars = new Event();

    private Event code = new Event();

    public Script(Handler parent)
    {
    }

    public final void setEvent(Event compiled)
    {
        code = compiled;
    }

    /** Compiles a script text into the list of its calls. */
    public static Event compile(String text)
    {
        Tokenizer.setDelimiters(DELIMITERS);
        Tokenizer.setWhitespace(WHITESPACE);
        Tokenizer.setText(text);
        Event compiled = new Event();
        String[] parts;
        while ((parts = Tokenizer.readUntil(";")).length > 0)
        {
            parts = Tokenizer.stripTokens(parts, DELIMITERS);
            if (parts.length > 0)
            {
                String[] args = new String[parts.length - 1];
                for (int i = 0; i < args.length; i++)
                {
                    args[i] = parts[i + 1].trim();
                }
                compiled.add(new Event(Event.TYPE_CALL, parts[0].trim(), args));
            }
        }
        return compiled;
    }

    /** Runs the calls of the given event's group. */
    protected final void dispatch(int event, Event[] item)
    {
        int group = -1;
        for (int i = 0; i < code.size(); i++)
        {
            Event call = code.get(i);
            if (call.name.equals("on"))
            {
                group = Integer.parseInt(((String[]) call.value)[0]);
            }
            else if (group == event)
            {
                Event function = vars.find(call.name);
                if (function != null && function.type == Event.TYPE_FUNCTION)
                {
                    ((Handler) function.value).dispatch(event, new Event[] { call });
                }
                else
                {
                    System.out.println("script: no function " + call.name);
                }
            }
        }
    }
}
