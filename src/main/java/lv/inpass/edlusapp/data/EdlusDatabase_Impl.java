/*
 * Implements EdlusDatabase's schema handling and DAO access the way Room expects. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates the five tables on a fresh install and drops them
 * for a destructive migration. The delegate relays create and open events to registered callbacks
 * and checks every table against its expected columns. The identity hash written into
 * room_master_table lets Room tell on open whether the stored schema is the one described here.
 * Each DAO getter builds its implementation once, on first use, and the invalidation tracker
 * watches all five tables.
 */
package lv.inpass.edlusapp.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.db.AccountDao;
import app.db.AccountDaoImpl;
import app.db.ArrivalRecordDao;
import app.db.ArrivalRecordDaoImpl;
import app.db.CardCompanyDaoImpl;
import app.db.CardDao;
import app.db.CompanyDao;
import app.db.MqttMessageDao;
import app.db.MqttMessageDaoImpl;

/**
 * What Room's annotation processor generates for EdlusDatabase; Room.databaseBuilder loads it by
 * name. The tables are those the migrations leave at version 4.
 */
public final class EdlusDatabase_Impl extends EdlusDatabase {
    // MD5 of the five CREATE TABLE statements below, joined without separators; it is stored in
    // room_master_table and compared on open.
    private static final String IDENTITY_HASH = "7786a821b6e3732e712464e59166c618";

    /**
     * DAOs are created lazily by the getters below; volatile lets the unlocked first check see an
     * instance that another thread has published.
     */
    private volatile AccountDao _accountDao;

    private volatile CardDao _cardDao;

    private volatile CompanyDao _companyDao;

    private volatile ArrivalRecordDao _arrivalRecordDao;

