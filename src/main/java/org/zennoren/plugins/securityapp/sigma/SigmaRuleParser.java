/*
 * Reads Sigma rules written in YAML into SigmaRule objects, and separately checks rule source text
 * for problems. parse fills a SigmaRule.Builder through setRequiredFields, then setOptionalFields,
 * and turns any failure into SigmaRuleParsingException. validate never throws: it gathers readable
 * messages. When the detection block has a usable condition, it reuses parseDetection and
 * SigmaQueryBuilder to reject unsupported modifiers, aggregation pipes or queries that cannot be
 * built. Both paths share one YAML mapper, one list-of-strings reader and the yyyy/MM/dd date
 * format. The only per-instance setting is the maximum rule length.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryBuilder;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryCreationException;
import org.graylog2.shared.utilities.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SigmaRuleParser {
    public static Logger LOG = LoggerFactory.getLogger(SigmaRuleParser.class);

    /**
     * Optional keys that validate requires to be YAML strings when present.
     */
    private static final String[] OPTIONAL_STRING_FIELDS = new String[] {
            "description",
            "author",
            "id"
    };

    /**
     * Optional keys that validate requires to be YAML sequences when present. setOptionalFields
     * reads only tags, falsepositives and references into the rule; "fields" and "related" are
     * only type-checked.
     */
    private static final String[] OPTIONAL_ARRAY_FIELDS = new String[] {
            "tags",
            "fields",
            "falsepositives",
            "references",
            "related",
    };

    private final ObjectMapper yamlMapper;
    private final ObjectReader listStringReader;
    private final String datePattern = "yyyy/MM/dd";
    private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern(datePattern);
    /**
     * Compared with the character count of the raw source in validate; parse does not check it.
     */
    private final int maxRuleLength;

    @Inject
    public SigmaRuleParser(@Named(SigmaConfiguration.MAX_RULE_LENGTH) int maxRuleLength) {
        yamlMapper = new YAMLMapper();

        // Binds a sequence node to List<String>; used both for condition arrays and for the
        // optional list fields.
        this.listStringReader = yamlMapper.readerFor(new TypeReference<List<String>>() {
        });
        this.maxRuleLength = maxRuleLength;
    }

    /**
     * Parses a Sigma rule.
     *
     * @return a Sigma rule
     * @throws SigmaRuleParsingException
     */
    public SigmaRule parse(InputStream input) throws SigmaRuleParsingException {
        SigmaRule.Builder ruleBuilder = SigmaRule.builder();

        try {
            // The whole stream is read into a tree first, so the required and optional field
            // readers can probe keys with has/path instead of streaming.
            JsonNode ruleObj = yamlMapper.readValue(input, JsonNode.class);

            setRequiredFields(ruleBuilder, ruleObj);
            setOptionalFields(ruleBuilder, ruleObj);
        } catch (Exception e) {
            // Enum lookups, date parsing and list binding in setOptionalFields throw other
            // exception types. Here they are logged and rewrapped with the same message, while a
            // SigmaRuleParsingException from setRequiredFields is rethrown unchanged.
            LOG.error("{}", e.getMessage());
            if (e instanceof SigmaRuleParsingException) {
                throw (SigmaRuleParsingException) e;
            } else {
                throw new SigmaRuleParsingException(e.getMessage());
            }
        }
        // build runs outside the try, so anything it throws reaches the caller unwrapped.
        return ruleBuilder.build();
    }

    /**
     * Validates a Sigma rule.
     *
     * @param ruleSource source of the sigma rule being validated.
     * @return A list of validation errors, or an empty list if there are none.
     */
    public List<String> validate(String ruleSource) {
        // Checks do not stop at the first problem; each one appends its own message, so a caller
        // gets every error in one pass.
        List<String> errors = new ArrayList<>();

        // Check rule length
        int ruleSize = ruleSource.length();
        // Length is counted in Java chars, and the remaining checks still run, so an oversized
        // rule can also report field errors.
        if (ruleSize > maxRuleLength) {
            errors.add(StringUtils.f("The supplied rule (length %d) exceeds the maximum rule length [%d]", ruleSize, maxRuleLength));
        }

        List<String> emptyRequiredFields = new ArrayList<>();
        JsonNode detectionNode = null;
        boolean validDetection = false;

        // Missing required keys go into their own list, so they end up as a single combined
        // message after all other checks.
        try (InputStream input = new ByteArrayInputStream(ruleSource.getBytes())) {
            JsonNode ruleObj = yamlMapper.readValue(input, JsonNode.class);

            if (!ruleObj.has("title")) {
                emptyRequiredFields.add("title");
            } else {
                final String invalidTitleMsg = StringUtils.f("Field '%s' must be a string between 1 and 256 characters long.", "title");
                final JsonNode titleNode = ruleObj.path("title");
                if (titleNode.isTextual()) {
                    // Allowed range is 1 to 256 characters; a title that is present but not a
                    // string gets the same message.
                    if (titleNode.asText().isEmpty() || titleNode.asText().length() > 256) {
                        errors.add(invalidTitleMsg);
                    }
                } else {
                    errors.add(invalidTitleMsg);
                }
            }

            if (!ruleObj.has("logsource")) {
                emptyRequiredFields.add("logsource");
            } else {
                final JsonNode logsourceNode = ruleObj.path("logsource");
                // Only the shape is checked here; the keys inside logsource are not validated.
                if (!logsourceNode.isObject()) {
                    errors.add(StringUtils.f("Field '%s' must be a dictionary.", "logsource"));
                }
            }

            if (!ruleObj.has("detection")) {
                emptyRequiredFields.add("detection");
            } else {
                detectionNode = ruleObj.path("detection");

                // If detection is not a map, has returns false and this reports a missing
                // condition rather than a type error.
                if (!detectionNode.has("condition")) {
                    errors.add(StringUtils.f("Missing required field '%s' in '%s'.", "condition", "detection"));
                } else { // Condition field is present, need to check that the value is valid
                    final JsonNode conditionNode = detectionNode.path("condition");
                    // Only null and the empty string are rejected here. A number or an empty list
                    // passes and sets validDetection, so the later parseDetection fails; for
                    // example, condition: 1 then yields the "unknown error" detection message.
                    if (conditionNode.isNull() || (conditionNode.isTextual() && conditionNode.asText().isEmpty())) {
                        errors.add(StringUtils.f("Field '%s' must not be empty.", "condition"));
                    } else {
                        // Condition requirements met
                        validDetection = true;
                    }
                }
            }

            // A non-string status is forced into the same catch, so a wrong type and an unknown
            // name give one message listing the valid lower-case names.
            if (ruleObj.has("status")) {
                try {
                    final JsonNode statusNode = ruleObj.path("status");
                    if (!statusNode.isTextual()) {
                        throw new IllegalArgumentException(); // forces exception with validation message
                    }
                    // Upper-casing makes the match case-insensitive, so "Stable" and "stable" both
                    // resolve to STABLE if that constant exists.
                    SigmaRule.Status.valueOf(statusNode.asText().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    final String validValues = Arrays.stream(SigmaRule.Status.values())
                            .map(Enum::name)
                            .map(String::toLowerCase)
                            .collect(Collectors.joining(", "));
                    errors.add(StringUtils.f("Field '%s' must be a valid value: %s.", "status", validValues));
                }
            }

            if (ruleObj.has("level")) {
                try {
                    final JsonNode levelNode = ruleObj.path("level");
                    if (!levelNode.isTextual()) {
                        throw new IllegalArgumentException(); // forces exception with validation message
                    }
                    SigmaRule.Level.valueOf(levelNode.asText().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    final String validValues = Arrays.stream(SigmaRule.Level.values())
                            .map(Enum::name)
                            .map(String::toLowerCase)
                            .collect(Collectors.joining(", "));
                    errors.add(StringUtils.f("Field '%s' must be a valid value: %s.", "level", validValues));
                }
            }

            // Names are listed in array order. For example, author: 5 with id: [x] gives "The
            // following fields must be of type string: author, id".
            final List<String> invalidStringFields = validateOptionalFields(ruleObj, OPTIONAL_STRING_FIELDS, true);
            if (!invalidStringFields.isEmpty()) {
                errors.add(StringUtils.f(
                        "The following field%s must be of type string: %s",
                        invalidStringFields.size() > 1 ? "s" : "",
                        String.join(", ", invalidStringFields)));
            }

            final List<String> invalidArrayFields = validateOptionalFields(ruleObj, OPTIONAL_ARRAY_FIELDS, false);
            if (!invalidArrayFields.isEmpty()) {
                errors.add(StringUtils.f(
                        "The following field%s must be of type array: %s",
                        invalidArrayFields.size() > 1 ? "s" : "",
                        String.join(", ", invalidArrayFields)));
            }

            // asText turns a non-string node into text or an empty string, which then fails the
            // pattern, so any type other than a yyyy/MM/dd string is reported here.
            if (ruleObj.has("date")) {
                final String dateStr = ruleObj.path("date").asText();
                try {
                    DateTime.parse(dateStr, dateFormatter);
                } catch (IllegalArgumentException e) {
                    errors.add(StringUtils.f("Field '%s' must be formatted as '%s'", "date", datePattern));
                }
            }
        } catch (Exception e) {
            // A YAML error aborts the remaining checks, but messages and missing-field names
            // gathered before the failure are still returned.
            errors.add("Unable to parse YAML source.");
        }

        // Reported after the other messages, for example "Missing required fields: title,
        // detection." when both keys are absent.
        if (!emptyRequiredFields.isEmpty()) {
            errors.add(StringUtils.f(
                    "Missing required field%s: %s.",
                    emptyRequiredFields.size() > 1 ? "s" : "",
                    String.join(", ", emptyRequiredFields)));
        }

        // Only validate unsupported operations if the Detection is valid
        if (validDetection) {
            // validDetection is set only when condition is present and non-empty, which keeps
            // detectionNode non-null here.
            validateSupportedOperations(detectionNode, errors);
        }

        return errors;
    }

    /**
     * detectionNode is parsed again with the same code path parse uses, so any rule that passes
     * here builds the same Detection later.
     */
    private void validateSupportedOperations(JsonNode detectionNode, List<String> errors) {
        try {
            final Detection detection = parseDetection(detectionNode);

            // Validate modifiers aren't using unsupported transformations.
            final Set<String> unsupportedModifiers = new HashSet<>();
            // Modifier names from every search are merged into one HashSet, so duplicates collapse
            // and the order in the message is not fixed.
            for (Map.Entry<String, Set<SearchIdentifier>> search : detection.searches().entrySet()) {
                for (SearchIdentifier identifier : search.getValue()) {
                    if (identifier.modifiers() != null) {
                        final Set<String> unsupported = identifier.modifiers().stream()
                                .filter(SigmaQueryBuilder.UNSUPPORTED_MODIFIERS::contains)
                                .collect(Collectors.toSet());
                        unsupportedModifiers.addAll(unsupported);
                    }
                }
            }
            if (!unsupportedModifiers.isEmpty()) {
                errors.add(StringUtils.f("Searches contain unsupported modifiers: %s", String.join(", ", unsupportedModifiers)));
            }

            // Validate conditions don't use the aggregation operator |
            final Set<String> invalidConditions = detection.condition().stream()
                    .filter(c -> c.contains(SigmaQueryBuilder.PIPE))
                    .collect(Collectors.toSet());
            // Any condition string containing the pipe marker counts, even when the rule has
            // several conditions and only one of them uses it.
            if (!invalidConditions.isEmpty()) {
                errors.add("Conditions with aggregations are not supported.");
            }

            // Parsing elements should catch most errors here, but we'll perform query creation since it
            // must succeed in order to run the rule.
            SigmaQueryBuilder.createQueryString(detection);
        } catch (SigmaRuleParsingException e) {
            // If parseDetection fails, none of the three checks run and only this generic message
            // is added. The query built just above is discarded: it is built only to see whether
            // SigmaQueryBuilder rejects the detection, whose message is passed through below.
            errors.add(StringUtils.f("Unable to parse '%s' object due to unknown error.", "detection"));
        } catch (SigmaQueryCreationException e) {
            errors.add(e.getMessage());
        }
    }

    /**
     * stringField chooses between the textual check and the array check; the result keeps the
     * order of fieldNames.
     */
    private List<String> validateOptionalFields(JsonNode ruleObj, String[] fieldNames, boolean stringField) {
        final List<String> invalidFields = new ArrayList<>();

        for (String field : fieldNames) {
            // A key present with a YAML null value fails both checks, so it is reported as having
            // the wrong type.
            if (ruleObj.has(field) && ((stringField && !ruleObj.get(field).isTextual()) || (!stringField && !ruleObj.get(field).isArray()))) {
                invalidFields.add(field);
            }
        }

        return invalidFields;
    }

    /**
     * Assumes the values are well-formed. Unknown enum names, a bad date or a list that Jackson
     * cannot bind to List<String> throw, and parse wraps that into SigmaRuleParsingException.
     */
    private void setOptionalFields(SigmaRule.Builder ruleBuilder, JsonNode ruleNode) throws IOException {
        // asText accepts scalars of any type, so id: 123 becomes "123".
        final String id = ruleNode.has("id") ? ruleNode.path("id").asText() : null;
        final SigmaRule.Status status = ruleNode.has("status") ? SigmaRule.Status.valueOf(ruleNode.path("status").asText().toUpperCase(Locale.ROOT)) : null;
        final String description = ruleNode.has("description") ? ruleNode.path("description").asText() : null;
        final String author = ruleNode.has("author") ? ruleNode.path("author").asText() : null;
        final SigmaRule.Level level = ruleNode.has("level") ? SigmaRule.Level.valueOf(ruleNode.path("level").asText().toUpperCase(Locale.ROOT)) : null;
        // Set on the builder only when present, unlike the other fields, which are always set,
        // possibly to null.
        if (ruleNode.has("date")) {
            final String dateStr = ruleNode.path("date").asText();
            ruleBuilder.date(DateTime.parse(dateStr, dateFormatter));
        }
        final List<String> references = ruleNode.has("references") ? listStringReader.readValue(ruleNode.path("references")) : null;
        final List<String> falsePositives = ruleNode.has("falsepositives") ? listStringReader.readValue(ruleNode.path("falsepositives")) : null;
        final List<String> tags = ruleNode.has("tags") ? listStringReader.readValue(ruleNode.path("tags")) : null;

        ruleBuilder
                .id(id)
                .status(status)
                .author(author)
                .description(description)
                .level(level)
                .falsePositives(falsePositives)
                .references(references)
                .tags(tags);
    }

    /**
     * path returns a missing node instead of null for absent keys, so the check uses
     * isMissingNode. The error names all three fields without saying which one is absent.
     */
    private void setRequiredFields(SigmaRule.Builder ruleBuilder, JsonNode ruleNode) throws SigmaRuleParsingException {
        final JsonNode titleNode = ruleNode.path("title");
        final JsonNode logSourceNode = ruleNode.path("logsource");
        final JsonNode detectionNode = ruleNode.path("detection");

        if (!titleNode.isMissingNode() && !logSourceNode.isMissingNode() && !detectionNode.isMissingNode()) {
            final String title = titleNode.asText();
            final LogSource logSource = parseLogSource(logSourceNode);
            final Detection detection = parseDetection(detectionNode);
            ruleBuilder
                    .title(title)
                    .logSource(logSource)
                    .detection(detection);
        } else {
            throw new SigmaRuleParsingException(StringUtils.f("Missing one or more required fields: [%s, %s, %s]", "title", "detection", "logsource"));
        }
    }

    /**
     * The condition is parsed before the searches, so a rule with no usable condition fails before
     * any search is examined.
     */
    private Detection parseDetection(JsonNode detectionNode) throws SigmaRuleParsingException {
        final JsonNode conditionNode = detectionNode.path("condition");
        final List<String> condition = parseCondition(conditionNode);
        if (condition == null || condition.isEmpty()) {
            throw new SigmaRuleParsingException("Detection object must have a condition or array of conditions.");
        }

        // Only copied as text here. The keys condition and timeframe are skipped in the loop
        // below, so neither is treated as a search.
        final String timeframe = detectionNode.has("timeframe") ? detectionNode.path("timeframe").asText() : null;

        // Extract fields and values of all searches. There can be either:
        // 1. Name and single object
        // 2. Name and array of objects
        // 3. Name and keyword string or list
        final Map<String, Set<SearchIdentifier>> searches = new HashMap<>();
        // Every other key under detection is taken as a named search, which the condition can
        // refer to.
        final Iterator<Map.Entry<String, JsonNode>> it = detectionNode.fields();
        while (it.hasNext()) {
            final Map.Entry<String, JsonNode> entry = it.next();
            final String key = entry.getKey();
            if (key.equals("condition") || key.equals("timeframe")) {
                continue; // Once the above fields have been parsed, they should be handled separately.
            }
            final JsonNode value = entry.getValue();
            // A map search yields one SearchIdentifier per field key, for example selection:
            // {Image|endswith: x, User: y} gives two.
            if (value.isObject()) {
                searches.put(key, parseSearchIdentifiers(value));
            } else if (value.isArray() && value.size() > 0 && value.get(0).isObject()) {
                // Only the first element's type picks this branch. Entries after it are each
                // passed to parseSearchIdentifiers and merged into one set, and a non-map entry
                // has no fields, so it adds nothing.
                final Set<SearchIdentifier> searchIdentifiers = new HashSet<>();
                value.forEach(v -> searchIdentifiers.addAll(parseSearchIdentifiers(v)));
                searches.put(key, searchIdentifiers);
            } else if (value.isArray() || value.isTextual()) {
                // Search was not defined with an object, indicating that the fields were
                // defined using keywords.
                final SearchIdentifier.Builder builder = SearchIdentifier.builder();
                // For keyword searches the search name itself becomes the field. An empty list
                // lands here too, because the map-list branch needs at least one element.
                populateSearchFieldAndModifiers(builder, key);
                builder.values(value);
                searches.put(key, Collections.singleton(builder.build()));
            } else {
                // Numbers, booleans and nulls as a search value end parsing here.
                throw new SigmaRuleParsingException("Search identifier must be either a map or list.");
            }
        }

        return Detection.builder()
                .condition(condition)
                .timeframe(timeframe)
                .searches(searches)
                .build();
    }

    /**
     * A single string becomes a one-element list and a sequence is bound as List<String>. Any
     * other node type, including a missing one, returns null, which parseDetection turns into an
     * error.
     */
    private List<String> parseCondition(JsonNode conditionNode) throws SigmaRuleParsingException {
        final List<String> condition;
        if (conditionNode.isTextual()) {
            condition = Collections.singletonList(conditionNode.asText());
        } else if (conditionNode.isArray()) {
            try {
                condition = listStringReader.readValue(conditionNode);
            } catch (IOException e) {
                throw new SigmaRuleParsingException("Unable to parse condition.");
            }
        } else {
            // An empty sequence is not caught here; it returns an empty list, which the caller
            // rejects.
            condition = null;
        }
        return condition;
    }

    /**
     * Values are kept as raw JsonNode, so scalars and lists are both passed on unchanged to the
     * query builder.
     */
    private Set<SearchIdentifier> parseSearchIdentifiers(JsonNode values) {
        final Set<SearchIdentifier> searchIdentifiers = new HashSet<>();
        final Iterator<Map.Entry<String, JsonNode>> it = values.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> entry = it.next();
            String key = entry.getKey();
            JsonNode val = entry.getValue();
            LOG.debug("\t{}: {}", key, val);

            SearchIdentifier.Builder builder = SearchIdentifier.builder();
            populateSearchFieldAndModifiers(builder, key);
            builder.values(val);
            searchIdentifiers.add(builder.build());
        }
        return searchIdentifiers;
    }

    /**
     * Splits on the pipe: "CommandLine|contains|all" gives field CommandLine and modifiers
     * [contains, all].
     */
    private void populateSearchFieldAndModifiers(SearchIdentifier.Builder builder, String key) {
        // Check if there are any modifiers, and set field and modifiers accordingly
        if(key.contains("|")) {
            // split drops trailing empty strings, so "Image|" yields only "Image" and an empty
            // modifier list.
            final String[] parts = key.split("\\|");
            builder.field(parts[0]).modifiers(Arrays.asList(Arrays.copyOfRange(parts, 1, parts.length)));
        } else {
            builder.field(key);
        }
    }

    /**
     * Each of the four keys is optional and becomes null when absent; any other keys under
     * logsource are ignored.
     */
    private LogSource parseLogSource(JsonNode logSourceNode) {
        return LogSource.Builder.create()
                .category(logSourceNode.has("category") ? logSourceNode.path("category").asText() : null)
                .definition(logSourceNode.has("definition") ? logSourceNode.path("definition").asText() : null)
                .product(logSourceNode.has("product") ? logSourceNode.path("product").asText() : null)
                .service(logSourceNode.has("service") ? logSourceNode.path("service").asText() : null)
                .build();
    }
}
