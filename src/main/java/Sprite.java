/*
 * Holds a sprite sheet and the tables read from a matching .bin file: rectangles in the sheet,
 * boxes built from transformed rectangles, and animation sequences of frame/duration pairs. load
 * fills every table, drawBoxes renders one box, and advance and setSequence step an animation
 * whose state lives in a caller's int array, so one Sprite can drive many instances. release drops
 * everything.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    /**
     * The values match the MIDP 2.0 game Sprite transform codes that Graphics.drawRegion accepts.
     */
    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR_ROT90 = 7;

    /**
     * frameCounts[s] is the length of sequence s, and frameData[s] holds one (frame id, duration)
     * byte pair per frame.
     */
    public byte[] frameCounts;
    /**
     * Four entries per rectangle (x, y, width, height in the sheet), each read as an unsigned byte
     * from 0 to 255.
     */
    public short[] regions;
    /**
     * boxes[i] holds 4-byte parts: region index, style, signed x offset and signed y offset.
     * boxModes and boxModes2 hold 4 bytes per box.
     */
    public byte[][] frameData, boxModes, boxModes2, boxes;
    public Image image;

    public Sprite(short width, short height)
    {
    }

    /**
     * Reads name.png and name.bin from /Image/Game/. The file holds a rectangle count and its
     * rectangles, then a box count and its boxes, then a sequence count and its sequences. type
     * selects which mode records each box carries: none (0), boxModes (1), boxModes2 (2) or both
     * (3). An unknown type prints a message and returns before the frame tables are set. An
     * exception prints its stack trace, and the fields keep what was read so far.
     */
    public final void load(String name, int type)
    {
        try
        {
            image = GameAssets.loadImage("/Image/Game/" + name + ".png");
            DataInputStream ds = new DataInputStream(getClass().getResourceAsStream("/Image/Game/" + name + ".bin"));

            int regionTotal = ds.readUnsignedShort();
            regions = new short[4 * regionTotal];
            for (int i = 0; i < regionTotal; i++)
            {
                // i << 2 is i · 4, so rectangle 3 fills regions[12] to regions[15].
                regions[i << 2] = (short) ds.readUnsignedByte();
                regions[(i << 2) + 1] = (short) ds.readUnsignedByte();
                regions[(i << 2) + 2] = (short) ds.readUnsignedByte();
                regions[(i << 2) + 3] = (short) ds.readUnsignedByte();
            }

            int boxTotal = ds.readUnsignedShort();
            boxes = new byte[boxTotal][];
            switch (type)
            {
                case 0:
                    break;
                case 1:
                    boxModes = new byte[boxTotal][];
                    break;
                case 2:
                    boxModes2 = new byte[boxTotal][];
                    break;
                case 3:
                    boxModes = new byte[boxTotal][];
                    boxModes2 = new byte[boxTotal][];
                    break;
                default:
                    System.out.println("read box mode corrupt!!");
                    return;
            }
            // Each box's mode records come before its part count, and for type 3 the boxModes
            // record comes before the boxModes2 one.
            for (int i = 0; i < boxTotal; i++)
            {
                switch (type)
                {
                    case 1:
                        boxModes[i] = new byte[4];
                        ds.readFully(boxModes[i], 0, 4);
                        break;
                    case 2:
                        boxModes2[i] = new byte[4];
                        ds.readFully(boxModes2[i], 0, 4);
                        break;
                    case 3:
                        boxModes[i] = new byte[4];
                        ds.readFully(boxModes[i], 0, 4);
                        boxModes2[i] = new byte[4];
                        ds.readFully(boxModes2[i], 0, 4);
                        break;
                }
                int boxCount = ds.readUnsignedByte();
                boxes[i] = new byte[4 * boxCount];
                // readFully throws EOFException if the file ends before 4 · boxCount bytes are
                // read.
                ds.readFully(boxes[i], 0, 4 * boxCount);
            }
            int frameTotal = ds.readUnsignedShort();
            frameCounts = new byte[frameTotal];
            frameData = new byte[frameTotal][];
            for (int i = 0; i < frameTotal; i++)
            {
                int frameCount = ds.readUnsignedByte();
                frameCounts[i] = (byte) frameCount;
                frameData[i] = new byte[2 * frameCount];
                ds.readFully(frameData[i], 0, 2 * frameCount);
            }
            ds.close();
            System.gc();
            System.out.println(name + " loading completed");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the frame id (the first byte of pair index) as 0 to 255, or -1 when the sequence or
     * index is out of range.
     */
    private int getFrameId(int id, int index)
    {
        if (id < 0 || id >= frameCounts.length)
            return -1;
        if (index < 0 || index >= frameCounts[id])
            return -1;
        return frameData[id][index << 1] & 0xFF;
    }

    public final void release()
    {
        image = null;
        regions = null;
        frameData = null;
        frameCounts = null;
        boxes = null;
        boxModes = null;
        boxModes2 = null;
        System.gc();
    }

    /**
     * Draws each part of box index relative to (x, y). Bit 0 of style moves the part left by its
     * width and bit 1 moves it up by its height, which keeps a flipped part on the edge it was
     * placed at. Example: x 100, offset 5, style 1, width 20 gives anchorX 85. Styles above 7 draw
     * nothing.
     */
    public final void drawBoxes(Graphics g, int x, int y, int index)
    {
        byte[] box = boxes[index];
        for (int i = 0; i < boxes[index].length; i += 4)
        {
            // Multiplying the region index by 4 gives its first entry in regions.
            int regionIndex = (box[i] & 0xFF) << 2;
            int style = box[i + 1] & 0xFF;
            short rx = regions[regionIndex];
            short ry = regions[regionIndex + 1];
            short rw = regions[regionIndex + 2];
            short rh = regions[regionIndex + 3];
            int xFlag = style & 0x1;
            int yFlag = style & 0x2;
            int anchorX = x;
            int anchorY = y;
            // The offsets are signed bytes from −128 to 127.
            anchorX += box[i + 2];
            anchorY += box[i + 3];
            anchorX -= (xFlag != 0) ? rw : 0;
            anchorY -= (yFlag != 0) ? rh : 0;
            if (style == 0)
                g.drawRegion(image, rx, ry, rw, rh, TRANS_NONE, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
            else if (style == 1)
                g.drawRegion(image, rx, ry, rw, rh, TRANS_MIRROR, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
            else if (style == 2)
                g.drawRegion(image, rx, ry, rw, rh, TRANS_MIRROR_ROT180, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
            else if (style == 3)
                g.drawRegion(image, rx, ry, rw, rh, TRANS_ROT180, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
            else if (style == 4)
                g.drawRegion(image, rx, ry, rw, rh, TRANS_MIRROR_ROT90, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
            else if (style == 5)
                g.drawRegion(image, rx, ry, rw, rh, TRANS_ROT90, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
            else if (style == 6)
                g.drawRegion(image, rx, ry, rw, rh, TRANS_ROT270, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
            else if (style == 7)
                g.drawRegion(image, rx, ry, rw, rh, TRANS_MIRROR_ROT270, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * params holds [0] the current frame id, [1] the sequence, [2] the index within it and [3] the
     * ticks spent on that frame. Each call adds a tick, and the frame moves on once the ticks
     * reach its duration byte. With a duration of 3, calls 1 and 2 return false and call 3
     * advances. The method returns true on the call that wraps back to index 0.
     */
    public final boolean advance(int[] params)
    {
        boolean loop = false;
        // frame duration
        params[3]++;
        if (params[3] < frameData[params[1]][(params[2] << 1) + 1])
            return false;
        // move to the next frame of current sequence
        params[2]++;
        if (params[2] > frameCounts[params[1]] - 1)
        {
            params[2] = 0;
            loop = true;
        }
        params[0] = getFrameId(params[1], params[2]);
        params[3] = 0;
        return loop;
    }

    /**
     * Switches only when id differs from params[1] or byForce is set, restarting at index 0 with
     * no ticks and loading the first frame id. It returns false after a switch and otherwise the
     * flip passed in, because assigning the parameter only changes the return value.
     */
    public final boolean setSequence(int id, boolean byForce, int[] params, boolean flip)
    {
        if (id != params[1] || byForce)
        {
            params[1] = id;
            params[2] = 0;
            params[3] = 0;
            params[0] = getFrameId(params[1], params[2]);
            flip = false;
        }
        return flip;
    }
}
