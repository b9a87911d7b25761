/*
 * Asks an uploader to send one or more SmartFile transfers, grouped under a batch ID if wanted.
 * Which constructor is used decides whether needBatch is set and how batchId is filled.
 */
package cc.zuv.android.smartfile.event;

import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.utility.DateUtils;
import cc.zuv.utility.RandomUtils;

/**
 * Uploader可订阅的事件
 * 
 */
public class FileUploadProduceEvent {

	private String batchId;
	
	private boolean needBatch;
	
	private SmartFile[] files;

	/**
	 * No batch: needBatch is false and batchId stays null. With no arguments, files is an empty
	 * array.
	 */
	public FileUploadProduceEvent(SmartFile... files) {
		this.needBatch = false;
		this.files = files;
	}

	/**
	 * Takes the caller's batch ID. needBatch is true even when batchid is null.
	 */
	public FileUploadProduceEvent(String batchid, SmartFile... files) {
		this.batchId = batchid;
		this.needBatch = true;
		this.files = files;
	}
	
	/**
	 * Generated batch ID: class name, an asterisk, the current time as yyyyMMddHHmmss, then
	 * RandomUtils.randomNumeric(4). It matches the download event's scheme.
	 */
	public FileUploadProduceEvent(Class<?> clazz, SmartFile... files) {
		this.batchId =  clazz.getName()+"*"+DateUtils.curdate("yyyyMMddHHmmss")+RandomUtils.randomNumeric(4);
		this.needBatch = true;
		this.files = files;
	}
	
	//Generate GETTER & SETTER
	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public boolean isNeedBatch() {
		return needBatch;
	}

	public void setNeedBatch(boolean needBatch) {
		this.needBatch = needBatch;
	}

	public SmartFile[] getFiles() {
		return files;
	}

	public void setFiles(SmartFile[] files) {
		this.files = files;
	}
}
