/**
 * Actor whose initTables fills the stat table from the inherited state array; its other methods do
 * nothing or return fixed results.
 */
public final class ScriptedStage extends Actor {
	public final void initTables() {
		// Only slots 22 to 43 are set here; the others stay 0.
		this.stats = new short[45];
		// Copies the template fields into the stat table; per-minute values are scaled by the frame time.
		stats[22] = (short) (state[15]);
		stats[23] = (short) (state[16]);
		stats[24] = (short) (state[17]);
		stats[25] = (short) (state[18]);
		// Zeroed slots shift the mapping: stats 22-25 read state 15-18, 27-34 read 19-26, and
		// 36-43 read 27-34.
		stats[26] = 0;
		stats[27] = (short) (state[19]);
		// With state 2 and frameTime 100, this gives 2 * 60000 / 100 = 1200.
		stats[28] = (short) (state[20] * 60000 / GameScreen.frameTime);
		stats[29] = (short) (state[21]);
		stats[30] = (short) (state[22]);
		stats[31] = (short) (state[23]);
		stats[32] = (short) (state[24]);
		stats[33] = (short) (state[25]);
		stats[34] = (short) (state[26]);
		stats[35] = 0;
		stats[36] = (short) (state[27]);
		stats[37] = (short) (state[28] * 60000 / GameScreen.frameTime);
		stats[38] = (short) (state[29]);
		stats[39] = (short) (state[30]);
		stats[40] = (short) (state[31]);
		stats[41] = (short) (state[32]);
		stats[42] = (short) (state[33]);
		stats[43] = (short) (state[34]);
		clearFlag(16);
	}

	public final void applyLevel(int level, boolean elite) {
	}

	public final void clearTimers() {
	}
	public final byte[][] getFrameData() {
		// Callers get null, never a frame table.
		return null;
	}
	public final byte getStatus() {
		return 0;
	}
}
