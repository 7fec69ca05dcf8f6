/*
 * Downloads one file over HTTP on its own thread into HomeConstant's music directory and reports
 * to a Handler through the MSG_ codes in Message.what. The constructor checks free external space
 * first and, when it is short, sends MSG_FAILURE and stops. Otherwise run() checks that storage is
 * mounted, sends MSG_DOWNING, and calls downloadFile to stream the body to disk with progress
 * updates. It ends with MSG_FINISH carrying the file path, or with MSG_FAILURE. Calling start()
 * keeps the network work off the caller's thread.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppFileDownUtils extends Thread{
	
	public static final int MSG_UNDOWN = 0;//未下载  
    public static final int MSG_DOWNING = 1;
    public static final int MSG_FINISH = 2;
    public static final int MSG_FAILURE = 3;
    
	private Context context;
    /**
     * Shared by run, downloadFile and handleMessage. Each send site assigns a fresh Message,
     * because a Message must not be sent twice.
     */
    private Message message;
    private String downloadUrl;
    private String fileName;
    private Handler handler;
    
    public AppFileDownUtils(Context context, Handler handler, String downloadUrl, String fileName) {
        this.context = context; 
    	
    	// The threshold is 30 * 1024 * 1024 = 31,457,280 bytes. On this early return the handler is
    	// told of the failure; handler, downloadUrl and fileName stay null and message is never
    	// created, so run() sends nothing more.
    	if (HomeConstant.getAvailableExternalMemorySize() < 30 * 1024 * 1024) {
    		CommonUI.showMessage(context,"您的SD卡剩余数量小于10M,某些功能将无法使用，请及时清理...");
    		handler.sendEmptyMessage(MSG_FAILURE);
    		return;
    	}
    	
        message = new Message();
        this.handler = handler;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        
    }

    public void run() {
        try{  
            // 判断SD卡是否已挂载  
            String storageState = Environment.getExternalStorageState();  
            // The first MSG_DOWNING leaves arg1 at 0, so the handler sees 0 percent before any
            // data arrives.
            if(storageState.equals(Environment.MEDIA_MOUNTED)){
            	Message msg = new Message();
            	msg.what = MSG_DOWNING;
            	handler.sendMessage(msg);	
                
            	String filePath = HomeConstant.getMusicDir();
                File dir = new File(filePath);  
                // mkdir creates only the last directory level. If the parent is missing, the
                // FileOutputStream in downloadFile fails and MSG_FAILURE follows.
                if(!dir.exists()){  
                    dir.mkdir();  
                }  
                File file = new File(dir, this.fileName);  
                // 下载函数  
                boolean downloadResult = downloadFile(this.downloadUrl, file);  
                if(downloadResult){ // 下载成功  
                    message = new Message();  
                    message.what = MSG_FINISH;  
                    // obj holds the full path of the saved file as a String.
                    message.obj = file.toString();  
                    handler.sendMessage(message);
                }else{ // 下载失败  
                    message = new Message();  
                    message.what = MSG_FAILURE;  
                    handler.sendMessage(message);
                }
            }else{  
                // The toast must run on the handler's thread rather than this worker, so it is
                // posted. It shows the raw storage state string.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, Environment.getExternalStorageState(), Toast.LENGTH_SHORT).show();
                    }
                });
                message = new Message();  
                message.what = MSG_FAILURE;  
                handler.sendMessage(message);
            }
        }catch(Exception e){  
            // Any exception ends run here with no further message, including a null handler after
            // the constructor's early return.
            e.getMessage();  
        }  
    }  
    /** 
     * 文件下载(返回值为true时下载成功，false下载失败) 
     *  
     * @param   path 
     *          下载路径 
     * @param   file 
     *          文件存放的路径 
     */  
    public boolean downloadFile(String path, File file){  
        // Returns true only after a 200 response whose body was copied to the end. Any other
        // response code or any exception gives false.
        boolean ret = false;  
        try {  
            URL url = new URL(path);  
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();  
            if(urlConnection != null) {  
                // Only a read timeout is set: a 20-second stall between reads throws, and the
                // method returns false.
                urlConnection.setReadTimeout(20000); 
                urlConnection.setRequestMethod("GET");  
                urlConnection.setDoInput(true);  
                urlConnection.connect();// 连接  
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){// 判断请求是否成功  
                    int fileLength = urlConnection.getContentLength();  // 获取文件大小  
                    InputStream in = urlConnection.getInputStream();// 获得输入流  
                      
                    FileOutputStream out = new FileOutputStream(file);  
                    byte[] bytes = new byte[1024];  
                    int len = 0;  
                    int total = 0; 
                    int oldPercent = -1, percent = 0;  
                    long oldTime = 0, newTime = 0;  
                    while((len = in.read(bytes)) != -1) {  
                        total += len;  
                        // Example: 256000 of 1024000 bytes gives 25. The double math keeps
                        // total*100 from overflowing int for bodies over about 21 MB.
                        percent = (int) (total*100.0 / fileLength); //当前文件下载百分比   
                        out.write(bytes,0,len);  
                        newTime = System.currentTimeMillis();
                        // oldTime starts at 0, so the first chunk always passes this test. After
                        // that, updates go out at most once per second and only when the percent
                        // changed, and the one-second window restarts either way.
                        if(newTime - oldTime >= 1000) {
                        	if(oldPercent != percent){                  
	                            message = new Message();  
	                            message.what = MSG_DOWNING;  
	                            message.arg1 = percent;  
	                            handler.sendMessage(message);
	                            oldPercent = percent;  
	                            oldTime = newTime;
                        	} else {
                        		oldTime = newTime;
                        	}
                        }
                    }  
                      
                    out.flush();  
                    out.close();  
                    in.close();  
                    ret = true;
                }  
            }  
        } catch(Exception e) {  
            e.getMessage();  
        }  
        return ret;  
    }  
    
    /**
     * && binds before ||, so 100 is sent even when it equals oldPercent. Returns the value the
     * caller should keep as oldPercent. Example: (40, 45) sends and returns 45; (45, 45) sends
     * nothing and returns 45.
     */
    protected int handleMessage(int oldPercent, int percent){
        if( oldPercent != percent && percent - oldPercent > 0 || percent == 100){  
        	oldPercent = percent;
        	message = new Message();  
            message.what = MSG_DOWNING;  
            message.arg1 = percent;  
            handler.sendMessage(message);        
        }
        return oldPercent;
    }
}
