/*
 * Holds the metadata of one media file listed from a camera and derives camera-side fields from
 * its path. setAmbarellMediaWithName parses name into ambarellaFileName, type flags and format,
 * and getAmbarellaThumbInfo depends on that by reading ambarellaFileName, so the parser must run
 * first. checkDownloadStatus compares the file against the phone's stored-media directory obtained
 * from MainActivity. copyThis and cloneThis duplicate an entry with its own bitmap copy, while the
 * static helpers convert sizes, durations and enum text.
 */
package com.cyteno.senacamera.data;

import android.graphics.Bitmap;

import com.cyteno.senacamera.MainActivity;

import java.io.File;

public class SenaCameraMedia {
    /**
     * Each flag is a distinct bit so several can be OR-ed into type; TYPE_NONE is zero, so OR-ing
     * it changes nothing.
     */
    public static final int TYPE_NONE    = 0x00;
    public static final int TYPE_LOOP_RECORDING = 0x01;
    public static final int TYPE_TIMELAPSE = 0x02;
    public static final int TYPE_PHOTO   = 0x04;
    public static final int TYPE_VIDEO_TAGGING = 0x08;

    public static final int ASPECT_RATIO_OTHER    = 0;
    public static final int ASPECT_RATIO_16_TO_9  = 1;
    public static final int ASPECT_RATIO_4_TO_3   = 2;


    public static final int MEDIA_LIST_COUNT_MAX  = 16;
    public static final String MEDIA_LIST_DIRECTORY = "DCIM";

    public static final int DOWNLOAD_STATUS_NOT_SELECTED = 0x00;
    public static final int DOWNLOAD_STATUS_SELECTED = 0x01;
    public static final int DOWNLOAD_STATUS_DOWNLOAD = 0x02;
    public static final int DOWNLOAD_STATUS_DOWNLOADED = 0x03;

    /**
     * Both prefixes are stripped from name by setAmbarellMediaWithName before the folder and file
     * name are split.
     */
    public static final String AMBA_MEDIA_LIST_DIRECTORY = "/tmp/SD0/DCIM/";
    public static final String AMBA_MEDIA_LIST_DIRECTORY_VIDEO_TAGGING = "/tmp/SD0/EVENT/";

    public enum Format {
        mov,
        avi,
        mp4,
        jpeg,
        all;

        /**
         * Numbers match those listed on the format field; all maps to 4, and getFormat turns any
         * value outside 0 to 3, negatives included, into all.
         */
        public static int getValue(Format format) {
            if (format==mov) return 0;
            else if (format==avi) return 1;
            else if (format==mp4) return 2;
            else if (format==jpeg) return 3;
            else
                return 4;
        }

        public static Format getFormat(int nValue) {
            if (nValue==0) return mov;
            else if (nValue==1) return avi;
            else if (nValue==2) return mp4;
            else if (nValue==3) return jpeg;
            else
                return all;
        }
    };

    /**
     * Thrown by strToEnum when no constant matches the text.
     */
    public static class SenaCameraMediaException extends Exception {
        private static final long serialVersionUID = 5682496499257041212L;

    };


    public String name;               //  Name of file
    public String infoName;           //  Name of file for information
    public String url;                //  Direct HTTP URL of file on the camera, or null

    public Format format;             //  Format of file    0:mov   1:avi   2:mp4   3:jpeg

    public long size;                 //  Size of file
    public String attr;               //  Attribute of file
    public String time;               //  Time of file
    public Bitmap bitmap;             //  Bitmap only for Video and Photo files
    public float runningTime;         //  Time of play for Video and Photo files
    public int type;                  //  Type flags of file
                                      //      TYPE_NONE
                                      //      TYPE_LOOP_RECORDING
                                      //      TYPE_TIMELAPSE
                                      //      TYPE_PHOTO
                                      //      TYPE_VIDEO_TAGGING
    public String ambarellaFileName;  //  File Name for Ambarella
    public int ambarellaDeleteCount;  //  Number of Ambarella files needed to delete this file

    /**
     * Both are zero after initialize, which getAspectRatioWith treats as ASPECT_RATIO_OTHER.
     */
    public int width;
    public int height;

    /**
     * Read by checkDownloadStatus; initialize does not reset it and copyThis does not copy it.
     */
    public boolean selected;

    /**
     * A zero side returns OTHER before any division. After the swap, 1920x1080 becomes 1080,1920
     * and 1080*16/9 is 1920, giving 16:9; 640x480 gives 480*16/9 = 853, not 640, then 480*4/3 =
     * 640, giving 4:3. The division is integer, so results are truncated.
     */
    public static int getAspectRatioWith(int width, int height) {
        int nAspectRatio = SenaCameraMedia.ASPECT_RATIO_OTHER;
        if (width==0 || height==0) {
            return nAspectRatio;
        }

        int num = 16;
        int den = 9;
        // make width the shorter side and height the longer one
        if (width>=height) {
            int t = width;
            width  = height;
            height = t;
        }

        if (width*num/den==height) {
            nAspectRatio = SenaCameraMedia.ASPECT_RATIO_16_TO_9;
        } else {
            num = 4;
            den = 3;
            if (width*num/den==height) {
                nAspectRatio = SenaCameraMedia.ASPECT_RATIO_4_TO_3;
            }
        }

        return nAspectRatio;
    }

