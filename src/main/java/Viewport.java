/**
 * A projection placed by a TransformNode; tells its listeners when the node
 * moves.
 */
public abstract class Viewport extends Widget {

	float[] viewport; // field of view, aspect ratio, near and far plane

	public void setPerspective(float fov, float aspect, float near, float far) {
		viewport[0] = fov;
		viewport[1] = aspect;
		viewport[2] = near;
		viewport[3] = far;
	}

	/**
	 * Makes the given node the one placing this Viewport.
	 * 
	 * @param node The TransformNode.
	 */
	public final void attach(TransformNode node) {
		setTarget(node);
	}

	public final Object handleCommand(String[] args) {
		return null;
	}

	public final void onChanged(Object source) {
		getTarget();
	}

	public final void render(SceneRenderer sceneRenderer) {
	}

	public final void update(float mt) {
	}
}
