// Stand-in for the framework's book host. For a book month (from a start date in it to its end),
// it opens each source and collects its output, enrolls every valid item into each book (items
// dated before the start date as virtual ones), then updates or resets each book and saves it.
package cn.cerc.mis.book;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;

import java.util.ArrayList;
import java.util.List;

public class BatchManager extends Handle {
    private final List<IBookSource> sources = new ArrayList<>();
    private final List<IBook> books = new ArrayList<>();
    private Datetime dateFrom;
    private Datetime dateTo;
    private String partCode = "";
    private boolean previewUpdate = false;
    private boolean batchMode = false;

    public BatchManager(IHandle handle) {
        super(handle);
    }

    /** Sets the month to the whole of yyyyMM. */
    public BatchManager setBookMonth(String yearMonth) {
        Datetime month = new Datetime(yearMonth);
        this.dateFrom = month.toMonthBof();
        this.dateTo = month.toMonthEof();
        return this;
    }

    public String getBookMonth() {
        return dateFrom.getYearMonth();
    }

    public Datetime getDateFrom() {
        return dateFrom;
    }

    public Datetime getDateTo() {
        return dateTo;
    }

    public String getPartCode() {
        return partCode;
    }

    public BatchManager setPartCode(String partCode) {
        this.partCode = partCode == null ? "" : partCode;
        return this;
    }

    public boolean isPreviewUpdate() {
        return previewUpdate;
    }

    public BatchManager setPreviewUpdate(boolean previewUpdate) {
        this.previewUpdate = previewUpdate;
        return this;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public BatchManager addSource(IBookSource source) {
        sources.add(source);
        return this;
    }

    public BatchManager addBook(IBook book) {
        books.add(book);
        return this;
    }

    /** Runs the month; returns the number of items the sources gave. */
    public int execute() throws Exception {
        if (dateFrom == null)
            throw new IllegalStateException("book month not set");
        for (IBook book : books) {
            book.init(this);
            book.ready();
        }
        BookDataList list = new BookDataList();
        for (IBookSource source : sources) {
            source.open(this);
            source.output(list);
        }
        for (IBookData data : list) {
            if (!data.check())
                continue;
            boolean virtual = data.getDate() != null && data.getDate().before(dateFrom);
            boolean later = data.getDate() != null && data.getDate().after(dateTo);
            for (IBook book : books) {
                if (later && book instanceof UpdateBook update && update.isKnowMonth())
                    continue;
                book.enroll(data, virtual);
            }
        }
        for (IBook book : books) {
            if (book instanceof IResetBook reset)
                reset.reset();
            else if (book instanceof UpdateBook update)
                update.update();
            book.save();
        }
        return list.size();
    }
}
