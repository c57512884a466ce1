/*
 * Wraps the Unipay plug-in API so static calls can start payment flows, and passes payment results
 * back to native code. The constructor stores the activity. onStart builds the UnipayPlugAPI on
 * that activity, registers the callback stub and binds the service, and onStop unbinds it. Every
 * static setter and payment method goes through the shared unipayAPI, so each needs onStart to
 * have run first. setParams stores six session values in static fields, and each payment method
 * reads them when its posted Runnable runs on the UI thread.
 */
package com.tencent.tmgp.padc;

import android.os.RemoteException;

import com.tencent.tmgp.padc.debug.DebugTrace;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

public class AndroidMSDKPay {
	
	/**
	 * Static but set by the constructor, so a second instance replaces the activity used by every
	 * static method and by the next onStart.
	 */
	public static AppActivity appDelegate;
	/**
	 * The six session fields start empty and only setParams changes them, so payment calls made
	 * before setParams send these empty values.
	 */
	private static String myUserId="";//用户的ID
	private static String myUserKey="";
	private static String mySessionId="";
	private static String mySessionType="";
	private static String myPf="";//平台信息
	private static String myPfKey="";
	/**
	 * Null until onStart runs; the static setters and payment methods use it without a check.
	 */
	private static UnipayPlugAPI unipayAPI = null;
	
	public AndroidMSDKPay(AppActivity delegate) 
	{
        appDelegate = delegate;
	}
	
	/**
	 * Builds a fresh API object on each call, tied to the activity the constructor stored, and
	 * registers this instance's own stub so results reach this object's native method.
	 */
	public void onStart(){
		unipayAPI = new UnipayPlugAPI(appDelegate);
		unipayAPI.setCallBack(UnipayCallBack);
		unipayAPI.bindUnipayService();
		DebugTrace.i("hello start");
	}
	
	/**
	 * Works on the object onStart created, so it must follow onStart; before that unipayAPI is
	 * null.
	 */
	public void onStop(){
		unipayAPI.unbindUnipayService();
	}
	
	/**
	 * Forwards to the API at once on the calling thread, unlike the payment methods, which post
	 * their work to the UI thread.
	 */
	public static void setOffid(String offId)
	{
		unipayAPI.setOfferId(offId);
		DebugTrace.i("set offId");
	}
	
	public static void setEnvironment(String environment)
	{
		unipayAPI.setEnv(environment);
		DebugTrace.i("set env");
	}
	
	public static void setLogEnable(boolean logEnable){
		unipayAPI.setLogEnable(logEnable);
	}
	
	public static void setNumVisible(boolean isVisible) {
	    unipayAPI.setNumVisible(isVisible);
	 }
	
	public static void setPropUnit(String unit) {
	    unipayAPI.setPropUnit(unit);
	 }
	
