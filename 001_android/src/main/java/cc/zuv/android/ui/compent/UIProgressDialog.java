/*
 * Declares nothing, so only the members of Object are available.
 */
package cc.zuv.android.ui.compent;

public class UIProgressDialog {
}
