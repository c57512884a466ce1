/*
 * Stand-in for the pay service's client, which is not part of this project. No payment can be
 * made here: it keeps whether it is bound and the last request (its name and arguments), and
 * answers every Save/Open request through the registered callback as unpaid.
 */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.List;

public class UnipayPlugAPI {
	/** The result code of every answer: the request was not paid. */
	public static final int RESULT_UNPAID = -1;

	public static boolean bound;
	public static String lastRequest;
	public static List<Object> lastArgs;

	private IUnipayServiceCallBack callBack;

	public UnipayPlugAPI(Context context) {
	}

	public void setCallBack(IUnipayServiceCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Only sets a flag here; no service connection is made.
	 */
	public void bindUnipayService() {
		bound = true;
	}

	public void unbindUnipayService() {
		bound = false;
	}

	// The options only shape the real service's own screens; there are none here.
	public void setOfferId(String offerId) {
	}

	public void setEnv(String env) {
	}

	public void setLogEnable(boolean logEnable) {
	}

	public void setNumVisible(boolean isVisible) {
	}

	public void setPropUnit(String unit) {
	}

	public void SaveGameCoinsWithoutNum(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String acctType, byte[] resId) throws RemoteException {
		answer("SaveGameCoinsWithoutNum", userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, resId);
	}

	public void SaveGameCoinsWithoutNum(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String acctType, byte[] resId, String drmInfo, String discountId)
			throws RemoteException {
		answer("SaveGameCoinsWithoutNum", userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, resId,
				drmInfo, discountId);
	}

	public void SaveGameCoinsWithNum(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String acctType, String saveValue, boolean isCanChange,
			byte[] resId) throws RemoteException {
		answer("SaveGameCoinsWithNum", userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, saveValue,
				isCanChange, resId);
	}

	public void SaveGameCoinsWithNum(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String acctType, String saveValue, boolean isCanChange,
			byte[] resId, String drmInfo, String discountId) throws RemoteException {
		answer("SaveGameCoinsWithNum", userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, saveValue,
				isCanChange, resId, drmInfo, discountId);
	}

	public void SaveGoods(String userId, String userKey, String sessionId, String sessionType, String zoneId,
			String pf, String pfKey, String tokenUrl, byte[] resId, String remark) throws RemoteException {
		answer("SaveGoods", userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, tokenUrl, resId, remark);
	}

	public void OpenServiceWithoutNum(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String serviceCode, String serviceName, byte[] resId,
			String remark) throws RemoteException {
		answer("OpenServiceWithoutNum", userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, serviceCode,
				serviceName, resId, remark);
	}

	public void OpenServiceWithNum(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String serviceCode, String serviceName, byte[] resData,
			String openMonth, boolean isCanChange, String remark) throws RemoteException {
		answer("OpenServiceWithNum", userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, serviceCode,
				serviceName, resData, openMonth, isCanChange, remark);
	}

	public void OpenServiceMonthCard(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String serviceCode, String serviceName, byte[] resId,
			String productId, String openNum, boolean isCanChange, String remark) throws RemoteException {
		answer("OpenServiceMonthCard", userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, serviceCode,
				serviceName, resId, productId, openNum, isCanChange, remark);
	}

	public void SaveByVmall(String userId, String userKey, String sessionId, String sessionType, String zoneId,
			String pf, String pfKey, String extras) throws RemoteException {
		answer("SaveByVmall", userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, extras);
	}

	public void SaveByGroup(String userId, String userKey, String sessionId, String sessionType, String zoneId,
			String pf, String pfKey, String extras) throws RemoteException {
		answer("SaveByGroup", userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, extras);
	}

	private void answer(String request, Object... args) throws RemoteException {
		lastRequest = request;
		lastArgs = Arrays.asList(args);
		if (callBack != null) {
			callBack.UnipayCallBack(RESULT_UNPAID, 0, RESULT_UNPAID, 0, 0, "unpaid", request);
		}
	}
}
