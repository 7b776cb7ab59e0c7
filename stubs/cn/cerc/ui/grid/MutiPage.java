// Stand-in for the framework's paging of a grid: the page size and the page shown, and the range
// of records that page holds.
package cn.cerc.ui.grid;

public class MutiPage {
    private int pageSize = 100;
    private int current = 1;
    private int recordCount;

    public MutiPage setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public int getCurrent() {
        return current;
    }

    public MutiPage setCurrent(int current) {
        this.current = current;
        return this;
    }

    public MutiPage setRecordCount(int recordCount) {
        this.recordCount = recordCount;
        return this;
    }

    public int getCount() {
        return pageSize <= 0 ? 1 : Math.max(1, (recordCount + pageSize - 1) / pageSize);
    }

    /** The number (from 1) of the first record of the page shown. */
    public int getBegin() {
        int page = Math.min(Math.max(current, 1), getCount());
        return pageSize <= 0 ? 1 : (page - 1) * pageSize + 1;
    }

    /** The number of the last record of the page shown. */
    public int getEnd() {
        return pageSize <= 0 ? recordCount : Math.min(recordCount, getBegin() + pageSize - 1);
    }
}
