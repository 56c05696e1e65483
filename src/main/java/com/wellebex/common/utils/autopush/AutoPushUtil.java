/*
 * Keeps a two-way registry between push listeners and the stocks they watch, requests realtime
 * pushes from H5DataCenter for the union of watched stocks, and hands each received quote to the
 * listeners. Registration, unregistration, clearing and forced refresh run as tasks on a
 * single-thread executor under the class lock, while refreshListenerStocks diffs a listener's
 * stored snapshot against its current getCodeInfos() on the caller's thread. Changes that give a
 * stock its first listener or take away its last one call scheduleRefresh, which debounces on the
 * main-looper handler and then compares the union with lastStocks before requesting. Quotes arrive
 * either as message 4001 on mainHandler or through netListener, which queues a DispatchTask.
 */
package com.wellebex.common.utils.autopush;

import android.os.Handler;

import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AutoPushUtil {

    /**
     * Stock to the listeners watching it; its key set is the stock union that the pending refresh
     * task requests.
     */
    private static ConcurrentHashMap<StockInfoNew, LinkedList<AutoPushListener>> stockListeners = new ConcurrentHashMap<>();
    /**
     * Listener to a deep-copied snapshot of the stocks it was registered with, so
     * refreshListenerStocks can diff that snapshot against the listener's live list; the key set
     * is also the set of dispatch targets.
     */
    private static ConcurrentHashMap<AutoPushListener, List<StockInfoNew>> listenerStocks = new ConcurrentHashMap<>();
    /**
     * One worker with a 20-slot queue; when the queue is full, CallerRunsPolicy runs the task on
     * the submitting thread, so a registration task may run on the main thread instead of being
     * dropped.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 2,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(20),
            new ThreadPoolExecutor.CallerRunsPolicy());
    /**
     * Debounce window for scheduleRefresh: each call cancels the pending request and posts it
     * again this many milliseconds later.
     */
    private static int delayMillis = 2000;

    /**
     * 分发数据时将此值置true, 防止在分发互换数据时和其他listener注册或者取消注册
     */
    private static Boolean dispatching = false;

    /**
     * Runs on the executor for batches from netListener and gives the quote to every registered
     * listener, whatever stocks it watches, but only when the batch holds exactly one Realtime;
     * empty or larger batches are not delivered.
     */
    static class DispatchTask implements Runnable {
        ArrayList<Realtime> realtimeList;

        public DispatchTask(ArrayList<Realtime> realtimeList) {
            this.realtimeList = realtimeList;
        }

        public void setRealtimeList(ArrayList<Realtime> realtimeList) {
            this.realtimeList = realtimeList;
        }

        @Override
        public void run() {
            synchronized (dispatching) {
                dispatching = true;
                for (AutoPushListener listener : listenerStocks.keySet()) {
                    if (realtimeList.size() == 1)
                        listener.receiveAuto(realtimeList.get(0));
                }
                dispatching = false;
            }
        }
    }

    /**
     * Built with the main looper at class load, so CommonApplication.getApplication() must already
     * return the application when AutoPushUtil is first used; it both receives data-center
     * messages and runs the debounced refresh tasks.
     */
    private static Handler mainHandler = new Handler(CommonApplication.getApplication().getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // 4001: 数据中心返回的行情数据消息
            if (msg != null && msg.what == 4001) {
                DataCenterMessage message = (DataCenterMessage) msg.obj;
                final ArrayList<Realtime> list = message.getData(new ArrayList<Realtime>());
                synchronized (dispatching) {
                    dispatching = true;
                    for (AutoPushListener listener : listenerStocks.keySet()) {
                        // A null or empty list delivers nothing; otherwise only element 0 goes to
                        // each listener, whichever stocks it watches.
                        if (list != null && list.size() > 0)
                            listener.receiveAuto(list.get(0));
                    }
                    dispatching = false;
                }
            }
        }
    };

    /**
     * Stock set of the last push request; hasStocksChanged compares against it and replaces it,
     * and the empty-registry refresh path resets it to null.
     */
    private static StockInfoNew[] lastStocks;
    private static onAutoNetWorkListener netListener = new onAutoNetWorkListener() {
        @Override
        public void onRealtimeReceived(ArrayList<Realtime> realtimeList) {
            // After shutdown() incoming batches are simply not dispatched.
            if (!executor.isShutdown()) {
                executor.execute(new DispatchTask(realtimeList));
            }
        }
    };

    public interface onAutoNetWorkListener {
        public void onRealtimeReceived(ArrayList<Realtime> realtimeList);
    }

    /**
     * A registered listener is re-diffed at once on the calling thread; an unknown one is
     * registered later on the executor, so a second toggle before that task runs also takes the
     * register path, whose task skips listeners already present.
     */
    public static synchronized void toggleRegistration(final AutoPushListener listener) {
        if (listenerStocks.containsKey(listener))
            refreshListenerStocks(listener);
        else
            registerListener(listener);
    }

    /**
     * 注册listener的主推处理类
     */
    public static synchronized void registerListener(final AutoPushListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AutoPushUtil.class) {
                    dispatching = true;
                    if (!listenerStocks.containsKey(listener)) {
                        // The snapshot is a serialized deep copy, so later edits to the listener's
                        // own list do not change what is stored; an empty list, or one whose
                        // elements cannot be serialized, yields null and the listener is not
                        // recorded.
                        List<StockInfoNew> listenerStockList = (List<StockInfoNew>) deepCopyList(listener.getCodeInfos());
                        if (listener == null || listenerStockList == null) {
                            return;
                        }

                        listenerStocks.put(listener, listenerStockList);
                        boolean needRefresh = false;
                        if (listenerStockList != null) {
                            for (StockInfoNew sin : listenerStockList) {
                                if (sin == null) {
                                    continue;
                                }
                                LinkedList<AutoPushListener> listeners = stockListeners
                                        .get(sin);
                                if (listeners != null) {
                                    // The stock is already in the push set, so only the listener
                                    // is appended, guarded against duplicates, and no new request
                                    // is needed.
                                    if (!listeners.contains(listener)) {
                                        listeners.add(listener);
                                    }
                                } else {
                                    // The first listener for this stock adds a new key to the push
                                    // set, so a refresh is required.
                                    listeners = new LinkedList<>();
                                    listeners.add(listener);
                                    stockListeners.put(sin, listeners);
                                    needRefresh = true;
                                }
                            }
                        }

                        if (needRefresh) {
                            // Debounced, so several registrations within delayMillis collapse into
                            // one request.
                            scheduleRefresh(false, "registerAutoPush");
                        }
                    }
                    dispatching = false;
                }
            }
        });
    }

    /**
     * Stops accepting tasks while queued ones still run; later register, unregister, clear and
     * force calls are then passed to CallerRunsPolicy, which discards tasks once the executor is
     * shut down.
     */
    public static void shutdown() {
        executor.shutdown();
    }

    private static Runnable pendingTask;

    /**
     * Which variant is built depends on whether any stock is registered at call time, but the
     * non-empty variant reads stockListeners only when it runs, so it sees every change made
     * during the delay; a later call replaces an earlier pending one, including its force flag.
     */
    private static void scheduleRefresh(final boolean force, String log) {
        mainHandler.removeCallbacks(pendingTask);
        if (stockListeners.keySet().size() == 0) {

            pendingTask = new Runnable() {
                @Override
                public void run() {

                    // With no stock left, the previous set is passed once more without netListener
                    // and lastStocks is cleared, so the next non-empty set always counts as
                    // changed.
                    if (lastStocks != null && lastStocks.length != 0) {
                        H5DataCenter.getInstance().requestRealtimePush(lastStocks, mainHandler, null);
                        lastStocks = null;
                    }

                }
            };
        } else {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    StockInfoNew[] stocks = stockListeners.keySet().toArray(
                            new StockInfoNew[0]);
                    // The non-short-circuit | makes hasStocksChanged run even when force is true,
                    // so lastStocks is still updated to the current set.
                    boolean stocksChanged = hasStocksChanged(stocks) | force;
                    if (stocksChanged) {
                        H5DataCenter.getInstance().requestRealtimePush(lastStocks, mainHandler, null, netListener);
                    }
                }
            };
        }
        mainHandler.postDelayed(pendingTask, delayMillis);
    }

    /**
     * Returns whether newStocks differs from lastStocks and, when it does, stores newStocks as
     * lastStocks. Example: last [A,B] and new [B,A] is unchanged; new [A,C] finds C missing and
     * returns true; new [A] differs in length and returns true.
     */
    private static boolean hasStocksChanged(StockInfoNew[] newStocks) {
        if (lastStocks != null && lastStocks.length != 0) {
            if (lastStocks.length != newStocks.length) {
                lastStocks = newStocks;
                return true;
            }

            boolean equals;
            for (StockInfoNew newStock : newStocks) {
                equals = false;
                for (StockInfoNew lastStock : lastStocks)
                    if (lastStock.equals(newStock)) {
                        equals = true;
                        break;
                    }

                if (!equals) {
                    lastStocks = newStocks;
                    return true;
                }
            }
            return false;
        } else {
            // With no previous set, an empty new set is not a change and leaves lastStocks
            // untouched.
            if (newStocks.length == 0) {
                return false;
            } else {
                lastStocks = newStocks;
                return true;
            }

        }
    }

    /**
     * 取消所有注册的主推
     */
    public static synchronized void clearAllRegistrations() {
        // Empties both maps and then schedules a refresh, which takes the empty-registry path
        // because no stock is left at call time.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AutoPushUtil.class) {
                    dispatching = true;

                    if (listenerStocks.keySet().size() > 0) {
                        listenerStocks.clear();
                    }
                    if (stockListeners.keySet().size() > 0) {
                        stockListeners.clear();
                    }
                    scheduleRefresh(false, "取消主推");
                    dispatching = false;
                }
            }
        });
    }

    /**
     * 取消指定listener的注册的主推
     */
    public static synchronized void unregisterListener(final AutoPushListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AutoPushUtil.class) {
                    dispatching = true;

                    if (listener == null) {
                        return;
                    }
                    if (listenerStocks.containsKey(listener)) {
                        List<StockInfoNew> listenerStockList = listenerStocks.get(listener);
                        boolean needRefresh = false;
                        if (listenerStockList != null && listenerStockList.size() != 0)
                            for (int i = 0; i < listenerStockList.size(); i++) {
                                StockInfoNew sin = listenerStockList.get(i);
                                // needRefresh becomes true if any stock lost its last listener and
                                // so left the push set.
                                boolean removed = removeListenerFromStock(sin, listener);
                                needRefresh = needRefresh || removed;
                            }

                        listenerStocks.remove(listener);
                        if (needRefresh)
                            scheduleRefresh(false, "unRegisterAutoPush");
                    }
                    dispatching = false;
                }
            }
        });
    }

    /**
     * 从证券对象stockInfo注册的主推中，移除listener对象
     *
     * @return 如果stockInfo的注册列表因此被整个移除，则返回true
     */
    private static boolean removeListenerFromStock(StockInfoNew stockInfo, AutoPushListener listener) {
        if (stockInfo == null)
            return false;
        // A stock with no list returns false; in a list of two or more entries the listener is
        // removed, or nothing happens if it is absent, and false is returned because the stock
        // stays in the push set.
        LinkedList<AutoPushListener> listeners = stockListeners.get(stockInfo);
        boolean result = false;
        if (listeners != null) {
            // A single-entry list holding this listener is dropped as a whole, which takes the
            // stock out of the push set and makes the caller refresh.
            if (listeners.size() == 1 && listeners.contains(listener)) {
                stockListeners.remove(stockInfo);
                result = true;
            } else
                listeners.remove(listener);
        }
        return result;
    }

    /**
     * 把listener添加到stockInfo主推注册对象中
     *
     * @return 如果操作前不存在证券对象，则返回true
     */
    private static boolean addListenerToStock(StockInfoNew stockInfo, AutoPushListener listener) {
        if (stockInfo == null)
            return false;
        // Appends without a duplicate check; refreshListenerStocks calls it only for stocks
        // missing from the listener's old snapshot.
        LinkedList<AutoPushListener> listeners = stockListeners.get(stockInfo);
        if (listeners != null) {
            listeners.add(listener);
            return false;
        } else {
            listeners = new LinkedList<>();
            listeners.add(listener);
            stockListeners.put(stockInfo, listeners);
            return true;
        }
    }

    /**
     * 返回列表的深拷贝
     */
    private static List<?> deepCopyList(List<?> srcList) {
        // Returns null for null or empty input and for any serialization failure, such as an
        // element that is not Serializable; callers treat null as having no stocks.
        if (srcList == null || srcList.size() == 0)
            return null;
        try {
            //将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(srcList);

            //将流序列化成对象
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (List<?>) ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将该listener注册在主推中的证券列表刷新为页面最新的对应证券列表
     */
    public static synchronized boolean refreshListenerStocks(AutoPushListener listener) {
        if (listener == null)
            return false;

        // Runs on the caller's thread and returns true when a stock entered or left the push set,
        // in which case a forced refresh is scheduled.
        boolean needRefresh = false;
        if (!listenerStocks.containsKey(listener))
            return needRefresh;

        List<StockInfoNew> oldStocks = listenerStocks.get(listener);
        List<StockInfoNew> newStocks = listener.getCodeInfos();
        // The live list is copied so that a null or empty result from getCodeInfos becomes an
        // empty list and the diff works on a fixed view.
        ArrayList<StockInfoNew> arrayList = new ArrayList<>();
        if (newStocks != null && newStocks.size() > 0)
            arrayList.addAll(newStocks);

        if (oldStocks == null || oldStocks.size() == 0) {
            if (arrayList.size() != 0) {
                listenerStocks.put(listener, (List<StockInfoNew>) deepCopyList(arrayList));
                for (int i = 0; i < arrayList.size(); i++) {
                    needRefresh = addListenerToStock(arrayList.get(i), listener) || needRefresh;
                }
            }
        } else {
            //将所有在老的证券中有，但是在新证券列表中没有的证券请出注册列表；
            for (int i = 0; i < oldStocks.size(); i++) {
                StockInfoNew oldStock = oldStocks.get(i);
                if (!arrayList.contains(oldStock)) {
                    // Example: old [A,B] and new [B,C]: A is removed here and C is added below;
                    // needRefresh is true if A had no other listener or if C had no listener
                    // before.
                    needRefresh = removeListenerFromStock(oldStock, listener) || needRefresh;
                }
            }

            //将所有在新的证券中有但是在老的证券列表中没有的证券加入注册列表
            for (int i = 0; i < arrayList.size() && i <= arrayList.size() - 1; i++) {
                StockInfoNew newStock = arrayList.get(i);
                // Null entries are skipped here; a null in the old list is passed to
                // removeListenerFromStock, which ignores it.
                if (newStock == null)
                    continue;
                if (!oldStocks.contains(newStock)) {
                    needRefresh = addListenerToStock(newStock, listener) || needRefresh;
                }
            }
        }
        //保存新的证券列表，注册列表有变化时强制请求一次主推
        List<StockInfoNew> stockCopy = (List<StockInfoNew>) deepCopyList(arrayList);
        // deepCopyList returns null for an empty list, so the empty ArrayList is stored instead,
        // keeping the listener registered with no stocks.
        listenerStocks.put(listener, stockCopy != null ? stockCopy : arrayList);
        if (needRefresh) {
            // Forced so that the request is sent even if the union compares equal to lastStocks.
            scheduleRefresh(true, "change");
        }

        return needRefresh;
    }

    /**
     * Goes through the executor, so it runs after any queued registration tasks; if no stock is
     * registered at that moment, the empty-registry path is taken instead of a forced request.
     */
    public static synchronized void forceRegisterPush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AutoPushUtil.class) {
                    dispatching = true;
                    scheduleRefresh(true, "registerAutoPush");
                    dispatching = false;
                }
            }
        });
    }

}
