/*
 * Describes the link for one chart entity's image-map area: target URL, frame and tooltip text.
 * buildHTMLdef makes the AREA attributes. Its href is the URL plus query parameters taken from the
 * property sheets of the mapped entity and its parents. Its alt and title come from the
 * description, and every attribute value is HTML-escaped.
 */
package lt.selmera.chart.servlet;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

import lt.selmera.chart.engine.ChartEntity;

public class ImageMapLink {
    private final ChartEntity entity;
    private final String url;
    private String targetFrame;
    private String description;

    public ImageMapLink(ChartEntity e, String url) {
        this.entity = e;
        this.url = url;
    }

    /**
     * With no URL, buildHTMLdef writes no href attribute.
     */
    public ImageMapLink(ChartEntity e) {
        this.entity = e;
        this.url = null;
    }

    public void setTargetFrame(String targetFrame) {
        this.targetFrame = targetFrame;
    }

    public String getTargetFrame() {
        return targetFrame;
    }

    public void setDescription(String s) {
        description = s;
    }

    public String getDescription() {
        return description;
    }

    public String getURL() {
        return url;
    }

    public ChartEntity getEntity() {
        return entity;
    }

    protected String getDescription(ChartEntity entity) {
        // A description set on the link overrides the entity's own.
        return description != null ? description : entity.getDescription();
    }

    protected String buildHref(Properties data) {

        StringBuffer str = new StringBuffer();
        // Parameters start with "?" unless the URL already has a query. Example: "chart?id=1" with
        // {x=2} gives "chart?id=1&x=2". Keys and values are URL-encoded as UTF-8, in the order
        // Properties enumerates them.
        final String s = url.contains("?") ? "&" : "?";
        for (Enumeration enumeration = data.keys(); enumeration.hasMoreElements();) {
            String key = (String) enumeration.nextElement();
            str.append((str.length() == 0) ? s : "&").append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(data.getProperty(key), StandardCharsets.UTF_8));
        }
        return url + str;
    }

    public String buildHTMLdef(ChartEntity e) {
        String title = getDescription(e);

        Properties ps = new Properties();
        // The walk goes from the mapped entity up through its parents and stops before the link's
        // own entity. If that entity is never met, it runs until a parent is null.
        while (e != null && !entity.equals(e)) {
            e.fillEntitySheet(ps);
            e = e.getParentEntity();
        }

        // The same title text fills both alt and title.
        return (url != null ? "href=\"" + escapeAttribute(buildHref(ps)) + '"' : "")
                + (title != null ? " alt=\"" + escapeAttribute(title) + '"' : "")
                + (title != null ? " title=\"" + escapeAttribute(title) + '"' : "")
                + (targetFrame != null ? " target=\"" + escapeAttribute(targetFrame) + '"' : "");
    }

    /**
     * Escapes the five characters that matter inside a quoted HTML attribute value.
     */
    private static String escapeAttribute(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
