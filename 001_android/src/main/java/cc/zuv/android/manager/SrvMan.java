package cc.zuv.android.manager;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 进程与服务
 */
public class SrvMan {
	private ActivityManager m_am;

	public SrvMan(Context context) {
		m_am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** The name of the running process with this pid, or null when none has it. */
	public String getProcessName(int pid) {
		List<ActivityManager.RunningAppProcessInfo> processes = m_am.getRunningAppProcesses();
		// getRunningAppProcesses may return null, and may list only this app's own processes.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		}
		return null;
	}
}
