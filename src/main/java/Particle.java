/* State of a point that moves from its previous position towards a random
 * start offset and picks a new random start offset when it gets there. */
public final class Particle extends Animated {
	// Range of the random start offset.
	private int boundsX;
	private int boundsY;
	
	public int startState[];
	public int prevState[];
	public int currentState[];
	private int goalOffset[];
	
	// Time elapsed since the last restart.
	public int elapsed;
	public int speed;
	
	/** Creates a particle that moves in this random-offset box.*/
	public Particle(int boundsX, int boundsY) {
		this.boundsX = boundsX;
		this.boundsY = boundsY;
		prevState = new int[3];
		startState = new int[3];
		currentState = new int[3];
		goalOffset = new int[3];
		// Randomize start state
		randomizeStart(startState);
	}
	
	private void randomizeStart(int startState[]) {
		int rand1 = Main.random.nextInt();
		int rand2 = Main.random.nextInt();
		if(rand1 < 0) 
			rand1 = -rand1;
		if(rand2 < 0)
			rand2 = -rand2;
		// Offsets fall between 0 and the fixed-point bounds. Z is never set and stays 0.
		int nextX = rand1 % FixedMath.shiftUp(boundsX);
		int nextY = rand2 % FixedMath.shiftUp(boundsY);
		startState[0] = nextX;
		startState[1] = nextY;
	}
	
	public final int getX() { return currentState[0]; }
	public final int getY() { return currentState[1]; }
	public final int getZ() { return currentState[2]; }
	
	public final int getTargetX() { return FixedMath.shiftDown(goalOffset[0]); }
	public final int getTargetY() { return FixedMath.shiftDown(goalOffset[1]); }
	
	/** Advances by the given time slot. 
	 * The particle moves from its previous state towards the start state and
	 * restarts with a new random start state when the cycle is over.*/
	public final void advance(int timeSlot) {
		elapsed += timeSlot;
		
		// Offset from the previous state to the start state:
		FixedMath.copy(goalOffset, startState);
		FixedMath.subtract(goalOffset, prevState);
		
		int goalDist;
		goalDist = FixedMath.norm(goalOffset);
		
		// Pos in particle's period cycle:
		int cycleDelta;
		// Remaining distance after moving at speed for the elapsed time.
		cycleDelta = goalDist - FixedMath.multiply(FixedMath.shiftUp(elapsed), speed);
		int cycleProgress;
		// Progress runs from one at the previous state down to zero at the start state. Below zero
		// the goal was passed, and a new cycle begins from it.
		cycleProgress = FixedMath.divide(cycleDelta, goalDist);
		if(cycleProgress < 0) {
			cycleProgress = FixedMath.one;
			elapsed = 0;
			// Restart from new random start:
			FixedMath.copy(prevState, startState);
			randomizeStart(startState);
		}
		
		// Definition of the moving control function:
		int cyclePos = FixedMath.multiply(cycleProgress, cycleProgress);
		int cyclePosInv = FixedMath.one - cyclePos;
		
		// Instant location is prev + f * offset
		FixedMath.copy(currentState, goalOffset);
		FixedMath.scale(currentState, cyclePosInv);
		FixedMath.add(currentState, prevState);
	}
}
