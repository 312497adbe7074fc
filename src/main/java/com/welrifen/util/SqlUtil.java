package com.welrifen.util;

import java.text.MessageFormat;

public class SqlUtil {
	
	//generates s sql SELECT queary clause from a token string
	// each SQL clause is assumed to be a like e.g. 'X like '{0}''
	// sqlClause is the SQL query string
	// tokenString is the token string i.e. broken by a space
	// will return a SQL string that can be put in a "WHERE" clause
	public static StringBuffer generateAndSql(String sqlClause, String tokenString) {
		StringBuffer sb = new StringBuffer();
		// Double spaces give empty tokens, each adding a clause that matches every row.
		String[] splitPieces = tokenString.split(" ");

		for (int i = 0; i < splitPieces.length; i++) {
			if (i > 0) {
				sb.append(" AND ");
			}
			// rsq doubles quotes in the clause because MessageFormat treats a single quote as an
			// escape and drops it.
			String split = MessageFormat.format(StringUtil.rsq(sqlClause), escapeSql(splitPieces[i]));
			sb.append("( ").append(split).append(" )");
		}
		
		return sb;
	}
	
    public static String escapeSql(String sql) {
    	return sql.replace("'", "''");
    }
}
