package org.zennoren.plugins.securityapp.sigma.query;

import com.beust.jcommander.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.validator.routines.InetAddressValidator;

/**
 * This DataStructure abstracts a Tree with leafs children.
 * It can represent queries like 'a1 AND (a2 OR a3)'.
 * A node either holds a single 'query' or a List 'queryLists' containing its children.
 * For each child an operator connecting it to the previous one can be specified.
 * In addition the QueryList can hold a Logical NOT.
 * Furthermore the QueryList can represent field queries like '(a1: 2) OR (a1.keyword: 2)'.
 */
public class QueryList {

    private static final String KEYWORD = ".keyword";

    private String query = "";
    private String field = "";
    private boolean addKeywordQuery = false;
    private boolean negate = false;
    final private List<QueryList> queryLists = new ArrayList<>();
    /**
     * Children are keys here and QueryList has no equals/hashCode of its own, so entries are
     * matched by instance. Adding the same instance twice leaves one shared entry, and pop()
     * removes it for both.
     */
    final private Map<QueryList, String> operators = new HashMap<>();
    private static final InetAddressValidator INET_ADDRESS_VALIDATOR = InetAddressValidator.getInstance();

    public QueryList(String query, boolean isTextual) {
        setQuery(query, isTextual);
    }


    public QueryList(List<QueryList> queries) {
        this.queryLists.addAll(queries);
        // Children start with an empty operator, and callers set the real one through
        // setOperators.
        queries.forEach(q -> this.operators.put(q, ""));
    }

    public QueryList() {

    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query, boolean isTextual) {
        // Valid IPv4 addresses and non-textual values such as numbers are kept verbatim. Other
        // textual values are escaped and wrapped as a regex, so "a.b" becomes "/a\.b/".
        boolean isIp = INET_ADDRESS_VALIDATOR.isValidInet4Address(query);
        String escapedQuery = SigmaQueryBuilder.escapeRegExSpecialChars(query);
        this.query = isTextual && !isIp? "/" + escapedQuery + "/":query;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    /**
     * Sets the operators parameter for each queryList inside this QueryList.
     * @param operator
     * @return Returns itself for chaining purposes.
     */
    public QueryList setOperators(String operator) {
        this.queryLists.forEach(q -> operators.put(q, operator));
        return this;
    }

    /**
     * Add a query to this queryList that is connected with the operator.
     * @param query
     * @param operator
     */
    public void addQuery(QueryList query, String operator) {
        queryLists.add(query);
        this.operators.put(query, operator);
    }

    public boolean isEmpty() {
        // The negate flag and operators are ignored, so a node that is only negated still counts
        // as empty.
        return query.isEmpty()  && field.isEmpty() && queryLists.isEmpty();
    }

    public String toQueryString() {
        // A node with its own query renders only that query; children and negate are not rendered
        // for it.
        if (!this.query.isEmpty()) {
            return this.field.isEmpty()? this.query : handleFieldQuery(this.query);
        }
        List<String> queriesAndOperands = new ArrayList<>();
        for (QueryList ql : queryLists) {
            // Every child is preceded by its operator, for example ["OR","a","OR","b"]. The
            // operator of the first child is removed below and never rendered.
            queriesAndOperands.add(operators.get(ql));
            queriesAndOperands.add(ql.toQueryString());
        }
        // With no children this throws IndexOutOfBoundsException.
        queriesAndOperands.remove(0);
        // An empty operator leaves the neighbouring children separated by spaces only.
        String queryString = Strings.join(" ", queriesAndOperands);
        // If the List only contains one query we dont need parens.
        queryString = handleFieldQuery(queriesAndOperands.size() > 1? wrapParens(queryString): queryString);
        // NOT wraps the whole result, including any field prefix.
        return this.negate? wrapParens("NOT " + queryString): queryString;
    }

    private String handleFieldQuery(String queryString) {
        if (!this.field.isEmpty()) {
            String fieldQueryString = this.field + ": " + queryString;
            // With field "user" and value x this gives "((user: x) OR (user.keyword: x))", or
            // "(user: x)" without the keyword flag.
            return wrapParens(this.addKeywordQuery? wrapParens(fieldQueryString) + " OR " + wrapParens((this.field + KEYWORD) + ": " + queryString) : fieldQueryString);
        }
        return queryString;
    }


    public void applyModifierBefore(String mod) {
        if (!this.query.isEmpty()) {
            this.query = mod + this.query;
        } else {
            this.queryLists.forEach(q -> q.applyModifierBefore(mod));
        }
    }

    public void applyModifierAfter(String mod) {
        if (!this.query.isEmpty()) {
            this.query = this.query + mod;
        } else {
            this.queryLists.forEach(q -> q.applyModifierAfter(mod));
        }
    }

    public void stripRegexp() {
        if (!this.query.isEmpty()) {
            this.query =  stripRegexp(this.query);
        } else {
            this.queryLists.forEach(QueryList::stripRegexp);
        }
    }

    private String stripRegexp(String oldQuery) {
        // The length check keeps a lone "/" from reaching substring(1, 0), which would throw.
        if (oldQuery.length() > 1 && oldQuery.startsWith("/") && oldQuery.endsWith("/")) {
            return oldQuery.substring(1, oldQuery.length() - 1);
        } else {
            return oldQuery;
        }
    }

    private String wrapParens(String string) {
        return "(" + string + ")";
    }

    public QueryList pop() {
        // Throws IndexOutOfBoundsException when there are no children.
        QueryList q = queryLists.remove(this.queryLists.size() - 1);
        operators.remove(q);
        return q;
    }

    public List<QueryList> getQueryLists() {
        // This is the live list, and changes made through it do not update the operators map.
        return queryLists;
    }

    public void negate() {
        // This toggles, so two NOTs cancel each other.
        this.negate = !this.negate;
    }

    public void addKeyword() {
        this.addKeywordQuery = true;
    }
}
