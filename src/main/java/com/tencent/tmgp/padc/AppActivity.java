/*
 * Hosts the Cocos2d-x game activity and exposes static bridge methods for platform login
 * callbacks, payment, a mail-edit overlay, storage checks, file I/O and a background downloader.
 * onCreate sets the static activity reference, pMEDIT and msdkPay and creates pBgDlMan, so the
 * static wrappers depend on onCreate having run. Most wrappers reach the instance through
 * Cocos2dxActivity.getContext() cast to AppActivity. Lifecycle callbacks forward to WGPlatform and
 * the payment object. Storage helpers measure space with StatFs, choosing the long or int
 * accessors by API level, and convert file times between offset seconds and Java milliseconds.
 */
package com.tencent.tmgp.padc;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.ViewGroup;

import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.padc.connect.cBGDLMAN;
import com.tencent.tmgp.padc.debug.DebugTrace;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
	private static AppActivity activity;
	private static AndroidMSDKPay msdkPay = null;

	static {
		System.loadLibrary("NativeRQD");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs first because the overlay and web view helper below are attached to mFrameLayout,
		// which the superclass provides.
		super.onCreate(savedInstanceState);
		MsdkBaseInfo baseInfo = new MsdkBaseInfo();										
		baseInfo.qqAppId = "YOUR_QQ_APP_ID";
		baseInfo.qqAppKey = "YOUR_QQ_APP_KEY";		
		baseInfo.wxAppId = "YOUR_WX_APP_ID";
		baseInfo.wxAppKey = "YOUR_WX_APP_KEY";
		baseInfo.offerId = "YOUR_OFFER_ID";
		
		// The platform is initialized with baseInfo before the launch intent goes to
		// handleCallback; onNewIntent passes later intents the same way.
		WGPlatform.Initialized(this, baseInfo);
		WGPlatform.handleCallback(getIntent());		
		
		// Set before cMAILEDIT and AndroidMSDKPay are built; cMAILEDIT_flipIn later uses it to
		// post work to the UI thread.
		activity = this;
		if(mWebViewHelper == null) mWebViewHelper = new Cocos2dxWebViewHelper(mFrameLayout);
		pMEDIT = new cMAILEDIT(activity);
		msdkPay = new AndroidMSDKPay(activity);
		// The overlay is added last and fills the frame, so it is drawn above the game view;
		// cMAILEDIT keeps it hidden until flipIn.
		mFrameLayout.addView(pMEDIT.linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		String pDir = Environment.getExternalStorageDirectory().getPath()
				+"/padc";
		
		File pFsys = new File(pDir);
		// mkdir makes one level only, so padc has to exist before layout is created under it.
		if( !pFsys.exists() ) {
			pFsys.mkdir();
		}
		pFsys = new File(pFsys.getAbsolutePath()+"/layout");
		if( !pFsys.exists() ) {
			pFsys.mkdir();
		}		
		
		// The downloader object is created before it is started; while pBgDlMan is null the static
		// cBGDLMAN_ wrappers return 0 or do nothing.
		cBGDLMAN_init();
		cBGDLMAN_execMainThread();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		msdkPay.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WGPlatform.onPause();		
	}

	@Override
	protected void onStop() {
		super.onStop();
		msdkPay.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WGPlatform.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WGPlatform.onDestory(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WGPlatform.handleCallback(intent);
	}
	
	public static AndroidMSDKPay getMsdkPayInstance(){
		return msdkPay;
	}
	
	private static cMAILEDIT pMEDIT;
	
	/**
	 * Null-guarded, so a call before onCreate has no effect.
	 */
	static public void cMAILEDIT_init() {
		if(pMEDIT != null) pMEDIT.init();
	}
	
	static public void cMAILEDIT_release() {
		pMEDIT.release();
	}
	
	/**
	 * Only stores the four strings in pMEDIT; they reach the views when cMAILEDIT_flipIn runs
	 * viewDidLoad, so this call comes first.
	 */
	static public void cMAILEDIT_setMailTo(String pmsg, String peditTitle,String pbodyTitle,String pVulHitErr) {
		
		System.out.println("LOG_setMailTo_inActivity_Start");
		if(pMEDIT != null) {
			pMEDIT.setMailTo(pmsg,peditTitle,pbodyTitle,pVulHitErr);
			System.out.println("LOG_setMailTo_inActivity_End");
		}
	}
	
	
	static public void  cMAILEDIT_flipIn() {
		
		// Android views may only be changed on the UI thread, so the work is posted there;
		// viewDidLoad runs before flipIn so sizes and texts are set before the overlay becomes
		// visible.
		AppActivity.activity.runOnUiThread(new Runnable() {
			public void run() {
				
				// Only the height drives scaling: mag_h = 800/960 ≈ 0.833, giving body text 14 ×
				// 0.833 ≈ 11.7 and title 20 × 0.833 ≈ 16.7.
				pMEDIT.viewDidLoad(0f,0f,600f,800f);
				pMEDIT.flipIn();
			}
		});
	}
	
	/**
	 * These getters return a neutral value, null or false, when pMEDIT has not been created.
	 */
	static public String cMAILEDIT_getInputText() {
		return (pMEDIT == null) ? null : pMEDIT.getInputText();
	}
	

	static public boolean cMAILEDIT_getbInEdit() {
		return (pMEDIT == null) ? false : pMEDIT.getbInEdit();
	}
	
	static public boolean cMAILEDIT_getbSend() {
		return (pMEDIT == null) ? false : pMEDIT.getbSend();
	}
	
	static  public boolean cMAILEDIT_getbCancel() {
		return (pMEDIT == null) ? false : pMEDIT.getbCancel();
	}
	
	
	/**
	 * Walks by code point: a supplementary character (0x10000 or above, two chars) becomes one
	 * U+25A0 and the index advances by 2; other chars are copied one by one. A lone surrogate has
	 * a code point below 0x10000 and is copied unchanged.
	 */
	String izUtf8GetUcs2Code( String str) {
		
		int len = str.length();
		StringBuilder pdst = new StringBuilder();
		
		for( int i=0; i<len; ) {
			
			int pt = Character.codePointAt(str,i);
			if( pt >= 0x10000 ) {
							
				pdst.append("\u25A0"); //UCS2に存在しない文字は置換
			}
			else {
				
				pdst.append(str.charAt(i));
			}
			
			i += Character.charCount(pt);
		}
		
		return pdst.toString();
	}
	
	
	//for  SDCARD CHECK
	static public String hasLeftSpaces4DownloadSD(long needspaces){
		
		// Returns the external files path with a trailing slash when free external space exceeds
		// needspaces bytes and the directory exists or can be created; returns null otherwise,
		// including when getMountSD gives null.
		AppActivity pActive = (AppActivity)Cocos2dxActivity.getContext();
		long byteSize = 1;
		String sdPath = pActive.getMountSD();
		boolean lacksSpace = false;
		 
		DebugTrace.d("java has : izneed" + needspaces);
		
		if(sdPath!=null)
		{
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long blockCount=0,blockSize=0;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				blockCount = sf.getAvailableBlocksLong(); // ブロック数
				blockSize = sf.getBlockSizeLong();// ブロック単位（バイト）
			}
			else 
			{
				blockCount = sf.getAvailableBlocks(); // ブロック数
				blockSize = sf.getBlockSize();// ブロック単位（バイト）
			}	
			// count in kb when blocks are larger than 1kb
			if(blockSize>1024)byteSize = 1024;
			
			DebugTrace.d("izneed byteSize : " + byteSize);
			// With blocks over 1024 bytes both sides are counted in KB, rounding down; otherwise
			// byteSize stays 1 and bytes are compared. Example: 4096-byte blocks, 1000 free →
			// blockSize 4, sd_size 4000; needspaces 5,000,000 → lNeed 4882 ≥ 4000, so the result
			// is null.
			blockSize /= byteSize;
			long sd_size = (blockCount * blockSize);
			long lNeed = (needspaces / byteSize);
			DebugTrace.d("sd_size_check[" + sd_size + "/" + lNeed + "]");
			// Equality counts as lacking space, so a request exactly equal to the free space
			// fails, as does any request when sd_size is 0.
			lacksSpace = (lNeed >= sd_size);
			
			if(lacksSpace){
				sdPath = null;
			}
			else{
				if( !(sdPath.substring((sdPath.length()-1)).equals("/")))
				{
					sdPath = sdPath + "/";
				}
				// If the path is absent or is a plain file, mkdirs is tried; if that fails the
				// result is also null.
				boolean bIsExist = _izFileIsExistPath(sdPath);
				if(!bIsExist)
				{
					bIsExist = _izFilePathMkDirs(sdPath);
					if(!bIsExist)sdPath=null;
				}
			}
		}
		return sdPath;
	}
	
	public String getMountSD(){
		File dir = getExternalFilesDir("");
		// Null when getExternalFilesDir gives null, as it does when shared storage is unavailable;
		// otherwise the path plus a slash.
		return (dir != null) ? dir.getPath()+"/" : null;
	}

	public static boolean _izFileIsExistPath(String path) {
		// True only for an existing directory; an existing plain file or any exception gives
		// false.
		boolean bRet = false;
		try {
			File file = new File(path);
			bRet = file.exists();
			if (bRet) {
				bRet = file.isDirectory();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}


	public static boolean _izFilePathMkDirs(String pmkdir) {
		DebugTrace.d("mkdirs : " + pmkdir);
		File file = new File(pmkdir);
		// mkdirs also creates missing parents and returns false when nothing was created,
		// including when the directory already existed.
		return file.mkdirs();
	}


	public static boolean izFileGetLeftSpaceFileSystemForPath() {
		// Only tests that getDataDirectory returned non-null; no space is measured.
		boolean ret = false;
		File root = Environment.getDataDirectory();
		if (root != null) {
			ret = true;
		}
		return ret;
	}

	public static long izFileGetLeftSpaceSystemFreeSize() {
		long retvalue = 0;
		File root = Environment.getDataDirectory();
		if (root != null) {
			// Free bytes = block size × available blocks, e.g. 4096 × 250000 = 1,024,000,000; the
			// int accessors in the older-API branch are widened into long variables, so that
			// product is computed in long too.
			StatFs statFs = new StatFs(root.getPath());
			// for lower than 18
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				long blockSize = statFs.getBlockSizeLong();
				long availableBlockSize = statFs.getAvailableBlocksLong();
				retvalue = blockSize * availableBlockSize;
				
			}
			else 
			{
				long blockSize = statFs.getBlockSize();
				long availableBlockSize = statFs.getAvailableBlocks();
				retvalue = blockSize * availableBlockSize;
			}
		}
		return retvalue;
	}

	public static long izFileGetLeftSpaceSystemSize() {
		long retvalue = 0;
		File root = Environment.getDataDirectory();
		if (root != null) {
			// Same computation as the free-size method but with the total block count, giving the
			// whole partition size in bytes.
			StatFs statFs = new StatFs(root.getPath());

			// for lower than 18
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				long bkSize = statFs.getBlockSizeLong();
				long bkCsize = statFs.getBlockCountLong();
				retvalue = bkSize * bkCsize;
			}
			else 
			{
				long bkSize = statFs.getBlockSize();
				long bkCsize = statFs.getBlockCount();
				retvalue = bkSize * bkCsize;
			}
		}
		return retvalue;
	}
	
	boolean isPathExist(String path )
	{
		// Uses canRead, so an existing but unreadable path also gives false.
		if( path == null ) return false;
		
		File	file = new File( path );
		
		return file.canRead();
	}
	
	
	/**
	 * Deletes the native-named files from internal storage, then from the external files directory
	 * only when media is mounted; errors are printed, not thrown.
	 */
	void dataUninstall() {
		try {
			// 内部ストレージの削除 .
			String InternalPath = getInternalPath();
			deleteInstallFile(InternalPath);

			// マウントされたストレージの削除.
			if (mediaMountCheck()) {
				String ExternalPath = getMountSD();
				deleteInstallFile(ExternalPath);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	void deleteInstallFile(String path) {
		// Each name is appended directly to path, and both callers pass paths ending in a slash.
		String[] FileList = new String[] { getFileName1(), getFileName2(),
				getFileName3(), };

		try {
			// ファイルを削除.
			for (int i = 0; i < FileList.length; i++) {
				File file = new File(path + FileList[i]);
				if (file.exists()) {
					file.delete();
				}

			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	String getInternalPath() {
		String InternalPath = null;
		try {
			Context context = getApplicationContext();
			// Canonical internal files directory plus a slash; stays null if resolving it throws.
			InternalPath = context.getFilesDir().getCanonicalPath() + "/";
		} catch (Exception e) {

		}
		return InternalPath;
	}

	boolean mediaMountCheck() {
		String status = Environment.getExternalStorageState();

		// True only for MEDIA_MOUNTED; a read-only mount reports a different state and is skipped.
		return Environment.MEDIA_MOUNTED.equals(status);
	}

	public static boolean _izFileSetFileTime(String pfullpath, double time) {
		long kCFAbsoluteTimeIntervalSince1970 = 978307200L;
		
		// The input counts seconds from a point 978307200 seconds after the Unix epoch; adding the
		// offset gives Unix seconds, the cast drops the fraction, and ×1000 gives milliseconds.
		// Example: 100.7 → 978307300 s → 978307300000 ms.
		long lm = (long)(time+kCFAbsoluteTimeIntervalSince1970);
		lm = lm*1000;
		
		File file = new File(pfullpath);
		boolean bResult = file.exists();
		DebugTrace.d("_izFileSetFileTime : " + pfullpath +" : "+bResult);
		// A missing file gives false and is not created; otherwise the result is that of
		// setLastModified.
		if( bResult ) {

			bResult = file.setLastModified(lm);
		}
		return bResult;
	}

	static double _izFileGetFileModTime(String pfullpath) {
		
		long kCFAbsoluteTimeIntervalSince1970 = 978307200L;
		double tdif = 0;
		
		File	file = new File( pfullpath );
		if( file.exists() ) {
			
			// Inverse of _izFileSetFileTime: milliseconds are cut to whole seconds before the
			// offset is subtracted; a missing file gives 0.
			long lm = file.lastModified()/1000;
			tdif = lm - kCFAbsoluteTimeIntervalSince1970;
		}
		return tdif;
	}
	
	
	static  public boolean _izFileWriteDoc(String pfilename, byte[] pdata, int uSize){
		boolean bret=false;
		// Needs non-null data, a positive size and at least uSize bytes, else returns false
		// without touching the file. Only the first uSize bytes are written, and an existing file
		// is overwritten from the start.
		if( pdata != null && uSize>0 && pdata.length>=uSize ){
		try {
			File fWrite = new File(_izFileGetPathDoc(pfilename));
			if (!fWrite.exists()) {
				fWrite.createNewFile();
			}
			// try-with-resources closes the stream even when write throws; the exception then
			// reaches the outer catch and bret stays false.
			try (DataOutputStream dout = new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(
							_izFileGetPathDoc(pfilename))))) {
				dout.write(pdata, 0, uSize);
				dout.flush();
			}
			bret=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return bret;
	}
	
	
	public static String _izFileGetPathDoc( String filename )
	{
		// Canonical internal files directory plus a slash, with filename appended when non-null;
		// null if the path cannot be resolved.
		AppActivity pActive = (AppActivity)Cocos2dxActivity.getContext();		
		String ret = null;
		
		try {
			ret =pActive.getFilesDir().getCanonicalPath()+"/";
			
			if( filename != null ) ret += filename; 
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	static public boolean _izFileDeleteDoc(String pfilename) {
		boolean bresult = false;
		try {
			// The argument is used as a full path as given, not resolved through
			// _izFileGetPathDoc; false when the file is absent or cannot be deleted.
			File dfile = new File(pfilename);
			bresult = dfile.delete();
		} catch (Exception eif) {
			eif.printStackTrace();
		}
		return bresult;
	}

	
	public static String getExtFilePath(){
		// Static entry points that fetch the current activity and forward to its native instance
		// methods.
		AppActivity pActive = (AppActivity)Cocos2dxActivity.getContext();	
		return pActive.native_getExtFilePath();
	}
	
	public static boolean saveExtDownload(String ppath,byte[] pzip,int sozip){
		AppActivity pActive = (AppActivity)Cocos2dxActivity.getContext();	
		return pActive.native_saveExtDownload(ppath,pzip,sozip);
	}
	
	
	public static String getUserAgent(){	
		return "user_agent" ;
	}
	
	native String native_getExtFilePath();
	native boolean native_saveExtDownload(String ppath,byte[] pzip ,int sozip);
	public native String padVulgarityCheck(String ptext);
	public native String getFileName1();
	public native String getFileName2();
	public native String getFileName3();
	public native String getFileName4();
	public native String native_getUserAgent();
	
	
	//webview
	private Cocos2dxWebViewHelper mWebViewHelper = null;
	
	
	/************************************************************************
	 * 
	 *  background download
	 * 
	 ***********************************************************************/
    private cBGDLMAN pBgDlMan = null;
	void cBGDLMAN_init() {
		pBgDlMan = new cBGDLMAN();
		
	}

	void cBGDLMAN_execMainThread() {
		if( pBgDlMan != null ) pBgDlMan.start();
	}
	
	static float cBGDLMAN_getLeftPercentf() {
		// Each static downloader wrapper fetches the activity the same way and falls back to 0,
		// 0.0 or no action while pBgDlMan is null.
		AppActivity pActive = (AppActivity)Cocos2dxActivity.getContext();
		float ret = 0;
		if( pActive.pBgDlMan!=null )	ret = pActive.pBgDlMan.getLeftPercentf();		
		return ret;
	}
	
	static void cBGDLMAN_buildList(int total) {
		AppActivity pActive = (AppActivity)Cocos2dxActivity.getContext();
		if( pActive.pBgDlMan!=null ) pActive.pBgDlMan.buildList(total);
	}
	
	static void cBGDLMAN_addDownload(int mode, int iMnum, String purl, String plocal, int uTime, int iSize, short iCrc) {
		AppActivity pActive = (AppActivity)Cocos2dxActivity.getContext();
		if( pActive.pBgDlMan!=null ) pActive.pBgDlMan.addDownload(mode, iMnum, purl, plocal, uTime, iSize, iCrc);
	}
	
	static int cBGDLMAN_getLeftFiles() {
		AppActivity pActive = (AppActivity)Cocos2dxActivity.getContext();
		int ret = 0;
		if( pActive.pBgDlMan!=null ) ret = pActive.pBgDlMan.getLeftFiles();
		
		return ret;
	}
	
	static void cBGDLMAN_freeList() {
		AppActivity pActive = (AppActivity)Cocos2dxActivity.getContext();
		
		if( pActive.pBgDlMan!=null )pActive.pBgDlMan.freeList();
		
	}
	
	static float cBGDLMAN_getEstimatedSeconds(){
		AppActivity pActive = (AppActivity)Cocos2dxActivity.getContext();
		float ret = 0.0f;
		
		if( pActive.pBgDlMan!=null ) ret = pActive.pBgDlMan.getEstimatedSeconds();
		return ret;
	}
	
	/************************************************************************
	 * 
	 *  background download
	 * 
	 ***********************************************************************/

	private UnipayPlugAPI unipayAPI = null;

}
