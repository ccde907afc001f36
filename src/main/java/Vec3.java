/**
 * A vector in homogeneous coordinates.
 */
public final class Vec3 {
	float x, y, z, w;
}
