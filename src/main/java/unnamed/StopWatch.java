/*
 * Measures elapsed milliseconds across start and stop pairs. create makes a counting-up watch.
 * Each getElapsed call while running folds the time since the last read into elapsed, so reads
 * never count the same span twice.
 */
package unnamed;

public final class StopWatch {

	private int mode;
	private long elapsed;
	private long startTime;
	private boolean stopped = true;

	private StopWatch(int mode) {
		this.mode = mode;
	}

	public static final StopWatch create() {
		StopWatch sw = new StopWatch(1);
		sw.elapsed = 0;
		return sw;
	}

	public final void start() {
		stopped = false;
		startTime = System.currentTimeMillis();
	}

	public final void stop() {
		elapsed = getElapsed();
		stopped = true;
	}

	public final long getElapsed() {
		if (!stopped) {
			long current = System.currentTimeMillis();
			switch (mode) {
			case 1:
				elapsed += current - startTime;
				break;
			case 2:
				elapsed = Math.max(0L, elapsed - (current - startTime));
			}
			startTime = current;
			return elapsed;
		}
		return elapsed;
	}
}
