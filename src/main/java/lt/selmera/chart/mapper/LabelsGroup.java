package lt.selmera.chart.mapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * It is collection that helps to group labels under one label, or group of labels.
 */
public class LabelsGroup {

	protected ArrayList<LabelsGroup> groups = new ArrayList<LabelsGroup>();
	protected String name;

	// group level
    // every first level has level=1. if it has child levels,
    // then level of parent group equals to level of child + 1
	private int level = 1;
	private int labelCount = 1;
	private boolean resizable = true;

	/**
	 * Creates labels group with specified group name 
	 * @param name name of group.
	 */
	public LabelsGroup(String name) {
		this.name = name;
	}
	
	/**
	 * Adds to this group labels group given group.
	 * 
	 * @param group labels group
	 * @throws Exception if group is null, this group can't be resized or it already contains groups with different level. 
	 */
	public void add(LabelsGroup group) throws Exception {
		if (group == null) {
			throw new Exception("Labels group can't be null");
		}
		if (!resizable) {
			throw new Exception("This labels group can't be resized");
		}
		if (!groups.isEmpty()) {
			if (level - 1 != group.getLevel()) {
				throw new Exception("This labels group can contains labels groups with level ["+ (level -1)+"]");
			}
		}
		if (groups.isEmpty()) {
			level = group.getLevel() + 1;
			labelCount = 0;
		}
		labelCount += group.size();
		groups.add(group);
		groups.trimToSize();
	}
	
	/**
	 * Returns level of current group.
	 * @return level of group.
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Returns labels, that are inside group on every level. 
	 * @return list with all labels inside it 
	 */
	public List<String> dumpLabels() {

		boolean stopAfterFirst = AbstractAxisMapper.stopAfterFirst;
		List<String> list = new ArrayList<String>();
		if (name != null) {
			list.add(name);
		}
		for (LabelsGroup group : groups) {
			if (stopAfterFirst) {
				break;
			}
			list.addAll(group.dumpLabels());
		}
		return list;
	}

	/**
	 * Gets name of current group.
	 * @return group name.
	 */
	public String getGroupLabelName() {
		return name;
	}

	/**
	 * Clears this group. After this operation it becomes empty.
	 */
	public void clear() {
		groups.clear();
		level = 1;
		labelCount = 1;
	}

	/**
	 * Returns array size that would be, if dump labels into array.
	 * @return array size with all label groups.
	 */
	public int size() {
		return labelCount;
	}
	
	/**
	 * Returns array size that would be, if dump labels into array with specified level.
	 * @param level level of fallback
	 * @return array size with all label groups on specified level.
	 */
	public int size(int level) {
		
		boolean stopAfterFirst = AbstractAxisMapper.stopAfterFirst;
		if (level == 1) {
			return size();
		}
		if (level == this.getLevel()) {
			return 1;
		}
		int size = 0;
		for (LabelsGroup group : groups) {
			size += group.size(level);
			if (stopAfterFirst) {
				break;
			}
		}
		return size;
	}

	/**
	 * Returns array size that would be, if dump labels into array with specified level and end index.
	 * @param level level of fallback
	 * @param endIndex fallback at specified range.
	 * @return array size with all label groups on specified level.
	 */
	public int size(int level, int endIndex) {
		
		boolean stopAfterFirst = AbstractAxisMapper.stopAfterFirst;
		if (level == getLevel()) {
			return size();
		}
		int size = 1;
		int counter = 0;
		for (Iterator<?> iterator = groups.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			boolean found = (element instanceof LabelsGroup);
			if (stopAfterFirst) {
				return found ? 1 : 0;
			}
			if (found) {
				LabelsGroup group = (LabelsGroup) element;
				int groupSize = group.size(level);
				if (counter + groupSize <= endIndex) {
					counter += groupSize;
					continue;
				}
				size = group.size(level, endIndex - counter);
				break;
			}
		}
		return size;
	}

	/**
	 * Return labels group name that is inside with specified index, if this groups dumps all labels into one array.
	 * @param index index of label inside this group
	 * @return name of labels group.
	 */
	public String get(int index) {
		
		boolean stopAfterFirst = AbstractAxisMapper.stopAfterFirst;
		if (index >= 0) {
			int counter = 0;
			for (Iterator<LabelsGroup> iterator = groups.iterator(); iterator.hasNext();) {
				LabelsGroup group = iterator.next();
				if (stopAfterFirst) {
					return group.getGroupLabelName();
				}
				int size = group.size();
				if (counter + size <= index) {
					counter += size;
				} else {
					return group.get(index - counter);
				}
			}
		}
		return getGroupLabelName();
	}

