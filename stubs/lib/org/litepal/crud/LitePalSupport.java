// Stand-in for LitePal's LitePalSupport (LitePal is served by no registry): a small ORM base over android.database.sqlite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * Base of a stored model. Each subclass is one table (its simple name lower-cased) whose columns
 * are the subclass's public int, long, String and boolean fields. A field holding another model
 * is stored as "<field>_id"; List fields hold child rows and are no columns.
 */
public abstract class LitePalSupport {

    /** Row id for a class that declares no "id" field of its own. */
    protected long baseObjId;

    /** Inserts the row, or updates it when it already has an id. Returns whether it was written. */
    public boolean save() {
        SQLiteDatabase db = Rows.database(getClass());
        // Only this row is written; unlike LitePal, models in List fields do not get their foreign
        // keys set by this save.
        ContentValues values = Rows.toValues(this);
        long id = Rows.rowId(this);
        if (id > 0) {
            String[] args = {String.valueOf(id)};
            if (db.update(Rows.tableName(getClass()), values, "id = ?", args) > 0) {
                return true;
            }
            values.put("id", id);
        }
        long newId = db.insert(Rows.tableName(getClass()), null, values);
        if (newId == -1) {
            return false;
        }
        Rows.setRowId(this, newId);
        return true;
    }

    /**
     * Deletes this row and the child rows (of its List fields) that point at it. Returns the
     * number of rows of this table deleted (0 or 1).
     */
    public int delete() {
        long id = Rows.rowId(this);
        if (id <= 0) {
            return 0;
        }
        SQLiteDatabase db = Rows.database(getClass());
        String[] args = {String.valueOf(id)};
        for (Field list : Rows.listFields(getClass())) {
            Class<? extends LitePalSupport> child = Rows.elementType(list);
            Field back = Rows.backReference(child, getClass());
            if (back != null) {
                Rows.database(child).delete(Rows.tableName(child), Rows.foreignKey(back) + " = ?", args);
            }
        }
        // LitePal's delete() also counts the cascaded child rows, but this returns only this
        // table's count.
        int count = db.delete(Rows.tableName(getClass()), "id = ?", args);
        Rows.setRowId(this, 0);
        return count;
    }
}
