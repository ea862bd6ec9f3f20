/*
 * Stand-in for the backend's generated media (the real service cannot be had): the growth curve and
 * teeth chart PNGs, the video thumbnail and the child's PDF booklet, drawn by StandInBackend from
 * the data it holds. Plain JDK: headless java.awt + javax.imageio, and a hand-written minimal PDF.
 */
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class Render {
    private static final Color BLUE = new Color(40, 110, 210), ORANGE = new Color(235, 140, 30);

    private Render() {
    }

    /** Plots the points (x = days, y = value) as a line on a grid; no text, so no fonts are needed. */
    static byte[] curve(List<double[]> points) {
        int w = 480, h = 320, m = 30;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, Color.WHITE);
        g.setColor(new Color(225, 225, 225));
        for (int i = 1; i <= 4; i++) {
            g.drawLine(m, m + i * (h - 2 * m) / 5, w - m, m + i * (h - 2 * m) / 5);
            g.drawLine(m + i * (w - 2 * m) / 5, m, m + i * (w - 2 * m) / 5, h - m);
        }
        g.setColor(Color.DARK_GRAY);
        g.drawLine(m, h - m, w - m, h - m);
        g.drawLine(m, m, m, h - m);
        if (!points.isEmpty()) {
            double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
            for (double[] p : points) {
                x0 = Math.min(x0, p[0]); x1 = Math.max(x1, p[0]); y0 = Math.min(y0, p[1]); y1 = Math.max(y1, p[1]);
            }
            double dx = x1 > x0 ? x1 - x0 : 1, lo = y0 - (y1 - y0) * 0.1 - (y1 > y0 ? 0 : 1), dy = y1 + (y1 - y0) * 0.1 + (y1 > y0 ? 0 : 1) - lo;
            g.setColor(BLUE);
            g.setStroke(new BasicStroke(2f));
            int px = -1, py = -1;
            for (double[] p : points) {
                int x = m + (int) ((p[0] - x0) / dx * (w - 2 * m)), y = h - m - (int) ((p[1] - lo) / dy * (h - 2 * m));
                if (px >= 0) g.drawLine(px, py, x, y);
                g.fillOval(x - 4, y - 4, 8, 8);
                px = x;
                py = y;
            }
        }
        return png(img, g);
    }

    /** Draws the teeth as circles in two arches (first half of the list up, second half down), filled by state. */
    static byte[] teeth(int count, Map<Integer, String> states) {
        int w = 400, h = 300, half = Math.max(1, count / 2);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, new Color(250, 235, 235));
        for (int i = 0; i < count; i++) {
            double a = Math.PI * (i % half + 0.5) / half;
            int x = (int) (w / 2 - 150 * Math.cos(a)), y = (int) (i < half ? 140 - 110 * Math.sin(a) : 160 + 110 * Math.sin(a));
            String state = states.get(i);
            g.setColor(state == null ? Color.WHITE : "change".equals(state) ? ORANGE : BLUE);
            g.fillOval(x - 15, y - 15, 30, 30);
            g.setColor(Color.GRAY);
            g.drawOval(x - 15, y - 15, 30, 30);
        }
        return png(img, g);
    }

    /** A dark frame in the video's orientation with a white play triangle. */
    static byte[] videoThumb(boolean horizontal) {
        int w = horizontal ? 320 : 180, h = horizontal ? 180 : 320;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, new Color(40, 40, 40));
        g.setColor(Color.WHITE);
        g.fillPolygon(new int[] {w / 2 - 20, w / 2 - 20, w / 2 + 25}, new int[] {h / 2 - 25, h / 2 + 25, h / 2}, 3);
        return png(img, g);
    }

    /** A minimal PDF (A4, Helvetica, WinAnsi) with the lines, wrapped at 90 characters, 50 to a page. */
    static byte[] pdf(List<String> text) {
        List<String> lines = new ArrayList<>();
        for (String t : text) {
            t = t.replaceAll("[^\\x20-\\xff]", "?");
            do {
                lines.add(t.substring(0, Math.min(90, t.length())));
                t = t.substring(Math.min(90, t.length()));
            } while (!t.isEmpty());
        }
        int pages = Math.max(1, (lines.size() + 49) / 50);
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages; i++) {
            StringBuilder s = new StringBuilder("BT /F1 11 Tf 50 805 Td 15 TL\n");
            for (String l : lines.subList(i * 50, Math.min(lines.size(), i * 50 + 50))) {
                s.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
            }
            s.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1); // one byte per char, so the offsets hold
    }

    private static Graphics2D canvas(BufferedImage img, Color background) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        return g;
    }

    private static byte[] png(BufferedImage img, Graphics2D g) {
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
