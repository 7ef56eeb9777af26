import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game: the canvas, its frame loop and the scene it shows. States: 0 new game, 2 main menu, 4
 * map, 5 lost battle, 6 a menu over the map, 7 battle, 8 an event running on the map.
 */
public final class GameScreen extends Canvas implements Runnable{

	//one frame, in milliseconds
	public static final int frameTime=100;

	public static byte state;

	public static Stage[] stages;

	public static TileMap map;

	public static Actor[] actors=new Actor[32];

	public static short[] actorIds=new short[32];

	public static int actorCount;

	public static Hero player;

	public static int partySize;

	public static short[] partyIds=new short[4];

	public static short[][] enemyTemplates=GameData.enemyTemplates;

	public static int[] cameraOffset=new int[2];

	//0 draws the overlay over the actors, 1 under them
	public static byte overlayOrder;

	//[8] is the last battle's result
	public static int[] eventFlags=new int[16];

	public static String[] taskTexts=GameData.taskTexts;

	public static int[] taskProgress;

	public static byte[] taskFlags;

	public static int shopId;

	public static byte returnScene;

	public static int playerX;

	public static int playerY;

	public static boolean saveDeleted;

	public static int loadSlot;

	private static int mapId;

	private static byte[] savedGame;

	private static short[][] event;

	private static int eventPos;

	private static Actor touched;

	private static int fadeDir;

	private static int fadeTotal;

	private static int fadeCount;

	private static boolean paused;

	private CMIDlet midlet;

	private Thread loop;

	public GameScreen(){

		setFullScreenMode(true);

	}

	public GameScreen(CMIDlet midlet){

		this();

		this.midlet=midlet;
		CMIDlet.game=this;

		midlet.setupMidlet();

	}

	public final void launch(){

		setState((byte)2);

		midlet.showMain();

	}

	// Shown again while it is current, MicroEmulator hides the game right after showing it, so the
	// loop goes on once the waiting events are done.
	protected final void showNotify(){

		Display.getDisplay(CMIDlet.midlet).callSerially(new Runnable(){

			public void run(){

				paused=false;

				if(loop==null||!loop.isAlive()){
					loop=new Thread(GameScreen.this);
					loop.start();
				}

			}

		});

	}

	public final void hideNotify(){

		paused=true;

	}

	public final void run(){

		while(CMIDlet.game==this){

			long start=System.currentTimeMillis();

			if(!paused){

				KeyInput.poll();

				if(fadeCount<fadeTotal)fadeCount++;

				update();

				repaint();
				serviceRepaints();

			}

			long left=frameTime-(System.currentTimeMillis()-start);

			try{
				Thread.sleep(left>10?left:10);
			}catch(InterruptedException e){
			}

		}

	}

	//device key codes -1..-7 to the game's: up 1, down 2, left 3, right 4, fire 5, soft keys 6 and 7
	private static int gameCode(int key){

		return key<0&&key>=-7?-key:key;

	}

	protected final void keyPressed(int key){

		int code=gameCode(key);

		FlagBits.flags|=FlagBits.flagForCode(code);
		KeyInput.idleState|=KeyInput.keyToMask(code);

	}

	protected final void keyReleased(int key){

		KeyInput.idleState&=~KeyInput.keyToMask(gameCode(key));

	}

	//no MIDlet runs the game
	public static final boolean isInactive(){

		return CMIDlet.midlet==null;

	}

	//the frame loop is paused
	public static final boolean isStopped(){

		return paused;

	}

	public static final void setState(byte next){

		FlagBits.reset();

		if(state==7&&next!=7)BattleScene.clear();

		switch(next){

			case 0:{
				newGame(0);
				next=4;
			}break;

			case 2:GameUi.pushScreen(0);break;

			case 5:{
				setState((byte)2);
			}return;

		}

		state=next;

	}

	private static void update(){

		switch(state){

			case 2:case 6:GameUi.updateCurrentScreen();break;

			case 4:updateMap();break;

			case 7:BattleScene.update();break;

			case 8:updateEvent();break;

		}

	}

	protected final void paint(Graphics g){

		g.setFont(Fonts.smallFont);

		switch(state){

			case 2:{
				g.setColor(0);
				g.fillRect(0,0,176,220);
				GameUi.drawScreenStack(g);
			}break;

			case 4:drawBackground(g,0);break;

			case 6:{
				drawBackground(g,0);
				GameUi.drawScreenStack(g);
			}break;

			case 7:BattleScene.paint(g);break;

			case 8:{
				drawBackground(g,0);
				drawEventText(g);
			}break;

		}

	}

	public static final DataInputStream openStream(String name){

		return new DataInputStream(GameScreen.class.getResourceAsStream("/"+name));

	}

