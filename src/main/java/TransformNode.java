/**
 * Copies every rotate, scale and translate that SceneNode applies into an M3G Transform,
 * post-multiplying so the steps compose in call order; reset returns it to identity.
 * buildTransform walks up the parents, which must also be TransformNodes, to get the product from
 * the root down to this node. transformVector applies only this node's own transform.
 */
public final class TransformNode extends SceneNode {
    private javax.microedition.m3g.Transform transform = new javax.microedition.m3g.Transform();

    protected final SceneNode createEmpty() {
        return new TransformNode();
    }

    public final void reset() {
        super.reset();
        transform.setIdentity();
    }

    public final void rotate(float x, float y, float z, float radians) {
        super.rotate(x, y, z, radians);
        // M3G's postRotate takes degrees, so radians are scaled by 180/π: π/2 becomes 90.
        transform.postRotate((radians * 180.0F) / 3.14159265F, x, y, z);
    }

    public final void scale(float x, float y, float z) {
        super.scale(x, y, z);
        transform.postScale(x, y, z);
    }

    public final void translate(float x, float y, float z) {
        super.translate(x, y, z);
        transform.postTranslate(x, y, z);
    }

    protected final void transformVector(Vec3 v) {
        float[] temp = new float[4];
        temp[0] = v.x;
        temp[1] = v.y;
        temp[2] = v.z;
        temp[3] = v.w;
        transform.transform(temp);
        v.x = temp[0];
        v.y = temp[1];
        v.z = temp[2];
        v.w = temp[3];
    }

    final javax.microedition.m3g.Transform buildTransform() {
        if (parent != null) {
            // The parent returns a new Transform built from a copy of the root's, so multiplying
            // it here leaves every node's own transform unchanged.
            javax.microedition.m3g.Transform result = ((TransformNode) parent).buildTransform();
            result.postMultiply(transform);
            return result;
        } else {
            javax.microedition.m3g.Transform result = new javax.microedition.m3g.Transform(transform);
            return result;
        }
    }

    public final Object execute(String[] args) {
        return null;
    }

    public final void onNotify(Object node) {
    }
}