    private volatile MqttMessageDao _mqttMessageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 4 has to equal the @Database version; from the stored version and
        // hash, RoomOpenHelper decides whether to create, migrate or only validate, and it calls
        // back into the methods below.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only for a brand-new database file and builds the version 4 tables
                // directly, without the migrations, so these statements must produce exactly what
                // onValidateSchema expects of an upgraded database.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `edlus_account` (`id` INTEGER NOT NULL, `active` INTEGER NOT NULL, `name` TEXT, `companyId` INTEGER, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `edlus_card` (`id` INTEGER NOT NULL, `serial` TEXT, `active` INTEGER NOT NULL, `accountId` INTEGER, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `edlus_company` (`id` INTEGER NOT NULL, `active` INTEGER NOT NULL, `name` TEXT, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // recId is the key here, not id; accountId and dateArrived may not be NULL, while
                // dateLeft may.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `edlus_account_arrival_record` (`recId` INTEGER NOT NULL, `accountId` INTEGER NOT NULL, `dateArrived` INTEGER NOT NULL, `dateLeft` INTEGER, PRIMARY KEY(`recId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `edlus_mqtt_messages` (`id` INTEGER NOT NULL, `payload` BLOB, `topic` TEXT, PRIMARY KEY(`id`))");
                // room_master_table keeps a single row with id 42; INSERT OR REPLACE overwrites
                // it, so running this again still leaves one row holding the current hash.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Each drop tolerates a missing table, so a partly created schema can still be
                // cleared.
                _db.execSQL("DROP TABLE IF EXISTS `edlus_account`");
                _db.execSQL("DROP TABLE IF EXISTS `edlus_card`");
                _db.execSQL("DROP TABLE IF EXISTS `edlus_company`");
                _db.execSQL("DROP TABLE IF EXISTS `edlus_account_arrival_record`");
                _db.execSQL("DROP TABLE IF EXISTS `edlus_mqtt_messages`");
                // Callbacks are told only after the tables are gone, so they see the emptied
                // database.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Called after createAllTables, so registered callbacks can rely on the tables
                // existing.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open connection on the RoomDatabase before the invalidation tracker
                // sets up its tracking and before user callbacks run.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Before migrations run, drops any trigger whose name marks it as a Room FTS sync
                // trigger.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing to do after migrating; onValidateSchema still checks the result.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            /**
             * Compares each table as SQLite reports it with the entity's columns; runs after
             * migrations and when a database without room_master_table is opened.
             */
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The Column arguments are name, SQLite type, not-null flag, position in the
                // primary key (1 for the single key column, 0 otherwise), default value and
                // origin; the map's size hint matches the five columns.
                final HashMap<String, TableInfo.Column> _columnsEdlusAccount = new HashMap<String, TableInfo.Column>(5);
                _columnsEdlusAccount.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusAccount.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusAccount.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusAccount.put("companyId", new TableInfo.Column("companyId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusAccount.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEdlusAccount = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEdlusAccount = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEdlusAccount = new TableInfo("edlus_account", _columnsEdlusAccount, _foreignKeysEdlusAccount, _indicesEdlusAccount);
                // TableInfo.read asks SQLite for the table's real columns, keys and indices, and
                // equals compares them with the expected description.
                final TableInfo _existingEdlusAccount = TableInfo.read(_db, "edlus_account");
                if (! _infoEdlusAccount.equals(_existingEdlusAccount)) {
                    // A false result makes Room refuse to open the database and report expected
                    // against found; no later table is examined.
                    return new RoomOpenHelper.ValidationResult(false, "edlus_account(lv.inpass.edlusapp.domain.EdlusAccount).\n"
                            + " Expected:\n" + _infoEdlusAccount + "\n"
                            + " Found:\n" + _existingEdlusAccount);
                }
                // Same layout as edlus_account, with serial in place of name and accountId in
                // place of companyId.
                final HashMap<String, TableInfo.Column> _columnsEdlusCard = new HashMap<String, TableInfo.Column>(5);
                _columnsEdlusCard.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusCard.put("serial", new TableInfo.Column("serial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusCard.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusCard.put("accountId", new TableInfo.Column("accountId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusCard.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEdlusCard = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEdlusCard = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEdlusCard = new TableInfo("edlus_card", _columnsEdlusCard, _foreignKeysEdlusCard, _indicesEdlusCard);
                final TableInfo _existingEdlusCard = TableInfo.read(_db, "edlus_card");
                if (! _infoEdlusCard.equals(_existingEdlusCard)) {
                    return new RoomOpenHelper.ValidationResult(false, "edlus_card(lv.inpass.edlusapp.domain.EdlusCard).\n"
                            + " Expected:\n" + _infoEdlusCard + "\n"
                            + " Found:\n" + _existingEdlusCard);
                }
                // Four columns; unlike accounts and cards, there is no id column for another
                // table.
                final HashMap<String, TableInfo.Column> _columnsEdlusCompany = new HashMap<String, TableInfo.Column>(4);
                _columnsEdlusCompany.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusCompany.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusCompany.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusCompany.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEdlusCompany = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEdlusCompany = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEdlusCompany = new TableInfo("edlus_company", _columnsEdlusCompany, _foreignKeysEdlusCompany, _indicesEdlusCompany);
                final TableInfo _existingEdlusCompany = TableInfo.read(_db, "edlus_company");
                if (! _infoEdlusCompany.equals(_existingEdlusCompany)) {
                    return new RoomOpenHelper.ValidationResult(false, "edlus_company(lv.inpass.edlusapp.domain.EdlusCompany).\n"
                            + " Expected:\n" + _infoEdlusCompany + "\n"
                            + " Found:\n" + _existingEdlusCompany);
                }
                // Example: if the 3 to 4 rebuild left dateLeft NOT NULL, the found description
                // would show notNull true for it and the open would fail here.
                final HashMap<String, TableInfo.Column> _columnsEdlusAccountArrivalRecord = new HashMap<String, TableInfo.Column>(4);
                _columnsEdlusAccountArrivalRecord.put("recId", new TableInfo.Column("recId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusAccountArrivalRecord.put("accountId", new TableInfo.Column("accountId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusAccountArrivalRecord.put("dateArrived", new TableInfo.Column("dateArrived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusAccountArrivalRecord.put("dateLeft", new TableInfo.Column("dateLeft", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEdlusAccountArrivalRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEdlusAccountArrivalRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEdlusAccountArrivalRecord = new TableInfo("edlus_account_arrival_record", _columnsEdlusAccountArrivalRecord, _foreignKeysEdlusAccountArrivalRecord, _indicesEdlusAccountArrivalRecord);
                final TableInfo _existingEdlusAccountArrivalRecord = TableInfo.read(_db, "edlus_account_arrival_record");
                if (! _infoEdlusAccountArrivalRecord.equals(_existingEdlusAccountArrivalRecord)) {
                    return new RoomOpenHelper.ValidationResult(false, "edlus_account_arrival_record(lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord).\n"
                            + " Expected:\n" + _infoEdlusAccountArrivalRecord + "\n"
                            + " Found:\n" + _existingEdlusAccountArrivalRecord);
                }
                // payload is a nullable BLOB and topic nullable TEXT; a database whose 2 to 3 step
                // had not added topic would fail at this table.
                final HashMap<String, TableInfo.Column> _columnsEdlusMqttMessages = new HashMap<String, TableInfo.Column>(3);
                _columnsEdlusMqttMessages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusMqttMessages.put("payload", new TableInfo.Column("payload", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEdlusMqttMessages.put("topic", new TableInfo.Column("topic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEdlusMqttMessages = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEdlusMqttMessages = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEdlusMqttMessages = new TableInfo("edlus_mqtt_messages", _columnsEdlusMqttMessages, _foreignKeysEdlusMqttMessages, _indicesEdlusMqttMessages);
                final TableInfo _existingEdlusMqttMessages = TableInfo.read(_db, "edlus_mqtt_messages");
                if (! _infoEdlusMqttMessages.equals(_existingEdlusMqttMessages)) {
                    return new RoomOpenHelper.ValidationResult(false, "edlus_mqtt_messages(lv.inpass.edlusapp.domain.EdlusMqttMessage).\n"
                            + " Expected:\n" + _infoEdlusMqttMessages + "\n"
                            + " Found:\n" + _existingEdlusMqttMessages);
                }
                // Reached only when all five tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // The open helper takes the file name from the builder's configuration, plus the callback
        // above that drives creation, migration and validation.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the builder; by default it is the framework SQLite helper.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views; the five names listed are the tables whose
        // writes notify observers such as LiveData queries.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "edlus_account", "edlus_card", "edlus_company", "edlus_account_arrival_record", "edlus_mqtt_messages");
    }

    @Override
    public void clearAllTables() {
        // Room's check throws when this is called on the main thread, unless main-thread queries
        // were allowed on the builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction, so a failure part-way leaves every table as
            // it was.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `edlus_account`");
            _db.execSQL("DELETE FROM `edlus_card`");
            _db.execSQL("DELETE FROM `edlus_company`");
            _db.execSQL("DELETE FROM `edlus_account_arrival_record`");
            _db.execSQL("DELETE FROM `edlus_mqtt_messages`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful was reached; the
            // checkpoint and VACUUM below run either way.
            super.endTransaction();
            // A full WAL checkpoint copies logged pages into the main file; the returned cursor is
            // closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so the VACUUM is skipped while an outer
            // transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked creation: the unlocked read returns an existing DAO cheaply, and the check
     * under the database's lock ensures only one is built. The other four getters follow the same
     * pattern.
     */
    @Override
    public AccountDao getAccountDao() {
        if (_accountDao != null) {
            return _accountDao;
        } else {
            synchronized (this) {
                if (_accountDao == null) {
                    _accountDao = new AccountDaoImpl(this);
                }
                return _accountDao;
            }
        }
    }

    @Override
    public CardDao getCardDao() {
        if (_cardDao != null) {
            return _cardDao;
        } else {
            synchronized (this) {
                if (_cardDao == null) {
                    // One implementation class backs both CardDao and CompanyDao; its second
                    // constructor argument, 0 here and 1 in getCompanyDao, tells the two uses
                    // apart.
                    _cardDao = new CardCompanyDaoImpl(this, 0);
                }
                return _cardDao;
            }
        }
    }

    @Override
    public CompanyDao getCompanyDao() {
        if (_companyDao != null) {
            return _companyDao;
        } else {
            synchronized (this) {
                if (_companyDao == null) {
                    _companyDao = new CardCompanyDaoImpl(this, 1);
                }
                return _companyDao;
            }
        }
    }

    @Override
    public ArrivalRecordDao getArrivalRecordDao() {
        if (_arrivalRecordDao != null) {
            return _arrivalRecordDao;
        } else {
            synchronized (this) {
                if (_arrivalRecordDao == null) {
                    _arrivalRecordDao = new ArrivalRecordDaoImpl(this);
                }
                return _arrivalRecordDao;
            }
        }
    }

    @Override
    public MqttMessageDao getMqttMessageDao() {
        if (_mqttMessageDao != null) {
            return _mqttMessageDao;
        } else {
            synchronized (this) {
                if (_mqttMessageDao == null) {
                    _mqttMessageDao = new MqttMessageDaoImpl(this);
                }
                return _mqttMessageDao;
            }
        }
    }
}
