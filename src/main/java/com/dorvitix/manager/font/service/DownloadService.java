/*
 * Runs downloads inside an Android service that clients bind to, with each task keyed by the id
 * its DownloadWorker supplies. Binder calls look a task up by matching the caller's entry.
 * addDownload either starts the worker or parks the task in a waiting map. Workers report back
 * through the DownloadListener methods, which update the shared entry, send it to every registered
 * IDownloadClient, and, when enabled, post a status-bar notification through the handler. When a
 * task finishes, one waiting task is promoted, and the service stops itself once no task is
 * active.
 */
package com.dorvitix.manager.font.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.download.DownloadWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadService extends Service implements DownloadWorker.DownloadListener {
    /**
     * Built in the constructor with no Looper argument, so messages run on the thread that created
     * the service, not on binder or worker threads.
     */
    NotificationHandler handler;
    private NotificationManager notificationManager;
    /**
     * Set to the application context in onCreate and null before it; tasks and the handler use it
     * for broadcasts, notifications and toasts.
     */
    private Context context;
    /**
     * A task id sits in at most one of the two maps at a time. The synchronized wrappers guard
     * single calls, but iterating their views needs the explicit synchronized blocks used in
     * findTaskId and onFinished.
     */
    private final Map<Integer,DownloadTask> waitingTasks=Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds tasks whose worker has been started; addDownload admits a new task here only while
     * fewer than three are present.
     */
    private final Map<Integer,DownloadTask> activeTasks=Collections.synchronizedMap(new HashMap<>());

    public DownloadService() {
        handler=new NotificationHandler();
    }

    /**
     * Per-download state shared by binder calls, worker callbacks and the handler: the worker, the
     * entry clients see, the notification settings, the stop flags and the registered callbacks.
     */
    class DownloadTask{
        DownloadWorker worker;
        DownloadEntry entry;
        /**
         * Stays false until setNotification turns it on, and postNotification does nothing while
         * it is false.
         */
        boolean showNotification=false;
        public String title;
        /**
         * Set by pauseDownload and cancelDownload on binder threads and read by the worker through
         * isCancelled.
         */
        boolean cancelled;
        /**
         * Set only by cancelDownload, so onFinished marks the entry cancelled instead of recording
         * the worker's error.
         */
        boolean deleteOnFinish=false;
        public PendingIntent pendingIntent;
        /**
         * Guarded by synchronizing on the list itself; every read and write in this class holds
         * that lock.
         */
        ArrayList<IDownloadClient> clients=new ArrayList<>();
        public String action;

        private void postNotification(){
            if(showNotification){
                // The message carries the task itself, so the handler reads the entry's status
                // when it handles the message, which may be later than the post.
                handler.sendMessage(handler.obtainMessage(NotificationHandler.PROGRESS,this));
            }
        }

        private void notifyStatusChanged(){
            synchronized (clients){
                for(IDownloadClient client:clients){
                    try{
                        client.onStatusChanged(entry);
                    }catch (RemoteException e){

                    }
                }
            }
            postNotification();
        }

        private void notifyProgress(){
            synchronized (clients){
                for(IDownloadClient client:clients){
                    try {
                        client.onProgress(entry);
                    }catch (RemoteException e){

                    }
                }
            }
            postNotification();
        }

        // removes the client if it is already registered, adds it otherwise
        private void toggleClient(IDownloadClient client){
            synchronized (clients){
                for(IDownloadClient registered :clients){
                    // Clients are matched by binder identity rather than by object, since each
                    // call can bring a different proxy object for the same remote callback.
                    if(client!=null && registered.asBinder() == client.asBinder()){
                        clients.remove(registered);
                        // Returning right after the remove keeps the for-each loop from advancing
                        // over the list it just changed.
                        return;
                    }
                }
                clients.add(client);
            }
        }

        private void notifyFinished(int error){
            synchronized (clients){
                for(IDownloadClient client:clients){
                    try{
                        client.onFinished(entry,error);
                    }catch (RemoteException e){}
                }
            }
            postNotification();
            // The broadcast goes out after clients are told, and only if setFinishAction gave an
            // action.
            if(!TextUtils.isEmpty(action)){
                context.sendBroadcast(new Intent(action));
            }
        }

        private void addClient(IDownloadClient client){
            // Null clients and clients already registered under the same binder are ignored, so
            // repeated findTask calls with one callback register it only once.
            if(client==null)
                return;
            synchronized (clients){
                for(IDownloadClient registered:clients){
                    if(registered.asBinder()==client.asBinder()){
                        return;
                    }
                }
                clients.add(client);
            }
        }
    }

    /**
     * Handles client calls arriving over binder. Each method resolves the caller's entry to a task
     * id through findTaskId, so callers never need the id, and those returning an int give -1 when
     * no task matches.
     */
    private class DownloadBinder extends IDownloadService.Stub{

        @Override
        public int pauseDownload(DownloadEntry entry) throws RemoteException {
            int taskId=findTaskId(entry);
            if(-1 ==taskId)
                return taskId;
            DownloadTask task=waitingTasks.remove(taskId);
            if(task!=null){
                // A waiting task never started, so it is dropped and its clients are told it
                // finished with error 2 while its entry is left unchanged.
                task.notifyFinished(2);
                return taskId;
            }
            task=activeTasks.get(taskId);
            if(task!=null){
                // An active task is only flagged here. The worker sees the flag through
                // isCancelled, and because deleteOnFinish stays false, onFinished later records
                // the worker's own error.
                task.cancelled=true;
                task.entry.status=DownloadEntry.STATUS_STOPPING;
                task.notifyStatusChanged();
                return taskId;
            }
            return -1;
        }

        @Override
        public int setFinishAction(DownloadEntry entry, String action) throws RemoteException {
            int taskId=findTaskId(entry);
            if(-1 !=taskId){
                DownloadTask task=getTaskById(taskId);
                // The stored action is broadcast by notifyFinished once the task ends.
                task.action=action;
            }
            return taskId;
        }

        @Override
        public DownloadEntry findTask(DownloadEntry entry, IDownloadClient client) throws RemoteException {
            int taskId=findTaskId(entry);
            if(-1 ==taskId)
                return null;
            DownloadTask task=getTaskById(taskId);
            if(task!=null){
                // Unlike getTask, a found task also gains the caller as a listener, which lets a
                // client that rebinds resume getting updates.
                task.addClient(client);
                return task.entry;
            }
            return null;
        }

        @Override
        public int cancelDownload(DownloadEntry entry) throws RemoteException {
            int taskId=findTaskId(entry);
            if(-1 ==taskId)
                return taskId;
            DownloadTask task=waitingTasks.remove(taskId);
            if(task!=null){
                // A waiting task is marked cancelled at once, since no worker exists to finish it;
                // an active one is marked later in onFinished through deleteOnFinish.
                task.entry.markCancelled();
                task.notifyFinished(2);
                return taskId;
            }
            task=activeTasks.get(taskId);
            if(task!=null){
                task.cancelled=true;
                task.deleteOnFinish=true;
                task.entry.status=DownloadEntry.STATUS_STOPPING;
                task.notifyStatusChanged();
                return taskId;
            }
            return -1;
        }

        @Override
        public int toggleClient(DownloadEntry entry, IDownloadClient client) throws RemoteException {
            int taskId=findTaskId(entry);
            if(-1 ==taskId)
                return taskId;
            DownloadTask task=waitingTasks.get(taskId);
            if(task!=null){
                task.toggleClient(client);
                return taskId;
            }
            task=activeTasks.get(taskId);
            if(task!=null){
                task.toggleClient(client);
            }
            // The id is returned even if the task left both maps between the lookup and these
            // reads, in which case nothing is toggled.
            return taskId;
        }

        @Override
        public int addDownload(DownloadEntry entry, IDownloadClient client) throws RemoteException {
            int taskId=findTaskId(entry);
            // An entry that already matches a task returns that id without adding the client or
            // starting a second worker.
            if(-1 !=taskId)
                return taskId;
            DownloadWorker worker=new DownloadWorker(context,entry,DownloadService.this);
            taskId=worker.getTaskId();
            DownloadTask task=new DownloadTask();
            task.cancelled=false;
            task.worker=worker;
            task.entry=entry;
            // The worker's id is written into the entry so later matches, callbacks and
            // notification ids all use it.
            entry.id=taskId;
            entry.status=DownloadEntry.STATUS_WAITING;
            task.addClient(client);
            // Clients hear STATUS_WAITING before the worker is started, so this call comes before
            // any callback from the worker.
            task.notifyStatusChanged();
            // at most three downloads run at once, the rest wait
            if(activeTasks.size()<3){
                activeTasks.put(taskId,task);
                worker.start();
            }else {
                waitingTasks.put(taskId,task);
            }
            return taskId;
        }

        @Override
        public int setNotification(DownloadEntry entry, boolean show, String title, PendingIntent intent) throws RemoteException {
            int taskId=findTaskId(entry);
            if(-1 !=taskId){
                DownloadTask task=getTaskById(taskId);
                // Nothing is posted here; the settings apply from the task's next status or
                // progress event.
                task.showNotification=show;
                task.title=title;
                task.pendingIntent=intent;
            }
            return taskId;
        }

        @Override
        public DownloadEntry getTask(DownloadEntry entry) throws RemoteException {
            // Read-only lookup that, unlike findTask, registers no client.
            int taskId=findTaskId(entry);
            if(-1 ==taskId)
                return null;
            DownloadTask task=getTaskById(taskId);
            if(task!=null)
                return task.entry;
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets its own binder object, but all of them work on this service's shared
        // maps.
        return new DownloadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=getApplicationContext();
        // Kept for the handler, which posts and cancels download notifications through it.
        notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void startAndBind(Context context, ServiceConnection connection){
        Context appContext=context.getApplicationContext();
        // The service is started as well as bound, so it keeps running after clients unbind until
        // onFinished calls stopSelf. The application context keeps the binding from being tied to
        // a single activity.
        appContext.startService(new Intent(context,DownloadService.class));
        appContext.bindService(new Intent(context,DownloadService.class),connection,Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection){
        try{
            // unbindService throws when the connection is not bound, and that case is silently
            // ignored here.
            context.getApplicationContext().unbindService(connection);
        }catch (Exception e){}
    }

    /**
     * Checks waiting tasks first, then active ones, and returns null when the id is in neither.
     */
    private DownloadTask getTaskById(int id){
        DownloadTask task=waitingTasks.get(id);
        if(task!=null)
            return task;
        task=activeTasks.get(id);
        if(task!=null)
            return task;
        return null;
    }

    @Override
    public void pause(int id) {
        DownloadTask task=activeTasks.get(id);
        if(task!=null){
            task.entry.markPaused();
            task.notifyStatusChanged();
        }
    }

    @Override
    public boolean isCancelled(int id) {
        // Reports true for an id not in activeTasks, for example after onFinished removed it or
        // before a waiting task was promoted.
        DownloadTask task=activeTasks.get(id);
        if(task!=null)
            return task.cancelled;
        else
            return true;
    }

    @Override
    public void resume(int id) {
        DownloadTask task=activeTasks.get(id);
        if(task!=null){
            task.entry.markResumed();
            task.notifyStatusChanged();
        }
    }

    @Override
    public void onProgress(int id, long progress, long total) {
        DownloadTask task=activeTasks.get(id);
        if(task!=null){
            task.entry.updateProgress(progress,total);
            task.notifyProgress();
        }
    }

    @Override
    public void onFinished(int id, int error) {
        DownloadTask task=activeTasks.remove(id);
        if(task!=null){
            if(task.deleteOnFinish){
                task.entry.markCancelled();
            }else {
                task.entry.markFinished(error);
            }
            task.notifyFinished(error);
        }
        synchronized (waitingTasks){
            if(!waitingTasks.isEmpty()){
                // The next task is taken in HashMap key order, so it need not be the one that
                // waited longest.
                Iterator<Integer> keys=waitingTasks.keySet().iterator();
                if(keys.hasNext()){
                    int newId=keys.next();
                    DownloadTask waitingTask=waitingTasks.remove(newId);
                    if(waitingTask!=null){
                        activeTasks.put(newId,waitingTask);
                        // Exactly one waiting task is promoted per finished task, which keeps the
                        // active count at or below three.
                        waitingTask.worker.start();
                    }
                }
            }
        }
        // Checked after promotion, so the service stops only when the finished task was the last
        // one and nothing was waiting.
        if(activeTasks.isEmpty()){
            stopSelf();
        }
    }

    /**
     * Searches waiting tasks, then active ones, using DownloadEntry.matches. It returns the stored
     * entry's id, not the caller's, or -1 when nothing matches. Each loop holds its map's lock
     * because iterating a synchronized map's views requires it.
     */
    private int findTaskId(DownloadEntry entry){
        synchronized (waitingTasks){
            for(Map.Entry<Integer,DownloadTask> mapEntry:waitingTasks.entrySet()){
                DownloadTask task=mapEntry.getValue();
                if(task.entry.matches(entry))
                    return task.entry.id;
            }
        }
        synchronized (activeTasks){
            for(Map.Entry<Integer,DownloadTask> mapEntry:activeTasks.entrySet()){
                DownloadTask task=mapEntry.getValue();
                if(task.entry.matches(entry))
                    return task.entry.id;
            }
            return -1;
        }
    }

    /**
     * Runs notification and toast work on the handler's thread; PROGRESS messages carry a
     * DownloadTask.
     */
    class NotificationHandler extends Handler {
        static final int PROGRESS = 1;
        static final int TOAST = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS: {
                    DownloadTask task = (DownloadTask) msg.obj;
                    // Stopping, paused and none statuses remove the notification; the other listed
                    // statuses redraw it with the current text and percent.
                    switch (task.entry.status) {
                        case DownloadEntry.STATUS_NONE:
                        case DownloadEntry.STATUS_STOPPING:
                        case DownloadEntry.STATUS_PAUSED:
                            // The notification is keyed by the title tag plus id + 1000, the same
                            // pair used by notify below, so this cancels it. For example, task 5
                            // uses id 1005.
                            notificationManager.cancel(task.title, task.entry.id + 1000);
                            break;
                        case DownloadEntry.STATUS_WAITING:
                        case DownloadEntry.STATUS_CONNECTING:
                        case DownloadEntry.STATUS_DOWNLOADING:
                        case DownloadEntry.STATUS_FINISHED:
                        case DownloadEntry.STATUS_FAILED:
                            String channelId = "huawei";
                            // The progress bar runs from 0 to 100 using the entry's percent, and
                            // auto-cancel dismisses the notification when the user taps it.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                                    .setSmallIcon(R.drawable.download_success)
                                    .setContentTitle(task.title)
                                    .setContentText(task.entry.getStatusText(context))
                                    .setContentIntent(task.pendingIntent)
                                    .setAutoCancel(true)
                                    .setProgress(100, task.entry.getProgressPercent(), false)
                                    .setWhen(0)
                                    .setContentInfo(task.entry.getInfoText());

                            // From API 26 a notification needs a channel. Creating a channel whose
                            // id already exists does not add a second one, so doing it on every
                            // update is harmless.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel channel = new NotificationChannel(channelId,
                                        channelId, NotificationManager.IMPORTANCE_DEFAULT);
                                channel.setDescription("channelDescription");
                                channel.enableVibration(true);
                                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                                notificationManager.createNotificationChannel(channel);
                                builder.setChannelId(channelId);
                            }

                            notificationManager.notify(task.title, task.entry.id + 1000, builder.build());
                            break;
                        default:
                            break;
                    }
                }
                break;
                case TOAST:
                    // Uses the makeText overload that takes a string resource id, read here from
                    // arg1.
                    Toast.makeText(context, msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }
}
