package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class ChartObjectPropertiesEditor$JThemeChooserButton$1 implements ActionListener {
    final ChartObjectPropertiesEditor.JThemeChooserButton owner;
    
    ChartObjectPropertiesEditor$JThemeChooserButton$1(ChartObjectPropertiesEditor.JThemeChooserButton button) {
        owner = button;
    }
    public void actionPerformed(ActionEvent event) {
        final boolean debug = ChartObjectPropertiesEditor.verboseMode;
        if (!owner.editor.readOnly) {
            owner.selectedIndex = -1;
            if (owner.popup == null) {
                owner.popup = new JPopupMenu();
                final int n = owner.editor.themes.getThemeCount();
                for (int i = 0; i < n; i++) {
                    final int themeIndex = i;
                    final ActionListener l = new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            ChartObjectPropertiesEditor.JThemeChooserButton.access$5100(owner, themeIndex);
                            owner.editor.setMainColor(owner.editor.themes.getTheme(themeIndex).getPalette(1)[0]);
                            owner.popup.setVisible(false);
                            owner.hovering = false;
                        }
                    };
                    ChartObjectPropertiesEditor.JThemeChooserButton.JThemeButton b = owner.new JThemeButton(owner.editor.themes.getTheme(i).getPalette(8), l);
                    b.setToolTipText(owner.editor.themes.getTheme(i).getName() + " color theme");
                    b.addActionListener(l);
                    b.addMouseListener(new MouseAdapter() {
                        public void mouseEntered(MouseEvent e) {
                            if (owner.hovering)
                                return;
                            ChartObjectPropertiesEditor.JThemeChooserButton.access$5200(owner, themeIndex);
                            owner.hovering = true;
                        }
                        public void mouseExited(MouseEvent e) {
                            if (e.getComponent().contains(e.getX(), e.getY()))
                                return;
                            owner.restoreColor();
                            owner.hovering = false;
                        }
                        public void mouseClicked(MouseEvent e) {
                        }
                    });
                    owner.popup.add(b);
                    if (debug)
                        return;
                }
            }
            owner.popup.show(owner.anchor, 0, owner.anchor.getSize().height);
        }
    }
}