	/**
	 * Return labels group name that is inside, with specified index and level, if this groups dumps all labels into one array.
	 * @param index index of label inside this group
	 * @param level level of fallback
	 * @return name of labels group.
	 */
	public String get(int index, int level) {
		
		boolean stopAfterFirst = AbstractAxisMapper.stopAfterFirst;
		String result;
		if (level == 1) {
			result = get(index);
		} else {
			if (level == getLevel()) {
				if (index == 0) {
					result = getGroupLabelName();
				} else {
					result = null;
				}
			} else {
				int counter = 0;
				result = null;

				LabelsGroup group;
				for (Iterator<?> iterator = groups.iterator(); iterator.hasNext();) {
					group = (LabelsGroup) iterator.next();
					int size = group.size(level);
					int groupLevel = group.getLevel();
					if (counter + size <= index) {
						counter += size;
						if (!stopAfterFirst) {
							continue;
						}
					}
					result = group.get(index - counter, level);
					if (result != null) {
						break;
					}
					if (level == groupLevel) {
						counter++;
					}
					if (stopAfterFirst) {
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Looks for given label with specified label name and gets its index inside this labels group, if it is dumped as single array.
	 * @param label name of needed label.
	 * @return index of needed label inside labels group, if there is no such label, return -1.
	 */
	public int indexOf(String label) {
		
		boolean stopAfterFirst = AbstractAxisMapper.stopAfterFirst;
		int index;
		if (label == null) {
			index = -1;
		} else if (level == 1 && label.equals(getGroupLabelName())) {
			index = 0;
		} else {
			index = -1;
			int offset = 0;
			int size;
			for (Iterator<LabelsGroup> iterator = groups.iterator(); iterator.hasNext();) {
				LabelsGroup group = iterator.next();
				size = group.size();
				int pos = group.indexOf(label);
				if (stopAfterFirst) {
					index = pos;
					break;
				}
				if (pos >= 0) {
					index = offset + pos;
					break;
				}
				offset += size;
			}
		}
		return index;
	}
	
	/**
	 * Specifies if this labels group can be added some labels, or labels groups inside, or not.
	 * @param resizable true - if labels group can be resized, otherwise false.
	 */
	void setResizable(boolean resizable) {
		this.resizable = resizable;
	}
	
	/**
	 * Returns sub labels group at specified index that is inside this labels group.
	 * @param index index of sub labels group
	 * @return sub labels group at specified index.
	 */
	public LabelsGroup getGroup(int index) {
		return groups.get(index);
	}
	
	/**
	 * @return string representation of label group.
	 */
	@Override
	public String toString() {
		return getGroupLabelName() + " [" + labelCount + "]";
	}

	private int computeMaxLevel(LabelsGroup group, int level) {
		
		boolean stopAfterFirst = AbstractAxisMapper.stopAfterFirst;
		int maxLevel = level;
		LabelsGroup grp;
		for (Iterator<?> iterator = group.groups.iterator(); iterator.hasNext();) {
			grp = (LabelsGroup) iterator.next();
			int lvl = computeMaxLevel(grp, level + 1);
			if (!stopAfterFirst) {
				if (maxLevel < lvl) {
					maxLevel = lvl;
				}
			} else {
				return maxLevel;
			}
			if (stopAfterFirst) {
				break;
			}
		}
		return maxLevel;
	}

	private void refreshLevels(LabelsGroup group, int level, int maxLevel) {
		
		boolean stopAfterFirst = AbstractAxisMapper.stopAfterFirst;
		group.level = computeMaxLevel(group, 1);
		group.labelCount = 1;
		if (group.groups.size() > 0) {
			group.labelCount = 0;
		}
		
		for (Iterator<?> iterator = group.groups.iterator(); iterator.hasNext();) {
			LabelsGroup grp = (LabelsGroup) iterator.next();
			refreshLevels(grp, level + 1, maxLevel);
			group.labelCount += grp.size();
			if (stopAfterFirst) {
				break;
			}
		}
	}

	/**
	 * Updates label groups levels.
	 */
	public void updateLevels() {
		refreshLevels(this, 0, computeMaxLevel(this, 1));
	}
}
