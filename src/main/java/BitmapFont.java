import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font with per-character widths, read from up to 3 font sheets
 * (font_N.png images with their glyph data in font_N.dat).
 */
public final class BitmapFont {

	// array of font-sheet imageges
	private Image[] pageImages;
	// array of each: charachter's starting position on a font-sheet
	private int[][] glyphOffsets;
	// array that holds charachters's width in pixels
	private byte[][] glyphWidths;
	// characters included on each font-sheet
	// Each letter is written in the same place in this array
	// as starting position in glyphOffsets array
	private String[] charSets;
	
	private int spaceWidth = 0;
	private int letterSpacing = 0;
	private int pageCount = 0;
	
	private static boolean initialized = false;
	/**
	 * Last constructed font; the static methods and drawString's height checks always use it, so
	 * one must exist before they are called.
	 */
	private static BitmapFont instance;

	/**
	 * Creates a new bitmap font by reading the given font files.
	 *
	 * @param filename path prefix of the font files
	 */
	public BitmapFont(String filename) {
		pageCount = 0;
		try {
			charSets = new String[3];
			pageImages = new Image[3];
			glyphOffsets = new int[3][];
			glyphWidths = new byte[3][];
			DataInputStream dis = null;
			for (int i = 0; i < pageImages.length; i++) {
				pageImages[i] = Image.createImage(filename + "font_" + i + ".png");
				dis = null;
				StringBuffer charSetBuf = new StringBuffer();
				dis = new DataInputStream(Main.openStream (filename + "font_" + i + ".dat"));
				try {
					// Each .dat holds a count byte, a spacing byte, then a UTF string and a width
					// byte per character. Signed bytes limit the count to 127.
					byte charAmount = dis.readByte();
					// Each sheet overwrites the spacing, so the last sheet read sets it.
					letterSpacing = dis.readByte();

					// One extra slot so the offset after the last glyph also fits.
					glyphOffsets[i] = new int[charAmount + 1];
					glyphWidths[i] = new byte[charAmount + 1];
					
					for (int j = 0; j < charAmount; j++) {
						// indexOf positions match the width arrays only when each string is
						// exactly one character.
						charSetBuf.append(dis.readUTF());
						glyphWidths[i][j] = dis.readByte();
						// When a glyph is wider than the current space, the space becomes two
						// thirds of that glyph, rounded down: widths 12 then 10 give 8, then 6.
						if (spaceWidth < glyphWidths[i][j]) {
							spaceWidth = (glyphWidths[i][j] / 3) << 1;
						}
						// Glyphs sit side by side on the sheet, so widths 5 and 7 give offsets 0,
						// 5, 12.
						glyphOffsets[i][j + 1] = glyphOffsets[i][j] + glyphWidths[i][j];
					}
					dis.close();
					// Only sheets read completely are counted, and lookups search only the first
					// pageCount sheets.
					pageCount++;
				} catch (Exception e) {
				}
				charSets[i] = charSetBuf.toString();
			}
		} catch (Exception e) {
		}
		instance = this;
	}

