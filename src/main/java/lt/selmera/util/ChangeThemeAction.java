/*
 * Snapshots every style of a ViewContainer into an in-memory byte buffer when built, and undo
 * restores that snapshot, so the action must be created before a theme is applied.
 */
package lt.selmera.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Stack;

import lt.selmera.chart.engine.ViewContainer;

public class ChangeThemeAction extends EditStyleAction {
	private ViewContainer viewContainer;
	private ByteArrayOutputStream styleBuffer;

	public ChangeThemeAction(ViewContainer viewContainer) {
		this.viewContainer = viewContainer;
		styleBuffer = new ByteArrayOutputStream();
		// The snapshot is taken here, once; later undo calls all reload this same state.
		new StyleWriter().saveStyles(styleBuffer, viewContainer);
	}
	/* (non-Javadoc)
	 * @see lt.selmera.util.EditStyleAction#undo()
	 */
	@Override
	public void undo() {
		// values set after the snapshot was taken fall back to inherited ones before it is loaded
		ByteArrayOutputStream current = new ByteArrayOutputStream();
		new StyleWriter().saveStyles(current, viewContainer);
		Stack<EditStyleAction> setValues = new Stack<EditStyleAction>();
		// The loader reads the current state back into the same container, handing it a stack that
		// collects EditStyleAction entries to reset.
		new StyleLoader().loadStyles(new ByteArrayInputStream(current.toByteArray()), viewContainer, setValues);
		for (EditStyleAction action : setValues)
			action.inherit();
		ByteArrayInputStream in = new ByteArrayInputStream(styleBuffer.toByteArray());
		// A null stack is passed here, so the snapshot's values are only applied and not
		// collected.
		new StyleLoader().loadStyles(in, viewContainer,null);
	}
}
