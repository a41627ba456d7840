/*
 * Takes text and four integers in notice and does nothing with them.
 */
package com.rendarex.SangoWar;

public class ProcessNotice {
	public void notice(String sText, int sImei, int sFoN, int sCen, int sShowTime) {
	}
}
