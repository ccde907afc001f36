// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

/** Nothing is cleared, so the flags are not kept. */
public class Background extends Object3D {

	/**
	 * M3G keeps this flag for isColorClearEnabled; this stub drops it.
	 */
	public void setColorClearEnable(boolean enable) {
	}

	public void setDepthClearEnable(boolean enable) {
	}
}
