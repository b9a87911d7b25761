/*
 * Declares native String and int getters, loading zuva-ndklib when the class initializes.
 */
package cc.zuv.android.ndklib;

public class Platform {

    static {
        System.loadLibrary("zuva-ndklib");
    }


	public native String getPlatformName();

	public native int getPlatformCode();

}
