/*
 * Builds a chart with bars, a line carrying a square marker, a category x axis and a 0 to 10 y
 * axis, shows it through PanelDriver with the properties editor enabled, and right-clicks the
 * panel so each test starts with the editor's toolbar dialog open. The tests drive that toolbar as
 * a user would: they pick objects through the chooser's menus, click palette swatches, sliders,
 * font controls, theme buttons and the Open and Save menus. They then check the model, the pixels
 * painted and Ctrl+Z / Ctrl+Y undo and redo. Helpers run their work on the event thread through
 * call, and poll with find, await or settled wherever a dialog or queued events must come first.
 * After each test the editor is disabled and every window is disposed.
 */
package lt.selmera.chart.plugins;

import static java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
import static java.awt.event.InputEvent.BUTTON3_DOWN_MASK;
import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.plugins.ChartObjectPropertiesEditor.JChartObjectItemChooser;
import lt.selmera.chart.plugins.ChartObjectPropertiesEditor.JColorChooserButton;
import lt.selmera.chart.plugins.ChartObjectPropertiesEditor.JPropertiesButton;
import lt.selmera.chart.plugins.ChartObjectPropertiesEditor.JThemeChooserButton;
import lt.selmera.chart.plugins.toolbar.ToolBarColorChooser;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Job 38: the properties editor that a right-click opens on a chart panel, followed as a user would
 * (needs a display). Modal dialogs are opened with invokeLater and driven once they show.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class PropertiesEditorTest {

    /**
     * A JUnit temporary directory that receives the saved style file.
     */
    @TempDir
    Path dir;

    private PanelDriver d;
    private ChartObjectPropertiesEditor editor;
    private final Chart2D chart = new Chart2D();
    private BarSeries bars;
    private LineSeries line;
    /**
     * Kept in a field so the marker's own paint style can be compared with what the toolbar shows
     * once it is picked.
     */
    private final SquareMarker marker = new SquareMarker();
    private Axis2DX x;
    /**
     * image() resets this point on each paint, so barPixel reads the pixel in the same
     * event-thread task that painted it.
     */
    private final Point bar = new Point();
    /**
     * The bar background before any edit; undo, New and theme exits are expected to bring the bars
     * back to it.
     */
    private Color original;

    @BeforeEach
    void openToolbar() throws Exception {
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"A", "B", "C"});
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        x = new Axis2DX(xm);
        chart.setXAxis(x);
        chart.setYAxis(new Axis2DY(ym));
        bars = new BarSeries(new ChartDataModel(new Object[][] {{"A", "B", "C"}, {4.0, 7.0, 5.0}}), xm, ym);
        line = new LineSeries(new ChartDataModel(new Object[][] {{"A", "B", "C"}, {3.0, 5.0, 6.0}}), xm, ym);
        line.addMarker(marker);
        chart.addObject(bars);
        chart.addObject(line);
        original = bars.getPaintStyle().getBackground();
        d = new PanelDriver(chart, 400, 300, true);
        d.panel.enableChartObjectPropertiesEditor();
        // The panel keeps the editor in a private field named propertiesEditor, so reflection is
        // used to read it; renaming that field breaks every test here.
        Field field = JChartPanel.class.getDeclaredField("propertiesEditor");
        field.setAccessible(true);
        editor = (ChartObjectPropertiesEditor) field.get(d.panel);
        d.paint();
        // Paints once so that the bar point is set before any test reads a pixel.
        call(this::image);
        // A right-click at the middle of the 400 by 300 window opens the toolbar dialog.
        d.click(new Point2D(200, 150), BUTTON3_DOWN_MASK, 1);
        assertTrue(call(() -> editor.toolBarDialog.isShowing()));
    }

    @AfterEach
    void close() throws Exception {
        // The editor is disabled before the windows go, and disposing every window also closes any
        // dialog or file chooser a failed test left open.
        PanelDriver.edt(() -> {
            d.panel.disableChartObjectPropertiesEditor();
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    /** The value once it equals the expected one, or after a while, as the events in the queue go on. */
    private static <T> T settled(Callable<T> value, T expected) throws Exception {
        // Polls up to 300 times at 10 ms, about 3 seconds; it returns the last value even without
        // a match, so the caller's assertion reports what was actually seen. expected must not be
        // null.
        for (int i = 0; i < 300 && !expected.equals(value.call()); i++) Thread.sleep(10);
        return value.call();
    }

    private Color background() throws Exception {
        return call(() -> bars.getPaintStyle().getBackground());
    }

    private static <T> T call(Callable<T> task) throws Exception {
        List<T> result = new ArrayList<>();
        // The result goes through a list because the lambda cannot assign a local; the list is
        // read only after edt has waited for the task.
        PanelDriver.edt(() -> result.add(task.call()));
        return result.get(0);
    }

    /** The first showing component of the type that passes the test, in any window, or null (a test that
     *  collects and answers false sees them all). */
    private static <T> T find(Class<T> type, Predicate<T> test) throws Exception {
        return call(() -> {
            for (Window w : Window.getWindows()) {
                // Windows that are not showing are skipped, and so is each component that is not
                // showing, so closed dialogs left in Window.getWindows() never match.
                T found = w.isShowing() ? search(w, type, t -> ((Component) t).isShowing() && test.test(t)) : null;
                if (found != null) return found;
            }
            return null;
        });
    }

    /**
     * Depth-first and parent first; a JMenu's items live in its popup rather than among its
     * children, so getMenuComponents is used for it.
     */
    private static <T> T search(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            T found = search(child, type, test);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Retries find up to 500 times at 10 ms, about 5 seconds, before failing.
     */
    private static <T> T await(Class<T> type, Predicate<T> test) throws Exception {
        for (int i = 0; i < 500; i++) {
            T found = find(type, test);
            if (found != null) return found;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    private static <T extends Component> T button(Class<T> type, String tooltip) throws Exception {
        // The predicate casts to JComponent, so type must be a JComponent subclass.
        return find(type, b -> tooltip.equals(((JComponent) b).getToolTipText()));
    }

    private JColorChooserButton colorButton(String tooltip) throws Exception {
        // A colour button's tooltip sits on its inner button, not on the wrapper.
        return find(JColorChooserButton.class, b -> tooltip.equals(b.button.getToolTipText()));
    }

    /**
     * Clicks the chooser's first level button with the pointer on it, then the part in the menu that
     * shows: the path of object menus, then the part. Returns the menu elements selected on showing.
     */
    private List<String> pick(String... path) throws Exception {
        JChartObjectItemChooser chooser = find(JChartObjectItemChooser.class, c -> true);
        // The chooser's first component is taken to be the button for the top level.
        JPropertiesButton level = call(() -> (JPropertiesButton) chooser.getComponent(0));
        Point p = call(level::getLocationOnScreen);
        new Robot().mouseMove(p.x + 3, p.y + 3);
        while (call(level::getMousePosition) == null) Thread.sleep(10);
        PanelDriver.edt(level::doClick);
        JPopupMenu menu = await(JPopupMenu.class, m -> m.getInvoker() == level);
        return call(() -> {
            List<String> selected = new ArrayList<>();
            // The selected path is read before any item is clicked, so it reports what the menu
            // had selected when it opened.
            for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath())
                if (e instanceof JMenuItem) selected.add(((JMenuItem) e).getText());
            Component item = menu;
            // Each name is matched as a prefix within the current popup, or within the JMenu's
            // popup at deeper levels; for example, "SeriesPaintTags" matches "SeriesPaintTags :
            // DEFAULT".
            for (String name : path)
                item = search(item instanceof JPopupMenu ? item : ((JMenu) item).getPopupMenu(), JMenuItem.class,
                        m -> m.getText().startsWith(name));
            ((JMenuItem) item).doClick();
            return selected;
        });
    }

    private List<String> chooserLevels() throws Exception {
        JChartObjectItemChooser chooser = find(JChartObjectItemChooser.class, c -> true);
        return call(() -> {
            List<String> texts = new ArrayList<>();
            // One text per level button, for example Chart2D 1, LineSeries 1, SquareMarker 1.
            for (Component c : chooser.getComponents()) texts.add(((AbstractButton) c).getText());
            return texts;
        });
    }

    /** Opens the colour button's palette and clicks its n-th swatch; returns the colour picked. */
    private Color swatch(JColorChooserButton button, int n) throws Exception {
        SwingUtilities.invokeLater(button.button::doClick);
        // The palette is identified as the dialog held in the button's chooserDialog field.
        Component dialog = await(ChartObjectPropertiesEditorDialog.class, w -> w == button.chooserDialog);
        PanelDriver.edt(() -> {
            List<AbstractButton> swatches = new ArrayList<>();
            // The predicate adds each JColorButton and then answers false, so the search visits
            // every swatch in order; n counts from zero.
            search(dialog, AbstractButton.class, b -> b.getClass().getName().endsWith("JColorButton") && !swatches.add(b));
            swatches.get(n).doClick();
        });
        return button.getColor();
    }

    /** The colour painted low in the middle bar (B, value 7), below the line. */
    private Color barPixel() throws Exception {
        return call(() -> new Color(image().getRGB(bar.x, bar.y)));
    }

    private int amberPixels() throws Exception {
        return call(() -> {
            BufferedImage image = image();
            int n = 0;
            for (int i = 0; i < image.getWidth(); i++)
                for (int j = 0; j < image.getHeight(); j++)
                    if (image.getRGB(i, j) == new Color(255, 204, 0).getRGB()) n++;
            return n;
        });
    }

    /** The panel painted into an image; sets the point of the bar's pixel. */
    private BufferedImage image() {
        // TYPE_INT_RGB gives opaque pixels, so exact getRGB comparisons with new Color values
        // work.
        BufferedImage image = new BufferedImage(d.panel.getWidth(), d.panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        d.panel.paint(image.getGraphics());
        Rectangle2D area = chart.projector().getProjectionArea();
        // The point is the horizontal middle of the projection area, which holds the middle of
        // three categories (B), at 95% of its height, near the base.
        bar.setLocation((int) (area.x + area.width / 2), (int) (area.y + area.height * 0.95));
        return image;
    }

    private void key(int code) throws Exception {
        // A Ctrl key release sent straight to the toolbar dialog; the tests use Z to undo and Y to
        // redo.
        PanelDriver.edt(() -> editor.toolBarDialog.dispatchEvent(new KeyEvent(editor.toolBarDialog,
                KeyEvent.KEY_RELEASED, System.currentTimeMillis(), CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Presses the drop-down arrow of the Open or Save button and clicks an item of its menu. */
    private void menu(String buttonTooltip, String item, boolean modal) throws Exception {
        // buttonTooltip is a lower-case prefix such as "save" or "open"; the button receives only
        // a press at (20, 5), not a full click.
        JPropertiesButton b = find(JPropertiesButton.class, c -> c.getToolTipText() != null
                && c.getToolTipText().toLowerCase().startsWith(buttonTooltip));
        PanelDriver.edt(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                BUTTON1_DOWN_MASK, 20, 5, 1, false, MouseEvent.BUTTON1)));
        JMenuItem menuItem = await(JMenuItem.class, m -> item.equals(m.getText()));
        // A modal item is clicked with invokeLater, because a modal dialog would keep a blocking
        // call waiting.
        if (modal) SwingUtilities.invokeLater(menuItem::doClick);
        else PanelDriver.edt(menuItem::doClick);
    }

    private void chooseFile(File file) throws Exception {
        JFileChooser chooser = await(JFileChooser.class, c -> true);
        PanelDriver.edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        while (find(JFileChooser.class, c -> true) != null) Thread.sleep(10);
    }

    @Test
    void chooserRetargetsTheToolbarAndTheDialogCloses() throws Exception {
        assertEquals(List.of("Chart2D 1"), chooserLevels());

        pick("LineSeries 1", "SquareMarker 1", "SeriesPaintTags");
        assertEquals(List.of("Chart2D 1", "LineSeries 1", "SquareMarker 1"), chooserLevels());
        // Once the marker is picked, the toolbar's colour buttons show the marker's colours.
        assertEquals(call(() -> marker.getPaintStyle().getBackground()), colorButton("Background color").getColor());
        assertEquals(call(() -> marker.getPaintStyle().getForeground()), colorButton("Foreground color").getColor());

        // the menu opens on the path to the object selected
        assertEquals(List.of("Chart2D 1", "LineSeries 1", "SquareMarker 1", "SeriesPaintTags : DEFAULT"),
                pick("BarSeries 1", "SeriesPaintTags"));
        assertEquals(List.of("Chart2D 1", "BarSeries 1"), chooserLevels());
        assertEquals(original, colorButton("Background color").getColor());

        // with the selection shown, a left click picks the object under the pointer, outlined in amber
        pick("LineSeries 1", "SquareMarker 1", "SeriesPaintTags");
        // No amber is painted before the toggle found by its "Hide selection" tooltip is clicked.
        assertEquals(0, amberPixels());
        PanelDriver.edt(button(AbstractButton.class, "Hide selection")::doClick);
        // Ten pixels above the sampled point, which is still inside bar B.
        d.click(new Point2D(bar.x, bar.y - 10), BUTTON1_DOWN_MASK, 1);
        assertEquals(List.of("Chart2D 1", "BarSeries 1"), chooserLevels());
        assertTrue(amberPixels() > 100);

        // The dialog's close button is found by its accessible name, which is held as a client
        // property.
        AbstractButton close = find(AbstractButton.class, b -> "Close".equals(b.getClientProperty("AccessibleName")));
        PanelDriver.edt(close::doClick);
        assertFalse(call(() -> editor.toolBarDialog.isShowing()));
    }

    @Test
    void paletteAndCustomColoursReachTheChartAndUndoRedo() throws Exception {
        pick("BarSeries 1", "SeriesPaintTags");
        // Index 3 is the fourth swatch in search order.
        Color picked = swatch(colorButton("Background color"), 3);
        assertNotEquals(original, picked);
        assertEquals(picked, background());
        assertEquals(picked, barPixel());

        // Custom color...: the RGB sliders of the chooser, then OK
        SwingUtilities.invokeLater(colorButton("Background color").button::doClick);
        JMenuItem custom = await(JMenuItem.class, m -> "Custom color...".equals(m.getText()));
        SwingUtilities.invokeLater(custom::doClick);
        ToolBarColorChooser colors = await(ToolBarColorChooser.class, c -> true);
        PanelDriver.edt(() -> {
            int[] rgb = {10, 20, 30};
            List<JSlider> sliders = new ArrayList<>();
            // The first three sliders in search order receive 10, 20 and 30.
            search(colors, JSlider.class, slider -> !sliders.add(slider));
            for (int i = 0; i < 3; i++) sliders.get(i).setValue(rgb[i]);
        });
        // The OK button is matched by the look and feel's own text, so the check works under any
        // locale.
        AbstractButton ok = find(AbstractButton.class, b -> UIManager.getString("ColorChooser.okText").equals(b.getText()));
        PanelDriver.edt(ok::doClick);
        // The chooser's change may arrive through queued events, so the value is polled.
        assertEquals(new Color(10, 20, 30), settled(this::background, new Color(10, 20, 30)));
        assertEquals(new Color(10, 20, 30), barPixel());

        // Undo steps back one change at a time: custom to picked, then picked to original; redo
        // brings picked back.
        key(KeyEvent.VK_Z);
        assertEquals(picked, background());
        key(KeyEvent.VK_Z);
        assertEquals(original, barPixel());
        key(KeyEvent.VK_Y);
        assertEquals(picked, barPixel());
        // a redone change can be undone again
        key(KeyEvent.VK_Z);
        assertEquals(original, barPixel());

        // "No color" on the foreground
        SwingUtilities.invokeLater(colorButton("Foreground color").button::doClick);
        JMenuItem none = await(JMenuItem.class, m -> "No color".equals(m.getText()));
        PanelDriver.edt(none::doClick);
        // "No color" leaves the bars with a null foreground.
        assertNull(call(() -> bars.getPaintStyle().getForeground()));
    }

    private Font labelFont() throws Exception {
        return call(() -> x.getFont(AxisTextPaintTags.LABEL));
    }

    @Test
    void fontButtonsChangeTheSelectedText() throws Exception {
        pick("Axis2DX 1", "AxisTextPaintTags");
        assertFalse(labelFont().isBold());
        PanelDriver.edt(button(AbstractButton.class, "Bold")::doClick);
        assertTrue(labelFont().isBold());
        JSpinner size = button(JSpinner.class, "Font size");
        PanelDriver.edt(() -> size.setValue(17));
        Font font = labelFont();
        assertEquals(17, font.getSize());
        assertTrue(font.isBold());
        key(KeyEvent.VK_Z);
        // One undo reverts only the size change, so the bold style stays.
        assertEquals(Font.BOLD, labelFont().getStyle());
        assertNotEquals(17, labelFont().getSize());
    }

    @Test
    void themeButtonPreviewsOnHoverAppliesOnClickAndUndoes() throws Exception {
        JThemeChooserButton themes = find(JThemeChooserButton.class, b -> true);
        PanelDriver.edt(themes.button::doClick);
        // The first theme button that shows is the one the test treats as grayscale.
        Component grayscale = await(JThemeChooserButton.JThemeButton.class, b -> true);
        // The entered event falls inside the button at (2, 2) and the exited event outside it at
        // (-1, -1); the event thread dispatches them later.
        MouseEvent enter = new MouseEvent(grayscale, MouseEvent.MOUSE_ENTERED, 0, 0, 2, 2, 0, false);
        MouseEvent exit = new MouseEvent(grayscale, MouseEvent.MOUSE_EXITED, 0, 0, -1, -1, 0, false);

        PanelDriver.edt(() -> grayscale.dispatchEvent(enter));
        assertEquals(Color.BLACK, barPixel()); // first of two series in grayscale
        PanelDriver.edt(() -> grayscale.dispatchEvent(exit));
        assertEquals(original, barPixel());

        // Enter, click and exit run in one event-thread task; after the exit the clicked theme
        // must stay, unlike a hover preview.
        PanelDriver.edt(() -> {
            grayscale.dispatchEvent(enter);
            ((AbstractButton) grayscale).doClick();
            grayscale.dispatchEvent(exit);
        });
        assertEquals(Color.BLACK, barPixel());
        key(KeyEvent.VK_Z);
        assertEquals(original, barPixel());
        key(KeyEvent.VK_Y);
        assertEquals(Color.BLACK, barPixel());
    }

    @Test
    void styleFileSaveNewOpenRevert() throws Exception {
        pick("BarSeries 1", "SeriesPaintTags");
        Color saved = swatch(colorButton("Background color"), 3);

        menu("save", "Save As...", true);
        // Saving to "style" must produce style.mchs, and the polled check looks for the colour
        // written as its RGB int inside java.awt.Color[...].
        chooseFile(new File(dir.toFile(), "style")); // the editor adds the extension
        File file = dir.resolve("style.mchs").toFile();
        assertTrue(settled(() -> file.exists() && Files.readString(file.toPath()).contains(
                "java.awt.Color[" + saved.getRGB() + "]"), true));
        assertTrue(new MChartStyleFileFilter().accept(file));
        assertFalse(new MChartStyleFileFilter().accept(new File("style.txt")));

        // New resets the style, so the bar returns to its original colour.
        menu("open", "New...", false);
        assertEquals(original, barPixel());

        menu("open", "Open...", true);
        chooseFile(file);
        assertEquals(saved, settled(this::barPixel, saved));

        Color changed = swatch(colorButton("Background color"), 5);
        assertEquals(changed, barPixel());
        // Revert takes the bar from the changed colour back to the colour last loaded from the
        // file.
        menu("open", "Revert", false);
        assertEquals(saved, barPixel());

        swatch(colorButton("Background color"), 5);
        // Save writes to the already chosen file without a dialog, so it is clicked and waited for
        // directly.
        menu("save", "Save", false);
        assertTrue(Files.readString(file.toPath()).contains("java.awt.Color[" + changed.getRGB() + "]"));
    }
}
