/*
 * Builder type for ConfigMessage whose constructor starts the superclass from ConfigMessage's
 * default instance.
 */
package app.proto;

import s6.c3_2;
import s6.v4_2;

public final class ConfigMessageBuilder extends c3_2<ConfigMessage, ConfigMessageBuilder> implements v4_2 {
    public ConfigMessageBuilder(ConfigOptions options) {
        super(ConfigMessage.getDefaultInstance());
    }
}
