/*
 * A binder interface with one call, report(link, body), written by hand in the AIDL stub and proxy
 * pattern. A service extends Stub and implements report. A client passes a received IBinder to
 * Stub.asInterface and gets the Stub itself when it is in the same process, or a Proxy when it is
 * not. The Proxy writes the interface token and the two strings into a Parcel and sends
 * TRANSACTION_report. onTransact checks the token, reads the strings back in the same order and
 * calls report.
 */
package com.torrono.imusic.kalaok.report;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *
 * 定义Service与activity通信的接口
 
 *
 */

public interface IReportInterface extends IInterface {
	/**
	 * @param link 上报的url
	 */
	public void report(String link, String bodyString) throws RemoteException;
	/**
	 * 远程调用方法需要放到Stub类中
	 */
	public static abstract class Stub extends Binder implements IReportInterface {
		/**
		 * The Proxy writes this token and enforceInterface checks it, so both sides must use the
		 * same string.
		 */
		private static final String DESCRIPTOR = "com.torrono.imusic.kalaok.report.IReportInterface";
		/** 远程调用方法1的Id*/
		static final int TRANSACTION_report = IBinder.FIRST_CALL_TRANSACTION;
		/** 通过attachInterface方法将Stub类关联到SERVICE_DESCRIPTOR */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/** 如果obj为远程调用，那么new Proxy(obj)；否则直接返回IReportInterface实例 */
		public static IReportInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// This returns the Stub attached in the constructor only when the binder lives in this
			// process; otherwise the result is null and a Proxy wraps the binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IReportInterface))) {
				return ((IReportInterface) iin);
			}
			return new IReportInterface.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * 必须覆盖服务端的onTransact方法，根据code识别不同的远程调用方法
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				// Answers the system's descriptor query with the same token used for every call.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_report: {
				data.enforceInterface(DESCRIPTOR);

				// The reads must follow the order of the Proxy's writes: link first, then body.
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				this.report(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * 远程调用类
		 */
		private static class Proxy implements IReportInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void report(String link, String bodyString) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(link);
					_data.writeString(bodyString);
					// A flags value of 0 makes this a blocking call that waits for the reply
					// parcel.
					mRemote.transact(Stub.TRANSACTION_report, _data, _reply, 0);
					_reply.readException();

				} finally {
					// The finally block recycles both parcels even when transact or readException
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

}
