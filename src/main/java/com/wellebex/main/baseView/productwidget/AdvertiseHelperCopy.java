package com.wellebex.main.baseView.productwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.wellebex.armo.sdk.common.busi.macs.MacsFileDownPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.armo.sdk.interfaces.net.NetConnStatusListener;
import com.wellebex.armo.sdk.interfaces.net.NetworkManager;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.baseView.advertise.model.AdvertiseModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片广告帮助类
 */
public class AdvertiseHelperCopy implements NetConnStatusListener {

    /**
     * Created lazily by getInstance and kept in a static field together with the Context from the
     * first call.
     */
    private static AdvertiseHelperCopy instance;

    /**
     * Fallback banner drawables, picked by entry index modulo the array length.
     */
    private final int[] bannerImages = {R.drawable.scene1, //banner 内置图片
            R.drawable.scene1,
            R.drawable.scene1};

    /**
     * Filled during initBanners and emptied by the startDownload worker once every URL has been
     * tried.
     */
    private List<String> pendingBannerUrls;// 等待网络请求的滚动图片地址
    private List<String> pendingFinancialUrls;// 保存待加载的图片url
    private List<AdvertiseModel> bannerModels;// banner model

    private List<AdvertiseModel> financialModels;// 理财产品图片

    /**
     * Fallback product drawables, picked by entry index modulo 3.
     */
    private int[] financialImages = {R.drawable.financial_product1, // 理财产品 内置图片
            R.drawable.financial_product2, R.drawable.financial_product3,};


    /* 请求ID 与对应的图片模型列表 */
    private Map<Integer, List<AdvertiseModel>> pendingDownloads;
    //锁对象，网络连接成功时通知
    private Object lock = new Object();
    /**
     * Used for resources, assets and the private files directory that doubles as the image cache.
     */
    private Context context;

    private NetworkManager networkManager;

    /**
     * Banners are set up before financial products, so pendingDownloads may already exist when
     * initFinancialProducts checks it. downloadHandler is a field initialiser, so it is ready
     * before either step starts a download.
     */
    private AdvertiseHelperCopy(Context context) {
        this.context = context;

        initBanners();
        initFinancialProducts();

    }

