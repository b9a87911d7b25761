/*
 * Reports how far the download of one SmartFile has got. With only the default constructor, file
 * is null and progress is 0 until the setters are called.
 */
package cc.zuv.android.smartfile.event;

import cc.zuv.android.smartfile.SmartFile;

/**
 * 用来监听下载进度的事件
 * 
 * 
 */
public class FileDownloadProgressEvent {
	// 当前文件
	private SmartFile file;
	// 当前进度
	private long progress;

	//Generate GETTER & SETTER
	public SmartFile getFile() {
		return file;
	}

	public void setFile(SmartFile file) {
		this.file = file;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}
}
