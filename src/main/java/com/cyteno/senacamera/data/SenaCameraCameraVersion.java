/*
 * Parses, stores, compares and prints camera firmware versions. Each version has a major and minor
 * number, a secondary part typed as none, release candidate or patch, and a branch number.
 * getVersionFromString splits text such as "1.2.5_7" or "v1.2rc4" into these fields, and the
 * string constructor and initialize(String) call it. compare, equalsWith and getVersionString then
 * read the fields back.
 */
package com.cyteno.senacamera.data;

public class SenaCameraCameraVersion {

    final static String SENA_CAMERA_CAMERA_VERSION_INFO_STRING_NONE = "0.0.0_0";

    final static int SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_NONE = 0;
    final static int SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_RC = 1;
    final static int SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_PATCH = 2;


    int versionMajor;
    int versionMinor;
    int versionSecondaryType;
    int versionSecondary;
    int versionBranch;

    /**
     * Writes to ver only when major, minor and secondary all parse, so a failed parse returns
     * false and leaves ver unchanged. For example, "1.2.5_7" gives 1, 2, patch 5, branch 7;
     * "v1.2rc4" gives 1, 2, rc 4, branch 0; "1.2_3" gives 1, 2, no secondary, branch 3.
     */
    static boolean getVersionFromString(SenaCameraCameraVersion ver, String versionString) {
        if (versionString == null || versionString.length() < 1) return false;

        String tmp0 = new String(versionString);

        // remove 'v' in version string if exists
        if (tmp0.length() < 1) return false;
        if (tmp0.charAt(0) == 'v' || tmp0.charAt(0) == 'V') tmp0 = tmp0.substring(1);
        if (tmp0.length() < 3) return false;

        // parse version string
        int secondaryType;
        String majorString, minorString = null, secondaryString = null, branchString = null;
        int major, minor, secondary, branch = 0;
        int tmp1, tmp2;
        tmp1 = tmp0.indexOf('.');
        if (tmp1 == -1) return false;
        majorString = tmp0.substring(0, tmp1);
        tmp0 = tmp0.substring(tmp1+1);
        tmp1 = tmp0.indexOf("rc");
        // With no "rc" and no second dot, the remainder holds the minor number. Secondary is fixed
        // at "0", and the minor is taken from the text before the underscore further down.
        if (tmp1 == -1) {
            tmp2 = tmp0.indexOf('.');
            if (tmp2 == -1) {
                secondaryString = "0";
                secondaryType = SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_NONE;
            } else {
                minorString = tmp0.substring(0, tmp2);
                tmp0 = tmp0.substring(tmp2+1);
                secondaryType = SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_PATCH;
            }
        } else {
            minorString = tmp0.substring(0, tmp1);
            tmp0 = tmp0.substring(tmp1+2);
            secondaryType = SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_RC;
        }
        // Whichever of minor or secondary is still unset is taken from the text before the
        // underscore, and the text after it becomes the branch.
        tmp1 = tmp0.indexOf('_');
        if (tmp1 == -1) {
            if (secondaryString == null) {
                secondaryString = tmp0;
            } else {
                minorString = tmp0;
            }
        } else {
            if (secondaryString == null) {
                secondaryString = tmp0.substring(0, tmp1);
                branchString = tmp0.substring(tmp1+1);
            } else {
                minorString = tmp0.substring(0, tmp1);
                branchString = tmp0.substring(tmp1+1);
            }
        }

        // convert string to int
        try {
            major = Integer.parseInt(majorString);
            minor = Integer.parseInt(minorString);
            secondary = Integer.parseInt(secondaryString);
        } catch (Exception e) {
            return false;
        }
        // A missing or non-numeric branch, including the null left when there is no underscore,
        // falls back to 0 instead of failing the parse.
        try {
            branch = Integer.parseInt(branchString);
        } catch (Exception e) {
            branch = 0;
        }

        // set value
        ver.versionMajor = major;
        ver.versionMinor = minor;
        ver.versionSecondaryType = secondaryType;
        ver.versionSecondary = secondary;
        ver.versionBranch = branch;
        return true;
    }

    public SenaCameraCameraVersion() {
        initialize();
    }

    public SenaCameraCameraVersion(String versionString) {
        initialize(versionString);
    }

    public void initialize() {
        versionMajor = 0;
        versionMinor = 0;
        versionSecondaryType = SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_NONE;
        versionSecondary = 0;
        versionBranch = 0;
    }

    /**
     * If parsing fails, the fields are left as they were. For a new object from the string
     * constructor they stay 0, so isEmpty returns true.
     */
    public void initialize(String versionString) {
        getVersionFromString(this, versionString);
    }

    public void copyWith(SenaCameraCameraVersion ver) {
        this.versionMajor = ver.versionMajor;
        this.versionMinor = ver.versionMinor;
        this.versionSecondaryType = ver.versionSecondaryType;
        this.versionSecondary = ver.versionSecondary;
        this.versionBranch = ver.versionBranch;
    }

    public boolean isEmpty() {
        if (versionMajor != 0) return false;
        if (versionMinor != 0) return false;
        if (versionSecondaryType != SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_NONE) return false;
        if (versionSecondary != 0) return false;
        if (versionBranch != 0) return false;
        return true;
    }

    /**
     * The branch is never compared. With b_include_secondary false, only major and minor count.
     */
    public boolean equalsWith(SenaCameraCameraVersion ver, boolean b_include_secondary) {
        if (versionMajor != ver.versionMajor) return false;
        if (versionMinor != ver.versionMinor) return false;
        if (!b_include_secondary) return true;
        if (versionSecondaryType != ver.versionSecondaryType) return false;
        if (versionSecondary != ver.versionSecondary) return false;
        return true;
    }

    /**
     * Returns a negative, zero or positive difference, checking major first, then minor, then the
     * secondary type and number; the branch is ignored.
     */
    public int compare(SenaCameraCameraVersion ver, boolean b_include_secondary) {
        if (versionMajor != ver.versionMajor) return versionMajor - ver.versionMajor;
        if (versionMinor != ver.versionMinor) return versionMinor - ver.versionMinor;
        if (!b_include_secondary) return 0;

        // rc versions sort before release and patch versions
        int my_type = versionSecondaryType;
        int other_type = ver.versionSecondaryType;
        // Mapping rc to -1 puts it below none (0) and patch (2). For example, 1.2rc4 against plain
        // 1.2 gives -1 - 0 = -1.
        if (my_type == SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_RC) my_type = -1;
        if (other_type == SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_RC) other_type = -1;
        if (my_type != other_type) return my_type - other_type;

        if (versionSecondary != ver.versionSecondary) return versionSecondary - ver.versionSecondary;
        return 0;
    }

    /**
     * Returns null for an empty version. Otherwise, 1, 2, patch 5, branch 7 gives "1.2.5_7" with
     * the branch and "1.2.5" without it, and rc 4 gives "1.2rc4".
     */
    public String getVersionString(boolean b_include_branch) {
        if (isEmpty()) return null;
        String result;
        result = versionMajor + "." + versionMinor;
        if (versionSecondaryType != SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_NONE) {
            if (versionSecondaryType == SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_PATCH) result += ".";
            else if (versionSecondaryType == SENA_CAMERA_CAMERA_VERSION_SECONDARY_TYPE_RC) result += "rc";
            result += versionSecondary;
        }
        if (b_include_branch) result += "_" + versionBranch;
        return result;
    }

}
