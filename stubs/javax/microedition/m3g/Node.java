// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

public abstract class Node extends Transformable {

	Group parent;
	private boolean renderingEnabled = true;

	public Node getParent() {
		return parent;
	}

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}

	public boolean isRenderingEnabled() {
		return renderingEnabled;
	}
}
