package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite layout read from a binary resource; every frame is drawn from the one image passed to the
 * constructor.
 */
public class SpriteSheet {
private Image image;

private short[] frameData;              // four per module: x, y, width, height in the image
private short[][] commands;            // [FrameIndex] four per part: module index, flip flags, dx, dy
public short[][] sequences;          // [SequenceIndex][StepIndex] frame index
private short[][] sourceRects;          // [FrameIndex] x, y, width, height
private short[][] destRects;
/**
 * If reading fails, the stack trace is printed and image stays null; arrays filled before the
 * failure keep their contents.
 */
public SpriteSheet(String fileName, Image image)
  {
    this.image = null;
    
    try
    {
    	DataInputStream stream= new DataInputStream(this.getClass().getResourceAsStream(fileName));
      //read header
      stream.readShort();
      stream.readShort();
      stream.readInt();
      stream.readUTF();
      //read modules
      frameData = new short[(int)stream.readShort()<<2];
      SpriteSheet.readShorts(stream,frameData,0,frameData.length);
      
      //read frames
      short frameCount = stream.readShort();
      commands = new short[frameCount][];
      for (int i = 0; i < frameCount; i++)
      {
        int commandCount = (int)stream.readUnsignedShort();
        // Each part of a frame takes four shorts: module index, flip flags, dx, dy. 12 parts read
        // 48 shorts.
        commands[i] = new short[commandCount<<2];
        SpriteSheet.readShorts(stream,commands[i], 0, commands[i].length);
      }
      //read frame rectangles, stored as corners and kept as width/height
      sourceRects = new short[frameCount][4];
      destRects = new short[frameCount][4];
      for (int i = 0; i < frameCount; i++)
      {
        SpriteSheet.readShorts(stream,sourceRects[i], 0, 4);
        // Stored as two corners and turned into width and height: 5,8,25,40 becomes 5,8,20,32.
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
      int sequenceCount = (int)stream.readUnsignedShort();
      sequences = new short[sequenceCount][];
      short[] data = new short[sequenceCount<<2];
      for (int i = 0; i < sequenceCount; i++)
      {
        int frameCount1 = (int)stream.readUnsignedShort();
        sequences[i] = new short[frameCount1];
        for (int j = 0; j < frameCount1; j++)
        {
          sequences[i][j] = stream.readShort();
          // Only the first short of each step is kept; the second is read to stay aligned with the
          // stream.
          stream.readShort();
        }
      }
      
      //skip orderTable
      int length = sequenceCount;
      
      stream.read(new byte[length], 0, length);
      //read sequences table
      SpriteSheet.readShorts(stream,data, 0, data.length);
      stream.close();
            System.gc();
            Thread.currentThread();
            Thread.yield();
            SpriteAnimator.sleep(10L);
      this.image = image;
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    }
  }
  
  /**
   * Draws one step of a sequence. Each part places one module at (x + dx, y + dy); bit 1 of the
   * flags mirrors it left to right, bit 2 top to bottom.
   */
  public final void draw(Graphics g, int Sequence, int FrameIndex, int x, int y)
  {
    int i = sequences[Sequence][FrameIndex];
    for (int j = 0; j < commands[i].length; j += 4)
    {
      // Masked to unsigned, then times four to index frameData.
      int module = (
        commands[i][j] & 0xFFFF) << 2;
      int flags = commands[i][(j + 1)] & 0xFFFF;
      int srcX = frameData[module];
      int srcY = frameData[(module + 1)];
      int width = frameData[(module + 2)];
      int height = frameData[(module + 3)];
      boolean flipX = false;
      boolean flipY = false;
      flipX |= (flags & 0x1) != 0;
      flipY |= (flags & 0x2) != 0;
      int posX = x + commands[i][(j + 2)];
      int posY = y + commands[i][(j + 3)];
      // A flipped part is moved back by its size, so its right or bottom edge lands on the offset
      // point.
      int drawX = posX - (flipX ? width : 0);
      int drawY = posY - (flipY ? height : 0);
      
      int fcvTrans = 0;
      // These match the MIDP Sprite transforms: 2 is TRANS_MIRROR, 1 is TRANS_MIRROR_ROT180
      // (vertical flip), 3 is TRANS_ROT180 (both flips).
      if ((!flipX) && (!flipY))
      {
        fcvTrans = 0;
      }
      else if ((flipX) && (!flipY))
      {
        fcvTrans = 2;
      }
      else if ((!flipX) && (flipY))
      {
        fcvTrans = 1;
      }
      else if ((flipX) && (flipY))
      {
        fcvTrans = 3;
      }
      Image sheetImage = this.image;
      int anchor = Graphics.LEFT | Graphics.TOP;;
      int transform = fcvTrans;
      int targetY = drawY;
      int targetX = drawX;
      int regionHeight = height;
      int regionWidth = width;
      int regionY = srcY;
      int regionX = srcX;
      Image source = sheetImage;
      Graphics graphics = g;
      switch (transform)
      {
      // Unflipped parts use drawImage: the whole sheet is drawn shifted so the module lands on the
      // target, clipped to the module's size.
      case 0: 
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
          targetX -= regionWidth;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
          targetX -= regionWidth >> 1;
        }
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
          targetY -= regionHeight;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
          targetY -= regionHeight >> 1;
        }
        // clipRect narrows the caller's clip to the module, and the saved clip is restored right
        // after the draw.
        graphics.clipRect(targetX, targetY, regionWidth, regionHeight);
        graphics.drawImage(source, targetX - regionX, targetY - regionY, anchor);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        break;
      default: 
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();
        graphics.drawRegion(source, regionX, regionY, regionWidth, regionHeight, transform, targetX, targetY, anchor);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }
    }
  }
  
  /**
   * Fills array[0] to array[length - 1] with big-endian shorts; a stream that ends early throws
   * EOFException.
   */
  private static void readShorts(DataInputStream is, short[] array, int offset, int length)
    throws java.io.IOException
  {
    for (int i = 0; i < length; i++) {
      array[i] = is.readShort();
    }
  }
  public SpriteSheet(){}
  
  public static void setClipRect(Graphics g, int x1, int x2, int x3, int x4) {
	  g.setClip(x1, x2, x3, x4);
  }
}
