/*
 * Opens a file through the properties editor. The toolbar is synced afterwards whatever openFile
 * did, so its controls match the editor.
 */
package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorOpenFileListener implements ActionListener {
    final ChartObjectPropertiesEditor editor;
    
    ChartObjectPropertiesEditorOpenFileListener(ChartObjectPropertiesEditor editor) {
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        this.editor.openFile();
        this.editor.syncToolBar();
    }
}
