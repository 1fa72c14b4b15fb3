package io.dcloud.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Time points of stream-app starts and downloads, kept for the statistics.
 */
public class TestUtil {

	/** Named lists of moments, one per app or task. */
	public static class PointTimeExt {
		private static final HashMap<String, List<Long>> sPoints = new HashMap<String, List<Long>>();

		public static synchronized void point(String name) {
			List<Long> points = sPoints.get(name);
			if (points == null) {
				points = new ArrayList<Long>();
				sPoints.put(name, points);
			}
			points.add(System.currentTimeMillis());
		}
	}
}
