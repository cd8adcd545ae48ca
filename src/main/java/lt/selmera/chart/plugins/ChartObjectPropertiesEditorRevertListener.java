/*
 * Calls undoAll on the properties editor, then re-sets its current file with false and syncs the
 * toolbar. This order lets the toolbar read the reverted state.
 */
package lt.selmera.chart.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartObjectPropertiesEditorRevertListener implements ActionListener {
    final ChartObjectPropertiesEditor editor;
    
    ChartObjectPropertiesEditorRevertListener(ChartObjectPropertiesEditor editor) {
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        this.editor.undoAll();
        this.editor.setCurrentFile(this.editor.currentFile, false);
        this.editor.syncToolBar();
    }
}
