/*
 * Maps MediaFileType to and from its enum constant name, for storage through greenDAO's
 * PropertyConverter. valueOf throws IllegalArgumentException for an unknown name and
 * NullPointerException for null, and name() throws on a null type.
 */
package com.evlebex.videomonitor.database.entities.mediafile;

public class MediaFileTypeConverter implements org.greenrobot.greendao.converter.PropertyConverter<MediaFileType, String> {
    public MediaFileType typeFromName(String name) {
        return MediaFileType.valueOf(name);
    }

    public String typeToName(MediaFileType type) {
        return type.name();
    }

    @Override
    public String convertToDatabaseValue(MediaFileType entityProperty) {
        return typeToName(entityProperty);
    }

    @Override
    public MediaFileType convertToEntityProperty(String databaseValue) {
        return typeFromName(databaseValue);
    }
}
