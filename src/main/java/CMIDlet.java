/*
 * Handles the MIDlet lifecycle: the first start builds and launches a GameScreen, each later start
 * shows the static game screen again, and destroy saves a record before releasing the statics.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet{

	public static CMIDlet midlet;
	
	public static GameScreen game;
	public static int startCount=0;
	
	public final void startApp(){

		if(startCount==0){
			
			new GameScreen(this).launch();
			startCount++;
			
		}
		else{
			
			showGame();
			
		}
		
	}

	public final void pauseApp(){

		game.hideNotify();
		
	}

	public final void destroyApp(boolean unconditional){
		
		GameScreen.storeRecord("RMS_CONFIG_DREAM",1);

		midlet.notifyDestroyed();
		midlet=null;
		game=null;
		
	}

	public void registerMidlet(){
		
		midlet=this;
		
		Bootstrap.init();
		
	}
	
	public void showGame(){

		if(game==null){

			game=new GameScreen();
			
		}
		
		// Relies on the static midlet set by registerMidlet; before that call it is null.
		Display.getDisplay(midlet).setCurrent(game);
		
	}
	
	public void setupMidlet(){

		registerMidlet();
		
	}
	
	public void showMain(){

		showGame();
		
	}
	
}
