// Stand-in for RongCloud IMKit (2.x/4.x API, no registry serves it): names the conversation type a
// conversation provider draws the conversation list's rows for.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConversationProviderTag {
    /** "private", "group" or "system" (Conversation.ConversationType in lower case). */
    String conversationType() default "private";

    int portraitPosition() default 1;
}
