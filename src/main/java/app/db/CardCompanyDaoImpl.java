/*
 * One object backs both the card DAO and the company DAO, and kind decides which insert adapter,
 * clear statement and clear task it uses. Inserts, the clear and the card lookup are packaged as
 * QueryTask or ClearTableTask objects that receive this instance. The company lookup runs as a
 * blocking query on the caller's thread.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.List;

import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.EdlusCompany;

/**
 * Both interfaces declare deleteAll with the same signature, so the single method below serves
 * either role, and kind chooses which clear task it returns.
 */
public final class CardCompanyDaoImpl implements CardDao,CompanyDao {
    public final RoomDatabase database;

    public final SharedSQLiteStatement deleteStatement;

    public final EntityInsertionAdapter insertAdapter;
    // Selects the table-specific adapter, statement and delete task
    public final int kind;

    public CardCompanyDaoImpl(EdlusDatabase database, int kind) {
        this.kind = kind;
        this.database = database;
        // kind 1 gets variant 3 of the adapter and the statement; 0 and every other value fall
        // through to variant 2.
        switch (kind) {
            case 1:
                insertAdapter = new ArrivalEntityInsertAdapter(database, 3);
                deleteStatement = new ClearStatement(database, 3);
                break;
            default:
                insertAdapter = new ArrivalEntityInsertAdapter(database, 2);
                deleteStatement = new ClearStatement(database, 2);
                break;
        }
    }
    @Override
    public final sources.AccountSingle deleteAll() {
        // kind 0 uses clear task 2, which matches the variant-2 setup in the constructor; kind 1
        // and every other value use task 3.
        switch (kind) {
            case 0:
                {
                    ClearTableTask callable = new ClearTableTask(2, this);
                    return new sources.AccountSingle(callable);
                }
            default:
                {
                    ClearTableTask callable = new ClearTableTask(3, this);
                    return new sources.AccountSingle(callable);
                }
        }
    }

    /**
     * Uses QueryTask variant 2 whatever kind is, and passes the raw list through unchecked.
     */
    @Override
    public sources.AccountSingle insertCards(List cards) {
        QueryTask task = new QueryTask(2, this, cards);
        return new sources.AccountSingle(task);
    }
    /**
     * Uses QueryTask variant 4 whatever kind is.
     */
    @Override
    public sources.AccountSingle insertCompanies(List companies) {
        QueryTask task = new QueryTask(4, this, companies);
        return new sources.AccountSingle(task);
    }

    /**
     * Blocks like AccountDaoImpl.findById, but the SQL has no LIMIT; only the first row is read,
     * and no matching row gives null.
     */
    @Override
    public EdlusCompany getCompanyById(long id) {
        EdlusCompany _result;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM edlus_company WHERE id = ?", 1);
        _statement.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
            if (_cursor.moveToFirst()) {
                _result = new EdlusCompany();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                final boolean _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
                _result.setActive(_tmpActive);
                _result.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                final boolean _tmpEnabled;
                _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
                _result.setEnabled(_tmpEnabled);
            } else {
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }
    /**
     * The query is only prepared here: the id is bound and the statement goes to QueryTask variant
     * 3, wrapped in a CallableSingle. The bare enabled in WHERE keeps only rows whose enabled
     * value is non-zero.
     */
    @Override
    public sources.CallableSingle getCardById(long id) {
        final String _sql = "SELECT * FROM edlus_card WHERE id = ? AND enabled LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        QueryTask task = new QueryTask(3, this, _statement);
        return new sources.CallableSingle<>(task);
    }

}
