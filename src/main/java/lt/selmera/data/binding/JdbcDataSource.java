/*
 * Fills a chart model from a JDBC query. updateDataModel finds the ChartDataModel, either given
 * directly or beneath nested StackedDataModels, and clears it. It then builds a SELECT over the
 * mapped columns of the bound table, with an optional WHERE and LIMIT taken from the Filterable
 * settings. For each result row it adds one value array, converting each value by its mapping's
 * type. The connection is held for the object's lifetime, while each update creates and closes its
 * own statement.
 */
package lt.selmera.data.binding;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.StackedDataModel;

public class JdbcDataSource extends DataSource implements Filterable {
    private Integer limit;
    private int startRecord = 0;
    private String filterCondition;
    /**
     * Opened in a constructor or supplied by the caller, and reused for every update; nothing here
     * closes it.
     */
    private Connection connection;

    public JdbcDataSource(String url) throws SQLException {
        this.connection = DriverManager.getConnection(url);
    }

    public JdbcDataSource(String url, String driver) throws SQLException, ClassNotFoundException {
        try {
            // Loading and instantiating the driver class lets it register with DriverManager. A
            // missing class is rethrown; any other failure is printed, and the connection is still
            // attempted.
            Class.forName(driver).newInstance();
        } catch (ClassNotFoundException classNotFound) {
            throw classNotFound;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        this.connection = DriverManager.getConnection(url);
    }

    public JdbcDataSource(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void updateDataModel(DataBinding dataBinding, DataModel dataModel) {
        boolean controlFlag = DataSource.controlFlag;
        String tableName = dataBinding.getTable();
        List mappings = dataBinding.getMappings();
        ChartDataModel model = null;
        // A null model, or one of another type, leaves model null, so the method returns at the
        // check below without querying.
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

                        // A stacked chain that ends in null leaves model null.
                        if (baseModel == null) {
                            break;
                        }

                        matches = baseModel instanceof ChartDataModel;
                    }

                    // Only a ChartDataModel at the bottom of the chain is cleared and filled; any
                    // other type leaves model null.
                    if (matches) {
                        ((ChartDataModel) baseModel).removeAll();
                        model = (ChartDataModel) baseModel;
                    }
                    break;
                }
            }
        }

        if (model == null) {
            return;
        }

        StringBuffer query = new StringBuffer();
        query.append("SELECT ");
        fromClause:
        {
            columnList:
            {
                // With no mappings every column is selected, but each row array then has length 0,
                // so empty rows are added.
                if (mappings.isEmpty()) {
                    query.append("* ");
                    if (!controlFlag) {
                        break columnList;
                    }
                }

                // For example, mappings a and b on table t, filter x>1, limit 10 and start 20
                // build "SELECT a, b FROM t WHERE x>1 LIMIT 20,10".
                for (int columnIndex = 0; columnIndex < mappings.size(); ++columnIndex) {
                    query.append(((DataMap) mappings.get(columnIndex)).getSourceColumn());
                    if (controlFlag) {
                        break fromClause;
                    }

                    if (columnIndex < mappings.size() - 1) {
                        query.append(", ");
                    }
                    if (controlFlag) {
                        break;
                    }
                }
            }

            query.append(" FROM ");
            query.append(tableName);
        }

        if (this.filterCondition != null) {
            query.append(" WHERE ");
            // The condition is appended as raw SQL text.
            query.append(this.filterCondition);
        }

        // The two-argument LIMIT offset,count form lets the database skip the first startRecord
        // rows.
        if (this.limit != null) {
            query.append(" LIMIT ");
            query.append(this.startRecord);
            query.append(',');
            query.append(this.limit);
        }

        Statement statement = null;
        try {
            String sql = query.toString();
            statement = this.connection.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);
            int rowIndex = 0;

            rows:
            while (resultSet.next()) {

                // without a LIMIT clause, rows before the start record are skipped here
                if (this.limit == null && rowIndex < this.startRecord) {
                    // For example, with no limit and startRecord 2, rows 0 and 1 are skipped. The
                    // counter stops at 2, so every later row is kept.
                    ++rowIndex;
                    if (!controlFlag) {
                        continue;
                    }
                }

                Object[] values = new Object[mappings.size()];

                for (int i = 0; i < mappings.size(); ++i) {
                    // Columns are read by name, so a mapped name the query did not return raises
                    // SQLException.
                    values[i] = this.readColumnValue(resultSet, ((DataMap) mappings.get(i)).getSourceColumn(), ((DataMap) mappings.get(i)).getDataType());
                    if (controlFlag) {
                        break rows;
                    }
                }

                model.add(values);
                if (controlFlag) {
                    break;
                }
            }

            // On an exception only the statement is closed below; closing a JDBC statement also
            // closes its current result set.
            resultSet.close();
        } catch (SQLException e) {
            // The error is printed, not rethrown, and any rows added before it stay in the model.
            e.printStackTrace();
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * getBoolean, getInt and getDouble return false or 0 for SQL NULL, boxed, while DATETIME keeps
     * null. A null type falls back to getObject.
     */
    private Object readColumnValue(ResultSet resultSet, String columnName, ColumnType dataType) throws SQLException {
        if (dataType != null) {
            switch (dataType) {
                case BOOLEAN:
                    return resultSet.getBoolean(columnName);
                case INTEGER:
                    return resultSet.getInt(columnName);
                case DOUBLE:
                    return resultSet.getDouble(columnName);
                case STRING:
                    return resultSet.getString(columnName);
                case DATETIME:
                    Timestamp timestamp = resultSet.getTimestamp(columnName);
                    return timestamp == null ? null : new Date(timestamp.getTime());
                default:
                    return resultSet.getObject(columnName);
            }
        } else {
            return resultSet.getObject(columnName);
        }
    }

    public Integer getLimit() {
        return this.limit;
    }

    public int getStartRecord() {
        return this.startRecord;
    }

    /**
     * Null means no LIMIT clause, and every row from startRecord on is kept.
     */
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
        return this.filterCondition;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }
}
