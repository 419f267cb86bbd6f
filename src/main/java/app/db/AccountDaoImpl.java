/*
 * Reads and writes accounts and their arrival records through Room. The lookup by id blocks on the
 * caller's thread. Four queries return LiveData whose Callable runs again each time Room's
 * invalidation tracker reports a change to the tables it watches. The two writes build a task
 * object bound to this DAO and hand it back inside sources.AccountSingle. Each row becomes an
 * EdlusAccount; in the joined queries each row becomes an AccountWithRecord that pairs an account
 * with an EdlusAccountArrivalRecord. The fields are public and final, set once in the constructor,
 * and the tasks receive this whole instance.
 */
package app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.AccountWithRecord;
import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;

public final class AccountDaoImpl implements AccountDao {
    /**
     * Every query in this class runs against this database, and the tasks that are given this DAO
     * can also reach it.
     */
    public final RoomDatabase database;

    /**
     * Insert adapter built for variant 1 against the same database, created once per DAO.
     */
    public final ArrivalEntityInsertAdapter insertAdapter;

    /**
     * Clear statement for variant 1, created once and kept for the object's lifetime.
     */
    public final ClearStatement deleteStatement;

    public AccountDaoImpl(@NonNull final EdlusDatabase database) {
        this.database = database;
        // The integer selects a variant of the shared adapter and statement classes: this DAO
        // passes 1, CardCompanyDaoImpl passes 2 or 3, and MqttMessageDaoImpl passes 4 and 5.
        insertAdapter = new ArrivalEntityInsertAdapter(database, 1);
        deleteStatement = new ClearStatement(database, 1);
    }

    /**
     * Wraps ClearTableTask variant 1, tied to this DAO, in an AccountSingle; the method body
     * issues no SQL itself and leaves the clearing to the task.
     */
    @Override
    public final sources.AccountSingle deleteAll() {
        ClearTableTask callable = new ClearTableTask(1, this);
        return new sources.AccountSingle(callable);
    }

    /**
     * The raw list goes to QueryTask variant 1 together with this DAO, unchanged; no empty or null
     * check happens here.
     */
    @Override
    public final sources.AccountSingle insertAll(List list) {
        QueryTask task = new QueryTask(1, this, list);
        return new sources.AccountSingle(task);
    }

