/*
 * Defines a cross-process contract for sixteen analytics operations carried over Android Binder. A
 * caller gets an implementation through Stub.asInterface. In the process that owns the Stub it
 * receives the Stub subclass itself; elsewhere it receives an AnalyticsProxy, which packs each
 * call's arguments into a Parcel, tags it with a numeric transaction code and sends it through the
 * remote IBinder. On the receiving side Stub.onTransact matches that code, reads the arguments
 * back in the order they were written and calls the abstract method that a concrete subclass
 * implements. The descriptor string, the codes 1 to 16 and each method's argument order form the
 * wire format, so the proxy and the stub must change together.
 */
package com.alibaba.analytics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Every method declares RemoteException because, through AnalyticsProxy, each call is a blocking
 * Binder transaction that can fail when the remote process dies or the transaction cannot be
 * delivered.
 */
public interface IAnalyticsAidlInterface extends IInterface {
    /**
     * Server-side base class: a subclass supplies the sixteen operations, and this class turns
     * incoming transactions into calls on them. Because it is a Binder, an instance can be handed
     * to other processes as an IBinder.
     */
    abstract class Stub extends Binder implements IAnalyticsAidlInterface {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when the caller is in the same process, so local calls skip parceling
            // entirely.
            attachInterface(this, "com.alibaba.analytics.IAnalyticsAidlInterface");
        }