	/**
	 * Arguments are copied into final locals so the anonymous Runnable can capture them.
	 * runOnUiThread runs the Runnable at once when already on the UI thread and queues it
	 * otherwise, so this method may return before the request is sent.
	 */
	public static void SaveGameCoinsWithoutNum(String zoneId,
			String acctType, byte[] gameCoinResId){
		
		final String _zoneID = zoneId;
		final String _acctType = acctType;
		final byte[] _gameCoinResId = gameCoinResId;
		appDelegate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The session fields are read here, when the Runnable runs, not when the method
                // was called; a setParams call in between changes which values are sent.
                try {
                	unipayAPI.SaveGameCoinsWithoutNum(myUserId, myUserKey, mySessionId, mySessionType, _zoneID, myPf, myPfKey, _acctType, _gameCoinResId);
                } catch (RemoteException e) {
                	// A RemoteException is only logged, and nothing reaches unipayCallBack for
                	// this request, so the native side gets no result from this class.
                	DebugTrace.e("MSDK", e);
                }
            }
        }); 
	}
	
	/**
	 * Same dispatch pattern as the first overload, adding the amount as a string and the
	 * isCanChange flag, passed after acctType.
	 */
	public static void SaveGameCoinsWithNum(String zoneId,
			String acctType, String saveValue, boolean isCanChange, byte[] gameCoinResId){
		
		final String _zoneID = zoneId;
		final String _acctType = acctType;
		final String _saveValue = saveValue;
		final boolean _isCanChange = isCanChange;
		final byte[] _gameCoinResId = gameCoinResId;
		appDelegate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	unipayAPI.SaveGameCoinsWithNum(myUserId, myUserKey, mySessionId, mySessionType, _zoneID, myPf, myPfKey, _acctType, _saveValue,_isCanChange,_gameCoinResId);
                } catch (RemoteException e) {
                	DebugTrace.e("MSDK", e);
                }
            }
        }); 
	}
	
	/**
	 * Overload chosen by its five arguments; it also passes drmInfo and discountId after the
	 * resource bytes.
	 */
	public static void SaveGameCoinsWithoutNum(String zoneId,
			String acctType, byte[] gameCoinResId, String drmInfo, String discountId){
		
		final String _zoneID = zoneId;
		final String _acctType = acctType;
		final byte[] _gameCoinResId = gameCoinResId;
		final String _drmInfo = drmInfo;
		final String _discountId = discountId;
		appDelegate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	unipayAPI.SaveGameCoinsWithoutNum(myUserId, myUserKey, mySessionId, mySessionType, _zoneID, myPf, myPfKey, _acctType, _gameCoinResId, _drmInfo, _discountId);
                } catch (RemoteException e) {
                	DebugTrace.e("MSDK", e);
                }
            }
        }); 
	}
	
	/**
	 * Combines the amount and isCanChange flag of the second overload with the drmInfo and
	 * discountId of the third, all passed in that order.
	 */
	public static void SaveGameCoinsWithNum(String zoneId,
			String acctType, String saveValue, boolean isCanChange, byte[] gameCoinResId, String drmInfo, String discountId){
		
		final String _zoneID = zoneId;
		final String _acctType = acctType;
		final String _saveValue = saveValue;
		final boolean _isCanChange = isCanChange;
		final byte[] _gameCoinResId = gameCoinResId;
		final String _drmInfo = drmInfo;
		final String _discountId = discountId;
		appDelegate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	unipayAPI.SaveGameCoinsWithNum(myUserId, myUserKey, mySessionId, mySessionType, _zoneID, myPf, myPfKey, _acctType, _saveValue,_isCanChange,_gameCoinResId, _drmInfo, _discountId);
                } catch (RemoteException e) {
                	DebugTrace.e("MSDK", e);
                }
            }
        }); 
	}
	
	/**
	 * Takes a tokenUrl instead of an account type and passes the remark last; errors are handled
	 * like the coin methods.
	 */
	public static void SaveGoods(String zoneId, String tokenUrl, byte[] goodsResId, String remark){
		
		final String _zoneID = zoneId;
		final String _tokenUrl = tokenUrl;
		final byte[] _goodsResId = goodsResId;
		final String _remark = remark;
		appDelegate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	unipayAPI.SaveGoods(myUserId, myUserKey, mySessionId, mySessionType, _zoneID, myPf, myPfKey, _tokenUrl, _goodsResId, _remark);
                } catch (RemoteException e) {
                	DebugTrace.e("MSDK", e);
                }
            }
        }); 
	}
	
	/**
	 * Passes the service code, name and resource bytes with no count, and the remark last.
	 */
	public static void OpenServiceWithoutNum(String zoneId, String serviceCode, String serviceName, byte[] serviceResId, String remark){
		
		final String _zoneID = zoneId;
		final String _serviceCode = serviceCode;
		final String _serviceName = serviceName;
		final byte[] _serviceResId = serviceResId;
		final String _remark = remark;
		appDelegate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	unipayAPI.OpenServiceWithoutNum(myUserId, myUserKey, mySessionId, mySessionType, _zoneID, myPf, myPfKey, _serviceCode, _serviceName, _serviceResId, _remark);
                } catch (RemoteException e) {
                	DebugTrace.e("MSDK", e);
                }
            }
        }); 
	}
	
	/**
	 * Adds openMonth as a string and the isCanChange flag between the resource data and the
	 * remark.
	 */
	public static void OpenServiceWithNum(String zoneId, String serviceCode, String serviceName, byte[] serviceResData, String openMonth, boolean isCanChange, String remark){
		
		final String _zoneID = zoneId;
		final String _serviceCode = serviceCode;
		final String _serviceName = serviceName;
		final byte[] _serviceResData = serviceResData;
		final String _openMonth = openMonth;
		final boolean _isCanChange = isCanChange;
		final String _remark = remark;
		appDelegate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	unipayAPI.OpenServiceWithNum(myUserId, myUserKey, mySessionId, mySessionType, _zoneID, myPf, myPfKey, _serviceCode, _serviceName, _serviceResData, _openMonth, _isCanChange, _remark);
                } catch (RemoteException e) {
                	DebugTrace.e("MSDK", e);
                }
            }
        }); 
	}
	
	/**
	 * Takes both a count and a productId, plus the isCanChange flag; the capture and UI-thread
	 * dispatch match the other payment methods.
	 */
	public static void OpenServiceMonthCard(String zoneId, String serviceCode, String serviceName, byte[] serviceResId, String openNum, String productId, boolean isCanChange, String remark){
		
		final String _zoneID = zoneId;
		final String _serviceCode = serviceCode;
		final String _serviceName = serviceName;
		final byte[] _serviceResId = serviceResId;
		final String _openNum = openNum;
		final String _productId = productId;
		final boolean _isCanChange = isCanChange;
		final String _remark = remark;
		appDelegate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	// The API takes productId before the count, the reverse of this method's
                	// parameter order.
                	unipayAPI.OpenServiceMonthCard(myUserId, myUserKey, mySessionId, mySessionType, _zoneID, myPf, myPfKey, _serviceCode, _serviceName, _serviceResId, _productId, _openNum, _isCanChange, _remark);
                } catch (RemoteException e) {
                	DebugTrace.e("MSDK", e);
                }
            }
        }); 
	}
	
	/**
	 * Sends only the zone and a free-form extras string along with the six session values.
	 */
	public static void SaveByVmall(String zoneId, String extras) {

	     final String _zoneID = zoneId;
	     final String _extras = extras;
	     
	     appDelegate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	unipayAPI.SaveByVmall(myUserId, myUserKey, mySessionId, mySessionType, _zoneID, myPf, myPfKey, _extras);
                } catch (RemoteException e) {
                	DebugTrace.e("MSDK", e);
                }
            }
        }); 
	}
	
	/**
	 * Same shape as SaveByVmall, calling the API's SaveByGroup with the same zone and extras
	 * arguments.
	 */
	public static void SaveByGroup(String zoneId,String extras) {

	     final String _zoneID = zoneId;
	     final String _extras = extras;
	     
	     appDelegate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	unipayAPI.SaveByGroup(myUserId, myUserKey, mySessionId, mySessionType, _zoneID, myPf, myPfKey, _extras);
                } catch (RemoteException e) {
                	DebugTrace.e("MSDK", e);
                }
            }
        }); 
	}
	
	/**
	 * Assigns all six fields on the calling thread; payment Runnables read them later on the UI
	 * thread and take whatever values are current at that moment.
	 */
	public static void setParams(String userId, String userKey, String sessionId, String sessionType, String pf, String pfKey){
		
		DebugTrace.i("set param1");

		myUserId = userId;
		myUserKey = userKey;
		mySessionId = sessionId;
		mySessionType = sessionType;
		myPf = pf;
		myPfKey = pfKey;
		
		DebugTrace.i("set param2");
	}
	
	/**
	 * An instance field, so each AndroidMSDKPay has its own stub, and onStart registers the stub
	 * of the instance it runs on. Binder calls from another process arrive on a binder thread, not
	 * the UI thread.
	 */
	IUnipayServiceCallBack.Stub UnipayCallBack = new IUnipayServiceCallBack.Stub() {
		// The empty body means a login request from the service is ignored and nothing is passed
		// to native code.
		@Override
		public void UnipayNeedLogin() throws RemoteException {
		}

		// Forwards all seven values to native code in the same order, on the thread that delivered
		// the callback.
		@Override
		public void UnipayCallBack(int resultCode, int payChannel, int payState, int providerState, int saveNum, String resultMsg,
				String extendInfo) throws RemoteException {
			
			unipayCallBack(resultCode, payChannel, payState, providerState, saveNum, resultMsg,
					extendInfo);
		}
	};
	
	/**
	 * Implemented in native code through JNI; Java declares only the signature, so the name and
	 * parameter types must match the native symbol.
	 */
	public native void unipayCallBack(int resultCode, int payChannel, int payState, int providerState, int saveNum, String resultMsg,
			String extendInfo);
}
