/*
 * Runs the in-game screens as a state machine and holds the per-rank tables that place openings,
 * sprites, boxes and hazards. render is called once per frame and switches on state. setState only
 * stores the new state and raises stateChanged, so the next render call runs that state's one-time
 * setup before it draws. Every table is indexed by GameCanvas.rank, and four consecutive ranks
 * share one screen, each drawn in one of four horizontal bands. loadStageResources and
 * unloadStageResources bring in and release that group's images. The collision tests take a Jumper
 * and compare its position against the tables, and saveHighScore inserts results into the
 * GameCanvas score lists.
 */
import javax.microedition.lcdui.Graphics;

public final class GameState
{
	/**
	 * Raised on entering state 4.
	 */
	static public boolean menuActive = false;
	/**
	 * Current case of render's switch; change it through setState so that stateChanged is raised
	 * as well.
	 */
	static public int state;
	/**
	 * True from setState until the new state's setup block in render has run once; each case that
	 * has such a block clears it at the end.
	 */
	static public boolean stateChanged;

	/**
	 * Image indices chosen by selectedCharacter in state 2, so selectedCharacter must stay within 0 to 3.
	 */
	static public final int[] frameImages = {
	    0x6A, 0x6B, 0x6C, 0x6D
	};
	/**
	 * Counterpart of frameImages for state 3, indexed the same way by selectedCharacter.
	 */
	static public final int[] altFrameImages = {
	    0x6E, 0x6F, 0x70, 0x71
	};

	static public final byte[][] gridSizes = {
	    {
	        2, 3
	    }, {
	        2, 3
	    }, {
	        2, 3
	    }, {
	        4, 3
	    }, {
	        4, 4
	    }, {
	        4, 4
	    }, {
	        5, 4
	    }, {
	        5, 4
	    }, {
	        5, 5
	    }, {
	        5, 5
	    }, {
	        6, 5
	    }, {
	        6, 5
	    }, {
	        6, 6
	    }, {
	        6, 6
	    }, {
	        7, 6
	    }, {
	        7, 6
	    }, {
	        7, 7
	    }, {
	        7, 7
	    }, {
	        8, 7
	    }, {
	        8, 7
	    }, {
	        8, 8
	    }, {
	        8, 8
	    }, {
	        9, 8
	    }, {
	        9, 9
	    }, {
	        10, 9
	    }, {
	        10, 9
	    }, {
	        11, 10
	    }, {
	        11, 10
	    }, {
	        11, 11
	    }, {
	        12, 11
	    }, {
	        12, 12
	    }, {
	        12, 12
	    }, {
	        13, 13
	    }, {
	        15, 14
	    }, {
	        17, 15
	    }, {
	        19, 16
	    }, {
	        21, 18
	    }, {
	        24, 20
	    }, {
	        27, 23
	    }, {
	        30, 30
	    }
	};

	/**
	 * Ten rows, one per group of four ranks. loadBackground reads only column 0 of row rank / 4,
	 * so rank 13 gives row 3, value 3, and therefore bgImages[3].
	 */
	static public final byte[][] backgroundIndices = {
	    {
	        0, 0, 0, 0
	    }, {
	        1, 1, 1, 1
	    }, {
	        2, 2, 2, 2
	    }, {
	        3, 3, 3, 3
	    }, {
	        1, 1, 1, 1
	    }, {
	        2, 2, 2, 2
	    }, {
	        0, 0, 0, 0
	    }, {
	        1, 1, 1, 1
	    }, {
	        2, 2, 2, 2
	    }, {
	        3, 3, 3, 3
	    }
	};

	/**
	 * Image index picked by loadBackground and drawn by drawBackground; it is stale until
	 * loadBackground runs for the current rank.
	 */
	static public int bgImage;

	static public final int[] bgImages = {
	    18, 19, 20, 21
	};

	/**
	 * One floor image per group of four ranks, indexed by rank / 4; drawFloor cuts each into four
	 * horizontal strips, one per band.
	 */
	static public final int[] tileImages = {
	    22, 23, 24, 25, 26, 27, 28, 29, 30, 31
	};

	/**
	 * Per rank, pairs of x offsets from centerX that bound each opening the jumper may pass
	 * through. A row holding only the -1000 marker has no opening, so isOnGround returns true
	 * for it.
	 */
	static public final short[][] gapRanges = {
	    {
	        35, 66
	    }, {
	        -1000
	    }, {
	        -51, -21
	    }, {
	        -1000
	    }, {
	        84, 103
	    }, {
	        -1000
	    }, {
	        -88, -66, -48, -29, -6, 15, 61, 78, 97, 116
	    }, {
	        -1000
	    }, {
	        23, 52
	    }, {
	        20, 67
	    }, {
	        3, 35
	    }, {
	        34, 57
	    }, {
	        16, 62
	    }, {
	        -1000
	    }, {
	        -32, 12, 22, 69
	    }, {
	        -1000
	    }, {
	        7, 43, 58, 100
	    }, {
	        27, 44, 53, 75
	    }, {
	        7, 73, 83, 113
	    }, {
	        -56, -25, -12, 18, 91, 105
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -96, -57, 8, 23
	    }, {
	        -80, -62, -46, -3, 10, 54, 78, 92
	    }, {
	        38, 89
	    }, {
	        -20, -3, 87, 119
	    }, {
	        -1000
	    }, {
	        -78, -30, -21, -4, 12, 33, 42, 99
	    }, {
	        -1000
	    }, {
	        25, 73
	    }, {
	        -111, -83, 56, 101
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -78, -61, 36, 83
	    }, {
	        20, 67
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -107, -59, -19, 21
	    }, {
	        4, 23, 42, 90
	    }, {
	        -100, -59, -46, -11, 1, 28, 47, 70, 78, 113
	    }
	};

