/*
 * Background download scheduler thread. buildList makes a fixed number of sDLQUEUE slots,
 * addDownload fills them, and the endless run loop claims pending slots through getNew and hands
 * each to a new cDOWNLOADER thread, keeping at most four running through operationCount. Workers
 * update slot flags and decrement operationCount while holding this object's lock, the same lock
 * the list methods use. Each scheduling pass also calls howManyRemaining, which recomputes the
 * remaining share in tenths of a percent, the number of unfinished files and a rolling estimate of
 * seconds left, all read through the getters. Exceptions in the loop are printed and the loop
 * carries on.
 */
package com.tencent.tmgp.padc.connect;

public class cBGDLMAN extends Thread
	{
	/**
	 * Idle poll in milliseconds while no list exists.
	 */
	private static final int THREAD_INTERVAL = 250;
	private static final int THREAD_SLEEP_AT_ERROR = 3000;
	/**
	 * Short wait in milliseconds while all four download threads are busy.
	 */
	private static final int THREAD_INTERVAL_BUSY = 50;
	private static final int DF_NUM_THREADS = 4; // 同時に実行するスレッドの数
	/**
	 * Length of the ring of remaining-time samples that getEstimatedSeconds averages.
	 */
	private static final int DF_BPS_AVG = 8; // 平均

    /**
     * Nonzero makes getLeftPercent and getLeftPercentf scale the tenths-of-a-percent value.
     */
    private static final int DF_PERCENTMODE = 1;//パーセント単位の表示
    /**
     * Set to the remaining tenths of a percent divided by 10 and rounded on each scheduling pass.
     */
    int applicationIconBadgeNumber;

	public cBGDLMAN() 
		{
		super();

		bRunning = false;
		}

	/**
	 * スレッドのメイン処理
	 */
	public void run() 
		{
		// Never returns, because execMainThread loops forever.
		execMainThread();
		}
	
	/*****************************************************************************************************
	 * メインルーチン関係
	 ****************************************************************************************************/
    int operationCount;
	boolean bRunning;
	
	public void execMainThread() 
		{
		// Clears the list state, so buildList has to be called after this thread has started or
		// its list is dropped.
		operationCount = 0;
		applicationIconBadgeNumber = 0;
		noList = 0;
		plist = null;
		fLeftTime = null;
		bRunning = true;
		
		while(true)
			{
			try
				{
				// noList is nonzero only after buildList.
				if(noList>0)
					{
					// operationCount counts cDOWNLOADER threads that have started and not yet
					// finished.
					if(operationCount<DF_NUM_THREADS)
						{
						/* 実行可能なスレッドあり */
						sDLQUEUE pq = getNew();
						if(pq!=null)
							{
							// A slot in error can only come from getNew's second, retry pass.
							if(pq.bError)
								{
								synchronized(this)
									{
									pq.bError = false;
									}

								// For example, a slot that failed 0.4 s after its last start waits
								// 3 s here before it is run again.
								if(pq.preExec>0.0 && CFAbsoluteTimeGetCurrent()-pq.preExec<1.0)
									{
		            				/* 1秒以内に実行されていた場合は、時間をおいて再度実行させる */
									Thread.sleep(THREAD_SLEEP_AT_ERROR);
									}
								}
							
							// Records this start so a quick failure can be spotted on the next
							// retry.
							pq.preExec = CFAbsoluteTimeGetCurrent();
							cDOWNLOADER pdl = new cDOWNLOADER(this);
							pdl.initWithDlQue(pq);
							// Incremented before start so the worker's decrement can never come
							// first.
							synchronized(this)
								{
								/** ダウンロードカウントを増やす */
								operationCount++;
								}
							pdl.start();
							}
						}
					else
						{
						/* 実行可能なスレッドが空くまで待つ */
		            	Thread.sleep(THREAD_INTERVAL_BUSY);
						}
		        	/* アイコンにバッジを表示させる */
		        	int lefts = howManyRemaining();
		        	// For example, 537 remaining tenths give 53.7 + 0.5, truncated to a badge of
		        	// 54.
		        	applicationIconBadgeNumber = (int)((lefts/10.0f)+0.5f);
					}
				else
					{
					Thread.sleep(THREAD_INTERVAL);
					}
				}
			catch (Exception e)
				{
				// Every exception, including an interrupt during sleep, is printed and the loop
				// keeps going.
				e.printStackTrace();
				}
			}
		}
	
	public void enterBackground() 
		{
		}
	
	public void restoreFromBackground()
		{
		}

	/*****************************************************************************************************
	 * リスト構築・クリア系関数
	 ****************************************************************************************************/
	int noList;
	sDLQUEUE[] plist;
	
	/**
	 * total is the slot capacity; downloads added after all slots are used are ignored.
	 */
	public void buildList(int total) 
		{
		synchronized(this)
			{
			if(plist!=null)
				freeList();

			noList = total;
			plist = new sDLQUEUE[noList];
			
			pstart = CFAbsoluteTimeGetCurrent();
			prechk = pstart;
			fltindex = -1;
			// 1000 tenths of a percent means nothing has been downloaded yet.
			iLeftPercent = 1000;
			iLeftFiles = 0;
			nonDropCnt = 0;
			preFinKbs = 0;
			// A starting index of -1 makes the first speed sample reset the ring.
			fLeftTime = new float[DF_BPS_AVG];
			for(int i=0 ; i<DF_BPS_AVG ; i++)
				fLeftTime[i] = 0.0f;
			
			for(int i=0;i<noList;i++)
				{
				plist[i]=new sDLQUEUE();
				plist[i].init();
				}
			}
		}

	public void freeList() 
		{
		sDLQUEUE[] pflist = null;
		synchronized(this)
			{
			pflist = plist;
			plist = null;
			noList = 0;
			if(pflist!=null)
				{
				for(int i=0;i<noList;i++)
					{
					pflist[i]=null;
					}
				}
			}
		// Only a hint to the runtime to reclaim the dropped slots.
		System.gc();
		}

	/**
	 * Takes the first unused slot; uTime goes into ftime, which the worker multiplies by 60 to get
	 * the file time in seconds.
	 */
	public void addDownload(int mode,int iMnum,String purl,String plocal,int uTime,int iSize,short iCrc) 
		{
		synchronized(this)
			{
			sDLQUEUE[] pque = plist;
			if(pque !=null)
				{
				for(int i=0 ; i<noList ; i++)
					{
					if(!pque[i].bUsed)
						{
						/* リストに登録する */
						pque[i].bUsed = true;
						pque[i].aUrl = new String(purl);
						pque[i].aLocal = new String(plocal);
						pque[i].size = iSize;
						pque[i].crc16 = iCrc;
						pque[i].offset = 0;
						pque[i].ftime = uTime;
						pque[i].mnum = iMnum;
						pque[i].mode = mode;
						pque[i].errorCnt = 0;
						pque[i].preExec = 0.0;
						// This running count is overwritten by the recount in howManyRemaining.
						iLeftFiles++;
						break;
						}
					}
				}
			}
		}
	
	/**
	 * The first pass prefers slots that have not failed and the second retries failed ones;
	 * setting bRunning under the lock stops a slot being handed out twice, and null means every
	 * used slot is finished or running.
	 */
	public sDLQUEUE getNew()
		{
		synchronized(this)
			{
			sDLQUEUE[] pque = plist;
			if(pque!=null)
				{
				/* リスト上で、未処理のファイルを見つける */
				for(int i=0;i<noList;i++)
					{
					if(pque[i].bUsed && !pque[i].bFinished && !pque[i].bError && !pque[i].bRunning)
						{
						pque[i].bRunning = true;
						return pque[i];
						}
					}
				/* リスト上で、未処理のファイルを見つける(リトライ) */
				for(int i=0;i<noList;i++)
					{
					if(pque[i].bUsed && !pque[i].bFinished && !pque[i].bRunning)
						{
						pque[i].bRunning = true;
						return pque[i];
						}
					}
				}
			}
		return null;
		}

	/*****************************************************************************************************
	 * その他の関数
	 ****************************************************************************************************/
	int preFinKbs;
	int nonDropCnt;
	float fLeftTime[];
	double pstart;
	int iAvgCnt;
	double prechk;
	int fltindex;
	int iLeftPercent;
	int iLeftFiles;
	public float getEstimatedSeconds() 
		{
		// iAvgCnt is capped at 8, the ring length.
		if(iAvgCnt>0)
			{
			float ftotal = 0;
			for(int i=0;i<iAvgCnt;i++)
				{
				ftotal += fLeftTime[i];
				}
			// Mean of the stored samples; -1 before any sample exists.
			return (ftotal / iAvgCnt);
			}
		else
			return -1;
		}

	public int getLeftPercent() 
		{
    	if(DF_PERCENTMODE!=0)
    		{
    		// For example, 537 tenths give 53.7 + 0.5, truncated to 54.
    		return (int)((iLeftPercent/10.0f)+0.5f);
    		}
    	return iLeftPercent;
		}
	
	public float getLeftPercentf() 
		{
    	if(DF_PERCENTMODE!=0)
    		{
    		// For example, 537 tenths give the fraction 0.537.
    		return (iLeftPercent/1000.0f);
    		}
    	return iLeftPercent;
		}

	public int getLeftFiles() 
		{
		return iLeftFiles;
		}
	
	/**
	 * Progress is weighted by the slots' size values rather than by file count.
	 */
	public int howManyRemaining() 
		{
		int pers = 0;
		int total = 0;
		int dlfin = 0;
		int nofile = 0;
		synchronized(this)
			{
			sDLQUEUE[] pque = plist;
			if(pque!=null)
				{
				for(int i=0;i<noList;i++)
					{
					if(pque[i].bUsed)
						{
						total += pque[i].size;
						if(pque[i].bFinished)
							{
							dlfin += pque[i].size;
							}
						else 
							{
							nofile++;
							}
						}
					}
				iLeftFiles = nofile;
				if(total>0)
					{
					/** 計算する */
					pers = 1000-(int)(((float)dlfin/total)*1000.0f+0.5f);
					/** 更新周期を見る */
					double ccur = CFAbsoluteTimeGetCurrent();
					// The time estimate is recomputed at most once every half second.
					if(ccur-prechk>0.5)
						{
						/** 1/2秒毎にしか速度を計算しない */
						prechk = ccur;
						/** 計算する */
						float ftt = -1;
						float fsec = (float)(ccur-pstart);
						// Average speed since buildList, counting only completed files.
						float bps = (float)dlfin/fsec;		// bytes/sec
						if(ftt<0.0f)
							{
							ftt = -1;
							if(bps >0.0f)
								{
								// For example, 500 bytes over 10 s is 50 bytes/s, so 1500 bytes
								// left gives 30 s.
								ftt = (float)(total-dlfin)/bps; // 残り時間(秒) 
								}
							}
						// A negative sample, made when nothing has finished yet, restarts the ring
						// so the average begins again.
						if(ftt<0.0f || fltindex<0)
							{
							fltindex = 0;
							iAvgCnt = 0;
							}
						// Writes into the ring and wraps the index back to 0 after 8 samples.
						fLeftTime[fltindex++] = ftt;
						if(fltindex>=DF_BPS_AVG)
							fltindex = 0;
						iAvgCnt++;
						if(iAvgCnt>DF_BPS_AVG)
							iAvgCnt = DF_BPS_AVG;
						}
					}
				}
			else
				{
				// With no list, progress and the file count both read 0.
				pers = 0;
				iLeftFiles = 0;
				}
			iLeftPercent = pers;
			}
		return pers;
		}

	double CFAbsoluteTimeGetCurrent()
		{
		// Seconds since 2001-01-01 (= CoreFoundation's CFAbsoluteTimeGetCurrent())
		long kCFAbsoluteTimeIntervalSince1970 = 978307200L;
		// Seconds as a double with millisecond fraction; used here for elapsed-time differences
		// and for the preExec > 0 check.
		return (System.currentTimeMillis()/1000.0) - kCFAbsoluteTimeIntervalSince1970;
		}
	}
