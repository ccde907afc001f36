/**
 * A Controller that handles commands and hears of changes of the nodes it
 * listens to.
 */
public abstract class Widget extends Controller {

	public final Object execute(String[] args) {
		return handleCommand(args);
	}

	public final void onNotify(Object node) {
		onChanged(node);
	}

	public abstract Object handleCommand(String[] args);

	/**
	 * Called when a node this Widget listens to changed.
	 * 
	 * @param source The node.
	 */
	public abstract void onChanged(Object source);
}
