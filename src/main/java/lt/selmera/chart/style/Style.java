package lt.selmera.chart.style;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import lt.selmera.chart.style.enums.StyleObject;

/**
 * Presents a style object to be applied to chart elements. Values set on this
 * object are kept locally and take precedence; all other values are inherited
 * from the parent {@link Stylesheet}, where values stored under this style's
 * tag are visible with the tag prefix stripped.
 */
public class Style extends Stylesheet {

	/**
	 * Style's default tag. "." is stored as the empty string ("").
	 */
	private String tag;

	/**
	 * Values set locally on this style object. They take precedence over
	 * values inherited from the parent stylesheet.
	 */
	private transient Hashtable<Key, Object> localStyles = new Hashtable<Key, Object>();

	/**
	 * Style's parent style object. All non-overridden values are looked up in
	 * this object.
	 */
	private Stylesheet parentStylesheet;

	/**
	 * Marker for this object to check before finalization
	 */
	private boolean active2 = true;

	private final StylesheetListener listener2 = new StylesheetListenerImpl();

	/**
	 * Creates new style object with given parent style and tag.
	 * 
	 * @param parentStylesheet
	 *            Parent style object to use for looking up non-overridden
	 *            values.
	 * @param tag
	 *            Tag. Supported format is "tag1.tag2" and "." for empty tag.
	 */
	public Style(Stylesheet parentStylesheet, String tag) {
		this.parentStylesheet = parentStylesheet;
		if (parentStylesheet != null)
			parentStylesheet.addWeakListener(listener2);
		setTag(tag);
	}

	/**
	 * Creates new empty style. Shortcut to {@link Style#Style(Stylesheet,
	 * String)} with Stylesheet.defaultStylesheet as parent and default tag set
	 * to empty string ("").
	 */
	public Style() {
		this(Stylesheet.defaultStylesheet, ".");
	}

	public Style(String name) {
		this();
	}

	public void setParentStylesheet(Stylesheet styleSheet) {
		parentStylesheet.removeWeakListener(listener2);
		parentStylesheet = styleSheet;
		parentStylesheet.addWeakListener(listener2);
		refreshStylesheetCache();
		fireStylesheetChanged();
		return;
	}

	@Override
	public Stylesheet getParentStylesheet() {
		return parentStylesheet;
	}

	/**
	 * Sets default tag of this object and rebuilds the value cache. Compound
	 * tag names in the form 'TAG_NAME.TAG_IN_CONTEXT' are allowed.
	 * 
	 * @param tag
	 *            Tag name
	 */
	public void setTag(String tag) {
		if(".".equals(tag))	tag = "";
		this.tag = tag;
		refreshStylesheetCache();
	}

	/**
	 * @param tag Tag name. Supported format is 'TAG_NAME.TAG_IN_CONTEXT'.
	 * @return Returns a new style object that has current style object as
	 *         parent.
	 */
	public Style getSubStyle(String tag) {
		return new Style(this, tag);
	}

	public Object getComposite() {
		return getComposite(".");
	}

	public Object getStroke() {
		return getStroke(".");
	}

	public Object getRenderingHints() {
		return getRenderingHints(".");
	}

	public int getFlag(String key) {
		return getFlag(".", key);
	}

	public Font getFont() {
		return getFont(".");
	}

	public Color getForeground() {
		return getForeground(".");
	}

	public Color getBackground() {
		return getBackground(".");
	}

	public Color getColor(String key) {
		return getColor(".", key);
	}

	public Object getObject(String key) {
		return getObject(".", key);
	}

	public void setComposite(Composite composite) {
		setComposite(".", composite);
	}

	public void setStroke(Stroke stroke) {
		setStroke(".", stroke);
	}

	public void setRenderingHints(RenderingHints rh) {
		setRenderingHints(".", rh);
	}

	public void setFlag(String key, int flag) {
		setFlag(".", key, flag);
	}

	public void setProperty(String key, StyleObject property) {
		setProperty(".", key, property);
	}

	public StyleObject getProperty(String key) {
		return getProperty(".", key);
	}

	public void setFont(Font font) {
		setFont(".", font);
	}

	public void setForeground(Color color) {
		setForeground(".", color);
	}

	public void setBackground(Color color) {
		setBackground(".", color);
	}

	public void setColor(String key, Color color) {
		setColor(".", key, color);
	}

	public void setObject(String key, Object value) {
		setObject(".", key, value);
	}

