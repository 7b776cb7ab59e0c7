package site.diteng.common.my.forms.ui;

import cn.cerc.ui.grid.MutiPage;

/**
 * Paging of a list that loads its next page as the reader scrolls; the page size says how many
 * records a page holds.
 */
public class ScrollMutiPage extends MutiPage {

    /**
     * Overridden only to return this type, so calls can be chained.
     */
    @Override
    public ScrollMutiPage setPageSize(int pageSize) {
        super.setPageSize(pageSize);
        return this;
    }
}