	public static final void exitGame(){

		CMIDlet.midlet.destroyApp(true);

	}

//scene

	private static void newGame(int map){

		Hero.equipment.clear();
		Hero.storedItems.clear();
		Hero.loggedTasks.removeAllElements();
		Hero.nextId=0;

		eventFlags=new int[16];
		taskProgress=new int[taskTexts.length/2];
		taskFlags=new byte[taskTexts.length/2];

		loadMap(map);

	}

	static void loadStages(){

		stages=new Stage[GameData.spriteAnims.length];

		for(int i=0;i<stages.length;i++)stages[i]=new Stage(i);

	}

	private static void loadMap(int id){

		if(stages==null)loadStages();

		mapId=id;
		map=new TileMap(GameData.maps[id]);
		actorCount=0;
		partySize=0;

		short[][] templates=GameData.mapActors[id];

		for(int i=0;i<templates.length;i++){

			Actor actor=spawnActor(templates[i],true);

			if(actor.hasState(24576))partyIds[partySize++]=actor.attrs[1];
			if(actor.hasState(8192))player=(Hero)actor;

		}

		for(int i=0;i<partySize;i++){

			Hero hero=(Hero)findActor(partyIds[i]);

			if(hero!=player)hero.master=player;

		}

		touched=null;

		map.centerOn(player.attrs[8],player.attrs[9],true);

	}

	// Every actor comes from a template: attrs[0] picks Hero, Enemy, BattleScene or StatSetup.
	public static final Actor spawnActor(short[] template,boolean register){

		Actor actor;

		switch(template[0]){
			case 0:actor=new Hero();break;
			case 1:actor=new Enemy();break;
			case 2:actor=new BattleScene();break;
			default:actor=new StatSetup();break;
		}

		actor.attrs=new short[template.length];
		System.arraycopy(template,0,actor.attrs,0,template.length);

		actor.initStats();

		if(register){
			actors[actorCount]=actor;
			actorIds[actorCount++]=actor.attrs[1];
		}

		return actor;

	}

	public static final Actor findActor(int id){

		for(int i=0;i<actorCount;i++){

			if(actors[i].attrs[1]==id)return actors[i];

		}

		return null;

	}

	public static final String getCharacterName(int index){

		return GameData.names[index];

	}

	// The '#' key: the party gathers on the player and walks on from there.
	public static final void gatherParty(){

		player.historyLen=0;

		for(int i=0;i<partySize;i++){

			findActor(partyIds[i]).setPosition(player.attrs[8],player.attrs[9]);

		}

	}

	private static void updateMap(){

		for(int i=0;i<actorCount;i++){

			Actor actor=actors[i];

			if(actor.hasState(8)){
				actor.updateAnimation();
				actor.decideAction();
			}

		}

		map.centerOn(player.attrs[8],player.attrs[9],false);

		if(FlagBits.hasFlag(65536)){
			openMenu(101);
			return;
		}

		if(FlagBits.hasFlag(131072)){
			openMenu(108);
			return;
		}

		// Fire talks to the person with an event on the tile ahead; stepping onto a monster or a
		// hidden spot runs its event once, until the player has left it.
		Actor near=null;

		if(FlagBits.hasFlag(262144)){
			near=actorAt(player.attrs[8]+Actor.stepX[player.attrs[15]]*16,player.attrs[9]+Actor.stepY[player.attrs[15]]*16,true);
		}

		FlagBits.reset();

		Actor under=actorAt(player.attrs[8],player.attrs[9],false);

		if(near==null&&under!=touched)near=under;

		touched=under;

		if(near!=null){

			event=GameData.events[near.attrs[11]];
			eventPos=0;

			setState((byte)8);

		}

	}

	private static Actor actorAt(int x,int y,boolean people){

		for(int i=0;i<actorCount;i++){

			Actor actor=actors[i];

			if(actor.hasState(8)&&actor.attrs[11]!=-1&&(actor.attrs[0]==0)==people&&Math.abs(actor.attrs[8]-x)<12&&Math.abs(actor.attrs[9]-y)<12)return actor;

		}

		return null;

	}

	private static void openMenu(int screen){

		GameUi.setPlayer(player);
		GameUi.pushScreen(screen);

		setState((byte)6);

	}

