import javax.microedition.lcdui.Graphics;

/**
 * Base of everything that stands on a map or in a battle: Hero, Enemy, BattleScene and StatSetup.
 * attrs is the actor's template, copied by GameScreen.spawnActor: [0] class (0 Hero, 1 Enemy,
 * 2 BattleScene, 3 StatSetup), [1] id, [2] state bits, [3] action, [4] frame, [5] tick, [6] sprite
 * id, [7] animation id, [8]/[9] x/y, [10] delay, [11] event id (-1 none), [12] status bits, [13]
 * animation done, [14] kind, [15] direction; from 16 on each subclass reads its own entries.
 */
public abstract class Actor{

	public short[] attrs;

	public short[] stats;

	public byte motionType;

	public byte motionSubtype;

	public boolean highlighted;

	public boolean ready;

	public boolean teleported;

	protected byte actionResult;

	private String popupText;

	private int popupTimer;

	//directions 0 left, 1 right, 2 up, 3 down
	public static final int[] stepX={-1,1,0,0};

	public static final int[] stepY={0,0,-1,1};

	public abstract void initStats();

	public abstract byte[][] getTable();

	public abstract void applyLevel(int level,boolean initial);

	public final boolean hasState(int bit){

		return (attrs[2]&bit)!=0;

	}

	public final void addState(int bit){

		attrs[2]|=bit;

	}

	public final void removeState(int bit){

		attrs[2]&=~bit;

	}

	public void setAction(short action){

		attrs[3]=action;
		applyAnim();

	}

	// Enemies take their animation from their table: the action's row, column motionType while attacking.
	public void applyAnim(){

		byte[][] table=getTable();

		if(table!=null)setAnimation(table[attrs[3]][attrs[3]==9?motionType:0]);

	}

	public final void setAnimation(int id){

		attrs[7]=(short)id;
		attrs[4]=0;
		attrs[5]=0;
		attrs[13]=0;

	}

	private short[] animation(){

		return GameScreen.stages[attrs[6]].getAnim(attrs[7]);

	}

	// The frame advances every anim[0] ticks; past the last frame the animation is done and loops
	// when anim[1] is 1, or holds its last frame.
	public final void updateAnimation(){

		if(popupTimer>0)popupTimer--;

		short[] anim=animation();

		if(anim==null)return;

		if(++attrs[5]>=anim[0]){

			attrs[5]=0;

			if(++attrs[4]>=anim.length-2){

				attrs[4]=(short)(anim[1]==1?0:anim.length-3);
				attrs[13]=1;

			}

		}

	}

	public final boolean isAnimationDone(){

		return attrs[13]!=0;

	}

	private int marker(){

		short[] anim=animation();

		return anim==null?0:anim[2+attrs[4]];

	}

	// A marked frame counts once, on its first tick.
	public final boolean isHitFrame(){

		return attrs[5]==0&&(marker()&3)!=0;

	}

	public final boolean checkHit(int kind){

		return (marker()&3)==kind;

	}

	public boolean isAttacking(){

		return attrs[3]==9;

	}

	public void paintSelf(Graphics g,int x,int y){

		Stage stage=GameScreen.stages[attrs[6]];

		stage.draw(g,x,y,attrs[15]);

		if(highlighted)BattleScene.paintShake(g,x,y-stage.height-6,false);

		if(popupTimer>0){

			TextUtil.drawText(g,popupText,x,y-stage.height-(10-popupTimer)*2,33,16776960,0);

		}

	}

	public final void setPosition(int x,int y){

		attrs[8]=(short)x;
		attrs[9]=(short)y;

	}

	public final void setDirection(int dir){

		attrs[15]=(short)dir;
		applyAnim();

	}

	// One walking step of 8 pixels; tiles and the people standing on the map block it.
	public final boolean move(int dir,int dx,int dy){

		int x=attrs[8]+stepX[dir]*8+dx;
		int y=attrs[9]+stepY[dir]*8+dy;

		if(GameScreen.map.isBlocked(x,y))return false;

		for(int i=0;i<GameScreen.actorCount;i++){

			Actor a=GameScreen.actors[i];

			if(a!=this&&a.attrs[0]==0&&a.hasState(8)&&a.hasState(16)&&!a.hasState(24576)&&Math.abs(a.attrs[8]-x)<16&&Math.abs(a.attrs[9]-y)<16)return false;

		}

		setPosition(x,y);

		return true;

	}

