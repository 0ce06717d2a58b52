/*
 * Runs in name order on one MIDlet that job10 starts: game over with and without a ranking score,
 * a finished game, the name entry job11 leads to, and last the keyboard. crashOnTheLastMove starts
 * a game that ends at its first crash.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 10 to 12: game over, name entry and the game finished after the last lane. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

	/** A new game on its last move: the runner starts and crashes into lane 0's obstacle. */
	static void crashOnTheLastMove() {
		Phone.newGame(0);
		// No moves left, so the crash takes the count to -1 and ends the game.
		GameCanvas.moveCount = 0;
		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 2 && !GameState.stateChanged);
	}

	@Test
	public void job10GameOverRanksOrNot() {
		Phone.startToModeMenu();
		crashOnTheLastMove();
		assertEquals(-1, GameCanvas.moveCount);
		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 5);
		Phone.pressUntil(Phone.RIGHT_SOFT, () -> GameCanvas.currentScreen == 6);
		assertEquals("Player 0", GameCanvas.names[0]);

		// Every score here is above the 0 a new game starts with, so state 6 comes instead of name
		// entry and the table stays.
		GameCanvas.scores = new int[] {50, 40, 30, 20, 10};
		crashOnTheLastMove();
		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 6);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.currentScreen == 6);
		assertArrayEquals(new int[] {50, 40, 30, 20, 10}, GameCanvas.scores);
		assertEquals(-1, GameCanvas.selectedIndex);
	}

	@Test
	public void job11GameFinishedAddsFivePointsAMoveLeft() {
		// A saved game on the last lane, continued from the mode menu once it is shown again.
		Phone.choose(3, 7);
		GameCanvas.rank = 39;
		GameCanvas.totalScore = 1000;
		GameCanvas.moveCount = 3;
		GameCanvas.selectedIndex = 1;
		Phone.pressUntil(Phone.RIGHT_SOFT, () -> GameCanvas.currentScreen == 6 && MenuSelector.state == 1);
		Phone.choose(0, 20);
		Phone.waitUntil(() -> GameState.state == 0 && !GameState.stateChanged);
		// At x 236 the next FIRE finishes lane 39, the last; that adds 60 and one move, 3 becoming
		// 4.
		GameState.scene.x = 236;
		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 3);
		assertEquals(1000 + 60, GameCanvas.totalScore);
		assertEquals(4, GameCanvas.moveCount);
		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 5);
		// The 4 moves left are worth 5 each, so 1060 + 20 is ranked, at level 40.
		assertEquals(1060 + 20, GameCanvas.scores[0]);
		assertEquals(40, GameCanvas.levels[0]);
	}

	@Test
	public void job12NameEntryTypesAndConfirms() {
		Phone.waitUntil(() -> SaltosExtremosMidlet.myGame.inputText != null);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.UP);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.currentScreen == 21);
		assertEquals("Q", GameCanvas.names[0]);
		Phone.screen(6);
	}

	@Test
	public void keyboardWrapsAddsSpacesDeletesAndStopsAtTenCharacters() {
		GameCanvas.scores = new int[5];
		crashOnTheLastMove();
		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 5);
		Phone.waitUntil(() -> SaltosExtremosMidlet.myGame.inputText != null);
		StringBuffer text = GameCanvas.inputText;
		// Each row is a key and the row, column and text after it: LEFT wraps 0,0 to column 8, UP
		// wraps to row 3, 3,1 adds a space that 3,2 deletes, and RIGHT and DOWN wrap back to
		// column 0 and row 0.
		Object[][] keys = {{Phone.LEFT, 0, 8, ""}, {Phone.UP, 3, 2, ""}, {Phone.FIRE, 3, 2, ""}, {Phone.LEFT, 3, 1, ""},
			{Phone.FIRE, 3, 1, " "}, {Phone.RIGHT, 3, 2, " "}, {Phone.FIRE, 3, 2, ""}, {Phone.RIGHT, 3, 0, ""},
			{Phone.FIRE, 3, 0, ""}, {Phone.DOWN, 0, 0, ""}, {Phone.RIGHT, 0, 1, ""}};
		for (Object[] key : keys) {
			Phone.press((Integer) key[0]);
			assertEquals(key[1], GameCanvas.keyRow);
			assertEquals(key[2], GameCanvas.keyColumn);
			assertEquals(key[3], text.toString());
		}
		assertEquals(5, GameState.state);
		// The eleventh press adds nothing, as ten characters is the limit.
		for (int i = 0; i < 11; i++) {
			Phone.press(Phone.FIRE);
		}
		assertEquals("WWWWWWWWWW", text.toString());
		Phone.pressUntil(Phone.LEFT_SOFT, () -> GameCanvas.currentScreen == 21);
		assertEquals("WWWWWWWWWW", GameCanvas.names[0]);
	}
}
