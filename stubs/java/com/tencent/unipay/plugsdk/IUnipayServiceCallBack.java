/*
 * Stand-in for the pay service's callback interface, which is not part of this project.
 */
package com.tencent.unipay.plugsdk;

import android.os.RemoteException;

public interface IUnipayServiceCallBack {
	void UnipayNeedLogin() throws RemoteException;

	void UnipayCallBack(int resultCode, int payChannel, int payState, int providerState, int saveNum, String resultMsg,
			String extendInfo) throws RemoteException;

	/**
	 * A plain abstract class here, not a Binder as AIDL Stubs are.
	 */
	abstract class Stub implements IUnipayServiceCallBack {
	}
}
