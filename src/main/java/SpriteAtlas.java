/**
 * Regions, frames and sequences of the sprite sheets, in the form AnimatedSprite takes. Parts are
 * placed by their bottom centre (see AnimatedSprite).
 */
public final class SpriteAtlas {

	/**
	 * The soft key marks, image 17. Region 0 is the mark and region 1 the pressed mark; the height
	 * of region 0 is the soft key strip's (ScreenLayout.rowHeight).
	 */
	public static final short[][] softkeyRegions = {{0, 0, 24, 14}, {0, 0, 20, 12}};
	/**
	 * Frames 0 to 5 are drawn at the bottom right corner and 6 and 7 at the bottom left, the odd
	 * one while the key is pressed, so each lies inside the screen from its corner.
	 */
	public static final short[][][] softkeyFrames = {
		{{0, -12, 0}}, {{1, -12, -1}}, {{0, -12, 0}}, {{1, -12, -1}}, {{0, -12, 0}}, {{1, -12, -1}},
		{{0, 12, 0}}, {{1, 12, -1}}
	};
	/**
	 * The soft key marks and the arrows are drawn frame by frame and never animated.
	 */
	public static final short[][][] softkeySequences = {{{0}}};

	/**
	 * The menu arrows, image 9: frame 0 lies right of the point it is drawn at and frame 1 left of
	 * it, both centred on it vertically.
	 */
	public static final short[][] arrowRegions = {{0, 0, 7, 11}};
	public static final short[][][] arrowFrames = {{{0, 6, 5}}, {{0, -6, 5}}};
	public static final short[][][] arrowSequences = {{{0}}};

	/**
	 * The runners, images 4 to 7: region 0 upright and region 1 lying down, one size a sheet.
	 */
	public static final short[][] largeRegions = {{0, 0, 16, 24}, {0, 0, 24, 10}};
	public static final short[][] mediumRegions = {{0, 0, 14, 21}, {0, 0, 21, 9}};
	public static final short[][] smallRegions = {{0, 0, 12, 18}, {0, 0, 18, 8}};
	public static final short[][] tinyRegions = {{0, 0, 10, 15}, {0, 0, 15, 7}};

	/**
	 * Frame 0 stands and frame 1 is the running stride. Frames 2 to 12 are the steps of the short
	 * jump, each part offset by that step's row of ScreenLayout.offsetsB, and frames 13 to 27 those
	 * of the long jump along ScreenLayout.offsetsA. Frame 28 lies on the ground after a crash.
	 */
	public static final short[][][] largeFrames = {
		{{0, 0, 0}}, {{0, 0, -2}},
		{{0, 0, 0}}, {{0, 0, -12}}, {{0, 2, -20}}, {{0, 6, -27}}, {{0, 24, -29}}, {{0, 37, -32}},
		{{0, 46, -27}}, {{0, 56, -16}}, {{0, 58, -11}}, {{0, 62, 0}}, {{0, 61, 0}},
		{{0, 0, 0}}, {{0, 6, -7}}, {{0, 8, -17}}, {{0, 11, -24}}, {{0, 17, -42}}, {{0, 33, -52}},
		{{0, 48, -53}}, {{0, 59, -48}}, {{0, 65, -42}}, {{0, 71, -37}}, {{0, 74, -31}},
		{{0, 78, -19}}, {{0, 80, -12}}, {{0, 84, 0}}, {{0, 82, 0}},
		{{1, 0, 0}}
	};
	/**
	 * Animations: 0 idle and 1 run loop; 2 the short jump (11 steps) and 6 the long jump (15
	 * steps) have one step per row of offsetsB and offsetsA; 8 the crash and 9 the fall.
	 */
	public static final short[][][] largeSequences = {
		{{0}},
		{{0}, {1}},
		{{2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}},
		null, null, null,
		{{13}, {14}, {15}, {16}, {17}, {18}, {19}, {20}, {21}, {22}, {23}, {24}, {25}, {26}, {27}},
		null,
		{{28}, {28}, {28}, {28}, {28}, {28}},
		{{0}, {0}, {0}, {0}}
	};
	// The sheets differ only in size, and parts stand on their bottom centre, so the four runners
	// share frames and animations.
	public static final short[][][] mediumFrames = largeFrames, smallFrames = largeFrames, tinyFrames = largeFrames;
	public static final short[][][] mediumSequences = largeSequences, smallSequences = largeSequences, tinySequences = largeSequences;
}
