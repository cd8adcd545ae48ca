/*
 * Stores style values in a table keyed by a context path and an attribute name. Lookups walk from
 * a dotted context such as "axis.x" toward shorter prefixes until a stored entry is found. Typed
 * setters and getters for fonts, colors, flags, strokes, composites, paints and hints all funnel
 * into setValue and findValue. Each write reports the changed key to weakly and strongly held
 * listeners unless notification is suspended. Serialization moves AWT composites, strokes, hints
 * and images out of the table into entry objects and rebuilds them on read.
 */
package lt.selmera.chart.style;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.style.enums.StyleObject;
import lt.selmera.chart.util.BufferedImageWrapper;
import lt.selmera.util.listener.DefaultListenerList;
import lt.selmera.util.listener.ListenerList;
import lt.selmera.util.listener.WeakListenerList;

public class Stylesheet implements Serializable
{
	/**
	 * Hashtable rejects null values, so an explicit null is stored as this marker; findValue stops
	 * at it and returns null, which hides any value in an enclosing context.
	 */
	protected static final Object nullValue = "<NULL>";
	/**
	 * Passing this marker to setValue removes the entry, so the attribute is again resolved from
	 * enclosing contexts.
	 */
	public static final Object inheritedValue = "<INHERITED>";

	private boolean active;

	/**
	 * Shared instance that the static block below fills with defaults once, when the class is
	 * loaded.
	 */
	public static final Stylesheet defaultStylesheet = new Stylesheet();

	static
	{
		JavaStylesheetDefaults.fill(defaultStylesheet);
	}

	/**
	 * Shared scratch key: findValue rewrites it on every call instead of allocating, so lookups on
	 * one instance must not overlap.
	 */
	private Key lookupKey = new Key("", "");
	private boolean listenersSuspended = false;

	/**
	 * Transient: writeObject and readObject write and rebuild this table by hand through
	 * defaultWrite and defaultRead.
	 */
	transient Hashtable<Key, Object> values = new Hashtable<Key, Object>();
	/**
	 * Neither list is written by default serialization; readObject recreates both lists and
	 * re-adds the saved listeners only to the weak one.
	 */
	protected transient DefaultListenerList<StylesheetListener> stylesheetListeners = new DefaultListenerList<StylesheetListener>(new StylesheetListener[0]);
	protected transient ListenerList<StylesheetListener> weakStylesheetListeners = new WeakListenerList<StylesheetListener>(new StylesheetListener[0]);

	public Stylesheet getParentStylesheet()
	{
		return null;
	}

	public void addListener(StylesheetListener l)
	{
		stylesheetListeners.addListener(l);
	}

	public void removeListener(StylesheetListener l)
	{
		stylesheetListeners.removeListener(l);
	}

	public void addWeakListener(StylesheetListener l)
	{
		weakStylesheetListeners.addListener(l);
	}

	public void removeWeakListener(StylesheetListener l)
	{
		weakStylesheetListeners.removeListener(l);
	}

	protected void fireStylesheetChanged()
	{
		boolean b = AbstractStyle.enabled;
		if (!listenersSuspended)
		{
			Object[] items = weakStylesheetListeners.getListeners();
			int n = items.length;
			int i = 0;
			// With AbstractStyle.enabled false, this loop notifies each weak listener, then
			// switches items and n to the strong list so the for loop below notifies those.
			while (true)
			{
				if (i < n)
				{
					((StylesheetListener) items[i]).stylesheetChanged(this);
					i++;
					if (!b)
						continue;
				}
				else
				{
					items = stylesheetListeners.getListeners();
					n = items.length;
				}
				break;
			}
			for (i = 0; i < n; i++)
			{
				((StylesheetListener) items[i]).stylesheetChanged(this);
				if (b)
					break;
			}
		}
	}

	protected void fireStylesheetKeyChanged(Key key)
	{
		// Weak listeners hear of the change before strongly held ones.
		if (!listenersSuspended)
		{
			StylesheetListener[] items = weakStylesheetListeners.getListeners();
			for (StylesheetListener item : items)
			{
				item.stylesheetKeyChanged(this, key);
			}
			items = stylesheetListeners.getListeners();
			for (StylesheetListener item : items)
			{
				item.stylesheetKeyChanged(this, key);
			}
		}
	}