	protected void generateStylesheetCache() {
		boolean headOptimized = AbstractStyle.enabled;
		String shortTag = tag + '.';
		Stylesheet parentStylesheet = getParentStylesheet();
		// local values take precedence over inherited ones
		boolean scanTaggedValues = true;
		Enumeration<Key> enumeration = localStyles.keys();
		while (enumeration.hasMoreElements()) {
			Key tmpKey = enumeration.nextElement();
			boolean containsKey = values.containsKey(tmpKey);
			if (headOptimized) {
				scanTaggedValues = containsKey;
				break;
			}
			if (!containsKey)
				values.put(tmpKey, localStyles.get(tmpKey));
		}
		// parent values stored under this style's tag, with the tag prefix stripped
		if (scanTaggedValues) {
			enumeration = parentStylesheet.values.keys();
			while (enumeration.hasMoreElements()) {
				Key inheritedKey = enumeration.nextElement();
				String tag2 = inheritedKey.tag + '.';
				boolean matches = tag2.startsWith(shortTag);
				if (headOptimized) {
					// only the entry following the inspected one is copied
					if (matches) {
						Key tmpKey = enumeration.nextElement();
						if (!values.containsKey(tmpKey))
							values.put(tmpKey, parentStylesheet.values.get(tmpKey));
					}
					return;
				}
				if (matches) {
					String subTag = "";
					if (tag2.length() > shortTag.length())
						subTag = inheritedKey.tag.substring(shortTag.length());
					Key key = new Key(subTag, inheritedKey.attribute);
					if (!values.containsKey(key))
						values.put(key, parentStylesheet.values.get(inheritedKey));
				}
			}
		}
		// remaining parent values
		enumeration = parentStylesheet.values.keys();
		while (enumeration.hasMoreElements()) {
			Key tmpKey = enumeration.nextElement();
			if (!values.containsKey(tmpKey))
				values.put(tmpKey, parentStylesheet.values.get(tmpKey));
			if (headOptimized)
				return;
		}
	}

	protected void refreshStylesheetCache() {
		values.clear();
		generateStylesheetCache();
	}

	protected boolean refreshStylesheetCacheKey(Key key) {
		if (localStyles.contains(key))
			return false;
		Object oldValue = values.get(key);
		values.remove(key);
		generateStylesheetCache();
		return oldValue != values.get(key);
	}

	/**
	 * Sets object property in this style object. A value equal to
	 * inheritedValue drops the local override.
	 * 
	 * @param tag
	 *            the property's tag
	 * @param key
	 *            the property's key
	 * @param value
	 *            the value to set
	 */
	@Override
	protected void setValue(String tag, String key, Object value) {
		if(".".equals(tag)) tag = "";
		Key valueKey = new Key(tag, key);
		if (value != null && value.equals(inheritedValue)) {
			localStyles.remove(valueKey);
			if (!refreshStylesheetCacheKey(valueKey))
				return;
			fireStylesheetKeyChanged(valueKey);
			if (!AbstractStyle.enabled)
				return;
		}
		localStyles.put(valueKey, (value != null) ? value : nullValue);
		super.setValue(tag, key, value);
	}

	/**
	 * Looks up value in local style only and does not make recursive lookup
	 * through style hierarchy.
	 * 
	 * @param tag
	 *            lookup's tag
	 * @param key
	 *            value's key
	 * @return Attribute's value or null on failure
	 */
	public Object getValueFromLocalStyle(String tag, String key) {
		boolean headOptimized = AbstractStyle.enabled;
		if(".".equals(tag)) tag = "";
		Key valueKey = new Key(tag, key);
		Enumeration<Key> localEnumeration = localStyles.keys();
		while (localEnumeration.hasMoreElements()) {
			Key tmpKey = localEnumeration.nextElement();
			if (tmpKey != null && valueKey.equals(tmpKey))
				return localStyles.get(tmpKey);
			if (headOptimized)
				break;
		}
		return null;
	}

	@Override
	public String getContext() {
		return parentStylesheet.getContext() + '.' + tag;
	}

	@Override
	public void dispose() {
		tag = null;
		localStyles.clear();
		if (!parentStylesheet.equals(defaultStylesheet))
			parentStylesheet.removeWeakListener(listener2);
		super.dispose();
		active2 = false;
		return;
	}

	@Override
	protected void finalize() throws Throwable {
		if (active2)
			dispose();
		return;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		defaultWrite(out, localStyles);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		try {
			in.defaultReadObject();
			localStyles = defaultRead(in, localStyles);
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	public String getDefaultTag() {
		return tag;
	}

	public void copyStyle(Style style) {
		localStyles = style.localStyles;
		tag = style.tag;
		active2 = style.active2;
		values = style.values;
		stylesheetListeners = style.stylesheetListeners;
		weakStylesheetListeners = style.weakStylesheetListeners;
		parentStylesheet = style.parentStylesheet;
		active2 = style.active2;
	}

	public void addChild(Style style) {
	}

	public void removeChild(Style style) {
	}

	public Hashtable<Key, Object> getLocalStyle() {
		return localStyles;
	}

	public boolean isDefault(Key key) {
		return false;
	}

	class StylesheetListenerImpl implements StylesheetListener, Serializable {

		public void stylesheetChanged(Stylesheet stylesheet) {
			refreshStylesheetCache();
			fireStylesheetChanged();
		}

		public void stylesheetKeyChanged(Stylesheet stylesheet, Key key) {
			String tag2 = key.tag + '.';
			if (tag2.startsWith(tag + '.')) {
				tag2 = key.tag.length() > tag.length() ? key.tag.substring(tag.length() + 1) : "";
				Key key2 = new Key(tag2, key.attribute);
				if (refreshStylesheetCacheKey(key2))
					fireStylesheetKeyChanged(key2);
			}
			fireStylesheetKeyChanged(key);
			return;
		}
	}

}
