/*
 * Translates a manoeuvre described as an int array into a numeric code, a drawable resource id for
 * its icon, or a string resource id for its text. Each method switches on element 0 as the kind,
 * then on element 1 and, for some kinds, on element 2 or 3. The array must be long enough for
 * every element a branch reads, or an ArrayIndexOutOfBoundsException is thrown. The methods keep
 * no state and never call one another, so call order does not matter, and -1 marks a combination
 * they do not map.
 */
package com.altevo.navigator;

import com.altevo.navigator_pro_truck.R;

public class Manoeuvres
{
	/**
	 * Returns 0 for kind 0 and for kind 1 with sub-code 3; other kinds map element 1 through fixed
	 * tables, e.g. {3, 1} gives 4, and anything outside the tables gives -1.
	 */
	public static int toManoeuvreCode(int[] manoeuveresParam) {
		int directionCode = manoeuveresParam[0];
		int turnDirectionCode;
		int errorCode = -1;

		switch (directionCode) {
			case 0:
				return 0;

			case 1:
				turnDirectionCode = manoeuveresParam[1];
				// Sub-codes 0, 1, 2 and 4 go on to element 2, which must be 0, 1 or 2; e.g. {1, 4,
				// 1} gives 41, while {1, 4, 3} reaches the -1 below.
				if (turnDirectionCode == 3) {
					return 0;
				} else if (!(turnDirectionCode == 0 || turnDirectionCode == 1 ||
						turnDirectionCode == 2 || turnDirectionCode == 4)) {
					return errorCode;
				} else {
					int numberCode = manoeuveresParam[2];
					if (numberCode == 0) {
						return 39;
					}

					if (numberCode == 1) {
						return 41;
					}

					if (numberCode == 2) {
						return 42;
					}
				}
				return errorCode;

			case 2:
				// Element 1 from 1 to 8 selects the code; 0, negatives or values above 8 give -1.
				switch (manoeuveresParam[1]) {
					case 1:
						return 10;
					case 2:
						return 8;
					case 3:
						return 6;
					case 4:
						return 36;
					case 5:
						return 5;
					case 6:
						return 7;
					case 7:
						return 9;
					case 8:
						return 11;
				}
				return errorCode;

			case 3:
				turnDirectionCode = manoeuveresParam[1];
				if (turnDirectionCode == 0) {
					return 3;
				} else {
					if (turnDirectionCode == 1) {
						return 4;
					}
				}
				return errorCode;

			case 4:
				turnDirectionCode = manoeuveresParam[1];
				if (turnDirectionCode == 0) {
					return 21;
				} else {
					if (turnDirectionCode == 1) {
						return 22;
					}
				}
				return errorCode;

			case 5:
				turnDirectionCode = manoeuveresParam[1];
				if (turnDirectionCode == 0) {
					return 34;
				}

				if (turnDirectionCode == 1) {
					return 32;
				}
				return errorCode;
		}

		// Reached for any kind outside 0 to 5, negatives included.
		return errorCode;
	}