        /**
         * Returns null for a null binder. Otherwise it prefers the local object registered in the
         * constructor and falls back to a proxy only when the binder has no matching local
         * interface, as with a binder from another process.
         */
        public static IAnalyticsAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface("com.alibaba.analytics" +
                    ".IAnalyticsAidlInterface");
            // The instanceof test keeps the cast from failing if some other object was registered
            // under the same descriptor.
            if ((localInterface != null) && ((localInterface instanceof IAnalyticsAidlInterface))) {
                return (IAnalyticsAidlInterface) localInterface;
            }
            // The proxy holds nothing but the binder, so several proxies may wrap the same binder.
            return new AnalyticsProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
                RemoteException {
            // Codes here must match the numbers AnalyticsProxy passes to transact: 1
            // sendCustomEvent, 2 pushLog, 3 removePropertyKey, 4 sendEvent, 5 sendLogMap, 6
            // switchToBackground, 7 switchToForeground, 8 mergeProperties, 9 setPageProperties, 10
            // onSessionTimeOut, 11 turnOnDebug, 12 setLogEnabled, 13 setGlobalProperties, 14
            // stopSession, 15 triggerUpload, 16 flushLogs.
            switch (code) {
                case 1: {
                    // enforceInterface checks the token the proxy wrote with writeInterfaceToken.
                    // It rejects a parcel meant for another interface before any argument is read,
                    // and every case does this first.
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    // Booleans travel as ints: the proxy writes 1 or 0, and any nonzero value
                    // reads back as true, so 1 gives true and 0 gives false. A Parcel is read
                    // sequentially, so these reads must follow the proxy's write order of two ints
                    // and then two strings.
                    boolean _arg0 = 0 != data.readInt();//isEvent
                    boolean _arg1 = 0 != data.readInt();// bAttr
                    String _arg2 = data.readString(); // pageName
                    String _arg3 = data.readString(); // uriQuery
                    sendCustomEvent(_arg0, _arg1, _arg2, _arg3);
                    // The no-exception marker tells the proxy's readException that the call
                    // succeeded, so it returns normally.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    String _arg0 = data.readString();
                    pushLog(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    String _arg0 = data.readString();
                    removePropertyKey(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    String _arg0 = data.readString(); // page
                    String _arg1 = data.readString(); // uri
                    String _arg2 = data.readString(); // uriQuery
                    sendEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    // readHashMap needs a class loader to rebuild the values it reads; passing
                    // this class's loader lets values of types known to this library be
                    // unparcelled.
                    Map _arg0 = data.readHashMap(getClass().getClassLoader()); // map

                    sendLogMap(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    // Codes 6, 7, 10, 14, 15 and 16 carry no arguments, so only the token is
                    // checked before the call.
                    switchToBackground();
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    switchToForeground();
                    reply.writeNoException();
                    return true;
                }

                case 8: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    mergeProperties(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    setPageProperties(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 10: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    onSessionTimeOut();
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    boolean _arg0 = 0 != data.readInt();
                    turnOnDebug(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    boolean _arg0 = 0 != data.readInt();
                    setLogEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    setGlobalProperties(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 14: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    stopSession();
                    reply.writeNoException();
                    return true;
                }

                case 15: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    triggerUpload();
                    reply.writeNoException();
                    return true;
                }

                case 16: {
                    data.enforceInterface("com.alibaba.analytics.IAnalyticsAidlInterface");
                    flushLogs();
                    reply.writeNoException();
                    return true;
                }

                // INTERFACE_TRANSACTION is the framework's descriptor query; answering with the
                // descriptor tells a client which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.alibaba.analytics.IAnalyticsAidlInterface");
                    return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class AnalyticsProxy implements
                IAnalyticsAidlInterface {
            /**
             * All transactions go through this binder. asBinder returns it, so passing the proxy
             * on hands over the original remote binder rather than the proxy.
             */
            private IBinder remote;

            AnalyticsProxy(IBinder remote) {
                this.remote = remote;
            }


            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendCustomEvent(boolean isEvent, boolean bAttr, String pageName, String
                    uriQuery) throws RemoteException {
                // Both parcels come from the framework pool and are recycled in finally, so they
                // go back to the pool even when transact or readException throws. They must not be
                // used after recycling.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written before any argument because the stub's
                    // enforceInterface reads it first.
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    _data.writeInt(isEvent ? 1 : 0);
                    _data.writeInt(bAttr ? 1 : 0);
                    _data.writeString(pageName);
                    _data.writeString(uriQuery);
                    // Flags 0 makes the call synchronous: the calling thread blocks until the
                    // remote onTransact returns.
                    this.remote.transact(1, _data, _reply, 0);
                    // readException throws if the remote side reported an exception in the reply;
                    // otherwise it consumes the no-exception marker.
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void pushLog(String bufferContent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    // writeString and readString carry null through, so a null bufferContent
                    // reaches the remote pushLog as null.
                    _data.writeString(bufferContent);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void removePropertyKey(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    _data.writeString(key);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }


            @Override
            public void sendEvent(String page, String uri, String uriQuery) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    // The stub reads these three strings back as page, uri and uriQuery in this
                    // order. Swapping two writes would silently swap the values on the remote
                    // side.
                    _data.writeString(page);
                    _data.writeString(uri);
                    _data.writeString(uriQuery);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void sendLogMap(Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    // writeMap flattens each key and value with writeValue, so every entry must be
                    // of a type Parcel can write; otherwise writeMap throws before any transaction
                    // is sent.
                    _data.writeMap(map);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();

                }
            }

            @Override
            public void switchToBackground() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void switchToForeground() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * 合并自定义参数
             */
            @Override
            public void mergeProperties(Map properties) throws RemoteException {
                // Code 8 is what makes the stub call mergeProperties rather than
                // setPageProperties. The payload is the same single map in both cases, so only the
                // number decides which server method runs.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    _data.writeMap(properties);
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void setPageProperties(Map properties) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    _data.writeMap(properties);
                    this.remote.transact(9, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void onSessionTimeOut() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 设置debug模式
             */
            @Override
            public void turnOnDebug(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    // This uses the same 1/0 encoding as sendCustomEvent. turnOnDebug and
                    // setLogEnabled send identical payloads and differ only in codes 11 and 12.
                    _data.writeInt(enable ? 1 : 0);
                    this.remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLogEnabled(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    _data.writeInt(enable ? 1 : 0);
                    this.remote.transact(12, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void setGlobalProperties(Map properties) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    _data.writeMap(properties);
                    this.remote.transact(13, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void stopSession() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    this.remote.transact(14, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void triggerUpload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    this.remote.transact(15, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void flushLogs() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alibaba.analytics.IAnalyticsAidlInterface");
                    this.remote.transact(16, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Code 1. The boolean flags travel as ints ahead of the two strings.
     */
    void sendCustomEvent(boolean isEvent, boolean bAttr, String pageName, String uriQuery) throws RemoteException;


    void pushLog(String bufferContent) throws RemoteException;

    void removePropertyKey(String key) throws RemoteException;

    void sendEvent(String page, String uri, String uriQuery) throws RemoteException;

    /**
     * Code 5. The map is flattened with writeMap on the proxy side and rebuilt as a HashMap by the
     * stub.
     */
    void sendLogMap(Map map) throws RemoteException;

    void switchToBackground() throws RemoteException;

    void switchToForeground() throws RemoteException;

    /**
     * Code 8. It shares a single-map payload with setPageProperties (code 9) and
     * setGlobalProperties (code 13).
     */
    void mergeProperties(Map properties) throws RemoteException;

    void setPageProperties(Map properties) throws RemoteException;

    void onSessionTimeOut() throws RemoteException;

    void turnOnDebug(boolean enable) throws RemoteException;

    void setLogEnabled(boolean enable) throws RemoteException;

    void setGlobalProperties(Map properties) throws RemoteException;

    void stopSession() throws RemoteException;

    void triggerUpload() throws RemoteException;

    void flushLogs() throws RemoteException;


}
