/*
 * Walks the mode menu, high scores, options and help in name order from one start, each job
 * returning to the mode menu; back presses the right soft key until a screen shows with its menu
 * reading keys.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5 and 14 to 16: the mode menu, the high scores, the options and the help pages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

	static void back(int screen) {
		Phone.pressUntil(Phone.RIGHT_SOFT, () -> GameCanvas.currentScreen == screen && MenuSelector.state == 1);
	}

	@Test
	public void job05ModeMenuOffersNoContinueAndAsksBeforeExit() {
		Phone.startToModeMenu();
		assertArrayEquals(SaltosExtremosMidlet.myGame.playMenuFrames, MenuSelector.items);
		// More games: the headless host declines the request, so the mode menu stays.
		Phone.choose(4, 6);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		// The right soft key on the mode menu opens screen 15, heading text 28, instead of
		// leaving; a second back returns.
		back(15);
		assertEquals(28, MenuSelector.headingIndex);
		back(6);
	}

	@Test
	public void job14HighScoresWrapBothWays() {
		Phone.choose(1, 14);
		Phone.frames(2);
		// UP from row 0 wraps to row 4, and DOWN from row 4 back to 0.
		Phone.press(Phone.UP);
		assertEquals(4, SaltosExtremosMidlet.myGame.selectedRow);
		Phone.press(Phone.DOWN);
		assertEquals(0, SaltosExtremosMidlet.myGame.selectedRow);
		Phone.press(Phone.DOWN);
		assertEquals(1, SaltosExtremosMidlet.myGame.selectedRow);
		back(6);
	}

	@Test
	public void job15OptionsSoundLanguageResetAndTutorial() {
		Phone.choose(2, 13);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		assertArrayEquals(SaltosExtremosMidlet.myGame.optionsMenuFrames, MenuSelector.items);
		Phone.choose(0, 3);
		back(13);
		Phone.choose(1, 2);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		// Item 4 picks TextResources path 4, the Italian file, so text 14 reads Opzioni.
		Phone.choose(4, 13);
		assertEquals("Opzioni", GameCanvas.texts[14]);

		// A score and a name for the reset, item 2 and then its confirming item 0, to clear.
		GameCanvas.scores[0] = 50;
		GameCanvas.names[0] = "ANA";
		Phone.waitUntil(() -> MenuSelector.state == 1);
		Phone.choose(2, 16);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		Phone.choose(0, 17);
		Phone.frames(2);
		assertEquals(0, GameCanvas.scores[0]);
		assertEquals("N/A", GameCanvas.names[0]);
		back(13);

		Phone.choose(3, 25);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		// The tutorial menu opens on item 1; item 2 sets tutorialMode 2.
		assertEquals(1, MenuSelector.selected);
		Phone.choose(2, 13);
		assertEquals(2, GameCanvas.tutorialMode);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		back(6);
	}

	@Test
	public void job16HelpPages() {
		Phone.choose(3, 7);
		Phone.waitUntil(() -> MenuSelector.state == 1);
		Phone.choose(0, 11);
		back(7);
		Phone.choose(1, 8);
		back(7);
		Phone.choose(2, 10);
		back(7);
		back(6);
	}
}
