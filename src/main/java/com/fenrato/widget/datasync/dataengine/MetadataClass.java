package com.fenrato.widget.datasync.dataengine;

import java.util.ArrayList;
import java.util.Collections;

public class MetadataClass {
	public String name;
	public String longName;
	public ArrayList<MetadataMember> members;
	public boolean suppressAutoSchemaUpdate;
	public boolean maintainHistoryLog;

	/**
	 * Each cache stays null until first built, and nothing here resets it.
	 */
	private ArrayList<String> _createIndicesStatements;
	private ArrayList<Index> _indicesInfo;
	private String _createTableStatement;
	private String _addColumnsStatement;
	private String _tableExistsStatement;
	private String _existingIndicesStatement;
	private String _insertStatement;
	private String _updateStatement;
	private String _deleteStatement;

    public MetadataClass(String name, String longName) {
        this.name = name;
        this.longName = longName;
        this.suppressAutoSchemaUpdate = false;
        this.maintainHistoryLog = true;
        this.members = new ArrayList<MetadataMember>();
    }
	public MetadataClass(String name, String longName, boolean suppressAutoSchemaUpdate, boolean maintainHistoryLog) {
		this.name = name;
		this.longName = longName;
		this.suppressAutoSchemaUpdate = suppressAutoSchemaUpdate;
		this.maintainHistoryLog = maintainHistoryLog;
		this.members = new ArrayList<MetadataMember>();
	}

	/**
	 * Example: table Note with id (int, identity, autoincremental) and title (String, nullable)
	 * gives lines [id] INTEGER PRIMARY KEY AUTOINCREMENT and [title] VARCHAR NULL, joined by a
	 * comma and CRLF. Non-nullable columns get no NOT NULL clause.
	 */
	public String getCreateTableStatement() {
		if (null != _createTableStatement) {
			return _createTableStatement;
		}

		StringBuilder statement = new StringBuilder();

		statement.append("CREATE TABLE [").append(this.name).append("]\r\n(\r\n");
		boolean first = true;
		for (MetadataMember m : this.members) {
			if (first) {
				first = false;
			} else {
				statement.append(",\r\n");
			}
			statement.append("\t[").append(m.name).append("] ")
					.append(m.createColumnTypeString());
			if (m.nullable) {
				statement.append(" NULL");
			}
			if (m.identity) {
				statement.append(" PRIMARY KEY");
				// AUTOINCREMENT is written only for a member that is also the identity.
				if (m.autoIncremental) {
					statement.append(" AUTOINCREMENT");
				}
			}
		}

		statement.append("\r\n)\r\n");
		_createTableStatement = statement.toString();

		return _createTableStatement;
	}

	public String getTableExistsStatement() {
		if (null != _tableExistsStatement) {
			return _tableExistsStatement;
		}

		// SQLite returns no rows from table_info for a table that does not exist.
		_tableExistsStatement = "PRAGMA table_info('" + this.name  + "');";

		return _tableExistsStatement;
	}

	public String getIndexExistsStatementForIndex(String indexName) {
		// Not cached, since the text depends on the index name.
		return "PRAGMA index_info('" + indexName + "');";
	}

	public String getExistingIndicesStatement() {
		if (null != _existingIndicesStatement) {
			return _existingIndicesStatement;
		}

		_existingIndicesStatement = "PRAGMA index_list('" + this.name + "');";

		return _existingIndicesStatement;
	}

	public String getDropTableStatement() {
		return "";
	}

	/**
	 * Skips autoincremental members and numbers parameters from ?1 in member order. Example: id
	 * (autoincremental), name and age give INSERT INTO [T] ([name],[age]) VALUES (?1,?2).
	 */
	public String getInsertStatement() {
		if (null != _insertStatement) {
			return _insertStatement;
		}

		long nParamNumber = 1;
		StringBuilder values = new StringBuilder(") VALUES (");
		StringBuilder statement = new StringBuilder();

		statement.append("INSERT INTO [").append(this.name).append("] (");

		boolean isFirst = true;
		for (MetadataMember m : this.members) {
			if (m.autoIncremental) {
				continue;
			}
			if (isFirst) {
				isFirst = false;
			} else {
				statement.append(",");
				values.append(",");
			}
			statement.append("[").append(m.name).append("]");

			values.append(String.format("?%d", nParamNumber++));
		}

		statement.append(values);
		statement.append(")");

		_insertStatement = statement.toString();

		return _insertStatement;
	}

