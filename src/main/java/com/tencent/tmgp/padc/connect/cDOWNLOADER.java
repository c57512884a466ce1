/*
 * Worker thread that downloads one queue slot on its own thread through
 * HttpConnectionManager.connect and saves the body to local storage with the slot's file time. It
 * reports back by setting bFinished or bError and clearing bRunning under the manager's lock.
 * Every path ends by decrementing the manager's operationCount, which frees a place for the
 * scheduler.
 */
package com.tencent.tmgp.padc.connect;

import com.tencent.tmgp.padc.AppActivity;
import com.tencent.tmgp.padc.debug.DebugTrace;

import java.net.HttpURLConnection;

class cDOWNLOADER extends Thread
	{
	private static final int DF_FILE_MODE_MONS = 1;
	private static final int DF_FILE_MODE_FILE = 2;
	private static final int DF_FILE_MODE_SND = 3;		// 音声ファイル
	
	sDLQUEUE pdinf;
	cBGDLMAN dlMan;

	cDOWNLOADER(cBGDLMAN cBGDlMan)
		{
		dlMan = cBGDlMan;
		}

	/**
	 * Returns this so creation and setup can be chained; a null argument leaves pdinf unchanged.
	 */
	cDOWNLOADER initWithDlQue(sDLQUEUE pinf) 
		{
        if(pinf !=null)
        	{
	        pdinf = pinf;
        	}
		return this;
		}
	
	public void dealloc() 
		{
		}

	/**
	 * ダウンロード処理
	 */
	public void main() 
		{
		try
			{
			HttpConnectionManager connectManager = HttpConnectionManager.getInstance();
	        /* HTTPダウンロードする */
			HttpConnectionManager.HttpResponseData res = connectManager.connect(0, pdinf.aUrl, null, false, AppActivity.getUserAgent());

			// connect does not throw; a failure arrives as code 0 with an empty body.
			byte[] data = res.getResponseBody();
			int contentLength = (data!=null) ? data.length : 0;
			/* 取得できているか確認 */
			boolean bSuccess = false;
			// An empty body counts as a failure even when the status is 200.
			if(data!=null && contentLength>0)
				{
				int statusCode = res.getResponseCode();
				if(statusCode==HttpURLConnection.HTTP_OK)
					{
					// Sound files go to document storage through the AppActivity helpers, and
					// other modes go under the external file path.
					if(pdinf.mode==DF_FILE_MODE_SND)
						{
						String pDocPath = AppActivity._izFileGetPathDoc(pdinf.aLocal);

						if(AppActivity._izFileWriteDoc(pdinf.aLocal, data, data.length))
							{
							/** タイムスタンプの補正 Sec */
							double ftime = pdinf.ftime * 60;
							AppActivity._izFileSetFileTime(pDocPath, ftime);
							bSuccess = true;
							}
						else
							{
							/** エラー */
							/** モノがあるかもしれないので削除する */
							AppActivity._izFileDeleteDoc(pDocPath);
							}
						}
					else
						{
						String fullPath = AppActivity.getExtFilePath() + pdinf.aLocal;
						// Keeps the directory part with its trailing slash, e.g. ".../a/b.png"
						// gives ".../a/".
						int idx = fullPath.lastIndexOf("/");
						String path = fullPath.substring(0, idx+1);
						DebugTrace.d("outputFullPath : " + fullPath);
						if(!AppActivity._izFileIsExistPath(path))
							/** パスが存在しない場合 */
							AppActivity._izFilePathMkDirs(path);
						if(AppActivity.saveExtDownload(fullPath, data, data.length))
							{
							/** タイムスタンプの補正 Sec */
							double ftime = pdinf.ftime * 60;
							AppActivity._izFileSetFileTime(fullPath, ftime);
							bSuccess = true;
							}
						}
					}
				}
			synchronized(dlMan)
				{
				if(bSuccess)
					{
					/* ファイルを取得できた */
					/* 終了フラグをON */
					pdinf.bFinished = true;
					}
				else
					{
					// bError makes getNew skip this slot in its first pass until the scheduler
					// clears the flag on retry.
					pdinf.bError = true;
					/* エラー回数の加算 */
					pdinf.errorCnt++;
					}
				/** 実行していない */
				pdinf.bRunning = false;
				}
			}
		catch (Exception e)
			{
			// On an exception errorCnt is not incremented, unlike the failure path above.
			synchronized(dlMan)
				{
				/* エラー発生 */
				pdinf.bError = true;
				/** 実行していない */
				pdinf.bRunning = false;
				}
			e.printStackTrace();
			}

		// Reached on both the success and the exception path, so the scheduler's count always
		// drops.
		synchronized(dlMan)
			{
			/** ダウンロードカウントを減らす */
			dlMan.operationCount--;
			}
        System.gc();	
		}

	/**
	 * スレッドのメイン処理
	 */
	public void run() 
		{
		main();
		}
	}
