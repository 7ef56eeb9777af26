/**
 * A monster, on a map or made by a battle. Its numbers come from GameData.enemyStats[attrs[14]]
 * and its level ([16] of the template, or the battle's).
 */
public final class Enemy extends Actor{

	//animation per action; attacks take column motionType (0 attack, 1 skill)
	private static final byte[][] table={
		{0},{0},{0},{0},{0},{0},{0},{0},{0},{1,3},{2},{0},{4},{0}
	};

	public final void initStats(){

		stats=new short[28];

		stats[21]=GameData.enemyStats[attrs[14]][12];

		applyLevel(attrs[16],true);

		setAction(attrs[3]);

	}

	public final byte[][] getTable(){

		return table;

	}

	public final void applyLevel(int level,boolean initial){

		short[] row=GameData.enemyStats[attrs[14]];

		stats[16]=(short)level;
		stats[0]=row[4];
		stats[2]=(short)(row[0]*level);
		stats[4]=(short)(row[1]*level);
		stats[5]=(short)(row[2]*level);
		stats[6]=(short)(row[3]*level);
		stats[7]=(short)(row[14]*level);
		stats[8]=(short)(row[15]*level);
		stats[9]=row[11];
		stats[10]=row[10];
		stats[11]=(short)(row[5]*level);
		stats[12]=(short)(row[6]*level);

		if(initial){
			stats[1]=stats[2];
			stats[3]=stats[4];
		}

	}

	/**
	 * {0 attack | 1 skill | 3 defend, skill id, target mode, 0, 0, motion}: a skill when it has
	 * one and the MP (three tries in ten), defence one try in ten, else an attack on one hero.
	 */
	public final int[] chooseAction(){

		if(hasState(512))return null;

		int roll=Utils.random(10);
		short skill=GameData.enemyStats[attrs[14]][13];

		if(skill!=-1&&roll<3&&stats[3]>=GameData.skillCosts[skill][9]){

			return new int[]{1,skill,GameData.skillCosts[skill][3],0,0,0};

		}

		if(roll==9)return new int[]{3,-1,0,0,0,0};

		return new int[]{0,-1,2,0,0,0};

	}

}
