/*
 * Positions the label rectangle of each labeled marker relative to its point. Fixed layout types
 * move every label by the same offset in one direction and then clamp it into the chart bounds.
 * AUTOMATIC instead searches outward in growing square rings for a position inside the projection
 * area that overlaps no label placed earlier. When no position is found, it nulls that marker's
 * constraints entry. Entries are handled in row-major order, and later entries only avoid the
 * labels before them.
 */
package lt.selmera.chart.marker;

import java.io.Serializable;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Simple implementation of LabelLayouter. Arranges labels around series points and tries to show 
 * them all.
 */
public class SimpleLabelLayouter implements LabelLayouter, Serializable{
  // /////////////////////////////////////////
  // VARIABLES
  // /////////////////////////////////////////
	private LabelLayouts layoutType = LabelLayouts.TOP;
	/**
	 * In pixels, this is both the gap between point and label in fixed layouts and the increment
	 * between candidate positions in the automatic search.
	 */
	private int step = 2;
	/**
	 * A negative value means the automatic search has no distance limit.
	 */
	private int maximumDistance = -1;

  // /////////////////////////////////////////
  // IMPLEMENTED INTERFACES
  // /////////////////////////////////////////
  /**
   * Lays out labels around series points according to the layout type.
   */
  public void layout(final Chart chart, final MarkerConstraints[][] constraints) {
	  if(chart==null) {
		  return;
	  }
		
	  // Only AUTOMATIC uses the collision search; every other type is a fixed offset.
	  if((layoutType==LabelLayouts.AUTOMATIC)) {
		  placeLabels(chart, constraints);
		  return;
	  }
				
	  for (MarkerConstraints[] horizontalConstraints : constraints) {
		  for(MarkerConstraints markerConstraints : horizontalConstraints) {
			  // Entries that are not labeled, including null ones, are skipped.
			  boolean labeledMarker = markerConstraints instanceof LabeledMarkerConstraints;
			  if(labeledMarker) {
				  LabeledMarkerConstraints labeledMarkerConstraints = (LabeledMarkerConstraints)markerConstraints;
				  Rectangle2D labelBounds = labeledMarkerConstraints.getLabelBounds();
				  switch(layoutType) {
					  case TOP:
						  // Each case moves the label by step plus half its size along each axis
						  // of its direction. For TOP with height 10 and step 2, y decreases by 7.
						  // Types without a case leave the label where it is.
						  labelBounds.y -= step + labelBounds.height/2;
						  break;
					  case TOP_RIGHT:
						  labelBounds.y -= step + labelBounds.height/2;
						  labelBounds.x += step + labelBounds.width/2;
						  break;
					  case RIGHT:
						  labelBounds.x += step + labelBounds.width/2;
						  break;
					  case BOTTOM_RIGHT:
						  labelBounds.y += step + labelBounds.height/2;
						  labelBounds.x += step + labelBounds.width/2;
						  break;
					  case BOTTOM:
						  labelBounds.y += step + labelBounds.height/2;
						  break;
					  case BOTTOM_LEFT:
						  labelBounds.y += step + labelBounds.height/2;
						  labelBounds.x -= step + labelBounds.width/2;
						  break;
					  case LEFT:
						  labelBounds.x -= step + labelBounds.width/2;
						  break;
					  case TOP_LEFT:
						  labelBounds.y -= step + labelBounds.height/2;
						  labelBounds.x -= step + labelBounds.width/2;
				  }
					// check for bounds
					Rectangle2D bounds = chart.getBounds();
					// The right edge is clamped before the left edge, so a label wider than the
					// chart ends up aligned to the chart's left edge. The same order applies
					// vertically, so the top edge wins there.
					if(labelBounds.x + labelBounds.width > bounds.x + bounds.width) {
						labelBounds.x = bounds.x + bounds.width - labelBounds.width;
					}
					
					if(labelBounds.x < bounds.x) {
						labelBounds.x = bounds.x;
					}
					
					if(labelBounds.y + labelBounds.height > bounds.y + bounds.height) {
						labelBounds.y = bounds.y + bounds.height - labelBounds.height;
					}
					
					if(labelBounds.y < bounds.y) {
						labelBounds.y = bounds.y;
					}
				  // The rectangle returned by getLabelBounds was changed in place, and it is
				  // stored back explicitly.
				  labeledMarkerConstraints.setLabelBounds(labelBounds);
			  }
		  }
	  }		
  }
	
