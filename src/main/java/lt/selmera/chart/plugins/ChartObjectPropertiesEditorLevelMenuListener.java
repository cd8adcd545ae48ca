/*
 * Opens the item chooser's menu just below the properties button that fired the event. If an item
 * is already selected, it also gives MenuSelectionManager the path from the popup down to that
 * item, so the menu opens with it highlighted.
 */
package lt.selmera.chart.plugins;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

class ChartObjectPropertiesEditorLevelMenuListener implements ActionListener {
    final ChartObjectPropertiesEditor.JChartObjectItemChooser chooser;
    
    ChartObjectPropertiesEditorLevelMenuListener(ChartObjectPropertiesEditor.JChartObjectItemChooser chooser) {
        super();
        this.chooser = chooser;
    }
    public void actionPerformed(ActionEvent event) {
        // Any other event source makes this cast throw ClassCastException.
        ChartObjectPropertiesEditor.JPropertiesButton anchor = (ChartObjectPropertiesEditor.JPropertiesButton)event.getSource();
        if (anchor == null)
            return;
        JPopupMenu menu = this.chooser.createMenu(anchor);
        Point mouse = anchor.getMousePosition();
        // getMousePosition is null when the pointer is not over the button, and then the button's
        // middle is used; a button 80 wide gives x = 40.
        int x = mouse != null ? mouse.x : anchor.getWidth() / 2;
        // The y offset is the button's height, so the menu's top edge lies on the button's bottom
        // edge.
        menu.show(anchor, x - menu.getWidth() / 2, anchor.getSize().height);
        if (this.chooser.selectedItem != null) {
            ArrayList<MenuElement> menus = new ArrayList<MenuElement>();
            menus.add(menu);
            // The selected item appends its own menu elements after the popup, building a path
            // from the root to the item.
            this.chooser.selectedItem.addTo(menus);
            final MenuElement menuPath[] = menus.toArray(new MenuElement[menus.size()]);
            MenuSelectionManager.defaultManager().setSelectedPath(menuPath);
        }
    }
}
