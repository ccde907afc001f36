// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

public class Light extends Node {

	public static final int AMBIENT = 128;
	public static final int DIRECTIONAL = 129;
	public static final int OMNI = 130;
	public static final int SPOT = 131;

	private int mode = DIRECTIONAL;
	private float intensity = 1.0f;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * This stub drops the color, unlike M3G, which keeps it.
	 */
	public void setColor(int rgb) {
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	public float getIntensity() {
		return intensity;
	}
}
