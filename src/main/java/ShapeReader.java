/*
 * Reads a shape from a binary stream into polygons of short triples and measures its bounding box
 * from the sprites those triples index. The caller passes the sprite array the indices refer to;
 * each readShape call resets the bounds.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ShapeReader {
  public short[][] polygons;
  public int minX;
  public int minY;
  public int width;
  public int height;
  public int frame;
  public boolean looping = true;
  public Sprite[] sprites;

  public ShapeReader() {
    frame = 0;
  }

  public final void readShape(DataInputStream stream, Sprite[] sprites) throws IOException {
    int count = stream.readUnsignedByte();
    this.sprites = sprites;
    // A set high bit flags two extra bytes, which are skipped; the low seven bits remain the
    // polygon count.
    if ((count & 128) != 0) {
      stream.readByte();
      stream.readByte();
      count &= 127;
    }

    polygons = new short[count][];
    minY = Integer.MAX_VALUE;
    minX = Integer.MAX_VALUE;
    height = Integer.MIN_VALUE;
    width = Integer.MIN_VALUE;

    for (int i = 0; i < count; ++i) {
      int header;
      // A header with the high bit set becomes a one-entry polygon holding its low seven bits;
      // otherwise it counts points, and 2 points read 6 shorts.
      if (((header = stream.readUnsignedByte()) & 128) != 0) {
        polygons[i] = new short[1];
        polygons[i][0] = (short) (header & 127);
      } else {
        header *= 3;
        polygons[i] = new short[header];

        for (int j = 0; j < header; j += 3) {
          short x = polygons[i][j] = stream.readShort();
          short y = polygons[i][j + 1] = stream.readShort();
          short spriteIndex = polygons[i][j + 2] = stream.readShort();
          Sprite sprite = sprites[spriteIndex & 32767];
          // Bounds are measured on the first polygon only.
          if (i == 0) {
            if (x < minX) {
              minX = x;
            }

            if (y < minY) {
              minY = y;
            }

            if (x + sprite.width > width) {
              width = x + sprite.width;
            }

            if (y + sprite.height > height) {
              height = y + sprite.height;
            }
          }
        }
      }
    }

    // Turns right and bottom edges into extents: minX 10 and right edge 50 give width 40.
    width -= minX;
    height -= minY;
  }
}
