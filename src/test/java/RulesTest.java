/*
 * Checks single rules by calling game code from the test thread while the MIDlet, started once,
 * waits in the mode menu. call reaches private static methods by reflection; runner sets
 * GameCanvas.rank and builds a Jumper in a given state, position and step. No order is fixed, so
 * each test sets the globals it reads and puts rank back to 0.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, each run on the game's own code while it waits in the mode menu. */
public class RulesTest {

	@BeforeClass
	public static void startToModeMenu() {
		Phone.startToModeMenu();
	}

	static Object call(String name, Class<?> owner, Class<?>[] types, Object... args) throws Exception {
		Method method = owner.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	static Jumper runner(int rank, int state, int x, int frame) {
		GameCanvas.rank = (byte) rank;
		Jumper runner = new Jumper(0, rank);
		runner.state = state;
		runner.x = x;
		runner.animation.frameIndex = frame;
		return runner;
	}

	@Test
	public void collisionsWithBoxesHazardsGapsAndGround() {
		// Rank 0's box spans centerX - 29 to centerX - 17, so 91 to 103; the runner is x ± 4 wide.
		assertFalse(GameState.hitsHitBox(runner(0, 1, 87, 0)));
		// At 87 the runner's right edge, 91, only touches the box; 88 reaches 92 and hits. From
		// the other side 106 reaches 102 and hits, 107 only 103.
		assertTrue(GameState.hitsHitBox(runner(0, 1, 88, 0)));
		assertTrue(GameState.hitsHitBox(runner(0, 1, 106, 0)));
		assertFalse(GameState.hitsHitBox(runner(0, 1, 107, 0)));
		// A short jump from 41 comes down on the box at step 9; from 69 it clears it.
		assertTrue(GameState.hitsHitBox(runner(0, 2, 41, 9)));
		for (int step = 0; step < 11; step++) {
			assertFalse(GameState.hitsHitBox(runner(0, 2, 69, step)));
		}
		// Rank 13's hazards hang above the lane: a jump meets them, running never does.
		assertTrue(GameState.hitsAttackBox(runner(13, 2, 60, 5)));
		assertFalse(GameState.hitsAttackBox(runner(13, 2, 60, 0)));
		assertFalse(GameState.hitsAttackBox(runner(13, 1, 100, 0)));
		assertFalse(GameState.hitsAttackBox(runner(0, 2, 60, 5)));
		// Rank 0's gap is 156 to 185: the runner falls only when wholly inside it.
		assertTrue(GameState.isOnGround(runner(0, 1, 160, 0)));
		// At 160 the runner spans 156 to 164, starting on the gap's edge, and stands; 161 spans
		// 157 to 165, wholly inside. At 181 it ends on 185 and stands again.
		assertFalse(GameState.isOnGround(runner(0, 1, 161, 0)));
		assertFalse(GameState.isOnGround(runner(0, 1, 180, 0)));
		assertTrue(GameState.isOnGround(runner(0, 1, 181, 0)));
		assertTrue(GameState.isOnGround(runner(1, 1, 170, 0)));
		GameCanvas.rank = 0;
	}

	@Test
	public void aClearedLaneAddsItsRowAndAMoveAndAdvances() {
		GameState.setState(0);
		GameCanvas.totalScore = 0;
		GameCanvas.moveCount = 10;
		Jumper runner = runner(0, 1, 246, 0);
		// x 246 is past the lane's end: rank 0's row adds 2 + 3, a move is earned and the runner
		// comes back in at x -5, still running.
		runner.update();
		assertEquals(1, GameCanvas.rank);
		assertEquals(2 + 3, GameCanvas.totalScore);
		assertEquals(11, GameCanvas.moveCount);
		assertEquals(-5, runner.x);
		assertEquals(1, runner.state);

		runner = runner(3, 1, 246, 0);
		// On rank 3 the rank stays and state 1, level cleared, comes instead; the row adds 4 + 3.
		runner.update();
		assertEquals(3, GameCanvas.rank);
		assertEquals(1, GameState.state);
		assertEquals(5 + 4 + 3, GameCanvas.totalScore);

		// Rank 39, the last lane, gives state 3 and adds 30 + 30.
		runner(39, 1, 246, 0).update();
		assertEquals(3, GameState.state);
		assertEquals(12 + 30 + 30, GameCanvas.totalScore);

		// The tutorial scores nothing; its third lane run ends it.
		GameState.setState(7);
		GameState.demoRound = 2;
		// Round 2 of the tutorial ends in round 3 and state 0; the total stays 72.
		runner(0, 1, 246, 0).update();
		assertEquals(0, GameState.state);
		assertEquals(3, GameState.demoRound);
		assertEquals(72, GameCanvas.totalScore);
		GameCanvas.rank = 0;
	}

	@Test
	public void highScoresStayInOrderWithTiesAheadOfEqualScores() throws Exception {
		GameCanvas.scores = new int[] {50, 30, 10, 0, 0};
		GameCanvas.levels = new int[] {5, 4, 3, 0, 0};
		GameCanvas.names = new String[] {"A", "B", "C", "D", "E"};
		GameCanvas.rank = 6;
		GameCanvas.totalScore = 30;
		// 30 at rank 6 ties slot 1 and goes ahead of it, with level 7; the rest move down, E drops
		// off and slot 1 keeps B's name.
		assertEquals(true, call("saveHighScore", GameState.class, new Class<?>[0]));
		assertEquals(1, GameState.lastSlot);
		assertArrayEquals(new int[] {50, 30, 30, 10, 0}, GameCanvas.scores);
		assertArrayEquals(new int[] {5, 7, 4, 3, 0}, GameCanvas.levels);
		assertArrayEquals(new String[] {"A", "B", "B", "C", "D"}, GameCanvas.names);

		GameCanvas.totalScore = 99;
		assertEquals(true, call("saveHighScore", GameState.class, new Class<?>[0]));
		assertEquals(0, GameState.lastSlot);
		assertArrayEquals(new int[] {99, 50, 30, 30, 10}, GameCanvas.scores);

		GameCanvas.totalScore = 9;
		// 9 is below the lowest score, 10, so the table stays and the call returns false.
		assertEquals(false, call("saveHighScore", GameState.class, new Class<?>[0]));
		assertArrayEquals(new int[] {99, 50, 30, 30, 10}, GameCanvas.scores);
		GameCanvas.rank = 0;
	}

	@Test
	public void theRecordHolds173BytesAndReadsBackWhatWasSaved() throws Exception {
		GameCanvas game = SaltosExtremosMidlet.myGame;
		GameCanvas.language = 5;
		GameCanvas.selectedIndex = -1;
		GameCanvas.scores = new int[] {123456789, 40, 30, 20, 10};
		GameCanvas.names = new String[] {"QUEEN", "A NAME OF MORE THAN TWENTY", "C", "D", "E"};
		GameCanvas.moveCount = 9;
		GameCanvas.rank = 38;
		GameCanvas.totalScore = 70000;
		game.persistState(true);
		// Saving twice still leaves one record; persistState(false) then reads it back over the
		// cleared globals.
		game.persistState(true);

		GameCanvas.language = 0;
		GameCanvas.selectedIndex = 1;
		GameCanvas.scores = new int[5];
		GameCanvas.names = new String[5];
		GameCanvas.moveCount = 0;
		GameCanvas.rank = 0;
		GameCanvas.totalScore = 0;
		game.persistState(false);
		assertEquals(5, GameCanvas.language);
		assertEquals(-1, GameCanvas.selectedIndex);
		assertArrayEquals(new int[] {123456789, 40, 30, 20, 10}, GameCanvas.scores);
		// The long name comes back as its first 19 characters.
		assertArrayEquals(new String[] {"QUEEN", "A NAME OF MORE THAN", "C", "D", "E"}, GameCanvas.names);
		assertEquals(9, GameCanvas.moveCount);
		assertEquals(38, GameCanvas.rank);
		assertEquals(70000, GameCanvas.totalScore);

		RecordStore store = RecordStore.openRecordStore(game.recordStoreName, false);
		assertEquals(1, store.getNumRecords());
		assertEquals(173, store.getRecordSize(1));
		store.closeRecordStore();
		GameCanvas.rank = 0;
	}

	@Test
	public void menusScrollByAnItemAndWrapToTheOtherEnd() {
		// With room for 3 items, the 5-item mode menu scrolls; it is opened again from Help.
		MenuSelector.maxVisible = 3;
		Phone.choose(3, 7);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		Phone.pressUntil(Phone.RIGHT_SOFT, () -> GameCanvas.currentScreen == 6 && MenuSelector.state == 1);
		// The window of 3 from the reopening still holds after 6 is put back.
		MenuSelector.maxVisible = 6;
		assertTrue(MenuSelector.scrolling);
		int top = MenuSelector.listStartY;
		int row = MenuSelector.itemSpacing;
		// Each move is key, selected item, first visible item and list top: DOWN to 3 scrolls a
		// row, UP to 0 scrolls back, and UP from 0 wraps to 4 showing items 2 to 4.
		int[][] moves = {{Phone.DOWN, 1, 0, top}, {Phone.DOWN, 2, 0, top}, {Phone.DOWN, 3, 1, top - row},
			{Phone.UP, 2, 1, top - row}, {Phone.UP, 1, 1, top - row}, {Phone.UP, 0, 0, top},
			{Phone.UP, 4, 2, top - 2 * row}, {Phone.DOWN, 0, 0, top}};
		for (int[] move : moves) {
			Phone.press(move[0]);
			assertEquals(move[1], MenuSelector.selected);
			assertEquals(move[2], MenuSelector.firstVisible);
			assertEquals(move[2] + 2, MenuSelector.lastVisible);
			assertEquals(move[3], MenuSelector.listY);
		}
	}

	@Test
	public void everyImageAndTrackTheCodeNamesLoads() {
		for (int i = 0; i < GameCanvas.images.length; i++) {
			boolean loaded = GameCanvas.images[i] != null;
			// Images not loaded before are unloaded again, leaving the set as found.
			GameCanvas.loadImage(i);
			assertNotNull("image " + i, GameCanvas.images[i]);
			if (!loaded) {
				GameCanvas.unloadImage(i);
			}
		}
		for (int track = 0; track < GameController.trackCount; track++) {
			assertTrue(GameController.trackData[track].length > 0);
		}
	}

	@Test
	public void keysMapToTheirDigitAndGameActionBits() throws Exception {
		// Each digit tested maps to 1 << digit, so 50, key 2, gives 4; * and # give bits 10 and
		// 11, keys -1 to -7 bits 12 to 18, and 99 bit 19.
		int[][] bits = {{50, 4}, {-1, 4096}, {56, 256}, {-2, 8192}, {52, 16}, {-3, 16384}, {54, 64}, {-4, 32768},
			{53, 32}, {-5, 65536}, {-6, 131072}, {-7, 262144}, {48, 1}, {49, 2}, {42, 1024}, {35, 2048}, {99, 524288}};
		for (int[] key : bits) {
			assertEquals("key " + key[0], key[1], call("mapKeyCode", GameCanvas.class, new Class<?>[] {int.class}, key[0]));
		}
	}
}
