/*
 * Holds a fixed integer resource identifier, grouped under a nested drawable class.
 */
package com.mx.melvinor;

public final class ResourceIds {
    
    
    public static final class DrawableIds {
        public static final int jalmelio_notification_icon = 2130903064;
    }
}
