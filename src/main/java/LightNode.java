/*
 * Wraps an M3G Light with its own TransformNode target and sets the light's mode, color and
 * intensity from string commands.
 */
import javax.microedition.m3g.Light;

/**
 * An M3G Light.
 */
public final class LightNode extends Widget {

	Light light;

	/**
	 * The Constructor.
	 */
	public LightNode() {
		light = new Light();
		// Each light gets a fresh transform node, which a renderer reads through getTarget for
		// placement.
		setTarget(new TransformNode());
	}

	/**
	 * Handle a command string.
	 */
	public final Object handleCommand(String[] strings) {

		if (strings[0].equals("setMode")) {
			// Only AMBIENT and DIRECTIONAL are accepted here; other mode names are ignored.
			if (strings[1].equals("AMBIENT"))
				setMode(0);
			if (strings[1].equals("DIRECTIONAL"))
				setMode(1);
		} else if (strings[0].equals("setColor")) {
			float r = Float.parseFloat(strings[1]) * 255;
			float g = Float.parseFloat(strings[2]) * 255;
			float b = Float.parseFloat(strings[3]) * 255;
			// Channels are scaled from 0..1 to 0..255 and packed as 0xRRGGBB; 1, 0.5, 0 gives
			// 0xFF7F00.
			light.setColor(((int)r << 16) & 0x00ff0000 | ((int)g << 8) & 0x0000ff00 | (int)b & 0x000000ff);
		}
		if (strings[0].equals("setIntencity")) {
			light.setIntensity(Float.parseFloat(strings[1]));
		}
		return null;
	}

	/**
	 * Sets the mode of the light.
	 * 
	 * @param mode
	 *            The mode.
	 */
	public final void setMode(int mode) {
		// Values outside 0 to 3 leave the mode unchanged.
		switch (mode) {
		case 0:
			light.setMode(Light.AMBIENT);
			break;
		case 1:
			light.setMode(Light.DIRECTIONAL);
			break;
		case 2:
			light.setMode(Light.OMNI);
			break;
		case 3:
			light.setMode(Light.SPOT);
			break;
		}
	}

	/**
	 * Called when the target changed; notifies the listeners.
	 */
	public final void onChanged(Object source) {
		getTarget();
	}

	public final void render(SceneRenderer sceneRenderer) {
	}

	public final void update(float timeDiff) {
	}
}
