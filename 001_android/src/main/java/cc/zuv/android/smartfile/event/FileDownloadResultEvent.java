/*
 * Reports the outcome of one download as an integer result code, together with its task ID and
 * SmartFile. The task ID is stored apart from the file, and the constructor does not check that it
 * matches file.getTaskId().
 */
package cc.zuv.android.smartfile.event;

import cc.zuv.android.smartfile.SmartFile;

/**
 * 用来返回下载结果的事件
 * 
 */
public class FileDownloadResultEvent {
	// TASK id
	private String taskId;
	//处理结果
	private int result;
	//文件信息
	private SmartFile file;

	public FileDownloadResultEvent(String taskid,int result,SmartFile file) {
		this.taskId = taskid;
		this.result = result;
		this.file = file;
	}
	
	//Generate GETTER & SETTER
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public SmartFile getFile() {
		return file;
	}

	public void setFile(SmartFile file) {
		this.file = file;
	}

	
}
