/*
 * Builds an LDAP filter string in one mutable StringBuilder, starting from a single (key=value)
 * clause. andQuery, orQuery and notQuery grow it in place and return an object to chain on. A join
 * reuses an existing & or | group when the operator matches instead of nesting a new one.
 */
package com.calvodex.itsf.common.discovery.windows.ldap;

import java.util.List;
import java.util.ListIterator;

public class BasicLdapQuery {
	private StringBuilder query = null;
	private String baseContext=null;

	public BasicLdapQuery() {
		this(new StringBuilder());
	}

	public BasicLdapQuery(StringBuilder stringBuilder) {
		setQuery(stringBuilder);
	}

	public BasicLdapQuery(String queryString) {
		query = new StringBuilder(queryString);
	}

	public BasicLdapQuery(String key, String value) {
		setQuery(new StringBuilder().append(QueryConstants.OPEN_PARANTHESIS));
		query.append(key).append(QueryConstants.EQUAL_TO).append(value).append(QueryConstants.CLOSE_PARANTHESIS);
	}

	public StringBuilder getQuery() {
		return query;
	}

	private void setQuery(StringBuilder queryString) {
		this.query = queryString;
	}

	public String getQueryString() {
		return query.toString();
	}

	public BasicLdapQuery andQuery(List<BasicLdapQuery> list) {
		ListIterator<BasicLdapQuery> iter = list.listIterator();
		while (iter.hasNext()) {
			andQuery(iter.next());
		}
		return this;
	}

	public BasicLdapQuery orQuery(List<BasicLdapQuery> list) {
		ListIterator<BasicLdapQuery> iter = list.listIterator();
		while (iter.hasNext()) {
			orQuery(iter.next());
		}
		return this;
	}

	public BasicLdapQuery andQuery(BasicLdapQuery ldapQuery) {
		if (ldapQuery == null || ldapQuery.getQuery().length() == 0) {
			return this;
		}
		return joinQueries(ldapQuery, QueryConstants.AND_OPERATOR);
	}

	public BasicLdapQuery orQuery(BasicLdapQuery ldapQuery) {
		if (ldapQuery == null || ldapQuery.getQuery().length() == 0) {
			return this;
		}
		return joinQueries(ldapQuery, QueryConstants.OR_OPERATOR);
	}

	public BasicLdapQuery notQuery() {
		this.query.insert(0, QueryConstants.NOT_OPERATOR);
		this.query.insert(0, QueryConstants.OPEN_PARANTHESIS);
		this.query.append(QueryConstants.CLOSE_PARANTHESIS);
		return this;
	}

	private BasicLdapQuery joinQueries(BasicLdapQuery ldapQuery, char operation) {
		// An empty query takes over the other query's builder, so both objects share it
		// afterwards, and the other object is returned instead of this.
		if (query.length() == 0) {
			query = ldapQuery.getQuery();
			return ldapQuery;
		}
		// Index 1 holds a group's operator, so this query must be non-empty here; e.g. "(&(a=1))"
		// ANDed with "(b=2)" becomes "(&(a=1)(b=2))".
		if (query.charAt(1) == operation) {
			query.insert(query.length() - 1, ldapQuery.getQueryString());
		} else if (ldapQuery.getQuery().charAt(1) == operation) {
			// The other builder is edited and adopted; e.g. "(a=1)" ANDed with "(&(b=2))" becomes
			// "(&(a=1)(b=2))" inside the other object's builder.
			setQuery(ldapQuery.getQuery().insert(2, this.getQueryString()));
		} else {
			// Neither side is a matching group, so both are wrapped; e.g. "(a=1)" ORed with
			// "(b=2)" gives "(|(a=1)(b=2))".
			query.insert(0, operation);
			query.insert(0, QueryConstants.OPEN_PARANTHESIS);
			query.append(ldapQuery.getQueryString());
			query.append(QueryConstants.CLOSE_PARANTHESIS);
		}
		return this;
	}

	public String getBaseContext() {
		return baseContext;
	}

	public void setBaseContext(String baseContext) {
		if(baseContext!=null)
		this.baseContext = baseContext;
	}

}
