/*
 * Models a party member as an Actor and holds the inventory shared by all heroes in static tables.
 * initStats builds the stats array from per-job tables, then hands out starting equipment, stored
 * items and skill slots; equipping adds an item's stat array to stats and unequipping subtracts
 * it. Each frame decideAction picks a pending action from keys or, for a follower, copies its
 * master's oldest recorded step, and applyPending or resumeAction turns that into an action. Level
 * growth comes from cubic curves, and findRecipe looks up a result by a pair of ids.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Hero extends Actor{

	/**
	 * Rows are indexed by the action in attrs[3] and columns by (subkind<<2)+direction from
	 * attrs[15], as applyAnim computes; row 9 holds seven groups of four for motionType 0 to 6.
	 */
	public final static short[][] animTable={

		{0,0,1,2},
			
		{3,3,4,5},
			
		{0,0,1,2},
			
		{0,0,1,2},
			
		{3,3,4,5},
			
		{0,0,0,0},
			
		{0,0,0,0,0,0,0,0},
			
		{0,0,0,0},
			
		{0,0,0,0},
			
		{1,1,1,1,5,5,5,5,6,6,6,6,7,7,7,7,8,8,8,8,9,9,9,9,10,10,10,10},
			
		{2,2,2,2},
			
		{0,0,0,0},
		
		{4,4,4,4},
			
		{4,4,4,4}
		
	};
	
	/**
	 * Item id per slot 0 to 4, with -1 for an empty slot; initStats sets all five to -1 before
	 * equipping.
	 */
	public int[] equipped=new int[5];
	
	public static byte maxSlots=5;
	
	private short nextAction;
		
	public Hero master;
	
	/**
	 * Indexed like slots; canUseSkill refuses any slot whose entry is not zero.
	 */
	public int[] cooldowns=new int[10];
	
	//移動履歴（Ｘ、Ｙ、向き）
	public short[] history=new short[18];
	
	//移動履歴の有効個数
	public int historyLen=0;
	
	/**
	 * Position saved when action 9 starts; returnFromAttack puts the hero back here.
	 */
	public int savedX;
	
	public int savedY;
	
	/**
	 * Destination that reachTarget jumps to; setAction derives waitTime from targetX.
	 */
	public int targetX;
	
	public int targetY;
	
	public int waitTime;
	
	/**
	 * Next id handed out by addItem; it grows by one per added equipment, so each piece gets its
	 * own key.
	 */
	public static short nextId;
	
	/**
	 * Both tables are static, keyed by the item id as a String, and shared by every Hero.
	 */
	public static Hashtable equipment=new Hashtable();
	
	public static Hashtable storedItems=new Hashtable();
	
	public Item[] slots;

	public static Vector loggedTasks=new Vector();

	private short savedAction;
	
	private short savedDir;
	
	private short stateX;
	
	private short stateY;
	
	private short savedHp;
	
	/**
	 * Names indexed like useCounts and useFlags; some names appear twice, so markByName can count
	 * two indexes in one call.
	 */
	public static final String[] itemNames={
		
		"妖兽皮",
		"灵木枝",
		"葬花魄",
		"葬花魄",
		"灵木枝",
		"妖兽皮",
		
		"炼妖魄",
		"炼妖魄",
		
	};
	
	public static final int[] zeroInts={0,0,0,0,0,0,0,0};
	
	/**
	 * Each row is {first ids, second ids, part, part, result}; findRecipe matches the first two
	 * and returns the last three.
	 */
	public static final int[][][] recipes={
		
		{{0},{0,5},{-1},{-1},{3}},
		{{0},{1,2,3,4},{-1},{-1},{0}},
		{{0},{6,7},{-1},{-1},{5}},
		{{1},{1,4},{-1},{-1},{5}},
		{{1},{2,3},{-1},{-1},{1}},
		{{1},{6,7},{-1},{-1},{4}},
		{{2},{2,3},{-1},{-1},{11}},
		{{2},{4,5},{-1},{-1},{10}},
		{{2},{6,7},{-1},{-1},{8}},
		{{3},{4,5},{-1},{-1},{10}},
		{{3},{3},{-1},{-1},{11}},
		{{3},{6,7},{-1},{-1},{8}},
		{{4},{4},{-1},{-1},{2}},
		{{4},{5},{-1},{-1},{0}},
		{{4},{6,7},{-1},{-1},{4}},
		{{5},{5},{-1},{-1},{3}},
		{{5},{6,7},{-1},{-1},{5}},
		{{6},{6,7},{-1},{-1},{9}},
		{{7},{7},{-1},{-1},{9}},
		
	};
	
	public static short[] useCounts=new short[itemNames.length];
	
	public static byte[] useFlags=new byte[itemNames.length];

	/**
	 * Ids are kept as Strings, and an id already logged is not added again.
	 */
	public static final void logTask(int id){

		if(!loggedTasks.contains(String.valueOf(id)))loggedTasks.addElement(String.valueOf(id));
		
	}
	
	public static final Item findItem(String id){
		
		// Equipment is searched first, then stored ones. The result is null when neither has
		// the id.
		Item item=(Item)equipment.get(id);
		
		if(item==null){

			item=(Item)storedItems.get(id);
			
		}
		return item;

	}
	
	/**
	 * Equipment counts once per entry, while stored items count by their data[2] amounts as
	 * storedTotal sums them.
	 */
	public static final int itemCount(){
		
		return equipmentCount()+storedTotal();

	}
	
	/**
	 * The limit rejects only when itemCount is above 500. Unlike storeItem nothing merges here:
	 * every call stores the item under a fresh key from nextId.
	 */
	public static final boolean addItem(Item item){
		
		if(itemCount()>500)return false;		//個数制限
		
		item.addCount(1);
		equipment.put(String.valueOf(item.assignId(nextId)),item);
		
		nextId++;
		return true;
		
	}

	public final boolean equipById(int id){
		
		Item item=(Item)equipment.get(String.valueOf(id));

		// The id must be in equipment. stats[16] is the level written by applyLevel.
		if(stats[16]<item.getParam(2))return false;		//レベル制限
		
		int slotId=-1;
		
		switch(item.getSlot()){
		
			case 0:slotId=0;break;
			case 1:slotId=1;break;
			case 2:slotId=2;break;
			case 3:slotId=3;break;
			case 4:slotId=4;break;
			
		}
		
		// An occupied slot is emptied first so its bonuses are subtracted before the new item's
		// are added.
		if(equipped[slotId]!=-1)unequipById(equipped[slotId]);
		
		equipped[slotId]=id;
		
		short[] p=item.getStats();
		
		// Each nonzero entry adds to stats at the same index; unequipById subtracts the same
		// array, so equip then unequip leaves stats as before.
		for(int i=0;i<p.length;i++){
			
			if(p[i]!=0)stats[i]+=p[i];
			
		}
		refreshStats();
		return true;
		
	}

	public final boolean equip(Item item){
		
		return equipById(item.getId());
		
	}

	public final boolean unequipById(int id){

		Item item=(Item)equipment.get(String.valueOf(id));
		
		int slotId=-1;
		
		switch(item.getSlot()){
		
			case 0:slotId=0;break;
			case 1:slotId=1;break;
			case 2:slotId=2;break;
			case 3:slotId=3;break;
			case 4:slotId=4;break;
			
		}
		
		equipped[slotId]=-1;
		
		short[] p=item.getStats();
		
		for(int i=0;i<p.length;i++){
			
			if(p[i]!=0)stats[i]-=p[i];
			
		}
		refreshStats();
		return true;
		
	}

	public final boolean unequip(Item item){
		
		return unequipById(item.getId());
		
	}
	
	public static final int equipmentCount(){
		
		return equipment.size();
		
	}

	public static final boolean storeItem(Item item){
		if(itemCount()>500)return false;		//個数制限
		
		Enumeration e=storedItems.keys();
		
		while(e.hasMoreElements()){
			
			String s=(String)e.nextElement();
			Item item2=(Item)storedItems.get(s);
			
			// A stored item that Item.isSame matches absorbs the new one by raising its data[2]
			// count; otherwise the item itself is counted and stored under its own id.
			if(Item.isSame(item2,item)){
				item2.data[2]++;
				return true;
			}
			
		}
		item.data[2]++;
		storedItems.put(String.valueOf(item.getId()),item);
		return true;
		
	}

	public static final boolean useItem(Actor actor,int id,int count,boolean flag){

		Item item=(Item)storedItems.get(String.valueOf(id));
		
		// With too few in stock nothing changes and false is returned.
		if(item.getCount()>=count){
			
			short[] s=item.getStats();
			
			actor.applyEffect(item.getParam(6),s);
			
			short[] effects=item.getEffects();
			
			// Effects come in pairs: a status id, then 1 to add it or any other value to remove
			// it; a popup shows only when the add or remove succeeds.
			for(int i=0;i<effects.length;i+=2){
				
				if(effects[i+1]==1){
					if(actor.addStatus(effects[i])){
						if(Settings.isEnabled(30))actor.showPopup(0,""+GameData.statusNames[effects[i]]);
					}
				}else{
					if(actor.removeStatus(effects[i])){
						actor.showPopup(0,"减"+GameData.statusNames[effects[i]]);
					}
				}
				
			}
			
			// Param 2 values 5 and 6 revive the actor first; otherwise the second applyParams flag
			// is true only for values 0, 1 and 4.
			if(item.getParam(2)==5||item.getParam(2)==6){
				actor.revive();
				actor.applyParams(s,true,false,flag);
				actor.showPopup(0,"复活");
			}
			else{
				actor.applyParams(s,item.getParam(2)==0||item.getParam(2)==1||item.getParam(2)==4,true,flag);
			}
			consumeItem(item,count);
			return true;
			
		}

		return false;
		
	}
	
	public static final void consumeItem(Item item,int count){
		
		item.addCount(-count);
		
		// At zero or below, kind 0 leaves equipment and kind 1 leaves storedItems; other kinds
		// stay in place.
		if(item.getCount()<=0){
			
			if(item.getKind()==0)equipment.remove(String.valueOf(item.getId()));
			else if(item.getKind()==1)storedItems.remove(String.valueOf(item.getId()));
			
		}
		
	}
	
	public final boolean useItemOn(Item item,int count){
		
		return useItem(this,item.getId(),count,true);
		
	}
	
	public static final boolean reduceStored(int id,int count){
		
		Item item=(Item)storedItems.get(String.valueOf(id));
		
		// For example data[2]=3 and count 3 give c=0, so the entry is removed rather than kept at
		// zero. The result is always true.
		int c=item.data[2]-count;
		
		if(c>0){
			
			item.data[2]=(short)c;
			
		}else{

			storedItems.remove(String.valueOf(id));
			
		}
		
		return true;
		
	}
	
	public static final boolean reduceStoredItem(Item item,int count){
		
		return reduceStored(item.getId(),count);
		
	}
	
	public static final short storedTotal(){
		
		short c=0;
		
		Enumeration e=storedItems.keys();
		
		while(e.hasMoreElements()){
			
			String s=(String)e.nextElement();
			Item item=(Item)storedItems.get(s);
			
			// Slot 4 items and negative counts add nothing to the total.
			if(item.getSlot()==4)continue;
			
			int level=item.data[2];
			
			if(level<0)continue;
			
			c+=level;
			
		}
		
		return c;
		
	}
	
	public final int raiseSkillLevel(int id){
		
		Item item=slots[id];
		
		// Returns -1 for an empty slot or one already at its maximum, else the new level.
		if(item==null)return -1;
		
		int max=item.getMaxCount();
		int count=item.getCount();
		
		// data[2] rises by one up to the maximum. Then data[1] takes entry data[2]-1 of the
		// data[4] skill power row, so data[2]=3 reads p[2].
		if(count<max){
			
			item.data[2]++;
			
			short[] p=GameData.skillPowers[item.data[4]];
			
			item.data[1]=p[item.data[2]-1];
			
			return item.getCount();
			
		}
		
		return -1;
		
	}
	
	public final boolean canUseSkill(int id){
		
		Item item=slots[id];
		
		if(item==null)return false;
		
		int count=item.getCount();
		int cooldown=cooldowns[id];
		if(count<=0)return false;
		if(cooldown!=0)return false;
		
		// A non-negative param 9 is a flat amount of stats[3]; a negative one is a percentage of
		// stats[4]. For example -20 with stats[4]=150 needs stats[3] of at least 30.
		if(item.getParam(9)>=0){
			
			if(stats[3]>=item.getParam(9)){
				return true;
			}
			
		}else{
			
			if(stats[3]>=(-item.getParam(9)*stats[4]/100)){
				return true;
			}
			
		}
		
		return false;
		
	}
	
	public final void initStats(){

		// jobKind selects the row in every per-job table. stats[22] indexes GameScreen.stages,
		// stats[23] is the amount checkLevelUp turns into levels, stats[24] the money, stats[25]
		// the starting level and stats[26] the level cap.
		short jobKind=attrs[14];
		
		stats=new short[28];
		
		stats[21]=attrs[16];
		stats[13]=6;
		setAnimation(200);
		
		stats[17]=GameData.jobSkills[jobKind].length>0?GameData.jobSkills[jobKind][0]:-1;
		
		stats[22]=attrs[17];
		stats[23]=0;
		stats[24]=GameData.jobSetup[jobKind][0];
		stats[25]=GameData.jobSetup[jobKind][1];
		stats[26]=GameData.jobSetup[jobKind][2];
		
		// Must run before the equipment below, because equipById checks each item's level
		// requirement against stats[16], which applyLevel sets.
		applyLevel(stats[25],true);
			
	//初期アイテム
		
		equipped[0]=-1;
		equipped[1]=-1;
		equipped[2]=-1;
		equipped[3]=-1;
		equipped[4]=-1;
		
		Item item0=Item.create(0,GameData.jobEquipment[jobKind][0]);
		Item item1=Item.create(0,GameData.jobEquipment[jobKind][1]);
		Item item2=Item.create(0,GameData.jobEquipment[jobKind][2]);
		Item item3=Item.create(0,GameData.jobEquipment[jobKind][3]);
		Item item4=Item.create(0,GameData.jobEquipment[jobKind][4]);
		
		// Each item is added before it is equipped, since addItem assigns the id that equipById
		// looks up in equipment.
		if(item0!=null){
			addItem(item0);
			equip(item0);
		}
		if(item1!=null){
			addItem(item1);
			equip(item1);
		}
		if(item2!=null){
			addItem(item2);
			equip(item2);
		}
		if(item3!=null){
			addItem(item3);
			equip(item3);
		}
		if(item4!=null){
			addItem(item4);
			equip(item4);
		}
		
		// jobItems rows are pairs of item id and count.
		for(int i=0;i<GameData.jobItems[jobKind].length;i+=2){
			
			Item item=Item.create(1,GameData.jobItems[jobKind][i]);
			
			int count=GameData.jobItems[jobKind][i+1];
			
			for(int j=0;j<count;j++){
				storeItem(item);
			}
			
		}
		
		slots=new Item[maxSlots];
		
		// Entries 3, 5, 7, 9 and 11 hold slot 0 to 4 skill ids, each followed by its starting
		// level. -1 leaves the slot empty.
		for(int i=3,j=0;i<=11;i+=2,j++){
			
			if(GameData.jobSetup[jobKind][i]==-1)continue;
			
			if(GameData.hasSkillPowers(GameData.jobSetup[jobKind][i])){
				
				int id=GameData.skillPowerRow(GameData.jobSetup[jobKind][i]);
				
				slots[j]=Item.create(2,GameData.jobSetup[jobKind][i]);
				slots[j].data[4]=id;
				// raiseSkillLevel runs once per starting level; each call raises the level by one
				// and reloads the skill's power.
				for(int k=0;k<GameData.jobSetup[jobKind][i+1];k++){
					raiseSkillLevel(j);
				}
				
			}
			
		}
		setAction((short)0);
		
	}
	
	public final String getTitle(){
		
		if(GameScreen.isInactive())return null;
		
		short jobKind=attrs[14];
		
		return GameData.jobTitles[jobKind][0];
		
	}
	
	public final void setAction(short action){
		
		// Action 9 records the start position for returnFromAttack and asks the stage whether the
		// move is possible; result 1 turns it into action 8.
		if(action==9){
			
			savedX=attrs[8];
			savedY=attrs[9];
			
			Stage stage=GameScreen.stages[stats[22]];
			
			int result=stage.checkMove(animTable[9][motionType<<2],0);
			
			if(result==1){
				
				action=8;
				
				// For example, targetX 100 and x 40 give |60/-15| = 4.
				waitTime=Math.abs((targetX-attrs[8])/(-15));
				
			}
			
		}
		
		super.setAction(action);
		
	}
	
	public final void applyAnim(){

		byte subkind=0;
		
		switch(attrs[3]){
		
			case 6:{
				// Action 6 uses the second group of four when badly hurt; actions 9 and 10 take
				// their group from motionType and motionSubtype. For example hurt and facing 2
				// gives index (1<<2)+2=6.
				if(isBadlyHurt())subkind=1;
			}break;
			
			case 9:{
				subkind=motionType;
			}break;
			
			case 10:{
				subkind=motionSubtype;
			}break;
			
		}
		
		super.setAnimation(animTable
				[attrs[3]][(subkind<<2)+attrs[15]]);
		
	}
	
	public final byte decideAction(){
		
		// State 1024, set by saveState, leaves nextAction at its last value.
		if(!hasState(1024)){
			
			if(hasState(8192)){
				
				readInput();
				
			}
			else if(hasState(16384)){
				
				// A follower stands on the oldest step in its master's history, so it trails the
				// master by the stored steps; with no history it takes the master's position and
				// direction.
				nextAction=100;
				
				if(master!=null){
					
					short oldX=this.attrs[8];
					short oldY=this.attrs[9];
					
					if(master.historyLen>0){
						
						this.attrs[8]=master.history[0];
						this.attrs[9]=master.history[1];
						
						setDirection(master.history[2]);
						
					}
					else{
						
						this.attrs[8]=master.attrs[8];
						this.attrs[9]=master.attrs[9];
						
						setDirection(master.attrs[15]);
						
					}
						
					// pushHistory reports whether the follower moved, which picks the walk row 1
					// or the still row 0 animation.
					if(pushHistory(oldX,oldY)){
						
						short anim=animTable[1][this.attrs[15]];
						if(this.attrs[7]!=anim)setAnimation(anim);
						
					}else{
						
						short anim=animTable[0][this.attrs[15]];
						if(this.attrs[7]!=anim)setAnimation(anim);
						
					}
					
				}
				
			}
			else{
				
				nextAction=100;
				
			}
			
		}
		
		preUpdate();
			
		// Action 13 moves with stepFreely instead of the base logic.
		switch(this.attrs[3]){
			
			case 13:stepFreely();break;
			
			default:super.decideAction();break;
			
		}
		
		return actionResult;
		
	}
	
	public final void applyPending(){
		
		// Codes 0 to 3 are directions, 10 requests action 9, and 100 means nothing pending.
		switch(nextAction){
			
			case 0:case 1:case 2:case 3:{
				if(attrs[15]!=nextAction)setDirection(nextAction);
				setAction((short)1);
			}break;
		
			case 10:{
				setAction((short)9);
			}
			break;
			
		}
		
	}
	
	public final void tickPending(){
		
		applyPending();
		
	}
	
	public final void resumeAction(){
		
		if(GameScreen.isInactive())return;
		
		switch(nextAction){
			
			case 0:case 1:case 2:case 3:{
				if(attrs[15]!=nextAction)setDirection(nextAction);
				
				walkAndRecord();
			}break;
			
			case 10:{
				setAction((short)9);
			}break;
			
			// Unlike applyPending, code 100 here resets the action to 0.
			case 100:{
				setAction((short)0);
			}break;
			
		}
		
	}
	
	private boolean pushHistory(int x,int y){
		
		// An unmoved hero records nothing and returns false.
		if(x==attrs[8]&&y==attrs[9])return false;
		
		// When all six triples are used the oldest is shifted out: at historyLen 18, entries 3 to
		// 17 move to 0 to 14 and historyLen drops to 15 before the new triple is appended.
		if(historyLen>=history.length){
			System.arraycopy(history,3,history,0,history.length-3);
			historyLen-=3;
		}
		
		history[historyLen++]=attrs[8];
		history[historyLen++]=attrs[9];
		history[historyLen++]=attrs[15];
		
		return true;
		
	}
	
	public final void walkAndRecord(){
		
		short x=attrs[8];
		short y=attrs[9];
		
		moveStep();
		
		pushHistory(x,y);
		
	}
	
	public final void stepFreely(){
		
		switch(nextAction){
			
			case 0:case 1:case 2:case 3:{
				if(attrs[15]!=nextAction)setDirection(nextAction);
				
				short x=attrs[8];
				short y=attrs[9];
				
				move(nextAction,0,0);
				
				pushHistory(x,y);
			}break;
			
		}
		
	}
	
	public final void holdStance(){
		
		if(canAct()){
			
			setAction((short)6);
			
		}
		
	}
	
	public final void reachTarget(){
		
		attrs[8]=(short)targetX;
		attrs[9]=(short)targetY;
		
		// Calls the base setAction directly, skipping this class's action 9 handling, which would
		// overwrite savedX and savedY and could switch to action 8.
		super.setAction((short)9);
		
	}
	
	public final void returnFromAttack(){
		
		if(canAct()){
			
			attrs[8]=(short)savedX;
			attrs[9]=(short)savedY;
			
			setAction((short)6);
			
			teleported=true;
			
		}
		
	}
	
	public final void recoverFromHit(){

		if(canAct()){
		
			setAction((short)6);
			
		}
		
	}
	
	public final void fallDown(){

		if(canAct()){
			
			removeState(8);
			removeState(512);
			addState(256);
			setHidden(true);
			
		}
		
	}
	
	public final void applyLevel(int newLevel,boolean initial){
		
		// With initial true the full curve value at newLevel is added; otherwise only the gain
		// over newLevel-1. Stats 1 and 3 are then refilled from 2 and 4.
		if(GameScreen.isInactive())return;
		
		stats[16]=(short)newLevel;
		
		for(int k=0;k<=11;k++){
			
			short[] levels=GameData.growthCurves[attrs[14]][k];
			
			if(!hasStats(levels))continue;
			
			// For example coefficients {0,0,500,1000} give 25 at level 3 and 20 at level 2, so
			// that level-up adds 5.
			short amount=evalStat(newLevel,levels);
			
			if(!initial){
				
				amount-=evalStat(newLevel-1,levels);
				
			}
			
			stats[k]+=amount;
			
		}
		stats[1]=stats[2];
		stats[3]=stats[4];
		
	}
	
	private static final boolean hasStats(short[] stats){
		
		// An all-zero curve marks a stat that does not grow, and applyLevel skips it.
		if(stats[0]==0&&stats[1]==0&&stats[2]==0&&stats[3]==0){
			
			return false;
			
		}
		
		return true;
		
	}
	
	//cubic curve in the level, divided by 100
	private static final short evalStat(int level,short[] stats){
		
		return (short)((stats[0]*level*level*level+stats[1]*level*level+stats[2]*level+stats[3])/100);
		
	}
	
	public final void readInput(){
		
		nextAction=100;
		
		// Only the first held key in this order counts, so holding two directions picks the
		// earlier one; key bits come from KeyInput.keyToMask.
		if(KeyInput.isHeld(1)){
			
			nextAction=2;
			return;
			
		}
		if(KeyInput.isHeld(2)){
			
			nextAction=3;
			return;
			
		}
		if(KeyInput.isHeld(4)){
			
			nextAction=0;
			return;
			
		}
		if(KeyInput.isHeld(8)){
			
			nextAction=1;
			return;
			
		}
		// Key 32768 toggles: in action 13 it clears state 16 on every other actor; otherwise, when
		// the map is not blocked, it gathers the party and sets state 16 on them. Index 0 is
		// skipped in both loops.
		if(KeyInput.isPressed(32768)){
			
			if(attrs[3]==13){
				
				setDelay((short)100);
				
				for(int i=1;i<GameScreen.actorCount;i++){
					
					GameScreen.findActor(GameScreen.actorIds[i]).removeState(16);
					
				}
				
				setAction((short)13);
				
			}
			else if(!GameScreen.map.isBlocked(attrs[8],attrs[9])){
				
				setDelay((short)50);
				
				GameScreen.gatherParty();
				
				for(int i=1;i<GameScreen.actorCount;i++){
					
					GameScreen.findActor(GameScreen.actorIds[i]).addState(16);
					
				}
				
				setAction((short)0);
				
			}
			
		}
		
	}
	
	public final byte[][] getTable(){
		
		return null;
		
	}
	
	public final void saveState(){
		
		savedAction=attrs[3];
		savedHp=attrs[6];
		stateX=attrs[8];
		stateY=attrs[9];
		savedDir=attrs[15];
		
		// State 1024 stops decideAction from reading input or following until restoreState removes
		// it.
		addState(1024);
		
	}
	
	public final void restoreState(){
		
		attrs[6]=savedHp;
		setAction(savedAction);
		setPosition(stateX,stateY);
		setDirection(savedDir);
		removeState(1024);
		
	}
	
	public final int checkLevelUp(){

		// Returns 0 while the screen is stopped.
		if(GameScreen.isStopped())return 0;
		
		int level=-1;

		// Each pass spends stats[11] from stats[23]; applyLevel may change stats[11], so later
		// passes can cost a different amount. At the cap the amount is still spent but no level is
		// gained, and -1 is returned when nothing rose.
		while(stats[23]>=stats[11]){
				
			stats[23]-=stats[11];
	
			// The level rises, and its growth is added, only below the cap in stats[26].
			if(stats[16]<stats[26]){
				level=stats[16]+1;
				stats[27]++;
				applyLevel(level,false);
			}

		}

		return level;
		
	}
	
	public final int getMoney(){
		
		return stats[24];
		
	}
	
	public final void addMoney(int amount){
		
		stats[24]+=amount;
		
	}
	
	public final boolean isAttacking(){
		
		if(GameScreen.isStopped())return false;
		
		if(attrs[3]==9)return true;
		
		return false;
		
	}

	public static final void markByName(String name){
		
		for(int i=0;i<itemNames.length;i++){
			
			if(name.equals(itemNames[i])){
				incCount(i);
			}
			
		}
		
	}

	public static final void incCount(int index){

		useCounts[index]++;
		// The flag is set here and not cleared by decCount.
		useFlags[index]=1;
		
	}
	
	public static final void decCount(int index){
		
		if(useCounts[index]>0)useCounts[index]--;

	}
	
	//matches the two ids in either order
	public static final int[][] findRecipe(int id0,int id1){
	
		for(int i=0;i<recipes.length;i++){
			
			boolean found0=false;
			
			boolean found1=false;
			
			int[][] recipe=recipes[i];
			
			for(int j=0;j<recipe[0].length;j++){
				
				if(id0==recipe[0][j]){
					found0=true;
					break;
				}
				
			}
			
			for(int j=0;j<recipe[1].length;j++){
				
				if(id1==recipe[1][j]){
					found1=true;
					break;
					
				}
				
			}
			
			// If the ids fail in the given order they are tried swapped. For example
			// findRecipe(5,0) fails against row 0 directly but matches swapped, returning
			// {{-1},{-1},{3}}.
			if(!found0||!found1){
				
				found0=false;
				found1=false;
				
				for(int j=0;j<recipe[0].length;j++){
					
					if(id1==recipe[0][j]){
						found1=true;
						break;
					}
					
				}
				
				for(int j=0;j<recipe[1].length;j++){
					
					if(id0==recipe[1][j]){
						found0=true;
						break;
						
					}
					
				}
				
			}
			
			// The first matching row wins; its last three parts are copied into new arrays through
			// Vectors of Strings.
			if(found0&&found1){
				
				Vector parts=new Vector();
				Vector part2=new Vector();
				Vector part3=new Vector();
				Vector part4=new Vector();
				
				for(int j=0;j<recipes[i][2].length;j++){
					
					part2.addElement(String.valueOf(recipe[2][j]));
					
				}
				
				parts.addElement(part2);
				
				for(int j=0;j<recipes[i][3].length;j++){
					
					part3.addElement(String.valueOf(recipe[3][j]));
					
				}
				

				parts.addElement(part3);
				
				for(int j=0;j<recipes[i][4].length;j++){
					
					part4.addElement(String.valueOf(recipe[4][j]));
					
				}
				
				parts.addElement(part4);
				
				int[][] result=new int[parts.size()][];
				
				for(int j=0;j<result.length;j++){
					
					Vector v=(Vector)parts.elementAt(j);
					
					result[j]=new int[v.size()];
					
					for(int k=0;k<result[j].length;k++){
						
						result[j][k]=Integer.parseInt((String)v.elementAt(k));
						
					}
					
				}
				
				return result;
				
			}
			
		}
		
		// No row matched in either order.
		return null;
		
	}
	
}
