package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

class ChartObjectPropertiesEditor$JChartObjectItemChooser$1 implements ActionListener {
    final ChartObjectPropertiesEditor.JChartObjectItemChooser chooser;
    
    ChartObjectPropertiesEditor$JChartObjectItemChooser$1(ChartObjectPropertiesEditor.JChartObjectItemChooser chooser) {
        super();
        this.chooser = chooser;
    }
    public void actionPerformed(ActionEvent event) {
        ChartObjectPropertiesEditor.JPropertiesButton anchor = (ChartObjectPropertiesEditor.JPropertiesButton)event.getSource();
        if (anchor == null)
            return;
        JPopupMenu menu = this.chooser.buildMenu(anchor);
        menu.show(anchor, anchor.getMousePosition().x - menu.getWidth() / 2, anchor.getSize().height);
        if (this.chooser.listener != null) {
            ArrayList<JPopupMenu> menus = new ArrayList<JPopupMenu>();
            menus.add(menu);
            this.chooser.listener.customize(menus);
            final MenuElement menuPath[] = (MenuElement[])menus.toArray(new MenuElement[menus.size()]);
            MenuSelectionManager.defaultManager().setSelectedPath(menuPath);
        }
    }
}
