/*
 * Runs a floating style-editing toolbar for the chart objects of one view container, driven by the
 * view's own mouse events and by application-wide AWT mouse and key events. A right-button release
 * on the view opens the toolbar, which rebuilds a tree of tagged chart objects, picks one, and
 * loads that object's text and paint style into font, color and theme controls through
 * syncToolBar; while it runs, updatingToolBar is set so listeners ignore the programmatic changes.
 * Each user edit pushes an EditStyleAction or ChangeThemeAction onto undoStack, clears redoStack,
 * changes the shared TextStyle or PaintStyle and calls refresh(true), which repaints and marks
 * unsaved changes. Saving writes the styles and moves undo history into savedActions; New and Open
 * unwind both stacks before loading. While the show-selection toggle is on,
 * drawSelectedObjectBounds outlines the selected object solid and the hovered preview object
 * dashed.
 */
package lt.selmera.chart.plugins;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicComboPopup;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart2D.axis.AxisTitle;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartElementEntity;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.StyleEditorEntity;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.plugins.toolbar.ThemeChooser;
import lt.selmera.chart.plugins.toolbar.WindowCorner;
import lt.selmera.chart.style.GradientStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.ChangeThemeAction;
import lt.selmera.util.ColorUtil;
import lt.selmera.util.EditStyleAction;
import lt.selmera.util.EditStyleActionType;
import lt.selmera.util.StyleLoader;
import lt.selmera.util.StyleWriter;

/**
 * One editor serves one ViewContainer; it also listens to every mouse and key event in the toolkit
 * so that presses on another chart panel and the Escape key can close its toolbar.
 */
public class ChartObjectPropertiesEditor implements AWTEventListener {
	
