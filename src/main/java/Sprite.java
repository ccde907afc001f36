import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** This class represents a sprite/image as a rectangle stored in a spritesheet. 
 * If the spritesheet-reference ist null, image is a reference to single image.*/
public final class Sprite {
	// Defines the smallest size rectangle that needs to be blitted into the
	// target image to have effectively blitted this sprite into the target.
	public int width;
	public int height;

	// Defines the offset of this sprite relative to the image that it is
	// blitted from.
	public int offsetX;
	public int offsetY;

	// Reference to the image that contains this sprite and its transform.
	public Image image;
	/**
	 * A null owner means the sprite draws from image directly.
	 */
	private SpriteSheet owner;
	public int transform;

	public Sprite(int offsetX, int offsetY, int width, int height, Image image) {
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.transform = 0;
		this.image = image;
	}

	public Sprite(SpriteSheet owner) {
		this.owner = owner;
	}

	public final void paint(Graphics g, int x, int y) {
		if (owner != null) {
			owner.draw(g, x, y, this);
			return;
		}
		if (image != null) {
			// Clip to the sprite's rectangle within the current clip
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();

			// The clip becomes the sprite box intersected with the caller's clip. The image is
			// then shifted by the offset so the sprite's rectangle lands at (x, y).
			int cmin_x = x;
			int cmin_y = y;
			int cmax_x = x + width;
			int cmax_y = y + height;

			if (cmin_x < cx) {
				cmin_x = cx;
			}
			if (cmin_y < cy) {
				cmin_y = cy;
			}
			if (cmax_x > cx + cw) {
				cmax_x = cx + cw;
			}
			if (cmax_y > cy + ch) {
				cmax_y = cy + ch;
			}
			g.setClip(cmin_x, cmin_y, cmax_x - cmin_x, cmax_y - cmin_y);

			// Anchor 0 means TOP | LEFT.
			g.drawImage(image, x - offsetX, y - offsetY, 0);
			g.setClip(cx, cy, cw, ch);
		}
	}

	public final void paintAligned(Graphics g, int x, int y, int alignment) {
		if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
			x -= width;
		}
		if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y -= height;
		}
		if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
			x -= width / 2;
		}
		if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
			y -= height / 2;
		}
		if (owner != null) {
			owner.draw(g, x, y, this);
			return;
		}
		paint(g, x, y);
	}

	/** Draws the sprite at (x, y), mirrored when flip is 1. */
	public final void draw(Graphics g, int x, int y, int flip) {
		if (flip == 0) {
			paint(g, x, y);
		} else {
			// Any nonzero flip mirrors horizontally, reading the region straight from image.
			g.drawRegion(image, offsetX, offsetY, width, height, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	final void setTransform(int transform) {
		// Codes match javax.microedition.lcdui.game.Sprite: 1 TRANS_MIRROR_ROT180, 2 TRANS_MIRROR,
		// 3 TRANS_ROT180, 5 TRANS_ROT90, 6 TRANS_ROT270. Offsets are remapped within owner's width
		// and height, so an owner is required. A second call transforms the current values again.
		// Example: owner width 100, offsetX 10, width 20 mirror to offsetX 70.
		this.transform = transform;
		if (transform == 2) {
			offsetX = owner.width - offsetX - width;
		}
		if ((transform == 6) || (transform == 5)) {
			// Width and height swap first because the rotated offsets use the swapped sizes.
			int t = width;
			width = height;
			height = t;

		if (transform == 6) {
			int t2 = offsetX;
			offsetX = offsetY;
			offsetY = owner.width - t2 - height;
		} else {
			int t3 = offsetX;
			offsetX = owner.height - offsetY - width;
			offsetY = t3;
		}
		}
		if (transform == 3) {
			offsetX = owner.width - offsetX - width;
			offsetY = owner.height - offsetY - height;
		}
		if (transform == 1) {
			offsetY = owner.height - offsetY - height;
		}
	}

	static int verifyProperty(javax.microedition.midlet.MIDlet aMidlet, java.util.Hashtable eHt, String eProp, int defaultValue) {
		int result = 0;
		// Starts from Settings.getSeed(). Any exception, including a missing property, returns the
		// seed without storing anything.
		result = Settings.getSeed();
		String encodedStr = (String) Settings.table.get(eProp);
		try {
			String propName = new String(Settings.keyChars);
			String propValue = aMidlet.getAppProperty(propName);
			String decoded = new String(Settings.decode(encodedStr, defaultValue, false));
			int zeroCount = 0;
			boolean verified;
			// Verified when the decoded value equals Settings.anyValueChars. Otherwise it is
			// verified when the property's part before the first '/', after prefixes are removed,
			// contains any '$'-separated entry of the decoded value.
			if (!(verified = decoded.equals(new String(Settings.anyValueChars)))
					&& propValue.startsWith(new String(Settings.prefixChars))
					&& propValue.startsWith(new String(Settings.prefixChars))) {
				if (propValue.startsWith(new String(Settings.prefixChars))) {
					propValue = propValue.substring(Settings.prefixChars.length);
				}
				if (propValue.startsWith(new String(Settings.subPrefixChars))) {
					propValue = propValue.substring(Settings.subPrefixChars.length);
				}
				String[] propParts = Settings.split(propValue, '/');
				String[] allowed = Settings.split(decoded, '$');
				for (int j = 0; j < allowed.length; j++) {
					if (propParts[0].indexOf(allowed[j]) >= 0) {
						verified = true;
						break;
					}
				}
			}
			// Count the property characters that share no bit with the key
			byte[] masked = new byte[propValue.length()];
			int i = 0;
			int k = 0;
			while (i < masked.length) {
				if (k >= propName.length()) {
					k = 0;
				}
				// Key characters repeat across the property; positions whose AND has no bit in the
				// low eight are counted.
				masked[i] = (byte) (propName.charAt(k) & propValue.charAt(i));
				if (masked[i] == 0) {
					zeroCount++;
				}
				i++;
				k++;
			}
			if (verified) {
				// Seed 5, two zero positions and a three-character name give -11.
				result = -(zeroCount * propName.length()) - result;
			}
			eHt.put(propName, "" + result);
		} catch (Exception _ex) {
		}
		return result;
	}
}
