/*
 * Sorts Wifi entries by getLevel in descending order, so the strongest comes first.
 */
package com.zennora.ais3bb;

import java.util.Comparator;

class LevelComparable implements Comparator<Wifi> {

		@Override
		public int compare(Wifi o1, Wifi o2) {
			 return o1.getLevel() > o2.getLevel() ? -1 :
             	(o1.getLevel() == o2.getLevel() ? 0 : 1);     // Descending
		}
}
