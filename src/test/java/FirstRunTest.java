/*
 * Four jobs run in name order against one MIDlet that job1 starts, each going on from the screen
 * the one before left: intro, language menu, sound menu, splash and title, ending at the mode
 * menu.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 to 4: a first run, from the intro through the setup menus to the mode menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunTest {

	@Test
	public void job1IntroLoadsTextsAndOpensTheLanguageMenu() {
		Phone.start();
		Phone.screen(1);
		// Ten frames into screen 1 the texts are still unread; by screen 2 they must be loaded.
		Phone.frames(10);
		assertNull(GameCanvas.texts);
		Phone.screen(2);
		assertEquals("English", GameCanvas.texts[0]);
		assertNotNull(GameCanvas.images[2]);
		assertNotNull(GameCanvas.images[3]);
	}

	@Test
	public void job2LanguageChoiceReloadsTheTexts() {
		assertEquals("New game", GameCanvas.texts[12]);
		Phone.choose(1, 3);
		assertEquals(1, GameCanvas.language);
		assertEquals("Nueva partida", GameCanvas.texts[12]);
	}

	@Test
	public void job3SoundYesGoesOnToTheSplash() {
		Phone.choose(0, 4);
		assertEquals(0, GameCanvas.soundOption);
	}

	@Test
	public void job4SplashThenTitleThenModeMenu() {
		Phone.screen(5);
		assertEquals(1, GameCanvas.setupDone);
		assertNotNull(GameCanvas.images[10]);
		Phone.pressUntil(Phone.LEFT, () -> GameCanvas.currentScreen == 6);
		assertNull(GameCanvas.images[10]);
	}
}
