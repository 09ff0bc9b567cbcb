/*
 * Defines the calls to the download service and carries them over Binder. Every call's data starts
 * with the interface token and the entry (a presence flag, then its fields), followed by that
 * method's extra arguments. Proxy writes them in that order, and onTransact reads them back the
 * same way before dispatching to the implementing Stub's method. Each reply starts with the
 * exception header, followed by either an int result or a flagged entry. asInterface decides
 * whether callers talk to the Stub directly or through a Proxy.
 */
package com.dorvitix.manager.font.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of DownloadService in the AIDL layout, written by hand like IDownloadClient
 * (an .aidl file could not take the hand-written IDownloadClient). Codes 1 to 8 stand for the
 * methods in the order below; proxy and stub use the same codes and field order. The names are
 * the ones DownloadService's binder and its callers use.
 */
public interface IDownloadService extends IInterface {

    int pauseDownload(DownloadEntry entry) throws RemoteException;

    int setFinishAction(DownloadEntry entry, String action) throws RemoteException;

    DownloadEntry findTask(DownloadEntry entry, IDownloadClient client) throws RemoteException;

    int cancelDownload(DownloadEntry entry) throws RemoteException;

    int toggleClient(DownloadEntry entry, IDownloadClient client) throws RemoteException;

    int addDownload(DownloadEntry entry, IDownloadClient client) throws RemoteException;

    int setNotification(DownloadEntry entry, boolean show, String title, PendingIntent intent) throws RemoteException;

    DownloadEntry getTask(DownloadEntry entry) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        /**
         * Written as the interface token on every proxy call and checked on arrival, so both ends
         * must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.dorvitix.manager.font.service.IDownloadService";

        public Stub() {
            // attachInterface is what lets queryLocalInterface return this object within the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // In the same process the service object itself is returned. Other processes get a proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IDownloadService) {
                return (IDownloadService) iInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The leading 1 or 0 marks a present or a null entry, so null entries can travel in both
         * requests and replies.
         */
        private static void writeEntry(Parcel data, DownloadEntry entry) {
            if (entry != null) {
                data.writeInt(1);
                entry.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        private static DownloadEntry readEntry(Parcel data) {
            // Any nonzero marker means the entry's fields follow.
            return data.readInt() != 0 ? DownloadEntry.CREATOR.createFromParcel(data) : null;
        }

        private static class Proxy implements IDownloadService {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            // Sends one call and returns the reply, positioned after the exception header.
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // With flags 0 the call is synchronous and blocks until onTransact has written
                    // the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // The caller never receives the reply on failure, so it is recycled here; data
                    // is recycled in every case, so callers must not use it after call.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * The token and entry come first for every method, matching onTransact, which reads
             * both before it switches on the code.
             */
            private Parcel start(DownloadEntry entry) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                writeEntry(data, entry);
                return data;
            }

            /**
             * Reading and recycling go together, so the reply cannot be used after this.
             */
            private int readInt(Parcel reply) {
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private DownloadEntry readEntryReply(Parcel reply) {
                try {
                    return readEntry(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int pauseDownload(DownloadEntry entry) throws RemoteException {
                return readInt(call(1, start(entry)));
            }

            @Override
            public int setFinishAction(DownloadEntry entry, String action) throws RemoteException {
                Parcel data = start(entry);
                data.writeString(action);
                return readInt(call(2, data));
            }

            @Override
            public DownloadEntry findTask(DownloadEntry entry, IDownloadClient client) throws RemoteException {
                Parcel data = start(entry);
                // A null client is sent as a null binder.
                data.writeStrongBinder(client != null ? client.asBinder() : null);
                return readEntryReply(call(3, data));
            }

            @Override
            public int cancelDownload(DownloadEntry entry) throws RemoteException {
                return readInt(call(4, start(entry)));
            }

            @Override
            public int toggleClient(DownloadEntry entry, IDownloadClient client) throws RemoteException {
                Parcel data = start(entry);
                data.writeStrongBinder(client != null ? client.asBinder() : null);
                return readInt(call(5, data));
            }

            @Override
            public int addDownload(DownloadEntry entry, IDownloadClient client) throws RemoteException {
                Parcel data = start(entry);
                data.writeStrongBinder(client != null ? client.asBinder() : null);
                return readInt(call(6, data));
            }

            @Override
            public int setNotification(DownloadEntry entry, boolean show, String title, PendingIntent intent) throws RemoteException {
                Parcel data = start(entry);
                data.writeInt(show ? 1 : 0);
                data.writeString(title);
                // This helper also writes a null intent, which the stub reads back as null.
                PendingIntent.writePendingIntentOrNullToParcel(intent, data);
                return readInt(call(7, data));
            }

            @Override
            public DownloadEntry getTask(DownloadEntry entry) throws RemoteException {
                return readEntryReply(call(8, start(entry)));
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            // Answers the standard interface-descriptor query with DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Other codes go to Binder's own onTransact.
            if (code < 1 || code > 8) {
                return super.onTransact(code, data, reply, flag);
            }
            // Rejects parcels whose interface token is not DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            // Every one of the eight calls starts with an entry, so it is read once here; each
            // case then reads its extra arguments in the order Proxy wrote them.
            DownloadEntry entry = readEntry(data);
            switch (code) {
                case 1: {
                    int result = pauseDownload(entry);
                    // The no-exception header goes before the result, because Proxy's
                    // readException reads it first.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    int result = setFinishAction(entry, data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 3: {
                    // The client binder is read after the entry, matching the order in findTask's
                    // proxy.
                    DownloadEntry result = findTask(entry, IDownloadClient.DownloadClientStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    writeEntry(reply, result);
                    return true;
                }
                case 4: {
                    int result = cancelDownload(entry);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 5: {
                    int result = toggleClient(entry, IDownloadClient.DownloadClientStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 6: {
                    int result = addDownload(entry, IDownloadClient.DownloadClientStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 7: {
                    // show, title and the intent are read in the order setNotification's proxy
                    // writes them.
                    boolean show = data.readInt() != 0;
                    String title = data.readString();
                    int result = setNotification(entry, show, title, PendingIntent.readPendingIntentOrNullFromParcel(data));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Only code 8 reaches this case, since codes outside 1 to 8 returned earlier.
                default: {
                    DownloadEntry result = getTask(entry);
                    reply.writeNoException();
                    writeEntry(reply, result);
                    return true;
                }
            }
        }
    }
}
