/*
 * Binds a list of camera media items to grid cells and routes taps on those cells to selection or
 * playback. getView fills each cell with a thumbnail or placeholder, a type icon and a running
 * time, and shows a selection overlay whose state depends on the mode of the FragmentMedia
 * instance. One click listener and one long-click listener are shared by every cell; each reads
 * the row position back from the tapped view's tag. playMedia picks how to open an item from three
 * things: whether it is stored locally, its format and the camera type. It either starts an
 * ACTION_VIEW intent, switches to the RTSP player screen, or asks MainActivity to download a
 * photo. setData must be called before remote items are played or thumbnails are tapped in play
 * mode, because data stays null until then.
 */
package com.cyteno.senacamera.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteno.senacamera.FragmentMedia;
import com.cyteno.senacamera.FragmentRtspMediaPlayer;
import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.R;
import com.cyteno.senacamera.comm.CameraCommand;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.ui.VideoViewer;

import java.io.File;
import java.util.ArrayList;

public class SenaCameraArrayAdapterMedias extends ArrayAdapter<SenaCameraMedia> {

    /**
     * A single holder field shared by all getView calls; it refers to whichever cell was bound
     * last, not to one cell per row.
     */
    private ViewHolder viewHolder = null;
    private LayoutInflater inflater = null;
    /**
     * Used by the click listener to bounds-check positions. setArrayList replaces only this field;
     * the list handed to the ArrayAdapter superclass, which backs getItem and getCount, is
     * unchanged.
     */
    private ArrayList<SenaCameraMedia> arrayList = null;
    private SenaCameraData data = null;
    /**
     * The constructor casts its Context to MainActivity, so building this adapter with any other
     * Context throws ClassCastException.
     */
    private MainActivity context = null;

    public SenaCameraArrayAdapterMedias(Context c, int layoutID, ArrayList<SenaCameraMedia> arrayList) {
        super(c, layoutID, arrayList);
        this.arrayList = arrayList;
        this.inflater = LayoutInflater.from(c);
        this.context = (MainActivity) c;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public SenaCameraMedia getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled: a new view is inflated and its child lookups are cached in a tag
        // only when the grid supplies no reusable view. Otherwise the cached holder is read back
        // from the tag.
        if (convertView == null) {
            this.viewHolder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.grid_media, null);
            this.viewHolder.ivMedia = convertView.findViewById(R.id.iv_media);
            this.viewHolder.llMediaInfo = convertView.findViewById(R.id.ll_media_info);
            this.viewHolder.ivMediaInfoType = convertView.findViewById(R.id.iv_media_info_type);
            this.viewHolder.tvMediaInfoRunningTime = convertView.findViewById(R.id.tv_media_info_running_time);
            this.viewHolder.ivMediaCheck = convertView.findViewById(R.id.iv_media_check);
            this.viewHolder.tvMediaCheckBackground = convertView.findViewById(R.id.tv_media_check_background);

            convertView.setTag(this.viewHolder);
        } else {
            this.viewHolder = (ViewHolder) convertView.getTag();
        }

        // The check views are hidden first because a recycled cell still carries the visibility
        // left by the item it showed before; the mode branch below sets their final state.
        this.viewHolder.tvMediaCheckBackground.setVisibility(View.GONE);
        this.viewHolder.ivMediaCheck.setVisibility(View.GONE);

        SenaCameraMedia media = this.getItem(position);