    /**
     * Blocking lookup on the calling thread: binds the id, reads at most one row because of LIMIT
     * 1, and returns null when no account has that id.
     */
    @Override
    public final EdlusAccount findById(long id) {
        EdlusAccount _result;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM edlus_account WHERE id = ? LIMIT 1", 1);
        _statement.bindLong(1, id);
        // Room's guard that throws if this blocking call is made while a suspending transaction is
        // in progress.
        database.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor and null passes no cancellation signal, so the
        // query runs to completion on this thread.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Columns are found by name, and getColumnIndexOrThrow throws when one is missing, so
            // a renamed column fails loudly instead of reading the wrong slot.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
            if (_cursor.moveToFirst()) {
                _result = new EdlusAccount();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                final boolean _tmpActive;
                // Booleans are stored as integers: 0 reads as false and any other value, such as 1
                // or 2, reads as true.
                _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
                _result.setActive(_tmpActive);
                _result.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                // name and companyId may be NULL in the table and come across as null rather than
                // as an empty string or 0.
                _result.setCompanyId(_cursor.isNull(_cursorIndexOfCompanyId) ? null : _cursor.getLong(_cursorIndexOfCompanyId));
                final boolean _tmpEnabled;
                _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
                _result.setEnabled(_tmpEnabled);
            } else {
                _result = null;
            }
        } finally {
            // This runs on both a normal return and an exception: the cursor is closed and the
            // query object goes back to Room's pool, so _statement must not be used after this.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    /**
     * Lists every arrival record that is still open, meaning dateLeft IS NULL, joined to its
     * account. The INNER JOIN drops records whose accountId matches no account, and the LiveData
     * refreshes when either table changes.
     */
    @Override
    public final LiveData<List<AccountWithRecord>> observeOpenRecords() {
        final String _sql = "SELECT account.*, record.* FROM edlus_account_arrival_record record INNER JOIN edlus_account account ON account.id = record.accountId WHERE record.dateLeft IS NULL";
        // Acquired once and reused by every run of the callable below; it is released only in
        // finalize, not after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Both joined tables are watched, so a change to edlus_account alone also triggers a new
        // query; false means the callable is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[] { "edlus_account_arrival_record", "edlus_account" }, false, new Callable<List<AccountWithRecord>>() {
            @Nullable
            @Override
            public List<AccountWithRecord> call() {
                // try-with-resources closes the cursor after each run and leaves the shared
                // statement open for the next one.
                try (Cursor _cursor = DBUtil.query(database, _statement, false, null)) {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
                    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
                    // Record fields are read from recId, accountId, dateArrived and dateLeft,
                    // which are different names from the account's id, active, name, companyId and
                    // enabled.
                    final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "recId");
                    final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
                    final int _cursorIndexOfDateArrived = CursorUtil.getColumnIndexOrThrow(_cursor, "dateArrived");
                    final int _cursorIndexOfDateLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLeft");
                    // Pre-sized to the row count; when no records are open the result is an empty
                    // list, not null.
                    final List<AccountWithRecord> _result = new ArrayList<AccountWithRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EdlusAccount _tmpAccount;
                        // An account object is built unless all five account columns are NULL;
                        // only in that case does the pair carry a null account.
                        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCompanyId) && _cursor.isNull(_cursorIndexOfEnabled))) {
                            _tmpAccount = new EdlusAccount();
                            _tmpAccount.setId(_cursor.getLong(_cursorIndexOfId));
                            final boolean _tmpActive;
                            _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
                            _tmpAccount.setActive(_tmpActive);
                            _tmpAccount.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                            _tmpAccount.setCompanyId(_cursor.isNull(_cursorIndexOfCompanyId) ? null : _cursor.getLong(_cursorIndexOfCompanyId));
                            final boolean _tmpEnabled;
                            _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
                            _tmpAccount.setEnabled(_tmpEnabled);
                        } else {
                            _tmpAccount = null;
                        }
                        final EdlusAccountArrivalRecord _tmpRecord;
                        // The record follows the same rule: it becomes null only when all four of
                        // its columns are NULL.
                        if (!(_cursor.isNull(_cursorIndexOfRecId) && _cursor.isNull(_cursorIndexOfAccountId) && _cursor.isNull(_cursorIndexOfDateArrived) && _cursor.isNull(_cursorIndexOfDateLeft))) {
                            _tmpRecord = new EdlusAccountArrivalRecord();
                            _tmpRecord.setRecId(_cursor.getLong(_cursorIndexOfRecId));
                            _tmpRecord.setAccountId(_cursor.isNull(_cursorIndexOfAccountId) ? null : _cursor.getLong(_cursorIndexOfAccountId));
                            _tmpRecord.setDateArrived(_cursor.isNull(_cursorIndexOfDateArrived) ? null : _cursor.getLong(_cursorIndexOfDateArrived));
                            // The WHERE clause keeps only rows where dateLeft IS NULL, so every
                            // record in this list ends up with a null dateLeft.
                            _tmpRecord.setDateLeft(_cursor.isNull(_cursorIndexOfDateLeft) ? null : _cursor.getLong(_cursorIndexOfDateLeft));
                        } else {
                            _tmpRecord = null;
                        }
                        final AccountWithRecord _item;
                        // Each joined row gives one pair, so an account with two open records, say
                        // recId 7 and 9, appears twice, once with each record.
                        _item = new AccountWithRecord();
                        _item.setAccount(_tmpAccount);
                        _item.setRecord(_tmpRecord);
                        _result.add(_item);
                    }
                    return _result;
                }
            }

            // Returns the shared statement to Room's pool only when the garbage collector
            // finalizes this callable, so the statement lives as long as the LiveData that holds
            // it.
            @Override
            public final void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Case-insensitive substring search on account names: both sides are lowered and the argument
     * is wrapped in %, so "an" matches "Anna" and "Jan". Because LIKE is used, % and _ in the
     * argument act as wildcards. An empty string matches every non-null name, and a null argument
     * makes the whole pattern NULL, so nothing matches.
     */
    @Override
    public final LiveData<List<EdlusAccount>> searchByName(String name) {
        final String _sql = "SELECT * FROM edlus_account WHERE LOWER(name) LIKE '%' || LOWER(?) || '%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The argument is bound once here, so every later refresh of this LiveData searches for
        // the same text; a different search needs a new call.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        // Only edlus_account is watched, because the query reads no other table.
        return database.getInvalidationTracker().createLiveData(new String[] { "edlus_account" }, false, new Callable<List<EdlusAccount>>() {
            @Nullable
            @Override
            public List<EdlusAccount> call() {
                try (Cursor _cursor = DBUtil.query(database, _statement, false, null)) {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
                    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
                    final List<EdlusAccount> _result = new ArrayList<EdlusAccount>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EdlusAccount _item;
                        // Unlike the join queries, every row here yields an object; there is no
                        // all-columns-NULL check.
                        _item = new EdlusAccount();
                        _item.setId(_cursor.getLong(_cursorIndexOfId));
                        final boolean _tmpActive;
                        _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
                        _item.setActive(_tmpActive);
                        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                        _item.setCompanyId(_cursor.isNull(_cursorIndexOfCompanyId) ? null : _cursor.getLong(_cursorIndexOfCompanyId));
                        final boolean _tmpEnabled;
                        _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
                        _item.setEnabled(_tmpEnabled);
                        _result.add(_item);
                    }
                    return _result;
                }
            }

            @Override
            public final void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns open records as observeOpenRecords does, further filtered by a case-insensitive
     * substring match on the account's name. A null name makes the LIKE pattern NULL and gives an
     * empty list. An empty string keeps every open record whose account has a non-null name.
     */
    @Override
    public final LiveData<List<AccountWithRecord>> searchOpenRecords(String name) {
        final String _sql = "SELECT account.*, record.* FROM edlus_account_arrival_record record INNER JOIN edlus_account account ON account.id = record.accountId WHERE record.dateLeft IS NULL AND LOWER(account.name) LIKE '%' || LOWER(?) || '%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        // Watches both tables, so an edit to either accounts or records runs the search again with
        // the same bound text.
        return database.getInvalidationTracker().createLiveData(new String[] { "edlus_account_arrival_record", "edlus_account" }, false, new Callable<List<AccountWithRecord>>() {
            @Nullable
            @Override
            public List<AccountWithRecord> call() {
                try (Cursor _cursor = DBUtil.query(database, _statement, false, null)) {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
                    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
                    final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "recId");
                    final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
                    final int _cursorIndexOfDateArrived = CursorUtil.getColumnIndexOrThrow(_cursor, "dateArrived");
                    final int _cursorIndexOfDateLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLeft");
                    final List<AccountWithRecord> _result = new ArrayList<AccountWithRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EdlusAccount _tmpAccount;
                        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCompanyId) && _cursor.isNull(_cursorIndexOfEnabled))) {
                            _tmpAccount = new EdlusAccount();
                            _tmpAccount.setId(_cursor.getLong(_cursorIndexOfId));
                            final boolean _tmpActive;
                            _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
                            _tmpAccount.setActive(_tmpActive);
                            _tmpAccount.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                            _tmpAccount.setCompanyId(_cursor.isNull(_cursorIndexOfCompanyId) ? null : _cursor.getLong(_cursorIndexOfCompanyId));
                            final boolean _tmpEnabled;
                            _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
                            _tmpAccount.setEnabled(_tmpEnabled);
                        } else {
                            _tmpAccount = null;
                        }
                        final EdlusAccountArrivalRecord _tmpRecord;
                        // The null checks match observeOpenRecords, and dateLeft is again always
                        // NULL here because of the filter.
                        if (!(_cursor.isNull(_cursorIndexOfRecId) && _cursor.isNull(_cursorIndexOfAccountId) && _cursor.isNull(_cursorIndexOfDateArrived) && _cursor.isNull(_cursorIndexOfDateLeft))) {
                            _tmpRecord = new EdlusAccountArrivalRecord();
                            _tmpRecord.setRecId(_cursor.getLong(_cursorIndexOfRecId));
                            _tmpRecord.setAccountId(_cursor.isNull(_cursorIndexOfAccountId) ? null : _cursor.getLong(_cursorIndexOfAccountId));
                            _tmpRecord.setDateArrived(_cursor.isNull(_cursorIndexOfDateArrived) ? null : _cursor.getLong(_cursorIndexOfDateArrived));
                            _tmpRecord.setDateLeft(_cursor.isNull(_cursorIndexOfDateLeft) ? null : _cursor.getLong(_cursorIndexOfDateLeft));
                        } else {
                            _tmpRecord = null;
                        }
                        final AccountWithRecord _item;
                        _item = new AccountWithRecord();
                        _item.setAccount(_tmpAccount);
                        _item.setRecord(_tmpRecord);
                        _result.add(_item);
                    }
                    return _result;
                }
            }

            @Override
            public final void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns every account with no WHERE or ORDER BY, so the list is in whatever order SQLite
     * returns the rows; it refreshes on any change to edlus_account.
     */
    @Override
    public final LiveData<List<EdlusAccount>> observeAll() {
        final String _sql = "SELECT * FROM edlus_account";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return database.getInvalidationTracker().createLiveData(new String[] { "edlus_account" }, false, new Callable<List<EdlusAccount>>() {
            @Nullable
            @Override
            public List<EdlusAccount> call() {
                try (Cursor _cursor = DBUtil.query(database, _statement, false, null)) {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
                    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
                    final List<EdlusAccount> _result = new ArrayList<EdlusAccount>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EdlusAccount _item;
                        _item = new EdlusAccount();
                        _item.setId(_cursor.getLong(_cursorIndexOfId));
                        final boolean _tmpActive;
                        _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
                        _item.setActive(_tmpActive);
                        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                        _item.setCompanyId(_cursor.isNull(_cursorIndexOfCompanyId) ? null : _cursor.getLong(_cursorIndexOfCompanyId));
                        final boolean _tmpEnabled;
                        _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
                        _item.setEnabled(_tmpEnabled);
                        _result.add(_item);
                    }
                    return _result;
                }
            }

            // Same cleanup as the other LiveData queries: the statement goes back to the pool only
            // when this callable is finalized.
            @Override
            public final void finalize() {
                _statement.release();
            }
        });
    }
}