	/**
	 * Same element layout as toManoeuvreCode but returns drawable ids; kind 0 has no case here and
	 * returns -1, and in kind 1 sub-code 4 reads no element 2.
	 */
	public static int getManoeuvreIcon(int[] manoeuveresParam)
	{
		int directionCode = manoeuveresParam[0];
		int turnDirectionCode;
		int errorCode = -1;

		switch (directionCode) {
			case 1:
				turnDirectionCode = manoeuveresParam[1];
				// Sub-code 2 picks the home icons and sub-code 3 the waypoint icons, each by
				// element 2 (0 plain, 1 left, 2 right); sub-code 4 gives the borders icon and any
				// other sub-code gives -1.
				if (turnDirectionCode != 2) {
					if (turnDirectionCode == 3) {
						turnDirectionCode = manoeuveresParam[2];
						if (turnDirectionCode == 0) {
							return R.drawable.ic_lv_manoeuvre_waypoint;
						}

						if (turnDirectionCode == 1) {
							return R.drawable.ic_lv_manoeuvre_waypoint_left;
						}

						if (turnDirectionCode == 2) {
							return R.drawable.ic_lv_manoeuvre_waypoint_right;
						}
						return errorCode;
					}

					if (turnDirectionCode == 4) {
						return R.drawable.ic_manoeuvre_scrn_borders;
					}
					return errorCode;
				} else {
					turnDirectionCode = manoeuveresParam[2];
					if (turnDirectionCode == 0) {
						return R.drawable.ic_lv_manoeuvre_home;
					}

					if (turnDirectionCode == 1) {
						return R.drawable.ic_lv_manoeuvre_home_left;
					}

					if (turnDirectionCode == 2) {
						return R.drawable.ic_lv_manoeuvre_home_right;
					}
				}
				return errorCode;

			case 2:
				switch (manoeuveresParam[1]) {
					case 1:
						return R.drawable.ic_lv_manoeuvre_sharp_right;
					case 2:
						return R.drawable.ic_lv_manoeuvre_right;
					case 3:
						return R.drawable.ic_lv_manoeuvre_bear_right;

					case 5:
						return R.drawable.ic_lv_manoeuvre_bear_left;
					case 6:
						return R.drawable.ic_lv_manoeuvre_left;
					case 4:
						return R.drawable.ic_lv_manoeuvre_ahead;

					case 7:
						return R.drawable.ic_lv_manoeuvre_sharp_left;
					case 8:
						return R.drawable.ic_lv_manoeuvre_u_turn;
				}
				return errorCode;

			case 3:
				turnDirectionCode = manoeuveresParam[1];
				if (turnDirectionCode == 0) {
					return R.drawable.ic_lv_manoeuvre_bear_left;
				} else {
					if (turnDirectionCode == 1) {
						return R.drawable.ic_lv_manoeuvre_bear_right;
					}
				}
				return errorCode;

			case 4:
				turnDirectionCode = manoeuveresParam[1];
				if (turnDirectionCode == 0) {
					return R.drawable.ic_lv_manoeuvre_exit_left;
				} else {
					if (turnDirectionCode == 1) {
						return R.drawable.ic_lv_manoeuvre_exit_right;
					}
				}
				return errorCode;

			case 5:
				turnDirectionCode = manoeuveresParam[1];
				if (turnDirectionCode == 0) {
					// Element 2 is split into steps of 51 to pick one of eight icons: 0 to 50
					// gives 1, 51 to 101 gives 2, up to 357 to 407 giving 8; 408 and above give
					// -1, and since integer division truncates towards zero, -50 to -1 also give 1
					// while -51 and below give -1.
					switch (manoeuveresParam[2] / 51 + 1)
					{
						case 1:
							return R.drawable.ic_lv_manoeuvre_round1r;
						case 2:
							return R.drawable.ic_lv_manoeuvre_round2r;
						case 3:
							return R.drawable.ic_lv_manoeuvre_round3r;
						case 4:
							return R.drawable.ic_lv_manoeuvre_round4r;
						case 5:
							return R.drawable.ic_lv_manoeuvre_round5r;
						case 6:
							return R.drawable.ic_lv_manoeuvre_round6r;
						case 7:
							return R.drawable.ic_lv_manoeuvre_round7r;
						case 8:
							return R.drawable.ic_lv_manoeuvre_round8r;
						default:
							return errorCode;
					}
				} else if (turnDirectionCode == 1) {
					// Same steps as the branch above with the other set of eight icons; element 1
					// values other than 0 and 1 leave the switch and return -1 below.
					switch (manoeuveresParam[2] / 51 + 1)
					{
						case 1:
							return R.drawable.ic_lv_manoeuvre_round1l;
						case 2:
							return R.drawable.ic_lv_manoeuvre_round2l;
						case 3:
							return R.drawable.ic_lv_manoeuvre_round3l;
						case 4:
							return R.drawable.ic_lv_manoeuvre_round4l;
						case 5:
							return R.drawable.ic_lv_manoeuvre_round5l;
						case 6:
							return R.drawable.ic_lv_manoeuvre_round6l;
						case 7:
							return R.drawable.ic_lv_manoeuvre_round7l;
						case 8:
							return R.drawable.ic_lv_manoeuvre_round8l;
						default:
							return errorCode;
					}
				}
		}

		return errorCode;
	}

