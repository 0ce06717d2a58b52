/**
 * The language files, one text a line, read by GameCanvas.loadTexts. The index is the position
 * chosen in the language menu (GameCanvas.language).
 */
public final class TextResources {

	public static final String[] paths = {"/text/en.txt", "/text/es.txt", "/text/fr.txt", "/text/de.txt", "/text/it.txt", "/text/pt.txt"};
}