	public final boolean moveStep(){

		return move(attrs[15],0,0);

	}

	public final void preUpdate(){

		if(attrs[10]>0)attrs[10]--;

	}

	public final void setDelay(short frames){

		attrs[10]=frames;

	}

	public final boolean canAct(){

		return isAnimationDone()&&attrs[10]==0;

	}

	public final boolean isBusy(boolean popups){

		return attrs[10]>0||popups&&popupTimer>0;

	}

	public final void setHidden(boolean hidden){

		if(hidden)removeState(16);
		else addState(16);

	}

	// Battle actions run here each frame; the hooks below finish them and Hero overrides them.
	public byte decideAction(){

		switch(attrs[3]){

			case 0:applyPending();break;

			case 1:resumeAction();break;

			case 6:{
				if(teleported){
					teleported=false;
					ready=true;
				}
				holdStance();
			}break;

			case 8:if(canAct())reachTarget();break;

			case 9:returnFromAttack();break;

			case 10:recoverFromHit();break;

			case 12:fallDown();break;

		}

		return actionResult;

	}

	public void applyPending(){
	}

	public void resumeAction(){
	}

	public void holdStance(){
	}

	public void reachTarget(){
	}

	public void returnFromAttack(){
	}

	public void recoverFromHit(){

		if(canAct())setAction((short)5);

	}

	public void fallDown(){

		if(canAct()){

			removeState(8);
			removeState(512);
			addState(256);
			setHidden(true);

		}

	}

	public final boolean isBadlyHurt(){

		return stats[1]*4<stats[2];

	}

	public final void refreshStats(){

		if(stats[1]>stats[2])stats[1]=stats[2];
		if(stats[3]>stats[4])stats[3]=stats[4];

	}

	// Damage is power less half the defence, at least 1, halved while defending.
	public final int computeDamage(int power,int defence){

		int damage=power-defence/2;

		if(damage<1)damage=1;

		if(attrs[3]==11)damage=(damage+1)/2;

		changeHp(-damage);

		return damage;

	}

	public final void changeHp(int amount){

		stats[1]=(short)Math.max(0,Math.min(stats[2],stats[1]+amount));

	}

	public final void changeMp(int amount){

		stats[3]=(short)Math.max(0,Math.min(stats[4],stats[3]+amount));

	}

	public final boolean isDead(){

		return stats[1]<=0;

	}

	public final void revive(){

		removeState(256);
		removeState(512);
		addState(8);
		setHidden(false);

		if(stats[1]<=0)stats[1]=1;

	}

	public final boolean addStatus(short status){

		if((attrs[12]&(1<<status))!=0)return false;

		attrs[12]|=1<<status;

		return true;

	}

	public final boolean removeStatus(short status){

		if((attrs[12]&(1<<status))==0)return false;

		attrs[12]&=~(1<<status);

		return true;

	}

	// Effect bit 1 fills HP, bit 2 fills MP.
	public final void applyEffect(int effect,short[] params){

		if((effect&1)!=0)stats[1]=stats[2];
		if((effect&2)!=0)stats[3]=stats[4];

	}

	// HP and MP change by params[1] and params[3], added or taken away.
	public final void applyParams(short[] params,boolean add,boolean popup,boolean own){

		int hp=add?params[1]:-params[1];
		int mp=add?params[3]:-params[3];

		if(hp!=0)changeHp(hp);
		if(mp!=0)changeMp(mp);

		if(popup&&(hp!=0||mp!=0))showPopup(hp!=0?hp:mp,null);

	}

	public final void showPopup(int value,String text){

		popupText=text!=null?text:(value>0?"+":"")+value;
		popupTimer=10;

	}

	public final String getName(){

		return GameScreen.getCharacterName(stats[21]);

	}

	public final int getGold(){

		return stats[12];

	}

}
