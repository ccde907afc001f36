/**
 * Base type whose subclasses receive an event code with its Event array.
 */
public abstract class Handler {
	protected abstract void dispatch(int event, Event[] item);
}
