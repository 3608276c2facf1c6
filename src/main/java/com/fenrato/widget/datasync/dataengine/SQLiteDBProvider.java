package com.fenrato.widget.datasync.dataengine;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;

/*
/// This class resembles the Android sqlite middle extra layer for Android, providing additional
/// functionalities to automatically create and maintain data schema and data management.
/// The SQLiteDBProvider is initialized with the sqlite database connection path.
/// Using the MetadataClass provided for a PersistentState, this class will automatically attempt to
/// maintain and perform schema operations. Schema information is cached, so the database schema
/// is queried only once per table. It also provides read and write operations.
*/
public class SQLiteDBProvider implements DataProvider
{
    /**
     * Path handed to openDatabase each time a connection is opened.
     */
    private String _connectionString;

    /**
     * Opened by initializeConnection, then closed and set to null by deinitializeConnection around
     * each public read or persist.
     */
    private SQLiteDatabase _database;

    /**
     * A private instance rather than SchemaHandler.getInstance(). The cache lives as long as this
     * provider and outlasts each connection.
     */
    private SchemaHandler _schemaHandler;

    /**
     * When false, neither persisting nor reading touches the schema, so tables must already match
     * the metadata.
     */
    public boolean autoSchemaUpdates;

    public ArrayList<MetadataClass> metadataClasses;

    /*
    /// Constructor for SQLiteDBProvider
    /// Parameters:
    /// dbName -- String with the connection string to the database as provided by SQLite
    */
    public SQLiteDBProvider(String dbName)
    {
        _connectionString = dbName;
        _schemaHandler = new SchemaHandler();
        autoSchemaUpdates = true;
        metadataClasses = new ArrayList<MetadataClass>();
        System.out.println("CurrentDB:" + _connectionString);
    }

