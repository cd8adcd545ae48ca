/*
 * Holds a vertical and horizontal Alignment pair that compares equal to another pair with the same
 * two values.
 */
package lt.selmera.chart.engine;

import lt.selmera.chart.style.enums.Alignment;

/**
 * Pair of vertical and horizontal alignments.
 */
public class AlignmentEntry{
	Alignment verticalAlignment;
	Alignment horizontalAlignment;
	
	public AlignmentEntry(Alignment verticalAlignment, Alignment horizontalAlignment){
		this.verticalAlignment = verticalAlignment;
		this.horizontalAlignment = horizontalAlignment;
	}

	/**
	 * @return the verticalAlignment
	 */
	public Alignment getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * @return the horizontalAlignment
	 */
	public Alignment getHorizontalAlignment() {
		return horizontalAlignment;
	}
	
	@Override
	public boolean equals(Object obj){
		// Null or any other type returns false. The
		// enum compareTo equals 0 only for the same constant, so both alignments must match.
		if(!(obj instanceof AlignmentEntry)){
			return false;
		}
		AlignmentEntry alignmentEntry = (AlignmentEntry) obj;
		if(alignmentEntry.horizontalAlignment.compareTo(horizontalAlignment) == 0 &&
				alignmentEntry.verticalAlignment.compareTo(verticalAlignment) == 0){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode(){
		return 31 * (verticalAlignment == null ? 0 : verticalAlignment.hashCode())
				+ (horizontalAlignment == null ? 0 : horizontalAlignment.hashCode());
	}
}
