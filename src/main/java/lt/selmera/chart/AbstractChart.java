/*
 * Base class for charts that runs a fixed paint sequence around the subclass's paintChart and
 * manages a list of plugins. paint may first render into a 1x1 off-screen image when an
 * AutoAxisAdjuster is installed, then lets every plugin adjust the chart, paints for real, and
 * draws plugin overlays on top. In trial builds it then draws a corner mark image, whose mouse
 * listener can open the about dialog or hide the mark, and a rotated XOR-mode text watermark. It
 * also holds the draft-mode switch, the locale and dispose/finalize cleanup.
 */
package lt.selmera.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.engine.NullViewContainer;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.plugins.AutoAxisAdjuster;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.math.geom.Rectangle2D;

public abstract class AbstractChart<PaintTags extends AbstractPaintTags, GeneralProjector extends Projector>
		extends AbstractView<PaintTags> implements Chart<GeneralProjector>
{
	/**
	 * Gate for draftMode: while false, setDraftMode does nothing and isDraftMode reports false.
	 */
	private boolean draftEnabled = false;
	
	protected final List<ChartPlugin> plugins = new ArrayList<ChartPlugin>();
	protected boolean draftMode = false;
	protected Locale locale = Locale.US;
	
	private boolean active = true;
	/**
	 * One-pixel target for the measuring pass in paint; nothing painted into it is shown.
	 */
	private BufferedImage scratchImage = new BufferedImage(1,1, BufferedImage.TYPE_INT_ARGB);
	private Image trialMarkImage = null;

	public AbstractChart()
	{
		// Charts start with draft mode locked and a 500x300 preferred size.
		disableDrafMode();
		setPreferredSize(500, 300);
	}
	
	public void setDraftMode(boolean draftMode)
	{
		if(draftEnabled)
			this.draftMode = draftMode;
	}
	
	public boolean isDraftMode()
	{
		if(draftEnabled)
			return draftMode;
		else
			return false;
	}

	/**
	 * The plugin is in the list before install runs, and uninstall runs before it leaves the list
	 * in removePlugin.
	 */
	public void addPlugin(ChartPlugin plugin)
	{
		plugins.add(plugin);
		plugin.install(this);
	}
	
	public void removePlugin(ChartPlugin plugin)
	{
		plugin.uninstall(this);
		plugins.remove(plugin);
	}
	
	/**
	 * Matches the exact runtime class, so subclasses of pluginClass are kept. Matches are
	 * collected first and removed afterwards, because removing from plugins while iterating over
	 * it would throw ConcurrentModificationException.
	 */
	public void removePlugins(Class<?> pluginClass)
	{
		List<ChartPlugin> removedPlugins = new ArrayList<ChartPlugin>();
		
		for(ChartPlugin plugin: plugins)
		{
			if(plugin != null && plugin.getClass().equals(pluginClass))
				removedPlugins.add(plugin);
			
			if(AbstractChartSeries.selectedFillColor != 0)
				break;
		}
		
		for(ChartPlugin plugin : removedPlugins)
		{
			removePlugin(plugin);
			
			if(AbstractChartSeries.selectedFillColor != 0)
				break;
		}
	}
	
	protected void layout(AbstractGraphics graphics)
	{
		// The projection area must be set before prepare, which works from it.
		projector().setProjectionArea(getBounds());
		projector().prepare();
	}

	protected abstract void paintChart(AbstractGraphics graphics);

	@Override
	protected final void paint(AbstractGraphics graphics)
	{
		boolean needConfigure = false;

		for(ChartPlugin plugin : plugins)
		{
			if(plugin instanceof AutoAxisAdjuster)
			{
				needConfigure = true;
				break;
			}
			
			if(AbstractChartSeries.selectedFillColor != 0)
				break;
		}

		// With an AutoAxisAdjuster installed the chart is painted once into the scratch image,
		// with the real clip, before adjustChart runs. The visible paint then follows the
		// adjustments.
		if(needConfigure)
		{
			AbstractGraphics scratch = graphics.create();

			scratch.setGraphics(scratchImage.createGraphics());
			scratch.setClip(graphics.getClipBounds());
			
			paintChart(scratch);
			
			scratch.dispose();
		}

		for(ChartPlugin plugin : plugins)
		{
			plugin.adjustChart();
			
			if(AbstractChartSeries.selectedFillColor != 0)
				break;
		}

		// The real paint comes after every plugin's adjustChart, and plugin overlays come after
		// it.
		paintChart(graphics);

		for(ChartPlugin plugin : plugins)
		{
			plugin.paint(graphics);
			
			if(AbstractChartSeries.selectedFillColor != 0)
				break;
		}

		if(VersionInfo.isTrial())
		{
			paintTrial(graphics);
		}
  }

	private final class TrialEvent implements MouseListener, MouseMotionListener
	{
		/**
		 * Remembers the previous hover state so the cursor is only changed when the pointer
		 * crosses the mark's edge.
		 */
		private boolean hovering = false;
		private final double markHeight;
		private final double markWidth;

		/**
		 * Reads the mark image's size, so it may only be built once trialMarkImage has loaded, as
		 * paintTrial does.
		 */
		TrialEvent()
		{
			markHeight = trialMarkImage.getHeight(null);
			markWidth = trialMarkImage.getWidth(null);
		}

		public void mouseClicked(MouseEvent e)
		{
		}

		public void mouseEntered(MouseEvent e)
		{
		}

		public void mouseExited(MouseEvent e)
		{
		}

		public void mouseReleased(MouseEvent e)
		{
		}

		public void mouseDragged(MouseEvent e)
		{
		}

		public void mousePressed(MouseEvent e)
		{
			if(trialOpened)
				return;
			
			Rectangle2D area = projector().getProjectionArea();
			int x = e.getX();
			int y = e.getY();
			
			if(isOverMark(area,x,y))
			{
				// Any press on the mark hides it for good: paintTrial and both handlers return
				// early from now on. The about dialog opens only when the press is outside the
				// close box.
				trialOpened = true;

				if(!isOverCloseBox(area,x,y))
				{
					Frame frame = JOptionPane.getRootFrame();
					AboutBox box = new AboutBox(frame, true);
					box.setLocationRelativeTo(frame);
					box.setVisible(true);
				}

				invalidate();
				container().getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		public void mouseMoved(MouseEvent e)
		{
			if(trialOpened)
				return;

			if(isOverMark(projector().getProjectionArea(), e.getX(), e.getY()))
			{
				if(!hovering)
					container().getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

				hovering = true;
			}
			else
			{
				if(hovering)
					container().getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				hovering = false;
			}
		}

		/**
		 * The mark fills the bottom-right corner of the projection area; bounds are exclusive. For
		 * area x=0, width=500 and a 100-pixel-wide mark, x must lie in (400, 500).
		 */
		private boolean isOverMark(Rectangle2D area, int x, int y)
		{
			if((x < area.x + area.width)
					&& (x > area.x + area.width - markWidth)
					&& (y < area.y + area.height)
					&& (y > area.y + area.height - markHeight)
					)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		/**
		 * The close box is an 11x11 square at the top-right corner of the mark: for area width 500
		 * at x=0, x in (489, 500) and y within 11 pixels below the mark's top edge.
		 */
		private boolean isOverCloseBox(Rectangle2D area, int x, int y)
		{
			if((x < area.x + area.width)
					&& (x > area.x + area.width - 11)
					&& (y > area.y + area.height - markHeight)
					&& (y < area.y + area.height - markHeight + 11)
					)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	private class TVFrame
	{
		/**
		 * Draws the message once in XOR mode, centred in the area and rotated about the area's
		 * centre, then restores the previous transform. The colour uses alpha 50.
		 */
		public TVFrame(AbstractGraphics g, Rectangle2D area, Color bg, Font trialFont,String decodedMessage,double rotationAngle)
		{
			g.setXORMode(bg);

			g.setColor(new Color(adjustChannel(bg.getRed()),adjustChannel(bg.getGreen()),adjustChannel(bg.getBlue()),50));

			g.setFont(trialFont);
			FontMetrics metrics = g.getFontMetrics();
			int height = metrics.getHeight();
			int width = metrics.stringWidth(decodedMessage);

			AffineTransform oldTransform = g.getTransform();

			// The rotation pivot is the area centre in the translated coordinates set up by
			// paintWatermark.
			g.transform(AffineTransform.getRotateInstance(rotationAngle,area.width / 2.0, area.height / 2.0));

			g.drawString(decodedMessage,(int)(area.width / 2.0 - width / 2), (int)(area.height / 2.0 + height / 2));

			g.setTransform(oldTransform);
		}
	}

	private int adjustChannel(int channel)
	{
		return (channel + (255 / 2)) % 255;
	}
	
	private boolean trialOpened = false; 

	private void paintTrial(AbstractGraphics graphics)
	{
		if(trialOpened)
			return;

		// The image is loaded, and the listeners registered, once, and only for a real view
		// container. If loading fails the image stays null and only the watermark is drawn.
		if(trialMarkImage == null && !(container() instanceof NullViewContainer))
		{
			// Load trial mark image
			try
			{
				trialMarkImage = ImageIO.read(getClass().getResourceAsStream(
						"/lt/selmera/chart/resources/trial.mark.png"));

				TrialEvent trialEvent = new TrialEvent();
				container().addMouseListener(trialEvent);
				container().addMouseMotionListener(trialEvent);
			}
			catch (IOException e)
			{
				trialMarkImage = null;
				e.printStackTrace();
			}
		}

		paintTrialMark(graphics);
	}

	private void paintTrialMark(AbstractGraphics graphics)
	{
		if(trialMarkImage != null)
		{
			Rectangle2D area = projector().getProjectionArea();

			double height = trialMarkImage.getHeight(null);
			double width = trialMarkImage.getWidth(null);

			// The mark is skipped when the area is less than twice the image in either direction,
			// e.g. a 120x40 image needs at least 240x80; in that case no watermark is drawn
			// either.
			if((area.width < width * 2) || (area.height < height * 2))
				return;

			graphics.drawImage(trialMarkImage, area.x + area.width - width, area.y + area.height - height, width, height, null);
			
			if(AbstractChartSeries.selectedFillColor != 0)
				return;
		}
		
		paintWatermark(graphics);
	}

	private void paintWatermark(AbstractGraphics graphics)
	{
		Graphics2DFallback.strategy
				.setAntialiasing(graphics,false);

		String allowedMessage = "";
		String decodedMessage = xorDecode(allowedMessage);

		Font bf = graphics.getFont();
		Color oc = graphics.getColor();
		graphics.setFont(new Font("Verdana", Font.BOLD, 10));
		Rectangle2D area = projector().getProjectionArea();

		// Moves the origin to the area's corner so TVFrame can work in area-relative coordinates;
		// the matching translate back follows the drawing.
		graphics.translate(area.x, area.y);

		try
		{
			// Aligns the text with the diagonal from lower-left to upper-right: for a 400x300
			// area, atan(0.75) is about 0.64 rad, negated because screen y points down.
			double rotationAngle = -StrictMath.atan(area.height / area.width);

			// Font size is a tenth of the shorter side, e.g. 30 for a 400x300 area.
			double x = area.height <= area.width ? area.height / 10.0 : area.width / 10.0;

			Font trialFont = new Font(xorDecode(""), Font.BOLD,(int) x);

			Color bg;

			// The watermark colour is derived from the style background, which defaults to white
			// when unset.
			if((bg = this.paintStyle.getBackground()) == null)
				bg = Color.white;

			new TVFrame(graphics,area,bg,trialFont,decodedMessage,rotationAngle);

			graphics.setFont(bf);
			graphics.setColor(oc);

			graphics.translate(-area.x, -area.y);
		}
		catch (NullPointerException e)
		{
		}
	}

	@Override
	protected void deactivate()
	{
		super.deactivate();
	}

	public String getDescription()
	{
		return null;
	}

	public String getShortDescription()
	{
		return null;
	}

	public ChartEntity getParentEntity()
	{
		return null;
	}

	public void fillEntitySheet(Properties properties)
	{
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * XORs each character with a key picked by its position modulo 5; because XOR undoes itself,
	 * applying this twice returns the input.
	 */
	private static String xorDecode(String decoration)
	{
		char[] array = decoration.toCharArray();

		for(int i = 0, l = array.length; i < l; i++)
		{
			switch (i % 5)
			{
				case 0:
					array[i] ^= 17;
					break;
				case 1:
					array[i] ^= 50;
					break;
				case 2:
					array[i] ^= 57;
					break;
				case 3:
					array[i] ^= 11;
					break;
				default:
					array[i] ^= 57;
					break;
			}

			if(AbstractChartSeries.selectedFillColor != 0)
				break;
		}

		return new String(array);
	}

	/**
	 * After this the chart is marked inactive, so finalize does not dispose it a second time.
	 */
	public void dispose()
	{
		scratchImage.flush();
		scratchImage = null;
		plugins.clear();
		locale = null;

		super.dispose();
		active = false;
	}

	protected void finalize() throws Throwable
	{
		if(active)
			dispose();
	}

	public List<ChartPlugin> getPlugins()
	{
		return plugins;
	}
	
	public void enableDraftMode()
	{
		draftEnabled = true;
	}
	
	public void disableDrafMode()
	{
		draftEnabled = false;
	}
}
