/*
 * Plays one recorded camera video from the RTSP address in rtspUrl, using one of two players
 * picked by MainActivity.isAPArm64: a platform VideoView driven through its MediaPlayer, or the
 * custom VideoViewer. Both players and a once-a-second ThreadTime send messages to
 * cameraStatusHandler, which refreshes the time labels, seek bars and play/pause icons through
 * updateFragment and updateFragmentTime. Playback position lives in VideoViewer's static fields as
 * a 0..1 fraction of VideoViewer.runningTime seconds, so the seek bars, the tick and resume after
 * a pause all share one value. onResume starts playback after a connection delay and onPause stops
 * it; save and delete pause first and pass the work to MainActivity.
 */
package com.cyteno.senacamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.ui.VideoViewer;

/**
 * One instance is cached in the static field below and handed out by newInstance, so field values
 * carry over between uses of the screen.
 */
public class FragmentRtspMediaPlayer extends Fragment {

	/**
	 * Filled on the first newInstance call and returned by every later call.
	 */
	private static FragmentRtspMediaPlayer fragment = null;

	private RelativeLayout rlRtspMediaPlayer = null;
	private FrameLayout flPlayer = null;
	private VideoViewer vvPlayer = null;
	private FrameLayout flPlayerVideoView = null;
	private VideoView vvPlayerVideoView = null;
	/**
	 * Horizontal control bar; updateFragment shows it only in portrait, and the "Vertical" set of
	 * views below in other orientations.
	 */
	private LinearLayout llPlayerPosition = null;
	private LinearLayout llPlayerPositionBack = null;
	private TextView tvPlayerPositionTime = null;
	private SeekBar sbPlayerPosition = null;
	private TextView tvPlayerPositionTimeRemaining = null;
	private ImageView ivPlayerPositionSave = null;
	private ImageView ivPlayerPositionPlayPause = null;
	private ImageView ivPlayerPositionDelete = null;
	private LinearLayout llPlayerPositionVertical = null;
	private LinearLayout llPlayerPositionVerticalBack = null;
	private TextView tvPlayerPositionVerticalTime = null;
	private SeekBar sbPlayerPositionVertical = null;
	private TextView tvPlayerPositionVerticalTimeRemaining = null;
	private ImageView ivPlayerPositionVerticalSave = null;
	private ImageView ivPlayerPositionVerticalPlayPause = null;
	private ImageView ivPlayerPositionVerticalDelete = null;

	/**
	 * Parsed afresh each time play starts a player.
	 */
	public String rtspUrl;

	/**
	 * Stored in stopTo by doSave; when VideoViewer then reports EVENT_STOPPED, the handler runs
	 * saveMedia once and resets stopTo to -1.
	 */
	private static int STOP_TO_SAVE = 1;

	/**
	 * Set by restartVideoViewer and read by handleVout; play clears it when it starts a
	 * VideoViewer player.
	 */
	private boolean endReached;
    /**
     * True from the moment play starts a player until stop ends it; it keeps play from starting a
     * second player and stop from stopping twice.
     */
    private boolean playing;
	public boolean menuOn;
	private Thread refreshThread;
	/**
	 * Used as both what and arg1 of tick messages: what lets sendMessageOfThreadTime drop a
	 * pending tick, arg1 routes it in the handler.
	 */
	private static final int HANDLER_THREAD_TIME = 5;
	private ThreadTime threadTime;
	/**
	 * Ticks arrive about once a second, so a seek that has not moved the VideoView clock after
	 * more than 20 ticks sends the user back.
	 */
	public static int repetitionChangingPositionLimit = 20;
	/**
	 * Message ids are read from the "msg" key of the message Bundle (see buildMessage), separately
	 * from the arg1 event codes.
	 */
	private static final int MSG_VIDEO_RECORD = 1;
	private static final int MSG_VIDEO_STOP = 2;
	private static final int MSG_MODE_CHANGE = 3;
	private static final int MSG_MODE_WRONG = 4;

	/**
	 * While true, updateFragmentTime watches for the VideoView clock to pass timeVideoViewSaved
	 * instead of copying the clock into the position.
	 */
	public boolean changingPosition;
	public int repetitionChangingPosition;
	public MediaPlayer mediaPlayer;
	/**
	 * Sentinels: -2 means take the next tick's clock as the baseline, -1 means a drag is in
	 * progress and the tick neither compares nor counts; a value of 0 or more is the baseline in
	 * milliseconds.
	 */
	public float timeVideoViewSaved;
	/**
	 * Whether VideoView playback should run once preparing or seeking finishes; onPause stores the
	 * play state here and handleVout and updateFragmentTime read it.
	 */
	private boolean playingArm64Saved;

