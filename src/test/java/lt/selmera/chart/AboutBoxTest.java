/*
 * Runs AboutBox.main on a daemon thread, polls for up to 100 × 50 ms = 5 s until an AboutBox
 * window is showing, then checks its labels and modality. The dialog is disposed on the event
 * thread, and main must have ended within 2 s after that. The test is skipped when there is no
 * display.
 */
package lt.selmera.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Job 48: the about box opens from its main and shows the version from VersionInfo and the logo. */
class AboutBoxTest {

	/**
	 * Depth-first walk that adds every JLabel at any nesting depth to out and returns the same
	 * list.
	 */
	static List<JLabel> labels(Container c, List<JLabel> out) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) out.add((JLabel) child);
			if (child instanceof Container) labels((Container) child, out);
		}
		return out;
	}

	@Test
	void mainOpensTheDialog() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		assertEquals("2.8.1 Redistributable", VersionInfo.getVersionNumber());
		// The dialog is modal, so main runs on its own thread to let the test keep polling while
		// it waits.
		Thread main = new Thread(() -> AboutBox.main(new String[0]));
		main.setDaemon(true);
		main.start();
		AboutBox box = null;
		for (int i = 0; i < 100 && box == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof AboutBox && w.isShowing()) box = (AboutBox) w;
		}
		assertNotNull(box, "about box shown");
		try {
			List<JLabel> labels = labels(box.getContentPane(), new ArrayList<JLabel>());
			assertTrue(labels.stream().anyMatch(l -> ("Version " + VersionInfo.getVersionNumber() + " build #"
					+ VersionInfo.getBuildNumber()).equals(l.getText())));
			assertTrue(labels.stream().anyMatch(l -> l.getIcon() != null && l.getIcon().getIconWidth() > 0), "logo");
			assertTrue(box.isModal());
		} finally {
			AboutBox shown = box;
			SwingUtilities.invokeAndWait(shown::dispose);
		}
		main.join(2000);
		assertTrue(!main.isAlive());
	}
}
