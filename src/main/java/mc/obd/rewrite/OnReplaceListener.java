/*
 * Declares a one-method callback that receives two int arguments, siteA and siteB.
 */
package mc.obd.rewrite;

public interface OnReplaceListener {
	public void onRearrange(int siteA, int siteB);
}