	private static void updateEvent(){

		while(event!=null&&eventPos<event.length){

			short[] command=event[eventPos];

			switch(command[0]){

				case 0:{
					if(!FlagBits.hasFlag(328192))return;
					FlagBits.reset();
				}break;

				case 1:{
					shopId=command[1];
					returnScene=8;
					eventPos++;
					openMenu(107);
				}return;

				case 2:startBattle(command[1],command[2]);return;

				case 3:{
					Hero.logTask(command[1]);
					taskProgress[command[1]]=command[2];
				}break;

				case 4:eventFlags[command[1]]=command[2];break;

				case 5:{
					if(eventFlags[command[1]]!=command[2])eventPos+=command[3];
				}break;

				default:eventPos=event.length;break;

			}

			eventPos++;

		}

		event=null;

		setState((byte)4);

	}

	// A battle met on the map goes back to the map; one of an event goes back to the event.
	private static void startBattle(int id,int flag){

		BattleScene battle=(BattleScene)findActor(id);

		if(battle.stats[23]==0)event=null;

		playerX=player.attrs[8];
		playerY=player.attrs[9];
		cameraOffset[0]=0;
		cameraOffset[1]=0;

		battle.resetScene();
		BattleScene.start();
		BattleScene.setResultFlag(flag);

		setState((byte)7);

	}

	// The event command that waited for a battle is over; state 8 runs the rest.
	public static final void endEvent(){

		eventPos++;

	}

	public static final void resumeMap(){

		startFade(-1,15);

	}

	public static final void startFade(int dir,int frames){

		fadeDir=dir;
		fadeTotal=frames;
		fadeCount=0;

	}

	public static final boolean isFadeDone(){

		return fadeCount>=fadeTotal;

	}

	//left and right move the battle menu's cursor as up and down would
	public static final void moveCursor(int flag){

		FlagBits.flags=flag;

	}

//drawing

	public static final void drawSprite(Graphics g,Image image,int sx,int sy,int w,int h,int x,int y,int anchor,int transform){

		g.drawRegion(image,sx,sy,w,h,transform,x,y,anchor);

	}

	public static final void drawNumber(Graphics g,byte style,int number,int cx,int cy,Image digits){

		g.drawString(String.valueOf(number),cx,cy-(g.getFont().getHeight()>>1),17);

	}

	public static final void drawMap(Graphics g,int layer){

		map.draw(g);

	}

	// The fade's black veil.
	public static final void drawOverlay(Graphics g){

		int alpha=fadeTotal==0?0:255*(fadeDir>0?fadeCount:fadeTotal-fadeCount)/fadeTotal;

		if(fadeDir!=0&&alpha>0)Utils.fillAlphaRect(g,0,0,176,220,alpha<<24);

	}

	// The map with everyone on it, the player over his followers, under the menus.
	public static final void drawBackground(Graphics g,int layer){

		drawMap(g,layer);

		for(int i=0;i<actorCount;i++){

			if(actors[i]!=player&&actors[i].hasState(16))paintActor(g,actors[i]);

		}

		paintActor(g,player);

		drawOverlay(g);

	}

	private static void paintActor(Graphics g,Actor actor){

		actor.paintSelf(g,actor.attrs[8]+cameraOffset[0],actor.attrs[9]+cameraOffset[1]);

	}

	private static void drawEventText(Graphics g){

		short[] command=event[eventPos];

		if(command[0]!=0)return;

		Actor speaker=findActor(command[2]);
		int id=speaker==null?131074:131072;

		int[] rect=GameUi.getFrameRects(id)[0];

		GameUi.drawDialoguePanel(g,id,speaker,0,true);
		g.setColor(16777215);
		GameUi.drawWrappedText(g,GameData.texts[command[1]],0,rect[1]+4,rect[2]+4,rect[3]-8,rect[4]-8,20);

	}

//records: record 1 of RMS_GAME_DREAM is the saved game, record 2 keeps saveDeleted; record 1 of RMS_CONFIG_DREAM keeps Settings

	public static final boolean storeRecord(String name,int id){

		try{

			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(bytes);

			if(name.equals("RMS_CONFIG_DREAM"))out.write(Settings.options);
			else if(id==2)out.writeBoolean(saveDeleted);
			else writeGame(out);

			byte[] data=bytes.toByteArray();

			RecordStore store=RecordStore.openRecordStore(name,true);

			while(store.getNextRecordID()<=id)store.addRecord(null,0,0);

			store.setRecord(id,data,0,data.length);
			store.closeRecordStore();

			return true;

		}catch(Exception e){

			return false;

		}

	}

	public static final void readRecord(String name,int id){

		try{

			RecordStore store=RecordStore.openRecordStore(name,false);
			byte[] data=store.getRecord(id);
			store.closeRecordStore();

			DataInputStream in=new DataInputStream(new ByteArrayInputStream(data));

			if(name.equals("RMS_CONFIG_DREAM"))in.readFully(Settings.options);
			else if(id==2)saveDeleted=in.readBoolean();
			else{
				savedGame=data;
				loadSlot=in.readShort();
			}

		}catch(Exception e){
		}

	}