	/**
	 * Per rank, image indices of the sprites drawn on that rank's band. drawTiles skips -1 and
	 * places sprite b at the left offset stored in hitBoxes at index b * 3.
	 */
	public static final int[][] tileSprites = {
	    {
	        32
	    }, {
	        33, 34
	    }, {
	        35
	    }, {
	        36, 38
	    }, {
	        39, 40
	    }, {
	        41, 42, 43
	    }, {
	        -1
	    }, {
	        44, 46
	    }, {
	        48, 49
	    }, {
	        50
	    }, {
	        51, 52
	    }, {
	        53, 54, 55
	    }, {
	        56
	    }, {
	        57, 58
	    }, {
	        59
	    }, {
	        60, 61, 62
	    }, {
	        63, 64
	    }, {
	        65, 66
	    }, {
	        67
	    }, {
	        68
	    }, {
	        69, 70, 71
	    }, {
	        72, 73, 74
	    }, {
	        75, 76
	    }, {
	        -1
	    }, {
	        77
	    }, {
	        78, 79
	    }, {
	        80, 81, 82
	    }, {
	        -1
	    }, {
	        83, 84, 85
	    }, {
	        86, 87, 88
	    }, {
	        89
	    }, {
	        90, 90, 90, 90, 90
	    }, {
	        91, 91, 91, 91, 91, 91, 91
	    }, {
	        92
	    }, {
	        93, 94
	    }, {
	        95, 96, 97
	    }, {
	        98, 99, 100
	    }, {
	        101, 102, 103
	    }, {
	        104, 105
	    }, {
	        -1
	    }
	};

	/**
	 * Per rank, triples of left offset and right offset from centerX and height above
	 * jumper.baseY. A rank whose first value is -1000 has no boxes, and hitsHitBox returns false
	 * at once.
	 */
	static public final short[][] hitBoxes = {
	    {
	        -29, -17, 21
	    }, {
	        -43, -20, 21, 58, 71, 39, -36, -35, 26
	    }, {
	        19, 42, 31
	    }, {
	        -70, -59, 21, 55, 67, 31, 68, 77, 44
	    }, {
	        2, 46, 2, 103, 115, 12, 7, 41, 17, 13, 37, 32, 19, 32, 37, 23, 26, 40, 107, 109, 16
	    }, {
	        -63, -50, 38, 2, 14, 21, 90, 103, 21
	    }, {
	        -1000
	    }, {
	        -75, -63, 12, 78, 99, 41, -70, -67, 41
	    }, {
	        -72, -52, 33, 97, 101, 42
	    }, {
	        -61, -34, 37
	    }, {
	        -72, -33, 20, 59, 95, 2, 67, 88, 17, 76, 79, 37
	    }, {
	        -77, -68, 16, 6, 33, 5, 84, 98, 23, -73, -70, 34, 11, 27, 22, 16, 23, 46
	    }, {
	        -86, -56, 4, -81, -62, 20, -75, -67, 50
	    }, {
	        -77, -64, 29, 59, 73, 20
	    }, {
	        -47, -35, 13, -42, -38, 44
	    }, {
	        -85, -60, 4, -3, 27, 4, 83, 96, 13, -82, -62, 18, -77, -66, 32, 4, 20, 23, 9, 15, 48, 87, 90, 18
	    }, {
	        -81, -67, 18, -42, -27, 20
	    }, {
	        -83, -62, 46, -8, 3, 27
	    }, {
	        -62, -32, 4, -55, -39, 15, -51, -43, 25, -48, -46, 50
	    }, {
	        69, 90, 5, 78, 81, 47
	    }, {
	        -76, -66, 12, -13, 1, 12, 60, 98, 4, -73, -69, 15, -11, -3, 23, -8, -6, 46, 67, 91, 22, 75, 84, 37
	    }, {
	        -87, -68, 25, -16, 16, 4, 59, 79, 25, -12, 13, 21, -8, 10, 35, -4, 5, 40
	    }, {
	        -13, 2, 42, 65, 85, 40
	    }, {
	        -1000
	    }, {
	        -75, -40, 4, -68, -48, 18, -59, -57, 36
	    }, {
	        -44, -31, 49, 70, 85, 43, -30, -20, 20
	    }, {
	        -76, -47, 4, 10, 30, 44, 86, 94, 28, -69, -54, 25, -64, -59, 48
	    }, {
	        -1000
	    }, {
	        -85, -51, 14, -18, 20, 22, 62, 82, 14, -80, -57, 22, -12, 9, 30, 66, 76, 19
	    }, {
	        -48, -38, 28, -21, -4, 28, 72, 81, 30
	    }, {
	        -22, 11, 3, -14, 3, 14, -8, -5, 49
	    }, {
	        -98, -86, 18, -57, -45, 18, 4, 16, 18, 51, 63, 18, 91, 103, 18
	    }, {
	        -90, -77, 17, -73, -60, 17, -27, -14, 17, -9, 5, 17, 13, 26, 17, 58, 71, 17, 95, 108, 17
	    }, {
	        -61, -23, 25
	    }, {
	        -73, -62, 22, -55, -25, 5, -50, -31, 19, -43, -39, 49
	    }, {
	        -74, -54, 41, 8, 16, 25, 25, 43, 41
	    }, {
	        -81, -68, 48, -5, 17, 17, 57, 89, 4, -67, -56, 18, 65, 81, 15, 69, 77, 24, 72, 74, 49
	    }, {
	        -59, -47, 17, 53, 65, 26, 80, 92, 43, -55, -51, 23
	    }, {
	        -88, -82, 20, -79, -50, 3, -85, -83, 46, -72, -56, 26, -66, -64, 48
	    }, {
	        -1000
	    }
	};

