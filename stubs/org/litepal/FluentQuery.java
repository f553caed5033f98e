/*
 * A small stand-in for the LitePal library (org.litepal), written for this project because no package
 * registry serves LitePal. The chained query of LitePal.where(...) / LitePal.order(...).
 */
package org.litepal;

import org.litepal.crud.Store;

import java.util.List;

/**
 * Unlike LitePal's FluentQuery, this one has no select, limit, offset, findLast, or aggregates
 * such as max or sum.
 */
public class FluentQuery {

    private String[] conditions;
    private String orderBy;

    FluentQuery() {
    }

    /** conditions[0] is the where clause, the rest its arguments. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    /** The matching rows; an empty list if none. */
    public <T> List<T> find(Class<T> modelClass) {
        return Store.find(modelClass, conditions, orderBy, null);
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = Store.find(modelClass, conditions, orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count(Class<?> modelClass) {
        return Store.count(modelClass, conditions);
    }
}
