// Stand-in for RongCloud IMLib (2.x/4.x API, no registry serves it): the tag a message type
// carries; its value is the type's name in the message store, its flag how the store counts it.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Not stored. */
    int NONE = 0;
    /** Kept in the conversation. */
    int ISPERSISTED = 1;
    /** Kept and counted as unread when it comes in. */
    int ISCOUNTED = 3;

    String value();

    int flag() default ISCOUNTED;
}
