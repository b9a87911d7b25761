package cc.zuv.android.ui.event;

public class UIRendEvent {

	private String tag;

	public UIRendEvent() {
	}

	public UIRendEvent(String _tag) {
		this.tag = _tag;
	}

	public UIRendEvent(Class<?> cls) {
		this.tag = cls.getName();
	}

	public String getTag() {
		return tag;
	}
}