	/**
	 * Per rank, groups of four values read as x offset from centerX, y offset from jumper.baseY,
	 * width and height. drawHazards draws one image per eight values, while hitsAttackBox tests
	 * every group of four. Rank 13's first group, -29, -64, 26, 27, covers x from centerX - 29 to
	 * centerX - 3.
	 */
	static public final short[][] hazardBoxes = {
	    {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -29, -64, 26, 27, -3, -56, 11, 14, 100, -64, 26, 27, 126, -56, 11, 14
	    }, {
	        -102, -68, 26, 27, -76, -60, 11, 14, 83, -68, 26, 27, 109, -60, 11, 14
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -123, -66, 26, 27, -97, -58, 11, 14
	    }, {
	        -120, -69, 26, 27, -94, -61, 11, 14
	    }, {
	        -1000
	    }, {
	        107, -68, 26, 27, 133, -60, 11, 14
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -19, -68, 26, 27, 7, -60, 11, 14, 106, -68, 26, 27, 132, -60, 11, 14
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -102, -68, 26, 27, -76, -60, 11, 14
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        100, -68, 26, 27, 126, -60, 11, 14
	    }, {
	        81, -68, 26, 27, 107, -60, 11, 14
	    }, {
	        75, -68, 26, 27, 101, -60, 11, 14
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }, {
	        -1000
	    }
	};

	/**
	 * Passed to MenuSelector.init when state 4 starts; the chosen position, 0 to 3, selects the
	 * action taken in render.
	 */
	static public int[] menuOptions = {
	    13, 14, 38, 40
	};

	/**
	 * Reset to 0 when state 7 starts.
	 */
	static public int demoRound;
	/**
	 * Position in the GameCanvas score lists where saveHighScore last inserted an entry.
	 */
	static public int lastSlot;

	/**
	 * Loads the sprite images for all four ranks on the current screen. rank - rank % 4 is the
	 * first rank of the group, so rank 6 loads the sprites of ranks 4 to 7.
	 */
	public static void loadNearbyTiles()
	{
		int i = GameCanvas.rank - GameCanvas.rank % 4;
		int j = i + 4;

		for (int a = i; a < j; a++)
		{
			for (int b = 0; b < tileSprites[a].length; b++)
			{
				GameCanvas.loadImage(tileSprites[a][b]);
			}
		}
	}

	/**
	 * Releases every sprite image in tileSprites, whatever the current rank is.
	 */
	public static void unloadAllTiles()
	{
		for (int i = 0; i < tileSprites.length; i++)
		{
			for (int j = 0; j < tileSprites[i].length; j++)
			{
				GameCanvas.unloadImage(tileSprites[i][j]);
			}
		}
	}

	/**
	 * Loads the floor image for the current group of four ranks. It must be released through
	 * unloadFloorTile before rank changes, because both methods look the image up by rank.
	 */
	public static void loadFloorTile()
	{
		GameCanvas.loadImage(tileImages[GameCanvas.rank / 4]);
	}

	private static void unloadFloorTile()
	{
		GameCanvas.unloadImage(tileImages[GameCanvas.rank / 4]);
	}

	/**
	 * Releases all ten floor images regardless of rank.
	 */
	public static void unloadTileImages()
	{
		for (int a = 0; a < tileImages.length; a++)
		{
			GameCanvas.unloadImage(tileImages[a]);
		}
	}

	/**
	 * The jumper updated in states 0 and 7 and respawned from state 1; createScene must have run
	 * before render reaches those states.
	 */
	static public Jumper scene;

	/**
	 * Builds the jumper from whatever hint count and rank GameCanvas holds at this moment.
	 */
	public static void createScene()
	{
		scene = new Jumper(GameCanvas.selectedCharacter, GameCanvas.rank);
	}

	/**
	 * Releases the jumper's resources and drops the reference; render must not enter state 0, 1 or
	 * 7 again until createScene runs.
	 */
	public static void destroyScene()
	{
		scene.release();
		scene = null;
	}

