/*
 * Drives the game's single canvas. A thread started by start() sleeps toward a
 * 16-frames-per-second pace and then repaints, and paint reads the frame's keys and hands control
 * to the draw method for the currentScreen number. Each draw method does its one-time setup while
 * screenFirstEntry is set, draws, reacts to the per-frame key bits and moves on through setScreen.
 * Screen -1 ends the loop and destroys the MIDlet. Images live in one static array that is filled
 * and emptied by index on demand, and game scenes are built or torn down one step per frame behind
 * a progress bar. Settings, ranking and progress are static fields that persistState copies to or
 * from one 173-byte record.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
  public GameController controller;
  /**
   * Starts true, so the loop only sleeps and skips repainting until start() clears it.
   */
  private boolean paused;
  /**
   * Target frames per second; the loop divides 1000 by it, so 16 gives a 62 ms frame budget.
   */
  private int frameRate;
  /**
   * Time at which the last sleep ended; the next sleep subtracts the work done since then.
   */
  private long lastFrameTime;
  /**
   * Counts only unpaused frames; screens take it modulo small numbers to blink or bob drawings.
   */
  public static int frameCounter;
  /**
   * setScreen copies currentScreen here first, so a screen can tell where it was entered from and
   * route its exit back there.
   */
  public static int currentScreen;
  public static int previousScreen;
  /**
   * Set by setScreen and cleared by the entered draw method after its one-time setup, so setup
   * runs exactly once per entry.
   */
  private static boolean screenFirstEntry;
  /**
   * Set only by mode menu entry 0; it tells drawLoadingStep to go straight to game state 0 and
   * skip the tutorial check.
   */
  public static boolean newGameRequested;
  /**
   * Key bits from mapKeyCode. keysPressed and keysReleased collect events between frames, keysHeld
   * accumulates presses minus releases, and keysDown holds only the bits pressed since the
   * previous frame.
   */
  public static int keysHeld;
  public static int keysPressed;
  public static int keysReleased;
  public static int keysDown;
  /**
   * Last non-zero keysDown, kept across frames in which nothing was pressed.
   */
  private static int lastKeysDown;
  private static long lastKeyTime;
  /**
   * Screens that draw the background only while this is set paint it once after each screen change
   * and then draw over what is already there.
   */
  public static boolean redrawPending;
  public static AnimatedSprite softkeySprite;
  /**
   * Slot i holds the image loaded from imagePaths[i], or null while unloaded or if loading failed.
   */
  public static Image[] images;
  
  /**
   * The array index is the image number used by loadImage and unloadImage; for example, slot 8 is
   * what drawBackground draws and slot 17 feeds softkeySprite.
   */
  private static final String[] imagePaths = new String[] { "/image/l.b", 
    "/image/w.b", "/image/fsn.b", "/image/fss.b", "/image/r1.b", 
    "/image/r2.b", "/image/r3.b", "/image/r4.b", "/image/bg.b", 
    "/image/fle.b", "/image/sp.b", "/image/sr.b", "/image/arr.b", 
    "/image/er1.b", "/image/er2.b", "/image/er3.b", "/image/er4.b", 
    "/image/sk.b", "/image/bgdia.b", "/image/bgtar.b", "/image/bgno.b", 
    "/image/bgnu.b", "/image/pl1.b", "/image/pl2.b", "/image/pl3.b", 
    "/image/pl4.b", "/image/pl5.b", "/image/pl6.b", "/image/pl7.b", 
    "/image/pl8.b", "/image/pl9.b", "/image/pl10.b", "/image/el1.b", 
    "/image/el2_1.b", "/image/el2_2.b", "/image/el3.b", "/image/el4_1.b", 
    "/image/el4_2.b", "/image/el4_3.b", "/image/el5_1.b", 
    "/image/el5_2.b", "/image/el6_1.b", "/image/el6_2.b", "/image/el6_3.b", 
    "/image/el8_1.b", "/image/el8_2.b", "/image/el8_3.b", 
    "/image/nu.b", "/image/el9_1.b", "/image/el9_2.b", "/image/el10.b", 
    "/image/el11_1.b", "/image/el11_2.b", "/image/el12_1.b", 
    "/image/el12_2.b", "/image/el12_3.b", "/image/el13.b", 
    "/image/el14_1.b", "/image/el14_2.b", "/image/el15.b", 
    "/image/el16_1.b", "/image/el16_2.b", "/image/el16_3.b", 
    "/image/el17_1.b", "/image/el17_2.b", "/image/el18_1.b", 
    "/image/el18_2.b", "/image/el19.b", "/image/el20.b", 
    "/image/el21_1.b", "/image/el21_2.b", "/image/el21_3.b", 
    "/image/el22_1.b", "/image/el22_2.b", "/image/el22_3.b", 
    "/image/el23_1.b", "/image/el23_2.b", "/image/el25.b", 
    "/image/el26_1.b", "/image/el26_2.b", "/image/el27_1.b", 
    "/image/el27_2.b", "/image/el27_3.b", "/image/el29_1.b", 
    "/image/el29_2.b", "/image/el29_3.b", "/image/el30_1.b", 
    "/image/el30_2.b", "/image/el30_3.b", "/image/el31.b", 
    "/image/el32.b", "/image/el33.b", "/image/el34.b", 
    "/image/el35_1.b", "/image/el35_2.b", "/image/el36_1.b", 
    "/image/el36_2.b", "/image/el36_3.b", "/image/el37_1.b", 
    "/image/el37_2.b", "/image/el37_3.b", "/image/el38_1.b", 
    "/image/el38_2.b", "/image/el38_3.b", "/image/el39_1.b", 
    "/image/el39_2.b", "/image/gor1.b", "/image/gor2.b", 
    "/image/gor3.b", "/image/gor4.b", "/image/gvr1.b", "/image/gvr2.b", 
    "/image/gvr3.b", "/image/gvr4.b", "/image/bggv.b", "/image/life.b", 
    "/image/menu.b" };
  
  /**
   * 165 lines of the chosen language; a blank or unread line leaves its entry null.
   */
  public static String[] texts;
  public static byte language;
  public static byte soundOption;
  public static byte vibrationOption;
  public static byte selectedIndex;
  /**
   * Becomes 1 on first entry to drawSplash; once it is saved and loaded again, the intro skips the
   * language and sound menus.
   */
  public static byte setupDone;
  /**
   * levels, scores and names are parallel arrays indexed by ranking position.
   */
  public static int[] levels;
  public static int[] scores;
  public static String[] names;
  public static byte selectedCharacter;
  public static byte moveCount;
  public static byte rank;
  public static int totalScore;
  public static byte tutorialMode;
  public String recordStoreName;
  /**
   * Single cursor shared by every read and write helper; persistState resets it to 0 before
   * walking the record in either direction.
   */
  private static int writeOffset;
  /**
   * pageStartTime and pageDelay define one timer; isDelayElapsed compares the elapsed time to
   * pageDelay only while delayActive is set.
   */
  private static long pageStartTime;
  private static long pageDelay;
  public static boolean delayActive;
  public static AnimatedSprite runnerSprite;
  /**
   * Pixels of the intro logo revealed so far. It is never reset, so the reveal runs once per
   * canvas.
   */
  public int scrollX;
  public static AnimatedSprite arrowSprite;
  public int[] languageMenuOrder;
  public int[] soundMenuOrder;
  /**
   * Frame-step counter for the splash, loading and unloading screens; each frame runs one step and
   * then increments it.
   */
  public static int subState;
  public int[] playMenuFrames;
  public int[] continueMenuFrames;
  public static final int[] yesNoFrames;
  public int[] helpFrames;
  /**
   * Image numbers of the slideshow pages; slideIndex picks the one on screen.
   */
  public static int[] slideFrames;
  public static int slideIndex;
  /**
   * 0 waits for input, 1 slides right and 2 slides left; slideMoving is true while the outgoing
   * page is leaving and false while the incoming one settles.
   */
  public int slideState;
  public int slideX;
  public boolean slideMoving;
  public int[] optionsMenuFrames;
  public int[] gameOptionsMenuFrames;
  public int[] tutorialMenuFrames;
  /**
   * Ranking index that is highlighted; firstRow and endRow bound the visible list rows, half-open,
   * counting the extra details row.
   */
  public int selectedRow;
  public int firstRow;
  public int endRow;
  /**
   * Left x of the ranking text, 5 pixels inside the highlight bar image, which is centered;
   * right-aligned text mirrors it at screenWidth - rowX.
   */
  public int rowX;
  /**
   * Scroll offset of the name-entry hint; the text is drawn at centerX - hintX.
   */
  public int hintX;
  /**
   * Name typed on the on-screen keyboard; set to null when the entry is abandoned.
   */
  public static StringBuffer inputText;
  public static final String[][] keyboardRows;
  /**
   * Cursor position in keyboardRows; the column is clamped whenever the row changes to a shorter
   * one.
   */
  public static int keyRow;
  public static int keyColumn;
  
  public GameCanvas() {
    paused = true;
    frameRate = 16;
    recordStoreName = "SALEXTKITMML";
    languageMenuOrder = new int[] { 0, 2, 3, 4, 5, 1 };
    soundMenuOrder = new int[] { 7, 8 };
    playMenuFrames = new int[] { 12, 15, 14, 16, 17 };
    continueMenuFrames = new int[] { 13, 12, 15, 14, 16, 17 };
    helpFrames = new int[] { 18, 19, 20 };
    slideX = 0;
    optionsMenuFrames = new int[] { 9, 24, 25, 42 };
    gameOptionsMenuFrames = new int[] { 9, 24 };
    tutorialMenuFrames = new int[] { 43, 44, 45 };
    // Full-screen mode comes first, so the canvas size reported to layout code covers the whole
    // display.
    setFullScreenMode(true);
    controller = new GameController();
  }
  
  public static void setScreen(int screenId) {
    // Every screen change goes through here, so the previous screen, the first-entry flag and a
    // full background redraw are always set together.
    previousScreen = currentScreen;
    currentScreen = screenId;
    screenFirstEntry = true;
    redrawPending = true;
  }
  
  public final void start() {
    paused = false;
    // Clearing paused before the thread starts means the first unpaused iteration can repaint.
    new Thread(this).start();
  }
  
  public static void requestRedraw() {
    redrawPending = true;
  }
  
  public final void stopController() {
    controller.release();
  }
  
  public final void run() {
    // The loop thread itself enters screen 1 and computes the layout before the first frame is
    // timed.
    setScreen(1);
    ScreenLayout.layout();
    lastFrameTime = System.currentTimeMillis();
    while (currentScreen != -1) {
      // Sleeps for what is left of the frame budget. With frameRate 16 and 20 ms spent since the
      // last wake-up, it sleeps 62 - 20 = 42 ms; an overrun gives 1 ms, so the thread still
      // yields.
      int sleepTime = 1000 / frameRate - (int) (System.currentTimeMillis() - lastFrameTime);
      if (sleepTime <= 1) {
        sleepTime = 1;
      }
      try {
        Thread.yield();
        Thread.sleep(sleepTime);
      } catch (Exception e) {
      }
      // Taken after the sleep, so the next subtraction measures only this frame's repaint and
      // controller work.
      lastFrameTime = System.currentTimeMillis();
      if (paused) {
        continue;
      }
      frameCounter++;
      repaint();
      // serviceRepaints blocks until paint has run, so the screen logic inside paint finishes
      // before the controller is resumed on this thread.
      serviceRepaints();
      if (controller != null) {
        controller.resume();
      }
      // Forces a collection once free heap drops to a quarter of the total heap or less.
      if (Runtime.getRuntime().freeMemory() <= Runtime.getRuntime().totalMemory() / 4L) {
        System.gc();
      }
    }
    // Reached only after some screen sets screen -1.
    SaltosExtremosMidlet.myMIDlet.destroyApp(true);
  }
  
  public final void keyPressed(int keyCode) {
    // Only the latest press before the next paint is kept, because keysPressed is overwritten
    // rather than OR-ed.
    lastKeyTime = System.currentTimeMillis();
    keysPressed = mapKeyCode(keyCode);
  }
  
  public final void keyReleased(int keyCode) {
    keysReleased = mapKeyCode(keyCode);
  }
  
  private static void updateKeys() {
    // Runs once at the start of each paint, turning the collected events into this frame's state
    // and clearing them, so each press shows in keysDown for exactly one frame.
    lastKeysDown = keysDown != 0 ? keysDown : lastKeysDown;
    keysHeld |= keysPressed;
    keysHeld &= ~keysReleased;
    keysDown = keysPressed;
    keysPressed = 0;
    keysReleased = 0;
  }
  
  public static boolean isAnyKeyDown() {
    // True only in the frame in which any key was pressed, not while a key is held.
    if (keysDown != 0) {
      return true;
    }
    return false;
  }
  
  public static boolean isKeyDown(int keyMask) {
    // Masks may combine several bits; for example, 16400 is 16384 | 16 and matches either the left
    // game action or digit 4.
    if ((keyMask & keysDown) != 0) {
      return true;
    }
    return false;
  }
  
  // Translates a device key code into the game's key bit mask; game actions come first, then raw key codes.
  private static int mapKeyCode(int keyCode) {
    // Game actions come first. The MIDP UP constant is 1, so key code 50 (digit '2') reporting UP
    // keeps the digit bit 4, while any other key with that action gets 4096. DOWN (6), LEFT (2),
    // RIGHT (5) and FIRE (8) follow the same pattern.
    try {
      int gameAction;
      if ((gameAction = SaltosExtremosMidlet.myGame.getGameAction(keyCode)) == 1) {
        if (keyCode == 50) {
          return 4;
        }
        return 4096;
      }
      if (gameAction == 6) {
        if (keyCode == 56) {
          return 256;
        }
        return 8192;
      }
      if (gameAction == 2) {
        if (keyCode == 52) {
          return 16;
        }
        return 16384;
      }
      if (gameAction == 5) {
        if (keyCode == 54) {
          return 64;
        }
        return 32768;
      }
      if (gameAction == 8) {
        // Same rule as above with the test inverted: FIRE from any key but '5' (code 53) gives
        // 65536, and '5' keeps its digit bit 32.
        if (keyCode != 53) {
          return 65536;
        }
        return 32;
      }
    } catch (Exception e) {
    }
    // Reached when getGameAction throws or reports some other action. Codes 48 to 57 are the ASCII
    // digits '0' to '9', and 42 and 35 are '*' and '#'.
    switch (keyCode) {
      case 49:
        return 2;
      case 48:
        return 1;
      case 50:
        return 4;
      case 51:
        return 8;
      case 52:
        return 16;
      case 53:
        return 32;
      case 54:
        return 64;
      case 55:
        return 128;
      case 56:
        return 256;
      case 57:
        return 512;
      case 42:
        return 1024;
      case 35:
        return 2048;
      default:
        // Negative codes -1 to -5 get the same bits as the UP, DOWN, LEFT, RIGHT and FIRE actions
        // above, and -6 and -7 get bits of their own.
        if (keyCode == -1) {
          return 4096;
        }
        if (keyCode == -2) {
          return 8192;
        }
        if (keyCode == -3) {
          return 16384;
        }
        if (keyCode == -4) {
          return 32768;
        }
        if (keyCode == -5) {
          return 65536;
        }
        if (keyCode == -6) {
          return 131072;
        }
        if (keyCode == -7) {
          return 262144;
        }
        // Every unlisted code collapses to one shared bit, 524288, so such keys still count for
        // isAnyKeyDown.
        return 524288;
    }
  }
  
  /**
   * The soft key sprite is built only the first time, while image 17 is still empty. unloadImage(17)
   * would let the next call build it again.
   */
  private static void initSoftkeySprite() {
    if (images[17] == null) {
      loadImage(17);
      softkeySprite = new AnimatedSprite(images[17], SpriteAtlas.softkeyRegions, SpriteAtlas.softkeyFrames, SpriteAtlas.softkeySequences);
    }
  }
  
  public static void drawDirectionArrows(Graphics g, int direction1, int direction2) {
    // The caller's clip is saved and restored at the end, because drawing is restricted to the
    // bottom row of height rowHeight.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    g.setClip(0, ScreenLayout.screenHeight - ScreenLayout.rowHeight, ScreenLayout.screenWidth, ScreenLayout.rowHeight);
    // Either argument may ask for an indicator: 0 is the bottom-left one, 1 to 3 are bottom-right
    // variants, and -1 asks for none. Frame 7 replaces 6 in the frame when bit 131072 or 65536 was
    // pressed.
    if (direction1 == 0 || direction2 == 0) {
      if (isKeyDown(131072) || isKeyDown(65536)) {
        softkeySprite.draw(g, 7, 0, ScreenLayout.screenHeight, 0);
      } else {
        softkeySprite.draw(g, 6, 0, ScreenLayout.screenHeight, 0);
      }
    }
    if (direction1 == 1 || direction2 == 1) {
      // Odd frames 1, 3 and 5 are the pressed look of frames 0, 2 and 4; they show only in the
      // frame in which key bit 262144 was pressed.
      if (isKeyDown(262144)) {
        softkeySprite.draw(g, 1, ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0);
      } else {
        softkeySprite.draw(g, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0);
      }
    }
    if (direction1 == 2 || direction2 == 2) {
      if (isKeyDown(262144)) {
        softkeySprite.draw(g, 3, ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0);
      } else {
        softkeySprite.draw(g, 2, ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0);
      }
    }
    if (direction1 == 3 || direction2 == 3) {
      if (isKeyDown(262144)) {
        softkeySprite.draw(g, 5, ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0);
      } else {
        softkeySprite.draw(g, 4, ScreenLayout.screenWidth, ScreenLayout.screenHeight, 0);
      }
    }
    g.setClip(clipX, clipY, clipW, clipH);
  }
  
  public static void loadImage(int imageIndex) {
    // Out-of-range indexes and slots that are already filled are ignored, so repeated calls cost
    // nothing.
    if (imageIndex >= images.length || imageIndex < 0) {
      return;
    }
    if (images[imageIndex] != null) {
      return;
    }
    try {
      // A failed load is swallowed and leaves the slot null; drawIntro checks slot 0 for this
      // before drawing.
      images[imageIndex] = Image.createImage(imagePaths[imageIndex]);
    } catch (Exception e) {
    }
  }
  
  public static void unloadImage(int imageIndex) {
    if (imageIndex >= images.length || imageIndex < 0) {
      return;
    }
    if (images[imageIndex] == null) {
      return;
    }
    // Only drops the array reference; the memory is reclaimed by a later collection, which some
    // callers force with System.gc().
    images[imageIndex] = null;
  }
  
  private void loadTexts(int resourceIndex) {
    // A fresh array each time, so lines the read cannot reach stay null instead of keeping the
    // previous language.
    texts = new String[165];
    try {
      // resourceIndex is the saved language byte, used as an index into TextResources.paths.
      InputStream inputStream = getClass().getResourceAsStream(TextResources.paths[resourceIndex]);
      Reader reader = new InputStreamReader(inputStream, "UTF-8");
      try {
        // Exactly 165 lines are read; once the stream ends, readLine returns null for the rest.
        for (int i = 0; i < 165; i++) {
          texts[i] = readLine(reader);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          reader.close();
          inputStream.close();
        } catch (Exception e) {
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private static String readLine(Reader reader) throws IOException {
    String result = null;
    StringBuffer buffer = new StringBuffer();
    try {
      int character;
      // Reads one character at a time up to a line feed (10) or the end of the stream (-1),
      // dropping carriage returns (13) so CRLF files give the same text as LF files.
      while ((character = reader.read()) != 10 && character != -1) {
        if (character != 13) {
          buffer.append((char) character);
        }
      }
      // An empty line and the end of the stream both give null, never an empty string.
      if (buffer.length() == 0) {
        result = null;
      } else {
        result = buffer.toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Clears the ranking back to "N/A" names with zero levels and scores. selectedIndex goes back
   * to -1, which the mode menu treats as no game to continue.
   */
  private static void resetScores() {
    selectedIndex = -1;
    selectedCharacter = 0;
    moveCount = 0;
    rank = 0;
    totalScore = 0;
    // Loops over names.length, relying on scores and levels having the same length.
    for (int i = 0; i < names.length; i++) {
      scores[i] = 0;
      levels[i] = 0;
      names[i] = "N/A";
    }
  }
  
  // Saves or loads the single 173-byte settings and ranking record.
  public final void persistState(boolean save) {
    RecordStore recordStore = null;
    try {
      // Passing true creates the store on first use, so both saving and loading can run on a fresh
      // device.
      recordStore = RecordStore.openRecordStore(recordStoreName, true);
      // Only the first record the enumeration yields is ever used.
      RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
      if (save) {
        // Layout: bytes 0 to 4 hold the five option bytes, 5 to 24 the scores, 25 to 44 the
        // levels, 45 to 164 six 20-byte name blocks, 165 to 167 three bytes, 168 to 171 totalScore
        // and 172 tutorialMode. That is 5 + 20 + 20 + 120 + 3 + 4 + 1 = 173.
        byte[] data = new byte[173];
        writeOffset = 0;
        writeByte(data, language);
        writeByte(data, soundOption);
        writeByte(data, vibrationOption);
        writeByte(data, selectedIndex);
        writeByte(data, setupDone);
        for (int i = 0; i < scores.length; i++) {
          writeInt(data, scores[i]);
        }
        for (int i = 0; i < levels.length; i++) {
          writeInt(data, levels[i]);
        }
        writeNames(data);
        writeByte(data, selectedCharacter);
        writeByte(data, moveCount);
        writeByte(data, rank);
        writeInt(data, totalScore);
        writeByte(data, tutorialMode);
        // Overwrites the existing record when there is one, so the store keeps a single record.
        if (recordEnumeration.hasNextElement()) {
          recordStore.setRecord(recordEnumeration.nextRecordId(), data, 0, data.length);
        } else {
          recordStore.addRecord(data, 0, data.length);
        }
      } else if (recordEnumeration.hasNextElement()) {
        byte[] data = recordStore.getRecord(recordEnumeration.nextRecordId());
        writeOffset = 0;
        language = readByte(data);
        soundOption = readByte(data);
        vibrationOption = readByte(data);
        selectedIndex = readByte(data);
        setupDone = readByte(data);
        for (int i = 0; i < scores.length; i++) {
          scores[i] = readInt(data);
        }
        for (int i = 0; i < levels.length; i++) {
          levels[i] = readInt(data);
        }
        readNames(data);
        selectedCharacter = readByte(data);
        moveCount = readByte(data);
        rank = readByte(data);
        totalScore = readInt(data);
        tutorialMode = readByte(data);
      }
      recordEnumeration.destroy();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Closing is attempted separately, so the store is closed even when the read or write above
    // threw.
    try {
      if (recordStore != null) {
        recordStore.closeRecordStore();
      }
    } catch (Exception e) {
    }
    System.gc();
  }
  
  private static void writeByte(byte[] buffer, byte value) {
    // Writes at the shared cursor and advances it by one.
    buffer[writeOffset++] = (byte) (value & 0xFF);
  }
  
  // Little-endian 32-bit value.
  private static void writeInt(byte[] buffer, int value) {
    // Lowest byte first. For example, 300 (0x12C) is stored as 0x2C, 0x01, 0x00, 0x00.
    buffer[writeOffset++] = (byte) (value & 0xFF);
    buffer[writeOffset++] = (byte) (value >>> 8 & 0xFF);
    buffer[writeOffset++] = (byte) (value >>> 16 & 0xFF);
    buffer[writeOffset++] = (byte) (value >>> 24 & 0xFF);
  }
  
  private static byte readByte(byte[] buffer) {
    // Returns the stored byte as a signed value, so a saved selectedIndex of -1 comes back as -1.
    return (byte) (buffer[writeOffset++] & 0xFF);
  }
  
  private static int readInt(byte[] buffer) {
    // Java evaluates the operands left to right, so the four post-increments read the bytes in
    // stored order; masking each with 0xFF keeps sign bits from spreading, which lets negative
    // ints round-trip.
    return buffer[writeOffset++] & 0xFF | (buffer[writeOffset++] & 0xFF) << 8 | (buffer[writeOffset++] & 0xFF) << 16 | (buffer[writeOffset++] & 0xFF) << 24;
  }
  
  // Each name occupies 20 bytes; one extra block follows the names.
  private static void readNames(byte[] buffer) {
    // The loop runs names.length + 1 times to consume the extra block writeNames emits, keeping
    // the cursor aligned with totalScore and what follows.
    for (int i = 0; i <= names.length; i++) {
      StringBuffer sb = new StringBuffer();
      for (int j = 0; j < 20; j++) {
        sb.append((char) readByte(buffer));
      }
      if (i < names.length) {
        // trim removes the space padding added by writeNames.
        names[i] = sb.toString().trim();
      }
    }
  }
  
  // Writes each name padded with spaces to 20 bytes, plus a trailing copy of the last one.
  private static void writeNames(byte[] buffer) {
    // Declared outside the loop, so on the extra final pass the previous name's bytes are still
    // held and written again.
    byte[] nameBytes = null;
    for (int i = 0; i <= names.length; i++) {
      try {
        if (i < names.length) {
          // Names are encoded as UTF-8, and the platform's default encoding is used if that
          // throws.
          nameBytes = names[i].getBytes("UTF-8");
        }
      } catch (Exception e) {
        if (i < names.length) {
          nameBytes = names[i].getBytes();
        }
      }
      for (int j = 0; j < 20; j++) {
        // Longer names are cut to their first 20 bytes, and shorter ones are padded with spaces
        // (32).
        writeByte(buffer, j < nameBytes.length ? nameBytes[j] : (byte) 32);
      }
    }
  }
  
  public static void setDelay(int delay) {
    // Stores the duration but disarms the timer; it only starts counting after startDelay.
    pageDelay = delay;
    delayActive = false;
  }
  
  public static void startDelay() {
    // Restarting while active resets the start time, which is why drawIntro checks delayActive
    // first.
    delayActive = true;
    pageStartTime = System.currentTimeMillis();
  }
  
  public static boolean isDelayElapsed() {
    // An unarmed timer never reports elapsed, however much time has passed.
    if (!delayActive) {
      return false;
    }
    if (System.currentTimeMillis() - pageStartTime >= pageDelay) {
      return true;
    }
    return false;
  }
  
  public static void drawBackground(Graphics g) {
    // Anchor 3 is HCENTER | VCENTER, so the background is centered on the screen.
    g.drawImage(images[8], ScreenLayout.centerX, ScreenLayout.centerY, 3);
  }
  
  /**
   * Emulates anchor placement for a sub-rectangle of an image using the standard Graphics anchor
   * bits.
   */
  public static void drawImageAligned(Graphics g, Image image, int imageX, int imageY, int imageWidth, int imageHeight, int x, int y, int align) {
    // Example: a 40x20 region anchored HCENTER | VCENTER at (100, 50) gets its top-left corner at
    // (80, 40). BASELINE is treated like BOTTOM, RIGHT wins over HCENTER, and LEFT and TOP need no
    // shift.
    if ((align & Graphics.VCENTER) != 0) {
      y -= imageHeight >> 1;
    } else if ((align & Graphics.BOTTOM) != 0 || (align & Graphics.BASELINE) != 0) {
      y -= imageHeight;
    }
    if ((align & Graphics.RIGHT) != 0) {
      x -= imageWidth;
    } else if ((align & Graphics.HCENTER) != 0) {
      x -= imageWidth >> 1;
    }
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    // The clip is narrowed to the target rectangle and the whole image is drawn shifted by
    // (-imageX, -imageY), so only the requested sub-rectangle appears; the caller's clip is
    // restored afterwards.
    g.setClip(x, y, imageWidth, imageHeight);
    g.drawImage(image, x - imageX, y - imageY, 0);
    g.setClip(clipX, clipY, clipW, clipH);
  }
  
  public final void paint(Graphics g) {
    // Key state is advanced before any screen logic, so every check made during this paint sees
    // the same frame's presses.
    updateKeys();
    g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    // Screen numbers with no case, such as 9, 18 and 23, draw nothing.
    switch (currentScreen) {
      case 1:
        drawIntro(g);
        break;
      case 2:
        drawLanguageMenu(g);
        break;
      case 3:
        drawSoundMenu(g);
        break;
      case 4:
        drawSplash(g);
        break;
      case 5:
        drawPressStart(g);
        break;
      case 6:
        drawModeMenu(g);
        break;
      case 7:
        drawHelpMenu(g);
        break;
      case 8:
        drawRulesPage(g);
        break;
      case 10:
        drawCreditsPage(g);
        break;
      case 11:
        drawAboutPage(g);
        break;
      case 12:
        drawWebLink(g);
        break;
      case 13:
        drawOptionsMenu(g);
        break;
      case 14:
        drawHighScores(g);
        break;
      case 15:
        drawExitMenu(g);
        break;
      case 16:
        drawResetMenu(g);
        break;
      case 17:
        drawResetDonePage(g);
        break;
      case 19:
        drawLoadingStep(g);
        break;
      case 20:
        drawGameBoard(g);
        break;
      case 21:
        drawUnloadingStep(g);
        break;
      case 22:
        drawQuitGameMenu(g);
        break;
      case 24:
        drawSlideshow(g);
        break;
      case 25:
        drawTutorialMenu(g);
        break;
    }
  }
  
  private void drawIntro(Graphics g) {
    // Loads the logo images and builds the sprites the later screens reuse, including arrowSprite
    // for the slideshow and softkeySprite for drawDirectionArrows, then sets a 1.5 s hold for
    // after the reveal.
    if (screenFirstEntry) {
      loadImage(0);
      loadImage(1);
      loadImage(4);
      runnerSprite = new AnimatedSprite(images[4], SpriteAtlas.largeRegions, SpriteAtlas.largeFrames, SpriteAtlas.largeSequences);
      runnerSprite.setAnimation(1, 0, 0);
      initSoftkeySprite();
      loadImage(9);
      arrowSprite = new AnimatedSprite(images[9], SpriteAtlas.arrowRegions, SpriteAtlas.arrowFrames, SpriteAtlas.arrowSequences);
      setDelay(1500);
      screenFirstEntry = false;
    }
    // If the logo failed to load, the screen stays blank and never reaches the language menu.
    if (images[0] == null) {
      return;
    }
    // 16777215 is 0xFFFFFF, white.
    g.setColor(16777215);
    g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    // The logo is clipped to the leftmost scrollX pixels while the runner sprite moves along that
    // edge. On a 176-pixel-wide screen the step is 176 / 45 = 3 pixels, so the reveal takes 59
    // frames, about 3.7 s at 16 fps.
    if (scrollX < ScreenLayout.screenWidth) {
      g.setClip(0, 0, scrollX, ScreenLayout.screenHeight);
      g.drawImage(images[0], ScreenLayout.centerX, ScreenLayout.centerY - images[0].getHeight(), 17);
      g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
      runnerSprite.draw(g, scrollX, ScreenLayout.centerY - (images[0].getHeight() >> 2));
      scrollX += ScreenLayout.screenWidth / 45;
      runnerSprite.advance();
    } else {
      // Armed only once; the logo stays shown with image 1 under it until the 1.5 s hold ends.
      if (!delayActive) {
        startDelay();
      }
      g.drawImage(images[1], ScreenLayout.centerX, ScreenLayout.screenHeight - 10, 33);
      g.drawImage(images[0], ScreenLayout.centerX, ScreenLayout.centerY - images[0].getHeight(), 17);
    }
    // Once the hold ends, the intro images are freed. The saved record is loaded before loadTexts,
    // because loadTexts uses the language that was just loaded.
    if (isDelayElapsed()) {
      runnerSprite = null;
      unloadImage(0);
      unloadImage(1);
      unloadImage(4);
      persistState(false);
      loadTexts(language);
      TextRenderer.load(0);
      TextRenderer.load(1);
      loadImage(8);
      ScreenLayout.layout();
      setScreen(2);
    }
  }
  
  private void drawLanguageMenu(Graphics g) {
    if (screenFirstEntry) {
      // The current language is preselected in the list.
      MenuSelector.init(languageMenuOrder, language, -1);
      screenFirstEntry = false;
    }
    // After the first choice has been saved (setupDone set by drawSplash), a later start from the
    // intro skips the language and sound menus.
    if (setupDone != 0 && previousScreen == 1) {
      setScreen(4);
      return;
    }
    if (MenuSelector.update(g)) {
      language = (byte) MenuSelector.selected;
      loadTexts(language);
      // Coming from the intro this is first-run setup and continues to the sound menu. From the
      // options menu it goes back there.
      if (previousScreen == 1) {
        setScreen(3);
      } else {
        setScreen(13);
      }
    }
    // Backing out works only outside first-run setup; key bit 262144 puts MenuSelector into state
    // 3, and once it reports finished the screen returns to options.
    if (isKeyDown(262144) && previousScreen != 1) {
      MenuSelector.state = 3;
    }
    if (MenuSelector.finished) {
      setScreen(13);
    }
    // The currentScreen test stops the right-hand indicator from being drawn in the frame in which
    // first-run setup moves on to the sound menu.
    if (previousScreen != 1 && currentScreen != 3) {
      drawDirectionArrows(g, 0, 1);
    } else {
      drawDirectionArrows(g, 0, -1);
    }
  }
  
  private void drawSoundMenu(Graphics g) {
    if (screenFirstEntry) {
      // The saved soundOption is preselected.
      MenuSelector.init(soundMenuOrder, soundOption, 9);
      screenFirstEntry = false;
    }
    if (MenuSelector.update(g)) {
      soundOption = (byte) MenuSelector.selected;
      // During first-run setup the choice is only stored, and the splash follows.
      if (previousScreen == 2) {
        setScreen(4);
      } else {
        // From options the choice applies at once: value 0 starts sound on the controller, with
        // play(4) while GameState.menuActive is set and request(0, true) otherwise, and any other
        // value releases the controller.
        if (soundOption == 0) {
          if (GameState.menuActive) {
            controller.play(4);
          } else {
            controller.request(0, true);
          }
        } else {
          controller.release();
        }
        setScreen(13);
      }
    }
    if (isKeyDown(262144) && previousScreen != 2) {
      MenuSelector.state = 3;
    }
    if (MenuSelector.finished) {
      setScreen(13);
    }
    // Mirrors the language menu: the right-hand indicator only outside first-run setup and not in
    // the frame that leaves for the splash.
    if (previousScreen != 2 && currentScreen != 4) {
      drawDirectionArrows(g, 0, 1);
    } else {
      drawDirectionArrows(g, 0, -1);
    }
  }
  
  private void drawSplash(Graphics g) {
    if (screenFirstEntry) {
      // Marks first-run setup as done; the flag is kept in memory until persistState(true) writes
      // it.
      setupDone = 1;
      subState = 0;
      screenFirstEntry = false;
    }
    // One step per frame: step 0 loads image 10, steps 1 to 4 only advance the bar, and the next
    // step moves to screen 5.
    switch (subState) {
      case 0:
        loadImage(10);
        break;
      case 1:
      case 2:
      case 3:
      case 4:
        break;
      default:
        setScreen(5);
        break;
    }
    if (redrawPending) {
      drawBackground(g);
      redrawPending = false;
    }
    TextRenderer.setFont(1);
    TextRenderer.drawText(g, texts[10], ScreenLayout.centerX, ScreenLayout.centerY, 3);
    drawProgressBar(g, 5);
    // Incremented after the bar is drawn, so the bar shows subState / 5 of its width and is full
    // in the frame that switches screens.
    subState++;
  }
  
  private static void drawProgressBar(Graphics g, int steps) {
    // Outer bar, 20 pixels high, sits quarterHeight above the bottom edge with columnGap / 2
    // margins on each side.
    g.setColor(3737609);
    g.fillRect(ScreenLayout.columnGap >> 1, ScreenLayout.screenHeight - ScreenLayout.quarterHeight, ScreenLayout.screenWidth - ScreenLayout.columnGap, 20);
    g.setColor(15217459);
    // The inner fill is inset by 1 pixel. With an inner width of 158 and 5 steps, each step adds
    // 158 / 5 = 31 pixels, so the full bar is 155, and integer division leaves up to steps - 1
    // pixels unfilled.
    g.fillRect((ScreenLayout.columnGap >> 1) + 1, ScreenLayout.screenHeight - ScreenLayout.quarterHeight + 1, (ScreenLayout.screenWidth - ScreenLayout.columnGap - 2) / steps * subState, 18);
  }
  
  private void drawPressStart(Graphics g) {
    if (screenFirstEntry) {
      controller.request(0, true);
      TextRenderer.setFont(1);
      screenFirstEntry = false;
    }
    g.drawImage(images[10], 0, 0, 0);
    // Visible in 5 of every 10 frames, about 0.3 s on and 0.3 s off at 16 fps.
    if (frameCounter % 10 < 5) {
      TextRenderer.drawWrapped(g, texts[11], 10, 0, ScreenLayout.screenWidth - 20, ScreenLayout.screenHeight, 1);
    }
    // Any key pressed this frame frees the image and leaves for the mode menu.
    if (isAnyKeyDown()) {
      unloadImage(10);
      System.gc();
      setScreen(6);
    }
  }
  
  private void drawModeMenu(Graphics g) {
    if (screenFirstEntry) {
      controller.request(0, true);
      GameState.menuActive = false;
      // A negative selectedIndex means there is no game to continue. The shorter list without the
      // first entry is used, and its selection is shifted by one below so both lists share the
      // cases below.
      MenuSelector.init(selectedIndex >= 0 ? continueMenuFrames : playMenuFrames, 0, -1);
      screenFirstEntry = false;
    }
    if (MenuSelector.update(g)) {
      // Both lists map onto the same cases: with no game to continue, the first visible entry
      // becomes case 1.
      int menuSelection = selectedIndex >= 0 ? MenuSelector.selected : MenuSelector.selected + 1;
      switch (menuSelection) {
        // Case 0 loads the game without resetting it and, through newGameRequested, skips the
        // tutorial check in drawLoadingStep.
        case 0:
          newGameRequested = true;
          setScreen(19);
          break;
        // Case 1 goes through the slideshow, whose start key resets the game state before loading.
        case 1:
          setScreen(24);
          break;
        case 2:
          setScreen(14);
          break;
        case 3:
          setScreen(13);
          break;
        case 4:
          setScreen(7);
          break;
        case 5:
          try {
            // MIDlet.platformRequest returns true when the MIDlet must exit before the request can
            // be handled, so the loop is ended. When the request cannot be handled it throws, and
            // screen 12 shows the address as text instead.
            if (SaltosExtremosMidlet.myMIDlet.platformRequest("http://wap.games-portal.example")) {
              setScreen(-1);
            } else {
              setScreen(6);
            }
          } catch (Exception e) {
            setScreen(12);
          }
          break;
      }
    }
    if (isKeyDown(262144)) {
      MenuSelector.state = 3;
    }
    if (MenuSelector.finished) {
      setScreen(15);
    }
    // Draws the bottom-left indicator and the bottom-right variant 3.
    drawDirectionArrows(g, 0, 3);
  }
  
  private static void drawExitMenu(Graphics g) {
    if (screenFirstEntry) {
      MenuSelector.init(yesNoFrames, 0, 28);
      // While a game is open, selectedIndex is set to 1 so that a non-negative value is saved and
      // the mode menu later offers the longer list.
      if (GameState.menuActive) {
        selectedIndex = 1;
      }
      screenFirstEntry = false;
    }
    if (MenuSelector.update(g)) {
      switch (MenuSelector.selected) {
        case 0:
          // Yes ends the main loop; setScreen(-1) makes the while condition fail after this frame.
          if (GameState.menuActive) {
            selectedIndex = 1;
          }
          setScreen(-1);
          break;
        case 1:
          // No, or backing out, returns to the open game with game state 4, or otherwise to the
          // mode menu.
          if (GameState.menuActive) {
            setScreen(20);
            GameState.setState(4);
          } else {
            setScreen(6);
          }
          break;
      }
    }
    if (isKeyDown(262144)) {
      MenuSelector.state = 3;
    }
    if (MenuSelector.finished) {
      if (GameState.menuActive) {
        setScreen(20);
        GameState.setState(4);
      } else {
        setScreen(6);
      }
    }
    drawDirectionArrows(g, 0, 1);
  }
  
  private static void drawQuitGameMenu(Graphics g) {
    if (screenFirstEntry) {
      MenuSelector.init(yesNoFrames, 0, 39);
      // Marking the game as resumable happens on entry, so quitting still leaves the mode menu
      // offering the longer list until drawLoadingStep sets selectedIndex back to -1.
      selectedIndex = 1;
      screenFirstEntry = false;
    }
    if (MenuSelector.update(g)) {
      switch (MenuSelector.selected) {
        case 0:
          // Yes tears the scene down through screen 21, and no resumes with game state 4.
          setScreen(21);
          break;
        case 1:
          setScreen(20);
          GameState.setState(4);
          break;
      }
    }
    if (isKeyDown(262144)) {
      MenuSelector.state = 3;
    }
    if (MenuSelector.finished) {
      setScreen(20);
      GameState.setState(4);
    }
    drawDirectionArrows(g, 0, 1);
  }
  
  private void drawHelpMenu(Graphics g) {
    if (screenFirstEntry) {
      MenuSelector.init(helpFrames, 0, 16);
      screenFirstEntry = false;
    }
    // Entries 0, 1 and 2 open the pages drawn by drawAboutPage, drawRulesPage and drawCreditsPage,
    // and each returns here with key bit 262144.
    if (MenuSelector.update(g)) {
      switch (MenuSelector.selected) {
        case 0:
          setScreen(11);
          break;
        case 1:
          setScreen(8);
          break;
        case 2:
          setScreen(10);
          break;
      }
    }
    if (isKeyDown(262144)) {
      MenuSelector.state = 3;
    }
    if (MenuSelector.finished) {
      setScreen(6);
    }
    drawDirectionArrows(g, 0, 1);
  }
  
  private static void drawAboutPage(Graphics g) {
    if (screenFirstEntry) {
      screenFirstEntry = false;
    }
    drawBackground(g);
    TextRenderer.setFont(0);
    TextRenderer.drawWrapped(g, texts[23], 5, 0, ScreenLayout.screenWidth - 10, ScreenLayout.screenHeight - ScreenLayout.rowHeight, 1);
    if (isKeyDown(262144)) {
      setScreen(7);
    }
    drawDirectionArrows(g, -1, 1);
  }
  
  private static void drawRulesPage(Graphics g) {
    if (screenFirstEntry) {
      screenFirstEntry = false;
    }
    drawBackground(g);
    TextRenderer.setFont(0);
    TextRenderer.drawWrapped(g, texts[22], 5, 0, ScreenLayout.screenWidth - 10, ScreenLayout.screenHeight - ScreenLayout.rowHeight, 1);
    if (isKeyDown(262144)) {
      setScreen(7);
    }
    drawDirectionArrows(g, -1, 1);
  }
  
  private static void drawCreditsPage(Graphics g) {
    if (screenFirstEntry) {
      screenFirstEntry = false;
    }
    drawBackground(g);
    TextRenderer.setFont(0);
    TextRenderer.drawWrapped(g, texts[21], 5, 0, ScreenLayout.screenWidth - 10, ScreenLayout.screenHeight - ScreenLayout.rowHeight, 1);
    if (isKeyDown(262144)) {
      setScreen(7);
    }
    drawDirectionArrows(g, -1, 1);
  }
  
  private void drawSlideshow(Graphics g) {
    if (screenFirstEntry) {
      // All four pages are loaded on entry and freed together on exit, and drawLoadingStep frees
      // them again in case the game was started from here.
      for (int i = 0; i < slideFrames.length; i++) {
        loadImage(slideFrames[i]);
      }
      slideIndex = 0;
      slideState = 0;
      slideX = ScreenLayout.centerX;
      slideMoving = false;
      screenFirstEntry = false;
    }
    g.setColor(0);
    g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    switch (slideState) {
      case 0:
        drawBackground(g);
        arrowSprite.draw(g, 0, 0, ScreenLayout.centerY, 0);
        arrowSprite.draw(g, 1, ScreenLayout.screenWidth, ScreenLayout.centerY, 0);
        // Left (16400 = 16384 | 16) pushes the page out to the left through state 2, and right
        // (32832 = 32768 | 64) pushes it out to the right through state 1.
        if (isKeyDown(16400)) {
          slideMoving = true;
          slideState = 2;
        } else if (isKeyDown(32832)) {
          slideMoving = true;
          slideState = 1;
        } else if (isKeyDown(196640)) {
          setScreen(19);
          GameState.resetGameState();
        }
        drawDirectionArrows(g, 0, 1);
        break;
      case 1:
        drawDirectionArrows(g, -1, 1);
        // The page moves rowGap pixels per frame; state 1 waits for the whole page to leave the
        // right edge.
        slideX += ScreenLayout.rowGap;
        if (slideMoving) {
          // Once the page's left edge passes the right screen edge, the next page (wrapping from
          // the last to the first) is placed with its right edge at x = 0 and slides in until its
          // center reaches centerX, where it snaps and input resumes.
          if (slideX >= (images[slideFrames[slideIndex]].getWidth() >> 1) + ScreenLayout.screenWidth) {
            slideIndex = (slideIndex + 1) % slideFrames.length;
            slideX = (images[slideFrames[slideIndex]].getWidth() >> 1) * -1;
            slideMoving = false;
          }
        } else if (slideX >= ScreenLayout.centerX) {
          slideX = ScreenLayout.centerX;
          slideState = 0;
        }
        break;
      case 2:
        drawDirectionArrows(g, -1, 1);
        slideX -= ScreenLayout.rowGap;
        if (slideMoving) {
          if (slideX <= (images[slideFrames[slideIndex]].getWidth() >> 1) * -1) {
            // Mirror of state 1 that steps backwards with wrap-around; with 4 pages, going back
            // from index 0 gives (0 - 1 + 4) % 4 = 3.
            slideIndex = (slideIndex - 1 + slideFrames.length) % slideFrames.length;
            slideX = ScreenLayout.screenWidth + (images[slideFrames[slideIndex]].getWidth() >> 1);
            slideMoving = false;
          }
        } else if (slideX <= ScreenLayout.centerX) {
          slideX = ScreenLayout.centerX;
          slideState = 0;
        }
        break;
    }
    g.drawImage(images[slideFrames[slideIndex]], slideX, ScreenLayout.centerY, 3);
    // Works in every slide state and frees the pages before returning to the mode menu.
    if (isKeyDown(262144)) {
      for (int i = 0; i < slideFrames.length; i++) {
        unloadImage(slideFrames[i]);
      }
      System.gc();
      setScreen(6);
    }
  }
  
  private static void drawWebLink(Graphics g) {
    // The background is painted only on the first frame after entry, and the text is drawn over it
    // every frame.
    if (redrawPending) {
      drawBackground(g);
      redrawPending = false;
    }
    if (isKeyDown(262144)) {
      setScreen(6);
    }
    TextRenderer.setFont(1);
    TextRenderer.drawText(g, "http://wap.games-portal.example", ScreenLayout.centerX, ScreenLayout.centerY, 1);
    drawDirectionArrows(g, -1, 1);
  }
  
  private void drawOptionsMenu(Graphics g) {
    if (screenFirstEntry) {
      // The in-game list has only the first two entries, so cases 2 and 3 are reachable only
      // outside a game.
      MenuSelector.init(GameState.menuActive ? gameOptionsMenuFrames : optionsMenuFrames, 0, 14);
      screenFirstEntry = false;
    }
    // Sound and language return here because they see 13 as the previous screen.
    if (MenuSelector.update(g)) {
      switch (MenuSelector.selected) {
        case 0:
          setScreen(3);
          break;
        case 1:
          setScreen(2);
          break;
        case 2:
          setScreen(16);
          break;
        case 3:
          setScreen(25);
          break;
      }
    }
    if (isKeyDown(262144)) {
      MenuSelector.state = 3;
    }
    if (MenuSelector.finished) {
      // Backing out returns to an open game with game state 4, or otherwise to the mode menu.
      if (GameState.menuActive) {
        setScreen(20);
        GameState.setState(4);
      } else {
        setScreen(6);
      }
    }
    drawDirectionArrows(g, 0, 1);
  }
  
  private void drawTutorialMenu(Graphics g) {
    if (screenFirstEntry) {
      // tutorialMode, a value from 0 to 2, is both the preselected entry and the stored result.
      MenuSelector.init(tutorialMenuFrames, tutorialMode, 42);
      screenFirstEntry = false;
    }
    if (MenuSelector.update(g)) {
      tutorialMode = (byte) MenuSelector.selected;
      setScreen(13);
    }
    if (isKeyDown(262144)) {
      MenuSelector.state = 3;
    }
    if (MenuSelector.finished) {
      setScreen(13);
    }
    drawDirectionArrows(g, 0, 1);
  }
  
  private static void drawResetMenu(Graphics g) {
    if (screenFirstEntry) {
      MenuSelector.init(yesNoFrames, 0, 26);
      screenFirstEntry = false;
    }
    // Yes goes to the confirmation page, which does the reset, and no or backing out returns to
    // options.
    if (MenuSelector.update(g)) {
      switch (MenuSelector.selected) {
        case 0:
          setScreen(17);
          break;
        case 1:
          setScreen(13);
          break;
      }
    }
    if (isKeyDown(262144)) {
      MenuSelector.state = 3;
    }
    if (MenuSelector.finished) {
      setScreen(13);
    }
    drawDirectionArrows(g, 0, 1);
  }
  
  private void drawResetDonePage(Graphics g) {
    if (screenFirstEntry) {
      // Clears the ranking in memory only; the record changes when persistState(true) next runs.
      resetScores();
      screenFirstEntry = false;
    }
    drawBackground(g);
    TextRenderer.setFont(0);
    TextRenderer.drawWrapped(g, texts[27], 5, 0, ScreenLayout.screenWidth - 10, ScreenLayout.screenHeight - ScreenLayout.rowHeight, 1);
    if (isKeyDown(262144)) {
      setScreen(13);
    }
    drawDirectionArrows(g, -1, 1);
  }
  
  private void drawHighScores(Graphics g) {
    if (screenFirstEntry) {
      selectedRow = 0;
      firstRow = 0;
      // Visible rows count names.length + 1 list rows, because of the details row. firstRow is
      // limited to names.length + 1 - rowCount. With 5 names and 4 visible rows the largest
      // first row is 2.
      endRow = ScreenLayout.rowCount;
      loadImage(11);
      loadImage(12);
      // The list starts 5 pixels inside the left edge of the centered highlight bar.
      rowX = ScreenLayout.centerX - (images[11].getWidth() >> 1) + 5;
      screenFirstEntry = false;
    }
    drawBackground(g);
    if (ScreenLayout.rowCount == 6) {
      TextRenderer.setFont(1);
      TextRenderer.drawText(g, texts[15], ScreenLayout.centerX, ScreenLayout.startY >> 1, 3);
    } else {
      g.drawRegion(images[12], 0, 0, images[12].getWidth(), images[12].getHeight() >> 1, 0, ScreenLayout.centerX, (ScreenLayout.startY >> 1) + (frameCounter % 4 > 1 ? -1 : 1), 3);
      g.drawRegion(images[12], 0, images[12].getHeight() >> 1, images[12].getWidth(), 
                   images[12].getHeight() >> 1, 0, ScreenLayout.centerX, ScreenLayout.startY + (ScreenLayout.rowCount - 1) * 15 + (ScreenLayout.startY >> 1) + (frameCounter % 4 > 1 ? 1 : -1), 3);
    }
    // The row after the selected entry shows its details, so later entries shift down by one.
    for (int i = firstRow, rowOffset = 0; i < endRow; i++, rowOffset++) {
      if (i < selectedRow) {
        TextRenderer.setFont(0);
        TextRenderer.drawText(g, i + 1 + ".-" + names[i], rowX, ScreenLayout.startY + rowOffset * 15, 6);
      }
      if (i == selectedRow) {
        g.drawImage(images[11], ScreenLayout.centerX, ScreenLayout.startY + rowOffset * 15 - 7, 17);
        TextRenderer.setFont(1);
        TextRenderer.drawText(g, i + 1 + ".-" + names[i], rowX, ScreenLayout.startY + rowOffset * 15, 6);
      }
      if (i == selectedRow + 1) {
        TextRenderer.setFont(1);
        TextRenderer.drawText(g, texts[29] + " " + Integer.toString(levels[selectedRow]), rowX, ScreenLayout.startY + rowOffset * 15, 6);
        TextRenderer.drawText(g, Integer.toString(scores[selectedRow]), ScreenLayout.screenWidth - rowX, ScreenLayout.startY + rowOffset * 15, 10);
      }
      if (i > selectedRow + 1) {
        TextRenderer.setFont(0);
        TextRenderer.drawText(g, i + ".-" + names[i - 1], rowX, ScreenLayout.startY + rowOffset * 15, 6);
      }
    }
    // Down (8448 = 8192 | 256) wraps from the last entry back to 0, and up (4100 = 4096 | 4) wraps
    // the other way. The window is then centered on the selection and clamped, so with 5 names and
    // 4 rows, selecting entry 3 gives firstRow 3 - 2 = 1 and rows 1 to 4, with the details on row
    // 4.
    if (isKeyDown(8448)) {
      selectedRow = selectedRow < names.length - 1 ? selectedRow + 1 : 0;
      firstRow = selectedRow - (ScreenLayout.rowCount >> 1);
      if (firstRow < 0) {
        firstRow = 0;
      }
      if (firstRow > names.length + 1 - ScreenLayout.rowCount) {
        firstRow = names.length + 1 - ScreenLayout.rowCount;
      }
      endRow = firstRow + ScreenLayout.rowCount;
    } else if (isKeyDown(4100)) {
      selectedRow = selectedRow > 0 ? selectedRow - 1 : names.length - 1;
      firstRow = selectedRow - (ScreenLayout.rowCount >> 1);
      if (firstRow < 0) {
        firstRow = 0;
      }
      if (firstRow > names.length + 1 - ScreenLayout.rowCount) {
        firstRow = names.length + 1 - ScreenLayout.rowCount;
      }
      endRow = firstRow + ScreenLayout.rowCount;
    }
    if (isKeyDown(262144)) {
      unloadImage(11);
      unloadImage(12);
      System.gc();
      setScreen(6);
    }
    drawDirectionArrows(g, -1, 1);
  }
  
  public final void drawNameEntry(Graphics g) {
    if (GameState.stateChanged) {
      keyRow = 0;
      keyColumn = 0;
      inputText = new StringBuffer();
      hintX = 0;
      names[GameState.lastSlot] = texts[36] + Integer.toString(rank);
      loadImage(8);
      GameState.stateChanged = false;
    }
    drawBackground(g);
    redrawPending = false;
    TextRenderer.setFont(1);
    g.setColor(16711680);
    g.fillRect(0, ScreenLayout.quarterHeight >> 1, ScreenLayout.screenWidth, TextRenderer.fontHeights[TextRenderer.fontIndex]);
    int textX = ScreenLayout.centerX - hintX;
    // Every 'X' in the hint is replaced with the first digit of the slot number plus one, so slot
    // 0 shows '1'.
    TextRenderer.drawText(g, texts[34].replace('X', Integer.toString(GameState.lastSlot + 1).charAt(0)), textX, (ScreenLayout.quarterHeight >> 1) + (TextRenderer.fontHeights[TextRenderer.fontIndex] >> 1) + 1, 6);
    // The hint scrolls left 1 pixel per frame. Once its right end passes x = 0, hintX becomes
    // -centerX, which places the text at screenWidth. With centerX 88 and a 100-pixel text, the
    // wrap happens when the text's left edge goes below -100.
    hintX = TextRenderer.textWidth(texts[34]) * -1 > textX ? -ScreenLayout.centerX : hintX + 1;
    g.setColor(16711680);
    g.fillRect(ScreenLayout.columnGap >> 2, ScreenLayout.quarterHeight, ScreenLayout.screenWidth - (ScreenLayout.columnGap >> 1), TextRenderer.fontHeights[TextRenderer.fontIndex] << 1);
    g.setColor(0);
    g.drawRect(ScreenLayout.columnGap >> 2, ScreenLayout.quarterHeight, ScreenLayout.screenWidth - (ScreenLayout.columnGap >> 1), TextRenderer.fontHeights[TextRenderer.fontIndex] << 1);
    // Clipped to the inside of the input box, 3 pixels from each side.
    g.setClip((ScreenLayout.columnGap >> 2) + 3, ScreenLayout.quarterHeight, ScreenLayout.screenWidth - (ScreenLayout.columnGap >> 1) - 6, TextRenderer.fontHeights[TextRenderer.fontIndex] << 1);
    // Text that fits is left-aligned; longer text is right-aligned so the last typed characters
    // stay visible and the start is cut off by the clip.
    if (TextRenderer.textWidth(inputText.toString()) < ScreenLayout.screenWidth - (ScreenLayout.columnGap >> 1) - 6) {
      TextRenderer.drawText(g, inputText.toString(), (ScreenLayout.columnGap >> 2) + 3, ScreenLayout.quarterHeight + TextRenderer.fontHeights[TextRenderer.fontIndex], 6);
    } else {
      TextRenderer.drawText(g, inputText.toString(), ScreenLayout.screenWidth - (ScreenLayout.columnGap >> 2) - 4, ScreenLayout.quarterHeight + TextRenderer.fontHeights[TextRenderer.fontIndex], 10);
    }
    g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    drawKeyboard(g);
    // The typed name replaces the placeholder only when confirmed with at least one character, and
    // the unloading screen follows either way.
    if (handleTextInput(10)) {
      if (inputText.length() >= 1) {
        names[GameState.lastSlot] = inputText.toString();
        setScreen(21);
      }
    } else if (isKeyDown(262144)) {
      setScreen(21);
      // The early return matters because the indicator call below reads inputText.length().
      inputText = null;
      return;
    }
    // The confirm indicator on the left appears only once something has been typed.
    drawDirectionArrows(g, inputText.length() >= 1 ? 0 : -1, 1);
  }
  
  // Moves the on-screen keyboard cursor and edits the text; returns true when the entry is confirmed.
  private static boolean handleTextInput(int maxLength) {
    // Only one action runs per frame, in the order left, right, up, down, select, confirm. Left
    // and right wrap within the row, and up and down wrap across rows.
    if (isKeyDown(16400)) {
      if (keyColumn > 0) {
        keyColumn--;
      } else {
        keyColumn = keyboardRows[keyRow].length - 1;
      }
    } else if (isKeyDown(32832)) {
      if (keyColumn < keyboardRows[keyRow].length - 1) {
        keyColumn++;
      } else {
        keyColumn = 0;
      }
    } else if (isKeyDown(4100)) {
      if (keyRow > 0) {
        keyRow--;
      } else {
        keyRow = keyboardRows.length - 1;
      }
      // Rows have 9, 9, 8 and 3 keys, so moving from column 8 into row 2 clamps to 7, and into the
      // last row clamps to 2.
      if (keyColumn > keyboardRows[keyRow].length - 1) {
        keyColumn = keyboardRows[keyRow].length - 1;
      }
    } else if (isKeyDown(8448)) {
      if (keyRow < keyboardRows.length - 1) {
        keyRow++;
      } else {
        keyRow = 0;
      }
      if (keyColumn > keyboardRows[keyRow].length - 1) {
        keyColumn = keyboardRows[keyRow].length - 1;
      }
    } else if (isKeyDown(65568)) {
      if (keyRow == keyboardRows.length - 1 && keyColumn == 0) {
        if (inputText.length() > 0) {
          return true;
        }
      } else if (keyRow == keyboardRows.length - 1 && keyColumn == keyboardRows[keyRow].length - 1) {
        if (inputText.length() > 0) {
          inputText.deleteCharAt(inputText.length() - 1);
        }
      } else if (inputText.length() < maxLength) {
        inputText.append(keyboardRows[keyRow][keyColumn]);
      }
    } else if (isKeyDown(131072) && inputText.length() > 0) {
      return true;
    }
    return false;
  }
  
  private static void drawKeyboard(Graphics g) {
    g.setColor(16711680);
    // The 91-pixel panel starts 20 pixels above centerY, and rows are 17 pixels apart.
    g.fillRect(0, ScreenLayout.centerY - 20, ScreenLayout.screenWidth, 91);
    g.setColor(0);
    g.drawRect(0, ScreenLayout.centerY - 20, ScreenLayout.screenWidth, 91);
    for (int row = 0; row < keyboardRows.length; row++) {
      for (int col = 0; col < keyboardRows[row].length; col++) {
        if (keyRow == row && keyColumn == col) {
          TextRenderer.setFont(1);
        } else {
          TextRenderer.setFont(0);
        }
        // Letter rows start at startX0, startX1 or startX2 and space keys 13 pixels apart. In the
        // last row, "OK" is at the left edge, the space key at the center with the label "Space",
        // and "<<" at the right edge.
        if (row < keyboardRows.length - 1) {
          TextRenderer.drawText(g, keyboardRows[row][col], (row == 0 ? ScreenLayout.startX0 : row == 1 ? ScreenLayout.startX1 : ScreenLayout.startX2) + col * 13, ScreenLayout.centerY + row * 17, 3);
        } else if (col == 0) {
          TextRenderer.drawText(g, keyboardRows[row][col], 3, ScreenLayout.centerY + row * 17, 6);
        } else if (col == 1) {
          TextRenderer.drawText(g, "Space", ScreenLayout.centerX, ScreenLayout.centerY + row * 17, 3);
        } else {
          TextRenderer.drawText(g, keyboardRows[row][col], ScreenLayout.screenWidth - 3, ScreenLayout.centerY + row * 17, 10);
        }
      }
    }
  }
  
  private void drawLoadingStep(Graphics g) {
    if (screenFirstEntry) {
      // The game is marked as not resumable while it loads; the exit and quit menus set
      // selectedIndex to 1 again.
      selectedIndex = -1;
      subState = 0;
      controller.release();
      screenFirstEntry = false;
    }
    // One step per frame. Step 0 frees the slideshow pages and loads the background. That
    // background is drawn once while redrawPending is set, which is why step 1 can free it before
    // loading the scene's own images.
    switch (subState) {
      case 0:
        for (int i = 0; i < slideFrames.length; i++) {
          unloadImage(slideFrames[i]);
        }
        System.gc();
        loadImage(8);
        break;
      case 1:
        unloadImage(8);
        GameState.loadBackground();
        break;
      case 2:
        GameState.createScene();
        break;
      case 3:
        GameState.loadNearbyTiles();
        break;
      case 4:
        GameState.loadFloorTile();
        break;
      case 5:
        // Images 47, 115 and 116 are kept for the whole game and freed by step 5 of
        // drawUnloadingStep.
        loadImage(47);
        loadImage(115);
        loadImage(116);
        break;
      default:
        System.gc();
        // The flag is cleared so the next load that comes through the slideshow checks
        // tutorialMode again.
        if (newGameRequested) {
          newGameRequested = false;
          setScreen(20);
        } else {
          setScreen(20);
          // When continuing rather than starting new, a tutorialMode above 0 enters state 7. Value 1
          // is used only once and then reset to 0, while 2 stays.
          if (tutorialMode > 0) {
            GameState.setState(7);
            if (tutorialMode == 1) {
              tutorialMode = 0;
              return;
            }
            return;
          }
        }
        // The default branch returns before drawing, since the screen has already switched to the
        // game board.
        GameState.setState(0);
        return;
    }
    if (redrawPending) {
      drawBackground(g);
      redrawPending = false;
    }
    TextRenderer.setFont(1);
    TextRenderer.drawText(g, texts[10], ScreenLayout.centerX, ScreenLayout.centerY, 3);
    // Incremented before the bar is drawn, so the first frame already shows 1/6 and step 5 shows
    // it full.
    subState++;
    drawProgressBar(g, 6);
  }
  
  private void drawUnloadingStep(Graphics g) {
    if (screenFirstEntry) {
      // The controller is released and GameState.menuActive cleared, so menus reached afterwards
      // behave as outside a game.
      controller.release();
      GameState.menuActive = false;
      subState = 0;
      screenFirstEntry = false;
    }
    // Steps mirror drawLoadingStep in reverse. Step 0 loads the background in the same frame it is
    // first drawn, step 1 only advances the bar, and the step after 5 returns to the mode menu
    // while still drawing this frame's text and bar.
    switch (subState) {
      case 0:
        GameState.unloadBgImages();
        loadImage(8);
        break;
      case 1:
        break;
      case 2:
        GameState.destroyScene();
        break;
      case 3:
        GameState.unloadAllTiles();
        break;
      case 4:
        GameState.unloadTileImages();
        break;
      case 5:
        unloadImage(47);
        unloadImage(115);
        unloadImage(116);
        break;
      default:
        System.gc();
        setScreen(6);
        break;
    }
    if (redrawPending) {
      drawBackground(g);
      redrawPending = false;
    }
    TextRenderer.setFont(1);
    TextRenderer.drawText(g, texts[10], ScreenLayout.centerX, ScreenLayout.centerY, 3);
    drawProgressBar(g, 6);
    subState++;
  }
  
  private static void drawGameBoard(Graphics g) {
    if (screenFirstEntry) {
      screenFirstEntry = false;
    }
    // Every frame of play is drawn and updated by GameState.render.
    GameState.render(g);
  }
  
  static {
    newGameRequested = false;
    keysHeld = 0;
    keysPressed = 0;
    keysReleased = 0;
    keysDown = 0;
    lastKeysDown = 0;
    lastKeyTime = System.currentTimeMillis();
    // 117 slots, one per image number used by loadImage.
    images = new Image[117];
    language = 0;
    // soundOption 1 is a value drawSoundMenu treats as releasing the controller; only 0 starts
    // sound.
    soundOption = 1;
    vibrationOption = 1;
    selectedIndex = -1;
    setupDone = 0;
    levels = new int[5];
    scores = new int[5];
    // Five ranking entries. levels, scores and names must stay the same length, because the
    // 173-byte record depends on it.
    names = new String[] { "N/A", "N/A", "N/A", "N/A", "N/A" };
    // tutorialMode 1 makes the first continued load enter game state 7 once, after which
    // drawLoadingStep resets it to 0.
    tutorialMode = 1;
    yesNoFrames = new int[] { 7, 8 };
    slideFrames = new int[] { 13, 14, 15, 16 };
    // The last row holds the three special keys: "OK", the space key and "<<". handleTextInput and
    // drawKeyboard find them by their column in that row.
    keyboardRows = new String[][] { 
      { "Q", "W", "E", "R", "T", "Y", "U", "I", "O" }, 
      { "P", "A", "S", "D", "F", "G", "H", "J", "K" }, 
      { "L", "Z", "X", "C", "V", "B", "N", "M" }, { "OK", " ", "<<" } };
  }
}
