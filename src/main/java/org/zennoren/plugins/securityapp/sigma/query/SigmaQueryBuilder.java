package org.zennoren.plugins.securityapp.sigma.query;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

import org.apache.commons.io.FilenameUtils;
import org.apache.shiro.util.CollectionUtils;
import org.zennoren.plugins.securityapp.sigma.Detection;
import org.zennoren.plugins.securityapp.sigma.SearchIdentifier;
import org.graylog2.shared.utilities.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This static class builds Strings out of Sigma Searches in the Graylog Query Syntax.
 */
public class SigmaQueryBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(SigmaQueryBuilder.class);

    // RegEx Escaping Groundwork
    private static final String regExSpecialChars = "<([{/\\^-=$!|]})?*+.>~";
    /**
     * Prefixes every special character with a backslash, so each one is literal inside the
     * character class built below.
     */
    private static final String regExSpecialCharsRE = regExSpecialChars.replaceAll(".", "\\\\$0");
    private static final Pattern reCharsREP = Pattern.compile("["+regExSpecialCharsRE+"]");

    // Supported Operators
    public static final String AND = "AND";
    public static final String OR = "OR";
    public static final String NOT = "NOT";
    public static final String AND_NOT = "AND NOT";
    private static final String ONE = "1";
    private static final String ONE_OF = ONE + " OF";
    private static final String ALL = "ALL";
    private static final String ALL_OF = ALL + " OF";

    // Supported Search Modifiers
    private static final String CONTAINS = "CONTAINS";
    private static final String ENDS_WITH = "ENDSWITH";
    private static final String STARTS_WITH = "STARTSWITH";

    // Parens
    private static final String LEFT_PAREN = "(";
    private static final String RIGHT_PAREN = ")";

    private static final String FUNCTION_PERENS = "()";

    private static final List<String> SUPPORTED_CONDITION_OPERATORS = Arrays.asList(AND, OR, NOT, AND_NOT, ONE_OF, ALL_OF);

    // Unsupported Modifiers
    public static final String PIPE = "|";
    public static final String BASE64 = "base64";
    public static final String BASE64_OFFSET = "base64_offset";
    public static final String UTF16LE = "utf16le";
    public static final String UTF16BE = "utf16be";
    public static final String WIDE = "wide";
    public static final String UTF16 = "utf16";
    public static final String WIN_DASH = "windash";

    public static Set<String> UNSUPPORTED_MODIFIERS = new HashSet<>(
            Arrays.asList(BASE64, BASE64_OFFSET, UTF16LE, UTF16BE, WIDE, UTF16, WIN_DASH));

    /**
     * Creates the Query and turns it into a String.
     * @param detection
     * @return Returns a String representing a valid Graylog query.
     * @throws SigmaQueryCreationException
     */
    public static String createQueryString(Detection detection) throws SigmaQueryCreationException {
        return createQueryList(detection).toQueryString();
    }

    /**
     * Splits the Queries in Conditions, converts them into valid graylog query strings and combines them in the QueryList.
     * @param detection
     * @return A querylist.
     * @throws SigmaQueryCreationException
     */
    public static QueryList createQueryList(Detection detection) throws SigmaQueryCreationException {
        Map<String, QueryList> searchMap = createSearchMap(detection);
        QueryList query = new QueryList();
        // Each condition becomes one child of the root joined by OR, so the rule matches when any
        // condition holds.
        for (String condition : detection.condition()) {
            Queue<String> rpn = getRpnConditionsList(condition, searchMap);
            query.addQuery(getCombinedQueryListFromRpnConditions(rpn, searchMap), OR);
        }
        return query;
    }

    private static Map<String, QueryList> createSearchMap(Detection detection)
            throws SigmaQueryCreationException {
        Map<String, QueryList> searchMap = new HashMap<>();
        for (Map.Entry<String, Set<SearchIdentifier>> entry : detection.searches().entrySet()) {
            // A keyword list gets no field, so its values are searched without a field prefix.
            if (isSearchAKeywordList(entry)) {
                searchMap.put(entry.getKey(), createKeywordListQuery(entry.getValue().iterator().next()));
            } else {
                searchMap.put(entry.getKey(), createFieldMappingQueryForSet(entry.getValue()));
            }
        }
        return searchMap;
    }

    /**
     * Converts the list of conditions from Reversed Polish Notation into a combined QueryList.
     * @param conditionQueue List of Conditions in Reversed Polish Notation.
     * @param searchMap Map of the searches like <Detection Name, QueryList>
     * @return
     * @throws SigmaQueryCreationException
     */
    private static QueryList getCombinedQueryListFromRpnConditions(Queue<String> conditionQueue, Map<String, QueryList> searchMap) throws SigmaQueryCreationException {
        // Assert the Condition List is valid.
        assertValidConditions(conditionQueue, searchMap);

        // The RPN stack is a QueryList whose last child is the top. A well-formed condition leaves
        // exactly one child, which then renders without extra parentheses.
        QueryList queryStack = new QueryList();

        while (!conditionQueue.isEmpty()) {
            String token = conditionQueue.poll();
            QueryList query;
            switch (token.toUpperCase()) {
                // "1 of" pops the operand, usually the multi-search list from a wildcard, and
                // re-joins its children with OR.
                case ONE_OF:
                    query = queryStack.pop();
                    query.setOperators(OR);
                    queryStack.addQuery(query, "");
                    break;
                case ALL_OF:
                    query = queryStack.pop();
                    query.setOperators(AND);
                    queryStack.addQuery(query, "");
                    break;
                case AND:
                    query = new QueryList();
                    // The first pop is the right operand, so the left is added first to keep the
                    // order written: "a b AND" renders as "(a AND b)".
                    QueryList first = queryStack.pop();
                    query.addQuery(queryStack.pop(), AND);
                    query.addQuery(first, AND);
                    queryStack.addQuery(query, "");
                    break;
                case AND_NOT:
                    query = new QueryList();
                    first = queryStack.pop();
                    // With only one operand on the stack, the second pop is skipped and only that
                    // operand is kept. This stops a leading "AND NOT" from throwing.
                    if (!queryStack.isEmpty()) {
                        query.addQuery(queryStack.pop(), AND_NOT);
                    }
                    query.addQuery(first, AND_NOT);
                    queryStack.addQuery(query, "");
                    break;
                case OR:
                    query = new QueryList();
                    first = queryStack.pop();
                    query.addQuery(queryStack.pop(), OR);
                    query.addQuery(first, OR);
                    queryStack.addQuery(query, "");
                    break;
                case NOT:
                    query = queryStack.pop();
                    query.negate();
                    queryStack.addQuery(query, "");
                    break;
                default:
                    queryStack.addQuery(resolveSearchName(token, searchMap), "");
                    break;
            }
        }
        return queryStack;
    }

    /**
     * Resolves the Search Name or wildcard search name to the appropriate Search Queries.
     * @param search
     * @param searchMap Lookup Map to resolve the search.
     * @return
     */
    private static QueryList resolveSearchName(String search, Map<String, QueryList> searchMap) throws SigmaQueryCreationException {
        // Keys are matched with * and ? wildcards, so "sel*" matches "sel1" and "sel_a". Matches
        // follow HashMap order.
        List<String> matchingKeyList = searchMap.keySet().stream().filter(k -> FilenameUtils.wildcardMatch(k, search)).toList();
        if (CollectionUtils.isEmpty(matchingKeyList)) {
            LOG.error("Could not find Search-Identifier matching <{}>", search);
            throw new SigmaQueryCreationException(StringUtils.f("Could not find Search-Identifier matching <%s>", search));
        }

        if (matchingKeyList.size() == 1) {
            // Wrapped, so that a preceding "1 of", "all of" or "not" changes the wrapper and never
            // the operators or negation of the stored search.
            return new QueryList(List.of(searchMap.get(matchingKeyList.get(0))));
        } else {
            // Several matches get empty operators; a preceding "1 of" or "all of" supplies them.
            return new QueryList(matchingKeyList.stream().map(searchMap::get).toList());
        }
    }

    /** Util Functions **/

    private static boolean isSearchAKeywordList(Map.Entry<String, Set<SearchIdentifier>> search) {
        // A keyword list is exactly one identifier with an array value whose field equals the
        // search name, ignoring case.
        return search.getValue().size() == 1
                && search.getValue().iterator().next().values().isArray()
                && search.getKey().equalsIgnoreCase(search.getValue().iterator().next().field());
    }

    private static QueryList createKeywordListQuery(SearchIdentifier searchIdentifier) throws SigmaQueryCreationException {
        return applyLogicalOperator(OR,
                applyValueModifiers(searchIdentifier.modifiers(), createListFromJsonArray(searchIdentifier.values())),
                searchIdentifier.modifiers());
    }

    /**
     * Converts a search identifier into a QueryList.
     *
     * @param searchIdentifier The search identifier.
     * @return The QueryList.
     */
    private static QueryList createFieldMappingQuery(SearchIdentifier searchIdentifier) throws SigmaQueryCreationException {
        QueryList queryList = applyLogicalOperator(OR,
                applyValueModifiers(searchIdentifier.modifiers(), createListFromJsonArray(searchIdentifier.values())),
                searchIdentifier.modifiers());
        queryList.setField(searchIdentifier.field());
        return queryList;
    }

    /**
     * Applys Logical Operators that come with a Modifier.
     * @param operator
     * @param beforeLogicalOp
     * @param modifiers
     * @return
     */
    private static QueryList applyLogicalOperator(String operator, QueryList beforeLogicalOp, List<String> modifiers) {
        // This check is needed because applyValueModifiers runs first and its AND for "all" would
        // otherwise be overwritten by the operator here.
        if (modifiers != null && (modifiers.contains(ALL) || modifiers.contains(ALL.toLowerCase()))) {
            beforeLogicalOp.setOperators(AND);
        } else {
            beforeLogicalOp.setOperators(operator);
        }
        return beforeLogicalOp;
    }

    /**
     * Modifies the values with the specified modifiers.
     * @param modifiers
     * @param queryList
     * @return
     */
    private static QueryList applyValueModifiers(List<String> modifiers, QueryList queryList) throws SigmaQueryCreationException {
        if (CollectionUtils.isEmpty(modifiers)) {
            return queryList;
        }

        for (String modifier : modifiers) {
            switch (modifier.toUpperCase(Locale.ROOT)) {
                case CONTAINS:
                    queryList.stripRegexp();
                    queryList.applyModifierBefore("/.*");
                    queryList.applyModifierAfter(".*/");
                    break;
                case ENDS_WITH:
                    queryList.stripRegexp();
                    queryList.applyModifierBefore("/.*");
                    queryList.applyModifierAfter("/");
                    break;
                case STARTS_WITH:
                    queryList.stripRegexp();
                    queryList.applyModifierBefore("/");
                    queryList.applyModifierAfter(".*/");
                    break;
                case ALL:
                    queryList.setOperators(AND);
                    break;
                default:
                    // Every other modifier, including the ones in UNSUPPORTED_MODIFIERS, aborts
                    // query creation.
                    LOG.error("<{}> is not a supported modifier.", modifier);
                    throw new SigmaQueryCreationException(StringUtils.f("<%s> is not a supported modifier.", modifier));
            }
        }
        return queryList;
    }

    /**
     * Converts a JsonNode into a query List.
     * As this interprets all values as to be wrapped in a Regexp, we need the isTextual to see if that was the case in the original rule.
     * @param node
     * @return A QueryList built from the JsonNode.
     */
    private static QueryList createListFromJsonArray(JsonNode node) throws SigmaQueryCreationException {
        if (!node.isArray()) {
            if (node.isValueNode()) {
                // A single empty value is rejected before it can become a leaf; an empty query
                // would make the node look like a branch.
                if (node.asText().isEmpty()) {
                    throw new SigmaQueryCreationException(StringUtils.f("Empty field values are not supported"));
                }
                return new QueryList(node.asText(), node.isTextual());
            } else {
                LOG.error("Unable to parse JsonNode of type <{}>", node.getNodeType());
                throw new SigmaQueryCreationException(StringUtils.f("Unable to parse JsonNode of type <%s>", node.getNodeType()));
            }
        }
        // Empty elements are rejected as a single empty value is.
        if (StreamSupport.stream(node.spliterator(), false).anyMatch(n -> n.asText().isEmpty())) {
            throw new SigmaQueryCreationException(StringUtils.f("Empty field values are not supported"));
        }
        // Array elements get empty operators; the caller sets them through applyLogicalOperator.
        return new QueryList(StreamSupport.stream(node.spliterator(), false)
                .map(n -> new QueryList(n.asText(), n.isTextual())).toList());
    }

    /**
     * Converts a set of search identifiers into a QueryList.
     * @param searchIdentifiers The Set of Search Identifiers.
     * @return The QueryList.
     */
    private static QueryList createFieldMappingQueryForSet(Set<SearchIdentifier> searchIdentifiers) throws SigmaQueryCreationException {
        List<QueryList> queryList = new ArrayList<>();
        for (SearchIdentifier si : searchIdentifiers) {
            queryList.add(createFieldMappingQuery(si));
        }
        QueryList queries = new QueryList(queryList);
        // All identifiers of one search must match together, and they are joined in Set order.
        queries.setOperators(AND);
        return queries;
    }

    /**
     * Converts an infix conditions String into Reverse Polish Notation using the Shunting-yard algorithm.
     * @param conditions
     * @return A list of Strings in Reversed Polish Notation, to easy evaluation.
     */
    private static Queue<String> getRpnConditionsList(String conditions, Map<String, QueryList> searchMap) throws SigmaQueryCreationException {
        List<String> conditionTokens = consolidateOperators(conditions);
        Iterator<String> tokenIt = conditionTokens.iterator();
        Queue<String> queue = new ArrayDeque<>();
        Deque<String> stack = new ArrayDeque<>();
        while (tokenIt.hasNext()) {
            String token = tokenIt.next();
            // Operands are checked first, so a token containing "*" is never treated as an
            // operator or a parenthesis.
            if (isOperand(token, searchMap)) {
                queue.add(token);
            } else if (token.equals(LEFT_PAREN)) {
                stack.push(LEFT_PAREN);
            } else if (token.equals(RIGHT_PAREN)) {
                // A ")" with no matching "(" empties the stack and is rejected.
                while (!stack.isEmpty() && !stack.peek().equals(LEFT_PAREN)) {
                    queue.add(stack.pop());
                }
                if (stack.isEmpty()) {
                    throw new SigmaQueryCreationException(StringUtils.f("Condition <%s> has a \")\" without a matching \"(\"", conditions));
                }
                stack.pop();
            } else {
                // Popping at equal precedence makes binary operators left-associative. "NOT a AND
                // b" becomes "a NOT b AND", so NOT binds only to a.
                while (!stack.isEmpty() && !stack.peek().equals(LEFT_PAREN) && getPrecedence(token) <= getPrecedence(stack.peek())) {
                    queue.add(stack.pop());
                }
                stack.push(token);
            }
        }

        // An unmatched "(" ends up in the queue and is rejected later by assertValidConditions.
        while (!stack.isEmpty()) {
            queue.add(stack.pop());
        }
        return queue;
    }

    /**
     * Splits the condition String in single items.
     * @param conditions
     * @return The Condition List.
     */
    private static List<String> splitConditions(String conditions) {
        List<String> conditionsList = new ArrayList<>();
        String token = "";
        // Splits into single characters. Only a plain space separates tokens; tabs stay inside
        // them.
        for (String c : conditions.split("")) {
            if (c.equals(LEFT_PAREN) || c.equals(RIGHT_PAREN)) {
                if (!token.isEmpty()) {
                    conditionsList.add(token);
                }
                conditionsList.add(c);
                token = "";
            } else if (c.equals(" ")) {
                if (!token.isEmpty()) {
                    conditionsList.add(token);
                }
                token = "";
            } else {
                token = token + c;
            }
        }
        if (!token.isEmpty()) {
            conditionsList.add(token);
        }
        return conditionsList;
    }

    /**
     * Converts operators like "1 OF" and "ALL OF" into a single token by skipping the token following the int or ALL.
     * The tokens "AND" "NOT" will get converted into a single "AND NOT".
     *
     * @param conditions
     * @return The consolidated condition tokens.
     */
    private static List<String> consolidateOperators(String conditions) {
        List<String> rawConditions = splitConditions(conditions);
        List<String> consolidatedConditions = new ArrayList<>();

        for (int i = 0; i < rawConditions.size(); i++) {
            // The token after "1" or "all" is skipped without being checked, so "all of sel*"
            // becomes ["ALL OF", "sel*"].
            if (rawConditions.get(i).equalsIgnoreCase(ONE)) {
                consolidatedConditions.add(ONE_OF);
                i++;
            } else if (rawConditions.get(i).equalsIgnoreCase(ALL)) {
                consolidatedConditions.add(ALL_OF);
                i++;
            } else if (rawConditions.get(i).equalsIgnoreCase(AND) && i < rawConditions.size()-1 && rawConditions.get(i+1).equalsIgnoreCase(NOT)) {
                consolidatedConditions.add(AND_NOT);
                i++;
            } else if (rawConditions.get(i).equalsIgnoreCase(NOT)) {
                consolidatedConditions.add(NOT);
            } else if (rawConditions.get(i).contains(FUNCTION_PERENS)) {
                consolidatedConditions.add(rawConditions.get(i));
            } else {
                consolidatedConditions.add(rawConditions.get(i));
            }
        }
        return consolidatedConditions;
    }

    /**
     * Returns the precedence of the operator.
     * @param token
     * @return The precedence.
     */
    private static int getPrecedence(String token) {
        // Comparison ignores case, as conditions are usually written in lower case. Any other
        // token gets -1, pops nothing, and is pushed.
        return switch (token.toUpperCase()) {
            case OR -> 1;
            case AND -> 2;
            case AND_NOT -> 3;
            case NOT -> 4;
            case ONE_OF, ALL_OF -> 5;
            default -> -1;
        };
    }

    /**
     * Checks if a token is a operand, so Search Name, or as a wildcard.
     * @param token
     * @return Is the Token an operand.
     */
    private static boolean isOperand(String token, Map<String, QueryList> searchMap) {
        // A token with "*" counts as an operand even when no key matches; resolveSearchName then
        // throws.
        return searchMap.containsKey(token) || token.contains("*");
    }

    /**
     * Checks if token is a supported Logical operator.
     * @param token
     * @return The Flag.
     */
    private static boolean isSupportedOperator(String token) {
        // Comparison ignores case.
        return SUPPORTED_CONDITION_OPERATORS.stream().anyMatch(op -> op.equalsIgnoreCase(token));
    }

    /**
     * Checks if the List of conditions is valid.
     * @param conditionList The list of conditions.
     */
    private static void assertValidConditions(Queue<String> conditionList, Map<String, QueryList> searchMap) throws SigmaQueryCreationException {
        // Iterating the queue does not consume it, so the same queue is evaluated afterwards.
        for (String token : conditionList) {
            boolean validOperand = isOperand(token, searchMap);
            boolean validOperator = isSupportedOperator(token);
            if (!validOperand && !validOperator) {
                LOG.error("<{}> is not a valid Search-Identifier or supported operator.", token);
                throw new SigmaQueryCreationException(StringUtils.f("<%s> is not a valid Search-Identifier or supported operator.", token));
            }
        }
    }

    /**
     * Returns the escaped String.
     * The Graylog Query Parser would treat the RegEx Chars as RegEx an not as Chars.
     * @param s
     * @return The String with escaped Re Chars.
     */
    public static String escapeRegExSpecialChars(String s) {
        Matcher m = reCharsREP.matcher(s);
        // Prefixes each match with a literal backslash, so "a.b*" becomes "a\.b\*".
        return m.replaceAll("\\\\$0");
    }
}