	/**
	 * Picks the background for the current rank through backgroundIndices and loads it. The menu
	 * calls it again before resuming play, because state 4 unloads all backgrounds.
	 */
	public static void loadBackground()
	{
		bgImage = bgImages[backgroundIndices[GameCanvas.rank / backgroundIndices[0].length][0]];

		GameCanvas.loadImage(bgImage);
	}

	public static void unloadBgImages()
	{
		for (int a = 0; a < bgImages.length; a++)
		{
			GameCanvas.unloadImage(bgImages[a]);
		}
	}

	/**
	 * Releases everything loaded for a stage, then requests a garbage collection. It must run
	 * while rank still holds the value the resources were loaded for, because unloadFloorTile
	 * looks up the floor image by rank.
	 */
	private static void unloadStageResources()
	{
		unloadBgImages();

		unloadFloorTile();
		unloadAllTiles();

		System.gc();
	}

	/**
	 * Loads the background, the floor image and the sprites of the four ranks for the current
	 * rank; state 1 calls it after advancing rank.
	 */
	private static void loadStageResources()
	{
		loadBackground();

		loadFloorTile();
		loadNearbyTiles();
	}

	/**
	 * Starts a run at rank 0 with no score and 10 moves. selectedCharacter is copied from
	 * GameCanvas.slideIndex and later indexes frameImages, so that value must fit 0 to 3.
	 */
	public static void resetGameState()
	{
		GameCanvas.rank = 0;
		GameCanvas.totalScore = 0;
		GameCanvas.selectedCharacter = (byte)GameCanvas.slideIndex;
		GameCanvas.moveCount = 10;
	}

	/**
	 * Only records the request; the new state's setup runs on the next render call, after the
	 * current frame finishes.
	 */
	public static void setState(int state)
	{
		GameState.state = state;
		stateChanged = true;
	}

