// Replacement for ActiveAndroid's From (not served): WHERE clauses joined with AND, their arguments
// bound as parameters (booleans as 1/0), run on the Model replacement's table.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<? extends Model> type;
	private final StringBuilder where = new StringBuilder();
	private final List<String> arguments = new ArrayList<String>();

	From(Class<? extends Model> type) {
		this.type = type;
	}

	public From where(String clause, Object... args) {
		return and(clause, args);
	}

	public From and(String clause, Object... args) {
		where.append(where.length() == 0 ? "" : " AND ").append('(').append(clause).append(')');
		for (Object arg : args)
			arguments.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
		return this;
	}

	public <T extends Model> List<T> execute() {
		// Rows always come back sorted by Id, unlike ActiveAndroid, which orders them only when
		// asked.
		return Model.load(type, Model.database(type).query(Model.tableName(type), null,
				where.length() == 0 ? null : where.toString(), arguments.toArray(new String[0]),
				null, null, "Id"));
	}

	public <T extends Model> T executeSingle() {
		List<T> list = execute();
		return list.isEmpty() ? null : list.get(0);
	}
}
