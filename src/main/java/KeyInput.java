/**
 * Tracks key states one frame at a time: poll takes the next state from a six-slot ring queue, or
 * idleState when the queue is empty, and keeps the bits that were up last frame and down now as
 * new presses. A press of the same keys within 6 frames of the last one becomes a double press,
 * cleared on the next frame with no new press. isHeld tests the current state and isPressed the
 * new presses, with isPressed(0) true only when nothing was pressed. keyToMask turns key codes
 * into these bits, unmapped codes giving 0.
 */
public final class KeyInput{

	//previous state...
	private static int lastState;
	
	//keys newly pressed this frame...
	private static int pressed;

	private static int doubleKeys;
	private static int pendingKeys;
	private static int pendingFrames;
	
	//state returned when the queue is empty...
	public static int idleState;

	private static int[] queue=new int[6];
	
	private static int writeIndex;
	private static int readIndex;
	
	public static final void reset(){

		lastState=0;

		pressed=0;

		doubleKeys=0;
		pendingKeys=0;
		pendingFrames=0;
		
		idleState=0;
		
		for(int i=0;i<queue.length;i++){
			
			queue[i]=0;
			
		}
		
		readIndex=0;
		writeIndex=0;

	}
	
	private static int nextState(){
		
		if(writeIndex==readIndex){

			return idleState;
			
		}else{
			
			int state=queue[readIndex];
			
			readIndex=(readIndex+1)%queue.length;
			
			return state;
			
		}
		
	}
	
	public static final void poll(){

		int state=nextState();
		
		pressed=(~lastState)&state;
		lastState=state;
	
		pendingFrames++;
		
		if(pressed!=0){

			//the same keys pressed again within 6 frames count as a double press
			if(pendingKeys!=0&&pendingFrames<6&&pendingKeys==pressed){

				doubleKeys=pressed;

				pendingKeys=0;
				
			}else{

				pendingFrames=0;
				
				doubleKeys=0;
				pendingKeys=pressed;
				
			}
			
		}else{

			if(doubleKeys!=0){
				
				doubleKeys=0;

			}

		}

	}
	
	public static final boolean isHeld(int status){

		if((lastState&status)!=0)return true;
		
		return false;
		
	}

	public static final boolean anyPressed(){

		if(pressed!=0)return true;

		return false;
		
	}

	public static final boolean isPressed(int status){

		if(status==0&&pressed==0)return true;
		
		if((pressed&status)!=0)return true;

		return false;
		
	}

	//key code to key bit mask
	public static final int keyToMask(int key){

		int k;

		switch(key){

			case -1:k=524288;break;
			
			case 1:case 50:k=1;break;
			case 2:case 56:k=2;break;
			case 3:case 52:k=4;break;
			case 4:case 54:k=8;break;
			case 5:case 53:k=262144;break;
			
			case 21:k=65536;break;
			case 22:k=131072;break;
			case 35:k=32768;break;
			case 42:k=16384;break;
			case 48:k=16;break;
			case 49:k=32;break;
			case 51:k=128;break;
			case 55:k=2048;break;
			case 57:k=8192;break;
			
			default:k=0;break;
				
		}
			
		return k;

	}
	
}
