/*
 * Wraps a loaded M3G node as an animated sprite. The constructor duplicates the resource node
 * under a private root group and scans the original's object graph for the longest
 * KeyframeSequence duration. update stores a time value, and render multiplies it by that
 * duration, animates the group and draws the child with a cached transform. onNotify clears that
 * transform when the target changes, so the next render rebuilds it.
 */
import javax.microedition.m3g.Group;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;

public final class ImageSprite extends Controller {

	private int maxDuration = 0;

	private float animationTime = 0.f;

	// the root node as an animatable container
	private Group rootGroup;

	private Transform rotation = null;

	public ImageSprite(Resource resource) {
		super();
		setTarget(new TransformNode());
		this.rootGroup = new Group();
		this.rootGroup.setTransform(new Transform());
		Node node = (Node) resource.get();
		Node child = (Node) node.duplicate();
		child.setTransform(new Transform());
		this.rootGroup.addChild(child);
		// Scans the original node, not the duplicate; if no KeyframeSequence is reachable,
		// maxDuration stays 0 and animate always receives time 0.
		updateMaxDuration(node);
		animationTime = 0.0f;
	}

	public final void render(SceneRenderer sr) {

		sr.syncLights();

		if (null == rotation) {
			rotation = this.getTarget().buildTransform();
			// Built once per invalidation: the target's transform followed by a 90 degree turn
			// about the x axis.
			rotation.postRotate(90.f, 1.f, 0.f, 0.f);
		}

		// enable rendering of the whole subtree below our group
		SceneRenderer.setRenderingRecursive(this.rootGroup, true);
		// animate root group to correct time
		this.rootGroup.animate((int) (animationTime * maxDuration));
		// render the duplicated child
		SceneRenderer.graphics3D.render(this.rootGroup.getChild(0),
				rotation);
		// revert to normal mode
		SceneRenderer.setRenderingRecursive(this.rootGroup, false);
	}

	public final void update(float time) {
		animationTime = time;
	}

	private void updateMaxDuration(Object3D object) {

		if (null == object) {
			return;
		}

		// find out duration of animation and store it
		if (object instanceof KeyframeSequence) {
			int duration = ((KeyframeSequence) object).getDuration();
			if (duration > maxDuration) {
				maxDuration = duration;
			}
			return;
		}

		// recursively search referenced objects
		Object3D[] references = new Object3D[object.getReferences(null)];
		object.getReferences(references);
		for (int i = 0; i < references.length; ++i) {
			if (references[i] instanceof Object3D) {
				updateMaxDuration(references[i]);
			}
		}
	}

	public final Object execute(String[] command) {

		if (command[0].equals("setRetainedMode")) {
			if ((command[1]).equals("true"))
				setRetained(true);
			if ((command[1]).equals("false"))
				setRetained(false);
		}

		return null;
	}

	private void setRetained(boolean retain) {

		// Only false has an effect; true leaves the group where it is.
		if (!retain && rootGroup.getParent() != null) {
			((Group) rootGroup.getParent()).removeChild(rootGroup);
		}
	}

	public final void onNotify(Object trans) {
		if (trans == getTarget()) {
			rotation = null;
		}
	}

}
