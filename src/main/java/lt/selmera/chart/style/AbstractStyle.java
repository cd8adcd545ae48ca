/*
 * Base for style views tied to a paint tag type. A dirty flag starts true and is cleared by
 * dispose, which finalization calls while still set.
 */
package lt.selmera.chart.style;

import java.io.Serializable;

import lt.selmera.chart.style.tags.AbstractPaintTags;

public abstract class AbstractStyle<Tag extends AbstractPaintTags> implements Serializable {

	protected boolean			dirty	= true;

	public static boolean		enabled;

	public void dispose() {
		dirty = false;
	}

	@Override
	protected void finalize() throws Throwable {
		if (dirty) {
			dispose();
			dirty = false;
		}
		super.finalize();
	}

}
