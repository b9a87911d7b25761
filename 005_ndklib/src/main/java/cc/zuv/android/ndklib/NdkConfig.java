package cc.zuv.android.ndklib;

/**
 * 静态常量
 */
public interface NdkConfig {
	
	
	/**
	 * 厂商，平台渠道
	 */
	public static final String VENDOR_ZUV 	= "zuv";
	
}
