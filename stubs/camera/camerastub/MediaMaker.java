// Stand-in for the Wi-Fi camera (a device that can't be had here), for tests and the start command.
package camerastub;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

/**
 * Makes the bytes of the camera's media: JPEG photos and thumbnails, MP4 clips and the single
 * H.264 IDR frame (SPS + PPS + IDR, Annex-B, baseline) the Ambarella kind sends as a video
 * thumbnail. Each picture is drawn from a seed, so different files differ. Results are kept in a
 * small cache because tests start the camera many times with the same media.
 */
public final class MediaMaker {
    private static final Map<String, byte[]> CACHE = new LinkedHashMap<String, byte[]>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> e) {
            return size() > 64;
        }
    };

    private MediaMaker() {
    }

    public static byte[] jpeg(int w, int h, long seed) throws IOException {
        String key = "jpg" + w + "x" + h + ":" + seed;
        byte[] b = cached(key);
        if (b != null) {
            return b;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, colour(seed, 0), w, h, colour(seed, 1)));
        g.fillRect(0, 0, w, h);
        g.setColor(colour(seed, 2));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "jpg", out)) {
            throw new IOException("no JPEG writer");
        }
        return put(key, out.toByteArray());
    }

    /** One access unit, SPS + PPS + IDR, as the app's jcodec H264Decoder reads it. */
    public static byte[] idr(int w, int h, long seed) {
        String key = "idr" + w + "x" + h + ":" + seed;
        byte[] b = cached(key);
        if (b != null) {
            return b;
        }
        Picture p = yuv(w, h, seed);
        H264Encoder enc = H264Encoder.createH264Encoder();
        ByteBuffer out = enc.encodeIDRFrame(p, ByteBuffer.allocate(enc.estimateBufferSize(p)));
        byte[] r = new byte[out.remaining()];
        out.get(r);
        return put(key, r);
    }

    /** An MP4 (H.264) lasting seconds, two frames long so it is quick to make. */
    public static byte[] mp4(int w, int h, int seconds, long seed) throws IOException {
        int secs = Math.max(1, seconds);
        String key = "mp4" + w + "x" + h + ":" + secs + ":" + seed;
        byte[] b = cached(key);
        if (b != null) {
            return b;
        }
        ByteBufferSeekableByteChannel ch = ByteBufferSeekableByteChannel.writeToByteBuffer(
                ByteBuffer.allocate(w * h * 3 + (1 << 16)));
        SequenceEncoder enc = SequenceEncoder.createWithFps(ch, new Rational(2, secs));
        for (int i = 0; i < 2; i++) {
            enc.encodeNativeFrame(rgb(w, h, seed + i));
        }
        enc.finish();
        ByteBuffer c = ch.getContents();
        byte[] r = new byte[(int) ch.size()];
        c.position(0);
        c.get(r);
        return put(key, r);
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                s.append(String.format("%02x", x & 0xff));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Color colour(long seed, int n) {
        long v = (seed + 1) * 2654435761L + n * 40503L;
        return new Color((int) (v & 0xff), (int) ((v >> 8) & 0xff), (int) ((v >> 16) & 0xff));
    }

    /** jcodec planes hold samples minus 128. */
    private static Picture yuv(int w, int h, long seed) {
        Picture p = Picture.create(w, h, ColorSpace.YUV420J);
        byte[][] d = p.getData();
        int shift = (int) (seed % 97);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                d[0][y * w + x] = (byte) (((x + y + shift) & 0xff) - 128);
            }
        }
        Color c = colour(seed, 0);
        java.util.Arrays.fill(d[1], (byte) (c.getRed() / 2 - 64));
        java.util.Arrays.fill(d[2], (byte) (c.getBlue() / 2 - 64));
        return p;
    }

    private static Picture rgb(int w, int h, long seed) {
        Picture p = Picture.create(w, h, ColorSpace.RGB);
        byte[] d = p.getData()[0];
        Color a = colour(seed, 0);
        Color b = colour(seed, 1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (y * w + x) * 3;
                Color c = ((x / 16 + y / 16) & 1) == 0 ? a : b;
                d[i] = (byte) (c.getRed() - 128);
                d[i + 1] = (byte) (c.getGreen() - 128);
                d[i + 2] = (byte) (c.getBlue() - 128);
            }
        }
        return p;
    }

    private static synchronized byte[] cached(String key) {
        return CACHE.get(key);
    }

    private static synchronized byte[] put(String key, byte[] value) {
        CACHE.put(key, value);
        return value;
    }
}