    /* 初始化Banner*/
    private void initBanners() {
        // The setting must be non-null. Each branch splits it on commas and expects enough fields;
        // otherwise indexing throws.
        pendingBannerUrls = new ArrayList<String>();
        String advertiseInfo = HsConfiguration.getInstance().getParamConfig().getConfig("advertisement");
        // Built-in mode: a setting such as "1,link,title" yields three models, one per bundled
        // banner, all sharing the type, link and title from parts[0..2].
        if (advertiseInfo.startsWith("1")
                || advertiseInfo.startsWith("2")) {// 使用内置图片
            String[] parts = advertiseInfo.split(",");
            bannerModels = new ArrayList<AdvertiseModel>(bannerImages.length);
            for (int i = 0; i < bannerImages.length; i++) {
                int type = Tool.parseInt(parts[0], 1);
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bannerImages[i]);
                bannerModels.add(new AdvertiseModel(type, "", bitmap, parts[1], parts[2]));
            }
        } else if (advertiseInfo.startsWith("0")) {
            //先加载本地图片，本地没有则加入下载列表并使用内置图片
            String[] parts = advertiseInfo.split(",");
            bannerModels = new ArrayList<AdvertiseModel>(parts.length - 1);
            for (int i = 1; i < parts.length; i++) {
                String[] strs = parts[i].split("\\|");
                int type = Tool.parseInt(strs[0], 1);
                String filename = strs[1].replace("://", "_").replace(":", "_").replace("/", "_");
                Bitmap bitmap = loadBitmap(filename);
                if (bitmap == null) {
                    pendingBannerUrls.add(strs[1]);
                    // Missing cache: the URL is queued and a bundled drawable stands in, e.g.
                    // entry 4 uses bannerImages[1].
                    bitmap = BitmapFactory.decodeResource(context.getResources(), bannerImages[i % bannerImages.length]);
                }
                bannerModels.add(new AdvertiseModel(type, filename, bitmap, strs[2], strs[3]));
            }
        } else {
            // Default mode: each part is imageUrl|link|title. The type is parsed from the image
            // URL with 1 as the default given to Tool.parseInt, and the link passes through
            // Tool.resolveUrl. With fewer than three comma-separated parts the loop does not run
            // and the list stays empty.
            String[] parts = advertiseInfo.split(",");
            bannerModels = new ArrayList<AdvertiseModel>(parts.length - 1);
            for (int i = 0; i < parts.length && parts.length > 2; i++) {
                String[] strs = parts[i].split("\\|");
                int type = Tool.parseInt(strs[0], 1);
                String filename = strs[0].replace("://", "_").replace(":", "_").replace("/", "_");
                Bitmap bitmap = loadBitmap(filename);
                if (bitmap == null) {
                    pendingBannerUrls.add(strs[0]);
                    bitmap = BitmapFactory.decodeResource(context.getResources(), bannerImages[i % bannerImages.length]);
                }
                bannerModels.add(new AdvertiseModel(type, filename, bitmap, Tool.resolveUrl(context, strs[1]), strs[2]));
            }
        }
        /* 如果下载列表有内容 开始下载 下载结果通过 downloadHandler接收 */
        if (pendingBannerUrls.size() > 0) {
            // Created only when something is queued; it must exist before the startDownload worker
            // locks on it.
            pendingDownloads = new ConcurrentHashMap<Integer, List<AdvertiseModel>>(5);
            startDownload();
        }
    }

    /* 初始化 理财产品图片 */
    private void initFinancialProducts() {
        pendingFinancialUrls = new ArrayList<String>();
        String financialInfo = HsConfiguration.getInstance().getParamConfig().getConfig("financial_products");
        // Built-in mode splits on ';' and gives three models with the type from parts[0] (default
        // 2), the link from parts[1] and the title from parts[2]. Fewer than three fields throws.
        if (financialInfo.startsWith("2")) {// 使用内置图片
			/*
			 *2| 跳转地址| 标题
			 */
            String[] parts = financialInfo.split(";");
            financialModels = new ArrayList<AdvertiseModel>();
            for (int i = 0; i < financialImages.length; i++) {
                int type = Tool.parseInt(parts[0], 2);
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), financialImages[i]);
                financialModels.add(new AdvertiseModel(type, "", bitmap, parts[1], parts[2]));
            }
        } else if (financialInfo.length() == 0) {
            // xxx.png|url|标题;xxx.png|url|标题
            financialInfo = "macs://fp/financial_product1.png|http://www.baidu.com|产品1;macs://fp/financial_product2.png|http://www.sina.com/|产品2;macs://fp/financial_product3.png|http://www.sina.com.cn/|产品3";
            // An empty setting falls back to this fixed list of three macs images and is then
            // parsed exactly like the general case below.
            String[] parts = financialInfo.split(";");//以分号分割三个模块
            financialModels = new ArrayList<AdvertiseModel>();//产品存储
            // parts.length > 2 requires at least three entries; with one or two the list stays
            // empty.
            for (int i = 0; i < parts.length && parts.length > 2; i++) {
                String[] strs = parts[i].split("\\|");
                int type = Tool.parseInt(strs[0], 2);
                String filename = strs[0].replace("://", "_").replace(":", "_").replace("/", "_");
                Bitmap bitmap = loadBitmap(filename);
                if (bitmap == null) {
                    pendingFinancialUrls.add(strs[0]);
                    bitmap = BitmapFactory.decodeResource(context.getResources(), financialImages[i % financialImages.length]);
                }
                financialModels.add(new AdvertiseModel(type, filename, bitmap, Tool.resolveUrl(context, strs[1]), strs[2]));
            }
        } else {// 以;和|分割: 图片|链接|标题
            String[] parts = financialInfo.split(";");
            financialModels = new ArrayList<AdvertiseModel>();
            for (int i = 0; i < parts.length && parts.length > 2; i++) {
                String[] strs = parts[i].split("\\|");
                int type = Tool.parseInt(strs[0], 2);
                String filename = strs[0].replace("://", "_").replace(":", "_").replace("/", "_");
                Bitmap bitmap = loadBitmap(filename);
                if (bitmap == null) {
                    pendingFinancialUrls.add(strs[0]);
                    bitmap = BitmapFactory.decodeResource(context.getResources(), financialImages[i % financialImages.length]);
                }
                financialModels.add(new AdvertiseModel(type, filename, bitmap, Tool.resolveUrl(context, strs[1]), strs[2]));
            }
        }

        if (pendingFinancialUrls.size() > 0) {// 开启新线程下载 (无序)
            // May already exist from initBanners, in which case both lists share one map.
            if (pendingDownloads == null) {
                pendingDownloads = new ConcurrentHashMap<Integer, List<AdvertiseModel>>(5);
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    for (String url : pendingFinancialUrls) {
                        try {
                            if (url.startsWith("res://")) {
                            } else if (url.startsWith("macs://")) {// macs/***/** 网络文件
                                // Holding the map while sending the request and storing its id
                                // stops downloadHandler, which locks the same map, from handling
                                // the reply before the id is registered.
                                synchronized (pendingDownloads) {
                                    int requestID = requestFile(url.substring(7), downloadHandler);
                                    // The value is the whole financialModels list;
                                    // applyDownloadedBitmap later searches it for the entry whose
                                    // name matches the saved file.
                                    pendingDownloads.put(requestID, financialModels);
                                }
                            } else if (url.startsWith("http://")) {

                            }
                        } catch (Exception e) {
                            HsLog.info("AdvertiseHelper", url + " download falied\n " + e);//下载失败
                        }
                    }
                    // Cleared after one pass, so URLs that failed are not retried.
                    pendingFinancialUrls.clear();
                }
            }).start();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that first calls getInstance. That thread must have a Looper, or construction throws.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only INetworkEvent objects are handled; anything else is ignored.
            if (msg.obj == null)
                return;
            if (msg.obj instanceof INetworkEvent) {
                // Waits until the worker thread has registered the request ID.
                synchronized (pendingDownloads) {
                }
                INetworkEvent event = (INetworkEvent) msg.obj;
                // A non-zero return code means failure: the request id is dropped and the fallback
                // bitmap stays.
                if (event.getReturnCode() != 0) {
                    HsLog.info("AdvertiseHelper", "download failed " + event.getErrorInfo());
                    pendingDownloads.remove(event.getEventId());
                    return;
                }

                // Function id 303 is the only reply treated as a file. Its data is written to
                // "macs_" plus the file path with '/' replaced by '_'.
                if (event.getFunctionId() == 303) {// 图片下载
                    MacsFileDownPacket downPacket = new MacsFileDownPacket(event.getMessageBody());
                    byte[] bytes = downPacket.getFileData();
                    String fileName = "macs_" + downPacket.getFilePath().replace("/", "_");
                    try {
                        File file = createFile(fileName);
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(bytes);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        HsLog.info("AdvertiseHelper", "save macs file failed " + e);
                    }
                    applyDownloadedBitmap(fileName, event.getEventId());
                }
                // For function 303, applyDownloadedBitmap has already removed the id; this removal
                // covers replies with any other function id.
                pendingDownloads.remove(event.getEventId());
            }
        }
    };

    /**
     * 通过文件名获取本地缓存的图片
     */
    private Bitmap loadBitmap(String fileName) {
        // getFileStreamPath points into the app's private files directory. A file that exists but
        // cannot be decoded also gives null.
        File file = context.getFileStreamPath(fileName);
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    /* 网络请求*/
    private int requestFile(final String url, Handler handler) {
        // The returned id becomes the pendingDownloads key, which the handler looks up with
        // event.getEventId().
        int requestID = RequestAPI.downloadFile(url, handler);
        return requestID;
    }

    /* 开始请求, 会在另一个线程去执行请求*/
    public void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : pendingBannerUrls) {
                    try {
                        if (url.startsWith("res://")) {// res/** 代表程序自带的assets文件夹的文件 res://images/res1.png
                            cacheResFile(url.substring(6));
                        } else if (url.startsWith("macs://")) {// macs/***/** 网络文件
                            synchronized (pendingDownloads) {
                                int requestID = requestFile(url.substring(7), downloadHandler);
                                pendingDownloads.put(requestID, bannerModels);
                            }
                        } else if (url.startsWith("http://")) {
                            downloadHttp(url);
                        }
                    } catch (Exception e) {
                        HsLog.info("AdvertiseHelper", url + " download falied\n " + e);//下载失败
                    }
                }
                pendingBannerUrls.clear();
            }
        }).start();
    }

    private File createFile(String fileName) throws IOException {
        File file = context.getFileStreamPath(fileName);
        // createNewFile does nothing if the file exists; the FileOutputStream opened afterwards
        // truncates it either way.
        file.createNewFile();
        return file;
    }

    private void cacheResFile(String resFile) throws IOException {
        String fileName = "res_" + resFile.replace("/", "_");
        File target = createFile(fileName);
        InputStream is = context.getAssets().open(resFile);
        FileOutputStream os = new FileOutputStream(target);
        copyStream(is, os);
        is.close();
        os.flush();
        os.close();
        // Only banner models are updated; financial entries never take this path.
        updateBitmap(fileName);
    }


    private void copyStream(InputStream is, FileOutputStream os) throws IOException {
        // 1 KB buffer; the loop ends when read returns -1.
        byte[] b = new byte[1024];
        while (true) {// read(buffer) 可能返回0，此时改为逐字节读取
            int n = is.read(b);
            if (n == -1) {
                break;
            } else if (n == 0) {
                n = is.read();
                if (n < 0) { // don't write last -1
                    break;
                }
                os.write(n);
            } else {
                os.write(b, 0, n);
            }
        }
    }

    private void downloadHttp(String url) throws IOException {
        URL connectUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();
        try {
            connection.connect();
            // Any status other than 200 is logged and nothing is written; disconnect still runs in
            // the outer finally.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                HsLog.info("AdvertiseHelper", "download http failed " + url);
                return;
            }
            InputStream is = connection.getInputStream();
            String fileName = url.replace("://", "_").replace(":", "_").replace("/", "_");
            try {
                FileOutputStream os = new FileOutputStream(createFile(fileName));
                try {
                    copyStream(is, os);
                    os.flush();
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            updateBitmap(fileName);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 请求下载完成后，将bitmap应用到请求对应的模型
     */
    public void applyDownloadedBitmap(String fileName, int requestID) {
        // Removing the id first means a second reply with the same id finds nothing and returns.
        List<AdvertiseModel> models = pendingDownloads.remove(requestID);
        if (models == null)
            return;

        for (AdvertiseModel model : models) {
            // Only the first model whose getImageUrl() equals the saved name is updated; a decode
            // failure keeps its current bitmap.
            if (model.getImageUrl().equals(fileName)) {
                Bitmap bitmap = loadBitmap(fileName);
                if (bitmap != null) {
                    model.setBitmap(bitmap);
                }
                break;
            }
        }
    }

    /**
     * Banner-only counterpart of applyDownloadedBitmap, used by the asset and HTTP paths, which
     * have no request id.
     */
    public void updateBitmap(String fileName) {
        for (AdvertiseModel model : bannerModels) {
            if (model.getImageUrl().equals(fileName)) {
                Bitmap bitmap = loadBitmap(fileName);
                if (bitmap != null) {
                    model.setBitmap(bitmap);
                }
                break;
            }
        }
    }


    /**
     * Returns the live list; its bitmaps may still change on download threads or the handler after
     * the caller reads it.
     */
    public List<AdvertiseModel> getBannerModels() {
        return bannerModels;
    }

    public List<AdvertiseModel> getFinancialModels() {
        return financialModels;
    }

    /**
     * Double-checked creation; the Context passed on later calls is ignored.
     */
    public static AdvertiseHelperCopy getInstance(Context context) {
        if (instance == null) {
            synchronized (AdvertiseHelperCopy.class) {
                if (instance == null) {
                    instance = new AdvertiseHelperCopy(context);
                }
            }
        }
        return instance;
    }


    @Override
    public void onConnected(int arg0) {// 网络连接成功
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void onDisconnected(int arg0) {

    }

    @Override
    public void onConnectFailed(int arg0) {

    }

    @Override
    public void onReconnecting(int arg0) {

    }

    @Override
    public void onReconnected(int arg0) {

    }

}
