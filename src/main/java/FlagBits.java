/**
 * Keeps one static bitmask, flags, shared by every caller: reset clears it, hasFlag and
 * isFlagSetOrZero test bits against it, and flagForCode turns a code into the single bit it stands
 * for.
 */
public final class FlagBits {

	public static int flags;

	public final static void reset() {
		flags = 0;
	}

    public final static boolean hasFlag(int flag) {
        // Any overlapping bit counts, so a mask such as 3 is true when either bit 1 or bit 2 is
        // set.
        return (flags & flag) != 0;
    }

	public final static boolean isFlagSetOrZero(int flag) {
		// Differs from hasFlag only when flag and flags are both 0, where it returns true instead
		// of false.
		if (flag == 0 && flags == 0) {
			return true;
		}
		return (flags & flag) != 0;
	}

	// Maps a key code to its flag bit; unknown codes map to 0.
	public final static int flagForCode(int code) {
		switch (code) {		
			case -1: return 524288;
			// Paired codes share one bit, so 1 and 50 both give 1.
			case 1: case 50: return 1;
            case 2: case 56: return 2;
            case 3: case 52: return 4;
            case 4: case 54: return 8;
            case 5: case 53: return 262144;
			case 6: return 65536;
			case 7: return 131072;
            case 35: return 32768;
            case 55: return 2048;
			case 57: return 8192;
            case 42: return 16384;
            case 48: return 16;
			case 49: return 32;
            case 51: return 128;
		default: return 0;
		}
	}

};
