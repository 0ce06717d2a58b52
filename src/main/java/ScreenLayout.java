/**
 * Holds static screen geometry and constant jump-offset tables. layout reads the canvas size from
 * SaltosExtremosMidlet.myGame and derives the centers, quarters, keyboard row origins and gaps, so
 * it must run before Jumper or MenuSelector read them. The byte tables are fixed data; Jumper
 * indexes offsetsA and offsetsB by animation frame to place the sprite during long and short
 * jumps.
 */
public final class ScreenLayout {
	
	// Screen information
    public static int screenWidth, screenHeight; 
    /**
     * Half the screen size, rounded down by the shift.
     */
    public static int centerX, centerY;
    public static int quarterWidth, quarterHeight;
    
    // Keyboard
    public static final int rowHeight = SpriteAtlas.softkeyRegions[0][3];
    /**
     * x of the first key in keyboard rows 0, 1 and 2.
     */
    public static int startX0, startX1, startX2;
    public static int rowCount, startY;
    /**
     * rowGap also serves as Jumper's fall speed, in px per update.
     */
    public static int columnGap, rowGap;
    
    // Jump trajectories
    public static final byte[][][] trajectoryA = {
		 {{6, -3}, {6, -5}, {6, -7}, {6, -9}, {7, -10}, {-10, -1}, {-10,
		    -3}, {-10, -5}, {-10, -7}, {-10, -9}, {-10, -11}, {-10, -13},
		    {-10, -15}, {-10, -17}, {-10, -19}, {-10, -21}, {-10, -23}, {-10,
		    -24}},

		   {{7, -11}, {7, -13}, {7, -15}, {8, -16}, {-9, -25}, {
		    -9, -28}, {-8, -31}, {-7, -33}, {-7, -35}, {-6, -36}},

		   {{8, -17}, {9, -18}, {10, -20}, {11, -21}, {12, -23},
		    {13, -24}, {-6, -37}, {-5, -38}, {-4, -40}, {-3, -41}, {-2, -42},
		    {-1, -44}},

		   {{14, -25}, {15, -27}, {16, -28}, {18, -29}, {0, -45},
		    {2, -46}, {3, -47}, {5, -48}, {8, -49}, {11, -50}},

		   {{20, -30}, {22, -31}, {24, -32}, {26, -32}, {28, -32},
		    {30, -32}, {12, -50}, {14, -51}, {16, -51}, {18, -51}, {20, -51},
		    {22, -51},
		    {24, -51}, {26, -51}, {28, -51}, {30, -51}},

		   {{31, -32}, {34, -32}, {35, -31}, {31, -51}, {33, -51},
		    {35, -51}, {37, -51}, {39, -51}, {41, -51}, {43, -51}, {44, -50}},

		   {{37, -30}, {39, -29}, {40, -28}, {41, -27}, {46, -50},
		    {48, -49}, {50, -48}, {52, -47}, {54, -46}},

		   {{41, -26}, {42, -25}, {43, -24}, {44, -22}, {45, -21},
		    {46, -20}, {47, -18}, {48, -16}, {56, -45}, {58, -44},
		    {59, -43}, {60, -42}, {61, -41}, {62, -40}, {63, -39}, {64, -38},
		    {65, -37}, {66, -36}, {67, -34}, {68, -32}},

		   {{48, -15}, {49, -13}, {49, -10}, {50, -9}, {69, -29},
		    {69, -27}, {69, -25}, {69, -23}, {69, -21}, {69, -19}, {69, -17},
		    {69, -15}, {69, -13}, {69, -11}},

		   {{50, -8}, {50, -7}, {50, -6}, {50, -5}, {50, -4},
		    {50, -3}, {51, -2}, {51, -1}},

		   {{69, -15}, {69, -9}}
	};

