/*
 * Sorts Wifi entries by getLevelPercent in descending order; equal percentages compare as 0.
 */
package com.zennora.ais3bb;

import java.util.Comparator;

class LevelPercentComparable implements Comparator<Wifi> {

		@Override
		public int compare(Wifi o1, Wifi o2) {
			 return o1.getLevelPercent() > o2.getLevelPercent() ? -1 :
             	(o1.getLevelPercent() == o2.getLevelPercent() ? 0 : 1);     // Descending
		}
}
