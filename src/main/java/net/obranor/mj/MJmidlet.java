/*
 * Entry point that creates the game canvas and exposes it and the MIDlet through static fields for
 * other classes. It shows and starts the canvas only when the display has nothing current. Pause
 * and resume map to the canvas's hide and show notifications, and exit clears the display before
 * calling notifyDestroyed.
 */
package net.obranor.mj;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MahjongCanvas;

public class MJmidlet extends MIDlet{
	public static MahjongCanvas cavas = null;
	public static MJmidlet midlet = null;
	public Display display = null;

	public MJmidlet(){
		MJmidlet.midlet = this; 
		MJmidlet.cavas = new MahjongCanvas(0);
		this.display = Display.getDisplay(this);
		Displayable curDis = this.display.getCurrent();
		if(curDis == null){
			this.display.setCurrent(MJmidlet.cavas);
			MJmidlet.cavas.startGame();

		}
	}

	protected void destroyApp(boolean unconditional) {
		Thread.yield();
	}

	protected void pauseApp() {
		// serviceRepaints blocks until pending paints finish, so no repaint runs after the canvas
		// is told it is hidden.
		MJmidlet.cavas.serviceRepaints();
		MJmidlet.cavas.hideNotify();
	}

	protected void startApp() {
		MJmidlet.cavas.showNotify();
	}
	public void exit() {
		Thread.yield();
		this.display.setCurrent(null);
		notifyDestroyed();
	}
	public static boolean is_moto_v300_need_redisplay=false;
}
