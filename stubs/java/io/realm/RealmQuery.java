/*
 * Filters the stored objects by running Java conditions on field values read by name. The
 * conditions sit in a token list that a recursive parser walks, with AND binding tighter than OR.
 * Unlike Realm, which throws IllegalArgumentException for an unknown field or a field of the wrong
 * type, this stub checks neither the field name nor its type.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Realm's query (see Realm.java). Conditions on field names are joined by AND unless
 * or() stands between them; AND binds tighter than OR; beginGroup/endGroup bracket a part.
 */
public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean test(Object object);
    }

    private static final Object OR = new Object();
    private static final Object BEGIN = new Object();
    private static final Object END = new Object();

    private final Realm mRealm;
    private final Class<E> mType;
    private final List<Object> mTokens = new ArrayList<>();
    private final List<String> mSortFields = new ArrayList<>();
    private final List<Sort> mSortOrders = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        mRealm = realm;
        mType = type;
    }

    private RealmQuery<E> add(Object token) {
        mRealm.checkOpen();
        mTokens.add(token);
        return this;
    }

    //region Conditions
    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return add((Condition) o -> {
            Object v = RealmStore.value(o, field);
            if (v == null || value == null) {
                return v == value;
            }
            // A field that is not a string is compared through its toString here, where Realm
            // refuses the field type.
            return casing == Case.INSENSITIVE ? v.toString().equalsIgnoreCase(value) : v.toString().equals(value);
        });
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add((Condition) o -> equal(RealmStore.value(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add((Condition) o -> equal(RealmStore.value(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add((Condition) o -> equal(RealmStore.value(o, field), value));
    }

    private static boolean equal(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return stored == null ? value == null : stored.equals(value);
    }

    public RealmQuery<E> in(String field, String[] values) {
        return add((Condition) o -> {
            Object v = RealmStore.value(o, field);
            for (String value : values) {
                if (v == null ? value == null : v.toString().equals(value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add((Condition) o -> {
            Object v = RealmStore.value(o, field);
            if (v == null || value == null) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                return v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return v.toString().contains(value);
        });
    }

    public RealmQuery<E> isNotNull(String field) {
        return add((Condition) o -> RealmStore.value(o, field) != null);
    }

    public RealmQuery<E> isNull(String field) {
        return add((Condition) o -> RealmStore.value(o, field) == null);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return add((Condition) o -> {
            Object v = RealmStore.value(o, field);
            if (v instanceof Date) {
                return ((Date) v).getTime() > value;
            }
            // Here a field that is neither a Date nor a number just fails the test, where Realm
            // throws for the mismatched type.
            return v instanceof Number && ((Number) v).longValue() > value;
        });
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return greaterThan(field, value.getTime());
    }

    public RealmQuery<E> or() {
        return add(OR);
    }

    /** AND is what joins conditions anyway. */
    public RealmQuery<E> and() {
        mRealm.checkOpen();
        return this;
    }

    public RealmQuery<E> beginGroup() {
        return add(BEGIN);
    }

    public RealmQuery<E> endGroup() {
        return add(END);
    }
    //endregion

    //region Evaluation
    private int mPos;

    private boolean matches(Object object) {
        mPos = 0;
        return mTokens.isEmpty() || orExpression(object);
    }

    private boolean orExpression(Object object) {
        boolean result = andExpression(object);
        while (mPos < mTokens.size() && mTokens.get(mPos) == OR) {
            mPos++;
            result |= andExpression(object);
        }
        return result;
    }

    private boolean andExpression(Object object) {
        boolean result = true;
        while (mPos < mTokens.size() && mTokens.get(mPos) != OR && mTokens.get(mPos) != END) {
            Object token = mTokens.get(mPos++);
            boolean value;
            if (token == BEGIN) {
                value = orExpression(object);
                if (mPos < mTokens.size() && mTokens.get(mPos) == END) {
                    mPos++;
                }
            } else {
                value = ((Condition) token).test(object);
            }
            result &= value;
        }
        return result;
    }

    /** As Realm, refuses to run a query with an or() that no condition follows (before endGroup or the end). */
    private void validate() {
        mRealm.checkOpen();
        for (int i = 0; i < mTokens.size(); i++) {
            if (mTokens.get(i) == OR && (i + 1 == mTokens.size() || mTokens.get(i + 1) == END || mTokens.get(i + 1) == OR)) {
                throw new UnsupportedOperationException("Missing right-hand side of OR");
            }
        }
    }

    /** The stored objects that match, in the query's order. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        synchronized (RealmStore.LOCK) {
            synchronized (this) {
                for (RealmModel object : RealmStore.objectsOf(mType)) {
                    if (matches(object)) {
                        found.add((E) object);
                    }
                }
            }
        }
        if (!mSortFields.isEmpty()) {
            Collections.sort(found, comparator());
        }
        return found;
    }

    private Comparator<E> comparator() {
        return (a, b) -> {
            for (int i = 0; i < mSortFields.size(); i++) {
                int c = compare(RealmStore.value(a, mSortFields.get(i)), RealmStore.value(b, mSortFields.get(i)));
                if (c != 0) {
                    return mSortOrders.get(i) == Sort.DESCENDING ? -c : c;
                }
            }
            return 0;
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }
    //endregion

    //region Results
    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        mRealm.checkOpen();
        mSortFields.add(field);
        mSortOrders.add(order);
        return this;
    }

    /** A copy of this query with one more sort key, for RealmResults.sort. */
    RealmQuery<E> sorted(String field, Sort order) {
        RealmQuery<E> copy = new RealmQuery<>(mRealm, mType);
        copy.mTokens.addAll(mTokens);
        copy.mSortFields.add(field);
        copy.mSortOrders.add(order);
        return copy;
    }

    Realm getRealm() {
        return mRealm;
    }

    public RealmResults<E> findAll() {
        validate();
        return new RealmResults<>(this);
    }

    /** Live results whose listeners also hear once that they are loaded. */
    public RealmResults<E> findAllAsync() {
        // Realm runs findAllAsync on a background thread and throws IllegalStateException on a
        // thread without a Looper. This stub evaluates lazily on the calling thread, and without a
        // Looper it only skips the loaded notice.
        RealmResults<E> results = findAll();
        results.postLoaded();
        return results;
    }

    public E findFirst() {
        validate();
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        validate();
        return evaluate().size();
    }

    public Date maximumDate(String field) {
        mRealm.checkOpen();
        Date max = null;
        for (E object : evaluate()) {
            Object v = RealmStore.value(object, field);
            if (v instanceof Date && (max == null || ((Date) v).after(max))) {
                max = (Date) v;
            }
        }
        return max;
    }
    //endregion
}
