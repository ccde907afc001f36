import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * A SceneRenderer used to render the actual scene: the camera, the lights
 * and the nodes added to the root group.
 */
public final class SceneRenderer extends RenderTarget {

	static Graphics3D graphics3D = Graphics3D.getInstance();

	private Background background;
	private World world;
	private Group groupRoot;
	private Group lightGroup;

	private boolean lightsDirty;
	private boolean cameraDirty;

	/**
	 * The Constructor for SceneRenderer.
	 */
	public SceneRenderer() {

		camera = new PerspectiveCamera();
		// Five light slots; syncLights walks exactly five.
		lights = new LightNode[5];

		background = new Background();
		// Color is not cleared, so earlier 2D drawing stays behind the scene. Depth is cleared
		// every frame.
		background.setColorClearEnable(false);
		background.setDepthClearEnable(true);

		world = new World();
		//Create Root Group
		groupRoot = new Group();
		groupRoot.setRenderingEnable(true);

		lightGroup = new Group();
		lightGroup.setRenderingEnable(true);

		//Connect
		world.setBackground(background);
		world.addChild(groupRoot);
		world.addChild(lightGroup);

		//Set camera to world
		setCamera(camera);
		
		LightNode lb = new LightNode();
		lb.setMode(1);
		setLight(0, lb);
	}

	/**
	 * Sets the camera and makes it the active camera of the world.
	 */
	public final void setCamera(PerspectiveCamera newCamera) {
		super.setCamera(newCamera);
		updateCamera();
		cameraDirty = false;
		// The previous camera node is replaced, so the world holds one camera.
		world.removeChild(world.getActiveCamera());
		world.addChild(camera.camera);
		world.setActiveCamera(camera.camera);
	}

	/**
	 * Handle a command string.
	 */
	public final Object handleCommand(String[] strings) {
		if (strings[0].equals("release")) {
			graphics3D.releaseTarget();
		}
		return null;
	}

	/**
	 * Helpermethod for Group. Disables/Enables all Children nodes in
	 * parent Group and submordinate groups. 
	 * 
	 * @param node Root subgroup 
	 * @param enable
	 */
	static void setRenderingRecursive(Node node, boolean enable) {
		if (node instanceof Group) {
			Group group = (Group) node;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				setRenderingRecursive(group.getChild(i), enable);
			}
		}
		node.setRenderingEnable(enable);
	}

	/**
	 * Finds the first Node in the Group that is not enabled.
	 */
	final Node findFreeNode(Group group) {
		if (group.getParent() != groupRoot) {
			groupRoot.addChild(group);
		}
		
		// Enabled for scenerenderer
		group.setRenderingEnable(true);

		Node node = null;
		boolean found = false;

		// Find the first free node in the mesh group, i.e. the first node that
		// is not enabled (= is not visible).
		for (int i = 0; i < group.getChildCount() && !found; i++) {
			node = group.getChild(i);
			if (!node.isRenderingEnabled()) {
				found = true;
			}
		}

		// If no node was found, a new node must be instantiated by
		// cloning the first node.
		if (found == false) {
			// The group needs at least one child to clone, and the copy takes the first node's
			// state.
			node = (Node) group.getChild(0).duplicate();
			group.addChild(node);
		}
		return node;
	}

	/**
	 * Synchronizes any dirty data in the scene.
	 */
	final void syncLights() { 
		if (cameraDirty) {
			cameraDirty = false;

			updateCamera();
		}

		if (lightsDirty) {
			lightsDirty = false;
			
			//Add all used lights to the light group
			for (int i = 0; i < 5; i++) {
				if (lights[i] != null) {
					lights[i].light.setTransform(lights[i].getTarget().buildTransform());
					if (lights[i].light.getParent() != lightGroup) {
						lightGroup.addChild(lights[i].light);
					}

				}
			}

			// Immediate-mode lights are rebuilt from scratch whenever lights are dirty.
			graphics3D.resetLights();

			for (int i = 0; i < lights.length; i++) {
				if (lights[i] != null) {
					graphics3D.addLight(lights[i].light, lights[i].getTarget().buildTransform());
				}
			}

		}
	}

	/**
	 * Update camera data.
	 */
	private void updateCamera() {
		camera.camera.setTransform(camera.getTarget().buildTransform());
		graphics3D.setCamera(camera.camera, camera.getTarget().buildTransform());
	}

	/**
	 * Called when the camera or the first light changed; marks it dirty.
	 */
	public final void onChanged(Object data) {
		if (data == camera) {
			cameraDirty = true;
		} else if (0 < lights.length && data == lights[0]) {
			lightsDirty = true;
		}
	}

	/**
	 * Begin to render a new frame. The SceneRenderer is now ready to handle
	 * commands to draw objects.
	 */
	public final void beginFrame(Object graphics) {

		int width = ((Graphics) graphics).getClipWidth();
		int height = ((Graphics) graphics).getClipHeight();

		groupRoot.setRenderingEnable(true);

		// Dirty camera and lights are pushed before the target is bound.
		syncLights();

		// Bound with a depth buffer. endFrame or the "release" command must release it.
		graphics3D.bindTarget(graphics, true, Graphics3D.DITHER | Graphics3D.TRUE_COLOR);
		graphics3D.clear(background);
	}

	/**
	 * Ends the graphics rendering. The SceneRenderer can use this as an end
	 * hook for anything else it needs to do.
	 */
	public final void endFrame() {
		// After rendering, everything under the root is disabled, the root included; beginFrame
		// re-enables the root.
		graphics3D.render(world);
		// Disable all instantiated Nodes in the scenegraph: 
		setRenderingRecursive(groupRoot, false);
		graphics3D.releaseTarget();
	}
}
