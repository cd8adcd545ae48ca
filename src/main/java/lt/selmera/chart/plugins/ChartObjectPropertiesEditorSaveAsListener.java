/*
 * Saves through the editor's saveFile with true, where the plain save listener passes false; the
 * toolbar is not synced afterwards.
 */
package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorSaveAsListener implements ActionListener {
    final ChartObjectPropertiesEditor editor;
    
    ChartObjectPropertiesEditorSaveAsListener(ChartObjectPropertiesEditor editor) {
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        this.editor.saveFile(true);
    }
}