    /**
     * Rounds to whole seconds, so 3725.4 gives 1 hour, 2 minutes, 5 seconds, shown as "1:02:05";
     * 65.0 has no hours and is shown as "01:05".
     */
    public static String getStringRunningTimeFrom(float fTime) {
        int fullSecond = Math.round(fTime);
        int sec        = fullSecond % 60;
        int fullMin    = fullSecond / 60;
        int min        = fullMin % 60;
        int hour       = fullMin / 60;

        return (hour>0) ? String.format("%d:%02d:%02d", hour, min, sec) : String.format("%02d:%02d", min, sec);
    }

    /**
     * Hours are dropped rather than shown, so 3725 seconds gives "02:05".
     */
    public static String getStringPlayingTimeForm(float fTime) {
        int fullSecond = Math.round(fTime);
        int sec        = fullSecond % 60;
        int fullMin    = fullSecond / 60;
        int min        = fullMin % 60;

        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Trims the text and compares it without regard to case against each constant's toString, so "
     * JPEG" yields jpeg; a null sValue fails at trim.
     */
    public static <E extends Enum<E>> E strToEnum(Class<E> eType, String sValue) throws SenaCameraMediaException {
        boolean equalIgnoreCase = false;
        String sEnum = sValue.trim();

        E[] listEnums = eType.getEnumConstants();
        for (E each:listEnums) {
            equalIgnoreCase = each.toString().equalsIgnoreCase(sEnum);
            if (equalIgnoreCase) return each;
        }
        throw new SenaCameraMediaException();
    }


    public SenaCameraMedia() {
        initialize();
    }

    /**
     * url and selected are left as they are; a new object has them at null and false. The format
     * starts as mp4.
     */
    public void initialize() {
        name        = null;
        infoName    = null;
        format      = Format.mp4;
        size        = 0;
        attr        = null;
        time        = null;
        bitmap      = null;
        runningTime = 0.0f;
        type        = TYPE_NONE;
        ambarellaFileName = null;
        ambarellaDeleteCount = 0;
        width  = 0;
        height = 0;
    }

    /**
     * copy with true gives a mutable bitmap independent of this one; with no source bitmap, the
     * target's bitmap is left untouched.
     */
    public void copyBitmap(SenaCameraMedia new_cMedia) {
        if (bitmap!=null) {
            new_cMedia.bitmap = bitmap.copy(bitmap.getConfig(), true);
        }
    }

    /**
     * Strings are shared, since they are immutable, but the bitmap is duplicated. url and selected
     * are not copied, and a null bitmap here leaves the target's bitmap as it was.
     */
    public void copyThis(SenaCameraMedia new_cMedia) {
        new_cMedia.name        = this.name;
        new_cMedia.infoName    = this.infoName;
        new_cMedia.format      = this.format;
        new_cMedia.size        = this.size;
        new_cMedia.attr        = this.attr;
        new_cMedia.time        = this.time;
        if (bitmap!=null) {
            new_cMedia.bitmap  = bitmap.copy(bitmap.getConfig(), true);
        }
        new_cMedia.runningTime = this.runningTime;
        new_cMedia.type        = this.type;
        new_cMedia.ambarellaFileName = this.ambarellaFileName;
        new_cMedia.ambarellaDeleteCount = this.ambarellaDeleteCount;
        new_cMedia.width  = this.width;
        new_cMedia.height = this.height;
    }

    /**
     * The target is freshly initialized, so fields that copyThis skips end up null or false.
     */
    public SenaCameraMedia cloneThis() {
        SenaCameraMedia theCopy = new SenaCameraMedia();
        copyThis(theCopy);

        return theCopy;
    }

    public String getStringRunningTime() {
        return getStringRunningTimeFrom(runningTime);
    }

    /**
     * The do-while(false) lets break jump straight to the return. An unselected entry gives
     * NOT_SELECTED, a selected one whose file is missing gives DOWNLOAD, and a selected one whose
     * file exists stays SELECTED.
     */
    public int checkDownloadStatus() {
        int downloadStatus;

        do {
            if (selected==false) {
                downloadStatus = DOWNLOAD_STATUS_NOT_SELECTED;
                break;
            } else {
                downloadStatus = DOWNLOAD_STATUS_SELECTED;
            }

            boolean existFile      = false;
            String  strPhoneDDCIM  = MainActivity.getDirectoryStoredMedia().getPath();
            String  strNoPathFName = "";
            // Prefers ambarellaFileName; otherwise only the last path segment of name is used,
            // which then must not be null.
            if (ambarellaFileName!=null && ambarellaFileName.length()>0) {
                strNoPathFName = ambarellaFileName;
            } else {
                strNoPathFName = name.substring(name.lastIndexOf(File.separator) + 1);
            }

            File file = new File(strPhoneDDCIM, strNoPathFName);
            existFile = file.exists();

            if (existFile==false) {
                downloadStatus = DOWNLOAD_STATUS_DOWNLOAD;
                break;
            }
        } while (false);

        return downloadStatus;
    }

    /**
     * "0:" is removed before the directory prefixes, because those prefixes only match once it is
     * gone. For "0:/tmp/SD0/DCIM/100MEDIA/ABCDEFN.MP4" the rest is "100MEDIA/ABCDEFN.MP4", and
     * ambarellaFileName becomes "100MEDIAABCDEFN.MP4" with no slash. A slash must remain after
     * stripping, or substring(0,-1) throws.
     */
    public void setAmbarellMediaWithName() {
        String sName = name;
        String uName;

        if (sName.startsWith("0:"))
            sName = sName.substring(new String("0:").length());
        if (sName.startsWith(AMBA_MEDIA_LIST_DIRECTORY))
            sName = sName.substring(new String(AMBA_MEDIA_LIST_DIRECTORY).length());
        if (sName.startsWith(AMBA_MEDIA_LIST_DIRECTORY_VIDEO_TAGGING))
            sName = sName.substring(new String(AMBA_MEDIA_LIST_DIRECTORY_VIDEO_TAGGING).length());
        int nSlash = sName.indexOf('/');
        String sFolder  = sName.substring(0,nSlash);
        String sOnlyName = sName.substring(nSlash+1);

        uName = sOnlyName.toUpperCase();

        this.ambarellaFileName = sFolder+sOnlyName;

        // Flags are OR-ed into the existing type rather than replacing it. Other extensions leave
        // type and format unchanged, but ambarellaFileName is still set.
        if (uName.endsWith(".JPG")) {
            this.type |= SenaCameraMedia.TYPE_PHOTO;
            try {
                this.format = strToEnum(SenaCameraMedia.Format.class, "jpeg");
            } catch (Exception e) {
                // format stays unchanged
            }
        } else if (uName.endsWith(".MP4")) {
            // The seventh character of the upper-cased file name picks the flag, so the name needs
            // at least seven characters. Unknown letters add nothing.
            String sSenaType = uName.substring(6,7);
            if (sSenaType.equals("N")) {
                this.type |= SenaCameraMedia.TYPE_NONE;
            } else if (sSenaType.equals("T")) {
                this.type |= SenaCameraMedia.TYPE_TIMELAPSE;
            } else if (sSenaType.equals("L")) {
                this.type |= SenaCameraMedia.TYPE_LOOP_RECORDING;
            } else if (sSenaType.equals("E")) {
                this.type |= SenaCameraMedia.TYPE_VIDEO_TAGGING;
            }
            try {
                this.format = strToEnum(SenaCameraMedia.Format.class, "mp4");
            } catch (Exception e) {
                // format stays unchanged
            }
        }
    }

    /**
     * For an .MP4 name, the A before the first "A.MP4" found is replaced by B, keeping the rest of
     * the original case, so "clipA.mp4" becomes "clipB.mp4". Without "A.MP4", indexOf returns -1
     * and substring throws. Other names are returned unchanged.
     */
    public String getAmbarellaBName() {
        String sNameB = name;
        String sNameA;
        String sEnd;

        String uName = name.toUpperCase();

        if (uName.endsWith(".MP4")) {
            int nA = uName.indexOf("A.MP4");
            sNameA = sNameB.substring(0,nA);
            sEnd   = sNameB.substring(nA+1);
            sNameB = sNameA+"B"+sEnd;
        }

        return sNameB;
    }

    /**
     * Returns {name to request, thumb type}: name with "Thumb" for JPG, the B name with "IDR" for
     * MP4, and two nulls for anything else. The extension is taken from ambarellaFileName, which
     * must be non-null.
     */
    public String[] getAmbarellaThumbInfo() {
        String nameThumb = null;
        String thumbType = null;
        // The array starts with nulls; reassigning the locals does not update it, hence the
        // explicit stores before returning.
        String[] tInfo = {nameThumb, thumbType};

        String uName = ambarellaFileName.toUpperCase();
        if (uName.endsWith(".JPG")) {
            nameThumb = name;
            thumbType = "Thumb";
        } else if (uName.endsWith(".MP4")) {
            nameThumb = getAmbarellaBName();
            thumbType = "IDR";
        }

        tInfo[0] = nameThumb;
        tInfo[1] = thumbType;
        return tInfo;
    }
}
