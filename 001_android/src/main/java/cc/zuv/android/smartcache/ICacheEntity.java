package cc.zuv.android.smartcache;

/**
 * A cached record stored by key and grouped by catalog.
 */
public interface ICacheEntity {
	//唯一值	
	public String getKey();
	
	//缓存值
	public Object getValue();

	//是否过期
	public boolean isEmpired();

	//建立时间
	public long getTimestamp();
	
	//目录
	public String getCatalog();	
	
	//标识
	public String getIdentity();
	
	//顺序
	public int getSequence();
}
