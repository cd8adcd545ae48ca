/*
 * Answers GET requests with an image built by a subclass in createImage. The image is encoded by
 * getEncoder, which makes a PNGEncoder lazily unless overridden. A null image is answered with
 * status 204, and otherwise the encoded bytes are streamed with an "image/" content type.
 */
package lt.selmera.chart.servlet;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lt.selmera.image.AbstractEncoder;
import lt.selmera.image.png.PNGEncoder;

public abstract class ImageServlet extends HttpServlet {
    protected AbstractEncoder encoder = null;

    protected abstract Image createImage(HttpServletRequest request) throws ServletException;

    protected AbstractEncoder getEncoder() {
        if (encoder == null) {
            encoder = new PNGEncoder();
        }
        return encoder;
    }

    @Override
    public final synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final Image image = createImage(request);
        if (null == image) {
            response.sendError(HttpServletResponse.SC_NO_CONTENT);
            return;
        }
        response.setContentType("image/" + getEncoder().getContentType());
        OutputStream out = response.getOutputStream();
        try {
            getEncoder().encode(image, out);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the exception is wrapped, so callers up the
            // stack can still see it.
            Thread.currentThread().interrupt();
            throw new ServletException(e);
        }
        try {
            // A failure to close is ignored, since the image has already been written.
            out.close();
        } catch (Exception e) {
        }
        // Flushing releases resources held by the image after it has been sent.
        image.flush();
    }
}
