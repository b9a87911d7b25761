/*
 * Pairs each error code with a user-facing message under matching ERRCODE_ and ERRMSG_ names and
 * extends IERRCode. The codes are written in hex, and subtracting 0x5000 (20480) gives their
 * position in the decimal ranges listed in the header.
 */
package cc.zuv.android;

import cc.zuv.IERRCode;

/**
 * ERRCODE DEFINITION
 * 
 * 20481	- 20496				网络操作异常错误码
 * 20497	- 20512				对象操作异常错误码
 * 20513	- 20528				文件操作异常错误码
 * 20737	- 20752				用户操作异常错误码		
 * 
 */
public interface ZuvERRCode extends IERRCode{

	/** 无网络异常错误码,对应于消息提示 */
	int ERRCODE_NETWORK_UNAVALLABLE = 0x5001;
	String ERRMSG_NETWORK_UNAVALLABLE = "无可用网络,请检查网络设置后再试.";

	/** 网络请求异常错误码, 对应于消息提示 */
	int ERRCODE_REQUEST_FAILURE = 0x5002;
	String ERRMSG_REQUEST_FAILURE = "网络请求失败,请稍后重试.";

	/** 网络请求超时错误码, 对应于消息提示 */
	int ERRCODE_REQUEST_TIMEOUT = 0x5003;
	String ERRMSG_REQUEST_TIMEOUT = "网络不给力,请稍后再试.";

	/** Json格式错误码,对应于消息提示 */
	int ERRCODE_FORMAT_INVALID = 0x5004;
	/**
	 * The network codes 0x5001 to 0x5005 are 20481 to 20485, at the start of the 20481–20496
	 * block.
	 */
	String ERRMSG_FORMAT_INVALID = "JSON格式转换错误.";

	/** 编码错误码,对应于消息提示 */
	int ERRCODE_ENCODE_INVALID = 0x5005;
	String ERRMSG_ENCODE_INVALID = "不支持的字符集.";

	/** 对象实例化异常错误码,对应于消息提示 */
	int ERRCODE_INSTACE_OBJECT = 0x5011;
	/**
	 * 0x5011 is 20497, the first code in the object block.
	 */
	String ERRMSG_INSTACE_OBJECT = "实例化对象失败,请检查对象继承关系,及是否有默认构造函数.";

	/** 文件不存在错误码,对应于消息提示 */
	int ERRCODE_FILE_NOTEXISTS = 0x5021;
	/**
	 * 0x5021 is 20513, the first code in the file block.
	 */
	String ERRMSG_FILE_NOTEXISTS = "文件不存在.";

	/** 用户尚未登录错误码, 对应于消息提示 */
	int ERRCODE_USER_NOT_LOGIN = 0x5101;
	/**
	 * 0x5101 is 20737, the first code in the user block.
	 */
	String ERRMSG_USER_NOT_LOGIN = "用户尚未登录.";

}
