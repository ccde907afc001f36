// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

/** A 4x4 matrix, row-major, applied to column vectors. */
public class Transform {

	final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public Transform(Transform transform) {
		System.arraycopy(transform.m, 0, m, 0, 16);
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++)
			m[i] = i % 5 == 0 ? 1 : 0;
	}

	public void postMultiply(Transform transform) {
		multiply(transform.m);
	}

	public void postRotate(float angle, float ax, float ay, float az) {
		if (angle == 0)
			return;
		float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (length == 0)
			throw new IllegalArgumentException();
		float x = ax / length, y = ay / length, z = az / length;
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		float t = 1 - c;
		multiply(new float[] {
			t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
			t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
			t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
			0, 0, 0, 1 });
	}

	public void postScale(float sx, float sy, float sz) {
		multiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
	}

	public void postTranslate(float tx, float ty, float tz) {
		multiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	/** Multiplies each 4-element vector in the array by this matrix. */
	public void transform(float[] vectors) {
		// An array whose length is not a multiple of four gives ArrayIndexOutOfBoundsException
		// here, whereas M3G throws IllegalArgumentException.
		for (int v = 0; v < vectors.length; v += 4) {
			float x = vectors[v], y = vectors[v + 1], z = vectors[v + 2], w = vectors[v + 3];
			for (int r = 0; r < 4; r++)
				vectors[v + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
		}
	}

	/** this = this * b */
	private void multiply(float[] b) {
		float[] product = new float[16];
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				for (int k = 0; k < 4; k++)
					product[r * 4 + c] += m[r * 4 + k] * b[k * 4 + c];
		System.arraycopy(product, 0, m, 0, 16);
	}
}
