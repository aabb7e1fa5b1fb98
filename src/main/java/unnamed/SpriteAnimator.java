/*
 * Plays one sequence of a SpriteSheet at a position. paint draws the current frame, update steps
 * to the next frame and wraps to 0 after the last step, and setSequence switches sequences while
 * ignoring out-of-range indices.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteAnimator {
	private int x;
	private int y;
	private int sequence;
	private int frameIndex;
	private SpriteSheet sheet;
	public SpriteAnimator(SpriteSheet sprite) {
		x = 0;
		y = 0;
		this.sheet = sprite;
	}
	
	
	public final void paint(Graphics g) {       
		try {
	       
			sheet.draw(g, sequence, frameIndex, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public final void setPosition(int x, int y){
		this.x = x;
		this.y = y;
	}
	public final void 	setSequence(int seq) {
		if (sheet != null) {
			 boolean outOfRange= seq < 0 || seq >= sheet.sequences.length || 0 > sheet.sequences[seq].length;
			if (outOfRange) {
				return;
			}
		}
		// Re-selecting the current sequence keeps the frame, so calling this on every tick does
		// not restart the animation.
		if (sequence == seq) {
			return;
		}
		sequence = seq;
		frameIndex = 0;
	}
	public final int update(){
		if(++this.frameIndex>=sheet.sequences[this.sequence].length){
			this.frameIndex=0;
		}
		return this.frameIndex;
	}
	public SpriteAnimator(){}


	public static void sleep(long l) {
		try{
			Thread.sleep(10);
		}
		catch(InterruptedException e0){
			e0.printStackTrace();
		}
	}
	
}