	/**
	 * Called every frame. Each case draws one screen, runs its setup block once while stateChanged
	 * is set, and polls keys to move to the next state.
	 */
	public static void render(Graphics g)
	{
		switch (state)
		{
			case 0: //gameplay
				if (stateChanged)
				{
					SaltosExtremosMidlet.myGame.controller.request(1, true);

					stateChanged = false;
				}

				// Layers are drawn back to front, so the jumper drawn by scene.draw appears over
				// the bands and the HUD.
				drawBackground(g);
				drawHazards(g);
				drawFloor(g);
				drawTiles(g);
				drawHud(g);

				// The jumper advances one step per rendered frame, so movement speed follows the
				// frame rate.
				scene.update();
				scene.draw(g);

				// Image 116 is anchored at the bottom left, 2 pixels in from the edge.
				g.drawImage(GameCanvas.images[116], 2, ScreenLayout.screenHeight - GameCanvas.images[116].getHeight(), 0);

				// Key code 131072 switches to the menu state.
				if (GameCanvas.isKeyDown(131072))
				{
					setState(4); //menu
				}
				break;
			case 1: //score screen
				if (stateChanged)
				{
					// The stage resources are still indexed by the finished rank here, which is
					// why they are released before rank is incremented below.
					unloadStageResources();
					GameCanvas.loadImage(8);
					SaltosExtremosMidlet.myGame.controller.request(2, false);
					stateChanged = false;
				}

				GameCanvas.drawBackground(g);

				// a is the running baseline: each row adds the font's advance plus spacing, and
				// after the moves row a double advance is added instead to leave a gap.
				int a = ScreenLayout.quarterHeight;
				TextRenderer.setFont(0);
				TextRenderer.drawText(g, GameCanvas.texts[29], 45, a, 20);
				// The level is shown as rank + 1 because ranks count from 0.
				TextRenderer.drawText(g, Integer.toString(GameCanvas.rank + 1), ScreenLayout.screenWidth - 45, a, 24);
				a += TextRenderer.advances[TextRenderer.fontIndex] + TextRenderer.spacings[TextRenderer.fontIndex];

				TextRenderer.drawText(g, GameCanvas.texts[32], 45, a, 20);
				TextRenderer.drawText(g, Integer.toString(GameCanvas.moveCount), ScreenLayout.screenWidth - 45, a, 24);
				a += TextRenderer.advances[TextRenderer.fontIndex] << 1;

				TextRenderer.setFont(1);
				TextRenderer.drawText(g, GameCanvas.texts[31], 45, a, 20);
				TextRenderer.drawText(g, Integer.toString(GameCanvas.totalScore), ScreenLayout.screenWidth - 45, a, 24);
				a += TextRenderer.advances[TextRenderer.fontIndex] + TextRenderer.spacings[TextRenderer.fontIndex];

				// The prompt is visible during frames 5 to 9 of every 10, which makes it blink.
				if ((GameCanvas.frameCounter % 10) >= 5)
				{
					TextRenderer.setFont(0);
					TextRenderer.drawWrapped(g, GameCanvas.texts[11], 5, a, ScreenLayout.screenWidth - 10, ScreenLayout.screenHeight - a, 1);
				}

				if (GameCanvas.isAnyKeyDown() == true)
				{
					GameCanvas.unloadImage(8);

					// Rank must be raised before loadStageResources so that the next rank's
					// background, floor and sprites are the ones loaded.
					GameCanvas.rank++;
					loadStageResources();

					scene.respawn(true);

					setState(0);
				}
				break;
			case 2:
				if (stateChanged)
				{
					GameCanvas.selectedIndex = -1;

					// Entered with the stage's resources still loaded; they are released and
					// replaced by the frame image chosen by selectedCharacter.
					unloadStageResources();
					GameCanvas.loadImage(8);

					GameCanvas.loadImage(frameImages[GameCanvas.selectedCharacter]);

					SaltosExtremosMidlet.myGame.controller.request(3, false);

					stateChanged = false;
				}

				GameCanvas.drawBackground(g);
				g.drawImage(GameCanvas.images[frameImages[GameCanvas.selectedCharacter]], ScreenLayout.centerX, ScreenLayout.centerY, Graphics.HCENTER | Graphics.VCENTER);

				if ((GameCanvas.frameCounter % 10) >= 5)
				{
					TextRenderer.setFont(1);
					TextRenderer.drawWrapped(g, GameCanvas.texts[11], 10, 0, ScreenLayout.screenWidth - 20, ScreenLayout.screenHeight, 1);
				}

				if (GameCanvas.isAnyKeyDown() == true)
				{
					GameCanvas.unloadImage(frameImages[GameCanvas.selectedCharacter]);

					// saveHighScore picks the next screen: state 5 when the score entered the
					// list, state 6 otherwise.
					if (saveHighScore() == true)
					{
						setState(5);
					}
					else
					{
						setState(6);
					}
				}
				break;
			case 3: //game finished
				if (stateChanged)
				{
					GameCanvas.selectedIndex = -1;

					unloadStageResources();
					GameCanvas.loadImage(114);
					GameCanvas.loadImage(altFrameImages[GameCanvas.selectedCharacter]);

					SaltosExtremosMidlet.myGame.controller.request(2, false);

					stateChanged = false;
				}

				g.drawImage(GameCanvas.images[114], ScreenLayout.centerX, ScreenLayout.centerY, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(GameCanvas.images[altFrameImages[GameCanvas.selectedCharacter]], ScreenLayout.centerX, ScreenLayout.centerY, Graphics.HCENTER | Graphics.VCENTER);

				if ((GameCanvas.frameCounter % 10) >= 5)
				{
					TextRenderer.setFont(1);
					TextRenderer.drawWrapped(g, GameCanvas.texts[11], 10, 0, ScreenLayout.screenWidth - 20, ScreenLayout.screenHeight, 1);
				}

				if (GameCanvas.isAnyKeyDown() == true)
				{
					GameCanvas.unloadImage(114);
					GameCanvas.unloadImage(altFrameImages[GameCanvas.selectedCharacter]);

					// Each remaining move adds 5 points before the score is saved, so 7 moves left
					// add 35.
					GameCanvas.totalScore += GameCanvas.moveCount * 5;

					if (saveHighScore() == true)
					{
						setState(5);
					}
					else
					{
						setState(6);
					}
				}
				break;
			case 4: //menu
				if (stateChanged)
				{
					// Only the backgrounds are released, so the floor and sprites stay loaded.
					// Every path back to state 0 therefore reloads the background first.
					unloadBgImages();
					GameCanvas.loadImage(8);

					// MenuSelector takes over drawing and selection until it reports a choice or
					// finishes.
					MenuSelector.init(menuOptions, 0, -1);

					// Sound is released while the menu is shown; returning to play requests sound
					// 1 again.
					SaltosExtremosMidlet.myGame.controller.release();

					menuActive = true;

					stateChanged = false;
				}

				// update returns true once an option is confirmed. Option 0 resumes play, and
				// options 1 to 3 switch GameCanvas to screens 13, 22 and 15.
				if (MenuSelector.update(g) == true)
				{
					switch (MenuSelector.selected)
					{
						case 0:
							loadBackground();
							setState(0);

							SaltosExtremosMidlet.myGame.controller.request(1, true);
							break;
						case 1:
							GameCanvas.setScreen(13);
							break;
						case 2:
							GameCanvas.setScreen(22);
							break;
						case 3:
							GameCanvas.setScreen(15);
							break;
					}
				}

				// Key code 262144 sets MenuSelector.state to 3. Separately, whenever
				// MenuSelector.finished is true, play resumes exactly as with option 0.
				if (GameCanvas.isKeyDown(262144) == true)
				{
					MenuSelector.state = 3;
				}

				if (MenuSelector.finished == true)
				{
					loadBackground();
					setState(0);

					SaltosExtremosMidlet.myGame.controller.request(1, true);
				}

				GameCanvas.drawDirectionArrows(g, 0, 3);
				break;
			case 5: //high score
				// The entry screen is drawn by the midlet's game object; this class only routes to
				// it.
				SaltosExtremosMidlet.myGame.drawNameEntry(g);
				break;
			case 6:
				if (stateChanged)
				{
					GameCanvas.loadImage(8);
					stateChanged = false;
				}

				GameCanvas.drawBackground(g);

				TextRenderer.setFont(0);
				TextRenderer.drawWrapped(g, GameCanvas.texts[37], 10, 0, ScreenLayout.screenWidth - 20, ScreenLayout.screenHeight, 1);

				// Key code 196640 leaves for screen 21.
				if (GameCanvas.isKeyDown(196640) == true)
				{
					GameCanvas.setScreen(21);
				}

				GameCanvas.drawDirectionArrows(g, 0, -1);
				break;
			case 7:
				if (stateChanged)
				{
					// Starts a 3000 delay on GameCanvas and clears demoRound as the state
					// begins.
					GameCanvas.setDelay(3000);
					GameCanvas.startDelay();

					demoRound = 0;

					stateChanged = false;
				}

				// With state set to 7, the drawing helpers show only the first band and leave the
				// rest black for the boxed text.
				drawBackground(g);
				drawHazards(g);
				drawFloor(g);
				drawTiles(g);

				scene.update();
				scene.draw(g);

				g.setColor(0xFF0000);

				// The text box starts below the first band, at quarterHeight plus an eighth of
				// floor image 0's height plus 5. The two rectangles, 3 pixels apart, form a double
				// red border.
				a = ScreenLayout.quarterHeight + (GameCanvas.images[tileImages[0]].getHeight() >> 3) + 5;
				g.drawRect(5, a, ScreenLayout.screenWidth - 10, ScreenLayout.screenHeight - 5 - a);
				g.drawRect(2, a - 3, ScreenLayout.screenWidth - 4, ScreenLayout.screenHeight + 1 - a);

				TextRenderer.setFont(0);
				TextRenderer.drawWrapped(g, GameCanvas.texts[41], 6, a, ScreenLayout.screenWidth - 12, ScreenLayout.screenHeight - 5 - a, 1);

				GameCanvas.drawDirectionArrows(g, -1, 1);

				// Key code 262144 respawns the jumper and starts play.
				if (GameCanvas.isKeyDown(262144) == true)
				{
					scene.respawn(true);

					setState(0);
				}
				break;
		}
	}

	/**
	 * Draws the background at four top edges: 0, quarterHeight, centerY and screenHeight -
	 * quarterHeight. In state 7 only the top copy is drawn and the rest is filled black.
	 */
	private static void drawBackground(Graphics g)
	{
		g.drawImage(GameCanvas.images[bgImage], ScreenLayout.centerX, 0, Graphics.HCENTER | Graphics.TOP);

		if (state != 7)
		{
			g.drawImage(GameCanvas.images[bgImage], ScreenLayout.centerX, ScreenLayout.quarterHeight, Graphics.HCENTER | Graphics.TOP);
			g.drawImage(GameCanvas.images[bgImage], ScreenLayout.centerX, ScreenLayout.centerY, Graphics.HCENTER | Graphics.TOP);
			g.drawImage(GameCanvas.images[bgImage], ScreenLayout.centerX, ScreenLayout.screenHeight - ScreenLayout.quarterHeight, Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			g.setColor(0);
			g.fillRect(0, ScreenLayout.quarterHeight, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.quarterHeight);
		}
	}

	/**
	 * Splits the floor image into four strips of height h / 4 and centres strip k on band k's
	 * line. With h = 50 the strips start at rows 0, 12, 25 and 38. The last strip is taken from h
	 * - h / 4 so that it ends on the image's bottom row.
	 */
	private static void drawFloor(Graphics g)
	{
		int a = GameCanvas.rank / 4;
		
		g.drawRegion(GameCanvas.images[tileImages[a]], 0, 0, GameCanvas.images[tileImages[a]].getWidth(), GameCanvas.images[tileImages[a]].getHeight() >> 2, 0, ScreenLayout.centerX, ScreenLayout.quarterHeight, Graphics.HCENTER | Graphics.VCENTER);

		if (state != 7)
		{
			g.drawRegion(GameCanvas.images[tileImages[a]], 0, GameCanvas.images[tileImages[a]].getHeight() >> 2, GameCanvas.images[tileImages[a]].getWidth(), GameCanvas.images[tileImages[a]].getHeight() >> 2, 0, ScreenLayout.centerX, ScreenLayout.centerY, Graphics.HCENTER | Graphics.VCENTER);
			g.drawRegion(GameCanvas.images[tileImages[a]], 0, GameCanvas.images[tileImages[a]].getHeight() >> 1, GameCanvas.images[tileImages[a]].getWidth(), GameCanvas.images[tileImages[a]].getHeight() >> 2, 0, ScreenLayout.centerX, ScreenLayout.screenHeight - ScreenLayout.quarterHeight, Graphics.HCENTER | Graphics.VCENTER);
			g.drawRegion(GameCanvas.images[tileImages[a]], 0, GameCanvas.images[tileImages[a]].getHeight() - (GameCanvas.images[tileImages[a]].getHeight() >> 2), GameCanvas.images[tileImages[a]].getWidth(), GameCanvas.images[tileImages[a]].getHeight() >> 2, 0, ScreenLayout.centerX, ScreenLayout.screenHeight, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Returns false only when the jumper's span, x - 4 to x + 4, fits strictly inside one opening
	 * shrunk by a pixel on each side. For rank 0 with centerX 120, the pair 35, 66 gives r0 156
	 * and r1 185, so x must lie between 161 and 180.
	 */
	public static boolean isOnGround(Jumper jumper)
	{
		if (gapRanges[GameCanvas.rank].length <= 1)
		{
			return true;
		}

		for (int i = 0; i < gapRanges[GameCanvas.rank].length; i += 2)
		{
			// A pair starting with -1000 is skipped; rows made only of that marker were already
			// handled above.
			if (gapRanges[GameCanvas.rank][i] == -1000)
			{
				continue;
			}

			int r0 = ScreenLayout.centerX + gapRanges[GameCanvas.rank][i] + 1;
			int r1 = ScreenLayout.centerX + gapRanges[GameCanvas.rank][i + 1] - 1;

			// the jumper lies fully inside this gap
			if ((r0 < (jumper.x - 4)) && (r1 > (jumper.x + 4)))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Draws every sprite of the four ranks on this screen, each with its bottom on its band's
	 * line. rank % 4 chooses quarterHeight, centerY, screenHeight - quarterHeight or screenHeight,
	 * each less 2.
	 */
	private static void drawTiles(Graphics g)
	{
		int i = GameCanvas.rank - GameCanvas.rank % 4;
		int j = i + 4;

		if (state == 7)
		{
			j = i + 1;
		}

		for (int a = i; a < j; a++)
		{
			for (int b = 0; b < tileSprites[a].length; b++)
			{
				if (tileSprites[a][b] == -1)
				{
					continue;
				}

				g.drawImage(GameCanvas.images[tileSprites[a][b]], ScreenLayout.centerX + hitBoxes[a][b * 3], (a % 4 == 0 ? ScreenLayout.quarterHeight - 2 : (a % 4 == 1 ? ScreenLayout.centerY - 2 : (a % 4 == 2 ? ScreenLayout.screenHeight - ScreenLayout.quarterHeight - 2 : ScreenLayout.screenHeight - 2))), Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}

	/**
	 * Tests the jumper against the current rank's boxes. In state 1 only horizontal overlap of x ±
	 * 4 with a box counts. In states 2 and 3, each sample point of the current animation frame
	 * from trajectoryA or trajectoryB is tested against the box from baseY - height down to baseY.
	 * Any other state never collides.
	 */
	public static boolean hitsHitBox(Jumper jumper)
	{
		if (hitBoxes[GameCanvas.rank][0] == -1000)
		{
			return false;
		}

		switch (jumper.state)
		{
			case 1:
				for (int i = 0; i < hitBoxes[GameCanvas.rank].length; i += 3)
				{
					int r0 = ScreenLayout.centerX + hitBoxes[GameCanvas.rank][i];
					int r1 = ScreenLayout.centerX + hitBoxes[GameCanvas.rank][i + 1];

					if (((jumper.x + 4) > r0) && ((jumper.x - 4) < r1))
					{
						return true;
					}
				}
				break;
			case 2:
				// frameIndex must be a valid row of trajectoryA; each row is a list of x and y
				// offsets.
				int frame = jumper.animation.frameIndex;

				for (int t = 0; t < ScreenLayout.trajectoryA[frame].length; t++)
				{
					int x = jumper.x + ScreenLayout.trajectoryA[frame][t][0];
					int y = jumper.y + ScreenLayout.trajectoryA[frame][t][1];

					for (int i = 0; i < hitBoxes[GameCanvas.rank].length; i += 3)
					{
						if (isInsideRect(x, y, ScreenLayout.centerX + hitBoxes[GameCanvas.rank][i], ScreenLayout.centerX + hitBoxes[GameCanvas.rank][i + 1], jumper.baseY - hitBoxes[GameCanvas.rank][i + 2], jumper.baseY) == true)
						{
							return true;
						}
					}
				}
				break;
			case 3:
				frame = jumper.animation.frameIndex;

				for (int t = 0; t < ScreenLayout.trajectoryB[frame].length; t++)
				{
					int x = jumper.x + ScreenLayout.trajectoryB[frame][t][0];
					int y = jumper.y + ScreenLayout.trajectoryB[frame][t][1];

					for (int i = 0; i < hitBoxes[GameCanvas.rank].length; i += 3)
					{
						if (isInsideRect(x, y, ScreenLayout.centerX + hitBoxes[GameCanvas.rank][i], ScreenLayout.centerX + hitBoxes[GameCanvas.rank][i + 1], jumper.baseY - hitBoxes[GameCanvas.rank][i + 2], jumper.baseY) == true)
						{
							return true;
						}
					}
				}
				break;
		}

		return false;
	}

	/**
	 * Every bound is strict and the top is moved down one more pixel, so a point on an edge, or
	 * one pixel below the top, does not count.
	 */
	private static boolean isInsideRect(int x, int y, int rl, int rr, int rt, int rb)
	{
		if ((x > rl) && (x < rr) && (y > rt + 1) && (y < rb))
		{
			return true;
		}

		return false;
	}

	/**
	 * Draws image 47 once per eight values of each rank's hazardBoxes row, offset from the band's
	 * line the same way as drawTiles. Rows of length 1 hold only the marker and are skipped.
	 */
	private static void drawHazards(Graphics g)
	{
		int i = GameCanvas.rank - GameCanvas.rank % 4;
		int j = i + 4;

		if (state == 7)
		{
			j = i + 1;
		}

		for (int a = i; a < j; a++)
		{
			if (hazardBoxes[a].length > 1)
			{
				for (int i2 = 0; i2 < hazardBoxes[a].length; i2 += 8)
				{
					g.drawImage(GameCanvas.images[47], ScreenLayout.centerX + hazardBoxes[a][i2], (a % 4 == 0 ? ScreenLayout.quarterHeight - 2 : (a % 4 == 1 ? ScreenLayout.centerY - 2 : (a % 4 == 2 ? ScreenLayout.screenHeight - ScreenLayout.quarterHeight - 2 : ScreenLayout.screenHeight - 2))) + hazardBoxes[a][i2 + 1], 0);
				}
			}
		}
	}

	/**
	 * Works like hitsHitBox but against hazardBoxes rectangles of four values each, and only for
	 * jumper states 2 and 3; state 1 never hits here.
	 */
	public static boolean hitsAttackBox(Jumper jumper)
	{
		if (hazardBoxes[GameCanvas.rank][0] == -1000)
		{
			return false;
		}

		switch (jumper.state)
		{
			case 2:
				int frame = jumper.animation.frameIndex;

				for (int t = 0; t < ScreenLayout.trajectoryA[frame].length; t++)
				{
					int x = jumper.x + ScreenLayout.trajectoryA[frame][t][0];
					int y = jumper.y + ScreenLayout.trajectoryA[frame][t][1];

					for (int i = 0; i < hazardBoxes[GameCanvas.rank].length; i += 4)
					{
						int e0_l = ScreenLayout.centerX + hazardBoxes[GameCanvas.rank][i];
						int e0_r = e0_l + hazardBoxes[GameCanvas.rank][i + 2];
						// The y offset is added to baseY, so negative offsets place the box above
						// it. Rank 13's second group, -3, -56, 11, 14, spans baseY - 56 to baseY -
						// 42.
						int e0_t = jumper.baseY + hazardBoxes[GameCanvas.rank][i + 1];
						int e0_b = e0_t + hazardBoxes[GameCanvas.rank][i + 3];

						if (isInsideRect(x, y, e0_l, e0_r, e0_t, e0_b) == true)
						{
							return true;
						}
					}
				}
				break;
			case 3:
				frame = jumper.animation.frameIndex;

				for (int t = 0; t < ScreenLayout.trajectoryB[frame].length; t++)
				{
					int x = jumper.x + ScreenLayout.trajectoryB[frame][t][0];
					int y = jumper.y + ScreenLayout.trajectoryB[frame][t][1];

					for (int i = 0; i < hazardBoxes[GameCanvas.rank].length; i += 4)
					{
						int e0_l = ScreenLayout.centerX + hazardBoxes[GameCanvas.rank][i];
						int e0_r = e0_l + hazardBoxes[GameCanvas.rank][i + 2];
						int e0_t = jumper.baseY + hazardBoxes[GameCanvas.rank][i + 1];
						int e0_b = e0_t + hazardBoxes[GameCanvas.rank][i + 3];

						if (isInsideRect(x, y, e0_l, e0_r, e0_t, e0_b) == true)
						{
							return true;
						}
					}
				}
				break;
		}

		return false;
	}

	/**
	 * The score is drawn at the top left. The moves text is right aligned, and its icon, image
	 * 115, is placed just left of it by measuring the text width.
	 */
	private static void drawHud(Graphics g)
	{
		TextRenderer.setFont(0);
		TextRenderer.drawText(g, GameCanvas.texts[31] + ": " + Integer.toString(GameCanvas.totalScore), 4, 2, 0);

		String moves = " X " + Integer.toString(GameCanvas.moveCount);
		TextRenderer.drawText(g, moves, ScreenLayout.screenWidth - 4, 2, 24);

		g.drawImage(GameCanvas.images[115], ScreenLayout.screenWidth - 4 - TextRenderer.textWidth(moves), 2, Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * Keeps scores in descending order. It finds the first entry not above totalScore, shifts
	 * that entry and all later ones down a place so the last drops off, then writes rank + 1 and
	 * totalScore there. Ties put the new score ahead of equal ones: with scores 50, 30, 10 and
	 * totalScore 30, i is 1 and scores becomes 50, 30, 30. When the score is below every entry
	 * it returns false and changes nothing.
	 */
	private static boolean saveHighScore()
	{
		for (int i = 0; i < GameCanvas.scores.length; i++)
		{
			if (GameCanvas.scores[i] <= GameCanvas.totalScore)
			{
				for (int a = GameCanvas.scores.length - 2; a >= i; a--)
				{
					GameCanvas.levels[a + 1] = GameCanvas.levels[a];
					GameCanvas.scores[a + 1] = GameCanvas.scores[a];
					// names is shifted along with the other lists; the slot at i keeps its
					// previous name, and lastSlot records that slot.
					GameCanvas.names[a + 1] = GameCanvas.names[a];
				}

				GameCanvas.levels[i] = GameCanvas.rank + 1;
				GameCanvas.scores[i] = GameCanvas.totalScore;

				lastSlot = i;

				return true;
			}
		}

		return false;
	}
}
