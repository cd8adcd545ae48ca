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
        if (null == chart)
            return null;
        ChartImageBuilder img = new ChartImageBuilder(chart);
        img.setSize(getPreferredSize());
        img.render();
        final Image image = img.getImage();
        img.cleanup();
        chart.dispose();
        return image;
    }

}