	// [0] the options are kept, [1] a game is saved; saveDeleted is read back from record 2.
	public static final boolean[] getRecordFlags(){

		boolean[] flags=new boolean[2];
		String[] names={"RMS_CONFIG_DREAM","RMS_GAME_DREAM"};

		for(int i=0;i<2;i++){

			try{
				RecordStore store=RecordStore.openRecordStore(names[i],false);
				flags[i]=store.getRecordSize(1)>0;
				store.closeRecordStore();
			}catch(Exception e){
			}

		}

		readRecord("RMS_GAME_DREAM",2);

		return flags;

	}

	public static final void startLoad(int slot){

		newGame(slot);

		try{
			readGame(new DataInputStream(new ByteArrayInputStream(savedGame)));
		}catch(IOException e){
		}

		map.centerOn(player.attrs[8],player.attrs[9],true);

		setState((byte)4);

	}

	private static void writeShorts(DataOutputStream out,short[] values) throws IOException{

		out.writeShort(values.length);

		for(int i=0;i<values.length;i++)out.writeShort(values[i]);

	}

	private static short[] readShorts(DataInputStream in) throws IOException{

		short[] values=new short[in.readShort()];

		for(int i=0;i<values.length;i++)values[i]=in.readShort();

		return values;

	}

	private static void writeItem(DataOutputStream out,Item item) throws IOException{

		out.writeShort(item.getKind());
		out.writeShort(item.getTypeId());

		for(int i=0;i<item.data.length;i++)out.writeInt(item.data[i]);

	}

	private static Item readItem(DataInputStream in) throws IOException{

		Item item=Item.create(in.readShort(),in.readShort());

		for(int i=0;i<item.data.length;i++)item.data[i]=in.readInt();

		return item;

	}

	private static void writeItems(DataOutputStream out,Hashtable items) throws IOException{

		out.writeShort(items.size());

		for(Enumeration e=items.elements();e.hasMoreElements();)writeItem(out,(Item)e.nextElement());

	}

	private static void readItems(DataInputStream in,Hashtable items) throws IOException{

		items.clear();

		for(int n=in.readShort();n>0;n--){

			Item item=readItem(in);

			items.put(String.valueOf(item.getId()),item);

		}

	}

	// The map, every actor on it (a hero with what he wears and his skills), the items, tasks and flags.
	private static void writeGame(DataOutputStream out) throws IOException{

		out.writeShort(mapId);

		for(int i=0;i<actorCount;i++){

			writeShorts(out,actors[i].attrs);
			writeShorts(out,actors[i].stats);

			if(actors[i] instanceof Hero){

				Hero hero=(Hero)actors[i];

				for(int j=0;j<5;j++)out.writeInt(hero.equipped[j]);

				for(int j=0;j<hero.slots.length;j++){

					out.writeBoolean(hero.slots[j]!=null);

					if(hero.slots[j]!=null)writeItem(out,hero.slots[j]);

				}

			}

		}

		writeItems(out,Hero.equipment);
		writeItems(out,Hero.storedItems);

		out.writeShort(Hero.loggedTasks.size());

		for(int i=0;i<Hero.loggedTasks.size();i++)out.writeUTF((String)Hero.loggedTasks.elementAt(i));

		for(int i=0;i<eventFlags.length;i++)out.writeInt(eventFlags[i]);

		for(int i=0;i<taskProgress.length;i++)out.writeInt(taskProgress[i]);

		out.write(taskFlags);
		out.writeShort(Hero.nextId);

	}

	private static void readGame(DataInputStream in) throws IOException{

		in.readShort();

		for(int i=0;i<actorCount;i++){

			actors[i].attrs=readShorts(in);
			actors[i].stats=readShorts(in);

			if(actors[i] instanceof Hero){

				Hero hero=(Hero)actors[i];

				for(int j=0;j<5;j++)hero.equipped[j]=in.readInt();

				for(int j=0;j<hero.slots.length;j++){

					hero.slots[j]=in.readBoolean()?readItem(in):null;

				}

			}

		}

		readItems(in,Hero.equipment);
		readItems(in,Hero.storedItems);

		Hero.loggedTasks.removeAllElements();

		for(int n=in.readShort();n>0;n--)Hero.loggedTasks.addElement(in.readUTF());

		for(int i=0;i<eventFlags.length;i++)eventFlags[i]=in.readInt();

		for(int i=0;i<taskProgress.length;i++)taskProgress[i]=in.readInt();

		in.readFully(taskFlags);
		Hero.nextId=in.readShort();

	}

}
