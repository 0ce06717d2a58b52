import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless host and drives it as a phone does: key presses
 * through the canvas, then waits for the frames that the game loop paints.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	interface Condition {
		boolean holds();
	}

	/** The record store: memory, or file under user.home. */
	static String rms = "memory";

	static void start() {
		SaltosExtremosMidlet.myGame = null;
		Headless.main(new String[] {"--appclassloader", "system", "--rms", rms, "--resizableDevice", "240", "320", "SaltosExtremosMidlet"});
		waitUntil(() -> SaltosExtremosMidlet.myGame != null);
	}

	/** A first run from the intro to the mode menu: English, no sound, the title. */
	static void startToModeMenu() {
		start();
		screen(2);
		choose(0, 3);
		choose(1, 5);
		pressUntil(FIRE, () -> GameCanvas.currentScreen == 6 && MenuSelector.state == 1);
	}

	/** From the mode menu, a new game with the first character, the tutorial setting as given. */
	static void newGame(int tutorial) {
		GameCanvas.tutorialMode = (byte) tutorial;
		choose(GameCanvas.selectedIndex >= 0 ? 1 : 0, 24);
		pressUntil(FIRE, () -> GameCanvas.currentScreen == 20);
		waitUntil(() -> GameState.state == (tutorial > 0 ? 7 : 0) && !GameState.stateChanged);
	}

	/**
	 * Moves the open menu's selection down to the item, confirms it and waits for the screen. A menu
	 * reads keys from the frame after the one that opens it (MenuSelector.state 1).
	 */
	static void choose(int item, int screen) {
		waitUntil(() -> MenuSelector.state == 1);
		for (int presses = 0; MenuSelector.selected != item; presses++) {
			if (presses > MenuSelector.items.length) {
				throw new AssertionError("item " + item + " not reached on screen " + GameCanvas.currentScreen);
			}
			press(DOWN);
		}
		pressUntil(FIRE, () -> GameCanvas.currentScreen == screen);
	}

	static void screen(int id) {
		waitUntil(() -> GameCanvas.currentScreen == id);
	}

	/** Waits up to 60 s for the condition. */
	static void waitUntil(Condition condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on screen " + GameCanvas.currentScreen + ", state " + GameState.state);
			}
			sleep(2);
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
