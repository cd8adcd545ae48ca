package lt.selmera.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lt.selmera.chart.engine.ViewContainer;

public class ChangeThemeAction extends EditStyleAction {
	private ViewContainer viewContainer;
	private ByteArrayOutputStream styleBuffer;

	public ChangeThemeAction(ViewContainer viewContainer) {
		this.viewContainer = viewContainer;
		styleBuffer = new ByteArrayOutputStream();
		new StyleWriter().saveStyles(styleBuffer, viewContainer);
	}
	/* (non-Javadoc)
	 * @see lt.selmera.util.EditStyleAction#undo()
	 */
	@Override
	public void undo() {
		ByteArrayInputStream in = new ByteArrayInputStream(styleBuffer.toByteArray());
		new StyleLoader().loadStyles(in, viewContainer,null);
	}
}
