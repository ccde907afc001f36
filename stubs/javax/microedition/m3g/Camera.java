// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

/** Nothing is projected, so the projection is not kept. */
public class Camera extends Node {

	/**
	 * M3G keeps these values for getProjection; this stub drops them.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
	}
}
