// Stand-in for JSR-184 (M3G) written for this project: no renderer.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

	private Vector children = new Vector();

	public void addChild(Node child) {
		// Unlike M3G, this stub accepts a child that is this group itself or one of its ancestors.
		if (child.parent != null || child instanceof World)
			throw new IllegalArgumentException();
		child.parent = this;
		children.addElement(child);
	}

	/** Ignores null and nodes that are not children. */
	public void removeChild(Node child) {
		if (child != null && child.parent == this) {
			children.removeElement(child);
			child.parent = null;
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}

	public int getReferences(Object3D[] references) {
		if (references != null)
			children.copyInto(references);
		return children.size();
	}

	public Object3D duplicate() {
		Group copy = (Group) super.duplicate();
		for (int i = 0; i < getChildCount(); i++)
			copy.addChild((Node) getChild(i).duplicate());
		return copy;
	}
}
