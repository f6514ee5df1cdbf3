package lorroza.listenbooks.server;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Audio, images and the chapter-url cipher of the backend stand-in, all made in code. */
final class Media {

    static final int RATE = 8000;

    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Chapter url cipher shared with the app's EncryptUtils.decrypt(url, content_key):
     * AES/CBC/PKCS5Padding, key and IV = the first 16 bytes of content_key (UTF-8), output standard Base64.
     */
    static String encrypt(String plain, String contentKey) {
        try {
            byte[] key = Arrays.copyOf(contentKey.getBytes(StandardCharsets.UTF_8), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int wavSize(int seconds) {
        return 44 + seconds * RATE * 2;
    }

    /** 16-bit PCM mono WAV of a sine tone with short fades; cached by frequency and length. */
    static byte[] wav(int seconds, int freq) {
        String key = "wav:" + seconds + ":" + freq;
        byte[] cached = CACHE.get(key);
        if (cached != null) return cached;
        int samples = seconds * RATE, dataLen = samples * 2;
        byte[] out = new byte[44 + dataLen];
        put(out, 0, "RIFF");
        le(out, 4, 36 + dataLen, 4);
        put(out, 8, "WAVEfmt ");
        le(out, 16, 16, 4);
        le(out, 20, 1, 2);
        le(out, 22, 1, 2);
        le(out, 24, RATE, 4);
        le(out, 28, RATE * 2, 4);
        le(out, 32, 2, 2);
        le(out, 34, 16, 2);
        put(out, 36, "data");
        le(out, 40, dataLen, 4);
        int fade = RATE / 20;
        for (int n = 0; n < samples; n++) {
            double gain = Math.min(1.0, Math.min(n, samples - 1 - n) / (double) fade);
            int v = (int) (Math.sin(2 * Math.PI * freq * n / RATE) * 9000 * gain);
            le(out, 44 + n * 2, v, 2);
        }
        CACHE.put(key, out);
        return out;
    }

    private static void put(byte[] b, int at, String s) {
        byte[] src = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(src, 0, b, at, src.length);
    }

    private static void le(byte[] b, int at, int v, int len) {
        for (int k = 0; k < len; k++) b[at + k] = (byte) (v >> (8 * k));
    }

    /** Placeholder PNG for an img/ path: size by kind (cover, banner, splash, else square), colours from the path. */
    static byte[] png(String path) {
        byte[] cached = CACHE.get(path);
        if (cached != null) return cached;
        System.setProperty("java.awt.headless", "true");
        String kind = path.split("/").length > 1 ? path.split("/")[1] : "";
        int w = 200, h = 200;
        if (kind.equals("cover")) {
            w = 300;
            h = 400;
        } else if (kind.equals("banner") || kind.equals("activity")) {
            w = 750;
            h = 300;
        } else if (kind.equals("splash")) {
            w = 360;
            h = 640;
        }
        int hash = path.hashCode();
        Color bg = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        if (kind.equals("qr")) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.BLACK);
            int cells = 21, cell = w / (cells + 2);
            for (int y = 0; y < cells; y++) {
                for (int x = 0; x < cells; x++) {
                    boolean finder = (x < 8 && y < 8) || (x > cells - 9 && y < 8) || (x < 8 && y > cells - 9);
                    if (!finder && ((hash ^ x * 73856093 ^ y * 19349663) * 0x9E3779B1 >>> 16 & 1) == 1) {
                        g.fillRect((x + 1) * cell, (y + 1) * cell, cell, cell);
                    }
                }
            }
            int[][] corners = {{0, 0}, {cells - 7, 0}, {0, cells - 7}};
            for (int[] c : corners) {
                int x = (c[0] + 1) * cell, y = (c[1] + 1) * cell;
                g.setColor(Color.BLACK);
                g.fillRect(x, y, 7 * cell, 7 * cell);
                g.setColor(Color.WHITE);
                g.fillRect(x + cell, y + cell, 5 * cell, 5 * cell);
                g.setColor(Color.BLACK);
                g.fillRect(x + 2 * cell, y + 2 * cell, 3 * cell, 3 * cell);
            }
        } else {
            g.setColor(bg.darker());
            g.fillOval(w / 5, h / 5, w * 3 / 5, w * 3 / 5);
            g.setColor(new Color(255, 255, 255, 170));
            g.fillRect(w / 8, h - h / 4, w * 3 / 4, h / 12);
        }
        g.dispose();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            byte[] out = bos.toByteArray();
            CACHE.put(path, out);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The update package that server_version names: a zip with a placeholder entry (not an installable APK), 64 KB of content, the same bytes for each request. */
    static byte[] apk(String name) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.setLevel(0);
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("assets/update.txt");
                entry.setTime(1262304000000L); // fixed, so that each download serves the same bytes
                zip.putNextEntry(entry);
                byte[] line = (name + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                for (int n = 0; n < 65536; n += line.length) zip.write(line);
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".m4a")) return "audio/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}
