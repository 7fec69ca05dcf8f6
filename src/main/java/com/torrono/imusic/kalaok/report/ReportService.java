/*
 * Uploads queued report records over HTTP from a background loop. onCreate starts a worker thread
 * running ServiceRunnable and registers ReportObserver on the report table's content URI. When
 * that table changes and still holds rows, the observer interrupts the worker so it stops sleeping
 * early. On each pass the worker takes the first row through getContent, which deletes it from the
 * provider, and hands its url and body to the static report method, which POSTs the body as JSON.
 * onDestroy unregisters the observer, then stops and interrupts the worker.
 */
package com.torrono.imusic.kalaok.report;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.torrono.imusic.kalaok.comm.LightHttp;
import com.torrono.imusic.kalaok.util.AppTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 上报服务
 * 
 * 通过内容观察者监听上报数据表的变化，有数据上报，打断线程循环进行上报工作
 */
@SuppressLint("NewApi")
public class ReportService extends Service {

    final String TAG = "ReportService";
    
    /**
     * 内容提供者的URI
     */
    static Uri m_content_uri = null;

    /**
     * 超时时间3000ms
     */
    final static int HTTP_TIME_OUT = 3000;

    /**
     * 待上报的数据
     */
    private ArrayList<ReportObject> pendingReports;
    private LightHttp lightHttp;

    /**
     * 数据变化观察者
     */
    private ReportObserver observer;

    /**
     * 工作线程
     */
    Thread workerThread;

    private ServiceRunnable runnable;