	public void setComposite(String context, Composite composite)
	{
		setObject(context, "composite", composite);
	}

	public void setStroke(String context, Stroke stroke)
	{
		setObject(context, "stroke", stroke);
	}

	public void setRenderingHints(String context, RenderingHints renderingHints)
	{
		setObject(context, "renderingHints", renderingHints);
	}

	/**
	 * The int is boxed to Integer, which getFlag casts back.
	 */
	public void setFlag(String context, String attribute, int value)
	{
		setObject(context, attribute, value);
	}

	public void setProperty(String context, String attribute, StyleObject value)
	{
		setObject(context, attribute, value);
	}

	public StyleObject getProperty(String context, String attribute)
	{
		return (StyleObject) getObject(context, attribute);
	}

	public void setFont(String context, Font font)
	{
		setObject(context, "font", font);
	}

	public void setForeground(String context, Color color)
	{
		setColor(context, "foreground", color);
	}

	public void setBackground(String context, Color color)
	{
		setColor(context, "background", color);
	}

	public void setColor(String context, String attribute, Color color)
	{
		setObject(context, attribute, color);
	}

	/**
	 * "." is mapped by setValue to the root context "", so this sets the stylesheet-wide paint.
	 */
	public void setPaint(Paint paint)
	{
		setObject(".", "paint", paint);
	}

	public Object getPaint()
	{
		return getObject(".", "paint");
	}

	public void setPaint(Paint paint, String context)
	{
		setObject(context, "paint", paint);
	}

	public Object getPaint(String context)
	{
		return getObject(context, "paint");
	}

	/**
	 * Every typed setter ends here, so each one stores through setValue and fires a key-change
	 * event.
	 */
	public void setObject(String context, String attribute, Object value)
	{
		setValue(context, attribute, value);
	}

	public Object getObject(String context, String attribute)
	{
		return findValue(context, attribute);
	}

	public Object getComposite(String context)
	{
		return getObject(context, "composite");
	}

	public Object getStroke(String context)
	{
		return getObject(context, "stroke");
	}

	public Object getRenderingHints(String context)
	{
		return getObject(context, "renderingHints");
	}

	/**
	 * Returns 0 both when nothing is found and when null was stored explicitly.
	 */
	public int getFlag(String context, String attribute)
	{
		Integer value = (Integer) getObject(context, attribute);
		return value == null ? 0 : value;
	}

	public Font getFont(String context)
	{
		return (Font) getObject(context, "font");
	}

	public Color getForeground(String context)
	{
		return getColor(context, "foreground");
	}

	public Color getBackground(String context)
	{
		return getColor(context, "background");
	}

