/*
 * Serves a chart as an image: a subclass builds the View for each request, and createImage renders
 * it at getPreferredSize through a ChartImageBuilder. The builder is then cleaned up and the chart
 * disposed, and the image goes back to ImageServlet for encoding.
 */
package lt.selmera.chart.servlet;

import java.awt.Dimension;
import java.awt.Image;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import lt.selmera.chart.engine.View;

public abstract class ChartServlet extends ImageServlet {

    protected abstract View createChart(HttpServletRequest request) throws ServletException;

    protected Dimension getPreferredSize() {
        return new Dimension(400,300);
    }

    @Override
    protected final Image createImage(HttpServletRequest request) throws ServletException {
        View chart = createChart(request);
        // A null chart gives a null image, which ImageServlet answers with status 204.
        if (null == chart)
            return null;
        ChartImageBuilder builder = new ChartImageBuilder(chart);
        builder.setSize(getPreferredSize());
        builder.render();
        // The image is taken before cleanup, because cleanup nulls the builder's reference to it.
        final Image image = builder.getImage();
        builder.cleanup();
        chart.dispose();
        return image;
    }

}
