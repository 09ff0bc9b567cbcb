package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The stand-in's online font catalogue under {@code /fonts}, made in {@code <data>/fonts} when the
 * server starts: {@code categories.json} (the category tree: id, name, count, children),
 * {@code list/<cid>.json} (the fonts of a category: id, name, preview, file, size, downloads,
 * author, date; paths relative to the server), {@code previews/<id>.png} (a plain coloured
 * image) and {@code files/*.ttf}, copies of Debian's fonts-dejavu-core fonts, served with Range
 * support. Tests may set {@link #chunkDelayMillis} to slow font files down.
 */
public class FontCatalogHandler implements HttpHandler {

    private static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu");

    /** id, name, file, date, downloads, colour, categories */
    private static final Object[][] FONTS = {
            {1, "DejaVu Sans", "DejaVuSans.ttf", "2024-03-01", 1200, 0x1E88E5, new int[]{1}},
            {2, "DejaVu Sans Bold", "DejaVuSans-Bold.ttf", "2024-05-01", 800, 0x43A047, new int[]{1}},
            {3, "DejaVu Sans Mono", "DejaVuSansMono.ttf", "2024-01-01", 950, 0xFB8C00, new int[]{1, 3}},
            {4, "DejaVu Sans Mono Bold", "DejaVuSansMono-Bold.ttf", "2023-11-01", 400, 0x8E24AA, new int[]{3}},
            {5, "DejaVu Serif", "DejaVuSerif.ttf", "2024-02-01", 600, 0xE53935, new int[]{2}},
            {6, "DejaVu Serif Bold", "DejaVuSerif-Bold.ttf", "2023-12-01", 300, 0x00897B, new int[]{2}},
    };
    private static final String[] CATEGORY_NAMES = {"", "Sans", "Serif", "Monospace", "Korean", "Japanese",
            "Simplified Chinese", "Traditional Chinese"};

    public static volatile int chunkDelayMillis = 0;

    private final File root;

    FontCatalogHandler(File dataDir) throws IOException {
        root = new File(dataDir, "fonts");
        new File(root, "files").mkdirs();
        new File(root, "previews").mkdirs();
        new File(root, "list").mkdirs();
        StringBuilder[] lists = new StringBuilder[CATEGORY_NAMES.length];
        for (Object[] font : FONTS) {
            File copy = new File(root, "files/" + font[2]);
            Files.copy(new File(DEJAVU, (String) font[2]).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.write(new File(root, "previews/" + font[0] + ".png").toPath(), png(240, 48, (Integer) font[5]));
            for (int cid : (int[]) font[6]) {
                lists[cid] = lists[cid] == null ? new StringBuilder() : lists[cid].append(',');
                lists[cid].append(String.format("{\"id\":%d,\"name\":\"%s\",\"preview\":\"fonts/previews/%d.png\","
                                + "\"file\":\"fonts/files/%s\",\"size\":%d,\"downloads\":%d,\"author\":\"DejaVu fonts team\","
                                + "\"date\":\"%s\"}", font[0], font[1], font[0], font[2], copy.length(), font[4], font[3]));
            }
        }
        StringBuilder categories = new StringBuilder("[{\"id\":0,\"name\":\"Latin\",\"count\":0,\"children\":[");
        for (int cid = 1; cid < CATEGORY_NAMES.length; cid++) {
            String list = lists[cid] == null ? "" : lists[cid].toString();
            Files.write(new File(root, "list/" + cid + ".json").toPath(), ("[" + list + "]").getBytes(StandardCharsets.UTF_8));
            int count = list.isEmpty() ? 0 : list.split("\\{").length - 1;
            categories.append(cid == 4 ? "]}," : cid > 1 ? "," : "")
                    .append(String.format("{\"id\":%d,\"name\":\"%s\",\"count\":%d,\"children\":[]}", cid, CATEGORY_NAMES[cid], count));
        }
        Files.write(new File(root, "categories.json").toPath(), categories.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring("/fonts".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            StubServer.send(exchange, 404, new byte[0]);
            return;
        }
        long total = file.length();
        long start = 0;
        long end = total - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            start = Long.parseLong(parts[0]);
            if (!parts[1].isEmpty()) {
                end = Math.min(end, Long.parseLong(parts[1]));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                StubServer.send(exchange, 416, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = end - start + 1;
        exchange.sendResponseHeaders(range != null ? 206 : 200, length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            while (length > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                out.write(buffer, 0, n);
                out.flush();
                length -= n;
                if (chunkDelayMillis > 0) {
                    try {
                        Thread.sleep(chunkDelayMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // the client went away (a paused download)
        }
    }

    /** A plain PNG of one colour. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
