package org.zennoren.plugins.archive.dto;

/**
 * Converts a value to and from the stored DTO. Reading accepts every stored version, writing
 * always gives the newest.
 */
public interface VersionedDTOConverter<DTO, T> {
    T fromDto(DTO dto);

    DTO toDto(T value);

    Class<DTO> dtoClass();
}
