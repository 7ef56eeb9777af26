import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map's ground: 16-pixel tiles from GameData.maps, one string a row ('#' tree and '~' water
 * block, '=' path, '.' grass), drawn from the placeholder tiles.png.
 */
public final class TileMap{

	private static final String kinds=".#=~";

	private static Image tiles;

	private final String[] rows;

	private int camX;

	private int camY;

	public TileMap(String[] rows){

		this.rows=rows;

		try{
			if(tiles==null)tiles=Image.createImage("/tiles.png");
		}catch(Exception e){
			tiles=Image.createImage(64,16);
		}

	}

	private int tile(int tx,int ty){

		if(ty<0||ty>=rows.length||tx<0||tx>=rows[ty].length())return 1;

		return kinds.indexOf(rows[ty].charAt(tx));

	}

	public final boolean isBlocked(int x,int y){

		int t=tile(x>>4,y>>4);

		return t==1||t==3;

	}

	// The camera keeps (x, y) in the middle of the screen, within the map; it jumps there at once,
	// or goes half the way each frame.
	public final void centerOn(int x,int y,boolean now){

		int tx=Math.max(0,Math.min(rows[0].length()*16-176,x-88));
		int ty=Math.max(0,Math.min(rows.length*16-220,y-110));

		camX=now||Math.abs(tx-camX)<2?tx:camX+(tx-camX)/2;
		camY=now||Math.abs(ty-camY)<2?ty:camY+(ty-camY)/2;

		GameScreen.cameraOffset[0]=-camX;
		GameScreen.cameraOffset[1]=-camY;

	}

	public final void draw(Graphics g){

		for(int ty=camY>>4;ty<=(camY+220)>>4&&ty<rows.length;ty++){

			for(int tx=camX>>4;tx<=(camX+176)>>4&&tx<rows[ty].length();tx++){

				g.drawRegion(tiles,tile(tx,ty)*16,0,16,16,0,tx*16-camX,ty*16-camY,20);

			}

		}

	}

}