	/**
	 * Returns string ids with the same layout as getManoeuvreIcon, except that kind 0 is an
	 * explicit -1 and kind 5 reads element 3 instead of elements 1 and 2.
	 */
	public static int getManoeuvreText(int[] manoeuveresParam)
	{
		int directionCode = manoeuveresParam[0];
		int turnDirectionCode;
		int errorCode = -1;

		switch (directionCode)
		{
			case 0:
				return errorCode;

			case 1:
				turnDirectionCode = manoeuveresParam[1];
				if (turnDirectionCode != 2) {
					if (turnDirectionCode == 3) {
						turnDirectionCode = manoeuveresParam[2];
						if (turnDirectionCode == 0) {
							return R.string.manoeuvre_waypoint;
						}

						if (turnDirectionCode == 1) {
							return R.string.manoeuvre_waypoint_left;
						}

						if (turnDirectionCode == 2) {
							return R.string.manoeuvre_waypoint_right;
						}
						return errorCode;
					}

					if (turnDirectionCode == 4) {
						return R.string.manoeuvre_borders;
					}
					return errorCode;
				} else {
					turnDirectionCode = manoeuveresParam[2];
					if (turnDirectionCode == 0) {
						return R.string.manoeuvre_home;
					}

					if (turnDirectionCode == 1) {
						return R.string.manoeuvre_home_left;
					}

					if (turnDirectionCode == 2) {
						return R.string.manoeuvre_home_right;
					}
				}
				return errorCode;

			case 2:
				switch (manoeuveresParam[1])
				{
					case 1:
						return R.string.manoeuvre_sharp_right;
					case 2:
						return R.string.manoeuvre_right;
					case 3:
						return R.string.manoeuvre_bear_right;

					case 5:
						return R.string.manoeuvre_bear_left;
					case 4:
						return R.string.manoeuvre_ahead;

					case 6:
						return R.string.manoeuvre_left;
					case 7:
						return R.string.manoeuvre_sharp_left;
					case 8:
						return R.string.manoeuvre_u_turn;
				}
				return errorCode;

			case 3:
				turnDirectionCode = manoeuveresParam[1];
				if (turnDirectionCode == 0) {
					return R.string.manoeuvre_bear_left;
				} else {
					if (turnDirectionCode == 1) {
						return R.string.manoeuvre_bear_right;
					}
				}
				return errorCode;

			case 4:
				turnDirectionCode = manoeuveresParam[1];
				if (turnDirectionCode == 0) {
					return R.string.manoeuvre_exit_left;
				} else {
					if (turnDirectionCode == 1) {
						return R.string.manoeuvre_exit_right;
					}
				}
				return errorCode;

			case 5:
				// Element 3 from 1 to 7 picks the matching string; any other value, including 0,
				// negatives and 8 or more, falls to the round8 string, so kind 5 never returns -1.
				turnDirectionCode = manoeuveresParam[3];
				switch (turnDirectionCode)
				{
					case 1:
						return R.string.manoeuvre_round1;
					case 2:
						return R.string.manoeuvre_round2;
					case 3:
						return R.string.manoeuvre_round3;
					case 4:
						return R.string.manoeuvre_round4;
					case 5:
						return R.string.manoeuvre_round5;
					case 6:
						return R.string.manoeuvre_round6;
					case 7:
						return R.string.manoeuvre_round7;
				}
				return R.string.manoeuvre_round8;
		}

		return errorCode;
	}
}
