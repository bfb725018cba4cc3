/*
 * Checks the query text that SigmaQueryBuilder builds from a detection section, after
 * SigmaRuleParser has parsed a small YAML rule built around it.
 */
package org.zennoren.plugins.securityapp.sigma.query;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.zennoren.plugins.securityapp.sigma.SigmaRuleParser;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class SigmaQueryBuilderTest {
    /**
     * Three one-field selections match a:1, b:2 and c:3, so only the condition varies between
     * cases.
     */
    private static String query(String condition) throws Exception {
        return queryOf("  s1: {a: '1'}\n  s2: {b: '2'}\n  s3: {c: '3'}\n  condition: " + condition);
    }

    private static String queryOf(String detection) throws Exception {
        final String rule = "title: t\nlogsource: {}\ndetection:\n" + detection + "\n";
        return SigmaQueryBuilder.createQueryString(new SigmaRuleParser(60000)
                .parse(new ByteArrayInputStream(rule.getBytes(StandardCharsets.UTF_8))).detection());
    }

    @Test
    void andBindsTighterThanOrWhateverTheCase() throws Exception {
        // Operators match in either case, and AND groups before OR, so the condition reads as s1
        // OR (s2 AND s3).
        assertThat(query("s1 or s2 and s3")).isEqualTo("((a: /1/) OR ((b: /2/) AND (c: /3/)))").isEqualTo(query("s1 OR s2 AND s3"));
        assertThat(query("s1 and s2 or s3")).isEqualTo("(((a: /1/) AND (b: /2/)) OR (c: /3/))");
    }

    @Test
    void oneOfAWildcardWithOneMatchKeepsTheAndBetweenItsFields() throws Exception {
        // When 1 of sel* matches only sel1, the result is sel1 alone with its two fields still
        // joined by AND, not an OR over them.
        assertThat(queryOf("  sel1: {a: '1', b: '2'}\n  other: {c: '3'}\n  condition: 1 of sel*")).isEqualTo("((b: /2/) AND (a: /1/))");
    }

    @Test
    void anEmptyValueInAListIsRefused() {
        // An empty string among the contains values makes the builder throw instead of emitting a
        // query.
        assertThatThrownBy(() -> queryOf("  s1: {a|contains: ['', x]}\n  condition: s1")).isInstanceOf(SigmaQueryCreationException.class);
    }
}