    /**
     * The worker is started before the observer is registered, so a change notification always
     * finds a thread to interrupt.
     */
    public void onCreate() {
        super.onCreate();
       
        pendingReports = new ArrayList<ReportObject>();

        runnable = new ServiceRunnable();
        workerThread = new Thread(runnable);
        workerThread.start();

        // ReportObserver builds its Handler with no arguments, so it binds to the looper of the
        // thread running onCreate, and onChange is delivered there rather than on the worker.
        observer = new ReportObserver();

        // Descendant notification is on, so changes to child URIs such as CONTENT_URI/42 also
        // reach onChange, including the per-row deletes that getContent makes.
        getContentResolver().registerContentObserver(ReportBaseColumns.CONTENT_URI, true, observer);
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Returns silently once onDestroy has set the list to null; otherwise appends under the list's
     * own lock.
     */
    private void addPendingReport(ReportObject ro) {
        if (null == pendingReports)
            return;

        synchronized (pendingReports) {
            pendingReports.add(ro);
        }
    }

    /**
     * Removes from index 0, so entries come out in the order addPendingReport added them; null
     * means the list is empty or already released.
     */
    private ReportObject takePendingReport() {
        if (null == pendingReports)
            return null;

        ReportObject ro = null;
        synchronized (pendingReports) {
            if (pendingReports.size() > 0) {
                ro = pendingReports.remove(0);
            }
        }
        return ro;
    }

    /**
     * 服务循环线程
     */
    class ServiceRunnable implements Runnable {

        /**
         * Volatile so that terminate, called from onDestroy on another thread, is seen by the loop
         * condition.
         */
        private volatile boolean running = true;

        public void terminate() {
        	running = false;
        }

        /**
         * Each pass sleeps one second, or less if interrupted, then sends at most one record. An
         * interrupt from the observer lands in the catch below, and the loop goes straight on to
         * getContent.
         */
        public void run() {
            while (running) {
                // 直接做出阻断休眠处理,采用打断策略完成循环操作
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The provider query and delete run on this worker thread, not on the thread that
                // receives notifications.
                ReportObject need_report = getContent();
                if (need_report != null) {
                    try {
                        // Exceptions are caught so that one failed upload does not end the loop.
                        // The status code is not checked, and the row was already deleted by
                        // getContent, so a failed upload is not retried here.
                        ReportService.report(need_report);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 封装的上报数据结构
     */
    class ReportObject {
        public String m_url;
        public String m_content;

        public ReportObject(String url, String content) {
            m_url = url;
            m_content = content;
        }
    }

    /**
     * 获取上报的内容，并从数据库删除已读取的记录
     */
    final ReportObject getContent() {
        ContentResolver cr = getContentResolver();
        if (cr == null)
            return null;
        Cursor cursor = cr.query(ReportBaseColumns.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String body = cursor.getString(cursor.getColumnIndex("body"));

                // 删除数据库被读取的数据
                Uri deleteUri = ContentUris.withAppendedId(ReportBaseColumns.CONTENT_URI, id);
                // For a row with _id 42 this deletes CONTENT_URI/42. The delete happens before the
                // upload, and because it is a descendant change it fires onChange again.
                cr.delete(deleteUri, null, null);
                
                ReportObject repObj = new ReportObject(url, body);
                cursor.close();
                
                return repObj;
            } else {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 内容观察者
     */
    class ReportObserver extends ContentObserver {

        public ReportObserver() {
            super(new Handler());
        }

        /**
         * Re-queries only to count rows. After getContent deletes the last row the count is 0, so
         * no interrupt is sent and the worker falls back to its one-second sleep.
         */
        public void onChange(boolean selfChange) {

            Cursor cursor = ReportService.this.getContentResolver().query(ReportBaseColumns.CONTENT_URI, null, null, null,
                    null);

            if (cursor == null) {
                return;
            }

            if (cursor.getCount() > 0 && workerThread != null) {
                workerThread.interrupt();
            }
            cursor.close();
        }
    }

    /**
     * The observer is unregistered first so no further interrupts arrive. terminate is called
     * before interrupt, so a sleeping worker wakes and exits at the loop check. The pending list
     * is nulled last, which the null checks in the add and take helpers rely on.
     */
    public void onDestroy() {
        if (observer != null) {
            ReportService.this.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        if (runnable != null) {
            runnable.terminate();
            runnable = null;
        }

        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }

        pendingReports.clear();
        pendingReports = null;

        super.onDestroy();
    }

    /**
     * 完成最终网络上报工作
     * 
     * @return HTTP状态码，参数无效时为-1，出错时为-255
     */
    static int report(ReportObject obj) {
        int resCode = -1;
        if (obj == null)
            return resCode;

        String url = obj.m_url;
        String content = obj.m_content;

        if (url == null || "".equals(url)) {
            return resCode;
        }
        
        if (content == null || "".equals(content)) {
            return resCode;
        }

        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
        // Turns off the HttpClient Expect: 100-continue handshake, so the body is sent with the
        // headers without waiting for an interim reply.
        httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        httpPost.setHeader("Connection", "close");

        try {
            StringEntity entity = new StringEntity(content, "UTF-8");
            httpPost.setEntity(entity);
        } catch (UnsupportedCharsetException e1) {
            e1.printStackTrace();
            resCode = -255;
            return resCode;
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams hps = httpClient.getParams();
        HttpConnectionParams.setSoTimeout(hps, HTTP_TIME_OUT);
        HttpConnectionParams.setConnectionTimeout(hps, HTTP_TIME_OUT);

        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIME_OUT);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIME_OUT);

        InputStream is = null;
        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // The status is kept before the body is read. On 200 the body is read fully, but only
            // the status code is returned.
            resCode = httpResponse.getStatusLine().getStatusCode();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                is = httpResponse.getEntity().getContent();
                InputStreamReader isReader = new InputStreamReader(is);

                StringBuffer strBuff = new StringBuffer();
                char a[] = new char[4096];
                int cnt = 0;

                // Reads in chunks of up to 4096 chars; read returns -1 at end of stream, which
                // ends the loop.
                while ((cnt = isReader.read(a)) > 0) {
                    strBuff.append(a, 0, cnt);
                }

                is.close();
                isReader.close();
            } else
                httpResponse.getStatusLine().getReasonPhrase();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            resCode = -255;
        } catch (IOException e) {
            e.printStackTrace();
            resCode = -255;
        } finally {
            // Runs on the exception path as well, closing the stream when a read failed partway.
            AppTools.closeInStream(is);
            httpClient.getConnectionManager().shutdown();
        }
        return resCode;
    }
}
