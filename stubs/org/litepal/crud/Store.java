/*
 * A small stand-in for the LitePal library (org.litepal), written for this project because no package
 * registry serves LitePal. Internal part (no LitePal API): tables made from the model classes by
 * reflection and the SQL run on android.database.sqlite.
 * - table = simple class name lower-cased, "id integer primary key autoincrement", one column per
 *   non-static, non-transient String/int/long/boolean field (booleans stored as 0/1); the table is
 *   created when first used and widened (ALTER TABLE ADD COLUMN) for fields it lacks.
 * - a field named like an SQLite keyword (LocalChatType.using) is stored as "<name>_lpcolumn", as LitePal
 *   does; where clauses, order text and ContentValues keys naming it are rewritten.
 * - where clauses and order text are used as the callers write them; their values are bound as arguments.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

    /** The one database the app uses (the code never switches databases); file "litepal.db". */
    public static final String DEFAULT_DB = "litepal";
    private static final String KEYWORD_SUFFIX = "_lpcolumn";
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(("abort action add after all alter"
            + " analyze and as asc attach autoincrement before begin between by cascade case cast check collate"
            + " column commit conflict constraint create cross current default deferred delete desc detach distinct"
            + " drop each else end escape except exclusive exists explain fail filter for foreign from full glob"
            + " group having if ignore immediate in index indexed inner insert instead intersect into is isnull"
            + " join key left like limit match natural no not notnull null of offset on or order outer plan pragma"
            + " primary query raise recursive references regexp reindex release rename replace restrict right"
            + " rollback row rows savepoint select set table temp then to transaction trigger union unique update"
            + " using vacuum values view virtual when where window with without").split(" ")));

    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();
    private static final Set<String> READY = new HashSet<>();
    private static Context context;
    private static SQLiteDatabase db;
    private static String name = DEFAULT_DB;

    private Store() {
    }

    /** A new application (a new process, or a new test) opens its own files: the old database is closed. */
    public static synchronized void init(Context c) {
        Context app = c.getApplicationContext();
        if (db != null && context != (app != null ? app : c)) {
            db.close();
            db = null;
        }
        context = app != null ? app : c;
    }

    private static synchronized Context context() {
        if (context == null) {
            try { // LitePal.initialize not called yet: take the running Application
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
            if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        return context;
    }

    /** Makes the named database the one every later call works on. */
    public static synchronized void use(String dbName) {
        if (!dbName.equals(name) && db != null) {
            db.close();
            db = null;
        }
        name = dbName;
    }

    private static synchronized SQLiteDatabase db() {
        if (db == null || !db.isOpen()) {
            db = context().openOrCreateDatabase(name + ".db", Context.MODE_PRIVATE, null);
            READY.clear();
        }
        return db;
    }

    public static synchronized boolean deleteDatabase(String name) {
        if (name.equals(Store.name)) {
            if (db != null) {
                db.close();
                db = null;
            }
            READY.clear();
            Store.name = DEFAULT_DB;
        }
        return context().deleteDatabase(name + ".db");
    }

    // ---- tables and columns ----

    private static Field[] fields(Class<?> cls) {
        return FIELDS.computeIfAbsent(cls, k -> {
            List<Field> out = new ArrayList<>();
            for (Class<?> c = k; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f) == null) continue;
                    f.setAccessible(true);
                    out.add(f);
                }
            }
            return out.toArray(new Field[0]);
        });
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) return "text";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "integer";
        // A field of any other type, such as float, double, short, char or Date, gets no column in
        // this stub and is neither saved nor read back, unlike LitePal, which maps those types to
        // columns as well.
        return null;
    }

    private static String column(Field f) {
        String n = f.getName();
        return KEYWORDS.contains(n.toLowerCase(Locale.ROOT)) ? n + KEYWORD_SUFFIX : n;
    }

    /** The table of the class, created or widened on first use in this process. */
    private static synchronized String table(Class<?> cls) {
        String t = cls.getSimpleName().toLowerCase(Locale.ROOT);
        SQLiteDatabase d = db();
        if (READY.contains(t)) return t;
        Set<String> have = new HashSet<>();
        try (Cursor c = d.rawQuery("PRAGMA table_info(" + t + ")", null)) {
            while (c.moveToNext()) have.add(c.getString(1).toLowerCase(Locale.ROOT));
        }
        if (have.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + t + " (id integer primary key autoincrement");
            for (Field f : fields(cls)) sql.append(", ").append(column(f)).append(' ').append(sqlType(f));
            d.execSQL(sql.append(')').toString());
        } else {
            for (Field f : fields(cls)) {
                if (!have.contains(column(f).toLowerCase(Locale.ROOT))) {
                    d.execSQL("ALTER TABLE " + t + " ADD COLUMN " + column(f) + " " + sqlType(f));
                }
            }
        }
        READY.add(t);
        return t;
    }

    /** Renames the keyword fields of the class named in a clause, order text or key to their columns. */
    private static String rewrite(Class<?> cls, String sql) {
        if (sql == null) return null;
        for (Field f : fields(cls)) {
            String col = column(f);
            if (!col.equals(f.getName())) {
                sql = Pattern.compile("\\b" + Pattern.quote(f.getName()) + "\\b", Pattern.CASE_INSENSITIVE)
                        .matcher(sql).replaceAll(Matcher.quoteReplacement(col));
            }
        }
        return sql;
    }

    private static String where(Class<?> cls, String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null || conditions[0].trim().isEmpty()) {
            return null;
        }
        return rewrite(cls, conditions[0]);
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    // ---- rows ----

    private static ContentValues values(Object o) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(o.getClass())) put(v, column(f), f.get(o));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    private static void put(ContentValues v, String key, Object x) {
        if (x == null) v.putNull(key);
        else if (x instanceof String) v.put(key, (String) x);
        else if (x instanceof Boolean) v.put(key, (Boolean) x ? 1 : 0);
        else if (x instanceof Double || x instanceof Float) v.put(key, ((Number) x).doubleValue());
        else if (x instanceof Number) v.put(key, ((Number) x).longValue());
        else if (x instanceof byte[]) v.put(key, (byte[]) x);
        else v.put(key, x.toString());
    }

    private static <T> T read(Class<T> cls, Cursor c) {
        try {
            Constructor<T> k = cls.getDeclaredConstructor();
            k.setAccessible(true);
            T o = k.newInstance();
            for (Field f : fields(cls)) {
                int i = c.getColumnIndex(column(f));
                if (i < 0 || c.isNull(i)) continue;
                Class<?> t = f.getType();
                if (t == String.class) f.set(o, c.getString(i));
                else if (t == int.class || t == Integer.class) f.set(o, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(o, c.getLong(i));
                else f.set(o, c.getInt(i) != 0);
            }
            if (o instanceof LitePalSupport) ((LitePalSupport) o).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + cls.getName() + " from a row", e);
        }
    }

    // ---- operations ----

    public static <T> List<T> find(Class<T> cls, String[] conditions, String order, String limit) {
        String t = table(cls);
        List<T> out = new ArrayList<>();
        try (Cursor c = db().query(t, null, where(cls, conditions), args(conditions), null, null, rewrite(cls, order), limit)) {
            while (c.moveToNext()) out.add(read(cls, c));
        }
        return out;
    }

    public static int count(Class<?> cls, String[] conditions) {
        String t = table(cls);
        return (int) DatabaseUtils.queryNumEntries(db(), t, where(cls, conditions), args(conditions));
    }

    public static int deleteAll(Class<?> cls, String[] conditions) {
        String t = table(cls);
        return db().delete(t, where(cls, conditions), args(conditions));
    }

    public static int updateAll(Class<?> cls, ContentValues values, String[] conditions) {
        String t = table(cls);
        ContentValues v = new ContentValues();
        for (Map.Entry<String, Object> e : values.valueSet()) put(v, rewrite(cls, e.getKey()), e.getValue());
        return v.size() == 0 ? 0 : db().update(t, v, where(cls, conditions), args(conditions));
    }

    static void save(LitePalSupport o) {
        String t = table(o.getClass());
        ContentValues v = values(o);
        if (o.baseObjId > 0 && db().update(t, v, "id = ?", new String[]{String.valueOf(o.baseObjId)}) > 0) return;
        o.baseObjId = db().insertOrThrow(t, null, v); // new, or its row was deleted meanwhile
    }

    static int delete(LitePalSupport o) {
        if (o.baseObjId <= 0) return 0;
        int n = db().delete(table(o.getClass()), "id = ?", new String[]{String.valueOf(o.baseObjId)});
        o.baseObjId = 0;
        return n;
    }
}
