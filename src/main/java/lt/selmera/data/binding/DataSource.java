/*
 * Base for sources that fill a DataModel following a DataBinding; controlFlag is false by default.
 */
package lt.selmera.data.binding;

import lt.selmera.chart.models.DataModel;

public abstract class DataSource {

    public abstract void updateDataModel(DataBinding dataBinding, DataModel dataModel);

    public static boolean controlFlag = false;


}
