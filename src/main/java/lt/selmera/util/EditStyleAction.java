/*
 * Records one style value before it is edited and writes it back on undo. Each public constructor
 * binds a target (a paint style, a text style, or a Style plus Key), sets actionType and captures
 * the current value into oldValue at once. undo switches on actionType to the matching restore
 * method. Non-null tags select the tag-specific getter and setter, null tags the untagged ones.
 * Capture and restore use the same test, so they touch the same slot.
 */
package lt.selmera.util;

import java.awt.Color;
import java.awt.Font;

import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;

public class EditStyleAction {

    public static int switchFlag;
	private PaintStyle paintStyle;
	private TextStyle textStyle;
	private Style style;
	private Key key;
	private AbstractPaintTags tags;
	private EditStyleActionType actionType;
	/**
	 * Holds the captured value: a Color, PaintMode or Font for typed edits, or any object for key
	 * edits. It stays null when nothing was captured.
	 */
	private Object oldValue;
	
	public EditStyleAction(PaintStyle<?> paintStyle, AbstractPaintTags tags, EditStyleActionType actionType) {
		
		this.paintStyle = null;
		this.textStyle = null;
		this.style = null;
		this.key = null;
		this.tags = null;
		this.actionType = EditStyleActionType.None;
		this.oldValue = null;
		
		this.paintStyle = paintStyle;
		this.tags = tags;
		this.actionType = actionType;
		// Only the three paint types are captured here. Any other type prints a message and leaves
		// oldValue null. On undo, the colour, font and object restores then do nothing because
		// textStyle and style stay null.
		switch(this.actionType) {
		case BackgroundChange:
			captureBackground();
			break;
		case ForegroundChange:
			captureForeground();
			break;
		case PaintModeChange:
			capturePaintMode();
			break;		
		default:
			System.out.println("¿unknown action?");
			break;
		}
	}
	
	public EditStyleAction(TextStyle<?> textStyle, AbstractPaintTags tags, EditStyleActionType actionType) {
		
		this.paintStyle = null;
		this.textStyle = null;
		this.style = null;
		this.key = null;
		this.tags = null;
		this.actionType = EditStyleActionType.None;
		this.oldValue = null;
		
		this.textStyle = textStyle;
		this.tags = tags;
		this.actionType = actionType;
		// For a paint-style type passed here, undo does nothing, since paintStyle and style stay
		// null.
		switch(this.actionType) {
		case ColorChange:
			captureColor();
			break;
		case FontChange:
			captureFont();
			break;		
		default:
			System.out.println("¿unknown action?");
			break;
		}
	}
	
	/**
	 * Always an ObjectChange. The key's tag decides between the tagged and untagged lookup, both
	 * in capture and in restore.
	 */
	public EditStyleAction(Style style, Key key) {
		
		this.paintStyle = null;
		this.textStyle = null;
		this.style = null;
		this.key = null;
		this.tags = null;
		this.actionType = EditStyleActionType.None;
		this.oldValue = null;
		
		this.style = style;
		this.key = key;
		this.actionType = EditStyleActionType.ObjectChange;
		captureObject();
	}

	/**
	 * Leaves actionType as None, so a subclass must override undo; otherwise undo only prints a
	 * message.
	 */
	protected EditStyleAction() {
		
		this.paintStyle = null;
		this.textStyle = null;
		this.style = null;
		this.key = null;
		this.tags = null;
		this.actionType = EditStyleActionType.None;
		this.oldValue = null;		
	}

	/**
	 * undo
	 */
	public void undo() {
		switch(this.actionType) {
		case BackgroundChange:
			restoreBackground();
			break;
		case ForegroundChange:
			restoreForeground();
			break;
		case PaintModeChange:
			restorePaintMode();
			break;
		case ColorChange:
			restoreColor();
			break;
		case FontChange:
			restoreFont();
			break;
		case ObjectChange:
			restoreObject();
			break;
		default:
			System.out.println("¿unknown action?");
			break;
		}
	}
	
	private void captureBackground() {
		if ( tags != null )
			oldValue = paintStyle.getBackground(tags);
		else
			oldValue = paintStyle.getBackground();
	}
	
	private void captureForeground() {
		if ( tags != null )
			oldValue = paintStyle.getForeground(tags);
		else
			oldValue = paintStyle.getForeground();
	}	

	private void capturePaintMode() {
		if ( tags != null )
			oldValue = paintStyle.getPaintMode(tags);
		else
			oldValue = paintStyle.getPaintMode();
	}		

	private void captureColor() {
		if ( textStyle != null ) {
			// The DEFAULT tags of both tag families count as no tag, so the default colour is read
			// from the text style itself. restoreColor repeats this exact test.
			if ( tags != null && tags != LabeledChartPaintTags.DEFAULT && tags != MarkerTextPaintTags.DEFAULT )
				oldValue = textStyle.getColor(tags);
			else
				oldValue = textStyle.getColor();
		}
	}	

	private void captureFont() {
		if ( textStyle != null ) {
			if ( tags != null )
				oldValue = textStyle.getFont(tags);
			else
				oldValue = textStyle.getFont();
		}
	}	

	private void captureObject() {
		if ( style != null && key != null ) {
			// A key without a tag reads the attribute alone. restoreObject makes the same choice.
			if ( key.getTag() != null )
				oldValue = style.getObject(key.getTag(), key.getAttribute());
			else
				oldValue = style.getObject(key.getAttribute());
		}
	}	

	private void restoreBackground() {
		if ( paintStyle != null ) {
			// The cast needs oldValue to be a Color or null, which holds when the same actionType
			// captured it.
			if ( tags != null )
				paintStyle.setBackground(tags, (Color) oldValue);
			else
				paintStyle.setBackground((Color) oldValue);
		}
	}
	
	private void restoreForeground() {
		if ( paintStyle != null ) {
			if ( tags != null )
				paintStyle.setForeground(tags, (Color) oldValue);
			else
				paintStyle.setForeground((Color) oldValue);
		}
	}
	
	private void restorePaintMode() {
		if ( paintStyle != null ) {
			if ( tags != null )
				paintStyle.setPaintMode(tags, (PaintMode) oldValue);
			else
				paintStyle.setPaintMode((PaintMode) oldValue);
		}
	}
	

	private void restoreColor() {
		if ( textStyle != null ) {
			if ( tags != null && tags != LabeledChartPaintTags.DEFAULT && tags != MarkerTextPaintTags.DEFAULT )
				textStyle.setColor(tags, (Color) oldValue);
			else
				textStyle.setColor((Color) oldValue);
		}
	}
	
	private void restoreFont() {
		if ( textStyle != null ) {
			if ( tags != null )
				textStyle.setFont(tags, (Font) oldValue);
			else
				textStyle.setFont((Font) oldValue);
		}
	}
	
	/**
	 * Drops the local value of the recorded key, so that the style inherits it again.
	 */
	void inherit() {
		// Always uses the three-argument setter, passing the tag even when it is null, unlike
		// restoreObject.
		if ( style != null && key != null )
			style.setObject(key.getTag(), key.getAttribute(), Style.inheritedValue);
	}

	private void restoreObject() {
		if ( style != null && key != null ) {
			if ( key.getTag() != null )
				style.setObject(key.getTag(), key.getAttribute(), oldValue);
			else
				style.setObject(key.getAttribute(), oldValue);
		}
	}	
}
