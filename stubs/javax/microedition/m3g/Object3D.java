// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

public abstract class Object3D {

	int userID;

	/** Copies this object (with its user ID; a Group also copies its children). */
	public Object3D duplicate() {
		try {
			// Only the user ID is copied here, while M3G's duplicate copies all the object's
			// properties.
			Object3D copy = (Object3D) getClass().newInstance();
			copy.userID = userID;
			return copy;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Returns this object, or the first one reachable through the references, with the given user ID. */
	public Object3D find(int id) {
		if (userID == id)
			return this;
		Object3D[] references = new Object3D[getReferences(null)];
		getReferences(references);
		for (int i = 0; i < references.length; i++) {
			Object3D found = references[i].find(id);
			if (found != null)
				return found;
		}
		return null;
	}

	public int getReferences(Object3D[] references) {
		return 0;
	}

	/** Nothing is animated: valid forever. */
	public int animate(int time) {
		return 0x7FFFFFFF;
	}
}
