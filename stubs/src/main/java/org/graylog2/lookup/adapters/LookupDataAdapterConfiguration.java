// Stand-in for the host server API: holds only what the plugin and the runner call.
package org.graylog2.lookup.adapters;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** The settings of a lookup data adapter; "type" names the adapter. Plugins register further types. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(@JsonSubTypes.Type(value = CSVFileDataAdapter.Config.class, name = CSVFileDataAdapter.NAME))
public interface LookupDataAdapterConfiguration {
}
