import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void introOpensTheLanguageMenuOnAFirstRun() {
		Phone.start();
		assertEquals(1, GameCanvas.currentScreen);
		Phone.waitUntil(() -> GameCanvas.currentScreen == 2);
		assertEquals("English", GameCanvas.texts[0]);
		assertNotNull(GameCanvas.images[2]);
	}
}
