/*
 * Starts a new file in the properties editor. Only when newFile returns true does it re-set the
 * editor's current file with false and then bring the toolbar in line.
 */
package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorNewFileListener implements ActionListener {
    final ChartObjectPropertiesEditor editor;
    
    ChartObjectPropertiesEditorNewFileListener(ChartObjectPropertiesEditor editor) {
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        if (this.editor.newFile()) {
            this.editor.setCurrentFile(this.editor.currentFile, false);
            this.editor.syncToolBar();
        }
    }
}
