/**
 * A piece of equipment (kind 0), a carried item (kind 1) or a skill (kind 2), read from GameData's
 * tables for its kind. data: [0] kind, [1] skill power, [2] count or skill level, [3] id, [4] skill
 * row.
 */
public final class Item{

	public int[] data=new int[5];

	private final int typeId;

	private Item(int kind,int typeId){

		data[0]=kind;
		this.typeId=typeId;

	}

	// Every item gets a fresh id, so stored stacks never share a key with equipment.
	public static final Item create(int kind,int typeId){

		if(typeId==-1)return null;

		Item item=new Item(kind,typeId);

		item.assignId(Hero.nextId++);

		return item;

	}

	public static final Item[] getShopItems(int shopId){

		short[] goods=GameData.shops[shopId];

		Item[] items=new Item[goods.length/2];

		for(int i=0;i<items.length;i++){

			items[i]=create(goods[i*2],goods[i*2+1]);

		}

		return items;

	}

	public static final boolean isSame(Item a,Item b){

		return a.getKind()==b.getKind()&&a.typeId==b.typeId;

	}

	public final int assignId(int id){

		data[3]=id;

		return id;

	}

	public final int getId(){

		return data[3];

	}

	public final int getTypeId(){

		return typeId;

	}

	public final int getKind(){

		return data[0];

	}

	private short[] params(){

		switch(getKind()){
			case 0:return GameData.equipParams[typeId];
			case 1:return GameData.itemParams[typeId];
			default:return GameData.skillCosts[typeId];
		}

	}

	private String[] texts(){

		switch(getKind()){
			case 0:return GameData.equipNames[typeId];
			case 1:return GameData.itemNames[typeId];
			default:return GameData.skillNames[typeId];
		}

	}

	public final int getParam(int index){

		return params()[index];

	}

	public final int getSlot(){

		return params()[0];

	}

	// Changes in Actor.stats order: HP, MP, attack and the rest.
	public final short[] getStats(){

		switch(getKind()){
			case 0:return GameData.equipStats[typeId];
			case 1:return GameData.itemStats[typeId];
			default:return GameData.skillEffects[typeId];
		}

	}

	public final short[] getEffects(){

		return getKind()==1?GameData.itemStatus[typeId]:new short[0];

	}

	public final int getCount(){

		return data[2];

	}

	public final void addCount(int count){

		data[2]+=count;

	}

	public final int getMaxCount(){

		return getKind()==2?GameData.skillPowers[data[4]].length:99;

	}

	public final int getRequiredLevel(){

		return getKind()==1?-1:params()[2];

	}

	public final String getName(){

		return texts()[0];

	}

	public final String getDescription(){

		return texts()[1];

	}

	// The non-zero stat changes, such as "体+50 攻+5"; a skill tells its description.
	public final String getEffectText(){

		if(getKind()==2)return getDescription();

		short[] stats=getStats();

		StringBuffer text=new StringBuffer();

		for(int i=0;i<GameData.statNames.length;i++){

			if(stats[i]!=0)text.append(GameData.statNames[i]).append(stats[i]>0?"+":"").append(stats[i]).append(' ');

		}

		return text.toString().trim();

	}

	public final int getPrice(){

		return params()[1];

	}

}
