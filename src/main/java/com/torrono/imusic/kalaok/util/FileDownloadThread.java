/*
 * Downloads one URL into a local file on a background thread and reports progress, completion or
 * failure to an OnThreadChangeListener. The thread first asks the server for the full
 * Content-Length, then opens a second connection and writes the body. With a positive start
 * position it sends a Range request and writes at that offset in a RandomAccessFile; with zero it
 * streams into a freshly truncated file. Progress and end events are posted through a Handler, so
 * the listener runs on that Handler's looper thread, not on the download thread. terminate() may
 * be called from another thread: it clears the volatile isRunning flag and disconnects the live
 * connection.
 */
package com.torrono.imusic.kalaok.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadThread extends Thread {

    // 等待
    public static final int STATUS_WAITING = 1;
    // 连接中
    public static final int STATUS_CONNECTTING = 2;
    // 下载中
    public static final int STATUS_DOING = 3;
    // 完成
    public static final int STATUS_DONE = 4;
    // 异常
    public static final int STATUS_EXCEPTION = 5;
    // 失败
    public static final int STATUS_FAIL = 0xff;
    /**
     * Callbacks arrive through the Handler: onProgressChange gets a percentage from 0 to 100, and
     * onException covers every non-done exit, including a user stop through exitThread.
     */
    public interface OnThreadChangeListener{
        void onProgressChange(int current);
        void onCompletion();
        void onException();
    }

    public static final int HTTP_GET_TIME_OUT = 60 * 1000;
    private String url;
    private String filePath;
    /**
     * Bytes written so far, counted from the write position. In a resumed download this includes
     * the bytes already on disk, so it is compared against the full contentLength.
     */
    private long spareLength;
    //开始位置
    private long startPosition;
    //已下载长度
    private long downloadedLength;
    /**
     * Full body size from the first, Range-less request; it stays 0 when that response is not
     * 200/206 or has no Content-Length header.
     */
    private long contentLength;
    private int threadState;
    private volatile boolean isRunning = true;
    private volatile HttpURLConnection connection = null;
    private OnThreadChangeListener listener;
    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that constructs
     * this object; message codes are 1 = done, 2 = error, 3 = progress with the percentage in
     * arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // 完成
                if (msg.what == 1) {
                    notifyCompletion();
                    // 错误
                } else if (msg.what == 2) {
                    notifyException();
                    // 下载中
                } else if (msg.what == 3) {
                    int current = msg.arg1;
                    notifyProgress(current);
                }
            }
        }
    };


    public FileDownloadThread(String url, String filePath, long startPosition) {
        this.url = url;
        this.filePath = filePath;
        this.startPosition = startPosition;
        this.contentLength = 0;
        if (filePath != null && !"".equals(filePath)) {
            File file = new File(filePath);
            // deleteOnExit only schedules the file for removal when the JVM exits normally, so the
            // download still lands on disk for the running app. The WAITING state is set only when
            // a non-empty path is given.
            file.deleteOnExit();
            setThreadState(STATUS_WAITING);
        }
    }
    public FileDownloadThread(String url, String filePath, long startPosition, OnThreadChangeListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.startPosition = startPosition;
        this.contentLength = 0;
        if (filePath != null && !"".equals(filePath)) {
            File file = new File(filePath);
            file.deleteOnExit();
            setThreadState(STATUS_WAITING);
        }
        this.listener = listener;
    }

    // 设置线程状态
    public void setThreadState(int stat) {
        this.threadState = stat;
    }

    // 获取线程状态
    public int getThreadState() {
        return this.threadState;
    }

    public void setEventListener(OnThreadChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 终止线程
     *
     * @param threadState
     */
    public void exitThread(int threadState) {
        this.threadState = threadState;
        if (this.threadState == STATUS_DONE) {
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
            this.terminate();
        }
    }

    private void notifyProgress(int current) {
        if (listener != null) {
            this.listener.onProgressChange(current);
        }
    }

    private void notifyCompletion() {
        if (listener != null) {
            this.listener.onCompletion();
        }
    }
    private void notifyException() {
        if (listener != null) {
            this.listener.onException();
        }
    }



    @Override
    public void run() {
        setThreadState(STATUS_CONNECTTING);
        try {
            URL downloadUrl = new URL(this.url);
            // This first connection only reads the status code and Content-Length. It is then
            // disconnected, because the download itself needs a fresh connection that can carry
            // the Range header.
            HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
            this.connection = connection;
            connection.setConnectTimeout(HTTP_GET_TIME_OUT);
            connection.setReadTimeout(HTTP_GET_TIME_OUT);
            int serverResponse = connection.getResponseCode();
            if (serverResponse == HttpURLConnection.HTTP_OK || serverResponse == HttpURLConnection.HTTP_PARTIAL) {
                String contentLengthShell = connection.getHeaderField("Content-Length");
                if (contentLengthShell != null) {
                    this.contentLength  = Long.parseLong(contentLengthShell);
                    this.LogInfo("this content length is " + this.contentLength);
                }
            }
            connection.disconnect();
            connection = (HttpURLConnection) downloadUrl.openConnection();
            this.connection = connection;
            connection.setConnectTimeout(HTTP_GET_TIME_OUT);
            connection.setReadTimeout(HTTP_GET_TIME_OUT);
            File myFilePath = new File(filePath);
            if(!myFilePath.exists()){
                myFilePath.createNewFile();
            }
            // A start beyond the current file length would leave a gap of unwritten bytes, so it
            // fails at once. For example, start 5000 on a 4000-byte file reports an exception.
            if (myFilePath.exists() && this.startPosition >= 0) {
                if (this.startPosition > myFilePath.length()) {
                    exitThread(STATUS_EXCEPTION);
                    return;
                }
                if (this.startPosition > 0) {
                    // For startPosition 1000 this sends "bytes=1000-", asking for everything from
                    // byte 1000 to the end.
                    String bytesString = "bytes=" + this.startPosition + "-";
                    connection.setRequestProperty("Referer", this.url);
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Range", bytesString);
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setConnectTimeout(HTTP_GET_TIME_OUT);
                    connection.connect();
                    final int responseCode = connection.getResponseCode();
                    this.LogInfo("连接状态码：" + responseCode);
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                        this.exitThread(STATUS_EXCEPTION);
                        this.LogInfo("下载失败");
                        return;
                    }
                    this.LogInfo("开始写入文件");
                    this.setThreadState(STATUS_DOING);
                    RandomAccessFile threadfile = new RandomAccessFile(this.filePath,
                            "rwd");
                    InputStream input = null;
                    try {
                    input = connection.getInputStream();
                    byte[] buffer = new byte[4096];
                    int offset = 0;
                    int len = buffer.length;
                    // New bytes overwrite the file from the offset, or from the start when the
                    // server ignores Range. downloadedLength starts at the write position, so
                    // progress counts bytes already on disk.
                    long writeStart = responseCode == HttpURLConnection.HTTP_PARTIAL ? this.startPosition : 0;
                    threadfile.seek(writeStart);
                    int previousPercent = -1;
                    this.downloadedLength = writeStart;
                    // The loop ends when the byte count reaches contentLength, the stream ends, or
                    // terminate() clears isRunning. If contentLength is 0 the loop body never
                    // runs.
                    while (this.isRunning && (this.downloadedLength < this.contentLength)) {
                        int read = input.read(buffer, offset, len);
                        if (read == -1) {
                            break;
                        }
                        //写入文件
                        threadfile.write(buffer, offset, read);
                        this.downloadedLength += read;
                        // With contentLength 1,024,000 and 512,000 bytes counted, this gives 50. A
                        // message is posted only when the integer percentage changes, so a full
                        // run sends at most 101 progress events.
                        int percent = (int) (this.downloadedLength * 100 / this.contentLength);
                        if (percent != previousPercent) {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.arg1 = percent;
                            handler.sendMessage(msg);
                            previousPercent = percent;
                        }
                    }
                    this.LogInfo("关闭连接");
                    } finally {
                    threadfile.close();
                    if (input != null) {
                        input.close();
                    }
                    }
                } else {
                    // A FileOutputStream truncates any existing file, so a start position of 0
                    // always rewrites the file from its first byte.
                    FileOutputStream fos = new FileOutputStream(filePath);
                    DataOutputStream dos = new DataOutputStream(fos);
                    BufferedInputStream bis = null;
                    try {
                    bis = new BufferedInputStream(connection.getInputStream());
                    byte[] bs = new byte[4096];
                    int len ;
                    this.downloadedLength = 0;
                    int previousPercent = -1;
                    while (isRunning && (len = bis.read(bs)) > 0) {
                        dos.write(bs, 0, len);
                        this.downloadedLength += len;
                        // Without a known length the percentage stays 0 for the whole transfer.
                        int percent = this.contentLength > 0 ? (int) (this.downloadedLength * 100 / this.contentLength) : 0;
                        if (percent != previousPercent) {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.arg1 = percent;
                            handler.sendMessage(msg);
                            previousPercent = percent;
                        }
                    }
                    if (this.contentLength <= 0 && isRunning) {
                        // Without a Content-Length the end of the stream completes the file.
                        this.contentLength = this.downloadedLength;
                    }
                    } finally {
                    if (bis != null)
                        bis.close();
                    dos.close();
                    fos.close();
                    }
                }
                // Completion is signalled only when the counts match exactly; a short or stopped
                // transfer is logged but sends no listener event.
                if (this.downloadedLength == this.contentLength) {
                    exitThread(STATUS_DONE);
                    this.LogInfo("下载完成");
                } else {
                    this.LogInfo("下载中断 :  + ( m_down_length) + '/' + m_content_size + ");
                }
                filePath = null;
                url = null;
            } else {
                exitThread(STATUS_EXCEPTION);
            }
        } catch (Exception e) {
            // Any failure, including an IOException after terminate() disconnects mid-read, is
            // reported as STATUS_EXCEPTION through onException.
            exitThread(STATUS_EXCEPTION);
            e.printStackTrace();
        }
    }

    /**
     * 停止下载线程
     */
    public void terminate() {
        isRunning = false;
        // The volatile field is read once into a local, so the null check and disconnect act on
        // the same connection even if run() replaces it concurrently.
        HttpURLConnection conn = this.connection;
        if (conn != null) {
            conn.disconnect();
            this.connection = null;
        }
    }
    //记录日志
    private static void LogInfo(String str) {
        if (null != str) {
            Log.i("info", str);
        }
    }

}