	/**
	 * Draw a String on to the Graphics object at location (x,y) 
	 * with alignment from Graphics class. 
	 * @param g Graphics obj
	 * @param text String to draw
	 * @param x position
	 * @param y position
	 * @param alignment alignment
	 */
	public final void drawString(Graphics g, String text, int x, int y, int alignment) {

		if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
			// center
			x -= measureWidth(text) >> 1;
		}
		if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
			// right
			x -= measureWidth(text);
		}
		// BASELINE is treated as vertical centering: y moves up by half the font height.
		if ((alignment & Graphics.BASELINE) == Graphics.BASELINE) {
			// vcenter
			y -= instance.getHeight() >> 1;
		}
		if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
			// bottom
			y -= instance.getHeight();
		}

		// text is not visible (is ouside or overlapping screen)
		if (y + instance.getHeight() < 0 || y >= Screen.height) {
			return;
		}

		int charNumber = -1;
		int dw = x;
		// Lookups use upper case, so sheets only need upper-case glyphs.
		String textToDraw = text.toUpperCase();
		
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();

		for (int i = 0; i < textToDraw.length(); i++) {
			if (textToDraw.charAt(i) != ' ') {
				for (int p = 0; p < pageCount; p++) {
					if ((charNumber = charSets[p].indexOf(textToDraw.charAt(i))) != -1) {
						// clipRect intersects with the caller's clip, so only this glyph's column
						// of the shifted sheet is drawn.
						g.clipRect(dw, y, glyphWidths[p][charNumber], pageImages[p].getHeight());
						g.drawImage(pageImages[p], dw - glyphOffsets[p][charNumber], y, Graphics.TOP
								| Graphics.LEFT);
						g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
						dw += glyphWidths[p][charNumber] + letterSpacing;
						break;
					}
				}
				// charNumber is -1 only when no sheet had the character. Such characters advance
				// nothing, and carriage returns are not logged.
				if (charNumber == -1 && textToDraw.charAt(i) != '\r') {
					System.out.println("Not_found: " + ((int)textToDraw.charAt(i)));
				}
			} else {
				dw += spaceWidth;
				dw += letterSpacing;
			}

		}
	}

	/**
	 * Static method for drawing string with application default font 
	 * @param g Graphics obj
	 * @param text String to draw
	 * @param x position
	 * @param y position
	 * @param alignment alignment
	 */
	public static void drawStaticString(Graphics g, String text, int x, int y, int alignment) {
		instance.drawString(g, text, x, y, alignment);
	}

	/**
	 * Returns the height of this bitmap font.
	 */
	public final int getHeight() {
		return pageImages[0].getHeight();
	}

	/**
	 * Static method returns height of a default BitmapFont
	 */
	public static int getStaticHeight() {
		return instance.getHeight();
	}

	/**
	 * Static method returns width of a default BitmapFont
	 * when String str is drawn to the screen.
	 */
	public static int measureWidth(String str) {

		int charNumber;
		int dx = 0;
		BitmapFont f = instance;
		// Advances match drawString, including spacing after the last character: widths 5 and 6
		// with spacing 1 measure 13.
		String textToMeasure = str.toUpperCase();

		for (int char_i = 0; char_i < textToMeasure.length(); char_i++) {
			if (textToMeasure.charAt(char_i) != ' ') {
				for (int p = 0; p < f.pageCount; p++) {
					if ((charNumber = f.charSets[p].indexOf(textToMeasure.charAt(char_i))) != -1) {
						dx += f.glyphWidths[p][charNumber];
						dx += f.letterSpacing;
						break;
					}
				}
			} else {
				dx += f.spaceWidth;
				dx += f.letterSpacing;
			}
		}
		return dx;
	}
	
	/**
	 * Returns String array when given String to measure, char seperator and maximum lenght of line.
	 * Lines are broken at spaces and forced at '|'.
	 */
	
	public static String[] wrapText(String strToWrap, char separator, int maxLenght) {
		
		int a = 0;
		int b = 0;
		
		String line = new String("");
		Vector wrapped = new Vector();
		
		// a is where the current word starts; a + b ends on the space, '|' or last character that
		// closes it.
		while (a + b < strToWrap.length()) {
			while (a + b < strToWrap.length() - 1 && strToWrap.charAt(a + b) != ' ' && strToWrap.charAt(a + b) != '|') {
				b++;
			}
			
			boolean endOfString = false;
			boolean endOfWord = false;
			boolean forcedNewLine = false;
			
			if (a + b == strToWrap.length() - 1) {
				endOfString = true;
			} 
			if (strToWrap.charAt(a+b) == ' ') {
				endOfWord = true;
			}
			if (strToWrap.charAt(a+b) == '|') {
				forcedNewLine = true;
			}
			
			if (endOfWord || endOfString) {
				String wordToAdd = strToWrap.substring(a, a + b + 1);
				String compare = line + wordToAdd;
				int difference = measureWidth(compare);
				
				// A word that would make the line reach maxLenght starts a new line. If the first
				// word is already too wide, an empty line is emitted first.
				if (difference >= maxLenght) {
					// A line still wider than maxLenght is split in half by character count, not
					// width, so each half may still be too wide.
					if (measureWidth(line) > maxLenght) {
						int index = (line.length()/2);
						String addFistHalf = line.substring(0,index);
						wrapped.addElement(addFistHalf);
						String addSecondHalf = line.substring(index);
						wrapped.addElement(addSecondHalf);
						
					} else {
						wrapped.addElement(line);
					}
					line = new String(wordToAdd);
				} else {
					line += wordToAdd;
				}
				if (endOfString) {
					wrapped.addElement(line);
				}
							
				a += b+1;
				b = 0;
			} else if (forcedNewLine) {
				// The '|' itself is dropped and the line is emitted even when empty, so "||"
				// yields an empty line.
				String wordToAdd = strToWrap.substring(a, a + b);
				int difference = measureWidth(line + wordToAdd);
				
				if (difference >= maxLenght) {
					wrapped.addElement(line);
					line = new String(wordToAdd);
				} else {
					line += wordToAdd;
				}
				wrapped.addElement(line);
				
				line = new String("");
				a += b+1;
				b = 0;
			}
		}
		String[] wrappedStrings = new String[wrapped.size()];
		wrapped.copyInto(wrappedStrings);
		return wrappedStrings;
	}

	/**
	 * Format a string and insert values from the array
	 *
	 * format("{0} has {1} points",new Object[]{name1,score}) 
	 *
	 * A '{' that is followed by another '{' before the next '}' is kept
	 * as a literal character.
	 */
	public static String format(String fmt, Object[] args) {
		// num means the previous character was a '{' opening a placeholder. A '{' as the last
		// character is dropped.
		boolean num = false;
		StringBuffer sb = new StringBuffer();
		int len = fmt.length();
		
		for (int i = 0; i < len; i++) {
			if (num) {
				num = false;
				int j = fmt.indexOf('}', i);
				if (j > -1) {
					try {
						// "{1}" inserts args[1]; an index at or past args.length inserts nothing.
						int spot = Integer.parseInt(fmt.substring(i, j));
						if (spot < args.length) {
							sb.append(args[spot]);
						}
					
						i = j;
					} catch (Exception e) {
						// Non-numeric content keeps the '{' and scanning continues after the
						// current character, so "{ab}" stays "{ab}".
						sb.append('{').append(fmt.charAt(i));
					}
				} else {
					sb.append('{').append(fmt.charAt(i));
				}
			} else {
				if (fmt.charAt(i) == '{') {
					// literal '{' if another '{' comes before the closing '}'
					int k = fmt.indexOf('{', i+1);
					if (k > -1 && k < fmt.indexOf('}', i)) {
						sb.append(fmt.charAt(i));
					} else {
						num = true; //{int}
					}
				} else {
					sb.append(fmt.charAt(i));
				}
			}
		}
		return sb.toString();
	}
}
