/** Follows a position along a path.*/
public final class PoseTracker extends Animated {
	public Path path;
	/**
	 * Speed starts at 0, so the tracker stays at the path start until it is set.
	 */
	public int speed;
	public int distance;

	private int[] point;
	public int[] target;

	/** Creates a new tracker bound to the given path.*/
	public PoseTracker(Path path) {
		point = new int[3];
		target = new int[3];
		this.path = path;
		distance = 0;
		path.seek(distance);
		speed = 0;
	}

	public final int getX() {
		return point[0];
	}

	public final int getY() {
		return point[1];
	}

	public final int getZ() {
		return point[2];
	}

	public final int getTargetX() {
		// Targets are shifted down, while getX to getZ return raw fixed-point values.
		return FixedMath.shiftDown(target[0]);
	}

	public final int getTargetY() {
		return FixedMath.shiftDown(target[1]);
	}

	/** Advances along the path by the given time slot.*/
	public final void advance(int timeSlot) {
		// Move distance by speed * timeslot
		distance += FixedMath.multiply(speed, FixedMath.shiftUp(timeSlot));
		// Change speed by acceleration * timeslot
		speed += FixedMath.multiply(0, FixedMath.shiftUp(timeSlot));
		// seek distance on bound path
		path.seek(distance);
		// Copy properties of control obj
		FixedMath.copy(point, path.point);
		FixedMath.copy(target, path.nextPoint);
	}
}