	/**
	 * A Color[] value is a palette indexed by the last numeric segment of the context, modulo its
	 * length. For example, three colors with context "series.4" give segment "4", 4 % 3 = 1, so
	 * colors[1]. A non-numeric or empty segment, including "" from getContext() when context is
	 * ".", gives null. Any other value is cast to Color.
	 */
	public Color getColor(String context, String attribute)
	{
		Object value = getObject(context, attribute);
		if (value instanceof Color[])
		{
			try
			{
				Color[] colors = (Color[]) value;
				if (".".equals(context))
					context = getContext();
				if (context.indexOf('.') >= 0)
					context = context.substring(context.lastIndexOf('.') + 1);
				return colors[Integer.parseInt(context) % colors.length];
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return (Color) value;
	}

	/**
	 * Traced with AbstractStyle.enabled false: probe (context, attribute), and on a miss drop the
	 * last dotted segment and retry. For example, "axis.x.label" is tried, then "axis.x", then
	 * "axis", then "", and null is returned after the root misses.
	 */
	protected Object findValue(String context, String attribute)
	{
		boolean b = AbstractStyle.enabled;
		if (".".equals(context))
			context = "";
		lookupKey.update(context, attribute);
		while (true)
		{
			Object result = values.get(lookupKey);

			int n;
			// A stored entry ends the search; the null marker comes back as null and any other
			// value is returned as is.
			if (result != null)
			{
				n = nullValue.equals(result) ? 1 : 0;
				if (!b)
					return n != 0 ? null : result;
			}
			else
				n = context.length();

			// Reached on a miss: an empty context means the root was just probed, so nothing is
			// left to try.
			if (n == 0)
				return null;

			// walk up to the parent context
			int i = context.lastIndexOf('.');
			// No dot, or one only at index 0, leaves the root as the last context to probe.
			if (i <= 0)
			{
				context = "";
				if (b)
					context = context.substring(0, i);
			}
			else
				context = context.substring(0, i);
			// Reuses the shared key with the shorter context for the next probe.
			lookupKey.setTag(context);
		}
	}

	protected void setValue(String context, String attribute, Object value)
	{
		if (context.equals("."))
			context = "";
		// A fresh Key is stored rather than lookupKey, since lookupKey is rewritten on every
		// lookup and would corrupt its hash slot in the table.
		Key key = new Key(context, attribute);
		// For example, setValue(".", "font", null) stores the null marker under ("", "font").
		// Removing with the inherited marker still fires the key-change event.
		if (value == null)
			values.put(key, nullValue);
		else if (value.equals(inheritedValue))
			values.remove(key);
		else
			values.put(key, value);
		fireStylesheetKeyChanged(key);
	}

	/**
	 * The base stylesheet reports the root context; toString and getColor use it.
	 */
	public String getContext()
	{
		return "";
	}

	/**
	 * With AbstractStyle.enabled false, this prints the context, an opening brace, one "key =
	 * value" line per entry, then a closing brace.
	 */
	@Override
	public String toString()
	{
		boolean b = AbstractStyle.enabled;
		StringBuffer result = new StringBuffer();
		result.append(getContext()).append(" {\n");
		Enumeration keys = values.keys();
		while (true)
		{
			if (keys.hasMoreElements())
			{
				Key key = (Key) keys.nextElement();
				result.append(key).append(" = ").append(values.get(key)).append('\n');
				if (!b)
					continue;
			}
			else
				result.append('}');
			break;
		}
		return result.toString();
	}

	public void dispose()
	{
		values.clear();
		active = false;
	}

	/**
	 * Disposes only while active is set; dispose clears it, so the table is not cleared a second
	 * time.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if (!active)
			return;

		dispose();
	}

	/**
	 * Writes the default fields, then the weak listener array, then the table through
	 * defaultWrite; readObject must read them in the same order. Strongly held listeners are not
	 * written.
	 */
	private void writeObject(ObjectOutputStream o) throws java.io.IOException
	{
		o.defaultWriteObject();

		Object[] listeners = weakStylesheetListeners.getListeners();
		o.writeObject(listeners);
		defaultWrite(o, values);
	}

	/**
	 * With AbstractStyle.enabled false, each image, AlphaComposite, BasicStroke or RenderingHints
	 * value under its attribute becomes an entry object, and its key is marked for removal. Any
	 * Paint under "paint", including a Color, is marked too but goes into no list, so it is absent
	 * after reading.
	 */
	protected void defaultWrite(ObjectOutputStream o, Hashtable<Key, Object> values) throws IOException
	{
		boolean b = AbstractStyle.enabled;
		ArrayList<AlphaCompositeEntry> acEntries = new ArrayList<AlphaCompositeEntry>();
		ArrayList<BasicStrokeEntry> bsEntries = new ArrayList<BasicStrokeEntry>();
		ArrayList<RenderingHintsEntry> rhEntries = new ArrayList<RenderingHintsEntry>();
		ArrayList<BufferedImageWrapper> imageEntries = new ArrayList<BufferedImageWrapper>();
		ArrayList<Key> keysForRemove = new ArrayList<Key>();
		Enumeration<Key> en = values.keys();
		// holds the copy of the table once all keys have been visited
		Object tempValues;
		while (true)
		{
			if (en.hasMoreElements())
			{
				Key key = en.nextElement();
				tempValues = key.getAttribute();

				if (!b)
				{
					if (key.getAttribute().equals("image"))
					{
						Object obj = values.get(key);
						if (obj instanceof Image)
						{
							imageEntries.add(new BufferedImageWrapper(key, (Image) obj));
							keysForRemove.add(key);
						}
						if (!b)
							continue;
						++AbstractChartObject.flagCounter;
					}
					if (key.getAttribute().equals("composite") || key.getAttribute().equals("shadowComposite"))
					{
						Object obj = values.get(key);
						if (obj instanceof AlphaComposite)
						{
							acEntries.add(new AlphaCompositeEntry(key, (AlphaComposite) obj));
							keysForRemove.add(key);

							if (b)
								continue;
						}
					}
					if (key.getAttribute().equals("stroke"))
					{
						Object obj = values.get(key);
						if (obj instanceof BasicStroke)
						{
							bsEntries.add(new BasicStrokeEntry(key, (BasicStroke) obj));
							keysForRemove.add(key);

							if (b)
								continue;
						}
					}
					if (key.getAttribute().equals("renderingHints"))
					{
						Object obj = values.get(key);
						if (obj instanceof RenderingHints)
						{
							rhEntries.add(new RenderingHintsEntry(key, (RenderingHints) obj));
							keysForRemove.add(key);

							if (b)
								continue;
						}
					}
					if (key.getAttribute().equals("paint"))
					{
						Object obj = values.get(key);
						if (obj instanceof Paint)
							keysForRemove.add(key);
					}
					continue;
				}
			}
			else
				tempValues = values.clone();
			break;
		}
		// Hashtable.clone is shallow, so removing keys from the copy leaves the live table
		// untouched.
		Hashtable remainingValues = (Hashtable) tempValues;
		for (Key key : keysForRemove)
		{
			remainingValues.remove(key);
			if (b)
				return;
		}
		// The table and the four lists are written in the exact order defaultRead reads them.
		o.writeObject(remainingValues);
		o.writeObject(acEntries);
		o.writeObject(bsEntries);
		o.writeObject(rhEntries);
		o.writeObject(imageEntries);
		o.flush();
		acEntries.clear();
		bsEntries.clear();
		rhEntries.clear();
		imageEntries.clear();
	}

	/**
	 * Transient fields come back null after deserialization, so both listener lists are rebuilt
	 * here before the saved listeners are re-added. ClassNotFoundException is rethrown wrapped in
	 * IOException.
	 */
	private void readObject(ObjectInputStream s) throws IOException
	{
		boolean b = AbstractStyle.enabled;
		try
		{
			s.defaultReadObject();
			Object[] listeners = (Object[]) s.readObject();
			weakStylesheetListeners = new WeakListenerList<StylesheetListener>(new StylesheetListener[0]);
			stylesheetListeners = new DefaultListenerList<StylesheetListener>(new StylesheetListener[0]);

			for (Object listener : listeners)
			{
				weakStylesheetListeners.addListener((StylesheetListener) listener);
				if (b)
					return;
			}
			values = defaultRead(s, values);
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * Reads the remaining table and then the composite, stroke, hints and image lists, in the
	 * order defaultWrite wrote them. It puts each rebuilt AWT object back under its original key
	 * and returns the table, which readObject installs as values.
	 */
	protected Hashtable<Key, Object> defaultRead(ObjectInputStream s, Hashtable<Key, Object> values) throws IOException, ClassNotFoundException
	{
		boolean b = AbstractStyle.enabled;
		Hashtable tempValues = (Hashtable) s.readObject();
		ArrayList acEntries = (ArrayList) s.readObject();
		ArrayList bsEntries = (ArrayList) s.readObject();
		ArrayList rhEntries = (ArrayList) s.readObject();
		ArrayList images = (ArrayList) s.readObject();
		Iterator i = acEntries.iterator();
		while (true)
		{
			if (i.hasNext())
			{
				AlphaCompositeEntry entry = (AlphaCompositeEntry) i.next();
				tempValues.put(entry.getKey(), entry.toAlphaComposite());
				if (!b)
					continue;
			}
			else
				i = bsEntries.iterator();
			break;
		}
		while (true)
		{
			if (i.hasNext())
			{
				BasicStrokeEntry entry = (BasicStrokeEntry) i.next();
				tempValues.put(entry.getKey(), entry.toBasicStroke());
				if (!b)
					continue;
			}
			else
				i = rhEntries.iterator();
			break;
		}
		while (true)
		{
			if (i.hasNext())
			{
				RenderingHintsEntry entry = (RenderingHintsEntry) i.next();
				tempValues.put(entry.getKey(), entry.toRenderingHints());
				if (!b)
					continue;
			}
			else
				i = images.iterator();
			break;
		}
		while (true)
		{
			if (i.hasNext())
			{
				BufferedImageWrapper entry = (BufferedImageWrapper) i.next();
				tempValues.put(entry.getKey(), entry.getImage());
				if (!b)
					continue;
			}
			else
			{
				acEntries.clear();
				bsEntries.clear();
				rhEntries.clear();
				images.clear();
			}
			break;
		}
		if (AbstractChartObject.flagCounter != 0)
			AbstractStyle.enabled = !b;
		return tempValues;
	}

	/**
	 * Only clears the flag; changes made while suspended are not replayed.
	 */
	public void resumeListeners()
	{
		listenersSuspended = false;
	}

	public void suspendListeners()
	{
		listenersSuspended = true;
	}

	/**
	 * Keeps only the antialiasing hint; all other hints are lost in the round trip. A missing or
	 * unknown antialias value leaves the mode at -1, and toRenderingHints then yields empty hints.
	 */
	static class RenderingHintsEntry extends Entry
	{
		private static final byte antialiasOn = 0;
		private static final byte antialiasOff = 1;
		private static final byte antialiasDefault = 2;
		private byte antialiasMode = -1;

		RenderingHintsEntry(Key key, RenderingHints renderingHints)
		{
			super(key);
			boolean b = AbstractStyle.enabled;
			Object antialiasType = renderingHints.get(RenderingHints.KEY_ANTIALIASING);
			if (RenderingHints.VALUE_ANTIALIAS_ON.equals(antialiasType))
			{
				antialiasMode = antialiasOn;

				if (!b)
					return;
			}
			if (RenderingHints.VALUE_ANTIALIAS_OFF.equals(antialiasType))
			{
				antialiasMode = antialiasOff;

				if (!b)
					return;
			}
			if (RenderingHints.VALUE_ANTIALIAS_DEFAULT.equals(antialiasType))
				antialiasMode = antialiasDefault;
		}

		public RenderingHints toRenderingHints()
		{
			boolean b = AbstractStyle.enabled;
			Map hints = new Hashtable();
			if (antialiasMode == antialiasOn)
			{
				hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				if (!b)
					return new RenderingHints(hints);
			}
			if (antialiasMode == antialiasOff)
			{
				hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

				if (!b)
					return new RenderingHints(hints);
			}
			if (antialiasMode == antialiasDefault)
				hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			return new RenderingHints(hints);
		}
	}

	/**
	 * Captures all six BasicStroke constructor arguments, so toBasicStroke rebuilds an equal
	 * stroke; dashArray may be null for a solid line.
	 */
	static class BasicStrokeEntry extends Entry
	{
		private float lineWidth;
		private int endCap;
		private int lineJoin;
		private float miterLimit;
		private float[] dashArray;
		private float dashPhase;

		BasicStrokeEntry(Key key, BasicStroke bs)
		{
			super(key);
			lineWidth = bs.getLineWidth();
			endCap = bs.getEndCap();
			lineJoin = bs.getLineJoin();
			miterLimit = bs.getMiterLimit();
			dashArray = bs.getDashArray();
			dashPhase = bs.getDashPhase();
		}

		public BasicStroke toBasicStroke()
		{
			return new BasicStroke(lineWidth, endCap, lineJoin, miterLimit, dashArray, dashPhase);
		}
	}

	/**
	 * Rule and alpha are all AlphaComposite.getInstance needs to recreate the composite.
	 */
	static class AlphaCompositeEntry extends Entry
	{
		private int rule;
		private float alpha;

		AlphaCompositeEntry(Key key, AlphaComposite ac)
		{
			super(key);
			rule = ac.getRule();
			alpha = ac.getAlpha();
		}

		public AlphaComposite toAlphaComposite()
		{
			return AlphaComposite.getInstance(rule, alpha);
		}
	}
}
