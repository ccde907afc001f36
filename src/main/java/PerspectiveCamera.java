/*
 * Viewport that mirrors its perspective settings into an M3G Camera; scene lookups return null,
 * and binding, attaching and scaling do nothing.
 */
import javax.microedition.m3g.Camera;

public final class PerspectiveCamera extends Viewport
{
	Camera camera;

	public PerspectiveCamera()
	{
		attach(new TransformNode());
		camera = new Camera();
		viewport = new float[4];
	}

	public final void setPerspective(float fov, float aspect, float zn, float zf)
	{
		super.setPerspective(fov, aspect, zn, zf);
		// fov arrives in radians, but M3G expects degrees, so pi/2 becomes 90.
		camera.setPerspective(fov * 180 / (float) Math.PI, aspect, zn, zf);
	}

	public final Object lookup(String[] path)
	{
		return null;
	}

	public final void bind(Object target)
	{
	}

	public final void attach(SceneRenderer part)
	{
	}

	public final void setScale(float scale)
	{
	}
}
