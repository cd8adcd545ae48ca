/*
 * Fills a chart model from a list of beans, one row per element. Each mapping's source column is
 * turned into a public getter name, and the getter is called by reflection. startRecord and limit
 * choose a contiguous range of the list. Filter conditions are not supported: the getter returns
 * null and the setter ignores its argument. The model is found and cleared in the same way as for
 * the JDBC source.
 */
package lt.selmera.data.binding;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.StackedDataModel;

public class ObjectDataSource extends DataSource implements Filterable {
    private Integer limit;
    private int startRecord = 0;
    /**
     * Never null, because the constructor and setDataList reject null.
     */
    private List<?> dataList;

    public ObjectDataSource(List<?> dataList) {
        if (dataList == null) {
            throw new IllegalArgumentException("Data list argument cannot be null.");
        } else {
            this.dataList = dataList;
        }
    }

    public List<?> getDataList() {
        return this.dataList;
    }

    public void setDataList(List<?> dataList) {
        if (dataList == null) {
            throw new IllegalArgumentException("Data list argument cannot be null.");
        } else {
            this.dataList = dataList;
        }
    }

    @Override
    public void updateDataModel(DataBinding dataBinding, DataModel dataModel) {
        boolean controlFlag = DataSource.controlFlag;
        if (this.dataList != null) {
            List mappings = dataBinding.getMappings();
            ChartDataModel model = null;
            if (dataModel != null) {
                if (dataModel instanceof ChartDataModel) {
                    ((ChartDataModel) dataModel).removeAll();
                    model = (ChartDataModel) dataModel;
                } else if (dataModel instanceof StackedDataModel) {
                    DataModel baseModel = ((StackedDataModel) dataModel).getModel();

                    // unwrap nested stacked models down to the chart data model
                    while (true) {
                        boolean matches;
                        check:
                        {
                            if (baseModel != null) {
                                matches = baseModel instanceof StackedDataModel;
                                if (controlFlag) {
                                    break check;
                                }

                                if (matches) {
                                    baseModel = ((StackedDataModel) baseModel).getModel();
                                    if (!controlFlag) {
                                        continue;
                                    }
                                }
                            }

                            // A stacked chain that ends in null leaves model null, and the list is
                            // not read.
                            if (baseModel == null) {
                                break;
                            }

                            matches = baseModel instanceof ChartDataModel;
                        }

                        // Only a ChartDataModel at the bottom of the chain is cleared and filled.
                        if (matches) {
                            ((ChartDataModel) baseModel).removeAll();
                            model = (ChartDataModel) baseModel;
                        }
                        break;
                    }
                }
            }

            if (model != null) {
                // The end index is exclusive. For example, 10 elements, start 3 and limit 4 give
                // size min(10, 7) = 7, so rows 3 to 6 are added. A start at or past the end adds
                // nothing.
                int size = this.dataList.size();
                if (this.limit != null) {
                    size = Math.min(size, this.startRecord + this.limit);
                }

                for (int rowIndex = this.startRecord; rowIndex < size; ++rowIndex) {
                    // A null element throws NullPointerException at getClass below.
                    Object bean = this.dataList.get(rowIndex);
                    Object[] values = new Object[mappings.size()];

                    for (int columnIndex = 0; columnIndex < mappings.size(); ++columnIndex) {
                        DataMap dataMap = (DataMap) mappings.get(columnIndex);
                        Class beanClass = bean.getClass();
                        // For example, "price" becomes "Price", looked up as getPrice(). Getters
                        // named with "is" are not tried, and an empty source column name throws
                        // StringIndexOutOfBoundsException.
                        String property = dataMap.getSourceColumn().substring(0, 1).toUpperCase() + dataMap.getSourceColumn().substring(1);

                        try {
                            // getMethod finds only public methods, including inherited ones.
                            Method method = beanClass.getMethod("get" + property);
                            if (!controlFlag) {
                                if (!Modifier.isPublic(method.getModifiers())) {
                                    throw new RuntimeException(new Exception());
                                }

                                values[columnIndex] = method.invoke(bean);
                                if (controlFlag) {
                                    continue;
                                }
                            }
                        } catch (Exception exception) {
                            // Any reflective failure aborts the update. The model was already
                            // cleared, and rows added before the failure stay.
                            throw new RuntimeException(exception);
                        }

                    }
                    model.add(values);
                }

            }
        }
    }

    public Integer getLimit() {
        return this.limit;
    }

    public int getStartRecord() {
        return this.startRecord;
    }

    public void setLimit(Integer limit) {
        if (limit != null && limit < 0) {
            throw new IllegalArgumentException("Limit argument cannot be negative.");
        } else {
            this.limit = limit;
        }
    }

    public void setStartRecord(int startRecord) {
        if (startRecord < 0) {
            throw new IllegalArgumentException("Start record argument value cannot be negative.");
        } else {
            this.startRecord = startRecord;
        }
    }

    public String getFilterCondition() {
        // Filtering is not supported, so the filter set by a DataView has no effect on this
        // source.
        return null;
    }

    public void setFilterCondition(String filterCondition) {
    }
}
