/*
 * Turns incoming event types into key codes for the screen's popup, and passes every event type to
 * setFlag. When swipes are enabled, event types 3, 4 and 5 count as swipes and also reach
 * onResize.
 */
package com.melrilin.gems;

import com.melrilin.gems.screen.BaseGameScreen;

public class KeyInputListener implements Listener {
	private BaseGameScreen screen;
	private boolean swipeEnabled;
	
	public KeyInputListener(BaseGameScreen screen, boolean swipeEnabled){
		this.screen = screen;
		this.swipeEnabled = swipeEnabled;
	}
	private void sendKey(int keyCode){
		if (screen != null){
			screen.showPopup(keyCode);
		}
	}
	
	@Override
    public void onEvent(int eventType, Object data){
	    //translate key events to key codes for the screen
	    switch (eventType) {
	    case -5:
	    	sendKey('H');
	    	break;
	    case -2:
	    	sendKey('\033');
	    	break;
	    case -1:
	    	sendKey('?');
	    	break;
	    case 1:
	    	sendKey('\032');
	    	break;
	    default:
	    	break;
	    	
	    }
	    if (screen != null){
	    	// Events that were already sent as keys still reach setFlag, with isSwipe false.
	    	boolean isSwipe = swipeEnabled && (eventType == 3 || eventType == 4 || eventType == 5);
	    	screen.setFlag(eventType, isSwipe);
	    	if (isSwipe){
	    		screen.onResize(eventType);
	    	}
	    }
	}
}
