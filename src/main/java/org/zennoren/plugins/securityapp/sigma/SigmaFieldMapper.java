package org.zennoren.plugins.securityapp.sigma;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.inject.Singleton;

import org.zennoren.plugins.securityapp.sigma.query.QueryList;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryBuilder;
import org.zennoren.plugins.securityapp.sigma.query.SigmaQueryCreationException;

/**
 * Builds the query of a rule with its Sigma field names replaced by the names the stored messages
 * use, as listed in sigma-field-mappings.properties. Unlisted fields keep their name.
 */
@Singleton
public class SigmaFieldMapper {
    private final Properties fieldMappings = new Properties();

    public SigmaFieldMapper() {
        try (InputStream input = SigmaFieldMapper.class.getResourceAsStream("sigma-field-mappings.properties")) {
            fieldMappings.load(input);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getQueryStringWithMappedFields(SigmaRule rule) throws SigmaQueryCreationException {
        final QueryList query = SigmaQueryBuilder.createQueryList(rule.detection());
        mapFields(query);
        return query.toQueryString();
    }

    private void mapFields(QueryList query) {
        query.setField(fieldMappings.getProperty(query.getField(), query.getField()));
        query.getQueryLists().forEach(this::mapFields);
    }
}
