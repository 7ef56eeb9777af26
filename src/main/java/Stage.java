import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite's animations (GameScreen.stages[sprite id]). Each animation is {ticks per frame, 1 to
 * loop, then one marker per frame}: marker bits 1 and 2 are hit frames (checkHit(2) deals the
 * damage), bit 4 makes an attack run up to its target. The art is one placeholder image.
 */
public final class Stage{

	private final short[][] anims;

	private Image image;

	public final int height;

	public Stage(int id){

		anims=GameData.animSets[GameData.spriteAnims[id]];

		try{
			image=Image.createImage("/sprite_"+id+".png");
		}catch(Exception e){
			image=Image.createImage(16,16);
		}

		height=image.getHeight();

	}

	public final short[] getAnim(int anim){

		return anim>=0&&anim<anims.length?anims[anim]:null;

	}

	public final int checkMove(int anim,int frame){

		return (anims[anim][2+frame]&4)!=0?1:0;

	}

	// Feet at (x, y); facing right mirrors the image.
	public final void draw(Graphics g,int x,int y,int dir){

		GameScreen.drawSprite(g,image,0,0,image.getWidth(),height,x,y,33,dir==1?Sprite.TRANS_MIRROR:Sprite.TRANS_NONE);

	}

}
