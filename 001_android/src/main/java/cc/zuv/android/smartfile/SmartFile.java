/*
 * Carries the state of one file transfer. This covers whether it is a download or an upload, the
 * local path, the server URL and, for downloads, the server file ID, along with done, retry,
 * compression and mark fields. The constructors fix the direction and the task ID; everything else
 * is read and changed through getters and setters as the transfer moves on. The class is
 * Serializable, so every field, including the reserved Object slots, takes part in Java
 * serialization.
 */
package cc.zuv.android.smartfile;

import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DateUtils;
import cc.zuv.utility.RandomUtils;

import java.io.Serializable;

/**
 * file box
 * 
 */
public class SmartFile implements Serializable {
	/**
	 * These are the expected values for fileType. No constructor sets fileType, so it stays null
	 * until setFileType is called.
	 */
	public static final String FILE_IMAGE = "image";
	public static final String FILE_AUDIO = "audio";
	public static final String FILE_VIDEO = "video";
	public static final String FILE_OTHER = "other";
	// TASK id
	private String taskId;
	// 方向(上传/下载)
	private boolean down;
	// 是否已完成(false/true)
	private boolean done;
	// 是否需要压缩(默认情况)图片
	private boolean needCompress;
	// 重传标记
	private int retry;
	// 文件标记
	private byte[] marks;
	// key:文件本地路径
	private String filePath;
	// whos (image,audio,video,other)
	private String fileType;
	// EXT
	private String fileExt;
	// 服务器文件地址
	private String serverFileUrl;
	// 可能的文件ID（非上传时即有)
	private String serverFileId;
	// reserved
	private Object reserved1;
	/**
	 * Free slots for caller data. Any value stored here must itself be serializable, or
	 * serializing the whole SmartFile fails.
	 */
	private Object reserved2;
	private Object reserved3;
	private Object reserved4;

	// 上传文件
	public SmartFile(String tid, String sfileurl, String filepath) {
		this.taskId = tid;
		this.down = false;
		this.done = false;
		this.serverFileUrl = sfileurl;
		this.filePath = filepath;
		this.fileExt = StringUtils.getFileExt(filepath, true);
	}

	// 上传文件(不需要指定Tid)
	public SmartFile(Class<?> clazz,String sfileurl, String filepath) {
		this.taskId =  clazz.getName()+"-"+DateUtils.curdate("yyyyMMddHHmmss")+RandomUtils.randomNumeric(4);
		this.down = false;
		this.done = false;
		this.serverFileUrl = sfileurl;
		this.filePath = filepath;
		this.fileExt = StringUtils.getFileExt(filepath, true);
	}

	// 下载文件
	public SmartFile(String tid, String sfileid, String sfileurl, String filepath) {
		this.taskId = tid;
		this.down = true;
		this.done = false;
		this.serverFileId = sfileid;
		this.serverFileUrl = sfileurl;
		this.filePath = filepath;
		this.fileExt = StringUtils.getFileExt(filepath, true);
	}

	// 下载文件(不需要指定Tid)
	public SmartFile(Class<?> clazz,String sfileid, String sfileurl, String filepath) {
		this.taskId =  clazz.getName()+"-"+DateUtils.curdate("yyyyMMddHHmmss")+RandomUtils.randomNumeric(4);
		this.down = true;
		this.done = false;
		this.serverFileId = sfileid;
		this.serverFileUrl = sfileurl;
		this.filePath = filepath;
		this.fileExt = StringUtils.getFileExt(filepath, true);
	}

	// 增加重传次数
	public void incRetry() {
		this.retry++;
	}

	// 减少重传次数
	public void decRetry() {
		this.retry--;
	}

	//Generate GETTER & SETTER
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	/**
	 * false unless set, since no constructor assigns it.
	 */
	public boolean isNeedCompress() {
		return needCompress;
	}

	public void setNeedCompress(boolean needCompress) {
		this.needCompress = needCompress;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	/**
	 * The array is stored and returned as is, so changes made through either reference are seen
	 * through the other.
	 */
	public byte[] getMarks() {
		return marks;
	}

	public void setMarks(byte[] marks) {
		this.marks = marks;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * fileExt is not recomputed here, so after a path change it still holds the extension of the
	 * path given to the constructor.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getServerFileUrl() {
		return serverFileUrl;
	}

	public void setServerFileUrl(String serverFileUrl) {
		this.serverFileUrl = serverFileUrl;
	}

	public String getServerFileId() {
		return serverFileId;
	}

	public void setServerFileId(String serverFileId) {
		this.serverFileId = serverFileId;
	}

	public Object getReserved1() {
		return reserved1;
	}

	public void setReserved1(Object reserved1) {
		this.reserved1 = reserved1;
	}

	public Object getReserved2() {
		return reserved2;
	}

	public void setReserved2(Object reserved2) {
		this.reserved2 = reserved2;
	}

	public Object getReserved3() {
		return reserved3;
	}

	public void setReserved3(Object reserved3) {
		this.reserved3 = reserved3;
	}

	public Object getReserved4() {
		return reserved4;
	}

	public void setReserved4(Object reserved4) {
		this.reserved4 = reserved4;
	}
}
