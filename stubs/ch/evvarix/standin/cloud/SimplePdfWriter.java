// Part of the cloud stand-in (CloudStandInServer): a small PDF writer for the reports the
// stand-in generates. It lays out lines of text in Helvetica on A4 pages and places JPEG
// pictures (embedded as they are, DCTDecode); the text streams are left uncompressed.
package ch.evvarix.standin.cloud;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SimplePdfWriter {

    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 50;
    private static final int LINE_HEIGHT = 14;
    private static final int MAX_CHARS = 90;

    private static final class Jpeg {
        final byte[] data;
        final int width;
        final int height;
        final int components;

        Jpeg(byte[] data, int width, int height, int components) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.components = components;
        }
    }

    private static final class Page {
        final StringBuilder content = new StringBuilder();
        final List<Integer> images = new ArrayList<>();
    }

    private final List<Page> pages = new ArrayList<>();
    private final List<Jpeg> images = new ArrayList<>();
    private Page page;
    private int y;

    public SimplePdfWriter() {
        newPage();
    }

    private void newPage() {
        page = new Page();
        pages.add(page);
        y = PAGE_HEIGHT - MARGIN;
    }

    public SimplePdfWriter title(String text) {
        return text(text, 18);
    }

    public SimplePdfWriter line(String text) {
        String rest = text == null ? "" : text;
        do {
            int cut = Math.min(rest.length(), MAX_CHARS);
            text(rest.substring(0, cut), 11);
            rest = rest.substring(cut);
        } while (!rest.isEmpty());
        return this;
    }

    private SimplePdfWriter text(String text, int size) {
        if (y - size < MARGIN) {
            newPage();
        }
        y -= Math.max(size + 4, LINE_HEIGHT);
        page.content.append("BT /F1 ").append(size).append(" Tf ").append(MARGIN).append(' ').append(y)
                .append(" Td (").append(escape(text)).append(") Tj ET\n");
        return this;
    }

    /**
     * Places a JPEG picture scaled to the page width; returns false (and places nothing) when the
     * bytes are not a JPEG this writer can read.
     */
    public boolean jpeg(byte[] data) {
        Jpeg jpeg = readJpeg(data);
        if (jpeg == null) {
            return false;
        }
        double scale = Math.min(1.0, Math.min((PAGE_WIDTH - 2.0 * MARGIN) / jpeg.width, (PAGE_HEIGHT - 2.0 * MARGIN) / jpeg.height));
        int w = (int) Math.max(1, jpeg.width * scale);
        int h = (int) Math.max(1, jpeg.height * scale);
        if (y - h < MARGIN) {
            newPage();
        }
        y -= h + 4;
        images.add(jpeg);
        int index = images.size() - 1;
        page.images.add(index);
        page.content.append("q ").append(w).append(" 0 0 ").append(h).append(' ').append(MARGIN).append(' ').append(y)
                .append(" cm /Im").append(index).append(" Do Q\n");
        return true;
    }

    public byte[] toBytes() {
        // Objects: 1 catalog, 2 pages, 3 font, then per image one XObject, then per page the page
        // and its content stream.
        int firstImage = 4;
        int firstPage = firstImage + images.size();
        List<byte[]> objects = new ArrayList<>();
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(firstPage + 2 * i).append(" 0 R ");
        }
        objects.add(ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>"));
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        for (Jpeg jpeg : images) {
            String colorSpace = jpeg.components == 1 ? "/DeviceGray" : jpeg.components == 4 ? "/DeviceCMYK" : "/DeviceRGB";
            objects.add(stream("<< /Type /XObject /Subtype /Image /Width " + jpeg.width + " /Height " + jpeg.height
                    + " /ColorSpace " + colorSpace + " /BitsPerComponent 8 /Filter /DCTDecode", jpeg.data));
        }
        for (int i = 0; i < pages.size(); i++) {
            Page p = pages.get(i);
            StringBuilder xObjects = new StringBuilder();
            for (int index : p.images) {
                xObjects.append("/Im").append(index).append(' ').append(firstImage + index).append(" 0 R ");
            }
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "]"
                    + " /Resources << /Font << /F1 3 0 R >> /XObject << " + xObjects + ">> >> /Contents " + (firstPage + 2 * i + 1) + " 0 R >>"));
            objects.add(stream("<<", p.content.toString().getBytes(StandardCharsets.ISO_8859_1)));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, ascii("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n"));
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, ascii((i + 1) + " 0 obj\n"));
            write(out, objects.get(i));
            write(out, ascii("\nendobj\n"));
        }
        int xref = out.size();
        StringBuilder trailer = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            trailer.append(String.format("%010d 00000 n \n", offset));
        }
        trailer.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, ascii(trailer.toString()));
        return out.toByteArray();
    }

    private static byte[] stream(String dictionaryStart, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, ascii(dictionaryStart + " /Length " + data.length + " >>\nstream\n"));
        write(out, data);
        write(out, ascii("\nendstream"));
        return out.toByteArray();
    }

    private static String escape(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                result.append('\\').append(c);
            } else if (c < 32 || c > 255) {
                result.append('?');
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void write(ByteArrayOutputStream out, byte[] data) {
        out.write(data, 0, data.length);
    }

    /** Reads width, height and colour components from the first SOF marker of a JPEG. */
    private static Jpeg readJpeg(byte[] data) {
        if (data == null || data.length < 4 || (data[0] & 0xff) != 0xff || (data[1] & 0xff) != 0xd8) {
            return null;
        }
        int i = 2;
        while (i + 9 < data.length) {
            if ((data[i] & 0xff) != 0xff) {
                return null;
            }
            int marker = data[i + 1] & 0xff;
            int length = ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
            if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                int height = ((data[i + 5] & 0xff) << 8) | (data[i + 6] & 0xff);
                int width = ((data[i + 7] & 0xff) << 8) | (data[i + 8] & 0xff);
                int components = data[i + 9] & 0xff;
                return width > 0 && height > 0 ? new Jpeg(data, width, height, components) : null;
            }
            i += 2 + length;
        }
        return null;
    }
}
