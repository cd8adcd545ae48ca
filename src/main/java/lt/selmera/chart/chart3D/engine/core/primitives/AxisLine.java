/*
 * A line that also carries the text labels and tick-mark segments drawn along it. Both lists start
 * empty, and the setters store the list they are given rather than a copy.
 */
package lt.selmera.chart.chart3D.engine.core.primitives;

import java.util.ArrayList;
import java.util.List;

public class AxisLine extends LineEx {
	private List<TextNode> textNodes = new ArrayList<TextNode>();
	private List<LineEx> tickLines = new ArrayList<LineEx>();

	public List<TextNode> getTextNodes() {
		return this.textNodes;
	}

	public void setTextNodes(List<TextNode> textNodes) {
		this.textNodes = textNodes;
	}

	public List<LineEx> getTickLines() {
		return this.tickLines;
	}

	public void setTickLines(List<LineEx> tickLines) {
		this.tickLines = tickLines;
	}

}