        // Items without a decoded thumbnail show the generic media drawable instead.
        if (media.bitmap == null) {
            this.viewHolder.ivMedia.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.media, null));
        } else {
            this.viewHolder.ivMedia.setImageBitmap(media.bitmap);
        }

        // media.type is a bit mask: 1 loop recording, 4 photo, 2 timelapse, 8 tagging
        if ((media.type & SenaCameraMedia.TYPE_LOOP_RECORDING) > 0) {
            // The checks run in order, so when several bits are set the earlier one wins. For
            // example, type 9 (loop recording plus tagging) shows the loop-recording icon.
            this.viewHolder.ivMediaInfoType.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_media_info_loop_recording, null));
        } else if ((media.type & SenaCameraMedia.TYPE_PHOTO) > 0) {
            this.viewHolder.ivMediaInfoType.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_media_info_photo, null));
        } else if ((media.type & SenaCameraMedia.TYPE_TIMELAPSE) > 0) {
            this.viewHolder.ivMediaInfoType.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_media_info_timelapse, null));
        } else if ((media.type & SenaCameraMedia.TYPE_VIDEO_TAGGING) > 0) {
            this.viewHolder.ivMediaInfoType.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_media_info_video_tagging, null));
        } else {
            // Reached when none of the four bits is set, e.g. type 0, which is drawn as a plain
            // video.
            this.viewHolder.ivMediaInfoType.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_media_info_video, null));
        }

        // A running time of 0 or less uses INVISIBLE rather than GONE, so the text still takes up
        // its space and the cell layout stays the same.
        if (media.runningTime > 0) {
            this.viewHolder.tvMediaInfoRunningTime.setText(media.getStringRunningTime());
            this.viewHolder.tvMediaInfoRunningTime.setVisibility(View.VISIBLE);
        } else {
            this.viewHolder.tvMediaInfoRunningTime.setVisibility(View.INVISIBLE);
        }

        // In play mode neither the overlay nor the check icon is shown. In any other mode the
        // check icon is always visible, and the overlay appears only for selected items.
        if (FragmentMedia.newInstance().mode == FragmentMedia.MODE_PLAY) {
            this.viewHolder.tvMediaCheckBackground.setVisibility(View.INVISIBLE);
            this.viewHolder.ivMediaCheck.setVisibility(View.INVISIBLE);
        } else {
            if (media.selected) {
                // The overlay is sized to the thumbnail's current width and height so it covers
                // exactly the image.
                this.viewHolder.tvMediaCheckBackground.setWidth(this.viewHolder.ivMedia.getWidth());
                this.viewHolder.tvMediaCheckBackground.setHeight(this.viewHolder.ivMedia.getHeight());
                this.viewHolder.tvMediaCheckBackground.setVisibility(View.VISIBLE);
            } else {
                this.viewHolder.tvMediaCheckBackground.setVisibility(View.INVISIBLE);
            }

            this.viewHolder.ivMediaCheck.setSelected(media.selected);
            this.viewHolder.ivMediaCheck.setVisibility(View.VISIBLE);
        }

        // The position is stored as a tag on each tappable view because the listeners are shared
        // across all rows; they parse it back with Integer.parseInt.
        this.viewHolder.ivMedia.setTag(position);
        this.viewHolder.ivMedia.setOnClickListener(this.buttonClickListener);
        this.viewHolder.ivMedia.setOnLongClickListener(this.buttonLongClickListener);
        this.viewHolder.ivMedia.setFocusable(false);

        this.viewHolder.tvMediaCheckBackground.setTag(position);
        this.viewHolder.tvMediaCheckBackground.setOnClickListener(this.buttonClickListener);
        this.viewHolder.tvMediaCheckBackground.setOnLongClickListener(this.buttonLongClickListener);
        this.viewHolder.tvMediaCheckBackground.setFocusable(false);

        this.viewHolder.ivMediaCheck.setTag(position);
        this.viewHolder.ivMediaCheck.setOnClickListener(this.buttonClickListener);
        this.viewHolder.ivMediaCheck.setOnLongClickListener(this.buttonLongClickListener);
        this.viewHolder.ivMediaCheck.setFocusable(false);

        return convertView;
    }

    /**
     * Must be set before playMedia handles non-stored media, and before a thumbnail is tapped in
     * play mode, since both dereference data.
     */
    public void setData(SenaCameraData data) {
        this.data = data;
    }

    public SenaCameraData getData() {
        return this.data;
    }

    public void setArrayList(ArrayList<SenaCameraMedia> arrayList) {
        this.arrayList = arrayList;
    }

    public ArrayList<SenaCameraMedia> getArrayList() {
        return this.arrayList;
    }

    /**
     * Flips the item's selected flag and then calls FragmentMedia's updateFragment. The adapter
     * itself does not call notifyDataSetChanged here.
     */
    public void checkMedia(int ImageViewIndex) {
        SenaCameraMedia media = this.getItem(ImageViewIndex);
        media.selected = (media.selected == false);

        FragmentMedia.newInstance().updateFragment();
    }

    public void playMedia(int ImageViewIndex) {
        Intent intent;
        SenaCameraMedia media = this.getItem(ImageViewIndex);

        // Stored media treat media.name as a location. On Android Q and later it is parsed as a
        // URI string; on earlier versions it is wrapped as a file URI. All three video formats are
        // sent with the MIME type "video/3gp".
        if (FragmentMedia.newInstance().storedMedia) {
            final File file = new File(media.name);

            if ((media.format == SenaCameraMedia.Format.mov)
                    || (media.format == SenaCameraMedia.Format.avi)
                    || (media.format == SenaCameraMedia.Format.mp4)) {

                intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent.setDataAndType(Uri.parse(media.name), "video/3gp");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "video/3gp");
                }
            } else if (media.format == SenaCameraMedia.Format.jpeg) {
                intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent.setDataAndType(Uri.parse(media.name), "image/jpeg");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
                }
            } else {
                // Formats other than mov, avi, mp4 and jpeg open nothing.
                return;
            }
        } else {
            if ((media.format == SenaCameraMedia.Format.mov)
                    || (media.format == SenaCameraMedia.Format.avi)
                    || (media.format == SenaCameraMedia.Format.mp4)) {
                // For AIT cameras, media.name is appended directly after the camera IP with no
                // separator added, forming an HTTP URL.
                if (this.data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("http://" + CameraCommand.getCameraIp() + media.name), "video/3gp");
                } else if (this.data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                    String url = "rtsp://" + CameraCommand.getCameraIp() + media.getAmbarellaBName();

                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    this.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);

                    // Ambarella videos do not start an external activity. The RTSP URL is handed
                    // to the player fragment, the static VideoViewer playback state is reset to
                    // start at position 0 and play, and the drawer switches to the RTSP player
                    // screen. The early return skips startActivity.
                    FragmentRtspMediaPlayer.newInstance().rtspUrl = url;
                    VideoViewer.runningTime = media.runningTime;
                    VideoViewer.position = 0;
                    VideoViewer.positionSaved = 0;
                    VideoViewer.playingSaved = true;
                    VideoViewer.doBackOnStop = true;

                    this.context.navigationDrawerFragment.selectItem(MainActivity.MODE_RTSP_MEDIA_PLAYER);
                    return;
                } else {
                    // Other camera types open the item's own url field.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(media.url), "video/*");
                }
            } else if (media.format == SenaCameraMedia.Format.jpeg) {
                if (this.data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("http://" + CameraCommand.getCameraIp() + media.name), "image/jpeg");
                } else if (this.data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                    // Ambarella photos are downloaded through MainActivity while a progress bar is
                    // shown. If the download call throws, the progress bar is hidden so the screen
                    // does not stay blocked; either way the method returns without starting an
                    // intent.
                    this.context.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, this.context.getResources().getString(R.string.progress_bar_description_reading_media));
                    this.context.initializeDownloadData();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            // On Q and later, the item's ambarellaFileName is passed as the
                            // destination.
                            this.context.ambaGetPhotoMediaFile(media.name, media.ambarellaFileName, media);
                        } catch (Exception e) {
                            this.context.sendMessageOfHideProgressBar();
                        }
                    } else {
                        // Before Q, the photo goes to a fixed path under the stored-media
                        // directory. Any file already at that path is deleted first, so the
                        // download does not find an earlier photo there.
                        String localFileName = MainActivity.directoryStoredMedia + File.separator + this.context.getResources().getString(R.string.info_folder_name) + File.separator + this.context.getResources().getString(R.string.ambarella_photo_media_file_name);
                        File localFile = new File(localFileName);

                        if (localFile.exists() == true) {
                            localFile.delete();
                        }

                        try {
                            this.context.ambaGetPhotoMediaFile(media.name, localFileName, media);
                        } catch (Exception e) {
                            this.context.sendMessageOfHideProgressBar();
                        }
                    }
                    return;
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(media.url), "image/*");
                }
            } else {
                return;
            }
        }

        // Every branch that reaches this line has assigned the intent; the other branches return
        // early.
        FragmentMedia.newInstance().startActivity(intent);
    }

    @Override
    protected void finalize() throws Throwable {
        this.free();
        super.finalize();
    }

    /**
     * Drops all references; in the shown code it is called only from finalize.
     */
    private void free() {
        this.viewHolder = null;
        this.inflater = null;
        this.arrayList = null;
        this.data = null;
        this.context = null;
    }

    /**
     * Taps are ignored while MainActivity reports actions as disabled or the navigation drawer is
     * open. Positions outside arrayList are ignored as well.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context.actionEnabled() == false) {
                return;
            }

            if (context.navigationDrawerFragment.isDrawerOpen() == true) {
                return;
            }

            int index = Integer.parseInt(v.getTag().toString());

            if ((index > -1) && (index < arrayList.size())) {
                switch (v.getId()) {
                    case R.id.iv_media:
                        if (FragmentMedia.newInstance().mode == FragmentMedia.MODE_PLAY) {
                            // In play mode a thumbnail tap clears every selection and marks only
                            // the tapped item before playing it. The same index is used on
                            // data.medias, with its own bounds check, because that list is
                            // separate from arrayList.
                            data.selectAllMedia(false);
                            if ((index > -1) && (index < data.medias.size())) {
                                SenaCameraMedia media = data.medias.get(index);
                                media.selected = true;
                            }

                            playMedia(index);
                        } else {
                            checkMedia(index);
                        }
                        break;

                    case R.id.iv_media_check:
                    case R.id.tv_media_check_background:
                        checkMedia(index);
                        break;
                }
            }
        }
    };

    /**
     * Returns true after ignoring a long press during disabled actions or an open drawer, so the
     * long press is still consumed. Only views outside the handled ids return false.
     */
    private View.OnLongClickListener buttonLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (context.actionEnabled() == false) {
                return true;
            }

            if (context.navigationDrawerFragment.isDrawerOpen() == true) {
                return true;
            }

            int index = Integer.parseInt(v.getTag().toString());

            switch (v.getId()) {
                case R.id.iv_media:
                    // A long press on a thumbnail calls changeMode with that position, whatever
                    // the current mode.
                    FragmentMedia.newInstance().changeMode(index);
                    return true;

                case R.id.iv_media_check:
                case R.id.tv_media_check_background:
                    if (FragmentMedia.newInstance().mode == FragmentMedia.MODE_PLAY) {
                        FragmentMedia.newInstance().changeMode(index);
                    } else {
                        // Outside play mode, a long press on the check icon toggles select-all
                        // (all selected becomes none, anything else becomes all), while a long
                        // press on the overlay calls changeMode without a position. Both paths use
                        // MainActivity's data rather than this adapter's data field.
                        if (v.getId() == R.id.iv_media_check) {
                            if (context.data.checkAllMediasSelected() == true) {
                                context.data.selectAllMedia(false);
                            } else {
                                context.data.selectAllMedia(true);
                            }
                        } else {
                            FragmentMedia.newInstance().changeMode();
                        }

                        FragmentMedia.newInstance().updateFragment();
                    }
                    return true;

                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Caches the child views of one inflated cell so that rebinding a recycled cell needs no
     * further findViewById calls.
     */
    class ViewHolder {
        ImageView ivMedia = null;
        LinearLayout llMediaInfo = null;
        ImageView ivMediaInfoType = null;
        TextView tvMediaInfoRunningTime = null;
        ImageView ivMediaCheck = null;
        TextView tvMediaCheckBackground = null;
    }
}
