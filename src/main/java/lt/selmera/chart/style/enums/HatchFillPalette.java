package lt.selmera.chart.style.enums;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

public class HatchFillPalette {
    /**
     * TexturePaint GREEN_DOT_PAINT
     */
    public static final TexturePaint GREEN_DOT_PAINT = createDotPaint(Color.black);
    /**
     * TexturePaint BLUE_DOT_PAINT
     */
    public static final TexturePaint BLUE_DOT_PAINT = createDotPaint(Color.blue);
    /**
     * TexturePaint GRAY_TRIANGLE_PAINT
     */
    public static final TexturePaint GRAY_TRIANGLE_PAINT = createTrianglePaint(Color.cyan,
            Color.lightGray);
    /**
     * TexturePaint BLACK_CROSSED_90_LINE_PAINT
     */
    public static final TexturePaint BLACK_CROSSED_90_LINE_PAINT = createCrossed90LinePaint(
            Color.darkGray, Color.black);
    /**
     * TexturePaint BLUE_CROSSED_45_LINE_PAINT
     */
    public static final TexturePaint BLUE_CROSSED_45_LINE_PAINT = createCrossed45LinePaint(
            Color.gray, Color.blue);
    /**
     * TexturePaint RED_45_LINE_PAINT
     */
    public static final TexturePaint RED_45_LINE_PAINT = create45LinePaint(Color.green, Color.red);
    /**
     * TexturePaint MAGENTA_75_LINE_PAINT
     */
    public static final TexturePaint MAGENTA_75_LINE_PAINT = create75LinePaint(Color.lightGray,
            Color.magenta);
    /**
     * TexturePaint DARKGRAY_SUN_PAINT
     */
    public static final TexturePaint DARKGRAY_SUN_PAINT = createSunPaint(Color.magenta,
            Color.darkGray);
    /**
     * TexturePaint GREEN_45_NC_LINE_PAINT
     */
    public static final TexturePaint GREEN_45_NC_LINE_PAINT = create45NCLinePaint(Color.orange,
            Color.green);
    /**
     * TexturePaint YELLOW_75_NC_LINE_PAINT
     */
    public static final TexturePaint YELLOW_75_NC_LINE_PAINT = create75NCLinePaint(Color.pink,
            Color.yellow);
    /**
     * TexturePaint BLUE_TRIPLE_75_LINE_PAINT
     */
    public static final TexturePaint BLUE_TRIPLE_75_LINE_PAINT = createTriple75LinePaint(Color.red,
            Color.blue);
    /**
     * TexturePaint GRAY_BREAK_LINE_PAINT
     */
    public static final TexturePaint GRAY_BREAK_LINE_PAINT = createBreakLinePaint(Color.white,
            Color.gray);
    /**
     * TexturePaint DARKGRAY_DIAMOND_PAINT
     */
    public static final TexturePaint DARKGRAY_DIAMOND_PAINT = createDiamondPaint(Color.yellow,
            Color.darkGray);
    /**
     * TexturePaint CIRCLE_FILL
     */
    public static final TexturePaint CIRCLE_FILL = createCirclePaint(Color.white, Color.red);
    