    /*
    /// Internal method to initialize the connection to the SQLite database
    /// Returns:
    /// ResultInfo object with the result of initialization
    */
    private ResultInfo initializeConnection()
    {
        if (null == _database)
        {
            try
            {
                // CREATE_IF_NECESSARY creates a missing database file instead of failing.
                _database = SQLiteDatabase.openDatabase(_connectionString, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            }
            catch (SQLiteException ex)
            {
                // Open failures are returned as CANTOPEN rather than thrown.
                return new ResultInfo(ResultCode.CANTOPEN,ex.getMessage(),"InitializeConnection failed");
            }
        }
        return ResultInfo.getEmptyResult();
    }

    /*
    /// Internal method to terminate connection to the SQLite database
    /// Parameters:
    /// resultInfo -- the ResultInfo object to return after the database connection closes
    /// Returns:
    /// ResultInfo object with the operation result
    */
    ResultInfo deinitializeConnection(ResultInfo resultInfo)
    {
        if (null != _database)
        {
            _database.close();
            // Clearing the field lets the next initializeConnection open a fresh handle.
            _database = null;
        }
        // The caller's result passes through unchanged, so the connection closes on success and
        // error alike.
        return resultInfo;
    }

    /*
    /// Internal method that checks the database schema for the corresponding table.
    /// If such table does not exist, it creates the table.
    /// Otherwise it updates the schema to reflect all columns exist in the corresponding table
    /// Parameters:
    /// mdClass -- A MetadataClass object that is a part of some PersistentState operation
    /// Returns:
    /// ResultInfo object with the operation result
    */
    ResultInfo updateSchemaForTable(MetadataClass mdClass)
    {

        boolean schemaIsOK = true;
        String tableName = mdClass.name;
        // A class that opts out is never compared with the database, and nothing is cached for it.
        if (mdClass.suppressAutoSchemaUpdate)
        {
            return ResultInfo.getEmptyResult();
        }
        // The database is queried only the first time a table is seen; after that the cached
        // columns are trusted. A table that does not exist yields no rows and stays uncached, so
        // it is created below.
        if (!_schemaHandler.checkTable(tableName))
        {
            // need to check the database schema - if table exists
            String str = mdClass.getTableExistsStatement();
            Cursor cursor = _database.rawQuery(str, null);
            while (cursor.moveToNext())
            {
                // Each row must carry the column name at index 1 and its type at index 2.
                String  columnName = cursor.getString(1);
                String columnType = cursor.getString(2);
                _schemaHandler.addColumn(columnName, columnType, tableName);
            }
            cursor.close();
            ResultInfo res = updateIndicesSchemaForTable(mdClass);
            if (res.hasError())
            {
                    return res;
            }

        }

        // Any member missing from the cache triggers a schema change. Existing columns are never
        // altered, and database columns with no member are left alone.
        for (MetadataMember mm : mdClass.members)
        {
            if (!_schemaHandler.checkColumn(tableName, mm.name))
            {
                schemaIsOK = false;
                break;
            }
        }

        if (!schemaIsOK)
        {
            // table does not exist
            if (!_schemaHandler.checkTable(tableName))
            {
                // need to create table
                // need to add columns
                String str = mdClass.getCreateTableStatement();
                _database.execSQL(str);

                for (MetadataMember mm : mdClass.members)
                {
                    _schemaHandler.addColumn(mm.name, mm.createColumnTypeString(), tableName);
                }
                // Process Indices here
                ArrayList<String> vIndices = mdClass.getCreateIndicesStatements();
                for (String stmt : vIndices)
                {
                    _database.execSQL(stmt);
                }

                ArrayList<Index> idxInfo = mdClass.getIndicesInfo();
                for (Index idx : idxInfo)
                {
                    _schemaHandler.addIndex(idx.name, mdClass.name, idx.unique, idx.columns);
                }
            }
            else
            {
                // For an existing table, one statement runs per missing member, and each column is
                // cached right after its statement runs.
                for (MetadataMember mm : mdClass.members)
                {
                    if (!_schemaHandler.checkColumn(tableName, mm.name))
                    {
                            String str = mdClass.getAddColumnStatement(mm);
                            _database.execSQL(str);
                            _schemaHandler.addColumn(mm.name, mm.createColumnTypeString(), tableName);
                    }
                }
            }
        }

        return ResultInfo.getEmptyResult();
    }

    /*
    /// Internal method that updates the index schema information for the
    /// DB structures with that reflected in the MetadataClass provided
    /// Parameters:
    /// mdClass - A MetadataClass object with which the schema indices need to get updated
    /// Returns:
    /// ResultInfo object with the operation result
    */
    private ResultInfo updateIndicesSchemaForTable(MetadataClass mdClass)
    {
        String str = mdClass.getExistingIndicesStatement();
        Cursor cursor = _database.rawQuery(str, null);
        while (cursor.moveToNext())
        {
            // Each row must carry the index name at 1 and a unique flag at 2, where nonzero means
            // unique. Each per-index row carries the position at 0 and the column name at 2.
            String idxName = cursor.getString(1);
            boolean indexUnique = cursor.getInt(2) != 0;

            // Get index informaton
            String strQry = mdClass.getIndexExistsStatementForIndex(idxName);
            ArrayList<IndexedColumn> vIndexedColumns = new ArrayList<IndexedColumn>();
            Cursor idxInfoCursor = _database.rawQuery(strQry, null);
            while (idxInfoCursor.moveToNext())
            {
                IndexedColumn idxColumn = new IndexedColumn();
                idxColumn.posInIndex = idxInfoCursor.getInt(0);
                idxColumn.columnName = idxInfoCursor.getString(2);
                vIndexedColumns.add(idxColumn);
            }
            idxInfoCursor.close();
            // addIndex ignores a name that is already cached, so reloading adds no duplicates.
            _schemaHandler.addIndex(idxName, mdClass.name, indexUnique, vIndexedColumns);
        }
        cursor.close();
        return ResultInfo.getEmptyResult();
    }

    /*
    /// Internal method that executes insert DML operation for the PersistentState provided.
    /// After insert is complete, the row id of the inserted row is stored in the
    /// autoIncValue of the PersistentState
    /// Parameters:
    /// pc - The PersistentState object to be saved in the database.
    /// Returns:
    /// ResultInfo object with the operation result
    */
    private ResultInfo executeInsertOfData(PersistentState pc) throws SQLException
    {
        String sql = pc.metadataClass.getInsertStatement();

        SQLiteStatement statement = _database.compileStatement(sql);
        // When called from persistChangesImpl, this transaction is nested. Ending it without
        // success marks the outer transaction as failed too.
        _database.beginTransaction();
        try
        {
            statement.clearBindings();
            // Values bind in list order to parameters 1..n, so pc.values must follow the column
            // order of the insert statement.
            for (int i = 0; i < pc.values.size(); i++)
            {
                PersistentValue val = pc.values.get(i);
                // A value of a type that can't be bound fails the insert, so no row is written
                // without it.
                ResultInfo bound = bindObject(statement, i + 1, val.value);
                if (bound.hasError())
                {
                    return bound;
                }
            }
            // The new row id is kept on the state for the history-log step in persistChangesImpl.
            pc.autoIncValue = statement.executeInsert(); // last inserted value
            _database.setTransactionSuccessful();
        }
        finally
        {
            _database.endTransaction();
            statement.close();
        }
        return ResultInfo.getEmptyResult();
    }

    /*
    /// Internal method that maps an object to a value in a SQLiteStatement object
    /// Parameters:
    /// statement -- SQLiteStatement object to map to
    /// pos -- The position of the parameter in the SQLiteStatement
    /// val -- Object to bind into the SQLiteStatement
    /// Returns:
    /// ResultInfo object with the operation result
    */
    private ResultInfo bindObject(SQLiteStatement statement, int pos, Object val)
    {
        if (null == val)
        {
            statement.bindNull(pos);
            return ResultInfo.getEmptyResult();
        }

        // Matching is by exact simple class name, so subclasses of these types fall through to
        // MISMATCH. GregorianCalendar therefore needs its own branch.
        String strClassName = val.getClass().getSimpleName();
        if (strClassName.compareTo(String.class.getSimpleName()) == 0 || strClassName.compareTo(UUID.class.getSimpleName()) == 0)
        {
            statement.bindString(pos, val.toString());
        }
        else if (strClassName.compareTo(Integer.class.getSimpleName()) == 0)
        {
            statement.bindLong(pos, (int) val);
        }
        else if (strClassName.compareTo(Long.class.getSimpleName()) == 0)
        {
            statement.bindLong(pos, (long)val);
        }
        else if (strClassName.compareTo(Boolean.class.getSimpleName()) == 0)
        {
            // Booleans are stored as 1 or 0. readDataImpl turns nonzero back into true for boolean
            // members.
            statement.bindLong(pos, (boolean)val ? 1:0);
        }
        else if (strClassName.compareTo(Double.class.getSimpleName()) == 0)
        {
            statement.bindDouble(pos, (double)val);
        }
        else if (strClassName.compareTo(Float.class.getSimpleName()) == 0)
        {
            statement.bindDouble(pos, (float)val);
        }
        else if (strClassName.compareTo(Date.class.getSimpleName()) == 0)
        {
            // Dates and calendars are stored as epoch milliseconds, so one second after the epoch
            // binds as 1000.
            statement.bindLong(pos, ((Date)val).getTime());
        }
        else if (strClassName.compareTo(Calendar.class.getSimpleName()) == 0)
        {
            statement.bindLong(pos, ((Calendar)val).getTimeInMillis());
        }
        else if (strClassName.compareTo(GregorianCalendar.class.getSimpleName()) == 0)
        {
            statement.bindLong(pos, ((Calendar)val).getTimeInMillis());
        }
        else
        {
            String message = "Support for type";
            message += val.getClass().toString();
            message += " is not implemented yet";
            // Unsupported types are reported in the result, not thrown.
            return new ResultInfo(ResultCode.MISMATCH,message,"Database::Bind");
        }
        return ResultInfo.getEmptyResult();
    }

    /*
    /// Internal method that executes update of column values in the database based on the identity
    /// and version column(s) provided.
    /// Parameters:
    /// pc -- PersistentState object that has changed
    /// Returns:
    /// ResultInfo object with the result operation
    */
    private ResultInfo executeUpdateOfData(PersistentState pc) throws SQLException
    {
        String sql = pc.metadataClass.getUpdateStatement();

        // Parameters are collected in two passes. The first adds every non-identity value in
        // member order, with the version incremented. The second adds the identity and version
        // values as read. The update statement's placeholders must follow exactly this order.
        ArrayList<Object> list = new ArrayList<Object>();
        for (PersistentValue val : pc.values)
        {
            if (!val.metadataMember.identity)
            {
                if (val.metadataMember.version)
                {
                    // The version must hold an Integer; a row read with version 4 is written back
                    // with 5.
                    list.add((int)val.value+1);
                }
                else
                {
                    // Only exact Date, Calendar and GregorianCalendar instances become epoch
                    // milliseconds, matching how bindObject stores them on insert.
                    if (val.value != null && (val.value.getClass().equals(Calendar.class) || val.value.getClass().equals(GregorianCalendar.class)))
                    {
                        list.add(((Calendar)val.value).getTimeInMillis());
                    }
                    else if (val.value != null && val.value.getClass().equals(Date.class))
                    {
                        list.add(((Date)val.value).getTime());
                    }
                    else
                    {
                        list.add(val.value);
                    }
                }
            }
        }
        for (PersistentValue val : pc.values)
        {
            if (val.metadataMember.identity || val.metadataMember.version)
            {
                list.add(val.value);
            }
        }
        try
        {
            _database.execSQL(sql,list.toArray());
        }
        catch (SQLiteException ex)
        {
            return new ResultInfo(ResultCode.SQL_ERROR, "executeUpdateOfData failed",ex.getMessage());
        }
        return ResultInfo.getEmptyResult();
    }

    /*
    /// Internal method to execute delete on a certain item from the database. PK-based method.
    /// Parameters:
    /// pc -- PersistentState object that has changed. This object must have at least one PK column
    /// Returns:
    /// ResultInfo object with the result operation
    */
    private ResultInfo executeDeleteOfData(PersistentState pc) throws SQLException
    {
        String sql = pc.metadataClass.getDeleteStatement();

        // Only the first identity value is bound, so the delete statement must take exactly one
        // parameter. With no identity member, that parameter is null.
        Object pkVals[] = new Object[1];
        for (PersistentValue val : pc.values) {
            if (val.metadataMember.identity) {
                pkVals[0] = val.value;
                break;
            }
        }

        try{
            _database.execSQL(sql,pkVals);
        }
        catch(SQLiteException ex)
        {
            return new ResultInfo(ResultCode.SQL_ERROR, "executeUpdateOfData failed",ex.getMessage());
        }
        return ResultInfo.getEmptyResult();
    }

    /*
    /// Method to execute write changes (Insert, Update or Delete)
    /// Parameters:
    /// pc -- PersistentState object that needs to be persisted
    /// Returns:
    /// ResultInfo object with the result operation
    */
    private ResultInfo executeWriteOfData(PersistentState pc)
    {
        try
        {
            // Clean and any other state write nothing and report success.
            switch (pc.state)
            {
                case Inserted:
                    return executeInsertOfData(pc);
                case Modified:
                    return executeUpdateOfData(pc);
                case Deleted:
                    return executeDeleteOfData(pc);
                default:
                    break;
            }
        }
        catch(SQLException ex)
        {
            String message = "Execute write of data failed for " + pc.state.toString() + " operation.";
            return new ResultInfo(ResultCode.NOTFOUND,message,"Database::executeWriteOfData");
        }
        return ResultInfo.getEmptyResult();
    }

    /*
    /// Internal method to perform an array of persistent state changes. The changes are performed iteratively.
    /// First all schema changes are executed, then data changes are executed.
    /// Parameters:
    /// changes -- Array of PersistentState operations to be performed
    /// Retuns:
    /// ResultInfo object with the operation result
    */
    private ResultInfo persistChangesImpl(ArrayList<PersistentState> changes)
    {
        ResultInfo resultInfo = ResultInfo.getEmptyResult();
        // All schema changes run before the transaction opens, so they stay in place even when a
        // later data write fails and is rolled back.
        if (autoSchemaUpdates)
        {
            // Update schema for tables
            for (PersistentState ps : changes)
            {
                resultInfo = updateSchemaForTable(ps.metadataClass);
                if (resultInfo.hasError())
                {
                    return resultInfo;
                }
            }
        }

        try
        {
            // Every write shares this transaction. Any return before setTransactionSuccessful ends
            // it unsuccessfully and rolls back all writes of the batch.
            _database.beginTransaction();
            int index=0;
            for(PersistentState change : changes)
            {
                resultInfo = executeWriteOfData(change);
                if (resultInfo.hasError())
                {
                    return resultInfo;
                }
                // the history log entry following an insert gets the generated key
                if (change.state == DataState.Inserted && change.autoIncValue != 0 && change.metadataClass.maintainHistoryLog)
                {
                    MetadataMember aiMember = change.metadataClass.getAutoincrementalMember();
                    if (aiMember != null && aiMember.identity)
                    {
                        // Precondition: the history-log state sits directly after its insert in
                        // changes. Its first value is the key that receives the new row id.
                        PersistentState historyLogItem = changes.get(index+1);
                        PersistentValue fkValue = historyLogItem.values.get(0);
                        fkValue.value = change.autoIncValue;
                    }
                }
                index++;
            }
            _database.setTransactionSuccessful();
            return resultInfo;
        }
        finally
        {
            _database.endTransaction();
        }
    }

    /*Internal method to perform reading of data*/
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ResultInfo readDataImpl(String sqlStatement, ArrayList<Object> queryParameters, MetadataClass mdClass)
    {
        // Without metadata an empty class is used, and every result column becomes an appended
        // member.
        boolean scalarQuery = mdClass == null;
        if (mdClass == null)
        {
            mdClass = new MetadataClass("","");
        }

        if (autoSchemaUpdates)
        {
            // Only a class with members is checked against the schema, so the empty fallback never
            // creates a table.
            if(mdClass.members.size() > 0)
            {
                ResultInfo resultInfo = updateSchemaForTable(mdClass);
                if (resultInfo.hasError())
                {
                    return resultInfo;
                }
            }
        }
        ArrayList<PersistentState> states = new ArrayList<PersistentState>();
        Cursor cursor = null;
        try
        {
            _database.beginTransaction();
            // rawQuery takes only strings, so every parameter is bound as its toString text. A
            // null parameter throws and ends as SQL_ERROR.
            ArrayList<String> params = new ArrayList<String>(); //collect params as a string
            if(queryParameters != null)
            {
                for (Object obj : queryParameters) {
                    params.add(obj.toString());
                }
            }
            cursor = _database.rawQuery(sqlStatement, params.toArray(new String[params.size()]));

            int count = cursor.getColumnCount();
            HashMap<String, Integer> resultSetPos = new HashMap<String, Integer>();
            for (int i = 0; i < count; i++)
            {
                String name = cursor.getColumnName(i);// colum names
                // Result columns unknown to mdClass are appended as Object members only to the
                // empty class of a scalar query; an entity's class is left as it is and such a
                // column is not read.
                if (mdClass.getSlotNumberOfMetadataMember(name) == -1)
                {
                    if (!scalarQuery)
                    {
                        continue;
                    }
                    mdClass.appendProperty(name, Object.class, true, false, false, false, false);
                }
                // Values are filled by cursor column, so the column index is kept.
                resultSetPos.put(name, i + 1);
            }
            while(cursor.moveToNext())
            {
                SparseArray<PersistentValue> mapping = new SparseArray<PersistentValue>(mdClass.members.size());
                PersistentState state = new PersistentState(mdClass);
                // Rows read back are Clean, which executeWriteOfData skips unless the state is
                // changed.
                state.state = DataState.Clean;
                for (int i = 0; i < mdClass.members.size(); i++)
                {
                    MetadataMember member = mdClass.members.get(i);
                    PersistentValue val = new PersistentValue();
                    val.metadataMember = member;
                    state.values.add(val);
                    Integer pos = resultSetPos.get(member.name);
                    if (pos == null)
                    {
                        resultSetPos.remove(member.name);
                    }
                    else
                    {
                        mapping.put(pos - 1, val);
                    }
                }
                for (int i = 0; i < count; i++)
                {
                    if (mapping.get(i) == null)
                    {
                        continue;
                    }
                    int type = cursor.getType(i);
                    switch (type)
                    {
                        case Cursor.FIELD_TYPE_NULL:
                            mapping.get(i).value = null;
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            // REAL values arrive as Double for double members, else as Float.
                            mapping.get(i).value = mapping.get(i).metadataMember.type.equals(double.class)
                                    || mapping.get(i).metadataMember.type.equals(Double.class)
                                    ? (Object) cursor.getDouble(i) : (Object) cursor.getFloat(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            mapping.get(i).value = cursor.getString(i);
                            break;
                        // INTEGER values are decoded by the member's declared type: int, long or
                        // GregorianCalendar as a long, boolean (nonzero is true), or Calendar and
                        // Date from epoch milliseconds. Any other type, including Object for
                        // appended members, gets getInt.
                        case Cursor.FIELD_TYPE_INTEGER:
                            Class memberType = mapping.get(i).metadataMember.type;
                            if (memberType.equals(int.class))
                            {
                                mapping.get(i).value = cursor.getInt(i);
                                break;
                            }
                            if (memberType.equals(long.class) || memberType.equals(GregorianCalendar.class))
                            {
                                mapping.get(i).value = cursor.getLong(i);
                                break;
                            }
                            if (memberType.equals(boolean.class))
                            {
                                mapping.get(i).value = (cursor.getInt(i) != 0);
                                break;
                            }
                            if (memberType.equals(Calendar.class))
                            {
                                GregorianCalendar grCal = new GregorianCalendar();
                                grCal.setTimeInMillis(cursor.getLong(i));
                                mapping.get(i).value = grCal;
                                break;
                            }
                            if (memberType.equals(Date.class))
                            {
                                mapping.get(i).value = new Date(cursor.getLong(i));
                                break;
                            }
                            mapping.get(i).value = cursor.getInt(i);
                            break;
                        default:
                            // Column types with no branch here, such as BLOB, end the whole read
                            // with MISMATCH.
                            return new ResultInfo(ResultCode.MISMATCH,"Cannot translate database type", null);
                    }
                }
                states.add(state);
            }
            _database.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            // Any exception, including an invalid statement, becomes SQL_ERROR with the
            // exception's message.
            return new ResultInfo(ResultCode.SQL_ERROR,"readDataImpl", e.getMessage());
        }
        finally
        {
            // Closed here, so a read that ends early with MISMATCH or SQL_ERROR closes it too.
            if (cursor != null)
            {
                cursor.close();
            }
            _database.endTransaction();
        }
        // On success the result holds one Clean state per row, in cursor order.
        return new ResultInfo(states);
    }

    /*Methods that implement the Data provider*/

    /*
    /// Method to find an index given some name
    */
    @Override
    public ResultInfo checkIndex(String indexName)
    {
        // Same open, work, close cycle as persistChanges.
        ResultInfo resultInfo = initializeConnection();
        if (resultInfo.hasError())
        {
            return resultInfo;
        }
        // PRAGMA takes no bound parameters, so quotes in the name are escaped
        String safeIndexName = indexName == null ? null : indexName.replace("'", "''");
        String strQuery = "PRAGMA index_info('" + safeIndexName + "')";
        Cursor cr = _database.rawQuery(strQuery, null);
        int count = cr.getCount();
        cr.close();
        if(count == 0)
           return deinitializeConnection(new ResultInfo(ResultCode.NOTFOUND,"Index doesn't exist","Database::CheckIndex"));
        return deinitializeConnection(ResultInfo.getEmptyResult());
    }

    /*
    /// Method to persist changes to the database
    */
    @Override
    public ResultInfo persistChanges(ArrayList<PersistentState> changes)
    {
        // Each call opens and closes its own connection, while the schema cache outlives it.
        ResultInfo resultInfo = initializeConnection();
        if (resultInfo.hasError())
        {
            return resultInfo;
        }
        try
        {
            resultInfo = persistChangesImpl(changes);
        }
        finally
        {
            // A schema statement that throws still closes the connection.
            deinitializeConnection(resultInfo);
        }
        return resultInfo;
    }



    /*
    /// Method to perform reading of data from the database
    /// Parameters:
    /// sqlStatement -- String with the actual SQL query to be executed
    /// queryParameter -- ArrayList<Object> that contains the parameters for the query. Provide null for no parameters
    /// mdClass -- An option MetadataClass object for shaping the result set. Provide null if the schema of the
    ///             returned table is known apriori
    */
    @Override
    public ResultInfo readDataWithSQLQuery(String sqlStatement, ArrayList<Object> queryParameter, MetadataClass mdClass)
    {
        // Same open, work, close cycle as persistChanges.
        ResultInfo resultInfo = initializeConnection();
        if (resultInfo.hasError())
        {
            return resultInfo;
        }
        try
        {
            resultInfo = readDataImpl(sqlStatement, queryParameter, mdClass);
        }
        finally
        {
            deinitializeConnection(resultInfo);
        }
        return resultInfo;
    }

}
