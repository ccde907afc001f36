/**
 * A node of the scene that can be moved; tells its listeners of each change.
 */
public abstract class SceneNode extends CommandNode {

	SceneNode parent; // the node this one is placed relative to, or null

	public void reset() {
		notifyListeners(0);
	}

	public void rotate(float x, float y, float z, float radians) {
		notifyListeners(0);
	}

	public void scale(float x, float y, float z) {
		notifyListeners(0);
	}

	public void translate(float x, float y, float z) {
		notifyListeners(0);
	}

	/**
	 * Places this node relative to the given one.
	 * 
	 * @param parent The parent node.
	 */
	public final void attach(SceneNode parent) {
		this.parent = parent;
		notifyListeners(0);
	}
}