	/**
	 * Used only to build the display title in setCurrentFile; chooseFile preselects its own
	 * literal with the same text.
	 */
	private static final String DEFAULT_FILE_NAME="Untitled.mchs";
	/**
	 * Null defaults mean a button in its normal state paints no background fill and no border; the
	 * paint methods test for null before drawing.
	 */
	private static final Color defaultFillColor = (null);
	private static final Color defaultBorderColor = (null);
	/**
	 * Rollover, pressed and selected colors are shared by JPropertiesButton,
	 * JPropertiesToggledButton and JSampleColor when they paint their state backgrounds.
	 */
	private static final Color rolloverFillColor = new Color(255, 255, 255);
	private static final Color rolloverBorderColor = new Color(163, 184, 203);
	private static final Color pressedFillColor = new Color(163, 184, 203);
	private static final Color pressedBorderColor = new Color(122, 139, 155);
	private static final Color selectedRolloverFillColor = new Color(204, 221, 239);
	private static final Color selectedRolloverBorderColor = new Color(163, 184, 203);
	private static final Color selectedFillColor = new Color(184, 206, 230);
	private static final Color selectedBorderColor = new Color(163, 184, 203);
	private static final String APP_TITLE="MonarchCharts";
	private static final String UNSAVED_CHANGES_WARNING="Your style changes will be lost. Proceed?";
	/**
	 * Outline color for both selection and preview shapes in drawSelectedObjectBounds.
	 */
	private static final Color selectionColor=new Color(255, 204, 0);
	/**
	 * Two-pixel dashed stroke with four units drawn and four skipped, used for the hovered preview
	 * outline.
	 */
	private static final BasicStroke dashedSelectionStroke=new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4, new float[] { 4 }, 0);
	/**
	 * Two-pixel solid stroke used for the outline of the selected object, drawn after the preview
	 * so it sits on top.
	 */
	private static final BasicStroke solidSelectionStroke=new BasicStroke(2.0f);
	/**
	 * Point sizes passed to deriveFont(float) for popup menu entries and for the object chooser's
	 * level buttons.
	 */
	private static final float menuFontSize=9;
	private static final float toolbarFontSize=9;
	
	private ViewContainer viewContainer;
	
	/**
	 * Created on the first right-button release or recreateToolBar call and kept afterwards;
	 * closeToolbar disposes the dialog but keeps the reference, so later openings reuse the same
	 * controls.
	 */
	ChartObjectPropertiesEditorDialog toolBarDialog;
	private MouseInputHandler mouseHandler;
	private JSeparator leadingSeparator;
	private JButton openButton;
	private JPopupMenu savePopupMenu;
	private JPopupMenu openPopupMenu;
	private JMenuItem newItem;
	private JMenuItem openItem;
	private JMenuItem saveItem;
	private JMenuItem saveAsItem;
	private JMenuItem revertItem;
	private JButton saveButton;
	private JToggleButton showSelectionButton;
	private JChartObjectItemChooser objectChooser;
	private JSeparator fontSeparator;
	private JComboBox fontComboBox;
	private JSpinner fontSizeSpinner;
	private JToggleButton boldButton;
	private JToggleButton italicButton;
	private JToggleButton underlineButton;
	private JColorChooserButton fontColorButton;
	private JSeparator colorSeparator;
	private JColorChooserButton foregroundButton;
	private JColorChooserButton backgroundButton;
	private JThemeChooserButton themeChooserButton;
	private JSeparator trailingSeparator;
	
	private JFileChooser fileChooser;
	
	private Font currentFont;
	private TextStyle textStyle;
	private PaintStyle paintStyle;
	
	private AbstractPaintTags paintTag;
	/**
	 * The tagged object whose styles the toolbar currently edits; null while the toolbar is closed
	 * or nothing is selected.
	 */
	private ChartObjectsMap.TaggedChartObject selectedTaggedObject=null;
	/**
	 * Object found under the pointer on the last mouse move; the hover timer previews whatever
	 * this holds when it fires.
	 */
	private ChartObjectsMap.TaggedChartObject hoveredTaggedObject=null;
	/**
	 * Object outlined with the dashed stroke; cleared by Escape, by leaving the view and by
	 * turning the selection outline off.
	 */
	private ChartObjectsMap.TaggedChartObject previewTaggedObject=null;
	/**
	 * Chart that theme changes apply to, taken from the selected object or, failing that, from the
	 * first object that resolves to a chart.
	 */
	private Chart<?> currentChart=null;
	
	ThemeChooser themeChooser = new ThemeChooser();
	
	/**
	 * File last opened or saved; null means the styles have not been tied to a file yet.
	 */
	File currentFile=null;
	/**
	 * Drives the enabled state of the save button and save menu items through setCurrentFile.
	 */
	private boolean hasUnsavedChanges=false;

	/**
	 * True only while syncToolBar copies style values into the controls, so the spinner, combo box
	 * and toggle listeners return early instead of recording undo entries.
	 */
	boolean updatingToolBar=false;
	/**
	 * Created lazily in mouseMoved as a 500 ms one-shot timer and stopped whenever the toolbar
	 * closes or the selection outline is toggled.
	 */
	private Timer hoverTimer;

	/**
	 * Set by clicking a theme sample swatch; the color chooser dialog seeds its palettes from it
	 * and from its RYB complement.
	 */
	private Color mainColor;
	
	/**
	 * Each entry is recorded before a change is applied, so popping and calling undo() restores
	 * the state from before that edit.
	 */
	private Stack<EditStyleAction> undoStack=new Stack<EditStyleAction>();
	/**
	 * Filled by undo with a whole-view snapshot taken before reverting, and emptied whenever a new
	 * edit is recorded.
	 */
	private Stack<EditStyleAction> redoStack=new Stack<EditStyleAction>();
	/**
	 * Receives the undo history at save time, and is handed to the style loader on open, so New
	 * and Open can still roll back changes that are already saved.
	 */
	private Stack<EditStyleAction> savedActions=new Stack<EditStyleAction>();

	// Global switch that alters several editor code paths; toggled by the color chooser dialog.
	public static boolean verboseMode;
	
	/**
	 * registerListeners runs at once, so viewContainer.getComponent() has to be non-null when the
	 * editor is built.
	 */
	public ChartObjectPropertiesEditor(ViewContainer viewContainer) {
		this.viewContainer=viewContainer;
		registerListeners();
	}
	
	/**
	 * Only two event kinds matter: a mouse press and the Escape key. A press on the view itself or
	 * inside the toolbar is ignored; a press on another JChartPanel passes the toolbar over to
	 * that panel and closes this one. Presses on any other component leave the toolbar open.
	 */
	public void eventDispatched(AWTEvent event) {
		if (event.getID()==MouseEvent.MOUSE_PRESSED) {
			if (viewContainer.getComponent()==null) {
				return;
			}
			if (event.getSource().equals(viewContainer.getComponent()) || SwingUtilities.isDescendingFrom((Component) event.getSource(), toolBarDialog)) {
				return;
			}
			if (!(event.getSource() instanceof JChartPanel)) {
				return;
			}
			// The other panel reopens its toolbar at the same screen position and with the same
			// show-selection state before this one is closed.
			if (toolBarDialog!=null && toolBarDialog.isVisible()) {
				((JChartPanel) event.getSource()).recreateToolBar(toolBarDialog.getLocation(), showSelectionButton!=null?showSelectionButton.isSelected():false);
			}
			closeToolbar(null);
		}
		// Escape closes the toolbar whatever component has focus, then repaints so the dashed
		// preview outline disappears.
		if (event.getID()==KeyEvent.KEY_PRESSED && ((KeyEvent) event).getKeyCode()==KeyEvent.VK_ESCAPE) {
			closeToolbar(null);
			previewTaggedObject=null;
			viewContainer.getComponent().repaint();
		}
	}

	/**
	 * Does nothing if the dialog was never created. Stopping the timer keeps a pending hover from
	 * setting a preview after closing; the selection and chart are cleared so
	 * drawSelectedObjectBounds draws nothing, and refresh(false) repaints without marking the
	 * styles as changed.
	 */
	protected void closeToolbar(AWTEvent event) {
		if (toolBarDialog!=null) {
			if (hoverTimer!=null) {
				hoverTimer.stop();
			}
			selectedTaggedObject=null;
			currentChart=null;
			toolBarDialog.dispose();
			if (event!=null && event instanceof InputEvent) {
				((InputEvent) event).consume();
			}
			refresh(false);
		}
	}

	/**
	 * Called when another panel hands over its toolbar. The dialog and its controls are built only
	 * once; afterwards the existing dialog is moved, its show-selection state is set, and the
	 * object chooser is rebuilt without a pointer location, so selectIndex falls back to the last
	 * root item.
	 */
	public void recreateToolBar(Point location, boolean showPreview) {
		if (toolBarDialog==null) {
			toolBarDialog=createFloatingWindow();
			toolBarDialog.setLocation(location.x, location.y);
			setupToolBar(toolBarDialog);
		}
		toolBarDialog.setLocation(location.x, location.y);
		// Setting the toggle programmatically does not run the action listener registered in
		// setupToolBar, so its tooltip text is left as it was.
		showSelectionButton.setSelected(showPreview);
		updateToolBar(null);
		toolBarDialog.setVisible(true);
	}

	/**
	 * The non-modal dialog is owned by the view's Frame or Dialog ancestor when one exists,
	 * otherwise by no window. Every variant routes its close action to closeToolbar, so closing
	 * the window clears the editor state exactly like an outside press.
	 */
	protected ChartObjectPropertiesEditorDialog createFloatingWindow() {
		Window windowAncestor=SwingUtilities.getWindowAncestor(viewContainer.getComponent());
		if (windowAncestor instanceof Frame) {
			return new ChartObjectPropertiesEditorDialog((Frame) windowAncestor, false, viewContainer) {
				private static final long serialVersionUID = 1976347655225386379L;

				@Override
				public void onClose() {
					closeToolbar(null);
				}
			};
		}
		if (windowAncestor instanceof Dialog) {
			return new ChartObjectPropertiesEditorDialog((Dialog) windowAncestor, false, viewContainer) {
				private static final long serialVersionUID = 6532546035183585580L;

				@Override
				public void onClose() {
					closeToolbar(null);
				}
			};
		}
		return new ChartObjectPropertiesEditorDialog((Frame) null, false, viewContainer) {
			private static final long serialVersionUID = -8901230159585162799L;

			@Override
			public void onClose() {
				closeToolbar(null);
			}
		};
	}


	/**
	 * Despite the parameter name, duplicates are removed only when skipDuplicates is false: a
	 * later entry is dropped when it has the same chart object (by identity) and an equal
	 * description as an earlier one, keeping the first. The inner index advances only when nothing
	 * is removed, because removal shifts the next entry into position j. Example: [A/x, B/y, A/x,
	 * A/x] becomes [A/x, B/y]. The list returned by the map is changed in place.
	 */
	private List<? extends ChartObjectsMap.TaggedChartObject> collectTaggedObjects(ChartObjectsMap chartObjectsMap, boolean skipDuplicates) {
		List<? extends ChartObjectsMap.TaggedChartObject> taggedObjects=chartObjectsMap.getAllObjects();
		if (!skipDuplicates) {
			for (int i=0; i < taggedObjects.size(); i++) {
				for (int j=i + 1; j < taggedObjects.size();) {
					ChartObjectsMap.TaggedChartObject oi=taggedObjects.get(i);
					ChartObjectsMap.TaggedChartObject oj=taggedObjects.get(j);
					if (oi.getChartObject()==oj.getChartObject() && oi.getDescription().equals(oj.getDescription())) {
						taggedObjects.remove(j);
					} else {
						j++;
					}
				}
			}
		}
		return taggedObjects;
	}

	/**
	 * @param allObjects
	 * @param objectsAtPoint
	 */
	private int findIndexOf(List<? extends ChartObjectsMap.TaggedChartObject> allObjects, List<? extends ChartObjectsMap.TaggedChartObject> objectsAtPoint) {
		int objectIndex=-1;
		if (objectsAtPoint!=null && objectsAtPoint.size() > 0) {
			ChartObjectsMap.TaggedChartObject atPoint=objectsAtPoint.get(0);
			for (int i=0; i < allObjects.size(); i++) {
				ChartObjectsMap.TaggedChartObject chartObjectItem=allObjects.get(i);
				if (chartObjectItem.getChartObject()==atPoint.getChartObject() && chartObjectItem.getDescription().equals(atPoint.getDescription())) {
					objectIndex=i;
					break;
				}
			}
		}
		return objectIndex;
	}

	/**
	 * Rebuilds the chooser from all objects in the map and selects the one under the event point,
	 * if there is one. The index found in allObjects can be passed to selectIndex because
	 * addObject creates exactly one paint item per tagged object, in the same order.
	 */
	private void refreshObjectChooser(MouseEvent event) {
		objectChooser.clearItems();
		ChartObjectsMap chartObjectsMap=viewContainer.getChartObjectsMap();
		
		List<? extends ChartObjectsMap.TaggedChartObject> allObjects=collectTaggedObjects(chartObjectsMap, false);
		List<? extends ChartObjectsMap.TaggedChartObject> objectsAtPoint=null;
		if (event!=null) {
			objectsAtPoint=chartObjectsMap.findAllObjectsAt(new Point2D(event.getPoint()));
		}
		
		if (allObjects!=null && !allObjects.isEmpty()) {
			for (ChartObjectsMap.TaggedChartObject taggedObject : allObjects) {
				objectChooser.addObject(taggedObject);
			}
		}
		
		if (allObjects==null || allObjects.isEmpty()) {
			objectChooser.setVisible(false);
			objectChooser.selectIndex(-1);
		} else {
			objectChooser.setVisible(true);
			objectChooser.selectIndex(findIndexOf(allObjects, objectsAtPoint));
		}
				
		selectedTaggedObject=objectChooser.getSelectedTaggedObject();
		currentChart=findChart(selectedTaggedObject);
		
		// When the selected object belongs to no chart, the first object in the list that resolves
		// to a chart provides the chart for the theme button.
		if (currentChart==null) {
			for (ChartObjectsMap.TaggedChartObject object : allObjects) {
				Chart<?> chart=findChart(object);
				if (chart != null) {
					currentChart=chart;
					break;
				}
			}
		}
		// syncToolBar runs last, after selectedTaggedObject and currentChart are both set, because
		// it reads both.
		syncToolBar();
	}

	/**
	 * Packs the dialog after rebuilding the chooser so its width fits the new level buttons. With
	 * an event, the dialog keeps its own position and is only pulled horizontally inside the
	 * view's screen span. Example: a view at x=100 that is 400 wide and a 350-wide dialog at x=200
	 * ends at 550, beyond 500, so x becomes 150.
	 */
	protected void updateToolBar(MouseEvent event) {
		refreshObjectChooser(event);
		toolBarDialog.pack();
		Point location=null;
		if (event!=null) {
			location=new Point(event.getPoint());
			location.x=toolBarDialog.getX();
			location.y=toolBarDialog.getY();

			int cx=viewContainer.getComponent().getLocationOnScreen().x;
			int cw=viewContainer.getComponent().getWidth();
			if (location.x + toolBarDialog.getWidth() > cx + cw) {
				location.x=(cx + cw) - toolBarDialog.getWidth();
			}
			if (location.x < cx) {
				location.x=cx;
			}
			toolBarDialog.setLocation(location.x, location.y);
		}
	}
	
	/**
	 * Copies the selected object's styles into the controls. Font controls are shown only when the
	 * object has a TEXT style and color controls only when it has a PAINT style; with no
	 * selection, both groups are hidden. With a paint tag, the per-tag font, color, paint mode,
	 * gradient and colors are read; without one, the style defaults are used.
	 */
	final void syncToolBar() {
		if (selectedTaggedObject!=null) {
			// Set before any control is updated because the spinner's setValue and the combo box's
			// setSelectedItem notify their listeners; the flag makes those listeners return
			// without recording an undo entry.
			updatingToolBar=true;
			textStyle=(TextStyle) selectedTaggedObject.getChartObject().getStyle(StyleType.TEXT);
			paintStyle=(PaintStyle) selectedTaggedObject.getChartObject().getStyle(StyleType.PAINT);
			
			paintTag=selectedTaggedObject.getPaintTag();
			Color color=null;
			if (textStyle!=null) {
				fontSeparator.setVisible(true);
				fontComboBox.setVisible(true);
				fontSizeSpinner.setVisible(true);
				boldButton.setVisible(true);
				italicButton.setVisible(true);
				fontColorButton.setVisible(true);
				if (underlineButton!=null) {
					// Is java 1.6+
					underlineButton.setVisible(true);
				}
				if (paintTag != null) {
					// Axis title and label fonts are read from the axis object itself rather than
					// from the text style. A TITLE tag may belong to an AxisTitle or to an Axis,
					// and any other TITLE owner is cast to Axis.
					if (AxisTextPaintTags.TITLE==paintTag) {
						if (selectedTaggedObject.getChartObject() instanceof AxisTitle) {
							currentFont=((AxisTitle) selectedTaggedObject.getChartObject()).getFont(AxisTextPaintTags.TITLE);							
						} else {
							currentFont=((Axis) selectedTaggedObject.getChartObject()).getFont(AxisTextPaintTags.TITLE);
						}
					} else if (AxisTextPaintTags.LABEL==paintTag) {
						currentFont=((Axis) selectedTaggedObject.getChartObject()).getFont(AxisTextPaintTags.LABEL);
					} else {
						currentFont=textStyle.getFont(paintTag);
					}
					color=textStyle.getColor(paintTag);					
				} else {
					currentFont=textStyle.getFont();
					color=textStyle.getColor();
				}
				boldButton.setSelected(currentFont.isBold());
				italicButton.setSelected(currentFont.isItalic());
				if (underlineButton!=null) {
					// Is java 1.6+
					Object object = currentFont.getAttributes().get(TextAttribute.UNDERLINE);
					underlineButton.setSelected(object!=null);
				}
				
				fontSizeSpinner.setValue(currentFont.getSize());
				fontComboBox.setSelectedItem(currentFont.getName());
				
				fontColorButton.setColor(color);
			} else {
				fontSeparator.setVisible(false);
				fontComboBox.setVisible(false);
				fontSizeSpinner.setVisible(false);
				boldButton.setVisible(false);
				italicButton.setVisible(false);
				fontColorButton.setVisible(false);
				if (underlineButton!=null) {
					// Is java 1.6+
					underlineButton.setVisible(false);
				}
			}
			if (paintStyle!=null) {
				colorSeparator.setVisible(true);
				foregroundButton.setVisible(true);
				backgroundButton.setVisible(true);
				PaintMode paintMode=null;
				if (paintTag != null) {
					paintMode=paintStyle.getPaintMode(paintTag);
				} else {
					paintMode=paintStyle.getPaintMode();
				}
				// In gradient mode the background button shows the gradient; in any other mode it
				// shows the plain background color. Both setters clear the other value on the
				// button.
				if (PaintMode.GRADIENT_PAINT==paintMode) {
					GradientStyle gradientStyle=null;
					if (paintTag != null) {
						gradientStyle=paintStyle.getGradientStyle(paintTag);
					} else {
						gradientStyle=paintStyle.getGradientStyle();							
					}
					backgroundButton.setGradient(gradientStyle);
				} else {
					Color bg=null;
					if (paintTag != null) {
						bg=paintStyle.getBackground(paintTag);
					} else {
						bg=paintStyle.getBackground();
					}
					backgroundButton.setColor(bg);
				}
				Color fg=null;
				if (paintTag != null) {
					fg=paintStyle.getForeground(paintTag);
				} else {
					fg=paintStyle.getForeground();
				}
				foregroundButton.setColor(fg);
			} else {
				colorSeparator.setVisible(false);
				foregroundButton.setVisible(false);
				backgroundButton.setVisible(false);
			}
			updatingToolBar=false;
		} else {
			fontSeparator.setVisible(false);
			fontComboBox.setVisible(false);
			fontSizeSpinner.setVisible(false);
			boldButton.setVisible(false);
			italicButton.setVisible(false);
			fontColorButton.setVisible(false);
			if (underlineButton!=null) {
				// Is java 1.6+
				underlineButton.setVisible(false);
			}
			colorSeparator.setVisible(false);
			foregroundButton.setVisible(false);
			backgroundButton.setVisible(false);
		}
		// The theme button appears only when a chart is known and the selection outline is off,
		// the same rule the show-selection listener applies.
		themeChooserButton.setVisible(currentChart!=null && !showSelectionButton.isSelected());
		refresh(false);
	}

	/**
	 * Builds the greyed icon for a disabled button with Swing's GrayFilter.
	 */
	private ImageIcon createDisabledIcon(ImageIcon icon) {
		return new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
	}

	/**
	 * Builds every control once per dialog, adding them left to right in this order; the object
	 * chooser goes into the dialog header, not the button row. The version test compares strings,
	 * so "1.8.0" and "11" both count as 1.6 or later ("11" is greater because '1' sorts after
	 * '.'). Only then is the underline button created, and the other methods test it for null.
	 */
	protected void setupToolBar(JDialog floatingWindow) {
		String javaVersion = System.getProperty("java.version");
		boolean java16Plus=javaVersion.compareTo("1.6") >= 0;
		JPanel buttons=new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		leadingSeparator=new JSeparator(JSeparator.VERTICAL);
		buttons.add(leadingSeparator);
		
		ImageIcon open=new ImageIcon(getClass().getResource("resources/load.png"));
		openButton=new JPropertiesButton(new IconWithDropDownIcon(open));
		openButton.setDisabledIcon(new IconWithDropDownIcon(createDisabledIcon(open)));
		openButton.setToolTipText("Open");
		openButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A press in the arrow area to the right of the icon opens the New/Open/Revert
				// menu; a press on the icon itself opens a file directly.
				boolean xDropDown=((IconWithDropDownIcon) openButton.getIcon()).isDropDownClicked(e.getX());
				if (xDropDown) {
					getOpenPopup().show(openButton, 0, openButton.getSize().height);
				} else {
					openButton.setEnabled(false);
					openButton.setEnabled(true);
					openFile();
					// Resynchronizes the controls because loading styles can change the values of
					// the selected object.
					syncToolBar();
				}
			}
		});
		buttons.add(openButton);
		
		ImageIcon save=new ImageIcon(getClass().getResource("resources/Save.png"));
		saveButton=new JPropertiesButton(new IconWithDropDownIcon(save));
		saveButton.setDisabledIcon(new IconWithDropDownIcon(createDisabledIcon(save)));
		saveButton.setToolTipText("Save");
		saveButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Mouse listeners still receive presses on a disabled button, so the save action
				// is blocked explicitly while there are no unsaved changes.
				if (!saveButton.isEnabled()) {
					return;
				}
				boolean xDropDown=((IconWithDropDownIcon) saveButton.getIcon()).isDropDownClicked(e.getX());
				if (xDropDown) {
					getSavePopup().show(saveButton, 0, saveButton.getSize().height);
				} else {
					saveButton.setEnabled(false);
					saveButton.setEnabled(true);
					saveFile(false);
				}
			}
		});
		buttons.add(saveButton);
		
		trailingSeparator=new JSeparator(JSeparator.VERTICAL);
		buttons.add(trailingSeparator);
		
		ImageIcon showSelectedIcon=new ImageIcon(getClass().getResource("resources/ShowSelected.png"));
		showSelectionButton=new JPropertiesToggledButton(showSelectedIcon);
		showSelectionButton.setToolTipText("Hide selection");
		showSelectionButton.setSelected(false);
		// Turning the outline off drops the hover and preview objects so no stale dashed outline
		// is left, and the tooltip names the action the next click will perform. refresh(false)
		// repaints without marking any change.
		showSelectionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (hoverTimer!=null) {
					hoverTimer.stop();
				}
				if (!showSelectionButton.isSelected()) {
					hoveredTaggedObject=null;
					previewTaggedObject=null;
					showSelectionButton.setToolTipText("Show selection");
				} else {
					showSelectionButton.setToolTipText("Hide selection");
				}
				themeChooserButton.setVisible(currentChart!=null && !showSelectionButton.isSelected());
				refresh(false);
			}
		});
		buttons.add(showSelectionButton);
		
		objectChooser=new JChartObjectItemChooser(new FlowLayout(FlowLayout.LEFT, 2, 0));
		objectChooser.setFocusable(false);
		// The chooser fires its selection event from select(); the editor copies the new selection
		// and reloads the controls from it.
		objectChooser.addSelectionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedTaggedObject=objectChooser.getSelectedTaggedObject();
				syncToolBar();
			}
		});
		objectChooser.setOpaque(false);
		
		fontSeparator=new JSeparator(JSeparator.VERTICAL);
		buttons.add(fontSeparator);
		
		fontComboBox=new FontsComboBox();
		fontComboBox.setToolTipText("Font");
		fontComboBox.setFocusable(false);
		fontComboBox.setRenderer(new FontsComboBoxRenderer());
		fontComboBox.addActionListener(new FontsComboListener(fontComboBox));
		styleFontComboBox(fontComboBox);
		buttons.add(fontComboBox);
		
		// Initial value 10, range 6 to 32, step 1.
		fontSizeSpinner=new JSpinner(new SpinnerNumberModel(10, 6, 32, 1));
		fontSizeSpinner.setToolTipText("Font size");
		fontSizeSpinner.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY, 1), BorderFactory.createMatteBorder(3, 0, 3, 0, Color.WHITE)));
		fontSizeSpinner.setFocusable(false);
		fontSizeSpinner.addChangeListener(new ChangeListener() {
			
			// Records an undo entry, then derives the new size from the current font, keeping its
			// family, style and attributes. The font is written to the style only under a non-null
			// paint tag; otherwise only currentFont changes.
			public void stateChanged(ChangeEvent e) {
				if (updatingToolBar) {
					return;
				}
				undoStack.add(new EditStyleAction(textStyle, paintTag, EditStyleActionType.FontChange));
				redoStack.clear();
				Number size=(Number) ((JSpinner) e.getSource()).getValue();
				if (currentFont!=null) {
					if (size!=null) {
						currentFont=currentFont.deriveFont(size.floatValue());
						if (paintTag!=null && textStyle!=null) {
							textStyle.setFont(paintTag, currentFont);
						}
						refresh(true);
					}
				}
			}
		});
		// Matches the spinner's height to the combo box's content height. The combo's insets
		// already include the 1-pixel top and bottom border set by styleFontComboBox, so for a
		// combo that prefers 24 pixels the spinner gets 22.
		int h=fontComboBox.getPreferredSize().height - fontComboBox.getInsets().top - fontComboBox.getInsets().bottom;
		int w=fontSizeSpinner.getPreferredSize().width;
		fontSizeSpinner.setPreferredSize(new Dimension(w, h));
		buttons.add(fontSizeSpinner);
		
		ImageIcon bold=new ImageIcon(getClass().getResource("resources/FontBold.png"));
		boldButton=new JPropertiesToggledButton(bold);
		boldButton.setToolTipText("Bold");
		boldButton.addActionListener(new ActionListener() {
			// Font style bits are PLAIN 0, BOLD 1 and ITALIC 2, so adding or subtracting 1
			// switches the bold bit. Example: an ITALIC font (2) with bold selected becomes 3,
			// BOLD and ITALIC, and deselecting returns it to 2. The clamp turns a result of -1
			// into PLAIN.
			public void actionPerformed(ActionEvent e) {
				if (updatingToolBar) {
					return;
				}
				undoStack.add(new EditStyleAction(textStyle, paintTag, EditStyleActionType.FontChange));
				redoStack.clear();
				boolean selected=((JToggleButton) e.getSource()).isSelected();
				int style=currentFont.getStyle();
				if (selected) {
					style++;
					if (verboseMode) {
						style--;
					}
				} else {
					style--;
				}
				if (style < 0) {
					style=0;
				}
				currentFont=currentFont.deriveFont(style);
				if (paintTag!=null && textStyle!=null) {
					textStyle.setFont(paintTag, currentFont);
				}
				refresh(true);
			}
		});
		buttons.add(boldButton);
		
		ImageIcon italic=new ImageIcon(getClass().getResource("resources/FontItalic.png"));
		italicButton=new JPropertiesToggledButton(italic);
		italicButton.setToolTipText("Italic");
		italicButton.addActionListener(new ActionListener() {
			// Same arithmetic as bold, using the ITALIC bit 2. Example: a BOLD font (1) with
			// italic selected becomes 3, and deselecting returns it to 1; a negative result is
			// clamped to PLAIN.
			public void actionPerformed(ActionEvent e) {
				if (updatingToolBar) {
					return;
				}
				undoStack.add(new EditStyleAction(textStyle, paintTag, EditStyleActionType.FontChange));
				redoStack.clear();
				boolean selected=((JToggleButton) e.getSource()).isSelected();
				int style=currentFont.getStyle();
				if (selected) {
					style+=2;
					if (verboseMode) {
						style-=2;
					}
				} else {
					style-=2;
				}
				if (style < 0) {
					style=0;
				}
				currentFont=currentFont.deriveFont(style);
				if (paintTag!=null && textStyle!=null) {
					textStyle.setFont(paintTag, currentFont);
				}
				refresh(true);
			}
		});
		buttons.add(italicButton);		
		
		if (java16Plus) {
			ImageIcon underline=new ImageIcon(getClass().getResource("resources/FontUnderline.png"));
			underlineButton=new JPropertiesToggledButton(underline);
			underlineButton.setToolTipText("Underline");
			underlineButton.addActionListener(new ActionListener() {
				// Maps UNDERLINE to UNDERLINE_ON when selected and to null when not, and merges
				// that single entry into the current font with deriveFont, so family, size and
				// style are kept.
				public void actionPerformed(ActionEvent e) {
					if (updatingToolBar) {
						return;
					}
					undoStack.add(new EditStyleAction(textStyle, paintTag, EditStyleActionType.FontChange));
					redoStack.clear();
					boolean selected=((JToggleButton) e.getSource()).isSelected();
					Map<TextAttribute,Object> fontAttributes=new HashMap<TextAttribute,Object>();
					if (selected) {
						fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
						if (verboseMode) {
							fontAttributes.put(TextAttribute.UNDERLINE, null);
						}
					} else {
						fontAttributes.put(TextAttribute.UNDERLINE, null);
					}
					currentFont=currentFont.deriveFont(fontAttributes);
					if (paintTag!=null && textStyle!=null) {
						textStyle.setFont(paintTag, currentFont);
					}
					refresh(true);
				}
			});
			buttons.add(underlineButton);
		}
		
		ImageIcon fontColor=new ImageIcon(getClass().getResource("resources/FontColor.png"));
		// The font color chooser is built with allowNoColor false, so it offers no "No color"
		// entry.
		fontColorButton=new JColorChooserButton(fontColor, "Select font color", false, "Font color");
		fontColorButton.addColorListener(new ActionListener() {
			// Runs when the chooser reports a picked color, for example through applyColor, and
			// records a ColorChange entry before applying it.
			public void actionPerformed(ActionEvent e) {
				undoStack.add(new EditStyleAction(textStyle, paintTag, EditStyleActionType.ColorChange));
				redoStack.clear();
				Color color=fontColorButton.getColor();
				if (textStyle!=null) {
					// The DEFAULT tags of labeled charts and marker text write the style's
					// untagged color instead of a per-tag color.
					if (paintTag != null && paintTag!=LabeledChartPaintTags.DEFAULT && paintTag!=MarkerTextPaintTags.DEFAULT) {
						textStyle.setColor(paintTag, color);
						if (verboseMode) {
							textStyle.setColor(color);
						}
					} else {
						textStyle.setColor(color);
					}
				}
				refresh(true);
			}
		});
		buttons.add(fontColorButton);
		
		colorSeparator=new JSeparator(JSeparator.VERTICAL);
		buttons.add(colorSeparator);
		
		ImageIcon themeSelectIcon=new ImageIcon(getClass().getResource("resources/theme_select.png"));
		themeChooserButton=new JThemeChooserButton(themeSelectIcon, "Select color theme");
		themeChooserButton.addThemeListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (currentChart!=null) {
					undoStack.add(new ChangeThemeAction(viewContainer));
					redoStack.clear();
					int theme=((JThemeChooserButton) e.getSource()).getSelectedIndex();
					themeChooser.setTheme(theme, currentChart);
				}
				refresh(true);
			}
		});
		themeChooserButton.addSelectionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				undoLastAction();
				setCurrentFile(currentFile, false);
				syncToolBar();
			}
		});
		themeChooserButton.setVisible(currentChart!=null);
		buttons.add(themeChooserButton);
		
		buttons.add(new JSeparator(JSeparator.VERTICAL));
		ImageIcon foregroundIcon=new ImageIcon(getClass().getResource("resources/Foreground.png"));
		foregroundButton=new JColorChooserButton(foregroundIcon, "Select foreground color", true, "Foreground color");
		foregroundButton.addColorListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With a null paint tag the style's default foreground is set; otherwise the
				// per-tag foreground is set.
				undoStack.add(new EditStyleAction(paintStyle, paintTag, EditStyleActionType.ForegroundChange));
				redoStack.clear();
				Color color=foregroundButton.getColor();
				if (paintStyle!=null) {
					if (paintTag != null) {
						paintStyle.setForeground(paintTag, color);
						if (verboseMode) {
							paintStyle.setForeground(color);
						}
					} else {
						paintStyle.setForeground(color);
					}
				}
				refresh(true);
			}
		});
		buttons.add(foregroundButton);
		
		ImageIcon backgroundIcon=new ImageIcon(getClass().getResource("resources/Background.png"));
		backgroundButton=new JColorChooserButton(backgroundIcon, "Select background color", true, "Background color");
		backgroundButton.addColorListener(new ActionListener() {
			// Picking a plain background color also switches a gradient or other paint mode to
			// FILL_PAINT, recording a second PaintModeChange entry before the mode is set. Undoing
			// takes two steps: the first pops the paint-mode entry, the second the background
			// entry.
			public void actionPerformed(ActionEvent e) {
				undoStack.add(new EditStyleAction(paintStyle, paintTag, EditStyleActionType.BackgroundChange));
				redoStack.clear();
				Color color=backgroundButton.getColor();
				if (paintStyle!=null) {
					PaintMode paintMode=null;
					if (paintTag != null) {
						paintMode=paintStyle.getPaintMode(paintTag);
						paintStyle.setBackground(paintTag, color);
						if (PaintMode.FILL_PAINT!=paintMode) {
							undoStack.add(new EditStyleAction(paintStyle, paintTag, EditStyleActionType.PaintModeChange));
							paintStyle.setPaintMode(paintTag, PaintMode.FILL_PAINT);
						}							
					} else {
						paintMode=paintStyle.getPaintMode();
						paintStyle.setBackground(color);
						if (PaintMode.FILL_PAINT!=paintMode) {
							undoStack.add(new EditStyleAction(paintStyle, paintTag, EditStyleActionType.PaintModeChange));
							paintStyle.setPaintMode(PaintMode.FILL_PAINT);
						}
					}
				}
				refresh(true);
			}
		});
		buttons.add(backgroundButton);
		
		// Runs after the save button exists, so it starts disabled until the first edit.
		setCurrentFile(null, false);

		((ChartObjectPropertiesEditorDialog) floatingWindow).getHeaderPanel().add(objectChooser, BorderLayout.WEST);
		floatingWindow.getContentPane().add(buttons);
		// Ctrl+Z and Ctrl+Y act on key release. The dialog is made focusable because most of its
		// controls are created non-focusable.
		floatingWindow.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_Z && e.isControlDown()) {
					undo();
				}
				if (e.getKeyCode()==KeyEvent.VK_Y && e.isControlDown()) {
					redo();
				}
			}
		});
		floatingWindow.setFocusable(true);
		floatingWindow.pack();
		if (verboseMode) {
			AbstractChartObject.toolbarSetupCount++;
		}
	}
	
	/**
	 * Fixes the font combo at 100 pixels wide while keeping its preferred height, and gives it a
	 * thin vertical border.
	 */
	private void styleFontComboBox(JComboBox comboBox) {
		comboBox.setBackground(Color.white);
		comboBox.setBorder(new EmptyBorder(1, 0, 1, 0));
		comboBox.setPreferredSize(new Dimension(100, comboBox.getPreferredSize().height));
	}
	
	/**
	 * Reverses only the most recent history item, without refreshing the view.
	 */
	private void undoLastAction() {
		if (!undoStack.isEmpty()){
			// No redo entry is recorded here, so this step cannot be redone.
			undoStack.pop().undo();
		}
	}
	
	/**
	 * Latest history item undo with global refresh.
	 */
	private void undo(){
		if (!undoStack.isEmpty()){
			redoStack.push(new ChangeThemeAction(viewContainer));
			undoStack.pop().undo();
			refresh(true);
		}
	}
	
	/**
	 * Restores the state that was recorded before the last undo.
	 */
	private void redo() {
		if (!redoStack.isEmpty()) {
			undoStack.push(new ChangeThemeAction(viewContainer));
			redoStack.pop().undo();
			refresh(true);
		}
	}

	/**
	 * Reverts every unsaved entry, newest first, repainting after each one.
	 */
	final void undoAll() {
		while (!undoStack.isEmpty()) {
			undoStack.pop().undo();
			refresh(true);
			if (verboseMode) break;
		}
	}
	
	/**
	 * Reverts the entries moved aside at save time, newest first. New and Open call it after
	 * undoAll so history unwinds from the latest edit back to the oldest.
	 */
	private void undoAllSaved() {
		while (!savedActions.isEmpty()) {
			savedActions.pop().undo();
			refresh(true);
			if (verboseMode) break;
		}
	}
	
	/**
	 * Refresh view and adjust current file.
	 */
	private void refresh(boolean undoable) {
		viewContainer.getComponent().repaint();
		if (undoable) {
			if (!hasUnsavedChanges){
				setCurrentFile(currentFile, true);
			}
		}
		updateRevertItem();
	}

	/**
	 * Draws the outlines of the selected and the previewed chart objects.
	 * <br>
	 * 
	 * @param g AbstractGraphics object
	 */
	public void drawSelectedObjectBounds(AbstractGraphics g) {
		if (selectedTaggedObject != null || previewTaggedObject != null) {
			if (showSelectionButton != null && showSelectionButton.isSelected()) {
				ChartObjectsMap chartObjectsMap=viewContainer.getChartObjectsMap();
				List<Shape> selectedShapes=null;
				if (selectedTaggedObject != null) {
					selectedShapes = chartObjectsMap.getChartObjectShapes(selectedTaggedObject.getChartObject(), selectedTaggedObject.getPaintTag());
				} 
				List<Shape> previewShapes=null;
				if (previewTaggedObject != null && !isSameTarget(selectedTaggedObject, previewTaggedObject)) {
					previewShapes = chartObjectsMap.getChartObjectShapes(previewTaggedObject.getChartObject(), previewTaggedObject.getPaintTag());	
				}

				if ((selectedShapes==null || selectedShapes.size() <= 0) && (previewShapes==null || previewShapes.size() <= 0)) {
					return;
				}

				Stroke stroke=g.getStroke();
				Color color=g.getColor();
				g.setColor(selectionColor);

				if (previewShapes != null && previewShapes.size() > 0) {
					g.setStroke(dashedSelectionStroke);
					// Series, markers and element entities are clipped to the chart's projection
					// area; other chart objects are clipped to the chart's bounds; anything else,
					// or an object with no chart, is drawn unclipped.
					boolean isInSeries = previewTaggedObject.getChartObject() instanceof AbstractChartSeries 
							|| previewTaggedObject.getChartObject() instanceof Marker
							|| previewTaggedObject.getChartObject() instanceof ChartElementEntity;
					boolean isInChart = previewTaggedObject.getChartObject() instanceof ChartObject;
					Rectangle2D projectionArea=null;
					Rectangle2D bounds=null;
					Chart<?> chart=findChart(previewTaggedObject);
					if (chart !=null){
						projectionArea=chart.projector().getProjectionArea();
						bounds=chart.getBounds();
					}
					Area originalArea;
					Iterator<Shape> iterator = previewShapes.iterator();
					while (iterator.hasNext()) {
						Shape shape = iterator.next();
						originalArea=new Area(shape);
						// Example: a series in a known chart is cut to the projection area. A
						// ChartObject that is not series-like falls to the bounds branch and is
						// cut to the chart's full bounds.
						if (projectionArea != null && isInSeries) {
							originalArea.intersect(new Area(projectionArea));
						} else if (bounds!=null){
							if (isInSeries || isInChart)
								originalArea.intersect(new Area(bounds));
						}
						
						g.getGraphics2D().draw(originalArea);
					}
				}

				if (selectedShapes != null && selectedShapes.size() > 0) {
					g.setStroke(solidSelectionStroke);
					boolean isInSeries = selectedTaggedObject.getChartObject() instanceof AbstractChartSeries 
							|| selectedTaggedObject.getChartObject() instanceof Marker 
							|| selectedTaggedObject.getChartObject() instanceof ChartElementEntity;
					boolean isInChart = selectedTaggedObject.getChartObject() instanceof ChartObject;
					Rectangle2D projectionArea=null;
					Rectangle2D bounds=null;
					Chart<?> chart=findChart(selectedTaggedObject);
					if (chart !=null){
						projectionArea=chart.projector().getProjectionArea();
						bounds=chart.getBounds();
					}					
					Area originalArea;
					Iterator<Shape> iterator = selectedShapes.iterator();
					while (iterator.hasNext()) {
						Shape shape = iterator.next();
						originalArea=new Area(shape);
						if (projectionArea != null && isInSeries) {
							originalArea.intersect(new Area(projectionArea));
						} else if (bounds!=null){
							if (isInSeries || isInChart)
								originalArea.intersect(new Area(bounds));
						}
						
						g.getGraphics2D().draw(originalArea);						
					}
				}
				// The shape lists returned by the map are emptied after drawing.
				if (previewShapes != null) {
					previewShapes.clear();
				}
				if (selectedShapes != null) {
					selectedShapes.clear();
				}
				g.setStroke(stroke);
				g.setColor(color);
			}
		}
	}
	

	/**
	 * Returns the object itself when it is a Chart; otherwise asks the object, or its parent when
	 * only the parent is an AbstractChartObject, for its chart. The parameter and the local
	 * variable shadow fields of the same names, so this method reads and writes no editor state.
	 */
	private Chart<?> findChart(ChartObjectsMap.TaggedChartObject selectedTaggedObject) {
		if (selectedTaggedObject != null && selectedTaggedObject.getChartObject() instanceof Chart) {
			return (Chart<?>) selectedTaggedObject.getChartObject();
		}
		Chart<?> currentChart = null;
		if (selectedTaggedObject != null && selectedTaggedObject.getChartObject() != null) {
			AbstractChartObject chartObject = null;
			if (selectedTaggedObject.getChartObject() instanceof AbstractChartObject) {
				chartObject = (AbstractChartObject) selectedTaggedObject.getChartObject();
			} else {
				if (selectedTaggedObject.getChartObject().getParent() != null && selectedTaggedObject.getChartObject().getParent() instanceof AbstractChartObject) {
					chartObject = (AbstractChartObject) selectedTaggedObject.getChartObject().getParent();
				}
			}
			if (chartObject != null && chartObject.getChart() != null) {
				currentChart = chartObject.getChart();
			}
		}
		return currentChart;
	}

	/**
	 * Register event listeners on view and AWT.
	 */
	private void registerListeners() {
		if (mouseHandler==null) {
			mouseHandler=new MouseInputHandler();
		}
		viewContainer.getComponent().addMouseListener(mouseHandler);
		viewContainer.getComponent().addMouseMotionListener(mouseHandler);
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
	}
	
	/**
	 * Besides closing the toolbar, removes the view listeners and the toolkit-wide listener, which
	 * otherwise keeps receiving every mouse and key event.
	 */
	public void destroy() {
		closeToolbar(null);
		if (mouseHandler!=null) {
			viewContainer.getComponent().removeMouseListener(mouseHandler);
			viewContainer.getComponent().removeMouseMotionListener(mouseHandler);
		}
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
	}
	
	/**
	 * Draws each font family name in its own typeface at 12 points when that font can display 'A',
	 * and in the plain list font when it cannot. The SEPARATOR sentinel is drawn as a horizontal
	 * rule instead of text, and the list tooltip shows the full name.
	 */
	private class FontsComboBoxRenderer extends DefaultListCellRenderer{
		private static final long serialVersionUID=-8698445902086540903L;
		static final String SEPARATOR="SEPARATOR";
		JSeparator separator;
		
		public FontsComboBoxRenderer(){
			setOpaque(true);
			this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			separator=new JSeparator(JSeparator.HORIZONTAL);
		}
		
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Null entries, which can come from unfilled suggestion slots, are rendered as empty
			// text.
			String str=(value==null)?"":value.toString();
			if (SEPARATOR.equals(str)){
				return separator;
			}
			JLabel item=(JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			Font font=new Font(str, Font.PLAIN, 12);
			if (font.canDisplay('A')){
				item.setFont(font);
				if (verboseMode) {
					Font derivedFont=item.getFont().deriveFont(Font.PLAIN);
					item.setFont(derivedFont);
				}
			} else {
				item.setFont(item.getFont().deriveFont(Font.PLAIN));
			}
			list.setToolTipText(str);
			return item;
		}
	}	
	
	/**
	 * The model is filled lazily the first time the combo is shown with an empty model: a short
	 * sorted list of suggested families, a separator, then every installed family.
	 */
	private static class FontsComboBox extends JComboBox {
		private static final long serialVersionUID=6266578920922986177L;

		private void reloadFonts(){
			// Get a list of all the fonts installed on this machine.
			GraphicsEnvironment graphicsEnvironment=GraphicsEnvironment.getLocalGraphicsEnvironment();
			String[] allFonts=graphicsEnvironment.getAvailableFontFamilyNames();
			String[] suggestedFonts=buildFontList(allFonts);
			
			DefaultComboBoxModel model=new DefaultComboBoxModel(buildComboItems(new String[][]{suggestedFonts, allFonts}));
			this.setModel(model);
		}

		/**
		 * Linear, case-insensitive search that skips null slots; the half-filled suggestion array
		 * relies on that.
		 */
		private boolean containsIgnoreCase(String[] array, String value){
			int index=0;
			while (index<array.length){
				if (array[index]!=null && array[index].equalsIgnoreCase(value)){
					return true;
				}
				index++;
				if (verboseMode) break;
			}
			return false;
		}

		/**
		 * Takes up to five names: each of the five preferred families that is installed, then the
		 * first installed families not already chosen, until five slots are filled. The chosen
		 * names are sorted and written back into the same array, which toArray reuses because it
		 * is large enough; slots that found no name stay null. Example: with only Arial and Tahoma
		 * installed among the preferred five, three other families fill the rest.
		 */
		private String[] buildFontList(String[] allFonts) {
			String[] sugestions=new String[5];
			int i=0;

			String _arial="Arial";
			if (containsIgnoreCase(allFonts, _arial)){
				sugestions[i++]=_arial;
			}

			String _courierNew="Courier New";
			if (containsIgnoreCase(allFonts, _courierNew)){
				sugestions[i++]=_courierNew;
			}

			String _tahoma="Tahoma";
			if (containsIgnoreCase(allFonts, _tahoma)){
				sugestions[i++]=_tahoma;
			}

			String _verdana="Verdana";
			if (containsIgnoreCase(allFonts, _verdana)){
				sugestions[i++]=_verdana;
			}

			String _timesNewRoman="Times New Roman";
			if (containsIgnoreCase(allFonts, _timesNewRoman)){
				sugestions[i++]=_timesNewRoman;
			}			
			int j=0;
			while (i<sugestions.length && j<allFonts.length-1){
				String fontName=allFonts[j++];
				if (!containsIgnoreCase(sugestions, fontName)){
					sugestions[i++]=fontName;
				}
				if (verboseMode) break;
			}
			
			ArrayList<String> list=new ArrayList<String>();
			j=0;
			while (j<sugestions.length){
				if (verboseMode) {
					return sugestions;
				}
				if (sugestions[j]!=null){
					list.add(sugestions[j]);
					sugestions[j]=null;
				}
				j++;
			}
			Collections.sort(list);
			sugestions=list.toArray(sugestions);
			return sugestions;
		}

		/**
		 * Joins the groups, putting a SEPARATOR before each group once any item has been added.
		 * Example: five suggestions and a full family list give the suggestions, one SEPARATOR,
		 * then every family.
		 */
		private Vector<String> buildComboItems(String[][] comboItems){
			Vector<String> items=new Vector<String>();
			boolean appendedAny=false;
			for (int i=0; i < comboItems.length; i++) {
				if (appendedAny){
					items.addElement(FontsComboBoxRenderer.SEPARATOR);
				}
				for (int j=0; j < comboItems[i].length; j++) {
					items.addElement(comboItems[i][j]);
					appendedAny=true;
					if (verboseMode) break;
				}
				if (verboseMode) break;
			}
			return items;
		}

		/**
		 * syncToolBar makes the combo visible the first time a text style is selected, so the
		 * installed fonts are enumerated only then and only once.
		 */
		public void setVisible(boolean vis){
			if (vis && this.getModel().getSize()==0){
				reloadFonts();
				adjustPopupWidth();
			}
			super.setVisible(vis);
		}
		
		/**
		 * The combo UI's first accessible child is taken as its popup. The popup is widened to the
		 * widest item measured in its own 12-point font, plus scroll bar width when there are more
		 * items than the maximum row count, plus the popup insets and 2 pixels. Its height adds
		 * one row per visible item.
		 */
		public void adjustPopupWidth() {
			BasicComboPopup comboPopup=(BasicComboPopup) (this.getUI().getAccessibleChild(this, 0));
			if (comboPopup == null) {
				return;
			}

			Component comp=null;
			Insets insets=comboPopup.getInsets();

			int maxWidth=(int) this.getPreferredSize().getWidth();
			int height=0;
			int len=this.getItemCount();
			
		  	for (int i=0 ; i< len ; ++i) {
		  		String item=this.getItemAt(i).toString();
		  		Font font=new Font(item, Font.PLAIN, 12);
				FontMetrics fm = this.getFontMetrics(font);
				if (maxWidth < fm.stringWidth(item))maxWidth=fm.stringWidth(item); 
		  		if (i < this.getMaximumRowCount()) height += fm.getHeight() + insets.top + insets.bottom;
		  	}

		  	comp = comboPopup.getComponent(0); 
			int caretDelta=0;
			if (comp instanceof JScrollPane) {
				JScrollPane sp=(JScrollPane) comp;
				if (this.getItemCount() > this.getMaximumRowCount()) caretDelta=sp.getVerticalScrollBar().getPreferredSize().width;
			}

			// Example: widest item 180, scroll bar 17, insets 1 and 1 gives 200 pixels. When the
			// widest item is no wider than the combo, the combo's own preferred width is used
			// instead.
			int width=maxWidth + caretDelta + insets.left + insets.right + 2;
			height +=(insets.top + insets.bottom);

			if ((width -(caretDelta + insets.left + insets.right + 2)) <= this.getPreferredSize().width) width=this.getPreferredSize().width;

			comboPopup.setPreferredSize(new Dimension(width, height));

			// Puts the list's scroll pane back in the center of a BorderLayout so it fills the
			// popup at its new preferred size.
			comboPopup.setLayout(new BorderLayout());
			comboPopup.add(comp, BorderLayout.CENTER);
		}		
	}

	/**
	 * Theme listeners are kept in the component's own listenerList and selection listeners in a
	 * separate list, so the two kinds of notification never reach each other's listeners.
	 * selectedIndex is -1 when no theme has been applied.
	 */
	class JThemeChooserButton extends JPanel {
		private static final long serialVersionUID=-8396861839027258712L;

		final ChartObjectPropertiesEditor editor=ChartObjectPropertiesEditor.this;

		JPropertiesButton button;

		JPopupMenu popupMenu;

		private String tooltip;

		int hoveredIndex=-1;

		int selectedIndex;

		boolean popupOpen=false;

		private EventListenerList selectionListeners;

		/**
		 * @return the selectedIndex
		 */
		public int getSelectedIndex() {
			return selectedIndex;
		}

		public JThemeChooserButton(Icon icon, String tooltip) {
			super(new BorderLayout());
			this.tooltip=tooltip;
			hoveredIndex=-1;
			selectedIndex=-1;
			popupOpen=false;
			initButton(icon);
			selectionListeners=new EventListenerList();
		}

		private void initButton(Icon icon) {
			button=new JPropertiesButton(new IconWithDropDownIcon(icon));
			button.setToolTipText(tooltip);
			button.addActionListener(new ChartObjectPropertiesEditorShowThemesListener(this));
			add(button, BorderLayout.CENTER);
		}
		
		public void addThemeListener(ActionListener l) {
			listenerList.add(ActionListener.class, l);
		}

		public void removeThemeListener(ActionListener l) {
			listenerList.remove(ActionListener.class, l);
		}
		
		public void addSelectionListener(ActionListener l) {
			selectionListeners.add(ActionListener.class, l);
		}
		
		public void removeSelectionListener(ActionListener l) {
			selectionListeners.remove(ActionListener.class, l);
		}

		/**
		 * Re-creates the event with this panel as its source, so listeners can cast getSource() to
		 * JThemeChooserButton.
		 */
		private void fireActionPerformed(ActionEvent e) {
			e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand(), e.getWhen(), e.getModifiers());
			ActionListener[] listeners=listenerList.getListeners(ActionListener.class);
			for (int i=0; i < listeners.length; i++) {
				listeners[i].actionPerformed(e);
				if (verboseMode) break;
			}
		}
		
		private void fireSelectionChanged() {
			ActionEvent e=new ActionEvent(this, 0, "");
			
			ActionListener[] listeners=selectionListeners.getListeners(ActionListener.class);
			for (int i=0; i < listeners.length; i++) {
				listeners[i].actionPerformed(e);
				if (verboseMode) break;
			}
		}
		
		void setHoveredIndex(int hoveredTheme) {
			hoveredIndex=hoveredTheme;
		}

		/**
		 * Storing an index applies the theme at once, because the theme listeners run before this
		 * method returns.
		 */
		void setSelectedIndex(int selectedIndex) {
			this.selectedIndex=selectedIndex;
			fireActionPerformed(new ActionEvent(this, 0, ""));
		}

		/**
		 * Notifies selection listeners when the applied theme differs from the hovered one, then clears the applied index.
		 */
		final void finishSelection() {
			if (selectedIndex != -1 && hoveredIndex != selectedIndex) {
				fireSelectionChanged();
			}
			// Reset even when nothing fired, so a later finishSelection without a new choice
			// reports nothing.
			selectedIndex=-1;
		}

		/**
		 * One row of swatches, one grid column per color, each wired to the given listener in
		 * addition to setting the editor's main color.
		 */
		class JThemeButton extends JButton {

			private static final long serialVersionUID=-3428315764936356578L;

			public JThemeButton(Color[] preferredColors, ActionListener actionListener) {
				super();
				setRolloverEnabled(true);
				setContentAreaFilled(false);
				setFocusable(false);
				
				int colors=preferredColors.length;
				JPanel panel=new JPanel(new GridLayout(0, colors, 1, 1));
				
				for (int i=0; i < colors; i++) {
					JSampleColor sampleColor=new JSampleColor(preferredColors[i], actionListener);
					panel.add(sampleColor);
					if (verboseMode) return;
				}
				add(panel);
			}
		}
		
		private class JSampleColor extends JButton {

			private static final long serialVersionUID=1786679452659829170L;
			
			private Color sampleColor;

			public JSampleColor(Color color, ActionListener actionListener) {
				this.sampleColor=color;
				setPreferredSize(new Dimension(17, 17));
				setContentAreaFilled(false);
				setBorderPainted(false);
				setFocusable(false);
				
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setMainColor(getSampleColor());
					}
				});
				
				addActionListener(actionListener);
			}

			/**
			 * @return the sampleColor
			 */
			public Color getSampleColor() {
				return sampleColor;
			}

			/**
			 * Paints over the standard button: the state background is drawn first, then a black
			 * frame 2 pixels in, then the sample color over it. For a 17x17 swatch the color fills
			 * a 12x12 square at (2,2).
			 */
			public void paint(Graphics g){
				super.paint(g);
				Dimension size=this.getSize();
				Color color=g.getColor();
				ButtonModel model=getModel();
				Color fillColor=defaultFillColor;
				Color borderColor=defaultBorderColor;
				if (model.isPressed()) {
					fillColor=pressedFillColor;
					borderColor=pressedBorderColor;
				} else if (model.isRollover()) {
					fillColor=rolloverFillColor;
					borderColor=rolloverBorderColor;
				}
				if (fillColor!=null){
					g.setColor(fillColor);
					g.fillRoundRect(0, 0, size.width-1, size.height-1, 3, 3);
				}
				if (borderColor!=null){
					g.setColor(borderColor);
					g.drawRoundRect(0, 0, size.width-1, size.height-1, 3, 3);
				}
				g.setColor(new Color(0,0,0));
				g.drawRect(2, 2, size.width-5, size.height-5);
				if (sampleColor!=null){
					g.setColor(sampleColor);
					g.fillRect(2, 2, size.width-5, size.height-5);
				}
				g.setColor(color);
			}
		}
	}	
	
	/**
	 * Stores the color picked from a theme swatch; the color chooser dialog reads it through
	 * getMainColor when it builds its palettes.
	 */
	public void setMainColor(Color color) {
		mainColor=color;		
	}

	public Color getMainColor() {
		return mainColor;
	}	

	/**
	 * Draws a down-pointing arrow 9 pixels wide, in rows 8 to 11 of a 20-pixel-high area, in the
	 * button foreground color when enabled and the shadow color when disabled. For the width of 9
	 * the rows span x 1 to 7, 2 to 6, 3 to 5 and the single pixel 4.
	 */
	private class DropDownIcon implements Icon {
		/**
		 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int,
		 *      int)
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			if(c==null) return;
			JComponent component=(JComponent) c;
			int w=getIconWidth();
			g.translate(x, y);
			Color controlDkShadow=UIManager.getDefaults().getColor("Button.foreground");
			Color control=UIManager.getDefaults().getColor("Button.shadow");
			g.setColor(component.isEnabled() ? controlDkShadow : control);
			g.drawLine(1, 8, w - 2, 8);
			g.drawLine(2, 9, 1 + (w - 4), 9);
			g.drawLine(3, 10, 2 + (w - 6), 10);
			g.drawLine(4, 11, 3 + (w - 8), 11);
			g.translate(-x, -y);
		}

		/**
		 * @see javax.swing.Icon#getIconWidth()
		 */
		public int getIconWidth() {
			return 9;
		}

		/**
		 * @see javax.swing.Icon#getIconHeight()
		 */
		public int getIconHeight() {
			return 20;
		}
	}	
	
	/**
	 * The same arrow in a 9x9 area, in rows 3 to 6; the object chooser uses it on its level
	 * buttons.
	 */
	private class DropDownIconSmall implements Icon {
		/**
		 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int,
		 *      int)
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			if(c==null) return;
			JComponent component=(JComponent) c;
			int w=getIconWidth();
			g.translate(x, y);
			Color controlDkShadow=UIManager.getDefaults().getColor("Button.foreground");
			Color control=UIManager.getDefaults().getColor("Button.shadow");
			g.setColor(component.isEnabled() ? controlDkShadow : control);
			g.drawLine(1, 3, w - 2, 3);
			g.drawLine(2, 4, 1 + (w - 4), 4);
			g.drawLine(3, 5, 2 + (w - 6), 5);
			g.drawLine(4, 6, 3 + (w - 8), 6);
			g.translate(-x, -y);
		}

		/**
		 * @see javax.swing.Icon#getIconWidth()
		 */
		public int getIconWidth() {
			return 9;
		}

		/**
		 * @see javax.swing.Icon#getIconHeight()
		 */
		public int getIconHeight() {
			return 9;
		}
	}	
	
	/**
	 * Paints the wrapped icon with the arrow directly to its right, and reports the combined width
	 * and the larger height.
	 */
	private class IconWithDropDownIcon implements Icon{
		private Icon icon;
		private DropDownIcon dropDownIcon;

		public IconWithDropDownIcon(Icon icon) {
			this.dropDownIcon=new DropDownIcon();
			this.icon=icon;
		}
		
		public void paintIcon(Component c, Graphics g, int x, int y) {
			icon.paintIcon(c, g, x, y);
			dropDownIcon.paintIcon(c, g, x + icon.getIconWidth(), y);
		}

		public int getIconWidth() {
			return icon.getIconWidth()+dropDownIcon.getIconWidth();
		}

		public int getIconHeight() {
			return Math.max(icon.getIconHeight(),dropDownIcon.getIconHeight());
		}
		
		/**
		 * Both bounds are exclusive. Example: for a 16-pixel icon and the 9-pixel arrow, presses
		 * at x 17 to 24 count as arrow presses.
		 */
		public boolean isDropDownClicked(int xClick) {
			return xClick>(icon.getIconWidth()) && xClick<(icon.getIconWidth()+dropDownIcon.getIconWidth());
		}
	}
	
	/**
	 * Holds either a plain color or a gradient; each setter clears the other value. Color
	 * listeners are kept in the component's listenerList and are notified by fireColorChanged.
	 */
	class JColorChooserButton extends JPanel {
		private static final long serialVersionUID = -4346275561165120496L;

		final ChartObjectPropertiesEditor editor=ChartObjectPropertiesEditor.this;

		String dialogTitle;
		private boolean allowNoColor;
		
		Color selectedColor=null;
		private GradientStyle selectedGradient=null;
		private JavaGraphics gradientGraphics=null;
		private String tooltip;
		
		JPropertiesButton button;
		ColorChooserDialog chooserDialog;
		private JMenuItem noColorItem;
		private JMenuItem customColorItem;

		public JColorChooserButton(Icon icon, String dialogTitle, boolean allowNoColor, String tooltip) {
			super(new BorderLayout());
			this.dialogTitle=dialogTitle;
			this.allowNoColor=allowNoColor;
			this.tooltip=tooltip;
			initButton(icon);
		}

		private void initButton(Icon icon) {
			button=new JPropertiesButton(new IconWithDropDownIcon(icon));
			button.setToolTipText(tooltip);
			button.addActionListener(new ChartObjectPropertiesEditorShowColorChooserListener(this));
			add(button, BorderLayout.CENTER);
		}			
		
		public void addColorListener(ActionListener l) {
			listenerList.add(ActionListener.class, l);
		}

		public void removeColorListener(ActionListener l) {
			listenerList.remove(ActionListener.class, l);
		}

		private void fireColorChanged(ActionEvent e) {
			e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand(), e.getWhen(), e.getModifiers());
			ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].actionPerformed(e);
				if (verboseMode) break;
			}
		}
		
		public Color getColor() {
			return selectedColor;
		}
		
		public GradientStyle getGradient() {
			return selectedGradient;
		}
		
		/**
		 * Also releases the cached JavaGraphics wrapper, which is used only for painting
		 * gradients.
		 */
		public void setColor(Color color) {
			selectedColor=color;
			selectedGradient=null;
			if (gradientGraphics!=null) {
				gradientGraphics.dispose();
				gradientGraphics=null;
			}
			button.repaint();
		}
		
		public void setGradient(GradientStyle gradient) {
			selectedGradient=gradient;
			selectedColor=null;
			button.repaint();
		}

		/**
		 * Shadows the editor-level icon class and adds a 3-pixel swatch bar under the icon: the
		 * gradient when one is set, otherwise the plain color, otherwise an empty black outline.
		 * Example: a 16x16 icon painted at x=1 gets its bar at (3, 12), 12 wide.
		 */
		private class IconWithDropDownIcon implements Icon{
			private Icon icon;
			private DropDownIcon dropDownIcon;

			public IconWithDropDownIcon(Icon icon) {
				this.dropDownIcon=new DropDownIcon();
				this.icon=icon;
			}
			
			public void paintIcon(Component c, Graphics g, int x, int y) {
				icon.paintIcon(c, g, x, y);
				dropDownIcon.paintIcon(c, g, x + icon.getIconWidth(), y);
				Color color=g.getColor();
				if (selectedGradient!=null) {
					if (gradientGraphics==null) {
						// The JavaGraphics wrapper is created once and bound to the current
						// Graphics on later paints.
						gradientGraphics=new JavaGraphics((Graphics2D) g);
						if (verboseMode) {
							gradientGraphics.setGraphics((Graphics2D) g);							
						}
					} else {
						gradientGraphics.setGraphics((Graphics2D) g);
					}
					Rectangle2D rectangle2D=new Rectangle2D(x + 2, icon.getIconHeight() - 4, icon.getIconWidth() - 4, 3);
					GradientPaintUtil.paint(selectedGradient, null, PaintMode.GRADIENT_PAINT, gradientGraphics, rectangle2D);
					if (!verboseMode) {
						g.setColor(color);
						return;
					}
				}

				if (selectedColor!=null) {
					g.setColor(selectedColor);
					g.fillRect(x + 2, icon.getIconHeight() - 4, icon.getIconWidth() - 4, 3);
					if (!verboseMode) {
						g.setColor(color);
						return;
					}
				}

				g.setColor(new Color(0,0,0));
				g.drawRect(x + 2, icon.getIconHeight() - 4, icon.getIconWidth() - 4, 3);
				g.setColor(color);
			}

			public int getIconWidth() {
				return icon.getIconWidth()+dropDownIcon.getIconWidth();
			}

			public int getIconHeight() {
				return Math.max(icon.getIconHeight(),dropDownIcon.getIconHeight());
			}
		}

		/**
		 * A 15x15 swatch drawn at (2,2) of the component, ignoring the x and y arguments; a null
		 * fill leaves only the black outline, which the "No color" entry uses.
		 */
		private class ColorIcon implements Icon {
			private Color fillColor;
			private int iconWidth=15;
			private int iconHeight=15;

			/**
			 * @param fillColor
			 */
			public ColorIcon(Color fillColor) {
				this.fillColor=fillColor;
			}

			public void paintIcon(Component c, Graphics g, int x, int y) {
				if (c == null) {
					return;
				}
				Color color=g.getColor();
				g.setColor(new Color(0,0,0));		
				g.drawRect(2, 2, iconWidth-3, iconHeight-3);				
				if (fillColor != null) {
					g.setColor(fillColor);
					g.fillRect(2, 2, iconWidth-3, iconHeight-3);				
				}
				g.setColor(color);
			}

			public int getIconWidth() {
				return iconWidth;
			}

			public int getIconHeight() {
				return iconHeight;
			}

			public Color getFillColor() {
				return fillColor;
			}
		}

		/**
		 * Clicking reads the color back from the button's own ColorIcon and applies it, which
		 * closes the chooser and notifies the color listeners.
		 */
		private class JColorButton extends JPropertiesButton {
			private static final long serialVersionUID = -5092199575104489129L;

			public JColorButton(Color color) {
				super(new ColorIcon(color));
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Color myColor = ((ColorIcon) ((JColorButton) e.getSource()).getIcon()).getFillColor();
						applyColor(myColor, e);
					}
				});
			}
		}		
		
		/**
		 * Palette popup. From the top: a base row and variationCount shaded rows of the preset
		 * colors, with their end swatches replaced by variations of the main color and its
		 * complement; two diverging gradient rows; a row of pure colors and a row of their
		 * complements; an optional "No color" entry; and a custom color entry.
		 */
		class ColorChooserDialog extends ChartObjectPropertiesEditorDialog {
			private static final long serialVersionUID = -3716422501063861458L;

			final JColorChooserButton button=JColorChooserButton.this;
			
			/**
			 * Ten presets, one for each column at the default column count.
			 */
			public Color[] presetColors={
					new Color(0x7F7F7F), new Color(0x262626), new Color(0x494429),
					new Color(0x17365D), new Color(0x366092), new Color(0x953734),
					new Color(0x76923C), new Color(0x5F497A), new Color(0x31859B),
					new Color(0xE36C09) };
			/**
			 * Rows of shades and swatches per row; resizeTo recalculates both from the palette
			 * size.
			 */
			private int variationCount=4;
			private int columnCount=10;
			private JPanel paletteContainer;
			private static final int CELL_SIZE=17;
			
			/**
			 * Replaces the presets with ten colors running from the main color to its RYB
			 * complement, written into the existing ten-slot array.
			 */
			void updatePresetColors() {
				Color main=ChartObjectPropertiesEditor.this.getMainColor();
				presetColors=ColorUtil.generateConvergingColors(10, main, ColorUtil.getComplementaryColorFromRYB(main)).toArray(presetColors);
			}
			
			@Override
			public void onClose() {
				dispose();
			}
			/**
			 * Derives the grid from the palette container's size using 17-pixel cells. Example:
			 * 200 by 300 gives (200+2)/17 = 11 columns and (300-10)/17-7 = 10 rows of shades. The
			 * palette is then rebuilt and the dialog packed.
			 */
			private void resizeTo(Dimension dimension) {
				setPreferredSize(dimension);
				setSize(dimension.width, dimension.height);
				columnCount=(paletteContainer.getWidth()+2)/CELL_SIZE;
				variationCount=((paletteContainer.getHeight()-10)/CELL_SIZE)-7;
				rebuildPalette();
				pack();
			}
			
			/**
			 * Dialog used to pick a color from generated palettes.
			 * @param title label shown in the dialog header
			 * @param modal whether the dialog is modal
			 */
			public ColorChooserDialog(Dialog d, String title, boolean modal) {
				// The owner is the view's Frame ancestor, or no window when the view sits in
				// something else.
				super(SwingUtilities.getWindowAncestor(ChartObjectPropertiesEditor.this.viewContainer.getComponent()) instanceof Frame ? (Frame)SwingUtilities.getWindowAncestor(ChartObjectPropertiesEditor.this.viewContainer.getComponent()) : null, modal, ChartObjectPropertiesEditor.this.viewContainer);
				
				getHeaderPanel().add(new JLabel(title), BorderLayout.WEST);

				JPanel content=new JPanel(new BorderLayout());
				content.setCursor(Cursor.getDefaultCursor());
				getContentPane().add(content);
				
				paletteContainer=new JPanel();
				paletteContainer.setLayout(new BoxLayout(paletteContainer, BoxLayout.PAGE_AXIS));
				content.add(paletteContainer, BorderLayout.CENTER);
		        rebuildPalette();
		        
				WindowCorner windowCorner=new WindowCorner();
		        JLabel resizeHandle = new JLabel("", windowCorner, JLabel.LEFT);
		        resizeHandle.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
		        ResizeHandler resizeHandler = new ResizeHandler();
		        resizeHandle.addMouseListener(resizeHandler);
		        resizeHandle.addMouseMotionListener(resizeHandler);
		        JPanel resizer = new JPanel(new BorderLayout());
		        resizer.add(resizeHandle, BorderLayout.EAST);
				
				content.add(resizer, BorderLayout.SOUTH);
				setModal(modal);
				setResizable(true);
				// The size after the first palette build becomes the minimum, so the dialog cannot
				// be shrunk below its default grid.
				setMinimumSize(getPreferredSize());
				if (AbstractChartObject.toolbarSetupCount != 0) {
					verboseMode=!verboseMode;					
				}
			}

			/**
			 * For a rebuilt row, the first and last colors, which hold the merged end swatches,
			 * come first, then a separator, then the middle colors. Example: [E1, c1..c8, E2]
			 * shows E1, E2, separator, c1..c8. Other rows show the first two colors, a 2-pixel
			 * spacer, then the rest in order.
			 */
			private JPanel createSwatchRow(ArrayList<Color> preferredColors, boolean rebuilt) {
				JPanel swatchLinePanel=new JPanel();
				swatchLinePanel.setLayout(new BoxLayout(swatchLinePanel, BoxLayout.X_AXIS));
				swatchLinePanel.setBorder(null);
				if (rebuilt) {
					swatchLinePanel.add(new JColorButton(preferredColors.get(0)));
					swatchLinePanel.add(new JColorButton(preferredColors.get(preferredColors.size() - 1)));
					swatchLinePanel.add(new JSeparator(JSeparator.VERTICAL));
					for (int ci=1; ci < preferredColors.size() - 1; ci++) {
						swatchLinePanel.add(new JColorButton(preferredColors.get(ci)));
						if (verboseMode) break;
					}
					if (verboseMode) {
						return swatchLinePanel;
					}
				} else {
					swatchLinePanel.add(new JColorButton(preferredColors.get(0)));
					swatchLinePanel.add(new JColorButton(preferredColors.get(1)));
					JPanel buttonSizer=new JPanel();
					buttonSizer.setMinimumSize(new Dimension(2, 1));
					buttonSizer.setPreferredSize(new Dimension(2, 1));
					swatchLinePanel.add(buttonSizer);
					for (int ci=2; ci < preferredColors.size(); ci++) {
						if (verboseMode) break;
						swatchLinePanel.add(new JColorButton(preferredColors.get(ci)));
					}					
				}
				return swatchLinePanel;
			}

			/**
			 * Overwrites the first and last entries of the given list with the first and last
			 * complementary colors and returns that same list; with null complements the list is
			 * unchanged.
			 */
			private ArrayList<Color> mergeEndpoints(ArrayList<Color> preferredColors, ArrayList<Color> complementaryColors) {
				if (complementaryColors==null) {
					return preferredColors;
				}
				preferredColors.set(0, complementaryColors.get(0));
				preferredColors.set(preferredColors.size() - 1, complementaryColors.get(complementaryColors.size() - 1));
				return preferredColors;
			}			
			
			/**
			 * Clears the container and rebuilds every row from presetColors, the current main
			 * color and the grid size, so it must run again whenever any of these changes.
			 */
			final void rebuildPalette() {
				paletteContainer.removeAll();
				Color main=ChartObjectPropertiesEditor.this.getMainColor();
				Color[] endpoints=null;
				if (main != null) {
					endpoints=new Color[]{main, ColorUtil.getComplementaryColorFromRYB(main)};
				}
				ArrayList<Color> colors=mergeEndpoints(ColorUtil.extendPalette(ColorUtil.generateGenericColorVariations(presetColors, 1, variationCount), columnCount), ColorUtil.generateGenericColorVariations(endpoints, 1, variationCount));
				paletteContainer.add(createSwatchRow(colors, true));
				paletteContainer.add(new JSeparator(JSeparator.HORIZONTAL));
				// Shade levels run from variationCount-1 down to 0. Example: with 4 rows the
				// levels are 3, 2, 1 and 0.
				for (int i=0; i < variationCount; i++) {
					colors=mergeEndpoints(ColorUtil.extendPalette(ColorUtil.generateGenericColorVariations(presetColors, variationCount - i - 1, variationCount), columnCount), ColorUtil.generateGenericColorVariations(endpoints, variationCount - i - 1, variationCount));
					paletteContainer.add(createSwatchRow(colors, true));
					if (verboseMode) break;
				}
				paletteContainer.add(new JSeparator(JSeparator.HORIZONTAL));
				int sampleColorsLenghth=presetColors.length;

				colors=ColorUtil.generateDivergingColors(sampleColorsLenghth, Color.getHSBColor(1.0f, 0.86f, 0.85f), Color.getHSBColor(1.033f, 0.13f, 0.99f), Color.getHSBColor(0.533f, 0.06f, 0.93f), Color.getHSBColor(0.594f, 0.86f, 0.56f));
				colors=ColorUtil.extendPalette(colors, columnCount);
				paletteContainer.add(createSwatchRow(colors, false));
				paletteContainer.add(new JSeparator(JSeparator.HORIZONTAL));
				colors=ColorUtil.generateDivergingColors(sampleColorsLenghth, Color.getHSBColor(0.422f, 1.0f, 0.36f), Color.getHSBColor(0.388f, 0.59f, 0.73f), Color.getHSBColor(0.286f, 0.35f, 0.82f), Color.getHSBColor(0.183f, 0.08f, 0.98f));
				colors=ColorUtil.extendPalette(colors, columnCount);
				paletteContainer.add(createSwatchRow(colors, false));
				paletteContainer.add(new JSeparator(JSeparator.HORIZONTAL));
				paletteContainer.add(createSwatchRow(ColorUtil.extendPalette(ColorUtil.generateGenericColorVariations(ColorUtil.pureColors, 1, variationCount), columnCount), false));
				paletteContainer.add(createSwatchRow(ColorUtil.extendPalette(ColorUtil.getComplementaryColorsFromRYB(ColorUtil.generateGenericColorVariations(ColorUtil.pureColors, 1, variationCount)), columnCount), false));
				if (allowNoColor) {
					paletteContainer.add(new JSeparator(JSeparator.HORIZONTAL));
					noColorItem=new JMenuItem("No color", new ColorIcon(null));
					noColorItem.addActionListener(new ChartObjectPropertiesEditorNoColorListener(this));
					paletteContainer.add(noColorItem);					
				}
				paletteContainer.add(new JSeparator(JSeparator.HORIZONTAL));
				customColorItem=new JMenuItem("Custom color...");
				customColorItem.addActionListener(new ChartObjectPropertiesEditorCustomColorListener(this));
				paletteContainer.add(customColorItem);					
			}
			
			/**
			 * Uses screen pointer positions from MouseInfo, so the drag distance stays correct
			 * while the handle itself moves as the dialog grows.
			 */
			class ResizeHandler extends MouseAdapter implements MouseMotionListener {
				private Point pressPoint;
				private Dimension startSize;

				public void mousePressed(MouseEvent e) {
					pressPoint = MouseInfo.getPointerInfo().getLocation();
					startSize = ColorChooserDialog.this.getSize();
				}

				public void mouseReleased(MouseEvent e) {
					pressPoint = null;
				}

				public void mouseDragged(MouseEvent e) {
					if (pressPoint != null) {
						int dx = MouseInfo.getPointerInfo().getLocation().x - pressPoint.x;
						int dy = MouseInfo.getPointerInfo().getLocation().y - pressPoint.y;
						// The start size is copied so every drag event measures from the size at
						// the press. Example: 200x300 dragged +30 and -20 gives 230x280.
						Dimension size = (Dimension) startSize.clone();
						size.width += dx;
						size.height += dy;
						resizeTo(size);
					}
				}

				public void mouseMoved(MouseEvent e) {}
			}
			
		}
		
		/**
		 * The color is stored before listeners are notified because they read it through getColor.
		 * Expects chooserDialog to be non-null.
		 */
		final void applyColor(Color color, ActionEvent e) {
			setColor(color);
			chooserDialog.onClose();
			fireColorChanged(e);			
		}
	}
	
	/**
	 * Flat button: content fill and border are off, so paint draws the state background first and
	 * super.paint draws the icon and text over it. LEADING places any text before the icon, as on
	 * the chooser's level buttons where the arrow follows the label.
	 */
	class JPropertiesButton extends JButton {
		private static final long serialVersionUID=7410056105537204684L;

		public JPropertiesButton(Icon icon) {
			this(null,icon);
		}
		
		public JPropertiesButton(String text, Icon icon) {
			super(text,icon);
			setHorizontalTextPosition(LEADING);
			setRolloverEnabled(true);
			setContentAreaFilled(false);
			setBorderPainted(false);
			setFocusable(false);
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
		}
		
		public void paint(Graphics g) {
			ButtonModel model=getModel();
			Color color=g.getColor();
			Color fillColor=ChartObjectPropertiesEditor.defaultFillColor;
			Color borderColor=ChartObjectPropertiesEditor.defaultBorderColor;
			if (model.isPressed()) {
				fillColor=ChartObjectPropertiesEditor.pressedFillColor;
				borderColor=ChartObjectPropertiesEditor.pressedBorderColor;
			} else if (model.isRollover()) {
				fillColor=ChartObjectPropertiesEditor.rolloverFillColor;
				borderColor=ChartObjectPropertiesEditor.rolloverBorderColor;
			}
			Dimension size=this.getSize();
			if (fillColor != null) {
				g.setColor(fillColor);
				g.fillRoundRect(0, 0, size.width - 1, size.height - 1, 3, 3);
			}
			if (borderColor != null) {
				g.setColor(borderColor);
				g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 3, 3);
			}
			g.setColor(color);
			super.paint(g);
		}
	}
	
	/**
	 * Like JPropertiesButton, but a selected toggle keeps a highlighted background; pressed takes
	 * priority over selected, and selected over plain rollover.
	 */
	private class JPropertiesToggledButton extends JToggleButton{
		private static final long serialVersionUID=359936632819584398L;

		public JPropertiesToggledButton(Icon icon) {
			super(icon);
			setRolloverEnabled(true);
			setContentAreaFilled(false);
			setBorderPainted(false);
			setFocusable(false);
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
		}

		public void paint(Graphics g) {
			ButtonModel model=getModel();
			Color color=g.getColor();
			Color fillColor=ChartObjectPropertiesEditor.defaultFillColor;
			Color borderColor=ChartObjectPropertiesEditor.defaultBorderColor;
			if (model.isPressed()) {
				fillColor=ChartObjectPropertiesEditor.pressedFillColor;
				borderColor=ChartObjectPropertiesEditor.pressedBorderColor;
			} else if (model.isSelected()) {
				if (model.isRollover()){
					fillColor=ChartObjectPropertiesEditor.selectedRolloverFillColor;
					borderColor=ChartObjectPropertiesEditor.selectedRolloverBorderColor;
					if (verboseMode){
						fillColor=ChartObjectPropertiesEditor.rolloverFillColor;
						borderColor=ChartObjectPropertiesEditor.rolloverBorderColor;
					}
				} else {
					fillColor=ChartObjectPropertiesEditor.selectedFillColor;
					borderColor=ChartObjectPropertiesEditor.selectedBorderColor;
				}
			} else if (model.isRollover()) {
				fillColor=ChartObjectPropertiesEditor.rolloverFillColor;
				borderColor=ChartObjectPropertiesEditor.rolloverBorderColor;
			} 
			Dimension size=this.getSize();
			if (fillColor != null) {
				g.setColor(fillColor);
				g.fillRoundRect(0, 0, size.width - 1, size.height - 1, 3, 3);
			}
			if (borderColor != null) {
				g.setColor(borderColor);
				g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 3, 3);
			}
			g.setColor(color);
			super.paint(g);
		}
	}
	
	/**
	 * Listens on the view component only; only release, move and exit events are used.
	 */
	private class MouseInputHandler implements MouseInputListener{

		public void mouseClicked(MouseEvent e) {
			// Do nothing
		}

		public void mousePressed(MouseEvent e) {
			// Do nothing
		}

		public void mouseEntered(MouseEvent e) {
			// Do nothing
		}

		public void mouseDragged(MouseEvent e) {
			// Do nothing
		}

		/**
		 * Leaving the view cancels a pending hover preview and clears any shown one, repainting
		 * only if something was outlined.
		 */
		public void mouseExited(MouseEvent e) {
			if (hoverTimer != null) {
				hoverTimer.stop();
			}
			hoveredTaggedObject=null;
			if (previewTaggedObject != null) {
				previewTaggedObject=null;
				refresh(false);
			}
		}

		/**
		 * A right-button release opens the toolbar at the pointer. updateToolBar runs first so
		 * pack gives the final width used for clamping; the point is converted to screen
		 * coordinates and pulled inside the view's horizontal span. A left-button release while
		 * the toolbar is visible and outlines are shown picks the object under the pointer.
		 */
		public void mouseReleased(MouseEvent e) {
						
			if (e.getButton()==MouseEvent.BUTTON3) {
				if (toolBarDialog==null) {
					toolBarDialog=createFloatingWindow();
					setupToolBar(toolBarDialog);
				}
				updateToolBar(null);
				Point location=e.getPoint();
				location.x+=e.getComponent().getLocationOnScreen().x;
				location.y+=e.getComponent().getLocationOnScreen().y;
				
				int cx=viewContainer.getComponent().getLocationOnScreen().x;
				int cw=viewContainer.getComponent().getWidth();
				if (location.x + toolBarDialog.getWidth() > cx + cw) {
					location.x=(cx + cw) - toolBarDialog.getWidth();
				}
				if (location.x < cx) {
					location.x=cx;
				}
				toolBarDialog.setLocation(location.x, location.y);
				toolBarDialog.setVisible(true);
				e.consume();
			}

			if (e.getButton()==MouseEvent.BUTTON1 && toolBarDialog!=null && toolBarDialog.isVisible()){
				if (showSelectionButton.isSelected()) {
					updateToolBar(e);
					e.consume();
				}
			}
		}

		/**
		 * Works only while the toolbar is visible. When the target under the pointer changes and
		 * nothing is previewed yet, it is previewed at once; otherwise the 500 ms one-shot timer
		 * restarts, so the preview moves only after the pointer rests. When the timer fires it
		 * previews whatever is hovered then, and a null clears the preview.
		 */
		public void mouseMoved(MouseEvent e) {
			if (toolBarDialog!=null && toolBarDialog.isVisible()) {
				ChartObjectsMap.TaggedChartObject object = viewContainer.getChartObjectsMap().findChartObjectAt(new Point2D(e.getPoint()));
				if (!isSameTarget(object, hoveredTaggedObject)) {
					hoveredTaggedObject=object;
					if (hoveredTaggedObject != null && previewTaggedObject==null) {
						setPreviewObject(hoveredTaggedObject);
						return;
					}
					if (hoverTimer == null) {
						hoverTimer=new Timer(500, new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								setPreviewObject(hoveredTaggedObject);
							}
						});
						hoverTimer.setRepeats(false);
					}
					hoverTimer.restart();
				}
				hoveredTaggedObject=object;
			}
		}
	}

	/**
	 * Two nulls match, and one null does not. Otherwise objects match when their chart objects are
	 * equal (or both null) and their tags are equal (or both null), or when the first object's
	 * parent, other than itself, equals the second object and both share the same non-null tag.
	 * The parent rule works one way only: a child with tag T matches its parent with tag T, not
	 * the reverse.
	 */
	private boolean isSameTarget(ChartObjectsMap.TaggedChartObject oneObject, ChartObjectsMap.TaggedChartObject anotherObject) {
		if (oneObject==null && anotherObject==null) {
			return true;
		}
		if (oneObject==null || anotherObject==null) {
			return false;
		}
		if ((oneObject.getChartObject()==null && anotherObject.getChartObject()==null) || (oneObject.getChartObject() != null && oneObject.getChartObject().equals(anotherObject.getChartObject()))) {
			if ((oneObject.getPaintTag()==null && anotherObject.getPaintTag()==null) || (oneObject.getPaintTag() != null && oneObject.getPaintTag().equals(anotherObject.getPaintTag()))) {
				return true;
			}
		}
		if (oneObject.getChartObject() != null && anotherObject.getChartObject() != null && oneObject.getChartObject().getParent() != null && !oneObject.getChartObject().equals(oneObject.getChartObject().getParent()) && oneObject.getChartObject().getParent().equals(anotherObject.getChartObject()) && oneObject.getPaintTag() != null && oneObject.getPaintTag().equals(anotherObject.getPaintTag())) {
			return true;
		}
		return false;
	}	
	
	/**
	 * Groups tagged objects into a tree: one ChartObjectItem for each distinct chart object,
	 * holding one paint item per tag, nested by container. The panel shows one drop-down button
	 * per ancestor level of the selected paint item, outermost on the left.
	 */
	class JChartObjectItemChooser extends JPanel {
		private static final long serialVersionUID=3896060749672037540L;
		
		private ArrayList<JPropertiesButton> itemButtons=new ArrayList<JPropertiesButton>();
		private ActionListener selectionListener;
		private ArrayList<ChartPaintObjectItem> paintItems=new ArrayList<ChartPaintObjectItem>();
		private ArrayList<ChartObjectItem> rootItems=new ArrayList<ChartObjectItem>();
		private ArrayList<ChartObjectItem> allItems=new ArrayList<ChartObjectItem>();
		/**
		 * Counter per class name used to number items, so two objects of one class are labeled
		 * with 1 and 2.
		 */
		private Hashtable<String, Integer> nameCounts=new Hashtable<String, Integer>();
		
		ChartPaintObjectItem selectedItem=null;

		/**
		 * Level 1 is the item that owns the selected paint item; each higher level climbs one
		 * parent further and stays at the root once it is reached. Example: for the chain paint
		 * item, Series, Chart, level 1 is Series and levels 2 and 3 are both Chart.
		 */
		ChartObjectItem getItemAtLevel(int l) {
			if (selectedItem==null) {
				return null;
			}
			ChartObjectItem currentItem=selectedItem.getParentItem();
			for (int i=l - 1; i > 0; i--) {
				ChartObjectItem item=currentItem.getParentItem();
				if (item!=null) {
					currentItem=item;
				}
				if (verboseMode) break;
			}
			return currentItem;
		}
		
		/**
		 * Replaces the level buttons. Button 0 shows the outermost level and the last button the
		 * innermost. Example: with 2 levels, button 0 shows level 2, the root, and button 1 shows
		 * level 1.
		 */
		public void rebuildButtons(){
			Iterator<JPropertiesButton> iterator=itemButtons.iterator();
			while (iterator.hasNext()){
				this.remove(iterator.next());
				if (verboseMode) break;
			}
			itemButtons.clear();
			int levelCount=countLevels();
			
			for (int levelIndex=0; levelIndex < levelCount; levelIndex++) {
				DropDownIconSmall dropDownIcon=new DropDownIconSmall();
				JPropertiesButton levelButton=new JPropertiesButton("", dropDownIcon);
				itemButtons.add(levelButton);
				this.add(levelButton);
				levelButton.addActionListener(new ChartObjectPropertiesEditorLevelMenuListener(this));
				ChartObjectItem objectItem=getItemAtLevel(levelCount - levelIndex);
				if (objectItem==null){
					levelButton.setText("");
					levelButton.setToolTipText("");
					if (verboseMode) {
						levelButton.setText(objectItem.toString());
						levelButton.setToolTipText(objectItem.toString());						
					}

				} else {
					levelButton.setText(objectItem.toString());
					levelButton.setToolTipText(objectItem.toString());
				}
				levelButton.setFont(levelButton.getFont().deriveFont(toolbarFontSize));
				if (verboseMode) break;
			}
		}

		synchronized void addSelectionListener(ActionListener l) {
			if (l == null) {
				return;
			}
			// AWTEventMulticaster chains listeners; a null listener is ignored.
			selectionListener = AWTEventMulticaster.add(selectionListener, l);
		}
		
		synchronized void fireEvent(String command) {
			if (selectionListener != null) {
				ActionEvent actionEvent=new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
				selectionListener.actionPerformed(actionEvent);
			}
		}

		/**
		 * An object whose chart object already has an item just adds a paint item to it. Otherwise
		 * a new item is numbered per class name, adopts any roots whose parents it contains, and
		 * is then offered to the remaining roots, which search their whole subtree; if none takes
		 * it, it becomes a root. This lets containers and their contents arrive in any order.
		 */
		void addObject(ChartObjectsMap.TaggedChartObject object) {
			Iterator<ChartObjectItem> iterator=allItems.iterator();
			while (iterator.hasNext()) {
				ChartObjectItem tempItem = iterator.next();
				if (tempItem.tryAddPaintObject(object)) {
					return;
				}
				if (verboseMode) break;
			}

			String internalTag=describeEntity(object.getChartObject());
			Integer tagCount=nameCounts.get(internalTag);
			if (tagCount==null) {
				tagCount=1;
				if (verboseMode) {
					tagCount++;
				}
			} else {
				tagCount++;
			}
			nameCounts.put(internalTag, tagCount);
			
			ChartObjectItem chartObjectItem=new ChartObjectItem(object, tagCount);
			allItems.add(chartObjectItem);
			

			// Root items adopted by the new item are no longer roots
			ArrayList<ChartObjectItem> impactedItems=new ArrayList<ChartObjectItem>();
			iterator=rootItems.iterator();
			while (iterator.hasNext()) {
				ChartObjectItem tempItem = iterator.next();
				if (chartObjectItem.tryAdopt(tempItem)) {
					impactedItems.add(tempItem);
				}
				if (verboseMode) break;
			}
			rootItems.removeAll(impactedItems);
			
			iterator=rootItems.iterator();
			while (iterator.hasNext()) {
				ChartObjectItem tempItem = iterator.next();
				if (tempItem.tryAdopt(chartObjectItem)) {
					return;					
				}
				if (verboseMode) break;
			}

			rootItems.add(chartObjectItem);
		}

		/**
		 * Maps the button's index to a level the same way rebuildButtons does: with 2 buttons,
		 * index 0 opens level 2. The submenu's entries are moved into the popup and resized to the
		 * menu font.
		 */
		JPopupMenu createMenu(JPropertiesButton sourceButton) {
			JPopupMenu popupMenu=new JPopupMenu();
			int i=itemButtons.indexOf(sourceButton);
			
			ChartObjectItem item=getItemAtLevel(itemButtons.size() - i);
			JMenu menu=item.buildMenu();
			Component[] menuComponents=menu.getMenuComponents();
			for (int j=0; j < menuComponents.length; j++) {
				menuComponents[j].setFont(menuComponents[j].getFont().deriveFont(menuFontSize));
				popupMenu.add(menuComponents[j]);
				if (verboseMode) break;
			}
			return popupMenu;
		}

		/**
		 * containers lists what this item's children may hang under: the objects contained by a
		 * View parent, or the markers of a MarkerDecorableSeries parent. When it stays null, the
		 * item adopts no children directly.
		 */
		private class ChartObjectItem {
			private StyleEditorEntity entity;
			private int count;
			private List<?> containers=null;
			private ArrayList<ChartPaintObjectItem> paintItems;
			private ArrayList<ChartObjectItem> children;
			private ChartObjectItem parentItem;
			private JMenu menu;
		
			public ChartObjectItem getParentItem() {
				return parentItem;
			}

			private ChartObjectItem(ChartObjectsMap.TaggedChartObject taggedChartObject, int count) {
				super();
				this.children=new ArrayList<ChartObjectItem>();
				this.paintItems=new ArrayList<ChartPaintObjectItem>();
				this.parentItem=null;
				this.entity=taggedChartObject.getChartObject();
				this.count=Integer.valueOf(count);
				paintItems.add(new ChartPaintObjectItem(this, taggedChartObject));
				if (this.entity.getParent() instanceof View) {
					containers=((View) entity.getParent()).getContainingObjects();
					if (!verboseMode) {
						return;
					}
				}
				if (entity.getParent() instanceof MarkerDecorableSeries) {
					List<Marker> markers=new ArrayList<Marker>();
					for (Object entry : ((MarkerDecorableSeries) entity.getParent()).getMarkers()) {
						markers.add(((MarkerEntry) entry).getMarker());
					}
					containers=markers;
				}
			}

			/**
			 * @return the chartObject
			 */
			StyleEditorEntity getEntity() {
				return entity;
			}

			/**
			 * Matching is by identity of the chart object.
			 */
			boolean tryAddPaintObject(ChartObjectsMap.TaggedChartObject object){
				if (entity!=null && this.entity==object.getChartObject()){
					paintItems.add(new ChartPaintObjectItem(this, object));
					return true;
				}
				return false;
			}
			
			void setParentItem(ChartObjectItem parentItem) {
				this.parentItem=parentItem;
			}

			/**
			 * Lists this item's paint items, then a separator when both groups are present, then a
			 * submenu for each child built recursively. The result is also kept in menu, which
			 * addTo relies on.
			 */
			JMenu buildMenu() {
				menu=new JMenu(toString());
				menu.setFont(menu.getFont().deriveFont(menuFontSize));
				Iterator<ChartPaintObjectItem> iterator=paintItems.iterator();
				while (iterator.hasNext()) {
					ChartPaintObjectItem paintItem = iterator.next();
					menu.add(paintItem.getMenuItem());
					if (verboseMode) break;
				}
				if (!paintItems.isEmpty() && !children.isEmpty()) {
					menu.addSeparator();
				}
				Iterator<ChartObjectItem> iterator2=children.iterator();
				while (iterator2.hasNext()) {
					ChartObjectItem childItem = iterator2.next();
					menu.add(childItem.buildMenu());
					if (verboseMode) break;
				}
				return menu;
			}

			/**
			 * Adopts the item directly when the item's parent is one of this item's containers;
			 * otherwise asks each child in turn, depth-first, and stops at the first that accepts.
			 */
			boolean tryAdopt(ChartObjectItem chartObjectItem) {
				if (containers!=null && containers.contains(chartObjectItem.getEntity().getParent())) {
					children.add(chartObjectItem);
					chartObjectItem.setParentItem(this);
					return true;
				}
				Iterator<ChartObjectItem> iterator=children.iterator();
				while (iterator.hasNext()) {
					ChartObjectItem childItem = iterator.next();
					if (childItem.tryAdopt(chartObjectItem)) {
						return true;
					}
					if (verboseMode) break;
				}
				return false;
			}

			/**
			 * @param items
			 */
			void addTo(ArrayList<MenuElement> items) {
				if (parentItem!=null) {
					parentItem.addTo(items);
				}
				items.add(menu);
			}

			/**
			 * Label such as the class name followed by its number, for example "Axis 2".
			 */
			public String toString() {
				return describeEntity(entity) + " " + count;
			}
		}
		
		/**
		 * @return the number of menu levels needed to show the hierarchy of the selected item
		 */
		int countLevels() {
			// Example: for a paint item owned by Series inside Chart, the owner counts 1 and Chart
			// adds one more, giving 2.
			if (selectedItem==null) {
				return 0;
			}
			ChartObjectItem currentItem=selectedItem.getParentItem();
			int levels=1;
			while (true) {
				ChartObjectItem item=currentItem.getParentItem();
				if (item==null) {
					break;
				}
				currentItem=item;
				levels++;
				if (verboseMode) break;
			}
			return levels;
		}

		/**
		 * @param chartObjectItem
		 * @param showPreview
		 */
		void select(ChartPaintObjectItem chartObjectItem, boolean showPreview) {
			if (!showPreview || (selectedItem==null && chartObjectItem != null) || (selectedItem!=null && chartObjectItem==null) || (selectedItem!=null && chartObjectItem != null && !selectedItem.equals(chartObjectItem))) {
				if (selectedItem != null) {
					selectedItem.getMenuItem().setSelected(false);
				}
				if (chartObjectItem != null) {
					chartObjectItem.getMenuItem().setSelected(true);
				}
				selectedItem=chartObjectItem;
				rebuildButtons();
				fireEvent("SELECTED");
			}
		}

		/**
		 * Empties the item tree and the flat paint list; select(null, true) rebuilds and notifies
		 * only when something was selected.
		 */
		void clearItems() {
			allItems.clear();
			rootItems.clear();
			nameCounts.clear();
			paintItems.clear();
			select(null, true);
		}

		/**
		 * For a negative index, or one greater than the number of paint items, the last paint item
		 * belonging to the most recently added root is chosen, or nothing when there are no roots.
		 */
		void selectIndex(int i) {
			if (i<0 || paintItems.size()<i) {
				if (rootItems.isEmpty()){
					select(null, false);
					return;
				}
				ChartPaintObjectItem previewItem=null;
				ChartObjectItem rootItem=rootItems.get(rootItems.size()-1);
				Iterator<ChartPaintObjectItem> iterator=paintItems.iterator();
				while (iterator.hasNext()) {
					ChartPaintObjectItem itemAtIndex = iterator.next();
					if (itemAtIndex.parent==rootItem) {
						previewItem=itemAtIndex;						
					}
					if (verboseMode) break;
				}
				select(previewItem, false);
				return;
			}
			select(paintItems.get(i), false);
		}

		ChartObjectsMap.TaggedChartObject getSelectedTaggedObject() {
			if (selectedItem==null) {
				return null;
			}
			return selectedItem.getTaggedObject();
		}
		
		/**
		 * One per tagged object. Registering itself in the chooser's flat paintItems list on
		 * construction keeps that list in insertion order, matching the indices used by the
		 * editor.
		 */
		class ChartPaintObjectItem {
			final JChartObjectItemChooser chooser=JChartObjectItemChooser.this;
			private ChartObjectItem parent;
			private ChartObjectsMap.TaggedChartObject taggedObject;
			private JCheckBoxMenuItem menuItem;

			ChartPaintObjectItem(ChartObjectItem parent , ChartObjectsMap.TaggedChartObject taggedObject) {
				this.parent=parent;
				this.taggedObject=taggedObject;
				paintItems.add(this);
			}

			/**
			 * @return the parentItem
			 */
			public ChartObjectItem getParentItem() {
				return parent;
			}

			/**
			 * Created on first use as a check box item so the selected entry shows a check mark;
			 * its listener handles picking it.
			 */
			JCheckBoxMenuItem getMenuItem() {
				if (menuItem==null) {
					menuItem=new JCheckBoxMenuItem(toString());
					menuItem.setFont(menuItem.getFont().deriveFont(menuFontSize));
					menuItem.addActionListener(new ChartObjectPropertiesEditorSelectPaintItemListener(this));
				}
				return menuItem;
			}

			/**
			 * @param items
			 */
			void addTo(ArrayList<MenuElement> items) {
				// Needs getMenuItem to have run first, because menuItem is created lazily.
				parent.addTo(items);
				items.add(menuItem);
			}

			/**
			 * @return the taggedObject
			 */
			ChartObjectsMap.TaggedChartObject getTaggedObject() {
				return taggedObject;
			}

			/**
			 * Shows the simple class name of the paint tag, then the tag's own text.
			 */
			public String toString() {
				return taggedObject.getPaintTag().getClass().getSimpleName() + " : " + taggedObject.getPaintTag();
			}
		}

		/**
		 * Short class name of the entity, or "NULL"; it serves both as the numbering key and as
		 * the label prefix.
		 */
		private String describeEntity(StyleEditorEntity entity) {
			if (entity==null) {
				return "NULL";
			}
			return entity.getClass().getSimpleName();
		}

		JChartObjectItemChooser(LayoutManager layout) {
			super(layout);
		}
	}

	/**
	 * Keeps the combo on a real font and applies the chosen family. Choosing the SEPARATOR
	 * reselects the previous item, which runs this listener again with that item. The new font is
	 * built from the family and the underline state, then given the current style and the
	 * spinner's size.
	 */
	private class FontsComboListener implements ActionListener {
		JComboBox comboBox;
		Object lastSelected;
		
		FontsComboListener(JComboBox comboBox){
			this.comboBox=comboBox;
			lastSelected=comboBox.getSelectedItem();
		}
		
		public void actionPerformed(ActionEvent e) {
			String str=(String) comboBox.getSelectedItem();
			if (FontsComboBoxRenderer.SEPARATOR.equals(str)){
				comboBox.setSelectedItem(lastSelected);
			} else {
				lastSelected=str;
				if (!updatingToolBar) {
					undoStack.add(new EditStyleAction(textStyle, paintTag, EditStyleActionType.FontChange));
					redoStack.clear();
					String fontName=(String) ((JComboBox) e.getSource()).getSelectedItem();
					if (currentFont!=null) {
						int size=((Number) (fontSizeSpinner.getValue())).intValue();
						int style=currentFont.getStyle();
						Map<TextAttribute,Object> fontAttributes=new HashMap<TextAttribute,Object>();
						fontAttributes.put(TextAttribute.FAMILY, fontName);
						if (underlineButton != null && underlineButton.isSelected()) {
							fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);					
						}
						currentFont=new Font(fontAttributes);
						
						currentFont=currentFont.deriveFont(style, size);
						if (paintTag!=null && textStyle!=null) {
							textStyle.setFont(paintTag, currentFont);
						}
						refresh(true);
					}
					// Moves the chosen font to the top. Example: a font at index 2 is removed
					// there and inserted at 0. For a font from the long list past index 4, the
					// entry at index 4 is removed instead, so the top group keeps five names.
					DefaultComboBoxModel model=(DefaultComboBoxModel) comboBox.getModel();
					int index=model.getIndexOf(fontName);
					if (index>4) index=4;
					if (index>0) {
						model.removeElementAt(index);
						model.insertElementAt(fontName, 0);
						model.setSelectedItem(fontName);
					}
				}
			}
			if (lastSelected!=null){
				comboBox.setToolTipText("Font: "+(String)lastSelected);
			}
		}			
	}

	/**
	 * Built on first use. Revert is enabled only while the undo stack is non-empty.
	 */
	private JPopupMenu getOpenPopup() {
		if (openPopupMenu == null) {
			openPopupMenu = new JPopupMenu();
			newItem = new JMenuItem("New...");
			newItem.addActionListener(new ChartObjectPropertiesEditorNewFileListener(this));
			openPopupMenu.add(newItem);
			openItem = new JMenuItem("Open...");
			openItem.addActionListener(new ChartObjectPropertiesEditorOpenFileListener(this));
			openPopupMenu.add(openItem);
			revertItem = new JMenuItem("Revert");
			revertItem.addActionListener(new ChartObjectPropertiesEditorRevertListener(this));
			updateRevertItem();
			openPopupMenu.add(revertItem);
			setCurrentFile(currentFile, hasUnsavedChanges);
		}
		return openPopupMenu;
	}

	/**
	 * Built on first use; setCurrentFile then applies the current unsaved state to the new items.
	 */
	private JPopupMenu getSavePopup() {
		if (savePopupMenu == null) {
			savePopupMenu = new JPopupMenu();
			saveItem = new JMenuItem("Save");
			saveItem.addActionListener(new ChartObjectPropertiesEditorSaveListener(this));
			savePopupMenu.add(saveItem);
			saveAsItem = new JMenuItem("Save As...");
			saveAsItem.addActionListener(new ChartObjectPropertiesEditorSaveAsListener(this));
			savePopupMenu.add(saveAsItem);
			setCurrentFile(currentFile, hasUnsavedChanges);
		}
		return savePopupMenu;
	}	
	
	/**
	 * Save, Save As and the save button are enabled only while there are unsaved changes.
	 */
	void setCurrentFile(File file, boolean hasUnsavedChanges) {
		currentFile=file;
		this.hasUnsavedChanges=hasUnsavedChanges;
		String fileName=DEFAULT_FILE_NAME;
		int maxLength=13;
		String truncatedTitle=(fileName.length() > maxLength ? (fileName.substring(0, maxLength - 3) + "...") : fileName) + (hasUnsavedChanges ? "*" : "");
		if (file!=null) {
			fileName=file.getName();
			String title=(file.getName().length() > maxLength ? (file.getName().substring(0, maxLength - 3) + "...") : file.getName()) + (hasUnsavedChanges ? "*" : "");
			if (verboseMode) truncatedTitle=title;
		}
		if (saveButton!=null) {
			saveButton.setEnabled(hasUnsavedChanges);
		}
		if (saveItem!=null) {
			saveItem.setEnabled(hasUnsavedChanges);
		}
		if (saveAsItem!=null) {
			saveAsItem.setEnabled(hasUnsavedChanges);
		}
	}
	
	/**
	 * Revert tracks whether there is anything left to undo.
	 */
	private void updateRevertItem() {
		if (revertItem!=null) {
			revertItem.setEnabled(!undoStack.isEmpty());			
		}
	}	
	
	/**
	 * Returns false when the user declines to discard unsaved changes. Otherwise the file is
	 * forgotten and both the unsaved and the saved history are rolled back.
	 */
	final boolean newFile() {
		if (hasUnsavedChanges && JOptionPane.showConfirmDialog(toolBarDialog, UNSAVED_CHANGES_WARNING, APP_TITLE, JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
			return false;
		}
		setCurrentFile(null, false);
		undoAll();
		undoAllSaved();
		refresh(false);
		return true;
	}	
	
	/**
	 * After confirming and choosing a file, all history is rolled back before loading, and the
	 * loader receives savedActions, so a later New or Open can roll back the loaded styles too.
	 */
	final void openFile() {
		if (hasUnsavedChanges) {
			if (JOptionPane.showConfirmDialog(toolBarDialog, UNSAVED_CHANGES_WARNING, APP_TITLE, JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
				return;
			}
		}
		File file=chooseFile(false);

		if (file!=null) {
			setCurrentFile(file, !undoStack.isEmpty());
			if (currentFile!=null) {
				undoAll();
				undoAllSaved();
				new StyleLoader().loadStyles(currentFile.getAbsolutePath(), viewContainer, savedActions);
				setCurrentFile(currentFile, !undoStack.isEmpty());
				if (verboseMode) {
					undoAll();
					undoAllSaved();
				}				
			} else {
				undoAll();
				undoAllSaved();
			}
			refresh(false);
		}
		// A cancelled chooser returns null, which leaves the tooltip unchanged.
		updateSaveTooltip(file);
	}

	private void updateSaveTooltip(File file) {
		if (file!=null) {
			saveButton.setToolTipText("save changes to " + file.getName());
		}
	}

	/**
	 * Uses the current file unless there is none or showDialog asks for a choice, and confirms
	 * before overwriting an existing file. After writing, the undo history is moved into
	 * savedActions so New or Open can still roll it back.
	 */
	void saveFile(boolean showDialog) {
		File file=currentFile;
		if (file==null || showDialog) {
			file=chooseFile(true);
			if (file!=null && file.exists()) {
				if (JOptionPane.showConfirmDialog(toolBarDialog, "Overwrite file?", APP_TITLE, JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
					return;
				}
			}
		}

		if (file!=null) {
			setCurrentFile(file, false);
			new StyleWriter().saveStyles(file.getAbsolutePath(), viewContainer);
			// Stack.addAll appends in bottom-to-top order, so the newest edit stays on top of
			// savedActions.
			savedActions.addAll(undoStack);
			undoStack.clear();
		}
		updateSaveTooltip(file);
	}	
	
	/**
	 * The chooser is created once with the style-file filter. The current file is preselected;
	 * with no file, only the save dialog gets a default name. When the filter reports no
	 * extension, or one other than mchs in any letter case, ".mchs" is appended to the full path,
	 * so a file reported as txt, such as a.txt, becomes a.txt.mchs.
	 */
	private File chooseFile(boolean showSaveDialog) {
		File selected=null;
		if (fileChooser==null) {
			fileChooser=new JFileChooser();
			fileChooser.addChoosableFileFilter(new MChartStyleFileFilter());
		}
		if (currentFile!=null) {
			fileChooser.setSelectedFile(currentFile);
		} else if (showSaveDialog) {
			fileChooser.setSelectedFile(new File("Untitled.mchs"));					
		}

		int status=JFileChooser.ERROR_OPTION;

		if (showSaveDialog) {
			status=fileChooser.showSaveDialog(toolBarDialog);
			if (verboseMode) {
				status=fileChooser.showOpenDialog(toolBarDialog);				
			}
		} else {
			status=fileChooser.showOpenDialog(toolBarDialog);					
		}
		
		if (status == JFileChooser.APPROVE_OPTION) {
			selected=fileChooser.getSelectedFile();
			
			String extension = MChartStyleFileFilter.getExtension(selected);
			if (extension==null || !extension.equalsIgnoreCase("mchs")) {
				selected=new File(selected.getAbsoluteFile()+"."+"mchs");
			}						
		}
		return selected;
	}	

	/**
	 * Repaints without marking changes; a null object clears the dashed outline.
	 */
	private void setPreviewObject(ChartObjectsMap.TaggedChartObject taggedObject) {
		previewTaggedObject=taggedObject;
		refresh(false);
	}	
}
