/**
 * Sets up an Actor whose initStats copies attrs 15 to 34 into a 45-entry stats array and clears
 * state 16; attrs[20] and attrs[28] are scaled by 60000/GameScreen.frameTime, so 2 with frameTime
 * 100 becomes 1200. The other overrides do nothing.
 */
public final class StatSetup extends Actor{

	public final void initStats(){
	
		stats=new short[45];
		
		stats[22]=attrs[15];
		stats[23]=attrs[16];
		stats[24]=attrs[17];
		stats[25]=attrs[18];
		stats[26]=0;
		stats[27]=attrs[19];
		stats[28]=(short)(attrs[20]*60000/GameScreen.frameTime);
		stats[29]=attrs[21];
		stats[30]=attrs[22];
		stats[31]=attrs[23];
		stats[32]=attrs[24];
		stats[33]=attrs[25];
		stats[34]=attrs[26];
		
		stats[35]=0;
		stats[36]=attrs[27];
		stats[37]=(short)(attrs[28]*60000/GameScreen.frameTime);
		stats[38]=attrs[29];
		stats[39]=attrs[30];
		stats[40]=attrs[31];
		stats[41]=attrs[32];
		stats[42]=attrs[33];
		stats[43]=attrs[34];
			
		removeState(16);
		
	}
	
	public final byte decideAction(){
		
		return 0;
		
	}
	
	public final byte[][] getTable(){
		
		return null;
		
	}
	
	public final void applyLevel(int level,boolean initial){
		
		
		
	}
	
	public final void applyAnim(){

		
		
	}
	
}
