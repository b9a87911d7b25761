/*
 * Declares an empty public class with no fields or methods.
 */
package cc.zuv.android.hardware.activity;

public class ZuvImageActivity {
}
