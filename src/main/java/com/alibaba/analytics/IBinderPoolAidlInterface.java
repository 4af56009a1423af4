/*
 * Defines a small Binder contract for a pool. One call initializes the analytics runtime on the
 * serving side, and another returns a binder chosen by class name, through which a client can
 * reach further binder interfaces. Stub.asInterface returns the local object in the same process
 * and a BinderPoolProxy otherwise. The proxy writes the descriptor token and any argument and
 * calls transact with code 1 or 2; the Stub's onTransact reads them back and calls the
 * implementation. queryBinder's result travels back in the reply after the no-exception marker, so
 * the proxy reads the exception first and the binder second.
 */
package com.alibaba.analytics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderPoolAidlInterface extends IInterface {
    abstract class Stub extends Binder implements IBinderPoolAidlInterface {
        public Stub() {
            attachInterface(this, "com.alibaba.analytics.IBinderPoolAidlInterface");
        }

        /**
         * A null binder gives null. A binder with a matching local interface is returned as is;
         * any other binder is wrapped in a new proxy.
         */
        public static IBinderPoolAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface("com.alibaba.analytics.IBinderPoolAidlInterface");
            if ((localInterface != null) && ((localInterface instanceof IBinderPoolAidlInterface))) {
                return (IBinderPoolAidlInterface) localInterface;
            }
            return new BinderPoolProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is initAnalytics and code 2 is queryBinder; these numbers must match the
            // proxy's transact calls.
            switch (code) {
                case 1: {
                    data.enforceInterface("com.alibaba.analytics.IBinderPoolAidlInterface");
                    initAnalytics();
                    reply.writeNoException();
                    return true;
                }
                case 2:
                    data.enforceInterface("com.alibaba.analytics.IBinderPoolAidlInterface");
                    String _arg0 = data.readString(); // class name
                    IBinder _result = queryBinder(_arg0);
                    reply.writeNoException();
                    // The binder is written after the no-exception marker, matching the proxy's
                    // readException-then-readStrongBinder order. A null result is written and read
                    // back as null.
                    reply.writeStrongBinder(_result);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.alibaba.analytics.IBinderPoolAidlInterface");
                    return true;
            }
            // Other codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class BinderPoolProxy implements IBinderPoolAidlInterface {
            private IBinder remote;

            BinderPoolProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void initAnalytics() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IBinderPoolAidlInterface");
                    // A synchronous call with no arguments, so it returns only after the remote
                    // initAnalytics has finished.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public IBinder queryBinder(String className) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    IBinder _result;
                    _data.writeInterfaceToken("com.alibaba.analytics.IBinderPoolAidlInterface");
                    _data.writeString(className);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException because the stub writes the exception marker before
                    // the binder.
                    _result = _reply.readStrongBinder();
                    // Returning from inside try still runs finally, so both parcels are recycled
                    // after the binder has been read out.
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
    /**
     * init analytics runtime
     */
    void initAnalytics() throws RemoteException;
    /**
     * query other AIDL interface object
     */
    IBinder queryBinder(String className) throws RemoteException;

}
