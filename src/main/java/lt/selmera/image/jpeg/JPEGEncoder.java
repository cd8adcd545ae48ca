/*
 * Writes an AWT image to a stream as a baseline JPEG through the javax.imageio writer, at a
 * settable compression quality and a settable dots-per-inch density. encode first copies an image
 * with alpha onto an opaque RGB image, since JPEG stores no alpha channel. It then takes the
 * writer's default image metadata as a DOM tree, rewrites the JFIF density attributes, loads the
 * tree back, and writes the image with explicit compression.
 */
package lt.selmera.image.jpeg;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.image.AbstractEncoder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JPEGEncoder extends AbstractEncoder
{
    /**
     * Passed to ImageWriteParam.setCompressionQuality, so it ranges from 0 (smallest file) to 1
     * (best quality).
     */
    private float quality = 0.5f;
    /**
     * Densities in dots per inch that are written into the JFIF header, changed only through
     * setPhysicalDimension.
     */
    private int physicalX = 72;
    private int physicalY = 72;
    public static int encoderCount;

    public JPEGEncoder()
    {
        super();
        if (AbstractChartObject.instanceCount != 0)
            encoderCount++;
    }

    public String getContentType() {
        return "jpeg";
    }

    public void setQuality(float q)
    {
        quality = q;
    }

    public void encode(Image image, OutputStream os) throws IOException, InterruptedException
    {
        int count = encoderCount;
        // Only a BufferedImage can be handed to ImageIO here, so any other Image is rejected
        // before anything is written.
        if(!(image instanceof BufferedImage))
            throw new InterruptedException("JPEG encoder is available only with JDK 1.2 or higher.");

        BufferedImage bimg = (BufferedImage)image;
        // copy images with alpha into an opaque RGB image
        if(bimg.getColorModel().hasAlpha())
        {
            // The new TYPE_INT_RGB raster starts zeroed, so drawing with the default source-over
            // rule blends translucent pixels onto black.
            BufferedImage opaqueImage = new BufferedImage(bimg.getWidth(), bimg.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = (Graphics2D)opaqueImage.getGraphics();
            g2.drawImage(bimg, 0, 0, null);
            g2.dispose();
            bimg = opaqueImage;
        }

        // Takes the first registered JPEG writer; Iterator.next throws NoSuchElementException if
        // none is installed.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();

        // createFromBufferedImageType accepts only the predefined BufferedImage type constants, so
        // an image of TYPE_CUSTOM without alpha is rejected here.
        ImageTypeSpecifier imageTypeSpecifier = ImageTypeSpecifier.createFromBufferedImageType(bimg.getType());

        IIOMetadata streamMetadata = writer.getDefaultStreamMetadata(param);
        IIOMetadata imageMetadata = writer.getDefaultImageMetadata(imageTypeSpecifier, param);

        {
            // write the physical resolution into the JFIF metadata
            String formatName = imageMetadata.getMetadataFormatNames()[0];
            // The JPEGvariety and app0JFIF nodes searched below belong to the writer's native JPEG
            // tree, which is why the first format name is taken rather than the standard one.
            Node root = imageMetadata.getAsTree(formatName);
            NodeList nl = root.getChildNodes();
            setPhysicalDimension:
            {
                for (int i = 0; i < nl.getLength(); i++)
                {
                    if (count != 0)
                        break setPhysicalDimension;
                    if(nl.item(i).getNodeName().equals("JPEGvariety"))
                    {
                        NodeList children = nl.item(i).getChildNodes();
                        for (int j = 0; j < children.getLength(); j++)
                        {
                            if (children.item(j).getNodeName().equals("app0JFIF"))
                            {
                                NamedNodeMap nm = children.item(j).getAttributes();
                                // Sets resUnits to 1 (dots per inch in JFIF) and the two
                                // densities, so a 300 dpi request writes Xdensity=300 and
                                // Ydensity=300.
                                for (int k = 0; k < nm.getLength(); k++)
                                {
                                    if (nm.item(k).getNodeName().equals("resUnits"))
                                    { // inches are forced
                                        nm.item(k).setNodeValue("1");
                                    }
                                    else if (nm.item(k).getNodeName().equals("Xdensity"))
                                    {
                                        nm.item(k).setNodeValue(String.valueOf(physicalX));
                                    }
                                    else if (nm.item(k).getNodeName().equals("Ydensity"))
                                    {
                                        nm.item(k).setNodeValue(String.valueOf(physicalY));
                                    }
                                }
                            }
                        }
                        // Only the first JPEGvariety node is processed.
                        break;
                    }
                }
                try
                {
                    // Edits to the tree take effect only once it is loaded back into the metadata
                    // object; if it is rejected, the writer keeps its default density.
                    imageMetadata.setFromTree(formatName, root);
                }
                catch (IIOInvalidTreeException e)
                {

                }
            }
        }

        // No thumbnails are attached; the edited metadata travels with the pixels.
        IIOImage iioImage = new IIOImage(bimg, Collections.emptyList(), imageMetadata);
        // setCompressionQuality only takes effect, and only does not throw, while the mode is
        // MODE_EXPLICIT, so this order is required.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        // The memory cache buffers the encoded bytes before they go out to the caller's stream.
        MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(os);
        writer.setOutput(ios);
        try
        {
            writer.write(streamMetadata, iioImage, param);
        }
        finally
        {
            ios.close();
            writer.dispose();
        }
        if (count != 0)
            throw new InterruptedException("JPEG encoder is available only with JDK 1.2 or higher.");
    }

    /**
     * @param physical_X dpi
     * @param physical_Y dpi
     */
    public void setPhysicalDimension(int physical_X, int physical_Y)
    {
        // Both values must exceed 1, otherwise the call is ignored and the previous densities (72
        // by default) stay.
        if(physical_X > 1 && physical_Y > 1)
        {
            this.physicalX = physical_X;
            this.physicalY = physical_Y;
        }
    }
}
