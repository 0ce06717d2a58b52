/*
 * Plays a game on the emulated phone with a file-backed record store, sets rank, score, moves,
 * character and first name, then exits through the menu. It resets those fields, restarts, and
 * checks that the name loads at startup and that continuing restores the rest.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

/** Job 17: exit saves to the record store, and the next start reads it back. */
public class SavedGameTest {

	@Test
	public void job17ExitSavesTheGameAndTheNextStartContinuesIt() throws Exception {
		// A new temporary directory as the home gives each run its own empty place on disk.
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		Phone.rms = "file";
		Phone.startToModeMenu();
		Phone.newGame(0);
		GameCanvas.rank = 2;
		GameCanvas.totalScore = 42;
		GameCanvas.moveCount = 7;
		GameCanvas.selectedCharacter = 2;
		GameCanvas.names[0] = "ZED";
		Phone.pressUntil(Phone.LEFT_SOFT, () -> GameState.state == 4 && MenuSelector.state == 1);
		Phone.choose(3, 15);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.currentScreen == -1);
		Phone.sleep(1000);

		// What a new VM starts with.
		GameCanvas.rank = 0;
		GameCanvas.totalScore = 0;
		GameCanvas.moveCount = 0;
		GameCanvas.selectedCharacter = 0;
		GameCanvas.selectedIndex = -1;
		GameCanvas.setupDone = 0;
		GameCanvas.names[0] = "N/A";
		Phone.start();
		Phone.screen(5);
		assertEquals("ZED", GameCanvas.names[0]);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.currentScreen == 6 && MenuSelector.state == 1);
		assertArrayEquals(SaltosExtremosMidlet.myGame.continueMenuFrames, MenuSelector.items);
		Phone.choose(0, 20);
		// Waiting until the state change has settled keeps the checks from reading fields before
		// the continued game finishes loading.
		Phone.waitUntil(() -> GameState.state == 0 && !GameState.stateChanged);
		assertEquals(2, GameCanvas.rank);
		assertEquals(42, GameCanvas.totalScore);
		assertEquals(7, GameCanvas.moveCount);
		assertEquals(2, GameState.scene.kind);
	}
}
