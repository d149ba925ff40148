/*
 * Drives a Wi-Fi camera over HTTP. Each method builds a GET URL from Util.getDeciceIP() with
 * custom=1, a cmd number and an optional par or str value, and sends it through httpConnection.
 * Most methods then turn the XML reply into a ParseResult with parser. Most setters return "0"
 * when the reply's Status is "0" and null for every failure, so callers test for null instead of
 * catching exceptions. Image capture chains recTriggerRawenc, takePhoto and takePicOnRec to stream
 * a JPEG into storage. Static fields hold the notification socket state that initNotifySocket,
 * startNovaSocket, setSocket and closeNotifySocket share.
 */
package com.cyteno.senacamera.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.ntk.util.FileItem;
import com.ntk.util.ParseResult;
import com.ntk.util.Util;
import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.comm.NovaSocket;
import com.cyteno.senacamera.comm.NovaSocketCommand;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every field and method here is static except the singleton itself, so the object from
 * getInstance carries no state of its own.
 */
public class ServiceNova {

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static ServiceNova serviceNova = new ServiceNova();
	public final static String WIFIAPP_RET_OK = "0";
	public final static String WIFIAPP_FOLDER_FUL = "1";

	//Battery
	public final static String BtterStatus_FULL = "0";
	public final static String BtterStatus_MED = "1";
	public final static String BtterStatus_LOW = "2";
	public final static String BtterStatus_EMPTY = "3";
	public final static String BtterStatus_Exhausted = "4";
	public final static String BtterStatus_CHARGE = "5";
	/**
	 * Process-wide socket state shared by every caller: initNotifySocket and setSocket raise
	 * socketConnection, closeNotifySocket lowers it and drops novaSocket.
	 */
	private static NovaSocketCommand novaSocketCommand = null;
	private static NovaSocket novaSocket = null;
	private static Socket socket = null;
	private static boolean socketCommandConnection = false;
	private static boolean socketConnection = false;

	private ServiceNova(){}

	public static ServiceNova getInstance(){
		return serviceNova;
	}

	/**
	 * Returns the reply's Value without checking Status, so a reply with a non-zero Status but a
	 * Value element still yields that Value; it returns null only if the request or parse fails.
	 */
	public static String getCameraMod(){
		String modResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3037");
		ParseResult result = null;
		if (modResult == null)
			return null;
		result = parser(modResult);
		if (result == null)
			return null;
		return result.getValue();
	}

	/**
	 * Maps the raw Value from getCameraMod: "0" to "4" become text, and any other value or a
	 * failed request gives null.
	 */
	public static String getCameraModToText(){
		String modResult = getCameraMod();

		if (modResult != null){
			switch (modResult) {
				case "0":
					return "Standby";
				case "1":
					return "Recording";
				case "2":
					return "Preview Stop";
				case "3":
					return "PlayBack Mode";
				case "4":
					return "Photo Mode";
				default:
					return null;
			}
		}

		return null;
	}

	/**
	 * Unlike getCameraMod, this returns the Value only when Status is "0".
	 */
	public static String getRecTime(){
		String recTime = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2016");
		ParseResult result;
		if (recTime == null)
			return null;

		result = parser(recTime);

		if (result != null && "0".equals(result.getStatus()))
			return result.getValue();
		else
			return null;
	}

