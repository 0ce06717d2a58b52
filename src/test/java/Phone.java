import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless host and drives it the way a phone does: key
 * presses through the canvas, then waits for the frames that the game loop paints.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static void start() {
		Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320", "SaltosExtremosMidlet"});
		waitUntil(() -> SaltosExtremosMidlet.myGame != null);
	}

	interface Condition {
		boolean holds();
	}

	/** Waits up to 60 s of game time for the condition. */
	static void waitUntil(Condition condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; screen " + GameCanvas.currentScreen + ", state " + GameState.state);
			}
			sleep(5);
		}
	}

	static void frames(int count) {
		int target = GameCanvas.frameCounter + count;
		waitUntil(() -> GameCanvas.frameCounter >= target);
	}

	/** One press and release, seen by the game in one frame. */
	static void press(int keyCode) {
		frames(1);
		SaltosExtremosMidlet.myGame.keyPressed(keyCode);
		frames(2);
		SaltosExtremosMidlet.myGame.keyReleased(keyCode);
	}

	static void pressUntil(int keyCode, Condition condition) {
		press(keyCode);
		waitUntil(condition);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
