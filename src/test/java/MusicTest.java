/*
 * job18 takes one MIDlet through the menus, a game, a cleared level and a game over, reading the
 * private pendingTrack by reflection, then turns sound off. The second test loads its own copy of
 * GameController with one track hidden.
 */
import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 18: each state asks for its track, one player at a time; sound set to no mutes them. */
public class MusicTest {

	static GameController controller() {
		return SaltosExtremosMidlet.myGame.controller;
	}

	/** Waits until the track asked for last is the given one and a player for it has started. */
	static void playing(int track) throws Exception {
		Field pendingTrack = GameController.class.getDeclaredField("pendingTrack");
		pendingTrack.setAccessible(true);
		// pendingTrack alone does not show a running player, so the player's state is checked too.
		Phone.waitUntil(() -> {
			try {
				Player player = controller().player;
				return pendingTrack.getInt(controller()) == track && player != null && player.getState() == Player.STARTED;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void job18EachStatePlaysItsTrackUntilSoundIsOff() throws Exception {
		Phone.start();
		Phone.screen(2);
		Phone.choose(0, 3);
		Phone.choose(0, 5);
		playing(0);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.currentScreen == 6 && MenuSelector.state == 1);
		Phone.newGame(0);
		playing(1);
		Player play = controller().player;
		Phone.press(Phone.FIRE);
		playing(4);
		// A new track comes with a new player.
		assertNotSame(play, controller().player);

		Phone.waitUntil(() -> GameState.scene.state == 0);
		// Rank 3 at x 236: the next FIRE ends the level, asking for track 2.
		GameCanvas.rank = 3;
		GameState.scene.x = 236;
		Phone.press(Phone.FIRE);
		playing(2);
		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 0);
		// With no moves left the run this FIRE starts ends the game, track 3.
		GameCanvas.moveCount = 0;
		Phone.press(Phone.FIRE);
		playing(3);

		Phone.pressUntil(Phone.FIRE, () -> GameState.state == 5);
		Phone.pressUntil(Phone.RIGHT_SOFT, () -> GameCanvas.currentScreen == 6 && MenuSelector.state == 1);
		playing(0);
		Phone.choose(2, 13);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		Phone.choose(0, 3);
		// Choosing no drops the player at once, and three frames back on the mode menu there is
		// still none.
		Phone.choose(1, 13);
		assertNull(controller().player);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		Phone.pressUntil(Phone.RIGHT_SOFT, () -> GameCanvas.currentScreen == 6);
		Phone.frames(3);
		assertNull(controller().player);
	}

	/** A track that cannot be read loads as no bytes and the load goes on to the next one. */
	@Test(timeout = 10000)
	public void aMissingTrackLoadsEmptyAndTheOthersStillLoad() throws Exception {
		URL classes = GameController.class.getProtectionDomain().getCodeSource().getLocation();
		// GameController is defined here rather than passed to the parent, so its static trackData
		// is a fresh copy and its resource reads go through getResourceAsStream below.
		ClassLoader withoutWinTrack = new URLClassLoader(new URL[] {classes}, MusicTest.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				return name.equals("GameController") ? findClass(name) : super.loadClass(name, resolve);
			}

			public InputStream getResourceAsStream(String name) {
				return name.endsWith("game_win.mid") ? null : super.getResourceAsStream(name);
			}
		};
		Class<?> controller = withoutWinTrack.loadClass("GameController");
		controller.getConstructor().newInstance();
		byte[][] trackData = (byte[][]) controller.getField("trackData").get(null);
		// trackData[2], game_win.mid's slot, holds no bytes while tracks 3 and 4 still load.
		assertEquals(0, trackData[2].length);
		assertTrue(trackData[3].length > 0 && trackData[4].length > 0);
	}
}
