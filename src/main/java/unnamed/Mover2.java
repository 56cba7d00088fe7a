/*
 * Steps a three-element position toward a target in one of two ways: along a straight line (the
 * five-argument startMove with nextPosition) or along a parabolic arc (the seven-argument
 * startMove with currentPosition). Both modes write into one shared current array and return it,
 * so callers see it change on the next call. When an arc ends without holding, currentPosition
 * switches itself to the straight-line mode at speed 150. Angles use a sine table in thousandths.
 * After reset the arrays are null and the move methods throw.
 */
package unnamed;

public final class Mover2 {
	// sine of 0..90 degrees in 5 degree steps, scaled by 1000
	private static final int[] _sin = new int[] { 0, 87, 174, 259, 342, 423, 500,
			574, 643, 707, 766, 819, 866, 906, 940, 966, 985, 996, 1000 };

	public int speed;
	private int[] start;
	public int[] target;
	private int[] mid;
	private int angle;
	/**
	 * radius, accel, distA and distB describe the arc: distA is the moving parameter and walks
	 * toward distB by step on each call.
	 */
	private long radius;
	private long accel;
	private int distA;
	private int distB;
	private int difx, dify, difz;
	private int dir;
	private int[] current;
	private int step;
	public boolean finished;
	private boolean holdAtEnd;
	private boolean curved;
	private boolean clamped;
	private int pauseCount = 0;

	public Mover2() {
		start = (new int[] { 0, 0, 0 });
		current = (new int[] { 0, 0, 0 });
		target = (new int[] { 0, 0, 0 });
		mid = (new int[] { 0, 0, 0 });
	}

	/**
	 * Differences pass through nonZero, so an axis with no travel counts as 1 and the divisions in
	 * nextPosition never divide by zero. dir follows z when z differs and x otherwise.
	 */
	public final void startMove(int[] initial, int[] tgt, int spd, boolean stopAtEnd,
			boolean clamp) {
		speed = spd;
		holdAtEnd = stopAtEnd;
		clamped = clamp;

		System.arraycopy(initial, 0, current, 0, initial.length);
		System.arraycopy(initial, 0, start, 0, initial.length);
		System.arraycopy(tgt, 0, target, 0, tgt.length);

		difx = nonZero(initial[0] - tgt[0]);
		dify = nonZero(initial[1] - tgt[1]);
		difz = nonZero(initial[2] - tgt[2]);

		if (initial[2] != tgt[2]) {
			if (initial[2] > tgt[2])
				dir = -1;
			else dir = 1;
		} else {
			if (initial[0] > tgt[0])
				dir = -1;
			else dir = 1;
		}

	}

	/**
	 * Returns the target array itself, not a copy, once within one step of it. The z branch is
	 * taken when z differs, the x branch otherwise.
	 */
	public final int[] nextPosition() {
		if (start[2] != target[2]) {
			if (holdAtEnd
					&& Math.abs(target[2] - current[2]) <= speed
							* Math.abs(difz)
							/ (Math.abs(difx) + Math.abs(dify) + Math
									.abs(difz)))
				return target;

			// Example: z from 0 to 100 with x and y unchanged gives difx = dify = 1 and difz =
			// -100; speed 50 moves z by 50*100/102 = 49.
			current[2] += speed * dir
					* Math.abs(difz)
					/ (Math.abs(difx) + Math.abs(dify) + Math
							.abs(difz));
			// x and y follow from z by proportion along the start-to-target line.
			current[1] = start[1] + (current[2] - start[2])
					* dify / difz;
			current[0] = start[0] + (current[2] - start[2])
					* difx / difz;
			if (current[1] <= 0)
				current[1] = 0;

			// Unless held or clamped, speed drops by 5 each call; at 0 the position stops
			// advancing and holdAtEnd is set.
			if (holdAtEnd || clamped)
				;
			else
			{
				speed -= 5;
				if(speed <= 0)
				{
					speed = 0;
					holdAtEnd = true;
				}
			}
		} else if (difx != 0) {
			if (holdAtEnd
					&& Math.abs(target[0] - current[0]) <= speed
							* Math.abs(difx)
							/ (Math.abs(difx) + Math.abs(dify))) {
				// In this branch arrival also forces the target's y to 0.
				target[1] = 0;
				return target;
			}

			current[0] = current[0] + speed * dir
					* Math.abs(difx)
					/ (Math.abs(difx) + Math.abs(dify));
			current[1] = start[1] + (current[0] - start[0])
					* dify / difx;

			if (current[1] <= 0)
				current[1] = 0;
			if (holdAtEnd)
				;
			else
			{
				speed -= 5;
				if(speed <= 0)
				{
					speed = 0;
					holdAtEnd = true;
				}
			}
		} else
			return target;

		return current;
	}

