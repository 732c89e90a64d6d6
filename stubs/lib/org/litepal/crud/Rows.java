// Stand-in for LitePal's internals (LitePal is served by no registry): the table mapping shared by LitePalSupport and FluentQuery.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Internal to this stand-in (app code uses LitePal and LitePalSupport). Maps a model class to
 * its table: name = simple class name lower-cased, "id INTEGER PRIMARY KEY AUTOINCREMENT", one
 * column per public non-static int/long/String/boolean field, "<field>_id" for a field holding
 * another model; List fields are child rows, not columns. Database file "litepal.db".
 */
public final class Rows {

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final Set<String> createdTables = new HashSet<>();

    private Rows() {
    }

    /** A new application (as in each Robolectric test) starts over with a fresh helper. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != appContext && helper != null) {
            helper.close();
            helper = null;
            createdTables.clear();
        }
        appContext = app;
    }

    /** The database, with type's table created on first use. */
    public static synchronized SQLiteDatabase database(Class<?> type) {
        if (helper == null) {
            if (appContext == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            // The version is fixed at 1 with empty callbacks: LitePal upgrades tables when the
            // version in litepal.xml rises, but here a table is only created, never altered.
            helper = new SQLiteOpenHelper(appContext, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableName(type);
        if (createdTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columnFields(type)) {
                sql.append(", ").append(columnName(field))
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    public static String tableName(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** Public non-static int/long/String/boolean fields and model references, without "id". */
    public static List<Field> columnFields(Class<?> type) {
        List<Field> result = new ArrayList<>();
        // getFields sees public fields only, and only these types are kept; LitePal also maps
        // private fields and types such as float, double and Date, which are skipped here without
        // error.
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || isIdField(field)) {
                continue;
            }
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == String.class || t == boolean.class || t == Boolean.class
                    || LitePalSupport.class.isAssignableFrom(t)) {
                result.add(field);
            }
        }
        return result;
    }

    /** Public non-static List fields whose elements are models. */
    public static List<Field> listFields(Class<?> type) {
        List<Field> result = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && List.class.isAssignableFrom(field.getType())
                    && elementType(field) != null) {
                result.add(field);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends LitePalSupport> elementType(Field listField) {
        Type generic = listField.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (arg instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) arg)) {
                return (Class<? extends LitePalSupport>) arg;
            }
        }
        return null;
    }

    /** The field of child that refers to a parent row, or null. */
    public static Field backReference(Class<?> child, Class<?> parent) {
        for (Field field : columnFields(child)) {
            if (field.getType() == parent) {
                return field;
            }
        }
        return null;
    }

    public static String foreignKey(Field reference) {
        // Named after the field; LitePal names the column after the referenced class's table plus
        // _id.
        return reference.getName().toLowerCase(Locale.ROOT) + "_id";
    }

    public static String columnName(Field field) {
        return LitePalSupport.class.isAssignableFrom(field.getType()) ? foreignKey(field) : field.getName();
    }

    private static boolean isIdField(Field field) {
        Class<?> t = field.getType();
        return field.getName().equals("id") && (t == long.class || t == int.class);
    }

    private static Field idField(Class<?> type) {
        try {
            Field field = type.getField("id");
            return isIdField(field) && !Modifier.isStatic(field.getModifiers()) ? field : null;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    public static long rowId(LitePalSupport model) {
        try {
            Field id = idField(model.getClass());
            if (id != null) {
                return id.getType() == int.class ? id.getInt(model) : id.getLong(model);
            }
            Field base = LitePalSupport.class.getDeclaredField("baseObjId");
            base.setAccessible(true);
            return base.getLong(model);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setRowId(LitePalSupport model, long value) {
        try {
            Field id = idField(model.getClass());
            if (id != null) {
                if (id.getType() == int.class) {
                    id.setInt(model, (int) value);
                } else {
                    id.setLong(model, value);
                }
            } else {
                Field base = LitePalSupport.class.getDeclaredField("baseObjId");
                base.setAccessible(true);
                base.setLong(model, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ContentValues toValues(LitePalSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(model.getClass())) {
                Object value = field.get(model);
                String column = columnName(field);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof LitePalSupport) {
                    long ref = rowId((LitePalSupport) value);
                    if (ref > 0) {
                        values.put(column, ref);
                    } else {
                        values.putNull(column);
                    }
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else {
                    values.put(column, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Builds a model from the cursor's current row; model references are left null. */
    public static <T> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            setRowId((LitePalSupport) model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            for (Field field : columnFields(type)) {
                int index = cursor.getColumnIndex(columnName(field));
                Class<?> t = field.getType();
                if (index < 0 || LitePalSupport.class.isAssignableFrom(t)) {
                    continue;
                }
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (t == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else {
                    field.set(model, cursor.getInt(index) != 0);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + type.getName(), e);
        }
    }

    /** Runs a SELECT on type's table with bound args and builds one model per row. */
    public static <T> List<T> query(Class<T> type, String sql, String[] args) {
        SQLiteDatabase db = database(type);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                result.add(fromCursor(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Fills each List field of parent with the child rows pointing at it, oldest first. */
    public static void loadChildren(LitePalSupport parent) {
        try {
            for (Field list : listFields(parent.getClass())) {
                Class<? extends LitePalSupport> child = elementType(list);
                Field back = backReference(child, parent.getClass());
                if (back == null) {
                    continue;
                }
                String sql = "SELECT * FROM " + tableName(child) + " WHERE " + foreignKey(back) + " = ? ORDER BY id";
                List<? extends LitePalSupport> rows = query(child, sql, new String[]{String.valueOf(rowId(parent))});
                for (LitePalSupport row : rows) {
                    back.set(row, parent);
                }
                list.set(parent, new ArrayList<>(rows));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
