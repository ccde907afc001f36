/** Follows a position along a path.*/
public final class PoseTracker extends Animated {
	public Path skeleton;
	public int position;
	public int rotation;

	private int[] pose;
	public int[] smoothPose;

	/** Creates a new tracker bound to the given path.*/
	public PoseTracker(Path path) {
		pose = new int[3];
		smoothPose = new int[3];
		skeleton = path;
		rotation = 0;
		skeleton.seek(rotation);
		position = 0;
	}

	public final int getX() {
		return pose[0];
	}

	public final int getY() {
		return pose[1];
	}

	public final int getZ() {
		return pose[2];
	}

	public final int getTargetX() {
		return FixedMath.shiftDown(smoothPose[0]);
	}

	public final int getTargetY() {
		return FixedMath.shiftDown(smoothPose[1]);
	}

	/** Advances along the path by the given time slot.*/
	public final void advance(int timeSlot) {
		// Move rotation by speed * timeslot
		rotation += FixedMath.multiply(position, FixedMath.shiftUp(timeSlot));
		// Change position by acceleration * timeslot
		position += FixedMath.multiply(0, FixedMath.shiftUp(timeSlot));
		// seek rotation on bound skeleton
		skeleton.seek(rotation);
		// Copy properties of control obj
		FixedMath.copy(pose, skeleton.jointPos);
		FixedMath.copy(smoothPose, skeleton.jointRot);
	}
}