	public final int[] pointOnEdge(int z, int x) {
		current[2] = z;
		current[0] = x;
		current[1] = start[1] + (current[2] - start[2])
				* dify / difz;
		current[1] = current[1] < 0 ? 0 : current[1];
		return current;
	}

	public final void startMove(int[] initial, int[] tgt, int midY, int ang,
			boolean stopAtEnd, boolean isCurved, int spd) {
		holdAtEnd = stopAtEnd;
		curved = isCurved;

		System.arraycopy(initial, 0, start, 0, initial.length);
		System.arraycopy(tgt, 0, target, 0, tgt.length);

		mid[1] = midY;
		angle = ang;

		// Example: z 0 to 100, start y 0 and midY 50 give mid z 50, radius 2500, accel -200, distA
		// 2000, distB -2000 and dir -1. Before the angle rotation, currentPosition then yields z
		// 0, y 0 at distA 2000 and z 50, y 50 at distA 0.
		mid[2] = (initial[2] + tgt[2]) / 2;
		// radius and accel are long, so radius*distA*distA in currentPosition is computed in 64 bits.
		radius = nonZero((initial[2] - mid[2])
				* (initial[2] - mid[2]));
		accel = nonZero(4 * (initial[1] - mid[1]));

		distA = (int) (((initial[2] - mid[2]) * accel * 1000) / (2 * radius));

		distB = (int) (((tgt[2] - mid[2]) * accel * 1000) / (2 * radius));

		if (distA > distB)
			dir = -1;
		else dir = 1;

		difx = nonZero(initial[0] - tgt[0]);
		dify = nonZero(initial[1] - tgt[1]);
		difz = nonZero(initial[2] - tgt[2]);

		// step sets how many arc parameter units each call advances; with distA 2000, spd 10, difx
		// 1 and difz -100 it is 40000/101 = 396.
		step = 2 * Math.abs(distA) * spd
				/ nonZero(Math.abs(difx) + Math.abs(difz));

		finished = false;
	}

	public final int nonZero(int i) {
		return i == 0 ? 1 : i;
	}

	public final int[] currentPosition() {
		// A step is taken only while it stays short of distB, so the final partial stretch is
		// handled by the end branches below.
		if (distA * dir + step < distB * dir) {
			distA += (step * dir);
			pauseCount = 0;
			current[2] = (int) (((2 * radius * distA) / (accel * 1000)) + mid[2]);
			current[1] = (int) (((radius * distA * distA) / (accel * 1000 * 1000)) + mid[1]);
			current[0] = (start[0] + (current[2] - start[2]) * difx / difz);

			// The arc's y offset is split by angle: its cosine share moves x and its sine share
			// stays in y, so at 90 degrees the arc is purely vertical. The line's y slope is added
			// afterwards.
			current[0] = current[0] + ((current[1] - start[1]) * cosDegrees(angle)) / 1000;
			current[1] = start[1] + ((current[1] - start[1]) * sinDegrees(angle)) / 1000;
			current[1] = current[1] + ((current[2] - start[2]) * dify / difz);
		} else {
			if (holdAtEnd && curved) {
				// A held curved arc reports finished for four more calls, then returns a fresh
				// {-1, -1, -1}.
				if (pauseCount <= 3) {
					finished = true;
					pauseCount += 1;
				} else return new int[] { -1, -1, -1 };
			} else if (holdAtEnd) {
				pauseCount = 0;
				return target;
			} else if (!finished) {
				pauseCount = 0;
				finished = true;
				// startMove copies current into start, then target is copied into current, so this
				// call returns the target position; later calls go through nextPosition with speed
				// reset to 150.
				startMove(current, target, 150, false, false);
				System.arraycopy(target, 0, current, 0, current.length);
			} else {
				pauseCount = 0;
				clamped = true;
				speed = 150;
				current = nextPosition();
			}
		}

		return current;
	}

	public final void setTarget(int i, int x) {
		target[i] = x;
	}

	public static final int cosDegrees(int degrees) {
		return sinDegrees(90 - degrees);
	}

	/**
	 * Reduces the angle to 0..90 by symmetry, then indexes by degrees/5 with truncation: 7 degrees
	 * reads the 5-degree entry, 87.
	 */
	public static final int sinDegrees(int degrees) {
		if (degrees < 0)
			return -(sinDegrees(-degrees));
		else if (degrees <= 90)
			return _sin[degrees / 5];
		else if (degrees <= 180)
			return _sin[(180 - degrees) / 5];
		else if (degrees <= 270)
			return -(_sin[(degrees - 180) / 5]);
		else return -(_sin[(360 - degrees) / 5]);
	}

	public final void reset() {
		start = null;
		target = null;
		mid = null;
		current = null;
	}

}
