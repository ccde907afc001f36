/**
 * Holds the camera and the lights of a scene and listens to them.
 */
public abstract class RenderTarget extends Widget {

	PerspectiveCamera camera;
	LightNode[] lights;

	public void setCamera(PerspectiveCamera camera) {
		if (this.camera != null)
			this.camera.removeListener(this);
		this.camera = camera;
		camera.addListener(this);
	}

	public final PerspectiveCamera getCamera() {
		return camera;
	}

	/**
	 * Sets the light at the given index.
	 * 
	 * @param index The index.
	 * @param light The light.
	 */
	public final void setLight(int index, LightNode light) {
		if (lights[index] != null)
			lights[index].removeListener(this);
		lights[index] = light;
		light.addListener(this);
		onChanged(light);
	}

	public final LightNode getLight(int index) {
		return lights[index];
	}

	public final void render(SceneRenderer sceneRenderer) {
	}

	public final void update(float mt) {
	}
}
