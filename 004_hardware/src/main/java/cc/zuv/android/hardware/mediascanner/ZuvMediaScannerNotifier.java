/*
 * Asks the system media scanner to index one file. The constructor stores the path and listener
 * and then connects; the connected callback scans that path as image/jpg, and on completion the
 * connection is closed before the listener gets the original path, the scanned path and the
 * content Uri.
 */
package cc.zuv.android.hardware.mediascanner;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class ZuvMediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
	
	private MediaScannerConnection mediaScannerConnection ;
	private String initurl;
	private Listener listener; 

    public ZuvMediaScannerNotifier(Context context, String url, Listener lis) { 
    	this.initurl = url;
    	this.listener = lis;
    	mediaScannerConnection = new MediaScannerConnection(context, this); 
    	mediaScannerConnection.connect();
    } 

    public void onMediaScannerConnected() { 
    	mediaScannerConnection.scanFile(initurl, "image/jpg"); 
    } 

    public void onScanCompleted(String path, Uri uri) {
        mediaScannerConnection.disconnect(); 
        listener.onComplete(initurl, path, uri);
    }
    
    /**
     * 扫描完成后
     */
    public interface Listener{
    	public void onComplete(String orign, String outpath, Uri uri);
    }
}
