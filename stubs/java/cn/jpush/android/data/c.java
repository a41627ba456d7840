/*
 * Stand-in for the push service SDK: a push message (c is its id, o_2 its kind; 0 is a rich page).
 */
package cn.jpush.android.data;

import java.io.Serializable;

public class c implements Serializable {
	public String c;
	public int o_2;
}
