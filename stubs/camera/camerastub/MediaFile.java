// Stand-in for the Wi-Fi camera (a device that can't be had here), for tests and the start command.
package camerastub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One file on the camera's card with the bytes it serves: the file itself and its thumbnail
 * (a JPEG, or for an Ambarella video one H.264 IDR frame). Sizes and md5 sums are those of the
 * bytes held here.
 */
public final class MediaFile {
    public final String path;
    public final boolean video;
    public final byte[] data;
    public final String md5;
    public final byte[] thumb;
    public final String thumbMd5;
    /** Camera-clock time the file was made, in ms. */
    public final long time;
    /** Seconds; 0 for a photo. */
    public final int duration;
    public final int width;
    public final int height;
    /** A locked file refuses deletion. */
    public volatile boolean locked;

    public MediaFile(String path, boolean video, byte[] data, byte[] thumb, long time, int duration,
            int width, int height) {
        this.path = path;
        this.video = video;
        this.data = data;
        this.md5 = MediaMaker.md5(data);
        this.thumb = thumb;
        this.thumbMd5 = MediaMaker.md5(thumb);
        this.time = time;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public long size() {
        return data.length;
    }

    public String name() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** yyyy-MM-dd HH:mm:ss, fixed width so that text order is time order. */
    public String date() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    @Override
    public String toString() {
        return path + " " + data.length + " " + date();
    }
}