  private void placeLabels(final Chart<Projector> chart, final MarkerConstraints[][] constraints) {
		Projector projector = chart.projector();
		Rectangle2D projectionArea = 
			projector!=null ? projector.getProjectionArea() : chart.getBounds();
		for (int i = 0; i < constraints.length; i++) {
			for (int j = 0; j < constraints[i].length; j++) {
				boolean isLabeledMarkerConstraints = (constraints[i][j] instanceof LabeledMarkerConstraints);
				if (isLabeledMarkerConstraints) {
					LabeledMarkerConstraints markerConstraints = (LabeledMarkerConstraints) constraints[i][j];
					Rectangle2D labelBounds = markerConstraints.getLabelBounds();
					// Empty labels keep their entry and their bounds unchanged.
					if ((labelBounds.width == 0) || (labelBounds.height == 0)) {
						continue;
					}

					boolean isSpaceFree = false;
					int outsideCount = -1;
					int tryCount = 0;
					// The search starts at the ring's top-left corner. For a 20×10 label at
					// (100,50) with step 2, it starts at (88,43).
					labelBounds.x -= (labelBounds.width / 2) + step;
					labelBounds.y -= (labelBounds.height / 2) + step;
					
					// each pass walks a growing ring of tryCount * 4 positions around the point;
					// stop when a free position is found or every position of a ring lies outside the area
					while ((outsideCount != tryCount * 4) && !isSpaceFree) {
						outsideCount = 0;
						// Each ring has tryCount steps per side, two more than the previous ring.
						// Index mid is the step where the label jumps across the point.
						tryCount += 2;
						int mid = (tryCount / 2) - 1;
						// The ring number tryCount/2 times step is its distance. With step 2 and a
						// maximum of 10, at most five rings are tried.
						if ((maximumDistance < 0) || ((tryCount / 2) * step <= maximumDistance)) {
							// x +
							for (int k = 0; k < tryCount; k++) {
								labelBounds.x += step;

								// The half-width added at mid and again at mid+1 gives one full
								// width, which moves the label from one side of the point to the
								// other.
								if (k == mid) {
									labelBounds.x += labelBounds.width / 2;
								}

								if (k == mid + 1) {
									labelBounds.x += labelBounds.width / 2;
								}
								// Positions not fully inside the area count toward outsideCount.
								// When a whole ring is outside, the loop ends.
								if (isNotContained(projectionArea, labelBounds)) {
									outsideCount++;
									continue;
								}
								// The first free position wins; the label keeps the bounds object
								// that the search has been moving.
								if (isSpaceFree(constraints, labelBounds, i, j)) {
									isSpaceFree = true;
									markerConstraints.setLabelBounds(labelBounds);
									break;
								}
							}

							// y +
							if (!isSpaceFree) {
								for (int k = 0; k < tryCount; k++) {
									if (k == mid) {
										labelBounds.y += labelBounds.height / 2;
									}

									if (k == mid + 1) {
										labelBounds.y += labelBounds.height / 2;
									}
									labelBounds.y += step;
									if (isNotContained(projectionArea, labelBounds)) {
										outsideCount++;
										continue;
									}

									if (isSpaceFree(constraints, labelBounds, i, j)) {
										isSpaceFree = true;
										markerConstraints.setLabelBounds(labelBounds);
										break;
									}
								}
							}

							// x -
							if (!isSpaceFree) {
								for (int k = 0; k < tryCount; k++) {
									labelBounds.x -= step;
									
									if (k == mid) {
										labelBounds.x -= labelBounds.width / 2;
									}
									
									if (k == mid + 1) {
										labelBounds.x -= labelBounds.width / 2;
									}
									if (isNotContained(projectionArea, labelBounds)) {
										outsideCount++;
										continue;
									}
									if (isSpaceFree(constraints, labelBounds, i, j)) {
										isSpaceFree = true;
										markerConstraints.setLabelBounds(labelBounds);
										break;
									}
								}
							}

							// y -
							if (!isSpaceFree) {
								for (int k = 0; k < tryCount; k++) {
									labelBounds.y -= step;
									
									if (k == mid) {
										labelBounds.y -= labelBounds.height / 2;
									}
									if (k == mid + 1) {
										labelBounds.y -= labelBounds.height / 2;
									}
									if (isNotContained(projectionArea, labelBounds)) {
										outsideCount++;
										continue;
									}
									if (isSpaceFree(constraints, labelBounds, i, j)) {
										isSpaceFree = true;
										markerConstraints.setLabelBounds(labelBounds);
										break;
									}
								}
							}

							// After a failed ring, moving diagonally outward by one step puts the
							// start of the next, larger ring one step further from the point.
							if (!isSpaceFree) {
								labelBounds.x -= step;
								labelBounds.y -= step;
							}
						} else {
							// Passing maximumDistance ends the search with no free position.
							break;
						}
					}
					if ((outsideCount == tryCount * 4) || !isSpaceFree) {
						// A label with no free spot loses its entry, so isSpaceFree skips it and
						// later labels can use its space.
						constraints[i][j] = null;
					}
				}
			}
		}
	}

