/*
 * Loads an animation description from a binary resource and draws its frames from one shared
 * image. The constructor reads, in order, a header, module rectangles within the image, frames as
 * lists of module placements, per-frame rectangles and sequences of frame indices. draw then
 * renders the frame at sequences[sequence][frameIndex] by drawing each placed module with optional
 * mirroring. If reading throws, the exception is printed and image stays null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteSheet {
private Image image;

private short[] modules;                // four per module: x, y, width, height in the image
private short[][] commands;            // [FrameIndex] four per part: module index, flip flags, dx, dy
public short[][] sequences;          // [SequenceIndex][StepIndex] frame index
private short[][] sourceRects;          // [FrameIndex] x, y, width, height
private short[][] destRects;
public SpriteSheet(String fileName, Image image)
  {
    this.image = null;
    
    try
    {
    	DataInputStream stream= new DataInputStream(this.getClass().getResourceAsStream(fileName));
      //read header
      stream.readShort();
      // The header fields are read only to move past them.
      stream.readShort();
      stream.readInt();
      stream.readUTF();
      //read modules
      modules = new short[stream.readShort()<<2];
      SpriteSheet.readShorts(stream,modules,0,modules.length);
      
      //read frames
      short frameCount = stream.readShort();
      commands = new short[frameCount][];
      for (int i = 0; i < frameCount; i++)
      {
        // The command count is unsigned and is also multiplied by four, giving one quad per placed
        // module.
        int commandCount = stream.readUnsignedShort();
        commands[i] = new short[commandCount<<2];
        SpriteSheet.readShorts(stream,commands[i], 0, commands[i].length);
      }
      //read frame rectangles, stored as corners and kept as width/height
      sourceRects = new short[frameCount][4];
      destRects = new short[frameCount][4];
      for (int i = 0; i < frameCount; i++)
      {
        SpriteSheet.readShorts(stream,sourceRects[i], 0, 4);
        // Turns corners into a size: (10, 20, 40, 50) becomes x 10, y 20, width 30, height 30.
        sourceRects[i][2] -= sourceRects[i][0];
        sourceRects[i][3] -= sourceRects[i][1];
      }
      for (int i = 0; i < frameCount; i++)
      {
        SpriteSheet.readShorts(stream,destRects[i], 0, 4);
        destRects[i][2] -= destRects[i][0];
        destRects[i][3] -= destRects[i][1];
      }
      //read sequences
      int sequenceCount = stream.readUnsignedShort();
      sequences = new short[sequenceCount][];
      // Four shorts per sequence, read after the order table only to advance the stream.
      short[] data = new short[sequenceCount<<2];
      for (int i = 0; i < sequenceCount; i++)
      {
        int stepCount = stream.readUnsignedShort();
        sequences[i] = new short[stepCount];
        for (int j = 0; j < stepCount; j++)
        {
          sequences[i][j] = stream.readShort();
          // Each step stores two shorts, and only the first, the frame index, is kept.
          stream.readShort();
        }
      }
      
      //skip orderTable
      stream.read(new byte[sequenceCount], 0, sequenceCount);
      //read sequences table
      SpriteSheet.readShorts(stream,data, 0, data.length);
      stream.close();
            System.gc();
            Thread.yield();
            SpriteAnimator.sleep(10L);
      // Assigned last, so a failed load leaves image null.
      this.image = image;
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    }
  }
  
  public final void draw(Graphics g, int sequence, int frameIndex, int x, int y)
  {
    // Maps the sequence step to a frame, then draws every quad of that frame's commands in order,
    // so later parts paint over earlier ones.
    int i = sequences[sequence][frameIndex];
    for (int j = 0; j < commands[i].length; j += 4)
    {
      // Masked to unsigned, then times four to index modules.
      int module = (
        commands[i][j] & 0xFFFF) << 2;
      // Bit 0 mirrors horizontally and bit 1 vertically; other bits are ignored.
      int flags = commands[i][(j + 1)] & 0xFFFF;
      int srcX = modules[module];
      int srcY = modules[(module + 1)];
      int width = modules[(module + 2)];
      int height = modules[(module + 3)];
      boolean flipX = false;
      boolean flipY = false;
      flipX |= (flags & 0x1) != 0;
      flipY |= (flags & 0x2) != 0;
      int posX = x + commands[i][(j + 2)];
      int posY = y + commands[i][(j + 3)];
      // A mirrored part is shifted back by its own size, so its offset marks the far edge: width
      // 16 at posX 50 draws from 34.
      int drawX = posX - (flipX ? width : 0);
      int drawY = posY - (flipY ? height : 0);
      
      int transform = Sprite.TRANS_NONE;
      if ((!flipX) && (!flipY))
      {
        transform = Sprite.TRANS_NONE;
      }
      else if ((flipX) && (!flipY))
      {
        transform = Sprite.TRANS_MIRROR;
      }
      else if ((!flipX) && (flipY))
      {
        // A vertical-only flip is a mirror followed by a 180-degree rotation, and flipping both
        // ways is a plain 180-degree rotation.
        transform = Sprite.TRANS_MIRROR_ROT180;
      }
      else if ((flipX) && (flipY))
      {
        transform = Sprite.TRANS_ROT180;
      }
      int anchor = Graphics.LEFT | Graphics.TOP;
      // anchor is always LEFT | TOP, so the adjustments below leave drawX and drawY unchanged.
      switch (transform)
      {
      case Sprite.TRANS_NONE: 
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
          drawX -= width;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
          drawX -= width >> 1;
        }
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
          drawY -= height;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
          drawY -= height >> 1;
        }
        // clipRect narrows the caller's clip to the module, and the saved clip is restored right
        // after the draw.
        g.clipRect(drawX, drawY, width, height);
        // The whole image is drawn shifted by the module's source position so the module lands at
        // drawX, drawY; a module at source x 32 drawn at 100 puts the image origin at 68.
        g.drawImage(image, drawX - srcX, drawY - srcY, anchor);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        break;
      default: 
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        // drawRegion applies the mirror or rotation itself, and the clip is saved and restored as
        // in the other branch.
        g.drawRegion(image, srcX, srcY, width, height, transform, drawX, drawY, anchor);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
    }
  }
  
  /**
   * Reads length big-endian shorts into array from index 0; an early end of stream throws to the
   * constructor's catch.
   */
  private static void readShorts(DataInputStream is, short[] array, int offset, int length)
    throws java.io.IOException
  {
    for (int i = 0; i < length; i++) {
      array[i] = is.readShort();
    }
  }
  public SpriteSheet(){}
  
  public static void setClipRect(Graphics g, int x, int y, int width, int height) {
	  g.setClip(x, y, width, height);
  }
}
