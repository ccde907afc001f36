// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

	/** Only a renderer would read it, so it is not kept. */
	public void setTransform(Transform transform) {
	}
}
