// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

public class World extends Group {

	private Camera activeCamera;

	/** Only a renderer would read it, so it is not kept. */
	public void setBackground(Background background) {
	}

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}

	public Camera getActiveCamera() {
		return activeCamera;
	}
}
