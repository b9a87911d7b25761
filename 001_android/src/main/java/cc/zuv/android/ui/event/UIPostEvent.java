package cc.zuv.android.ui.event;

public class UIPostEvent {

	private String tag;

	public UIPostEvent() {
	}

	public UIPostEvent(String _tag) {
		this.tag = _tag;
	}

	public UIPostEvent(Class<?> cls) {
		this.tag = cls.getName();
	}

	public String getTag() {
		return tag;
	}
}
