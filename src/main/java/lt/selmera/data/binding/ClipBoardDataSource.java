package lt.selmera.data.binding;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.StackedDataModel;

/**
 * Data source reading the text held by the system clipboard: rows by line, columns by tab
 * (as spreadsheets copy them). A mapping takes the column whose cell in the first line equals
 * its source column name (the first line then is a header), else the column at its position,
 * else the column at its own index. While a change listener is added, the clipboard is checked
 * periodically and a change of its text updates the model last given to updateDataModel.
 */
public class ClipBoardDataSource extends LiveDataSource {
    private static final long CHECK_INTERVAL = 500;

    private DataBinding dataBinding;
    private DataModel dataModel;
    private String lastText;
    private Timer changeTimer;

    public ClipBoardDataSource() {
    }

    @Override
    public void updateDataModel(DataBinding dataBinding, DataModel dataModel) {
        this.dataBinding = dataBinding;
        this.dataModel = dataModel;
        fill(readClipboard());
    }

    private synchronized void fill(String text) {
        lastText = text;
        DataModel baseModel = dataModel;
        while (baseModel instanceof StackedDataModel) {
            baseModel = ((StackedDataModel) baseModel).getModel();
        }
        if (!(baseModel instanceof ChartDataModel)) {
            return;
        }
        ChartDataModel model = (ChartDataModel) baseModel;
        model.removeAll();
        if (text == null) {
            return;
        }

        String[] lines = text.split("\r\n|\r|\n");
        List<DataMap> mappings = dataBinding.getMappings();
        List<String> header = Arrays.asList(lines[0].split("\t", -1));
        int firstRow = 0;
        int[] columns = new int[mappings.size()];
        for (int i = 0; i < columns.length; ++i) {
            DataMap dataMap = mappings.get(i);
            columns[i] = header.indexOf(dataMap.getSourceColumn());
            if (columns[i] >= 0) {
                firstRow = 1;
            } else {
                columns[i] = dataMap.getPosition() != null ? dataMap.getPosition() : i;
            }
        }

        for (int rowIndex = firstRow; rowIndex < lines.length; ++rowIndex) {
            if (lines[rowIndex].isEmpty()) {
                continue;
            }
            String[] cells = lines[rowIndex].split("\t", -1);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; ++i) {
                if (columns[i] < cells.length) {
                    values[i] = readCellValue(cells[columns[i]], mappings.get(i).getDataType());
                }
            }
            model.add(values);
        }
    }

    private static Object readCellValue(String cell, ColumnType dataType) {
        String value = cell.trim();
        if (dataType == null || dataType == ColumnType.STRING) {
            return cell;
        }
        if (value.isEmpty()) {
            return null;
        }
        try {
            switch (dataType) {
                case BOOLEAN:
                    return Boolean.valueOf(value);
                case INTEGER:
                    return Integer.valueOf(value);
                case DOUBLE:
                    return Double.valueOf(value);
                case DATETIME:
                    return new Date(Timestamp.valueOf(value).getTime());
                default:
                    return cell;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Text on the system clipboard, or null when it holds none. */
    private static String readClipboard() {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException | IOException e) {
            return null;
        }
    }

    private void checkChange() {
        String text;
        try {
            text = readClipboard();
        } catch (IllegalStateException busy) {
            // clipboard held by another application just now: check again next time
            return;
        }
        if (dataBinding != null && !Objects.equals(text, lastText)) {
            fill(text);
        }
    }

    @Override
    public synchronized void addChangeListener() {
        if (changeTimer != null) {
            return;
        }
        changeTimer = new Timer("ClipBoardDataSource", true);
        changeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    checkChange();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, CHECK_INTERVAL, CHECK_INTERVAL);
    }

    @Override
    public synchronized void removeChangeListener() {
        if (changeTimer != null) {
            changeTimer.cancel();
            changeTimer = null;
        }
    }
}
