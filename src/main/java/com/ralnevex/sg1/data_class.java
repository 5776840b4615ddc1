package com.ralnevex.sg1;

/**
 * The level data. data[level 1..4][track 1..3][frame] is the thing that reaches the catchers on
 * that track at that 30 fps frame: 0 none, 1 coin, 2 diamond, 3 red, 4 obstacle. Index 0 of level
 * and of track stays unused.
 */
public class data_class {

	// One digit per half second (15 frames) of the 20 s level movies.
	int STEP = 15;

	// The movie ends at frame frNum(20000) = 600 and failCheck looks one frame ahead, so a second
	// to spare keeps every tick of a level in range.
	int FRAMES = 630;

	// [level][track - 1]
	String[][] levels = {
			{},
			// level 1
			{ "0000001000000000100000000010000000000000",
					"0000000000100000000000000000001000000000",
					"0000000000000010000000100000000000100000" },
			// level 2
			{ "0000001000002000001000000200000010000000",
					"0000000002000001000000200000001000020000",
					"0000000000001000000001000000100000000100" },
			// level 3
			{ "0000003000200030000201000300020001000000",
					"0000000100001000300000020001000300020000",
					"0000002000100000100300000000001000003000" },
			// level 4
			{ "0000004000300200040010002003000400200000",
					"0000001004001030000300400010020000300100",
					"0000000200100004002000030000400300010000" } };

	public byte[][][] data = new byte[5][4][FRAMES];

	public data_class() {
		for (int lv = 1; lv <= 4; lv++)
			for (int tr = 1; tr <= 3; tr++)
				for (int i = 0; i < levels[lv][tr - 1].length(); i++)
					data[lv][tr][i * STEP] = (byte) (levels[lv][tr - 1].charAt(i) - '0');
	}

}
