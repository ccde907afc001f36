/**
 * A Controller manipulates a target TransformNode.
 */
public abstract class Controller extends CommandNode {

	private TransformNode target; // the target

	/**
	 * Render the Controller in the scene.
	 * 
	 * @param sceneRenderer The SceneRenderer.
	 */
	public abstract void render(SceneRenderer sceneRenderer);

	/**
	 * Update the Controller (and the target).
	 * 
	 * @param mt Time delta.
	 */
	public abstract void update(float mt);

	/**
	 * Sets the target TransformNode.
	 * 
	 * @param target The Target.
	 */
	public final void setTarget(TransformNode target) {
		if (this.target != null)
			this.target.removeListener(this);
		this.target = target;
		// The target must not be null. The old target was already unregistered, so it no longer
		// notifies this controller.
		this.target.addListener(this);
		notifyListeners(0);
	}

	/**
	 * Gets the target TransformNode.
	 * 
	 * @return The Target.
	 */
	public final TransformNode getTarget() {
		// Every read also notifies listeners; LightNode.onChanged relies on this.
		notifyListeners(0);
		return target;
	}
}
