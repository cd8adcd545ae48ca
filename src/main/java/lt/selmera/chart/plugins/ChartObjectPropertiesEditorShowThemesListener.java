/*
 * Shows the theme chooser button's popup of colour themes just under the button, unless the
 * editor's updatingToolBar flag is set. The popup is built on first use and kept in the button's
 * popupMenu, so later clicks only show it again. Clicking a theme button sets the editor's main
 * colour from that theme and hides the popup, while hovering drives the owner's selected index and
 * its popupOpen flag.
 */
package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class ChartObjectPropertiesEditorShowThemesListener implements ActionListener {
    final ChartObjectPropertiesEditor.JThemeChooserButton owner;
    
    ChartObjectPropertiesEditorShowThemesListener(ChartObjectPropertiesEditor.JThemeChooserButton button) {
        owner = button;
    }
    public void actionPerformed(ActionEvent event) {
        final boolean debug = ChartObjectPropertiesEditor.verboseMode;
        if (!owner.editor.updatingToolBar) {
            owner.selectedIndex = -1;
            if (owner.popupMenu == null) {
                owner.popupMenu = new JPopupMenu();
                final int n = owner.editor.themeChooser.getThemeCount();
                for (int i = 0; i < n; i++) {
                    // A copy of the loop index made per iteration, because the anonymous listeners
                    // can only capture effectively final locals and each must keep its own theme.
                    final int themeIndex = i;
                    final ActionListener l = new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            owner.setHoveredIndex(themeIndex);
                            owner.editor.setMainColor(owner.editor.themeChooser.getTheme(themeIndex).getPalette(1)[0]);
                            owner.popupMenu.setVisible(false);
                            owner.popupOpen = false;
                        }
                    };
                    ChartObjectPropertiesEditor.JThemeChooserButton.JThemeButton b = owner.new JThemeButton(owner.editor.themeChooser.getTheme(i).getPalette(8), l);
                    b.setToolTipText(owner.editor.themeChooser.getTheme(i).getName() + " color theme");
                    b.addActionListener(l);
                    b.addMouseListener(new MouseAdapter() {
                        public void mouseEntered(MouseEvent e) {
                            // Once a hover has started a selection, entering another theme button
                            // does nothing until an exit or a click clears popupOpen.
                            if (owner.popupOpen)
                                return;
                            owner.setSelectedIndex(themeIndex);
                            owner.popupOpen = true;
                        }
                        public void mouseExited(MouseEvent e) {
                            // Exit events whose point still lies inside the button's own bounds
                            // are ignored, so the selection only finishes when the pointer really
                            // leaves.
                            if (e.getComponent().contains(e.getX(), e.getY()))
                                return;
                            owner.finishSelection();
                            owner.popupOpen = false;
                        }
                        public void mouseClicked(MouseEvent e) {
                        }
                    });
                    owner.popupMenu.add(b);
                    if (debug)
                        return;
                }
            }
            // Origin at the button's left edge, one button-height down, so the popup opens
            // directly beneath it.
            owner.popupMenu.show(owner.button, 0, owner.button.getSize().height);
        }
    }
}