	/**
	 * SET covers every non-identity member, then WHERE covers the identity and version members,
	 * with numbering continuing across both. Example: id (identity), name and ver (version) give
	 * SET [name] = ?1, [ver] = ?2 WHERE [id] = ?3 AND [ver] = ?4, so a version member is bound
	 * twice.
	 */
	public String getUpdateStatement() {
		if (null != _updateStatement) {
			return _updateStatement;
		}

		StringBuilder statement = new StringBuilder();
		statement.append("UPDATE [").append(this.name).append("] SET ");
		boolean isFirst = true;
		long nParamNumber = 1;
		for (MetadataMember m : this.members) {
			if (m.identity) {
				continue;
			}
			if (isFirst) {
				isFirst = false;
			} else {
				statement.append(", ");
			}
			statement.append("[").append(m.name).append("] = ").append(String.format("?%d", nParamNumber++));
		}

		statement.append(" WHERE ");

		isFirst = true;
		for (MetadataMember m : this.members) {
			if (!m.identity && !m.version) {
				continue;
			}
			if (isFirst) {
				isFirst = false;
			} else {
				statement.append(" AND ");
			}
			statement.append("[").append(m.name).append("] = ").append(String.format("?%d", nParamNumber++));
		}
		_updateStatement = statement.toString();
		return _updateStatement;
	}

	/**
	 * Matches on identity members only, numbered from ?1; each identity member adds one AND
	 * clause.
	 */
	public String getDeleteStatement() {
		if (null != _deleteStatement) {
			return _deleteStatement;
		}
		StringBuilder statement = new StringBuilder();

		statement.append("DELETE FROM [").append(this.name)
				.append("] WHERE ");

		boolean isFirst = true;
		long nParamNumber = 1;
		for (MetadataMember m : this.members) {
			if (!m.identity) {
				continue;
			}
			if (isFirst) {
				isFirst = false;
			} else {
				statement.append(" AND ");
			}
			statement.append("[").append(m.name).append("] = ").append(String.format("?%d", nParamNumber++));
		}

		_deleteStatement = statement.toString();
		return _deleteStatement;
	}

	public String getSelectAllStatement() {
		return String.format("SELECT * FROM %s",this.name);
	}

	/**
	 * Only the prefix is cached, because the member varies between calls. Example: member age of
	 * type int gives alter table [T] add column [age] INTEGER.
	 */
	public String getAddColumnStatement(MetadataMember metadataMember) {
		if (null == _addColumnsStatement) {
			_addColumnsStatement = "alter table [" + this.name + "] add column [";
		}
		return _addColumnsStatement + metadataMember.name + "] " + metadataMember.createColumnTypeString();
	}

	/**
	 * Builds the index infos on demand, then emits one CREATE [UNIQUE] INDEX IF NOT EXISTS
	 * statement per index. Example: index ix with name at position 0 ascending and age at position
	 * 1 descending lists name ASC , age DESC.
	 */
	public ArrayList<String> getCreateIndicesStatements() {
		if (null != _createIndicesStatements) {
			return _createIndicesStatements;
		}

		_createIndicesStatements = new ArrayList<String>();
		if (null == _indicesInfo) {
			buildIndicesInfos();
		}

		// The empty list is still cached, so members added later never yield index statements.
		if (_indicesInfo.size() == 0) {
			return _createIndicesStatements;
		}

		for (Index idxInfo : _indicesInfo) {
			StringBuilder statement = new StringBuilder();
			statement.append("CREATE ")
					.append((idxInfo.unique ? "UNIQUE " : ""))
					.append("INDEX IF NOT EXISTS [")
					.append(idxInfo.name)
					.append("] ON [")
					.append(this.name)
					.append("]\r\n(\r\n");

			// Sorts the Index's own list in place, so getIndicesInfo returns the sorted order
			// afterwards.
			Collections.sort(idxInfo.columns);

			int i = 0;
			StringBuilder strColumns = new StringBuilder();
			for (IndexedColumn item : idxInfo.columns) {
				strColumns.append(item.columnName)
						.append(item.order == SortOrder.Asc ? " ASC " : " DESC ");

				if (++i < idxInfo.columns.size()) {
					strColumns.append(", ");
				}
			}

			statement.append(strColumns).append(")");
			_createIndicesStatements.add(statement.toString());
		}

		return _createIndicesStatements;
	}

