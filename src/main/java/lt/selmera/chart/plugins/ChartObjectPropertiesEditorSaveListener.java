/*
 * Saves through the editor's saveFile with false, where the save-as listener passes true; the
 * toolbar is not synced afterwards.
 */
package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorSaveListener implements ActionListener {
    final ChartObjectPropertiesEditor editor;
    
    ChartObjectPropertiesEditorSaveListener(ChartObjectPropertiesEditor editor) {
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        this.editor.saveFile(false);
    }
}
