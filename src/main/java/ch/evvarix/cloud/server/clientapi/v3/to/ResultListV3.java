package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list: the items and the filter that selected them.
 *
 * @param <T> item type
 * @param <F> filter type
 */
public class ResultListV3<T, F> {

    private List<T> items = new ArrayList<>();
    private F filter;
    private Integer offset;
    private Integer limit;
    private Long total;

    public ResultListV3() { /* for deserialization */ }

    public List<T> getItems() {
        return items;
    }

    public F getFilter() {
        return filter;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public Long getTotal() {
        return total;
    }
}
