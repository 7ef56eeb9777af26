import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Utils{

	private static final Random random=new Random();

	private static Player music;

	//0 to n-1
	public static final int random(int n){

		return (random.nextInt()>>>1)%n;

	}

	public static final boolean chance(int percent){

		return random(100)<percent;

	}

	// The tune loops until another one starts; a phone without MIDI plays nothing.
	public static final void playMusic(String name){

		try{
			if(music!=null)music.close();
			music=Manager.createPlayer(Utils.class.getResourceAsStream("/"+name+".mid"),"audio/midi");
			music.setLoopCount(-1);
			music.start();
		}catch(Exception e){
			music=null;
		}

	}

	//argb colour, alpha blended over the rectangle
	public static final void fillAlphaRect(Graphics g,int x,int y,int w,int h,int argb){

		int[] row=new int[w];

		for(int i=0;i<w;i++)row[i]=argb;

		for(int j=0;j<h;j++)g.drawRGB(row,0,w,x,y+j,w,1,true);

	}

}