	public int stopTo;
	/**
	 * Play state captured by doSave and doDelete before they pause, so resumeMedia or the delete
	 * dialog's No button can restart playback.
	 */
	public boolean playingBeforeAddDelete;

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds the
	 * fragment and tick messages from ThreadTime are handled there. Each message goes through two
	 * switches: the Bundle id, where a message with no Bundle reads 0 and matches no case, and
	 * then arg1.
	 */
	public Handler cameraStatusHandler = new Handler(){
		public void handleMessage(Message msg){
			String msgStr = null;
			int msgId = msg.getData().getInt("msg");
			switch(msgId){
			case MSG_VIDEO_RECORD:
				updateFragment();
				break;
			case MSG_VIDEO_STOP:
				doBack();
				break;
			case MSG_MODE_CHANGE:
			case MSG_MODE_WRONG:
				if (msgId == MSG_MODE_WRONG) {
					msgStr = "Camera is not at Video mode, please exit live view";
				} else {
					msgStr = "Camera mode was changed, please exit live view";
				}

				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Mode Error!");
				alertDialog.setMessage(msgStr);
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				alertDialog.show();
				break;
			}

			// arg1 carries player events from VideoViewer, or the time tick
			switch (msg.arg1) {
			// Skipped during a seek or drag so the player's reports do not overwrite the position
			// the user picked.
			case VideoViewer.EVENT_POSITION_CHANGED:
				if (!changingPosition) {
					updateFragment();
				}
				break;
			case HANDLER_THREAD_TIME:
				updateFragmentTime();
				break;
			// doBackOnStop is true when the stop follows play or preparation, so the screen is
			// left; pauses from doPlayPause, doSave and doDelete clear it, and doSave's save runs
			// here once the player has stopped.
			case VideoViewer.EVENT_STOPPED:
                if (VideoViewer.doBackOnStop) {
                	doBack();
                } else {
					if (stopTo == STOP_TO_SAVE) {
						saveMedia();
						stopTo = -1;
					}
					updateFragment();
				}
				break;
			case VideoViewer.EVENT_LAYOUT_CHANGED:
				// Only the VideoViewer path sizes flPlayer, since updateFragment hides flPlayer on
				// the VideoView path.
				if(!MainActivity.isAPArm64) {
					ViewGroup.LayoutParams params = flPlayer.getLayoutParams();
					params.width = vvPlayer.layoutW;
					params.height = vvPlayer.layoutH;
					flPlayer.setLayoutParams(params);
					flPlayer.invalidate();
				}
				break;
			case VideoViewer.EVENT_STATE_CHANGED:
				updateFragment();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts a tick roughly every second until stopPlay; stopPlay does not interrupt the sleep, so
	 * one more tick can be sent after it.
	 */
	private class ThreadTime extends Thread {
		boolean onPlaying = true;

		public void run() {
			while (onPlaying) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendMessageOfThreadTime();
			}
		}

		public void stopPlay() {
			onPlaying = false;
		}
	};

	/**
	 * Asks any earlier timer to end before a new one starts, so a repeated onResume does not leave
	 * two loops posting.
	 */
	private void startThreadTime() {
		stopThreadTime();

		threadTime = new ThreadTime();
		threadTime.start();
	}

	private void stopThreadTime() {
		if (threadTime != null) {
			threadTime.stopPlay();
			threadTime = null;
		}
	}

	/**
	 * Any tick still queued is removed first, so a slow main thread sees at most one pending tick.
	 */
	private void sendMessageOfThreadTime() {
		if (cameraStatusHandler.hasMessages(HANDLER_THREAD_TIME)) cameraStatusHandler.removeMessages(HANDLER_THREAD_TIME);

		Message message = cameraStatusHandler.obtainMessage();
		message.what = HANDLER_THREAD_TIME;
		message.arg1 = HANDLER_THREAD_TIME;
		cameraStatusHandler.sendMessage(message);
	}

	/**
	 * Returns the same cached fragment on every call.
	 */
	public static FragmentRtspMediaPlayer newInstance() {
		if (fragment == null) {
			fragment = new FragmentRtspMediaPlayer();
		}
		return fragment;
	}

	private void endReached() {
		endReached = true;
	}

	/**
	 * The VideoView path stores the position as a fraction before stopping so the next play can
	 * seek back; for example 30000 ms into a 60 s video gives 30000 / 60000 = 0.5.
	 */
	private void stop() {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			activity.sendMessageOfHideProgressBar();
		}
		if(MainActivity.isAPArm64){
			if (playing) {
				VideoViewer.positionSaved = vvPlayerVideoView.getCurrentPosition()  / (VideoViewer.runningTime * 1000f);
                playing = false;
                vvPlayerVideoView.stopPlayback();
			}
		}else {
			if (playing) {
				playing = false;
				vvPlayer.releasePlayer();
			}
		}
	}

	/**
	 * The player starts only after connectionDelay ms, on a Handler bound to the calling thread;
	 * the activity is checked again inside because the fragment may be detached by then. On the
	 * VideoView path a saved position is turned into whole seconds: runningTime 60 and
	 * positionSaved 0.5 give 30000 ms, while 0.004 gives 240 ms, which truncates to 0 and becomes
	 * 1000. The progress bar stays up on that path until updateFragmentTime sees the clock move or
	 * onPrepared hides it.
	 */
	public void play(int connectionDelay) {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_reading_media));
			Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
					MainActivity activity = (MainActivity) getActivity();
					if (activity != null) {
						if(MainActivity.isAPArm64){
							if (!playing) {
								playing = true;
								Uri uri = Uri.parse(rtspUrl);
								vvPlayerVideoView.setVideoURI(uri);
								vvPlayerVideoView.requestFocus();
								if (VideoViewer.positionSaved > 0) {
									VideoViewer.position = VideoViewer.positionSaved;
									int milli = (int) ( VideoViewer.runningTime * VideoViewer.positionSaved *   1000f);
									int sec = milli / 1000;
									milli = sec * 1000;
									if (milli == 0) {
										milli = 1000;
									}

									vvPlayerVideoView.seekTo(milli);
									changingPosition = true;
									timeVideoViewSaved = -2f;
									repetitionChangingPosition = 0;
								}
								vvPlayerVideoView.start();
							}
						}else {
							if (!playing) {
								playing = true;
								vvPlayer.createPlayer(rtspUrl, true, 600, 1);
								endReached = false;
							}
							activity.sendMessageOfHideProgressBar();
						}
					}
				}
            }, connectionDelay);
		}
	}

	/**
	 * Starts playback with the same connection delay as the live preview screen.
	 */
	private void playLiveStream() {
		play(FragmentLivePreview.CONNECTION_DELAY);
	}

	private void encounteredError() {
		MainActivity activity = (MainActivity) getActivity();
		String text = activity.getResources().getString(R.string.progress_bar_description_network_disconnected);
		int duration = Toast.LENGTH_SHORT;
		Toast.makeText(activity, text, duration).show();

		doBack();
	}

	/**
	 * Acts only after endReached. On the VideoView path the first doPlayPause takes its pause
	 * branch when VideoViewer reports playing, and a second call toggles again only when playback
	 * was running at restart time; otherwise the flag is set true for the next restart. The
	 * VideoViewer path restarts the player from scratch.
	 */
	private void handleVout() {
		if (endReached) {
			if(MainActivity.isAPArm64){
				if (VideoViewer.playingSaved) { doPlayPause(); }
				if (playingArm64Saved) { doPlayPause(); } else { playingArm64Saved = true; }
			}else {
				stop();
				playLiveStream();
			}
		}
	}

	/**
	 * Puts the id under the "msg" key that the handler's first switch reads.
	 */
	private Message buildMessage(int msgid) {
		Message msg = cameraStatusHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("msg", msgid);
		msg.setData(bundle);
		return msg;
	}

	/**
	 * The VideoView play state is captured before handleVout reads it; doBackOnStop is cleared
	 * afterwards so a later stop does not leave the screen.
	 */
	public void restartVideoViewer() {
		if (MainActivity.isAPArm64) { playingArm64Saved = VideoViewer.playingSaved; }
		endReached();
		handleVout();
		VideoViewer.doBackOnStop = false;
	}

	/**
	 * On the VideoView path the clock is read in milliseconds and, after a seek, compared with a
	 * baseline. Example: after seeking to 30000 ms, the first tick stores 30000 and counts 1; a
	 * later tick reading 31000 ends the wait and sets position 31000 / 60000 ≈ 0.517 for a 60 s
	 * video. If the clock never passes the baseline, the count goes over
	 * repetitionChangingPositionLimit and the screen is left. Any exception, such as from views
	 * already nulled by onDestroyView, is ignored.
	 */
	public void updateFragmentTime() {
		try {
			MainActivity activity = (MainActivity) getActivity();
            float time;
            if(MainActivity.isAPArm64){
				time = vvPlayerVideoView.getCurrentPosition();
				if(changingPosition) {
					if (timeVideoViewSaved == -2f) {
						timeVideoViewSaved = time;
						repetitionChangingPosition++;
					} else if (timeVideoViewSaved >= 0){
						if (time  > timeVideoViewSaved) {
							changingPosition = false;
							VideoViewer.position = time / ( VideoViewer.runningTime * 1000f);
							activity.sendMessageOfHideProgressBar();
							// When playback was not meant to run, both flags are set to playing so
							// doPlayPause takes its pause branch, leaving the player paused at the
							// reached frame.
							if (!playingArm64Saved) {
								VideoViewer.playingSaved = true;
								playingArm64Saved = true;
								doPlayPause();
							}
						} else {
							repetitionChangingPosition++;
						}
					}

					if (repetitionChangingPosition > repetitionChangingPositionLimit) {
						activity.sendMessageOfHideProgressBar();
						doBack();
					}

				} else {
					VideoViewer.position = time / ( VideoViewer.runningTime * 1000f);
				}
				// The clock can run slightly past runningTime, so the fraction is capped at 1.
				if (VideoViewer.position > 1f) VideoViewer.position = 1f;
			}
			// Example: runningTime 60 and position 0.25 give elapsed 15, remaining 45 (shown with
			// a leading minus) and progress 25 on both bars.
			float elapsedTime = VideoViewer.runningTime * VideoViewer.position ;
			float remainingTime = VideoViewer.runningTime - elapsedTime;
			int progress = Math.round(VideoViewer.position * 100f);
			String elapsedTimeStr = SenaCameraMedia.getStringPlayingTimeForm(elapsedTime);
			String remainingTimeStr = "-" + SenaCameraMedia.getStringPlayingTimeForm(remainingTime);
			tvPlayerPositionTime.setText(elapsedTimeStr);
			tvPlayerPositionVerticalTime.setText(elapsedTimeStr);
			tvPlayerPositionTimeRemaining.setText(remainingTimeStr);
			tvPlayerPositionVerticalTimeRemaining.setText(remainingTimeStr);
			sbPlayerPosition.setProgress(progress);
			sbPlayerPositionVertical.setProgress(progress);
		} catch (Exception e) { }
	}

	/**
	 * Returns quietly when detached; the try block also absorbs calls after onDestroyView has
	 * nulled the views.
	 */
	public void updateFragment() {
        try {
			MainActivity activity = (MainActivity) getActivity();
			if (activity == null) {
				return;
			}

			if(MainActivity.isAPArm64){
				flPlayer.setVisibility(View.GONE);
				flPlayerVideoView.setVisibility(View.VISIBLE);
			}else {
				flPlayer.setVisibility(View.VISIBLE);
				flPlayerVideoView.setVisibility(View.GONE);
			}

			updateFragmentTime();

			Drawable drawable;
			Drawable drawableVertical;
			// Shows the pause icon while VideoViewer reports playing and the play icon otherwise.
			if ( VideoViewer.playingSaved ) {
				drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_media_pause_button, null);
				drawableVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_media_pause_button, null);
			} else {
				drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_media_play_button, null);
				drawableVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_media_play_button, null);
			}
			ivPlayerPositionPlayPause.setImageDrawable(drawable);
			ivPlayerPositionVerticalPlayPause.setImageDrawable(drawableVertical);

			if(menuOn) {
				if(activity.orientation == Configuration.ORIENTATION_PORTRAIT) {
					llPlayerPosition.setVisibility(View.VISIBLE);
					llPlayerPositionVertical.setVisibility(View.GONE);
				} else {
					llPlayerPosition.setVisibility(View.GONE);
					llPlayerPositionVertical.setVisibility(View.VISIBLE);
				}
			}else {
				llPlayerPosition.setVisibility(View.GONE);
				llPlayerPositionVertical.setVisibility(View.GONE);
			}
		} catch (Exception e) { }
	}

	/**
	 * Handles only the first selected media per call, in two steps: the first call deletes
	 * media.name and sets the count to 1; a later call on the same item deletes getAmbarellaBName
	 * and deselects it. With nothing selected, the progress bar is hidden and the media list is
	 * shown.
	 */
	public void requestDeleteMedia() {
		MainActivity activity = (MainActivity) getActivity();
		SenaCameraData data = activity.data;
		boolean findMedia = false;
		for (int i = 0; i < data.medias.size(); i++) {
			SenaCameraMedia media = data.medias.get(i);
			if ( media.selected ) {
				findMedia = true;
				if (media.ambarellaDeleteCount == 0) {
					media.ambarellaDeleteCount = 1;
					activity.ambaDeleteFile(media.name);
				} else {
					media.selected = false;
					media.ambarellaDeleteCount = 2;
					activity.ambaDeleteFile(media.getAmbarellaBName());
				}
				break;
			}
		}

		if (!findMedia ) {
			activity.sendMessageOfHideProgressBar();
			activity.navigationDrawerFragment.selectItem(MainActivity.MODE_MEDIA);
		}
	}

	public void deleteMedia() {
		MainActivity activity = (MainActivity) getActivity();

		// The progress bar stays up until requestDeleteMedia finds nothing selected, or until the
		// activity hides it.
		activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, activity.getResources().getString(R.string.progress_bar_description_deleting_media));

		requestDeleteMedia();
	}

	/**
	 * The dialog cannot be dismissed without a choice; No restarts playback if it was running
	 * before doDelete paused it.
	 */
	public void openCheckDeleteMedia() {
		MainActivity activity = (MainActivity) getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getResources().getString(R.string.dialog_message_delete_media));
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				deleteMedia();
			}
		});
		builder.setNegativeButton(activity.getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (playingBeforeAddDelete) doPlayPause();
				dialog.cancel();
			}
			});

		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	public void resumeMedia() {
		 if( playingBeforeAddDelete ) {
			 doPlayPause();
		 }
	}

	/**
	 * Download counters are reset, then every media with a positive checkDownloadStatus is counted
	 * and, for DOWNLOAD_STATUS_DOWNLOAD only, its size is added to downloadBits. With none to
	 * fetch, completion is reported at once instead of starting a download.
	 */
	public void saveMedia() {
		MainActivity activity = (MainActivity) getActivity();
		SenaCameraData data = activity.data;
		activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, activity.getResources().getString(R.string.progress_bar_description_downloading_media));

		activity.initializeDownloadData();
		for (int i=0; i<data.medias.size(); i++) {
			SenaCameraMedia media = data.medias.get(i);

			int check = media.checkDownloadStatus();
			if (check > 0) {
				activity.downloadCount++;
				if (check == SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOAD) {
					activity.downloadBits += media.size;
				}
			}
		}

		if (activity.downloadCount == 0) {
			activity.completeDownload(MainActivity.HANDLER_DOWNLOAD_COMPLETE);
		} else {
			activity.downloadMedia();
		}

	}

	public void toggleMenu() {
		menuOn = !menuOn;
		updateFragment();
	}

	/**
	 * Ignored while MainActivity reports actions disabled; otherwise returns to the media list.
	 */
	public void doBack() {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			if (activity.actionEnabled() == false) { return; }
			activity.navigationDrawerFragment.selectItem(MainActivity.MODE_MEDIA);
		}
	}

	/**
	 * Does nothing while actions are disabled. Pausing clears doBackOnStop so the stop event it
	 * causes does not leave the screen, and on the VideoView path saves the position fraction.
	 * Playing sets doBackOnStop so a real stop returns to the list; on the VideoView path it
	 * restarts the player, shows the progress bar and arms the seek watch with -2 so
	 * updateFragmentTime hides the bar once the clock moves.
	 */
	public void doPlayPause() {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			if( activity.actionEnabled() == false ) { return; }

			if ( VideoViewer.playingSaved ) {
				VideoViewer.doBackOnStop = false;
				VideoViewer.pause();
				if(MainActivity.isAPArm64) {
					VideoViewer.positionSaved = vvPlayerVideoView.getCurrentPosition()  / (VideoViewer.runningTime * 1000f);
                	mediaPlayer.pause();
                	updateFragment();
				}
			} else {
				VideoViewer.called = false;
				VideoViewer.doBackOnStop = true;
				VideoViewer.play();
				if(MainActivity.isAPArm64) {
					mediaPlayer.start();
					changingPosition = true;
					timeVideoViewSaved = -2f;
					repetitionChangingPosition = 0;
					activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_reading_media));
					vvPlayerVideoView.start();
					updateFragment();
				}
			}
		}
	}

	/**
	 * If playing, the VideoViewer path defers saveMedia to the EVENT_STOPPED handler through
	 * stopTo, while the VideoView path pauses and saves at once; if already paused, saving starts
	 * directly.
	 */
	public void doSave() {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			if (activity.actionEnabled() == false) { return; }
			playingBeforeAddDelete = VideoViewer.playingSaved;
			if ( VideoViewer.playingSaved ) {
				VideoViewer.doBackOnStop = false;
				stopTo = STOP_TO_SAVE;
				VideoViewer.pause();
				if(MainActivity.isAPArm64) {
					VideoViewer.positionSaved = vvPlayerVideoView.getCurrentPosition()  / (VideoViewer.runningTime * 1000f);
					mediaPlayer.pause();
					saveMedia();
				}
			} else {
				saveMedia();
			}
		}
	}

	/**
	 * Pauses first, keeping the earlier play state in playingBeforeAddDelete, then asks for
	 * confirmation.
	 */
	public void doDelete() {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			if (activity.actionEnabled() == false) { return; }
			playingBeforeAddDelete = VideoViewer.playingSaved;
			if ( VideoViewer.playingSaved ) {
				VideoViewer.doBackOnStop = false;
				VideoViewer.pause();
				if(MainActivity.isAPArm64) {
					VideoViewer.positionSaved = vvPlayerVideoView.getCurrentPosition()  / (VideoViewer.runningTime * 1000f);
					mediaPlayer.pause();
				}
			}
			openCheckDeleteMedia();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity activity = (MainActivity) getActivity();

		// Reset on every new view: controls visible, no seek in progress, and VideoView playback
		// expected to run.
		menuOn = true;
		changingPosition = false;
		playingArm64Saved = true;

		rlRtspMediaPlayer = (RelativeLayout) inflater.inflate(R.layout.fragment_main_rtsp_media_player, container, false);
		// The root and both player frames toggle the control bars on tap, unless actions are
		// disabled.
		rlRtspMediaPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				if( activity.actionEnabled() == false ) { return; }
				toggleMenu();
			}
		});

		flPlayer = (FrameLayout) rlRtspMediaPlayer.findViewById(R.id.fl_rtsp_media_player);
		flPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				if( activity.actionEnabled() == false ) { return; }
				toggleMenu();
			}
		});
		flPlayerVideoView = (FrameLayout) rlRtspMediaPlayer.findViewById(R.id.fl_rtsp_media_player_video_view);
		flPlayerVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				if( activity.actionEnabled() == false ) { return; }
				toggleMenu();
			}
		});

		vvPlayer = (VideoViewer) rlRtspMediaPlayer.findViewById(R.id.vv_rtsp_media_player);
		vvPlayer.setHandler(cameraStatusHandler);
		vvPlayerVideoView = (VideoView) rlRtspMediaPlayer.findViewById(R.id.vv_rtsp_media_player_video_view);
		// Preparation finishes after play has already called seekTo, so an active seek watch is
		// re-armed with -2 to take its baseline from the prepared player; without a seek the
		// progress bar is hidden here. The MediaPlayer kept here is the one pause, start and
		// seekTo use later.
		vvPlayerVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				VideoViewer.doBackOnStop = true;
				if(changingPosition) {
					timeVideoViewSaved = -2f;
					repetitionChangingPosition = 0;
				}else{
					activity.sendMessageOfHideProgressBar();
				}
				mediaPlayer = mp;
			}
		});
		// Reaching the end of the video returns to the media list.
		vvPlayerVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				doBack();
			}
		});
		// Returning false leaves the error unhandled here, so VideoView's default error handling
		// applies.
		vvPlayerVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		llPlayerPosition = (LinearLayout) rlRtspMediaPlayer.findViewById(R.id.ll_rtsp_media_player_position);
		llPlayerPositionBack = (LinearLayout) rlRtspMediaPlayer.findViewById(R.id.ll_rtsp_media_player_position_back);
		llPlayerPositionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		tvPlayerPositionTime = (TextView) rlRtspMediaPlayer.findViewById(R.id.tv_rtsp_media_player_position_time);
		sbPlayerPosition = (SeekBar) rlRtspMediaPlayer.findViewById(R.id.sb_rtsp_media_player_position);
		// While dragging, only the labels follow the thumb; timeVideoViewSaved -1 keeps the tick
		// from judging the seek. progressSaved is reset on touch, so a tap with no movement ends
		// with 0.
		sbPlayerPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			int progressSaved = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) return;

				changingPosition = true;
				timeVideoViewSaved = -1f;
				repetitionChangingPosition = 0;

				progressSaved = progress;

				VideoViewer.position = progress / 100f;
				updateFragmentTime();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				progressSaved = 0;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				changingPosition = false;
				// On the VideoViewer path the target is kept off the ends: 0 becomes 1 and 100
				// becomes 99.
				if (!MainActivity.isAPArm64) {
					if (progressSaved == 0) progressSaved = 1;
					else if ((progressSaved == 100) ) progressSaved = 99;
				}
				if ( VideoViewer.playingSaved ) {
					if (MainActivity.isAPArm64) {
						// Example: runningTime 60 and progress 37 give 22200 ms, truncated to
						// 22000; any result under one second becomes 1000.
						int milli = (int) ( VideoViewer.runningTime * progressSaved / 100f *   1000f);
						int sec = milli / 1000;
						milli = sec * 1000;
						if (milli == 0) {
							milli = 1000;
						}
						mediaPlayer.seekTo(milli);
						changingPosition = true;
						timeVideoViewSaved = -2f;
						repetitionChangingPosition = 0;
						activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_reading_media));
					} else {
						VideoViewer.setPosition(progressSaved / 100f);
					}
				} else {
					// While paused, the fraction is stored as both the current and saved position
					// so the labels and the next play agree on it.
					VideoViewer.position = progressSaved / 100f;
					VideoViewer.positionSaved = VideoViewer.position;
					// The paused player is moved too, so the next tick and resuming start there.
					if (MainActivity.isAPArm64) mediaPlayer.seekTo((int) (VideoViewer.runningTime * VideoViewer.position * 1000f));
					updateFragment();
				}
			}
		});
		tvPlayerPositionTimeRemaining = (TextView) rlRtspMediaPlayer.findViewById(R.id.tv_rtsp_media_player_position_time_remaining);
		ivPlayerPositionSave = (ImageView) rlRtspMediaPlayer.findViewById(R.id.iv_rtsp_media_player_position_save);
		ivPlayerPositionSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
		ivPlayerPositionPlayPause = (ImageView) rlRtspMediaPlayer.findViewById(R.id.iv_rtsp_media_player_position_play_pause);
		ivPlayerPositionPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPlayPause();
			}
		});
		ivPlayerPositionDelete = (ImageView) rlRtspMediaPlayer.findViewById(R.id.iv_rtsp_media_player_position_delete);
		ivPlayerPositionDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDelete();
			}
		});

		llPlayerPositionVertical = (LinearLayout) rlRtspMediaPlayer.findViewById(R.id.ll_rtsp_media_player_position_vertical);
		llPlayerPositionVerticalBack = (LinearLayout) rlRtspMediaPlayer.findViewById(R.id.ll_rtsp_media_player_position_vertical_back);
		llPlayerPositionVerticalBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		tvPlayerPositionVerticalTime = (TextView) rlRtspMediaPlayer.findViewById(R.id.tv_rtsp_media_player_position_vertical_time);
		sbPlayerPositionVertical = (SeekBar) rlRtspMediaPlayer.findViewById(R.id.sb_rtsp_media_player_position_vertical);
		// Same as the horizontal bar, except that the 0→1 and 100→99 clamp applies on both player
		// paths.
		sbPlayerPositionVertical.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			int progressSaved = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!fromUser) return;

				changingPosition = true;
				timeVideoViewSaved = -1f;
				repetitionChangingPosition = 0;
				progressSaved = progress;

				VideoViewer.position = progress / 100f;
				updateFragmentTime();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				progressSaved = 0;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				changingPosition = false;
				if (progressSaved == 0) progressSaved = 1;
				else if ((progressSaved == 100) ) progressSaved = 99;
				if ( VideoViewer.playingSaved ) {
					if (MainActivity.isAPArm64) {
						// Example on the VideoView path: a drag to 0 becomes 1, so runningTime 60
						// gives 600 ms, truncated to 0 and raised to 1000.
						int milli = (int) ( VideoViewer.runningTime * progressSaved / 100f *   1000f);
						int sec = milli / 1000;
						milli = sec * 1000;
						if (milli == 0) {
							milli = 1000;
						}
						mediaPlayer.seekTo(milli);
						changingPosition = true;
						timeVideoViewSaved = -2f;
						repetitionChangingPosition = 0;
						activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_reading_media));
					} else {
						VideoViewer.setPosition(progressSaved / 100f);
					}
				} else {
					VideoViewer.position = progressSaved / 100f;
					VideoViewer.positionSaved = VideoViewer.position;
					// The paused player is moved too, so the next tick and resuming start there.
					if (MainActivity.isAPArm64) mediaPlayer.seekTo((int) (VideoViewer.runningTime * VideoViewer.position * 1000f));
					updateFragment();
				}
			}
		});
		tvPlayerPositionVerticalTimeRemaining = (TextView) rlRtspMediaPlayer.findViewById(R.id.tv_rtsp_media_player_position_vertical_time_remaining);
		ivPlayerPositionVerticalSave = (ImageView) rlRtspMediaPlayer.findViewById(R.id.iv_rtsp_media_player_position_vertical_save);
		ivPlayerPositionVerticalSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
		ivPlayerPositionVerticalPlayPause = (ImageView) rlRtspMediaPlayer.findViewById(R.id.iv_rtsp_media_player_position_vertical_play_pause);
		ivPlayerPositionVerticalPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPlayPause();
			}
		});
		ivPlayerPositionVerticalDelete = (ImageView) rlRtspMediaPlayer.findViewById(R.id.iv_rtsp_media_player_position_vertical_delete);
		ivPlayerPositionVerticalDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDelete();
			}
		});

		return rlRtspMediaPlayer;
	}

	/**
	 * Shows the controls, points the volume keys at the music stream and starts playback; only the
	 * VideoView path needs the tick timer, and only the VideoViewer path keeps the screen on.
	 */
	@Override
	public void onResume() {
		super.onResume();

		MainActivity activity = (MainActivity)getActivity();
		SenaCameraData data = activity.data;

		menuOn = true;
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		updateFragment();

		if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_NOVA) {
			if (refreshThread != null && !refreshThread.isAlive()) {
				refreshThread.start();
			}
		}

		if(MainActivity.isAPArm64){
			playLiveStream();
			startThreadTime();
		}else {
			playLiveStream();

			vvPlayer.setKeepScreenOn(true);
		}
	}

	/**
	 * On the VideoView path the tick stops first and the play state is stored before stop records
	 * the position, so the next onResume can return to both.
	 */
	@Override
	public void onPause() {
		MainActivity activity = (MainActivity)getActivity();
		if (MainActivity.isAPArm64){
			stopThreadTime();
			playingArm64Saved = VideoViewer.playingSaved;
			stop();
		} else {
			stop();

			vvPlayer.setKeepScreenOn(false);
		}
		menuOn = false;
		super.onPause();
	}

	/**
	 * Drops every view reference; later calls to updateFragment or updateFragmentTime then end in
	 * their catch blocks.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		rlRtspMediaPlayer = null;
		flPlayer = null;
		vvPlayer = null;
		flPlayerVideoView = null;
		vvPlayerVideoView = null;
		llPlayerPosition = null;
		llPlayerPositionBack = null;
		tvPlayerPositionTime = null;
		sbPlayerPosition = null;
		tvPlayerPositionTimeRemaining = null;
		ivPlayerPositionSave = null;
		ivPlayerPositionPlayPause = null;
		ivPlayerPositionDelete = null;
		llPlayerPositionVertical = null;
		llPlayerPositionVerticalBack = null;
		tvPlayerPositionVerticalTime = null;
		sbPlayerPositionVertical = null;
		tvPlayerPositionVerticalTimeRemaining = null;
		ivPlayerPositionVerticalSave = null;
		ivPlayerPositionVerticalPlayPause = null;
		ivPlayerPositionVerticalDelete = null;
	}

}
