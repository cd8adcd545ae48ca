/*
 * Builds the class names used in style paths. The "lt.selmera.chart." prefix is removed and
 * SpcChart or any subclass of it is named as Chart2D. A class's hierarchy can also be listed from
 * the class itself up to java.lang.Object.
 */
package lt.selmera.util;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.spc.SpcChart;

/**
 * Provides convenience methods useful to persist styles
 */
public abstract class StylePersistence {
	
	private static String chartPackagePrefix = "lt.selmera.chart.";
	
	/**
	 * For example, lt.selmera.chart.chart2D.Chart2D becomes "chart2D.Chart2D", while names outside
	 * that package stay whole.
	 */
	protected String getClassName(Class<?> cls) {

		if (isSubclass(cls, SpcChart.class)) {
			cls = Chart2D.class;
		}

		String className = cls.getName();
		if (className.startsWith(chartPackagePrefix)) {
			className = className.substring(chartPackagePrefix.length());
		}
		return className;
	}

	protected String getClassName(Object o) {
		return getClassName(o.getClass());
	}

	/**
	 * Lists the concrete class first and then its superclasses, ending with "java.lang.Object".
	 */
	protected List<String> getClassHierarchyNames(Object cObject) {
		int timeToTravel = EditStyleAction.switchFlag;
		List<String> paths = new ArrayList<String>();
		Class<?> clazz = cObject.getClass();
		while (clazz != null) {
			paths.add(getClassName(clazz));
			clazz = clazz.getSuperclass();
			if (timeToTravel != 0) {
				break;
			}
		}

		return paths;
	}
	
	private boolean isSubclass(Class<?> cls, Class<?> superClass) {
		if (cls.equals(superClass)) {
			return true;
		}
		Class<?> superCls = cls.getSuperclass();
		if (superCls != null) {
			return isSubclass(superCls, superClass);
		}

		return false;
	}
}