    /**
     * createDotPaint
     * 
     * @param color
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint createDotPaint(Color color) {
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Color.white.getRGB());
        image.setRGB(1, 0, Color.white.getRGB());
        image.setRGB(0, 1, Color.white.getRGB());
        image.setRGB(1, 1, color.getRGB());
        return new TexturePaint(image, new Rectangle(0, 0, 2, 2));
    }
    
    /**
     * createTrianglePaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint createTrianglePaint(Color color, Color pColor) {
        BufferedImage buffer = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = buffer.createGraphics();
        g2D.setBackground(color);
        g2D.clearRect(0, 0, 10, 10);
        GeneralPath triangle = new GeneralPath();
        triangle.moveTo(0.0f, 0.0f);
        triangle.lineTo(5.0f, 10.0f);
        triangle.lineTo(10.0f, 0.0f);
        triangle.closePath();
        g2D.setColor(pColor);
        g2D.fill(triangle);
        return new TexturePaint(buffer, new Rectangle(0, 0, 10, 10));
    }
    
    /**
     * createCrossed45LinePaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint createCrossed45LinePaint(Color color, Color pColor) {
        BufferedImage buffer = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = buffer.createGraphics();
        // fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 4, 4);
        // draw 45 gradus lines
        g2D.setColor(pColor);
        g2D.drawLine(0, 0, 4, 4);
        g2D.drawLine(0, 4, 4, 0);
        return new TexturePaint(buffer, new Rectangle(0, 0,
                buffer.getWidth(), buffer.getHeight()));
    }
    
    /**
     * createCrossed90LinePaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint createCrossed90LinePaint(Color color, Color pColor) {
        BufferedImage buffer = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = buffer.createGraphics();
        // fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 4, 4);
        // draw lines
        g2D.setColor(pColor);
        g2D.drawLine(2, 0, 2, 4);
        g2D.drawLine(0, 2, 4, 2);
        return new TexturePaint(buffer, new Rectangle(0, 0,
                buffer.getWidth(), buffer.getHeight()));
    }
    
    /**
     * create45NCLinePaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint create45NCLinePaint(Color color, Color pColor) {
        BufferedImage buffer = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = buffer.createGraphics();
        // fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 5, 5);
        // draw 45 gradus line
        g2D.setColor(pColor);
        g2D.drawLine(1, 4, 4, 1);
        return new TexturePaint(buffer, new Rectangle(0, 0,
                buffer.getWidth(), buffer.getHeight()));
    }
    
    /**
     * create75NCLinePaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint create75NCLinePaint(Color color, Color pColor) {
        BufferedImage buffer = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = buffer.createGraphics();
        // fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 5, 5);
        // draw lines
        g2D.setColor(pColor);
        g2D.drawLine(1, 1, 4, 4);
        return new TexturePaint(buffer, new Rectangle(0, 0,
                buffer.getWidth(), buffer.getHeight()));
    }
    
    /**
     * createSunPaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint createSunPaint(Color color, Color pColor) {
        BufferedImage buffer = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = buffer.createGraphics();
        // fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 5, 5);
        // draw lines
        g2D.setColor(pColor);
        g2D.drawLine(0, 2, 2, 2); // left
        g2D.drawLine(3, 0, 3, 2); // top
        g2D.drawLine(3, 3, 5, 3); // right
        g2D.drawLine(2, 3, 2, 5); // bottom
        return new TexturePaint(buffer, new Rectangle(0, 0, 5, 5));
    }
    
    /**
     * create45LinePaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint create45LinePaint(Color color, Color pColor) {
        BufferedImage buffer = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = buffer.createGraphics();
        // fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 5, 5);
        // draw 45 gradus line
        g2D.setColor(pColor);
        g2D.drawLine(0, 5, 5, 0);
        return new TexturePaint(buffer, new Rectangle(0, 0, 5, 5));
    }
    
    /**
     * create75LinePaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint create75LinePaint(Color color, Color pColor) {
        BufferedImage buffer = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = buffer.createGraphics();
        // fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 5, 5);
        // draw diagonal line
        g2D.setColor(pColor);
        g2D.drawLine(0, 0, 5, 5);
        return new TexturePaint(buffer, new Rectangle(0, 0,
                buffer.getWidth(), buffer.getHeight()));
    }
    
    /**
     * createTriple75LinePaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint createTriple75LinePaint(Color color, Color pColor) {
        // Initialize buffer
        BufferedImage buffer = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
        // Initialize graphics
        Graphics2D g2D = buffer.createGraphics();
        // Fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 5, 5);
        // Draw lines
        g2D.setColor(pColor);
        // Vertical line
        g2D.drawLine(3, 0, 3, 5);
        // Horizontal line
        g2D.drawLine(0, 3, 5, 3);
        // Diagonal line
        g2D.drawLine(0, 0, 5, 5);
        // Create triple line 75 paint
        return new TexturePaint(buffer, new Rectangle(0, 0,
                buffer.getWidth(), buffer.getHeight()));
    }
    
    /**
     * createBreakLinePaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint createBreakLinePaint(Color color, Color pColor) {
        // Initialize buffer
        BufferedImage buffer = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
        // Initialize graphics
        Graphics2D g2D = buffer.createGraphics();
        // Fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 6, 6);
        // Draw lines
        g2D.setColor(pColor);
        // Left line
        g2D.drawLine(0, 0, 3, 3);
        g2D.drawLine(3, 3, 5, 1);
        // Create break line paint
        return new TexturePaint(buffer, new Rectangle(0, 0,
                buffer.getWidth(), buffer.getHeight()));
    }
    
    /**
     * createDiamondPaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint createDiamondPaint(Color color, Color pColor) {
        // Initialize buffer
        BufferedImage buffer = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
        // Initialize graphics
        Graphics2D g2D = buffer.createGraphics();
        // Fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 6, 6);
        // Draw lines
        g2D.setColor(pColor);
        // Left line
        g2D.drawLine(0, 2, 0, 4);
        // Down line
        g2D.drawLine(0, 4, 2, 4);
        // Center point
        g2D.drawLine(2, 2, 2, 2);
        // Top line
        g2D.drawLine(2, 0, 4, 0);
        // Right line
        g2D.drawLine(4, 0, 4, 2);
        // Create diamond paint
        return new TexturePaint(buffer, new Rectangle(0, 0,
                buffer.getWidth(), buffer.getHeight()));
    }
    
    /**
     * createCirclePaint
     * 
     * @param color
     *            Color
     * @param pColor
     *            Color
     * @return TexturePaint
     */
    public static TexturePaint createCirclePaint(Color color, Color pColor) {
        // Initialize buffer
        BufferedImage buffer = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Initialize graphics
        Graphics2D g2D = buffer.createGraphics();
        // Fill background
        g2D.setColor(color);
        g2D.fillRect(0, 0, 8, 8);
        // Draw lines
        g2D.setColor(pColor);
        g2D.drawLine(3, 0, 3, 0);
        g2D.drawLine(1, 1, 1, 1);
        g2D.drawLine(5, 1, 5, 1);
        g2D.drawLine(0, 3, 0, 3);
        g2D.drawLine(3, 3, 3, 3);
        g2D.drawLine(6, 3, 6, 3);
        g2D.drawLine(1, 5, 1, 5);
        g2D.drawLine(5, 5, 5, 5);
        g2D.drawLine(3, 6, 3, 6);
        // Create circle paint
        return new TexturePaint(buffer, new Rectangle(0, 0,
                buffer.getWidth(), buffer.getHeight()));
    }
}
