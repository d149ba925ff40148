package com.cyteno.senacamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import com.cyteno.senacamera.comm.CameraCommand;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.service.ServiceAmbarella;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class MainActivity extends FragmentActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	private ThreadBitmap threadBitmap = null;
	public int callThreadBitmap;

	public SenaCameraData data;

	public ByteArrayOutputStream ambarellaData = null;
	public String ambarellaResponseBuffer;
	public int ambarellaDataChannelType;

	private ThreadAmbarellaCommand threadAmbarellaCommand = null;
	private ThreadAmbarellaResponseCheck threadAmbarellaResponseCheck = null;
	private ThreadAmbarellaData threadAmbarellaData = null;

	Handler handler;

	OutputStream downloadFileOutputStream;
	long downloadBitsCompletedAtIndex;

	private class ThreadBitmap extends Thread {
		boolean onThread = true;

		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;

			String cameraIP = CameraCommand.getCameraIp();

			// This is a process-wide property and affects every HttpURLConnection, not only this
			// one.
			System.setProperty("http.keepAlive", "true");
			String urlString = "";
			SenaCameraMedia tMedia = data.mediaForBitmap;
			if (tMedia.bitmap == null) {
				String addrString = "http://" + cameraIP;
				try {
					String uriString = tMedia.name;
					String thumbdir = "/thumb/";
					// The thumbnail path mirrors the media path, e.g. "/SD/DCIM/a.jpg" becomes
					// "/thumb/DCIM/a.jpg".
					uriString = uriString.replace("/SD/", thumbdir);
					urlString = addrString + uriString;

					// Retry with a new connection every second until the
					// thumbnail is served or callThreadBitmap ms have passed
					int waited = 0;
					int responseCode;
					while (true) {
						URL url = new URL(urlString);
						conn = (HttpURLConnection) url.openConnection();
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setConnectTimeout(CameraCommand.URL_CONNECTION_CONNECT_TIMEOUT);
						conn.setReadTimeout(CameraCommand.URL_CONNECTION_READ_TIMEOUT);
						conn.connect();
						responseCode = conn.getResponseCode();
						if (responseCode == 200)
							break;
						sleep(1000);
						waited += 1000;
						// With callThreadBitmap at 3000, the fetch is tried three times (waited
						// 1000, 2000, 3000); zero or less means a single attempt.
						if (callThreadBitmap <= 0
								|| waited >= callThreadBitmap)
							break;
					}
					if (responseCode == 200) {
						is = conn.getInputStream();

						tMedia.bitmap = BitmapFactory.decodeStream(is);
						if (data.fileNameBitmapLivePreview == null
								|| !data.fileNameBitmapLivePreview
										.equals(tMedia.name)
								|| data.bitmapLivePreview == null) {
							// A separate copy, so the preview keeps the decoded image after
							// tMedia.bitmap is replaced by the filled bitmap below.
							data.bitmapLivePreview = tMedia.bitmap.copy(
									tMedia.bitmap.getConfig(), true);
							File f = getFileStreamPath("BitmapLivePreview.jpg");
							if (f != null) {
								if (f.exists())
									f.delete();
								OutputStream fo = null;
								try {
									f.createNewFile();
									fo = new FileOutputStream(f);
									data.bitmapLivePreview.compress(
											Bitmap.CompressFormat.JPEG, 100, fo);
									// The name is recorded only after compress succeeds, so a
									// failed write is attempted again on the next fetch.
									data.fileNameBitmapLivePreview = tMedia.name;
									savePreferences();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (fo != null)
										try {
											fo.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null)
						try {
							is.close();
						} catch (Exception e) {
						}
					if (conn != null)
						conn.disconnect();
				}

				if (tMedia.bitmap != null) {
					// 0xFF000000 is opaque black
					tMedia.bitmap = FragmentLivePreview.getTopFilledBitmap(
							tMedia.bitmap, 160, 0xFF000000);
				}
			}
			// The message is sent even when the bitmap was already present or the fetch failed;
			// the fields are reset only after it.
			sendMessageOfThreadBitmap();
			MainActivity.this.threadBitmap = null;
			MainActivity.this.callThreadBitmap = -1;
		}

		public void stopThread() {
			onThread = false;
		}

	}

	private class ThreadAmbarellaResponseCheck extends Thread {

		/**
		 * Shorter wait used for the first response check; 10000 ms otherwise.
		 */
		static final int AMBARELLA_RESPONSE_TIMEOUT_INIT = 4000;
		static final int AMBARELLA_RESPONSE_TIMEOUT = 10000;

		private int timeout;
		private boolean cancelled;

		public ThreadAmbarellaResponseCheck(int timeout) {
			this.timeout = timeout;
			this.cancelled = false;
		}

		public ThreadAmbarellaResponseCheck() {
			this(AMBARELLA_RESPONSE_TIMEOUT);
		}

		@Override
		public void run() {
			cancelled = false;
			try {
				// cancel() interrupts this sleep; the exception then skips the response check.
				sleep(timeout);
				// Check server response
				if (MainActivity.this.ambarellaDataChannelType == -1)
				{
					MainActivity.this.sendMessageOfThreadAmbarellaResposneCheck();
				}
			} catch (Exception e) {
				// IGNORE
			}
			// Only clears the field if it still points to this checker, so a newer checker started
			// meanwhile is not dropped.
			if (this.equals(MainActivity.this.threadAmbarellaResponseCheck))
				MainActivity.this.threadAmbarellaResponseCheck = null;
		}

		public void cancel() {
			this.cancelled = true;
			this.interrupt();
		}
	}

	private class ThreadAmbarellaData extends Thread {
		final int port = 8787;

		Socket socket = null;
		InputStream input_stream = null;
		OutputStream output_stream = null;

		public void run() {

			try {
				InetSocketAddress socketAddr = new InetSocketAddress(
						InetAddress.getByName(CameraCommand.getCameraIp()), port);

				socket = new Socket();
				socket.connect(socketAddr, ServiceAmbarella.SOCKET_TIMEOUT);

				input_stream = socket.getInputStream();
				output_stream = socket.getOutputStream();

				byte[] buffer = new byte[ServiceAmbarella.INPUT_BUFFER_SIZE];
				int count;

				// Status is requested only once the data socket is connected.
				triggerThreadAmbarellaStatus();
				while (true) {
					count = input_stream.read(buffer);
					if (count < 1)
						continue;

					// Type 0 accumulates thumbnail bytes, 1 writes to the file and posts progress,
					// 2 writes without progress; any other type drops the bytes.
					if (MainActivity.this.ambarellaDataChannelType == 0) {
						// thumbnail data
						MainActivity.this.ambarellaData.write(buffer, 0, count);
						Log.i("zo", "ThreadAmbarellaData received]" + count);
						Log.i("zo", "ThreadAmbarellaData received Total]"
								+ MainActivity.this.ambarellaData.size());
						MainActivity.this
								.sendMessageOfAmbarellaGetThumbCheck();
					} else if (MainActivity.this.ambarellaDataChannelType == 1) {
						// file download with progress updates
						MainActivity.this.downloadFileOutputStream.write(
								buffer, 0, count);
						MainActivity.this.downloadBitsCompletedAtIndex += count;
						MainActivity.this.sendMessageOfThreadTimeDownload();
					} else if (MainActivity.this.ambarellaDataChannelType == 2) {
						MainActivity.this.downloadFileOutputStream.write(
								buffer, 0, count);
						MainActivity.this.downloadBitsCompletedAtIndex += count;
					}
				}
			} catch (Exception e) {
				// UnknownHostException, IOException
				stopThread();

				// Message 1025 is posted on any connect or read failure of this channel.
				Message msg = handler.obtainMessage();
				msg.what = 1025;
				handler.sendMessage(msg);
			}
		}

		public void stopThread() {
			if (input_stream != null) {
				try {
					input_stream.close();
				} catch (Exception e) {
				}
				input_stream = null;
			}
			if (output_stream != null) {
				try {
					output_stream.close();
				} catch (Exception e) {
				}
				output_stream = null;
			}
			if (socket != null) {
				try {
					// socket is set to null only when close succeeds.
					socket.close();
					socket = null;
				} catch (Exception e) {
				}
			}
			MainActivity.this.threadAmbarellaData = null;
		}
	}

	private class ThreadAmbarellaCommand extends Thread {
		final int port = 7878;

		Socket socket = null;
		InputStream input_stream = null;
		OutputStream output_stream = null;

		public void run() {

			try {
				InetSocketAddress socketAddr = new InetSocketAddress(
						InetAddress.getByName(CameraCommand.getCameraIp()), port);

				socket = new Socket();
				socket.connect(socketAddr, ServiceAmbarella.SOCKET_TIMEOUT);

				input_stream = socket.getInputStream();
				output_stream = socket.getOutputStream();

				byte[] buffer = new byte[ServiceAmbarella.INPUT_BUFFER_SIZE];
				int count;
				String s;

				// The local address is taken from the connected command socket before the data
				// channel is opened.
				ServiceAmbarella.localIp = socket.getLocalAddress().getHostAddress();
					
				// The data channel on 8787 is opened only after the command channel on 7878 has
				// connected.
				startThreadAmbarellaData();
				
				while (true) {
					count = input_stream.read(buffer);
					if (count < 1) {
						continue;
					}

					s = new String(buffer, 0, count, "UTF-8");
					Log.i("zo", "ThreaCommand Response Buffer]"	+ MainActivity.this.ambarellaResponseBuffer);
					Log.i("zo", "ThreaCommand Response]" + s);

					Log.i("zo", "=>]"
							+ MainActivity.this.ambarellaResponseBuffer + s
							+ "[<=");
					// Keep buffering until a complete response has been applied
					if (MainActivity.this.applyAmbarellaResponse(MainActivity.this.ambarellaResponseBuffer + s))
						MainActivity.this.ambarellaResponseBuffer = "";
					else
						MainActivity.this.ambarellaResponseBuffer += s;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// UnknownHostException, IOException
				stopThread();

				Message msg = handler.obtainMessage();
				msg.what = 1025;
				handler.sendMessage(msg);
				// The local address is cleared so it is not used after the command connection
				// failed.
				ServiceAmbarella.localIp = null;
			}
		}

		public void write(String s) {
			byte[] cmd;
			try {
				cmd = s.getBytes("UTF-8");
				int length = cmd.length;
				Log.i("zo", "threadCommand write]" + s + "/" + length);

				String c = "";
				for (int i = 0; i < length; i++) {
					// Hex dump, eight bytes per log line, e.g. "{}" logs as "7B 7D ".
					c += String.format("%02X", cmd[i]);
					if (i % 8 == 7)
						c += "\n";
					else
						c += " ";
				}
				Log.i("zo", c);

				// sleep is the static Thread.sleep, so this 100 ms pause blocks whichever thread
				// calls write, not the command thread.
				sleep(100);
				// If output_stream is null (not yet connected or stopped), the exception is caught
				// and the command is dropped.
				output_stream.write(cmd, 0, length);
				output_stream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void stopThread() {
			if (input_stream != null) {
				try {
					input_stream.close();
				} catch (Exception e) {
				}
				input_stream = null;
			}
			if (output_stream != null) {
				try {
					output_stream.close();
				} catch (Exception e) {
				}
				output_stream = null;
			}
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				} catch (Exception e) {
				}
			}
			// The activity's reference is cleared whether this is called from the failure path or
			// from outside.
			MainActivity.this.threadAmbarellaCommand = null;
		}
	}

}
