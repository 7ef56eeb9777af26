import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextUtil{

	private static int[] clip=new int[4];

	// One line in the rectangle, vertically centred, at its right edge or its left.
	public static final void drawText(Graphics g,String text,int[] rect,boolean right){

		int y=rect[2]+(rect[4]-g.getFont().getHeight())/2;

		if(right)g.drawString(text,rect[1]+rect[3]-1,y,24);
		else g.drawString(text,rect[1]+1,y,20);

	}

	// The text in color over a one-pixel outline in outline.
	public static final void drawText(Graphics g,String text,int x,int y,int anchor,int color,int outline){

		g.setColor(outline);
		g.drawString(text,x-1,y,anchor);
		g.drawString(text,x+1,y,anchor);
		g.drawString(text,x,y-1,anchor);
		g.drawString(text,x,y+1,anchor);
		g.setColor(color);
		g.drawString(text,x,y,anchor);

	}

	public static final void saveClip(Graphics g){

		clip[0]=g.getClipX();
		clip[1]=g.getClipY();
		clip[2]=g.getClipWidth();
		clip[3]=g.getClipHeight();

	}

	public static final void restoreClip(Graphics g){

		g.setClip(clip[0],clip[1],clip[2],clip[3]);

	}

	//every part between separators, empty ones included
	public static final String[] split(String text,char separator){

		Vector parts=new Vector();
		int start=0;
		int end;

		while((end=text.indexOf(separator,start))!=-1){
			parts.addElement(text.substring(start,end));
			start=end+1;
		}

		parts.addElement(text.substring(start));

		return GameUi.toStringArray(parts);

	}

}