	/**
	 * Returns the String element, not Value. A reply without Status makes getStatus() return null,
	 * and the equals call then throws; the catch turns that into null.
	 */
	public static String getFWVersion(){
		String fwResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3012");
		ParseResult result = null;

		if (fwResult == null)
			return null;

		result = parser(fwResult);
		if (result == null)
			return null;

		try {
			if (result.getStatus().equals("0"))
				return result.getString();
			else
				return null;
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * On success this returns the Status text itself, which is always "0" here, so callers can
	 * treat any non-null result as a live connection.
	 */
	public static String wifiHeartbeat(){
		String hbResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3016");
		ParseResult result = null;

		if (hbResult == null)
			return null;

		result = parser(hbResult);
		if (result == null)
			return null;

		try {
			if (result.getStatus().equals("0"))
				return result.getStatus();
			else
				return null;
		}catch (Exception e){
			return null;
		}
	}

	//恢復原廠設定
	public static String factoryReset(){
		String frResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3011");
		ParseResult result;
		if(frResult == null)
			return null;

		result = parser(frResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	/**
	 * Setters that change recording parameters wrap their command between setSetting(false) and
	 * setSetting(true), which send cmd 2015 with par=0 and then par=1. The results of both bracket
	 * calls are ignored. Because httpConnection returns null instead of throwing, the closing
	 * par=1 call always runs, even when the middle request failed.
	 */
	public static String setVideoMode(String VideoMode){

		ParseResult result;
		setSetting(false);
		String videoModeResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2026&par=" + VideoMode);
		setSetting(true);
		if(videoModeResult == null)
			return null;

		result = parser(videoModeResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	public static String setTimeLapseInterval(String Interval){

		ParseResult result;
		setSetting(false);
		String timeLapseResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2027&par=" + Interval);
		setSetting(true);
		if(timeLapseResult == null)
			return null;

		result = parser(timeLapseResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	/**
	 * Formats the phone's current clock as yyyy-MM-dd and HH:mm:ss and sends the date before the
	 * time. It reads the clock once for each format and ignores both results, so a failed step
	 * goes unreported.
	 */
	public static void setTime(){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		String time = hms.format(new Date(System.currentTimeMillis()));

		setTimeYMD(date);
		setTimeHMS(time);
	}

	/**
	 * The text is put into the query without URL encoding. The strings setTime builds hold only
	 * digits, '-' and ':', so they pass through unchanged.
	 */
	public static String setTimeYMD(String time){

		ParseResult result;
		String timeResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3005&str=" + time);
		if(timeResult == null)
			return null;

		result = parser(timeResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	public static String setTimeHMS(String time){

		ParseResult result;
		String timeResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str=" + time);
		if(timeResult == null)
			return null;

		result = parser(timeResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;

	}

	/**
	 * Sends cmd 3021 on its own. No setter in this class calls it, so a caller that wants its
	 * changes kept has to invoke it separately.
	 */
	public static String saveSetting(){

		ParseResult result;

		String settingResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3021");
		if(settingResult == null)
			return null;

		result = parser(settingResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;

	}

	public static String setMicGainControl(String setting){

		ParseResult result;
		setSetting(false);
		String gainResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2028&par=" + setting);
		setSetting(true);
		if(gainResult == null)
			return null;

		result = parser(gainResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	//開始、停止錄影
	public static String recordControl(String start){
		ParseResult result;
		String record = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2001&par=" + start);

		if(record == null)
			return null;
		else{
			result = parser(record);
			if (result == null || result.getStatus() == null)
				return null;
			// Status "0" maps to "0" and "-12" maps to "1", so callers can tell that one refusal
			// apart from other errors. Every other status gives null.
			switch (result.getStatus()){
				case "0":
					return "0";// Success !!
				case "-12":
					return "1";
				default:
					return null;
			}
		}
	}

	/**
	 * Returns an open stream over the body of cmd 2018, and the caller owns it and must close it;
	 * takePicOnRec does so. Any failure returns null, including a failed trigger request.
	 */
	public static InputStream takePhoto(){

		String URLStr = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2018";
		HttpURLConnection con;
		InputStream finput;

		try{
			// The capture is fetched only after cmd 2017 reports Status "0". If that call returns
			// null, equals throws inside the try, and the catch also returns null.
			if(recTriggerRawenc().equals("0")){
				StringBuffer result = new StringBuffer();
				URL url = new URL(URLStr);
				con = (HttpURLConnection) url.openConnection();
				// Only the connect timeout is set, to one second; reading the image body uses the
				// connection's default read timeout.
				con.setConnectTimeout(1000);
				finput = new BufferedInputStream(con.getInputStream());

				return finput;
			}else
				return null;
		}catch (Exception e){
			return null;
		}
	}

	public static String photoCaptureControl(){

		ParseResult result;
		String captureResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1001");
		if (captureResult == null)
			return null;

		result = parser(captureResult);

		if(result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	public static String setPhotoCaptureMode(String CaptureMode){

		ParseResult result;
		String captureModeResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1004&par=" + CaptureMode);
		if (captureModeResult == null)
			return null;

		result = parser(captureModeResult);

		if(result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	public static String setPhotoDateCaption(String DateCaption){

		ParseResult result;
		String dateCaptionResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1005&par=" + DateCaption);
		if (dateCaptionResult == null)
			return null;

		result = parser(dateCaptionResult);

		if(result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	/**
	 * Asks the camera to produce the still image that takePhoto downloads next; it must succeed
	 * before cmd 2018 is requested.
	 */
	public static String recTriggerRawenc(){

		ParseResult result;
		String enc = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2017");
		if (enc == null)
			return null;

		result = parser(enc);

		if(result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	/**
	 * Returns "0" once the whole image is written and null otherwise. If takePhoto gave null, the
	 * first read throws, and the catch closes whatever was opened and deletes any media-store
	 * entry already inserted.
	 */
	public static String takePicOnRec(MainActivity activity){

		InputStream fis = takePhoto();
		OutputStream fos = null;
		Uri imageUri = null;

		try {
			WifiManager mWifiManager=(WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			mWifiManager.getConnectionInfo();

			// The file name is the capture time to the second, so two captures within one second
			// get the same name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

			String date = sdf.format(new Date(System.currentTimeMillis()));

			// On Android 10 and later the image goes through MediaStore into the primary external
			// volume. Earlier versions write a plain file under
			// MainActivity.getDirectoryStoredMedia().
			if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
				ContentResolver resolver = activity.getContentResolver();
				ContentValues contentValues = new ContentValues();

				contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
				contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, date + ".jpg");
				Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
				imageUri = resolver.insert(collection, contentValues);

				// Opens the inserted entry for writing. If insert returned null, this call throws
				// and the catch path runs.
				ParcelFileDescriptor fileDescriptor = resolver.openFileDescriptor(imageUri, "w", null);
				fos = new FileOutputStream(fileDescriptor.getFileDescriptor());

			}else{
				File file = new File(MainActivity.getDirectoryStoredMedia() , date + ".jpg");
				// The boolean from createNewFile is ignored. An existing file with the same name
				// is therefore opened and overwritten by the FileOutputStream.
				file.createNewFile();
				fos = new FileOutputStream(file);
			}

			// Copies in 1024-byte chunks until read returns -1. Each write uses len, so a short
			// final chunk writes no stale bytes.
			byte[] buf = new byte[1024];
			int len;
			while((len=fis.read(buf)) != -1){
				fos.write(buf, 0, len);
			}
			fos.close();
			fis.close();

			// Release the pending flag so the saved image becomes visible
			if(imageUri != null){
				ContentValues doneValues = new ContentValues();
				doneValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
				activity.getContentResolver().update(imageUri, doneValues, null, null);
			}

			return "0";
		}catch (Exception e){
			try {
				if(fos != null)
					fos.close();
				if(fis != null)
					fis.close();
			}catch (IOException ce){
			}
			// A photo not saved whole leaves no pending entry behind
			if(imageUri != null)
				activity.getContentResolver().delete(imageUri, null, null);
			return null;
		}
	}

	public static String setResolution(String recReso){

		ParseResult result;
		setSetting(false);
		String VideoResoResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2002&par=" + recReso);
		setSetting(true);
		if(VideoResoResult == null)
			return null;

		result = parser(VideoResoResult);
		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	public static String setCaptureSize(String size){

		ParseResult result;
		// Integer.valueOf turns the text into a number, so "05" is sent as 5. Non-numeric text
		// throws NumberFormatException, which this method does not catch.
		String CaptureSizeResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1002&par=" + Integer.valueOf(size));
		if(CaptureSizeResult == null)
			return null;

		result = parser(CaptureSizeResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	/**
	 * Sends cmd 2025, the same command setVideoHdr uses, with the quality number as par.
	 */
	public static String setVideoQuality(int quality){

		ParseResult result;
		setSetting(false);
		String VideoQualityResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2025&par=" + quality);
		setSetting(true);
		if(VideoQualityResult == null)
			return null;

		result = parser(VideoQualityResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	public static String setEV(String ev){

		ParseResult result;
		setSetting(false);
		// The text is converted to a number before sending, so "+1" goes out as 1 and "-1" as -1.
		// Non-numeric input throws NumberFormatException to the caller, after setSetting(false)
		// has already been sent but before setSetting(true).
		String evResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2005&par=" + Integer.valueOf(ev));
		setSetting(true);
		if(evResult == null)
			return null;

		result = parser(evResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;

	}

	/**
	 * Both branches run the same steps and differ only in par: 0 when disabled and 1 when enabled.
	 */
	public static String setAutoRecording(boolean IsEnabled){

		ParseResult result;
		String autoRecordingResult;

		if (!IsEnabled){
			setSetting(false);
			autoRecordingResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par=0");
			setSetting(true);
			if(autoRecordingResult == null)
				return null;

			result = parser(autoRecordingResult);

			if (result != null && "0".equals(result.getStatus()))
				return "0";
			else
				return null;
		}else{
			setSetting(false);
			autoRecordingResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par=1");
			setSetting(true);
			if(autoRecordingResult == null)
				return null;

			result = parser(autoRecordingResult);

			if (result != null && "0".equals(result.getStatus()))
				return "0";
			else
				return null;
		}
	}

	/**
	 * Same shape as setAutoRecording with cmd 2008, but without the setSetting bracket.
	 */
	public static String setDateCaption(boolean IsEnabled){

		ParseResult result;

		if (!IsEnabled){
			String dateCaptionResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par=0");
			if(dateCaptionResult == null)
				return null;

			result = parser(dateCaptionResult);

			if (result != null && "0".equals(result.getStatus()))
				return "0";
			else
				return null;
		}else{
			String dateCaptionResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par=1");
			if(dateCaptionResult == null)
				return null;

			result = parser(dateCaptionResult);

			if (result != null && "0".equals(result.getStatus()))
				return "0";
			else
				return null;
		}
	}

	public static String setDateFormat(String format){

		ParseResult result;
		String dateFormatResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3039&par=" + format);

		if(dateFormatResult == null)
			return null;

		result = parser(dateFormatResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;

	}

	/**
	 * Maps enabled=false to par=0 and true to par=1. Returns "0" on a Status of "0", so the
	 * bracketing setters could check it, though they currently discard it.
	 */
	public static String setSetting(boolean enabled){
		String Result;
		if (!enabled)
			Result = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=0");
		else
			Result = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=1");

		if(Result == null)
			return null;

		ParseResult result = parser(Result);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	/**
	 * Returns the raw XML body unparsed. Running parser on it fills either the single Cmd/Status
	 * fields or, when a Function holds several Cmd elements, the Cmd-to-Status map.
	 */
	public static String getDeviceStatus(){
		String status = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3014");
		if (status == null)
			return null;
		else
			return status;
	}

	/**
	 * Value "0" gives "NONE" and "1" gives "READY". Any other value, a missing Value included,
	 * gives "ERROR". Only a failed request or parse returns null.
	 */
	public static String getSDStatus(){
		String sdInfo = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3024");
		ParseResult result = null;

		if (sdInfo == null)
			return null;
		else{
			result = parser(sdInfo);
			if (result == null)
				return null;

			String sd = result.getValue();
			if ("0".equals(sd))
				return "NONE";
			else if ("1".equals(sd))
				return "READY";
			else
				return "ERROR";
		}

	}

	/**
	 * Returns the reply's Cmd element, not its Status or Value.
	 */
	public static String getCameraStatus(){
		String cameraStatus = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3002");
		ParseResult result = null;

		if (cameraStatus == null)
			return null;
		else{
			result = parser(cameraStatus);
			return result == null ? null : result.getCmd();
		}
	}

	/**
	 * The parameter holds XML text, not an address, and is parsed directly. An empty map comes
	 * back when the first Function has no NAME.
	 */
	public static Map getPhotoInfo(String url){
		Map resultinfo = new HashMap();
		Document doc;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(url);
			doc = builder.parse(new InputSource(sr));

			NodeList functionList = doc.getElementsByTagName("Function");
			// With no Function element, function is null and the next line throws
			// NullPointerException. The catch blocks below do not handle it, so it reaches the
			// caller.
			Element function = (Element) functionList.item(0);
			if(function.getElementsByTagName("NAME").getLength()>0){
				resultinfo.put("NAME",function.getElementsByTagName("NAME").item(0).getTextContent());
				resultinfo.put("FPATH",function.getElementsByTagName("FPATH").item(0).getTextContent());
				resultinfo.put("FREEPICNUM",function.getElementsByTagName("FREEPICNUM").item(0).getTextContent());
			}
			return resultinfo;
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a map from each Item's Cmd text to a sorted map of padded Index to Id. Parse failures
	 * return null, but a non-numeric Index throws NumberFormatException past these catch blocks.
	 * itemListToTree does the same work on a string and returns null for any exception.
	 */
	public static TreeMap getFileItem(){

		TreeMap MainTree = null;
		// Same request as getMenuItemList, without the heartbeat that method sends first.
		String fileList = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3031&str=11223344");

		if (fileList == null)
			return null;

		Document doc = null;
		MainTree = new TreeMap();
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(fileList);
			doc = builder.parse(new InputSource(sr));
			TreeMap subtree;

			NodeList ItemList = doc.getElementsByTagName("Item");
			if(ItemList.getLength()> 0) {
				for(int i =0; i < ItemList.getLength(); i++){
					subtree = new TreeMap();
					Element item = (Element) ItemList.item(i);
					NodeList MenuList = item.getElementsByTagName("MenuList");
					if(MenuList.getLength() > 0) {
						for(int j = 0; j < MenuList.getLength(); j++){
							Element menulist = (Element) MenuList.item(j);
							NodeList OptionList = menulist.getElementsByTagName("Option");
							if(OptionList.getLength()>0){
								for(int k = 0; k < OptionList.getLength(); k++){
									// Indexes below 10 get a leading zero, so 7 becomes "07" and
									// 12 stays "12". This makes the TreeMap's string order match
									// numeric order for indexes up to 99. Index, Id and Option are
									// paired by position k within one MenuList.
									if( Integer.valueOf(menulist.getElementsByTagName("Index").item(k).getTextContent()) >= 10 ) {
										subtree.put(menulist.getElementsByTagName("Index").item(k).getTextContent(), menulist.getElementsByTagName("Id").item(k).getTextContent());
									}else{
										subtree.put("0"+menulist.getElementsByTagName("Index").item(k).getTextContent(), menulist.getElementsByTagName("Id").item(k).getTextContent());
									}
								}
							}
						}
					}
					// Takes the i-th Cmd in the whole document, so the pairing holds only while
					// each Item contributes Cmd elements in the same order as the Items
					// themselves.
					MainTree.put(doc.getElementsByTagName("Cmd").item(i).getTextContent(), subtree);
				}
			}
			return MainTree;
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Converts the reported level to a percentage string. FULL gives "75", MED "50", LOW "25",
	 * EMPTY "0" and CHARGE "100". Status "4" and unknown values fall to the default and return
	 * null.
	 */
	public static String getBatteryStatus(){

		ParseResult result;
		String battery = null;

		String batteryResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3019");//取得電池

		if (batteryResult == null)
			return null;

		result = parser(batteryResult);
		if (result == null || result.getValue() == null)
			return null;

		switch (result.getValue()) {

			case ServiceNova.BtterStatus_FULL:
				battery = "75";
				break;
			case ServiceNova.BtterStatus_MED:
				battery = "50";
				break;
			case ServiceNova.BtterStatus_LOW:
				battery = "25";
				break;
			case ServiceNova.BtterStatus_EMPTY:
				battery = "0";
				break;
			case ServiceNova.BtterStatus_CHARGE:
				battery = "100";
				break;
			default:
				battery = null;
				break;
		}

		return battery;

	}

	/**
	 * Sends a heartbeat first and ignores its result, then returns the raw menu XML for
	 * itemListToTree to parse.
	 */
	public static String getMenuItemList(){

		wifiHeartbeat();

		String fileList = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3031&str=11223344");

		if (fileList == null)
			return null;
		else
			return fileList;
	}

	/**
	 * Builds the same Cmd-to-options structure as getFileItem from an XML string the caller
	 * already holds. Any exception, bad numbers included, returns null.
	 */
	public static TreeMap itemListToTree(String fileList){
		TreeMap MainTree = null;

		Document doc = null;
		MainTree = new TreeMap();
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(fileList);
			doc = builder.parse(new InputSource(sr));
			TreeMap subtree;

			NodeList ItemList = doc.getElementsByTagName("Item");
			if(ItemList.getLength()> 0) {
				for(int i =0; i < ItemList.getLength(); i++){
					subtree = new TreeMap();
					Element item = (Element) ItemList.item(i);
					NodeList MenuList = item.getElementsByTagName("MenuList");
					if(MenuList.getLength() > 0) {
						for(int j = 0; j < MenuList.getLength(); j++){
							Element menulist = (Element) MenuList.item(j);
							NodeList OptionList = menulist.getElementsByTagName("Option");
							if(OptionList.getLength()>0){
								for(int k = 0; k < OptionList.getLength(); k++){
									if( Integer.valueOf(menulist.getElementsByTagName("Index").item(k).getTextContent()) >= 10 ) {
										subtree.put(menulist.getElementsByTagName("Index").item(k).getTextContent(), menulist.getElementsByTagName("Id").item(k).getTextContent());
									}else{
										subtree.put("0"+menulist.getElementsByTagName("Index").item(k).getTextContent(), menulist.getElementsByTagName("Id").item(k).getTextContent());
									}
								}
							}
						}
					}
					MainTree.put(doc.getElementsByTagName("Cmd").item(i).getTextContent(), subtree);
				}
			}
		}catch (Exception e){
			return null;
		}

		return MainTree;
	}

	public static String getWifiInfo(){

		String wifiInfo = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3029");

		if (wifiInfo == null)
			return null;
		else
			return wifiInfo;

	}

	/**
	 * getSSID and getPassphrase each send their own cmd 3029 request; getWifiInfo returns that
	 * same reply raw.
	 */
	public static String getSSID(){

		ParseResult result = null;
		String wifiInfo = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3029");

		if (wifiInfo == null)
			return null;
		else {
			result = parser(wifiInfo);
			if(result == null || result.getSSID() == null)
				return null;
			else
				return result.getSSID();
		}
	}

	public static String getPassphrase(){

		ParseResult result = null;

		String wifiInfo = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3029");

		if (wifiInfo == null)
			return null;
		else {
			result = parser(wifiInfo);
			if(result == null || result.getPASSPHRASE() == null)
				return null;
			else
				return result.getPASSPHRASE();
		}
	}

	/**
	 * Returns the raw XML list unparsed. parser fills the FileItem list when the reply's LIST
	 * contains an ALLFile element.
	 */
	public static String getFileList(){

		String fileList = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015");

		if (fileList == null)
			return null;

		return fileList;
	}

	/**
	 * Sends the mode number as par and returns the raw reply without checking Status.
	 */
	public static String changeMode(int VideoMode){

		String VideoModeResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=" + VideoMode);

		if (VideoModeResult == null)
			return null;
		else
			return VideoModeResult;
	}

	/**
	 * The text is appended unencoded as par, and the raw reply is returned as is.
	 */
	public static String deviceFormat(String d){

		String deviceFormatResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3010&par=" + d);

		if (deviceFormatResult == null)
			return null;
		else
			return deviceFormatResult;

	}

	/**
	 * Returns the raw reply, or null if encoding or the request fails.
	 */
	public static String deleteFile(String file){

		String deleteFileResult;
		try {
			// Encodes the path as form data in ISO-8859-1, so a space becomes "+" and "/" becomes
			// "%2F".
			String url = URLEncoder.encode(file, "ISO-8859-1");
			deleteFileResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=4003&str=" + url);
		}catch(Exception e){
			return null;
		}
		if (deleteFileResult == null)
			return null;
		else
			return deleteFileResult;
	}

	/**
	 * The seconds value goes out as a plain integer par; no range check is done here.
	 */
	public static String setLoopRecording(int Seconds){

		ParseResult result;
		String loopRecordingResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2003&par=" + Seconds);

		if(loopRecordingResult == null)
			return null;

		result = parser(loopRecordingResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	/**
	 * The setting is appended after the literal "800", so Setting 1 sends par=8001 and Setting 0
	 * sends par=8000, on cmd 2025.
	 */
	public static String setVideoHdr(int Setting){

		ParseResult result;
		String VideoHdrResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2025&par=800" + Setting);

		if(VideoHdrResult == null)
			return null;

		result = parser(VideoHdrResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;

	}

	/**
	 * Same pattern as the other setters, with the null result and the Status test split into two
	 * steps.
	 */
	public static String setAutoPowerOff(int Seconds){

		ParseResult result;
		String autoPowerOffResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3007&par=" + Seconds);

		if(autoPowerOffResult == null)
			return null;

		result = parser(autoPowerOffResult);

		if(result == null)
			return null;

		if ("0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	public static String setMovieAudio(int Setting){

		ParseResult result;
		String movieAudioResult = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=" + Setting);

		if(movieAudioResult == null)
			return null;

		result = parser(movieAudioResult);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	/**
	 * The name is UTF-8 URL-encoded before sending, so non-ASCII characters become %XX sequences.
	 */
	public static String setSSID(String CharSeq){

		ParseResult result;
		String callCharSeq;
		try {
			callCharSeq = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3003&str=" + URLEncoder.encode(CharSeq, "UTF-8"));
		}catch(Exception e){
			return null;
		}

		if(callCharSeq == null)
			return null;

		result = parser(callCharSeq);

		if (result != null && "0".equals(result.getStatus()))
			return "0";
		else
			return null;
	}

	/**
	 * The request is sent only when SSID equals "0". Any other value, null included, returns null
	 * without contacting the camera. The password is UTF-8 URL-encoded.
	 */
	public static String setPassword(String Pass, String SSID){

		ParseResult result;
		String setPassword;
		if(SSID != null && "0".equals(SSID)){
			try {
				setPassword = httpConnection("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3004&str=" + URLEncoder.encode(Pass, "UTF-8"));
			}catch(Exception e){
				return null;
			}

			if(setPassword == null)
				return null;

			result = parser(setPassword);

			if (result != null && "0".equals(result.getStatus()))
				return "0";
			else
				return null;
		}

		return null;
	}

	/**
	 * The single transport for the command methods. It returns the whole body as one string, or
	 * null on any exception, including a bad URL, a refused connection or an HTTP error status
	 * that makes getInputStream throw.
	 */
	public static String httpConnection(String URL){
		StringBuffer result = new StringBuffer();
		HttpURLConnection con = null;

		try{
			URL url = new URL(URL);
			con = (HttpURLConnection) url.openConnection();
			// One-second connect timeout, so an unreachable camera fails fast. No read timeout is
			// set.
			con.setConnectTimeout(1000);
			InputStream finput = new BufferedInputStream(con.getInputStream());

			Scanner scin = new Scanner(finput);

			// Lines are appended with no separator, so a body "a\nb" becomes "ab". The loop stops
			// once only whitespace remains, because hasNext looks for a token.
			while (scin.hasNext()) {
				result.append(scin.nextLine());
			}

			con.disconnect();
		}catch (Exception e){
			// The connection is disconnected on both paths before returning.
			if (con != null)
				con.disconnect();
			return null;
		}

		return result.toString();
	}

	/**
	 * Has the same body as httpConnection, step for step.
	 */
	public static String httpConnection_with(String URL){
		StringBuffer result = new StringBuffer();
		HttpURLConnection con = null;

		try{
			URL url = new URL(URL);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(1000);
			InputStream finput = new BufferedInputStream(con.getInputStream());

			Scanner scin = new Scanner(finput);

			while (scin.hasNext()) {
				result.append(scin.nextLine());
			}

			con.disconnect();
		}catch (Exception e){
			if (con != null)
				con.disconnect();
			return null;
		}

		return result.toString();
	}

	/**
	 * Returns null for null input and for any exception during parsing, such as malformed XML or a
	 * missing sibling tag. Replies with a LIST element fill the list fields only. Other replies
	 * fill Cmd/Status/Value/String or a status map from Function elements.
	 */
	public static ParseResult parser(String xml){
		ParseResult result = new ParseResult();

		if (xml == null)
			return null;
		else{
			try{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				StringReader sr = new StringReader(xml);
				Document doc = builder.parse(new InputSource(sr));

				NodeList cmdList = doc.getElementsByTagName("Function");
				NodeList ListList = doc.getElementsByTagName("LIST");

				// A LIST element anywhere takes priority: the Function fields are not read, so
				// Status stays unset for such replies.
				if(ListList.getLength()> 0) {
					for(int i =0; i < ListList.getLength(); i++){
						// 設定 Item 元素內容
						Node itemNode = ListList.item(i);
						if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
							Element item = (Element) itemNode;

							NodeList nameList = item.getElementsByTagName("Name");
							if(nameList.getLength()> 0) {
								ArrayList<String> InfoList = new ArrayList<String>();
								ArrayList<String> InfoIList = new ArrayList<String>();
								for(int j=0; j < nameList.getLength(); j++){
									// Name, Type and Index are matched by position j, and only
									// entries whose Type is "4" are kept. A Name without a
									// matching Type throws and makes the whole parse return null.
									if( item.getElementsByTagName("Type").item(j).getTextContent().equals("4") ){
										InfoList.add(item.getElementsByTagName("Name").item(j).getTextContent());
										InfoIList.add(item.getElementsByTagName("Index").item(j).getTextContent());
									}
								}
								result.setRecIndexList(InfoIList);
								result.setRecInfoList(InfoList);
							}
							// The NAME count sets the loop length. FPATH, SIZE, TIMECODE and TIME
							// are read at the same position, so any shorter sibling list aborts
							// the parse with null.
							if(item.getElementsByTagName("ALLFile").getLength()>0){
								ArrayList<FileItem> fileItemList = new ArrayList<>();
								NodeList pathList = item.getElementsByTagName("NAME");
								for(int j=0; j < pathList.getLength(); j++){
									FileItem fileItem = new FileItem( item.getElementsByTagName("NAME").item(j).getTextContent(),
											item.getElementsByTagName("FPATH").item(j).getTextContent(),
											item.getElementsByTagName("SIZE").item(j).getTextContent(),
											item.getElementsByTagName("TIMECODE").item(j).getTextContent(),
											item.getElementsByTagName("TIME").item(j).getTextContent() );
									fileItemList.add(fileItem);
								}
								result.setFileItemList(fileItemList);
							}
							//wifiInfo
							if(item.getElementsByTagName("SSID").item(0) != null)
								result.setSSID(item.getElementsByTagName("SSID").item(0).getTextContent());
							if(item.getElementsByTagName("PASSPHRASE").item(0) != null)
								result.setPASSPHRASE(item.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
						}
					}
					return result;

				}else{
					// Each Function overwrites the fields set by earlier ones, so with several
					// Function elements the last one wins.
					for(int s = 0; s < cmdList.getLength(); s++) {
						Node node = cmdList.item(s);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element ele = (Element) node;
							NodeList cmd = ele.getElementsByTagName("Cmd");
							// More than one Cmd inside a Function means a status listing. Cmd and
							// Status are paired by position into a map, and a repeated Cmd keeps
							// its last Status.
							if(cmd.getLength() > 1){
								Map infoMap = new HashMap();
								for(int b = 0; b < cmd.getLength(); b++){
									String k = ele.getElementsByTagName("Cmd").item(b).getTextContent();
									String v = ele.getElementsByTagName("Status").item(b).getTextContent();
									infoMap.put(k, v);
								}
								result.setDeviceStatusMap(infoMap);
							}else{
								if(ele.getElementsByTagName("Cmd").item(0) != null)
									result.setCmd(ele.getElementsByTagName("Cmd").item(0).getTextContent());

								if(ele.getElementsByTagName("Status").item(0) != null)
									result.setStatus(ele.getElementsByTagName("Status").item(0).getTextContent());

								if(ele.getElementsByTagName("Value").item(0) != null)
									result.setValue(ele.getElementsByTagName("Value").item(0).getTextContent());

								if(ele.getElementsByTagName("String").item(0) != null){
									result.setString(ele.getElementsByTagName("String").item(0).getTextContent());
								}
							}
						}
					}
					return result;
				}
			}catch (Exception e){
				return null;
			}
		}
	}

	/**
	 * Replaces any handler stored earlier in the shared static field.
	 */
	public static void setHBCallback(NovaSocketCommand _novaSocketCommand) {
		novaSocketCommand = _novaSocketCommand;
	}

	/**
	 * Lowers the flag and drops the reference. A thread started from the old NovaSocket keeps its
	 * own reference to it.
	 */
	public static void closeNotifySocket(){
		socketConnection = false;

		if(novaSocket != null)
			novaSocket = null;
		return;
	}

	/**
	 * Has an effect only while socketConnection is false. It then raises the flag and creates the
	 * NovaSocket once, bound to the activity, so repeated calls don't create a second one.
	 */
	public static void initNotifySocket(MainActivity activity){

		if(!socketConnection){
			socketConnection = true;
			if(novaSocket == null){
				novaSocket = new NovaSocket();
				novaSocket.setActivity(activity);
			}
		}

		return;
	}

	/**
	 * Starts a new thread on the current novaSocket, so initNotifySocket must come first. With a
	 * null novaSocket the thread has no target and does nothing.
	 */
	public static void startNovaSocket(){
		new Thread(novaSocket).start();
	}

	/**
	 * Storing a socket also marks the connection as up, which makes a later initNotifySocket call
	 * skip its setup.
	 */
	public static void setSocket(Socket so){
		socket = so;
		socketConnection = true;

	}

	public static Socket getSocket(){
		return socket;
	}

	public static NovaSocket getNovaSocket(){
		return novaSocket;
	}

	public static boolean getSocketConnection(){
		return socketConnection;
	}
}
