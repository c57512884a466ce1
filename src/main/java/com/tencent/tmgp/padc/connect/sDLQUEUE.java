/*
 * Holds one download slot; its flags track the life cycle (bUsed set by addDownload, bRunning
 * while a worker holds it, then bFinished or bError) and are changed under the cBGDLMAN lock.
 */
package com.tencent.tmgp.padc.connect;

class sDLQUEUE
	{
	boolean bUsed;
	boolean bFinished;
	boolean bRunning;
	boolean bError;
	int all;
	String aUrl;
	String aLocal;
	int size;
	int offset;
	int type;
	int ftime;
	int mnum;
	int mode;
	int crc16;
	int errorCnt;// エラー回数
	double preExec;

	
	sDLQUEUE()
		{
		init();
		}
	
	public void init()
		{
		all = 0;
		bUsed = false;
		bFinished = false;
		bRunning = false;
		bError = false;
		aUrl = null;
		aLocal = null;
		size = 0;
		offset = 0;
		ftime = 0;
		crc16 = 0;
		type = 0;
		mnum = 0;
		}
	}
