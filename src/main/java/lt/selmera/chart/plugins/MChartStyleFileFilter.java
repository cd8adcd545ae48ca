package lt.selmera.chart.plugins;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter of the properties editor's open and save dialogs: folders and style files (.mchs).
 */
public class MChartStyleFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || "mchs".equalsIgnoreCase(getExtension(f));
	}

	public String getDescription() {
		return "Chart style files (*.mchs)";
	}

	/**
	 * @return the part of the file name after its last dot, or null when it has none
	 */
	public static String getExtension(File f) {
		String name=f.getName();
		int i=name.lastIndexOf('.');
		return i > 0 && i < name.length() - 1 ? name.substring(i + 1) : null;
	}
}
