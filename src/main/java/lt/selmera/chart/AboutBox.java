package lt.selmera.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AboutBox extends JDialog
{
	/**
	 * Unix browser candidates, tried in this order by openURL; the first one found on the PATH is
	 * the one launched.
	 */
	public static final String[] browsers = {"firefox","opera","konqueror","epiphany","seamonkey","galeon","kazehakase","mozilla","netscape" };
	private JLabel copyrightLabel;
	private JLabel logoLabel;
	private JLabel versionLabel;
	/**
	 * Package-private rather than private so the anonymous mouse listener can restyle it on hover.
	 */
	JLabel urlLabel;
	private static final String WEBSITE_URL = "http://www.chartmaker.example";

	/**
	 * AboutBox construction
	 */
	public AboutBox(Frame frame, boolean modal)
	{
		// The owner and modal flag go to JDialog before buildUI, since pack() at the end of
		// buildUI needs the finished dialog.
		super(frame, modal);
		
		buildUI();

		getContentPane().setBackground(Color.white);
	}

	/**
	 * Build required user interface elements
	 */
	private void buildUI()
	{
		logoLabel = new JLabel();
		versionLabel = new JLabel();
		copyrightLabel = new JLabel();
		urlLabel = new JLabel();
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("About");
		setForeground(Color.white);
		setModal(true);
		setResizable(false);
		// Each label is added with its own GridBagConstraints whose gridy sets its row, from the
		// logo at row 0 down to the address at row 3.
		getContentPane().setLayout(new GridBagLayout());

		logoLabel.setBackground(new Color(255, 255, 255));
		
		loadLogo:
		try
		{
			if(VersionInfo.isTrial())
			{
				logoLabel.setIcon(new ImageIcon(ImageIO.read(getClass().getResourceAsStream(
						"/lt/selmera/chart/resources/logo_trial.png"))));
				
				if(AbstractChartSeries.selectedFillColor == 0)
					break loadLogo;
			}
			
			logoLabel.setIcon(new ImageIcon(ImageIO.read(getClass().getResourceAsStream(
					"/lt/selmera/chart/resources/logo.jpg"))));
		}
		catch (IOException e)
		{
			// A failed read is only printed, so the dialog still opens without an icon.
			e.printStackTrace();
		}

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// No gridx/gridy is set for the logo, so GridBagLayout places it first, in row 0.
		gridBagConstraints.insets = new Insets(40, 40, 10, 40);

		getContentPane().add(logoLabel, gridBagConstraints);

		// Stays empty when no license holder is reported, so the version line then ends at the
		// build number.
		String license = "";

		if(VersionInfo.getLicense() != null)
			license = " Licensed to: " + VersionInfo.getLicense();

		versionLabel.setForeground(new Color(102, 102, 102));
		versionLabel.setText("Version " + VersionInfo.getVersionNumber() + " build #" + VersionInfo.getBuildNumber() + license);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 40, 0, 40);
		getContentPane().add(versionLabel, gridBagConstraints);

		copyrightLabel.setForeground(new Color(102, 102, 102));
		copyrightLabel.setText("Copyright 2001-2009 Chartmaker Ltd. All rights reserved.");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 40, 0, 40);
		getContentPane().add(copyrightLabel, gridBagConstraints);

		urlLabel.setForeground(new Color(102, 102, 102));

		urlLabel.setText("<html><font color=blue>" + WEBSITE_URL + "</font></html>");

		urlLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// No right inset here, unlike the rows above.
		gridBagConstraints.insets = new Insets(0, 40, 15, 0);

		getContentPane().add(urlLabel, gridBagConstraints);

		urlLabel.addMouseListener(new MouseListener()
		{
			public void mouseReleased(MouseEvent event)
			{
			}

			public void mouseClicked(MouseEvent event)
			{
			}

			// The browser opens on mouse press, so the button does not have to be released over
			// the label.
			public void mousePressed(MouseEvent event)
			{
				openURL(WEBSITE_URL);
			}

			// Leaving restores the plain blue text; entering wraps the same text in <u> so the
			// address looks like a link while hovered.
			public void mouseExited(MouseEvent event)
			{
				urlLabel.setText("<html><font color=blue>" + WEBSITE_URL + "</font></html>");
			}

			public void mouseEntered(MouseEvent event)
			{
				urlLabel.setText("<html><u><font color=blue>" + WEBSITE_URL + "</font></u></html>");
			}
		});
		
		// Sizes the dialog to its labels; the constructor sets the white background after this.
		pack();
	}

	public static void main(String[] args)
	{
		AboutBox aboutBox = new AboutBox(new JFrame(), true);
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dimension1 = aboutBox.getSize();

		// Centres the dialog: for a 1920x1080 screen and a 400x200 dialog, the location is (960 -
		// 200, 540 - 100) = (760, 440).
		aboutBox.setLocation(dimension.width / 2 - dimension1.width / 2, dimension.height / 2 - dimension1.height / 2);

		aboutBox.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent windowEvent)
			{
				// The standalone program ends with exit status 100 when the window is closed.
				System.exit(100);
			}
		});

		aboutBox.setVisible(true);
	}

	/**
	 * @param url URL which needs to be opened in default web browser
	 */
	public static void openURL(String url)
	{
		// The launch method is chosen by prefix match on this property, so "Mac OS X" and "Windows
		// 10" both match.
		String osName = System.getProperty("os.name");
		try
		{
			if (osName.startsWith("Mac OS"))
			{
				// The Mac class is looked up and invoked by reflection, so it is only resolved
				// when this branch actually runs.
				Class fileMgr = Class.forName("com.apple.eio.FileManager");
				Method openURL = fileMgr.getDeclaredMethod("openURL",
						new Class[] {String.class});
				openURL.invoke(null, new Object[] {url});
			}
			else if (osName.startsWith("Windows"))
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
			else
			{ //assume Unix or Linux
				String browser = null;

				for (String b : browsers)
				{
					// Runs "which" for each name and waits for it; exit status 0 means found. Once
					// browser is set, the null test skips the remaining names without running
					// "which".
					if (browser == null && Runtime.getRuntime().exec(new String[] {"which", b}).waitFor() == 0)
					{
						browser = b;
						// The browser process is started without waiting for it.
						Runtime.getRuntime().exec(new String[] {browser, url});
					}
				}

				// The exception message lists every name tried; like any other failure above, it
				// ends in the error dialog below.
				if (browser == null)
					throw new Exception(Arrays.toString(browsers));
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "Error attempting to launch web browser" + "\n" + e.toString());
		}
	}
}
