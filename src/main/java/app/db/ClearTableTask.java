/*
 * Callable that empties one table by running a DAO's shared deleteStatement inside a transaction,
 * with taskType picking the DAO class that dao is cast to. Each branch acquires the compiled
 * statement, opens a transaction on that DAO's database, executes the delete, marks success, ends
 * the transaction, then releases the statement. Which SQL runs is decided by how that DAO built
 * its deleteStatement, not here.
 */
package app.db;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ClearTableTask implements Callable<Void> {
    // Selects which DAO's clear statement call() runs.
    public final int taskType;
    /**
     * Must be an instance of the class that taskType's branch casts to, or call() throws
     * ClassCastException; for example, taskType 1 needs an AccountDaoImpl.
     */
    public final Object dao;

    public ClearTableTask(int taskType, Object dao) {
        this.taskType = taskType;
        this.dao = dao;
    }

    @Override
    public Void call() {
        switch (this.taskType) {
            case 0: {
                ArrivalRecordDaoImpl arrivalRecordDaoImpl = (ArrivalRecordDaoImpl) this.dao;
                // Acquired before the transaction so the outer finally can release it even if
                // beginTransaction or the delete throws; acquire and release must stay paired for
                // the shared statement to be reused.
                SupportSQLiteStatement statement = arrivalRecordDaoImpl.deleteStatement.acquire();
                try {
                    arrivalRecordDaoImpl.database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        // Reached only if executeUpdateDelete returns; otherwise endTransaction
                        // rolls the delete back. The affected row count is discarded.
                        arrivalRecordDaoImpl.database.setTransactionSuccessful();
                    } finally {
                        arrivalRecordDaoImpl.database.endTransaction();
                    }
                } finally {
                    arrivalRecordDaoImpl.deleteStatement.release(statement);
                }
                // Returns null because Callable<Void> has no value to produce.
                return null;
            }
            case 1: {
                AccountDaoImpl accountDaoImpl = (AccountDaoImpl) this.dao;
                SupportSQLiteStatement statement = accountDaoImpl.deleteStatement.acquire();
                try {
                    accountDaoImpl.database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        accountDaoImpl.database.setTransactionSuccessful();
                    } finally {
                        accountDaoImpl.database.endTransaction();
                    }
                } finally {
                    accountDaoImpl.deleteStatement.release(statement);
                }
                return null;
            }
            case 2: {
                CardCompanyDaoImpl cardCompanyDaoImpl = (CardCompanyDaoImpl) this.dao;
                // The field is read once into a local, so acquire and release use the same
                // statement object.
                SharedSQLiteStatement deleteStatement = cardCompanyDaoImpl.deleteStatement;
                SupportSQLiteStatement statement = deleteStatement.acquire();
                try {
                    cardCompanyDaoImpl.database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        cardCompanyDaoImpl.database.setTransactionSuccessful();
                    } finally {
                        cardCompanyDaoImpl.database.endTransaction();
                    }
                } finally {
                    deleteStatement.release(statement);
                }
                return null;
            }
            // Runs the same steps as case 2 on the same deleteStatement field of
            // CardCompanyDaoImpl.
            case 3: {
                CardCompanyDaoImpl cardCompanyDaoImpl = (CardCompanyDaoImpl) this.dao;
                SharedSQLiteStatement deleteStatement = cardCompanyDaoImpl.deleteStatement;
                SupportSQLiteStatement statement = deleteStatement.acquire();
                try {
                    cardCompanyDaoImpl.database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        cardCompanyDaoImpl.database.setTransactionSuccessful();
                    } finally {
                        cardCompanyDaoImpl.database.endTransaction();
                    }
                } finally {
                    deleteStatement.release(statement);
                }
                return null;
            }
            // Every taskType other than 0 to 3 lands here and expects a MqttMessageDaoImpl.
            default: {
                MqttMessageDaoImpl mqttMessageDaoImpl = (MqttMessageDaoImpl) this.dao;
                SupportSQLiteStatement statement = mqttMessageDaoImpl.deleteStatement.acquire();
                try {
                    mqttMessageDaoImpl.database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        mqttMessageDaoImpl.database.setTransactionSuccessful();
                    } finally {
                        mqttMessageDaoImpl.database.endTransaction();
                    }
                } finally {
                    mqttMessageDaoImpl.deleteStatement.release(statement);
                }
                return null;
            }
        }
    }
}
