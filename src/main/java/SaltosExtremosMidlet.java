import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It holds the one GameCanvas that runs the game loop; the other
 * classes reach the MIDlet and the canvas through myMIDlet and myGame.
 */
public final class SaltosExtremosMidlet extends MIDlet {

	public static SaltosExtremosMidlet myMIDlet;
	public static GameCanvas myGame;

	protected void startApp() {
		myMIDlet = this;

		// startApp runs again after a pause, so the canvas and its thread are made only once.
		if (myGame == null) {
			myGame = new GameCanvas();
			Display.getDisplay(this).setCurrent(myGame);
			myGame.start();
		}
	}

	protected void pauseApp() {
	}

	/**
	 * Called by GameCanvas.run when the loop ends. The settings, the high score table and the game
	 * are saved only here.
	 */
	protected void destroyApp(boolean unconditional) {
		myGame.persistState(true);
		myGame.stopController();
		notifyDestroyed();
	}
}