	/**
	 * Groups each index entry of every indexed member into one Index per name, in first-seen
	 * order; a column's position comes from its entry, not from member order. Uniqueness is taken
	 * from the first entry with a given name, and the assert checks the later ones only when
	 * assertions are enabled. Members whose indexed flag is false are skipped even when they have
	 * entries.
	 */
	private void buildIndicesInfos()
	{
		_indicesInfo = new ArrayList<Index>();

		for (MetadataMember mm : this.members)
		{
			if (!mm.indexed) {
				continue;
			}
			ArrayList<IndexedAttributeInfo> memberIndices = mm.getMemberIndicesInfo();
			for (IndexedAttributeInfo idx : memberIndices)
			{
				IndexedColumn col = new IndexedColumn(mm.name, idx.order, idx.posInIndex);
				Index foundIndex = null;
				for (Index idxInfo : _indicesInfo)
				{
					if (idxInfo.name.compareTo(idx.name) == 0)
					{
						foundIndex = idxInfo;
						break;
					}
				}
				if (null == foundIndex) {
					ArrayList<IndexedColumn> indexedColumns = new ArrayList<IndexedColumn>();
					indexedColumns.add(col);
					Index newIndex = new Index(idx.name, idx.unique, indexedColumns);
					_indicesInfo.add(newIndex);

				} else {
					assert (idx.unique == foundIndex.unique): "All columns in an index must have the same value for their Unique property";
					foundIndex.columns.add(col);
				}
			}
		}
	}

	/**
	 * Returns the same cached list that getCreateIndicesStatements sorts.
	 */
	public ArrayList<Index> getIndicesInfo()
	{
		if (null == _indicesInfo)
		{
			buildIndicesInfos();
		}
		return _indicesInfo;
	}

	/**
	 * First identity member in member order, or null when there is none.
	 */
	public MetadataMember getPrimaryKeyMember()
	{
		for (MetadataMember mm : this.members)
		{
			if (mm.identity)
			{
				return mm;
			}
		}
		return null;
	}

	public int getSlotNumberOfMetadataMember(MetadataMember metaMember)
	{
		return getSlotNumberOfMetadataMember(metaMember.name);
	}

	/**
	 * Index of the first member with exactly this name, or -1 when no member has it.
	 */
	public int getSlotNumberOfMetadataMember(String memberName)
	{
		for (int i = 0; i < members.size(); i++)
		{
			if (members.get(i).name.compareTo(memberName) == 0)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * True when any member is autoincremental, whether or not that member is the identity.
	 */
	public boolean hasAutoIncrementalPK()
	{
		return getAutoincrementalMember() != null;
	}

	public MetadataMember getAutoincrementalMember()
	{
		for (MetadataMember mm : this.members)
		{
			if (mm.autoIncremental)
			{
				return mm;
			}
		}
		return null;
	}

	/**
	 * Appends to the end of members, so call order fixes column order and parameter numbering in
	 * every generated statement.
	 */
	public MetadataMember appendProperty(String propertyName, Class aClass, boolean nullable, boolean identity, boolean autoincremental, boolean versionable, boolean indexed)
	{
		MetadataMember mm = new MetadataMember(propertyName, aClass, nullable, identity, autoincremental, versionable, indexed);
		this.members.add(mm);
		return mm;
	}
}
