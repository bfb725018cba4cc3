/*
 * Turns a stored Sigma rule into the event definition that runs it, either from scratch or by
 * updating an existing definition. Both paths take the id, title, description and priority from
 * the rule. Both also build a SigmaEventProcessorConfig from the rule's id, streams and
 * millisecond timings. create additionally fixes alerting off, an empty key spec, no
 * notifications, and zero grace period and backlog. createFromExisting keeps whatever those
 * settings were on the definition it is given.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import org.zennoren.events.notifications.EventNotificationHandler;
import org.zennoren.events.notifications.EventNotificationSettings;
import org.zennoren.events.processor.EventDefinitionDto;
import org.zennoren.plugins.securityapp.sigma.model.SigmaRuleDto;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessorConfig;

public class SigmaEventDefinitionDtoFactory {
    public static final int DEFAULT_PRIORITY = 2;
    public static final String DEFAULT_DESCRIPTION = "Event definition for a Sigma rule.";

    public static EventDefinitionDto create(final SigmaRuleDto ruleDto) {
        return EventDefinitionDto.builder()
                .id(ruleDto.eventDefinitionId())
                .title(ruleDto.parsedRule().title())
                .description(resolveDescription(ruleDto))
                .config(SigmaEventProcessorConfig.builder()
                        .sigmaRuleId(ruleDto.id())
                        .streams(ruleDto.streams())
                        .executeEveryMs(ruleDto.executeEveryMs())
                        .searchWithinMs(ruleDto.searchWithinMs())
                        .build()
                )
                .alert(false)
                .priority(resolvePriority(ruleDto.parsedRule().level()))
                .keySpec(ImmutableList.of())
                .notificationSettings(EventNotificationSettings.builder()
                        .gracePeriodMs(0)
                        .backlogSize(0)
                        .build())
                .notifications(ImmutableList.<EventNotificationHandler.Config>builder().build())
                .build();
    }

    /**
     * The id is always taken from the rule, not from the passed definition. A mismatched pair
     * therefore yields a definition carrying the rule's event definition id.
     */
    public static EventDefinitionDto createFromExisting(final SigmaRuleDto ruleDto, final EventDefinitionDto eventDefinitionDto) {
        return eventDefinitionDto.toBuilder()
                .id(ruleDto.eventDefinitionId())
                .title(ruleDto.parsedRule().title())
                .description(resolveDescription(ruleDto))
                .config(SigmaEventProcessorConfig.builder()
                        .sigmaRuleId(ruleDto.id())
                        .streams(ruleDto.streams())
                        .executeEveryMs(ruleDto.executeEveryMs())
                        .searchWithinMs(ruleDto.searchWithinMs())
                        .build()
                )
                .priority(resolvePriority(ruleDto.parsedRule().level()))
                .build();
    }

    /**
     * INFORMATIONAL and LOW map to priority 1, MEDIUM to 2, and HIGH and CRITICAL to 3. A null
     * level, or any constant not listed, falls back to DEFAULT_PRIORITY, which is 2.
     */
    static int resolvePriority(SigmaRule.Level level) {
        // This check must come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (level == null) {
            return DEFAULT_PRIORITY;
        }
        switch (level) {
            case INFORMATIONAL:
            case LOW:
                return 1;
            case MEDIUM:
                return 2;
            case HIGH:
            case CRITICAL:
                return 3;
            default:
                return DEFAULT_PRIORITY;
        }
    }

    private static String resolveDescription(SigmaRuleDto ruleDto) {
        // firstNonNull returns the rule's own description whenever it is non-null, otherwise
        // DEFAULT_DESCRIPTION. An empty but non-null description is kept as is.
        return MoreObjects.firstNonNull(ruleDto.parsedRule().description(), DEFAULT_DESCRIPTION);
    }
}
