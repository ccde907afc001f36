/** Represents a virtual point that cirles around a center point on a sin/cos curve.*/
public final class Drifter extends Animated {
	// Speed and max-range of drifting:
	private int speed = FixedMath.shiftUp(4);
	/**
	 * The angle grows by pi/16 per counter tick, so about 32 ticks make one circle before the
	 * reset.
	 */
	private int range = FixedMath.divide(FixedMath.pi, FixedMath.shiftUp(16));
	
	// Global counter(shared between all drifters):
	private static int counter = 0;
	
	// Start with simple default pos:
	private int[] positions = new int[3];
	
	public final int getX() { return positions[0]; }
	public final int getY() { return positions[1]; }
	public final int getZ() { return positions[2]; }
	
	public final int getTargetX() { return 0; }
	public final int getTargetY() { return 0; }
	
	/** Increments the drift counter.*/
	public static void incrementCounter() { counter++; }
	
	/** Progresses to the next drift position.*/
	public final void advance(int timeSlot) {
		if(super.anchor != null)
			super.anchor.advance(timeSlot);
		// counter is static, so all drifters share the same angle.
		int rad = FixedMath.multiply(FixedMath.shiftUp(counter), range);
		// Circling in a range
		if(rad > FixedMath.twoPi)
			counter = 0;
		// speed acts as the radius; Z stays 0.
		positions[0] = FixedMath.multiply(speed, FixedMath.cos(rad));
		positions[1] = FixedMath.multiply(speed, FixedMath.sin(rad));
		if(super.anchor != null) {
			positions[0] += super.anchor.getX();
			positions[1] += super.anchor.getY();
		}
	}
}
