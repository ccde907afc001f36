// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Reads this project's placeholder model files: whitespace-separated decimal
 * user IDs, loaded as one World with an empty Group for each ID.
 */
public class Loader {

	/** Loads a class path resource, e.g. "/models/icons.m3g". */
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException(name + " not found");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[256];
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return load(bytes.toByteArray(), 0);
	}

	public static Object3D[] load(byte[] data, int offset) throws IOException {
		World world = new World();
		StringTokenizer ids = new StringTokenizer(new String(data, offset, data.length - offset, "ISO-8859-1"));
		while (ids.hasMoreTokens()) {
			Group group = new Group();
			try {
				group.userID = Integer.parseInt(ids.nextToken());
			} catch (NumberFormatException e) {
				throw new IOException("not a model file");
			}
			world.addChild(group);
		}
		return new Object3D[] { world };
	}
}
