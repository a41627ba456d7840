/*
 * Keeps an app's data files and a native library archive in step with a server-side manifest,
 * using a bundled copy of the manifest as the local baseline. exportResource copies the bundled
 * manifests and listed files out of assets into the files directory. checkUpdate and update then
 * fetch the remote manifest and diff it with compareVersion. update downloads each differing file
 * with size and MD5 checks, unzips the library archive if it was among them, and finally
 * overwrites the local manifest with the remote one. Parsed manifests are cached in _local, _web
 * and _firstSo, results reach the caller as Handler messages, and checkUpdate should run before
 * update because it stores the byte total that update reports.
 */
package com.rendarex.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rendarex.SangoWar.SangoActivity;
import com.rendarex.sdk.AppVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Updater {
	public static final String TAG = "Updater";
	public static final String versionFilename = "version.xml";
	public static final String firstSoFilename = "firstSo.xml";
	public static final String SO_NAME = "libclient.so";
	public static final String SO_NAME_ZIP = "libclient.zip";
	/**
	 * Result codes, returned by checkUpdate and sent as Message.what by update. DOWNLOAD_PROGRESS
	 * marks progress messages whose Bundle carries the keys below.
	 */
	public static final int NO_NEED_UPDATE = 0;
	public static final int UPDATE_AVAILABLE = 1;
	public static final int DOWNLOAD_PROGRESS = 2;
	public static final int ERROR_NETWORK = 3;
	public static final int ERROR_WRONG_APP_VERSION = 4;
	public static final int ERROR_PARSE_LOCAL_DATA = 5;
	public static final int ERROR_PARSE_REMOTE_DATA = 6;
	public static final int ERROR_DOWNLOAD_FILE = 7;
	/**
	 * Bundle keys for progress messages. DOWNLOAD_FILE is present only when sendDownloadMessage
	 * gets a non-null label, and DOWNLOAD_TOTAL_SIZE only when the total is positive.
	 */
	public static final String DOWNLOAD_TYPE = "DOWNLOAD_DATA";
	public static final String DOWNLOAD_FILE = "DOWNLOAD_FILE";
	public static final String DOWNLOAD_SIZE = "DOWN_LOAD_SIZE";
	public static final String DOWNLOAD_TOTAL_SIZE = "DOWNLOAD_TOTAL_SIZE";
	public static int UNZIPING = 2;

	/**
	 * Cached parsed manifests: _local from files/version.xml, _web from the server and _firstSo
	 * from files/firstSo.xml. A null parse is not cached, so the next getter call parses again.
	 */
	public VersionData _local = null;
	public VersionData _web = null;
	public FirstSoData _firstSo = null;
	/**
	 * Running byte count across every file and attempt of one update run. It is reset to 0 at the
	 * start of the download phase and sent as the current size in each progress message.
	 */
	public int _downloadTotalSize = 0;
	
	private Context mContext = null;
	/**
	 * Filled lazily by getRoot and always ends in a slash.
	 */
	private String mRoot = null;
	private int mAppVersion;

	/**
	 * Reads the integer string resource app_version, which selects the app_version_uriN resource
	 * that parseRemoteVersion uses. A non-numeric value makes Integer.parseInt throw, so
	 * construction fails.
	 */
	public Updater(Context context) {
		mContext = context;
		
		String app_version = mContext.getString(mContext.getResources().getIdentifier("app_version", "string", mContext.getPackageName()));
		mAppVersion = Integer.parseInt(app_version);
	}

	/**
	 * Removes dir/filename if present; a missing file is ignored.
	 */
	private void deleteRawData(String dir, String filename) {
		File f = new File(dir, filename);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Copies the asset at dir + filename into root + dir, creating the directory first; dir is
	 * either empty or ends with a slash, as FileData.parseOne builds it. An existing target is
	 * never overwritten, so repeated calls only fill in missing files. A write failure midway
	 * deletes the partial target so that a later call copies it again.
	 */
	private void saveRawData(String root, String dir, String filename) {                          
		File d = new File(root + dir);
		if (d.exists() == false) {
			d.mkdirs();
		}

		File f = new File(root + dir, filename);
		if (f.exists() == false) {
			Log.e(TAG, "saveRawData-----filename:"+filename+"-----dir:"+dir);
			try {
				InputStream is = mContext.getAssets().open(dir + filename);
				OutputStream os = new FileOutputStream(f);
				byte buffer[] = new byte[1024];
				try {
					for (;;) {
						int bytes = is.read(buffer);
						if (bytes == -1) {
							break;
						}

						os.write(buffer, 0, bytes);
					}

					os.flush();
				} catch (IOException e) {
					Log.e(TAG, "IOException222:-------------------saveRawData");
					f.delete();
				}

				os.close();
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException111:-------------------saveRawData");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts a DOWNLOAD_PROGRESS message. msg is stored only when non-null and total only when
	 * positive, so a receiver must check for the keys. For example, update first posts a label
	 * with cur 0 and the precomputed total, after which each read posts only the running count.
	 */
	private void sendDownloadMessage(Handler handler, String msg, long cur, long total) {
		Bundle b = new Bundle();
		if (msg != null) {
			b.putString(DOWNLOAD_FILE, msg);
		}
		b.putLong(DOWNLOAD_SIZE, cur);
		if (total > 0) {
			b.putLong(DOWNLOAD_TOTAL_SIZE, total);
		}
		Message m = new Message();
		m.what = DOWNLOAD_PROGRESS;
		m.setData(b);
		handler.sendMessage(m);
	}    

	/**
	 * Downloads fileData.url into root + dir, or into the library directory for the archive, with
	 * up to five attempts. The file is accepted only if the last attempt's byte count equals the
	 * manifest size and its MD5 matches. Returns false on any mismatch or when every attempt
	 * failed.
	 */
	private boolean updateFile(FileData fileData, Handler handler) {
		String dir = getRoot() + fileData.dir;
		
		if(fileData.filename.equals(SO_NAME_ZIP))
		{
			dir = getSoPath() + "/";
		}
		
		File d = new File(dir);
		if (d.exists() == false) {
			d.mkdirs();
		}

		Bundle b = new Bundle();
		b.putString(DOWNLOAD_TYPE, "datas/");

		boolean res = false;
		boolean flag = false;
		long download_size = 0;

		int retry_times = 0;
        do 
        { 
    		// Each attempt restarts from zero: the target is deleted and the count is reset, so a
    		// partial earlier attempt never mixes with the next one.
    		flag = false;
    		download_size = 0;
    		String from = fileData.filename;
    		File to = new File(dir, from);
    		if (to.exists())
    		{
    			to.delete();
    		}
    		
    		try 
    		{
    			String fullPath = dir + fileData.filename;
    			URL url = new URL(fileData.url);
    			Log.e(TAG, "downloadOneFile---------Start-------------Url:"+fileData.url);
    			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    			conn.setConnectTimeout(10 * 1000);
    			conn.setReadTimeout(10 * 1000);

    			conn.setDoInput(true);
    			conn.setUseCaches(false);
    			int responseCode = conn.getResponseCode();

    			if (responseCode != HttpURLConnection.HTTP_OK) 
    			{
    				// A non-200 status counts as a failed attempt. A continue inside a do-while
    				// jumps to the loop condition, so five failures end the loop.
    				retry_times++;
    				continue;
    			}

    			InputStream is = conn.getInputStream();

    			byte buffer[] = new byte[1024];
    			int bytes = 0;
    			OutputStream os = new FileOutputStream(fullPath);

    			while (true) 
    			{
    				bytes = is.read(buffer);
    				if (bytes == -1) 
    				{
    					break;
    				}

    				os.write(buffer, 0, bytes);
    				download_size += bytes;

    				// Two counters grow here. download_size covers this file alone and is checked
    				// against the manifest, while _downloadTotalSize spans the whole run and
    				// drives progress.
    				_downloadTotalSize += bytes;

    				sendDownloadMessage(handler, null, _downloadTotalSize, 0);
    			}

    			os.close();
    			is.close();
    			flag = true;
    		} 
    		catch (MalformedURLException e) {
    			Log.e(TAG, "downloadOneFile_ERROR!!!----------MalformedURLException:--"
    				+ fileData.filename);
    			e.printStackTrace();
    		} 
    		catch (UnsupportedEncodingException e) 
    		{
    			Log.e(TAG, "downloadOneFile_ERROR!!!----------UnsupportedEncodingException:--"
    					+ fileData.filename);
    			e.printStackTrace();
    		} 
    		catch (IOException e) 
    		{
    			Log.e(TAG, "downloadOneFile_ERROR!!!----------IOException:--" + fileData.filename);
    			e.printStackTrace();
    		} 
    		catch (Exception e) 
    		{
    			Log.e(TAG, "downloadOneFile_ERROR!!!----------filename:--" + fileData.filename);
    			e.printStackTrace();
    			retry_times++;
    			continue;
    		}
    		
            // Caught I/O errors fall through to here with flag false and count as one attempt;
            // only a completed stream breaks out early.
            if (flag) 
            {
            	break;
            }
            retry_times++;
        } 
        while (retry_times < 5);

        Log.e(TAG, "downloadOneFile--Ok----filename:--" + dir + fileData.filename
            + "---download_size:" + download_size + "fileData.size:" + fileData.size);
        // Size is checked first so that the hash is computed only on a complete file. For example,
        // 4096 bytes against a manifest size of 4096 goes on to the MD5 check, while 4000 returns
        // false at once.
        res = (download_size == fileData.size);
        if (res) {
        	File downloaded = new File(dir, fileData.filename);
        	res = fileMatchesMd5(downloaded, fileData.md5);
        	if (res == false) {
        		Log.e(TAG, "downloadOneFile_ERROR!!!----------md5 mismatch:--" + fileData.filename);
        		downloaded.delete();
        	}
        }

        return res; 
	}

	/**
	 * Streams the file through MD5 and compares the lowercase hex digest with the expected string,
	 * ignoring case and surrounding whitespace. A null expected value, a missing algorithm or a
	 * read error all count as a mismatch.
	 */
	private boolean fileMatchesMd5(File file, String md5) {
		if (md5 == null) {
			return false;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream is = new FileInputStream(file);
			try {
				byte buffer[] = new byte[1024];
				int bytes;
				while ((bytes = is.read(buffer)) != -1) {
					digest.update(buffer, 0, bytes);
				}
			} finally {
				is.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Each byte becomes two hex digits, and masking after the shift removes sign
				// extension. For example, byte 0xA3 is -93, shifts to -6, and & 0xf gives 10, so
				// the digits are 'a' and '3'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString().equalsIgnoreCase(md5.trim());
		} catch (NoSuchAlgorithmException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Extracts every entry of the archive under outPathString, creating folders for directory
	 * entries and replacing existing files. The progress count is never reset between entries, so
	 * it is the total extracted so far. Each file entry first posts the label so with the entry's
	 * declared size, and that size is left out of the message when it is unknown (-1). Throws
	 * IOException on read errors and for entries that resolve outside the output directory; update
	 * treats either as ERROR_DOWNLOAD_FILE.
	 */
	public void UnZipFolder(String zipFileString, String outPathString, Handler handler) throws IOException 
	{ 
		int download_size = 0;
		
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString)); 
		ZipEntry zipEntry; 
		String szName = ""; 
		
		while ((zipEntry = inZip.getNextEntry()) != null){ 
		 szName = zipEntry.getName(); 
		 int size = (int)zipEntry.getSize();
		 
		 // Directory entry names end with a slash, which is dropped before mkdirs.
		 if (zipEntry.isDirectory()) 
		 { 
		//获取部件的文件夹名 
		  szName = szName.substring(0, szName.length()- 1); 
		  File folder = new File(outPathString + File.separator + szName); 
		  folder.mkdirs(); 
		 } 
		
		 else { 
		  sendDownloadMessage(handler, "so", 0, size);
		  
		  File file = new File(outPathString + File.separator + szName); 
		  // Canonical paths resolve .. segments, so an entry such as ../x.so lands outside the
		  // output directory and is rejected. Appending the separator also rejects a sibling
		  // directory whose name merely starts with the same prefix.
		  if (!file.getCanonicalPath().startsWith(new File(outPathString).getCanonicalPath() + File.separator)) {
			  inZip.close();
			  throw new IOException("zip entry outside " + outPathString + ": " + szName);
		  }
		  if (file.exists())
	    	{
	    		file.delete();
	    	}
		  file.createNewFile(); 
		  
		  FileOutputStream out = new FileOutputStream(file); 
		  // 获取文件的输出流 
		  
		  int len; 
		  byte[] buffer = new byte[1024]; 
		  
		  // 读取（字节）字节到缓冲区 
		  while ((len = inZip.read(buffer)) != -1){ 
			  // 从缓冲区（0）位置写入（字节）字节 
			  out.write(buffer, 0, len); 
			  out.flush(); 
			  
			  download_size += len;
			  
			  sendDownloadMessage(handler, null, download_size, 0);
		  } 
		  out.close(); 
		 } 
		}
		
		inZip.close(); 
		Log.e(TAG, "UnZipFolder------------------END");
	}

	/**
	 * Decides whether an update is needed without downloading any files, though it does fetch the
	 * remote manifest. The checks run in the order network, local manifest, remote manifest,
	 * firstSo manifest, then the diff, and the first failure is returned. When files differ, their
	 * manifest sizes are summed into SangoActivity.totalSize for update's progress total; for
	 * example, two files of 1000 and 2500 bytes give 3500.
	 */
	public int checkUpdate() {
		if (hasInternet() == false) {
			return ERROR_NETWORK;
		}

		VersionData v1 = getVersionData(true);
		if (v1 == null) {
			return ERROR_PARSE_LOCAL_DATA;
		}

		VersionData v2 = getVersionData(false);
		if (v2 == null) {
			return ERROR_PARSE_REMOTE_DATA;
		}
		
		FirstSoData f = getFirstSoData();
		if (f == null) {
			return ERROR_PARSE_LOCAL_DATA;
		}

		// remote version data is compared against the local one
		ArrayList<FileData> diff = compareVersion(v2, v1, f, true);
		// null means the manifest version numbers differ; compareVersion returns it before looking
		// at any files.
		if (diff == null) {
			return ERROR_WRONG_APP_VERSION;
		} else if (diff.isEmpty() == false) {
			
			long totalSize = 0 ;
			for(FileData fileData: diff)
			{
				totalSize += fileData.size;
			}
			
			SangoActivity.totalSize = totalSize;
			
			return UPDATE_AVAILABLE;
		}

		return NO_NEED_UPDATE;
	}

	/**
	 * Deletes the local manifest and every file it lists under the files directory. The library
	 * archive is skipped because it lives in the separate library directory.
	 */
	public void cleanup(VersionData v) {
		String root = getRoot();
		deleteRawData(root, versionFilename);

		Iterator<String> iter = v.files.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			FileData fileData = v.files.get(key);
			
			if(fileData.filename.equals(SO_NAME_ZIP) == false )
			{
				deleteRawData(root + fileData.dir, fileData.filename);
			}
		}
	}

	/**
	 * Lists the entries of v1 that must be fetched, judging each one against the file on disk and
	 * against v2's entry with the same tag. Callers pass the remote manifest as v1 and the local
	 * one as v2. Returns null when the version numbers differ, otherwise a possibly empty list;
	 * local only controls logging.
	 */
	public ArrayList<FileData> compareVersion(VersionData v1, VersionData v2, FirstSoData f, boolean local) {
		if (v1.version != v2.version) {
			return null;
		}

		ArrayList<FileData> diff = new ArrayList<FileData>();
		String root = getRoot();

		if(local == true)
		{
			Log.e(TAG, "compareVersion-----root--------"+root);
		}
		
		Iterator<String> iter = v1.files.keySet().iterator();
		while (iter.hasNext()) 
		{
			String key = iter.next();
			FileData v1FileData = v1.files.get(key);
			
			String dir = root + v1FileData.dir;
			
			// The library archive is considered only when so_download is enabled in the manifest.
			// It is skipped when its MD5 and size equal those in firstSo.xml, and otherwise it is
			// looked for in the library directory.
			if(v1FileData.filename.equals(SO_NAME_ZIP) == true )
			{
				if (v1.soDownload == 0)
				{
					continue;
				}
				
				if (f.firstSoMd5.equals(v1FileData.md5) && (f.firstSoSize == v1FileData.size) )
				{
					continue;
				}
				
				if(local ==  true)
				{
					Log.e(TAG, "firstSoDiff-----firstMd5:"+f.firstSoMd5+",firstSize:"+f.firstSoSize+ ",webMd5:"+v1FileData.md5+",webSize:"+v1FileData.size);
				}
				
				dir = getSoPath() + "/";
			}			
			
			File f1 = new File(dir, v1FileData.filename);
			// An entry is added when the file is missing, its length differs from the manifest
			// size, the other manifest lacks the tag, the two manifests' sizes differ, or their
			// MD5 strings differ. For example, a 2048-byte file whose entries both say 2048 but
			// carry different MD5 strings is added.
			if (f1.exists() == false) {
				
				if(local ==  true)
				{
					Log.e(TAG, "fileDifferent-----filenotexists----fileName:"+v1FileData.filename+"dir:"+dir);
				}
				
				diff.add(v1FileData);
			} else {
				if (f1.length() != v1FileData.size) {
					diff.add(v1FileData);
					if(local ==  true)
					{
						Log.e(TAG, "fileDifferent---fileName:"+v1FileData.filename+"--file.length:"+f1.length()+"---length2:"+v1FileData.size);
					}
				} else {
					FileData v2FileData = v2.files.get(key);
					if (v2FileData == null) {
						diff.add(v1FileData);
						if(local ==  true)
						{
							Log.e(TAG, "fileDifferent--fileName:"+v1FileData.filename+"---v2 == null:"+v1FileData.filename);
						}
					} else if (v2FileData.size != v1FileData.size) {
						diff.add(v1FileData);
						if(local ==  true)
						{
							Log.e(TAG, "fileDifferent--fileName:"+v1FileData.filename+"---size!=size:1"+v1FileData.size+"  size2:"+v2FileData.size);
						}
					} else {
						// md5 is non-null here because parseOne keeps only entries that pass
						// isValid. The comparison is exact and case-sensitive.
						if (v2FileData.md5.compareTo(v1FileData.md5) != 0) {
							diff.add(v1FileData);
						}
					}
				}
			}
		}

		return diff;
	}

	/**
	 * Prepares the files directory by copying version.xml and firstSo.xml out of assets when they
	 * are absent, then fetching the remote manifest. If the version numbers differ, the local
	 * manifest and its files are deleted, and the bundled manifest is copied again and re-cached.
	 * Otherwise each listed file except the archive is copied out of assets when missing. Nothing
	 * more happens if either manifest fails to parse.
	 */
	public void exportResource() {
		String root = getRoot();
		
		Log.e(TAG, "exportResource-----root:"+root);

		saveRawData(root, "", versionFilename);
		saveRawData(root, "", firstSoFilename);

		VersionData v1 = getVersionData(true);
		VersionData v2 = getVersionData(false);
		if (v1 == null || v2 == null) {
			return;
		}

		if (v1.version != v2.version) 
		{
			cleanup(v1);
			saveRawData(root, "", versionFilename);
			// Clearing the cache makes getVersionData reparse the freshly copied manifest instead
			// of returning the deleted one.
			_local = null;
			getVersionData(true);
		}
		else 
		{
			Iterator<String> iter = v1.files.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				FileData fileData = v1.files.get(key);
				
				if(fileData.filename.equals(SO_NAME_ZIP) == false )
				{
					saveRawData(root, fileData.dir, fileData.filename);
				}
			}
		}
	}

	public int getAppVersion() {
		return mAppVersion;
	}

	public FirstSoData getFirstSoData() {
		if (_firstSo == null) {
			_firstSo = parseFirstSo();
		}

		return _firstSo;
	}

	/**
	 * Returns 1 only when the remote manifest has so_download exactly 1; any other value or a
	 * failed fetch gives 0. It triggers the remote fetch if the manifest is not cached yet.
	 */
	public int getIsSoDownload() {
		VersionData v = getVersionData(false);
		if (v == null) {
			return 0;
		}

		if (v.soDownload == 1) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The trailing slash lets callers concatenate root + dir + filename directly. It is appended
	 * once if missing and the result is cached.
	 */
	public String getRoot() {
		if (mRoot == null) {
			mRoot = mContext.getFilesDir().getAbsolutePath();

			if (mRoot.charAt(mRoot.length() - 1) != '/') {
				mRoot += "/";
			}
		}

		return mRoot;
	}

	/**
	 * Builds the path of the extracted library in the library directory. The existence check only
	 * affects logging, so the path is returned either way.
	 */
	public String getSoFullPath() {
        String soPath = getSoPath();
        
        File f = new File(soPath + "/", SO_NAME);  
        String soFullPath = soPath + "/" + SO_NAME;
        
        if(f.exists() == false)
        {
            Log.e(TAG, "getSoFullPath-----Noexists-"+soFullPath);
        }
        else
        {
            Log.e(TAG, "getSoFullPath-ISHave--"+soFullPath);
            Log.e(TAG, "file.length--" + f.length());
        }
        
        return soFullPath;
    }
	
	public String getSoFullZipPath() {
        return getSoPath() + "/" + SO_NAME_ZIP;
    }
    
    /**
     * Context.getDir creates the directory if needed, so this names an existing private directory.
     * The path has no trailing slash, and callers add one.
     */
    public String getSoPath() {
    	return mContext.getDir("libs", Context.MODE_PRIVATE).getPath();
    }
    

	/**
	 * Parses on first use and caches the result. Because a null result leaves the field null, a
	 * failed parse is retried on the next call. The remote branch performs network requests.
	 */
	public VersionData getVersionData(boolean bLocalVersion) {
		if (bLocalVersion) {
			if (_local == null) {
				_local = parseLocalVersion();
			}

			return _local;
		} else {
			if (_web == null) {
				_web = parseRemoteVersion();
			}

			return _web;
		}
	}

	/**
	 * True only when an active network is reported as connected; a missing service or any
	 * exception gives false.
	 */
	public boolean hasInternet() {
		boolean flag = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					NetworkInfo.State state = info.getState();
					if (NetworkInfo.State.CONNECTED == state) {
						flag = true;
					}
				}
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Checks for the extracted library file, not for the downloaded archive.
	 */
	public boolean haveDownloadSo() 
	{
		boolean flag = false;
		String soPath = getSoPath();
	    File f = new File(soPath + "/", SO_NAME);
		
	    if(f.exists() == false)
		{
			Log.e(TAG, "haveDownloadSo-----Not Have!!!");
			flag = false;
		}
		else
		{
			Log.e(TAG, "haveDownloadSo-----isHave~~~");
			flag = true;
		}
		
	    return flag;
	}

	/**
	 * Parses files/firstSo.xml. A missing file or a parser, SAX or I/O error yields null, which
	 * checkUpdate maps to ERROR_PARSE_LOCAL_DATA.
	 */
	public FirstSoData parseFirstSo() 
	{
		String root = getRoot();
		Log.e(TAG, "parseFirstSo:");

		File f = new File(root, firstSoFilename);
		if (f.exists() == false) {
			Log.e(TAG, "not exists---parseFirstSo---" + root + "---------firstSo.xml");
			return null;
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			return FirstSoData.parse(builder.parse(f));
		} 
		catch (ParserConfigurationException e) 
		{

		} 
		catch (SAXException e) 
		{

		} 
		catch (IOException e) 
		{

		}

		return null;

	}

	/**
	 * Works like parseFirstSo for files/version.xml. The result carries no metadata, since only
	 * the remote manifest is written back.
	 */
	public VersionData parseLocalVersion() {
		String root = getRoot();
		Log.e(TAG, "parseLocalVersion:");

		File f = new File(root, versionFilename);
		if (f.exists() == false) {
			Log.e(TAG, "not exists---parseLocalVersion---" + root + "---------version.xml");
			return null;
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			return VersionData.parse(builder.parse(f));
		} 
		catch (ParserConfigurationException e) 
		{

		} 
		catch (SAXException e) 
		{

		} 
		catch (IOException e) 
		{

		}

		return null;
	}

	/**
	 * Makes two requests. The first fetches a directory name from the web endpoint. The second
	 * fetches the manifest from the URL in the string resource named app_version_uri plus the app
	 * version (for example app_version_uri3 for version 3), followed by that directory and
	 * /version.xml. The result keeps the serialized XML so that update can store it as the new
	 * local manifest.
	 */
	public VersionData parseRemoteVersion() {
		final String DOWNLOAD_DIR = "user/download_dir.php?type=screen&platform=android";
				
		String dirUrl = AppVersion.getWebUrl(mContext) + DOWNLOAD_DIR;
		Log.e(TAG, "getDownloadDir:" + dirUrl);
		String dir = AppVersion.executeHttpGet(dirUrl);
		Log.e(TAG, "downloadDir:" + dir);
		
		String url_name = "app_version_uri" + mAppVersion;
		String UPDATE_URL = mContext.getString(mContext.getResources().getIdentifier(url_name, "string", mContext.getPackageName()));
		String result = UPDATE_URL + dir + "/" + versionFilename;
		
		Log.e(TAG, "parseRemoteVersion:" + result);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(result);
			Log.e(TAG, "parseRemoteVersionOK");
			return VersionData.parseWithMetadata(doc);
		} 
		catch (ParserConfigurationException e) 
		{
			Log.e(TAG, "parseRemoteVersionERROR1");
		} 
		catch (SAXException e) 
		{
			Log.e(TAG, "parseRemoteVersionERROR2");
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "parseRemoteVersionERROR3" + e.getMessage());
		}

		return null;
	}
		
	/**
	 * Runs the whole update and reports the outcome only through handler: either one of the error
	 * codes, or NO_NEED_UPDATE both when nothing differed and after a successful update. It
	 * repeats checkUpdate's checks, downloads each differing file in order and stops at the first
	 * failure, so files downloaded before that failure stay on disk. Network and file work block
	 * the calling thread.
	 */
	public void update(Handler handler) {
		if (hasInternet() == false) {
			handler.sendEmptyMessage(ERROR_NETWORK);
			return;
		}

		VersionData v1 = getVersionData(true);
		if (v1 == null) {
			handler.sendEmptyMessage(ERROR_PARSE_LOCAL_DATA);
			return;
		}

		VersionData v2 = getVersionData(false);
		if (v2 == null) {
			handler.sendEmptyMessage(ERROR_PARSE_REMOTE_DATA);
			return;
		}
		
		FirstSoData f = getFirstSoData();
		if (f == null) {
			return;
		}

		// remote version data is compared against the local one
		ArrayList<FileData> diff = compareVersion(v2, v1, f, false);
		if (diff == null) {
			handler.sendEmptyMessage(ERROR_WRONG_APP_VERSION);
			return;
		} 
		else if (diff.isEmpty() == false) {
			// The running byte count restarts here and is posted against the total that
			// checkUpdate stored, so that call must come first for the total to match.
			_downloadTotalSize = 0;

			sendDownloadMessage(handler, "aaa", 0, SangoActivity.totalSize);

			boolean bSo = false;

			Iterator<FileData> iter = diff.iterator();
			while (iter.hasNext()) {
				FileData currDiff = iter.next();

				if (updateFile(currDiff, handler) == false) {
					handler.sendEmptyMessage(ERROR_DOWNLOAD_FILE);
					return;
				}
				else
				{
					if (currDiff.filename.equals(SO_NAME_ZIP) == true)
					{
						bSo = true;
					}
				}
			}
			
			// Extraction runs only after all downloads have succeeded, and it writes into the same
			// library directory that holds the archive.
			if (bSo == true)
			{
				String soPath = getSoPath();
				String soFullZipPath = soPath + "/" + SO_NAME_ZIP;
			
				try {
					Log.e(TAG, "UnZipFolder------------------fullPath:"+soFullZipPath);
					UnZipFolder(soFullZipPath, soPath, handler);
				}
				catch ( IOException e ) { 
					e.printStackTrace(); 
					handler.sendEmptyMessage(ERROR_DOWNLOAD_FILE);
					return;
				}
				Log.e(TAG, "UnZipFolder------------------thread.startEND");
			}
			Log.e(TAG, "updateAllFileOk--------updateAllFileOk----------");

			// The remote manifest is written last, so a run that stops earlier leaves the old
			// local manifest in place and the next diff compares against it again.
			File to = new File(getRoot(), versionFilename);
			if (to.exists()) {
				to.delete();
			}
			
			try{
				String fullPath = getRoot() + versionFilename;
				OutputStream os = new FileOutputStream(fullPath);
				try {
					os.write(v2.metadata.getBytes("UTF-8"));
				} finally {
					os.close();
				}
			}
			catch(FileNotFoundException e) {
				handler.sendEmptyMessage(ERROR_DOWNLOAD_FILE);
				return;
			}
			catch(UnsupportedEncodingException e) {

			}
			catch(IOException e) {
				handler.sendEmptyMessage(ERROR_DOWNLOAD_FILE);
				Log.e(TAG, "IOException");
				return;
			}
			
			Log.e(TAG, "SaveXmlOk--------SaveXmlOk----------");	

			handler.sendEmptyMessage(NO_NEED_UPDATE);
		}
		else
		{
			handler.sendEmptyMessage(NO_NEED_UPDATE);
		}
	}

	/**
	 * One manifest entry: the location, size and MD5 of a file, plus its download URL and the tag
	 * used as the map key.
	 */
	private static class FileData {
		public String tag = null;
		public String dir = null;
		public String filename = null;
		public String url = null;
		public long size = 0;
		public String md5 = null;

		/**
		 * Reads the child elements n, s, m and d of an f element into a FileData; d gains a
		 * trailing slash, or becomes empty when blank. The URL is base_url + dir + filename with
		 * the current uptime in milliseconds appended as a query string, so it differs between
		 * parses. Returns null for entries that fail isValid and for a library archive built for
		 * the other CPU type.
		 */
		public static FileData parseOne(String type, Node node, String base_url) {
			FileData data = new FileData();
			long currentTime = SystemClock.elapsedRealtime();

			NodeList items = node.getChildNodes();
			for (int idx = 0; idx < items.getLength(); ++idx) {
				Node item = items.item(idx);
				if (item.getNodeName().compareTo("n") == 0) {
					data.filename = item.getTextContent();
				} else if (item.getNodeName().compareTo("s") == 0) {
					data.size = Long.parseLong(item.getTextContent());
				} else if (item.getNodeName().compareTo("m") == 0) {
					data.md5 = item.getTextContent();
				} else if (item.getNodeName().compareTo("d") == 0) {
					String dir = item.getTextContent();
					if (dir != null && !dir.isEmpty()) {
						data.dir = dir + "/";
					} else {
						data.dir = "";
					}
				}
			}
			
			if (data.filename.equals(SO_NAME_ZIP) == true)
			{
				// only keep the library built for this device's CPU
				boolean compatibleCPU =  AppVersion.hasCompatibleCPU();
				// Exactly one archive variant survives: with a compatible CPU only the
				// armeabi-v7a/ entry is kept, and otherwise only entries outside that directory.
				boolean isV7aCPUSo = data.dir.equals("armeabi-v7a/");
				if (compatibleCPU == true)
				{
					if (isV7aCPUSo == false)
					{
						return null;
					}
				}
				else 
				{
					if (isV7aCPUSo == true)
					{
						return null;
					}
				}
						
				Log.e(TAG, "parseSo------dir:"+data.dir+",filename:"+data.filename+",SoSize:"+data.size);
				
			}
			
			data.url = base_url + data.dir + data.filename + "?" + Long.toString(currentTime);
			// Tags join dir and filename, for example armeabi-v7a/_libclient.zip, so equal names
			// in different directories stay distinct. When two entries share a tag,
			// VersionData.files keeps the later one.
			data.tag = data.dir + "_" + data.filename;

			if (data.isValid()) 
			{
				return data;
			}

			return null;
		}

		/**
		 * A size of 0 or less rejects the entry, so empty files never appear in a parsed manifest.
		 */
		public boolean isValid() {
			return (filename != null && url != null && size > 0 && md5 != null);
		}
	}

	/**
	 * A parsed manifest: the version number, the so_download switch and the entries keyed by tag,
	 * plus the serialized XML for the remote manifest.
	 */
	private static class VersionData {
		public int version = 0;
		public int soDownload = 0;
		public HashMap<String, FileData> files = new HashMap<String, FileData>();
		public String metadata;

		/**
		 * Requires a version element. so_download defaults to 0 and download_url to null when
		 * absent, and only the first occurrence of each element is read. The one URL is shared by
		 * all f entries.
		 */
		public static VersionData parse(Document doc) {
			VersionData data = new VersionData();
			String url = null;
			Element elm = doc.getDocumentElement();

			NodeList items;

			if (elm.getElementsByTagName("version").getLength() == 0) {
				return null;
			}

			items = elm.getElementsByTagName("version");
			data.version = Integer.parseInt(items.item(0).getTextContent());

			items = elm.getElementsByTagName("so_download");
			if (items.getLength() != 0) {
				String download = items.item(0).getTextContent();
				data.soDownload = Integer.parseInt(download);
			}

			items = elm.getElementsByTagName("download_url");
			if (items.getLength() != 0) {
				url = items.item(0).getTextContent();
			}

			items = elm.getElementsByTagName("f");
			for (int idx = 0; idx < items.getLength(); ++idx) {
				FileData fileData = FileData.parseOne("f", items.item(idx), url);
				if (fileData != null) {
					data.files.put(fileData.tag, fileData);
				}
			}

			return data;
		}

		/**
		 * Serializes the parsed document back to indented UTF-8 XML with its declaration, for
		 * update to write to disk. A transform failure returns null.
		 */
		public static VersionData parseWithMetadata(Document doc) {
			VersionData data = VersionData.parse(doc);
			if (data == null) {
				return null;
			}

			try {
				StringWriter sw = new StringWriter();
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer trans = tf.newTransformer();

				trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
				trans.setOutputProperty(OutputKeys.METHOD, "xml");
				trans.setOutputProperty(OutputKeys.INDENT, "yes");
				trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				trans.transform(new DOMSource(doc), new StreamResult(sw));

				data.metadata = sw.toString();
			}

			catch (TransformerConfigurationException e) {
			} 
			catch (TransformerException te) {
				data = null;
			}

			return data;
		}
	}

	/**
	 * The MD5 and size of the library archive recorded in firstSo.xml; compareVersion skips
	 * downloading an archive that matches them.
	 */
	private static class FirstSoData {
		public String firstSoMd5 = null;
		public int firstSoSize = 0;
		public HashMap<String, FileData> files = new HashMap<String, FileData>();
		public String metadata;

		/**
		 * Requires a version element. The v7a tags are read when the CPU is compatible and the
		 * plain ones otherwise, each from the first matching element.
		 */
		public static FirstSoData parse(Document doc) {
			FirstSoData data = new FirstSoData();
			Element elm = doc.getDocumentElement();

			if (elm.getElementsByTagName("version").getLength() == 0) {
				return null;
			}

			if (AppVersion.hasCompatibleCPU())
			{
				data.firstSoMd5 = elm.getElementsByTagName("so_md5_v7a").item(0).getTextContent();
				data.firstSoSize = Integer.parseInt(elm.getElementsByTagName("so_size_v7a").item(0).getTextContent());
			}
			else
			{
				data.firstSoMd5 = elm.getElementsByTagName("so_md5").item(0).getTextContent();
				data.firstSoSize = Integer.parseInt(elm.getElementsByTagName("so_size").item(0).getTextContent());
			}
			
			return data;
		}
	}
}
