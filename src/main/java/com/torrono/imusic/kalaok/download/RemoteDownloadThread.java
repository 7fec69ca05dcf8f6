/*
 * Copies one byte range of an HTTP resource into an existing local file, writing at that range's
 * offset. The caller builds the thread with a URL, path and range, may attach an OnEventListener,
 * and then starts it. run() sends a Range GET, takes the bounds from the reply's Content-Range,
 * streams the body into the file and reports progress through onUpdate about once a second. Every
 * exit from run() goes through finish(), which stores the final status, drops the connection and
 * calls onComplete. terminate() can stop the copy loop from another thread.
 */
package com.torrono.imusic.kalaok.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteDownloadThread extends Thread {
    public static final int HTTP_GET_TIME_OUT = 5000;// 5S

    /**
     * Final values stored in state: STATUS_FAIL for a reply other than 200/206 when the file is
     * not already complete, and STATUS_EXCEPTION for a failed check or any thrown exception.
     */
    public static final int STATUS_FAIL = 0xff;
    public static final int STATUS_EXCEPTION = -1;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_CONNECTTING = 2;
    public static final int STATUS_DOING = 3;
    public static final int STATUS_DONE = 4;

    // url
    private String url;
    /**
     * Sent back in each onUpdate; the first constructor leaves it at 0.
     */
    long id;
    // 欲下载的文件的大小
    private long totalSize;
    // 文件内容区域
    private long rangeStart;
    /**
     * Both fields hold the requested bounds until a 200/206 reply, after which run() replaces them
     * with the bounds in its Content-Range header.
     */
    private long rangeEnd;
    // 已下载文件的大小
    long downloadedSize;
    // 下载文件的存放地址
    private String localPath;

    int state;

    private Object tag;

    /**
     * Volatile so that terminate(), called on another thread, sees the connection that run()
     * opened.
     */
    private volatile HttpURLConnection connection;

    private OnEventListener listener;

    // 控制 run 方法何时停止工作.
    private volatile boolean running = true;

    public RemoteDownloadThread(int sd, String remote_url, String local_url, long from, long to, Object tag_,
            OnEventListener listener_) {
        this.url = remote_url;
        this.localPath = local_url;
        this.rangeStart = from;
        this.rangeEnd = to;
        this.downloadedSize = rangeStart;
        this.totalSize = 0;

        this.listener = listener_;

        this.tag = tag_;

        File f = new File(local_url);

        if (f.isDirectory()) {
            String filename = getURLFilename(url);

            localPath += filename;
        }

        this.state = STATUS_WAITING;
    }

    /**
     * Keeps the given id and starts with no listener; set one with setOnEventListener before
     * start() to get callbacks.
     */
    public RemoteDownloadThread(long id, String remote_url, String local_url, long from, long to, Object tag_) {
        this.id = id;
        this.url = remote_url;
        this.localPath = local_url;
        this.rangeStart = from;
        this.rangeEnd = to;
        this.downloadedSize = rangeStart;
        this.totalSize = 0;

        this.listener = null;

        this.tag = tag_;

        File f = new File(local_url);

        if (f.isDirectory()) {
            String filename = getURLFilename(url);

            localPath += filename;
        }

        this.state = STATUS_WAITING;
    }

    public interface OnEventListener {
        /**
         * 当有数据更新到本地文件时触发。
         */
        public void onUpdate(RemoteDownloadThread item, long id, long downloadedSize, long totalSize, int status,
                Object tag);

        /**
         * 当下载线程任务结束时触发。
         */
        public void onComplete(RemoteDownloadThread item);
    }

    /**
     * 控制下载的停止
     */
    public void terminate() {
        log("terminate");

        // Clearing running makes the copy loop in run() stop at its next check.
        this.running = false;

        // The volatile field is read once so the null check and disconnect() act on the same
        // object, even if finish() clears the field meanwhile.
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();

            connection = null;
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    private void setState(int status) {
        this.state = status;
    }

    private void log(String msg) {
        if (tag == null) {
            System.out.println(msg);
        } else {
            System.out.println(tag.toString() + ":" + msg);
        }
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    private void notifyUpdate() {
        if (listener != null) {
            listener.onUpdate(this, this.id, this.downloadedSize, this.totalSize, this.state, tag);
        }
    }

    /**
     * 停止执行下载部分，并且释放资源
     */
    private void finish(int status_) {
        // state is set before onComplete fires, so the listener sees the final status.
        log("exitThread");
        this.running = false;
        this.state = status_;

        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();

            connection = null;
        }

        if (listener != null) {
            listener.onComplete(this);
        }

        return;
    }

    @Override
    public void run() {
        log("正在连接...");
        this.state = STATUS_CONNECTTING;

        try {
            URL requestURL = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) requestURL.openConnection();
            this.connection = connection;

            File f = new File(localPath);

            // The local file must already exist, since nothing here creates it, and the range must
            // be non-negative and not inverted.
            if (!f.exists() || rangeStart < 0 || rangeStart > rangeEnd) {
                log(" 文件不存在");
                finish(STATUS_EXCEPTION);
                return;
            }

            // attempt server connection
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Referer", url);
            connection.setRequestProperty("Charset", "UTF-8");

            String range = "bytes=" + rangeStart + "-";

            // Always true after the check above, so the header is closed, e.g. 100 and 199 give
            // "bytes=100-199".
            if (rangeEnd >= rangeStart)
                range += rangeEnd;

            // The file must be longer than rangeStart: a 1000-byte file allows start 999 but not
            // 1000.
            if (f.length() <= rangeStart) {
                log("已下载文件长度错误");
                finish(STATUS_EXCEPTION);
                return;
            }

            connection.setRequestProperty("Range", range);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setConnectTimeout(HTTP_GET_TIME_OUT);
            connection.setReadTimeout(HTTP_GET_TIME_OUT);

            log("Range " + range);

            connection.connect();

            int status = connection.getResponseCode();

            log("连接响应成功。状态码：" + status);

            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL) {
                String contentRange = connection.getHeaderField("Content-Range");

                // Writing then starts at the offset the server reports, not at the one requested.
                rangeStart = getHttpRangeFrom(contentRange);
                rangeEnd = getHttpRangeTo(contentRange);

                // A 200 reply without Content-Range gives 0 here and is rejected just below.
                int length = getHttpRangeLength(contentRange);

                // The number of bytes this reply will deliver, not the resource size; it is -1
                // when the length is unknown, which is rejected below.
                totalSize = connection.getContentLength();

                log(rangeStart + " -> " + rangeEnd + " length:" + totalSize + " total:" + length);

                // 从服务器获取到的文件大小不一致
                if (length <= 0 || totalSize < 0 || totalSize > length) {
                    log("文件长度错误, 长度：" + length);
                    finish(STATUS_EXCEPTION);
                    return;
                }

                log("准备写入文件");
                this.state = STATUS_DOING;

                RandomAccessFile raf = new RandomAccessFile(localPath, "rwd");
                InputStream is = null;
                try {

                // 获取 HttpURLConnection 的输入流
                is = connection.getInputStream();

                byte[] data = new byte[4 * 1024];
                int read = 0;

                // Bytes to request next; it starts at the buffer size and is later capped to what
                // the range still needs.
                int totalRead = data.length;

                int percentage = -1;
                int size = 0;
                long current = 0;

                raf.seek(rangeStart);

                log("下载开始写入文件");

                // With start at 0, the first percentage change is reported at once; later ones
                // wait until at least 1000 ms have passed.
                long start = 0;
                // 采用循环接收数据，数据接收完毕后退出循环。
                downloadedSize = 0;

                // downloadedSize now counts the bytes of this reply, not the offset the
                // constructor set. With totalSize 0 the loop never runs, so the percentage
                // division never divides by zero.
                while (running && (downloadedSize < totalSize)) {

                    // 读取数据到 byte[]
                    read = is.read(data, 0, totalRead);
                    if (read == -1) { // 数据读取完毕
                        break;
                    } else {
                        // 将 byte[] 数据写入到本地文件
                        raf.write(data, 0, read);

                        downloadedSize += read;
                    }

                    // 下载进度
                    int newPercentage = (int) ((downloadedSize * 100L) / totalSize);

                    if (newPercentage != percentage) {
                        current = System.currentTimeMillis();

                        long temp_delta = current - start;

                        if (temp_delta >= 1000) {
                            int change_delta = (int) (downloadedSize - size);
                            // Whole seconds, truncated, then KB/s: 300000 new bytes over 1500 ms
                            // give 1 s and 300000/1/1024 = 292.
                            int speed = (int) (temp_delta / 1000);

                            if (speed != 0)
                                speed = change_delta / speed / 1024;

                            log("speed " + speed + "kb/s " + newPercentage + "%" + "(" + downloadedSize + "/"
                                    + totalSize + ") ");

                            percentage = newPercentage;
                            size = (int) downloadedSize;

                            if (listener != null) {
                                listener.onUpdate(this, id, downloadedSize, totalSize, state, tag);
                            }

                            start = current;
                        }
                    }

                    // Caps the next read at what remains: with totalSize 10000 and 8192 bytes
                    // read, at most 1808 are requested.
                    totalRead = (int) Math.min(data.length, totalSize - downloadedSize);

                    if (totalRead <= 0) { // 数据读取完毕
                        break;
                    }
                }

                } finally {
                    log("下载关闭连接");
                    try {
                        raf.close();
                    } finally {
                        if (is != null)
                            is.close();
                    }
                }

                // Only a complete range counts as done. Otherwise the state stays STATUS_DOING, and
                // that value is what finish() reports.
                if (downloadedSize >= totalSize) {
                    setState(STATUS_DONE);

                    log("下载完成");

                    // 下载完成!!!
                } else {
                    log("下载中断(" + downloadedSize + "/" + totalSize + ")");

                    // 下载中断
                }

            } else {
                // 非 200/206 响应：本地文件已达到总长度时视为下载完成，否则视为失败

                String contentRange = connection.getHeaderField("Content-Range");

                // Without a Content-Range header, length is 0, and the reply is treated as a
                // failure.
                int length = getHttpRangeLength(contentRange);

                // A file at least length-1 bytes long counts as complete, e.g. 999 bytes or more
                // for a total of 1000. downloadedSize then becomes the requested range size, so
                // 0..999 gives 1000.
                if (length > 0 && f.exists() && (f.length() + 1) >= length) {
                    downloadedSize = (rangeEnd - rangeStart) + 1;

                    totalSize = downloadedSize;

                    log("下载完成");

                    finish(STATUS_DONE);
                    return;
                }

                log("下载异常");

                finish(STATUS_FAIL);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // This also covers a NumberFormatException from the Content-Range parsers; the status
            // reaches the listener through finish() below.
            state = STATUS_EXCEPTION;
        }

        finish(state);
    }

    /**
     * 从 HTTP Content-Range 获取文件开始的位置
     * 
     * @param rangStr
     * @return 开始位置，无法解析时为 0
     */
    public static int getHttpRangeFrom(String rangStr) {
        int start = 0;

        if (rangStr != null) {

            // Takes the first digits before a dash: "bytes 100-199/1000" gives 100, and the other
            // two parsers give 199 and 1000. No match keeps 0, while an empty digit group or a
            // value above Integer.MAX_VALUE makes parseInt throw NumberFormatException.
            Pattern pattern = Pattern.compile("(\\d*)\\s*-");

            Matcher matcher = pattern.matcher(rangStr);

            if (matcher.find()) {
                start = Integer.parseInt(matcher.group(1));
            }
            ;
        }

        return start;
    }

    public static int getHttpRangeTo(String rangStr) {
        int end = 0;

        if (rangStr != null) {
            Pattern pattern = Pattern.compile("-\\s*(\\d*)");

            Matcher matcher = pattern.matcher(rangStr);

            if (matcher.find()) {
                end = Integer.parseInt(matcher.group(1));
            }
            ;
        }

        return end;
    }

    public static int getHttpRangeLength(String rangStr) {
        int length = 0;

        if (rangStr != null) {
            Pattern pattern = Pattern.compile("/\\s*(\\d*)");

            Matcher matcher = pattern.matcher(rangStr);

            if (matcher.find()) {
                length = Integer.parseInt(matcher.group(1));
            }
            ;
        }

        return length;
    }

    public final static String getURLFilename(String url) {
        if (url == null)
            return null;

        int slash = url.lastIndexOf('/');

        if (slash < 0)
            return url;

        if (slash == (url.length() - 1)) {
            return "";
        } else {
            return url.substring(slash + 1);
        }
    }

    public static int getRemoteFileSize(String url_address) {
        if (url_address == null)
            return -1;

        // Returns -1 for a null URL, any exception or a status other than 200/206, and 0 when the
        // reply has no Content-Range header.
        int size = -1;

        HttpURLConnection connection = null;

        try {
            URL requestURL = new URL(url_address);

            connection = (HttpURLConnection) requestURL.openConnection();

            // Asks only for the last byte; the size is read from after the slash in the reply's
            // Content-Range.
            connection.setRequestProperty("Range", "bytes=-1");

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Referer", url_address);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);

            connection.connect();

            int statusCode = connection.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {
                String contentRange = connection.getHeaderField("Content-Range");

                size = getHttpRangeLength(contentRange);
            }

            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        } catch (Exception e) {
            size = -1;

            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }

        return size;
    }

}
