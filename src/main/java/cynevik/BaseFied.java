/*
 * Holds a public guid set to a fresh random UUID per instance, column length 36.
 */
package cynevik;

import cynevik.annotation.Column;

import java.util.UUID;

/**
 * 基本字段
 */
public class BaseFied {
    @Column(length = 36)
    public String guid = UUID.randomUUID().toString();
}