  private boolean isNotContained(final Rectangle2D projectionArea, final Rectangle2D labelBounds) {
	// The method returns false only when the label lies fully inside the area, or covers it
	// exactly; any partial overlap or no overlap counts as outside.
	if(projectionArea.intersects(labelBounds))
		{
			// and now intersect them
			Rectangle2D intersection = new Rectangle2D(projectionArea.createIntersection(labelBounds));

			// and test them
			if(intersection.equals(projectionArea) || intersection.equals(labelBounds)) {
				return false;
			}
		}
		
		return true;
	}

	private boolean isSpaceFree(final MarkerConstraints[][] constraints, final Rectangle2D labelBounds, final int index1, final int index2) {
		// Only entries before (index1,index2) in row-major order are checked: whole earlier rows,
		// then row index1 up to index2-1.
		for (int i = 0; i <= index1; i++) {
			int limit;
			
			if (i < index1) {
				limit = constraints[i].length;
			} else {
				limit = index2;
			}

			for (int j = 0; j < limit; j++) {
				// Every non-null earlier entry must be a LabeledMarkerConstraints for this cast to
				// succeed.
				LabeledMarkerConstraints labeledConstraints = (LabeledMarkerConstraints) constraints[i][j];
				if ((labeledConstraints != null) && labeledConstraints.getLabelBounds().intersects(labelBounds)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Sets the minimal step interval between attempts to layout labels
	 * corectly. Default value is 2.
	 * 
	 * @param step step between attempts
	 */
	public void setStep(int step) {
		// A zero step is ignored and the previous value is kept; negative values are accepted.
		if (step != 0) {
			this.step = step;
		}
	}

	/**
	 * Gets current step of layout algorithm
	 * @return step of layouter algorithm
	 */
	public int getStep() {
		return step;
	}

	/**
	 * Sets a layout type. 
	 * 
	 * @param layoutType type of the layout
	 *
	 */
	public void setLayoutType(LabelLayouts layoutType) {
		this.layoutType = layoutType;
	}
	
	/**
	 * Gets current layout type.
	 * 
	 * @return current layout type
	 */
	public LabelLayouts getLayoutType() {
		return layoutType;
	}	

	/**
	 * Sets the maximum distance used by the automatic layout. A negative
	 * value (default -1) means that no limit is applied.
	 *
	 * @param distance distance in pixels
	 */
	public void setMaximumDistance(int distance) {
		// No range check is done; any negative value turns the limit off.
		maximumDistance = distance;
	}

	/**
	 * Gets maximum distance between numeric label and series point
	 * @return maximum distance between numeric label and series point
	 */
	
	public int getMaximumDistance() {
		return maximumDistance;
	}
}
