// Stand-in for LitePal's FluentQuery (LitePal is served by no registry): a chained SELECT over one model table.
package org.litepal;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.Rows;

import java.util.Arrays;
import java.util.List;

/**
 * where(condition, values...), order(column), limit(n), offset(m), then find(type) or
 * find(type, true) to also load the child rows of the model's List fields.
 */
public class FluentQuery {

    private String condition;
    private String[] args = new String[0];
    private String orderBy;
    private int limit = -1;
    private int offset = -1;

    FluentQuery() {
    }

    /** conditions[0] is the clause with "?" marks, the rest are the bound values. */
    public FluentQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            condition = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> type) {
        return find(type, false);
    }

    public <T> List<T> find(Class<T> type, boolean isEager) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(Rows.tableName(type));
        if (condition != null) {
            sql.append(" WHERE ").append(condition);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0 || offset >= 0) {
            sql.append(" LIMIT ").append(limit >= 0 ? limit : -1);
        }
        if (offset >= 0) {
            sql.append(" OFFSET ").append(offset);
        }
        List<T> result = Rows.query(type, sql.toString(), args);
        // Eager loading fills only List fields; unlike LitePal, a field holding a single model
        // stays null.
        if (isEager) {
            for (T parent : result) {
                Rows.loadChildren((LitePalSupport) parent);
            }
        }
        return result;
    }
}
