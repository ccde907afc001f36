import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

/**
 * A Controller showing a rectangular region of a texture on a quad placed by
 * its target.
 */
public final class TexturedSprite extends Controller {

	private Resource texture;
	private boolean mirrored; // true: the region is shown flipped left to right
	private float u0, v0, u1, v1; // the region in texture coordinates
	private float width, height; // the size of the quad
	private int offsetX, offsetY; // the quad's shift in its plane
	private int textureWidth, textureHeight;
	private Group quad = new Group(); // stands for the quad: the M3G stand-in has no Mesh
	private Transform transform; // built from the target, null when it moved

	public TexturedSprite(Resource texture, boolean mirrored) {
		this.texture = texture;
		this.mirrored = mirrored;
		setTarget(new TransformNode());
	}

	/**
	 * Shows the region (x0, y0)-(x1, y1) of the texture, in pixels, at its
	 * size in pixels.
	 */
	public final void setRegion(int x0, int y0, int x1, int y1, int textureWidth, int textureHeight) {
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		u0 = (float) (mirrored ? x1 : x0) / textureWidth;
		u1 = (float) (mirrored ? x0 : x1) / textureWidth;
		v0 = (float) y0 / textureHeight;
		v1 = (float) y1 / textureHeight;
		setSize(x1 - x0, y1 - y0);
	}

	public final void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		transform = null;
	}

	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
		transform = null;
	}

	public final void render(SceneRenderer sceneRenderer) {
		if (!texture.isLoaded())
			return;
		sceneRenderer.syncLights();
		if (transform == null) {
			transform = getTarget().buildTransform();
			transform.postTranslate(offsetX, offsetY, 0);
			transform.postScale(width, height, 1);
		}
		SceneRenderer.graphics3D.render(quad, transform);
	}

	public final void update(float mt) {
	}

	public final Object execute(String[] args) {
		if (args[0].equals("setTextureSize")) { // the region keeps its pixels
			int w = Integer.parseInt(args[1]);
			int h = Integer.parseInt(args[2]);
			u0 = u0 * textureWidth / w;
			u1 = u1 * textureWidth / w;
			v0 = v0 * textureHeight / h;
			v1 = v1 * textureHeight / h;
			textureWidth = w;
			textureHeight = h;
		}
		return null;
	}

	public final void onNotify(Object node) {
		transform = null;
	}
}
