/*
 * Five jobs in name order from one start, each going on where the one before stopped, so runner,
 * rank, score and moves carry over.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6 to 9 and 13: a new game from the character choice through the tutorial into play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	@Test
	public void job06CharacterChoiceWrapsAndStartsANewGame() {
		Phone.startToModeMenu();
		Phone.choose(0, 24);
		// Each wait also needs slideState 0, the slide done before the next key; LEFT from 0 wraps
		// to 3.
		Phone.pressUntil(Phone.RIGHT, () -> GameCanvas.slideIndex == 1 && SaltosExtremosMidlet.myGame.slideState == 0);
		Phone.pressUntil(Phone.LEFT, () -> GameCanvas.slideIndex == 0 && SaltosExtremosMidlet.myGame.slideState == 0);
		Phone.pressUntil(Phone.LEFT, () -> GameCanvas.slideIndex == 3 && SaltosExtremosMidlet.myGame.slideState == 0);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.currentScreen == 19);
		assertEquals(0, GameCanvas.rank);
		assertEquals(0, GameCanvas.totalScore);
		assertEquals(10, GameCanvas.moveCount);
		assertEquals(3, GameCanvas.selectedCharacter);
		Phone.screen(20);
		assertEquals(3, GameState.scene.kind);
	}

	@Test
	public void job07TutorialPlaysByItselfUntilSkipped() {
		Phone.waitUntil(() -> GameState.state == 7);
		// The tutorial keeps rank 0 and ends at the right soft key with the 10 moves untouched.
		assertEquals(0, GameCanvas.tutorialMode);
		Phone.waitUntil(() -> GameState.scene.state == 2);
		Phone.waitUntil(() -> GameState.scene.state == 3);
		Phone.waitUntil(() -> GameState.demoRound == 1);
		assertEquals(0, GameCanvas.rank);
		Phone.pressUntil(Phone.RIGHT_SOFT, () -> GameState.state == 0);
		assertEquals(0, GameState.scene.state);
		assertEquals(10, GameCanvas.moveCount);
	}

	@Test
	public void job08PlayClearsALaneThenCrashes() {
		Jumper runner = GameState.scene;
		Phone.pressUntil(Phone.FIRE, () -> runner.state == 1);
		// RIGHT at x 63 and LEFT at x 125 start jumps, states 2 and 3; the cleared lane adds 5
		// points and a move.
		Phone.waitUntil(() -> runner.x >= 63);
		Phone.pressUntil(Phone.RIGHT, () -> runner.state == 2);
		Phone.waitUntil(() -> runner.state == 1);
		Phone.waitUntil(() -> runner.x >= 125);
		Phone.pressUntil(Phone.LEFT, () -> runner.state == 3);
		Phone.waitUntil(() -> GameCanvas.rank == 1);
		assertEquals(5, GameCanvas.totalScore);
		assertEquals(11, GameCanvas.moveCount);
		// Lane 1 runs on into its first obstacle.
		Phone.waitUntil(() -> runner.state == 4);
		// The crash, state 4, costs a move and starts the runner again at x 5.
		Phone.waitUntil(() -> runner.state == 0);
		assertEquals(10, GameCanvas.moveCount);
		assertEquals(5, runner.x);
	}

	@Test
	public void job09LevelClearedAfterTheFourthLane() {
		Jumper runner = GameState.scene;
		// At x 236 on rank 3 the fourth lane ends: 7 points, a move, and state 1 instead of the
		// next lane.
		GameCanvas.rank = 3;
		runner.x = 236;
		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 1);
		assertEquals(5 + 7, GameCanvas.totalScore);
		assertEquals(11, GameCanvas.moveCount);
		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 0);
		assertEquals(4, GameCanvas.rank);
		assertEquals(0, runner.state);
		// The FIRE that leaves state 1 goes to rank 4 and loads the next level's tiles.
		assertNotNull(GameCanvas.images[GameState.tileImages[1]]);
	}

	@Test
	public void job13InGameMenuResumesAndLeavesForTheMainMenu() {
		Phone.pressUntil(Phone.LEFT_SOFT, () -> GameState.state == 4 && MenuSelector.state == 1);
		assertTrue(GameState.menuActive);
		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 0);
		Phone.pressUntil(Phone.LEFT_SOFT, () -> GameState.state == 4 && MenuSelector.state == 1);
		Phone.choose(1, 13);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		assertEquals(2, MenuSelector.items.length);
		// The in-game options menu has 2 items and its back key returns to the paused game; item 2
		// of the in-game menu leaves through screen 22.
		Phone.pressUntil(Phone.RIGHT_SOFT, () -> GameCanvas.currentScreen == 20 && GameState.state == 4);
		Phone.frames(2);
		Phone.choose(2, 22);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.currentScreen == 6 && MenuSelector.state == 1);
		// The mode menu now has 6 items, item 0 continuing at rank 4 with 12 points and 11 moves.
		assertEquals(6, MenuSelector.items.length);
		Phone.choose(0, 20);
		Phone.waitUntil(() -> GameState.state == 0);
		assertEquals(4, GameCanvas.rank);
		assertEquals(12, GameCanvas.totalScore);
		assertEquals(11, GameCanvas.moveCount);
	}
}
