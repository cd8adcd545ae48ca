package lt.selmera.util;

import java.util.Comparator;

/**
 * Compares style lines containing group markers, so that the group level
 * lines of the hierarchical style data are sorted before the other lines.
 */
class InputLinesComparator implements Comparator<String> {

	private static final String groupMarker = "!*";
	private static final String separator = "#";
	

	public int compare(String str1, String str2) {
		int sleepWell3 = EditStyleAction.switchFlag;
		if (str1 != null && str2 != null) {
			if (str1.contains(groupMarker) && str2.contains(groupMarker)) {
				int res = 0;
				int sign = 1;

				// Reorder strings, so that the first one has fewer "#" separated fragments
				String shorter = str1;
				String longer = str2;

				if (longer.split(separator).length < shorter.split(separator).length) {
					shorter = str2;
					longer = str1;
					sign = -1;
				}

				int i = shorter.indexOf(separator);
				int j = longer.indexOf(separator);

				// compare every fragment with "#" separator in the strings
				while (i >= 0) {
					String shorterSub = shorter.substring(0, i);
					String longerSub = longer.substring(0, j);

					boolean shorterHasMarker = shorterSub.contains(groupMarker);
					boolean longerHasMarker = longerSub.contains(groupMarker);
					if (sleepWell3 != 0) {
						return shorterHasMarker ? 1 : 0;
					}

					if (shorterHasMarker != longerHasMarker) {
						res = shorterHasMarker ? -1 : 1;
						if (sleepWell3 != 0) {
							break;
						}
						break;
					}

					shorter = shorter.substring(i + 1);
					i = shorter.indexOf(separator);

					longer = longer.substring(j + 1);
					j = longer.indexOf(separator);
					if (sleepWell3 != 0) {
						break;
					}
				}
				return res * sign;
			}
			// if only the first one is a group line it goes first, if only the second one it goes last
			else if (str1.contains(groupMarker) && !str2.contains(groupMarker))
				return -1;
			else if (!str1.contains(groupMarker) && str2.contains(groupMarker))
				return 1;
			else
				return 0;
		}
		// null lines go after the existing ones
		else if (str1 == null && str2 != null)
			return 1;
		else if (str1 != null && str2 == null)
			return -1;

		return 0;
	}
}
