// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

import java.util.Vector;

/** Draws nothing; keeps the lights it is given. */
public class Graphics3D {

	public static final int DITHER = 4;
	public static final int TRUE_COLOR = 8;

	private static Graphics3D instance;

	private Vector lights = new Vector();
	private Vector lightTransforms = new Vector();

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {
	}

	public void releaseTarget() {
	}

	public void clear(Background background) {
	}

	public void render(World world) {
	}

	/**
	 * Draws nothing in this stub, unlike M3G, which renders the node with the given transform.
	 */
	public void render(Node node, Transform transform) {
	}

	public void setCamera(Camera camera, Transform transform) {
	}

	public void resetLights() {
		lights.removeAllElements();
		lightTransforms.removeAllElements();
	}

	public int addLight(Light light, Transform transform) {
		if (light == null)
			throw new NullPointerException();
		lights.addElement(light);
		lightTransforms.addElement(transform == null ? new Transform() : new Transform(transform));
		return lights.size() - 1;
	}

	public Light getLight(int index, Transform transform) {
		if (transform != null)
			System.arraycopy(((Transform) lightTransforms.elementAt(index)).m, 0, transform.m, 0, 16);
		return (Light) lights.elementAt(index);
	}
}
