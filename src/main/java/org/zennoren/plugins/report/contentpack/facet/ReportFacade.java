/*
 * Maps between stored report configurations and content pack entities through the injected
 * ObjectMapper. exportEntity loads a report by id, writes its fields into a ReportEntity and makes
 * that the entity's JSON data. createNativeEntity reads the data back, resolves the text fields
 * against the install parameters and hands the result to the report service to save, and delete
 * removes a report by its id. All persistent state is reached through the ReportService.
 */
package org.zennoren.plugins.report.contentpack.facet;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.contentpack.PluginModelType;
import org.zennoren.plugins.report.contentpack.entities.ReportDeliveryEntity;
import org.zennoren.plugins.report.contentpack.entities.ReportEntity;
import org.zennoren.plugins.report.contentpack.entities.ReportWidgetEntity;
import org.zennoren.plugins.report.contentpack.entities.ReportWidgetPositionEntity;
import org.graylog2.contentpacks.EntityDescriptorIds;
import org.graylog2.contentpacks.facades.EntityFacade;
import org.graylog2.contentpacks.model.ModelId;
import org.graylog2.contentpacks.model.entities.EntityV1;
import org.graylog2.contentpacks.model.entities.references.ValueReference;

/**
 * Exports reports into content packs and installs them from there. A report without logo is exported with an
 * empty one. Installing a report saves it, so its delivery is scheduled.
 */
public class ReportFacade implements EntityFacade<ReportConfiguration> {
    private final ReportService reportService;
    private final ObjectMapper objectMapper;

    @Inject
    public ReportFacade(ReportService reportService, ObjectMapper objectMapper) {
        this.reportService = reportService;
        this.objectMapper = objectMapper;
    }

    @Override
    public Optional<EntityV1> exportEntity(ModelId modelId, EntityDescriptorIds entityDescriptorIds) {
        // An id for which load returns null yields an empty Optional instead of an entity. The
        // entity id is the one the descriptor ids hold for this report's id under REPORT_V1, not
        // the database id. Title, subtitle and description are wrapped as ValueReferences so
        // install parameters can fill them; the logo goes out as a plain string.
        return Optional.ofNullable(reportService.load(modelId.id())).map(report -> EntityV1.builder()
                .id(ModelId.of(entityDescriptorIds.getOrThrow(report.id(), PluginModelType.REPORT_V1)))
                .type(PluginModelType.REPORT_V1)
                .data(objectMapper.convertValue(ReportEntity.create(
                        ValueReference.of(report.title()),
                        ValueReference.of(report.subtitle()),
                        Strings.nullToEmpty(report.logo()),
                        ValueReference.of(report.description()),
                        report.widgets().stream().map(ReportWidgetEntity::new).collect(Collectors.toList()),
                        report.positions().stream().map(ReportWidgetPositionEntity::new).collect(Collectors.toList()),
                        new ReportDeliveryEntity(report.delivery()),
                        null,
                        report.timezone()), JsonNode.class))
                .build());
    }

    @Override
    public ReportConfiguration createNativeEntity(EntityV1 entity, Map<String, ValueReference> parameters, String username) {
        final ReportEntity reportEntity = objectMapper.convertValue(entity.data(), ReportEntity.class);
        // An empty logo becomes null again, undoing the export's nullToEmpty: a report without
        // logo exports "" and is saved with no logo. Widgets, positions and delivery are unwrapped
        // from their entity wrappers, and the text fields are resolved with the given parameters.
        return reportService.save(ReportConfiguration.builder()
                .title(reportEntity.title().asString(parameters))
                .subtitle(reportEntity.subtitle().asString(parameters))
                .logo(Strings.emptyToNull(reportEntity.logo()))
                .description(reportEntity.description().asString(parameters))
                .widgets(reportEntity.widgets().stream().map(ReportWidgetEntity::widget).collect(Collectors.toList()))
                .positions(reportEntity.positions().stream().map(ReportWidgetPositionEntity::position).collect(Collectors.toList()))
                .delivery(reportEntity.delivery().delivery())
                .timezone(reportEntity.timezone())
                .build());
    }

    @Override
    public void delete(ReportConfiguration nativeEntity) {
        // Deletes the installed report by its id; the int that delete returns is not used.
        reportService.delete(nativeEntity.id());
    }
}
