// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

/** Holds no keyframes. */
public class KeyframeSequence extends Object3D {

	public int getDuration() {
		return 0;
	}
}
