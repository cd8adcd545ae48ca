/*
 * Identifies a style value by tag and attribute, both interned, and caches a hash made by XOR of
 * their hash codes; equality compares the two strings. update and setTag rebuild the cached hash,
 * which must stay in step with the fields while a Key sits in a hash table.
 */
package lt.selmera.chart.style;

import java.io.Serializable;

public class Key implements Serializable {
	String			tag;
	String			attribute;
	int				hash;

	public Key(String tag, String attribute) {
		this.tag = tag.intern();
		this.attribute = attribute.intern();
		// XOR is symmetric, so Key("a","b") and Key("b","a") share a hash yet stay unequal.
		this.hash = tag.hashCode() ^ attribute.hashCode();
	}

	/** Gets the tag name. */
	public String getTag() {
		return tag;
	}

	/** Gets the name of the mapped property. */
	public String getAttribute() {
		return attribute;
	}

	/** Sets the tag name */
	void setTag(String tag) {
		this.tag = tag.intern();
		this.hash = tag.hashCode() ^ attribute.hashCode();
	}

	void update(String name, String property) {
		this.tag = name.intern();
		this.attribute = property.intern();
		this.hash = name.hashCode() ^ property.hashCode();
	}

	public String toString() {
		return tag + "." + attribute;
	}

	public int hashCode() {
		return hash;
	}

	public boolean equals(Object obj) {
		return equals((Key)obj);
	}

	protected boolean equals(Key k) {
		return k.tag.equals(tag) && k.attribute.equals(attribute);
	}

}
