/*
 * Stand-in for the push service SDK: a rich push page message (a its URL, L a local copy,
 * p_2 whether it shows full screen, H its layout kind).
 */
package cn.jpush.android.data;

public class m extends c {
	public int H;
	public String a;
	public String L;
	public boolean p_2;
}
