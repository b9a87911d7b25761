/*
 * Declares one native String getter, loading zuva-ndklib when the class initializes.
 */
package cc.zuv.android.ndklib;

public class Verdor {

    static {
        System.loadLibrary("zuva-ndklib");
    }

	public native String getVerdorName();

}
