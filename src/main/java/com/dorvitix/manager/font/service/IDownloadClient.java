/*
 * Defines the callbacks the download service makes into a client, together with the Binder
 * plumbing that carries them between processes. The client implements the abstract stub, and
 * asInterface returns that local object within one process; otherwise it wraps the binder in a
 * proxy. The proxy writes each call into a Parcel and transacts it, and the stub's onTransact
 * reads the same layout back and invokes the matching method.
 */
package com.dorvitix.manager.font.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface in the AIDL layout. Codes 1, 2 and 3 stand for onStatusChanged, onProgress and
 * onFinished, and proxy and stub must use the same codes and field order.
 */
public interface IDownloadClient extends IInterface {

    void onStatusChanged(DownloadEntry downloadEntry) throws RemoteException;

    void onProgress(DownloadEntry downloadEntry) throws RemoteException;

    void onFinished(DownloadEntry downloadEntry, int error) throws RemoteException;


    abstract class DownloadClientStub extends Binder implements IDownloadClient{
        /**
         * Written as the interface token by the proxy and checked by enforceInterface in
         * onTransact, so both sides must hold the same string.
         */
        private static final String DESCRIPTOR = "com.dorvitix.manager.font.service.IDownloadClient";

        public DownloadClientStub() {
            // Registers this object under the descriptor so queryLocalInterface finds it and
            // same-process callers skip the proxy.
            this.attachInterface(this,DESCRIPTOR);
        }

        public static IDownloadClient asInterface(IBinder binder){
            if(binder==null)
                return null;
            IInterface iInterface=binder.queryLocalInterface(DESCRIPTOR);
            if(iInterface !=null && iInterface instanceof IDownloadClient){
                return (IDownloadClient)iInterface;
            }
            // Each call wraps a remote binder in a new proxy, which is why the service compares
            // clients by asBinder, not by object.
            return new DownloadClientProxy(binder);
        }

        private static class DownloadClientProxy implements IDownloadClient {
            private IBinder remote;
            /**
             * Fallback used only when it is non-null and transact returns false.
             */
            public static IDownloadClient defaultImpl;

            DownloadClientProxy(IBinder binder){
                this.remote=binder;
            }

            @Override
            public void onStatusChanged(DownloadEntry downloadEntry) throws RemoteException {
                Parcel data=Parcel.obtain();
                Parcel reply =Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A nullable entry is encoded as a flag, 1 followed by the entry's fields or a
                    // single 0, which onTransact reads back the same way.
                    if(downloadEntry!=null){
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    // Flags 0 make a two-way call that waits for the reply; readException then
                    // rethrows any exception the stub side reported.
                    boolean _result=remote.transact(1,data,reply,0);
                    if(!_result && getDefaultImpl()!=null){
                        getDefaultImpl().onStatusChanged(downloadEntry);
                        return;
                    }
                    reply.readException();
                }finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(DownloadEntry downloadEntry) throws RemoteException {
                Parcel data=Parcel.obtain();
                Parcel reply =Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(downloadEntry!=null){
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    boolean _result=remote.transact(2,data,reply,0);
                    if(!_result && getDefaultImpl()!=null){
                        getDefaultImpl().onProgress(downloadEntry);
                        return;
                    }
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinished(DownloadEntry downloadEntry, int error) throws RemoteException {
                Parcel data=Parcel.obtain();
                Parcel reply =Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(downloadEntry!=null){
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    // The error code follows the entry, so onTransact must read it only after the
                    // entry has been read.
                    data.writeInt(error);
                    boolean _result=remote.transact(3,data,reply,0);
                    if(!_result && getDefaultImpl()!=null){
                        getDefaultImpl().onFinished(downloadEntry,error);
                        return;
                    }
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, giving the same identity for every proxy of
                // one client.
                return remote;
            }
        }

        public IBinder asBinder(){
            return this;
        }

        public static IDownloadClient getDefaultImpl(){
            return DownloadClientProxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION:{
                    // Answers the system's descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1:{
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry downloadEntry;
                    if(data.readInt()!=0)
                        downloadEntry=DownloadEntry.CREATOR.createFromParcel(data);
                    else
                        downloadEntry=null;
                    this.onStatusChanged(downloadEntry);
                    reply.writeNoException();
                    return true;
                }
                case 2:{
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry downloadEntry;
                    if(data.readInt()!=0)
                        downloadEntry=DownloadEntry.CREATOR.createFromParcel(data);
                    else
                        downloadEntry=null;
                    this.onProgress(downloadEntry);
                    reply.writeNoException();
                    return true;
                }
                case 3:{
                    data.enforceInterface(DESCRIPTOR);
                    DownloadEntry downloadEntry;
                    if(data.readInt()!=0)
                        downloadEntry=DownloadEntry.CREATOR.createFromParcel(data);
                    else
                        downloadEntry=null;
                    // Reading the error here, after createFromParcel, matches the write order in
                    // the proxy's onFinished.
                    this.onFinished(downloadEntry,data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes this interface does not define are passed to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flag);
            }
        }
    }
}