	/**
	 * Each group is a list of two-value byte pairs; the groups differ in length, so an index must
	 * be bounded by its own group's length.
	 */
	public static final byte[][][] trajectoryB = {
		  {{6, -8}, {6, -9}, {6, -10}, {-5, -2}, {-5, -4}, {-5, -6}, {-5,
		    -14}, {-5, -16}, {-5, -18}, {-5, -20}, {-5, -22}, {-5, -24}, {-5,
		    -26}, {-5, -29}, {-4, -31}},

		   {{6, -11}, {6, -13}, {7, -14}, {7, -16}, {7, -18}, {
		    7, -20}, {8, -21}, {9, -23}, {9, -25}, {9, -27}, {10, -28},
		    {11, -30}, {12, -32}, {-3, -33}, {-2, -35}, {-1, -36}},

		   {{12, -33}, {13, -34}, {14, -36}, {15, -38}, {16, -40},
		    {17, -42}, {0, -38}, {1, -40}, {2, -42}, {3, -44}, {4, -46}},

		   {{18, -42}, {19, -43}, {20, -45}, {22, -46}, {4, -47},
		    {5, -49}, {6, -51}, {7, -53}, {8, -54}, {9, -56}},

		   {{24, -47}, {26, -49}, {27, -50}, {29, -51}, {31, -52},
		    {10, -57}, {11, -58}, {12, -60}, {14, -62}, {16, -63}, {18, -64},
		    {20, -65}, {22, -66}, {24, -67}, {26, -68}},

		   {{32, -52}, {34, -53}, {36, -53}, {38, -53}, {40, -53},
		    {28, -69}, {30, -69}, {32, -69}, {34, -69}, {36, -70}, {38, -70},
		    {40, -70}},

		   {{42, -53}, {44, -53}, {45, -52}, {47, -52}, {42, -70},
		    {44, -70}, {46, -70}, {48, -71}, {50, -71}, {52, -71}, {54, -71},
		    {55, -70}},

		   {{48, -51}, {49, -50}, {51, -49}, {53, -47}, {55, -46},
		    {56, -70}, {58, -69}, {60, -68}, {62, -67}, {64, -66}, {65, -65},
		    {66, -64}},

		   {{56, -44}, {57, -43}, {59, -41}, {68, -63}, {69, -62},
		    {70, -61}, {72, -60}, {73, -59}},

		   {{60, -39}, {61, -37}, {74, -58}, {75, -56}, {76, -54},
		    {77, -52}, {78, -50}},

		   {{62, -35}, {63, -33}, {64, -31}, {65, -29}, {79, -48}, {80,
		    -46}, {81, -43}, {82, -41}, {83, -38}},

		   {{66, -27}, {67, -25}, {67, -23}, {68, -20}, {84, -36}, {85,
		    -33}, {85, -31}, {85, -29}},

		   {{69, -18}, {69, -16}, {69, -13}, {70, -11}, {86, -28}, {86, -26},
		    {86, -24}, {87, -22}, {87, -20}, {87, -18}, {87, -17}},

		   {{70, -10}, {86, -27}},

		   {{71, -2}, {88, -16}, {88, -14}, {88, -9}}
    };

	/**
	 * Long-jump sprite offset from x for each frame, read by Jumper state 3; its 15 entries limit
	 * that sequence's frameIndex to 0 to 14, and negative y is upward.
	 */
	public static final byte[][] offsetsA = {
		  {0,    0},
		  {6,   -7},
		  {8,  -17},
		  {11, -24},
		  {17, -42},
		  {33, -52},
		  {48, -53},
		  {59, -48},
		  {65, -42},
		  {71, -37},
		  {74, -31},
		  {78, -19},
		  {80, -12},
		  {84,   0},
		  {82,   0}
	     };

	     /**
	      * Short-jump offsets for Jumper state 2; its 11 entries limit that sequence's frameIndex
	      * to 0 to 10.
	      */
	     public static final byte[][] offsetsB = {
		  {0,   0},
		  {0, -12},
		  {2, -20},
		  {6, -27},
		  {24, -29},
		  {37, -32},
		  {46, -27},
		  {56, -16},
		  {58, -11},
		  {62,  0},
		  {61,  0}
		};
    
    public static void layout() {
        screenWidth = SaltosExtremosMidlet.myGame.getWidth();
        screenHeight = SaltosExtremosMidlet.myGame.getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        quarterWidth = screenWidth >> 2;
        // For a 176 x 208 screen: centerX is 88, centerY 104, quarterWidth 44 and quarterHeight
        // 52.
        quarterHeight = screenHeight >> 2;
        
        // centers each keyboard row, 13 px per key
        startX0 = centerX - ((GameCanvas.keyboardRows[0].length - 1) * 13 >> 1);
        startX1 = centerX - ((GameCanvas.keyboardRows[1].length - 1) * 13 >> 1);
        startX2 = centerX - ((GameCanvas.keyboardRows[2].length - 1) * 13 >> 1);
        
        // rows of 15 px that fit between the top and bottom margins, at most 6
        rowCount = (screenHeight - (rowHeight << 1)) / 15;
        
        if (rowCount > 6) {
        	rowCount = 6;
        }
        
        // Centers the rows vertically; 6 rows give (5 * 15) >> 1 = 37, so startY is 104 - 37 = 67.
        startY = centerY - ((rowCount - 1) * 15 >> 1);
        columnGap = centerX / 4;
        // For a quarterHeight of 52, rowGap is 10.
        rowGap = quarterHeight / 5;
    }

}
